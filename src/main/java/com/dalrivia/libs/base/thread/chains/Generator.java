/*
 * Collects values passed to didGenerate into a list, appending under that list's own lock.
 */
package com.dalrivia.libs.base.thread.chains;

import java.util.ArrayList;

public class Generator<T> {
	private ArrayList<T> mGenerated = new ArrayList<T>();
	
	public void didGenerate(T val) {
		synchronized (mGenerated) {
			mGenerated.add(val);
		}
	}
}
