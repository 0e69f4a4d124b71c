/*
 * Keeps a per-thread stack of pools of Closeable items. pushSolo, or creating an AutoClosePool
 * through push, puts a new pool on top, and add puts an item into the top pool. Closing a pool
 * also pops and closes every pool pushed after it.
 */
package com.dalrivia.libs.base.autoclose;

import java.io.Closeable;
import java.util.LinkedList;

public class AutoClose {

    public static class AutoCloseStack {
        LinkedList<Pool>mStack = new LinkedList<>();

        public class Pool extends AutoClosePoolSolo {
            boolean mIsAttached = true;

            @Override
            public void close() {
                super.close();

                if (mIsAttached) {
                    // For a stack A, B, C, closing A pops and closes C, then B, then A itself.
                    popTo(this);
                }
            }
        }

        AutoClosePoolSolo push() {
            Pool pool = new Pool();

            mStack.add(pool);

            return pool;
        }

        // Pops and closes pools from the top until the given one is closed
        void popTo(Pool pool) {
            while (pop() != pool) {
            }
        }

        Pool pop() {
            Pool popped = mStack.removeLast();

            // Clearing the flag first keeps the close below from popping again; a pool that has
            // already closed finds its list empty.
            popped.mIsAttached = false;
            popped.close();

            return popped;
        }

        Pool last() {
            return mStack.getLast();
        }
    }

    static ThreadLocal<AutoCloseStack> mStackLocal = new ThreadLocal<>();

    public static AutoCloseStack autoCloseStack() {
        AutoCloseStack stack = mStackLocal.get();

        if (stack == null) {
            stack = new AutoCloseStack();

            mStackLocal.set(stack);
        }

        return stack;
    }

    public static AutoClosePool push() {
        return new AutoClosePool();
    }

    public static AutoClosePoolSolo pushSolo() {
        return autoCloseStack().push();
    }

    public static void add(Closeable closeable) {
        // Needs a pool already pushed on this thread, since getLast throws on an empty list.
        AutoCloseStack.Pool pool = autoCloseStack().last();

        pool.add(closeable);
    }
}
