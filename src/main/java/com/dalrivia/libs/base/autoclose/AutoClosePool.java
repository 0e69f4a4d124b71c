/*
 * Wraps a pool that is pushed onto the current thread's stack when this object is created; close
 * and add pass straight to it.
 */
package com.dalrivia.libs.base.autoclose;

import java.io.Closeable;

public class AutoClosePool implements Closeable {
    AutoClosePoolSolo mPool = AutoClose.pushSolo();

    @Override
    public void close() {
        mPool.close();
    }

    public void add(Closeable object) {
        mPool.add(object);
    }

    public static void addToCurrent(Closeable object) {
        AutoClose.add(object);
    }

}
