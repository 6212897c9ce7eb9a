/*
 * Drives the app under Robolectric with scripted touches and keys, and checks each verse-list
 * change in two places: the in-memory map BART.tagList and the BART.list file, where each list is
 * one line "TagList <name>=<refs>". The withTwoVerses fixture builds History with two verses. From
 * it the tests reorder, remove and open entries, create, copy, delete and clear lists from the
 * list screen and the drawer, and build lists from highlights and notes. Another test sorts a list
 * written to the file before launch.
 */
package lksd.BART;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;
import static org.junit.Assert.*;
import static lksd.BART.AudioTest.user;

/** Verse lists: the list screen (TagListView) and the title bar's list drawer. A dialog's
 *  text field is at (160,160); the drawer opens from the triangle at (288,20). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class VerseListTest {
    /** Mat 1:1 and Mat 1:2 added to the current list, History, from the context menu. */
    static Start withTwoVerses() throws Exception {
        BART.currentList = "";          // as a new process has it: the tests of a class share one
        Start device = Start.withVersions("KJV");
        // Each verse is added from its long-press context menu; the drag between the two adds
        // scrolls so that Mat 1:2 is under the second long press.
        user(device, "long 130 262", "item Add Mat 1:1", "drag 160 400 160 300", "long 100 296", "item Add Mat 1:2");
        return device;
    }

    static String lists() throws Exception {
        // The assertions pass this text as the failure message as well, so a mismatch prints the
        // whole list file.
        return ContextMenuTest.read("BART.list");
    }

    @Test
    public void aVerseIsDraggedToAnotherPlaceRemovedByALongPressAndTappedToGoThere() throws Exception {
        Start device = withTwoVerses();
        user(device, "key L", "fingers 300 160 80 160 200 160 420 160 260");   // a pinch: both rows in sight
        user(device, "drag 30 140 30 380");                                     // Mat 1:1 by its handle below Mat 1:2
        // The in-memory order follows the drag at once.
        assertEquals("[Mat 1:2, Mat 1:1]", BART.tagList.get("History").toString());
        // The trailing newline pins the whole entry, so a longer list that only starts with these
        // refs cannot match.
        assertTrue(lists(), lists().contains("TagList History=Mat 1:2,Mat 1:1\n"));
        // After the reorder the row at y 300 holds Mat 1:1, and its long press asks to remove it.
        assertEquals("BART / dialog Remove verse Mat 1:1", user(device, "long 150 300"));
        user(device, "item YES");
        assertTrue(lists(), lists().contains("TagList History=Mat 1:2\n"));
        // Tapping the one remaining row leaves the list screen for the main view (view 0) at that
        // verse.
        user(device, "tap 150 140");
        assertEquals(0, BART.BARTActivity.currentView);
        assertEquals("Mat 1:2", SearchTest.at());
    }

    @Test
    public void theListScreenAddsCopiesDeletesAndClearsLists() throws Exception {
        Start device = withTwoVerses();
        // With the name left empty, Create ends on a dialog titled Copy List, which the next step
        // dismisses with OK.
        assertEquals("BART / dialog Copy List", user(device, "key L", "item Add", "item Create"));   // no name
        user(device, "item OK", "item Add", "tap 160 160", "type Mine", "item Create");
        // A newly created list becomes current and starts empty.
        assertEquals("Mine", BART.currentList);
        assertTrue(lists(), lists().contains("TagList Mine=\n"));
        // Mine is current, so the chooser is switched back to History before copying; the copy
        // keeps History's verses in their order and becomes current.
        user(device, "item Mine", "item History", "item Copy", "tap 160 160", "type Other", "item Copy");
        assertEquals("Other", BART.currentList);
        assertTrue(lists(), lists().contains("TagList Other=Mat 1:1,Mat 1:2\n"));
        // Delete drops Other from both the map and the file, not just its verses.
        user(device, "item Delete", "item YES");
        assertFalse(BART.tagList.containsKey("Other"));
        assertFalse(lists(), lists().contains("Other"));
        // Clear empties History but keeps both its key and its line.
        user(device, "item " + BART.currentList, "item History", "item Clear", "item YES");
        assertTrue(lists(), lists().contains("TagList History=\n"));
        assertTrue(BART.tagList.containsKey("History"));
    }

    @Test
    public void theDrawerChoosesTheCurrentListAndMakesCopiesAndRemovesLists() throws Exception {
        Start device = withTwoVerses();
        // The drawer's New list makes the new name current, and the title bar's list button shows
        // it.
        user(device, "tap 288 20", "item New list", "tap 160 160", "type Mine", "item Create");
        assertEquals("Mine", TitleBar.titleListButton.getText().toString());
        assertTrue(lists(), lists().contains("TagList Mine=\n"));
        user(device, "tap 288 20", "item History");
        assertEquals("History", BART.currentList);
        // Mine already exists, so Copy ends on a further Copy List dialog that the next step
        // answers.
        assertEquals("BART / dialog Copy List", user(device, "tap 288 20", "item Copy list History", "tap 160 160", "type Mine", "item Copy"));
        user(device, "item Yes");                                   // over the empty Mine
        assertEquals("Mine", BART.currentList);
        assertTrue(lists(), lists().contains("TagList Mine=Mat 1:1,Mat 1:2\n"));
        user(device, "tap 288 20", "item Remove list Mine", "item YES");
        // Removing the current list makes History current again.
        assertEquals("History", BART.currentList);
        assertFalse(lists(), lists().contains("Mine"));
        user(device, "tap 288 20", "item Remove list History", "item YES");   // History is only cleared
        assertTrue(lists(), lists().contains("TagList History=\n"));
        user(device, "tap 288 20", "item Edit list History");
        // Edit list opens the list screen for that list.
        assertTrue(BART.BARTActivity.currView instanceof TagListView);
    }

    /** Books in their order in the Bible, then chapters and verses by number, a range by its last verse. */
    @Test
    public void theDrawerSortsAList() throws Exception {
        // Only makes the KJV version files; this device is dropped, and a second one is launched
        // after the list file is written, so the app loads Mine from disk.
        Start.withVersions("KJV");
        Files.write(new File(BART.root, "BART.list").toPath(), "TagList Mine=Jhn 1:4,Gen 1:3-5,Psa 23:1,Mat 1:2,Psa 3:2,Gen 1:4\n".getBytes());
        Start device = new Start();
        device.launch();
        user(device, "tap 288 20", "item Mine", "tap 288 20", "item Sort list Mine");
        assertEquals("Mine list sorted. 6 entries", ShadowToast.getTextOfLatestToast());
        // Gen 1:4 comes before Gen 1:3-5 because the range sorts by its last verse, 5. Psa 3 comes
        // before Psa 23 by number, not as text, and Mat comes before Jhn by Bible order.
        assertTrue(lists(), lists().contains("TagList Mine=Gen 1:4,Gen 1:3-5,Psa 3:2,Psa 23:1,Mat 1:2,Jhn 1:4\n"));
    }

    @Test
    public void theDrawerMakesListsOfTheHighlightedVersesAndOfTheVersesWithNotes() throws Exception {
        Start device = Start.withVersions("KJV");
        // Green goes on Mat 1:1 and Yellow on Mat 1:2, and only Mat 1:2 gets a note. The drag
        // scrolls the context menu down to its note item.
        user(device, "long 130 262", "item Set highlighter", "item Green", "drag 160 400 160 300",
                "long 100 296", "item Set highlighter", "item Yellow",
                "long 100 296", "drag 160 420 160 120", "item Create note for Mat 1:2", "type A note", "item Save");
        user(device, "tap 288 20", "item Create highlight list");
        assertEquals("Highlights", BART.currentList);
        // The highlight list takes every highlighted verse whatever its colour, and it becomes
        // current under a fixed name.
        assertTrue(lists(), lists().contains("TagList Highlights=Mat 1:1,Mat 1:2\n"));
        // The drag scrolls the drawer to reach its Create notes list item.
        user(device, "tap 288 20", "drag 160 420 160 120", "item Create notes list");
        assertEquals("Notes", BART.currentList);
        // Only the verse with a note is listed.
        assertTrue(lists(), lists().contains("TagList Notes=Mat 1:2\n"));
    }
}
