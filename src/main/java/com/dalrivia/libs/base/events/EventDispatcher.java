/*
 * Delivers events for a single name to its registered handlers, in the order they were added,
 * holding each handler strongly or weakly through a Registration. Dispatch ends early when a
 * handler calls stopPropagating on the EventData. Entries whose weak handler was collected stay in
 * the list and are skipped at dispatch time.
 */
package com.dalrivia.libs.base.events;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class EventDispatcher {
	Object mEventName;
	List<Registration> mRegistered = new LinkedList<EventDispatcher.Registration>();
	
	public EventDispatcher(Object eventname) {
		mEventName = eventname;
	}
	
	public void dispatch(EventData data){
		for(Registration obj: mRegistered){
			// A weak registration whose handler was collected is skipped.
			EventHandler handler = obj.getObject();
			if(handler == null){
				continue;
			}
			handler.handleEvent(data);
			// The flag is checked after the handler runs, so the handler that stops propagation
			// still receives the event.
			if(data.isStopped()){
				return;
			}
		}
	}
	
	/**
	 * Holds the observer strongly, or weakly when strongRef is false.
	 */
	public void addObserver(EventHandler observer, boolean strongRef){
		Registration reg = new Registration();
		if(strongRef){
			reg.strongRef = observer;
		}else{
			reg.weakRef = new WeakReference<EventHandler>(observer);
		}
		mRegistered.add(reg);
	}
	
	/**
	 * addObserver sets exactly one of the two fields; getObject prefers the strong one and yields
	 * null once a weak target is collected.
	 */
	static class Registration{
		WeakReference<EventHandler> weakRef;
		EventHandler strongRef;
		
		EventHandler getObject(){
			if (strongRef != null) {
				return strongRef;
			} else {
				if (weakRef != null) {
					return weakRef.get();
				} else {
					return null;
				}
			}
		}
	}

}
