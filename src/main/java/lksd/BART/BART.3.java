package lksd.BART;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * Main activity. UI state is kept in static fields, and static helpers reach the instance through
 * BARTActivity.
 */
public class BART extends Activity {

    public static MainView mainView;
    public static MainView mainViewLower;
    public static NavigationBar navigationBar;
    public static TextBorder borderLayout;
    public static TextBorder borderLayoutLower;
    public static TitleBar titleBar;
    /**
     * Maps each verse list name to its entries. currentList names the selected list, and an empty
     * string means none has been chosen yet.
     */
    public static Map<String, ArrayList> tagList = new HashMap<>();
    public static String currentList = "";
    public static SplitPaneLayout splitLayout;
    public static boolean bSplitLayout = true;
    public static boolean bBookApp;
    public static boolean bReducedMenu;
    public static boolean bCloseViewDrawerAutomatically;
    public static boolean bFullScreen = false;
    public static boolean bDisplayNavigation = false;
    public static boolean bDisplayPlayer = false;
    public static LinearLayout drawerCustomHeadersLeft;
    public static LinearLayout drawerCustomFootersLeft;
    public static float mDisplayDensity = 1;
    public static boolean requestingUpdate;
    public static boolean bDownloading = false;
    public static BART BARTActivity;
    public static String[] versionName = new String[0];
    /**
     * Chooses which pane the drawer options and version changes apply to.
     */
    public static boolean bLastTouchedMain = true;
    public static RelativeLayout mainDrawerView;
    public DrawerLayout mDrawerLayout;
    public ListView mDrawerListLeft;
    public ListView mDrawerVerseListList;
    TextView footerEditList;
    TextView footerCopyList;
    TextView footerRemoveList;
    TextView footerSortList;
    /**
     * 0 means the main drawer view is shown. The list editor sets 7.
     */
    public int currentView = 0;
    public View currView = null;
    public int currentDrawer;
    /**
     * Set when a drawer could not be built because its list view was absent. returnToMainView
     * retries the build.
     */
    public boolean bSetVersionListDrawerNeeded;
    public boolean bSetVerseListDrawerNeeded;

    public void clickViewMenuItem(int position) {
        // The adapter entry read below is one past the clicked position, and that index is what
        // gets logged.
        int item = position + 1;
        debug(BART.class.getName(), "Selected item " + item, Level.INFO);
        if (bCloseViewDrawerAutomatically)
            mDrawerLayout.closeDrawer(mDrawerListLeft);

        // the view the option applies to: the lower pane if it was touched last
        MainView activeView;
        // Options apply to the lower pane only when split mode is on and the lower pane was
        // touched last. Otherwise they apply to the upper pane.
        if (bSplitLayout && !bLastTouchedMain)
            activeView = mainViewLower;
        else
            activeView = mainView;

        String name = ((ObjectDrawerItem) mDrawerListLeft.getAdapter().getItem(item)).name;
        // Options are matched by name prefix, and the first matching prefix in this chain wins.
        if (name.startsWith("Full Screen")) {
            bFullScreen = !bFullScreen;
            SetMainViewWithToolBars();
            WriteOptions();
            ((ObjectDrawerItem) mDrawerListLeft.getAdapter().getItem(item)).checked = bFullScreen;
        } else if (name.startsWith("Split Screen")) {
            bSplitLayout = !bSplitLayout;
            // Turning split mode on reloads the lower pane's version. Turning it off stops any
            // verse that is playing.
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
            InterDisplay display = InterDisplay.ensureValidInterDisplay(activeView.version);
            display.bDisplayParagraphs = !display.bDisplayParagraphs;
            // Both flags are set before reDraw so the redraw lays the text out again with the new
            // display option.
            activeView.changedFontSize = true;
            activeView.setVerse = true;
            activeView.reDraw();
            WriteOptions();
        } else if (name.startsWith("Border")) {
            InterDisplay display = InterDisplay.ensureValidInterDisplay(activeView.version);
            display.bDisplayBorder = !display.bDisplayBorder;
            activeView.changedFontSize = true;
            activeView.setVerse = true;
            // Gaps are recomputed before the border of the active pane is updated and before it
            // redraws.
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
            // Without full parsing, this item toggles the interlinear instead, and gloss stays on.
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

    public static void returnToMainView() {
        try {
            // The previous view is hidden only when it is not the main view (currentView 0).
            if (BARTActivity.currView != null && BARTActivity.currentView != 0) {
                BARTActivity.currView.setVisibility(View.GONE);
                BARTActivity.currView.setEnabled(false);
            }
            BARTActivity.setContentView(BARTActivity.currView = mainDrawerView);

            BARTActivity.currentView = 0;

            // The lower pane is redrawn only in split mode. The upper pane is always redrawn.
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
     * Returns true when the package manager reports a non-empty installer package. A null or empty
     * installer, or any Throwable, gives false.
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

    void setVersionListDrawer() {
        Log.i("setVersionListDrawer", "setVersionListDrawer Enter");
        mDrawerListLeft = (ListView) findViewById(R.id.left_drawer_list);  //show all Translations
        // The drawer list exists only while the main drawer layout is the content view. Otherwise
        // the build is deferred through the flag, and returnToMainView runs it and clears the
        // flag.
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
        String[] fullVList = getFullVersionList();

        // The array is sized from versionName while the loop runs over getFullVersionList(), and
        // clickVersionListMenuItem also indexes versionName.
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
        // Records that the left drawer now shows the version list.
        currentDrawer = 2;
        Log.i("setVersionListDrawer", "setVersionListDrawer Exit");
    }

    private class DrawerVersionListItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            clickVersionListMenuItem(position);
        }
    }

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

        // Any index past the last version is a row after the versions and starts an update check.
        // While downloading, UpdateListActivity opens with request code 2; otherwise the
        // GetUpdates task runs.
        if (position >= versionName.length) {
            requestingUpdate = true;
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

        saveCurrentPosn();
        // The pane is chosen by bLastTouchedMain alone. The current position is saved before the
        // version changes.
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

    void setVerseListDrawer() {
        mDrawerVerseListList = (ListView) findViewById(R.id.right_drawer_list);
        if (bReducedMenu)
            return;
        // With bReducedMenu the method returns before this check, so no deferred build is recorded
        // in that mode.
        if (mDrawerVerseListList == null) {
            bSetVerseListDrawerNeeded = true;
            return;
        }

        // The header is added only once, because the list keeps its headers across rebuilds.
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

        Collections.sort(keys);
        int i = 0;
        for (String s : keys) {
            // With no current list, the first name in sorted order becomes the current list. j
            // keeps the index of the current list so its row can be checked.
            if (currentList.equals("") && 0 == i) {
                currentList = s;
                titleBar.setListSelection();
            }
            if (currentList.equals(s))
                j = i;
            drawerItem[i++] = new ObjectDrawerItem(-1, s);
        }
        // Padding is 10 density units. For example, density 2 gives 20 pixels.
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

        // Each footer is added only while the footer count is below its slot, so the first call
        // adds all seven in order and later calls just relabel the rows that show the list name.
        // This order must match the cases in clickVerseListMenuItem: 0 Edit, 1 New, 2 Copy, 3
        // Remove, 4 Sort, 5 highlight, 6 notes.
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

    private class DrawerVerseListItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            clickVerseListMenuItem(position);
            // The drawer is rebuilt after every click so the footer labels and the checked row
            // follow the newly current list.
            setVerseListDrawer();
        }
    }

    public void clickVerseListMenuItem(int position) {
        debug(BART.class.getName(), "Selected verse list item " + position, Level.INFO);
        mDrawerVerseListList.setSelection(position);
        mDrawerLayout.closeDrawer(mDrawerVerseListList);
        // Header rows do nothing. Positions are counted from the first list after this
        // subtraction.
        if (position < mDrawerVerseListList.getHeaderViewsCount()) {
            return;
        }

        position -= mDrawerVerseListList.getHeaderViewsCount();
        if (position >= tagList.size()) {
            // Positions past the last list index the footer rows. For example, with one header and
            // three lists, position 4 becomes 3 after the header is removed, so 3 - 3 = 0 opens
            // the list editor and position 5 creates a new list.
            switch (position - tagList.size()) {
                case 0:
                    // Opens the list editor as the current view, with view code 7.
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

    public void createNewList() {
        AlertDialog.Builder builder = new AlertDialog.Builder(BARTActivity);
        builder.setTitle("New List");
        builder.setMessage("Enter name of new list...");
        final EditText input = new EditText(BARTActivity);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);
        builder.setPositiveButton("Create", (dialog, which) -> {
            String list = input.getText().toString();
            // Empty names and names already in tagList are rejected. A new list starts empty and
            // becomes the current list.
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
                // Options are saved before the new list itself is written, and then the drawer is
                // rebuilt to show it.
                BART.WriteOptions();
                writeVerseList(currentList);
                setVerseListDrawer();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());

        AlertDialog dialog = builder.create();
        dialog.show();
        // This is called after show(), once the dialog's buttons have been created.
        setDialogButtonLayout(dialog);
    }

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
}
