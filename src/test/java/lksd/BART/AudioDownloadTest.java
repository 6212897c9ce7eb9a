/*
 * Tests downloading missing chapter audio with the KJV and WEB versions. Each test notes the
 * request log's length, acts, then reads what was requested since that point, and checks the files
 * saved under BART.audioFileRoot and the verse playback starts at. The log path is shared with
 * AppUpdateTest, which imports LOG and requests.
 */
package lksd.BART;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import static lksd.BART.AudioTest.*;
import static org.junit.Assert.*;

/** Download audio: a chapter with no mp3 is offered for download, by itself or with its book. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AudioDownloadTest {
    /**
     * The log keeps growing across tests, so each test reads only the part after the offset it
     * noted.
     */
    static final Path LOG = Path.of("target/stubs/requests.log");

    /** The requests the stand-in logged since the given length of its log. */
    static String requests(long from) throws Exception {
        try (RandomAccessFile log = new RandomAccessFile(LOG.toFile(), "r")) {
            // from must be no more than the log's current length; a larger value gives a negative
            // array size and throws.
            byte[] b = new byte[(int) (log.length() - from)];
            log.seek(from);
            log.readFully(b);
            // The bytes are decoded with the platform's default charset.
            return new String(b);
        }
    }

    @Test
    public void yesDownloadsTheChapterAfterTheServersCheckAndPlaysIt() throws Exception {
        Start device = Start.withVersions("KJV");
        long from = LOG.toFile().length();
        assertEquals("BART / dialog Audio file Mat001.mp3 was not found.", user(device, "key SPACE"));
        user(device, "item YES");
        String got = requests(from);
        // (?s) lets .* run across lines, so the check request to dl2.php must come before the GET
        // of the file itself, in that order.
        assertTrue(got, got.matches("(?s)GET downloads.example/BART/dl2.php\\?f=KJVSound/Mat001.mp3&u=https://downloads.example/BART/SoundFiles/KJV/Matthew/Mat001.mp3 -> 200 .*"
                + "GET downloads.example/BART/SoundFiles/KJV/Matthew/Mat001.mp3 -> 200 .*"));
        // The saved mp3 must equal the served file byte for byte.
        assertArrayEquals(Files.readAllBytes(Path.of("target/stubs/audio/KJV/Mat001.mp3")),
                Files.readAllBytes(new File(BART.audioFileRoot, "KJVSound/Mat001.mp3").toPath()));
        assertTrue(playing());
        assertEquals("Mat 1:1", Player.playingVerseRef);
    }

    @Test
    public void bookOfFetchesTheBooksChapterListAndOnlyTheChaptersMissing() throws Exception {
        // Mat001 is already there, so the book download must skip it and fetch only later
        // chapters.
        Start device = withAudio("Mat001");
        long from = LOG.toFile().length();
        // Matthew 2:1, then Play
        assertEquals("BART / dialog Audio file Mat002.mp3 was not found.", user(device, "key R", "tap 50 100", "tap 100 40", "tap 30 40", "item Play"));
        user(device, "item Book of Mat");
        String got = requests(from);
        // The first request asks for the book's chapter list, naming the version, the book and its
        // folder.
        assertTrue(got, got.startsWith("GET downloads.example/BART/dl4.php?d=KJV&b=Mat&f=Matthew -> 200"));
        assertFalse(got, got.contains("Mat001"));
        assertTrue(got, got.contains("GET downloads.example/BART/SoundFiles/KJV/Matthew/Mat002.mp3 -> 200"));
        assertTrue(new File(BART.audioFileRoot, "KJVSound/Mat002.mp3").exists());
        assertTrue(playing());
        assertEquals("Mat 2:1", Player.playingVerseRef);
    }

    @Test
    public void aVersionWithNoAddressOfItsOwnAsksForItsOwnFilesAtTheDefaultOne() throws Exception {
        Start device = Start.withVersions("KJV", "WEB");    // KJV's Version.txt has SoundFilesURL=, WEB's none
        long from = LOG.toFile().length();
        assertEquals("BART / dialog Audio file Mat001.mp3 was not found.", user(device, "key DPAD_RIGHT", "key SPACE"));
        user(device, "item YES");
        String got = requests(from);
        // WEB has no address of its own, so its own path under WEB is requested from the default
        // host, and no request names KJV.
        assertTrue(got, got.contains("u=https://audiofiles.example/BART/SoundFiles/WEB/Matthew/Mat001.mp3"));
        assertFalse(got, got.contains("KJV"));
        user(device, "item OK", "key DPAD_LEFT");   // back on KJV: the player's version, a static, is kept into the next test
    }

    @Test
    public void aFileThePlayerCannotOpenIsDeletedAndOfferedForDownload() throws Exception {
        Start device = Start.withVersions("KJV");
        File mp3 = new File(BART.audioFileRoot, "KJVSound/Mat001.mp3");
        mp3.getParentFile().mkdirs();
        // Text written as an mp3 cannot be played, so the player must delete it and give the same
        // not-found dialog as for a missing file.
        Files.writeString(mp3.toPath(), "not audio");
        assertEquals("BART / dialog Audio file Mat001.mp3 was not found.", user(device, "key SPACE"));
        assertFalse(mp3.exists());
        assertFalse(playing());
    }
}
