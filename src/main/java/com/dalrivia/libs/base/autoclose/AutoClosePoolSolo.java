/*
 * Holds Closeable items and closes them all at once, ignoring close errors through closeQuietly,
 * then empties itself so a second close does nothing.
 */
package com.dalrivia.libs.base.autoclose;

import java.io.Closeable;
import java.util.LinkedList;

import org.apache.commons.io.IOUtils;

public class AutoClosePoolSolo implements Closeable {
    LinkedList<Closeable> mPool = new LinkedList<>();

    // Newest first, so items are closed in reverse order of adding
    public void add(Closeable item) {
        mPool.addFirst(item);
    }

    @Override
    public void finalize() {
        // A pool that is collected while it still holds items throws here.
        if (mPool.size() > 0) {
            throw new RuntimeException("You forgot to close the pool");
        }
    }

    @Override
    public void close() {
        for (Closeable item : mPool) {
            IOUtils.closeQuietly(item);
        }

        mPool.clear();
    }
}
