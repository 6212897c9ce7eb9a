/*
 * Checks the split screen through the two main views. The lower pane must scroll and switch
 * version on its own, and the splitter must resize it. Closing, by the View menu or a two-finger
 * tap, saves the layout. A two-finger tap made on the lower pane leaves that pane's version as the
 * main one.
 */
package lksd.BART;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import static org.junit.Assert.*;

/** The split screen: a lower pane with its own version and reference, opened and closed by key W,
 *  the View menu and a two-finger tap; the splitter drags. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplitScreenTest {
    /**
     * Version and reference of the lower pane, for example KJV Mat 1:5.
     */
    static String lower() {
        MainView v = BART.mainViewLower;
        return v.version.version + " " + v.curBookStr + " " + v.curChap + ":" + v.curVerse;
    }

    @Test
    public void splitsByKeyWithALowerPaneOfItsOwnAndClosesByTheViewMenu() throws Exception {
        Start device = Start.withVersions("KJV", "WEB");
        AudioTest.user(device, "key W");
        assertTrue(BART.mainViewLower.isShown());
        assertTrue(ZoomTest.options(), ZoomTest.options().contains("SplitLayout=true\n"));
        // Both drags start in the lower half, so only the lower pane may move, and the upper one
        // must stay on Mat 1:1.
        AudioTest.user(device, "drag 160 400 160 260", "drag 160 400 160 260");   // the lower pane scrolls on alone
        assertEquals("Mat 1:1", ReadingTest.ref());
        String scrolled = lower();
        assertTrue(scrolled, scrolled.startsWith("KJV Mat 1:") && !scrolled.equals("KJV Mat 1:1"));
        AudioTest.user(device, "key DPAD_RIGHT");
        assertEquals(scrolled.replace("KJV", "WEB"), lower());
        assertEquals("KJV", BART.mainView.version.version);
        int top = BART.borderLayoutLower.getHeight();
        AudioTest.user(device, "drag 160 256 160 188");           // the splitter, up
        // A 68-pixel drag up on the splitter grows the lower pane by about as much, within 4
        // pixels.
        assertEquals(top + 68, BART.borderLayoutLower.getHeight(), 4);
        AudioTest.user(device, "key V", "item Split Screen", "key V");
        assertFalse(BART.mainViewLower.isShown());
        assertTrue(ZoomTest.options(), ZoomTest.options().contains("SplitLayout=false\nSplitPercent=" + BART.splitPercent + "\n"));
        assertTrue(BART.splitPercent < 0.4);
    }

    @Test
    public void aTwoFingerTapSplitsAndOnTheLowerPaneClosesItKeepingThatPane() throws Exception {
        Start device = Start.withVersions("KJV", "WEB");
        // Two fingers held still at y 300 for 100 ms open the split.
        AudioTest.user(device, "fingers 100 100 300 100 300 200 300 200 300");
        assertTrue(BART.mainViewLower.isShown());
        // The tap selects the lower pane, so DPAD_RIGHT switches it to WEB before the fingers
        // close the split on it.
        AudioTest.user(device, "tap 150 350", "key DPAD_RIGHT", "fingers 100 100 350 100 350 200 350 200 350");
        assertFalse(BART.mainViewLower.isShown());
        assertEquals("WEB", BART.mainView.version.version);
    }
}
