package lksd.BART;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;
import static org.junit.Assert.*;

/** Going to a reference: the picker (books at Genesis (50,35), Psalms (160,35), Matthew (50,100),
 *  John (160,100); chapters at (32,42), (98,42)), the navigation bar (y 70: previous book, chapter,
 *  list item, next list item, chapter, book) and its keys, and Go to chapter in a book-type version. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavigationTest {
    static String go(Start device, String verb, String arg) throws Exception {
        device.step(verb, arg);
        device.settle();
        return ReadingTest.ref();
    }

    static String shown(View v) {
        String s = v instanceof TextView ? ((TextView) v).getText() + " " : "";
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += shown(((ViewGroup) v).getChildAt(i));
        return s;
    }

    @Test
    public void picksBookChapterAndVerseFromTheTitleBarTheDrawerAndKeyR() throws Exception {
        Start device = Start.withVersions("KJV");
        go(device, "item", "Mat 1:1");  // the reference in the title bar
        assertTrue(BART.BARTActivity.currView instanceof GetBookView);
        go(device, "tap", "160 35");  // Psalms: only the chapter the sample has
        assertEquals("Psalms - Select Chapter 23", shown(device.current().getWindow().getDecorView()).trim());
        go(device, "key", "BACK");  // Back steps up a level
        go(device, "tap", "50 100");
        go(device, "item", "2");
        assertEquals(3, BART.BARTActivity.currentView);
        go(device, "key", "BACK");
        assertEquals(2, BART.BARTActivity.currentView);
        go(device, "item", "2");
        assertEquals("Mat 2:13", go(device, "item", "13"));
        assertEquals(0, BART.BARTActivity.currentView);

        go(device, "key", "MENU");
        assertEquals(0, BART.BARTActivity.mDrawerListLeft.getLeft());   // the drawer shows after the picker
        go(device, "item", "Go to Reference");
        assertEquals("Jhn 1:1", go(device, "long", "160 100"));   // a long tap on a book: its first verse
        go(device, "key", "R");
        go(device, "tap", "50 100");
        assertEquals("Mat 2:1", go(device, "long", "98 42"));     // on a chapter: its first verse
        go(device, "key", "R");
        assertEquals("Mat 2:1", go(device, "key", "BACK"));
        assertEquals(0, BART.BARTActivity.currentView);
        assertEquals(Arrays.asList("Mat 2:13", "Jhn 1:1", "Mat 2:1"), BART.tagList.get("History"));
    }

    @Test
    public void theNavigationBarAndItsKeysGoByBookChapterVerseAndListItem() throws Exception {
        Start device = Start.withVersions("KJV");
        assertEquals("Jhn 1:1", go(device, "tap", "292 70"));
        assertEquals("Mat 1:1", go(device, "tap", "27 70"));
        assertEquals("Mat 2:1", go(device, "tap", "239 70"));
        assertEquals("Mat 1:1", go(device, "tap", "80 70"));
        assertEquals("Jhn 1:1", go(device, "key", "SHIFT+PAGE_DOWN"));
        assertEquals("Mat 1:1", go(device, "key", "SHIFT+PAGE_UP"));
        assertEquals("Mat 2:1", go(device, "key", "SHIFT+DPAD_DOWN"));
        assertEquals("Mat 1:1", go(device, "key", "SHIFT+DPAD_UP"));
        assertEquals("Mat 1:2", go(device, "key", "SHIFT+DPAD_RIGHT"));
        assertEquals("Mat 1:1", go(device, "key", "SHIFT+DPAD_LEFT"));

        go(device, "key", "R");  // the History list gets Gen 1:1, Mat 2:1, Jhn 1:1
        go(device, "long", "50 35");
        go(device, "key", "R");
        go(device, "tap", "50 100");
        go(device, "long", "98 42");
        go(device, "key", "R");
        go(device, "long", "160 100");
        assertEquals("Mat 2:1", go(device, "key", "PERIOD"));
        assertEquals("Entry 2 of 3", ShadowToast.getTextOfLatestToast());
        assertEquals("Gen 1:1", go(device, "key", "COMMA"));
        assertEquals("Jhn 1:1", go(device, "tap", "133 70"));
        assertEquals("Gen 1:1", go(device, "tap", "186 70"));
        assertEquals("Jhn 1:1", go(device, "key", "SHIFT+PAGE_UP"));
        assertEquals("Mat 2:1", go(device, "long", "133 70"));   // the item before here
        go(device, "tap", "27 70");
        assertEquals("Psa 23:1", go(device, "tap", "27 70"));
        assertEquals("Mat 2:1", go(device, "long", "186 70"));   // the next item from here
    }

    @Test
    public void booksAndChaptersGoRoundSkippingEmptyOnesAndGoBackToTheirStartFirst() throws Exception {
        Start device = Start.withVersions("KJV");
        android.widget.Toast toast = ShadowToast.getLatestToast();
        assertEquals("Mat 1:1", go(device, "key", "PERIOD"));   // an empty list: nothing to go to
        assertSame(toast, ShadowToast.getLatestToast());
        go(device, "key", "SHIFT+DPAD_RIGHT");
        assertEquals("Mat 1:1", go(device, "tap", "27 70"));     // from inside a book: its start
        go(device, "key", "SHIFT+DPAD_RIGHT");
        assertEquals("Mat 1:1", go(device, "tap", "80 70"));     // from inside a chapter: its start
        assertEquals("Psa 23:1", go(device, "tap", "27 70"));
        assertEquals("Gen 1:1", go(device, "tap", "27 70"));
        assertEquals("Jhn 1:1", go(device, "tap", "27 70"));     // round to the last book with chapters
        assertEquals("Gen 1:1", go(device, "tap", "239 70"));
        assertEquals("Jhn 1:1", go(device, "tap", "27 70"));
        assertEquals("Gen 1:1", go(device, "tap", "292 70"));
    }

    @Test
    public void goesToAChapterOfABookTypeVersionFromTheReferenceTheContextMenuAndTheBar() throws Exception {
        Start device = Start.withVersions("PIL");
        go(device, "key", "R");  // no book picker for a book
        assertEquals(0, BART.BARTActivity.currentView);
        go(device, "long", "150 28");  // the reference in the title bar
        assertEquals("BART / dialog Go to chapter", device.settle());
        go(device, "type", "3");
        assertEquals("PIL 3:1", go(device, "item", "Go"));
        go(device, "long", "100 262");
        go(device, "drag", "160 400 160 100");
        go(device, "item", "Go to chapter");
        go(device, "type", "2");
        assertEquals("PIL 2:1", go(device, "item", "Go"));
        go(device, "tap", "292 70");  // the bar's next book asks for a chapter too
        assertEquals("BART / dialog Go to chapter", device.settle());
        assertEquals("PIL 2:1", go(device, "item", "Cancel"));
        assertEquals(Arrays.asList("PIL 3:1", "PIL 2:1"), BART.tagList.get("History"));
    }

    @Test
    public void aChapterPastTheEndIsRefused() throws Exception {
        Start device = Start.withVersions("PIL");
        String ref = ReadingTest.ref();
        go(device, "long", "150 28");
        go(device, "type", "9");
        go(device, "item", "Go");
        assertEquals("BART / dialog Go to chapter", device.settle());
        assertEquals("Invalid chapter 9", ShadowToast.getTextOfLatestToast());
        assertEquals(ref, go(device, "item", "OK"));
    }

    @Test
    public void aListItemOfAnotherVersionSwitchesToIt() throws Exception {
        Start device = Start.withVersions("KJV", "PIL");
        go(device, "key", "DPAD_RIGHT");
        go(device, "wait", "5500");                     // PIL's image, shown on its first opening
        go(device, "long", "150 28");
        go(device, "type", "2");
        go(device, "item", "Go");
        go(device, "key", "DPAD_LEFT");
        assertEquals("KJV", BART.mainView.version.version);
        assertEquals("PIL 2:1", go(device, "key", "PERIOD"));
        assertEquals("PIL", BART.mainView.version.version);
    }
}
