/*
 * Runs MainActivity under Robolectric and checks that the banner ad inside the graph selector
 * follows the activity's pause, resume and destroy, and how the BannerAd constructor treats its id
 * argument. The banner's state is private, so it is read by reflection after each lifecycle call.
 */
package com.dalrivia.csvgrapher.panes;

import static com.dalrivia.csvgrapher.AppDriver.graph;
import static com.dalrivia.csvgrapher.AppDriver.open;
import static com.dalrivia.csvgrapher.AppDriver.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.net.Uri;
import android.view.ViewGroup;

import com.dalrivia.csvgrapher.MainActivity;
import com.dalrivia.csvgrapher.R;
import com.dalrivia.libs.base.utils.AdmobUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Reads the private mState field of BannerAd; setAccessible lets the reflective read get past
     * the private modifier.
     */
    static Object state(AdmobUtils.BannerAd ad) throws Exception {
        java.lang.reflect.Field field = AdmobUtils.BannerAd.class.getDeclaredField("mState");
        field.setAccessible(true);
        return field.get(ad);
    }

    @Test
    public void pauseResumeAndDestroyReachTheBanner() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Once a small two-column CSV is opened and graphed, the graph selector's banner is
        // expected to be in the resumed state.
        open(controller.get(), Uri.fromFile(write(folder, "x,y\n1,2\n2,3\n")));
        graph(controller.get(), 0, 1);
        AdmobUtils.BannerAd ad = ((GraphSelectorView) controller.get().findViewById(R.id.graphSelector)).mBannerAd;
        assertEquals(AdmobUtils.BannerAd.State.resumed, state(ad));

        // Each controller call drives the activity callbacks, and the banner state has to follow:
        // paused, resumed again, then destroyed after the full pause, stop and destroy sequence.
        controller.pause();
        assertEquals(AdmobUtils.BannerAd.State.paused, state(ad));
        controller.resume();
        assertEquals(AdmobUtils.BannerAd.State.resumed, state(ad));
        controller.pause().stop().destroy();
        assertEquals(AdmobUtils.BannerAd.State.destroyed, state(ad));
    }

    @Test
    public void bannerTakesAOneCharacterIdButNotAnEmptyOne() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup parent = (ViewGroup) activity.findViewById(R.id.adViewContainer);
        // A one-character id adds exactly one child view to adViewContainer, while an empty id
        // makes the constructor throw NullPointerException.
        new AdmobUtils.BannerAd(activity, parent, "a");
        assertEquals(1, parent.getChildCount());
        assertThrows(NullPointerException.class, () -> new AdmobUtils.BannerAd(activity, parent, ""));
    }
}
