/*
 * Taps the GNT sample's interlinear rows at Jhn 1:1. The Strong's row opens the definition, the
 * parsing row toasts the spelled-out code, and the root row opens the same definition. Without
 * GNTDefn a tap asks for an update instead. On HEB, the gloss language chooser downloads Spanish
 * once, then switches between English and Spanish without fetching again. glossOfBara reads the
 * cached gloss that changes with the language, and spanishFetched counts log lines for the Spanish
 * zip, compared before and after to tell whether a download happened.
 */
package lksd.BART;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;
import static lksd.BART.AudioTest.step;
import static org.junit.Assert.*;

/** The interlinear rows of the GNT sample, at Jhn 1:1: ἀρχῇ's rows at x 135, ἦν's at x 235; the HEB
 *  sample's gloss languages, at Gen 1:1 (right to left): בָּרָא's gloss at (280,425). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class InterlinearTest {
    @Test
    public void aStrongsNumberOrARootOpensTheDefinitionAndTheParsingRowSpellsOutItsCode() throws Exception {
        Start device = Start.withVersions("GNT");
        // Tapping ἀρχῇ's Strong's number row (746) opens the definition activity.
        assertEquals("DefnActivity", step(device, "tap", "135 263"));             // 746
        View window = device.current().getWindow().getDecorView();
        DefnView defn = find(window);
        assertEquals("746\nἀρχή: a beginning, origin; the first place, rule.", ((TextView) defn.getChildAt(0)).getText().toString());
        int[] at = new int[2];
        defn.getLocationInWindow(at);
        // The popup's right edge must lie within the window width.
        assertTrue(at[0] + "+" + defn.getWidth(), at[0] + defn.getWidth() <= window.getWidth());   // in sight
        assertEquals("BART", step(device, "item", "746"));                        // a tap closes it
        step(device, "tap", "135 288");
        // Each word's parsing row spells out its code in a toast rather than opening an activity.
        assertEquals("Noun - Dative Feminine Singular", ShadowToast.getTextOfLatestToast());
        step(device, "tap", "235 288");
        assertEquals("Verb - Imperfect Indicative Active  - Third person Singular", ShadowToast.getTextOfLatestToast());
        assertEquals("DefnActivity", step(device, "tap", "135 315"));             // the root ἀρχή
        assertEquals("746\nἀρχή: a beginning, origin; the first place, rule.", ((TextView) find(device.current().getWindow().getDecorView()).getChildAt(0)).getText().toString());
    }

    @Test
    public void withoutItsDefinitionFilesAStrongsNumberAsksForAnUpdate() throws Exception {
        Start device = Start.withVersions("GNT");
        assertTrue(new File(BART.root, "GNTDefn").delete());
        // With the definition file gone, the tap stays in BART and shows a toast.
        assertEquals("BART", step(device, "tap", "135 263"));
        assertEquals("Update GNT to display Strong's definitions", ShadowToast.getTextOfLatestToast());
    }

    static String glossOfBara() {
        return BART.mainView.version.getWordFromCache(1, 0).gloss;
    }

    static long spanishFetched() throws Exception {
        Path log = Path.of("target/stubs/requests.log");
        // Counts matching lines rather than checking for one, since the log keeps growing across
        // tests and only an increase shows a new fetch.
        return Files.lines(log).filter(l -> l.contains("/HebrewInterlinear/SpanishGlosses/HEBGlosSpanish.zip")).count();
    }

    @Test
    public void theGlossLanguageChooserDownloadsALanguageNotInstalledAndSwitchesBetweenInstalledOnes() throws Exception {
        Start device = Start.withVersions("HEB");
        assertEquals("created", glossOfBara());
        long fetched = spanishFetched();
        assertEquals("BART / dialog Choose Gloss Language", step(device, "tap", "280 425"));
        // Picking Spanish while it is not installed shows a notice over the download, so the
        // dialog title stays the same.
        assertEquals("BART / dialog Choose Gloss Language", step(device, "item", "Spanish"));   // a notice, over the download
        assertTrue(spanishFetched() > fetched);
        step(device, "item", "OK");
        // The Spanish offset file on disk shows the language was installed.
        assertTrue(new File(BART.root, "HEBGlosSpanishOfst").exists());
        assertEquals("creó", glossOfBara());

        step(device, "tap", "280 425");
        assertEquals("BART", step(device, "item", "English"));
        assertEquals("created", glossOfBara());
        fetched = spanishFetched();
        step(device, "tap", "280 425");
        // Now that Spanish is installed, no notice appears and the request count stays equal.
        assertEquals("BART", step(device, "item", "Spanish"));          // installed: no notice, no download
        assertEquals("creó", glossOfBara());
        assertEquals(fetched, spanishFetched());
        // The chosen language is written to BART.opt, so it survives a restart.
        assertTrue(Files.readString(new File(BART.root, "BART.opt").toPath()).contains("CurrentHebrewGlossLanguage=Spanish\n"));
    }

    static DefnView find(View v) {
        // The same depth-first search as HelpTest.find, fixed to DefnView.
        if (v instanceof DefnView) return (DefnView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                DefnView d = find(((ViewGroup) v).getChildAt(i));
                if (d != null) return d;
            }
        return null;
    }
}
