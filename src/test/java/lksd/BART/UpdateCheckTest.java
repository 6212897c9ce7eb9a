package lksd.BART;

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
import static org.junit.Assert.*;

/** The update check that runs by itself at the start: when the last one is over 30 days old,
 *  the list opens only if an installed version has a newer build. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UpdateCheckTest {
    @After
    public void serveAsBuilt() throws Exception {
        Files.deleteIfExists(UpdateListTest.SETTINGS);
    }

    /** Ends the app, sets the last check in its options file that many days back, and starts it again. */
    static String restartCheckedDaysAgo(Start device, int days) throws Exception {
        device.current().finish();
        assertEquals("finished", device.settle());
        Path opt = new File(BART.root, BART.appName + ".opt").toPath();
        long then = System.currentTimeMillis() - days * 86400000L;
        Files.writeString(opt, Files.readString(opt).replaceFirst("LastUpdate=\\d*", "LastUpdate=" + then));
        BART.requestingUpdate = false;     // as in a new process: a check stays pending for the rest of its own
        return device.launch();
    }

    @Test
    public void aMonthOldCheckAsksTheServerAndOpensTheListOnlyForANewerBuild() throws Exception {
        Start device = Start.withVersions("KJV");
        long from = LOG.toFile().length();
        assertEquals("BART", restartCheckedDaysAgo(device, 29));
        assertFalse(requests(from), requests(from).contains("Index.php"));

        from = LOG.toFile().length();
        assertEquals("BART", restartCheckedDaysAgo(device, 31));       // nothing changed: no list
        assertTrue(requests(from), requests(from).contains("GET downloads.example/BART/BARTIndex.php?av=KJV&r="));
        assertTrue(Long.parseLong(BART.lastUpdateDate) > System.currentTimeMillis() - 60000);

        UpdateListTest.serve("build KJV 2030/01/02 03:04");
        assertEquals("UpdateListActivity", restartCheckedDaysAgo(device, 31));
        assertEquals(java.util.List.of("KJV"), BART.BARTActivity.versionUpdName);   // the versions not installed are left out
        device.step("key", "BACK");
        device.settle();
    }
}
