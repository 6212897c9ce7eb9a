/*
 * Reads the KJV sample through the version's caches and scrolls it the way a user would. The
 * assertions check the current reference and the vertical translation of the main view. Version
 * switching is checked by fast and slow side drags, the arrow keys and the title-bar version
 * picker. A smaller case checks that small-caps styling does not carry over to the next word
 * through the shared paint.
 */
package lksd.BART;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import static org.junit.Assert.*;

/** Reading the passage: scrolling it and switching the version. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadingTest {
    /**
     * Formats the main view's position as book, chapter and verse, for example Mat 1:1; other
     * tests import it.
     */
    static String ref() {
        return BART.mainView.curBookStr + " " + BART.mainView.curChap + ":" + BART.mainView.curVerse;
    }

    /**
     * The Y translation of the view's matrix is the scroll offset, and it falls as the text moves
     * up.
     */
    static float top() {
        float[] m = new float[9];
        BART.mainView.translate.getValues(m);
        return m[android.graphics.Matrix.MTRANS_Y];
    }

    @Test
    public void readsThePassageAndScrollsItByTouchAndKeys() throws Exception {
        Start device = Start.withVersions("KJV");
        MainView view = BART.mainView;
        Version kjv = view.version;
        Verse first = Verse.getVerseFromCache(kjv, kjv.getVerseFromRef("Mat", 1, 1));
        // the version's own words, under its section heading, with the chapter number on the first verse
        assertEquals("The", kjv.getWordFromCache(first.firstWd, 0).word);
        StringBuilder heading = new StringBuilder();
        // Only heading words of titleType 9 make up the section heading compared below, and the
        // trailing space is trimmed before the comparison.
        for (HeadingWord h : kjv.getWordFromCache(first.firstWd, 0).hdrWords)
            if (h.titleType == 9) heading.append(h.word).append(' ');
        assertEquals("The Genealogy of Jesus Christ", heading.toString().trim());
        assertTrue(first.firstInChap);
        assertEquals("Mat 1:1", ref());

        // A 250-pixel upward drag over the default 300 ms must leave verse 1 behind.
        device.step("drag", "160 400 160 150");
        device.settle();
        assertTrue(ref(), view.curVerse > 1);
        float y = top();
        device.step("key", "DPAD_DOWN");
        device.settle();
        // One DPAD_DOWN scrolls exactly 50 pixels, within 1.
        assertEquals(y - 50, top(), 1);
        int verse = view.curVerse;
        device.step("key", "PAGE_DOWN");
        device.settle();
        assertTrue(ref(), view.curVerse > verse);
        y = top();
        device.step("key", "PAGE_UP");
        device.settle();
        // PAGE_UP must move back by more than 100 pixels.
        assertTrue(top() > y + 100);
        device.step("key", "DPAD_UP");
        device.settle();
        verse = view.curVerse;
        device.step("drag", "160 400 160 100 60");   // a fling runs on past where the finger stops
        device.settle();
        assertTrue(ref(), view.curVerse > verse + 2);
    }

    /** Psa 23:1 in the KJV sample is "The \sc Lord \sc* is my shepherd": the paint that the words share is drawn
     *  in small caps for "Lord" alone. */
    @Test
    public void onlyTheSmallCapsWordIsDrawnInSmallCaps() throws Exception {
        Start device = Start.withVersions("KJV");
        NavigationTest.go(device, "key", "R");
        NavigationTest.go(device, "tap", "160 35");   // Psalms
        NavigationTest.go(device, "item", "23");
        assertEquals("Psa 23:1", NavigationTest.go(device, "item", "1"));
        Version kjv = BART.mainView.version;
        // wd starts at the verse's first word number, and the loop below walks forward to the word
        // spelled Lord.
        int wd = Verse.getVerseFromCache(kjv, kjv.getVerseFromRef("Psa", 23, 1)).firstWd;
        while (!kjv.getWordFromCache(wd, 0).word.equals("Lord")) wd++;
        assertTrue(kjv.getWordFromCache(wd, 0).smallcaps);
        Word after = kjv.getWordFromCache(wd + 2, 0);
        assertEquals("is", after.word);
        // The view is drawn first, so the check sees the paint's state after Lord has been drawn.
        ContextMenuTest.draw(BART.mainView);
        assertNull(BART.mainView.textStyle.getPaint(after.paintInx).getFontFeatureSettings());
    }

    @Test
    public void switchesVersionByFlingKeysAndTheVersionDrawer() throws Exception {
        Start device = Start.withVersions("KJV", "WEB", "GNT");
        // A side drag over 60 ms counts as a fling: it moves to the next installed version and
        // keeps the reference.
        device.step("drag", "300 250 20 250 60");
        device.settle();
        assertEquals("WEB", BART.mainView.version.version);
        assertEquals("Mat 1:1", ref());
        device.step("key", "DPAD_RIGHT");
        device.settle();
        assertEquals("GNT", BART.mainView.version.version);
        device.step("key", "DPAD_LEFT");
        device.settle();
        assertEquals("WEB", BART.mainView.version.version);
        device.step("item", "WEB");                  // the version name in the title bar
        device.settle();
        device.step("item", "KJV - King James Version");
        device.settle();
        assertEquals("KJV", BART.mainView.version.version);
        assertEquals("KJV", TitleBar.titleVersionButton.getText().toString());
    }

    @Test
    public void versionsGoRoundAndASlowSideDragKeepsTheVersion() throws Exception {
        Start device = Start.withVersions("KJV", "WEB");
        // The same drag over the default 300 ms is too slow to count as a fling.
        device.step("drag", "300 250 20 250");
        device.settle();
        assertEquals("KJV", BART.mainView.version.version);
        // With two versions, left from the first wraps round to the last, and right from the last
        // wraps back to the first.
        device.step("key", "DPAD_LEFT");
        device.settle();
        assertEquals("WEB", BART.mainView.version.version);
        device.step("key", "DPAD_RIGHT");
        device.settle();
        assertEquals("KJV", BART.mainView.version.version);
    }
}
