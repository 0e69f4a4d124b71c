package com.dalrivia.libs.base.utils;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context registered at start, for code that has no context of its own.
 */
public class AndroidContext {
	/**
	 * Null until setContext is called; getContext returns the value set last.
	 */
	static Context sContext;
	static Application sApplication;

	public static void setContext(Context context) {
		sContext = context;
	}

	public static void setApplication(Application application) {
		sApplication = application;
	}

	public static Context getContext() {
		return sContext;
	}
}
