/*
 * Carries one event through a dispatch: a required event name used as the lookup key, an optional
 * source object, and a stop flag that handlers set to end delivery.
 */
package com.dalrivia.libs.base.events;

public class EventData {
	private Object mEventName;
	private Object mWho;
	private boolean mStop = false;
	
	public EventData(Object eventname, Object who) {
		if(eventname == null){
			throw new NullPointerException("eventname must not be null");
		}
		mEventName = eventname;
		
		mWho = who;
	}
	
	/**
	 * Once set, the flag stays set; EventDispatcher checks it after each handler and skips the
	 * remaining ones.
	 */
	public void stopPropagating(){
		mStop = true;
	}
	
	public boolean isStopped(){
		return mStop;
	}
	
	public Object eventName(){
		return mEventName;
	}
	
	public Object who(){
		return mWho;
	}

}
