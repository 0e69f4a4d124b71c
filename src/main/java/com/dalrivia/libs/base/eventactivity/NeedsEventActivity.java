/*
 * Implemented by views that EventActivity.registerViews hands the activity to.
 */
package com.dalrivia.libs.base.eventactivity;

public interface NeedsEventActivity {
    void eventActivity(EventActivity who);
}
