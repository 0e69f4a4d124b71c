/*
 * Without a csv property it only starts the activity and writes the screenshot to
 * target/csvgrapher.png. With one, it prints the error dialog's message if loading failed.
 * Otherwise it prints the column names and, after graphing, the legend, so a run's console shows
 * what the app made of the file.
 */
package com.dalrivia.csvgrapher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.ViewGroup;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app as its host would and, given -Dcsv=FILE (with -Dx=N and -Dy=N,M, -1 for Row
 * number), plays the user: opens the file, picks the columns, graphs them. Saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An empty default means no file is opened.
        String csv = System.getProperty("csv", "");
        if (!csv.isEmpty()) {
            AppDriver.open(activity, Uri.fromFile(new File(csv).getAbsoluteFile()));
            if (ShadowAlertDialog.getLatestAlertDialog() != null) {
                System.out.println("Error: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            } else {
                System.out.println("Columns: " + AppDriver.names(AppDriver.xList(activity)));
                int x = Integer.getInteger("x", -1);
                // With y unset only column 0 is graphed; "1,3" becomes {1, 3}, and a value that is
                // not an integer throws NumberFormatException.
                int[] ys = Arrays.stream(System.getProperty("y", "0").split(",")).mapToInt(Integer::parseInt).toArray();
                AppDriver.choice(AppDriver.xList(activity), x).performClick();
                assertTrue(AppDriver.choice(AppDriver.xList(activity), x).isChecked());
                for (int y : ys) {
                    AppDriver.choice(AppDriver.yList(activity), y).performClick();
                    // A column listed twice is clicked twice, which unchecks it and fails this
                    // check.
                    assertTrue(AppDriver.choice(AppDriver.yList(activity), y).isChecked());
                }
                activity.findViewById(R.id.updateBtn).performClick();
                AppDriver.waitDone(activity);
                System.out.println("Legend: " + AppDriver.names((ViewGroup) activity.findViewById(R.id.legend)));
            }
        }
        System.out.println("Screenshot: " + AppDriver.screenshot(activity, "csvgrapher.png"));
    }
}
