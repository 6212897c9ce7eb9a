/*
 * Tests the update list rows that concern the app itself, against a catalogue set up with
 * UpdateListTest.serve and rows read back with rows(device). Requests are checked in
 * AudioDownloadTest's log, from the length it had just before the action under test.
 */
package lksd.BART;

import android.content.Intent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import static lksd.BART.AudioDownloadTest.LOG;
import static lksd.BART.AudioDownloadTest.requests;
import static lksd.BART.AudioTest.user;
import static lksd.BART.UpdateListTest.rows;
import static lksd.BART.UpdateListTest.serve;
import static org.junit.Assert.*;

/** The catalogue's rows for the app itself: a version that needs a newer app, and the APP row of an app not from a store. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppUpdateTest {
    /**
     * JUnit runs this after every test, passed or failed, and the deleteIfExists call leaves no
     * error when the file is absent.
     */
    @After
    public void serveAsBuilt() throws Exception {
        Files.deleteIfExists(UpdateListTest.SETTINGS);
    }

    @Test
    public void theAppRowDownloadsTheAppAndHandsItsApkToThePackageInstaller() throws Exception {
        Start device = Start.withVersions("KJV");
        serve("app BART.apk target/BART.ap_");
        // The drag from y 400 up to y 100 scrolls the list far enough to bring the APP row into
        // view.
        user(device, "key D", "drag 160 400 160 100");     // the APP row comes after the versions
        assertTrue(rows(device), rows(device).contains("BART App update available\n("));
        // Only requests made after this point are checked, so earlier requests in the shared log
        // cannot make the test pass.
        long from = LOG.toFile().length();
        user(device, "item BART App update available");
        assertTrue(requests(from), requests(from).contains("GET downloads.example/BART/BARTAndroid.zip -> 200"));
        File apk = new File(BART.root, "BART.apk");
        // The saved apk must equal the built file byte for byte.
        assertArrayEquals(Files.readAllBytes(Path.of("target/BART.ap_")), Files.readAllBytes(apk.toPath()));
        // The last intent sent out of the app must be a VIEW of the saved apk with the
        // package-archive type.
        Intent install = device.outside.get(device.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
    }

    /** The app is 1.5, version code 122: x.y.z is compared part by part in order, the last against the code. */
    @Test
    public void aRowNeedingANewerAppIsShownGreyAndRefused() throws Exception {
        Start device = Start.withVersions("KJV");
        // With the app at 1.5, code 122: 1.6.0 fails at the second part, 6 against 5; 1.4.200
        // passes at the second part, 4 against 5, so its 200 is never compared; 1.5.122 passes
        // only on the code, equal to 122.
        serve("needs WEB 1.6.0", "needs GNT 1.4.200", "needs PIL 1.5.122");
        user(device, "key D");
        String rows = rows(device);
        assertTrue(rows, rows.contains("WEB - World English Bible, sample passages\n\trequires app version 1.6.0"));
        assertTrue(rows, rows.contains("GNT - Greek New Testament, interlinear sample\n\tinstall ("));
        assertTrue(rows, rows.contains("PIL - The Pilgrim's Progress, opening (book sample)\n\tinstall ("));
        long from = LOG.toFile().length();
        // Choosing the refused row gives only a dialog: no download request is made and no
        // WEBVersion.txt is written.
        assertEquals("UpdateListActivity / dialog Please Update App", user(device, "item WEB"));
        assertFalse(requests(from), requests(from).contains("WEBAndroid.zip"));
        assertFalse(new File(BART.root, "WEBVersion.txt").exists());
        user(device, "item OK", "key BACK");
    }
}
