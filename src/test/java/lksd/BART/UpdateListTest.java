/*
 * Robolectric tests of the update list: installing a second version, installing a newer build,
 * removing a version, and queueing downloads. serve writes a settings file that sets what the
 * server offers, such as a newer KJV build. The @After method deletes that file so that the next
 * test gets the default catalogue. rows and at read the list's laid-out rows: rows gives their
 * texts for assertions, and at gives a row's centre as "x y", the form that user commands such as
 * "long x y" take.
 */
package lksd.BART;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import static lksd.BART.AudioTest.user;
import static lksd.BART.ContextMenuTest.read;
import static org.junit.Assert.*;

/** The update list: install, update, remove and queue versions from the stand-in's catalogue. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class UpdateListTest {
    /**
     * The path is relative, so it resolves against the working directory of the test run.
     */
    static final Path SETTINGS = Path.of("target/stubs/settings.txt");

    /** Has the stand-in serve as it is set (see StandInServer.settings). */
    static void serve(String... settings) throws Exception {
        // Each setting goes on its own line, and the last line also ends with a newline.
        Files.writeString(SETTINGS, String.join("\n", settings) + "\n");
    }

    @After
    public void serveAsBuilt() throws Exception {
        // The file is removed even when a test fails, so a served newer build never leaks into the
        // next test.
        Files.deleteIfExists(SETTINGS);
    }

    /** The texts of the list's rows. */
    static String rows(Start device) {
        ListView list = device.current().findViewById(R.id.versions);
        StringBuilder sb = new StringBuilder();
        // getChildCount counts only the rows that are laid out, so rows scrolled off the screen
        // are missing from the result. Children without update_textView are skipped.
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).findViewById(R.id.update_textView) != null)
                sb.append(((TextView) list.getChildAt(i).findViewById(R.id.update_textView)).getText()).append('\n');
        return sb.toString();
    }

    /** Where the row that starts with the given text is shown. */
    static String at(Start device, String text) {
        ListView list = device.current().findViewById(R.id.versions);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView t = row.findViewById(R.id.update_textView);
            // The match uses startsWith, so "WEB" finds "WEB - World English Bible…", and the
            // first matching row wins.
            if (t != null && t.getText().toString().startsWith(text)) {
                int[] xy = new int[2];
                row.getLocationInWindow(xy);
                // The centre is in window coordinates; a row at (0, 200) that is 320 wide and 60
                // high gives "160 230".
                return (xy[0] + row.getWidth() / 2) + " " + (xy[1] + row.getHeight() / 2);
            }
        }
        // The failure message lists the rows that are shown, which helps when a row is off screen.
        throw new AssertionError("no row " + text + " in " + rows(device));
    }

    @Test
    public void installsASecondVersionAndANewerBuildThatKeepsTheHighlights() throws Exception {
        Start device = Start.withVersions("KJV");
        user(device, "long 130 262", "item Set highlighter for \"book\"", "item Green");
        byte[] marks = Files.readAllBytes(new File(BART.root, "KJVHighlighter").toPath());
        assertEquals("UpdateListActivity", user(device, "key D"));
        user(device, "item WEB");
        assertTrue(new File(BART.root, "WEBVerse").exists());
        assertTrue(rows(device), rows(device).contains("WEB - World English Bible, sample passages\n\tup to date"));
        user(device, "key BACK");

        // After the server offers a newer KJV build, the KJV row reads "update (" instead of "up
        // to date".
        serve("build KJV 2030/01/02 03:04");
        // the version drawer's footer
        assertEquals("UpdateListActivity", user(device, "item KJV", "item Download New Translations"));
        assertTrue(rows(device), rows(device).contains("KJV - King James Version (1769), sample passages\n\tupdate ("));
        user(device, "item KJV");
        assertTrue(read("KJVVersion.txt"), read("KJVVersion.txt").startsWith("KJV 2030/01/02 03:04 "));
        assertTrue(rows(device), rows(device).contains("KJV - King James Version (1769), sample passages\n\tup to date"));
        assertEquals("BART", user(device, "key BACK"));
        assertArrayEquals(marks, Files.readAllBytes(new File(BART.root, "KJVHighlighter").toPath()));

        // the main drawer's row, below its first screen
        user(device, "key M", "shot " + File.createTempFile("frame", ".png"), "drag 140 400 140 100");
        assertEquals("UpdateListActivity", user(device, "item Download New Translations"));
        user(device, "key BACK");
    }

    @Test
    public void aLongPressRemovesAnInstalledVersion() throws Exception {
        Start device = Start.withVersions("KJV", "WEB");
        user(device, "key D");
        assertEquals("UpdateListActivity / dialog Remove Version WEB", user(device, "long " + at(device, "WEB")));
        user(device, "item YES");
        assertFalse(new File(BART.root, "WEBVerse").exists());
        assertFalse(new File(BART.root, "WEBVersion.txt").exists());
        assertTrue(rows(device), rows(device).contains("WEB - World English Bible, sample passages\n\tinstall"));
        assertEquals("UpdateListActivity / dialog Remove version", user(device, "long " + at(device, "GNT")));
        user(device, "item OK", "key BACK");
    }

    @Test
    public void aTapWhileDownloadingQueuesAndBackOffersStopCancelOrBackground() throws Exception {
        Start device = Start.withVersions("KJV");
        user(device, "key D");
        device.step("item", "WEB");
        // step is used without settle so that the tap on GNT arrives while WEB is still
        // downloading, and GNT is queued.
        device.step("item", "GNT");
        assertEquals("Queue download of GNT", ShadowToast.getTextOfLatestToast());
        device.step("key", "BACK");
        assertEquals("UpdateListActivity / dialog Updates - download in progress", device.settle());
        AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Stop", asked.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Cancel keeps the list open, and both the running download and the queued one still
        // finish.
        assertEquals("UpdateListActivity", user(device, "item Cancel"));
        assertTrue(new File(BART.root, "WEBVerse").exists());
        assertTrue(new File(BART.root, "GNTVerse").exists());

        device.step("item", "PIL");
        device.step("key", "BACK");
        device.settle();
        // Background goes back to the reading screen while PIL's download still completes.
        assertEquals("BART", user(device, "item Background"));
        assertTrue(new File(BART.root, "PILVerse").exists());
    }
}
