/*
 * Drives the app with only the PIL version installed, tapping the book reference at 160,28 and
 * then choosing a letter and a title, and checks BART.BARTActivity.currentView and the chapter
 * finally shown. Without the PILAlphabeticTitles file, the same tap opens OutlineNavigation
 * instead.
 */
package lksd.BART;

import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import static lksd.BART.AudioTest.step;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AlphabeticTitlesTest {
    @Test
    public void tappingTheReferenceOfABookGivesItsLettersThenTitlesThenThePassage() throws Exception {
        Start device = Start.withVersions("PIL");
        step(device, "tap", "160 28");
        assertEquals(16, BART.BARTActivity.currentView);
        step(device, "item", "E");
        assertEquals(17, BART.BARTActivity.currentView);
        step(device, "tap", "100 50");
        assertEquals(0, BART.BARTActivity.currentView);
        assertEquals(3, BART.mainView.curChap);
    }

    @Test
    public void aLetterListsItsTitlesInOrderAndBackGoesToTheLetters() throws Exception {
        Start device = Start.withVersions("PIL");
        step(device, "tap", "160 28");
        step(device, "item", "T");
        // BACK from the title list must give the same view code as the first tap did, so the same
        // letter can then be chosen again.
        step(device, "key", "BACK");
        assertEquals(16, BART.BARTActivity.currentView);
        step(device, "item", "T");
        step(device, "tap", "100 50");                 // The Burden, before The Dream
        assertEquals(2, BART.mainView.curChap);
    }

    @Test
    public void aBookWithoutTheIndexFileOpensItsOutline() throws Exception {
        Start device = Start.withVersions("PIL");
        // assertTrue makes the test fail if the file was not there to delete, so it also checks
        // that the index ships with the version.
        assertTrue(new File(BART.mainView.version.versionRoot, "PILAlphabeticTitles").delete());
        step(device, "tap", "160 28");
        assertTrue(BART.BARTActivity.currView instanceof OutlineNavigation);
    }
}
