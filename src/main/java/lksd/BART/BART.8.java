package lksd.BART;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class BART extends Activity {

	public static MainView mainView, mainViewLower;
	public static String appName;
	public static File root;
	public static String lastUpdateDate;
	public static boolean bDebugInfo = true, bBackToPreviousPosition = true, bDebugLog = true, bLongBackToHistoryList;
	public static boolean bUsingVersionFileManagement = false, bAskingPermissionToReadFile = false,
            bAskingPermissionForAllFiles = false, bAskingPermissionToWriteFile = false;
	public static boolean bMoveDownloadsToPermanentStorageOnSDCard, bPlayTwoWindowsAlternating = true;

	//Share image options
	public static float ShareImageTextScaleFactor = 1f, ShareImageLineHeightScaleFactor = 0.5f;
	public static int ShareImageTextColor = Color.BLACK, ShareImageTextShadowColor = Color.BLACK, ShareImageTextLeftMargin = 0,
			ShareImageTextRightMargin = 0, ShareImageTextVerticalOfst = 0, ShareImageTargetWidth = 1024;
	public static boolean ShareImageTextShadow = false, ShareImageTextCentered = false;
	public static float ShareImageRefScaleFactor = 1f;
	public static int ShareImageRefTextColor = Color.BLACK, ShareImageRefShadowColor = Color.BLACK,
					   ShareImageRefXPosn = -1, ShareImageRefYPosn = -1, ShareImageBkgdColor = Color.BLACK;
	public static boolean ShareImageRefShadow = false, bShareImageUseBorder = true;
	public static String ShareImageBkgdImagePath = "";

	public static boolean bDisplayEnglishBookNames = false, bFixedVerseListHeights = true, bPlayOne = false,
			bSyncVerse = true, bKeepPlayingInBackground = false, bKeepAwakeWhilePlaying = false, bFullScreen = false,
			bAllVersions = false, bAltAudio = true, bJustifyText = false, bPlayNextChapterAutomatically = true,
			BlueToothAvailable = true, bSplitLayout = true, bDisplayNavigation = false, bDisplayPlayer = false,
	    	bEnableSettingPositionsSetting = false, bSettingPositions = false;
	public static String playerHighlightMode = "verse", additionalVersions = "", currentHebrewGlossLanguage = "English";
	public static float verseListScaleFactor = 1f, splitPercent = 0.5f;
	public static Map<String, InterDisplay> interDisplayMap = new HashMap<>();
	public static Map<String, Float> mScaleFactorArray = new HashMap<>();
	public static String[] bookmarkBook = new String[10];
	public static int[] bookmarkChap = new int[10], bookmarkVerse = new int[10];
	public static int splitterSize = 8, playerSpeed = 3, flingVersionChangeSpeed = 500;

	public static String[] versionName = new String[0];
	public static Map<String, String> currRefArray = new HashMap<>();
	public static String lastSearchVersion = "", lastSearchArg = "", currentList = "", searchRange = "All";
	public static boolean bEditingText = false, bIgnoreDiacritics = true;
	public static int searchNbrWordsInPhrase = 1;
	public static Map<Integer, Boolean> wordHiliteMap = new HashMap<>();
	public static Map<String, ArrayList> tagList = new HashMap<>();

    /**
     * Saves every option to "<appName>.opt" under root as key=value lines by writing a temporary
     * file and renaming it over the old one. mainView must be non-null before the try block.
     */
    public static void WriteOptions(){

		//postpone if asking for perms
		if (bAskingPermissionToReadFile || bAskingPermissionToWriteFile || bAskingPermissionForAllFiles)
			return;

		long bgn = System.currentTimeMillis();
		// An empty version is only logged, and the options are still written.
		if (mainView.version.version.equals(""))
			debug(BART.class.getName() + " WriteOptions", "No versions available", Level.INFO);
		if (bDebugInfo) debug(BART.class.getName()+" WriteOptions", mainView.version.version + " " + mainView.curBookStr + " " + mainView.curChap + ":" + mainView.curVerse, Level.INFO);
		try {
			// Writing goes to a separate ".opt.new" file first, so an exception partway through
			// leaves the existing ".opt" file untouched.
			File file = new File(root, appName + ".opt.new");
			if(file.exists()) file.delete();
			FileWriter fw = new FileWriter(file);

			fw.append("VersionNames=");
			for(int i=0;i<versionName.length;i++){
				if(i>0) fw.append(",");
				fw.append(versionName[i]);
			}
			fw.append("\n");
			fw.append("Version=").append(mainView.version.version).append("\n");
			fw.append("VersionLower=").append(mainViewLower.version.version).append("\n");
			fw.append("CurrentVerse=").append(mainView.curBookStr).append(" ").append(String.valueOf(mainView.curChap)).append(":").append(String.valueOf(mainView.curVerse)).append("\n");
			String refVerses = "";
			// Entries are flattened into one list of key,value pairs, so {"A"->"B", "C"->"D"}
			// becomes "A,B,C,D". The pair order follows HashMap iteration and can differ between
			// writes.
			for(String key : currRefArray.keySet()){
				refVerses += (!"".equals(refVerses)? ",":"") + key + "," + currRefArray.get(key);
			}
			fw.append("CurrentRef=").append(refVerses).append("\n");
			if(!"".equals(additionalVersions)) fw.append("AdditionalVersions=").append(additionalVersions).append("\n");
			for (String type : interDisplayMap.keySet()) {
				InterDisplay idp = interDisplayMap.get(type);
				// Each enabled flag adds a space-prefixed word, so border and para alone give
				// "Show <type> border para".
				String msg = (idp.bDisplayBorder ? "" + " border" : "");
				msg += (idp.bDisplayIntroductions ? " intro" : "");
				msg += (idp.bDisplayParagraphs ? " para" : "");
				msg += (idp.bDisplayJustify ? " just" : "");
				msg += (idp.bDisplayInterlinear ? " inter" : "");
				msg += (idp.bDisplayGloss ? " gloss" : "");
				msg += (idp.bDisplayTranslit ? " translit" : "");
				msg += (idp.bDisplayStrongs ? " strongs" : "");
				msg += (idp.bDisplayParse ? " parse" : "");
				msg += (idp.bDisplayWordRoot ? " root" : "");
				fw.append("Show ").append(type).append(msg).append("\n");
			}
			fw.append("DisplayNavigation=").append(String.valueOf(bDisplayNavigation)).append("\n");
			fw.append("DisplayPlayer=").append(String.valueOf(bDisplayPlayer)).append("\n");
			fw.append("DisplayEnglishBookNames=").append(String.valueOf(bDisplayEnglishBookNames)).append("\n");
			fw.append("FixedVerseListHeights=").append(String.valueOf(bFixedVerseListHeights)).append("\n");
			fw.append("JustifyText=").append(String.valueOf(bJustifyText)).append("\n");
			fw.append("DebugInfo=").append(String.valueOf(bDebugInfo)).append("\n");
			fw.append("BackToPreviousPosition=").append(String.valueOf(bBackToPreviousPosition)).append("\n");
			fw.append("LongBackToHistoryList=").append(String.valueOf(bLongBackToHistoryList)).append("\n");
			fw.append("PlayNextChapterAutomatically=").append(String.valueOf(bPlayNextChapterAutomatically)).append("\n");
			// DebugLog is written only when true, so a false value is recorded by the line being
			// absent.
			if(bDebugLog) fw.append("DebugLog=").append(String.valueOf(bDebugLog)).append("\n");
			fw.append("EditingText=").append(String.valueOf(bEditingText)).append("\n");
			String scaleFactors = "";
			// Uses the same key,value pair layout as CurrentRef, so {"A"->1.5} gives "A,1.5".
			for(String key : mScaleFactorArray.keySet()){
				scaleFactors += (!"".equals(scaleFactors) ? "," : "") + key + "," + mScaleFactorArray.get(key);
			}
			fw.append("ScaleFactors=").append(scaleFactors).append("\n");
			fw.append("VerseListScaleFactor=").append(String.valueOf(verseListScaleFactor)).append("\n");
			if(bEnableSettingPositionsSetting)
				fw.append("SetPositions=").append(String.valueOf(bSettingPositions)).append("\n");
			fw.append("PlayOne=").append(String.valueOf(bPlayOne)).append("\n");
			fw.append("KeepPlayingInBackground=").append(String.valueOf(bKeepPlayingInBackground)).append("\n");
			fw.append("KeepAwakeWhilePlaying=").append(String.valueOf(bKeepAwakeWhilePlaying)).append("\n");
			fw.append("AltUrduAudio=").append(String.valueOf(bAltAudio)).append("\n");
			fw.append("AlternateAudioBetweenWindows=").append(String.valueOf(bPlayTwoWindowsAlternating)).append("\n");
			fw.append("SearchArg=").append(lastSearchArg).append("\n");
			fw.append("SearchIgnoreDiacritics=").append(String.valueOf(bIgnoreDiacritics)).append("\n");
			fw.append("SearchRange=").append(searchRange).append("\n");
			fw.append("ScrollPosition=").append(String.valueOf(bSyncVerse)).append("\n");
			fw.append("CurrentHebrewGlossLanguage=").append(currentHebrewGlossLanguage).append("\n");
			fw.append("PlayerHighlightMode=").append(playerHighlightMode).append("\n");
			// PlayerSpeed is saved only on Android 6.0 (API 23) and later.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				fw.append("PlayerSpeed=" + playerSpeed + "\n");
			}
			fw.append("FlingVersionChangeSpeed=").append(String.valueOf(flingVersionChangeSpeed)).append("\n");
			fw.append("WindowSplitterSize=").append(String.valueOf(splitterSize)).append("\n");
			fw.append("FullScreen=").append(String.valueOf(bFullScreen)).append("\n");
			fw.append("BluetoothAvailable=").append(String.valueOf(BlueToothAvailable)).append("\n");
			fw.append("SplitLayout=").append(String.valueOf(bSplitLayout)).append("\n");
			fw.append("SplitPercent=").append(String.valueOf(splitPercent)).append("\n");
			// Writes 19 comma-separated values in a fixed order, with the background image path
			// last. Colors are written as signed ints, so Color.BLACK is written as -16777216.
			fw.append("ShareImage=").append(String.valueOf(ShareImageTextScaleFactor)).append(",").append(String.valueOf(ShareImageLineHeightScaleFactor)).append(",")
								   .append(String.valueOf(ShareImageTextColor)).append(",").append(String.valueOf(ShareImageTextShadow)).append(",")
								   .append(String.valueOf(ShareImageTextShadowColor)).append(",").append(String.valueOf(ShareImageTextCentered)).append(",")
								   .append(String.valueOf(ShareImageTextLeftMargin)).append(",").append(String.valueOf(ShareImageTextRightMargin)).append(",")
								   .append(String.valueOf(ShareImageTextVerticalOfst)).append(",").append(String.valueOf(ShareImageRefScaleFactor)).append(",")
								   .append(String.valueOf(ShareImageRefTextColor)).append(",").append(String.valueOf(ShareImageRefShadow)).append(",")
								   .append(String.valueOf(ShareImageRefShadowColor)).append(",").append(String.valueOf(ShareImageRefXPosn)).append(",")
								   .append(String.valueOf(ShareImageRefYPosn)).append(",").append(String.valueOf(bShareImageUseBorder)).append(",")
								   .append(String.valueOf(ShareImageBkgdColor)).append(",").append(String.valueOf(ShareImageTargetWidth)).append(",")
								   .append(ShareImageBkgdImagePath).append("\n");
			fw.append("LastUpdate=").append(lastUpdateDate).append("\n");
			fw.append("colorTheme=").append(Theme.colorTheme).append("\n");
			if(bAllVersions) fw.append("AllVersions=").append(String.valueOf(bAllVersions)).append("\n");
			// All ten bookmark slots are always written, so all three bookmark arrays need at
			// least 10 entries. An unset slot writes "null 0:0".
			for (int i = 0; i < 10; i++)
			    fw.append("Bookmark").append(String.valueOf(i + 1)).append("=").append(bookmarkBook[i]).append(" ").append(String.valueOf(bookmarkChap[i])).append(":").append(String.valueOf(bookmarkVerse[i])).append("\n");
			fw.append("CurrentList=").append(currentList).append("\n");

			if(bDebugInfo) debug(BART.class.getName()+" WriteOptions", "b4 taglists "+(System.currentTimeMillis()-bgn), Level.INFO);
			if(bDebugInfo) debug(BART.class.getName()+" WriteOptions", "b4 wordHiliteMap "+(System.currentTimeMillis()-bgn), Level.INFO);

			fw.append("SearchNbrWordsInPhrase=").append(String.valueOf(searchNbrWordsInPhrase)).append("\n");
			fw.append("LastSearchVersion=").append(lastSearchVersion).append("\n");
			// Both storage lines are written only when version file management is on.
			if(bUsingVersionFileManagement) {
				fw.append("WriteToPermanentStorageOnSDCard=").append(String.valueOf(bUsingVersionFileManagement)).append("\n");
				fw.append("MoveDownloadsToPermanentStorageOnSDCard=").append(String.valueOf(bMoveDownloadsToPermanentStorageOnSDCard)).append("\n");
			}

			// The writer must be closed before the existence check and rename, so the replacement
			// file holds every line.
			fw.flush();
			fw.close();

			// If the new file is missing, the method returns here and the old options file is kept
			// as it was.
			if(!file.exists()){
				debug(BART.class.getName()+" WriteOptions", "Exception: in WriteOptions() - new options file was not created", Level.SEVERE);
				BART.alert(BART.class.getName()+" WriteOptions", "Exception: in WriteOptions() - new options file was not created");
				return;
			}

			// delete old file
			File fileOld = new File(root, appName + ".opt");
			// The old file is removed before the rename, so for a moment neither ".opt" nor a
			// complete replacement exists under the final name.
			if(fileOld.exists()) fileOld.delete();
			// rename new tmp file to proper name
			file.renameTo(fileOld);
   		} catch (IOException e) {
			// An IOException is reported only when the root directory exists, so a missing root
			// fails silently.
			if(root.exists()){
				debug(BART.class.getName() + " WriteOptions", "IOException: in WriteOptions() " + e.getMessage(), Level.SEVERE);
				BART.alert(BART.class.getName() + " WriteOptions", "IOException: in WriteOptions() " + e.getMessage());
			}
    	} catch (Throwable t) {
			debug(BART.class.getName() + " WriteOptions", "Exception: in WriteOptions() " + t.getMessage(), Level.SEVERE);
			BART.alert(BART.class.getName() + " WriteOptions", "Exception: in WriteOptions() " + t.getMessage());
		}
		if(bDebugInfo) debug(BART.class.getName()+" WriteOptions", "Finished WriteOptions() "+(System.currentTimeMillis()-bgn), Level.INFO);
   }

    /**
     * Rebuilds tagList and wordHiliteMap from "<appName>.list". Both are cleared first, so a
     * missing file leaves them empty.
     */
    public void readVerseLists() {
        tagList.clear();
        wordHiliteMap.clear();
        File file = new File(root, appName + ".list");
        if (!file.exists()) return;
        FileInputStream fis;
        try {
            fis = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            String line;
            while ((line = reader.readLine()) != null) {
                if (null == line || "".equals(line)) {/*do nothing*/}
                else if (line.startsWith("TagList ")) {
                    // The substring drops "TagList ". "TagList a=1,2" gives the key "a" with
                    // ["1","2"], and "TagList a" gives an empty list. Any text after a second "="
                    // is ignored.
                    String[] fields = line.substring(8).split("=");
                    // The line "TagList =" splits into zero fields, so this length check is needed
                    // before reading fields[0].
                    if (fields.length >= 1) {
                        String fileName = fields[0];
                        if (null != fileName && !"".equals(fileName)) {
                            ArrayList list = new ArrayList();
                            if(fields.length > 1) list.addAll(Arrays.asList(fields[1].split(",")));
                            // A later line with the same name replaces the earlier list.
                            tagList.put(fileName, list);
                        }
                    }
                }
                else if (line.startsWith("SearchWordList=")) {
                    // The substring drops "SearchWordList=". Only all-digit entries are kept, so
                    // "3,x,12" marks words 3 and 12.
                    for (String word : line.substring(15).split(",")) {
                        if (!"".equals(word) && word.matches("^[0-9][0-9]*$"))
                            wordHiliteMap.put(Integer.parseInt(word), true);
                    }
                }
                else {
                    // Unknown non-empty lines are logged and skipped, and reading goes on.
                    if (!line.equals(""))
                        debug(BART.class.getName() + " readVerseLists", "Error in readVerseLists() unknown line " + line, Level.SEVERE);
                }
            }
            reader.close();
        } catch (IOException e) {
            debug(BART.class.getName()+" readVerseLists", "IOException: in readVerseLists() " + e.getMessage(), Level.SEVERE);
        }
    }

}
