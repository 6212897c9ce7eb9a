/*
 * Checks that the first search of a version downloads its concordance only after the local version
 * file has been checked against the server's copy. Each test notes the download log's length
 * before the search, so that requests(from) gives only the requests this search made, in order.
 */
package lksd.BART;

import android.app.AlertDialog;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import static lksd.BART.AudioDownloadTest.LOG;
import static lksd.BART.AudioDownloadTest.requests;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The concordance download: a version's search files, from the stand-in, on its first search. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class ConcordanceTest {
    @Test
    public void theFirstSearchDownloadsTheConcordanceAfterTheVersionCheckAndThenFindsHits() throws Exception {
        Start device = Start.withVersions("KJV");
        assertFalse(new File(BART.root, "KJVConc").exists());
        long from = LOG.toFile().length();
        device.step("key", "F");
        assertEquals("BART / dialog First search for KJV", device.settle());
        device.step("item", "YES");
        device.settle();
        String got = requests(from);
        // (?s) lets .* run across lines. The version file must be fetched with a 200 before the
        // concordance zip is.
        assertTrue(got, got.matches("(?s)GET downloads.example/BART/KJVVersion.txt -> 200 .*"
                + "GET www.concordance-downloads.example/BART/KJVConcordance.zip -> 200 .*"));
        assertTrue(new File(BART.root, "KJVConc").exists() && new File(BART.root, "KJVConcOfst").exists());
        assertTrue(BART.BARTActivity.currView instanceof SearchView);   // the search screen opens
        device.step("type", "begat");
        device.step("item", "Search");
        device.settle();
        // Once downloaded, the concordance finds "begat" in Mat 1:2 through 1:16 and nowhere else.
        assertEquals("[Mat 1:2, Mat 1:3, Mat 1:4, Mat 1:5, Mat 1:6, Mat 1:7, Mat 1:8, Mat 1:9, Mat 1:10, Mat 1:11, Mat 1:12, Mat 1:13, Mat 1:14, Mat 1:15, Mat 1:16]",
                BART.tagList.get("Search").toString());
    }

    @Test
    public void aVersionOlderThanTheServersIsRefusedItsConcordance() throws Exception {
        Start device = Start.withVersions("KJV");
        File local = new File(BART.mainView.version.versionRoot, "KJVVersion.txt");
        // Changing the first " 20" to " 19" in the local version file makes it read as older than
        // the server's copy.
        Files.writeString(local.toPath(), Files.readString(local.toPath()).replaceFirst(" 20", " 19"));
        long from = LOG.toFile().length();
        device.step("key", "F");
        device.settle();
        device.step("item", "YES");
        assertEquals("BART / dialog DownloadFile", device.settle());
        assertEquals("Version is out of date, please first download version update",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // When the version is refused, the zip is never asked for and nothing is written.
        assertFalse(requests(from), requests(from).contains("Concordance.zip"));
        assertFalse(new File(BART.root, "KJVConc").exists());
    }
}
