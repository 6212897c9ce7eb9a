/*
 * Checks two things. First, a launch with KJV's two DejaVu font files deleted requests their zips
 * from the stub in order, installs both and draws readable text. Second, an alternate font named
 * in the version file is loaded. Requests are read from the shared log starting at its length
 * before the launch, so earlier entries are ignored. The first test proves that glyphs were drawn
 * by counting dark pixels in a drawing of the main view.
 */
package lksd.BART;

import android.graphics.Bitmap;
import android.graphics.Color;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import static lksd.BART.AudioDownloadTest.LOG;
import static lksd.BART.AudioDownloadTest.requests;
import static org.junit.Assert.*;

/** The font download: a version whose fonts are missing fetches them, one after the other, and then draws its text. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class FontDownloadTest {
    @Test
    public void missingFontsAreDownloadedInTurnAndTheTextIsDrawn() throws Exception {
        Start device = Start.withVersions("KJV");
        // The running activity is finished so that launch() below starts the app again after the
        // files change.
        device.current().finish();
        device.settle();
        File text = new File(BART.root, "DejaVuSerifAndroid.ttf"), ui = new File(BART.root, "DejaVuSans.ttf");
        assertTrue(text.delete() && ui.delete());
        // The log is shared across tests; only the lines after this offset belong to this launch.
        long from = LOG.toFile().length();
        assertEquals("BART", device.launch());
        String got = requests(from);
        // (?s) lets .* span lines, and the pattern requires the serif zip's request before the
        // sans one's.
        assertTrue(got, got.matches("(?s).*GET downloads.example/BART/DejaVuSerifAndroid.zip -> 200 .*"
                + "GET downloads.example/BART/DejaVuSansAndroid.zip -> 200 .*"));
        assertTrue(text.exists() && ui.exists());
        // Both the rebuild flag and the queue must be clear, so the drawing below sees the final
        // state and not one taken mid-download.
        assertFalse(BART.mainView.rebuildingFiles);
        assertTrue(BART.fontDownloadQueue.isEmpty());
        Bitmap shown = ContextMenuTest.draw(BART.mainView);
        // A pixel whose red channel is below 100 counts as ink; more than 1000 of them means text
        // was drawn.
        int ink = 0;
        for (int x = 0; x < shown.getWidth(); x++)
            for (int y = 0; y < shown.getHeight(); y++)
                if (Color.red(shown.getPixel(x, y)) < 100) ink++;
        assertTrue("dark pixels of text: " + ink, ink > 1000);
    }

    /** A version whose Version.txt names an alternate font (FontOnAndroid2=) opens with that font loaded. */
    @Test
    public void aVersionWithAnAlternateFontOpens() throws Exception {
        Start device = Start.withVersions("KJV");
        device.current().finish();
        device.settle();
        // APPEND adds the line after KJV's existing Version.txt entries.
        Files.write(new File(BART.root, "KJVVersion.txt").toPath(), "FontOnAndroid2=DejaVuSans.ttf\n".getBytes(), StandardOpenOption.APPEND);
        assertEquals("BART", device.launch());
        assertEquals("Mat 1:1", ReadingTest.ref());
        assertEquals(1, BART.mainView.version.nbrAlternateTypeFaces);
        // assertSame checks that the alternate paint holds the very Typeface object the style
        // loaded.
        assertSame(BART.mainView.textStyle.alternateTypeface[0], BART.mainView.textStyle.alternatePaint[0].getTypeface());
    }
}
