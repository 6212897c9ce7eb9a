/*
 * Drives a device with only KJV installed through two failed downloads of that version's zip, a
 * 404 and a cut archive, and checks the error dialog's text each time. installed() snapshots every
 * file whose name starts with KJV, so matching snapshots before and after show nothing on disk
 * changed. serve() sets the stub's answers before each attempt, and UpdateListTest.SETTINGS is
 * deleted after each test so the next one starts without it.
 */
package lksd.BART;

import android.app.AlertDialog;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import static lksd.BART.AudioTest.user;
import static lksd.BART.UpdateListTest.rows;
import static lksd.BART.UpdateListTest.serve;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A version download that fails: reported, with the installed version's files left as they were. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DownloadFailTest {
    @After
    public void serveAsBuilt() throws Exception {
        // deleteIfExists, so a test that never wrote the settings file does not fail here.
        Files.deleteIfExists(UpdateListTest.SETTINGS);
    }

    static Map<String, String> installed() throws Exception {
        // Sorted keys make a failed assertEquals print both snapshots in the same order.
        Map<String, String> files = new TreeMap<>();
        for (File f : BART.root.listFiles())
            if (f.getName().startsWith("KJV")) files.put(f.getName(), java.util.Arrays.toString(Files.readAllBytes(f.toPath())));
        return files;
    }

    static String message() {
        // Reads whichever dialog showed last, so the caller must have just made the error appear.
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void a404AndACutZipAreReportedAndTheInstalledVersionStays() throws Exception {
        Start device = Start.withVersions("KJV");
        Map<String, String> before = installed();
        serve("build KJV 2030/01/02 03:04", "404 KJVAndroid.zip");
        assertEquals("UpdateListActivity / dialog DownloadFile", user(device, "key D", "item KJV"));
        assertEquals("Couldn't download translation file KJVAndroid.zip\nPlease check your internet connection and try again.", message());
        assertEquals(before, installed());
        // The row still offers an update, so the failed download did not mark the version as
        // current.
        assertTrue(rows(device), rows(device).contains("KJV - King James Version (1769), sample passages\n\tupdate ("));

        serve("build KJV 2030/01/02 03:04", "cut KJVAndroid.zip");
        // OK closes the 404 error first; KJV is then picked again against the cut zip.
        assertEquals("UpdateListActivity / dialog DownloadFile", user(device, "item OK", "item KJV"));
        assertTrue(message(), message().startsWith("Failed unzip "));
        assertEquals(before, installed());
        // Closes the second error and leaves the update list.
        user(device, "item OK", "key BACK");
    }
}
