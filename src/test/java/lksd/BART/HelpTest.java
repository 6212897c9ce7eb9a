/*
 * Walks Help to its bottom, PIL's splash image on its first opening and from About Book, and the
 * Tutorial to its last panel, recording which panels were shown. find does a depth-first search of
 * a view tree for the first view of a given class. tutorial() opens the Tutorial from the drawer
 * and taps until the activity changes, returning the panel numbers in the order shown. The second
 * test, on GNT after key W, expects the split and interlinear panels. It then finishes and
 * relaunches straight into BART.
 */
package lksd.BART;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import static lksd.BART.AudioTest.step;
import static org.junit.Assert.*;

/** Help (key H), About the version (its splash image) and the Tutorial, each to its end. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class HelpTest {
    static <T extends View> T find(View v, Class<T> type) {
        // The view itself is checked before its children (pre-order); null comes back when nothing
        // in the tree matches.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    /** Opens the tutorial from the drawer (its item is below the first rows) and taps through it. */
    static List<Integer> tutorial(Start device) throws Exception {
        // The tap opens the drawer, and the upward drag scrolls its list so the Tutorial item is
        // in reach.
        step(device, "tap", "15 25");
        step(device, "drag", "100 400 100 50");
        assertEquals("Tutorial", step(device, "item", "Tutorial"));
        List<Integer> panels = new ArrayList<>();
        // Records panelNbr while the Tutorial is still the shown activity, capped at 40 taps so a
        // tutorial that never ends fails instead of looping.
        for (String shown = "Tutorial"; shown.equals("Tutorial") && panels.size() < 40; shown = step(device, "tap", "160 300"))
            panels.add(Tutorial.panelNbr);
        // After the last panel the Tutorial closes and the main activity is back.
        assertEquals("BART", device.settle());
        return panels;
    }

    @Test
    public void helpAboutAndTheTutorialEachReachTheirEnd() throws Exception {
        Start device = Start.withVersions("KJV", "PIL");
        step(device, "key", "H");
        assertEquals(8, BART.BARTActivity.currentView);
        ScrollView help = find(device.current().getWindow().getDecorView(), ScrollView.class);
        // Fifteen 300-pixel upward drags, more than the help text needs to reach its bottom.
        for (int i = 0; i < 15; i++) step(device, "drag", "160 400 160 100");
        // The scroll position equals the content height minus the viewport height, which is the
        // most a ScrollView can scroll.
        assertEquals(help.getChildAt(0).getHeight() - help.getHeight(), help.getScrollY());
        step(device, "key", "BACK");
        assertEquals(0, BART.BARTActivity.currentView);

        assertEquals("SplashScreen", step(device, "key", "DPAD_RIGHT"));   // PIL's first opening shows its image,
        assertEquals("BART", step(device, "wait", "5500"));                 // for SplashScreenDelay's 5 s
        step(device, "tap", "15 25");
        assertEquals("SplashScreen", step(device, "item", "About Book"));
        ImageView image = find(device.current().getWindow().getDecorView(), ImageView.class);
        assertEquals(120, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals("BART", step(device, "tap", "160 240"));
        step(device, "key", "DPAD_LEFT");                                  // KJV: the player bar's panels, no interlinear one
        assertEquals("BART", step(device, "key", "DPAD_RIGHT"));           // the image only once an opening
        step(device, "key", "DPAD_LEFT");
        List<Integer> panels = tutorial(device);
        // KJV shows the player bar's play/stop panel but not the three-finger long-click panel,
        // and the last panel is the finished one.
        assertEquals(Tutorial.panelMainFinished, (int) panels.get(panels.size() - 1));
        assertTrue(panels.toString(), panels.contains(Tutorial.panelPlayerBarPlayStop));
        assertFalse(panels.toString(), panels.contains(Tutorial.panelMainThreeFingerLongClick));
    }

    @Test
    public void theTutorialShowsTheSplitAndInterlinearPanelsWhenTheyApplyAndOnlyOnTheFirstRun() throws Exception {
        Start device = Start.withVersions("GNT");
        step(device, "key", "W");
        List<Integer> panels = tutorial(device);
        // GNT after key W shows both the split-drag panel and the three-finger long-click panel.
        assertTrue(panels.toString(), panels.contains(Tutorial.panelMainSplitDrag));
        assertTrue(panels.toString(), panels.contains(Tutorial.panelMainThreeFingerLongClick));

        device.current().finish();
        assertEquals("finished", device.settle());
        // After the first run the Tutorial does not return: a relaunch shows BART directly.
        assertEquals("BART", device.launch());
    }
}
