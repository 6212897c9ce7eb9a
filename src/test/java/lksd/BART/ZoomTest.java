/*
 * Checks zooming of the main view's text through MainView.mScaleFactor under Robolectric. Each
 * EQUALS key multiplies the factor by 1.1 and each MINUS divides it by 1.1; the fingers step zooms
 * further. Every step is followed by settle before the factor is read. Each version keeps its own
 * factor, saved in the options file as "ScaleFactors=<VER>,<value>" and restored after a relaunch,
 * and the factor is held between BART.minScaleFactor and BART.maxScaleFactor.
 */
package lksd.BART;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import static org.junit.Assert.*;

/** Zooming the text: keys + and -, pinch; the size per version in the options file. The sizes
 *  stay in statics from one test to the next, so each test works from the size it finds. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZoomTest {
    static String options() throws Exception {
        // The options file is named after BART.appName with the extension .opt.
        return Files.readString(new File(BART.root, BART.appName + ".opt").toPath());
    }

    @Test
    public void zoomsByKeysAndPinchAndKeepsTheSizePerVersionAcrossARestart() throws Exception {
        Start device = Start.withVersions("KJV", "WEB");
        MainView view = BART.mainView;
        float size = view.mScaleFactor;
        device.step("key", "EQUALS");
        device.settle();
        // For example, a size of 1.0 becomes 1.1, checked to within 0.001.
        assertEquals(size * 1.1f, view.mScaleFactor, 0.001);
        device.step("fingers", "300 160 250 160 150 160 300 160 400");
        device.settle();
        float zoomed = view.mScaleFactor;
        // The fingers step is only required to pass 1.5 times the starting size.
        assertTrue(zoomed > size * 1.5f);
        // The factor is saved with the exact float that the view holds.
        assertTrue(options(), options().contains("ScaleFactors=KJV," + zoomed));
        device.step("key", "MINUS");
        device.settle();
        // For example, a zoomed size of 2.0 becomes about 1.818.
        assertEquals(zoomed / 1.1f, view.mScaleFactor, 0.001);
        zoomed = view.mScaleFactor;

        device.current().finish();
        assertEquals("finished", device.settle());
        assertEquals("BART", device.launch());
        assertEquals("KJV", BART.mainView.version.version);
        // After the relaunch, the same version opens at its saved size.
        assertEquals(zoomed, BART.mainView.mScaleFactor, 0.001);
    }

    @Test
    public void eachZoomedVersionKeepsItsOwnSize() throws Exception {
        Start device = Start.withVersions("KJV", "WEB");
        device.step("key", "EQUALS");
        device.settle();
        float kjv = BART.mainView.mScaleFactor;
        device.step("key", "DPAD_RIGHT");            // a version not zoomed yet keeps the size shown
        device.step("key", "EQUALS");
        device.step("key", "EQUALS");
        device.settle();
        assertEquals("WEB", BART.mainView.version.version);
        float web = BART.mainView.mScaleFactor;
        // WEB starts from KJV's size, and two steps give 1.1 × 1.1 = 1.21 times it.
        assertEquals(kjv * 1.21f, web, 0.001);
        device.step("key", "DPAD_LEFT");
        device.settle();
        // Switching versions brings back each version's own size.
        assertEquals(kjv, BART.mainView.mScaleFactor, 0.001);
        device.step("key", "DPAD_RIGHT");
        device.settle();
        assertEquals(web, BART.mainView.mScaleFactor, 0.001);
    }

    @Test
    public void zoomStopsAtItsLimits() throws Exception {
        Start device = Start.withVersions("KJV");
        // Sixty steps would multiply the size by 1.1^60, about 304, and eighty steps below would
        // divide it by 1.1^80, about 2048; each run ends pinned at its limit.
        for (int i = 0; i < 60; i++) device.step("key", "EQUALS");
        device.settle();
        assertEquals(BART.maxScaleFactor, BART.mainView.mScaleFactor, 0.001);
        for (int i = 0; i < 80; i++) device.step("key", "MINUS");
        device.settle();
        assertEquals(BART.minScaleFactor, BART.mainView.mScaleFactor, 0.001);
    }
}
