/*
 * Robolectric tests that start the app through Start and check its first screens. One test
 * launches with no version installed and checks that the title bar, the navigation bar and the
 * main view are shown. It also reads the names in the left drawer. The other test follows a first
 * run: the update list opens, picking KJV installs its files, and two presses of BACK lead through
 * the Tutorial to the reading screen at Mat 1:1. Paused looper mode keeps queued main-thread work
 * from running until the test lets it run.
 */
package lksd.BART;

import android.widget.ListView;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartTest {
    @Test
    public void launcherBuildsTheMainScreenWithNoVersionInstalled() throws Exception {
        new Start().launch();
        BART bart = BART.BARTActivity;
        assertTrue(BART.titleBar.isShown());
        assertTrue(BART.navigationBar.isShown());
        assertTrue(BART.mainView.isShown());
        ListView drawer = bart.findViewById(R.id.left_drawer_list);
        List<String> items = new ArrayList<>();
        // Entries of the drawer's adapter that are not ObjectDrawerItem are skipped, so only named
        // items are compared.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            if (item instanceof ObjectDrawerItem) items.add(((ObjectDrawerItem) item).name);
        }
        // with no version installed the drawer holds only what needs none
        assertTrue(items.toString(), items.containsAll(List.of("Settings", "Download New Translations", "Help", "Tutorial", "Exit")));
        assertFalse(items.contains("Search"));
    }

    @Test
    public void firstRunInstallsTheChosenVersionFromTheCatalogueAndShowsMat1_1() throws Exception {
        Start device = new Start();
        // launch returns the name of the screen that ends up in front, and with nothing installed
        // that is the update list.
        assertEquals("UpdateListActivity", device.launch());
        device.step("item", "KJV");
        // settle comes before the file checks so that the work started by the tap on KJV has run.
        device.settle();
        // The installed version is these five KJV-prefixed files in BART.root, and each one is
        // checked by name.
        for (String f : new String[] {"KJVVersion.txt", "KJVVerse", "KJVWordInx", "KJVWord", "KJVBTCCTV"})
            assertTrue(f, new File(BART.root, f).exists());
        device.step("key", "BACK");
        assertEquals("Tutorial", device.settle()); // shown once, on the first run
        device.step("key", "BACK");
        assertEquals("BART", device.settle());
        assertEquals("KJV", BART.mainView.version.version);
        // The reference is built from the book abbreviation, the chapter and the verse, for
        // example "Mat" + " " + 1 + ":" + 1.
        assertEquals("Mat 1:1", BART.mainView.curBookStr + " " + BART.mainView.curChap + ":" + BART.mainView.curVerse);
    }
}
