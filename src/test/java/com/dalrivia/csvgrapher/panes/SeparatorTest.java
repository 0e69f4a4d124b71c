/*
 * Checks that a file loaded with the comma separator can be reparsed with a semicolon through the
 * separator picker dialog. The dialog is reached through Robolectric's shadow of the latest alert
 * dialog, and the column lists are read only after waitDone(activity).
 */
package com.dalrivia.csvgrapher.panes;

import static com.dalrivia.csvgrapher.AppDriver.names;
import static com.dalrivia.csvgrapher.AppDriver.open;
import static com.dalrivia.csvgrapher.AppDriver.waitDone;
import static com.dalrivia.csvgrapher.AppDriver.write;
import static com.dalrivia.csvgrapher.AppDriver.xList;
import static com.dalrivia.csvgrapher.AppDriver.yList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.widget.Button;

import com.dalrivia.csvgrapher.MainActivity;
import com.dalrivia.csvgrapher.R;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SeparatorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pickingAnotherSeparatorReparses() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The data holds both separators; the comma is chosen on load, so the headers split into
        // "a;b" and "c;d".
        open(activity, Uri.fromFile(write(folder, "a;b,c;d\n1;2,5;3\n4;5,5;6\n")));
        Button separator = (Button) activity.findViewById(R.id.separatorBtn);
        assertEquals(",", separator.getText().toString());
        assertEquals(Arrays.asList("Row number", "a;b", "c;d"), names(xList(activity)));

        separator.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Pick a separator", shadowOf((android.app.Dialog) dialog).getTitle().toString());
        CharSequence[] items = shadowOf(dialog).getItems();
        assertArrayEquals(new CharSequence[] {",", ";"}, items);
        // When the dialog opens, the checked item is the current separator, the comma.
        assertEquals(0, dialog.getListView().getCheckedItemPosition());

        // Picking the second item switches to the semicolon and reparses, giving a, "b,c" and d in
        // both axis lists and updating the button text.
        shadowOf(dialog).clickOnItem(1);
        waitDone(activity);
        assertEquals(";", separator.getText().toString());
        assertEquals(Arrays.asList("Row number", "a", "b,c", "d"), names(xList(activity)));
        assertEquals(Arrays.asList("Row number", "a", "b,c", "d"), names(yList(activity)));
    }
}
