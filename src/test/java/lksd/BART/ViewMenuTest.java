/*
 * Checks the View menu's toggles, opened with key V, under Robolectric. toggle snapshots
 * BART.borderLayout as a bitmap before and after tapping a row and reports whether any pixel
 * changed. checked reads the row checkboxes of the left drawer's ListView. The tests cover the
 * menu rows, the N, P, G and B keys and multi-finger gestures. They check each version's "Show
 * <VER> ..." line and the other flags in the options file, and whether the state comes back after
 * a relaunch.
 */
package lksd.BART;

import android.graphics.Bitmap;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import static org.junit.Assert.*;

/** The toggles of the View menu (key V): each changes the screen and is kept in the options file. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewMenuTest {
    /** Taps the View menu's item and tells whether that changed how the text is drawn. */
    static boolean toggle(Start device, String item) throws Exception {
        Bitmap before = ContextMenuTest.draw(BART.borderLayout);
        AudioTest.user(device, "item " + item);
        // Bitmap.sameAs compares size, config and pixels, so any redraw difference counts as a
        // change.
        return !before.sameAs(ContextMenuTest.draw(BART.borderLayout));
    }

    static boolean checked(String item) {
        ListView menu = BART.BARTActivity.mDrawerListLeft;
        // Only rows laid out on screen are children of the ListView, so a row scrolled out of
        // sight is not found.
        for (int i = 0; i < menu.getChildCount(); i++) {
            CheckBox row = menu.getChildAt(i).findViewById(R.id.drawer_item_checkbox);
            if (row != null && item.equals(row.getText().toString())) return row.isChecked();
        }
        // The error names the missing row, which tells an absent label from a scrolled-away one.
        throw new AssertionError("no row " + item);
    }

    @Test
    public void eachToggleChangesTheScreenAndIsKeptInTheOptionsFile() throws Exception {
        BART.interDisplayMap.clear();                           // as a new process has it
        Start device = Start.withVersions("KJV", "GNT");
        AudioTest.user(device, "key V");
        assertTrue(checked("Navigation Bar"));                  // the rows show the state
        assertFalse(checked("Full Screen"));
        AudioTest.user(device, "item Full Screen");
        // Full Screen sets the window's FLAG_FULLSCREEN at once.
        assertTrue((device.current().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(checked("Full Screen"));
        assertTrue(toggle(device, "Navigation Bar"));
        // A hidden bar is not shown, even though its view still exists.
        assertFalse(BART.navigationBar.isShown());
        assertTrue(toggle(device, "Player Bar"));
        assertFalse(BART.playerBar.isShown());
        assertTrue(toggle(device, "Paragraph Mode"));            // each verse starts a line
        String options = ZoomTest.options();
        assertTrue(options, options.contains("FullScreen=true\n"));
        assertTrue(options, options.contains("DisplayNavigation=false\nDisplayPlayer=false\n"));
        // Each version's display flags are saved on a Show line of their own.
        assertTrue(options, options.contains("Show KJV border intro\n"));

        // V closes the menu, DPAD_RIGHT moves to the next version, GNT, and V opens the menu again
        // for it.
        AudioTest.user(device, "key V", "key DPAD_RIGHT", "key V");
        assertEquals("GNT", BART.mainView.version.version);
        assertTrue(toggle(device, "Interlinear"));
        // A second tap flips Interlinear back, and the screen still has to redraw.
        assertTrue(toggle(device, "Interlinear"));
        for (String item : new String[] {"Gloss", "Transliteration", "Strongs Number", "Grammatical Parsing", "Word Root"}) {
            AudioTest.user(device, "drag 100 400 100 100");     // the last rows into sight
            assertTrue(item, toggle(device, item));
        }
        // GNT's line now carries its own flags, apart from KJV's.
        assertTrue(ZoomTest.options(), ZoomTest.options().contains("Show GNT border intro para inter\n"));
    }

    @Test
    public void keysAndFingersToggleTooAndTheTogglesComeBackAfterARestart() throws Exception {
        Start device = Start.withVersions("KJV", "GNT");
        // N hides the navigation bar and P the player bar.
        AudioTest.user(device, "key N", "key P");
        assertFalse(BART.navigationBar.isShown());
        assertFalse(BART.playerBar.isShown());
        AudioTest.user(device, "fingers 100 100 250 100 250 160 250 160 250 220 250 220 250");             // a three-finger tap
        assertTrue(BART.navigationBar.isShown());
        AudioTest.user(device, "fingers 100 60 250 60 250 120 250 120 250 180 250 180 250 240 250 240 250"); // four fingers
        assertTrue(BART.playerBar.isShown());
        // After moving to GNT, G turns its interlinear display off here, and the three-finger hold
        // below turns it back on.
        AudioTest.user(device, "key DPAD_RIGHT", "key G");
        assertFalse(InterDisplay.getInterDisplay("GNT").bDisplayInterlinear);
        AudioTest.user(device, "fingers 1500 100 250 100 250 160 250 160 250 220 250 220 250");            // a three-finger hold
        assertTrue(InterDisplay.getInterDisplay("GNT").bDisplayInterlinear);
        // G and N before the restart leave interlinear off and the navigation bar hidden, which
        // the relaunch must bring back from the options file.
        AudioTest.user(device, "key G", "key N");

        device.current().finish();
        assertEquals("finished", device.settle());
        // With the map emptied, GNT's flags can only come from the options file.
        BART.interDisplayMap.clear();                           // as a new process has it
        assertEquals("BART", device.launch());
        // The relaunch opens on the version shown last.
        assertEquals("GNT", BART.mainView.version.version);
        assertFalse(InterDisplay.getInterDisplay("GNT").bDisplayInterlinear);
        assertTrue(InterDisplay.getInterDisplay("GNT").bDisplayGloss);
        assertFalse(BART.navigationBar.isShown());
    }

    @Test
    public void hidesTheIntroductionsAndTheBorderOfAVersionThatHasThem() throws Exception {
        Start device = Start.withVersions("WEB");
        AudioTest.user(device, "key R", "tap 53 33", "tap 20 33", "tap 20 33", "key V");   // Gen 1:1, under an introduction's title
        assertTrue(toggle(device, "Introductions"));
        assertTrue(toggle(device, "Border"));
        AudioTest.user(device, "key V");
        // Turning off both Introductions and Border leaves only para on WEB's line.
        assertTrue(ZoomTest.options(), ZoomTest.options().contains("Show WEB para\n"));
        AudioTest.user(device, "key B");
        // Key B turns the border back on without the menu.
        assertTrue(ZoomTest.options(), ZoomTest.options().contains("Show WEB border para\n"));
    }
}
