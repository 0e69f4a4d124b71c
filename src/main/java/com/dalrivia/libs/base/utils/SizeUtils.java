/*
 * Converts density-independent pixels to screen pixels using the display metrics from
 * AndroidContext's context.
 */
package com.dalrivia.libs.base.utils;

import android.content.res.Resources;
import android.util.TypedValue;

public class SizeUtils {

	public static int dpToPixelsInt(double dp) {
		// Rounds to the nearest pixel, e.g. 1.5 px becomes 2.
		return (int)Math.round(dpToPixels(dp));
	}
	
	public static double dpToPixels(double dp) {
		Resources r = AndroidContext.getContext().getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)dp, r.getDisplayMetrics());
		return px;
	}
}
