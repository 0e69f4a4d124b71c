/*
 * Routes posted events to a per-name EventDispatcher kept in a map keyed by event name. The
 * dispatcher is created the first time an observer registers for that name. Observers are always
 * held strongly, and posting a name that has no registered observer throws.
 */
package com.dalrivia.libs.base.events;

import java.util.HashMap;
import java.util.Map;

public class Messenger{
	Map<Object, EventDispatcher> mDispatchers = new HashMap<Object, EventDispatcher>();
	
	public Messenger() {
	}
	
	public void post(EventData event){
		// Names are matched with the key's equals and hashCode, so the posted name must equal one
		// that was passed to addObserver.
		EventDispatcher dispatcher = mDispatchers.get(event.eventName());
		if(dispatcher == null){
			throw new RuntimeException("not supported event name:"+event.eventName());
		}
		dispatcher.dispatch(event);
	}
	
	public void addObserver(EventHandler handler, Object eventName){
		EventDispatcher dispatcher = mDispatchers.get(eventName);
		if(dispatcher == null){
			dispatcher = new EventDispatcher(eventName);
			mDispatchers.put(eventName, dispatcher);
		}
		dispatcher.addObserver(handler, true);
	}

}
