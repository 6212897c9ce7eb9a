/*
 * Holds everything needed to display one opened text version: the settings read from its
 * Version.txt, the random-access data files, verse and word caches, and the book, chapter and
 * verse index tables. setVersion drives the work. It stops playback, closes the previous files,
 * flushes both caches and finds a Version.txt, falling back through BART.versionName. It then
 * resets defaults, parses key=value lines, opens the data files, loads the BTCCTV tables through
 * readBookNames and repositions the attached MainView. getVerseFromRef and getRefFromVerse convert
 * between references and zero-based absolute verse indexes using bookToChap, chapToVerse and the
 * verse cache. Every open failure goes through doSetVersionFailed.
 */
package lksd.BART;

import android.content.Intent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

/**
 * Version contains all of the details for processing a Bible Version.
 */

public class Version {
	/**
	 * The view this version feeds; it may be null, and every method that touches it checks for
	 * null first.
	 */
	MainView mainView;

	// Constructor setting MainView
	public Version(MainView mv) {
		mainView = mv;
	}

	/**
	 * The folder where this version's Version.txt was found; setVersion sets it, and it is the
	 * base folder for opening the data files.
	 */
	public File versionRoot;

	/**
	 * Set by setVersion from the version name alone, true only when it is GNT or HEB.
	 */
	public boolean bFullParsing; // true for GNT and HEB
	public boolean bBook = false; // Is this 'version' a book.
	boolean bNoRefs = false; // If this is true we will turn off references for the version
	boolean bHasSplashScreen = false; // true if a splash screen exists in this version

	boolean bSongBook = false; // if true we are using a Song Book as the source
	public boolean bNewVerseFormat = false; // If true we are using the new verse file format
	public boolean bIncludeChapterNumbers = true; // If true we will show chapter numbers at the start of the chapter
	public boolean bIncludeVerseNumbers = true; // if true we will show verse numbers
	/**
	 * Null unless Version.txt has an AltUrduAudioDontDownload= line, in which case it holds that
	 * line's value.
	 */
	public String altUrduAudioDontDownload = null;
    public boolean bVersionHasAudio = false; // If true we have audio
    /**
     * Set by setVersion when a .phrasePosn.txt or .phrasePosn.bin file exists for this version.
     */
    public boolean bPhraseTiming = false; // If true we have phrase timing files

    /**
     * Set by setVersion when the first byte of the Heads file is negative; an empty Heads file
     * leaves it false.
     */
    public boolean bNewHeadingFormat = false; // If true using a heading array. 

    // Current Version Control Variables
    public boolean bHasAdvance = false; // true if the optional spacing file exists
    /**
     * Prefix of every data file name; setVersion may replace it with the first entry of
     * BART.versionName that it can open.
     */
    public String version = "NIV"; 
	public String fontFileName;
	public String fontFileName3;
	public String interfaceFontFileName;
    /**
     * Gloss handles; closeVersion closes and nulls them, and openGlossLangFiles replaces the
     * other-language pair.
     */
    public RandomAccessFile glosFile;
    public RandomAccessFile glosOfstFile;
    public RandomAccessFile glosOtherLangFile;
    public RandomAccessFile glosOtherLangOfstFile;
	/**
	 * Core data files opened by setVersion; verseFile also serves as the open flag that
	 * closeVersion checks.
	 */
	public RandomAccessFile verseFile;
	public RandomAccessFile wordPtrFile;
	public RandomAccessFile wordFile;
	public RandomAccessFile wordOfstFile;
	public RandomAccessFile hdrFile;
	public RandomAccessFile wordSpacingFile;

	// Word Cache
	public final int nbrCacheEntries = 0x800;
	/**
	 * Parallel arrays of 0x800 (2048) slots each, filled and flushed by the static Word helpers;
	 * wordNbr sits beside wordCache.
	 */
	public final Word wordCache[] = new Word[nbrCacheEntries];
	public final int wordNbr[] = new int[nbrCacheEntries];
    public int wordCacheMisses = 0;
    public int wordCacheHits = 0;

    // Verse Cache
	public final int nbrVerseCacheEntries = 0x100;
	/**
	 * Parallel arrays of 0x100 (256) slots each, filled and flushed by the static Verse helpers.
	 */
	public final Verse verseCache[] = new Verse[nbrVerseCacheEntries];
	public final int verseNbr[] = new int[nbrVerseCacheEntries];
    public int verseCacheMisses = 0;
    public int verseCacheHits = 0;

	// Book support    
	public String book[]; // length is nbrBooks. index is book number - 1. Value is canonical book name
	// eg 0=GEN, 1=EXO, etc.
	public String longBookName[]; // length is nbrBooks. index is book number - 1. Value is the full book name
    /**
     * Filled by readBookNames. Example: two books with two and one chapters give bookToChap
     * {0,2,3}; entry nbrBooks marks the end of the last book.
     */
    public int[] bookToChap; 		    // length is nbrBooks+1. index is bk num-1. Value is chapter index in chapToVerse.
    /**
     * readBookNames overwrites the last entry with nbrVerses, so it acts as an end sentinel.
     * Example: {0,10,25,40} means chapters start at verses 0, 10 and 25, and 40 verses exist in
     * all.
     */
    public int[] chapToVerse;          // index is chapter index. Value is the verse index that starts that chapter.
    public int nbrBooks;            	// number of books in this version. Need not be 66 eg GNT
    /**
     * Computed in setVersion from the verse file length, so it must be set before readBookNames
     * writes the sentinel.
     */
    public int nbrVerses = 0;				// total number of verses/headings/chapter numbers in the Bible

    /**
     * Keyed by the upper-cased book name; rebuilt by readBookNames from the optional per-book
     * records in BTCCTV.
     */
    public Map<String, Reference> refBook = new HashMap<>();  // map of book names to references. Used in reference entry
	/**
	 * Filled in setVersion from book[] with zero-based indexes; getBookNbr adds one to the stored
	 * index.
	 */
	public Map<String,Integer> bookToInx = new HashMap<>(); 			// map of Book names to book index for this version
	public Map<String,Integer> bookNameMap = new HashMap<>(); // Map of short book names to book index for current version
	public Map<String,Integer> bookAbbrMap = new HashMap<>(); // Map of book abbreviations to book index for current version

    /**
     * Cleared to null on each setVersion.
     */
    public Outline outline = null;				// The Outline, may be null.

    public Glossary glossary = null;  // Glossary for this version.

    // Word List files
    public RandomAccessFile wordListFile = null;
    public RandomAccessFile wordListOfstFile = null;
    public RandomAccessFile wordToBaseFile = null;

    public RandomAccessFile highlightFile = null; // Highlighter Pens.

    public RandomAccessFile versePosnFile = null;  // Pointer into the audio file

	// Alternates Control Variables
	public int nbrAlternateTypeFaces = 0;
	final static int maxAlternateTypeFaces = 10;
	/**
	 * Slot N-2 holds the font from a FontOnAndroidN= line, so FontOnAndroid2= fills slot 0; ten
	 * slots exist.
	 */
	public String[] alternateFontFileName = new String[maxAlternateTypeFaces];

    // Interface Control Variables
    public int interfaceFontTextSize = 20;
    public File interfaceFont = null;

	/**
     * Version View Characteristics 
     * These come from the .txt file associated with the version.
     */
    public boolean bRTL = false;

	/**
	 * Holds the raw value of the VerseNumbering= line; setVersion clears it to "" before parsing.
	 */
	public String verseNumbering = "";

	/**
	 * Holds the raw value of the SoundFilesURL= line; setVersion clears it to "" before parsing.
	 */
	public String soundFilesURL = "";

	public boolean bDisplayGlyphs = false;

	public boolean bHasGloss = false;

	public File splashScreenFile = null;

	public boolean bUseAbbrForBookNames = false;

	/**
	 * setVersion defaults this to true for HEB only; a LongWordIndexes= line overrides that
	 * default.
	 */
	public boolean bLongWordIndexes = false;

	/**
	 * Set from InterWordSpace=; setVersion does not reset it, so a version without that line keeps
	 * the previous value.
	 */
	public int iwsFactor = 5;

	/**
	 * Four margins from BorderMargin=, in the order given in the file; setVersion resets all four
	 * to 0 before parsing.
	 */
	public int[] borderMargin = new int[]{0, 0, 0, 0};
	
	/**
	 * When the version has a gloss, setVersion recomputes this as true only for HEB.
	 */
	public boolean bHasOtherLangGloss = true;
	public String glosLang = "English"; 

	/**
	 * Read from SplashScreenDelay=, with 5 on a parse error; like the click-to-dismiss flag below,
	 * setVersion does not reset it.
	 */
	public int splashScreenDelay = 5;

	public boolean splashScreenClickToDismiss = true;

    /**
     * @return int value which is the zero based verse index of the first verse int of chapter of
     * the verse
     */
    public int absVerseToAbsChap(int v) {
        // Returns the chapter index, not a verse index. With bookToChap {0,2,3} and chapToVerse
        // {0,10,25,40}, v=12: book 0 ends at chapToVerse[2]=25, and 12 is not below
        // chapToVerse[1]=10 but is below chapToVerse[2]=25, so chapter 1 is returned.
        for (int b = 0; b < nbrBooks; b++)
            if (v < chapToVerse[bookToChap[b + 1]]) { // is the verse before this book ends
                for (int c = bookToChap[b]; c < bookToChap[b + 1]; c++)  // Linear search for verse
                    if (v < chapToVerse[c + 1]) // is the verse before the end of the chapter
                        return c; // v is in this chapter thus return the chapter's index
            }
        // A verse at or past the last book's end returns the sentinel slot index; with the example
        // tables, v=40 gives 3.
        return (chapToVerse.length - 1); // yikes! verse too high
    }

    /**
     * Resolves the view's current book, chapter and verse; returns -1 when no view is attached.
     */
    public int getVerseFromRef() {
    	if (mainView == null)
            return -1;
    	return getVerseFromRef(mainView.curBookStr, mainView.curChap, mainView.curVerse);
    }

    public int getVerseFromRef(String ref) {
        // Group 1 is the book and group 2 the chapter. The verse comes from group 4 without its
        // first character when group 4 is present and non-empty, otherwise from group 3.
        Matcher m = BART.refPattern.matcher(ref);
        if (m.find()) {
            return getVerseFromRef(m.group(1), Integer.parseInt(m.group(2)),
                    m.group(4) != null && !"".equals(m.group(4))
                            ? Integer.parseInt(m.group(4).substring(1))
                            : Integer.parseInt(m.group(3)));
        } else {
            BART.debug(BART.class.getName() + " getVerseFromRef", "Error: invalid reference " + ref + " in version " + version, Level.SEVERE);
            // An unmatched string yields 0, the first verse, rather than -1.
            return 0;
        }
    }

    public int getVerseFromRef(String book, int ch, int vs) {
        // Book-type versions have a single book, so bk stays 1 for them.
        int bk = 1;
        if (!bBook) {
            // getBookNbr is 1-based and returns -1 when unknown; the name must also equal the
            // stored book[bk-1], or -1 is returned.
            bk = getBookNbr(book);
            if (bk <= 0 || bk >= bookToChap.length) { // invalid reference
                if (BART.bDebugInfo) {
                    BART.debug(BART.class.getName() + " getVerseFromRef", "***** Info: book " + book + " not found in version " + version, Level.INFO);
				}
                return -1;
            } else if (!book.equals(this.book[bk - 1])) {
                BART.debug(BART.class.getName() + " getVerseFromRef", "***** Warning: book " + book + " does not match " + this.book[bk - 1] + " in version " + version, Level.WARNING);
                return -1;
            }
        } else {
            // In a book-type version the name must equal the version name; it is then replaced by
            // the stored book[0].
            if (!book.equals(version))
                return -1;
            else
                book = this.book[bk - 1];
            // First guess uses ch directly as the chapter slot, clamped to the last slot. Example:
            // chapToVerse[1]=5, ch=1, vs=3 gives v=5+3-1=7.
            int v = ch >= chapToVerse.length ?
                    chapToVerse[chapToVerse.length - 1] + vs - 1 :
                    chapToVerse[ch] + vs - 1;
            BART.debug(BART.class.getName() + " getVerseFromRef", "***** book ref " + book + " " + ch + ":" + vs + " in version " + version, Level.INFO);
            // The guess is accepted only when the cached Verse reports the same chapter and verse.
            if (v < nbrVerses) {
                Verse vcache = Verse.getVerseFromCache(this, v);
                BART.debug(BART.class.getName() + " getVerseFromRef", "***** book found ref " + book + " " + (int) vcache.ch + ":" + (int) vcache.vs + " in version " + version, Level.INFO);
                if ((bBook || book.equals(this.book[vcache.bk - 1]))
                        && ch == vcache.ch
                        && vs == vcache.vs)
                    return v;
            }
            // On a miss, the general search below runs with bk 1.
            bk = 1;
        }
        // The slot bookToChap[bk-1]+ch-1 must be inside chapToVerse. Example: bookToChap[bk-1]=10,
        // ch=3 gives slot 12, which needs a table of more than 12 entries.
        if ((bookToChap[bk - 1] + ch - 1) >= chapToVerse.length) { // invalid
            // reference
            BART.debug(BART.class.getName() + " getVerseFromRef", "***** Error: invalid reference " + book + " " + ch + ":" + vs + " " + (bookToChap[bk - 1] + ch - 1) + " < " + chapToVerse.length + " in version " + version, Level.SEVERE);
            return -1;
        } else if ((bookToChap[bk - 1] + ch) < 0) { // invalid reference
            BART.debug(BART.class.getName() + " getVerseFromRef", "***** Error: invalid reference " + book + " " + ch + ":" + vs + " " + (bookToChap[bk - 1] + ch - 1) + " < " + chapToVerse.length + " in version " + version, Level.SEVERE);
            // A negative slot is only logged, and ch is moved up by one before the candidates are
            // tried.
            ch++;
        }
        int v;
        try {
            // Four candidates are tried in order: chapter slot base+ch or base+ch-1, combined with
            // verse offset vs or vs-1. With base 10, ch 3 and vs 4 they are chapToVerse[13]+4,
            // chapToVerse[12]+4, chapToVerse[13]+3 and chapToVerse[12]+3. The first whose cached
            // Verse has the requested book, chapter and verse wins.
            v = chapToVerse[bookToChap[bk - 1] + ch] + vs;
            if (v < nbrVerses) {
                Verse vcache = Verse.getVerseFromCache(this, v);
                if ((bBook || book.equals(this.book[vcache.bk - 1]))
                        && ch == vcache.ch
                        && vs == vcache.vs)
                    return v;
            }
            v = chapToVerse[bookToChap[bk - 1] + ch - 1] + vs;
            if (v < nbrVerses) {
                Verse vcache = Verse.getVerseFromCache(this, v);
                if ((bBook || book.equals(this.book[vcache.bk - 1]))
                        && ch == vcache.ch
                        && vs == vcache.vs)
                    return v;
            }
            v = chapToVerse[bookToChap[bk - 1] + ch] + vs - 1;
            if (v < nbrVerses) {
                Verse vcache = Verse.getVerseFromCache(this, v);
                if ((bBook || book.equals(this.book[vcache.bk - 1]))
                        && ch == vcache.ch
                        && vs == vcache.vs)
                    return v;
            }
            v = chapToVerse[bookToChap[bk - 1] + ch - 1] + vs - 1;
            if (v < nbrVerses) {
                Verse vcache = Verse.getVerseFromCache(this, v);
                if (book.equals(this.book[vcache.bk - 1])
                        && ch == vcache.ch
                        && vs == vcache.vs)
                    return v;
            }
        } catch (Throwable e) { // invalid reference
            BART.debug(BART.class.getName() + " getVerseFromRef", "***** Error: exception getting verse for reference " + book + " " + ch + ":" + vs + " " + (bookToChap[bk - 1] + ch - 1) + " < " + chapToVerse.length + " in version " + version, Level.SEVERE);
            v = 0;
        }
        // From here v is the last candidate tried, or 0 after an exception or when it lies past
        // the end.
        if (v >= nbrVerses)
            v = 0;
        Verse vcache = Verse.getVerseFromCache(this, v);
        // If the cached verse lies in another book, jump to the first verse of the book's first
        // chapter; if that still belongs to another book, give up with -1.
        if (!book.equals(this.book[vcache.bk - 1])) {
            BART.debug(BART.class.getName() + " getVerseFromRef", "***** Warning: book " + book + " does not match " + this.book[vcache.bk - 1] + " in version " + version, Level.WARNING);
            v = chapToVerse[bookToChap[bk - 1]];
            vcache = Verse.getVerseFromCache(this, v);
            if (!book.equals(this.book[vcache.bk - 1])) {
                BART.debug(BART.class.getName() + " getVerseFromRef", "***** Error: book " + book + " does not match " + this.book[vcache.bk - 1] + " in version " + version, Level.SEVERE);
                return -1;
            }
        }
        // On a chapter mismatch, first try the previous chapter slot with offset vs-1, unless that
        // start plus vs already reaches nbrVerses-1.
        if (ch != vcache.ch) {
            BART.debug(BART.class.getName() + " getVerseFromRef", "***** Warning: chapter " + ch + " does not match " + (int) vcache.ch + " in version " + version, Level.WARNING);
            // Retry using the previous chapter
            try {
                if (chapToVerse[bookToChap[bk - 1] + ch - 1] + vs >= nbrVerses - 1) { // dropping a chapter is still too high
                    BART.debug(BART.class.getName() + " getVerseFromRef", "***** Warning: one less chapter still too high in version " + version, Level.WARNING);
                    vcache = Verse.getVerseFromCache(this, v); // vcache remains the same. Unchanged from previous get
                } else {
                    v = chapToVerse[bookToChap[bk - 1] + ch - 1] + vs - 1; // drop a chapter.
                    vcache = Verse.getVerseFromCache(this, v);
                    if (!book.equals(this.book[vcache.bk - 1])) {
                        v = chapToVerse[bookToChap[bk - 1] + ch - 1]; // chaps still too high, take the first
                        // verse in this chap
                        vcache = Verse.getVerseFromCache(this, v);
                    }
                }
            } catch (Throwable e) {
                BART.debug(BART.class.getName() + " getVerseFromRef", "***** Error: exception getting verse for reference " + book + " " + ch + ":" + vs + " " + (bookToChap[bk - 1] + ch - 1) + " < " + chapToVerse.length + " in version " + version, Level.SEVERE);
            }
            // Then step one verse at a time, backward or forward, while staying in the same book,
            // until the chapter matches.
            if (vcache.ch > ch) {
                while (v > 0 && book.equals(this.book[vcache.bk - 1]) && vcache.ch > ch) {
                    v--;
                    vcache = Verse.getVerseFromCache(this, v);
                }
            } else if (vcache.ch < ch) {
                while (v < nbrVerses && book.equals(this.book[vcache.bk - 1]) && vcache.ch < ch) {
                    v++;
                    vcache = Verse.getVerseFromCache(this, v);
                }
            }
            // If the chapter still differs after stepping, the reference is reported unresolvable.
            if (ch != vcache.ch) {
                BART.debug(BART.class.getName() + " getVerseFromRef", "***** Error: Not able to find the correct chapter for reference " + book + " " + ch + ":" + vs + " in version " + version, Level.SEVERE);
                return -1;
            }
        }
        // A book number outside 1 to 66 is only logged; it does not change the result.
        if (vcache.bk < 1 || vcache.bk > 66)
            BART.debug(BART.class.getName() + " getVerseFromRef", "***** Error: ref " + book + " " + ch + ":" + vs + " generates book=" + (int) vcache.bk
                    + " " + (int) vcache.ch + ":" + (int) vcache.vs + " in version " + version, Level.SEVERE);

        // Step through the verses of the matched chapter until the verse number matches or the
        // chapter or book ends.
        if (vs != vcache.vs) {
            if (vcache.vs > vs) {
                while (v > 0 && book.equals(this.book[vcache.bk - 1]) && vcache.ch == ch
						&& vcache.vs > vs) {
                    v--;
                    vcache = Verse.getVerseFromCache(this, v);
                }
            } else {
                while (v < nbrVerses - 1 && book.equals(this.book[vcache.bk - 1]) && vcache.ch == ch
						&& vcache.vs < vs) {
                    v++;
                    vcache = Verse.getVerseFromCache(this, v);
                }
            }
            // A verse that still differs is only logged, so the nearest verse found in the chapter
            // is returned.
            if (vs != vcache.vs)
                BART.debug(BART.class.getName() + " getVerseFromRef", "***** Error: ref " + book + " " + ch + ":" + vs + " generates book=" + (int) vcache.bk
                        + " " + (int) vcache.ch + ":" + (int) vcache.vs + " in version " + version, Level.WARNING);
        }
        // Any remaining mismatch is only logged; callers may receive a neighbouring verse rather
        // than -1.
        if (!book.equals(this.book[vcache.bk - 1]) || ch != vcache.ch || vs != vcache.vs)
            BART.debug(BART.class.getName() + " getVerseFromRef", "***** Warning: ref " + book + " " + ch + ":" + vs + " does not match " + this.book[vcache.bk - 1]
                    + " " + (int) vcache.ch + ":" + (int) vcache.vs + " in version " + version, Level.WARNING);

        return v;
    }

    /**
     * Formats the cached verse as book, chapter and verse. A negative range puts vs+range and a
     * dash before vs, so the reference spans the range. Any exception leaves the result "".
     */
    public String getRefFromVerse(int v) {
        String refStr = "";
        Verse vcache = Verse.getVerseFromCache(this, v);
        try {
            refStr = book[vcache.bk - 1] + " " + vcache.ch + ":" +
                    (vcache.range < 0 ? vcache.vs + vcache.range + "-" : "") + vcache.vs;
        } catch (Exception e) {
            BART.debug(BART.class.getName() + " getRefFromVerse", "***** Error: verse " + v + " " + (int) vcache.bk + " " + (int) vcache.ch + ":" + (int) vcache.vs + ": "
                    + e.toString() + " in version " + version, Level.WARNING);
        }
        return refStr;
    }


    /**
     * Falls back to the first book at 1:1 when the current reference cannot be resolved or no view
     * is attached.
     */
    public String getCurrentRef() {
    
        int v = getVerseFromRef();
        if (v < 0) {
            return book[0] + " 1:1";
        } else        	
            return getRefFromVerse(v);
    }

    public int getBookNbr(String book) {
    	// The size check only logs, and only in debug mode.
    	if (BART.bDebugInfo && this.book != null && this.book.length != nbrBooks)
    		BART.debug(BART.class.getName() +  " getBookNbr", "getBookNbr book.length " + this.book.length + " != nbrBooks " + nbrBooks + 
				" in version " + version, Level.WARNING);
    	// Returns the 1-based book number, or -1 when the name is not a key of bookToInx.
    	if (!bookToInx.containsKey(book))
    		return -1;
    	else
    		return bookToInx.get(book)+1;
    }
  

    /**
     * Returns the zero-based index of the book containing absolute verse a. With bookToChap
     * {0,2,3} and chapToVerse {0,10,25,40}, a=30 is not below 25 but is below 40, so 1 is
     * returned. A value past the end returns the last book.
     */
    public int absVerseToBook(int a) {
        for (int i = 0; i < nbrBooks; i++) {
            if (a < chapToVerse[bookToChap[i + 1]])
                return i;
        }
        return nbrBooks - 1;
    }

	/**
	 * verseFile serves as the open flag. It is set when setVersion opens the verse file; a failed
	 * open may leave other files null, so each is checked before closing.
	 * doSetVersionFailed closes the files and clears it.
	 */
	public void closeVersion() {
		if (verseFile != null) {
			BART.debug(BART.class.getName() + " setVersion", "Closing files in version " + version, Level.INFO);

			try {
				// verseFile is closed without a null test because the check above guarantees it.
				// It, wordPtrFile, wordFile, wordOfstFile, versePosnFile and hdrFile are closed
				// but not nulled here, so they stay non-null until setVersion reopens them.
				verseFile.close();
				if (wordPtrFile != null)
					wordPtrFile.close();
				if (wordFile != null)
					wordFile.close();
				if (wordOfstFile != null)
					wordOfstFile.close();
				if (versePosnFile != null)
					versePosnFile.close();
				if (glosFile != null) {
					glosFile.close();
					glosFile = null;
				}
				if (glosOfstFile != null) {
					glosOfstFile.close();
					glosOfstFile = null;
				}
				if (glosOtherLangFile != null) {
					glosOtherLangFile.close();
					glosOtherLangFile = null;
				}
				if (glosOtherLangOfstFile != null) {
					glosOtherLangOfstFile.close();
					glosOtherLangOfstFile = null;
				}
				if (wordSpacingFile != null) {
					wordSpacingFile.close();
					wordSpacingFile = null;
				}
				if (wordListFile != null) {
					wordListFile.close();
					wordListFile = null;
				}
				if (wordListOfstFile != null) {
					wordListOfstFile.close();
					wordListOfstFile = null;
				}
				if (wordToBaseFile != null) {
					wordToBaseFile.close();
					wordToBaseFile = null;
				}
				if (highlightFile != null) {
					highlightFile.close();
					highlightFile = null;
				}
				if (hdrFile != null)
					hdrFile.close();
				// interfaceFont is dropped so that it is looked up again for the next version.
				interfaceFont = null;
			} catch (IOException e) {
				BART.msg(Strings.getString("serious_error", "9"));
				BART.debug(BART.class.getName() + " setVersion",
						"IOException: in setVersion() closing files in version " + version + " " + e.getMessage(), Level.SEVERE);
			}
		}
	}
    
    /**
     * setVersion sets the panel to be a new version. It requires more work than selecting a new
     * chapter.
     *
     * @return true if the version could not be opened
     */
    public boolean setVersion() {
    	// The result is true on failure; it becomes false only after a version is fully opened.
    	boolean bReturn = true;
    	
    	// Playback is stopped first because the audio belongs to the version whose files are about
    	// to close.
    	if (Player.myMediaPlayer != null && Player.myMediaPlayer.isPlaying()) {
			Player.stopVerse();
			Player.version = null;
			Player.playingVerse = -1;
		}

    	// Both caches hold entries read from the old files, so they are flushed before the new
    	// version opens.
    	closeVersion();

        Word.flushWordCache(this);
        Verse.flushVerseCache(this);

    	if (mainView != null)
    		mainView.selectedWord = -1;

    	BART.debug(BART.class.getName() + " setVersion", "Set Version " + version, Level.INFO);

        // An empty version list is re-verified once and then checked again below.
        if (BART.versionName.length == 0)
            BART.BARTActivity.verifyVersions();

        if (BART.versionName.length > 0) {
            // Find Version.txt file
            File versionF;
            versionRoot = BART.BARTActivity.getVersionFolder(version + "Version.txt");
            if (versionRoot == null) {
                versionF = null;
            } else {
                versionF = new File(versionRoot, version + "Version.txt");
            }

            // When the requested version has no Version.txt, entry 0 is tried, then entries 1
            // upward. With three names the order is 0, 1, 2; after 2, open wraps to 0 and the loop
            // stops, so entry 0 is kept even if it has no file.
            if (versionF == null || !versionF.exists()) {  // We don't have our current version open any other
                //version
                versionRoot = BART.BARTActivity.getVersionFolder(BART.versionName[0] + "Version.txt");
                if (versionRoot == null) {
                    versionF = null;
                } else {
                    versionF = new File(versionRoot, BART.versionName[0] + "Version.txt");
                }

                int v = BART.versionName.length - 1;
                int open = 0;
                // go through version list until getting to the first we can open
                while (versionF == null || !versionF.exists()) {
                    if (open >= v) {
                        open = 0;
                    } else {
                        open++;
                    }
                    if (open != 0) {
                        versionRoot = BART.BARTActivity.getVersionFolder(BART.versionName[open] + "Version.txt");
                        if (versionRoot == null) {
                            versionF = null;
                        } else {
                            versionF = new File(versionRoot, BART.versionName[open] + "Version.txt");
                        }
                    } else {
                        break;
                    }
                }
                // version is rewritten so that every later file name uses the version actually
                // chosen.
                version = BART.versionName[open];
            }
            if (versionF != null && versionF.exists()) {
                // read version file and set fonts and individual variables
                BART.debug(BART.class.getName() + " setVersion", "Found version " + version + " at " + versionRoot,  Level.INFO);

                // Defaults are reset because Version.txt lists only differences. iwsFactor, the
                // splash settings, interfaceFontFileName and the alternate font names are not
                // reset here.
                bFullParsing = "GNT".equals(version) || "HEB".equals(version);

                // we assume default values. The version file only sets variances from the default
                bHasGloss = false;
                bIncludeChapterNumbers = true;
                bIncludeVerseNumbers = true;
                bUseAbbrForBookNames = false;
                bRTL = false;
                bDisplayGlyphs = false;
                verseNumbering = "";
                fontFileName = "";
                nbrAlternateTypeFaces = 0;
                interfaceFontTextSize = 20;
                borderMargin[0] = 0;
                borderMargin[1] = 0;
                borderMargin[2] = 0;
                borderMargin[3] = 0;
                // Restores the zoom saved for this version, if any.
                if (mainView != null && BART.mScaleFactorArray.containsKey(version))
                    mainView.mScaleFactor = BART.mScaleFactorArray.get(version);

                outline = null;

                bBook = false;
                bSongBook = false;
                bNewVerseFormat = false;
                altUrduAudioDontDownload = null;
                bVersionHasAudio = false;
                soundFilesURL = "";
                bNoRefs = false;
                bLongWordIndexes = version.equals("HEB");

                try {
					InputStream is = new FileInputStream(versionF);
					
                    BufferedReader in = new BufferedReader(new InputStreamReader(is));

                    // The first line of Version.txt is a title and is never parsed as a setting.
                    in.readLine(); // skip the title line
                    String line;
                    while ((line = in.readLine()) != null) {
                        if (line.startsWith("FontOnWindows="))
                            continue;
                        else if (line.startsWith("MinAppVersion=")) {
                            try {
                                String[] minVersion = line.substring("MinAppVersion=".length()).split("\\.");
                                String[] currentVersions = (BART.appVersionName + "." + BART.appVersionCode).replaceAll("s$", "").split("\\.");
                                for (int i = 0; i < 3; i++) {
                                    if (Integer.parseInt(currentVersions[i]) < Integer.parseInt(minVersion[i])) {
                                        BART.debug(BART.class.getName() + " setVersion", "Failed to open version " + version + ". Please update to a newer version of this app.", Level.SEVERE);
                                        doSetVersionFailed("Error: Failed to open version " + version + ". Please update to a newer version of this app from the Google Play Store.");
                                        is.close();
                                        return true;
                                    }
                                    if (Integer.parseInt(currentVersions[i]) > Integer.parseInt(minVersion[i]))
                                        break;
                                }
                            } catch (Throwable e) {
                                BART.debug(BART.class.getName() + " setVersion", "Failed to open version " + version + ". Please update to a newer version of this app from the Google Play Store.", Level.SEVERE);
                                doSetVersionFailed(null);
                                is.close();
                                return true;
                            }
                        } else if (line.startsWith("FontOnAndroid=")) {
                            // The interface font follows the main font unless the font name ends
                            // with Android.ttf, in which case interfaceFontFileName is set to "".
                            fontFileName = line.substring("FontOnAndroid=".length());
                            if (fontFileName.endsWith("Android.ttf")) {
                            	interfaceFontFileName = "";
                            } else {
                            	interfaceFontFileName = fontFileName;
                            }
                        } else if (line.startsWith("FontOnAndroid")) {
                            // FontOnAndroidN= where N is the digit of the alternate type face
                            int index = Integer.parseInt(line.substring("FontOnAndroid".length(), "FontOnAndroid".length() + 1));
                            alternateFontFileName[index - 2] = line.substring("FontOnAndroidN=".length());
                            if (index >= nbrAlternateTypeFaces + 1)
                                nbrAlternateTypeFaces = index - 1;
                        } else if (line.startsWith("InterfaceFont=")) {
                        	interfaceFontFileName = line.substring("InterfaceFont=".length());
                        } else if (line.startsWith("InterfaceFontSize=")) {
                            try {
                                interfaceFontTextSize = Integer.parseInt(line.substring("InterfaceFontSize=".length()));
                            } catch (NumberFormatException e) {
                                // An unparsable size becomes 25, not the default of 20.
                                interfaceFontTextSize = 25;
                                BART.debug(BART.class.getName() + " setVersion", "Number format exception for " + version + " on InterfaceFontSize=" + line.substring("InterfaceFontSize=".length()) + " set to 25", Level.INFO);
                            }
                        } else if (line.startsWith("DisplayGlyphs="))
                            bDisplayGlyphs = line.startsWith("true", "DisplayGlyphs=".length());
                        else if (line.startsWith("RTL="))
                            bRTL = line.startsWith("true", "RTL=".length());
                        else if (line.startsWith("VerseNumbering="))
                            verseNumbering = line.substring("VerseNumbering=".length());
                        else if (line.startsWith("ContentType=")) {
                            // A value of Song Book sets both bBook and bSongBook; a value starting
                            // with Book sets bBook only.
                            boolean song = line.length() >= "ContentType=Song Book".length() && "Song Book".equals(line.substring("ContentType=".length(), "ContentType=Song Book".length()));
                            bBook = line.startsWith("Book", "ContentType=".length()) || song;
                            bSongBook = song;
                        } else if (line.startsWith("SoundFilesURL="))
                        	soundFilesURL = line.substring("SoundFilesURL=".length());
                        else if (line.startsWith("HasAudio="))
                        	bVersionHasAudio = line.startsWith("true", "HasAudio=".length());
                        else if (line.startsWith("InterWordSpace="))
                        	iwsFactor = Integer.parseInt(line.substring("InterWordSpace=".length()));
                        else if (line.startsWith("HasGloss="))
                        	bHasGloss = line.startsWith("true", "HasGloss=".length());
                        else if (line.startsWith("IncludeChapterVerseNumbers="))
                        	bIncludeChapterNumbers = bIncludeVerseNumbers = line.startsWith("true", "IncludeChapterVerseNumbers=".length());
                        else if (line.startsWith("IncludeChapterNumbers="))
                        	bIncludeChapterNumbers = line.startsWith("true", "IncludeChapterNumbers=".length());
                        else if (line.startsWith("IncludeVerseNumbers="))
                        	bIncludeVerseNumbers = line.startsWith("true", "IncludeVerseNumbers=".length());
                        else if (line.startsWith("UseAbbrForBookNames="))
                        	bUseAbbrForBookNames = line.startsWith("true", "UseAbbrForBookNames=".length());
                        else if (line.startsWith("NewVerseFileFormat="))
                        	bNewVerseFormat = line.startsWith("true", "NewVerseFileFormat=".length());
                        else if (line.startsWith("AltUrduAudioDontDownload="))
                        	altUrduAudioDontDownload = line.substring("AltUrduAudioDontDownload=".length());
                        else if (line.startsWith("SplashScreenDelay=")) {
                        	try {
                        		splashScreenDelay = Integer.parseInt(line.substring("SplashScreenDelay=".length()));
                        	} catch (NumberFormatException e) {
                        		splashScreenDelay = 5;
                        		BART.debug(BART.class.getName() + " setVersion", "Number format exception on SplashScreenDelay=" + line.substring("SplashScreenDelay=".length()) + " set to 5", Level.SEVERE);
                        	}
                        } else if (line.startsWith("SplashScreenClickToDismiss="))
                        	splashScreenClickToDismiss = line.startsWith("true", "SplashScreenClickToDismiss=".length());
                        else if (line.startsWith("LongWordIndexes="))
                        	bLongWordIndexes = line.startsWith("true", "LongWordIndexes=".length());
                        else if (line.startsWith("BorderMargin=")) {
                        	// At least four comma-separated parts are needed, and extras are
                        	// ignored. Each unparsable part becomes 0, and fewer than four parts
                        	// zero all margins.
                        	String[] b = line.substring("BorderMargin=".length()).split(",");
                        	if (b.length >= 4) 
                        		for (int i = 0; i < 4; i++)
                        			try {
                        				borderMargin[i] = Integer.parseInt(b[i]);
                        			} catch (NumberFormatException e) {
                        				BART.debug(BART.class.getName() + " setVersion", "Number format exception on BorderMargin=" + line.substring("BorderMargin=".length()) + " set to 0", Level.SEVERE);
                        				borderMargin[i] = 0;
                        			}
                        	else {
                        		borderMargin[0] = 0;
                        		borderMargin[1] = 0;
                        		borderMargin[2] = 0;
                        		borderMargin[3] = 0;
                        	}
                        }
                    }
                    is.close();
                    // The navigation drawer is rebuilt only when switching between a book and a
                    // Bible.
                    if (bBook != BART.bLastWasBook) {
                    	BART.BARTActivity.setUpMainDrawer(); // fix top of navigation drawer
                    }
                    // Audio counts as present when HasAudio=true or a matching sound folder is
                    // found; the player bar is then shown, and otherwise hidden if it was showing.
                    if (bVersionHasAudio ||
                    		Player.findAudioFolder(BART.getAudioVersion(version) + "Sound") != null) {
                        bVersionHasAudio = true;
                        if (mainView != null && BART.bDisplayPlayer && !BART.bPlayerBarIsBeingDisplayed)
                            BART.BARTActivity.SetMainViewWithToolBars(); // turn on player
                    } else if (mainView != null && BART.bPlayerBarIsBeingDisplayed) {
                        BART.BARTActivity.SetMainViewWithToolBars(); // turn off player
                    }
                    // Glyph display needs a font name, so a blank font fails the open.
                    if (bDisplayGlyphs && "".equals(fontFileName)) {
                        BART.debug(BART.class.getName() + " setVersion", "DisplayGlyphs set but blank font", Level.SEVERE);
                        doSetVersionFailed(null);
                        return true;
                    }
                    BART.debug(BART.class.getName() + " setVersion", "version=" + version + ", currentVerse=" + (mainView != null ? mainView.curVerse : -1), Level.INFO);
                } catch (IOException e) {
                    BART.debug(BART.class.getName() + " setVersion", "IOException: in setVersion() " + e.getMessage(), Level.SEVERE);
                    doSetVersionFailed(null);
                    return true;
                }

                // Clears the border of whichever layout this view uses, so that setBorder below
                // loads it again.
                if (mainView != null) {
                	if (mainView.bMainWindow) {
                		BART.borderLayout.border = null;
                		BART.borderLayout.borderFile = null;
                	} else {
                		BART.borderLayoutLower.border = null;
                		BART.borderLayoutLower.borderFile = null;
                	}
                }
                glosFile = null;
                // openRandom results are checked for null at the required-files test further down.
                verseFile = BART.openRandom(versionRoot, version + "Verse", "r");
                wordPtrFile = BART.openRandom(versionRoot, version + "WordInx", "r");
                // Determine if we have phrase timing files
                String phrasePositionsFileName = version + ".phrasePosn.txt";
                File phrasePositionS = new File(versionRoot, phrasePositionsFileName);
                phrasePositionsFileName = version + ".phrasePosn.bin";
                File phrasePositionB = new File(versionRoot, phrasePositionsFileName);
                bPhraseTiming = false;
                // The .bin file is looked for in versionRoot, otherwise under BART.root. It is
                // rebuilt from the .txt file when missing or older, and versePosnFile is then
                // opened from the chosen folder.
                if (phrasePositionS.exists() || phrasePositionB.exists()) {
                	bPhraseTiming = true;
                	File pfr = versionRoot;
                	if (!phrasePositionB.exists()) {
                		pfr = BART.root;
                		phrasePositionB = new File(pfr, phrasePositionsFileName);
                	}
                	if (phrasePositionS.exists() && 
                			(!phrasePositionB.exists() ||
                			 phrasePositionS.lastModified() > phrasePositionB.lastModified())) {
                		Player.convertPositionFile(this, phrasePositionS, phrasePositionB);
                	}
					versePosnFile = BART.openRandom(pfr, phrasePositionsFileName, "r");
                } else {
                	// Without phrase timing, the audio position file is opened for writing only
                	// while positions are being set and the file is writable. An empty file is
                	// reopened read-only.
                	String audioPositionFileName = BART.getAudioPositionFileName(version);
                	File audioPosition = new File(versionRoot, audioPositionFileName);
                	if (BART.bSettingPositions && audioPosition.exists()) {
                		if (audioPosition.canWrite()) {
                			versePosnFile = BART.openRandom(versionRoot, audioPositionFileName, "rw");
                			try {
                				if (versePosnFile != null && versePosnFile.length() == 0) {
                					versePosnFile.close();
                					versePosnFile = BART.openRandom(versionRoot, audioPositionFileName, "r");
                				}
                			} catch (IOException e) {
                				Logger.getLogger(BART.class.getName()).log(Level.SEVERE, null, e);
                			}
                		} else
                			versePosnFile  = BART.openRandom(versionRoot, audioPositionFileName, "r");
                	} else
                		versePosnFile = BART.openRandom(versionRoot, audioPositionFileName, "r");
                }
                // Glyph display uses the Android-specific word files.
                wordFile = BART.openRandom(versionRoot, version + (bDisplayGlyphs ? "Android" : "") + "Word", "r");
                wordOfstFile = BART.openRandom(versionRoot, version + (bDisplayGlyphs ? "Android" : "") + "WordOfst", "r");
                hdrFile = BART.openRandom(versionRoot, version + "Heads", "r");
                bNewHeadingFormat = false;
                try {
                	// The Heads file is required. A negative first byte selects the new heading
                	// format, and an empty file keeps the old one.
                	if (hdrFile == null) {
                		BART.debug(BART.class.getName() + " setVersion", "***** Not able to open hdrFile", Level.SEVERE);
                		doSetVersionFailed(null);
                		return true;
                	} else if (hdrFile.length() > 0) {
                		if (hdrFile.readByte() < 0) {
                			bNewHeadingFormat = true;
                		}
                	}
				} catch (IOException e) {
					BART.debug(BART.class.getName() + " setVersion", "***** IOException: in reading hdrFile " + e.getMessage(), Level.SEVERE);
            		doSetVersionFailed(null);
            		return true;					
				}

                wordSpacingFile = null;
                bHasAdvance = false;
                // The Spacing file is optional; a failed open only alerts, and bHasAdvance stays
                // false.
                File advance = new File(versionRoot, version + "Spacing");
                if (advance.exists()) {
                	wordSpacingFile = BART.openRandom(versionRoot, version + "Spacing", "r");
                	if (wordSpacingFile == null) {
                		BART.debug(BART.class.getName() + " setVersion", "***** Failed to open Spacing file", Level.SEVERE);
                		BART.alert("Open version", "***** Failed to open Spacing file");
                	} else {
                		bHasAdvance = true;
                	}
                }
                        		
                highlightFile = null; 
                // Check for global highlighter 
                if ((new File(BART.root, version + "Highlighter")).exists()) // If there is a global highlighter
                    highlightFile = BART.openRandom(BART.root, version + "Highlighter", "rw"); // Root has precedence
                else if ((new File(versionRoot, version + "Highlighter")).exists()) // If there is a default highlighter
                    if (null == (highlightFile = BART.openRandom(versionRoot, version + "Highlighter", "rw")))
                        highlightFile = BART.openRandom(versionRoot, version + "Highlighter", "r");
                // Both gloss files are required when HasGloss=true; other-language glosses are
                // opened only for HEB.
                if (bHasGloss) {
                    glosFile = BART.openRandom(versionRoot, version + "Glos", "r");
                    glosOfstFile = BART.openRandom(versionRoot, version + "GlosOfst", "r");
                    if (glosFile == null || glosOfstFile == null) { // we should be able to open but we can't
                        BART.debug(BART.class.getName() + " setVersion", "***** Error: Failed open of gloss", Level.SEVERE);
						doSetVersionFailed(null);
                        return true;
                    }
                    bHasOtherLangGloss = version.equals("HEB");
                    if (bHasOtherLangGloss) {
                    	glosLang = BART.currentHebrewGlossLanguage; // Which is the currently selected HEB gloss language
                    	openGlossLangFiles();
                    }
                }

                // A Glossary is built for every version that opens this far.
                glossary = new Glossary(versionRoot, version);
                        		
                // Verse, word pointer, word and Heads files are required; a failure is logged by
                // the first missing file.
                if (verseFile == null || wordPtrFile == null || wordFile == null || hdrFile == null) {
                    if (verseFile == null) // We can't open our files
                        BART.debug(BART.class.getName() + " setVersion", "***** Error: Failed open of verse file", Level.SEVERE);
                    else if (wordPtrFile == null)
                        BART.debug(BART.class.getName() + " setVersion", "***** Error: Failed open of word pointer file", Level.SEVERE);
                    else if (wordFile == null)
                        BART.debug(BART.class.getName() + " setVersion", "***** Error: Failed open of word file", Level.SEVERE);
                    doSetVersionFailed(null);
                    return true;
                }
            		
                // get number of verses in this version. Calculate it from the size of the verse file
                try {
                    // Records are 12 bytes in the new verse format and 8 in the old one, less one.
                    // Example: an old-format file of 96000 bytes gives 12000-1 = 11999. This must
                    // run before readBookNames, which writes nbrVerses as the chapToVerse
                    // sentinel.
                    nbrVerses = (int)(verseFile.length() / (bNewVerseFormat ? 12 : 8)) - 1;
        			if (readBookNames(version)) {
        	            doSetVersionFailed(null);
        	            return true;
        	        }
         			// Adds each book name with its zero-based index; entries for the same name
         			// overwrite earlier ones.
         			for (int i = 0; i < book.length; i++) {
						bookToInx.put(book[i], i);
					}
                } catch (IOException e) {
                    BART.debug(BART.class.getName() + " setVersion", "***** IOException: in reading btcctv " + e.getMessage(), Level.SEVERE);
                    doSetVersionFailed(null);
                    return true;
                }
                if (mainView != null) {
					mainView.changedFontSize = true;
					mainView.rebuildingFiles = false;
					// Either setPaints or getStyles returning true marks the view for rebuilding.
					if (mainView.textStyle.setPaints(this)) {
						mainView.rebuildingFiles = true;
					} else if (mainView.textStyle.getStyles(this))
						mainView.rebuildingFiles = true;
					mainView.textStyle.setGlossStyle(this);
					mainView.setGaps();
					// A book version restores its saved reference, or its first verse when the
					// reference is missing or invalid.
					if (bBook) {
						mainView.curBookStr = version;
						if (BART.currRefArray.containsKey(version)) {
							int v = getVerseFromRef(BART.currRefArray.get(version));
							Verse vcache;
							if (v < 0) // bad reference, take the start of the book
								vcache = Verse.getVerseFromCache(this, 0);
							else
								vcache = Verse.getVerseFromCache(this, v);
							mainView.curChap = vcache.ch;
							mainView.curVerse = vcache.vs;
						} else {
							Verse vcache = Verse.getVerseFromCache(this, 0);
							mainView.curChap = vcache.ch;
							mainView.curVerse = vcache.vs;
						}
					} else {
            		 	// find the current reference in this version
						int v = getVerseFromRef(mainView.curBookStr, mainView.curChap,
								mainView.curVerse);
						if (v >= 0) {
							Verse vcache = Verse.getVerseFromCache(this, v);
							if (!mainView.curBookStr.equals(book[vcache.bk - 1]))
								BART.debug("setVersion", "Reference has changed from " + mainView.curBookStr
												+ " " + mainView.curChap + ":" + mainView.curVerse + " to "
												+ book[vcache.bk - 1] + " " + (int) vcache.ch + ":" + (int) vcache.vs,
										Level.WARNING);
							mainView.curBookStr = book[vcache.bk - 1];
                			mainView.curChap = vcache.ch;
                			mainView.curVerse = vcache.vs;
                		} else if (BART.currRefArray.containsKey(version)) {
                			v = getVerseFromRef(BART.currRefArray.get(version));
                			if (v < 0) { // take the beginning of the book
                				mainView.curBookStr = book[0];
                				mainView.curChap = 1;
                				mainView.curVerse = 1;
                			} else {
                				Verse vcache = Verse.getVerseFromCache(this, v);
                				mainView.curBookStr = book[vcache.bk-1];
                				mainView.curChap = vcache.ch;
                				mainView.curVerse = vcache.vs;                					
                			}
                		}
                	}
                	// The version selector is refreshed only when this view is the one last
                	// touched.
                	mainView.setVerse = true;
                	TitleBar.titleRef.setButtonText("", this);
            		if (mainView.bMainWindow == BART.bLastTouchedMain)
            			BART.titleBar.setVersionSelector(version);
                	if (mainView.bMainWindow) {
                		if (BART.borderLayout != null)
                			BART.borderLayout.setBorder(this);
                		else
                			BART.msg("setVersion borderLayout is null");
                	} else {
                		if (BART.borderLayoutLower != null)
                			BART.borderLayoutLower.setBorder(this);
                		else
                			BART.msg("setVersion borderLayoutLower is null");
                	}
                	mainView.reDraw();
                } 

        		// GJU is the only name that turns references off.
        		bNoRefs = version.equals("GJU") ? true : false;
        		
            	bHasSplashScreen = (new File(versionRoot, version+"splashScreen.png")).exists();
            	// The splash screen is shown only for a version not yet opened in this session;
            	// errors while showing it are only logged.
            	if (bHasSplashScreen && !BART.versionOpenedMap.containsKey(version))
            		try {
            			showSplashScreen();
            		} catch (Throwable e) {
            			BART.debug("BART Version", "setVersion Exception showing splash screen: " + e, Level.WARNING);            			
            		}

            	bReturn = false;
            } else {
                BART.debug(BART.class.getName() + " setVersion", "Error: in setVersion, could not open version " + version, Level.SEVERE);

	            doSetVersionFailed(null);
            }
        } else { // no versions to open
            BART.debug(BART.class.getName() + " setVersion", "No versions to open", Level.WARNING);
            bReturn = true;
            if (mainView != null)
            	mainView.rebuildingFiles = true;
        }

        return bReturn;
    }

	public void openGlossLangFiles() {
		// Previous other-language handles are closed first, and close errors are ignored.
		try {
			if (glosOtherLangFile != null)
				glosOtherLangFile.close();
			if (glosOtherLangOfstFile != null)
				glosOtherLangOfstFile.close();
		} 
		catch (IOException e) {
		}

		// English is the base gloss, so no extra files are needed.
		if (glosLang.equals("English")) {
			glosOtherLangFile = null;
			glosOtherLangOfstFile = null;
		} else {
			// The folder is found by the gloss file name itself. If either file is missing, the
			// user is warned, the view is marked for rebuilding and a download starts.
			File versionFolder = BART.BARTActivity.getVersionFolder(version+"Glos"+glosLang);
			glosOtherLangFile = BART.openRandom(versionFolder, version+"Glos"+glosLang, "r");
			glosOtherLangOfstFile = BART.openRandom(versionFolder, version+"Glos"+glosLang+"Ofst", "r");
			if (glosOtherLangFile == null || glosOtherLangOfstFile == null) { // Not found, need to download
	    		BART.alert("Choose Gloss Language","Please note that glosses in languages other than English are still under development.");
	    		if (mainView != null)
	    			mainView.rebuildingFiles = true;
				downloadGlossFile(this);
			}
		}
	}
	

	/**
	 * BART.downloadingGloss blocks a second download while one is running; the log line above is
	 * written even when the request is skipped.
	 */
	public void downloadGlossFile(Version version) {
        BART.debug(BART.class.getName() + " downloadGlossFile", "Gloss for "+glosLang+" not in download queue. Adding...", Level.INFO);
		if (!BART.downloadingGloss) {
	        BART.debug(BART.class.getName() + " downloadGloss", "Downloading gloss for "+glosLang, Level.INFO);
	        BART.downloadingGloss = true;
	        // The archive address is built from BART.secure and glosLang, and the archive is named
	        // HEBGlos plus the language.
	        String hebGlossUrl = "http"+BART.secure+"://downloads.example/HebrewInterlinear/"+
	        		glosLang+"Glosses/HEBGlos"+glosLang+".zip";
	        DownloadFile downloadFile = new DownloadFile();
	        // The download is tagged with the given version's name and root, so the archive lands
	        // with that version.
	        downloadFile.versionName = version.version;
	        downloadFile.versionRoot = version.versionRoot;
	        downloadFile.execute(hebGlossUrl, "HEBGlos"+glosLang+".zip", glosLang+" gloss", "gloss");
		}
	}

    /**
     * Read the BTCCTV file: the number of books, the book to chapter table, the chapter to verse
     * table and, when present, the book names and their references.
     *
     * @return true if there is an error. return false if everything works
     */
    boolean readBookNames(String version) {

    	// File layout: a short book count, count+1 shorts for bookToChap, a short chapter count n,
    	// and n+1 ints for chapToVerse. Example: two books means three shorts follow the count.
    	// All values are big-endian, as RandomAccessFile reads them.
    	String btccctvV = version+"BTCCTV";
    	
    	RandomAccessFile btcctv = BART.openRandom(versionRoot, btccctvV, "r");
    	if (btcctv == null) {
    		BART.debug(BART.class.getName() + " readBookNames", "***** Error: Failed open of version. Could not open btcctv file", Level.SEVERE);
    		return true;
    	}

        bookNameMap = new HashMap<>();
        bookAbbrMap = new HashMap<>();
        	
        try {
            nbrBooks = btcctv.readShort();
            bookToChap = new int[nbrBooks + 1];
            for (int i = 0; i <= nbrBooks; i++)
                bookToChap[i] = btcctv.readShort();
            int vBS = btcctv.readShort();
            chapToVerse = new int[vBS + 1];
            for (int i = 0; i <= vBS; i++)
                chapToVerse[i] = btcctv.readInt();
            // The last chapToVerse entry is overwritten with nbrVerses, so the end check in
            // absVerseToBook and absVerseToAbsChap covers the whole file.
            chapToVerse[vBS] = nbrVerses; // at the end of all valid chapters we add the nbr of verses in the Bible file
            
            refBook = new HashMap<>(); // mapping from book references like JAS to references

            // Optional tail: the book count repeated, then one UTF name per book. It may be
            // followed by per-book records of name, abbreviation length, abbreviation, short
            // length, short name, long length and long name.
            if (btcctv.getFilePointer() < btcctv.length()) {
                // A repeated count that differs closes the version and nulls verseFile before
                // failing.
                if (nbrBooks != btcctv.readShort()) {
                    BART.debug(BART.class.getName() + " readBookNames", "***** Error in BTCCTV file for version " + version, Level.SEVERE);
                    closeVersion();
                    btcctv.close();
                    verseFile = null;
                    return true;
				}
                book = new String[nbrBooks];
                for (int i = 0; i < nbrBooks; i++)
                    book[i] = btcctv.readUTF();

                if (btcctv.getFilePointer() < btcctv.length()) {
	                int i = 0;
	                // Get all of the book references and compare them to the book names.
	                for (String expectedBook : book) {
	                	String book = btcctv.readUTF();
	                	int abbrLength = btcctv.readInt();
	                	String abbr = btcctv.readUTF();
	                	int shortLength = btcctv.readInt();
	                	String shortName = btcctv.readUTF();
	                	// Abbreviation and short name both map to the same zero-based index; i
	                	// advances once per book.
	                	bookAbbrMap.put(abbr,i);
	                	bookNameMap.put(shortName,i++);
	                	int booklLength = btcctv.readInt();
	                	btcctv.readUTF(); // long name
	                	BART.debug(BART.class.getName() + " readBookNames", "book " + book + " abbr=" + abbrLength + " \"" + abbr + "\" short=" + shortLength + " \"" + shortName + "\" long=" + booklLength + " \"" + booklLength + "\"", Level.INFO);
	                	if (!book.equals(expectedBook))
	                		BART.debug(BART.class.getName() + " readBookNames", "***** Error in reading btcctv for book names; book " + book + " does not match " + expectedBook, Level.SEVERE);
	                	
	                    // -1 means no length, so the Reference uses the abbreviation length when
	                    // abbreviations are enabled, otherwise the short-name length. A book with
	                    // neither gets no entry.
	                    if (bUseAbbrForBookNames && abbrLength != -1) {
	                        refBook.put(book.toUpperCase(), new Reference(abbrLength, this));
	                    } else if (shortLength != -1) {
	                    	refBook.put(book.toUpperCase(), new Reference(shortLength, this));
	                	}
	                }
                }
                // Long names always come from the built-in table when names are read from the
                // file.
                longBookName = BARTData.longBookNameNor;
            } else {
                // No book names in the file, use the built in names
                book = new String[nbrBooks];
                longBookName = new String[nbrBooks];
                // Without names in the file, HEB takes the first nbrBooks built-in names and GNT
                // takes them from offset 39. Any other version uses the built-in arrays
                // themselves.
                if ("HEB".equals(version)) {
                	for (int i = 0; i < nbrBooks; i++) {
                		book[i] = BARTData.bookNor[i];
                		longBookName[i] = BARTData.longBookNameNor[i]; 
                	}
                } else if ("GNT".equals(version)) {
                	for (int i = 0; i < nbrBooks; i++) {
                		book[i] = BARTData.bookNor[i+39]; //Move NT names up to the first 27
                		longBookName[i] = BARTData.longBookNameNor[i+39];
                	}                	
                } else {
                	book = BARTData.bookNor;
                	longBookName = BARTData.longBookNameNor;
                }
            }
            btcctv.close();
        } catch (IOException e) {
            // Any read error closes the file and fails the open.
            BART.debug(BART.class.getName() + " readBookNames", "***** IOException: in reading hdrFile " + e.getMessage(), Level.SEVERE);
            try {
                btcctv.close();
            } catch (IOException e2) {
            }
            return true;
        }
        // A book version must hold exactly one name, which becomes the version name. Otherwise
        // only a message is shown, and the result is still false.
        if (bBook) { // This is a book, its only book name is the version name
    		if (book.length == 1)
    			book[0] = version;
    		else
    			BART.msg("Error: Book contains " + book.length + "books");
    	}
        return false;
    }

	void showSplashScreen() {
		File splashScreenF = new File(versionRoot, version+"splashScreen.png");
		if (splashScreenF.exists()) {
			// Recording the version here is what stops setVersion from showing this splash screen
			// again.
			BART.versionOpenedMap.put(version, true);
        	SplashScreen.splashScreenFile = splashScreenF;
        	SplashScreen.splashScreenDelay = splashScreenDelay;
        	SplashScreen.splashScreenClickToDismiss = splashScreenClickToDismiss;
        	splashScreenF = new File(versionRoot, version+"splashScreenLandscape.png");
        	// The landscape image replaces the portrait one only when the view is wider than tall
        	// and the file exists.
        	if (BART.viewWidth > BART.viewHeight && splashScreenF.exists())
        		SplashScreen.splashScreenFile = splashScreenF;
        	if (SplashScreen.splashScreenFile != null) {
    			// Settings pass to the SplashScreen activity through its static fields, set just
    			// above.
    			Intent intent = new Intent(BART.BARTActivity, SplashScreen.class);
    			BART.BARTActivity.startActivity(intent);
        	}
		}
	}

	void doSetVersionFailed(String failMsg) {
		// Closes the files, clears verseFile, the flag closeVersion checks, and marks the view for rebuilding. With
		// no version list it fetches updates instead of alerting; a null failMsg uses the
		// localized could_not_open text.
		closeVersion();
		verseFile = null;
		if (mainView != null)
			mainView.rebuildingFiles = true;
		// The title bar's selector is refreshed with the current version name even though the open
		// failed.
		BART.titleBar.setVersionSelector(version);
		if (BART.versionName.length == 0)
			(new GetUpdates()).execute(); // Pull down the new version list.
		else
			BART.alert(BART.appName, failMsg == null ? Strings.getString("could_not_open", version) : failMsg);
	}

	public void initBookNameMap() {
		// Runs at most once per map: an already filled map, or reference names loaded for the
		// view's version, ends the call early.
		if (!bookNameMap.isEmpty())
			return; // Already initialized
		if (mainView != null && mainView.version.refBook != null 
				&& mainView.version.refBook.size() > 0)
			return; // Use the refBook
		// HEB and GNT get the 66 built-in names in lower case, mapped to zero-based indexes 0 to
		// 65.
		if ("HEB".equals(version) || "GNT".equals(version)) { 
			for (int i = 0; i < 66; i++) {
				bookNameMap.put(BARTData.bookNor[i].toLowerCase(), i);
			}
		} else { // Arabic script book names
			// Other versions get a fixed set of Arabic-script keys mapped to zero-based book
			// indexes; several keys can share one index.
			bookNameMap.put("\u0632\u0628\u064F\u0648\u0631", 18); // Psalms
			bookNameMap.put("\u0645\u062A\u0651\u06CC", 40);
			bookNameMap.put("\u0645\u062A\u064A", 40);
			bookNameMap.put("\u0645\u0631\u0642\u0633", 41);
			bookNameMap.put("\u0644\u064F\u0648\u0642\u0627", 42);
			bookNameMap.put("\u0644\u0648\u0642\u0627", 42);
			bookNameMap.put("\u06CC\u064F\u0648\u062D\u0646\u0651\u0627", 43);
			bookNameMap.put("\u064A\u0648\u062D\u0646\u0627", 43);
			bookNameMap.put("\u0627\u064E\u0639\u0645\u0627\u0644", 44);
			bookNameMap.put("-\u06A9\u064F\u0631\u0650\u0646\u062A\u06BE\u0650\u06CC\u0648\u06BA", 46);
		}
	}


    /**
     * Instance shortcuts that pass this version to the static Verse and Word helpers, which own
     * both caches.
     */
    public Verse getVerseFromCache(int v) {
		return Verse.getVerseFromCache(this, v);
	}


	public void flushVerseCache() {
		Verse.flushVerseCache(this);
	} 


    public Word getWordFromCache(int v, int w) {
		return Word.getWordFromCache(this, v, w);
	}


	public String getStrippedWord(long v) {
		return Word.getStrippedWord(this, v);
	}


	public int getStrippedWordInx(long w) {
		return Word.getStrippedWordInx(this, w);
	}


	public String getFullWord(Word word) {
		return Word.getFullWord(this, word);
	}


	public String getStrippedWordExceptHEB(long w) {
		return Word.getStrippedWordExceptHEB(this, w);
	}


	/**
	 * Clears this version's word cache through Word, as setVersion does before opening.
	 */
	public void flushWordCache() {
		Word.flushWordCache(this);
	}
}
