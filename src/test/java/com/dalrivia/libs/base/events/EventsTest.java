/*
 * Checks three event types. Messenger delivers to the observers of a named event in order until
 * one stops propagation, and EventDispatcher skips weakly held handlers once they are collected.
 * EventList keeps order, prunes entries whose owners were collected, and removes by owner, by
 * listener or through its iterator. Handlers made by record append "name:who" to seen, so the list
 * shows which handlers ran and in which order.
 */
package com.dalrivia.libs.base.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.dalrivia.libs.base.misc.Reference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class EventsTest {
    final List<String> seen = new ArrayList<>();

    EventHandler record(final String name, final boolean stop) {
        return event -> {
            seen.add(name + ":" + event.who());
            if (stop) {
                event.stopPropagating();
            }
        };
    }

    /**
     * Requests GC up to 100 times, stopping as soon as the referent is cleared.
     */
    static void collect(java.lang.ref.WeakReference<?> ref) {
        for (int i = 0; i < 100 && ref.get() != null; i++) {
            System.gc();
        }
    }

    @Test
    public void messengerDeliversInOrderUntilStopped() {
        Messenger messenger = new Messenger();
        messenger.addObserver(record("a", false), "tick");
        messenger.addObserver(record("b", true), "tick");
        messenger.addObserver(record("c", false), "tick");
        // b stops propagation, so c never runs; posting an event name with no registered observers
        // throws.
        messenger.post(new EventData("tick", 1));
        assertEquals(Arrays.asList("a:1", "b:1"), seen);
        assertThrows(RuntimeException.class, () -> messenger.post(new EventData("other", 2)));
    }

    @Test
    public void collectedWeakHandlerIsSkipped() {
        EventDispatcher dispatcher = new EventDispatcher("tick");
        EventHandler weak = record("weak", false);
        // The boolean picks how the handler is held: the "strong" lambda has no other reference
        // yet still runs, while the weak one is skipped once collected.
        dispatcher.addObserver(weak, false);
        dispatcher.addObserver(record("strong", false), true);
        dispatcher.dispatch(new EventData("tick", 1));
        assertEquals(Arrays.asList("weak:1", "strong:1"), seen);

        java.lang.ref.WeakReference<EventHandler> ref = new java.lang.ref.WeakReference<>(weak);
        weak = null;
        collect(ref);
        dispatcher.dispatch(new EventData("tick", 2));
        assertEquals(Arrays.asList("weak:1", "strong:1", "strong:2"), seen);
    }

    @Test
    public void eventListKeepsOrderDropsCollectedAndRemovesByOwnerOrListener() {
        EventList<String> list = new EventList<>();
        Object owner = new Object();
        Object gone = new Object();
        list.addLast(owner, "a");
        list.addFirst(null, "b");
        // c's owner is held weakly and its listener hard, so collecting the owner drops the whole
        // entry.
        list.addLast(gone, "c", Reference.RefType.weak, Reference.RefType.hard);
        list.addLast(null, "d");
        java.lang.ref.WeakReference<Object> ref = new java.lang.ref.WeakReference<>(gone);
        gone = null;
        collect(ref);

        List<String> listeners = new ArrayList<>();
        list.forEach(listeners::add);
        assertEquals(Arrays.asList("b", "a", "d"), listeners);
        // During iteration the collected entry is removed from the backing list, not only skipped,
        // leaving three entries.
        assertEquals(3, list.mList.mList.size());

        // remove accepts either an owner or a listener.
        list.remove(owner);
        list.remove("d");
        listeners.clear();
        list.forEach(listeners::add);
        assertEquals(Arrays.asList("b"), listeners);

        EventList<String> three = new EventList<>();
        three.addLast(null, "p");
        three.addLast(null, "q");
        three.addLast(null, "r");
        Iterator<String> it = three.iterator();
        assertEquals("p", it.next());
        // Removing through the iterator deletes p from the list itself, as the later forEach
        // shows.
        it.remove();
        listeners.clear();
        it.forEachRemaining(listeners::add);
        assertEquals(Arrays.asList("q", "r"), listeners);
        listeners.clear();
        three.forEach(listeners::add);
        assertEquals(Arrays.asList("q", "r"), listeners);
    }
}
