/*
 * A Guava event bus whose subscriber exceptions are written to the Android error log with their
 * full stack trace, through the nested LoggingHandler. Posting and registration are inherited
 * unchanged.
 */
package com.dalrivia.libs.base.events;

import android.util.Log;

import com.google.common.eventbus.SubscriberExceptionContext;
import com.google.common.eventbus.SubscriberExceptionHandler;

public class EventBus extends com.google.common.eventbus.EventBus{
	private final static String TAG = "EventBus";
	
	public EventBus(){
		this(TAG);
	}
	public EventBus(String name) {
		super(new LoggingHandler(TAG));
	}
	
    public static class LoggingHandler implements SubscriberExceptionHandler {
    	String name;
    	public LoggingHandler(String name) {
    		this.name = name;
		}
        /**
         * Handles exceptions thrown by subscribers.
         */
        @Override public void handleException(Throwable exception, SubscriberExceptionContext context) {
        	// Log.getStackTraceString turns the throwable into multi-line trace text, so the whole
        	// cause chain appears in one log entry under the handler's tag.
        	Log.e(name, Log.getStackTraceString(exception));
        }
    }
}
