package lksd.BART;

import android.app.Activity;
import android.graphics.Color;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * Settings are static so every view shares one copy, and ReadOptions restores them.
 */
public class BART extends Activity {

	public static String appName;

	public static Map <String, InterDisplay> interDisplayMap = new HashMap <String, InterDisplay>();
	public static MainView mainView;
	public static MainView mainViewLower;
	public static PlayerBar playerBar;
	public static RelativeLayout mainDrawerView;

	public static boolean bFullScreen = false;
	public static boolean bAllVersions = false;
	public static boolean bAltAudio = true;
	public static boolean bDisplayNavigation = false;
	public static boolean bDisplayPlayer = false;
	public static boolean bSettingPositions = false;
	public static boolean bEnableSettingPositionsSetting = false;
	public static boolean bJustifyText = false;
	public static String additionalVersions = "";
	public static boolean bPlayNextChapterAutomatically = true;
	public static boolean BlueToothAvailable = true;
	public boolean appCrashed;

	public static float verseListScaleFactor = 1;
	public static int flingVersionChangeSpeed = 500;

	public static boolean bSplitLayout = true;
	public static int splitterSize = 8;

	public static File root;
	public static float splitPercent = 0.5f;

	public static int playerSpeed = 3;
	public static String playerHighlightMode = "verse";

	public static String lastSearchArg = "";
	public static boolean bIgnoreDiacritics = true;
	public static String searchRange = "All";

	public static boolean bDisplayEnglishBookNames = false;
	public static boolean bFixedVerseListHeights = true;

	public static boolean bPlayOne = false;
	public static boolean bSyncVerse = true;
	public static boolean bKeepPlayingInBackground = false;
	public static boolean bKeepAwakeWhilePlaying = false;
	public static boolean bUsingVersionFileManagement;
	public static boolean bMoveDownloadsToPermanentStorageOnSDCard;

	public static Map <Integer, Boolean> wordHiliteMap = new HashMap <Integer, Boolean>();
	public static int searchNbrWordsInPhrase = 1;

	public static String currentHebrewGlossLanguage = "English";

	public static Map <String, Float> mScaleFactorArray = new HashMap <String, Float>();
	public static Map <String, String> currRefArray = new HashMap <String, String>();

	public static Map <String, ArrayList> tagList = new HashMap <String, ArrayList>();
	public static String currentList = "";

	public static String lastSearchVersion = "";

	// Share image parameters
	public static float ShareImageTextScaleFactor = 1.0f;
	public static float ShareImageLineHeightScaleFactor = 0.5f;
	public static int  ShareImageTextColor = Color.BLACK;
	public static boolean ShareImageTextShadow = false;
	public static int  ShareImageTextShadowColor = Color.BLACK;
	public static boolean ShareImageTextCentered = false;
	public static int  ShareImageTextLeftMargin = 0;
	public static int  ShareImageTextRightMargin = 0;
	public static int  ShareImageTextVerticalOfst = 0;
	public static float ShareImageRefScaleFactor = 1.0f;
	public static int  ShareImageRefTextColor = Color.BLACK;
	public static boolean ShareImageRefShadow = false;
	public static int  ShareImageRefShadowColor = Color.BLACK;
	public static int  ShareImageRefXPosn = -1;
	public static int  ShareImageRefYPosn = -1;
	public static boolean bShareImageUseBorder = true;
	public static int  ShareImageBkgdColor = Color.BLACK;
	public static int  ShareImageTargetWidth = 1024;
	public static String ShareImageBkgdImagePath = "";


	public static float mDisplayDensity = 1;

	public static String versionName[] = new String[0];

	public static String bookmarkBook[] = new String[10];
	public static int bookmarkChap[] = new int[10];
	public static int bookmarkVerse[] = new int[10];

	public static String lastUpdateDate;
	public static boolean bPlayTwoWindowsAlternating = true;

	public static boolean bBackToPreviousPosition = true;
	public static boolean bLongBackToHistoryList = false;
	public static boolean bBookApp = false;
	public static NavigationBar navigationBar;

	public static boolean bEditingText = false;

	public static boolean bDebugInfo = true;
	public static boolean bDebugLog = true;


	/**
	 * Resets every setting to its default and then overlays whatever keys the options file holds,
	 * line by line in file order. Keys missing from the file keep the defaults. mainView,
	 * mainViewLower, navigationBar, root and appName must be set before this runs.
	 */
	void ReadOptions() {

		mainView.curBookStr = bBookApp ? "" : "Mat";
		mainView.curChap = 1;
		mainView.curVerse = 1;

		// These defaults differ from the field initialisers (split layout off, debug info off). A
		// fresh read always starts from these values.
		bSplitLayout = false;
		splitPercent = 0.5f;

		bPlayOne = false;
		bSyncVerse = true;

		bKeepPlayingInBackground = false;
		bKeepAwakeWhilePlaying = false;
		bDisplayPlayer = Strings.getString("DisplayPlayerBar").equals("true");
		bDisplayNavigation = true;
		bSettingPositions = false;
		bJustifyText = false;
		
		// appName must be non-null here. A name starting with "BART" defaults to the Plain theme
		// and any other name to Greens.
		Theme.colorTheme = appName.startsWith("BART") ? "Plain" : "Greens";	// default color theme
		Theme.setColorTheme(Theme.colorTheme);

		lastSearchArg = "";
		bIgnoreDiacritics = true;
		searchRange = "All";

		bDisplayEnglishBookNames = false;
		bFixedVerseListHeights = true;

		bDebugInfo = false;

		bAllVersions = false;
		additionalVersions = "";
		// With a display density of 2, both text and verse list scale default to 3.0.
		mainView.mScaleFactor = mDisplayDensity * 1.5f;
		verseListScaleFactor = mainView.mScaleFactor;
		flingVersionChangeSpeed = 500;

		mainView.version.version = "";
		bBackToPreviousPosition = true;
		bLongBackToHistoryList = false;


		versionName = new String[0];

		searchNbrWordsInPhrase = 1;
		lastSearchVersion = "";

		bPlayNextChapterAutomatically = true;

		currentHebrewGlossLanguage = "English";

		// reset Share image parameters
		ShareImageTextScaleFactor = 1.0f;
		ShareImageLineHeightScaleFactor = 0.5f;
		ShareImageTextColor = Color.BLACK;
		ShareImageTextShadow = false;
		ShareImageTextShadowColor = Color.BLACK;
		ShareImageTextCentered = false;
		ShareImageTextLeftMargin = 0;
		ShareImageTextRightMargin = 0;
		ShareImageTextVerticalOfst = 0;
		ShareImageRefScaleFactor = 1.0f;
		ShareImageRefTextColor = Color.BLACK;
		ShareImageRefShadow = false;
		ShareImageRefShadowColor = Color.BLACK;
		ShareImageRefXPosn = -1;
		ShareImageRefYPosn = -1;
		bShareImageUseBorder = true;
		ShareImageBkgdColor = Color.BLACK;
		ShareImageTargetWidth = 1024;
		ShareImageBkgdImagePath = "";

		// All 10 bookmark slots start at the first verse so an unread slot is never null.
		for (int i=0; i<10; i++) {
			bookmarkBook[i] = bBookApp ? "" : "Mat";
			bookmarkChap[i] = 1;
			bookmarkVerse[i] = 1;
		}
		lastUpdateDate = "";

		debug(BART.class.getName()+" ReadOptions", "ReadOptions", Level.INFO);
		// The file is named after the app, e.g. "BART.opt" under root.
		File optionsFile = new File(root, appName+".opt");

		// set when a tag list or search list has been written from the options file
		boolean bVerseListsWritten = false;

		if (optionsFile.exists()) {
			try {
				InputStream in = new FileInputStream(optionsFile);
				BufferedReader b = new BufferedReader(new InputStreamReader(in));

				String str;
				while ((str = b.readLine()) != null) {
					if (str.startsWith("VersionNames=")) {
						versionName = str.substring(13).split(",");
						verifyVersions();
					} else if (str.startsWith("Version=")) {
						mainView.version.version = str.substring(8);
						// The file must list VersionNames= before Version=, because versionName is
						// reset to empty above and an empty list blanks the version read here.
						if (versionName == null || versionName.length == 0)
							mainView.version.version = "";
					} else if (str.startsWith("VersionLower=")) {
						mainViewLower.version.version = str.substring(13);
						if (versionName == null || versionName.length == 0)
							mainViewLower.version.version = "";
					} else if (str.startsWith("AdditionalVersions=")) {
						additionalVersions = str.substring(19);
					} else if (str.startsWith("CurrentVerse=")) {
						try {
							String currString = str.substring(13);
							// The book code is taken as exactly three characters followed by a
							// separator. "Jhn 3:16" gives chapEnd 5, chapter "3" and verse "16". A
							// value of three characters or fewer resets to the start.
							if (currString.length() > 3) {
								mainView.curBookStr = currString.substring(0, 3);
								int chapEnd = currString.indexOf(":");
								if (chapEnd >= 0) {
									mainView.curChap = Integer.parseInt(currString.substring(4, chapEnd));
									mainView.curVerse = Integer.parseInt(currString.substring(chapEnd + 1));
								} else {
									mainView.curChap = 1;
									mainView.curVerse = 1;
								}
							} else {
								// In a book app the default book code is the version string.
								mainView.curBookStr = bBookApp ? mainView.version.version : "Mat";
								mainView.curChap = 1;
								mainView.curVerse = 1;
							}
						} catch (Throwable e) {  // catch uncaught java error
							debug(BART.class.getName()+" ReadOptions","Exception: in ReadOptions() " + e.getMessage(),Level.WARNING);
							mainView.curBookStr = bBookApp ? mainView.version.version : "Mat";
							mainView.curChap = 1;
							mainView.curVerse = 1;
						}
					} else if (str.startsWith("CurrentRef=")) {
						// The map is cleared first so entries from an earlier read never survive.
						// An empty value leaves it empty.
						currRefArray.clear();
						if (!"".equals(str.substring(11))) {
							// Values alternate key, value, so "a,b,c,d" stores a->b and c->d.
							String currRefArgs[] = str.substring(11, str.length()).split(",");
							for (int i=0; i<currRefArgs.length; i+=2)
								currRefArray.put(currRefArgs[i], currRefArgs[i+1]);
						}
					} else if (str.startsWith("SplitLayout=")) {
						// The offset is the length of the key including '=' ("SplitLayout=" is 12
						// characters). Only a value starting with "true" sets the flag, and
						// anything else clears it.
						bSplitLayout = str.startsWith("true", 12);
					} else if (str.startsWith("SplitPercent=")) {
						splitPercent = Float.valueOf(str.substring(13));
					} else if (str.startsWith("AllVersions=")) {
						// Only the four characters after '=' are compared.
						bAllVersions = str.substring(12, 16).equals("true");					
					} else if (str.startsWith("Show ")) {
						// "Show Mat inter para" keys "Mat" and turns on interlinear and
						// paragraphs. Unknown words are ignored and every flag starts false.
						String bookShortCode = str.substring(5,8);
						InterDisplay t = new InterDisplay(false);
						if (str.length() > 9) {
							String dispArgs[] = str.substring(9).split(" ");
							for (String arg: dispArgs) {
								switch (arg) {
								case "inter" :
									t.bDisplayInterlinear = true;
									break;
								case "para" :
									t.bDisplayParagraphs = true;
									break;
								case "intro" :
									t.bDisplayIntroductions = true;
									break;
								case "just" :
									t.bDisplayJustify = true;
									break;
								case "border" :
									t.bDisplayBorder = true;
									break;
								case "gloss" :
									t.bDisplayGloss = true;
									break;
								case "translit" :
									t.bDisplayTranslit = true;
									break;
								case "parse" :
									t.bDisplayParse = true;
									break;
								case "strongs" :
									t.bDisplayStrongs = true;
									break;
								case "root" :
									t.bDisplayWordRoot = true;
									break;
								}
							}
						}
						interDisplayMap.put(bookShortCode, t);
						
					} else if (
							str.startsWith("DisplayGloss=") ||
							str.startsWith("DisplayTranslit=") ||
							str.startsWith("DisplayStrongs=") ||
							str.startsWith("DisplayParse=") ||
							str.startsWith("DisplayWordRoot=") ||
							str.startsWith("DisplayBorder=") ||
							str.startsWith("DisplayIntroductions=") ||
							str.startsWith("DisplayParagraphs=") ||
							str.startsWith("JustifyText=")
							
							) {			// ignored
					} else if (str.startsWith("DisplayNavigation=")) {
						bDisplayNavigation = str.startsWith("true", 18);
					} else if (str.startsWith("DisplayPlayer=")) {
						bDisplayPlayer = str.startsWith("true", 14);
					} else if (str.startsWith("DisplayEnglishBookNames=")) {
						bDisplayEnglishBookNames = str.startsWith("true", 24);
					} else if (str.startsWith("FixedVerseListHeights=")) {         // ignore
					} else if (str.startsWith("DebugInfo=")) {
						bDebugInfo = str.startsWith("true", 10);
					} else if (str.startsWith("DebugLog=")) {
						bDebugLog = str.startsWith("true", 9);
					} else if (str.startsWith("BackToPreviousPosition=")) {
						bBackToPreviousPosition = str.startsWith("true", 23);
					} else if (str.startsWith("LongBackToHistoryList=")) {
						bLongBackToHistoryList = str.startsWith("true", 22);
					} else if (str.startsWith("PlayNextChapterAutomatically=")) {
						bPlayNextChapterAutomatically = str.startsWith("true", 29);
					} else if (str.startsWith("Code=")) {                                 // ignore
					} else if (str.startsWith("EditingText=")) {
						bEditingText = str.startsWith("true", 12);
					} else if (str.startsWith("ScaleFactor=")) {
						mainView.mScaleFactor = Float.parseFloat(str.substring(12));
					} else if (str.startsWith("ScaleFactors=")) {
						mScaleFactorArray.clear();
						if (!"".equals(str.substring(13))) {
							// Same key, value pairing as CurrentRef, with each value parsed as a
							// float.
							String scaleFactorArgs[] = str.substring(13).split(",");
							for (int i=0; i<scaleFactorArgs.length; i+=2) {
								Float Factor = Float.valueOf(scaleFactorArgs[i+1]);
								mScaleFactorArray.put(scaleFactorArgs[i], Factor);
							}
						}
					} else if (str.startsWith("VerseListScaleFactor=")) {
						verseListScaleFactor = Float.parseFloat(str.substring(21));
					} else if (str.startsWith("SearchArg=")) {
						lastSearchArg = str.substring(10);
					} else if (str.startsWith("SearchIgnoreDiacritics=")) {
						bIgnoreDiacritics = str.startsWith("true", 23);
					} else if (str.startsWith("SearchRange=")) {
						searchRange = str.substring(12);
					} else if (str.startsWith("SetPositions=")) {
						bEnableSettingPositionsSetting = true;
						bSettingPositions = str.startsWith("true", 13);
						// Building the player bar needs mainDrawerView to exist already.
						if (bSettingPositions)
							playerBar = new PlayerBar(mainDrawerView.getContext());

					} else if (str.startsWith("PlayOne=")) {
						bPlayOne = str.startsWith("true", 8);
					} else if (str.startsWith("KeepPlayingInBackground=")) {
						bKeepPlayingInBackground = str.startsWith("true", 24);
					} else if (str.startsWith("KeepAwakeWhilePlaying=")) {
						bKeepAwakeWhilePlaying = str.startsWith("true", 22);
					} else if (str.startsWith("AltUrduAudio=")) {
						bAltAudio = str.startsWith("true", 13);
					} else if (str.startsWith("AlternateAudioBetweenWindows=")) {
						bPlayTwoWindowsAlternating = str.startsWith("true", 29);
					} else if (str.startsWith("ScrollPosition=")) {
						bSyncVerse = str.startsWith("true", 15);
					} else if (str.startsWith("PlayerHighlightMode=")) {
						playerHighlightMode = str.substring(20);
					} else if (str.startsWith("PlayerSpeed=")) {
						playerSpeed = Integer.parseInt(str.substring(12));
						// Without a player bar the speed is only stored, to be applied when the
						// bar is built.
						if ((playerBar != null) && (PlayerBar.seekBarPlaySpeed != null))
							PlayerBar.seekBarPlaySpeed.setProgress(playerSpeed);

					} else if (str.startsWith("FlingVersionChangeSpeed=")) {
						flingVersionChangeSpeed = Integer.parseInt(str.substring(24));
					} else if (str.startsWith("WindowSplitterSize=")) {
						splitterSize = Integer.parseInt(str.substring(19));
					} else if (str.startsWith("FullScreen=")) {
						bFullScreen = str.startsWith("true",11);
					} else if (str.startsWith("BluetoothAvailable=")) {
						// Any line ending in "true" sets this, whatever comes between.
						BlueToothAvailable = str.endsWith("true");
					} else if (str.startsWith("LastUpdate=")) {
						lastUpdateDate = str.substring(11);
					} else if (str.startsWith("ShareImage=")) {
						String s[] = str.substring(11).trim().split(",");
						try {
							// Lines with fewer than 19 fields are ignored. A parse failure stops
							// at that field, keeping the earlier fields assigned and leaving the
							// rest at their defaults. Because fields split on ',', the image path
							// is cut at its first comma.
							if (s.length >= 19) {
								ShareImageTextScaleFactor= Float.parseFloat(s[0]);
								ShareImageLineHeightScaleFactor= Float.parseFloat(s[1]);
								ShareImageTextColor = Integer.parseInt(s[2]);
								ShareImageTextShadow = s[3].equals("true");
								ShareImageTextShadowColor = Integer.parseInt(s[4]);
								ShareImageTextCentered = s[5].equals("true");
								ShareImageTextLeftMargin = Integer.parseInt(s[6]);
								ShareImageTextRightMargin = Integer.parseInt(s[7]);
								ShareImageTextVerticalOfst = Integer.parseInt(s[8]);
								ShareImageRefScaleFactor= Float.parseFloat(s[9]);
								ShareImageRefTextColor = Integer.parseInt(s[10]);
								ShareImageRefShadow = s[11].equals("true");
								ShareImageRefShadowColor = Integer.parseInt(s[12]);
								ShareImageRefXPosn = Integer.parseInt(s[13]);
								ShareImageRefYPosn = Integer.parseInt(s[14]);
								bShareImageUseBorder = s[15].equals("true");
								ShareImageBkgdColor = Integer.parseInt(s[16]);
								ShareImageTargetWidth = Integer.parseInt(s[17]);
								ShareImageBkgdImagePath = s[18];
							}
						} catch (Throwable  e) {                          // catch if unable to process
						}
					} else if (str.startsWith("Bookmark")) {
						String bkmkArgs = str.substring(8);
						int i = 0, chapa;
						try {
							int ilist = bkmkArgs.indexOf("=");
							// Bookmark numbers are 1-based. "Bookmark3=Jhn 3:16" fills slot 2 with
							// book "Jhn", chapter 3 and verse 16. Only a number format error falls
							// back to the default position.
							i = Integer.parseInt(bkmkArgs.substring(0, ilist)) - 1;
							bkmkArgs = bkmkArgs.substring(ilist+1);
							ilist = bkmkArgs.indexOf(" ");
							bookmarkBook[i] = bkmkArgs.substring(0, ilist);
							chapa = bkmkArgs.indexOf(":");
							bookmarkChap[i] = Integer.parseInt(bkmkArgs.substring(ilist+1, chapa).trim());
							bookmarkVerse[i] = Integer.parseInt(bkmkArgs.substring(chapa+1));
						} catch (NumberFormatException e) {
							debug(BART.class.getName()+" ReadOptions","NumberFormatException "+e+" reading bookmark "+bkmkArgs,Level.WARNING);
							bookmarkBook[i] = bBookApp ? mainView.version.version : "Mat";
							bookmarkChap[i] = 1;
							bookmarkVerse[i] = 1;
						}
					} else if (str.startsWith("CurrentList=")) {
						currentList = str.substring(12);
					} else if (str.startsWith("TagList ")) {
						String tagArg[];
						// The tag name is the text before the first '=' and entries come from the
						// text between the first and second '='. An empty name stores nothing but
						// still counts as written.
						tagArg = str.substring(8).split("=");
						if (tagArg.length >= 1) {
							String tagName = tagArg[0];
							if (tagName != null && !"".equals(tagName)) {
								ArrayList aTagList = new ArrayList();
								if (tagArg.length > 1)
									aTagList.addAll(Arrays.asList(tagArg[1].split(",")));
								tagList.put(tagName, aTagList);
								writeVerseList(tagName);
							}
						}
						// Once any tag or search list has been written from the file,
						// readVerseLists is skipped at the end.
						bVerseListsWritten = true;
						continue;
						
					} else if (str.startsWith("SearchWordList=")) {
						String wordArgs[] = str.substring(15).split(",");
						// Cleared before refilling, so only the words on this line are
						// highlighted.
						wordHiliteMap.clear();
						for (String w: wordArgs) {
							if (!"".equals(w)) {
								// Only all-digit entries are kept, so "3,x,12" highlights 3 and
								// 12.
								if (w.matches("^[0-9][0-9]*$"))
									wordHiliteMap.put(Integer.parseInt(w), true);
							}
						}
						writeVerseList("Search");
						bVerseListsWritten = true;

					} else if (str.startsWith("SearchNbrWordsInPhrase=")) {
						searchNbrWordsInPhrase = Integer.parseInt(str.substring(23));
					} else if (str.startsWith("LastSearchVersion=")) {
						lastSearchVersion = str.substring(18);
					} else if (str.startsWith("CurrentHebrewGlossLanguage=")) {
						currentHebrewGlossLanguage = str.substring(27);
					} else if (str.startsWith("colorTheme=")) {
						Theme.colorTheme = str.substring(11);
						Theme.setColorTheme(Theme.colorTheme);
					} else if (str.startsWith("WriteToPermanentStorageOnSDCard=")) {
						bUsingVersionFileManagement = str.endsWith("true");												
					} else if (str.startsWith("MoveDownloadsToPermanentStorageOnSDCard=")) {
						bMoveDownloadsToPermanentStorageOnSDCard = str.endsWith("true");
					} else {
						debug(BART.class.getName()+" ReadOptions","Unknown option "+str, Level.SEVERE);
					}
				}
				in.close();

				// After a crash the saved position and version are abandoned. With names "A,B", a
				// saved version of A becomes B and anything else becomes A. The result is then
				// written back so the next start reads the reset state.
				if (appCrashed) {
					CrashReport.doCrashReport();
					mainView.curBookStr = bBookApp ? mainView.version.version : "Mat";
					mainView.curChap = 1;
					mainView.curVerse = 1;

					verifyVersions();
					if (versionName.length > 0) {
						if (versionName.length > 1 && mainView.version.version.equals(versionName[0]))
							mainView.version.version = versionName[1];
						else
							mainView.version.version = versionName[0];
					} else
						mainView.version.version = "";
					mainView.version.setVersion();
					navigationBar.setIcons(mainView.version.bBook);
					if (bSplitLayout)
						mainViewLower.version.setVersion();
					if (mainView.version.book != null)
						mainView.curBookStr = mainView.version.book[0];
					else
						mainView.curBookStr = "";

					WriteOptions();
				} else {
					// Navigation icons are refreshed only when setVersion reports success.
					if (mainView.version.setVersion())
						navigationBar.setIcons(mainView.version.bBook);
					if (bSplitLayout)
						mainViewLower.version.setVersion();
				}
				debug(BART.class.getName()+" ReadOptions","version="+mainView.version.version+ ", currentVerse="+mainView.curVerse,Level.INFO);

			} catch (IOException e) {
				debug(BART.class.getName()+" ReadOptions","IOException: in ReadOptions() " + e.getMessage(), Level.SEVERE);
			}
		} else {
			// First run: the defaults set above are saved at once, so the next start takes the
			// file-reading path.
			bDebugLog = false;
			debug(BART.class.getName()+" ReadOptions","Options file doesn't exist", Level.INFO);
			Theme.setColorTheme(Theme.colorTheme);
			// The update stamp is initialised to the current time in milliseconds.
			lastUpdateDate = ""+System.currentTimeMillis();
			mainView.version.setVersion();
			navigationBar.setIcons(mainView.version.bBook);
			if (bSplitLayout)
				mainViewLower.version.setVersion();
			WriteOptions();
		}

		// Falls back to the separately stored verse lists when the options file wrote none.
		if (!bVerseListsWritten)
			readVerseLists();

		// With no verse file for the version, the view is flagged to rebuild its files.
		if (mainView.version.verseFile == null) 
			mainView.rebuildingFiles = true;
    }
}
