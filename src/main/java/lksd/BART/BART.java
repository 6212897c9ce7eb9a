/*
 * Runs the main screen of a scripture reader: it finds or creates the storage folders, reads and
 * saves the options and verse-list files, lays out one or two text panes with title, navigation
 * and player bars, and drives the left menu drawer and the right verse-list drawer. Nearly all
 * state is static, so other classes reach it through BARTActivity, mainView and mainViewLower, and
 * bLastTouchedMain picks which pane an action applies to. Startup is split in two: onCreate may
 * stop to ask for storage permission, and finishOnCreate then runs from onCreate,
 * onRequestPermissionsResult or onActivityResult. WriteOptions saves <appName>.opt and
 * writeVerseList saves <appName>.list, each through a .new file renamed over the old one.
 * Secondary screens are tracked by currentView and currView, and the back key and configuration
 * changes switch on that number.
 */
package lksd.BART;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.gms.security.ProviderInstaller;
import java.io.Closeable;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.AdapterView;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import java.util.Collections;
import android.Manifest;
import android.net.Uri;
import android.view.WindowManager;
import android.widget.Button;
import androidx.core.app.ActivityCompat;
import androidx.documentfile.provider.DocumentFile;
import com.canhub.cropper.CropImage;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import java.util.Calendar;
import java.util.Arrays;
import java.io.FileWriter;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import java.io.RandomAccessFile;
import java.util.Iterator;
import android.provider.Settings;

/**
 * Each onCreate stores the new instance in BARTActivity and currentActivity, and the static
 * helpers here (WriteOptions, msg, alert, refreshVersions, returnToMainView) act through those
 * fields, so they need onCreate to have run first.
 */
public class BART extends Activity {

    // one entry of the back (history) list
    public static class BackArrayEntry {
        /**
         * A saved reading position: the version code, the book string, and the chapter and verse
         * numbers. saveCurrentPosn pushes one before each jump, and goToPrevPosn pops the newest
         * one when Back is pressed on the main screen.
         */
        String version;
        String bk;
        int ch;
        int vs;

        public BackArrayEntry(String version, String bk, int ch, int vs) {
            this.version = version;
            this.bk = bk;
            this.ch = ch;
            this.vs = vs;
        }
    }

    public static BART BARTActivity;            // static access to the activity
    /**
     * Request code for the update list screen. Other code in this class passes the literal 2 to
     * startActivityForResult, and onActivityResult matches case 2, so this value and those
     * literals have to stay equal.
     */
    public static final int DO_UPDATES = 2;
    /**
     * Request code for a directory picker; onActivityResult only takes a lasting read and write
     * grant for the returned tree and logs its path.
     */
    public static final int OPEN_DOCUMENT_TREE = 42;
    /**
     * Request codes for the read and write storage dialogs. askPermissionToReadFile and
     * askPermissionToWriteFile pass the literals 100 and 200, and onRequestPermissionsResult
     * switches on 100 and 200, so all three places must agree.
     */
    private static final int REQUEST_ID_READ_PERMISSION = 100;
    private static final int REQUEST_ID_WRITE_PERMISSION = 200;
    /**
     * Request code used by checkAllFilesAccess when it opens the system screen for all-files
     * access; its result either resumes finishOnCreate or rescans the folders.
     */
    public static final int REQUEST_MANAGE_APP_ALL_FILES_ACCESS = 305;
    public static final int REQUEST_OPEN_DOCUMENT_TREE = 304;
    /**
     * Request code whose result is the folder picked for permanent storage. onActivityResult
     * matches it as the literal case 25, creates the root folder inside the picked tree, and tests
     * that the folder can also be reached as a plain file path.
     */
    public static final int REQUEST_PERMISSION = 25;
    /**
     * Codes for saving and sharing a verse image. 302 comes back through onActivityResult with a
     * target tree. 300 and 301 come back through onRequestPermissionsResult and call doShare or
     * doSave on the ShareImageView, which must then be currView.
     */
    public static final int REQUEST_WRITE_FILE_SAVE = 302;
    public static final int REQUEST_WRITE_MEDIA_SAVE = 301;
    public static final int REQUEST_WRITE_MEDIA_SHARE = 300;
    /**
     * Request code for starting the Tutorial activity, used both on first run and from the
     * Tutorial menu item.
     */
    public static final int TUTORIAL = 33;

    /**
     * The two text panes. mainView is always on screen; mainViewLower is placed on screen only
     * while bSplitLayout is true, and onCreate marks it with bMainWindow false. Actions choose
     * between the two with bLastTouchedMain.
     */
    public static MainView mainView;
    public static MainView mainViewLower;
    /**
     * Display size in pixels, refreshed by SetMainViewWithToolBars and onConfigurationChanged.
     * When the width is greater than the height the split panes sit side by side; otherwise they
     * sit one above the other.
     */
    public static int viewWidth;
    public static int viewHeight;
    /**
     * Folder that holds the options file, the verse-list file and the log. onCreate takes it from
     * the RootFolder preference or builds it under external storage; finishOnCreate may search for
     * or create another one and stores the result back in that preference.
     */
    public static File root;
    public static PlayerBar playerBar;

    public static NavigationBar navigationBar;
    /**
     * Bar heights in pixels. These values hold only until onCreate converts 45 sp and 40 sp with
     * the current display metrics; at density 2 and the default font scale they become 90 and 80.
     */
    public static int navigationBarHeight = 45;
    public static int playerBarHeight = 45;
    public static TextBorder borderLayout;
    public static TextBorder borderLayoutLower;
    /**
     * Time of the last update check, in milliseconds since the epoch. It is kept as a string
     * because it is read from and written to the LastUpdate option line; an empty value or "null"
     * forces a check.
     */
    public static String lastUpdateDate;
    /**
     * Index into speed. The default 3 picks 1.0f, 0 picks the slowest 0.7f and 6 the fastest 1.3f.
     * It is saved as PlayerSpeed only on API 23 and later, and ReadOptions pushes it into the
     * player bar's seek bar.
     */
    public static int playerSpeed = 3;
    public static float[] speed = {0.7f, 0.8f, 0.9f, 1.0f, 1.1f, 1.2f, 1.3f};

    public static LinearLayout mainViewWithNavigation;
    public static RelativeLayout mainDrawerView;
    public static LinearLayout splitLayoutContainer;
    public static LinearLayout drawerCustomHeadersLeft;
    public static LinearLayout drawerCustomFootersLeft;
    public static SplitPaneLayout splitLayout;
    public static TitleBar titleBar;
    /**
     * Text sizes for the title bar and its spinner. onCreate replaces the 16 and 20 here with 20
     * and 30 before any bar is built.
     */
    public static float titleBarTextSize = 16.0f;
    public static float spinnerTextSize = 20.0f;
    public static String appName;
    public static boolean bBookApp;
    public static AssetManager assets;      // the assets for this app

    /**
     * Debug switches read by debug. ReadOptions sets bDebugInfo to false before parsing the
     * options file, so these true defaults apply only to messages logged before the options are
     * read, or when a DebugInfo=true line is found.
     */
    public static boolean bDebugInfo = true;
    public static boolean bDebugLog = true;
    public static boolean bDebugFile = true;
    public static boolean bDebugWords;
    /**
     * Log file stream that finishOnCreate opens on <root>/<appName>Log.txt, replacing any earlier
     * stream. debug prints each message to it and flushes at once; it stays null if the file could
     * not be opened.
     */
    public static PrintStream debugStream;
    public static boolean bAskPermissionForSDCard;
    public static boolean bExternalFileReadAccessGiven;     // read access to external storage device
    public static boolean bExternalFileWriteAccessGiven;    // write access to external storage device
    public static boolean bManageExternalStorageAccessGiven;    // all files access for android 11
    /**
     * True while a storage permission dialog is up. While either flag is set, WriteOptions returns
     * without writing, onPause skips saving, and the update check and first-run tutorial are put
     * off; onRequestPermissionsResult clears them.
     */
    public static boolean bAskingPermissionToReadFile;
    public static boolean bAskingPermissionToWriteFile;
    public String apkName;              // the apk name (leading part of file name of packaged app)
    public String appUrl;
    public String rootFolderName;       // standard folder name
    /**
     * Read from the StoreFilesInApp string at startup; it is true only when that string is exactly
     * "true".
     */
    public boolean storeFilesInApp = false;
    public static boolean bNotes = true;
    public static boolean bEnableCompareView = true;
    public static boolean bPlayTwoWindowsAlternating = true;
    public static boolean bJoinHEBGNT = true;
    public static boolean bUpdateAllExistingVersions = true;
    public static boolean bTrace;          // tracing in the logs

    public static boolean bAllowSearchSelectionOverVerseBoundary = true;
    public static boolean bBackToPreviousPosition = true;
    /**
     * When set, clickViewMenuItem closes the drawer after each toggle. Otherwise the view drawer
     * stays open, so several options can be changed in a row.
     */
    public static boolean bCloseViewDrawerAutomatically;
    /**
     * Set once finishOnCreate has got past the folder scan. From then on, permission results and
     * the all-files result no longer run the rest of startup again.
     */
    public static boolean bDontCallFinishOnCreate;
    public static boolean bDownloadAlternateAudioIfNeeded;
    public static boolean bDrawBoxesAroundWords;
    public static boolean bEnablePictureSharing = true;
    public static boolean bFootnoteMarkerBefore;
    public static boolean bGlossaryInMenu;
    public static boolean bLongBackToHistoryList;
    /**
     * Set by the folder picker result (case 25) only after a test file written through the
     * document tree was also found as a plain file. Any failure there, or a refused storage
     * permission, clears it.
     */
    public static boolean bMoveDownloadsToPermanentStorageOnSDCard;
    /**
     * True from the start of finishOnCreate until getFolders lets it continue. It stays true when
     * startup has paused for the all-files access screen.
     */
    public static boolean bNeedToFinishOnCreate;
    public static boolean bNoSearch;
    public static boolean bReducedMenu;
    public static boolean bUsePlaybackSpeedBar = true;
    /**
     * Read from the WriteToPermanentStorageOnSDCard option. WriteOptions writes that line and the
     * MoveDownloads line only while this is true.
     */
    public static boolean bUsingVersionFileManagement;
    /**
     * True while an update download or the update list is in progress. It holds back the update
     * check and the first-run tutorial; onActivityResult case 2 clears it and then offers the
     * tutorial.
     */
    public static boolean requestingUpdate;
    public static long startActTime;
    public static boolean updateFromWeb = true;
    public static String updateVersionList = "";
    /**
     * Folders that may hold version files, rebuilt by getFolders in the order they are found.
     * getVersionFolder returns the first one that has the requested file, so this order decides
     * which copy of a version is used.
     */
    public static ArrayList<String> secStgeAryList = new ArrayList<String>();
    /**
     * The folders from secStgeAryList that passed the write test in verifyFolder, plus any root
     * folder that lies under the external storage directory.
     */
    public static ArrayList<String> folderList = new ArrayList<String>();
    /**
     * "s" when onCreate switched appUrl to https, and empty when it switched it to http.
     */
    public static String secure = "";
    public static String appVersionName = null;
    public static int appVersionCode = 0;
    /**
     * The activity on which alert and msg build their dialogs and toasts; set in onCreate.
     */
    public static Activity currentActivity = null;
    /**
     * Folder for audio files, taken from the AudioFolder preference or from root. finishOnCreate
     * falls back to root when this folder is missing or cannot be written.
     */
    public static File audioFileRoot = null;
    /**
     * All-files access state for API 30 and later. bAskingPermissionForAllFiles pauses saving
     * while the system screen is up. bWeHaveAskedForAllFilesAccess, mirrored in the
     * AppAskedForAllFilesAccess preference, keeps checkAllFilesAccess from opening that screen a
     * second time.
     */
    public static boolean bUsingManageExternalStoragePermission = false;
    public static boolean bAskingPermissionForAllFiles = false;
    public static boolean bWeHaveAskedForAllFilesAccess = false;
    /**
     * Bounds for a pane's font scale. onCreate replaces them with 0.5 and 5 times the display
     * density, so at density 2 the zoom keys keep mScaleFactor between 1.0 and 10.0.
     */
    public static float minScaleFactor = 0.5f;
    public static float maxScaleFactor = 15.0f;

    // settings for sharing a verse as an image
    public static float ShareImageTextScaleFactor = 1.0f;
    public static float ShareImageLineHeightScaleFactor = 0.5f;
    /**
     * -16777216 is the value of Color.BLACK, the colour ReadOptions resets these fields to before
     * it reads a ShareImage line.
     */
    public static int ShareImageTextColor = -16777216;
    public static boolean ShareImageTextShadow = false;
    public static int ShareImageTextShadowColor = -16777216;
    public static boolean ShareImageTextCentered = false;
    public static int ShareImageTextLeftMargin = 0;
    public static int ShareImageTextRightMargin = 0;
    public static int ShareImageTextVerticalOfst = 0;
    public static float ShareImageRefScaleFactor = 1.0f;
    public static int ShareImageRefTextColor = -16777216;
    public static boolean ShareImageRefShadow = false;
    public static int ShareImageRefShadowColor = -16777216;
    /**
     * -1 is also the value ReadOptions resets the reference position to when no ShareImage line is
     * read.
     */
    public static int ShareImageRefXPosn = -1;
    public static int ShareImageRefYPosn = -1;
    public static boolean bShareImageUseBorder = true;
    public static int ShareImageBkgdColor = -16777216;
    /**
     * Default width for the shared image. The ShareImage option line carries all nineteen of these
     * settings, in the order WriteOptions writes them.
     */
    public static int ShareImageTargetWidth = 1024;
    public static String ShareImageBkgdImagePath = "";

    public static boolean bLastWasBook = false;
    public static boolean bDisplayEnglishBookNames = false;
    public static boolean bFixedVerseListHeights = true;
    public static boolean bPlayOne = false;
    public static boolean bSyncVerse = true;
    public static boolean bKeepPlayingInBackground = false;
    public static boolean bKeepAwakeWhilePlaying = false;
    public static String playerHighlightMode = "verse";
    public static boolean bHighlightNextVerseWhenPlayingSilentSpace = true;
    /**
     * Display options per version code, filled from the "Show XXX ..." option lines and written
     * back by WriteOptions as one line per entry.
     */
    public static Map<String, InterDisplay> interDisplayMap = new HashMap<>();
    public static boolean bFullScreen = false;
    public static boolean bAllVersions = false;
    public static boolean bAltAudio = true;
    public static boolean bDisplayNavigation = false;
    public static boolean bDisplayPlayer = false;
    public static boolean bPlayerBarIsBeingDisplayed = false;
    /**
     * bSettingPositions comes from the SetPositions option. bEnableSettingPositionsSetting records
     * that such a line existed, and only then does WriteOptions write the line back.
     */
    public static boolean bSettingPositions = false;
    public static boolean bEnableSettingPositionsSetting = false;
    public static boolean bJustifyText = false;
    public static String additionalVersions = "";
    public static float mDisplayDensity = 1.0f;
    public static boolean bEditingText = false;
    public static boolean bPlayNextChapterAutomatically = true;
    /**
     * Cleared in onCreate on a first run when the device has no Bluetooth adapter, then kept
     * through the BluetoothAvailable option. The Bluetooth Transfer menu item is shown only while
     * it is true.
     */
    public static boolean BlueToothAvailable = true;
    public static boolean bFirstRun = false;
    public static int footnoteRaiseAmt = 5;
    public static float verseListScaleFactor = 1.0f;
    public static boolean bScaleVerseListInProgress = false;
    public static int flingVersionChangeSpeed = 500;
    public static boolean bDownloading = false;
    public static DownloadFile downloadFile = null;
    public static boolean downloadingFont = false;
    public static ArrayList<String> fontDownloadQueue = new ArrayList<String>();
    public static boolean downloadingGloss = false;
    public static String currentHebrewGlossLanguage = "English";
    /**
     * Font scale per version code, saved as ScaleFactors=code,factor,code,factor... The zoom keys
     * update the entry for the version shown in the active pane.
     */
    public static Map<String, Float> mScaleFactorArray = new HashMap<>();
    /**
     * Ten bookmark slots, each holding a book (or a version code for book versions) with a chapter
     * and verse. All ten are saved; keys 1 to 9 reach slots 0 to 8, and chooseBookmark lists only
     * those nine.
     */
    public static String[] bookmarkBook = new String[10];
    public static int[] bookmarkChap = new int[10];
    public static int[] bookmarkVerse = new int[10];
    /**
     * Installed version codes. ReadOptions fills it from VersionNames, and verifyVersions then
     * rebuilds it from the files actually present.
     */
    public static String[] versionName = new String[0];
    /**
     * Split view state. ReadOptions resets bSplitLayout to false and splitPercent to 0.5 before it
     * reads the SplitLayout and SplitPercent lines, so a first run starts with the split off.
     */
    public static boolean bSplitLayout = true;
    public static boolean bSyncWindows = true;
    public static boolean bLastTouchedMain = true;
    /**
     * Splitter thickness in dp, multiplied by mDisplayDensity when applied; saved as
     * WindowSplitterSize.
     */
    public static int splitterSize = 8;
    public static float splitPercent = 0.5f;
    /**
     * Pairs saved on the CurrentRef line as key,value,key,value; ReadOptions reads the fields two
     * at a time, so it expects an even count.
     */
    public static Map<String, String> currRefArray = new HashMap<>();
    public static String lastSearchArg = "";
    public static boolean bIgnoreDiacritics = true;
    public static int contextMenu = 0;
    /**
     * Word indexes found by the last search, used as a set. The keys are saved on the
     * SearchWordList line of the list file together with the Search list.
     */
    public static Map<Integer, Boolean> wordHiliteMap = new HashMap<>();
    public static int searchNbrWordsInPhrase = 1;
    /**
     * Named verse lists, each mapped to a list of reference strings such as "Gen 1:1". History and
     * Search are kept by the app itself. All lists are stored in <appName>.list through
     * writeVerseList and read back by readVerseLists.
     */
    public static Map<String, ArrayList> tagList = new HashMap<>();
    public static String currentList = "";
    // reference like "Gen 1:1" or "Gen 1:1-5"
    public static Pattern refPattern = Pattern.compile("^(...) ([0-9][0-9]*):([0-9][0-9]*)(-[0-9][0-9]*)*$");
    public static String lastSearchVersion = "";
    public static String searchRange = "All";
    /**
     * Versions opened in this run. onSaveInstanceState saves the keys under openedVersionsTag,
     * onCreate restores them, and onDestroy empties the map.
     */
    public static Map<String, Boolean> versionOpenedMap = new HashMap<>();
    public static boolean TutorialRunning = false;
    /**
     * Position shown before the last search, per version code, as "Bk C:V". goToBeforeSearch and
     * the first row of chooseBookmark go back to it.
     */
    public static Map<String, String> beforeSearchArray = new HashMap<>();
    /**
     * Stack of positions left behind by jumps. saveCurrentPosn pushes and goToPrevPosn pops;
     * nothing in this class limits its size.
     */
    static ArrayList<BackArrayEntry> backArray = new ArrayList<BackArrayEntry>();

    File fileRoot = null;
    /**
     * Makes onKeyUp show the exit instructions only on the first Back press that opens the History
     * list.
     */
    public boolean bFirstBackPressed = true;
    /**
     * Size limit of the History list. appendHistory and prependHistory use the literal 20, so they
     * must change together with this value.
     */
    public final static int maxHistory = 20;
    /**
     * Number of the screen being shown; 0 is the main text. The numbers used here include 1 book,
     * 2 chapter and 3 verse choosers, 4 search, 6 settings, 7 verse list, 8 help, 10 readings, 12
     * outline, 13 note editor, 14 compare, 15 glossary, and 16 the first-letter chooser that 17
     * returns to. onKeyUp and onConfigurationChanged switch on this value.
     */
    public int currentView = 0;
    public View currView = null;
    final float hdTitleBarTextSize = 20.0f;
    final float hdSpinnerTextSize = 30.0f;
    /**
     * Position in the current list used by Prev in List and Next in List; doNavigation wraps it
     * around at both ends.
     */
    public int listIndex = 0;
    /**
     * The list that was current before goToHistoryTaglist switched to History. Back from screen 7
     * restores it and clears this field.
     */
    public String prevTagList = "";
    /**
     * Lines shown in the Updates context menu; the index of each entry is used as its menu item
     * id.
     */
    public ArrayList<String> versionInfo = new ArrayList<String>();
    public ArrayList<String> versionUpdName = new ArrayList<String>();

    public int nbrMenuItems = 0;
    public String appStatus = "";
    /**
     * Set by onCreate when the previous run's AppStatus was still "Running". ReadOptions then
     * sends a crash report and reopens at the start of a version.
     */
    public boolean appCrashed = false;
    public String displayedTutorial = "";

    /**
     * Set when View is picked in the main drawer. The drawer's close listener then opens the view
     * menu, so that menu is built only after the main drawer has finished closing.
     */
    public boolean bOpenViewMenu = false;
    /**
     * Which menu the left drawer holds. When the drawer closes with anything other than
     * MAIN_DRAWER in it, the main menu is restored.
     */
    public final int MAIN_DRAWER = 0;
    public final int VIEW_DRAWER = 1;
    public final int VERSIONS_DRAWER = 2;
    public int currentDrawer = MAIN_DRAWER;

    /**
     * Set when a drawer could not be rebuilt because its list view was not found, and for the
     * verse-list drawer also when leaving the settings or list screens. returnToMainView rebuilds
     * the drawer and clears the flag.
     */
    public boolean bSetVersionListDrawerNeeded = false;
    public boolean bSetVerseListDrawerNeeded = false;

    // Left and right drawers and their lists
    public DrawerLayout mDrawerLayout;                  // the drawer layout in the content view
    public ListView mDrawerListLeft;                   // left drawer list
    public ListView mDrawerListRight;                  // right drawer lists (variation in content view)
    public ListView mDrawerVerseListList;                 // right drawer lists, verse selection list
    public RelativeLayout mMainLayout;

    /**
     * Footer rows of the verse-list drawer whose text names the current list. They are kept so
     * later calls to setVerseListDrawer can update the text instead of adding new footers.
     */
    TextView footerEditList = null;
    TextView footerCopyList = null;
    TextView footerRemoveList = null;
    TextView footerSortList = null;

    /**
     * Set by a long Back press that has already acted, so the key release that follows is not also
     * treated as Back; onKeyUp clears it at its end.
     */
    boolean bIgnoreBackBtnRelease = false;
    /**
     * When true, writeVerseList writes a list through its toString and strips the brackets; when
     * false it joins the entries itself. Both give "a,b" for entries a and b.
     */
    boolean bStringWrite = true;

    /**
     * First half of startup. It records the crash status, reads the app strings, sets URLs, sizes
     * and scale bounds, builds the bars, both panes and the split container, and chooses the root
     * folder, then checks storage permission. If a read permission dialog was started,
     * finishOnCreate waits for onRequestPermissionsResult; otherwise it runs at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("onCreate", "BART entering onCreate");
        super.onCreate(savedInstanceState);
        BART.BARTActivity = this;                   // provide static access to activity
        currentActivity = this;               // provide static access to activity
        // Each creation starts with an empty map and refills it from the saved state, if there is
        // one; a missing or bad entry is ignored.
        versionOpenedMap = new HashMap<>();
        if (savedInstanceState != null) {
            try {
                for (String s : savedInstanceState.getStringArrayList("openedVersionsTag")) {
                    BART.versionOpenedMap.put(s, true);
                }
            } catch (Throwable e) {
            }
        }
        // Resets the font download state, which is static and would otherwise carry over from an
        // earlier activity in the same process.
        downloadingFont = false;
        fontDownloadQueue = new ArrayList<String>();
        try {
            // Reads the package's version name and code; if the package cannot be found, only a
            // log entry is made.
            BART.appVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            BART.appVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            Logger.getLogger(BART.class.getName()).log(Level.SEVERE, null, ex);
        }
        // AppStatus follows the lifecycle: it is set to Running here and in onRestart, Paused in
        // onPause, and Shutdown successfully in onDestroy. Finding Running at this point means the
        // last run ended without onPause or onDestroy. The test reduces to the status equalling
        // Running, so Paused, for example, is not treated as a crash.
        SharedPreferences settings = getPreferences(0/*MODE_PRIVATE*/);
        appStatus = settings.getString("AppStatus", "");
        if (!"".equals(appStatus) && !"Shutdown successfully".equals(appStatus) && "Running".equals(appStatus)) {
            appCrashed = true;		// flag that app did not shutdown nicely
        }
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("AppStatus", "Running");       // reset the status
        // commit writes synchronously, so Running is on disk before anything later can fail.
        editor.commit();
        assets = getAssets();   // get the assets
        // The strings must be loaded before any Strings.getString call below, because the app
        // name, URLs and folder names all come from them.
        Strings.readStrings(this, "strings.txt");   // read the strings for this app
        appName = Strings.getString("app_name");    // app name like BART, BART Hebrew, BART Greek
        Log.i("BART", "app_name=" + BART.appName + "\n");
        bBookApp = Strings.getString("book_app").equals("true");
        bReducedMenu = Strings.getString("ReducedMenu").equals("true");
        // The speed bar needs API 23, and it is turned off for one app name that is checked by
        // string.
        bUsePlaybackSpeedBar = (Build.VERSION.SDK_INT >= 23) && !"HltsakhmaShoqbung".equals(appName);
        // Web updates apply only to the app named BART, and only when isStoreVersion finds no
        // installer package.
        updateFromWeb = !BART.isStoreVersion(BART.BARTActivity) && "BART".equals(appName);
        appUrl = Strings.getString("app_url");      // url of the app for this language
        // From API 21 the app URL is forced to https. Older versions get http and, in the
        // background, an updated security provider; after that install a TLSv1.2 SSLContext is
        // created and initialised, and any failure there is only printed.
        if (Build.VERSION.SDK_INT >= 21) {          // 5.0 and greater use https
            appUrl = appUrl.replaceAll("^http:", "https:");
            secure = "s";
        } else {
            appUrl = appUrl.replaceAll("^https:", "http:");
            secure = "";
            ProviderInstaller.installIfNeededAsync(getApplicationContext(), new ProviderInstaller.ProviderInstallListener() {
                @Override
                public void onProviderInstalled() {
                    try {
                        SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                        sslContext.init(null, null, null);
                        sslContext.createSSLEngine();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onProviderInstallFailed(int i, Intent intent) {
                }
            });
        }
        apkName = Strings.getString("apk_name");    // like BARTHebrew.apk, BARTGreek.apk for top level app folders
        storeFilesInApp = "true".equals(Strings.getString("StoreFilesInApp"));   // store files in the app's folder
        rootFolderName = Strings.getString("FolderName");   // like "BART/Hebrew"
        bNoSearch = Strings.getString("NoSearch").equals("true");
        // BARTData is initialised before the themes and views that are set up next.
        BARTData.BARTData();                        // initialize the BARTData

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        titleBarTextSize = 20.0f;
        spinnerTextSize = 30.0f;
        BART.mDisplayDensity = metrics.density;
        // The scale bounds follow the display density. At density 2 they are 1.0 to 10.0, and the
        // 1.5 × density starting scale set below for both panes is then 3.0.
        BART.minScaleFactor = BART.mDisplayDensity * 0.5f;
        BART.maxScaleFactor = BART.mDisplayDensity * 5.0f;
        Theme.readThemes();
        Display display = getWindowManager().getDefaultDisplay();
        viewWidth = display.getWidth();                 // may be a problem if changes from portrait to landscape
        viewHeight = display.getHeight();
        // The bar heights are converted from sp, so they follow both the display density and the
        // user's font scale.
        navigationBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 45, getResources().getDisplayMetrics());
        playerBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, getResources().getDisplayMetrics());
        // main.xml becomes the content view; returnToMainView and onKeyUp put this same view back
        // after a secondary screen.
        mainDrawerView = (RelativeLayout) getLayoutInflater().inflate(R.layout.main, null, false);
        setContentView(mainDrawerView);                 // use main.xml as the main layout
        mainViewWithNavigation = (LinearLayout) findViewById(R.id.main_layout_with_toolbars);
        titleBar = new TitleBar(mainDrawerView.getContext());
        navigationBar = new NavigationBar(mainDrawerView.getContext());
        playerBar = new PlayerBar(mainDrawerView.getContext());

        mainView = new MainView(mainDrawerView.getContext());
        mainView.mScaleFactor = 1.5f * BART.mDisplayDensity;
        mainViewLower = new MainView(mainDrawerView.getContext());
        mainViewLower.mScaleFactor = 1.5f * BART.mDisplayDensity;
        mainViewLower.bMainWindow = false;                         // not the default window

        // Each pane is wrapped in a TextBorder, both borders go into the split pane, and the split
        // pane sits in a horizontal container; SetMainViewWithToolBars later decides which of
        // these are attached.
        splitLayout = new SplitPaneLayout(BARTActivity);
        splitLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        splitLayoutContainer = new LinearLayout(BARTActivity);
        splitLayoutContainer.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lparams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 100f);
        splitLayoutContainer.setLayoutParams(lparams);

        borderLayout = new TextBorder(BARTActivity);
        LinearLayout.LayoutParams params;
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f);
        borderLayout.addView(mainView, params);
        borderLayoutLower = new TextBorder(BARTActivity);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f);
        borderLayoutLower.addView(mainViewLower, params);

        SharedPreferences iPrefs = getPreferences(0/*MODE_PRIVATE*/);        // restore preferences
        // An empty RootFolder preference means no earlier run got far enough to store a folder, so
        // this is treated as a first run and root defaults to rootFolderName under external
        // storage.
        String rootStr = iPrefs.getString("RootFolder", "");        // default is ""

        if ("".equals(rootStr)) {
            bFirstRun = true;                           // there is no root, this is the first run of the app
            fileRoot = Environment.getExternalStorageDirectory();
            root = new File(fileRoot, rootFolderName);
            audioFileRoot = root;                       // assume same location
            // Without a Bluetooth adapter, the Bluetooth Transfer menu item is left out.
            if (BluetoothAdapter.getDefaultAdapter() == null)
                BlueToothAvailable = false;
        } else {
            bFirstRun = false;                          // we already have a root defined
            root = new File(rootStr);
            fileRoot = root.getParentFile();            // go one level above
            String audoRoot = iPrefs.getString("AudioFolder", "");    // check if audio is in another folder
            if ((audoRoot == null) || "".equals(audoRoot))
                audioFileRoot = root;                   // no audio folder, same as the base folder
            else
                audioFileRoot = new File(audoRoot);     // other folder available
        }
        // Remembers across runs that the all-files access screen has already been shown, so
        // checkAllFilesAccess does not open it again.
        if ("true".equals(iPrefs.getString("AppAskedForAllFilesAccess", "")))
            BART.bWeHaveAskedForAllFilesAccess = true; // note that we have asked and had chance to set permission
        // On API 30 and later no storage permission dialog is started here. Read access is left
        // false, and folder access is worked out later by getFolders, which may open the all-files
        // access screen.
        if (Build.VERSION.SDK_INT >= 30) {
            // from android 11 on, don't ask for the storage permissions here
            bAskingPermissionToReadFile = false;
            bExternalFileReadAccessGiven = false;
            bManageExternalStorageAccessGiven = false;
        } else {
            // before android 11, check the storage permissions
            if (!havePermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                if (!iPrefs.getBoolean("RefusedReadExternalStorage", false)) {
                    bAskingPermissionToReadFile = true;	// this defers the rest of the init
                    askPermissionToReadFile(); 			// ask for read permission
                }
                bFirstRun = true;
            } else {
                bExternalFileReadAccessGiven = true;	// read permission granted
                if (havePermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    bExternalFileWriteAccessGiven = true;  // write permission granted
            }
            if (havePermission(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                bManageExternalStorageAccessGiven = true;
            }
        }

        // When a read dialog was started, onRequestPermissionsResult calls finishOnCreate later
        // instead.
        if (!bAskingPermissionToReadFile) {
            finishOnCreate();
        }
    }

    /**
     * Second half of startup. It scans the storage folders, finds or creates root, opens the log,
     * reads the options and verse lists, builds the toolbars and drawers, and finally checks for
     * updates. It can be entered from onCreate, from a permission result or from the all-files
     * access result, and it stops early when getFolders has just opened the all-files access
     * screen.
     */
    public void finishOnCreate() {

        // getFolders returns true only when checkAllFilesAccess has just opened the all-files
        // access screen. This flag then stays set and bDontCallFinishOnCreate stays false, so that
        // screen's result calls this method again.
        bNeedToFinishOnCreate = true;
        if (getFolders()) {
            return;
        }
        bNeedToFinishOnCreate = false;
        bDontCallFinishOnCreate = true;

        // Search order when the stored root is gone: rootFolderName under EXTERNAL_STORAGE, then
        // the app's Android/data folder there, then the same two names under each folder found by
        // getFolders. The first one that exists is used; if none exists, root is left at the last
        // path tried.
        if (!root.exists()) { // Search for root folder in external storage, or identify one
            msg("Searching for existing installation of " + rootFolderName);
            debug(BART.class.getName(), "Searching Primary Storage " + System.getenv("EXTERNAL_STORAGE") + " for " + rootFolderName, Level.INFO);
            root = new File(System.getenv("EXTERNAL_STORAGE"), rootFolderName);
            if (!root.exists()) {
                root = new File(System.getenv("EXTERNAL_STORAGE"), "Android/data/" + getPackageName());
            }

            if (!root.exists()) {
                for (String path : secStgeAryList) {
                    debug(BART.class.getName(), "Searching Secondary Storage " + path + " for " + rootFolderName, Level.INFO);
                    root = new File(path, rootFolderName);
                    if (!root.exists()) {
                        root = new File(path, "Android/data/" + BARTActivity.getPackageName());
                    }
                    if (root.exists()) {
                        break;
                    }
                }
            }
        }

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);

        // A usable root (it exists and can be read and written) is stored in RootFolder only when
        // the stored value is empty or different.
        if (root != null && root.exists() && root.canRead() && root.canWrite()) {// if it exists update the shared preferences file

            // try to get the stored root folder. If blank or a different name then write the current root folder to the options file
            String OptionsJustRead = preferences.getString("RootFolder", "");
            if ("".equals(OptionsJustRead) || !OptionsJustRead.equals(root.getAbsolutePath())) {
                String stage = root.getAbsolutePath();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("RootFolder", stage);
                editor.apply();
            }
        } else { // It doesn't exist or isn't readable/writeable so try to create it
            debug(BART.class.getName(), "Creating " + rootFolderName + " folder", Level.INFO);

            // Fallback root: on API 19 and below, the parent of the files folder, which is the
            // app's private data folder; otherwise Android/data/<package> under external storage.
            if (Build.VERSION.SDK_INT <= 19) {
                fileRoot = BARTActivity.getFilesDir();
                root = fileRoot.getParentFile();
            } else {
                fileRoot = Environment.getExternalStorageDirectory();
                root = new File(fileRoot, "/Android/data/" + getPackageName());
            }

            try { // Try a quick create
                // When the quick mkdir fails, the reason is logged, a test file is made in the
                // app's external files folder to check that storage can be written, and mkdir is
                // tried again if root still does not exist.
                if (!root.mkdir()) { // Unless creation succeeded, do the longer method

                    if (!isExternalStorageAvailable()) {
                        debug(BART.class.getName(), "Failed to create " + root.getAbsolutePath() + " folder. External storage is not available.", Level.SEVERE);
                    }
                    if (isExternalStorageReadOnly()) {
                        debug(BART.class.getName(), "Failed to create " + root.getAbsolutePath() + " folder. External storage is read-only.", Level.SEVERE);
                    }
                    File f = new File(getExternalFilesDir(null), "Test.jpg");
                    f.createNewFile();
                    if (!f.exists()) { // Handle error
                        debug(BART.class.getName() + " finishOnCreate", "***** Unable to create root folder", Level.SEVERE);
                        msg("***** Unable to create root folder");
                    } else {
                        // Removes the test file and a "files" entry under root; File.delete
                        // removes a folder only when it is empty.
                        f.delete();
                        f = new File(root, "files");
                        f.delete();
                    }
                    if (!root.exists()) {
                        if (!root.mkdir()) { // Handle error
                            debug(BART.class.getName() + " finishOnCreate", "***** Unable to create root folder", Level.SEVERE);
                            msg("***** Unable to create root folder");
                        } else {
                            // A newly made root gets a .nomedia file and a fresh folder scan
                            // before the user is told where it was created.
                            addNoMediaFile(root);
                            getFolders();
                            msg(Strings.getString("created_root_dir", root.getAbsolutePath()));
                        }
                    } else {
                        getFolders();
                        msg(Strings.getString("created_root_dir", root.getAbsolutePath()));
                    }
                } else {
                    addNoMediaFile(root);
                    getFolders();
                    msg(Strings.getString("created_root_dir", root.getAbsolutePath()));
                }
            } catch (Throwable e) {
                debug(BART.class.getName() + " finishOnCreate", "***** Error: exception creating root folder", Level.SEVERE);
                msg("***** Error: exception creating root folder " + e);
            }

            // rebuildingFiles is set on the main pane whenever root was not found usable and had
            // to be created.
            mainView.rebuildingFiles = true;

            if (root == null || !root.exists()) {
                alert(appName, Strings.getString("unable_to_create_root_dir", root.getAbsolutePath()));
                return;
            } else {
                fileRoot = root.getParentFile();
            }

            // Write the root folder to the options file
            String OptionsJustRead = root.getAbsolutePath();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("RootFolder", OptionsJustRead);

            editor.apply();
        }
        // Audio falls back to root when its folder is missing or cannot be written.
        if (!audioFileRoot.exists() || !audioFileRoot.canWrite()) {
            audioFileRoot = root;
        }

        // Open the log file
        try {
            if (!root.canRead()) {
                msg("Can't read root folder");
            }
            if (!root.canWrite()) {
                msg("Can't write root folder");
            }
            if (!root.exists()) {
                msg("Root folder doesn't exist");
            }
            FileOutputStream fo = new FileOutputStream(root + "/" + appName + "Log.txt");
            if (debugStream != null) {
                debugStream.close();
            }
            debugStream = new PrintStream(fo);
        } catch (FileNotFoundException e) {
            Logger.getLogger(BART.class.getName()).log(Level.SEVERE, null, e);
            alert("BARTAndroid Error", "Unable to create log file");
        } catch (Exception e) {
            Logger.getLogger(BART.class.getName()).log(Level.SEVERE, null, e);
            alert("BARTAndroid Error", "Unable to create log file");
        }

        // Options must be read after root is known, because the options file lives there, and
        // before the toolbars are built, because the toolbars depend on the flags ReadOptions
        // sets.
        ReadOptions();

        // On a first run with downloads set to move to permanent storage, the folder for them is
        // requested now.
        if (BART.bFirstRun && bMoveDownloadsToPermanentStorageOnSDCard) {
            VersionFileManagement.getTreeUri(BART.BARTActivity.rootFolderName, "finishOnCreate", null);
        }

        if (bNotes) {
            Notes.ReadNotes();
        }

        SetMainViewWithToolBars();

        // The pane touched last decides whether the navigation bar shows book icons or verse
        // icons.
        MainView mLower; // For split layout
        if (bSplitLayout && !bLastTouchedMain) {
            mLower = mainViewLower;
        } else {
            mLower = mainView;
        }

        if (mLower != null && mLower.version != null) {
            navigationBar.setIcons(mLower.version.bBook);
        }

        // History must exist for appendHistory and the Back handling, so a missing History list is
        // created empty and saved.
        if (tagList.get("History") == null) {
            ArrayList mh = new ArrayList<>();
            tagList.put("History", mh);
            writeVerseList("History");
        }
        titleBar.setListSelection();

        mMainLayout = findViewById(R.id.main);
        mDrawerLayout = findViewById(R.id.drawer);
        mDrawerListLeft = findViewById(R.id.left_drawer_list);
        mDrawerListRight = findViewById(R.id.right_drawer_list);
        // Put back by setContentView after another screen, the drawer layout starts over as not yet
        // laid out but keeps its size, so nothing lays it out and a drawer opened then stays hidden.
        mDrawerLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) { v.requestLayout(); }

            @Override
            public void onViewDetachedFromWindow(View v) { }
        });

        // Containers for titles above and below the left list. They are added to the list once, in
        // the delayed task below, and later menus only clear and refill them.
        drawerCustomHeadersLeft = new LinearLayout(this);
        drawerCustomFootersLeft = new LinearLayout(this);

        // The reduced menu has no verse-list drawer: the drawer layout's third child is removed,
        // and setVerseListDrawer returns early.
        if (bReducedMenu) {
            mDrawerLayout.removeViewAt(2);
        }

        // On close: if the drawer held the view or version menu, the main menu is put back; if
        // View was picked from the main menu, the view menu opens now.
        DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if (currentDrawer != MAIN_DRAWER) {
                    setUpMainDrawer(); // Reset the main menu
                } else if (bOpenViewMenu) {
                    setViewMenu();
                    bOpenViewMenu = false;
                }
            }
        };

        mDrawerLayout.addDrawerListener(drawerListener);

        // The drawers are filled one second after startup; any error there is only logged with its
        // stack trace.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            try {
                drawerCustomHeadersLeft.setOrientation(LinearLayout.VERTICAL);
                mDrawerListLeft.addHeaderView(drawerCustomHeadersLeft);

                drawerCustomFootersLeft.setOrientation(LinearLayout.VERTICAL);
                mDrawerListLeft.addFooterView(drawerCustomFootersLeft);

                setUpMainDrawer();
                if (!bReducedMenu) {
                    setVerseListDrawer();
                }
            } catch (Exception e) {
                debugExceptionWithStackTrace("BART Setup drawers", e);
            }
        }, 1000);

        mainDrawerView.setOnFocusChangeListener((v, hasFocus) -> Log.i("BART onFocusChange", "onFocusChange " + hasFocus));

        // Any change in system bar visibility, such as bars shown again over full screen, rebuilds
        // the layout so the full-screen flags are applied again.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                BART.this.SetMainViewWithToolBars();
            }
        });

        // Runs last, after the options have set lastUpdateDate and versionName.
        askForUpdatesIfNeeded();
        Log.i("finishOnCreate", "Done");

    }

    /**
     * Starts an update when no versions are installed, no check time is stored, or the stored time
     * is more than 30 days (2592000000 ms) old; otherwise it offers the first-run tutorial.
     * Nothing happens while a permission screen or another update is in progress.
     */
    void askForUpdatesIfNeeded() {
        if (bAskingPermissionToReadFile || bAskingPermissionToWriteFile || bAskingPermissionForAllFiles || requestingUpdate) {
            return;
        }
        // Check for updates if last update check is a month old or no versions are known
        if (BART.versionName.length == 0 || "".equals(lastUpdateDate) || "null".equals(lastUpdateDate) || Long.parseLong(lastUpdateDate) + 2592000000L < System.currentTimeMillis()) { // 86400000ms in a day * 30 days

            // The check time is stored before the update finishes, so another check waits 30 days
            // unless the version list is empty. bJustUpdates is true when versions are already
            // installed.
            requestingUpdate = true;

            GetUpdates gu = new GetUpdates();
            gu.bJustUpdates = BART.versionName.length != 0;
            gu.execute(new String[0]);

            BART.lastUpdateDate = System.currentTimeMillis() + "";
            BART.WriteOptions();
        } else {
            displayTutorialIfFirstTime();
        }
    }

    /**
     * Shows the tutorial once: the DisplayedTutorial preference is set before the tutorial starts.
     * Like the update check, it waits while permissions or an update are pending.
     */
    void displayTutorialIfFirstTime() {
        if (bAskingPermissionToReadFile || bAskingPermissionToWriteFile || bAskingPermissionForAllFiles || requestingUpdate) {
            return;
        }

        // Display Tutorial for first time use
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        displayedTutorial = preferences.getString("DisplayedTutorial", "");

        if ("".equals(displayedTutorial)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("DisplayedTutorial", "Displayed");
            editor.commit();

            Tutorial.panelNbr = 0;
            startActivityForResult(new Intent(BARTActivity, Tutorial.class), TUTORIAL);
        }
    }

    // Create a blank file called .nomedia in the given folder so that the Android Media Player doesn't see the files as music
    public static void addNoMediaFile(File Root) {
        try {
            File f = new File(Root, ".nomedia");
            // createNewFile returns false without an error when the file already exists, so
            // calling this again on the same folder changes nothing.
            f.createNewFile();
        } catch (IOException e) {
            BART.debug("addNoMediaFile", "Error while creating empty .nomedia file: " + e, Level.WARNING);
        }
    }

    /* Checks if external storage is mounted read-only */
    private static boolean isExternalStorageReadOnly() {
        String s = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(s);
    }

    /* Checks if external storage is mounted for read and write */
    private static boolean isExternalStorageAvailable() {
        String s = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(s);
    }

    /**
     * Fills the left drawer with the main menu for the last touched pane. The click listener
     * matches rows by their name text, not their position, so items can be added or hidden here
     * without changing it. Text-related items need a loaded verse file; Settings, downloads, Help,
     * Tutorial and Exit are always present.
     */
    public void setUpMainDrawer() {
        debug("setUpMainDrawer", "setUpMainDrawer Enter", Level.INFO);
        // bLastWasBook always follows the upper pane, even when the lower pane decides the menu.
        bLastWasBook = mainView.version.bBook;

        // Before finishOnCreate has found the drawer list, this does nothing.
        if (mDrawerListLeft == null) {
            return;
        }

        MainView mLower; // For split layout
        if (bSplitLayout && !bLastTouchedMain) {
            mLower = mainViewLower;
        } else {
            mLower = mainView;
        }

        ArrayList<ObjectDrawerItem> drawerItem = new ArrayList<>();
        if (mLower.version.verseFile != null) {

            if (mLower.version.bHasSplashScreen) {
                drawerItem.add(new ObjectDrawerItem(R.drawable.ic_action_details, mLower.version.bBook ? "About Book" : "About Version")); // Version Details
            }
            if (!mLower.version.bBook && !bReducedMenu) {
                drawerItem.add(new ObjectDrawerItem(R.drawable.ic_action_reference, "Go to Reference")); // Set Goto Reference
            }
            if (!bNoSearch) {
                drawerItem.add(new ObjectDrawerItem(R.drawable.ic_action_search, "Search")); // Set Search text
            }
            if (!bReducedMenu) {
                drawerItem.add(new ObjectDrawerItem(R.drawable.ic_action_verse_list, bBookApp ? "Reference List" : "Verse List")); // Set Verse List menu
            }
            drawerItem.add(new ObjectDrawerItem(R.drawable.ic_action_outline_nav, "Outline Navigation")); // Set Outline Navigator
            if (!mLower.version.bBook && !bReducedMenu) {
                drawerItem.add(new ObjectDrawerItem(R.drawable.ic_action_reading, "Daily Reading")); // Set Daily Readings
            }
            if (!bReducedMenu) {
                drawerItem.add(new ObjectDrawerItem(R.drawable.ic_action_bookmark, "Go to Bookmark")); // Set Bookmarks
            }
            drawerItem.add(new ObjectDrawerItem(R.drawable.ic_action_view, "View")); // Set View menu item
        }

        if (!bReducedMenu && bGlossaryInMenu && mLower.version.glossary.hasGlossary()) {
            drawerItem.add(new ObjectDrawerItem(R.drawable.ic_action_glossary, "Glossary"));
        }
        drawerItem.add(new ObjectDrawerItem(R.drawable.ic_action_settings, "Settings")); // Settings is always available
        drawerItem.add(new ObjectDrawerItem(R.drawable.ic_action_updates, bBookApp ? "Download New Books" : "Download New Translations")); // Downloads is always available
        if (BlueToothAvailable) {
            drawerItem.add(new ObjectDrawerItem(R.drawable.ic_action_bluetooth, "Bluetooth Transfer")); // Set bluetooth
        }
        drawerItem.add(new ObjectDrawerItem(R.drawable.ic_action_help, "Help")); // Help is always available
        drawerItem.add(new ObjectDrawerItem(R.drawable.ic_action_tutorial, "Tutorial")); // Tutorial is always available
        drawerItem.add(new ObjectDrawerItem(R.drawable.ic_action_exit, "Exit")); // Exit is always available

        // Clears the View or version titles that a previous drawer put in the header and footer.
        drawerCustomHeadersLeft.removeAllViews();
        drawerCustomFootersLeft.removeAllViews();

        DrawerItemCustomAdapter adapter = new DrawerItemCustomAdapter(this, R.layout.listview_item_row_icon, drawerItem.toArray(new ObjectDrawerItem[drawerItem.size()]));
        mDrawerListLeft.setAdapter(adapter);
        mDrawerListLeft.setOnItemClickListener(new DrawerItemClickListenerLeft());

        currentDrawer = MAIN_DRAWER;
        debug("setUpMainDrawer", "setUpMainDrawer Exit", Level.INFO);
    }

    /**
     * Rows of the view menu are passed to clickViewMenuItem with their list position.
     */
    private class DrawerViewItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            clickViewMenuItem(position);
        }
    }

    /**
     * Builds the checkbox view menu for the last touched pane and opens the drawer. Rows are added
     * only when they apply, so each row's index is recorded as it is added and SetChecked uses
     * that index. With no audio, for example, Split Screen is at index 2 instead of 3.
     */
    public void setViewMenu() {
        Log.i("setViewMenu", "setViewMenu Enter");
        ArrayList<ObjectDrawerItem> drawerItem = new ArrayList<>();
        int i = 0, iFullCheck = 0, iNavCheck = 0, iPlayerCheck = 0, iSplitCheck = 0, iParagraphCheck = 0, iBorderCheck = -1, iIntroCheck = -1,
                iGlossCheck = -1, iTranslitCheck = -1, iStrongsCheck = -1, iParseCheck = -1, iWordRootCheck = -1, iInterCheck = -1;

        MainView mLower; // For split layout
        if (bSplitLayout && !bLastTouchedMain) {
            mLower = mainViewLower;
        } else {
            mLower = mainView;
        }

        // 0
        iFullCheck = i++;
        drawerItem.add(new ObjectDrawerItem(0, "Full Screen")); // Set Full Screen

        // 1
        iNavCheck = i++;
        drawerItem.add(new ObjectDrawerItem(0, "Navigation Bar")); // Set Navigation Bar

        // 2
        if (mLower.version.bVersionHasAudio || (bSplitLayout && mainViewLower.version.bVersionHasAudio)) {
            iPlayerCheck = i++;
            drawerItem.add(new ObjectDrawerItem(0, "Player Bar")); // Set Player Bar
        }

        iSplitCheck = i++;
        drawerItem.add(new ObjectDrawerItem(0, "Split Screen")); // Set Split Screen menu item

        iParagraphCheck = i++;
        drawerItem.add(new ObjectDrawerItem(0, "Paragraph Mode")); // Set Paragraph Mode menu item

        // Border is offered only when the version has a border file.
        File borderFile = BART.borderLayout.getBorderFile(mLower.version);
        if (borderFile.exists()) {
            iBorderCheck = i++;
            drawerItem.add(new ObjectDrawerItem(0, "Border")); // Set Border menu item
        }

        iIntroCheck = i++;
        drawerItem.add(new ObjectDrawerItem(0, "Introductions")); // Set Introduction menu item

        // The gloss rows need gloss data; Interlinear and the word-detail rows also need full
        // parsing.
        if (mLower.version.bHasGloss) {
            if (mLower.version.bFullParsing) {
                iInterCheck = i++;
                drawerItem.add(new ObjectDrawerItem(0, "Interlinear")); // Set Interlinear menu item
            }

            iGlossCheck = i++;
            drawerItem.add(new ObjectDrawerItem(0, "Gloss")); // Set Gloss menu item

            if (mLower.version.bFullParsing) {
                iTranslitCheck = i++;
                drawerItem.add(new ObjectDrawerItem(0, "Transliteration")); // Set Transliteration menu item
                iStrongsCheck = i++;
                drawerItem.add(new ObjectDrawerItem(0, "Strongs Number")); // Set Strongs menu item
                iParseCheck = i++;
                drawerItem.add(new ObjectDrawerItem(0, "Grammatical Parsing")); // Set Parse menu item
                iWordRootCheck = i++;
                drawerItem.add(new ObjectDrawerItem(0, "Word Root")); // Set Word Root menu item
            }
        }

        DrawerItemCustomAdapter adapter = new DrawerItemCustomAdapter(BARTActivity, R.layout.listview_item_row_checkbox, drawerItem.toArray(new ObjectDrawerItem[drawerItem.size()]));

        adapter.SetChecked(iFullCheck, bFullScreen);
        adapter.SetChecked(iNavCheck, bDisplayNavigation);
        if (mLower.version.bVersionHasAudio) {
            adapter.SetChecked(iPlayerCheck, bDisplayPlayer);
        }
        // The check marks come from the display settings of the pane's version.
        InterDisplay id = InterDisplay.getInterDisplay(mLower.version.version);
        adapter.SetChecked(iSplitCheck, bSplitLayout);
        adapter.SetChecked(iParagraphCheck, id.bDisplayParagraphs);
        if (borderFile.exists()) {
            adapter.SetChecked(iBorderCheck, id.bDisplayBorder);
        }
        adapter.SetChecked(iIntroCheck, id.bDisplayIntroductions);
        if (mLower.version.bHasGloss) {
            if (mLower.version.bFullParsing) {
                adapter.SetChecked(iInterCheck, id.bDisplayInterlinear);
            }
            // Without full parsing, the Gloss row shows bDisplayInterlinear, matching how
            // clickViewMenuItem toggles it.
            adapter.SetChecked(iGlossCheck, mLower.version.bFullParsing ? id.bDisplayGloss : id.bDisplayInterlinear);

            if (mLower.version.bFullParsing) {
                adapter.SetChecked(iTranslitCheck, id.bDisplayTranslit);
                adapter.SetChecked(iStrongsCheck, id.bDisplayStrongs);
                adapter.SetChecked(iParseCheck, id.bDisplayParse);
                adapter.SetChecked(iWordRootCheck, id.bDisplayWordRoot);
            }
        }

        drawerCustomHeadersLeft.removeAllViews();
        drawerCustomFootersLeft.removeAllViews();

        // Set up the view drawerCustomHeadersLeft
        TextView tv = new TextView(BARTActivity);
        tv.setTextSize(20);
        tv.setPadding(20, 0, 0, 0);
        tv.setTextColor(Color.WHITE);
        tv.setText("View");
        tv.setClickable(false);

        drawerCustomHeadersLeft.addView(tv);

        mDrawerListLeft.setAdapter(adapter);
        mDrawerListLeft.setOnItemClickListener(new DrawerViewItemClickListener());

        // currentDrawer tells the close listener to restore the main menu afterwards.
        mDrawerLayout.openDrawer(Gravity.LEFT);
        currentDrawer = VIEW_DRAWER;
        Log.i("setViewMenu", "setViewMenu Exit");
    }

    /**
     * Toggles the view option on the tapped row. The row is read from the list's adapter at
     * position + 1 and chosen by its name prefix, so the order setViewMenu builds does not matter
     * here. Most toggles change the active pane's version settings, mark the pane for a new
     * layout, redraw it and save the options.
     */
    public void clickViewMenuItem(int position) {
        int item = position + 1;
        debug(BART.class.getName(), "Selected item " + item, Level.INFO);
        if (bCloseViewDrawerAutomatically)
            mDrawerLayout.closeDrawer(mDrawerListLeft);

        // the view the option applies to: the lower pane if it was touched last
        MainView activeView;
        if (bSplitLayout && !bLastTouchedMain)
            activeView = mainViewLower;
        else
            activeView = mainView;

        String name = ((ObjectDrawerItem) mDrawerListLeft.getAdapter().getItem(item)).name;
        if (name.startsWith("Full Screen")) {
            bFullScreen = !bFullScreen;
            SetMainViewWithToolBars();
            WriteOptions();
            ((ObjectDrawerItem) mDrawerListLeft.getAdapter().getItem(item)).checked = bFullScreen;
        } else if (name.startsWith("Split Screen")) {
            bSplitLayout = !bSplitLayout;
            if (bSplitLayout) {
                mainViewLower.version.setVersion();
            } else if (Player.myMediaPlayer != null && Player.myMediaPlayer.isPlaying()) {
                Player.stopVerse();
            }
            SetMainViewWithToolBars();
            WriteOptions();
        } else if (name.startsWith("Navigation Bar")) {
            bDisplayNavigation = !bDisplayNavigation;
            SetMainViewWithToolBars();
            WriteOptions();
        } else if (name.startsWith("Player Bar")) {
            bDisplayPlayer = !bDisplayPlayer;
            SetMainViewWithToolBars();
            WriteOptions();
        } else if (name.startsWith("Paragraph Mode")) {
            // Each display toggle follows the same steps: mark the font size as changed and the
            // verse to be kept, redraw, then save so the version's Show line is updated.
            InterDisplay display = InterDisplay.ensureValidInterDisplay(activeView.version);
            display.bDisplayParagraphs = !display.bDisplayParagraphs;
            activeView.changedFontSize = true;
            activeView.setVerse = true;
            activeView.reDraw();
            WriteOptions();
        } else if (name.startsWith("Border")) {
            InterDisplay display = InterDisplay.ensureValidInterDisplay(activeView.version);
            display.bDisplayBorder = !display.bDisplayBorder;
            activeView.changedFontSize = true;
            activeView.setVerse = true;
            // Border also recomputes the pane's gaps and updates the TextBorder around the active
            // pane.
            activeView.setGaps();
            (bSplitLayout && !bLastTouchedMain ? borderLayoutLower : borderLayout).setBorder(activeView.version);
            activeView.reDraw();
            WriteOptions();
        } else if (name.startsWith("Introductions")) {
            InterDisplay display = InterDisplay.ensureValidInterDisplay(activeView.version);
            display.bDisplayIntroductions = !display.bDisplayIntroductions;
            activeView.changedFontSize = true;
            activeView.setVerse = true;
            activeView.reDraw();
            WriteOptions();
        } else if (name.startsWith("Interlinear")) {
            InterDisplay display = InterDisplay.ensureValidInterDisplay(activeView.version);
            display.bDisplayInterlinear = !display.bDisplayInterlinear;
            activeView.changedFontSize = true;
            activeView.setVerse = true;
            activeView.reDraw();
            WriteOptions();
        } else if (name.startsWith("Gloss")) {
            InterDisplay display = InterDisplay.ensureValidInterDisplay(activeView.version);
            // With full parsing, gloss is a setting of its own; without it, the row switches the
            // interlinear display and keeps gloss on.
            if (activeView.version.bFullParsing) {
                display.bDisplayGloss = !display.bDisplayGloss;
            } else {
                // without full parsing the gloss is shown as part of the interlinear
                display.bDisplayInterlinear = !display.bDisplayInterlinear;
                display.bDisplayGloss = true;
            }
            activeView.changedFontSize = true;
            activeView.setVerse = true;
            activeView.reDraw();
            WriteOptions();
        } else if (name.startsWith("Transliteration")) {
            InterDisplay display = InterDisplay.ensureValidInterDisplay(activeView.version);
            display.bDisplayTranslit = !display.bDisplayTranslit;
            activeView.changedFontSize = true;
            activeView.setVerse = true;
            activeView.reDraw();
            WriteOptions();
        } else if (name.startsWith("Strongs Number")) {
            InterDisplay display = InterDisplay.ensureValidInterDisplay(activeView.version);
            display.bDisplayStrongs = !display.bDisplayStrongs;
            activeView.changedFontSize = true;
            activeView.setVerse = true;
            activeView.reDraw();
            WriteOptions();
        } else if (name.startsWith("Grammatical Parsing")) {
            InterDisplay display = InterDisplay.ensureValidInterDisplay(activeView.version);
            display.bDisplayParse = !display.bDisplayParse;
            activeView.changedFontSize = true;
            activeView.setVerse = true;
            activeView.reDraw();
            WriteOptions();
        } else if (name.startsWith("Word Root")) {
            InterDisplay display = InterDisplay.ensureValidInterDisplay(activeView.version);
            display.bDisplayWordRoot = !display.bDisplayWordRoot;
            activeView.changedFontSize = true;
            activeView.setVerse = true;
            activeView.reDraw();
            WriteOptions();
        }
    }

    /**
     * Brings the main screen back from a secondary one. It hides and disables that view, sets the
     * main layout as content again, redraws the panes, runs any drawer rebuilds that were put off,
     * saves the options and clears VerseListRow.otherVersion. Errors are only logged.
     */
    public static void returnToMainView() {
        try {
            if (BARTActivity.currView != null && BARTActivity.currentView != 0) {
                BARTActivity.currView.setVisibility(View.GONE);
                BARTActivity.currView.setEnabled(false);
            }
            BARTActivity.setContentView(BARTActivity.currView = mainDrawerView);

            BARTActivity.currentView = 0;

            if (bSplitLayout) {
                splitLayout.invalidate();
                mainViewLower.reDraw();
            }

            mainView.reDraw();
            if (BARTActivity.bSetVersionListDrawerNeeded) {
                BARTActivity.setVersionListDrawer();
                BARTActivity.bSetVersionListDrawerNeeded = false;
            }
            if (BARTActivity.bSetVerseListDrawerNeeded) {
                BARTActivity.setVerseListDrawer();
                BARTActivity.bSetVerseListDrawerNeeded = false;
            }
            WriteOptions();
            VerseListRow.otherVersion = null;

        } catch (Exception ex) {
            debugExceptionWithStackTrace("BART returnToMainView", ex);
        }
    }

    /**
     * True when the package manager reports an installer package for this app; false when it
     * reports none or the call throws.
     */
    public static boolean isStoreVersion(final Context context) {
        final String PACKAGE_NAME = context.getPackageName();
        boolean result = false;
        try {
            // The package name of the app that has installed your app
            final String installer = context.getPackageManager().getInstallerPackageName(PACKAGE_NAME);
            result = !TextUtils.isEmpty(installer);
        } catch (Throwable e) { /* installer unknown */ }
        return result;
    }

    /**
     * Fills the left drawer with the installed versions and opens it. When the list view is not
     * found, the rebuild is marked for returnToMainView. The download entry is a footer, so its
     * position comes after all the version rows.
     */
    void setVersionListDrawer() {
        Log.i("setVersionListDrawer", "setVersionListDrawer Enter");
        mDrawerListLeft = (ListView) findViewById(R.id.left_drawer_list);  //show all Translations
        if (mDrawerListLeft == null) {
            bSetVersionListDrawerNeeded = true;
            return;
        }
        drawerCustomHeadersLeft.removeAllViews();
        drawerCustomFootersLeft.removeAllViews();
        TextView textView = new TextView(BARTActivity);
        textView.setTextSize(20);
        textView.setPadding(20, 0, 0, 0);
        textView.setTextColor(Color.WHITE);
        textView.setText(bBookApp ? "Choose a Book" : "Choose a Translation");
        textView.setClickable(false);
        drawerCustomHeadersLeft.addView(textView);
        // The labels come from each version's Version.txt, one per entry of versionName and in the
        // same order.
        String[] fullVList = getFullVersionList();

        ObjectDrawerItem[] drawerItem = new ObjectDrawerItem[versionName.length];
        for (int i = 0; i < fullVList.length; ++i) {
            int posImage = -1;
            drawerItem[i] = new ObjectDrawerItem(posImage, fullVList[i]);
        }

        textView = new TextView(BARTActivity);
        textView.setTextSize(20);
        textView.setPadding(20, 0, 0, 0);
        textView.setTextColor(Color.WHITE);
        textView.setText(bBookApp ? "Download New Books" : "Download New Translations");
        textView.setClickable(false);
        drawerCustomFootersLeft.addView(textView);

        DrawerItemCustomAdapter adapter = new DrawerItemCustomAdapter(this, R.layout.listview_item_row_icon, drawerItem);
        mDrawerListLeft.setAdapter(adapter);
        mDrawerListLeft.setOnItemClickListener(new DrawerVersionListItemClickListener());
        mDrawerLayout.openDrawer(mDrawerListLeft);
        currentDrawer = VERSIONS_DRAWER;
        Log.i("setVersionListDrawer", "setVersionListDrawer Exit");
    }

    private class DrawerVersionListItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            clickVersionListMenuItem(position);
        }
    }

    /**
     * Switches the last touched pane to the chosen version. Positions count the header row: with
     * one header, position 3 is versionName[2], and the position just past the last version is the
     * download footer, which starts an update instead.
     */
    public void clickVersionListMenuItem(int position) {
        debug(BART.class.getName(), "Selected version item " + position, Level.INFO);
        mDrawerListLeft.setSelection(position);
        mDrawerLayout.closeDrawer(mDrawerListLeft);
        if (position == 0) {
            return;
        } else if (position < mDrawerListLeft.getHeaderViewsCount()) {
            return;
        }

        position -= mDrawerListLeft.getHeaderViewsCount();

        if (position >= versionName.length) {
            requestingUpdate = true;
            // While a download runs, the update list is shown instead of starting another
            // download.
            if (bDownloading) {
                Intent i = new Intent(BART.BARTActivity, UpdateListActivity.class);
                BARTActivity.startActivityForResult(i, 2);
            } else {
                new GetUpdates().execute();
            }
            if (mDrawerLayout.isDrawerOpen(mDrawerListLeft))
                mDrawerLayout.closeDrawer(mDrawerListLeft);
            return;
        }

        // The current position is saved first, so Back can return to it after the switch.
        saveCurrentPosn();
        if (BART.bLastTouchedMain) {
            mainView.version.version = versionName[position];
            debug(BART.class.getName(), "Switching upper version " + mainView.curBookStr + " " + mainView.curChap + ":" + mainView.curVerse, Level.INFO);
            mainView.version.setVersion();
            navigationBar.setIcons(mainView.version.bBook);
            TitleBar.titleRef.setText(mainView.ref);
        } else {
            mainViewLower.version.version = versionName[position];
            debug(BART.class.getName(), "Switching lower version " + mainViewLower.curBookStr + " " + mainViewLower.curChap + ":" + mainViewLower.curVerse, Level.INFO);
            mainViewLower.version.setVersion();
            navigationBar.setIcons(mainViewLower.version.bBook);
            TitleBar.titleRef.setText(mainViewLower.ref);
        }
    }

    /**
     * Fills the right drawer with the sorted list names and seven fixed footers, in this order:
     * Edit, New, Copy, Remove, Sort, Create highlight list and Create notes list.
     * clickVerseListMenuItem maps footer offsets 0 to 6 onto this order. The header and footers
     * are added only once; later calls only refresh the footer texts with the current list name.
     */
    void setVerseListDrawer() {
        mDrawerVerseListList = (ListView) findViewById(R.id.right_drawer_list);
        if (bReducedMenu)
            return;
        if (mDrawerVerseListList == null) {
            bSetVerseListDrawerNeeded = true;
            return;
        }

        if (mDrawerVerseListList.getHeaderViewsCount() <= 0) {
            TextView textView = new TextView(BARTActivity);
            textView.setTextSize(20);
            textView.setPadding(20, 0, 0, 0);
            textView.setTextColor(Color.WHITE);
            textView.setText(bBookApp ? "Reference Lists" : "Verse Lists");
            textView.setClickable(false);
            mDrawerVerseListList.addHeaderView(textView);
        }

        ObjectDrawerItem[] drawerItem = new ObjectDrawerItem[tagList.size()];
        ArrayList<String> keys = new ArrayList<>(tagList.keySet());
        int j = 0;

        // The names are sorted so the row order is stable. An empty currentList takes the first
        // name, and j records the row to check.
        Collections.sort(keys);
        int i = 0;
        for (String s : keys) {
            if (currentList.equals("") && 0 == i) {
                currentList = s;
                titleBar.setListSelection();
            }
            if (currentList.equals(s))
                j = i;
            drawerItem[i++] = new ObjectDrawerItem(-1, s);
        }
        // Footer padding is 10 dp.
        int padding = (int) (10 * mDisplayDensity);
        if (mDrawerVerseListList.getFooterViewsCount() <= 0) {
            footerEditList = new TextView(BARTActivity);
            footerEditList.setTextSize(20);
            footerEditList.setPadding(20, padding, 0, padding);
            footerEditList.setTextColor(Color.WHITE);
            footerEditList.setText("Edit list " + currentList);
            footerEditList.setClickable(false);
            mDrawerVerseListList.addFooterView(footerEditList);
        } else if (footerEditList != null)
            footerEditList.setText("Edit list " + currentList);

        if (mDrawerVerseListList.getFooterViewsCount() <= 1) {
            TextView textView = new TextView(BARTActivity);
            textView.setTextSize(20);
            textView.setPadding(20, padding, 0, padding);
            textView.setTextColor(Color.WHITE);
            textView.setText("New list");
            textView.setClickable(false);
            mDrawerVerseListList.addFooterView(textView);
        }

        if (mDrawerVerseListList.getFooterViewsCount() <= 2) {
            footerCopyList = new TextView(BARTActivity);
            footerCopyList.setTextSize(20);
            footerCopyList.setPadding(20, padding, 0, padding);
            footerCopyList.setTextColor(Color.WHITE);
            footerCopyList.setText("Copy list " + currentList);
            footerCopyList.setClickable(false);
            mDrawerVerseListList.addFooterView(footerCopyList);
        } else if (footerCopyList != null)
            footerCopyList.setText("Copy list " + currentList);

        if (mDrawerVerseListList.getFooterViewsCount() <= 3) {
            footerRemoveList = new TextView(BARTActivity);
            footerRemoveList.setTextSize(20);
            footerRemoveList.setPadding(20, padding, 0, padding);
            footerRemoveList.setTextColor(Color.WHITE);
            footerRemoveList.setText("Remove list " + currentList);
            footerRemoveList.setClickable(false);
            mDrawerVerseListList.addFooterView(footerRemoveList);
        } else if (footerRemoveList != null)
            footerRemoveList.setText("Remove list " + currentList);

        if (mDrawerVerseListList.getFooterViewsCount() <= 4) {
            footerSortList = new TextView(BARTActivity);
            footerSortList.setTextSize(20);
            footerSortList.setPadding(20, padding, 0, padding);
            footerSortList.setTextColor(Color.WHITE);
            footerSortList.setText("Sort list " + currentList);
            footerSortList.setClickable(false);
            mDrawerVerseListList.addFooterView(footerSortList);
        } else if (footerSortList != null)
            footerSortList.setText("Sort list " + currentList);

        if (mDrawerVerseListList.getFooterViewsCount() <= 5) {
            TextView textView = new TextView(BARTActivity);
            textView.setTextSize(20);
            textView.setPadding(20, padding, 0, padding);
            textView.setTextColor(Color.WHITE);
            textView.setText("Create highlight list");
            textView.setClickable(false);
            mDrawerVerseListList.addFooterView(textView);
        }

        if (mDrawerVerseListList.getFooterViewsCount() <= 6) {
            TextView textView = new TextView(BARTActivity);
            textView.setTextSize(20);
            textView.setPadding(20, padding, 0, padding);
            textView.setTextColor(Color.WHITE);
            textView.setText("Create notes list");
            textView.setClickable(false);
            mDrawerVerseListList.addFooterView(textView);
        }

        DrawerItemCustomAdapter adapter = new DrawerItemCustomAdapter(this, R.layout.listview_item_row_icon, drawerItem);
        mDrawerVerseListList.setAdapter(adapter);
        adapter.SetChecked(j, true);
        mDrawerVerseListList.setOnItemClickListener(new DrawerVerseListItemClickListener());
    }

    /**
     * Each click rebuilds the drawer afterwards, so the names and check marks follow the change.
     */
    private class DrawerVerseListItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            clickVerseListMenuItem(position);
            setVerseListDrawer();
        }
    }

    /**
     * Handles a tap in the verse-list drawer. Header rows are skipped. Positions past the list
     * names select a footer action by offset: with 5 lists and one header, position 8 is offset 2,
     * Copy list. Otherwise the name at that position in sorted order becomes the current list, the
     * main pane is redrawn and the options are saved.
     */
    public void clickVerseListMenuItem(int position) {
        debug(BART.class.getName(), "Selected verse list item " + position, Level.INFO);
        mDrawerVerseListList.setSelection(position);
        mDrawerLayout.closeDrawer(mDrawerVerseListList);
        if (position < mDrawerVerseListList.getHeaderViewsCount()) {
            return;
        }

        position -= mDrawerVerseListList.getHeaderViewsCount();
        if (position >= tagList.size()) {
            switch (position - tagList.size()) {
                case 0:
                    // Offset 0 (Edit list) opens the list screen and marks it as screen 7.
                    BARTActivity.currView = new TagListView(BARTActivity);
                    BARTActivity.currentView = 7;
                    break;
                case 1:
                    createNewList();
                    break;
                case 2:
                    copyList();
                    break;
                case 3:
                    removeList();
                    break;
                case 4:
                    sortList();
                    setVerseListDrawer();
                    break;
                case 5:
                    createHighlightVerseList();
                    setVerseListDrawer();
                    break;
                case 6:
                    createNotesVerseList();
                    setVerseListDrawer();
                    break;
            }
            mDrawerLayout.closeDrawer(mDrawerVerseListList);
            return;
        }

        // find the list name at the selected position in sorted order
        int iii = 0;
        String curl = "";
        ArrayList<String> keys = new ArrayList<>(tagList.keySet());
        Collections.sort(keys);
        for (String s : keys) {
            if (iii++ == position) {
                curl = s;
                break;
            }
        }
        currentList = curl;
        setVerseListDrawer();
        mainView.reDraw();
        titleBar.setListSelection();
        WriteOptions();
    }

    /**
     * Asks for a name and creates an empty list with it, rejecting an empty or existing name. The
     * new list becomes current and is saved both in the options (CurrentList) and in the list
     * file.
     */
    public void createNewList() {
        AlertDialog.Builder builder = new AlertDialog.Builder(BARTActivity);
        builder.setTitle("New List");
        builder.setMessage("Enter name of new list...");
        final EditText input = new EditText(BARTActivity);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);
        builder.setPositiveButton("Create", (dialog, which) -> {
            String list = input.getText().toString();
            if (list.equals("")) {
                BART.alert("New List", "You must enter a name for the new list.");
                dialog.dismiss();
            } else if (tagList.containsKey(list)) {
                BART.alert("New List", "List " + list + " already exists.");
                dialog.dismiss();
            } else {
                debug("Creating list " + list);
                ArrayList tags = new ArrayList<>();
                tagList.put(list, tags);
                currentList = list;
                titleBar.setListSelection();
                BART.WriteOptions();
                writeVerseList(currentList);
                setVerseListDrawer();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());

        AlertDialog dialog = builder.create();
        dialog.show();
        setDialogButtonLayout(dialog);
    }

    /**
     * Asks for a target name for a copy of the current list. Empty names, the current list itself,
     * and the automatic History and Search lists are refused; an existing name asks before
     * overwriting.
     */
    public void copyList() {
        AlertDialog.Builder builder = new AlertDialog.Builder(BARTActivity);
        builder.setTitle("Copy List");
        builder.setMessage("Type name of new list to copy " + BART.currentList + " to.");
        final EditText input = new EditText(BARTActivity);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);
        builder.setPositiveButton("Copy", (dialog, which) -> {
            String list = input.getText().toString();
            if (list.equals("")) {
                alert("Copy List", "You must enter a name for the new list.");
                dialog.dismiss();
            } else if (BART.currentList.equals(list)) {
                alert("Copy List", "Copying list " + BART.currentList + " to itself doesn't do much.");
                dialog.dismiss();
            } else if (list.equals("Search") || list.equals("History")) {
                alert("Copy List", "Lists \"History\" and \"Search\" are special lists that are generated automatically. You cannot copy to them.");
                dialog.dismiss();
            } else if (tagList.containsKey(list)) {
                AlertDialog.Builder builder2 = new AlertDialog.Builder(BARTActivity);
                builder2.setTitle("Copy List");
                builder2.setMessage("List " + list + " already exists. Do you want to overwrite it?");
                builder2.setPositiveButton(Strings.getString("Yes"), (dialog2, which2) -> {
                    copyList(list);
                    dialog2.dismiss();
                });
                builder2.setNegativeButton("Cancel", (dialog2, which2) -> dialog2.cancel());
                AlertDialog dialog2 = builder2.create();
                dialog2.show();
                setDialogButtonLayout(dialog2);
                dialog.dismiss();
            } else {
                copyList(list);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
        AlertDialog dialog = builder.create();
        dialog.show();
        setDialogButtonLayout(dialog);
    }

	 /**
	  * Stores under s a new list holding the same reference strings as the current list, replacing
	  * any list already named s. The copy becomes current, and both files are saved.
	  */
	 void copyList( String s)
	{
		BART.debug("Copying list " + currentList + " to " + s);
		
		ArrayList<String> list = new ArrayList<String>();
		
		list.addAll(tagList.get(currentList));

		tagList.put(s, list);

		currentList = s;
		titleBar.setListSelection();

		WriteOptions();

		writeVerseList(currentList);

		setVerseListDrawer();
	}


	 /**
	  * Asks before removing the current list. History is only emptied, never removed. Removing
	  * Search also empties the word highlights, so writeVerseList drops its SearchWordList line
	  * along with the list line.
	  */
	 public void removeList()
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BARTActivity);
        alertDialogBuilder.setTitle(("History".equals(currentList)?"Clear":"Delete") + " list " + currentList);
        alertDialogBuilder.setMessage("Are you sure you want to " + 
            ("History".equals(currentList)?"clear":"delete") + " list " + currentList + "?");
        alertDialogBuilder.setPositiveButton("YES", (dialog, which) -> {
     
        	if( "History".equals(currentList))
        	{
        		tagList.get("History").clear();
        		
        		writeVerseList(currentList);
        	} else {

        	BART.debug("Removing list " + currentList );

        	tagList.remove(currentList);

    		if("Search".equals(currentList) && wordHiliteMap != null && wordHiliteMap.size() > 0 )
    		{
    			wordHiliteMap.clear();
    		}

        	writeVerseList(currentList);
        	// The new current list is the first key in the map's own iteration order, not the
        	// first sorted name.
        	currentList = tagList.keySet().toArray()[0].toString();

			titleBar.setListSelection();
			WriteOptions();
        	
			BART.debug("Setting currentList to " + currentList );

        	}

        	setVerseListDrawer();

            dialog.dismiss();
        });
        
        alertDialogBuilder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
        
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        setDialogButtonLayout(alertDialog);
	}

    /**
     * Widens the button bar of a shown dialog and aligns it to the right. It must run after
     * show(), because the dialog's buttons do not exist before that.
     */
    public static void setDialogButtonLayout(AlertDialog alertDialog) {
        // Stretch the button bar across the dialog, right aligned
        LinearLayout.LayoutParams positiveButtonLL = new LinearLayout.LayoutParams(
        	    ViewGroup.LayoutParams.MATCH_PARENT,
        	    ViewGroup.LayoutParams.WRAP_CONTENT);
        positiveButtonLL.weight = 1;
        positiveButtonLL.gravity = Gravity.RIGHT;
        Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        LinearLayout layoutParent = (LinearLayout) btnPositive.getParent();
        layoutParent.setLayoutParams(positiveButtonLL);
    }

	 /**
	  * Sorts the current list in place by book order, then chapter, then verse, and saves it. For
	  * a range the last verse is compared, so "Gen 1:5-9" sorts after "Gen 1:7" because 9 > 7.
	  * Entries that do not match refPattern compare as equal and are logged.
	  */
	 void sortList() 
	{
		BART.debug("Sorting list " + currentList );

		ArrayList<String> list = tagList.get(currentList);

		Collections.sort(list, (v1, v2) -> {

			// will be like Gal 3:16

			Matcher mat = refPattern.matcher(v1);
			if( mat.find())
			{
				String bookName;
				int chpter;
				int endChpter;

				bookName = mat.group(1);
				chpter = Integer.parseInt(mat.group(2));
				endChpter = (mat.group(4) != null && !"".equals(mat.group(4)))?Integer.parseInt(mat.group(4).substring(1)): Integer.parseInt((mat.group(3)));

				mat = refPattern.matcher(v2);
				if( mat.find())
				{
					String bookName2;
					int chpter2;
					int endChpter2;

					bookName2 = mat.group(1);
					chpter2 = Integer.parseInt(mat.group(2));
					endChpter2 = (mat.group(4) != null && !"".equals(mat.group(4)))?Integer.parseInt(mat.group(4).substring(1)): Integer.parseInt((mat.group(3)));

					int absBookIndex = BARTData.getAbsBookNameInx(bookName);
					int absBookIndex2 = BARTData.getAbsBookNameInx(bookName2);

					// Book order comes from the BARTData indexes. When either book is unknown
					// (negative index) or both are the same book, the chapters are compared next.
					if( absBookIndex >= 0 && absBookIndex2 >= 0 && absBookIndex != absBookIndex2 )
						return Integer.compare(absBookIndex, absBookIndex2);

					if( chpter != chpter2 )
						return Integer.compare(chpter, chpter2);
					
					return Integer.compare(endChpter, endChpter2); 					
				}

				BART.debug(BART.class.getName() + " sortList", "Error: invalid reference " + v2, Level.SEVERE);
				return 0;

			}

			BART.debug(BART.class.getName() + " sortList", "Error: invalid reference " + v1, Level.SEVERE);
			return 0;
		});
		
		tagList.put(currentList, list);
		writeVerseList(currentList);

		msg(currentList + " list sorted. " + list.size() + " entries");
	}


	/**
	 * Rebuilds the Highlights list from the last touched pane's highlight file and makes it
	 * current. The highlight file has one byte per word; the verse file gives, for each verse,
	 * four small fields and the word offset at which the verse ends. The two files are read side
	 * by side, and a verse is added when a highlight value changes to a positive one inside it.
	 */
	void createHighlightVerseList() 
	{
		
		MainView mv = bLastTouchedMain?mainView:mainViewLower;
		File highlightFile;
		BufferedReader brHighlighter = null;
		BufferedReader brVerse = null;
		ArrayList<String> list = new ArrayList<>();

		// The list is stored and saved empty first, then filled and saved again at the end.
		tagList.put("Highlights", list);

		writeVerseList("Highlights");

		// The highlight file is looked for in root first, then in the version's own folder.
		highlightFile = new File( root, mv.version.version + "Highlighter");
		if( !highlightFile.exists() )
		{
			highlightFile = new File( mv.version.versionRoot, mv.version.version + "Highlighter");
		}

		if( highlightFile.exists() )
		{
			try {
				int highlightValue = 0;
				int lastHilightValue = 0;
				int vrsStart = 0;
				int vrsOffset = 0;
				int vrsSeg = 0;
				int vrsBook = 0;
				int vrsChp = 0;
				long wordinx = 0;
				// ISO-8859-1 maps each byte to one char from 0 to 255, so read() on these readers
				// returns the raw bytes.
				brHighlighter = new BufferedReader(new InputStreamReader(new FileInputStream(highlightFile), "ISO-8859-1"));
				brVerse = new BufferedReader(new InputStreamReader(new FileInputStream(new File( mv.version.versionRoot, mv.version.version + "Verse")), "ISO-8859-1"));
 
				// The verse file gives the word offsets at which each verse starts and ends
				vrsStart = readInt(brVerse);

				// New-format verse records use two-byte fields and old ones single bytes; the
				// fourth field is read and dropped.
				if( mv.version.bNewVerseFormat )
				{
					vrsSeg = readShort(brVerse);
					vrsBook = readShort(brVerse);
					vrsChp = readShort(brVerse);
					readShort(brVerse);
				}
				else
				{
					vrsSeg = brVerse.read() & 0xff;
					vrsBook = brVerse.read() & 0xff;
					vrsChp = brVerse.read() & 0xff;
					brVerse.read(); 
				}

				vrsOffset = readInt(brVerse);
				
				// wordinx counts words. Only changes in highlight value are examined: with values
				// 0,0,2,2,0 the check runs at word 2, where the verse holding it is added, and at
				// word 4, where the value drops to 0 and nothing is added.
				for (wordinx = 0; ; wordinx++)
				{
					highlightValue = brHighlighter.read();

					if(highlightValue == lastHilightValue)
					{
						continue;
					}

					debug("createHighlightVerseList: finding verse containing word " + wordinx);

					// Moves through the verse records until it reaches the verse containing this
					// word; vrsStart keeps that verse's first word for the log message.
					while (wordinx >= vrsOffset)
					{
						if( mv.version.bNewVerseFormat )
						{
							vrsSeg = readShort(brVerse);
							vrsBook = readShort(brVerse);
							vrsChp = readShort(brVerse);
							readShort(brVerse);
						}
						else
						{
							vrsSeg = brVerse.read() & 0xff;
							vrsBook = brVerse.read() & 0xff;
							vrsChp = brVerse.read() & 0xff;
							brVerse.read(); 
						}

						int verseEnd = readInt(brVerse);
						
						// A negative end offset marks the end of the verse file; the list is then
						// saved and made current, and the method returns early.
						if( verseEnd < 0)
						{
							brHighlighter.close();
							brVerse.close();

							writeVerseList("Highlights");

							msg("Hightlight verse list created. " + list.size() + " entries");

							currentList = "Highlights";

							titleBar.setListSelection();
							return;
						}

						vrsStart = vrsOffset;
						vrsOffset = verseEnd;
					}

					// Reference text: the book name picked by the first field (counted from 1), or
					// the first book for book versions, followed by the second and third fields as
					// chapter and verse.
					String currentHighlightedVerse = (mv.version.bBook?
							mv.version.book[0]:mv.version.book[vrsSeg - 1]) + 
							" " + vrsBook + ":" + vrsChp;
					
					debug("createHighlightVerseList: change in highlight at word " + (wordinx - vrsStart + 1) + " of " + currentHighlightedVerse + " now " + highlightValue);
					
					if( highlightValue > 0 )
					{
						debug("createHighlightVerseList: adding verse " + currentHighlightedVerse);

						if( !list.contains(currentHighlightedVerse))
						{
							list.add(currentHighlightedVerse);
						}
					}
					
					lastHilightValue = highlightValue;
					
					// read() returns -1 at the end of the highlight file, which ends the scan.
					if( highlightValue < 0)
					{
						break;
					}
				}

				brHighlighter.close();
				brVerse.close();

			} catch (UnsupportedEncodingException e) {
				BART.debug("createHighlightVerseList", "Error: UnsupportedEncodingException - " + e, Level.SEVERE);
			} catch (FileNotFoundException e) {
				BART.debug("createHighlightVerseList", "Error: FileNotFoundException - " + e, Level.SEVERE);
			} catch (IOException e) {
				BART.debug("createHighlightVerseList", "Error: IOException - " + e, Level.SEVERE);
			} finally {
				closeQuietly(brHighlighter);
				closeQuietly(brVerse);
			}
		}
		
		// Also reached when no highlight file exists, which leaves an empty Highlights list.
		writeVerseList("Highlights");

		msg("Hightlight verse list created. " + list.size() + " entries");

		currentList = "Highlights";

		titleBar.setListSelection();
	}

	/**
	 * Reads a four-byte big-endian int: bytes 00 00 01 2C give 300. At end of file all four reads
	 * give -1 and the result is -1, which createHighlightVerseList takes as the end.
	 */
	int readInt( BufferedReader brVerse )
	{
		int result = 0;

		try {
			result = (brVerse.read() << 24 ) |
				((brVerse.read() & 0xff) << 16 ) |
				((brVerse.read() & 0xff) << 8 ) |
				brVerse.read() & 0xff;
		} catch (IOException e) {
			BART.debug("createHighlightVerseList", "Error: IOException - " + e, Level.SEVERE);
		}

		return result;
	}
	/**
	 * Reads a two-byte big-endian value: bytes 00 05 give 5. Both bytes are masked, so the result
	 * is 0 to 65535.
	 */
	int readShort( BufferedReader brVerse )
	{
		int result = 0;

		try {
			result = 
				((brVerse.read() & 0xff) << 8 ) |
				brVerse.read() & 0xff;
		} catch (IOException e) {
			BART.debug("createHighlightVerseList", "Error: IOException - " + e, Level.SEVERE);
		}

		return result;
	}

	/**
	 * Rebuilds the Notes list from Notes.CreateList, saving it before and after it is filled, and
	 * makes it current.
	 */
	void  createNotesVerseList() 
	{		
		ArrayList<String> list= new ArrayList<>();

		tagList.put("Notes", list);

		writeVerseList("Notes");
		
		Notes.CreateList(list);

		writeVerseList("Notes");

		msg("Notes verse list created. " + list.size() + " entries");

		currentList = "Notes";

		titleBar.setListSelection();
	}

   /**
    * Builds the version drawer labels. The first line of each <code>Version.txt is matched against
    * verPtrn; on a match, group 9 (text starting with a space) is appended after " -", so code ABC
    * with " Some text" gives "ABC - Some text". When the line does not match, or the file or its
    * folder is not found, the bare code is used.
    */
   String[] getFullVersionList()
    {
    	String [] result = new String [versionName.length];
    	
    	Pattern verPtrn = Pattern.compile("^(...) " + "([0-9]+)/([0-9]+)/([0-9]+) ([0-9]+):([0-9]+) ([0-9]+)( [0-9]+\\.[0-9]+\\.[0-9]+)?(\\ .*)$");

    	for (int i = 0; i < versionName.length; i++ )
    	{
    		File versionfile = getVersionFolder(versionName[i] + "Version.txt");
    		
    		if( versionfile != null)
    		{
    			File vf = new File( versionfile, versionName[i] + "Version.txt");

    			if( vf.exists() )
    			{

    				try {
    					InputStream verIs = new FileInputStream( vf);
    					BufferedReader version = new BufferedReader(new InputStreamReader(verIs));

    					String buffer = version.readLine();
    					version.close();

    					if (buffer != null )
    					{
    						Matcher mat = verPtrn.matcher (buffer);
    						if( mat.find())
    						{
    							if( mat.group(9) != null)
    							{
    								result[i] = versionName[i] + " -" + mat.group(9);
    							}
    							else
    							{
    								result[i] = versionName[i];
    							}
    						}
    						else
    						{
    							result[i] = versionName[i];
    						}
    					}
    				} catch (IOException e) {
    					BART.debug(BART.class.getName() + " getFullVersionList", "IOException: in getFullVersionList() " + e.getMessage(), Level.SEVERE);
    				}
    			}
    			else
    			{
    				BART.debug(BART.class.getName() + " getFullVersionList", "Cannot find version file " + versionName[i], Level.SEVERE);
    				result[i] = versionName[i];
    			}
    		}
    		else
    		{
    			BART.debug(BART.class.getName() + " getFullVersionList", "Cannot find root folder for " + versionName[i], Level.SEVERE);
    			result[i] = versionName[i];
    		}
    	}

    	return result;
    }

    /**
     * Handles the results of screens started for a result; each case is keyed by the request code
     * used to start it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        Uri treeUri;

        switch (requestCode) {
            // returned from the update request
            case 2:
                // Back from the update list: updates are no longer pending, so the first-run
                // tutorial may show now.
                requestingUpdate = false;
                displayTutorialIfFirstTime();
                break;

            // save the shared image
            case REQUEST_WRITE_FILE_SAVE: {
                // A save target was chosen for the shared image; currView is expected to be the
                // ShareImageView that asked for it.
                if (resultCode == Activity.RESULT_OK && resultData != null) {
                    treeUri = resultData.getData();

                    ShareImageView tempView = (ShareImageView) currView;
                    tempView.doSaveImage(treeUri);
                }
                break;
            }

            // cropped background image
            case 203: {
                // as the cropper's getActivityResult did: a cancelled crop comes back with no data
                CropImage.ActivityResult result = resultData == null ? null : resultData.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_RESULT);
                if (resultCode == Activity.RESULT_OK) {

                    // A successful crop sets the cropped image as the share background; a crop
                    // error keeps the old background, and a cancel removes it.
                    treeUri = result.getUriContent();

                    ShareImageView tempView = (ShareImageView) currView;
                    tempView.setBackgroundImage(treeUri);
                }
                else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    // crop error: the background is left unchanged
                }
				else if (resultCode == Activity.RESULT_CANCELED) {

					ShareImageView tempView = (ShareImageView) currView;
					tempView.setBackgroundImage(null);

                }

                break;
            }

            // chosen directory
            case OPEN_DOCUMENT_TREE:
                // Keeps read and write access to the picked tree across restarts.
                if( Build.VERSION.SDK_INT >= 19 &&
                        resultCode == Activity.RESULT_OK) {

                    getContentResolver().takePersistableUriPermission(resultData.getData(),
                            Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION );

                    debug("onActivityResult", "Returned treeUri " + resultData.getData().getPath(), Level.INFO);

                }
                break;

            // chosen folder on external storage
            case 25: {

                // Check that the response is a good one
                if (Build.VERSION.SDK_INT >= 19 && resultCode == Activity.RESULT_OK) {

                    // Folder picked for permanent storage. After lasting access is taken, root is
                    // used as the picked folder itself when the path ends with ':' and the root
                    // name; otherwise it is found inside the tree or created there.
                    Boolean bResult = true;
                    DocumentFile treeDoc;

                    getContentResolver().takePersistableUriPermission(resultData.getData(),
                            Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION );

                    treeUri = resultData.getData();

                    if( !isExternalStorageDocument(treeUri) )
                    {
                        debug("onActivityResult", "Authority: " + treeUri.getAuthority(), Level.INFO);
                    }

                    treeDoc = DocumentFile.fromTreeUri(this, treeUri);

                    debug("onActivityResult", "Picked folder path: " + treeDoc.getUri().getPath(), Level.INFO);

                    if( treeDoc.getUri().getPath().endsWith(":" + rootFolderName) )
                    {
                        alert("Settings", "Folder " + rootFolderName + " selected");
                        debug("onActivityResult", "Folder " + rootFolderName + " already exists", Level.INFO);
                    }
                    else
                    {
                        DocumentFile rootDoc = treeDoc.findFile(rootFolderName);

                        if( rootDoc == null )
                        {
                            treeDoc = treeDoc.createDirectory(rootFolderName);

                            if( treeDoc == null )
                            {
                                alert("Settings", "Failed to create folder " + rootFolderName);
                                debug("onActivityResult", "Failed to create folder " + rootFolderName, Level.INFO);
                                bResult = false;
                            }
                            else
                            {
                                alert("Settings", "Folder " + rootFolderName + " created");
                                debug("onActivityResult", "Folder " + rootFolderName + " created", Level.INFO);
                            }
                        }
                        else
                        {
                            debug("onActivityResult", "Folder " + rootFolderName + " already exists", Level.INFO);
                            treeDoc = rootDoc;
                        }
                    }

                    if( bResult )
                    {
                        // The folders are rescanned; the count from before is kept only to log
                        // whether the scan found a new one.
                        int secStgeCount = secStgeAryList.size();

                        getFolders();

                        if( secStgeAryList.size() > secStgeCount )
                        {
                            debug("onActivityResult", "New path on secondary stage", Level.INFO);
                        }

                        // Write a test file to check that the folder is also reachable as a file path
                        DocumentFile testDoc = treeDoc.createFile("text/plain", "ATest");

                        // A test document ATest is written through the tree, then looked for as
                        // the plain file ATest.txt among the scanned folders. Moving downloads is
                        // turned on only when that file is found; every failure releases the
                        // granted access and turns moving off.
                        if( testDoc == null )
                        {
                            debug("onActivityResult", "Failed to create folder " + rootFolderName, Level.INFO);
                            VersionFileManagement.releaseAllPersistedPermissions("onActivityResult");
                            bMoveDownloadsToPermanentStorageOnSDCard = false;
                            return;
                        }

                        debug("onActivityResult", "File path: " + testDoc.getUri().getPath(), Level.INFO);

                        try {
                            OutputStream stream = getContentResolver().openOutputStream(testDoc.getUri());
                            stream.write("A long time ago...".getBytes());
                            stream.close();
                        } catch (Exception e) {
                            debug("onActivityResult", "Exception writing to folder: " + e.toString(), Level.INFO);
                            VersionFileManagement.releaseAllPersistedPermissions("onActivityResult");
                            bMoveDownloadsToPermanentStorageOnSDCard = false;
                            return;
                        }

                        boolean bFoundTestFile = false;

                        for( String path : secStgeAryList )
                        {
                            if( new File(path, "ATest.txt").exists() )
                            {
                                debug("onActivityResult", "Found ATest file at " + path, Level.INFO);
                                bFoundTestFile = true;
                                break;
                            }
                        }

                        if( bFoundTestFile )
                        {
                            bMoveDownloadsToPermanentStorageOnSDCard = true;
                        }
                        else
                        {
                            VersionFileManagement.releaseAllPersistedPermissions("onActivityResult");
                            debug("onActivityResult", "Did not find ATest file", Level.INFO);
                            alert("Settings", "Failed to assign folder");
                            bMoveDownloadsToPermanentStorageOnSDCard = false;
                        }

                        // The test document is removed in either case.
                        if( !testDoc.delete() )
                        {
                            debug("onActivityResult", "Failed to delete ATest file", Level.INFO);
                            alert("Settings", "Failed to delete ATest.txt file");
                        }

                        // A task waiting for this permission runs now, whether or not the test
                        // succeeded.
                        if( VersionFileManagement.pendingTask != null )
                        {
                            VersionFileManagement.pendingTask.doTaskAfterPermission();
                        }
                        return;
                    }

                    // Reached when the root folder could not be created in the tree: access is
                    // released and any waiting task is dropped.
                    debug("onActivityResult", "Failed to create folder " + rootFolderName, Level.INFO);
                    VersionFileManagement.releaseAllPersistedPermissions("onActivityResult");
                    VersionFileManagement.pendingTask = null;
                }
                break;
            }

            // opened document tree
			case REQUEST_OPEN_DOCUMENT_TREE:

				// A document tree was opened: asks for read and all-files permissions, logs the
				// files seen under the tree path and under one fixed folder, then falls through to
				// the all-files case below.
				if( resultCode == Activity.RESULT_OK &&
						resultData != null) {

					treeUri = resultData.getData();

					alert("Open Document Tree", "Managed to open document tree " + treeUri.getPath());

					ActivityCompat.requestPermissions(this,
							new String[]{
									Manifest.permission.READ_EXTERNAL_STORAGE,
									Manifest.permission.MANAGE_EXTERNAL_STORAGE},
							1);

					File[] treeFiles = new File(treeUri.getEncodedPath()).listFiles();
					if( treeFiles != null ) {
						for( File f : treeFiles) {
							Log.i(appName, "File: " + f.getPath());
						}
					}

					File[] bartFiles = new File("/storage/emulated/0/BART").listFiles();
					if( bartFiles != null ) {
						for( File f : bartFiles) {
							Log.i(appName, "File: " + f.getPath());
						}
					}

				}
				// fall through

            // returned from asking for access to all files
			case REQUEST_MANAGE_APP_ALL_FILES_ACCESS:
				// Back from the all-files access screen. If startup had finished, only the folders
				// are rescanned; otherwise finishOnCreate is run again on the UI thread.
				bAskingPermissionForAllFiles = false;

				if (bDontCallFinishOnCreate) {
					getFolders();
				}
				else {
					runOnUiThread(() -> finishOnCreate());
				}
				break;
        }
    }

	/**
	 * True for URIs from the platform's external storage documents provider.
	 */
	public static boolean isExternalStorageDocument(Uri uri) {
		return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}

    /**
     * Rebuilds the main layout from the current flags: the full-screen window flags, then the
     * title bar, the optional navigation bar, either both panes in the split layout or the upper
     * pane alone, and the optional player bar. It is called after every change to those flags and
     * whenever the system bars change.
     */
    public void SetMainViewWithToolBars() {

		BART.debug(BART.class.getName() + " SetMainViewWithToolBars()", "Calling SetMainViewWithToolBars", Level.INFO);

		// The window's full-screen flag is set or cleared to match bFullScreen.
		getWindow().setFlags(bFullScreen?WindowManager.LayoutParams.FLAG_FULLSCREEN:0, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// On API 19 and later, full screen also hides the navigation bar in sticky immersive mode;
		// otherwise the system bars are shown with a stable layout.
		if (Build.VERSION.SDK_INT >= 19) {
			if (bFullScreen) {
				getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			} else {
				getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_VISIBLE
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
		}

		final Display display = getWindowManager().getDefaultDisplay();

		viewWidth = display.getWidth();
		viewHeight = display.getHeight();

		// Every child is removed and added back. A view can have only one parent, so a pane border
		// has to leave the split layout before it can be placed directly in the column, and the
		// other way round.
		mainViewWithNavigation.removeAllViews();
		mainViewWithNavigation.addView(titleBar);

		if( bDisplayNavigation )
		{
			mainViewWithNavigation.addView(navigationBar);
		}


		// Both borders take weight 100, so each fills the space its parent gives it.
		LinearLayout.LayoutParams paramLL = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 100);
		borderLayout.setLayoutParams(paramLL);

		LinearLayout.LayoutParams paramLLNow = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 100);
		borderLayoutLower.setLayoutParams(paramLLNow);

		// Clearing the split layout here also frees borderLayout for the single-pane case below.
		splitLayout.removeAllViews();
		if( bSplitLayout )
		{
			// Wider than tall puts the panes side by side, otherwise one above the other; the
			// splitter size and position are applied after the panes are added.
			splitLayout.setOrientation( (viewWidth > viewHeight)?LinearLayout.HORIZONTAL:LinearLayout.VERTICAL );

			splitLayout.addView(borderLayout, paramLLNow);
			splitLayout.addView(borderLayoutLower, paramLLNow);

			splitLayoutContainer.removeAllViews();
			splitLayoutContainer.addView(splitLayout);

			mainViewWithNavigation.addView(splitLayoutContainer);

			BART.debug(BART.class.getName() + " SetMainViewWithToolBars()", "Calling setSplitterSize - SplitPercent=" + splitPercent, Level.INFO);

			splitLayout.setSplitterSize((int)(splitterSize * mDisplayDensity));

			BART.debug(BART.class.getName() + " SetMainViewWithToolBars()", "Calling setSplitterPositionPercent - SplitPercent=" + splitPercent, Level.INFO);

			splitLayout.setSplitterPositionPercent(splitPercent);
		}
		else {
			mainViewWithNavigation.addView(borderLayout);
			bLastTouchedMain = true;	// the lower pane is gone: what follows acts on the upper one
		}

		// The player bar shows when it is enabled and a shown pane has audio;
		// bPlayerBarIsBeingDisplayed records whether it was shown.
		if( bDisplayPlayer && (mainView.version.bVersionHasAudio || (bSplitLayout && mainViewLower.version.bVersionHasAudio)))
		{
			mainViewWithNavigation.addView(playerBar);
			bPlayerBarIsBeingDisplayed = true;
		}
		else
		{
			bPlayerBarIsBeingDisplayed = false;
		}

		BART.debug(BART.class.getName() + " SetMainViewWithToolBars()", "Exiting SetMainViewWithToolBars", Level.INFO);

	   }

	/**
	 * Handles rotation and similar changes itself. It reads the new size, drops the cached words
	 * and verses of the upper pane's version, recomputes the gaps and rebuilds the secondary
	 * screen being shown. The search, list and compare screens rebuild their lists; the other
	 * screens listed are created again from scratch.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (newConfig != null) {
			super.onConfigurationChanged(newConfig);
			debug(BART.class.getName() + " onConfigurationChanged", newConfig.keyboardHidden + " "
					+ newConfig.orientation, Level.INFO);
		}
		Display display = getWindowManager().getDefaultDisplay();
		viewWidth = display.getWidth();
		viewHeight = display.getHeight();
		// this will be needed in case we switch orientation with Chinese
		Word.flushWordCache(mainView.version);
		Verse.flushVerseCache(mainView.version);
		mainView.setGaps();
		if (bSplitLayout) {
			mainViewLower.setGaps();
		}
		if (currentView > 0 && currView != null) {
			debug(BART.class.getName() + " onConfigurationChanged", "postInvalidate", Level.INFO);
			Log.i("onConfigurationChanged", "postInvalidate");
			currView.invalidate();
			switch (currentView) {
			case 4:
				((SearchView) currView).rebuildList();
				break;
			case 10:
				currView = new ReadingListView(this);
				break;
			case 7:
				((TagListView) currView).rebuildList();
				break;
			case 1:
				currView = new GetBookView(this);
				break;
			case 2:
				currView = new GetChapterView(this);
				break;
			case 3:
				currView = new GetVerseView(this);
				break;
			case 14:
				((VerseCompareView) currView).rebuildList();
				break;
			case 9:
				currView = new SearchRangeSelector(this);
				break;
			case 12:
				currView = new OutlineNavigation(this);
				break;
			}
		}
		refreshSplitView();
		// A running tutorial is told about the change after 200 ms.
		if (TutorialRunning) {
			mainViewWithNavigation.postDelayed(new Runnable() {
				@Override
				public void run() {
					Tutorial.TutorialActivity.ConfigurationChanged();
				}
			}, 200);
		}
	}

	/**
	 * Reapplies the orientation, splitter size and splitter position to the split layout after a
	 * size change.
	 */
	public void refreshSplitView() {
		if (bSplitLayout) {
			splitLayout.setOrientation(viewWidth > viewHeight ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
			splitLayout.setSplitterSize((int) (splitterSize * mDisplayDensity));
			splitLayout.setSplitterPositionPercent(splitPercent);
		}
	}

	/**
	 * With contextMenu 0, the menu lists versionInfo under Updates, using each index as the item
	 * id and order.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if (contextMenu == 0) {
			menu.setHeaderTitle("Updates");
			for (int i = 0; i < versionInfo.size(); i++) {
				menu.add(0, i, i, versionInfo.get(i));
			}
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/**
	 * Items in groups 3 and 4 are bookmarks whose item id is the slot index. Returning false lets
	 * the normal menu handling carry on.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int groupId = item.getGroupId();
		if (groupId == 3 || groupId == 4) {
			gotoBookmark(item.getItemId());
		}
		return false;
	}

	/**
	 * Moves the last touched pane by book, chapter, verse or list entry, as named by the start of
	 * direction; "from Here" on a list move starts from the pane's current verse. The old position
	 * is saved for Back first. When the upper pane has no verse file, an update starts instead. At
	 * the end the panes are redrawn and the options saved.
	 */
	void doNavigation(String direction) {
		MainView curMainView;
		saveCurrentPosn();
		if (BART.mainView.version.verseFile == null) {
			requestingUpdate = true;
			BARTActivity.runOnUiThread(new Runnable() {
				public void run() {
					new GetUpdates().execute(new String[0]);
				}
			});
			return;
		} else if (bLastTouchedMain) {
			curMainView = mainView;
		} else {
			curMainView = mainViewLower;
		}

		// Positions are absolute verse indexes into the version's tables.
		int verseIdx = curMainView.version.getVerseFromRef();
		int nextBefVerse = verseIdx;
		if (direction.startsWith("Prev Book") || direction.startsWith("Next Book")) {
			nextBefVerse = verseIdx;
			Verse curVerse = Verse.getVerseFromCache(curMainView.version, nextBefVerse);
			// Books are counted from 0 here, while Verse.bk starts at 1.
			int curBook = curVerse.bk - 1;

			// versions that jump by chapter ask for the chapter instead of going to the next book
			if (curMainView.version.bBook && !direction.startsWith("Prev Book")) {
				requestGoToChapter();
			} else {
				// Prev Book goes to the start of the current book, unless it is already at the
				// book's first verse, in which case it goes to the previous book.
				if (direction.startsWith("Prev Book")) {
					if (curVerse.firstInBook) {
						int bk = curBook;
						// Steps back with wrap-around, skipping books that have no verses: a book
						// is empty when its first chapter's first verse equals that of the next
						// book. The loop stops if it comes back to the current book.
						do {
							bk = bk > 0 ? (bk - 1) : curMainView.version.nbrBooks - 1;
						} while (curMainView.version.chapToVerse[curMainView.version.bookToChap[bk]] == curMainView.version.chapToVerse[curMainView.version.bookToChap[bk + 1]] && bk != curBook);
						curBook = bk;
					}
				} else {
					// Next Book steps forward the same way, wrapping from the last book to the
					// first.
					int bk = curBook;
					do {
						bk = bk < curMainView.version.nbrBooks - 1 ? (bk + 1) : 0;
					} while (curMainView.version.chapToVerse[curMainView.version.bookToChap[bk]] == curMainView.version.chapToVerse[curMainView.version.bookToChap[bk + 1]] && bk != curBook);
					curBook = bk;
				}
				// The target is the first verse of the chosen book.
				nextBefVerse = curMainView.version.chapToVerse[curMainView.version.bookToChap[curBook]];
				Verse nextBefV = Verse.getVerseFromCache(curMainView.version, nextBefVerse);
				debug(BART.class.getName() + " doNavigation", "After vs=" + nextBefVerse + " "
						+ curMainView.version.getRefFromVerse(nextBefVerse), Level.INFO);
				curMainView.curBookStr = curMainView.version.book[nextBefV.bk - 1];
				curMainView.curChap = nextBefV.ch;
				curMainView.curVerse = nextBefV.vs;
			}
		} else if (direction.startsWith("Prev Chap") || direction.startsWith("Next Chap")) {
			Verse curVerse = Verse.getVerseFromCache(curMainView.version, nextBefVerse);
			if (direction.startsWith("Next Chap")) {
				// skip the verses combined into this one (low 5 bits of range), unless flagged by 0x20
				if ((curVerse.range & 0x1f) != 0 && (curVerse.range & 0x20) != 0x20) {
					nextBefVerse += curVerse.range & 0x1f;
				}
			}
			// chapToVerse has one more entry than there are chapters, so length - 2 is the last
			// chapter index: Prev Chap from chapter 0 wraps there, and Next Chap from there wraps
			// to 0. Prev Chap moves back only when already at a chapter's first verse; otherwise
			// it goes to the start of the current chapter.
			int curChapter = curMainView.version.absVerseToAbsChap(nextBefVerse);
			if (direction.startsWith("Prev Chap")) {
				if (curVerse.firstInChap) {
					curChapter = curChapter > 0 ? curChapter - 1 : curMainView.version.chapToVerse.length - 2;
				}
			} else {
				curChapter = curChapter < curMainView.version.chapToVerse.length - 2 ? curChapter + 1 : 0;
			}
			nextBefVerse = curMainView.version.chapToVerse[curChapter];
			Verse nextBefV = Verse.getVerseFromCache(curMainView.version, nextBefVerse);
			debug(BART.class.getName() + " doNavigation", "After vs=" + nextBefVerse + " "
					+ curMainView.version.getRefFromVerse(nextBefVerse), Level.INFO);
			curMainView.curBookStr = curMainView.version.book[nextBefV.bk - 1];
			curMainView.curChap = nextBefV.ch;
			curMainView.curVerse = nextBefV.vs;
		} else if (direction.startsWith("Prev Verse") || direction.startsWith("Next Verse")) {
			// Verse steps move by one absolute index and can cross chapter and book boundaries.
			if (direction.startsWith("Prev Verse")) {
				nextBefVerse--;
			} else {
				nextBefVerse++;
			}
			Verse nextBefV = Verse.getVerseFromCache(curMainView.version, nextBefVerse);
			curMainView.curBookStr = curMainView.version.book[nextBefV.bk - 1];
			curMainView.curChap = nextBefV.ch;
			curMainView.curVerse = nextBefV.vs;
		} else if (direction.startsWith("Prev in List") || direction.startsWith("Next in List")) {
			// List moves use the current list; a missing or empty list does nothing.
			ArrayList nextBefStrings = (ArrayList) tagList.get(currentList);
			boolean bPrevious = direction.startsWith("Prev in List");
			if (nextBefStrings == null || nextBefStrings.isEmpty()) {
				return;
			}
			// skip to next in list. Depends on whether it ends with "from Here"
			if (direction.endsWith("from Here")) {
				// find the position in the list of wherever we are.
				for (int i = 0; i < nextBefStrings.size(); i++) {
					// From Here finds the first entry at or after the current verse. If it is
					// after, listIndex is set so the step below lands on it for Next (i - 1, then
					// +1) and on the entry before it for Prev (i, then -1); if it is the current
					// verse, the step moves past it. With entries at 10, 20 and 30 and the current
					// verse at 25, Next gives 30 and Prev gives 20.
					String nextBefString = (String) nextBefStrings.get(i);
					int nextBefIndx = curMainView.version.getVerseFromRef(nextBefString);
					if (nextBefIndx >= nextBefVerse) {
						if (nextBefIndx > nextBefVerse) {
							if (bPrevious) {
								listIndex = i;
							} else {
								listIndex = i - 1;
							}
						} else {
							listIndex = i;
						}
						break;
					}
				}
			}
			// Wrap-around: Prev from 0 goes to the last entry, and Next from the last entry goes
			// to 0.
			if (bPrevious) {
				// ensure positive
				if (listIndex <= 0) {
					listIndex = nextBefStrings.size();
				}
				listIndex--;
			} else {
				if (listIndex < nextBefStrings.size() - 1) {
					listIndex++;
				} else {
					listIndex = 0;
				}
			}

			String quoteWarning = Strings.getString("list_entry", "" + (listIndex + 1), ""
					+ tagList.get(currentList).size());
			msg(quoteWarning);
			String reading = "";
			if (listIndex < nextBefStrings.size()) {
				reading = (String) nextBefStrings.get(listIndex);
			}
			// An entry that starts with a version code rather than a book abbreviation switches
			// the pane to that version first.
			String bk = reading.substring(0, 3);
			if (!BARTData.isBibleBookAbbreviation(bk)) {
				// the entry starts with a version name, so switch to that version
				curMainView.version.version = reading.substring(0, 3);
				curMainView.version.setVersion();
				navigationBar.setIcons(curMainView.version.bBook);
			}
			nextBefVerse = curMainView.version.getVerseFromRef(reading);
			// A reference that does not resolve sends the pane to the first book at 1:1.
			if (nextBefVerse < 0) {
				curMainView.curBookStr = curMainView.version.book[0];
				curMainView.curChap = 1;
				curMainView.curVerse = 1;
			} else {
				Verse v = Verse.getVerseFromCache(curMainView.version, nextBefVerse);
				curMainView.curBookStr = curMainView.version.book[v.bk - 1];
				curMainView.curChap = v.ch;
				curMainView.curVerse = v.vs;
			}
		}

		curMainView.setVerse = true;
		WriteOptions();
		curMainView.reDraw();
		// The other pane is redrawn as well.
		if (bSplitLayout) {
			(bLastTouchedMain?mainViewLower:BART.mainView).reDraw();
		}
	}

	/**
	 * Asks for a chapter number. The field starts with "0" selected, so typing replaces it. Go and
	 * the Enter key both submit, and the keyboard is shown 200 ms after the dialog is up.
	 */
	void requestGoToChapter() {
		AlertDialog.Builder goToChapter = new AlertDialog.Builder(mainView.getContext());
		goToChapter.setTitle("Go to chapter");

		final EditText input = new EditText(mainView.getContext());
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.setText("0");
		input.setSelection(0, 1);
		goToChapter.setView(input);

		goToChapter.setPositiveButton("Go", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				handleClickOfGoButton(input);
			}
		});

		goToChapter.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		goToChapter.setOnKeyListener(new DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					handleClickOfGoButton(input);
					dialog.dismiss();
					return true;
				} else {
					return false;
				}
			}
		});

		input.postDelayed(new Runnable() {

			@Override
			public void run() {

				InputMethodManager imm = (InputMethodManager) BARTActivity
						.getSystemService(BART.INPUT_METHOD_SERVICE);
				input.requestFocus();
				imm.showSoftInput(input, 0);

			}
		}, 200);

		AlertDialog alertDialog = goToChapter.create();
		alertDialog.show();

	}

	/**
	 * Any parse or navigation error is shown as an invalid chapter number.
	 */
	void handleClickOfGoButton(EditText input) {
		try {
			String chap = input.getText().toString().trim();
			handleGoToBookChap(Integer.parseInt(chap));
		} catch (Throwable e) {
			alert("Go to chapter", "Invalid chapter number " + input.getText().toString().trim());
			debug(BART.class.getName() + " handleClickOfGoButton", "Error: " + e, Level.INFO);
		}
	}

	/**
	 * Moves the last touched pane to verse 1 of the given chapter index and adds the new position
	 * to History. Some paired versions are switched first, depending on the chapter: KSU and KSS
	 * swap at 419 to 1006 and below 419, and KSE and KSF swap the same way. Valid chapters are 0
	 * to chapToVerse.length - 2.
	 */
	void handleGoToBookChap(int chapter) {
		MainView curMainView;

		if (bLastTouchedMain) {
			curMainView = mainView;
		} else {
			curMainView = mainViewLower;
		}

		if ("KSU".equals(curMainView.version.version) && chapter >= 419 && chapter <= 1006) {
			curMainView.version.version = "KSS";
			curMainView.version.setVersion();
		} else if ("KSS".equals(curMainView.version.version) && chapter < 419) {
			curMainView.version.version = "KSU";
			curMainView.version.setVersion();
		} else if ("KSE".equals(curMainView.version.version) && chapter >= 419 && chapter <= 1006) {
			curMainView.version.version = "KSF";
			curMainView.version.setVersion();
		} else if ("KSF".equals(curMainView.version.version) && chapter < 419) {
			curMainView.version.version = "KSE";
			curMainView.version.setVersion();
		}

		if (chapter >= 0 && chapter < curMainView.version.chapToVerse.length - 1) {
			curMainView.curChap = chapter;
			curMainView.curVerse = 1;
			curMainView.setVerse = true;
			appendHistory();
			curMainView.reDraw();

			// In split view the other pane follows when it shows the same version or the other
			// member of the same pair.
			if (bSplitLayout) {
				MainView curSplitView;
				if (bLastTouchedMain) {
					curSplitView = mainViewLower;
				} else {
					curSplitView = mainView;
				}
				if ((curMainView.version.version.equals(curSplitView.version.version))
						|| (("KSU".equals(curMainView.version.version) || "KSS".equals(curMainView.version.version)) && ("KSU"
								.equals(curSplitView.version.version) || "KSS".equals(curSplitView.version.version)))
						|| (("KSE".equals(curMainView.version.version) || "KSF".equals(curMainView.version.version)) && ("KSE"
								.equals(curSplitView.version.version) || "KSF".equals(curSplitView.version.version)))) {
					curSplitView.version.version = curMainView.version.version;
					curSplitView.version.setVersion();

					curSplitView.curChap = chapter;
					curSplitView.curVerse = 1;
					curSplitView.setVerse = true;
					curSplitView.reDraw();
				}
			}
			WriteOptions();
		} else {
			msg("Invalid chapter " + chapter);
			alert("Go to chapter", "Chapter number must be between 0 and " + curMainView.version.chapToVerse.length);
		}
		return;
	}

	/**
	 * Marks a clean shutdown so the next onCreate does not report a crash, stops playback and
	 * forgets the opened versions.
	 */
	@Override
	public void onDestroy() {
		debug(BART.class.getName() + " onDestroy", "destroying", Level.INFO);

		SharedPreferences options = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor ed = options.edit();
		ed.putString("AppStatus", "Shutdown successfully");
		ed.commit();
		Player.stop();
		versionOpenedMap = new HashMap<String, Boolean>();
		debug(BART.class.getName() + " onDestroy", "calling super.onDestroy", Level.INFO);
		super.onDestroy();
	}

	/**
	 * Paused also counts as a clean state for the crash check. Playback stops unless it is set to
	 * continue in the background, and the options are saved except while a permission screen is
	 * up.
	 */
	@Override
	public void onPause() {
		debug(BART.class.getName() + " onPause", "pausing", Level.INFO);
		SharedPreferences options = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor ed = options.edit();
		ed.putString("AppStatus", "Paused");
		ed.commit();
		if (Player.myMediaPlayer != null && !bKeepPlayingInBackground) {
			Player.stopVerse();
		}
		// don't save if we are asking for permission in another window
		if (!bAskingPermissionToReadFile && !bAskingPermissionToWriteFile && !bAskingPermissionForAllFiles) {
			WriteOptions();
		}
		super.onPause();
	}

	/**
	 * Sets the status back to Running, so a crash after this point is detected.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		debug(BART.class.getName() + " onRestart", "restarting", Level.INFO);
		SharedPreferences options = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor ed = options.edit();
		ed.putString("AppStatus", "Running");
		ed.commit();
	}

	/**
	 * Only the list of opened versions is saved; onCreate reads it back under the same key.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		debug(BART.class.getName() + " onSaveInstanceState", "saveInstanceState", Level.INFO);
		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.
		super.onSaveInstanceState(savedInstanceState);
		ArrayList<String> openedVersions;
		try {
			openedVersions = new ArrayList<String>(versionOpenedMap.keySet());
		} catch (Throwable e) {
			debug(BART.class.getName() + " onSaveInstanceState", "Error: " + e, Level.WARNING);
			openedVersions = new ArrayList<String>();
		}
		savedInstanceState.putStringArrayList("openedVersionsTag", openedVersions);
	}

	/**
	 * Only logs; the opened versions are restored in onCreate instead.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		debug(BART.class.getName() + " onRestoreInstanceState", "restoreInstanceState", Level.INFO);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * On the main screen the menu key toggles the left drawer; returning false keeps the options
	 * menu itself from showing.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (currentView == 0) {
			if (mDrawerLayout.isDrawerOpen(mDrawerListLeft)) {
				mDrawerLayout.closeDrawer(mDrawerListLeft);
			} else {
				mDrawerLayout.openDrawer(mDrawerListLeft);
			}
		}
		return false;
	}

	/**
	 * Shows a list of bookmarks 1 to 9, preceded by a "Before search" row when the pane's version
	 * has a saved position from before a search. That row shifts the indexes by one, which the
	 * click handler takes off again before calling gotoBookmark.
	 */
	public void chooseBookmark() {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(BART.mainView.getContext());
		builderSingle.setTitle("Go to bookmark");

		MainView curMainView;
		if (bLastTouchedMain) {
			curMainView = BART.mainView;
		} else {
			curMainView = mainViewLower;
		}
		boolean bBeforeSearch = beforeSearchArray.containsKey(curMainView.version.version);
		String[] bookmarks = new String[9 + (bBeforeSearch ? 1 : 0)];
		int bStart = 0;
		if (bBeforeSearch) {
			bookmarks[0] = "Before search - " + beforeSearchArray.get(curMainView.version.version);
			bStart = 1;
		}
		for (int i = 0; i < 9; i++) {
			bookmarks[i + bStart] = "Go to bookmark " + (i + 1) + " - " + bookmarkBook[i] + " " + bookmarkChap[i]
					+ ":" + bookmarkVerse[i];
		}

		ArrayAdapter<String> bookmarkNames = new ArrayAdapter<String>(BART.mainView.getContext(),
				R.layout.context_menu_item, bookmarks) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView textView = (TextView) view;
				textView.setTextSize(18f);
				textView.setPadding(5, 15, 5, 15);
				textView.setTextColor(Theme.colorText);
				textView.setBackgroundColor(Theme.colorBackground);
				return view;
			}
		};

		builderSingle.setAdapter(bookmarkNames, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (bBeforeSearch && item == 0) {
					goToBeforeSearch();
				} else {
					BARTActivity.gotoBookmark(item - (bBeforeSearch ? 1 : 0));
				}
			}
		});
		builderSingle.show();
	}

	/**
	 * goes to a bookmark
	 * 
	 * @param idx
	 *            index into the bookmark arrays
	 */
	void gotoBookmark(int idx) {
		// The current position is saved so Back can return here.
		saveCurrentPosn();
		MainView curMainView;
		if (bLastTouchedMain) {
			curMainView = BART.mainView;
		} else {
			curMainView = mainViewLower;
		}
		int versionNbr;

		// A slot holding a version code (from a book version) switches the last touched pane to
		// that version, if it is installed, and goes there. A book abbreviation moves the upper
		// pane, and the lower pane too when the view is split.
		if (!BARTData.isBibleBookAbbreviation(bookmarkBook[idx])) {
			for (versionNbr = 0; versionNbr < BART.versionName.length; versionNbr++) {
				if (bookmarkBook[idx].equals(BART.versionName[versionNbr])) {
					break;
				}
			}
			if (versionNbr < BART.versionName.length) {
				curMainView.version.version = bookmarkBook[idx];
				curMainView.version.setVersion();
				navigationBar.setIcons(curMainView.version.bBook);
				curMainView.tryGoToRef(bookmarkBook[idx], bookmarkChap[idx], bookmarkVerse[idx]);
			}
		} else {
			BART.mainView.tryGoToRef(bookmarkBook[idx], bookmarkChap[idx], bookmarkVerse[idx]);
			BART.mainView.reDraw();
			if (bSplitLayout) {
				mainViewLower.tryGoToRef(bookmarkBook[idx], bookmarkChap[idx], bookmarkVerse[idx]);
				mainViewLower.reDraw();
			}
		}

		WriteOptions();
		return;
	}

	/*
	 * @param elemId index into the bookmark arrays
	 */
	void setBookmark(int elemId, String bookmarkName) {
		// bookmarkName is "Book C:V", so "Gen 3:16" stores book Gen, chapter 3 and verse 16. For
		// book versions the version code is stored instead of the book; gotoBookmark recognises it
		// because it is not a Bible book abbreviation. The message numbers slots from 1.
		MainView curMainView;
		if (bLastTouchedMain) {
			curMainView = BART.mainView;
		} else {
			curMainView = mainViewLower;
		}
		String[] bmarr = bookmarkName.split(" ");
		if (curMainView.version.bBook) {
			bookmarkBook[elemId] = curMainView.version.version;
		} else {
			bookmarkBook[elemId] = bmarr[0];
		}
		String[] vers = bmarr[1].split(":");
		bookmarkChap[elemId] = Integer.parseInt(vers[0]);
		bookmarkVerse[elemId] = Integer.parseInt(vers[1]);
		WriteOptions();
		msg(Strings.getString("bmsaved", "" + (elemId + 1)));
	}

    /**
     * Key presses on the main screen. Back only starts tracking here, so onKeyUp and
     * onKeyLongPress can handle it. Minus and equals zoom the active pane by a factor of 1.1
     * within the scale bounds; page and arrow keys scroll it, or, with Shift, move by book,
     * chapter or verse.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Tell the framework to start tracking this event
            event.startTracking();
            return true;
        }

        boolean bSpecialPress = event.isShiftPressed();
        MainView curMainView;
        if (bSplitLayout && !bLastTouchedMain)
            curMainView = mainViewLower;
        else
            curMainView = mainView;

        if (keyCode == KeyEvent.KEYCODE_MINUS) {
            // The zoom keys do nothing on the search and list screens.
            if (currentView == 4 || currentView == 7)
                return true;
            // For example, 3.0 / 1.1 = 2.727..., which is kept if it is above minScaleFactor. The
            // scale is remembered per version and saved.
            curMainView.mScaleFactor /= 1.1;
            curMainView.mScaleFactor = Math.max(minScaleFactor,
                    Math.min(curMainView.mScaleFactor, maxScaleFactor));
            curMainView.setGaps();
            curMainView.setVerse = true;
            // lastPercentExtraHeight is taken before the first reDraw and put back as
            // percentExtraHeight for a second one.
            float saveLastPercentExtraHeight = curMainView.lastPercentExtraHeight;
            mScaleFactorArray.put(curMainView.version.version, curMainView.mScaleFactor);
            WriteOptions();
            curMainView.changedFontSize = true;
            curMainView.reDraw();
            curMainView.percentExtraHeight = saveLastPercentExtraHeight;
            curMainView.reDraw();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_EQUALS) {
            if (currentView == 4 || currentView == 7)
                return true;
            curMainView.mScaleFactor *= 1.1;
            curMainView.mScaleFactor = Math.max(minScaleFactor, Math.min(curMainView.mScaleFactor,
                    maxScaleFactor));
            curMainView.setGaps();
            curMainView.setVerse = true;
            float saveLastPercentExtraHeight = curMainView.lastPercentExtraHeight;
            mScaleFactorArray.put(curMainView.version.version, curMainView.mScaleFactor);
            WriteOptions();
            curMainView.changedFontSize = true;
            curMainView.reDraw();
            curMainView.percentExtraHeight = saveLastPercentExtraHeight;
            curMainView.reDraw();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN) {
            if (bSpecialPress)
                doNavigation("Next Book");
            else
                curMainView.onAnimateMove(0, -viewHeight +
                        100 + (bDisplayNavigation ? 50 : 0), 500);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_PAGE_UP) {
            if (bSpecialPress)
                doNavigation("Prev Book");
            else
                curMainView.onAnimateMove(0, viewHeight
                        - 100 - (bDisplayNavigation ? 50 : 0), 500);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (bSpecialPress)
                doNavigation("Prev Chap");
            else
                curMainView.onAnimateMove(0, 50, 250);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (bSpecialPress)
                doNavigation("Next Chap");
            else
                curMainView.onAnimateMove(0, -50, 250);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (bSpecialPress)
                doNavigation("Prev Verse");
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (bSpecialPress)
                doNavigation("Next Verse");
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Key releases. A tracked, uncancelled Back closes an open drawer, or else steps back from the
     * current screen. Letter and arrow keys on the main screen are shortcuts.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()
                && !bIgnoreBackBtnRelease) {
            if (mDrawerListLeft != null && mDrawerLayout.isDrawerOpen(mDrawerListLeft)) {
                mDrawerLayout.closeDrawer(mDrawerListLeft);
            } else if (mDrawerVerseListList != null && mDrawerLayout.isDrawerOpen(mDrawerVerseListList)) {
                mDrawerLayout.closeDrawer(mDrawerVerseListList);
            } else {
                switch (currentView) {
                    case 0:
                        // On the main screen, Back returns to the previous position while there is
                        // one and asks whether to exit when there is none. With that option off,
                        // it opens History or, when History is empty, exits.
                        if (bBackToPreviousPosition) {
                            if (backArray.size() == 0)
                                askDoYouWantToExit();
                            else
                                goToPrevPosn();
                        } else {
                            ArrayList history = tagList.get("History");
                            if (history != null && !history.isEmpty() && !"".equals(mainView.version.version)) {
                                if (bFirstBackPressed) {
                                    msg(Strings.getString("exit_instructions"));
                                    bFirstBackPressed = false;
                                }
                                goToHistoryTaglist();
                            } else {
                                debug(BART.class.getName() + " onKeyUp", "Exiting normally",
                                        Level.INFO);
                                finish();
                            }
                        }
                        break;
                    // These screens go straight back to the main layout.
                    case 1:
                    case 5:
                    case 8:
                    case 10:
                    case 12:
                    case 20:
                    case 15:
                        if (currView == null) {
                            debug(BART.class.getName() + " onKeyUp", "Called with currView=null",
                                    Level.SEVERE);
                            return true;
                        }
                        setContentView(mainDrawerView);
                        currView.setVisibility(View.GONE);
                        currentView = 0;
                        currView = null;
                        break;
                    // The choosers step back one level: chapter to book and verse to chapter.
                    // Screen 9 returns to search, 17 to the first-letter chooser, and 18 and 19 to
                    // settings.
                    case 2:
                        currView = new GetBookView(this);
                        currentView = 1;
                        break;
                    case 3:
                        currView = new GetChapterView(this);
                        currentView = 2;
                        break;
                    case 9:
                        mainView.loadInterfaceFont();
                        currView = new SearchView(this, true, 0);
                        currentView = 4;
                        break;
                    // Leaving search keeps its text as lastSearchArg, saves the options and closes
                    // the search files.
                    case 4: {
                        try {
                            lastSearchArg = ((SearchView) currView).textView.getText().toString();
                        } catch (Exception e) {
                            lastSearchArg = "";
                        }
                        WriteOptions();
                        setContentView(mainDrawerView);
                        mainView.reDraw();
                        currentView = 0;
                        if (currView != null) {
                            SearchView sv = (SearchView) currView;
                            sv.closeFiles();
                            currView = null;
                        }
                    }
                    break;
                    case 17:
                        currView = new GetFirstLetterView(BARTActivity);
                        currentView = 16;     // need special handling on back button
                        break;
                    case 16:
                        returnToMainView();
                        break;
                    case 18:
                    case 19:
                        mainView.loadInterfaceFont();
                        SettingView settingView = new SettingView(this);
                        currView = settingView;
                        currentView = 6;
                        break;
                    case 13:
                        if (currView == null) {
                            debug(BART.class.getName() + " onKeyUp", "Called with currView=null",
                                    Level.SEVERE);
                            return true;
                        }
                        // The note editor handles its own cancel.
                        NoteEditorView.doCancel("Back Button Pressed");
                        break;
                    case 14: {
                        VerseCompareView vcv = (VerseCompareView) currView;
                        vcv.closeDown();
                        returnToMainView();
                    }
                    break;
                    case 7:     // restore the tag list shown before the History list
                        if (!"".equals(prevTagList)) {
                            currentList = prevTagList;
                            prevTagList = "";
                            titleBar.setListSelection();
                        }
                        // falls through
                    case 6:
                        // Screens 6 and 7 both mark the verse-list drawer for a rebuild before
                        // returning, so list changes made there show up.
                        bSetVerseListDrawerNeeded = true;
                        returnToMainView();
                        break;
                }
                return true;
            }
        } else if (currentView == 0) {
            // Main-screen shortcuts, acted on at release: F or Search opens search (or offers to
            // download the concordance), B toggles the border, Q quits, V opens the view menu, 0
            // goes to the position before the search, 1 to 9 go to bookmarks, comma and period
            // move in the list, D downloads, G toggles interlinear, H opens help, L and T the list
            // screen, M the drawer, R references, O the outline, N and P toggle the bars, S opens
            // settings, W toggles the split, the arrows change version, and Space plays or stops.
            boolean bSpecialPress = event.isShiftPressed();
            MainView curMainView;
            if (bSplitLayout && !bLastTouchedMain)
                curMainView = mainViewLower;
            else
                curMainView = mainView;

            if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_F) {
                if (SearchView.concordanceExists(curMainView.version)) {
                    curMainView.loadInterfaceFont();
                    currView = new SearchView(this, false, 0);
                    currentView = 4;
                } else
                    SearchView.downloadConcordance(BARTActivity, curMainView.version);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_B) {
                TextBorder curBorderLayout;
                if (bSplitLayout && !bLastTouchedMain)
                    curBorderLayout = borderLayoutLower;
                else
                    curBorderLayout = borderLayout;
                // B does nothing when the active border has no border file.
                if (curBorderLayout.borderFile == null)
                    return true;

                InterDisplay cID = InterDisplay.ensureValidInterDisplay(curMainView.version);
                cID.bDisplayBorder = !cID.bDisplayBorder;
                curMainView.changedFontSize = true;
                curMainView.setVerse = true;
                curMainView.setGaps();
                // Both borders are updated, each with its own pane's version.
                borderLayout.setBorder(curMainView.version);
                borderLayoutLower.setBorder(mainViewLower.version);
                curMainView.reDraw();
                WriteOptions();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_Q) {
                debug(BART.class.getName() + " onKeyUp", "Exiting normally", Level.INFO);
                finish();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_V) {
                if (mDrawerLayout.isDrawerOpen(mDrawerListLeft)) {
                    mDrawerLayout.closeDrawer(mDrawerListLeft);
                    if (currentDrawer == VIEW_DRAWER)
                        return true;
                }
                setViewMenu();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_0) {
                goToBeforeSearch();
            } else if (keyCode >= KeyEvent.KEYCODE_1 && keyCode <= KeyEvent.KEYCODE_9) {
                // KEYCODE_1 to KEYCODE_9 are consecutive, so 1 maps to slot 0 and 9 to slot 8.
                gotoBookmark(keyCode - KeyEvent.KEYCODE_1);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_COMMA) {
                doNavigation("Prev in List");
            } else if (keyCode == KeyEvent.KEYCODE_PERIOD) {
                doNavigation("Next in List");
            } else if (keyCode == KeyEvent.KEYCODE_D) {
                requestingUpdate = true;
                if (bDownloading) {
                    Intent intent = new Intent(BARTActivity, UpdateListActivity.class);
                    BARTActivity.startActivityForResult(intent, 2);
                } else
                    new GetUpdates().execute();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_G) {
                toggleGlossDisplay();
                curMainView.changedFontSize = true;
                curMainView.setVerse = true;
                WriteOptions();
                curMainView.reDraw();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_H) {
                currentView = 8;
                currView = new HelpView(this);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_L) {
                currentView = 7;
                currView = new TagListView(BARTActivity);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_M) {
                if (mDrawerLayout.isDrawerOpen(mDrawerListLeft))
                    mDrawerLayout.closeDrawer(mDrawerListLeft);
                else
                    mDrawerLayout.openDrawer(mDrawerListLeft);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_R) {
                // References are offered only for versions that are not single books.
                if (!(!bLastTouchedMain ? mainViewLower : mainView).version.bBook) {
                    currView = new GetBookView(this);
                    currentView = 1;
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_O) {
                currView = new OutlineNavigation(this);
                currentView = 12;
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_N) {
                bDisplayNavigation = !bDisplayNavigation;
                SetMainViewWithToolBars();
                WriteOptions();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_P) {
                bDisplayPlayer = !bDisplayPlayer;
                WriteOptions();
                SetMainViewWithToolBars();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_S) {
                currentView = 6;
                currView = new SettingView(this);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_T) {
                currentView = 7;
                new TagListView(BARTActivity);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_W) {
                bSplitLayout = !bSplitLayout;
                if (bSplitLayout)
                    mainViewLower.version.setVersion();
                else
                    if (Player.myMediaPlayer != null && Player.myMediaPlayer.isPlaying())
                        Player.stopVerse();
                SetMainViewWithToolBars();
                WriteOptions();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (!bSpecialPress)
                    curMainView.changeVersion(false);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (!bSpecialPress)
                    curMainView.changeVersion(true);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_SPACE) {
                if (Player.myMediaPlayer != null && Player.myMediaPlayer.isPlaying()) {
                    Player.stopVerse();
                } else {
                    Player.startPlayingVerse(curMainView.version, Player.playingVerse, 0);
                }
                return true;
            }
        } else
            debug(BART.class.getName() + " onKeyUp", "key=" + keyCode,
                    Level.INFO);

        // Every release clears the long-press flag; unhandled keys go to the default handling.
        bIgnoreBackBtnRelease = false;
        return super.onKeyUp(keyCode, event);
    }

    // Called when the user presses and holds the back key: moves to the
    // History Tag List or asks whether to exit
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // A long Back on the main screen opens History when that option is set and marks the
        // release to be ignored; otherwise it asks whether to exit.
        if (keyCode == KeyEvent.KEYCODE_BACK && currentView == 0) {
            if (bLongBackToHistoryList) {
                goToHistoryTaglist();
                bIgnoreBackBtnRelease = true;
            } else {
                askDoYouWantToExit();
            }
        }
        return super.onKeyLongPress(keyCode, event);
    }

    void askDoYouWantToExit() {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(BARTActivity);
            alert.setTitle("Back Button Pressed");
            alert.setMessage("Would you like to exit the " + appName + " app?");
            // The padded labels make the buttons wider.
            alert.setPositiveButton("      YES      ", (dialog, whichButton) -> {
                dialog.dismiss();
                debug(BART.class.getName() + " askDoYouWantToExit", "Exiting normally", Level.INFO);
                finish();
            });
            alert.setNegativeButton("      NO      ", (dialog, whichButton) ->
                    dialog.dismiss());

            AlertDialog dlg = alert.create();
            dlg.show();
            setDialogButtonLayout(dlg);
        } catch (Exception e) {
            debug(BART.class.getName() + " askDoYouWantToExit", "Exception: " + e,
                    Level.SEVERE);
        }
    }

    /**
     * Returns the last touched pane to the position saved before its version's last search. The
     * saved text is "Bk C:V" with a three-letter book, so "Gen 3:16" splits into Gen, 3 and 16.
     */
    public static void goToBeforeSearch() {
        MainView curMainView;
        if (bLastTouchedMain)
            curMainView = mainView;
        else
            curMainView = mainViewLower;
        if (beforeSearchArray.containsKey(curMainView.version.version)) {
            String ref = beforeSearchArray.get(curMainView.version.version);
            String bk = ref.substring(0, 3);
            String[] bkChVs = ref.substring(4).split(":");
            try {
                curMainView.tryGoToRef(bk, Integer.parseInt(bkChVs[0]),
                        Integer.parseInt(bkChVs[1]));
                curMainView.reDraw();
            } catch (NumberFormatException e) {
                msg("Go to reference before search failed to go to " + beforeSearchArray.
                        get(curMainView.version.version));
            }
        } else {
            msg("No search was done for " + curMainView.version.version);
        }
    }

    /**
     * Only one position is kept per version; each search overwrites it.
     */
    public static void saveReferenceBeforeSearch() {
        MainView curMainView;
        if (bLastTouchedMain)
            curMainView = mainView;
        else
            curMainView = mainViewLower;
        beforeSearchArray.put(curMainView.version.version, curMainView.curBookStr + " " +
                curMainView.curChap + ":" + curMainView.curVerse);
    }

    /**
     * Pushes the last touched pane's position onto backArray.
     */
    public static void saveCurrentPosn() {
        MainView curMainView;
        if (bLastTouchedMain)
            curMainView = mainView;
        else
            curMainView = mainViewLower;
        backArray.add(new BackArrayEntry(curMainView.version.version, curMainView.curBookStr,
                curMainView.curChap, curMainView.curVerse));
    }

    /**
     * Pops the newest saved position. In single view the upper pane switches back to the saved
     * version if it differs; in split view the versions are left alone and both panes go to the
     * saved reference. The caller must check that backArray is not empty.
     */
    void goToPrevPosn() {
        BackArrayEntry bae = backArray.remove(backArray.size() - 1);
        if (!bSplitLayout && !mainView.version.version.equals(bae.version)) {
            mainView.version.version = bae.version;
            debug(BART.class.getName(), "Switching version " +
                    mainView.curBookStr + " " + mainView.curChap + ":" + mainView.curVerse,
                    Level.INFO);
            mainView.version.setVersion();
            navigationBar.setIcons(mainView.version.bBook);
        }
        mainView.tryGoToRef(bae.bk, bae.ch, bae.vs);
        mainView.reDraw();
        if (bSplitLayout) {
            mainViewLower.tryGoToRef(bae.bk, bae.ch, bae.vs);
            mainViewLower.reDraw();
        }
    }

    /**
     * Moves the current reference to the end of History, removing any earlier copy, and drops the
     * oldest entry once there are more than 20: [A, B, C] with B gives [A, C, B].
     */
    void appendHistory() {
        MainView oldCurMainView = bLastTouchedMain ? mainView : mainViewLower;
        ArrayList history = tagList.get("History");
        if (history == null) {
            debug(BART.class.getName() + " appendHistory", "Error: History taglist doesn't exist",
                    Level.SEVERE);
            return;
        }
        String ref = oldCurMainView.version.getCurrentRef();
        history.remove(ref);
        history.add(ref);
        if (history.size() > 20)
            history.remove(0);
        writeVerseList("History");
    }

    /**
     * Like appendHistory, but puts the reference first and drops the last entry once there are
     * more than 20.
     */
    void prependHistory() {
        MainView oldCurMainView = bLastTouchedMain ? mainView : mainViewLower;
        ArrayList history = tagList.get("History");
        if (history == null) {
            debug(BART.class.getName() + " prependHistory",
                    "Error: History taglist doesn't exist", Level.SEVERE);
            return;
        }
        String ref = oldCurMainView.version.getCurrentRef();
        history.remove(ref);
        history.add(0, ref);
        if (history.size() > 20)
            history.remove(20);
        writeVerseList("History");
    }

    /**
     * Shows History as the current list on screen 7 and remembers the old list for Back; an empty
     * History does nothing.
     */
    void goToHistoryTaglist() {
        ArrayList history = tagList.get("History");
        if (history != null && !history.isEmpty()) {
            prevTagList = currentList;
            currentList = "History";
            Calendar cal = Calendar.getInstance();
            startActTime = cal.getTimeInMillis();
            debug(BART.class.getName() + " goToHistoryTaglist",
                    "start time=" + cal.getTimeInMillis(), Level.INFO);
            currView = new TagListView(BARTActivity);
            currentView = 7;     // need special handling on back button
        }
    }

    /**
     * Only switches the interlinear flag; the caller redraws and saves.
     */
    void toggleGlossDisplay() {
        MainView oldCurMainView;
        if (bSplitLayout && !bLastTouchedMain)
            oldCurMainView = mainViewLower;
        else
            oldCurMainView = mainView;

        if (!oldCurMainView.version.bHasGloss)
            return;
        InterDisplay cID = InterDisplay.ensureValidInterDisplay(oldCurMainView.version);
        cID.bDisplayInterlinear = !cID.bDisplayInterlinear;
    }

    /**
     * Log routing. With bDebugInfo and bDebugLog set, INFO, WARNING and SEVERE go to Log.i, Log.d
     * and Log.e; otherwise only SEVERE reaches the system log. With bDebugInfo and bDebugFile set,
     * every level also goes to the log file and is flushed at once, so the file is complete if the
     * app dies.
     */
    static void debug(String from, String s, Level level) {
        if (bDebugInfo) {
            if (bDebugLog) {
                if (level == Level.INFO)
                    Log.i(from, s);
                else if (level == Level.WARNING)
                    Log.d(from, s);
                else if (level == Level.SEVERE)
                    Log.e(from, s);
            } else {
                if (level == Level.SEVERE)
                    Log.e(from, s);
            }
            if (bDebugFile && debugStream != null) {
                debugStream.println(s);
                debugStream.flush();
            }
        } else {
            if (level == Level.SEVERE)
                Log.e(from, s);
        }
    }

    /**
     * A message without a level goes to the system log at debug level and to the log file, and
     * only while bDebugInfo is set.
     */
    static void debug(String s) {
        if (bDebugInfo) {
            if (bDebugLog)
                Log.d(BART.class.getName(), s);
            if (bDebugFile && debugStream != null) {
                debugStream.println(s);
                debugStream.flush();
            }
        }
    }

    /**
     * Each stack frame goes to the system log as a warning and through debug to the log file.
     */
    static void debugExceptionWithStackTrace(String from, Exception e) {
        Log.w(from, "Exception: " + e);
        StackTraceElement[] stack = e.getStackTrace();
        for (int i = 0; i < stack.length; i++) {
            Log.w(from, "\tat " + stack[i].toString());
            debug("", "\tat " + stack[i].toString(), Level.WARNING);
        }
    }

    static void trace(String from, String s) {
        if (bTrace)
            Log.i(from, s);
    }

    /**
     * Shows a dialog with one OK button on currentActivity; if the dialog cannot be shown, only a
     * log line is written.
     */
    public static void alert(String title, String subTitle) {
        AlertDialog.Builder alert = new AlertDialog.Builder(currentActivity);
        alert.setTitle(title);
        alert.setMessage(subTitle);
        alert.setPositiveButton("      " + Strings.getString("OK") +
                "      ", (dialog, whichButton) -> {
                    dialog.dismiss();
                }
        );

        try {
            AlertDialog dlg = alert.create();
            dlg.show();
            setDialogButtonLayout(dlg);
        } catch (Throwable e) {
            Log.i(BART.class.getName() + " alert",
                    "Failed to display alert; " + e);
        }

    }


	/**
	 * Resets every option to its default, then applies the name=value lines of
	 * <root>/<appName>.opt and logs any unknown line. Afterwards the versions are opened; after a
	 * crash, a report is sent and the pane starts at the first book of a version other than the
	 * one that was open, where possible. Without an options file the defaults are written out. The
	 * verse lists are read from the list file unless the options file already held them.
	 */
	void ReadOptions() {

		mainView.curBookStr = bBookApp ? "" : "Mat";
		mainView.curChap = 1;
		mainView.curVerse = 1;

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
		
		Theme.colorTheme = appName.startsWith("BART") ? "Plain" : "Greens";	// default color theme
		Theme.setColorTheme(Theme.colorTheme);

		lastSearchArg = "";
		bIgnoreDiacritics = true;
		searchRange = "All";

		bDisplayEnglishBookNames = false;
		bFixedVerseListHeights = true;

		// Debug output stays off unless the options file turns it on.
		bDebugInfo = false;

		bAllVersions = false;
		additionalVersions = "";
		mainView.mScaleFactor = mDisplayDensity * 1.5f;
		verseListScaleFactor = mainView.mScaleFactor;
		flingVersionChangeSpeed = 500;

		mainView.version.version = "";
		bBackToPreviousPosition = true;
		bLongBackToHistoryList = false;


		// Version names must come before the Version lines, because a Version line met while no
		// names are known is cleared. WriteOptions writes VersionNames first.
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

		for (int i=0; i<10; i++) {
			bookmarkBook[i] = bBookApp ? "" : "Mat";
			bookmarkChap[i] = 1;
			bookmarkVerse[i] = 1;
		}
		lastUpdateDate = "";

		debug(BART.class.getName()+" ReadOptions", "ReadOptions", Level.INFO);
		File optionsFile = new File(root, appName+".opt");

		// set when a tag list or search list has been written from the options file
		boolean bVerseListsWritten = false;

		if (optionsFile.exists()) {
			try {
				InputStream in = new FileInputStream(optionsFile);
				BufferedReader b = new BufferedReader(new InputStreamReader(in));

				String str;
				while ((str = b.readLine()) != null) {
					// verifyVersions drops names whose files are gone and adds versions found in
					// the folders.
					if (str.startsWith("VersionNames=")) {
						versionName = str.substring(13).split(",");
						verifyVersions();
					} else if (str.startsWith("Version=")) {
						// Each option's value starts right after its prefix: "Version=" is 8
						// characters, so substring(8) is the code.
						mainView.version.version = str.substring(8);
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
							// "Gen 3:16" gives book Gen (the first three characters), the chapter
							// from character 4 up to the colon, and the verse after the colon.
							// With no colon the book is kept at 1:1; a value of three characters
							// or fewer, or a parse error, falls back to the first book at 1:1.
							String currString = str.substring(13);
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
						currRefArray.clear();
						if (!"".equals(str.substring(11))) {
							// The fields are taken in pairs, key then value.
							String currRefArgs[] = str.substring(11, str.length()).split(",");
							for (int i=0; i<currRefArgs.length; i+=2)
								currRefArray.put(currRefArgs[i], currRefArgs[i+1]);
						}
					} else if (str.startsWith("SplitLayout=")) {
						// Boolean lines are tested with startsWith("true", n), where n is the
						// length of the prefix; "SplitLayout=" has 12 characters.
						bSplitLayout = str.startsWith("true", 12);
					} else if (str.startsWith("SplitPercent=")) {
						splitPercent = Float.valueOf(str.substring(13));
					} else if (str.startsWith("AllVersions=")) {
						// The four characters after "AllVersions=" are compared with "true".
						bAllVersions = str.substring(12, 16).equals("true");					
					} else if (str.startsWith("Show ")) {
						// "Show ABC inter gloss" gives code ABC (characters 5 to 7) and the words
						// from character 9 on; every flag not named stays off.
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
						// A SetPositions line enables the setting by being present; when its value
						// is true, a new player bar is created.
						bEnableSettingPositionsSetting = true;
						bSettingPositions = str.startsWith("true", 13);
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
						// The seek bar is updated only if the player bar has already created it.
						playerSpeed = Integer.parseInt(str.substring(12));
						if ((playerBar != null) && (PlayerBar.seekBarPlaySpeed != null))
							PlayerBar.seekBarPlaySpeed.setProgress(playerSpeed);

					} else if (str.startsWith("FlingVersionChangeSpeed=")) {
						flingVersionChangeSpeed = Integer.parseInt(str.substring(24));
					} else if (str.startsWith("WindowSplitterSize=")) {
						splitterSize = Integer.parseInt(str.substring(19));
					} else if (str.startsWith("FullScreen=")) {
						bFullScreen = str.startsWith("true",11);
					} else if (str.startsWith("BluetoothAvailable=")) {
						// This line and the two storage lines test the end of the line rather than
						// a fixed position.
						BlueToothAvailable = str.endsWith("true");
					} else if (str.startsWith("LastUpdate=")) {
						lastUpdateDate = str.substring(11);
					} else if (str.startsWith("ShareImage=")) {
						// All nineteen share image values are applied only when at least 19 fields
						// are present. A parse error stops at that field and keeps the values set
						// before it.
						String s[] = str.substring(11).trim().split(",");
						try {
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
						// "Bookmark3=Gen 1:1" fills slot 2 with Gen, 1 and 1. A bad number resets
						// that slot to the default.
						String bkmkArgs = str.substring(8);
						int i = 0, chapa;
						try {
							int ilist = bkmkArgs.indexOf("=");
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
						// Tag lists found here are copied straight into the list file, and
						// bVerseListsWritten then keeps readVerseLists from replacing what was
						// read.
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
						bVerseListsWritten = true;
						continue;
						
					} else if (str.startsWith("SearchWordList=")) {
						// Only entries made of decimal digits become highlighted word indexes; the
						// Search entry in the list file is then rewritten.
						String wordArgs[] = str.substring(15).split(",");
						wordHiliteMap.clear();
						for (String w: wordArgs) {
							if (!"".equals(w)) {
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

				// After a crash: report it, reset to the start of a version other than the open
				// one where possible, open it, and save the options at once.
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
					// Normal start: open the saved version and, if that succeeds, set the
					// navigation icons.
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
			// No options file: debug logging is turned off, the update check time is stamped now,
			// and the defaults are saved. askForUpdatesIfNeeded still checks for updates, because
			// no version names are known yet.
			bDebugLog = false;
			debug(BART.class.getName()+" ReadOptions","Options file doesn't exist", Level.INFO);
			Theme.setColorTheme(Theme.colorTheme);
			lastUpdateDate = ""+System.currentTimeMillis();
			mainView.version.setVersion();
			navigationBar.setIcons(mainView.version.bBook);
			if (bSplitLayout)
				mainViewLower.version.setVersion();
			WriteOptions();
		}

		if (!bVerseListsWritten)
			readVerseLists();

		// Without a verse file, the main pane is marked to rebuild its files.
		if (mainView.version.verseFile == null) 
			mainView.rebuildingFiles = true;
    }

    /**
     * Writes every option to <appName>.opt.new, then deletes <appName>.opt and renames the new
     * file to that name, so an error while writing leaves the old file as it was. Nothing is
     * written while a permission screen is up. The line prefixes must match the ones ReadOptions
     * looks for.
     */
    public static void WriteOptions(){

		//postpone if asking for perms
		if (bAskingPermissionToReadFile || bAskingPermissionToWriteFile || bAskingPermissionForAllFiles)
			return;

		long bgn = System.currentTimeMillis();
		if (mainView.version.version.equals(""))
			debug(BART.class.getName() + " WriteOptions", "No versions available", Level.INFO);
		if (bDebugInfo) debug(BART.class.getName()+" WriteOptions", mainView.version.version + " " + mainView.curBookStr + " " + mainView.curChap + ":" + mainView.curVerse, Level.INFO);
		try {
			File file = new File(root, appName + ".opt.new");
			if(file.exists()) file.delete();
			FileWriter fw = new FileWriter(file);

			// VersionNames comes first, so ReadOptions knows the versions when it reaches the
			// Version lines.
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
			for(String key : currRefArray.keySet()){
				refVerses += (!"".equals(refVerses)? ",":"") + key + "," + currRefArray.get(key);
			}
			fw.append("CurrentRef=").append(refVerses).append("\n");
			if(!"".equals(additionalVersions)) fw.append("AdditionalVersions=").append(additionalVersions).append("\n");
			// One Show line per version, with a word for each display flag that is set, for
			// example "Show ABC border para".
			for (String type : interDisplayMap.keySet()) {
				InterDisplay idp = interDisplayMap.get(type);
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
			// DebugLog, SetPositions, AllVersions, PlayerSpeed (API 23 and later) and the storage
			// lines are written only in some states; ReadOptions keeps its default when a line is
			// absent.
			if(bDebugLog) fw.append("DebugLog=").append(String.valueOf(bDebugLog)).append("\n");
			fw.append("EditingText=").append(String.valueOf(bEditingText)).append("\n");
			String scaleFactors = "";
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
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				fw.append("PlayerSpeed=" + playerSpeed + "\n");
			}
			fw.append("FlingVersionChangeSpeed=").append(String.valueOf(flingVersionChangeSpeed)).append("\n");
			fw.append("WindowSplitterSize=").append(String.valueOf(splitterSize)).append("\n");
			fw.append("FullScreen=").append(String.valueOf(bFullScreen)).append("\n");
			fw.append("BluetoothAvailable=").append(String.valueOf(BlueToothAvailable)).append("\n");
			fw.append("SplitLayout=").append(String.valueOf(bSplitLayout)).append("\n");
			fw.append("SplitPercent=").append(String.valueOf(splitPercent)).append("\n");
			// Nineteen comma-separated fields in the order ReadOptions reads them; the background
			// image path comes last.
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
			// All ten bookmark slots are written, numbered from 1.
			for (int i = 0; i < 10; i++)
			    fw.append("Bookmark").append(String.valueOf(i + 1)).append("=").append(bookmarkBook[i]).append(" ").append(String.valueOf(bookmarkChap[i])).append(":").append(String.valueOf(bookmarkVerse[i])).append("\n");
			fw.append("CurrentList=").append(currentList).append("\n");

			if(bDebugInfo) debug(BART.class.getName()+" WriteOptions", "b4 taglists "+(System.currentTimeMillis()-bgn), Level.INFO);
			if(bDebugInfo) debug(BART.class.getName()+" WriteOptions", "b4 wordHiliteMap "+(System.currentTimeMillis()-bgn), Level.INFO);

			fw.append("SearchNbrWordsInPhrase=").append(String.valueOf(searchNbrWordsInPhrase)).append("\n");
			fw.append("LastSearchVersion=").append(lastSearchVersion).append("\n");
			if(bUsingVersionFileManagement) {
				fw.append("WriteToPermanentStorageOnSDCard=").append(String.valueOf(bUsingVersionFileManagement)).append("\n");
				fw.append("MoveDownloadsToPermanentStorageOnSDCard=").append(String.valueOf(bMoveDownloadsToPermanentStorageOnSDCard)).append("\n");
			}

			fw.flush();
			fw.close();

			// If the new file is missing, this is reported and the old options file is kept.
			if(!file.exists()){
				debug(BART.class.getName()+" WriteOptions", "Exception: in WriteOptions() - new options file was not created", Level.SEVERE);
				BART.alert(BART.class.getName()+" WriteOptions", "Exception: in WriteOptions() - new options file was not created");
				return;
			}

			// delete old file
			File fileOld = new File(root, appName + ".opt");
			// The old file is deleted and then the new one renamed, because renameTo may not
			// replace an existing file.
			if(fileOld.exists()) fileOld.delete();
			// rename new tmp file to proper name
			file.renameTo(fileOld);
   		} catch (IOException e) {
			// Write errors are reported only while root exists.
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
     * Replaces tagList and wordHiliteMap with the contents of <appName>.list. Lines are either
     * "TagList Name=ref,ref" or "SearchWordList=n,n"; blank lines are skipped and any other line
     * is logged. A list written as "TagList Name=" reads back as an empty list, because split
     * drops the trailing empty field.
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
                    String[] fields = line.substring(8).split("=");
                    if (fields.length >= 1) {
                        String fileName = fields[0];
                        if (null != fileName && !"".equals(fileName)) {
                            ArrayList list = new ArrayList();
                            if(fields.length > 1) list.addAll(Arrays.asList(fields[1].split(",")));
                            tagList.put(fileName, list);
                        }
                    }
                }
                else if (line.startsWith("SearchWordList=")) {
                    for (String word : line.substring(15).split(",")) {
                        if (!"".equals(word) && word.matches("^[0-9][0-9]*$"))
                            wordHiliteMap.put(Integer.parseInt(word), true);
                    }
                }
                else {
                    if (!line.equals(""))
                        debug(BART.class.getName() + " readVerseLists", "Error in readVerseLists() unknown line " + line, Level.SEVERE);
                }
            }
            reader.close();
        } catch (IOException e) {
            debug(BART.class.getName()+" readVerseLists", "IOException: in readVerseLists() " + e.getMessage(), Level.SEVERE);
        }
    }

    /**
     *  Rewrites the list file, replacing the entry of the given tag list. For "Search" the search word list is written as well.
     */
    public void writeVerseList(String taglist) {
        // tagFound and searchFound record whether the old file already had a line for this list or
        // for the search words, so that a new line is appended only when it did not.
        boolean tagFound = false;
        boolean searchFound = false;

        // An empty name, such as when no list is current, writes nothing.
        if ("".equals(taglist)) return;
        long ms = System.currentTimeMillis();

        if (bDebugInfo) debug(BART.class.getName() + " writeVerseList", "taglist " + taglist, Level.INFO);

        // The new file is built as <appName>.list.new and renamed over <appName>.list at the end,
        // so a failed write leaves the old list file in place.
        File newOptionFile = new File(root, appName + ".list.new");

        if (newOptionFile.exists()) {
            newOptionFile.delete();
        }

        try {
            FileWriter fw = new FileWriter(newOptionFile);
            File nbk = new File(root, appName + ".list");
            if (nbk.exists()) {
                FileInputStream fin = null;
                InputStreamReader in = null;
                BufferedReader reader = null;
                try {
                    fin = new FileInputStream(nbk);
                    in = new InputStreamReader(fin);
                    reader = new BufferedReader(in);

                    String line;
                    // The old lines are copied in order. This list's line is replaced by its
                    // current contents, or dropped if the list is no longer in tagList; other
                    // TagList lines stay unchanged.
                    while ((line = reader.readLine()) != null) {
                        if (line.startsWith("TagList ")) {
                            String[] arr = line.substring(8).split("=");
                            int len = arr.length;

                            if (len >= 1) {
                                String Tag = arr[0];

                                if (Tag != null && !"".equals(Tag) && taglist.equals(Tag)) {
                                    tagFound = true;
                                    if (tagList.containsKey(taglist)) {
                                        fw.append("TagList " + taglist + "=");
                                        if (!bStringWrite) {
                                            boolean bFirst = true;
                                            for (Object verseForTag : tagList.get(taglist)) {
                                                if (bFirst) {
                                                    fw.append(String.valueOf(verseForTag));
                                                    bFirst = false;
                                                }
                                                else {
                                                    fw.append(",").append(String.valueOf(verseForTag));
                                                }
                                            }
                                        }
                                        else {
                                            // toString gives "[Gen 1:1, Gen 1:2]"; dropping the
                                            // brackets and joining on "," gives "Gen 1:1,Gen 1:2".
                                            String str = tagList.get(taglist).toString();
                                            fw.append(str.substring(1, str.length() - 1).replaceAll(", ", ","));
                                        }
                                    }
                                }
                                else {
                                    fw.append(line);
                                }
                                fw.append("\n");
                            }
                        }
                        else if (line.startsWith("SearchWordList=")){
                            // When Search is saved, the search word line is rewritten, or dropped
                            // if there are no words; for any other list it is copied unchanged.
                            if ("Search".equals(taglist)) {
                                if (wordHiliteMap != null && wordHiliteMap.size() > 0) {
                                    fw.append("SearchWordList=");
                                    if (!bStringWrite) {
                                        boolean bFirst = true;
                                        for (int key : wordHiliteMap.keySet()) {
                                            if (bFirst) {
                                                fw.append(String.valueOf(key));
                                                bFirst = false;
                                            } else {
                                                fw.append(",").append(String.valueOf(key));
                                            }
                                        }
                                    } else {
                                        String str = wordHiliteMap.keySet().toString();
                                        fw.append(str.substring(1, str.length() - 1).replaceAll(", ", ","));
                                    }
                                    fw.append("\n");
                                    searchFound = true;
                                }
                            }
                            else {
                                fw.append(line);
                                fw.append("\n");
                            }
                        }
                        else {
                            // Any other non-blank line is logged and left out of the new file.
                            if (!line.equals("")) {
                                debug(BART.class.getName() + " writeVerseList", "Error in writeVerseList() unknown line " + line, Level.SEVERE);
                            }
                        }
                    }
                    reader.close();

                }
                catch (IOException e) {
                    debug(BART.class.getName() + " writeVerseList", "IOException: in writeVerseList() " + e.getMessage(), Level.SEVERE);
                }
            }
            // A list that was not in the old file is appended at the end.
            if (!tagFound) {
                if (tagList.containsKey(taglist)) {
                    fw.append("TagList ").append(taglist).append("=");
                    if (!bStringWrite) {
                        boolean bFirst = true;
                        for (Object verseForTag : tagList.get(taglist)) {
                            if (bFirst) {
                                fw.append((String) verseForTag);
                                bFirst = false;
                            }
                            else {
                                fw.append("," + (String) verseForTag);
                            }
                        }
                    }
                    else {
                        String str = tagList.get(taglist).toString();
                        fw.append(str.substring(1, str.length() - 1).replaceAll(", ", ","));
                    }
                    fw.append("\n");
                }
            }

            // Search words are appended when Search is saved and the old file had no line for
            // them.
            if ("Search".equals(taglist) && !searchFound) {
                if (wordHiliteMap != null && wordHiliteMap.size() > 0) {
                    fw.append("SearchWordList=");
                    if (!bStringWrite) {
                        boolean bFirst = true;
                        for (int key : wordHiliteMap.keySet()) {
                            if (bFirst) {
                                fw.append("").append(String.valueOf(key));
                                bFirst = false;
                            } else {
                                fw.append(",").append(String.valueOf(key));
                            }
                        }
                    } else {
                        String str = wordHiliteMap.keySet().toString();
                        fw.append(str.substring(1, str.length() - 1).replaceAll(", ", ","));
                    }
                    fw.append("\n");
                }
            }

            fw.flush();
            fw.close();

            // The old file is deleted and then the new one renamed, as in WriteOptions.
            if (newOptionFile.exists()) {

                File outFile = new File(root, appName + ".list");
                if (outFile.exists()) {
                    outFile.delete();
                }
                newOptionFile.renameTo(outFile);
            }
            else {
                debug(BART.class.getName() + " WriteOptions", "Exception: in WriteOptions() - new options file was not created", Level.SEVERE);
                alert(BART.class.getName() + " WriteOptions", "Exception: in WriteOptions() - new options file was not created");
                return;
            }
        }
        catch (IOException e) {
            debug(BART.class.getName() + " writeVerseList", "IOException: in writeVerseList() " + e.getMessage(), Level.SEVERE);
            alert(BART.class.getName() + " writeVerseList", "IOException: in writeVerseList() " + e.getMessage());
        }
        catch (Throwable e) {
            debug(BART.class.getName() + " writeVerseList", "Exception: in writeVerseList() " + e.getMessage(), Level.SEVERE);
            alert(BART.class.getName() + " writeVerseList", "Exception: in writeVerseList() " + e.getMessage());
        }

        if (bDebugInfo) debug(BART.class.getName() + " writeVerseList", "Finished writeVerseList() " + (System.currentTimeMillis() - ms) + "ms", Level.INFO);


        return;

    }

    /**
     *  Shows text in a Pop-up window. Only shows for a short time.
     */
    public static void msg(final String text) {
        // The toast is posted to the UI thread, so this can be called from any thread; it shows
        // near the top of the screen.
        currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(currentActivity, text, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP, -30, 120);
                toast.show();
            }
        });
    }

    /** Closes a stream or file if there is one; a failure to close is only logged. */
    public static void closeQuietly(Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException e) {
            debug("closeQuietly", "IOException: " + e, Level.WARNING);
        }
    }

    /**
     *  Opens a file in the given folder for random access. The mode parameter is the standard readonly or writeable.
     *  Returns null if the file does not exist and the mode is not "rw".
     */
    public static RandomAccessFile openRandom(File path, String action, String mode) {
        RandomAccessFile vpbFile = null;
        try {
            File nbk = new File(path, action);
            // Mode "rw" creates a missing file, so only the other modes check that the file exists
            // first; null also comes back on an I/O error.
            if (nbk.exists() || "rw".equals(mode)) {
                vpbFile = new RandomAccessFile(nbk, mode);
            }
            else {
                debug(BART.class.getName() + " openRandom", "Cannot find file \"" + action + "\"", Level.INFO);
            }
        }
        catch (IOException e) {
            debug(BART.class.getName() + " openRandom", "IOException: in OpenRandom(" + action + ") " + e.getMessage(), Level.SEVERE);
        }
        return vpbFile;
    }


    /**
     *  Maps a version to the version whose audio is used for it.
     */
    static String getAudioVersion(String inVersion) {
        
        // Versions not listed here keep their own code.
        if ("HIT".equals(inVersion)) {
            inVersion = "HIN";
        }
		else if ("URD".equals(inVersion) || "UWG".equals(inVersion)) {
			
			//An alternate audio is available for these versions.
			if (bAltAudio) inVersion = "UR2";
			else inVersion = "URD";
		}
        else if ("MWS".equals(inVersion)) {
            inVersion = "MAR";
        }
        else if ("MWI".equals(inVersion)) {
            inVersion = "MVE";
        }
        else if ("KSE".equals(inVersion)) {
            inVersion = "KSU";
        }
        else if ("KSF".equals(inVersion) || "KSF".equals(inVersion)) {
            inVersion = "KSS";
        }
        else if ("RGV".equals(inVersion) || "DGV".equals(inVersion)) {
            inVersion = "UGV";
        }
        return inVersion;
    }

    /**
     * Name of the position file for a version's audio. "URD" or "UWG" with the alternate audio on
     * gives "URD.versePosn2.bin" or "UWG.versePosn2.bin", and "HIN" gives "HIN.versePosn.bin". The
     * given code is used as it is.
     */
    static String getAudioPositionFileName(String inVersion) {

        inVersion += ("URD".equals(inVersion) || "UWG".equals(inVersion))
                && bAltAudio ? ".versePosn2.bin" : ".versePosn.bin";

        return inVersion;
    }

    /**
     * The first folder in secStgeAryList that has the named file, or null when none has it.
     */
    public File getVersionFolder(String file) {
        Iterator<String> it1 = secStgeAryList.iterator();
        while(it1.hasNext()) {
            String dirName = it1.next();
            if (new File(dirName, file).exists()) {
                return new File(dirName);
            }
        }
        return null;
    }

    /**
     *  Checks whether a version is installed.
     */
    public static boolean versionExists(String inVersion) {

        // Exact match against the installed codes.
        for (int j = 0; j < versionName.length; ++j) {
            if (versionName[j].equals(inVersion)) {
                return true;
            }
        }
        return false;
    }

    /**
     *  Remove the text and audio portion of an installed version.
     */
    public boolean removeVersion(String inVersion) {

        debug(BART.class.getName() + " removeVersion", "Removing version " + inVersion, Level.INFO);

        // The version's folder is found through its Version.txt; without that file nothing is
        // removed.
        File srcFolder = getVersionFolder(inVersion + "Version.txt");

        if (srcFolder == null) {
            alert("Remove Version", "Could not remove version " + inVersion);
            return false;
        }

        VersionFileManagement.deleteVersion(srcFolder, inVersion);

        // The new array has one entry fewer, so inVersion must occur exactly once in versionName.
        String[] newVersionName = new String[versionName.length - 1];
        int newVIndex = 0;
        for (String strVersion : versionName) {
            if (!strVersion.equals(inVersion)) {
                newVersionName[newVIndex++] = strVersion;
            }
        }
        versionName = newVersionName;

        // A pane showing the removed version moves to the first remaining one, or is closed and
        // marked for rebuilding when none is left.
        if (mainView.version.version.equals(inVersion)) {
            if (versionName.length > 0) {
                //Switch to a remaining version
                mainView.version.version = versionName[0];
                mainView.version.setVersion();
            }
            else {
                mainView.version.version = "";
                mainView.version.closeVersion();
                mainView.rebuildingFiles = true;
            }
                
        }
        if (bSplitLayout && mainViewLower.version.version.equals(inVersion)) {
            if (versionName.length > 0) {
                mainViewLower.version.version = versionName[0];
                mainViewLower.version.setVersion();
            }
            else {
                mainViewLower.version.version = "";
                mainViewLower.version.closeVersion();
                mainViewLower.rebuildingFiles = true;
            }
        }

        // The version drawer and title bar are rebuilt to drop the removed name.
        BART.BARTActivity.setVersionListDrawer();
        titleBar.recreateTitleBar();

        return true;
    }

    /**
     *  Rebuilds the list of installed versions from the version files found in the storage folders.
     */
    public void verifyVersions() {

        // Known names come first, in their old order, if their Version.txt is still found. Then
        // each <code>Version.txt in the scanned folders adds its first three letters as a code, so
        // "ABCVersion.txt" adds ABC. Names starting with APP are skipped, and duplicates are not
        // added twice.
        ArrayList<String> versionNames = new ArrayList<>();
        for(String version: versionName) {
            File srcFolder = getVersionFolder(version + "Version.txt");

            if (srcFolder != null) {
                debug(BART.class.getName() + " verifyVersions", "checking for path " + srcFolder.getAbsolutePath(), Level.INFO);
                File checkFile = new File(srcFolder, version + "Version.txt");
                debug(BART.class.getName() + " verifyVersions", "checking for file " + checkFile.getAbsolutePath(), Level.INFO);
                if (checkFile.exists()) {
                    if (!versionNames.contains(version)) {
                        versionNames.add(version);
                    }
                }
                else {
                    debug(BART.class.getName() + " verifyVersions", "version " + version + " does not exist", Level.INFO);
                }
            }
            else {
                debug(BART.class.getName() + " verifyVersions", "version " + version + " cannot get root folder", Level.INFO);
            }

        }

        for (String strVerionFolderPath : secStgeAryList) {
            File versionFolder = new File(strVerionFolderPath);
            if (versionFolder.exists()) {
                File[] files = versionFolder.listFiles();
                if (files != null) {
                    for (File file : files) {
                        String fileName = file.getName();
                        if (fileName.endsWith("Version.txt")) {
                            if (!fileName.startsWith("APP")) {
                                if (!versionNames.contains(fileName.substring(0, 3))) {
                                    versionNames.add(fileName.substring(0, 3));
                                }
                            }
                        }
                    }
                }
            }
        }

        versionName = new String[versionNames.size()];
        for (int i = 0; i < versionName.length; ++i) {
            versionName[i] = versionNames.get(i);
        }

    }

    /**
     *  Check if a folder is valid and may be used. Try to write a file in that folder.
     */
    public boolean verifyFolder(File secondaryRootFolder) {
        try {
            File checkFile = new File(secondaryRootFolder, "test");
            // A leftover test file is deleted first, so createNewFile really shows whether the
            // folder can be written; any exception counts as not writable.
            if (checkFile.exists()) {
                debug(BART.class.getName() + " verifyFolder", "Abnormality when testing for writeable " + secondaryRootFolder.getAbsolutePath() + " : file test already exists", Level.INFO);
                checkFile.delete();
            }
            checkFile.createNewFile();
            if (checkFile.exists()) {
                if (bDebugInfo) debug(BART.class.getName() + " verifyFolder", "Can write to folder " + secondaryRootFolder.getAbsolutePath(), Level.INFO);
                checkFile.delete();
                return true;
            }
        }
        catch (Exception ex) { }
        if (bDebugInfo) debug(BART.class.getName() + " verifyFolder", "Cannot write to folder " + secondaryRootFolder.getAbsolutePath(), Level.INFO);
        return false;
    }

    /**
     *  Get the folders for use in the usage, and adding more versions. Uses some methods to get to the secondary storage.
     */
    public boolean getFolders() {

        // Both lists start empty on every call.
        folderList = new ArrayList<String>();

        secStgeAryList = new ArrayList<>();

        //The app folder on external storage
        File secondaryRootFolder = new File(Environment.getExternalStorageDirectory(), "/Android/data/" + BARTActivity.getPackageName());

        //Without that folder, fall back to the app's internal data folder.
        if (!secondaryRootFolder.exists()) {
            // When there is no Android/data/<package> folder on external storage, the app's
            // private data folder is checked and added, and listed as writable if the test passes.
            debug("getFolders", "Folder: " + BARTActivity.getFilesDir().getParentFile().getAbsolutePath(), Level.INFO);
            // A true result from checkStorageAndAddPaths means the all-files access screen was
            // opened; the scan stops and true goes back to the caller, which then waits.
            if (checkStorageAndAddPaths(BARTActivity.getFilesDir().getParentFile().getAbsolutePath())) return true;

            secStgeAryList.add(BARTActivity.getFilesDir().getParentFile().getAbsolutePath());

            if (verifyFolder(BARTActivity.getFilesDir().getParentFile())) {
                folderList.add(BARTActivity.getFilesDir().getParentFile().getAbsolutePath());
            }
        }

        //Check the external storage root.
        if ( checkStorageAndAddPaths(Environment.getExternalStorageDirectory().getAbsolutePath()) ) return true;

        // Further storage is looked for only with read access.
        if (bExternalFileReadAccessGiven) {

            //Try getExternalFilesDirs() which may return an array
            try {
                File[] storagelist = ContextCompat.getExternalFilesDirs(BARTActivity, null);

                if (storagelist != null) {

                    if (storagelist.length > 1) {

                        //storagelist[0] is the internal root path on the first partition.
                        //so if there is only one external card of any type, it is the second
                        //index ([1] by default).
                        if (storagelist[1] != null) {
                            // Each entry is <mount>/Android/data/<package>/files, so four steps up
                            // reach the mount point, such as /mnt/extSdCard.
                            for (File file : storagelist) {
                                //the path starts with the true mount point such as /mnt/extSdCard
                                if ( checkStorageAndAddPaths(file.getParentFile().getParentFile().getParentFile().getParentFile().getAbsolutePath()) ) return true;
                            }
                        }
                    }
                }
            }
            catch (Exception ex) {
                msg("Exception in getSecondaryStorage");
                debug(BART.class.getName() + " getSecondaryStorage", "Exception: getting folders using ContextCompat.getExternalFilesDirs() : " + ex, Level.WARNING);
            }

            try {
                debug(BART.class.getName() + " getSecondaryStorage", "Try getting from System.getenv(\"SECONDARY_STORAGE\")", Level.INFO);

                // SECONDARY_STORAGE is used only when it holds several paths separated by ':'.
                if (System.getenv("SECONDARY_STORAGE") == null) {
                    debug(BART.class.getName() + " getSecondaryStorage", "Secondary storage System.getenv(\"SECONDARY_STORAGE\") is null", Level.INFO);
                } else if (System.getenv("SECONDARY_STORAGE").contains(":")) {
                    String[] secondaryStorgeArray = System.getenv("SECONDARY_STORAGE").split(":");
                    for (String strFolderPath : secondaryStorgeArray) {
                        if ( checkStorageAndAddPaths(strFolderPath) ) return true;
                    }
                }
            }
            catch (Exception ex) {
                msg("Exception in getSecondaryStorage");
                debug(BART.class.getName() + " getSecondaryStorage", "Exception: getting folders using System.getenv(\"SECONDARY_STORAGE\") : " + ex, Level.WARNING);
            }

            try {
                debug(BART.class.getName() + " getSecondaryStorage", "Try getting from /storage folder", Level.INFO);

                // Every entry under /storage is tried as a possible mount point.
                File sdDataFolder = new File("/storage");

                if (sdDataFolder.exists() && sdDataFolder.isDirectory()) {

                    File[] tempFolderList = sdDataFolder.listFiles();
                    for (File tempFolder : tempFolderList) {
                        if ( checkStorageAndAddPaths(tempFolder.getAbsolutePath()) ) return true;
                    }

                }
                else {
                        debug(BART.class.getName() + " getSecondaryStorage", "Cannot access /storage folder", Level.INFO);
                }
            }
            catch (Exception ex) {
                debug(BART.class.getName() + " getSecondaryStorage", "Exception: getting folders working through /storage : " + ex, Level.WARNING);
            }

            try {

                // One more fixed shared folder path under EXTERNAL_STORAGE is tried if it exists.
                File srcFolder = new File(System.getenv("EXTERNAL_STORAGE") + "/windows/BstSharedFolder");
                if (srcFolder.exists()) {
                    if ( checkStorageAndAddPaths(srcFolder.getAbsolutePath()) ) return true;
                }

            }
            catch (Exception ex) {
                msg("Exception in getSecondaryStorage");
                debug(BART.class.getName() + " getSecondaryStorage", "Exception: getting folder for BlueStacks : " + ex, Level.WARNING);
            }

        }
        else {
            debug(BART.class.getName() + " getFolders", "Not able to check for resource folder on external devices. External read access not given", Level.INFO);
        }
        return false;
    }
	
    
    /**
     * Main menu clicks, matched on each row's name text. Most entries set currentView and create
     * the matching screen; View only sets bOpenViewMenu, so the drawer's close listener opens the
     * view menu.
     */
    private class DrawerItemClickListenerLeft implements android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
			debug(BART.class.getName(), "Selected item " + position, Level.INFO);
			mDrawerListLeft.setSelection(position);
			mDrawerLayout.closeDrawer(mDrawerListLeft);
			ObjectDrawerItem name  = (ObjectDrawerItem)mDrawerListLeft.getAdapter().getItem(position);
			MainView thisMainView;
            if (bSplitLayout && (!bLastTouchedMain)) {
                thisMainView = mainViewLower;
            } else {
                thisMainView = mainView;
            }
			
            if (name.name.startsWith("About")){
            	
            	thisMainView.version.showSplashScreen();
            	
            } else if (name.name.equals("Go to Reference")) {
            	  currView = new GetBookView(BARTActivity);
                  currentView = 1;
                  if (mDrawerLayout.isDrawerOpen(mDrawerListLeft)) {
                      mDrawerLayout.closeDrawer(mDrawerListLeft);
                  }
            } else if (name.name.equals("Search")) {
                // Search opens only when the version's concordance exists; otherwise a download of
                // it is offered.
                if (SearchView.concordanceExists(thisMainView.version)) {
                	// Concordance files should normally be present; if missing, offer to download them.
                	thisMainView.loadInterfaceFont();
                    currView = new SearchView(BARTActivity, false, 0);
                    currentView = 4;
                } else {
                	SearchView.downloadConcordance(BARTActivity, thisMainView.version);
                }
                if (mDrawerLayout.isDrawerOpen(mDrawerListLeft)) {
                    mDrawerLayout.closeDrawer(mDrawerListLeft);
                }
            } else if (name.name.startsWith("Verse") || name.name.startsWith("Reference")) {
                currentView = 7;
                currView = new TagListView(BARTActivity);
                if (mDrawerLayout.isDrawerOpen(mDrawerListLeft)) {
                	mDrawerLayout.closeDrawer(mDrawerListLeft);
                }
            } else if (name.name.startsWith("Outline")) {
            	currentView = 12;
            	currView = new OutlineNavigation(BARTActivity);
                if (mDrawerLayout.isDrawerOpen(mDrawerListLeft)) {
                	mDrawerLayout.closeDrawer(mDrawerListLeft);
                }
            } else if (name.name.startsWith("Daily Reading")) {
            	currentView = 10;
            	currView = new ReadingListView(BARTActivity);
                if (mDrawerLayout.isDrawerOpen(mDrawerListLeft)) {
                	mDrawerLayout.closeDrawer(mDrawerListLeft);
                }
            } else if (name.name.startsWith("Go to Bookmark")) {
            	chooseBookmark();
                if (mDrawerLayout.isDrawerOpen(mDrawerListLeft)) {
                	mDrawerLayout.closeDrawer(mDrawerListLeft);
                }
            } else if (name.name.startsWith("View")) {
            	bOpenViewMenu = true;
                if (mDrawerLayout.isDrawerOpen(mDrawerListLeft)) {
                	mDrawerLayout.closeDrawer(mDrawerListLeft);
                }
            } else if (name.name.startsWith("Glossary")) {
            	currentView = 15;
            	currView = new GlossaryListView(BARTActivity);
                if (mDrawerLayout.isDrawerOpen(mDrawerListLeft)) {
                	mDrawerLayout.closeDrawer(mDrawerListLeft);
                }
			} else if (name.name.startsWith("Settings")) {
				currentView = 6;
				currView = new SettingView(BARTActivity);
                if (mDrawerLayout.isDrawerOpen(mDrawerListLeft)) {
                	mDrawerLayout.closeDrawer(mDrawerListLeft);
                }

			} else if (name.name.startsWith("Download")) {
                // While a download runs, the update list is shown instead of starting another
                // download.
                requestingUpdate = true;
				if (bDownloading) {
                    Intent intent = new Intent(BARTActivity, UpdateListActivity.class);

                    BARTActivity.startActivityForResult(intent,2);
                }
                else {
	                new GetUpdates().execute();
                }
				if (mDrawerLayout.isDrawerOpen(mDrawerListLeft)) {
		            mDrawerLayout.closeDrawer(mDrawerListLeft);
		        }
				
			} else if (name.name.startsWith("Bluetooth")) {
				Intent intent = new Intent(BARTActivity, BlueTooth.class);
				startActivity(intent);
                if (mDrawerLayout.isDrawerOpen(mDrawerListLeft)) {
                	mDrawerLayout.closeDrawer(mDrawerListLeft);
                }
			} else if (name.name.startsWith("Tutorial")) {
				// The tutorial always starts from its first panel.
				Tutorial.panelNbr = 0;
				Intent intent = new Intent(BARTActivity, Tutorial.class);
				startActivityForResult(intent, TUTORIAL);
			} else if (name.name.startsWith("Help")) {
				currentView = 8;
				currView = new HelpView(BARTActivity);
                if (mDrawerLayout.isDrawerOpen(mDrawerListLeft)) {
		            mDrawerLayout.closeDrawer(mDrawerListLeft);
		        }
			} else if (name.name.startsWith("Exit")) {
				debug(BART.class.getName() + " onItemClick", "Exiting normally", Level.INFO);
				finish();
			}
        }
	}
	
	/**
	 * Checks two candidates under folderPath: the app's Android/data/<package> folder, which is
	 * added if it exists, and rootFolderName, which is tried below API 30 or when all-files access
	 * is in use. A root folder under the external storage directory is added, and counted as
	 * writable, even if it does not exist yet. Paths already listed are skipped. Returns true only
	 * when checkAllFilesAccess has just opened the system screen.
	 */
	public boolean checkStorageAndAddPaths(String folderPath) {
		{
			File tempFile = new File(folderPath, "Android/data/" + getPackageName());
			if (alreadyInArrayList(tempFile.getAbsolutePath(), secStgeAryList)) {
				debug(BART.class.getName() + " checkStorageAndAddPaths", "Secondary storage " + tempFile.getAbsolutePath() + " already found", Level.INFO);
			} else {
				if (tempFile.exists()) {
					debug(BART.class.getName() + " checkStorageAndAddPaths", "Folder " + tempFile.getAbsolutePath() + " exists", Level.INFO);
					secStgeAryList.add(tempFile.getAbsolutePath());
					debug(BART.class.getName() + " checkStorageAndAddPaths", "Secondary storage " + tempFile.getAbsolutePath() + " added", Level.INFO);
					if (verifyFolder(tempFile)) {
						folderList.add(tempFile.getAbsolutePath());
					}
				}
				else {
					debug(BART.class.getName() + " checkStorageAndAddPaths", "Folder " + tempFile.getAbsolutePath() + " doesn't exist", Level.INFO);
				}
			}
		}
		// On Android 11+ the root folder outside scoped storage is only used with all files access.
		if (Build.VERSION.SDK_INT < 30 || bUsingManageExternalStoragePermission) {
			File tempFile = new File(folderPath, rootFolderName);
			if (alreadyInArrayList(tempFile.getAbsolutePath(), secStgeAryList)) {
				debug(BART.class.getName() + " checkStorageAndAddPaths", "Secondary storage " + tempFile.getAbsolutePath() + " already found", Level.INFO);
			} else {
	            if (bUsingManageExternalStoragePermission && Build.VERSION.SDK_INT >= 30 && checkAllFilesAccess(tempFile)) {
	            	// All files access has just been requested; don't use this folder yet.
	            	return true;
	            }
                if (tempFile.exists() || tempFile.getAbsolutePath().startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                    debug(BART.class.getName() + " checkStorageAndAddPaths", "Folder " + tempFile.getAbsolutePath() + " exists", Level.INFO);
                    secStgeAryList.add(tempFile.getAbsolutePath());
                    debug(BART.class.getName() + " checkStorageAndAddPaths", "Secondary storage " + tempFile.getAbsolutePath() + " added", Level.INFO);
                    if (verifyFolder(tempFile) || tempFile.getAbsolutePath().startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                        folderList.add(tempFile.getAbsolutePath());
                    }
                } else {
                    debug(BART.class.getName() + " checkStorageAndAddPaths", "Folder " + tempFile.getAbsolutePath() + " doesn't exist", Level.INFO);
                }
			}
		}
		return false;
	}

	/**
	 * Exact string comparison, so two differently written paths to the same folder are both added.
	 */
	public boolean alreadyInArrayList(String absolutePath, ArrayList<String> secStgeAryList) {
		for (int i = 0;i < secStgeAryList.size();i++){
			if (secStgeAryList.get(i).equals(absolutePath)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Opens the all-files access screen, at most once as recorded in the preference, when an
	 * existing folder shows no regular files: no listing, an empty listing, or only subfolders. It
	 * records that it asked, in the field and in the preference, and returns true so callers stop
	 * and wait for the result.
	 */
	public boolean checkAllFilesAccess(File tempFile){
		// Ask once for all files access when the existing folder shows no readable files.
		if (!bWeHaveAskedForAllFilesAccess) {
			Log.i(appName, "Folder: " + tempFile.getPath() + ((tempFile.exists()) ? " exists" : " does not exist"));
			if (tempFile.exists()) {
				Log.i(appName, "Folder: " + tempFile.getPath() + " has " + ((tempFile.listFiles() == null) ? 0 : tempFile.listFiles().length) + " files visible");
				Log.i(appName, "Folder: " + tempFile.getPath() + ((tempFile.canRead()) ? " can read" : " cannot read"));
				boolean foundVisibleFile = false;
				if ((tempFile.listFiles() != null) && (tempFile.listFiles().length != 0)) {
					for (File f: tempFile.listFiles()) {
						if (f.isFile()) {
							foundVisibleFile = true;
							break;
						}
					}
				}
				if ((tempFile.listFiles() == null) || (tempFile.listFiles().length == 0) || !foundVisibleFile) {
					bAskingPermissionForAllFiles = true;
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
					intent.setData(Uri.fromParts("package", getPackageName(), null));

					startActivityForResult(intent, REQUEST_MANAGE_APP_ALL_FILES_ACCESS);
					bWeHaveAskedForAllFilesAccess = true;
					//Store values between instances here
					SharedPreferences preferences = getPreferences(MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("AppAskedForAllFilesAccess", "true");
					editor.commit();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The literals 200 and 100 are the codes onRequestPermissionsResult switches on.
	 */
	public void askPermissionToWriteFile() {
		this.askPermission(200, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	public void askPermissionToReadFile() {
		this.askPermission(100, Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	/**
	 * Before API 23 permissions are granted at install time, so this is always true there.
	 */
	public boolean havePermission(String permission){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
				return true;
			}
		} else {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true when the permission is already held; otherwise starts the request and returns
	 * false, and the answer arrives in onRequestPermissionsResult.
	 */
	public boolean askPermission(int REQUEST_CODE, String permission) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				String[] PERMISSIONS = {permission};
				BARTActivity.requestPermissions(
						PERMISSIONS,
						REQUEST_CODE
				);
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * Answers to permission requests. Read and write answers clear their waiting flags and record
	 * whether access was granted; during startup they refresh the versions when granted and
	 * continue finishOnCreate. An empty result is only announced with a toast.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
	        String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// If request is cancelled, the result arrays are empty.
		if (grantResults.length <= 0) {
			Toast.makeText(getApplicationContext(), "Permission Cancelled!", Toast.LENGTH_SHORT).show();
			return;
		}
	    switch (requestCode) {
	        case 200: {
	            bAskingPermissionToWriteFile = false;
	            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					bExternalFileWriteAccessGiven = true;
					if (!bDontCallFinishOnCreate) {
						refreshVersions();
					}
	            } else {
	            	bExternalFileWriteAccessGiven = false;
					bMoveDownloadsToPermanentStorageOnSDCard = false;
	            }
		        // During startup the write answer continues finishOnCreate whatever it was;
		        // afterwards the settings screen, if it is showing, finishes its request.
		        if (!bDontCallFinishOnCreate) {
					runOnUiThread(this::finishOnCreate);
		        } else {
		        	if ((currView != null) && (currView instanceof SettingView) && (currentView == 6)) {
		        		((SettingView) currView).finishRequestWriteAccess();
		        	}
		        }
	            return;
	        }
	        case 100: {
	            bAskingPermissionToReadFile = false;
	            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	            	bExternalFileReadAccessGiven = true;
					if (!bDontCallFinishOnCreate) {
						refreshVersions();
					}
	            } else {
	            	bExternalFileReadAccessGiven = false;
					bMoveDownloadsToPermanentStorageOnSDCard = false;
	            }
	          //Store values between instances here
	          SharedPreferences preferences = getPreferences(MODE_PRIVATE);
	          SharedPreferences.Editor editor = preferences.edit();
	          // A refusal is stored so onCreate does not ask for read access again.
	          editor.putBoolean("RefusedReadExternalStorage", !bExternalFileReadAccessGiven);
	          editor.commit();

	          // Without write access, ask for it once read access is given; otherwise finish creating.
	          if (!havePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
	        	// With read granted and no write permission yet, write permission is asked next
	        	// and its answer continues startup; if read was refused, finishOnCreate runs
	        	// without asking.
	        	bExternalFileWriteAccessGiven = false;
		        if (bExternalFileReadAccessGiven) {
		        	bAskingPermissionToWriteFile = true;
				    askPermissionToWriteFile();
		        } else {
		        	runOnUiThread(this::finishOnCreate);
		        }
	          } else if (!bDontCallFinishOnCreate) {
	        	  runOnUiThread(this::finishOnCreate);
	          }

	            return;
	        }
	        case REQUEST_WRITE_MEDIA_SHARE: {
	    		// The share and save answers act on the ShareImageView, which must be currView.
	    		if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	    			((ShareImageView) currView).doShare();
	    		}
	    		break;
	    	}
	        case REQUEST_WRITE_MEDIA_SAVE: {
	    		if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	    			((ShareImageView) currView).doSave();
	    		}
	    		break;
	    	}
	        default:
	        	break;
	    }
	}
	
	
	
	/**
	 * Rescans the folders on the UI thread, reopens and redraws the versions in both panes, points
	 * the title bar's version button at the last touched pane, and rebuilds the main drawer.
	 */
	public static void refreshVersions() {
		BART.BARTActivity.runOnUiThread( new Runnable() {
			public void run() {
		    	BART.BARTActivity.getFolders();
		    	if (mainView != null) {
			    	if (mainView.version != null) {
				    	mainView.version.setVersion();
				    	mainView.setVerse = true;
				    	mainView.reDraw();
			    	}
		    	}
		    	
		    	if (bSplitLayout) {
		    		mainViewLower.version.setVersion();
		    		mainViewLower.setVerse = true;
		    		mainViewLower.reDraw();
		    	}
		    	if (bLastTouchedMain)
		    		titleBar.setVersionSelectButton(mainView.version.version);
	    		else
	    			titleBar.setVersionSelectButton(mainViewLower.version.version);
		    	BARTActivity.setUpMainDrawer();
			}
		});
	}

	/**
	 * Back is handled in onKeyDown, onKeyUp and onKeyLongPress; leaving this empty stops the
	 * default behaviour, which would finish the activity.
	 */
	@Override
	public void onBackPressed() {
        // The back button is ignored.
    }
}
