/*
 * Lists three activity lifecycle points as enum constants.
 */
package com.dalrivia.libs.base.eventactivity;

public enum Event {
    onResume,
    onPause,
    onDestroy
}
