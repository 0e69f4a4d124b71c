/*
 * Holds one object hard, soft or weak, as chosen by RefType, so callers can switch retention
 * strength without changing how they read the value. Only the field that matches the current type
 * is filled. get reads that field and returns null when nothing is stored or the target was
 * collected.
 */
package com.dalrivia.libs.base.misc;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

public class Reference<T>{
	T mHard;
	WeakReference<T> mWeak;
	SoftReference<T> mSoft;
	RefType mType;
	public enum RefType{
		hard,
		soft,
		weak
	}
	public Reference() {
		mType = RefType.hard;
	}
	
	public Reference(T object) {
		mType = RefType.hard;
		set(object);
	}
	
	public Reference(T object, RefType type){
		mType = type;
		set(object);
	}
	
	public void clear(){
		mHard = null;
		mSoft = null;
		mWeak = null;
	}
	
	public void set(T object){
		// Clearing first means a previous value never lingers in another slot; a null object
		// leaves every slot empty, so get returns null.
		clear();
		if(object != null){
			switch (mType) {
			case hard:
				mHard = object;
				break;
			case soft:
				mSoft = new SoftReference<T>(object);
				break;
			case weak:
				mWeak = new WeakReference<T>(object);
				break;
			}
		}
	}
	
	public T get(){
		T ret = null;
		switch (mType) {
		case hard:
			ret = mHard;
			break;
		case soft:
			if(mSoft != null){
				ret = mSoft.get();
			}
			break;
		case weak:
			if(mWeak != null){
				ret = mWeak.get();
			}
			break;
		default:
			throw new IllegalStateException("mType = "+mType);
		}
		return ret;
	}

	public void setReftype(RefType type){
		// The object is read before the type changes, so a target that was already collected stays
		// empty under the new type.
		T object = get();
		clear();
		mType = type;
		set(object);
	}
}
