/*
 * Event classes posted by EventActivity; the first three carry no data, and OnActivityResult holds
 * the activity and the values passed to onActivityResult.
 */
package com.dalrivia.libs.base.eventactivity;

import android.content.Intent;

public class EventActivityTypes {
    public static class OnResume {

    }

    public static class OnPause {

    }

    public static class OnDestroy {

    }

    public static class OnActivityResult {
        public EventActivity who;
        public int requestCode;
        public int resultCode;
        /**
         * May be null when the finished activity returned no data.
         */
        public Intent data;

        public OnActivityResult(EventActivity activity, int requestCode, int resultCode, Intent data) {

            this.who = activity;
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;

        }
    }
}
