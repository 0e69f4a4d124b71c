/*
 * Callback that receives the throttled ProgressEvents from ProgressInputStream.
 */
package com.dalrivia.libs.base.progress;

public interface ProgressListener {
    void progressDidChange(ProgressEvent event);
}
