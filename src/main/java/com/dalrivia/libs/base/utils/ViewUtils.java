/*
 * Offers helpers for Android views: getting layout inflaters, finding a view's parent group and
 * walking a view hierarchy. ViewTraverser is a cursor holding a view and its index in its parent;
 * it can step to the next or previous sibling, the first child or the parent. Each step method
 * fills a traverser passed in, or a new one, and returns null when there is no such view.
 * ViewIterator keeps a stack of traversers to walk a subtree depth-first, visiting each parent
 * before its children, and viewIterable wraps it for for-each loops. hashMap keeps a per-view map
 * in the view's tags.
 */
package com.dalrivia.libs.base.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.dalrivia.libs.base.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class ViewUtils {
	public static LayoutInflater layoutInflater(View view) {
		if (view == null) {
			throw new NullPointerException("view must not be null");
		}

		LayoutInflater inflater = (LayoutInflater)view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater;
	}
	
	public static LayoutInflater layoutInflater(Fragment frag) {
		// getActivity can return null when the fragment is detached, and the Activity overload
		// then throws NullPointerException.
		return layoutInflater(frag.getActivity());
	}

	public static LayoutInflater layoutInflater(Activity activity) {
		if (activity == null) {
			throw new NullPointerException("activity must not be null");
		}

		LayoutInflater inflater = LayoutInflater.from(activity);
		return inflater;
	}

	public static LayoutInflater layoutInflater(Context ctx) {
		if (ctx == null) {
			throw new NullPointerException("context is null");
		}

		LayoutInflater inflater = LayoutInflater.from(ctx);
		return inflater;
	}
	
	public static View contentView(Activity activity) {
		return activity.findViewById(android.R.id.content);
	}
	
	public static ViewGroup parent(View v) {
		ViewParent parent = v.getParent();
		// A parent that is not a ViewGroup, or no parent at all, yields null.
		return parent instanceof ViewGroup ? (ViewGroup)parent : null;
	}
	
	public static void removeFromParent(View v) {
		ViewGroup parent = parent(v);
		if (parent != null) {
			parent.removeView(v);
		}
	}
	
	public static class ViewTraverser {
		View currentView;
		/**
		 * -1 when the view has no ViewGroup parent to index it in.
		 */
		int indexInParent;
		
		public ViewTraverser() {
			
		}
		
		public ViewTraverser(View startView) {
			set(startView);
		}
		
		public ViewTraverser(View view, int index) {
			set(view, index);
		}
		
		/**
		 * Passing this traverser as vt moves it in place; vt is left untouched when null is
		 * returned.
		 */
		public ViewTraverser next(ViewTraverser vt) {
			ViewTraverser result = null;
			if (currentView.getParent() instanceof ViewGroup) {
				ViewGroup current = (ViewGroup)currentView.getParent();
				
				int cindex = indexInParent + 1;
				if (cindex < current.getChildCount()) {
					if (vt == null) {
						vt = new ViewTraverser();
					} 
					
					vt.set(current.getChildAt(cindex), cindex);
					result = vt;
				}
			}
			
			return result;
		}
		
		public ViewTraverser previous(ViewTraverser vt) {
			ViewTraverser result = null;
			if (currentView.getParent() instanceof ViewGroup) {
				ViewGroup current = (ViewGroup)currentView.getParent();
				
				int cindex = indexInParent - 1;
				// The != -1 check stops at the first child.
				if (cindex < current.getChildCount() && cindex != -1) {
					if (vt == null) {
						vt = new ViewTraverser();
					}
					
					vt.set(current.getChildAt(cindex), cindex);
					result = vt;
				}
			}
			
			return result;
		}
			
		public ViewTraverser child(ViewTraverser vt) {
			ViewTraverser result = null;
			if (currentView instanceof ViewGroup) {
				ViewGroup viewGroup = (ViewGroup)currentView;
				if (viewGroup.getChildCount() != 0) {
					if (vt == null) {
						vt = new ViewTraverser();
					}
					// The first child is always at index 0, so no lookup is needed.
					vt.set(viewGroup.getChildAt(0), 0);
					result = vt;
				}
			}
			
			return result;
		}
		
		public ViewGroup parentViewGroup() {
			ViewParent parent = currentView.getParent();
			return parent instanceof ViewGroup ? (ViewGroup)parent : null;
		}
		
		public ViewTraverser parent(ViewTraverser vt) {
			ViewGroup parent = parentViewGroup();
			ViewTraverser result = null;
			if (parent != null) {
				if (vt == null) {
					vt = new ViewTraverser();
				}
				
				// set(View) looks up the parent's own index in its parent, so further sibling
				// steps work from there.
				vt.set(parent);
				result = vt;
			}

			return result;
		}
	
		
		/**
		 * The index is taken as given and is not checked against the view's real position.
		 */
		public void set(View view, int index) {
			currentView = view;
			indexInParent = index;
		}
		
		/**
		 * Finds the index with indexOfChild, which searches the parent's children.
		 */
		public void set(View view) {
			currentView = view;
			indexInParent = -1;
			ViewGroup parent = ViewUtils.parent(currentView);
			if (parent != null) {
				indexInParent = parent.indexOfChild(currentView);
			}
		}
	}
	
	
	public static class ViewIterator implements Iterator<View> {
		/**
		 * Used as a stack: push and pop both work at the head.
		 */
		LinkedList<ViewTraverser> mStack = new LinkedList<ViewUtils.ViewTraverser>();
		View mStart;
		
		
		public ViewIterator(View start) {
			mStart = start;
			mStack.push(new ViewTraverser(start));
		}
		
		@Override
		public boolean hasNext() {
			return !mStack.isEmpty();
		}

		@Override
		public View next() {
			// For example, with start S having children A and B, and A having child C, the visit
			// order is S, A, C, B: popping A pushes B and then C.
			ViewTraverser current = mStack.pop();
			// The sibling is pushed first so the child, pushed last, is popped next.
			// The start view's own siblings are skipped, so the walk stays within its subtree.
			ViewTraverser extra = current.currentView == mStart ? null : current.next(null);
			if (extra != null) {
				mStack.push(extra);
			} 
			
			extra = current.child(null);
			if (extra != null) {
				mStack.push(extra);
			}
			
			return current.currentView;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException("remove is unsupported for view iterator");
		}
	}
	
	public static class ViewIterable implements Iterable<View> {
		View start;
		/**
		 * The constructor is package-private, so callers outside the package go through
		 * viewIterable.
		 */
		ViewIterable(View s) {
			start = s;
		}
		
		@Override
		public Iterator<View> iterator() {
			return new ViewIterator(start);
		}
	}
	
	public static Iterable<View> viewIterable(View start) {
		return new ViewIterable(start);
	}
	
	
	public static HashMap<String, Object> hashMap(View view) {
		// The map is stored under the R.id.vn_view_hashmap tag key and created on first use, so
		// later calls return the same map.
		HashMap<String, Object> map = (HashMap<String, Object>)view.getTag(R.id.vn_view_hashmap);
		if (map == null) {
			map = new HashMap<String, Object>();
			view.setTag(R.id.vn_view_hashmap, map);
		}
		
		return map;
	}
	
	public static void matchParent(View view) {
		// The existing params are changed in place; neither setLayoutParams nor requestLayout is
		// called, and a view with no params throws NullPointerException.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
	}
}
