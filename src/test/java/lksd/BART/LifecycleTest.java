/*
 * Covers exit by Back, key Q and the drawer; options, lists and position kept across a clean
 * restart; and the crash report after a run that ended without a clean exit. The step verbs launch
 * and kill restart the app and end it without a clean exit. ref() and options() read the current
 * reference and the options file's text.
 */
package lksd.BART;

import android.app.AlertDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import static lksd.BART.AudioTest.step;
import static lksd.BART.ReadingTest.ref;
import static lksd.BART.ZoomTest.options;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Exit, and what a restart finds: the options file, the lists, the position; the crash report. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class LifecycleTest {
    @Test
    public void exitsByBackOnceAskedByKeyQAndByTheDrawer() throws Exception {
        Start device = Start.withVersions("KJV");
        String shown = "BART";
        // Up to 10 Backs walk through earlier positions until the exit dialog appears; the cap
        // stops the loop if it never does.
        for (int i = 0; i < 10 && shown.equals("BART"); i++)
            shown = step(device, "key", "BACK");                // back through earlier positions, then asked
        assertEquals("BART / dialog Back Button Pressed", shown);
        assertEquals("BART", step(device, "item", "NO"));
        step(device, "key", "BACK");
        // Back asks again, and YES finishes the app.
        assertEquals("finished", step(device, "item", "YES"));
        assertEquals("BART", step(device, "launch", ""));
        assertEquals("finished", step(device, "key", "Q"));
        assertEquals("BART", step(device, "launch", ""));
        step(device, "tap", "15 25");
        step(device, "drag", "100 400 100 50");               // Exit is below the first rows
        assertEquals("finished", step(device, "item", "Exit"));
    }

    @Test
    public void theOptionsTheListsAndThePositionAreKeptAcrossARestart() throws Exception {
        Start device = Start.withVersions("KJV", "WEB");
        step(device, "key", "DPAD_RIGHT");
        step(device, "key", "O");
        step(device, "item", "Matthew");
        step(device, "item", "The Birth of Jesus");
        step(device, "key", "N");
        // Cloned so that the comparison after the restart checks a separate snapshot and not the
        // same list object.
        Object history = BART.tagList.get("History").clone();
        assertFalse(history.toString(), BART.tagList.get("History").isEmpty());
        assertEquals("finished", step(device, "key", "Q"));
        assertEquals("BART", step(device, "launch", ""));    // a clean exit leaves no crash report
        assertEquals("WEB", BART.mainView.version.version);
        assertEquals("Mat 1:18", ref());
        // Key N turned the navigation display off, and the restart keeps it off.
        assertFalse(BART.bDisplayNavigation);
        assertEquals(history, BART.tagList.get("History"));
    }

    @Test
    public void aRunThatDidNotEndCleanlyIsReportedAndTheNextStartsAtTheFirstVersionsFirstBook() throws Exception {
        Start device = Start.withVersions("KJV", "WEB");
        step(device, "key", "D");
        step(device, "key", "BACK");                             // the update list stopped the app; its restart marks it running
        step(device, "key", "DPAD_RIGHT");
        // Moves to the next chapter in WEB, Mat 2:1, the position the crash report names.
        step(device, "key", "SHIFT+DPAD_DOWN");
        // Ends the app without a clean exit, so the next launch finds it still marked as running.
        step(device, "kill", "");
        assertEquals("BART / dialog BART", step(device, "launch", ""));
        assertEquals("App shut down unexpectedly at Mat 2:1 in version WEB",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertEquals("KJV", BART.mainView.version.version);
        assertEquals("Gen 1:1", ref());
        // After the report the app starts at KJV's Gen 1:1 and writes that position to the options
        // file.
        assertTrue(options(), options().contains("CurrentVerse=Gen 1:1\n"));
        // OK dismisses the report and returns to the reading view.
        assertEquals("BART", step(device, "item", "OK"));
    }
}
