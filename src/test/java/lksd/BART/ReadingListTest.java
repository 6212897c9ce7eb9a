/*
 * Exercises the daily reading plan, which the drawer's Daily Reading row opens as view 10. Ticks,
 * resets and month choices are checked through ReadingList.txt, one comma-separated line of four
 * booleans per day. The shown month is checked through the title text found in the window. A long
 * press on a day's reading either jumps to it on the reading screen or, when the version lacks the
 * verse, stays on the plan with a toast.
 */
package lksd.BART;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;
import static lksd.BART.AudioTest.step;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class ReadingListTest {
    /**
     * Shared start for most tests: a KJV device with the plan open, failing at once if the drawer
     * row did not switch to view 10.
     */
    static Start openPlan() throws Exception {
        Start device = Start.withVersions("KJV");
        step(device, "tap", "15 25");
        step(device, "item", "Daily Reading");
        assertEquals(10, BART.BARTActivity.currentView);
        return device;
    }

    /**
     * Reads the saved plan straight from the app's folder, so each assertion sees what was written
     * to disk rather than what is shown.
     */
    static List<String> plan() throws Exception {
        return Files.readAllLines(new File(BART.root, "ReadingList.txt").toPath());
    }

    /** The shown title, "Reading list for <month>". */
    static String title() {
        return find(BART.BARTActivity.getWindow().getDecorView());
    }

    /**
     * Depth-first search of the view tree for the first TextView whose text starts with the title
     * prefix; it returns null when no such view exists, and title() then returns null too.
     */
    static String find(android.view.View v) {
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().startsWith("Reading list for"))
            return ((android.widget.TextView) v).getText().toString();
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                String t = find(((android.view.ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        return null;
    }

    @Test
    public void aTickedReadingIsKeptAndALongPressGoesToIt() throws Exception {
        Start device = openPlan();
        step(device, "item", "Mat 1:18");
        assertEquals("true,false,false,false", plan().get(1));
        step(device, "long", "66 141");                 // Jan 2, Mat 1:18
        assertEquals(0, BART.BARTActivity.currentView);
        assertEquals("Mat 1:18", BART.mainView.curBookStr + " " + BART.mainView.curChap + ":" + BART.mainView.curVerse);
    }

    @Test
    public void monthsPageWithinTheYearAndResetClearsTheMonthOrTheYear() throws Exception {
        Start device = openPlan();
        step(device, "item", "Previous Month");
        assertEquals("Reading list for January", title());
        step(device, "item", "Next Month");
        step(device, "item", "Mat 10:21");              // Feb 1
        step(device, "item", "Previous Month");
        step(device, "item", "Mat 1:1");                // Jan 1
        step(device, "item", "Reset Month");
        step(device, "item", "YES");
        assertEquals("false,false,false,false", plan().get(0));
        assertEquals("true,false,false,false", plan().get(25));
        step(device, "item", "Reset Year");
        step(device, "item", "YES");
        assertFalse(String.join("\n", plan()).contains("true"));
    }

    @Test
    public void thePlanOpensOnTheFirstMonthWithSomethingUnread() throws Exception {
        Start device = Start.withVersions("KJV");
        StringBuilder sb = new StringBuilder();
        for (int r = 0; r < 25; r++) sb.append("true,true,true,true\n");
        Files.writeString(new File(BART.root, "ReadingList.txt").toPath(), sb);
        step(device, "tap", "15 25");
        step(device, "item", "Daily Reading");
        assertEquals("Reading list for February", title());
    }

    @Test
    public void aLongPressOnAPassageTheVersionLacksStaysOnThePlan() throws Exception {
        Start device = openPlan();
        step(device, "long", "142 88");                 // Jan 1, Act 1:1
        assertEquals(10, BART.BARTActivity.currentView);
        assertEquals("Verse Act 1:1 doesn't exist in version KJV", ShadowToast.getTextOfLatestToast());
    }
}
