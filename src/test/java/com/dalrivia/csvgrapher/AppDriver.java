package com.dalrivia.csvgrapher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrivia.csvgrapher.widget.NameView;
import com.dalrivia.libs.base.widget.ProgressLock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowActivity;

/** Plays the user and the host: clicks, answers the chooser, runs the main looper. */
public final class AppDriver {
    private AppDriver() {
    }

    /** Runs the main looper, its clock moving on, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // The 30 s limit is wall-clock time; looper time moved by step() does not count against
        // it.
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // Each pass moves the looper clock 20 ms, so timers and posted delays fire without
            // real waiting.
            step();
        }
    }

    /** Lets posted and background work run for a while. */
    public static void settle() {
        // 50 steps give about 1 s of looper time and 100 ms of real time.
        for (int i = 0; i < 50; i++) {
            step();
        }
    }

    static void step() {
        // Runs everything due on the main looper, then advances its clock by 20 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            // The short real sleep lets background threads progress and post their results back.
            Thread.sleep(2);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks Choose and answers the chooser with the URI, then waits until the selector is done. */
    public static void open(Activity activity, Uri uri) {
        activity.findViewById(R.id.chooseBtn).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The Choose click must have started an activity for result; otherwise this is null and
        // the call fails.
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        waitDone(activity);
    }

    /** Waits until the selector's progress overlay is gone, then lets the rest settle. */
    public static void waitDone(Activity activity) {
        final ViewGroup selector = (ViewGroup) activity.findViewById(R.id.graphSelector);
        waitFor(() -> {
            for (int i = 0; i < selector.getChildCount(); i++) {
                View child = selector.getChildAt(i);
                // Done means a ProgressLock child that is GONE. If it is already gone when this is
                // called, the wait ends at once and only settle() covers the work.
                if (child instanceof ProgressLock && child.getVisibility() == View.GONE) {
                    return true;
                }
            }
            return false;
        });
        settle();
    }

    public static LinearLayout xList(Activity activity) {
        return (LinearLayout) activity.findViewById(R.id.for_x_choices);
    }

    public static LinearLayout yList(Activity activity) {
        return (LinearLayout) activity.findViewById(R.id.for_y_choices);
    }

    /** The names shown by the rows of a list, a choice list or the legend. */
    public static List<String> names(ViewGroup list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row must hold a TextView with id name.
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    public static NameView choice(LinearLayout list, int choiceNumber) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every child must be a NameView. Choice -1 is the Row number entry.
            NameView view = (NameView) list.getChildAt(i);
            if (view.choiceNumber == choiceNumber) {
                return view;
            }
        }
        throw new AssertionError("no choice " + choiceNumber);
    }

    /** Checks X and each Y the way a user taps them, then clicks Graph and waits for the drawing. */
    public static void graph(Activity activity, int x, int... ys) {
        // performClick toggles a Y choice, so a Y that is already checked gets unchecked here.
        choice(xList(activity), x).performClick();
        for (int y : ys) {
            choice(yList(activity), y).performClick();
        }
        activity.findViewById(R.id.updateBtn).performClick();
        waitDone(activity);
    }

    /** A new file in the folder holding the text as UTF-8. */
    public static File write(TemporaryFolder folder, String text) throws IOException {
        File file = folder.newFile();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    public static File screenshot(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the window must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Relative to the working directory; mkdirs creates the folder on a first run.
        File file = new File("target", name).getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
