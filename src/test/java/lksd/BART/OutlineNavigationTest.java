/*
 * Drives the app through Start's simulated device to check outline navigation. Key O shows
 * OutlineNavigation, and choosing a book and then one of its section entries lands on the reading
 * screen (view 0) at that passage. The drawer's row reopens the outline, and a section with no
 * entries jumps straight to its chapter.
 */
package lksd.BART;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import static lksd.BART.ReadingTest.ref;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class OutlineNavigationTest {
    @Test
    public void keyOOpensTheOutlineAndAnEntryUnderAnExpandedSectionGoesToItsPassage() throws Exception {
        Start device = Start.withVersions("KJV");
        device.step("key", "O");
        device.settle();
        assertTrue(BART.BARTActivity.currView instanceof OutlineNavigation);
        device.step("item", "Matthew");
        device.settle();
        device.step("item", "The Birth of Jesus");
        device.settle();
        assertEquals(0, BART.BARTActivity.currentView);
        assertEquals("Mat 1:18", ref());
        // the drawer's item opens it too
        device.step("tap", "15 25");
        device.settle();
        // Outline Navigation is the drawer row reached after the tap at 15 25 opens the drawer.
        device.step("item", "Outline Navigation");
        device.settle();
        assertTrue(BART.BARTActivity.currView instanceof OutlineNavigation);
    }

    @Test
    public void aSectionWithoutEntriesGoesToItsPassageAtOnce() throws Exception {
        Start device = Start.withVersions("PIL");
        device.step("key", "O");
        device.settle();
        device.step("item", "The Burden");
        device.settle();
        assertEquals(0, BART.BARTActivity.currentView);
        // Only the chapter is checked: The Burden in the PIL sample is expected to open chapter 2.
        assertEquals(2, BART.mainView.curChap);
    }
}
