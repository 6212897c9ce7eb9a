/*
 * Keeps per-version display switches in BART.interDisplayMap, keyed by the version string.
 * getInterDisplay only reads the map and falls back to a shared all-on instance.
 * ensureValidInterDisplay creates and registers an entry the first time and narrows it to what the
 * version supports.
 */
package lksd.BART;

/*
 * Per-version display options.
 */
public class InterDisplay {
    /**
     * The same fallback object is returned for every unknown key, so any change made to it shows
     * up for all of them.
     */
    private static InterDisplay dummyInterDisplay = new InterDisplay(true);

    public boolean bDisplayBorder;
    public boolean bDisplayIntroductions;
    public boolean bDisplayParagraphs;
    public boolean bDisplayJustify;
    public boolean bDisplayInterlinear;
    public boolean bDisplayGloss;
    public boolean bDisplayTranslit;
    public boolean bDisplayStrongs;
    public boolean bDisplayParse;
    public boolean bDisplayWordRoot;

    public InterDisplay(boolean bDisplayAll) {
        bDisplayBorder = bDisplayAll;
        bDisplayIntroductions = bDisplayAll;
        bDisplayParagraphs = bDisplayAll;
        // Justify starts off even when bDisplayAll is true; every other switch follows the
        // argument.
        bDisplayJustify = false;
        bDisplayInterlinear = bDisplayAll;
        bDisplayGloss = bDisplayAll;
        bDisplayTranslit = bDisplayAll;
        bDisplayStrongs = bDisplayAll;
        bDisplayParse = bDisplayAll;
        bDisplayWordRoot = bDisplayAll;
    }

    public static InterDisplay getInterDisplay(String key) {
        if (BART.interDisplayMap.containsKey(key)) {
            return BART.interDisplayMap.get(key);
        }
        return dummyInterDisplay;
    }

    /**
     * Once a key exists, its stored flags are returned unchanged. Without full parsing,
     * interlinear, transliteration, Strong's, parse and root are switched off, and gloss stays on
     * only if the version has one.
     */
    public static InterDisplay ensureValidInterDisplay(Version version) {
        String key = version.version;
        if (BART.interDisplayMap.containsKey(key)) {
            return BART.interDisplayMap.get(key);
        }
        InterDisplay interDisplay = new InterDisplay(true);
        // It is registered before the flags are narrowed, which works because the map holds this
        // same object.
        BART.interDisplayMap.put(key, interDisplay);
        if (!version.bFullParsing) {
            interDisplay.bDisplayInterlinear = false;
            interDisplay.bDisplayTranslit = false;
            interDisplay.bDisplayStrongs = false;
            interDisplay.bDisplayParse = false;
            interDisplay.bDisplayWordRoot = false;
            if (!version.bHasGloss) {
                interDisplay.bDisplayGloss = false;
            }
        }
        return interDisplay;
    }
}
