/*
 * Robolectric tests drive SettingsActivity through its country spinner and save button, checking
 * the private file garriza_app.ini. The save path selects a spinner position, clicks save and
 * reads the file back. The load path writes the file first, then reports which spinner entry the
 * new activity preselected.
 */
package com.garriza.garriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Each call builds a fresh activity, so the selection starts from the activity's own initial
     * state.
     */
    private SettingsActivity saveAt(int position) {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        ((Spinner) activity.findViewById(R.id.country_ddl)).setSelection(position);
        activity.findViewById(R.id.save_button).performClick();
        return activity;
    }

    /**
     * The tests compare the whole file exactly, so any trailing newline would fail them.
     */
    private static String savedFile(SettingsActivity activity) throws Exception {
        return new String(Files.readAllBytes(new File(activity.getFilesDir(), "garriza_app.ini").toPath()));
    }

    private static int selectedAfterLoading(String ini) throws Exception {
        // The file is written and closed before setupActivity, so it already exists when the
        // activity starts.
        FileOutputStream out = RuntimeEnvironment.getApplication()
                .openFileOutput("garriza_app.ini", Context.MODE_PRIVATE);
        out.write(ini.getBytes());
        out.close();
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        return ((Spinner) activity.findViewById(R.id.country_ddl)).getSelectedItemPosition();
    }

    @Test
    public void savingAustriaStoresItsIdAndOkOpensMainActivity() throws Exception {
        SettingsActivity activity = saveAt(2);
        assertEquals("country_id=2", savedFile(activity));

        // Saving is expected to show a dialog whose neutral button opens MainActivity.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // This runs the work the click posted to the main looper, so the start request is recorded
        // before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savingTheFirstEntryStoresNoCountry() throws Exception {
        // Position 0 is stored as -1, not 0.
        assertEquals("country_id=-1", savedFile(saveAt(0)));
    }

    @Test
    public void savedGermanyIsPreselected() throws Exception {
        assertEquals(1, selectedAfterLoading("country_id=1"));
    }

    @Test
    public void unreadableFileKeepsTheFirstEntry() throws Exception {
        // A file without a country_id key leaves the spinner at position 0.
        assertEquals(0, selectedAfterLoading("country=Deutschland"));
    }
}
