/*
 * Groups Cancelable objects so that one cancel call fans out to all of them, and records that the
 * group is canceled so later registrations are refused. Members are held through Reference, hard
 * by default or weak or soft on request, and entries whose target was collected are pruned after a
 * cancel. State changes happen under the instance lock, and throwIfCanceled lets long work poll
 * the flag.
 */
package com.dalrivia.libs.base.misc;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.CancellationException;

public class Cancel implements Cancelable{
	boolean mIsCanceled;
	LinkedList<Reference<Cancelable>> mCancelables = new LinkedList<Reference<Cancelable>>();
	
	public synchronized boolean isCanceled(){
		return mIsCanceled;
	}
	
	public synchronized void add(Cancelable cancelable){
		if(isCanceled()){
			throw new IllegalStateException("Cannot add when already canceled");
		}
		mCancelables.add(new Reference<Cancelable>(cancelable));
	}
	
	public synchronized void add(Cancelable cancelable, Reference.RefType type){
		if(isCanceled()){
			throw new IllegalStateException("Cannot add when already canceled");
		}
		mCancelables.add(new Reference<Cancelable>(cancelable, type));
	}
	
	@Override
	public synchronized boolean cancel(boolean mayInterruptIfRunning) {
		if(mIsCanceled){
			return false;
		}else{
			mIsCanceled = true;
			boolean isDirty = false;
			for (Reference<Cancelable> ref : mCancelables) {
				Cancelable cancelable = ref.get();
				if(cancelable != null){
					cancelable.cancel(mayInterruptIfRunning);
				}else{
					isDirty = true;
				}
			}
			if(isDirty){
				clean();
			}
			return true;
		}
	}
	
	public synchronized void clean(){
		Iterator<Reference<Cancelable>> it = mCancelables.iterator();
		while(it.hasNext()){
			Reference<Cancelable> cur = it.next();
			if(cur.get() == null){
				it.remove();
			}
		}
	}
	
	/**
	 * Turns the flag into a CancellationException for code that wants to abort partway through a
	 * task.
	 */
	public void throwIfCanceled(){
		if(isCanceled()){
			throw new CancellationException();
		}
	}

}
