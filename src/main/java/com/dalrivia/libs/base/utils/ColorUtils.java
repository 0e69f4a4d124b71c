/*
 * Splits packed 32-bit colours into four 8-bit channels and blends two colours linearly, channel
 * by channel.
 */
package com.dalrivia.libs.base.utils;

public class ColorUtils {
	static int[] componentMask = {
		0x000000FF,
		0x0000FF00,
		0x00FF0000,
		0xFF000000
	};

	static int[] componentShift = {
		0,
		8,
		16,
		24
	};

	public static int component(int color, int index) {
		// The trailing mask is needed because >> sign-extends: 0xFF000000 >> 24 is -1, and masking
		// makes it 255.
		return ((color & componentMask[index]) >> componentShift[index]) & 0xFF;
	}

	public static float mixComponent(float a, float b, float t) {
		// t weights a: t = 1 gives a and t = 0 gives b.
		return (t*a + (1-t)*b);
	}

	public static int clampComponent(double c) {
		int res = (int)Math.round(c);
		if (res < 0) {
			res = 0;
		} else if (res > 255) {
			res = 255;
		}
		return res;
	}

	public static int mix(int a, int b, float t) {
		int result = 0;
		for (int i = 0; i < 4; ++i) {
			int compA = component(a, i);
			int compB = component(b, i);
			// For example, channels 200 and 100 at t = 0.25 give 0.25*200 + 0.75*100 = 125.
			int comp = clampComponent(mixComponent(compA, compB, t));

			result |= comp << componentShift[i];
		}

		return result;
	}
}
