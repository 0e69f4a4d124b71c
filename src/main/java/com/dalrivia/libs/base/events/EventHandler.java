/*
 * Callback that EventDispatcher invokes for each event it delivers to a registered observer.
 */
package com.dalrivia.libs.base.events;

public interface EventHandler {
	public void handleEvent(EventData event);

}
