/*
 * Keeps an ordered list of listeners, each paired with an owner object, and holds both hard, soft
 * or weak through Reference. Iteration yields only listeners whose owner and listener are still
 * reachable, and it prunes dead entries as it goes. Removal matches either the owner or the
 * listener by identity. Entries can be put at either end, so callers control delivery order.
 */
package com.dalrivia.libs.base.events;

import com.dalrivia.libs.base.misc.Reference;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

public class EventList<T> implements Iterable<T>{
	List<T> mList = new List<T>();

	public static class Item<T>{
		Reference<Object> who;
		Reference<T> listener;
		/**
		 * Shared object stored in place of a null who, so an entry without an owner still passes
		 * isValid; the static field keeps it reachable even when the owner is held weakly.
		 */
		static Object nullObject = new Object();
		
		public Item(Object w, T l, Reference.RefType wType, Reference.RefType lType) {
			Object o = (w == null)? nullObject: w;
			who = new Reference<Object>(o, wType);
			listener = new Reference<T>(l, lType);
			
		}
		public Item(Object w, T l) {
			this(w, l, Reference.RefType.hard, Reference.RefType.hard);
		}
		/**
		 * Returns false once either side has been collected, or if the listener was null from the
		 * start, because Reference stores nothing for null.
		 */
		public boolean isValid(){
			return (who.get() != null) && (listener.get() != null);
		}
		public Object who(){
			return who.get();
		}
		public T listener(){
			return listener.get();
		}
	}
	
	public static class List<T>{
		LinkedList<Item<T>> mList = new LinkedList<Item<T>>();
		
		public void addFirst(Item<T> item){
			mList.addFirst(item);
		}
		
		public void addLast(Item<T> item){
			mList.addLast(item);
		}
		
		public void doFirst(Object who, T listener){
			mList.addFirst(new Item<T>(who, listener));
		}
		
		public void doLast(Object who, T listener){
			mList.addLast(new Item<T>(who, listener));
		}
		
		/**
		 * Drops every entry whose owner or whose listener is the given object by identity, so one
		 * call can remove several entries.
		 */
		public void remove(Object who){
			Iterator<Item<T>> it = mList.iterator();
			while(it.hasNext()){
				Item<T> item = it.next();
				if(item.who() == who){
					it.remove();
				}else if(item.listener() == who){
					it.remove();
				}
			}
		}
		
		/**
		 * Removes entries that fail isValid, the same pruning the iterator does lazily.
		 */
		public void clean(){
			Iterator<Item<T>> it = mList.iterator();
			while(it.hasNext()){
				Item<T> item = it.next();
				if(!item.isValid()){
					it.remove();
				}
			}
		}
	}

	@Override
	public Iterator<T> iterator() {
		return new EventIterator();
	}
	
	/**
	 * Reads one valid listener ahead so that hasNext can answer without touching the list; the
	 * look-ahead is null at the end.
	 */
	class EventIterator implements Iterator<T>{
		ListIterator<Item<T>> it = mList.mList.listIterator();
		T next;
		public EventIterator() {
			updateNext();
		}
		void updateNext(){
			next = null;
			// Invalid entries met during the search are removed from the backing list, so
			// iterating also cleans it.
			while((next == null) && it.hasNext()){
				Item<T> item = it.next();
				if(!item.isValid()){
					it.remove();
				}else{
					next = item.listener();
				}
			}
		}

		@Override
		public boolean hasNext() {
			return next != null;
		}

		@Override
		public T next() {
			// At the end this returns null rather than throwing NoSuchElementException.
			T ret = next;
			updateNext();
			return ret;
		}

		@Override
		public void remove() {
			// Steps back over the look-ahead, if one was read, to remove the entry just returned by
			// next(), then moves forward past the look-ahead again.
			if (next != null) it.previous();
			it.previous();
			it.remove();
			if (next != null) it.next();
		}
		
	}
	
	public void addFirst(Object who, T listener){
		mList.doFirst(who, listener);
	}
	
	public void addLast(Object who, T listener){
		mList.doLast(who, listener);
	}
	
	public void addFirst(Object who, T listener, Reference.RefType whoType, Reference.RefType ltype){
		mList.addFirst(new Item<T>(who, listener, whoType, ltype));
	}
	
	public void addLast(Object who, T listener, Reference.RefType whoType, Reference.RefType ltype){
		mList.addLast(new Item<T>(who, listener, whoType, ltype));
	}
	
	public void remove(Object who){
		mList.remove(who);
	}
}
