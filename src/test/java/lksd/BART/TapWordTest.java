package lksd.BART;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;
import static lksd.BART.AudioTest.user;
import static org.junit.Assert.*;

/** Tapping a word on the reading screen: a cross-reference heading, a note marker, a footnote
 *  marker, and a word of a version with a gloss. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TapWordTest {
    @Test
    public void followsCrossReferenceHeadingsAndOpensNotesAndFootnotes() throws Exception {
        Start.withVersions("KJV");
        Files.write(new File(BART.root, "Notes.txt").toPath(), "Gen 1:1\tLet there be <b>light</b>\n".getBytes());
        Start device = new Start();                         // a device with a note on Gen 1:1
        device.launch();
        user(device, "key R", "tap 53 33", "tap 20 33", "tap 20 33");    // Genesis, chapter 1, verse 1
        assertEquals("Gen 1:1", ReadingTest.ref());
        user(device, "tap 120 162");                       // "(John" of the heading "(John 1:1-3)"
        assertEquals("Jhn 1:1", ReadingTest.ref());
        user(device, "tap 220 162");                       // "1:1)" of its heading "(Genesis 1:1)"
        assertEquals("Gen 1:1", ReadingTest.ref());
        assertEquals("NoteActivity", user(device, "tap 108 380"));     // the marker after "earth."
        assertTrue(NoteActivity.htmlText, NoteActivity.htmlText.contains("Let there be <b>light</b>"));
        user(device, "key BACK", "key DPAD_DOWN", "key DPAD_DOWN");   // "form," at (45,358), its marker at (97,352)
        assertEquals("BART", user(device, "tap 45 358"));                // the word itself is selected
        assertEquals("form,", BART.mainView.version.getWordFromCache(BART.mainView.selectedWord, 0).word);
        assertEquals("FootnoteActivity", user(device, "tap 97 352"));
        StringBuilder note = new StringBuilder();
        for (HeadingWord h : GestureListener.footnoteWord.hdrWords)
            if (h.wordInx < 65533) note.append(h.word).append(' ');
        assertEquals("That is, waste and empty.", note.toString().trim());
    }

    @Test
    public void showsTheGlossOfATappedWordWhenTheInterlinearIsOff() throws Exception {
        Start device = Start.withVersions("GNT");
        user(device, "tap 150 180");                       // "ἀρχῇ", its gloss drawn under it
        assertEquals("Mat 1:1 is not in this version", ShadowToast.getTextOfLatestToast());
        user(device, "key V", "item Interlinear", "key V", "tap 150 180");
        assertEquals("beginning\nN-DFS\nἀρχή", ShadowToast.getTextOfLatestToast());
    }
}
