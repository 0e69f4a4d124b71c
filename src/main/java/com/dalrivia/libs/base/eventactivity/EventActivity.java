/*
 * An activity that posts an event object onto its own EventBus for resume, pause, destroy and
 * activity result, each time after the superclass has handled the call. registerViews walks the
 * views under a start view, by default the content view, and hands the activity to each one that
 * implements NeedsEventActivity.
 */
package com.dalrivia.libs.base.eventactivity;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dalrivia.libs.base.events.EventBus;
import com.dalrivia.libs.base.utils.ViewUtils;

public class EventActivity extends FragmentActivity {

    EventBus mEventBus = new EventBus();

    private void postEvent(Object event) {
        mEventBus.post(event);
    }

    public EventBus eventBus() {
        return mEventBus;
    }

    public static void registerViews(EventActivity activity, View start) {
        // A null start view leaves nothing to register.
        if (start == null) {
            return;
        }

        for (View view : ViewUtils.viewIterable(start)) {
            if (view instanceof NeedsEventActivity) {
                NeedsEventActivity needer = (NeedsEventActivity) view;

                needer.eventActivity(activity);
            }
        }

    }

    public static void registerViews(EventActivity activity) {
        View v = ViewUtils.contentView(activity);

        registerViews(activity, v);
    }

    @Override
    public void onResume() {
        super.onResume();

        postEvent(new EventActivityTypes.OnResume());
    }

    @Override
    public void onPause() {
        super.onPause();

        postEvent(new EventActivityTypes.OnPause());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        postEvent(new EventActivityTypes.OnDestroy());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The event carries this activity and the raw result arguments, so listeners can tell
        // which request finished.
        postEvent(new EventActivityTypes.OnActivityResult(this, requestCode, resultCode, data));
    }

}
