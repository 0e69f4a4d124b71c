/*
 * Checks three helpers: AutoClosePool closing order and nesting, ScopedObjectPool reuse after
 * returnAll, and Reference holding its value hard, soft or weak. Closing is observed through
 * Closeable items that record their names in the closed list.
 */
package com.dalrivia.libs.base.autoclose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.dalrivia.libs.base.math.Vectord2D;
import com.dalrivia.libs.base.misc.Reference;
import com.dalrivia.libs.base.thread.ScopedObjectPool;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ResourcesTest {
    final List<String> closed = new ArrayList<>();

    /**
     * Closing the item appends its name to closed, so the list shows the order of closes.
     */
    Closeable item(String name) {
        return () -> closed.add(name);
    }

    @Test
    public void poolsCloseNewestFirstAndOuterClosesInner() {
        AutoClosePool outer = new AutoClosePool();
        outer.add(item("a"));
        outer.add(item("b"));
        AutoClosePool inner = new AutoClosePool();
        // addToCurrent puts c in a pool created after outer. Closing outer still closes c, after
        // its own items newest first, and the later inner.close() closes nothing a second time.
        AutoClosePool.addToCurrent(item("c"));
        outer.close();
        inner.close();
        assertEquals(Arrays.asList("b", "a", "c"), closed);
    }

    @Test
    public void scopedPoolHandsBackTheSameObjects() {
        ScopedObjectPool<Vectord2D> pool = new ScopedObjectPool<>(Vectord2D.class);
        Vectord2D first = pool.borrowObject();
        Vectord2D second = pool.borrowObject();
        assertNotSame(first, second);
        // After returnAll the pool hands out the same instances again, in their first borrow
        // order.
        pool.returnAll();
        assertSame(first, pool.borrowObject());
        assertSame(second, pool.borrowObject());
    }

    @Test
    public void referenceHoldsHardSoftOrWeak() {
        Object value = new Object();
        Reference<Object> weak = new Reference<>(value, Reference.RefType.weak);
        Reference<Object> soft = new Reference<>(new Object(), Reference.RefType.soft);
        Reference<Object> hard = new Reference<>(new Object());
        Object kept = new Object();
        Reference<Object> promoted = new Reference<>(kept, Reference.RefType.weak);
        // Promoted from weak to hard, the reference keeps its object even after kept is cleared
        // and GC runs.
        promoted.setReftype(Reference.RefType.hard);
        kept = null;
        assertSame(value, weak.get());
        value = null;
        // GC is requested up to 100 times, stopping as soon as the weak reference is cleared.
        for (int i = 0; i < 100 && weak.get() != null; i++) {
            System.gc();
        }
        assertNull(weak.get());
        assertEquals(Object.class, soft.get().getClass());
        assertEquals(Object.class, hard.get().getClass());
        assertEquals(Object.class, promoted.get().getClass());
        // set(null) replaces the held value, so get() returns null.
        hard.set(null);
        assertNull(hard.get());
    }
}
