package lksd.BART;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Activity that keeps app-wide state in static fields; finishOnCreate locates or creates the root
 * folder, opens the log file and builds the drawer menus.
 */
public class BART extends Activity {

    public static NavigationBar navigationBar;
    public static TitleBar titleBar;
    public static TextBorder borderLayout;
    public static MainView mainView, mainViewLower;
    public static File root;

    public static BART BARTActivity;
    public static String appName;

    public static ArrayList<String> secStgeAryList = new ArrayList<>();
    public static File audioFileRoot = null;

    public static boolean bBookApp;
    public static boolean bReducedMenu;
    public static boolean bGlossaryInMenu;
    public static boolean bNoSearch;
    public static boolean bDontCallFinishOnCreate;
    public static boolean bAskingPermissionForAllFiles = false;
    public static boolean bAskingPermissionToWriteFile;
    public static boolean bAskingPermissionToReadFile;
    public static boolean bNeedToFinishOnCreate;
    public static boolean bNotes = true;
    public static boolean requestingUpdate;
    public static boolean bMoveDownloadsToPermanentStorageOnSDCard;

    public static boolean bLastWasBook = false;

    public static boolean bFullScreen = false;
    public static boolean bDisplayNavigation = false;
    public static boolean bDisplayPlayer = false;
    public static String lastUpdateDate;

    public static boolean BlueToothAvailable = true;
    public static boolean bFirstRun = false;
    public static String[] versionName = new String[0];

    public static boolean bSplitLayout = true, bLastTouchedMain = true; // True if last touched was main view

    public static Map<String, ArrayList> tagList = new HashMap<>();

    public DrawerLayout mDrawerLayout;
    public ListView mDrawerListLeft, mDrawerListRight;
    public RelativeLayout mMainLayout;
    public static RelativeLayout mainDrawerView;
    public static LinearLayout drawerCustomHeadersLeft;
    public static LinearLayout drawerCustomFootersLeft;

    public String rootFolderName;
    File fileRoot = null;

    public String displayedTutorial;

    public boolean bOpenViewMenu;
    /**
     * 0 while the main menu is in the left drawer, 1 while the view menu is.
     */
    public int currentDrawer;

    public static PrintStream debugStream;

    public void finishOnCreate() {

        // The flag stays set when getFolders() returns true and setup stops here; it is cleared
        // only once setup goes on.
        bNeedToFinishOnCreate = true;
        if (getFolders()) {
            return;
        }
        bNeedToFinishOnCreate = false;
        bDontCallFinishOnCreate = true;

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
                    if (root.exists()) {
                        root = new File(path, "Android/data/" + BARTActivity.getPackageName());
                    }
                }
            }
        }

        // getPreferences keeps these values in a file private to this activity, apart from the
        // app's other preference files.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);

        if (root != null && root.exists() && root.canRead() && root.canWrite()) {// if it exists update the shared preferences file

            // try to get the stored root folder. If blank or a different name then write the current root folder to the options file
            String OptionsJustRead = preferences.getString("RootFolder", "");
            // The preference is rewritten only when the stored path differs from the one found.
            if ("".equals(OptionsJustRead) || !OptionsJustRead.equals(root.getAbsolutePath())) {
                String stage = root.getAbsolutePath();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("RootFolder", stage);
                editor.apply();
            }
        } else { // It doesn't exist or isn't readable/writeable so try to create it
            debug(BART.class.getName(), "Creating " + rootFolderName + " folder", Level.INFO);

            // On API 19 and below root is the parent of the app's internal files directory; later
            // releases use Android/data/<package> on primary external storage.
            if (Build.VERSION.SDK_INT <= 19) {
                fileRoot = BARTActivity.getFilesDir();
                root = fileRoot.getParentFile();
            } else {
                fileRoot = Environment.getExternalStorageDirectory();
                root = new File(fileRoot, "/Android/data/" + getPackageName());
            }

            try { // Try a quick create
                // mkdir fails when the folder already exists or its parent is missing; either case
                // falls through to the longer method.
                if (!root.mkdir()) { // Unless creation succeeded, do the longer method

                    if (!isExternalStorageAvailable()) {
                        debug(BART.class.getName(), "Failed to create " + root.getAbsolutePath() + " folder. External storage is not available.", Level.SEVERE);
                    }
                    if (isExternalStorageReadOnly()) {
                        debug(BART.class.getName(), "Failed to create " + root.getAbsolutePath() + " folder. External storage is read-only.", Level.SEVERE);
                    }
                    // getExternalFilesDir creates the app's external files directory if needed, so
                    // writing a probe file there is a second way to make the Android/data folder
                    // appear; the probe and the then-empty files folder are deleted again.
                    File f = new File(getExternalFilesDir(null), "Test.jpg");
                    f.createNewFile();
                    if (!f.exists()) { // Handle error
                        debug(BART.class.getName() + " finishOnCreate", "***** Unable to create root folder", Level.SEVERE);
                        msg("***** Unable to create root folder");
                    } else {
                        f.delete();
                        f = new File(root, "files");
                        f.delete();
                    }
                    if (!root.exists()) {
                        if (!root.mkdir()) { // Handle error
                            debug(BART.class.getName() + " finishOnCreate", "***** Unable to create root folder", Level.SEVERE);
                            msg("***** Unable to create root folder");
                        } else {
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

            mainView.rebuildingFiles = true;

            // Stop setup here when no root folder could be made; nothing after this runs.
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
        // audioFileRoot must be non-null here; audio falls back to root unless a separate writable
        // location already exists.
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
            // The constructor truncates, so the log holds only the current run; if appName were
            // "BART" the file would be <root>/BARTLog.txt. The checks above only report problems
            // and do not stop the open.
            FileOutputStream fo = new FileOutputStream(root + "/" + appName + "Log.txt");
            debugStream = new PrintStream(fo);
        } catch (FileNotFoundException e) {
            Logger.getLogger(BART.class.getName()).log(Level.SEVERE, null, e);
            alert("BARTAndroid Error", "Unable to create log file");
        } catch (Exception e) {
            Logger.getLogger(BART.class.getName()).log(Level.SEVERE, null, e);
            alert("BARTAndroid Error", "Unable to create log file");
        }

        ReadOptions();

        if (BART.bFirstRun && bMoveDownloadsToPermanentStorageOnSDCard) {
            VersionFileManagement.getTreeUri(BART.BARTActivity.rootFolderName, "finishOnCreate", null);
        }

        if (bNotes) {
            Notes.ReadNotes();
        }

        SetMainViewWithToolBars();

        // In split layout the pane the user last touched drives the menus and icons.
        MainView mLower; // For split layout
        if (bSplitLayout && !bLastTouchedMain) {
            mLower = mainViewLower;
        } else {
            mLower = mainView;
        }

        if (mLower != null && mLower.version != null) {
            navigationBar.setIcons(mLower.version.bBook);
        }

        // Makes sure a History list always exists and is saved once.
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

        drawerCustomHeadersLeft = new LinearLayout(this);
        drawerCustomFootersLeft = new LinearLayout(this);

        if (bReducedMenu) {
            // Drops the drawer layout's third child in reduced-menu mode; this depends on the
            // child order in the layout resource.
            mDrawerLayout.removeViewAt(2);
        }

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
                // currentDrawer is 0 for the main menu and 1 for the view menu; closing a sub-menu
                // restores the main menu, so the next open shows it, and closing the main menu
                // with bOpenViewMenu set opens the view menu instead.
                if (currentDrawer != 0) {
                    setUpMainDrawer(); // Reset the main menu
                } else if (bOpenViewMenu) {
                    setViewMenu();
                    bOpenViewMenu = false;
                }
            }
        };

        mDrawerLayout.addDrawerListener(drawerListener);

        Handler handler = new Handler(Looper.getMainLooper());
        // Headers, footers and drawer contents are filled one second later on the main looper;
        // exceptions are logged so they do not escape the posted task.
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

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Rebuilds the toolbar layout whenever system bars show or hide.
                BART.this.SetMainViewWithToolBars();
            }
        });

        askForUpdatesIfNeeded();
        Log.i("finishOnCreate", "Done");

    }

    void askForUpdatesIfNeeded() {
        // The tutorial and the update check are held back while a permission request or update is
        // pending so they do not stack over it.
        if (bAskingPermissionToReadFile || bAskingPermissionToWriteFile || bAskingPermissionForAllFiles || requestingUpdate) {
            return;
        }
        // Check for updates if last update check is a month old or no versions are known
        if (BART.versionName.length == 0 || "".equals(lastUpdateDate) || "null".equals(lastUpdateDate) || Long.parseLong(lastUpdateDate) + 2592000000L < System.currentTimeMillis()) { // 86400000ms in a day * 30 days

            // While set, this method and displayTutorialIfFirstTime both return early.
            requestingUpdate = true;

            GetUpdates gu = new GetUpdates();
            // bJustUpdates is false only when no versions are known yet.
            gu.bJustUpdates = BART.versionName.length != 0;
            gu.execute(new String[0]);

            // The check date is stamped when the request starts, not when it ends, so a fetch that
            // fails still waits another 30 days before the next try.
            BART.lastUpdateDate = System.currentTimeMillis() + "";
            BART.WriteOptions();
        } else {
            // The tutorial is offered only on a launch where no update check starts.
            displayTutorialIfFirstTime();
        }
    }

    void displayTutorialIfFirstTime() {
        if (bAskingPermissionToReadFile || bAskingPermissionToWriteFile || bAskingPermissionForAllFiles || requestingUpdate) {
            return;
        }

        // Display Tutorial for first time use
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        displayedTutorial = preferences.getString("DisplayedTutorial", "");

        // The flag is written before the tutorial starts, and commit() writes synchronously, so it
        // shows only once even if the app stops during it.
        if ("".equals(displayedTutorial)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("DisplayedTutorial", "Displayed");
            editor.commit();

            Tutorial.panelNbr = 0;
            startActivityForResult(new Intent(BARTActivity, Tutorial.class), 33);
        }
    }

    // Create a blank file called .nomedia in the given folder so that the Android Media Player doesn't see the files as music
    public static void addNoMediaFile(File Root) {
        try {
            File f = new File(Root, ".nomedia");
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

    public void setUpMainDrawer() {
        debug("setUpMainDrawer", "setUpMainDrawer Enter", Level.INFO);
        // This reads mainView.version before the null check below, so mainView must already be
        // set.
        bLastWasBook = mainView.version.bBook;

        // The drawer list is found late in finishOnCreate, so calls before that do nothing.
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
        // Version-specific entries appear only when a verse file is loaded; the last five entries
        // are always present.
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

        drawerCustomHeadersLeft.removeAllViews();
        drawerCustomFootersLeft.removeAllViews();

        DrawerItemCustomAdapter adapter = new DrawerItemCustomAdapter(this, R.layout.listview_item_row_icon, drawerItem.toArray(new ObjectDrawerItem[drawerItem.size()]));
        mDrawerListLeft.setAdapter(adapter);
        mDrawerListLeft.setOnItemClickListener(new DrawerItemClickListenerLeft());

        // Marks the main menu as the one now in the left drawer.
        currentDrawer = 0;
        debug("setUpMainDrawer", "setUpMainDrawer Exit", Level.INFO);
    }

    private class DrawerViewItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // ListView counts header views in position, and one header is added to this list, so
            // the first menu item arrives here as 1.
            clickViewMenuItem(position);
        }
    }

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

        File borderFile = BART.borderLayout.getBorderFile(mLower.version);
        if (borderFile.exists()) {
            iBorderCheck = i++;
            drawerItem.add(new ObjectDrawerItem(0, "Border")); // Set Border menu item
        }

        iIntroCheck = i++;
        drawerItem.add(new ObjectDrawerItem(0, "Introductions")); // Set Introduction menu item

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
        // The Player item is only ticked from the touched pane's version.
        if (mLower.version.bVersionHasAudio) {
            adapter.SetChecked(iPlayerCheck, bDisplayPlayer);
        }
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
            // Without full parsing there is no Interlinear item, so the Gloss item shows and holds
            // bDisplayInterlinear.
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

        // currentDrawer = 1 makes closing this drawer restore the main menu.
        mDrawerLayout.openDrawer(Gravity.LEFT);
        currentDrawer = 1;
        Log.i("setViewMenu", "setViewMenu Exit");
    }

}
