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
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

/**
 * Main activity. Almost all app state is static so other classes reach it as BART fields. Static
 * values survive a recreated activity in the same process, so onCreate resets those that must
 * start fresh.
 */
public class BART extends Activity {

    // one entry of the back (history) list
    public static class BackArrayEntry {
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
     * Activity and permission request codes. Each value is distinct, so a returned result can be
     * matched to its request.
     */
    public static final int DO_UPDATES = 2;
    public static final int OPEN_DOCUMENT_TREE = 42;
    private static final int REQUEST_ID_READ_PERMISSION = 100;
    private static final int REQUEST_ID_WRITE_PERMISSION = 200;
    public static final int REQUEST_MANAGE_APP_ALL_FILES_ACCESS = 305;
    public static final int REQUEST_OPEN_DOCUMENT_TREE = 304;
    public static final int REQUEST_PERMISSION = 25;
    public static final int REQUEST_WRITE_FILE_SAVE = 302;
    public static final int REQUEST_WRITE_MEDIA_SAVE = 301;
    public static final int REQUEST_WRITE_MEDIA_SHARE = 300;
    public static final int TUTORIAL = 33;

    public static MainView mainView;
    public static MainView mainViewLower;
    public static int viewWidth;
    public static int viewHeight;
    public static File root;
    public static PlayerBar playerBar;

    public static NavigationBar navigationBar;
    public static int navigationBarHeight = 45;
    public static int playerBarHeight = 45;
    public static TextBorder borderLayout;
    public static TextBorder borderLayoutLower;
    public static String lastUpdateDate;
    public static int playerSpeed = 3;
    /**
     * Seven playback rates from 0.7 to 1.3. Index 3 holds 1.0f, and valid indexes run from 0 to 6.
     */
    public static float[] speed = {0.7f, 0.8f, 0.9f, 1.0f, 1.1f, 1.2f, 1.3f};

    public static LinearLayout mainViewWithNavigation;
    public static RelativeLayout mainDrawerView;
    public static LinearLayout splitLayoutContainer;
    public static LinearLayout drawerCustomHeadersLeft;
    public static LinearLayout drawerCustomFootersLeft;
    public static SplitPaneLayout splitLayout;
    public static TitleBar titleBar;
    public static float titleBarTextSize = 16.0f;
    public static float spinnerTextSize = 20.0f;
    public static String appName;
    public static boolean bBookApp;
    public static AssetManager assets;      // the assets for this app

    public static boolean bDebugInfo = true;
    public static boolean bDebugLog = true;
    public static boolean bDebugFile = true;
    public static boolean bDebugWords;
    public static PrintStream debugStream;
    public static boolean bAskPermissionForSDCard;
    public static boolean bExternalFileReadAccessGiven;     // read access to external storage device
    public static boolean bExternalFileWriteAccessGiven;    // write access to external storage device
    public static boolean bManageExternalStorageAccessGiven;    // all files access for android 11
    public static boolean bAskingPermissionToReadFile;
    public static boolean bAskingPermissionToWriteFile;
    public String apkName;              // the apk name (leading part of file name of packaged app)
    public String appUrl;
    public String rootFolderName;       // standard folder name
    public boolean storeFilesInApp = false;
    public static boolean bNotes = true;
    public static boolean bEnableCompareView = true;
    public static boolean bPlayTwoWindowsAlternating = true;
    public static boolean bJoinHEBGNT = true;
    public static boolean bUpdateAllExistingVersions = true;
    public static boolean bTrace;          // tracing in the logs

    public static boolean bAllowSearchSelectionOverVerseBoundary = true;
    public static boolean bBackToPreviousPosition = true;
    public static boolean bCloseViewDrawerAutomatically;
    public static boolean bDontCallFinishOnCreate;
    public static boolean bDownloadAlternateAudioIfNeeded;
    public static boolean bDrawBoxesAroundWords;
    public static boolean bEnablePictureSharing = true;
    public static boolean bFootnoteMarkerBefore;
    public static boolean bGlossaryInMenu;
    public static boolean bLongBackToHistoryList;
    public static boolean bMoveDownloadsToPermanentStorageOnSDCard;
    public static boolean bNeedToFinishOnCreate;
    public static boolean bNoSearch;
    public static boolean bReducedMenu;
    public static boolean bUsePlaybackSpeedBar = true;
    public static boolean bUsingVersionFileManagement;
    public static boolean requestingUpdate;
    public static long startActTime;
    public static boolean updateFromWeb = true;
    public static String updateVersionList = "";
    public static ArrayList<String> secStgeAryList = new ArrayList<String>();
    public static ArrayList<String> folderList = new ArrayList<String>();
    public static String secure = "";
    public static String appVersionName = null;
    public static int appVersionCode = 0;
    public static Activity currentActivity = null;
    public static File audioFileRoot = null;
    public static boolean bUsingManageExternalStoragePermission = false;
    public static boolean bAskingPermissionForAllFiles = false;
    public static boolean bWeHaveAskedForAllFilesAccess = false;
    public static float minScaleFactor = 0.5f;
    public static float maxScaleFactor = 15.0f;

    // settings for sharing a verse as an image
    public static float ShareImageTextScaleFactor = 1.0f;
    public static float ShareImageLineHeightScaleFactor = 0.5f;
    /**
     * -16777216 is the ARGB int for opaque black, the same value as Color.BLACK.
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
    public static int ShareImageRefXPosn = -1;
    public static int ShareImageRefYPosn = -1;
    public static boolean bShareImageUseBorder = true;
    public static int ShareImageBkgdColor = -16777216;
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
    public static Map<String, InterDisplay> interDisplayMap = new HashMap<>();
    public static boolean bFullScreen = false;
    public static boolean bAllVersions = false;
    public static boolean bAltAudio = true;
    public static boolean bDisplayNavigation = false;
    public static boolean bDisplayPlayer = false;
    public static boolean bPlayerBarIsBeingDisplayed = false;
    public static boolean bSettingPositions = false;
    public static boolean bEnableSettingPositionsSetting = false;
    public static boolean bJustifyText = false;
    public static String additionalVersions = "";
    public static float mDisplayDensity = 1.0f;
    public static boolean bEditingText = false;
    public static boolean bPlayNextChapterAutomatically = true;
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
    public static Map<String, Float> mScaleFactorArray = new HashMap<>();
    /**
     * Parallel arrays with ten slots; the same index in book, chapter and verse describes one
     * bookmark.
     */
    public static String[] bookmarkBook = new String[10];
    public static int[] bookmarkChap = new int[10];
    public static int[] bookmarkVerse = new int[10];
    public static String[] versionName = new String[0];
    public static boolean bSplitLayout = true;
    public static boolean bSyncWindows = true;
    public static boolean bLastTouchedMain = true;
    public static int splitterSize = 8;
    public static float splitPercent = 0.5f;
    public static Map<String, String> currRefArray = new HashMap<>();
    public static String lastSearchArg = "";
    public static boolean bIgnoreDiacritics = true;
    public static int contextMenu = 0;
    public static Map<Integer, Boolean> wordHiliteMap = new HashMap<>();
    public static int searchNbrWordsInPhrase = 1;
    public static Map<String, ArrayList> tagList = new HashMap<>();
    public static String currentList = "";
    // reference like "Gen 1:1" or "Gen 1:1-5"
    public static Pattern refPattern = Pattern.compile("^(...) ([0-9][0-9]*):([0-9][0-9]*)(-[0-9][0-9]*)*$");
    public static String lastSearchVersion = "";
    public static String searchRange = "All";
    public static Map<String, Boolean> versionOpenedMap = new HashMap<>();
    public static boolean TutorialRunning = false;
    public static Map<String, String> beforeSearchArray = new HashMap<>();
    static ArrayList<BackArrayEntry> backArray = new ArrayList<BackArrayEntry>();

    File fileRoot = null;
    public boolean bFirstBackPressed = true;
    public final static int maxHistory = 20;
    public int currentView = 0;
    public View currView = null;
    final float hdTitleBarTextSize = 20.0f;
    final float hdSpinnerTextSize = 30.0f;
    public int listIndex = 0;
    public String prevTagList = "";
    public ArrayList<String> versionInfo = new ArrayList<String>();
    public ArrayList<String> versionUpdName = new ArrayList<String>();

    public int nbrMenuItems = 0;
    public String appStatus = "";
    public boolean appCrashed = false;
    public String displayedTutorial = "";

    public boolean bOpenViewMenu = false;
    public final int MAIN_DRAWER = 0;
    public final int VIEW_DRAWER = 1;
    public final int VERSIONS_DRAWER = 2;
    public int currentDrawer = MAIN_DRAWER;

    public boolean bSetVersionListDrawerNeeded = false;
    public boolean bSetVerseListDrawerNeeded = false;

    // Left and right drawers and their lists
    public DrawerLayout mDrawerLayout;                  // the drawer layout in the content view
    public ListView mDrawerListLeft;                   // left drawer list
    public ListView mDrawerListRight;                  // right drawer lists (variation in content view)
    public ListView mDrawerVerseListList;                 // right drawer lists, verse selection list
    public RelativeLayout mMainLayout;

    TextView footerEditList = null;
    TextView footerCopyList = null;
    TextView footerRemoveList = null;
    TextView footerSortList = null;

    boolean bIgnoreBackBtnRelease = false;
    boolean bStringWrite = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("onCreate", "BART entering onCreate");
        super.onCreate(savedInstanceState);
        BART.BARTActivity = this;                   // provide static access to activity
        currentActivity = this;               // provide static access to activity
        // Static fields outlive this activity instance, so the map is rebuilt on every create and
        // only the versions saved in the bundle come back.
        versionOpenedMap = new HashMap<>();
        if (savedInstanceState != null) {
            // getStringArrayList returns null when the key is absent, and the loop then throws;
            // catching Throwable makes restoring the opened versions best-effort and never stops
            // startup.
            try {
                for (String s : savedInstanceState.getStringArrayList("openedVersionsTag")) {
                    BART.versionOpenedMap.put(s, true);
                }
            } catch (Throwable e) {
            }
        }
        // The font download flag and queue are static; both are cleared so that work queued by an
        // earlier instance is dropped.
        downloadingFont = false;
        fontDownloadQueue = new ArrayList<String>();
        try {
            // If the package lookup fails, appVersionName keeps its earlier value (null on a fresh
            // process) and appVersionCode stays 0.
            BART.appVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            BART.appVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            Logger.getLogger(BART.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Mode 0 is MODE_PRIVATE. getPreferences is scoped to this activity class, so these keys
        // are shared only with other getPreferences calls made here.
        SharedPreferences settings = getPreferences(0/*MODE_PRIVATE*/);
        appStatus = settings.getString("AppStatus", "");
        // Only a stored value of exactly "Running" sets appCrashed, since the first two tests are
        // implied by the third. The previous run wrote "Running" below and never replaced it with
        // "Shutdown successfully"; an empty value on the first install does not count.
        if (!"".equals(appStatus) && !"Shutdown successfully".equals(appStatus) && "Running".equals(appStatus)) {
            appCrashed = true;		// flag that app did not shutdown nicely
        }
        // The old status is read above before it is overwritten here. commit() writes
        // synchronously, so "Running" is on disk before any later step can crash.
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("AppStatus", "Running");       // reset the status
        editor.commit();
        assets = getAssets();   // get the assets
        // The strings must be loaded before any Strings.getString call below.
        Strings.readStrings(this, "strings.txt");   // read the strings for this app
        appName = Strings.getString("app_name");    // app name like BART, BART Hebrew, BART Greek
        Log.i("BART", "app_name=" + BART.appName + "\n");
        bBookApp = Strings.getString("book_app").equals("true");
        bReducedMenu = Strings.getString("ReducedMenu").equals("true");
        // The speed bar needs SDK 23 or later, and one app name always turns it off.
        bUsePlaybackSpeedBar = (Build.VERSION.SDK_INT >= 23) && !"HltsakhmaShoqbung".equals(appName);
        // isStoreVersion receives BARTActivity, so this line must stay after BARTActivity is
        // assigned. Web updates happen only for the app named "BART" when it is not a store
        // install.
        updateFromWeb = !BART.isStoreVersion(BART.BARTActivity) && "BART".equals(appName);
        appUrl = Strings.getString("app_url");      // url of the app for this language
        if (Build.VERSION.SDK_INT >= 21) {          // 5.0 and greater use https
            // The ^ anchor rewrites only a leading scheme; a URL already starting with "https:" is
            // left unchanged. Below SDK 21 the opposite rewrite turns https into http.
            appUrl = appUrl.replaceAll("^http:", "https:");
            // secure is "s" on SDK 21 and later and empty below, matching the scheme chosen for
            // appUrl.
            secure = "s";
        } else {
            appUrl = appUrl.replaceAll("^https:", "http:");
            secure = "";
            // Below SDK 21 the Play services security provider is installed asynchronously, so
            // onCreate continues before it finishes. A failed install is ignored and the app goes
            // on with the http URL.
            ProviderInstaller.installIfNeededAsync(getApplicationContext(), new ProviderInstaller.ProviderInstallListener() {
                @Override
                public void onProviderInstalled() {
                    try {
                        // getInstance throws if TLSv1.2 is unavailable. init with nulls uses the
                        // default key managers, trust managers and random source. Any failure is
                        // only printed.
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
        BARTData.BARTData();                        // initialize the BARTData

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // These always overwrite the 16 and 20 defaults with the same values as hdTitleBarTextSize
        // and hdSpinnerTextSize.
        titleBarTextSize = 20.0f;
        spinnerTextSize = 30.0f;
        BART.mDisplayDensity = metrics.density;
        // The scale bounds follow screen density. At density 2.0 they become 1.0 to 10.0,
        // replacing the static defaults of 0.5 and 15.0.
        BART.minScaleFactor = BART.mDisplayDensity * 0.5f;
        BART.maxScaleFactor = BART.mDisplayDensity * 5.0f;
        Theme.readThemes();
        Display display = getWindowManager().getDefaultDisplay();
        viewWidth = display.getWidth();                 // may be a problem if changes from portrait to landscape
        viewHeight = display.getHeight();
        // 45 sp is converted to pixels with the font scale density and truncated by the cast; at a
        // scaled density of 2.0 this gives 90 px.
        navigationBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 45, getResources().getDisplayMetrics());
        // The player bar uses 40 sp, not the 45 given in its static default.
        playerBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, getResources().getDisplayMetrics());
        mainDrawerView = (RelativeLayout) getLayoutInflater().inflate(R.layout.main, null, false);
        setContentView(mainDrawerView);                 // use main.xml as the main layout
        // findViewById finds the toolbar layout only after setContentView above has attached
        // main.xml.
        mainViewWithNavigation = (LinearLayout) findViewById(R.id.main_layout_with_toolbars);
        titleBar = new TitleBar(mainDrawerView.getContext());
        navigationBar = new NavigationBar(mainDrawerView.getContext());
        playerBar = new PlayerBar(mainDrawerView.getContext());

        mainView = new MainView(mainDrawerView.getContext());
        // At density 2.0 the starting scale is 3.0, inside the 1.0 to 10.0 bounds set above.
        mainView.mScaleFactor = 1.5f * BART.mDisplayDensity;
        mainViewLower = new MainView(mainDrawerView.getContext());
        mainViewLower.mScaleFactor = 1.5f * BART.mDisplayDensity;
        // Only the upper view is the main window; the lower one is the second pane of the split.
        mainViewLower.bMainWindow = false;                         // not the default window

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
        // Both panes get weight 0.5, so each starts with an equal share.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f);
        borderLayout.addView(mainView, params);
        borderLayoutLower = new TextBorder(BARTActivity);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f);
        borderLayoutLower.addView(mainViewLower, params);

        SharedPreferences iPrefs = getPreferences(0/*MODE_PRIVATE*/);        // restore preferences
        // An empty RootFolder marks the first run.
        String rootStr = iPrefs.getString("RootFolder", "");        // default is ""

        if ("".equals(rootStr)) {
            bFirstRun = true;                           // there is no root, this is the first run of the app
            fileRoot = Environment.getExternalStorageDirectory();
            root = new File(fileRoot, rootFolderName);
            audioFileRoot = root;                       // assume same location
            // getDefaultAdapter returns null on devices without Bluetooth. The check runs only on
            // the first run; later runs keep the static value.
            if (BluetoothAdapter.getDefaultAdapter() == null)
                BlueToothAvailable = false;
        } else {
            bFirstRun = false;                          // we already have a root defined
            root = new File(rootStr);
            // getParentFile returns null when the stored path has no parent part, leaving fileRoot
            // null.
            fileRoot = root.getParentFile();            // go one level above
            String audoRoot = iPrefs.getString("AudioFolder", "");    // check if audio is in another folder
            if ((audoRoot == null) || "".equals(audoRoot))
                audioFileRoot = root;                   // no audio folder, same as the base folder
            else
                audioFileRoot = new File(audoRoot);     // other folder available
        }
        // The flag is stored as the string "true", not as a boolean preference.
        if ("true".equals(iPrefs.getString("AppAskedForAllFilesAccess", "")))
            BART.bWeHaveAskedForAllFilesAccess = true; // note that we have asked and had chance to set permission
        if (Build.VERSION.SDK_INT >= 30) {
            // from android 11 on, don't ask for the storage permissions here
            bAskingPermissionToReadFile = false;
            bExternalFileReadAccessGiven = false;
            bManageExternalStorageAccessGiven = false;
        } else {
            // before android 11, check the storage permissions
            if (!havePermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // A refusal saved earlier suppresses the read request, so the user is not asked
                // again on every start.
                if (!iPrefs.getBoolean("RefusedReadExternalStorage", false)) {
                    bAskingPermissionToReadFile = true;	// this defers the rest of the init
                    askPermissionToReadFile(); 			// ask for read permission
                }
                // bFirstRun is forced true whenever read access is missing, even if a root folder
                // was stored. This also happens when the user refused earlier and is not asked
                // again.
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

        // On SDK 30 and later no read request is made above, so finishOnCreate always runs here.
        // Below 30 it runs here only when no read request is pending.
        if (!bAskingPermissionToReadFile) {
            finishOnCreate();
        }
    }
}
