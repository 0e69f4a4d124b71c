package com.dalrivia.libs.base.thread;

import java.util.ArrayList;

/** A ScopedObjectPool helps you grab objects in a scoped manner.
 * It generates objects on demand, and doesn't throw them out.
 *
 */
public class ScopedObjectPool<T> {


    /**
     * Objects are created on first need and kept for reuse; the list only grows.
     */
    ArrayList<T> mList = new ArrayList<T>();
    Class<T> mClass;

    int mPosition;

    public ScopedObjectPool(Class<T> c) {
        mClass = c;
        mPosition = 0;
    }

    /**
     * Hands out the next object in order; the same instances come back after returnAll(). Requires
     * a public no-arg constructor.
     */
    public T borrowObject()  {
        while (mPosition >= mList.size() ) {
            T obj;
            try {
                obj = mClass.newInstance();
            } catch (InstantiationException e) {
                throw new RuntimeException("wtf?",e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException("wtf?",e);
            }
            mList.add(obj);
        }

        T obj = mList.get(mPosition);
        mPosition += 1;
        return(obj);
    }

    /**
     * Marks every object as free again without clearing any of them; callers must not keep
     * references past this call.
     */
    public void returnAll() {
        mPosition = 0;
    }
}
