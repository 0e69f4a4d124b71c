/*
 * Single-method contract for anything that can be canceled, taking the same interrupt flag as
 * Future.cancel.
 */
package com.dalrivia.libs.base.misc;

public interface Cancelable {
	public boolean cancel(boolean mayInterruptIfRunning);
}
