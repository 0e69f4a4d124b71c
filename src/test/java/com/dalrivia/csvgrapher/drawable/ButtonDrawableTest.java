/*
 * Checks the per-channel colour mix and the pressed fade. Pressing raises the pressed alpha to 1
 * and the draw colour to toColor over several frames, and releasing brings both back to 0 with the
 * animation stopped.
 */
package com.dalrivia.csvgrapher.drawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ButtonDrawableTest {
    @Test
    public void mixWeighsEachChannel() {
        // Weight 0 keeps the first colour and 256 gives the second. At 128 each channel of 0 and
        // 0xFF comes out as 127.5, truncated to 0x7F.
        assertEquals(0x7F7F7F7F, ButtonDrawable.mix(0x00000000, 0xFFFFFFFF, 128));
        assertEquals(0x12345678, ButtonDrawable.mix(0x12345678, 0xFFFFFFFF, 0));
        assertEquals(0x00FF00FF, ButtonDrawable.mix(0xFF00FF00, 0x00FF00FF, 256));
    }

    /** Draws until the fade settles and returns the number of frames it took. */
    static int drawUntilSettled(ButtonDrawable drawable, Canvas canvas) {
        int frames = 0;
        do {
            drawable.draw(canvas);
            frames++;
        } while (drawable.animating && frames < 1000000);
        return frames;
    }

    @Test
    public void pressFadesInAndReleaseFadesOut() {
        ButtonDrawable drawable = new ButtonDrawable();
        drawable.setBounds(0, 0, 200, 50);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888));
        assertEquals(5, drawable.getBorderRadius());

        assertTrue(drawable.setState(new int[] {android.R.attr.state_pressed}));
        // The alpha is already 0.5 straight after setState, before any frame is drawn.
        assertEquals(0.5, drawable.getPressedAlpha(), 0);
        drawUntilSettled(drawable, canvas);
        assertEquals(1, drawable.getPressedAlpha(), 0);
        assertEquals(drawable.toColor, drawable.getDrawColor());

        assertTrue(drawable.setState(new int[0]));
        drawUntilSettled(drawable, canvas);
        assertEquals(0, drawable.getPressedAlpha(), 0);
        assertFalse(drawable.animating);
        assertEquals(0, drawable.getDrawColor());
    }
}
