/*
 * Runs searches on the KJV sample and reads the hits from the search screen's list, taking each
 * item's text up to its first comma as the reference. A tapped hit must open the reading screen at
 * that verse with the search words highlighted. Key 0 returns to where the search began, and the
 * range button narrows the hits by testament or book. The tests also cover empty results, an empty
 * field, and the drawer and tablet title-bar entry points.
 */
package lksd.BART;

import android.view.View;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;
import static lksd.BART.AudioTest.user;
import static org.junit.Assert.*;

/** Search: SearchView, its range selector and the hits it lists. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class SearchTest {
    /** A device with KJV and its concordance, on the search screen, the field empty. */
    static Start searching() throws Exception {
        Start device = Start.withVersions("KJV");
        user(device, "key F", "item YES");
        return device;
    }

    static SearchView search() {
        return (SearchView) BART.BARTActivity.currView;
    }

    /** The references the search screen lists. */
    static List<String> hits() {
        // A hidden list yields an empty result, the same as a visible list with no rows.
        List<String> refs = new ArrayList<>();
        ListView list = search().listView;
        if (list.getVisibility() == View.VISIBLE)
            for (int i = 0; i < list.getAdapter().getCount(); i++) refs.add(((String) list.getAdapter().getItem(i)).split(",")[0]);
        return refs;
    }

    /** Taps the middle of the view, as a finger would. */
    static String tap(Start device, View v) throws Exception {
        // getLocationInWindow gives the top-left corner in window coordinates, and half the width
        // and height are added to reach the centre.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return user(device, "tap " + (at[0] + v.getWidth() / 2) + " " + (at[1] + v.getHeight() / 2));
    }

    static String at() {
        return BART.mainView.curBookStr + " " + BART.mainView.curChap + ":" + BART.mainView.curVerse;
    }

    @Test
    public void keyFSearchesAWordAndATappedHitShowsItsVerseWithTheWordMarked() throws Exception {
        Start device = searching();
        user(device, "type light", "item Search");
        assertEquals(List.of("Gen 1:3", "Gen 1:4", "Gen 1:5", "Gen 1:14", "Gen 1:15", "Gen 1:16", "Gen 1:17", "Gen 1:18",
                "Jhn 1:4", "Jhn 1:5", "Jhn 1:7", "Jhn 1:8", "Jhn 1:9"), hits());
        View first = search().listView.getChildAt(0);
        // Checks that the first row was laid out at its full height rather than left small.
        assertTrue("the hit is drawn in full", first.getHeight() > 50);
        assertEquals("BART", tap(device, first));
        assertEquals(0, BART.BARTActivity.currentView);            // the reading screen
        assertEquals("Gen 1:3", at());
        assertEquals("Search", BART.currentList);
        int v = BART.mainView.version.getVerseFromRef("Gen 1:3");   // "Let there be light: and there was light."
        // Highlight keys hold the verse number above the low 8 bits and a word position in them,
        // and positions 6 and 10 must both be marked.
        assertTrue(BART.wordHiliteMap.containsKey(v << 8 | 6) && BART.wordHiliteMap.containsKey(v << 8 | 10));
        user(device, "key 0");                                      // back to where the search started
        assertEquals("Mat 1:1", at());
    }

    @Test
    public void aPhraseFindsItsWordsTogetherANewWordFindsNothingAndAnEmptyFieldIsRefused() throws Exception {
        Start device = searching();
        user(device, "type in the beginning", "item Search");
        assertEquals(List.of("Gen 1:1", "Jhn 1:1", "Jhn 1:2"), hits());
        // The field is cleared directly because the type step appends to the focused EditText
        // rather than replacing its text.
        search().textView.setText("");
        user(device, "type unicorn", "item Search");
        assertEquals(List.of(), hits());
        assertEquals("Not found", ShadowToast.getTextOfLatestToast());
        search().textView.setText("");
        user(device, "item Search");
        assertEquals("unicorn", BART.lastSearchArg);                // no search ran
        // A refused search must not leave the button disabled.
        assertTrue(search().searchBtn.isEnabled());
    }

    @Test
    public void theRangeNarrowsTheHitsToATestamentOrABook() throws Exception {
        Start device = searching();
        // All is the range button's current label; tapping it opens the choices, and the label
        // then becomes NT or OT.
        user(device, "type light", "item All", "item New Testament");
        assertEquals(List.of("Jhn 1:4", "Jhn 1:5", "Jhn 1:7", "Jhn 1:8", "Jhn 1:9"), hits());
        user(device, "item NT", "item Old Testament");
        assertEquals(8, hits().size());
        assertEquals("OT", search().rangeBtn.getText().toString());
        user(device, "item OT", "tap 32 126");                      // the Genesis button
        // Choosing a book sets BART.searchRange to its abbreviation, and Psalms then has no hits
        // for light in the sample.
        assertEquals("Gen", BART.searchRange);
        assertEquals(8, hits().size());
        user(device, "item Gen", "tap 97 126");                     // Psalms
        assertEquals(List.of(), hits());
        user(device, "item Psa", "item Whole Bible");
        // Whole Bible brings back all 13 hits of the first test.
        assertEquals(13, hits().size());
    }

    /** The drawer's row; the title bar's button where a tablet's title bar has room for it. */
    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void theDrawerAndTheTitleBarOpenTheSearch() throws Exception {
        // The tablet-size qualifier gives the title bar room for its search button.
        Start device = searching();
        // BACK leaves the search screen, then the tap at 16 24 opens the drawer before its Search
        // row is picked.
        user(device, "key BACK", "tap 16 24", "item Search");
        assertTrue(BART.BARTActivity.currView instanceof SearchView);
        user(device, "key BACK");
        assertEquals("BART", tap(device, BART.titleBar.searchButton));
        assertTrue(BART.BARTActivity.currView instanceof SearchView);
    }
}
