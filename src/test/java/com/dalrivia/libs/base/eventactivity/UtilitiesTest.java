/*
 * Checks small utilities under Robolectric: digest hex formatting, cache directories and UUID
 * strings, RequestCodes numbering, ViewUtils tree walks and per-view maps, color mixing, dp
 * conversion, and Vectord2D arithmetic and string round trips. The application context from
 * RuntimeEnvironment supplies the cache directory and display density.
 */
package com.dalrivia.libs.base.eventactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dalrivia.libs.base.digest.DigestUtils;
import com.dalrivia.libs.base.files.FilePaths;
import com.dalrivia.libs.base.math.Vectord2D;
import com.dalrivia.libs.base.utils.ColorUtils;
import com.dalrivia.libs.base.utils.SizeUtils;
import com.dalrivia.libs.base.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void digestsAreFullLengthHex() {
        // Expected digests are lowercase, 32 hex digits for md5Hex and 64 for sha2Hex. The
        // expected values for "k441" and "s56" begin with zero digits, so they check that leading
        // zeros are kept.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", DigestUtils.md5Hex(""));
        assertEquals("000f069c0b32888df986167fb1610f9d", DigestUtils.md5Hex("k441"));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", DigestUtils.sha2Hex("abc"));
        assertEquals("00a1853cfdeafcb23eb008168ab845744efd7f87cd7741d36d5ccfd35fd64f35", DigestUtils.sha2Hex("s56"));
    }

    @Test
    public void cacheDirsAndRequestCodesLiveInTheAppCache() {
        // cacheDir creates the named directory directly under the app cache directory.
        File dir = FilePaths.cacheDir("graphs");
        assertTrue(dir.isDirectory());
        assertEquals(context.getCacheDir(), dir.getParentFile());
        // uuid returns lowercase hex in 8-4-4-4-12 groups.
        assertTrue(FilePaths.uuid().matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}"));

        // Two different UtilitiesTest instances get the same code, while a different key gets a
        // different one.
        int code = RequestCodes.codeUsing(this);
        assertEquals(code, RequestCodes.codeUsing(new UtilitiesTest()));
        int other = RequestCodes.codeUsing("other", String.class);
        assertNotEquals(code, other);
        // Clearing the singleton does not lose issued codes: "other" gets its old value, and a new
        // key gets one more than the highest so far.
        RequestCodes.mInstance = null;
        assertEquals(other, RequestCodes.codeUsing("other", String.class));
        assertEquals(Math.max(code, other) + 1, RequestCodes.codeUsing("new key"));
    }

    @Test
    public void viewWalkIsPreOrderAndEachViewHasItsMap() {
        LinearLayout root = new LinearLayout(context);
        FrameLayout group = new FrameLayout(context);
        View a = new View(context);
        View b = new View(context);
        View c = new View(context);
        View d = new View(context);
        // Tree: root holds a, group and d, and group holds b and c. The walk is pre-order,
        // includes the start view, and stays inside the subtree it starts from.
        root.addView(a);
        root.addView(group);
        group.addView(b);
        group.addView(c);
        root.addView(d);
        List<View> walk = new ArrayList<>();
        ViewUtils.viewIterable(root).forEach(walk::add);
        assertEquals(Arrays.asList(root, a, group, b, c, d), walk);
        walk.clear();
        ViewUtils.viewIterable(group).forEach(walk::add);
        assertEquals(Arrays.asList(group, b, c), walk);

        // hashMap returns the same map on every call for one view and a separate map for each
        // view, so values put in it persist.
        ViewUtils.hashMap(a).put("key", 1);
        assertSame(ViewUtils.hashMap(a), ViewUtils.hashMap(a));
        assertNotSame(ViewUtils.hashMap(a), ViewUtils.hashMap(b));
        assertEquals(1, ViewUtils.hashMap(a).get("key"));
    }

    @Test
    public void colorsSizesAndVectors() {
        // Mixing works per channel including alpha: weight 0.5 between 0xFF and 0x00 gives 0x80,
        // and weight 1 returns the first color unchanged.
        assertEquals(0x80808080, ColorUtils.mix(0xFF000000, 0x00FFFFFF, 0.5f));
        assertEquals(0x12345678, ColorUtils.mix(0x12345678, 0, 1f));
        // dp values are multiplied by the display density.
        assertEquals(10.0 * context.getResources().getDisplayMetrics().density, SizeUtils.dpToPixels(10), 1e-6);

        Vectord2D v = new Vectord2D(3, 4);
        assertEquals(5, v.length(), 0);
        // Traced: (3,4) plus (1,1) is (4,5), minus (2,3) is (2,2), scaled by (2,3) is (4,6), and
        // halved is (2,3).
        v.add(new Vectord2D(1, 1));
        v.sub(new Vectord2D(2, 3));
        v.scale(new Vectord2D(2, 3));
        v.divide(2);
        assertEquals("Vector(2.0, 3.0)", v.toString());
        Vectord2D from = new Vectord2D(1, 1);
        // to() turns the vector into the difference from itself to the target: (4,5) minus (1,1)
        // is (3,4).
        from.to(new Vectord2D(4, 5));
        assertTrue(from.equals(new Vectord2D(3, 4)));
        Vectord2D parsed = new Vectord2D();
        // fromString reads both an integer component and toString output in exponent notation,
        // such as 2e-5.
        parsed.fromString("Vector(1.5, 2)");
        assertTrue(parsed.equals(new Vectord2D(1.5, 2)));
        parsed.fromString(new Vectord2D(-1.5, 2e-5).toString());
        assertTrue(parsed.equals(new Vectord2D(-1.5, 2e-5)));
    }
}
