/*
 * Checks Back in two modes. With its option on, Back walks earlier positions, version switches
 * included, and asks to exit once none remain. With the option off, Back opens the History list,
 * whose entries can be tapped. The test also checks that the History list keeps a repeated
 * reference only once, at its end. go() from NavigationTest steps, settles and returns the current
 * reference.
 */
package lksd.BART;

import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;
import static org.junit.Assert.*;
import static lksd.BART.NavigationTest.go;

/** Back and history: Back returns to the earlier positions, and with that option off opens the
 *  History list. The earlier positions stay in statics, so only the first test here makes any. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryTest {
    @Test
    public void backReturnsToEarlierPositionsAndVersionsThenTheHistoryListGoesToAnEntry() throws Exception {
        Start device = Start.withVersions("KJV", "WEB");
        // From Mat 1:1 this goes to Jhn 1:1, then DPAD_RIGHT switches to WEB.
        go(device, "tap", "292 70");                    // next book
        go(device, "key", "DPAD_RIGHT");
        assertEquals("WEB", BART.mainView.version.version);
        // The first Back undoes the version switch but keeps the reference; the second returns to
        // Mat 1:1.
        assertEquals("Jhn 1:1", go(device, "key", "BACK"));
        assertEquals("KJV", BART.mainView.version.version);
        assertEquals("Mat 1:1", go(device, "key", "BACK"));
        // With no earlier position left, Back asks to exit; NO keeps the app open.
        go(device, "key", "BACK");
        assertEquals("BART / dialog Back Button Pressed", device.settle());
        go(device, "item", "NO");

        go(device, "key", "R");                         // Genesis, John, Genesis again: the last at the end
        go(device, "long", "50 35");
        go(device, "key", "R");
        go(device, "long", "160 100");
        go(device, "key", "R");
        go(device, "long", "50 35");
        // Gen, Jhn, Gen gives [Jhn, Gen]: the repeated Gen moves to the end rather than being
        // added twice.
        assertEquals(Arrays.asList("Jhn 1:1", "Gen 1:1"), BART.tagList.get("History"));
        go(device, "key", "S");
        go(device, "item", "Back button returns to previous position");
        go(device, "key", "BACK");
        go(device, "key", "BACK");
        // After the two Backs the History list is the current view, and a toast explains how to
        // exit.
        assertTrue(BART.BARTActivity.currView instanceof TagListView);
        assertEquals("Back opens the History list. Choose Exit in the menu to close the app.", ShadowToast.getTextOfLatestToast());
        // A tap on the entry at (160,100) goes to Jhn 1:1 and returns to the main view.
        assertEquals("Jhn 1:1", go(device, "tap", "160 100"));
        assertEquals(0, BART.BARTActivity.currentView);
        assertTrue(ZoomTest.options().contains("BackToPreviousPosition=false"));
    }

    @Test
    public void backWithoutHistoryOrEarlierPositionEndsTheApp() throws Exception {
        Start device = Start.withVersions("KJV");
        go(device, "key", "S");
        go(device, "item", "Back button returns to previous position");
        go(device, "key", "BACK");
        // Calls step and settle directly rather than go(), because no reference is read once the
        // app has finished.
        device.step("key", "BACK");
        assertEquals("finished", device.settle());
    }
}
