package lksd.BART;

import android.graphics.Matrix;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import static org.junit.Assert.*;

/** Audio: playing a chapter's mp3 with the verse highlighted as its timings say. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AudioTest {
    /** A device with KJV installed and, on its storage, the stand-in's mp3 of the given chapters. */
    static Start withAudio(String... chapters) throws Exception {
        Start device = Start.withVersions("KJV");
        for (String ch : chapters) {
            File mp3 = new File(BART.audioFileRoot, "KJVSound/" + ch + ".mp3");
            mp3.getParentFile().mkdirs();
            Files.copy(Path.of("target/stubs/audio/KJV", ch + ".mp3"), mp3.toPath());
        }
        return device;
    }

    /** The user's steps, "verb arg" each, the device settling after each as in the start. */
    static String user(Start device, String... steps) throws Exception {
        String shown = "";
        for (String step : steps) {
            String[] w = step.split(" ", 2);
            device.step(w[0], w.length > 1 ? w[1] : "");
            shown = device.settle();
        }
        return shown;
    }

    /** One step of the user, then what is shown once the app has settled. */
    static String step(Start device, String verb, String arg) throws Exception {
        device.step(verb, arg);
        return device.settle();
    }

    static boolean playing() {
        return Player.myMediaPlayer != null && Player.myMediaPlayer.isPlaying();
    }

    /** The first word of the verse at the reference, which the highlight marks. */
    static int word(String ref) {
        Version v = BART.mainView.version;
        return v.getVerseFromCache(v.getVerseFromRef(ref)).firstWd;
    }

    @Test
    public void doubleTapPlaysFromTheVerseTheHighlightFollowsTheTimingsAndSpaceStops() throws Exception {
        Start device = withAudio("Mat001");
        user(device, "double 150 300");  // on Mat 1:1
        assertTrue(playing());
        assertEquals(word("Mat 1:1"), BART.mainView.highlightedWord);
        assertEquals("Stop", BART.playerBar.playBtn.getText().toString());
        user(device, "wait 5000");       // Mat 1:2 starts at 4.3 s; a slow machine may be further on
        assertTrue(BART.mainView.highlightedWord >= word("Mat 1:2"));
        assertEquals(word(Player.playingVerseRef), BART.mainView.highlightedWord);
        float[] m = new float[9];          // and the view has scrolled it into sight
        BART.mainView.translate.getValues(m);
        int top = BART.mainView.getPosnOfVerse(BART.mainView.version.getVerseFromRef(Player.playingVerseRef)) + (int) m[Matrix.MTRANS_Y];
        assertTrue("" + top, top >= 0 && top < BART.mainView.getHeight() / 2);
        user(device, "key SPACE");
        assertFalse(playing());
        assertEquals(-1, BART.mainView.highlightedWord);
        assertEquals("Play", BART.playerBar.playBtn.getText().toString());
    }

    @Test
    public void playStartsAtTheVerseOnTopAndGoesOnIntoTheNextChapter() throws Exception {
        Start device = withAudio("Mat001", "Mat002");
        // the book, chapter and verse pickers: Matthew 1:25
        user(device, "key R", "tap 50 100", "tap 30 40", "tap 290 235", "item Play");
        assertEquals("Mat 1:25", Player.playingVerseRef);
        user(device, "wait 6500");       // the chapter's last verse lasts 4.9 s
        assertTrue(playing());
        assertEquals("Mat 2:1", Player.playingVerseRef);
        assertEquals(word("Mat 2:1"), BART.mainView.highlightedWord);
    }

    @Test
    public void playOneVerseStopsAtTheVerseEnd() throws Exception {
        Start device = withAudio("Mat001");
        // Settings, scrolled down to the audio options
        user(device, "key S", "drag 160 400 160 50", "drag 160 400 160 50", "tap 80 183", "key BACK");
        assertTrue(new String(Files.readAllBytes(new File(BART.root, "BART.opt").toPath())).contains("PlayOne=true"));
        user(device, "item Play");
        assertTrue(playing());
        user(device, "wait 5500");
        assertFalse(playing());
        assertEquals("Mat 1:1", Player.playingVerseRef);
        assertEquals(-1, BART.mainView.highlightedWord);
        assertEquals("Play", BART.playerBar.playBtn.getText().toString());
    }

    @Test
    public void phraseAndSectionButtonsPlayTheNextOrPreviousVerseOrSection() throws Exception {
        Start device = withAudio("Mat001");
        user(device, "item Play", "item >");
        assertEquals("Mat 1:2", Player.playingVerseRef);
        user(device, "item >>");         // to the next heading, "The Birth of Jesus"
        assertEquals("Mat 1:18", Player.playingVerseRef);
        user(device, "item <");
        assertEquals("Mat 1:17", Player.playingVerseRef);
        user(device, "item <<");         // back to the chapter's start
        assertEquals("Mat 1:1", Player.playingVerseRef);
        assertTrue(playing());
        assertEquals(word("Mat 1:1"), BART.mainView.highlightedWord);
    }

    @Test
    public void theSpeedBarSetsAndKeepsThePlayerSpeed() throws Exception {
        Start device = withAudio("Mat001");
        user(device, "item Play", "drag 272 437 312 437");
        assertEquals(6, BART.playerSpeed);
        assertEquals(1.3f, BART.speed[BART.playerSpeed], 0);
        assertTrue(new String(Files.readAllBytes(new File(BART.root, "BART.opt").toPath())).contains("PlayerSpeed=6"));
    }
}
