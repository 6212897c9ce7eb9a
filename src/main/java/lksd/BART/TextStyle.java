/*
 * Builds and holds the Android Paint objects for every text style used to draw a version's text.
 * Word-level styles sit in slots 0 to 12, and heading styles start at slot 13, addressed as a
 * heading constant plus inxFirstTitleTS. The expected order of calls is: initialize creates the
 * Paint objects; setPaints loads typefaces, fills each slot with a default size and registers its
 * name in the shared textStyleMap; getStyles overrides slots by name from the version's
 * Styles.txt; setPaintSizes applies the view scale and computes line heights. A font missing from
 * the folders in BART.secStgeAryList falls back to a given typeface and queues a zip download
 * through DownloadFile.
 */
package lksd.BART;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class TextStyle {

    /**
     * Total number of paint slots, made of the 13 word-level slots (inxWordTS to inxRootTS) plus
     * the 41 heading slots counted by nbrTitles.
     */
    public static final int nbrStyles = 54;

    /**
     * Heading constants run from htMainTitle (0) to htDescriptiveHeading (40), so there are 41 of
     * them. Each one maps to paint slot inxFirstTitleTS plus its value.
     */
    public static final int nbrTitles = 41;
    public static final int htChapterDescription = 18;

    /**
     * Static and shared by every TextStyle instance. setUpStyle fills it with style name to slot
     * index, and getStyles uses those names to find which slot a line of the styles file refers
     * to.
     */
    public static Map<String, Integer> textStyleMap = new HashMap<String, Integer>();

    /**
     * Every per-style array here is indexed by paint slot (0 to nbrStyles-1), not by heading
     * constant. The Paint entries stay null until initialize runs.
     */
    private final Paint[] paint = new Paint[nbrStyles];
    public int[] lineHeight = new int[nbrStyles];
    /**
     * Holds the unscaled logical size. The size actually drawn is this value times
     * mainView.mScaleFactor, which lets setPaintSizes rescale from it.
     */
    private final int[] fontSize = new int[nbrStyles];
    public int[] color = new int[nbrStyles];
    public int[] paraFirstIndent = new int[nbrStyles];
    public int[] paraOtherIndent = new int[nbrStyles];
    public int[] paraRightIndent = new int[nbrStyles];
    public String[] paraJustification = new String[nbrStyles];

    /**
     * Only the first version.nbrAlternateTypeFaces entries are filled by setPaints, so that count
     * must not exceed these 10 slots.
     */
    public Typeface[] alternateTypeface = new Typeface[10];
    public Paint[] alternatePaint = new Paint[10];

    public Typeface mainTypeface;          // typeface for the font used in the translation
    public Typeface glossTypeface;
    public Typeface chapVerseTypeface;      // typeface used to indicate chapter and verse numbers
    public Typeface defaultTypeface = Typeface.create(Typeface.SERIF, Typeface.NORMAL);

    /**
     * Both tables are indexed by heading constant and cover only values 0 to 15. getIndent uses
     * indent for a paragraph's first line and hangingIndent for its other lines, in logical units
     * that it later halves and scales.
     */
    private static final int[] indent = {0, 20, 0, 0, 30, 40, 50, 60, 40, 20, 0, 0, 0, 0, 20, 40};
    private static final int[] hangingIndent = {0, 0, 0, 0, 50, 60, 70, 80, 20, 40, 0, 0, 0, 0, 20, 40};

    public static final int htMainTitle = 0;
    public static final int htMainTitle1 = 1;
    public static final int htMainTitle2 = 2;
    public static final int htMainTitle3 = 3;
    public static final int htMainTitle4 = 4;

    public static final int htMainSection = 5;
    public static final int htMainSection1 = 6;
    public static final int htMainSection2 = 7;
    public static final int htMainSection3 = 8;

    public static final int htSection = 9;
    public static final int htSection1 = 10;
    public static final int htSection2 = 11;
    public static final int htSection3 = 12;
    public static final int htSection4 = 13;

    public static final int htSectionSpeaker = 14;
    public static final int htCrossRef = 15;
    public static final int htFootNoteText = 16;
    public static final int htXRefText = 17;

    public static final int htIntroMainTitle = 19;
    public static final int htIntroMainTitle1 = 20;
    public static final int htIntroMainTitle2 = 21;
    public static final int htIntroMainTitle3 = 22;
    public static final int htIntroMainTitle4 = 23;

    public static final int htIntroMainTitleExt = 24;
    public static final int htIntroMainTitleExt1 = 25;
    public static final int htIntroMainTitleExt2 = 26;

    public static final int htIntroMainSection = 27;
    public static final int htIntroMainSection1 = 28;
    public static final int htIntroMainSection2 = 29;
    public static final int htIntroMainSection3 = 30;

    public static final int htIntroSectionTitle = 31;
    public static final int htIntroSectionTitle1 = 32;
    public static final int htIntroSectionTitle2 = 33;

    public static final int htIntroOutlineTitle = 34;
    public static final int htIntroOutline1 = 35;
    public static final int htIntroOutline2 = 36;
    public static final int htIntroOutline3 = 37;
    public static final int htIntroOutline4 = 38;

    public static final int htNavigationOutlineNoDisplay = 39;

    public static final int htDescriptiveHeading = 40;

    /**
     * Word-level style slots that map directly to paint indices. Heading slots begin at
     * inxFirstTitleTS.
     */
    public static final int inxWordTS = 0;
    public static final int inxWordHilitedTS = 1;
    public static final int inxGlossTS = 2;
    public static final int inxGlossWordOrderTS = 3;
    public static final int inxBookTS = 4;
    public static final int inxChapterTS = 5;
    public static final int inxVerseTS = 6;
    public static final int inxVerseInListTS = 7;
    public static final int inxVerseWithSoundTS = 8;
    public static final int inxTranslitTS = 9;
    public static final int inxStrongsTS = 10;
    public static final int inxParseTS = 11;
    public static final int inxRootTS = 12;
    public static final int inxFirstTitleTS = 13; // first of the Title styles

    /**
     * Paragraph format codes, read by getJustification.
     */
    public static final int FMTPara = 1;
    public static final int FMTLine = 2;
    public static final int FMTMargin = 3;
    public static final int FMTQuote = 4;
    public static final int FMTQuote2 = 5;
    public static final int FMTQuote3 = 6;
    public static final int FMTQuote4 = 7;
    public static final int FMTParaIndent = 8;
    public static final int FMTMarginIndent = 9;
    public static final int FMTQuoteCenter = 10;
    public static final int FMTQuoteRight = 11;
    public static final int FMTQuoteAcrostic = 12;

    public static final int FMTQuoteMargin = 13;
    public static final int FMTQuoteMargin2 = 14;
    public static final int FMTQuoteMargin3 = 15;

    /**
     * The left, center and right paragraph codes are the only ones getJustification returns
     * unchanged regardless of whether the version is a book.
     */
    static final int FMTParaCenter = 20;
    static final int FMTParaLeft = 19;
    static final int FMTParaRight = 21;

    /**
     * Must run before setPaints, setUpStyle or any paint getter, because those dereference the
     * Paint entries, which are null until this point.
     */
    public void initialize() {
        for (int i = 0; i < nbrStyles; i++) {
            paint[i] = new Paint();
        }
        for (int i = 0; i < alternatePaint.length; i++) {
            alternatePaint[i] = new Paint();
        }
    }

    /**
     * Searches the storage folders in order and uses the first folder that contains fileName. An
     * empty fileName skips the search and returns typeFace unchanged. If no folder yields a usable
     * font, the fallback typeFace is returned, a download is queued and the main view is flagged
     * for rebuilding.
     */
    public static Typeface loadTypeFace(Version version, String fileName, Typeface typeFace) {
        Typeface fontTypeFace = typeFace;

        // Comparing with the literal first avoids a NullPointerException if fileName were null; in
        // that case the method returns the fallback.
        if ( ! "".equals(fileName)) {
            boolean fontFound = false;
            for (String fldr : BART.secStgeAryList) {
                try {
                    File fontFolder = new File(fldr);
                    // A folder that is missing or is not a directory is logged and skipped, and
                    // the loop moves on to the next entry.
                    if (fontFolder.exists() && fontFolder.isDirectory()) {
                        File fontFile = new File(fontFolder, fileName);
                        if (fontFile.exists()) {
                            if (BART.bDebugInfo) {
                                BART.debug( BART.class.getName() + " loadTypeFace", "Found " + version.fontFileName + " font", Level.INFO);
                            }
                            try {
                                fontTypeFace = Typeface.createFromFile(fontFile);
                                // Re-creates the loaded face with NORMAL style, so the returned
                                // Typeface always carries the plain style.
                                fontTypeFace = Typeface.create(fontTypeFace, Typeface.NORMAL);
                                fontFound = true;
                                // Leaves the folder loop at the first successful load; later
                                // folders are never consulted.
                                break;
                            } catch (Throwable e1) {
                                BART.debug( BART.class.getName() + " loadTypeFace", "Could not load " + fileName + " font; error: " + e1.toString(), Level.WARNING);
                            }
                            // the font file exists but could not be loaded: stop searching
                            BART.debug( BART.class.getName() + " loadTypeFace", "Could not load " + fileName + " font. Trying download.", Level.INFO);
                            // Leaving here with fontFound still false means a file that exists but
                            // won't load also leads to the download branch below, rather than a
                            // search of the remaining folders.
                            break;
                        }
                    } else {
                        BART.debug( BART.class.getName() + " loadTypeFace", "Invalid folder: " + fldr, Level.WARNING);
                    }
                } catch (Exception e2) {
                    // An exception while checking one folder is logged and the search continues
                    // with the next folder.
                    BART.debug( BART.class.getName() + " loadTypeFace", "Exception: " + e2, Level.WARNING);

                }
            }

            if ( ! fontFound) {
                BART.debug( BART.class.getName() + " loadTypeFace", "Could not load " + fileName + " font. Trying download.", Level.INFO);
                TextStyle.downloadFont(version, fileName, false);
                // mainView may be null here, for example before a view is attached, and then only
                // the download is queued.
                if (version.mainView != null) {
                    version.mainView.rebuildingFiles = true;
                }
            }
        }
        return fontTypeFace;
    }

    /**
     * Derives the bare font name, adds it to the shared BART.fontDownloadQueue if it is not
     * already there, and starts a DownloadFile task only when no font download is already running.
     * forceDownload is not read by this code.
     */
    public static void downloadFont(Version version, String fileName, boolean forceDownload) {
        // Get the font name from the file name by stripping the suffix off the end

        String fontName;
        // Strips the 11-character "Android.ttf" suffix, so "AbcAndroid.ttf" becomes "Abc". Any
        // other name loses its last 4 characters, so "Mehr.ttf" becomes "Mehr". A name shorter
        // than the stripped suffix makes substring throw.
        if (fileName.endsWith("Android.ttf")) {
            fontName = fileName.substring(0, fileName.length() - 11);
        } else {
            fontName = fileName.substring(0, fileName.length() - 4);
        }

        // First, check for the font in the list of fonts being downloaded.
        boolean fontInQueue = false;
        // A linear scan of the queue keeps each font name in it only once, however often
        // loadTypeFace misses the same font.
        for (int inx = 0; inx < BART.fontDownloadQueue.size(); inx++) {
            if (fontName.equals(BART.fontDownloadQueue.get(inx))) {
                fontInQueue = true;
                break;
            }
        }

        if (!fontInQueue) {
            BART.debug( BART.class.getName() + " downloadFont", "Font " + fontName + " not in download queue. Adding...", Level.INFO);
            BART.fontDownloadQueue.add(fontName);
            // When another font is already downloading, the name is only queued here and no task
            // is started.
            if (!BART.downloadingFont) {
                BART.debug( BART.class.getName() + " downloadFont", "Downloading font " + fontName, Level.INFO);
                // The flag is set before the task starts, so a second call made in the meantime
                // sees a download in progress and only queues its font.
                BART.downloadingFont = true;    // Turn off any additional downloads while this one is going

                // The font is not present, so this is what we do to get it.
                String downloadUrl = BART.BARTActivity.appUrl + fontName + "Android.zip";  // name of file to be downloaded
                String fileNameWithoutRoot = fontName + "Android.zip";

                DownloadFile downloadTask = new DownloadFile();
                downloadTask.versionName = version.version;
                downloadTask.versionRoot = version.versionRoot;
                // We provide URL, filename, description, and type of file.
                downloadTask.execute(downloadUrl, fileNameWithoutRoot, fontName + " font", "font");
            }
        } else {
            BART.debug( BART.class.getName() + " downloadFont", "Font " + fontName + " is already in download queue", Level.INFO);
        }
    }


    /**
     * Resolves the main, alternate and chapter/verse typefaces, then assigns every one of the 54
     * slots its typeface, default size, indents and justification, registering each style name in
     * textStyleMap. version.mainView must be non-null, because setUpStyle and the paint setup at
     * the end dereference it. The method returns false in every case.
     */
    public boolean setPaints(Version version) {
        if (BART.bDebugInfo) {
            BART.debug("setting up paints");
        }
        // Without a font file name the version uses defaultTypeface, and loadTypeFace is not
        // called.
        mainTypeface = (version.fontFileName == null) ? defaultTypeface : loadTypeFace(version, version.fontFileName, defaultTypeface);

        for (int fontInx = 0; fontInx < version.nbrAlternateTypeFaces; fontInx++) {
            alternateTypeface[fontInx] = loadTypeFace(version, version.alternateFontFileName[fontInx], defaultTypeface);
            setUpAlternateTypeFace(version, fontInx);
        }

        // Chapter and verse numbers fall back to the main typeface, not the default serif, when no
        // interface font is given or it cannot be found.
        chapVerseTypeface = (version.interfaceFontFileName == null) ? mainTypeface : loadTypeFace(version, version.interfaceFontFileName, mainTypeface);
        setUpStyle(version, 0, mainTypeface, 18, "Word", 0, 0, 0, "l");
        setUpStyle(version, 1, mainTypeface, 18, "WordHilited", 0, 0, 0, "l");
        // Urdu glosses get their own font through setGlossStyle. Every other gloss language uses
        // the default serif at size 12.
        if (version.glosLang.equals("Urdu")) {
            setGlossStyle(version);
        } else {
            setUpStyle(version, 2, defaultTypeface, 12, "Gloss", 0, 0, 0, "l");
        }
        setUpStyle(version, 3, defaultTypeface, 8, "GlossWordOrder", 0, 0, 0, "l");
        setUpStyle(version, 4, defaultTypeface, 24, "Book", 0, 0, 0, "l");
        setUpStyle(version, 5, chapVerseTypeface, 24, "Chapter", 0, 0, 0, "l");
        setUpStyle(version, 6, chapVerseTypeface, 14, "Verse", 0, 0, 0, "l");
        setUpStyle(version, 7, chapVerseTypeface, 14, "VerseInList", 0, 0, 0, "l");
        setUpStyle(version, 8, chapVerseTypeface, 14, "VerseWithSound", 0, 0, 0, "l");
        setUpStyle(version, 9, defaultTypeface, 12, "Translit", 0, 0, 0, "l");
        setUpStyle(version, 10, defaultTypeface, 12, "Strongs", 0, 0, 0, "l");
        setUpStyle(version, 11, defaultTypeface, 12, "Parse", 0, 0, 0, "l");
        setUpStyle(version, 12, chapVerseTypeface, 16, "Root", 0, 0, 0, "l");

        // Slot 13 onward mirrors the heading constants plus inxFirstTitleTS. For example,
        // htMainTitle (0) is slot 13 and htChapterDescription (18) is slot 31; keep both
        // numberings in step when adding a style.
        setUpStyle(version, 13, mainTypeface, 26, "MainTitle", 0, 0, 0, "l");
        setUpStyle(version, 14, mainTypeface, 26, "MainTitle1", 0, 0, 0, "l");
        setUpStyle(version, 15, mainTypeface, 26, "MainTitle2", 0, 0, 0, "l");
        setUpStyle(version, 16, mainTypeface, 26, "MainTitle3", 0, 0, 0, "l");
        setUpStyle(version, 17, mainTypeface, 26, "MainTitle4", 0, 0, 0, "l");

        setUpStyle(version, 18, mainTypeface, 24, "MainSection", 0, 0, 0, "l");
        setUpStyle(version, 19, mainTypeface, 24, "MainSection1", 0, 0, 0, "l");
        setUpStyle(version, 20, mainTypeface, 24, "MainSection2", 0, 0, 0, "l");
        setUpStyle(version, 21, mainTypeface, 24, "MainSection3", 0, 0, 0, "l");

        setUpStyle(version, 22, mainTypeface, 22, "Section", 0, 0, 0, "l");
        setUpStyle(version, 23, mainTypeface, 22, "Section1", 0, 0, 0, "l");
        setUpStyle(version, 24, mainTypeface, 22, "Section2", 0, 0, 0, "l");
        setUpStyle(version, 25, mainTypeface, 22, "Section3", 0, 0, 0, "l");
        setUpStyle(version, 26, mainTypeface, 22, "Section4", 0, 0, 0, "l");

        setUpStyle(version, 27, mainTypeface, 20, "SectionSpeaker", 0, 0, 0, "l");
        setUpStyle(version, 28, mainTypeface, 20, "CrossRef", 0, 0, 0, "l");
        setUpStyle(version, 29, mainTypeface, 18, "FootnoteText", 0, 0, 0, "l");
        setUpStyle(version, 30, mainTypeface, 18, "XRefText", 0, 0, 0, "l");

        setUpStyle(version, 31, mainTypeface, 18, "ChapterDescription", 0, 0, 0, "l");

        setUpStyle(version, 32, mainTypeface, 26, "IntroMainTitle", 0, 0, 0, "l");
        setUpStyle(version, 33, mainTypeface, 26, "IntroMainTitle1", 0, 0, 0, "l");
        setUpStyle(version, 34, mainTypeface, 26, "IntroMainTitle2", 0, 0, 0, "l");
        setUpStyle(version, 35, mainTypeface, 26, "IntroMainTitle3", 0, 0, 0, "l");
        setUpStyle(version, 36, mainTypeface, 26, "IntroMainTitle4", 0, 0, 0, "l");
        setUpStyle(version, 37, mainTypeface, 26, "IntroMainTitleExt", 0, 0, 0, "l");
        setUpStyle(version, 38, mainTypeface, 26, "IntroMainTitleExt1", 0, 0, 0, "l");
        setUpStyle(version, 39, mainTypeface, 26, "IntroMainTitleExt2", 0, 0, 0, "l");

        setUpStyle(version, 40, mainTypeface, 24, "IntroMainSection", 0, 0, 0, "l");
        setUpStyle(version, 41, mainTypeface, 24, "IntroMainSection1", 0, 0, 0, "l");
        setUpStyle(version, 42, mainTypeface, 24, "IntroMainSection2", 0, 0, 0, "l");
        setUpStyle(version, 43, mainTypeface, 24, "IntroMainSection3", 0, 0, 0, "l");

        setUpStyle(version, 44, mainTypeface, 22, "IntroSectionTitle", 0, 0, 0, "l");
        setUpStyle(version, 45, mainTypeface, 22, "IntroSectionTitle1", 0, 0, 0, "l");
        setUpStyle(version, 46, mainTypeface, 22, "IntroSectionTitle2", 0, 0, 0, "l");

        // The intro outline title is the only style set up centered ("c"); all others start
        // left-aligned ("l").
        setUpStyle(version, 47, mainTypeface, 22, "IntroOutlineTitle", 0, 0, 0, "c");
        setUpStyle(version, 48, mainTypeface, 18, "IntroOutline1", 0, 0, 0, "l");
        setUpStyle(version, 49, mainTypeface, 18, "IntroOutline2", 0, 0, 0, "l");
        setUpStyle(version, 50, mainTypeface, 18, "IntroOutline3", 0, 0, 0, "l");
        setUpStyle(version, 51, mainTypeface, 18, "IntroOutline4", 0, 0, 0, "l");

        setUpStyle(version, 52, mainTypeface, 18, "NavigationOutlineNoDisplay", 0, 0, 0, "l");

        setUpStyle(version, 53, mainTypeface, 18, "DescriptiveHeading", 0, 0, 0, "l");

        // Shares the brush settings of the style slots with the main view's verse-list reference
        // paint, at a fixed unscaled text size of 20, drawn in the chapter/verse typeface.
        version.mainView.verseListRowRefPaint.setStrokeWidth(10);
        version.mainView.verseListRowRefPaint.setAntiAlias(true);
        version.mainView.verseListRowRefPaint.setStrokeWidth(5);
        version.mainView.verseListRowRefPaint.setStrokeCap(Paint.Cap.ROUND);
        version.mainView.verseListRowRefPaint.setTextSize(20.0f);
        version.mainView.verseListRowRefPaint.setTypeface(chapVerseTypeface);

        version.mainView.verseListRowPaint.setStrokeWidth(10);
        version.mainView.verseListRowPaint.setAntiAlias(true);
        version.mainView.verseListRowPaint.setStrokeWidth(5);
        version.mainView.verseListRowPaint.setStrokeCap(Paint.Cap.ROUND);
        version.mainView.verseListRowPaint.setTextSize(20.0f);
        version.mainView.verseListRowPaint.setTypeface(mainTypeface);

        version.mainView.srchHighlightPaint.setStrokeWidth(10);
        version.mainView.srchHighlightPaint.setAntiAlias(true);
        version.mainView.srchHighlightPaint.setStrokeWidth(5);
        version.mainView.srchHighlightPaint.setStrokeCap(Paint.Cap.ROUND);
        // Unlike the two verse-list paints, the search highlight paint is scaled by mScaleFactor.
        // setPaintSizes repeats this scaling when the scale changes.
        version.mainView.srchHighlightPaint.setTextSize(version.mainView.mScaleFactor * 18);
        version.mainView.srchHighlightPaint.setTypeface(mainTypeface);
        version.mainView.srchHighlightPaint.setColor(Theme.colorSearchTarget);

        return false;
    }

    /**
     * Alternate paints use a fixed unscaled text size of 20, and setPaintSizes does not rescale
     * them.
     */
    private void setUpAlternateTypeFace(Version version, int fontInx) {
        alternatePaint[fontInx].setStrokeWidth(10);
        alternatePaint[fontInx].setAntiAlias(true);
        alternatePaint[fontInx].setStrokeWidth(5);
        alternatePaint[fontInx].setStrokeCap(Paint.Cap.ROUND);
        alternatePaint[fontInx].setTextSize(20.0f);

        alternatePaint[fontInx].setTypeface(alternateTypeface[fontInx]);
    }

    /**
     * Writes one slot completely and stores name to slot in the shared map. If the same name is
     * used twice, the later slot wins in the map.
     */
    private void setUpStyle(Version version, int inx, Typeface typeFace, int size, String desc, int paraFirstLine, int paraOtherLine, int rightIndent, String justification) {
        paint[inx].setAntiAlias(true);
        paint[inx].setStrokeWidth(5);
        paint[inx].setStrokeCap(Paint.Cap.ROUND);
        paint[inx].setTypeface(typeFace);
        // The text size is scaled now, but fontSize keeps the logical size, so later rescaling
        // never compounds the factor.
        paint[inx].setTextSize(size * version.mainView.mScaleFactor);
        fontSize[inx] = size;
        textStyleMap.put(desc, inx);
        paraFirstIndent[inx] = paraFirstLine;
        paraOtherIndent[inx] = paraOtherLine;
        paraRightIndent[inx] = rightIndent;
        paraJustification[inx] = justification;
    }


    /**
     * Urdu uses the Mehr.ttf font at size 14. Other languages pass an empty file name, which
     * loadTypeFace returns unchanged as the default, giving a default serif gloss at size 12.
     */
    public void setGlossStyle(Version version) {
        String fontFileName;
        int gSize;
        if (version.glosLang.equals("Urdu")) {
            fontFileName = "Mehr.ttf";
            gSize = 14;
        } else {
            fontFileName = "";
            gSize = 12;
        }

        Typeface fontTypeFace = loadTypeFace(version, fontFileName, defaultTypeface);
        if (fontFileName.equals("")) {
            setUpStyle(version, 2, defaultTypeface, 12, "Gloss", 0, 0, 0, "l");
        } else {
            setUpStyle(version, 2, fontTypeFace, gSize, "Gloss", 0, 0, 0, "l");
        }

    }

    /**
     * Recomputes each slot's drawn size from its stored logical size, so it can be rerun whenever
     * mScaleFactor changes. Line heights are set only here, so getLineHeight returns 0 for every
     * slot before the first call.
     */
    public void setPaintSizes(MainView view) {
        if (BART.bDebugInfo) {
            BART.debug("setting paint sizes");
        }

        for (int i = 0; i < nbrStyles; i++) {
            paint[i].setTextSize(fontSize[i] * view.mScaleFactor);
            Paint.FontMetricsInt metrics = paint[i].getFontMetricsInt();
            // Line height is the full span from the font's top to its bottom. For example, top -30
            // and bottom 10 give 40.
            lineHeight[i] = metrics.bottom - metrics.top;
            if (view.version != null && view.version.fontFileName != null && view.version.fontFileName.startsWith("Awami")) {
                // Awami fonts get a reduced line height
                lineHeight[i] = lineHeight[i] * 2 / 3;
            }
        }

        view.srchHighlightPaint.setTextSize(view.mScaleFactor * 18);

        // The gap before a book title is one line of the Word style (slot 0), so it follows the
        // same scaling.
        view.gapBeforeBookTitle = lineHeight[0];
    }

    public Paint getPaint(int inx) {
        return paint[inx];
    }

    /**
     * The title accessors take a heading constant, not a slot. getTitlePaint(htSection), where
     * htSection is 9, returns slot 22.
     */
    public Paint getTitlePaint(int inx) {
        return paint[TextStyle.inxFirstTitleTS + inx];
    }

    public float getFontSize(int inx) {
        return fontSize[inx];
    }

    public float getTitleFontSize(int inx) {
        return fontSize[inxFirstTitleTS + inx];
    }

    public int getLineHeight(int inx) {
        return lineHeight[inx];
    }

    public int getTitleLineHeight(int inx) {
        return lineHeight[inxFirstTitleTS + inx];
    }


    /**
     * A typeFace of "default" selects the serif default. A name equal to the version's main font
     * file reuses mainTypeface without searching the folders again. Any other name goes through
     * loadTypeFace, which may queue a download and returns the default face until the font is
     * present.
     */
    public void setFontFace(Version version, int inx, String typeFace) {
        BART.debug("setFontFace " + version.version + " inx=" + inx + " to " + typeFace);
        if ("default".equals(typeFace)) {
            paint[inx].setTypeface(defaultTypeface);
        } else {
            if (version.fontFileName.equals(typeFace)) {
                paint[inx].setTypeface(mainTypeface);
            } else {
                paint[inx].setTypeface(loadTypeFace(version, typeFace, defaultTypeface));
            }
        }
    }

    /**
     * Updates the logical size as well as the paint, so a later setPaintSizes keeps this override.
     */
    public void setFontSize(Version version, int inx, int size) {
        fontSize[inx] = size;
        paint[inx].setTextSize(size * version.mainView.mScaleFactor);
    }


    public void setFontColor(int inx, int colorInt) {
        paint[inx].setColor(colorInt);
    }

    /**
     * Returns the indent in pixels for a heading constant, on either the first or a following
     * line. Intro outline levels and chapter descriptions use fixed pairs; headings 0 to 15 use
     * the tables; any other value gives 0. The logical value is halved and scaled, so with 2.0
     * pixels per logical pixel htMainTitle4 gives 2.0 * 30 / 2 = 30 on the first line and 50 on
     * the others.
     */
    public static int getIndent(Version version, int inx, boolean firstLine, float pixelsPerLogicalPixel) {
        int i = 0;
        if (version.bBook &&
                ((inx == htIntroMainTitle) || (inx == htIntroMainTitle1) || (inx == htIntroMainTitle2)
                )) {
            i = 0;
        } else if (inx == htChapterDescription) {
            i = firstLine ? 20 : 0;
        } else if (inx == htIntroOutline1) {
            i = firstLine ? 0 : 20;
        } else if (inx == htIntroOutline2) {
            // With 1.5 pixels per logical pixel, a continuation line of htIntroOutline2 gives 1.5
            // * 50 / 2 = 37.5, which the cast truncates to 37.
            i = firstLine ? 40 : 50;
        } else if (inx == htIntroOutline3) {
            i = firstLine ? 60 : 70;
        } else if (inx == htIntroOutline4) {
            i = firstLine ? 80 : 90;
        } else if (inx >= 0 && inx < indent.length) {
            i = firstLine ? indent[inx] : hangingIndent[inx];
        }

        return (int) (pixelsPerLogicalPixel * i / 2);
    }

    /**
     * Maps a format code to the justification to apply. Centered and right-aligned quotes keep
     * their own code only when the version is not a book. The left, center and right paragraph
     * codes always pass through, and every other code becomes plain FMTPara.
     */
    public static int getJustification(Version version, int inx) {
        if (!version.bBook && (inx == FMTQuoteCenter || inx == FMTQuoteRight)) {
            return inx;
        }
        switch (inx) {
            case FMTParaLeft:
            case FMTParaCenter:
            case FMTParaRight:
                return inx;
            default:
                return FMTPara;
        }
    }

    /**
     * Reads lines of the form Name=face,size with an optional first-line indent, other-line
     * indent, right indent and justification after the size. For example, "Word=default,20" gives
     * slot 0 the default serif at logical size 20. Names are looked up in textStyleMap, so
     * setPaints must have run first. A missing file leaves every slot at its setPaints values.
     */
    public boolean getStyles(Version version) {
        boolean bUnknownStyle = false;

        File file = new File(version.versionRoot, version.version + "Styles.txt");
        if (file.exists()) {
            RandomAccessFile inFile = BART.openRandom(version.versionRoot, version.version + "Styles.txt", "r");
            try {
                String bartLine = inFile.readLine();
                while (bartLine != null) {
                    bartLine = bartLine.trim();
                    String[] parm = bartLine.split("=");
                    // A line must split into 2 or 5 parts on "=", and only the text after the
                    // first "=" is read. A line without "=" is reported to the user and to the
                    // debug log, then skipped.
                    if (parm.length == 2 || parm.length == 5) {
                        String[] elms = parm[1].split(",");
                        if (parm[0].equals("IntroOutline")) {
                            // The short name "IntroOutline" is read as "IntroOutlineTitle", so it
                            // lands on slot 47.
                            parm[0] = "IntroOutlineTitle";
                        }
                        if (textStyleMap.containsKey(parm[0])) {
                            int inx = textStyleMap.get(parm[0]);
                            setFontFace(version, inx, elms[0]);
                            setFontSize(version, inx, Integer.parseInt(elms[1]));
                            // When more than two values are given, the next four are read as the
                            // indents and the justification code, in that order.
                            if (elms.length > 2) {
                                paraFirstIndent[inx] = Integer.parseInt(elms[2]);
                                paraOtherIndent[inx] = Integer.parseInt(elms[3]);
                                paraRightIndent[inx] = Integer.parseInt(elms[4]);
                                paraJustification[inx] = elms[5];
                            }
                        } else {
                            // Unknown names are only noted here, so the user gets a single message
                            // after the whole file is read, however many unknown lines there are.
                            bUnknownStyle = true;
                            BART.debug("Error: Unknown style \"" + parm[0] + "\"");
                        }
                    } else {
                        BART.msg("Error: Can't parse style line \"" + bartLine + "\"");
                        BART.debug("Error: Can't parse style line \"" + bartLine + "\"");
                    }
                    bartLine = inFile.readLine();
                }
            } catch (IOException e) {
                BART.msg("IOException on styles");
                BART.debug("IOException on styles " + e);
            } finally {
                try {
                    inFile.close();
                } catch (IOException e) {
                    BART.debug("IOException on styles " + e);
                }
            }
        }

        if (bUnknownStyle) {
            BART.msg("This version contains unknown styles. Please update the app.");
            BART.debug("This version contains unknown styles. Please update the app.");
        }
        return false;
    }

    /**
     * True for a chapter description (18) or any heading from htIntroMainTitle (19) through
     * htIntroOutlineTitle (34), so for example htIntroOutline1 (35) is not a header.
     */
    public static boolean isIntroHeader(int style) {
        return (style == TextStyle.htChapterDescription) ||
                ((style >= TextStyle.htIntroMainTitle) && (style <= TextStyle.htIntroOutlineTitle));
    }

    /**
     * True for a chapter description (18) or the outline levels htIntroOutline1 to htIntroOutline4
     * (35 to 38). These are the same constants that getIndent gives fixed hanging indents.
     */
    public static boolean isIntroParagraph(int style) {
        return (style == TextStyle.htChapterDescription) ||
                ((style >= TextStyle.htIntroOutline1) && (style <= TextStyle.htIntroOutline4));
    }
}
