package lksd.BART;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * Main activity; its views and settings live in static fields so other classes can reach them.
 * currentView holds the number of the screen now shown (0 is the main text), and onKeyUp uses it
 * to decide where the back key leads.
 */
public class BART extends Activity {
    public static BART BARTActivity;
    public static MainView mainView;
    public static MainView mainViewLower;
    public static RelativeLayout mainDrawerView;
    public static TextBorder borderLayout;
    public static TextBorder borderLayoutLower;
    public static NavigationBar navigationBar;
    public static TitleBar titleBar;
    public static String appName;
    public static Activity currentActivity = null;
    public static boolean bDebugInfo = true;
    public static boolean bDebugLog = true;
    public static boolean bDebugFile = true;
    public static PrintStream debugStream;
    public static boolean bTrace = false;
    /**
     * Bounds for MainView.mScaleFactor; the zoom keys clamp every change to this range.
     */
    public static float minScaleFactor = 0.5f;
    public static float maxScaleFactor = 15.0f;
    public static boolean bDisplayNavigation = false;
    public static boolean bDisplayPlayer = false;
    public static boolean bDownloading = false;
    public static int viewHeight;
    public static boolean bBackToPreviousPosition = true;
    public static boolean bLongBackToHistoryList = false;
    public static boolean requestingUpdate = false;
    public static boolean bSplitLayout = true;
    public static boolean bLastTouchedMain = true;
    public static long startActTime;
    public static String lastSearchArg = "";
    /**
     * Named reference lists; the "History" entry is the one read and trimmed by the history
     * methods below.
     */
    public static Map<String, ArrayList> tagList = new HashMap<>();
    public static String currentList = "";
    /**
     * One saved reference per version name, in the form "BBB C:V"; a new search in the same
     * version overwrites it.
     */
    public static Map<String, String> beforeSearchArray = new HashMap<>();
    /**
     * Stack of earlier positions. saveCurrentPosn pushes onto it and goToPrevPosn pops the newest
     * entry.
     */
    static ArrayList<BackArrayEntry> backArray = new ArrayList<>();
    public boolean bSetVerseListDrawerNeeded;
    public DrawerLayout mDrawerLayout;
    public ListView mDrawerListLeft;
    public ListView mDrawerVerseListList;
    /**
     * The exit hint is shown only on the first back press that opens the History list.
     */
    public boolean bFirstBackPressed = true;
    public int currentView = 0;
    public View currView = null;
    public String prevTagList;
    public int currentDrawer;
    /**
     * Set by a long back press so the release that follows it is not also handled as a back press.
     */
    boolean bIgnoreBackBtnRelease;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Tracking the first down event is what lets onKeyLongPress fire and makes isTracking()
        // true in onKeyUp. Consuming it keeps the framework from finishing the activity on key
        // down.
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
            // No zoom on the search screen (4) or the tag list (7).
            if (currentView == 4 || currentView == 7)
                return true;
            // Each press shrinks the text by 1/1.1, then clamps it. For example 1.0 becomes about
            // 0.909, and at 0.5 it stays at 0.5.
            curMainView.mScaleFactor /= 1.1;
            curMainView.mScaleFactor = Math.max(minScaleFactor,
                    Math.min(curMainView.mScaleFactor, maxScaleFactor));
            curMainView.setGaps();
            curMainView.setVerse = true;
            // Kept before the redraw with the new font size. It is then put back so the second
            // redraw starts from the extra height held before the change.
            float saveLastPercentExtraHeight = curMainView.lastPercentExtraHeight;
            WriteOptions();
            curMainView.changedFontSize = true;
            curMainView.reDraw();
            curMainView.percentExtraHeight = saveLastPercentExtraHeight;
            curMainView.reDraw();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_EQUALS) {
            if (currentView == 4 || currentView == 7)
                return true;
            // Each press grows the text by 1.1 and clamps it at 15.0.
            curMainView.mScaleFactor *= 1.1;
            curMainView.mScaleFactor = Math.max(minScaleFactor, Math.min(curMainView.mScaleFactor,
                    maxScaleFactor));
            curMainView.setGaps();
            curMainView.setVerse = true;
            float saveLastPercentExtraHeight = curMainView.lastPercentExtraHeight;
            WriteOptions();
            curMainView.changedFontSize = true;
            curMainView.reDraw();
            curMainView.percentExtraHeight = saveLastPercentExtraHeight;
            curMainView.reDraw();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN) {
            // With Shift, the paging and arrow keys move by book, chapter or verse instead of
            // scrolling.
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

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back handling runs only for a tracked, uncancelled release. If a long press has already
        // acted, this branch is skipped and the flag is cleared at the end of the method.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()
                && !bIgnoreBackBtnRelease) {
            // An open drawer takes the back press before any screen change.
            if (mDrawerListLeft != null && mDrawerLayout.isDrawerOpen(mDrawerListLeft)) {
                mDrawerLayout.closeDrawer(mDrawerListLeft);
            } else if (mDrawerVerseListList != null && mDrawerLayout.isDrawerOpen(mDrawerVerseListList)) {
                mDrawerLayout.closeDrawer(mDrawerVerseListList);
            } else {
                switch (currentView) {
                    case 0:
                        if (bBackToPreviousPosition) {
                            // With no earlier position saved, back offers to exit instead of
                            // popping an empty stack.
                            if (backArray.size() == 0)
                                askDoYouWantToExit();
                            else
                                goToPrevPosn();
                        } else {
                            ArrayList history = tagList.get("History");
                            // Back goes to the History list only when it has entries and a version
                            // is loaded; otherwise the app finishes.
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
                    case 1:
                    case 5:
                    case 8:
                    case 10:
                    case 12:
                    case 20:
                    case 15:
                        // These screens return straight to the main layout. A null currView is
                        // logged and the key is consumed, with no change of state.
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
                    // Back steps up one level of the picker: chapter (3) to book (2), book (2) to
                    // the list (1), first letter (17) to 16.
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
                    case 4: {
                        try {
                            // Any failure reading the search field, such as a currView that is not
                            // a SearchView, leaves an empty search string to be saved.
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
                        NoteEditorView.doCancel("Back Button Pressed");
                        break;
                    case 14: {
                        VerseCompareView vcv = (VerseCompareView) currView;
                        vcv.closeDown();
                        returnToMainView();
                    }
                    break;
                    // Restores the list that was current before goToHistoryTaglist switched to
                    // "History", then ends the same way as the settings screen.
                    case 7:     // restore the tag list shown before the History list
                        if (!"".equals(prevTagList)) {
                            currentList = prevTagList;
                            prevTagList = "";
                            titleBar.setListSelection();
                        }
                        // falls through
                    case 6:
                        bSetVerseListDrawerNeeded = true;
                        returnToMainView();
                        break;
                }
                return true;
            }
        } else if (currentView == 0) {
            boolean bSpecialPress = event.isShiftPressed();
            MainView curMainView;
            if (bSplitLayout && !bLastTouchedMain)
                curMainView = mainViewLower;
            else
                curMainView = mainView;

            if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_F) {
                // Without a concordance for this version, the search key starts its download
                // instead of opening search.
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
                // The border can be toggled only when a border file is loaded for the pane in use.
                // Both panes then reapply their borders.
                if (curBorderLayout.borderFile == null)
                    return true;

                InterDisplay cID = InterDisplay.ensureValidInterDisplay(curMainView.version);
                cID.bDisplayBorder = !cID.bDisplayBorder;
                curMainView.changedFontSize = true;
                curMainView.setVerse = true;
                curMainView.setGaps();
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
                // If the drawer was open with currentDrawer 1, V only closes it; otherwise the
                // view menu is opened.
                if (mDrawerLayout.isDrawerOpen(mDrawerListLeft)) {
                    mDrawerLayout.closeDrawer(mDrawerListLeft);
                    if (currentDrawer == 1)
                        return true;
                }
                setViewMenu();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_0) {
                // This key and the comma and period keys do not return here, so they go on to
                // super.onKeyUp.
                goToBeforeSearch();
            } else if (keyCode >= KeyEvent.KEYCODE_1 && keyCode <= KeyEvent.KEYCODE_9) {
                // Keys 1 to 9 select bookmarks 0 to 8.
                gotoBookmark(keyCode - KeyEvent.KEYCODE_1);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_COMMA) {
                doNavigation("Prev in List");
            } else if (keyCode == KeyEvent.KEYCODE_PERIOD) {
                doNavigation("Next in List");
            } else if (keyCode == KeyEvent.KEYCODE_D) {
                requestingUpdate = true;
                // While a download is running, D opens the update list (request code 2) instead of
                // starting another update check.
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
                // The book picker opens only for a version whose bBook flag is false.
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
                // Switching to split layout sets up the lower pane's version. Switching to a
                // single pane stops any verse that is playing.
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
                // Space toggles playback of the current verse.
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

        bIgnoreBackBtnRelease = false;
        return super.onKeyUp(keyCode, event);
    }

    // Called when the user presses and holds the back key: moves to the
    // History Tag List or asks whether to exit
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && currentView == 0) {
            if (bLongBackToHistoryList) {
                goToHistoryTaglist();
                // Stops the coming release from also being treated as a back press.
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
            alert.setPositiveButton("      YES      ", (dialog, whichButton) -> {
                dialog.dismiss();
                debug(BART.class.getName() + " askDoYouWantToExit", "Exiting normally", Level.INFO);
                finish();
            });
            alert.setNegativeButton("      NO      ", (dialog, whichButton) ->
                    dialog.dismiss());

            AlertDialog dlg = alert.create();
            dlg.show();
            // Called after show(), because an AlertDialog's buttons exist only once it is shown.
            setDialogButtonLayout(dlg);
        } catch (Exception e) {
            debug(BART.class.getName() + " askDoYouWantToExit", "Exception: " + e,
                    Level.SEVERE);
        }
    }

    public static void goToBeforeSearch() {
        MainView curMainView;
        if (bLastTouchedMain)
            curMainView = mainView;
        else
            curMainView = mainViewLower;
        if (beforeSearchArray.containsKey(curMainView.version.version)) {
            String ref = beforeSearchArray.get(curMainView.version.version);
            // Expects the "BBB C:V" form written by saveReferenceBeforeSearch. For "GEN 3:15" this
            // gives book "GEN", chapter 3 and verse 15. The book code must be exactly three
            // characters.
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

    public static void saveReferenceBeforeSearch() {
        MainView curMainView;
        if (bLastTouchedMain)
            curMainView = mainView;
        else
            curMainView = mainViewLower;
        beforeSearchArray.put(curMainView.version.version, curMainView.curBookStr + " " +
                curMainView.curChap + ":" + curMainView.curVerse);
    }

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
     * Precondition: backArray is not empty. The caller checks this first.
     */
    void goToPrevPosn() {
        BackArrayEntry bae = backArray.remove(backArray.size() - 1);
        // The version is switched only in a single pane. In split layout both panes jump to the
        // saved reference in their own versions.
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

    void appendHistory() {
        MainView oldCurMainView = bLastTouchedMain ? mainView : mainViewLower;
        ArrayList history = tagList.get("History");
        if (history == null) {
            debug(BART.class.getName() + " appendHistory", "Error: History taglist doesn't exist",
                    Level.SEVERE);
            return;
        }
        // The reference moves to the end without duplicates. The list keeps at most 20 entries,
        // dropping the oldest at index 0.
        String ref = oldCurMainView.version.getCurrentRef();
        history.remove(ref);
        history.add(ref);
        if (history.size() > 20)
            history.remove(0);
        writeVerseList("History");
    }

    void prependHistory() {
        MainView oldCurMainView = bLastTouchedMain ? mainView : mainViewLower;
        ArrayList history = tagList.get("History");
        if (history == null) {
            debug(BART.class.getName() + " prependHistory",
                    "Error: History taglist doesn't exist", Level.SEVERE);
            return;
        }
        // The newest reference goes to the front without duplicates. A 21st entry is dropped from
        // index 20, the end of the list.
        String ref = oldCurMainView.version.getCurrentRef();
        history.remove(ref);
        history.add(0, ref);
        if (history.size() > 20)
            history.remove(20);
        writeVerseList("History");
    }

    void goToHistoryTaglist() {
        ArrayList history = tagList.get("History");
        // Does nothing when the History list is missing or empty, so currentView stays as it was.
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

    void toggleGlossDisplay() {
        MainView oldCurMainView;
        if (bSplitLayout && !bLastTouchedMain)
            oldCurMainView = mainViewLower;
        else
            oldCurMainView = mainView;

        // Versions without a gloss leave the setting unchanged, but the caller still redraws and
        // saves options.
        if (!oldCurMainView.version.bHasGloss)
            return;
        InterDisplay cID = InterDisplay.ensureValidInterDisplay(oldCurMainView.version);
        cID.bDisplayInterlinear = !cID.bDisplayInterlinear;
    }

    /**
     * WARNING goes to Log.d, and levels other than INFO, WARNING and SEVERE never reach logcat.
     * SEVERE is always logged, even with debugging off. The file gets only the message, without
     * the tag, flushed on every line.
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
     * The header line goes only to logcat. Each stack frame goes to logcat with Log.w and again
     * through debug at WARNING, which can add a Log.d copy and a file copy.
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
     * Uses currentActivity as the dialog context. Any failure to create or show the dialog is
     * logged and otherwise ignored.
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
     * One saved position: version name, book code, chapter and verse.
     */
    public static class BackArrayEntry {
        String version;
        String bk;
        int ch, vs;

        public BackArrayEntry(String s, String b, int c, int v) {
            version = s;
            bk = b;
            ch = c;
            vs = v;
        }
    }

}
