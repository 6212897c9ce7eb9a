/*
 * Drives the settings screen, opened by key S or from the drawer, and checks what it saves in the
 * options text. The checks cover version order, colour theme, switches and sizes. A confirmed long
 * press must also remove a version's files.
 */
package lksd.BART;

import android.graphics.drawable.ColorDrawable;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import static lksd.BART.AudioTest.step;
import static lksd.BART.ZoomTest.options;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class SettingsTest {
    @Test
    public void keySSettingsReorderTheVersionsSetTheThemeAndKeepEachOption() throws Exception {
        Start device = Start.withVersions("KJV", "WEB");
        step(device, "key", "S");
        assertTrue(BART.BARTActivity.currView instanceof SettingView);
        // The new order is asserted right after the drag, before BACK.
        step(device, "drag", "25 55 25 130");           // KJV's handle below WEB
        assertTrue(options().contains("VersionNames=WEB,KJV\n"));
        step(device, "item", "Plain");                  // the theme spinner's list
        step(device, "item", "Black");
        assertTrue(options().contains("colorTheme=Black\n"));
        android.widget.ListView list = ((SettingView) BART.BARTActivity.currView).listView;
        assertEquals(0xFF000000, ((ColorDrawable) list.getBackground()).getColor());
        // The dragged row must take the new theme too, not only the list behind it.
        assertEquals(0xFF000000, ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());   // the dragged row
        step(device, "item", "Debug Info");
        assertTrue(options().contains("DebugInfo=true\n"));
        // Two slow long drags scroll the list to its end, so the two taps below land on the fling
        // speed and splitter size rows.
        step(device, "drag", "160 450 160 20 1000");
        step(device, "drag", "160 450 160 20 1000");
        step(device, "tap", "300 400");                 // fling speed
        step(device, "tap", "300 452");                 // splitter size
        step(device, "key", "BACK");
        assertEquals(0, BART.BARTActivity.currentView);
        // BACK saves the options; the taps must have changed both values, and the saved splitter
        // size must match the one in use.
        assertFalse(options().contains("FlingVersionChangeSpeed=500\n"));
        assertFalse(options().contains("WindowSplitterSize=8\n"));
        assertTrue(options().contains("WindowSplitterSize=" + BART.splitterSize + "\n"));
    }

    @Test
    public void aLongPressFromTheDrawersSettingsRemovesAVersionOnlyOnYes() throws Exception {
        Start device = Start.withVersions("KJV", "WEB");
        step(device, "tap", "15 25");
        step(device, "drag", "100 400 100 100 1000");
        step(device, "item", "Settings");
        step(device, "long", "100 130");
        // settle reports the activity name and the shown dialog's title, so this names the version
        // that the long press picked.
        assertEquals("BART / dialog Remove Version WEB", device.settle());
        step(device, "item", "NO");
        assertTrue(new File(BART.root, "WEBVersion.txt").exists());
        step(device, "long", "100 130");
        step(device, "item", "YES");
        assertFalse(new File(BART.root, "WEBVersion.txt").exists());
        // YES removes both WEBVersion.txt and the WEBVerse entry, and the settings list shrinks to
        // one row.
        assertFalse(new File(BART.root, "WEBVerse").exists());
        assertEquals(1, ((SettingView) BART.BARTActivity.currView).ddAdapter.getCount());
        step(device, "key", "BACK");
        assertTrue(options().contains("VersionNames=KJV\n"));
    }
}
