package lksd.BART;

import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import java.io.File;
import java.util.logging.Level;

/**
 * Scrollable passage view. The y offset of translate (values[5]) is negative as content scrolls
 * up, and it is kept between the end bound and 0.
 */
public class MainView extends View {
	public Version version;
	public InterDisplay interDisplay;
	public TextStyle textStyle;
	public int totalHeight, wordLineHeight, glossLineHeight, strongsLineHeight, translitLineHeight;
	public int parseLineHeight, wordRootLineHeight, totalLineHeight;
    public Matrix translate;
    private Matrix animateStart;
    private Interpolator animateInterpolator;
    private long startTime;
    private long endTime;
    private float totalAnimDx;
    private float totalAnimDy;
    float endValue;
    public int curChap, curVerse;
    public String curBookStr;
    public boolean setVerse = true;
    public String ref;
    public boolean rebuildingFiles;
    public int marginTopBottom;
    public int bookHeight[];
    public int verseHeight[];
    public float percentExtraHeight;
    public float lastPercentExtraHeight;
    public boolean changedFontSize;  // used to indicate that a new scroll height needs calculated
    public int selectedWord;
    void setVerseHeights() {
       if (BART.bDebugInfo) BART.debug(BART.class.getName() + " setVerseHeights", "Resetting verse heights", Level.INFO);
       // Sized one past the counts. Each verse gets the same height totalLineHeight, and each book
       // gets totalLineHeight times its verse count.
       bookHeight = new int[version.nbrBooks + 1];      // initialize book heights
       verseHeight = new int[version.nbrVerses + 1];    // initialize verse heights
       wordLineHeight = textStyle.getLineHeight(0);
       // scale down the Noori text font in interlinear display with gloss
       if(version.bHasGloss && interDisplay.bDisplayInterlinear && interDisplay.bDisplayGloss) {
            // Scales by 3/4 with integer math, e.g. 40 becomes 30.
            if ("NooriAndroid.ttf".equals(version.fontFileName)) wordLineHeight = wordLineHeight * 3/4;
       }
       if(version.bHasGloss && interDisplay.bDisplayInterlinear && interDisplay.bDisplayGloss)
          glossLineHeight   = textStyle.getLineHeight(2);
       else
          glossLineHeight = 0;
       if(version.bFullParsing && interDisplay.bDisplayInterlinear && interDisplay.bDisplayTranslit)
       	translitLineHeight = textStyle.getLineHeight(9);
       else
       	translitLineHeight = 0;
       if(version.bFullParsing && interDisplay.bDisplayInterlinear && interDisplay.bDisplayStrongs)
          strongsLineHeight = textStyle.getLineHeight(10);
       else
          strongsLineHeight = 0;
       if(version.bFullParsing && interDisplay.bDisplayInterlinear && interDisplay.bDisplayParse)
          parseLineHeight = textStyle.getLineHeight(11);
       else
          parseLineHeight = 0;
       if(version.bFullParsing && interDisplay.bDisplayInterlinear && interDisplay.bDisplayWordRoot) {
          wordRootLineHeight = textStyle.getLineHeight(12);
       }
       else
          wordRootLineHeight = 0;
        totalLineHeight = wordLineHeight + glossLineHeight + translitLineHeight + strongsLineHeight + parseLineHeight + wordRootLineHeight;
        totalHeight = 0;
        for (int k = 0, book = 0; k < version.nbrVerses; k++) {
            verseHeight[k] = totalLineHeight;
            // Advances book while verse index k is at or past the first verse of the next book,
            // i.e. chapToVerse of that book's first chapter.
            while (k >= version.chapToVerse[version.bookToChap[book + 1]]) {    // advance to the book containing this verse
                book++;
                if (book >= version.bookToChap.length) {
                    if (BART.bDebugInfo)
                        BART.debug(BART.class.getName() + " setVerseHeights", "Calculating verse heights exceeded number of books", Level.INFO);
                    BART.alert(BART.appName, Strings.getString("serious_error", "1"));
                    System.exit(1);
                }
            }
            bookHeight[book] += totalLineHeight;  // increment book height
            totalHeight += totalLineHeight;       // increment total passage content height
        }
        // Cached words and verses were laid out with the old heights.
        version.flushWordCache();
        version.flushVerseCache();
        changedFontSize = false;
    }

	public String getCVNumber(int chap, int verse) {	// uses two numbers
		// A negative verse marks a range ending at chap. With chap 5 and verse -2, LTR gives "3-5"
		// and RTL gives "5-3".
		return (""
                + (version.bRTL ? (nbrToCorrectFormat(chap, version))
                + (verse < 0 ? ("-" + (nbrToCorrectFormat(chap + verse, version))) : "")
                :
                (verse < 0 ? (nbrToCorrectFormat(chap + verse, version)) + "-" : "")
                + (nbrToCorrectFormat(chap, version)))
                + ("")
        );
	}
    public static String nbrToCorrectFormat(int nbr, Version vers) {
        if(BART.bDisplayEnglishBookNames) return ""+nbr;

        if("Perso-Arabic".equals(vers.verseNumbering))
        {
            // Digits are built right to left by prepending, indexing the 10-char table by digit
            // value. nbr must be non-negative, or charAt gets a negative index. 0 gives one char.
            String str = ""+"\u06f0\u06f1\u06f2\u06f3\u06f4\u06f5\u06f6\u06f7\u06f8\u06f9".charAt(nbr%10);
            while((nbr /= 10) > 0)
                str = "\u06f0\u06f1\u06f2\u06f3\u06f4\u06f5\u06f6\u06f7\u06f8\u06f9".charAt(nbr%10) + str;
            return str;
        }
        else if("Eastern-Arabic".equals(vers.verseNumbering))
        {
            String str = ""+"\u06f0\u06f1\u06f2\u06f3\u0664\u0665\u0666\u06f7\u06f8\u06f9".charAt(nbr%10);
            while((nbr /= 10) > 0)
                str = "\u06f0\u06f1\u06f2\u06f3\u0664\u0665\u0666\u06f7\u06f8\u06f9".charAt(nbr%10) + str;
            return str;
        }
        else if("Pakistani".equals(vers.verseNumbering))
        {
            String str = ""+"\u06f0\u06f1\u06f2\u06f3\u06f4\u06f5\u0666\u06f7\u06f8\u06f9".charAt(nbr%10);
            while((nbr /= 10) > 0)
                str = "\u06f0\u06f1\u06f2\u06f3\u06f4\u06f5\u0666\u06f7\u06f8\u06f9".charAt(nbr%10) + str;
            return str;
        }
        else
            return "" + nbr;
    }
    public boolean tryGoToRef(String bookStr, int chap, int vers)
    {
        if(version.getVerseFromRef(bookStr, chap, vers) < 0)
        {
            // A reference missing from HEB or GNT switches to the other one if installed. The
            // reference is not rechecked in the new version.
            if(version.version.equals("HEB") || version.version.equals("GNT"))
            {
                if(!BARTData.isBibleBookAbbreviation(bookStr))
                    return false;
                if(version.version.equals("HEB"))
                {
                    if(BART.versionExists("GNT"))
                    {
                        version.closeVersion();
                        version.version = "GNT";
                    }
                    else
                        return false;
                }
                else
                {
                    if(BART.versionExists("HEB"))
                    {
                        version.closeVersion();
                        version.version = "HEB";
                    }
                    else
                        return false;
                }
                version.setVersion();
            }
            else
                return false;
        }
        curBookStr = bookStr;
        curChap = chap;
        curVerse = vers;
        setVerse = true;
        percentExtraHeight = 0;

        return true;
    }
	public void onMove(float dx, float dy) {
        translate.postTranslate(dx, dy);
        // translate is already moved. Without heights the offset cannot be clamped, so only a
        // rebuild is flagged.
        if(bookHeight == null || verseHeight == null)
        {
            rebuildingFiles = true;
            return;
        }
 
        // Matrix.getValues needs at least 9 entries; index 5 is the y translation.
        float[] values = new float[12];
        translate.getValues(values);
        if(dy > 0) {   // move up (forward in text)
        	if( dy > 2000) {
        		if(BART.bDebugInfo) BART.debug(BART.class.getName() + " onMove", "***** Error: onMove dy > 2000", Level.SEVERE);
        		return;
        	}
        	int firstVerse = getVsAtPosn((int)-values[5]);
            int oldyoffset = -(int) values[5] - getPosnOfVerse(firstVerse);
        	int newTop = getVsAtPosn((int)(dy - values[5]));
            for( ; newTop >= 0 && dy > 0; newTop--) {
            	dy -= getVerseWordPosns(newTop, 0);
            }
            // Rebuilds the offset from firstVerse plus its in-verse offset, so the same verse
            // stays at the top if the calls above moved verse positions.
            values[5] = -getPosnOfVerse(firstVerse) - oldyoffset;
            // The top of the content can't move below the view top.
            if(values[5] > 0) {	 // moved past beginning
            	if(BART.bDebugInfo) BART.debug(BART.class.getName() + " onMove", "Move past beginning, resetting", Level.INFO);
            	values[5] = 0;
            }
        } else {     // move down (backward in text)
        	// Lower bound on the y offset. With totalHeight 5000, view height 1000 and margin 20
        	// it is -5000+1000-10-40 = -4050.
        	if(values[5] < - totalHeight + getHeight() - 10 - marginTopBottom*2 ) {
        		if(BART.bDebugInfo) BART.debug(BART.class.getName() + " onMove", "Move past end, resetting", Level.INFO);
        		values[5] = - totalHeight + getHeight() - 10 - marginTopBottom*2 ;  // allow some space from end
        	}
        }
        translate.setValues(values);
		if(BART.bDebugInfo) BART.debug(BART.class.getName() + " onMove", "Calling redraw", Level.INFO);
        reDraw();
    }

	public void onAnimateMove(float dx, float dy, long duration) {
        // Snapshot is the base for every animation step.
        animateStart = new Matrix(translate);
        float[] values = new float[12];
        translate.getValues(values);
        values[5] += dy;
      	endValue = values[5];
		if(animateInterpolator == null) {
			animateInterpolator = new AccelerateDecelerateInterpolator();
		}
		startTime = System.currentTimeMillis();
		endTime = startTime + duration;
    	totalAnimDx = dx;
    	totalAnimDy = dy;
		percentExtraHeight = 0;
		post(this::onAnimateStep);
    }

    private void onAnimateStep() {
		long curTime = System.currentTimeMillis();
		// With zero duration this divides by zero and gives NaN or Infinity; both fail the < 1
		// test, so the animation ends in one step.
		float percentTime = (float)(curTime - startTime) / (float)(endTime - startTime);
		float percentDistance = animateInterpolator.getInterpolation(percentTime);
		float dx = totalAnimDx * percentDistance;
		float dy = totalAnimDy * percentDistance;
		
		if(BART.bDebugInfo) BART.debug(BART.class.getName() + " onAnimateStep", "version="+version.version+" percentTime="+percentTime+" percentDistance="+percentDistance, Level.INFO);

		if(percentTime < 1.0f) {
           // Every step restarts from the snapshot and applies a fraction of the total distance,
           // so steps do not add up.
           translate.set(animateStart);
			onMove(dx, dy);
			post(this::onAnimateStep);
		} else {
			// We're done, move to the final vertical position.
			dy = totalAnimDy;
           translate.set(animateStart);
			onMove(dx, dy);
		}
	}

    public void changeGlossLanguage() {
        version.openGlossLangFiles();
        if(version.glosLang.equals("Urdu"))
            textStyle.setGlossStyle(version);
        else
            textStyle.setGlossStyle(version);
        setVerse = true;
        // Captured before the first redraw, which runs with changedFontSize set, then restored for
        // the second.
        float temp = lastPercentExtraHeight;
        changedFontSize = true;
        reDraw();
        percentExtraHeight = temp;
        reDraw();
        BART.currentHebrewGlossLanguage = version.glosLang;
        BART.WriteOptions();
    }
	public void changeVersion(boolean increment) {
		int i;
        // An unknown version leaves i at length. Incrementing wraps it to 0, and decrementing
        // gives the last entry.
        for(i = 0; i < BART.versionName.length && ! BART.versionName[i].equals(version.version); i++);
        if(increment) {
            if(i < BART.versionName.length - 1) i++;    // increment version
            else i = 0;
        }
        else {
            if(i > 0) i--;                              // decrement version
            else i = BART.versionName.length - 1;
        }
		// Fails only when versionName is empty.
		if(i >= 0 && i < BART.versionName.length) {
			BART.debug(BART.class.getName() + " changeVersion", "version="+version.version+" going to version="+ BART.versionName[i], Level.INFO);

            // Saved before version.version changes, so the position is stored against the old
            // version.
            BART.saveCurrentPosn();
            version.version = BART.versionName[i];
            version.setVersion();
            BART.navigationBar.setIcons(version.bBook);
            selectedWord = -1;
            BART.WriteOptions();
            TitleBar.titleRef.setText(ref);
		}
	}
    public void downloadFont(String fontName) {
        if(fontName == null) return;
        // Strips the suffix to get the base name. "NooriAndroid.ttf" loses 11 chars and becomes
        // "Noori"; any other name loses a 4-char extension, so "Abc.ttf" becomes "Abc". A name
        // shorter than 4 chars throws.
        fontName = fontName.endsWith("Android.ttf") ? fontName.substring(0, fontName.length() - 11) : fontName.substring(0, fontName.length() - 4);

        rebuildingFiles = true;
    	boolean nbrFound = false;
    	// Duplicates are not queued twice. rebuildingFiles is set even when the font is already
    	// queued.
    	for(int i = 0; i < BART.fontDownloadQueue.size(); i++) {
    		if(fontName.equals(BART.fontDownloadQueue.get(i))) {
    			nbrFound = true;
    			break;
    		}
    	}
    	if(!nbrFound) {
	    	BART.debug(BART.class.getName() + " downloadFont", "Font " + fontName + " not in download queue. Adding...", Level.INFO);
	    	BART.fontDownloadQueue.add(fontName);
    	} else {
    		BART.debug(BART.class.getName() + " downloadFont", "Font " + fontName + " is already in download queue", Level.INFO);
    		return;
    	}
		// Only one download is started at a time.
		if(! BART.downloadingFont) {
			BART.debug(BART.class.getName() + " downloadFont", "Downloading font " + fontName, Level.INFO);
	    	BART.downloadingFont = true;
			
			String url = BART.BARTActivity.appUrl + fontName + "Android.zip";
			DownloadFile task = new DownloadFile();
			task.versionName = version.version;
            task.versionRoot = version.versionRoot;
			task.execute(new String[]{url, fontName + "Android.zip", fontName + " font", "font"});
		}
    }
    public boolean loadInterfaceFont() {
        // Searches only when no font is set and the file name is non-empty. If several storage
        // dirs hold the file, the last one wins.
        if(version.interfaceFont == null && !("".equals(version.interfaceFontFileName))) {
            boolean fontFound = false;
            for (String aSecStgeAryList : BART.secStgeAryList) {
                try {
                    File fL = new File(aSecStgeAryList, version.interfaceFontFileName);
                    if (fL.exists()) {
                        if (BART.bDebugInfo) BART.debug("Found " + version.interfaceFontFileName + " font");
                        version.interfaceFont = fL;
                        fontFound = true;
                    }
                } catch (Exception e) {
                    BART.msg("Exception loading interface font");
                    BART.debug(BART.class.getName() + " loadInterfaceFont", "Exception: Loading font " + version.interfaceFontFileName + ". Accessing " + aSecStgeAryList + " : " + e, Level.WARNING);
                }
            }
            if(!fontFound) {
                BART.debug(BART.class.getName() + " loadInterfaceFont", "Can't load font " + version.interfaceFontFileName + ". Trying download.", Level.WARNING);
                downloadFont(version.interfaceFontFileName);
                rebuildingFiles = true;
                // True only when a download was requested.
                return true;
            }
        }
        return false;
    }
}
