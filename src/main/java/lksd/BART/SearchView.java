/*
 * Provides a search screen that looks up words and phrases in a version's prebuilt concordance
 * files and lists the verses that contain them. The constructor picks a diacritic-folding mode
 * from the version's font, opens the word-list and concordance files, builds the UI, and then
 * either starts a search or redisplays the stored "Search" list. Every search goes through
 * buildList, which starts an UpdateListTask. Its background step calls checkWord, or reads a
 * reverse index for root searches, fills BART.wordHiliteMap and BART.tagList, and onPostExecute
 * swaps the rows into the ListView. The autocomplete adapter also calls checkWord, so the
 * bSearchingConcordance and bCancelCheckWord flags keep one search running at a time over the
 * shared RandomAccessFile handles, which closeFiles releases before the view is left.
 */
package lksd.BART;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Extends View, but the class has no drawing code of its own: the constructor builds a
 * LinearLayout tree and installs it with setContentView, and this object mainly owns the files,
 * flags and listeners behind that tree.
 */
public final class SearchView extends View {
    /**
     * SEARCH_TEXT enables the text box and its autocomplete adapter. Any other type disables text
     * entry. SEARCH_ROOT makes doInBackground read the reverse index at glossInx instead of
     * calling checkWord.
     */
    public static final int SEARCH_TEXT=0, SEARCH_GLOSS=1, SEARCH_ROOT=2;
    /**
     * Caps both the verse-hit list and the autocomplete word list; reaching it sets
     * bCancelCheckWord so the checkWord loops stop early instead of failing.
     */
    private final int        maxListSize = 10000;
    private int              nbrInList = 0;
    private boolean          horizontal = false;
    /**
     * Entry number in the RevInxOfst file used by root searches, which seek to glossInx*4, so it
     * must hold a valid entry before a SEARCH_ROOT search runs; it is also shown in the label of
     * non-text searches.
     */
    public  static       int glossInx=-1;
    //////////////////////////////////////////////////////////////////////////////////
    public static boolean     bCancelCheckWord;
    /**
     * Opened by createTwoCharMap and reopened whenever the ignore-diacritics option changes. The
     * list file holds readUTF entries, and the offset file holds one int byte offset into the list
     * per entry, so entry n's offset sits at n*4.
     */
    RandomAccessFile wordListFile, wordListOfstFile;
    /**
     * Set only while the stripped word list is in use: one int per stripped-list index giving the
     * matching concordance word index. When null, word-list indexes are used directly as
     * concordance indexes.
     */
    RandomAccessFile strippedToConcFile=null;
    /**
     * Entry count of the offset file, at 4 bytes per entry; stays 0 if its length cannot be read.
     */
    int        nbrUniqueWords=0;
    /**
     * Both maps are filled by createTwoCharMap and map the first one or two letters of a word to
     * the word-list index where entries with that prefix begin; checkWord seeks there instead of
     * scanning from the start.
     */
    Map<String, Integer> firstCharMap=new HashMap<String, Integer>();
    Map<String, Integer> firstTwoCharsMap=new HashMap<String, Integer>();
    String     word;
    /**
     * Byte length of the current wordListFile, used by checkWord as the end bound when reading
     * entries; recomputed each time the list is reopened.
     */
    int        strippedWordFileLen;
    int wordNbr;
    int charNbr;
    private int viewWidth, viewHeight;
    ListView   listView;
    ArrayAdapter<String> wladapter;
    AutoCompleteTextView textView;
    Button     rangeBtn, searchBtn;
    /**
     * Static copy of the constructor's searchType, read by doInBackground to choose between the
     * text search and the reverse-index search.
     */
    public static int interLineToSearch;
    private ArrayList<String> listRefs;
    private ScaleGestureDetector mScaleDetector;
    Timer timer = null;
    TimerTask updateDisplay = null;
    private boolean    bSearchWithProgressBar = true;
    /**
     * bAllowAutocomplete gates the filter's lookups: it is false while a list search runs and
     * right after a suggestion is picked, and onPostExecute sets it back to true. bScaleDone
     * records that a pinch happened during the current touch gesture.
     */
    boolean    bAllowAutocomplete = true, bScaleDone = false;
    Toast      srchMsg = null;
    /**
     * -1 or one of the IGNORING_ constants below, set from the font file name. A value of 0 or
     * more adds the diacritics row to the UI, and stripDiacritics uses it to choose which
     * characters to remove or fold.
     */
    int        ignoreDiacriticsFont=-1;
    final int  IGNORING_NOORI=0, IGNORING_LATEEF=1, IGNORING_GALATIA=2, IGNORING_EZRA=3;
    final int  IGNORING_BHOORAL=4, IGNORING_SCHEHERAZADE=5, IGNORING_AWAMI=6;
    /**
     * True for the five modes whose stripping only deletes characters (all except IGNORING_GALATIA
     * and IGNORING_EZRA). With diacritics ignored, checkWord's stop test then compares only the
     * first letter of each list entry.
     */
    boolean    diacriticsAreSeparateChars=false;
    /**
     * Instance start time, read only by the timing log in onPostExecute; checkWord uses its own
     * local of the same name.
     */
    long       startTime = System.currentTimeMillis();
    //////////////////////////////////////////////////////////////////////////////////
    boolean bSearchingConcordance;
    Version version;
    Context ctx;
    String versionName;
    /**
     * ConcOfst holds one int per concordance word index, and the next int minus this one gives
     * that word's hit count. Conc holds one int per hit, with the verse index above the low 8 bits
     * and the word offset within the verse in the low 8 bits.
     */
    RandomAccessFile     newWindowsConcOfstRAF, newWindowsConcRAF;
    /**
     * wordPtrFile has one fixed-size record per running word number, starting with that word's
     * pointer. When glyphs are not displayed, wordOfstFile (an int per pointer) and wordFile
     * (readUTF text) turn a pointer into the word's text.
     */
    RandomAccessFile wordPtrFile, wordOfstFile, wordFile;
    InputMethodManager imm;
    ////////////////////////////////////////////////////////////////////////    
    public SearchView(Context c, boolean doSearch, int searchType) {
        super(c);
        // In split layout the search targets the lower pane's version when the main pane was not
        // the last one touched; otherwise it targets the main view's version.
        this.version = (BART.bSplitLayout && !BART.bLastTouchedMain) ? BART.mainViewLower.version : BART.mainView.version;
        BART.saveReferenceBeforeSearch();
        ctx = c;
        try {
            interLineToSearch = searchType;
            versionName = version.version;
            // Maps the font file name to a diacritic mode, with exact names for most fonts and
            // prefix or suffix tests for two families; any other font gets -1, which hides the
            // ignore-diacritics row.
            if ("NooriAndroid.ttf".equals(version.fontFileName)) {
                ignoreDiacriticsFont = IGNORING_NOORI;        // -1=when not to show checkbox
            } else if (version.fontFileName.startsWith("Awami")) {
                ignoreDiacriticsFont = IGNORING_AWAMI;
            } else if ("LateefAndroid.ttf".equals(version.fontFileName)) {
                ignoreDiacriticsFont = IGNORING_LATEEF;
            } else if ("BhooralAndroid.ttf".equals(version.fontFileName)) {
                ignoreDiacriticsFont = IGNORING_BHOORAL;
            } else if ("ScheherazadeAndroid.ttf".equals(version.fontFileName)) {
                ignoreDiacriticsFont = IGNORING_SCHEHERAZADE;
            } else if ("GalatiaAndroid.ttf".equals(version.fontFileName)) {
                ignoreDiacriticsFont = IGNORING_GALATIA;
            } else if (version.fontFileName.startsWith("Ezra") && version.fontFileName.endsWith("Android.ttf")) {
                ignoreDiacriticsFont = IGNORING_EZRA;
            } else {
                ignoreDiacriticsFont = -1;
            }
            diacriticsAreSeparateChars = (ignoreDiacriticsFont==IGNORING_NOORI || ignoreDiacriticsFont==IGNORING_LATEEF
                    || ignoreDiacriticsFont==IGNORING_BHOORAL || ignoreDiacriticsFont==IGNORING_SCHEHERAZADE
                    || ignoreDiacriticsFont==IGNORING_AWAMI);
            // Must run before the open check below, because it is what opens wordListFile and
            // wordListOfstFile; doing it later would make that check fail on every open.
            createTwoCharMap();
            // Each concordance file is tried in the version folder first and then in BART.root,
            // the same order concordanceExists checks.
            newWindowsConcOfstRAF  = openRandom(version.versionRoot, versionName+"ConcOfst",  "r");
            if (newWindowsConcOfstRAF==null) {
                if (new File(BART.root, versionName+"ConcOfst").exists()) {
                    newWindowsConcOfstRAF = openRandom(BART.root,          versionName+"ConcOfst",  "r");
                }
            }
            newWindowsConcRAF      = openRandom(version.versionRoot,versionName+"Conc",     "r");
            if (newWindowsConcRAF==null) {
                if (new File(BART.root, versionName+"Conc").exists()) {
                    newWindowsConcRAF      = openRandom(BART.root,    versionName+"Conc",     "r");
                }
            }
            wordPtrFile            = openRandom(version.versionRoot, versionName+"WordInx",   "r");
            // Glyph-displaying versions read words from the Android-specific word and offset
            // files; other versions read the plain ones.
            if (version.bDisplayGlyphs) {
                wordOfstFile       = openRandom(version.versionRoot,    versionName+"AndroidWordOfst", "r");
                wordFile           = openRandom(version.versionRoot,    versionName+"AndroidWord",     "r");
            } else {
                wordOfstFile       = openRandom(version.versionRoot,    versionName+"WordOfst", "r");
                wordFile           = openRandom(version.versionRoot,    versionName+"Word",     "r");
            }
            // Only the two concordance files and the two word-list files are required here. On
            // failure every handle is closed and the view returns to the main screen before any UI
            // is built, so listView, textView and searchBtn stay null.
            if (newWindowsConcOfstRAF==null || newWindowsConcRAF==null || wordListFile==null 
                    || wordListOfstFile==null) {
                BART.msg("Error: Can't open concordance and wordlist files");
                BART.closeQuietly(newWindowsConcOfstRAF);
                BART.closeQuietly(newWindowsConcRAF);
                BART.closeQuietly(wordPtrFile);
                BART.closeQuietly(wordOfstFile);
                BART.closeQuietly(wordFile);
                BART.closeQuietly(wordListFile);
                BART.closeQuietly(wordListOfstFile);
                BART.closeQuietly(strippedToConcFile);
                BART.returnToMainView();
                return;
            }
            // Recomputed because createTwoCharMap may have left this unset when its own open
            // failed.
            strippedWordFileLen = (int)wordListFile.length();
            try {
                // A failed length read only logs; nbrUniqueWords then stays 0.
                nbrUniqueWords = (int)(wordListOfstFile.length()/4);
            } catch (IOException e) {
                BART.debug("Can't get strippedWordOfstFile length");
            }
            wordNbr = charNbr = 0;
            this.setFocusable(true);
            Display display = BART.BARTActivity.getWindowManager().getDefaultDisplay();
            viewWidth=display.getWidth();
            viewHeight=display.getHeight();
            horizontal = viewWidth>viewHeight;
            BART.BARTActivity.setTitle("Search");
            LinearLayout.LayoutParams layoutParamsControl = new LinearLayout.LayoutParams (
                    LinearLayout.LayoutParams.FILL_PARENT,      /* width, height */
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1);     
            LinearLayout.LayoutParams layoutParamsText = new LinearLayout.LayoutParams (
                    LinearLayout.LayoutParams.WRAP_CONTENT,      /* width, height */
                    LinearLayout.LayoutParams.FILL_PARENT, 0);     
            listRefs = new ArrayList<String>();
            // clickedSearchButton needs textView, searchBtn and imm, which are created further
            // down in this constructor, so the search is posted 100 ms later rather than called
            // now.
            if (doSearch) {
                doSearchAfterInit();
            } else {
                // buildList(false) starts a task only when BART.tagList already holds a non-empty
                // "Search" list; it then rebuilds rows from the retained BART.wordHiliteMap
                // without searching. Its onPreExecute runs now, before listView and textView
                // exist, which is why that method null-checks listView and wraps its textView
                // reads in a catch.
                bSearchingConcordance = false;
                bCancelCheckWord = false;
                bAllowAutocomplete = false;
                buildList(false);
            }
            listView = new ListView(ctx);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> asv, View v, int position, long id) {
                    BART.currentList = "Search";
                    BART.titleBar.setListSelection();
                    // Files are closed before navigating because this view is abandoned once the
                    // main view returns.
                    closeFiles();
                    // Rows have the form "<ref>,<offset>,<offset>..." as built in doInBackground,
                    // so only the part before the first comma is a reference that getVerseFromRef
                    // can parse.
                    String ref = listRefs.get(position);
                    if (ref.contains(",")) {
                        ref = ref.split(",")[0];
                    }
                    BART.saveCurrentPosn();
                    int verseInx = version.getVerseFromRef(ref);
                    Verse verse = version.getVerseFromCache(verseInx);
                    version.mainView.tryGoToRef(version.book[verse.bk-1], verse.ch, verse.vs);
                    version.mainView.reDraw();
                    BART.BARTActivity.listIndex = position;
                    BART.lastSearchArg = textView.getText().toString();
                    BART.BARTActivity.bSetVerseListDrawerNeeded = true;
                    BART.returnToMainView();
                    imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                    // The adapter's backing list is the same list object, so clearing it also
                    // empties the rows of the abandoned view.
                    listRefs.clear();
                    BART.debug("Chose item; exiting searchView");
                }
            });
            // The adapter is attached to the text box only for SEARCH_TEXT; other search types
            // disable the box instead.
            wladapter = new AutoCompleteAdapter(ctx, android.R.layout.simple_dropdown_item_1line);
            textView = new AutoCompleteTextView(ctx);
            if (version.interfaceFont != null && version.interfaceFont.exists()) {
                Typeface tf = Typeface.createFromFile(version.interfaceFont);
                textView.setTypeface(tf);
            } else if (!version.bDisplayGlyphs && version.mainView.textStyle.mainTypeface!=null) {
                textView.setTypeface(version.mainView.textStyle.mainTypeface);
            }
            textView.setTextSize(30);
            // ENTER is consumed on key down so the box gets no newline or default action, and the
            // search fires on key up, once per press; every other key is left to the text box.
            textView.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction()==KeyEvent.ACTION_DOWN) {
                        switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_ENTER:
                            return true;
                        default:
                            break;
                        }   // switch keycode
                    } else if (event.getAction()==KeyEvent.ACTION_UP) {
                        switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_ENTER:
                            clickedSearchButton();
                            return true;
                        default:
                            break;
                        }   // switch keycode
                    }
                    return false;
                }
            });
            textView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // Cleared first so the setText below, which triggers filtering, gets an empty
                    // result instead of a new concordance lookup; buildList keeps it false until
                    // the search finishes.
                    bAllowAutocomplete = false;
                    textView.setText(parent.getAdapter().getItem(position).toString());
                    textView.setSelection(parent.getAdapter().getItem(position).toString().length());          // move cursor to end of text
                    clickedSearchButton();
                }
            });
            if (searchType==SEARCH_TEXT) {
                textView.setAdapter(wladapter);
            } else {
                textView.setEnabled(false);
            }
            textView.setBackgroundColor(Theme.colorBackground);
            textView.setTextColor(Theme.colorText);
            textView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            // Restores the previous search argument, with the cursor placed after it, so the user
            // can edit it.
            textView.setText(BART.lastSearchArg);
            textView.setSelection(textView.getText().length());          // move cursor to end of text
            textView.setGravity(version.bRTL ? Gravity.RIGHT : Gravity.LEFT);
            textView.setLayoutParams(layoutParamsControl);
            // The range button exists only for versions that have references and are not
            // book-type; the same test guards adding it to the layout.
            if (!(version.bBook || version.bNoRefs)) {
                rangeBtn = new Button(ctx);
                rangeBtn.setText(BART.searchRange);
                rangeBtn.setTextSize(16);
                rangeBtn.setBackgroundDrawable(Theme.makeNavButtonDrawable());
                rangeBtn.setGravity(Gravity.FILL_VERTICAL|Gravity.RIGHT);
                rangeBtn.setMinHeight(50);
                rangeBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BART.debug("clicked rangeBtn, hiding softInput");
                        imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                        // The text is saved so it can be restored when the view is rebuilt;
                        // currView is this SearchView, whose files are closed before the range
                        // selector replaces it.
                        BART.lastSearchArg = textView.getText().toString();
                        ((SearchView) BART.BARTActivity.currView).closeFiles();
                        BART.BARTActivity.currView = new SearchRangeSelector(ctx);
                        BART.BARTActivity.currentView = 9;
                    }
                });
                rangeBtn.setTextColor(Theme.colorNavigationBarButtonText);
                rangeBtn.setLayoutParams(layoutParamsText);
            }
            LinearLayout topLayout = new LinearLayout(ctx);
            topLayout.setBackgroundDrawable(Theme.makeTitleButtonDrawable());
            topLayout.setMinimumWidth(viewWidth);
            searchBtn  = new Button(ctx);
            searchBtn.setBackgroundDrawable(Theme.makeNavButtonDrawable());
            searchBtn.setText("Search");
            searchBtn.setTextSize(16);
            searchBtn.setGravity(Gravity.FILL_VERTICAL|Gravity.RIGHT);
            searchBtn.setMinHeight(50);
            searchBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickedSearchButton();
                }
            });
            searchBtn.setTextColor(Theme.colorNavigationBarButtonText);
            searchBtn.setLayoutParams(layoutParamsText);
            topLayout.setGravity(Gravity.CENTER_VERTICAL);
            topLayout.setPadding(5,5,5,5);
            topLayout.addView(textView);
            /////////////////////////////////////////////////////////////////////////////
            if (!(version.bBook||version.bNoRefs)) {
                topLayout.addView(rangeBtn);
            }
            topLayout.addView(searchBtn);
            /////////////////////////////////////////////////////////////////////////////
            LinearLayout mainPanel = new LinearLayout(ctx) {
                @Override
                public boolean dispatchTouchEvent(MotionEvent ev) {
                    final int action = ev.getAction();
                    // Reset on each new touch so the flag reflects only the current gesture.
                    if (action==MotionEvent.ACTION_DOWN) {
                        bScaleDone = false;
                    }
                    mScaleDetector.onTouchEvent(ev);
                    // After a pinch the UP event is swallowed, so the list does not treat the end
                    // of the gesture as a tap, and the new scale factor is saved.
                    if (action==MotionEvent.ACTION_UP && bScaleDone) {
                        bScaleDone = false;
                        BART.WriteOptions();
                        return true;
                    } else {
                        return super.dispatchTouchEvent(ev);
                    }
                }
            };
            mScaleDetector = new ScaleGestureDetector(mainPanel.getContext(), new ScaleListener());
            mainPanel.setBackgroundColor(Color.LTGRAY);
            mainPanel.setMinimumWidth(viewWidth);
            mainPanel.setGravity(Gravity.LEFT);
            mainPanel.setOrientation(LinearLayout.VERTICAL);
            TextView titleTextView = new TextView(BART.BARTActivity);
            titleTextView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,      /* width, height */
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1));          /* weight */
            titleTextView.setGravity(Gravity.LEFT);
            titleTextView.setTextColor(Color.BLACK);
            titleTextView.setHeight(20);
            titleTextView.setText("Searching...");
            imm = (InputMethodManager) BART.BARTActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The first adapter wraps listRefs; onPostExecute replaces it with one over the newly
            // built rows.
            listView.setAdapter(new DragNDropVerseListAdapter(ctx, listRefs, false));
            listView.setMinimumHeight(viewHeight-50);
            listView.setBackgroundColor(Theme.colorBackground);
            listView.setCacheColorHint(Theme.colorBackground);
            listView.setFastScrollEnabled(true);
            listView.setLayoutParams(new AbsListView.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,      /* width, height */
                    LinearLayout.LayoutParams.FILL_PARENT, 1));          /* view type */
            topLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,      /* width, height */
                    LinearLayout.LayoutParams.WRAP_CONTENT));  
            mainPanel.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,      /* width, height */
                    LinearLayout.LayoutParams.FILL_PARENT, 1));          /* weight */
            mainPanel.addView(topLayout);
            // Shown only for fonts with a diacritic mode: text searches get the ignore checkbox,
            // and other search types get a label naming glossInx.
            if (ignoreDiacriticsFont>=0) {
                LinearLayout ignDiaLayout = new LinearLayout(ctx);
                ignDiaLayout.setBackgroundDrawable(Theme.makeTitleButtonDrawable());
                ignDiaLayout.setMinimumWidth(viewWidth);
                ignDiaLayout.setGravity(Gravity.CENTER_VERTICAL);
                ignDiaLayout.setPadding(5,5,5,5);
                if (searchType==SEARCH_TEXT) {
                    CheckBox ignoreDiacriticCheckBox = new CheckBox(ctx);
                    ignoreDiacriticCheckBox.setText("Ignore Diacritics");
                    ignoreDiacriticCheckBox.setTextColor(Theme.colorTitleBarText);
                    ignoreDiacriticCheckBox.setChecked(BART.bIgnoreDiacritics);
                    ignoreDiacriticCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Toggling reopens the word-list files through createTwoCharMap, so
                            // the next search uses the stripped or the plain list, and saves the
                            // option; it does not re-run the current search.
                            BART.bIgnoreDiacritics = isChecked;
                            createTwoCharMap();
                            BART.WriteOptions();
                        }
                    });
                    ignDiaLayout.addView(ignoreDiacriticCheckBox);
                } else {
                    TextView strongsTxt = new TextView(BART.BARTActivity);
                    strongsTxt.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.FILL_PARENT,      /* width, height */
                            LinearLayout.LayoutParams.WRAP_CONTENT, 1));          /* weight */
                    strongsTxt.setGravity(Gravity.LEFT);
                    strongsTxt.setTextColor(Color.BLACK);
                    strongsTxt.setText("Search for Strongs Number "+glossInx);
                    ignDiaLayout.addView(strongsTxt);
                }
                mainPanel.addView(ignDiaLayout);
            }
            listView.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    event.isAltPressed();
                    // Non-DOWN events of the minus and equals keys are consumed, so each press
                    // scales once; all other keys are left unhandled.
                    if (event.getAction()!=KeyEvent.ACTION_DOWN)    return keyCode==KeyEvent.KEYCODE_MINUS || keyCode==KeyEvent.KEYCODE_EQUALS;
                    switch (keyCode) {
                    case KeyEvent.KEYCODE_MINUS:
                        // Each press scales by a factor of 1.1 within BART's min and max: 1.0
                        // becomes 1.1 on '=', and two '-' presses from there give about 0.909.
                        BART.verseListScaleFactor /= 1.1;
                        BART.verseListScaleFactor = Math.max(BART.minScaleFactor, Math.min(BART.verseListScaleFactor, BART.maxScaleFactor));
                        BART.debug("SearchView scaleListener");
                        VerseListRow.setVerseListRowSizes(0);
                        listView.invalidateViews();
                        return true;
                    case KeyEvent.KEYCODE_EQUALS:
                        BART.verseListScaleFactor *= 1.1;
                        BART.verseListScaleFactor = Math.max(BART.minScaleFactor, Math.min(BART.verseListScaleFactor, BART.maxScaleFactor));
                        BART.debug("SearchView scaleListener");
                        VerseListRow.setVerseListRowSizes(0);
                        listView.invalidateViews();
                        return true;
                    default:
                        return false;
                    }
        
                }
            });
            mainPanel.addView(listView);
            BART.BARTActivity.setContentView(mainPanel);
            // The keyboard is requested 200 ms after the layout is set, and only when text entry
            // is enabled, that is for SEARCH_TEXT.
            if (textView.isEnabled()) {
                textView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        textView.requestFocus();
                        imm.showSoftInput(textView, 0);
                    }}, 200);
            }
        } catch (IOException e) {
            BART.debug("IOException "+e.getMessage());
        }
    }
    
    /**
     * Closes the current word-list handles and reopens them. With diacritics ignored it uses the
     * stripped set from the version folder, then from BART.root, and otherwise falls back to the
     * plain set; with diacritics kept it uses the plain set. It then reads the prefix table into
     * firstTwoCharsMap and firstCharMap.
     */
    void createTwoCharMap() {
        RandomAccessFile firstTwoCharsFile;
        String  twoChars;
        try {
            // Closing first keeps handles from piling up when the checkbox is toggled repeatedly;
            // strippedToConcFile is nulled so the plain path leaves it null and checkWord uses
            // direct indexes.
            if (strippedToConcFile!=null) {
                strippedToConcFile.close();
                strippedToConcFile = null;
            }
            if (wordListFile!=null)        wordListFile.close();
            if (wordListOfstFile!=null)    wordListOfstFile.close();
            if (BART.bIgnoreDiacritics) {
                if (new File(version.versionRoot, versionName+"FirstStrippedTwoCharsPtr").exists()) {
                    firstTwoCharsFile      = openRandom(version.versionRoot,  versionName+"FirstStrippedTwoCharsPtr",  "r");
                    wordListFile           = openRandom(version.versionRoot,  versionName+"StrippedWordList",      "r");
                    wordListOfstFile       = openRandom(version.versionRoot,  versionName+"StrippedWordListOfst",  "r");
                    strippedToConcFile     = openRandom(version.versionRoot,  versionName+"StrippedToConc",        "r");
                } else if (new File(BART.root, versionName+"FirstStrippedTwoCharsPtr").exists()) {
                    firstTwoCharsFile      = openRandom(BART.root,         versionName+"FirstStrippedTwoCharsPtr",  "r");
                    wordListFile           = openRandom(BART.root,         versionName+"StrippedWordList",      "r");
                    wordListOfstFile       = openRandom(BART.root,         versionName+"StrippedWordListOfst",  "r");
                    strippedToConcFile     = openRandom(BART.root,         versionName+"StrippedToConc",        "r");
                } else {
                    firstTwoCharsFile      = openRandom(version.versionRoot,  versionName+"FirstTwoCharsPtr",  "r");
                    wordListFile           = openRandom(version.versionRoot,  versionName+"WordList",           "r");
                    wordListOfstFile       = openRandom(version.versionRoot,  versionName+"WordListOfst",       "r");
                }
            } else {
                firstTwoCharsFile      = openRandom(version.versionRoot,  versionName+"FirstTwoCharsPtr",  "r");
                wordListFile           = openRandom(version.versionRoot,  versionName+"WordList",           "r");
                wordListOfstFile       = openRandom(version.versionRoot,  versionName+"WordListOfst",       "r");
            }
            // The end bound must follow the list file actually opened, since the stripped and
            // plain lists differ in length.
            if (wordListFile!=null)    strippedWordFileLen = (int)wordListFile.length();
            // Starts as a single backslash, so the first table entry that begins with any other
            // letter records a firstCharMap entry.
            String  thisFirstChar="\\";
            if (firstTwoCharsFile!=null) {
                int     nbrEntries = (int)firstTwoCharsFile.length();
                // The table is a run of (readUTF prefix, readInt word-list index) pairs, ended by
                // the file's end or by an entry of two backslashes. Each change of first letter
                // stores that entry's index, so entries ab→0, ac→5, ba→9 give firstCharMap a→0 and
                // b→9.
                while (firstTwoCharsFile.getFilePointer()<nbrEntries) {
                    twoChars = firstTwoCharsFile.readUTF();
                    if ("\\\\".equals(twoChars)) break;
                    int val = firstTwoCharsFile.readInt();
                    firstTwoCharsMap.put(twoChars,val);
                    if (!twoChars.substring(0, 1).equals(thisFirstChar)) {
                        thisFirstChar = twoChars.substring(0, 1);
                        firstCharMap.put(thisFirstChar,val);
                    }
                }
                firstTwoCharsFile.close();
            }
        } catch (IOException ex) {
            Logger.getLogger(SearchView.class.getName()).log(Level.SEVERE, null, ex);
        }
        return;
    }    

    /**
     * Checks only the Conc file, in the version folder and then in BART.root; the offset file is
     * not tested.
     */
    public static boolean concordanceExists(Version v) {
        boolean bExists = true;
        File f = new File(v.versionRoot, v.version+"Conc");
        if (!f.exists()) {
            bExists = new File(BART.root, v.version+"Conc").exists();
        }
        return bExists;
    }
    
    /**
     * Asks for confirmation before downloading. YES starts a DownloadFile task given the archive
     * URL, the local zip name, a label and the kind "concordance", with the version fields it
     * needs; NO only closes the dialog.
     */
    public static void downloadConcordance(Context context, final Version v) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("First search for "+v.version);
        alert.setMessage("Are you sure you want to download the search concordance for "+v.version+"?");
        alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BART.debug("Downloading concordance for "+v.version);
                String             urlStr;
                urlStr  = "https://www.concordance-downloads.example/BART/"+v.version+"Concordance.zip";
                DownloadFile download = new DownloadFile();
                download.versionName = v.version;
                download.versionRoot = v.versionRoot;
                download.version     = v;
                download.execute(new String[] {urlStr, v.version+"Concordance.zip", v.version+" concordance", "concordance"});
                dialog.dismiss();
            }});      
        alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }});      
        AlertDialog alertD = alert.create();
        alertD.show();
        BART.setDialogButtonLayout(alertD);
    }
    
    public void doSearchAfterInit() {
        final Handler handler = new Handler();
        // The runnable checks textView because the constructor may have returned early on a file
        // error, leaving the UI unbuilt.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (textView!=null) {
                    clickedSearchButton();
                }
            }
        };
        handler.postDelayed(runnable, 100);
    }

    /**
     * Closes every handle opened by the constructor and createTwoCharMap; an IOException from one
     * close skips the remaining ones and is only logged.
     */
    public void closeFiles() {
        try {
            newWindowsConcOfstRAF.close();
            newWindowsConcRAF.close();
            wordPtrFile.close();
            wordOfstFile.close();
            wordFile.close();
            wordListFile.close();
            wordListOfstFile.close();
            if (strippedToConcFile!=null) {
                strippedToConcFile.close();
                strippedToConcFile = null;
            }
            
        } catch (IOException e) {
            BART.debug("Couldn't close concordance files");
        }
    }

    /**
     * Returns null, rather than throwing, when the file is missing or cannot be opened; every
     * caller tests for null.
     */
    RandomAccessFile openRandom(File directory, String filename, String options) {
        File randomFile;
        RandomAccessFile newRAF=null;
        try {
            randomFile = new File(directory,filename);
            if (randomFile.exists()) {
                newRAF = new RandomAccessFile(randomFile, options);
            } else {
                BART.debug("Cannot find file \""+filename+"\"");
            }
        } catch (IOException e) {
            BART.debug("SearchView openRandom", "IOException: in OpenRandom("+filename+") "+e.getMessage(), Level.WARNING);
        }
        return newRAF;
    }


    /**
     * An empty box only hides the keyboard. Otherwise the search button stays disabled until
     * onPostExecute re-enables it, and the argument is stored in BART.lastSearchArg before the
     * search starts.
     */
    public void clickedSearchButton() {
        BART.debug("clickedSearchButton srchWord="+textView.getText().toString()+", hiding softInput");
        imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
        if (!"".equals(textView.getText().toString())) {
            searchBtn.setEnabled(false);
            BART.lastSearchArg = textView.getText().toString();
            BART.debug("Searching for \""+textView.getText().toString()+"\"");
            buildList(true);
        }
    }

    /** void buildList
     *  Set or refresh backing array     */
    public void buildList(Boolean forceSearch) {
        // A forced search always proceeds; an unforced call only redisplays an existing non-empty
        // "Search" list and otherwise does nothing.
        if (forceSearch || (BART.tagList.get("Search")!=null && !BART.tagList.get("Search").isEmpty())) {
            // Only one search runs at a time: a running one is cancelled, and this call is
            // retried on the UI thread until it has finished.
            if (bSearchingConcordance) {
                bCancelCheckWord = true;
                final Boolean retryForce = forceSearch;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (BART.BARTActivity.currView == SearchView.this)
                            buildList(retryForce);
                    }
                }, 50);
                return;
            }
            // Flags are set before execute so the autocomplete filter and any further buildList
            // call see the search as running at once.
            bCancelCheckWord = false;
            bSearchingConcordance = true;
            bAllowAutocomplete = false;
            BART.debug("buildList new UpdateListTask");
            UpdateListTask listTask = new UpdateListTask();
            BART.debug("buildList.execute("+forceSearch+")");
            listTask.execute(forceSearch);
            BART.debug("buildList exit");
        }
    }

    /**
     * Folds a word to the form used for comparisons. With diacritics ignored, the five deleting
     * modes remove one shared set of marks, IGNORING_GALATIA lowercases and folds accented letters
     * to their plain letters while removing some marks, IGNORING_EZRA removes a range of marks
     * plus trailing punctuation, and any other font is only lowercased. With diacritics kept,
     * IGNORING_EZRA only trims trailing punctuation, the five deleting modes return the word
     * unchanged, and every other font is lowercased.
     */
    String stripDiacritics(String word) {
        String result;
        if (BART.bIgnoreDiacritics) {
            if (ignoreDiacriticsFont==IGNORING_NOORI) {    // for Noori
                result = word.replaceAll("[\u064e\u0650\u064f\u0614\u0651\u064b\u064c\u064d"+
                        "\u0652\u0653\u0654\u0655\u0656\u0657\u0658\u0659\u065a\u065b\u065c\u065d\u065e]", "");
            } else if (ignoreDiacriticsFont==IGNORING_AWAMI) {    // for Awami
                result = word.replaceAll("[\u064e\u0650\u064f\u0614\u0651\u064b\u064c\u064d"+
                        "\u0652\u0653\u0654\u0655\u0656\u0657\u0658\u0659\u065a\u065b\u065c\u065d\u065e]", "");
            } else if (ignoreDiacriticsFont==IGNORING_LATEEF) {    // for Lateef
                result = word.replaceAll("[\u064e\u0650\u064f\u0614\u0651\u064b\u064c\u064d"+
                        "\u0652\u0653\u0654\u0655\u0656\u0657\u0658\u0659\u065a\u065b\u065c\u065d\u065e]", "");
            } else if (ignoreDiacriticsFont==IGNORING_BHOORAL) {    // for Bhooral
                result = word.replaceAll("[\u064e\u0650\u064f\u0614\u0651\u064b\u064c\u064d"+
                        "\u0652\u0653\u0654\u0655\u0656\u0657\u0658\u0659\u065a\u065b\u065c\u065d\u065e]", "");
            } else if (ignoreDiacriticsFont==IGNORING_SCHEHERAZADE) {    // for Scheherazade
                result = word.replaceAll("[\u064e\u0650\u064f\u0614\u0651\u064b\u064c\u064d"+
                        "\u0652\u0653\u0654\u0655\u0656\u0657\u0658\u0659\u065a\u065b\u065c\u065d\u065e]", "");
            } else if (ignoreDiacriticsFont==IGNORING_GALATIA) {    // fold accented Greek letters to plain ones
                result = word.toLowerCase()
                        .replaceAll("[\u1f01\u03ac\u1f70\u1f00\u1fb3\u1f04\u1fb6\u1f05\u1fb7\u1f03\u1f84\u1f06\u1f02\u1f85\u1fb4]", "\u03b1")
                        .replaceAll("[\u03ad\u1f72\u1f10\u1f14\u1f11\u1f15\u1f13]", "\u03b5")
                        .replaceAll("[\u03af\u1f31\u1f76\u1f30\u1fd6\u1f36\u1f34\u03ca\u1f35\u0390\u1f37\u1f33\u1fd2]", "\u03b9")
                        .replaceAll("[\u1f78\u03cc\u1f41\u1f45\u1f40\u1f44\u1f43\u1f42]", "\u03bf")
                        .replaceAll("[\u03cd\u1f7a\u1f50\u1fe6\u1f56\u1f55\u1f57\u1f51\u03cb\u03b0\u1f54\u1f52\u1f53\u1fe2]", "\u03c5")
                        .replaceAll("[\u1ff4\u1ff6\u1fa7\u1ff7\u1f7c\u1f65\u1ff3\u03ce\u1f66\u1f64\u1f60\u1fa0\u1f61\u1f67\u1f62]", "\u03c9")
                        .replaceAll("[\u03ae\u1f74\u1fc7\u1f22\u1fc6\u1f25\u1f21\u1f20\u1fc3\u1f26\u1f23\u1f97\u1f24\u1f96\u1f90\u1fc4\u1f94\u1f27\u1f91]", "\u03b7")
                        .replaceAll("[\u1fe5]", "\u03c1")
                        .replaceAll("[\u03c2]", "\u03c3")
                        .replaceAll("[\u0301\u1fbd\u203f\u00a6t']", "")
                        ;
            } else if (ignoreDiacriticsFont==IGNORING_EZRA) {    // Ezra has Hebrew cantillation marks
                result = word.replaceAll("[\u0591-\u05af\u05b0-\u05bd]", "")
                        .replaceAll("[\u05c3\u05be\u05c0]*$", "");
            } else  {
                result = word.toLowerCase();
            }
        } else {
            result = word;
            if (ignoreDiacriticsFont==IGNORING_EZRA) {
                result = result.replaceAll("[\u05c3\u05be\u05c0]*$", "");
            } else if (ignoreDiacriticsFont!=IGNORING_NOORI 
                    && ignoreDiacriticsFont!=IGNORING_AWAMI 
                    && ignoreDiacriticsFont!=IGNORING_LATEEF 
                    && ignoreDiacriticsFont!=IGNORING_BHOORAL
                    && ignoreDiacriticsFont!=IGNORING_SCHEHERAZADE) {
                result = result.toLowerCase();
            }
        }
        return result;
    }
    
    /**
     * Must run off the UI thread, as the filter does: bSearchingConcordance is cleared by
     * onPostExecute on the UI thread, so waiting there would never end. It polls every 50 ms, then
     * clears the flag so the next checkWord starts uncancelled.
     */
    void cancelCurrentSearchAndWait() {
        BART.debug("Cancelling search in progress");
        bCancelCheckWord = true;
        while (bSearchingConcordance) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                BART.debug("Failed sleep");
            }
        }
        bCancelCheckWord = false;
        BART.debug("Cancelled search in progress");
    }

    /**
     * Multiplies the row scale by each pinch step and clamps it to 0.5–15, a fixed range unlike
     * the key handler's BART min/max. bScaleDone tells dispatchTouchEvent to swallow the gesture's
     * UP, and the global in-progress flag is raised for the length of the gesture.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            BART.verseListScaleFactor *= detector.getScaleFactor();
            bScaleDone = true;

            // Don't let the object get too small or too large.
            BART.verseListScaleFactor = Math.max(0.5f, Math.min(BART.verseListScaleFactor, 15f));

            BART.debug("SearchView scaleListener");
            VerseListRow.setVerseListRowSizes(0);
            listView.invalidateViews();
            return true;
        }
        
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            BART.bScaleVerseListInProgress = true;
            return true;
        }
        
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            BART.bScaleVerseListInProgress = false;
        }
    }

    public boolean onScale(ScaleGestureDetector detector) {
        BART.debug("onScale "+detector.getScaleFactor());
        return false;
    }

    public boolean onScaleBegin(ScaleGestureDetector detector) {
        BART.debug("onscalebegin "+detector.getScaleFactor());
        return true;
    }

    public void onScaleEnd(ScaleGestureDetector detector) {
        BART.debug("onScaleEnd "+detector.getScaleFactor());
    }

    /**
     * Searches the concordance for the words of srchWord. With returnWords false it returns
     * Integer hit positions, each the start of a matching phrase; with true it returns distinct
     * String words or phrases for autocomplete. It anchors on the word with the fewest concordance
     * hits, then checks the other words around each anchor hit in wordPtrFile.
     */
    ArrayList checkWord(String srchWord, boolean returnWords) {
        Long startTime = System.currentTimeMillis();
        boolean allWild=false;
        int wordInx, nbrWildCards=0, nbrHits;
        int matchPos;
        int intWordNbr=0;
        Verse verse;
        ArrayList wordHits=new ArrayList();
        String      firstChar;
        String      firstTwoChars;
        // Collapses runs of whitespace and drops one leading space, but keeps a trailing space,
        // which decides below whether the last word is a prefix.
        srchWord = srchWord.replaceAll("\\s+"," ").replaceAll("^\\s","");
        // split(" ") drops trailing empty strings, so "grace " gives just ["grace"].
        String[] words = srchWord.toLowerCase().split(" ");
        boolean[] wildArray = new boolean[words.length];
        allWild = false;
        // allWild ends true only when every word is "*", since the loop breaks at the first other
        // word.
        for (wordInx=0; wordInx<words.length; wordInx++) {
            if (!words[wordInx].equals("*")) {
                allWild = false;
                break;
            } else {
                allWild = true;
            }
        }
        if (allWild) {
            BART.msg("Cannot search for just wild-card character");
            return wordHits;
        }
        /////////////////////////////////////////////////////////////////////////////////
        for (wordInx=0; wordInx<words.length; wordInx++) {
            // check if "*" at end
            wildArray[wordInx] = (wordInx==words.length-1 && !srchWord.endsWith(" "));
            // Together with the assignment above, the last word counts as a prefix unless the
            // query ends in a space, so "gra" matches "grace" but "gra " needs an exact word; a
            // trailing '*' is cut off and also marks its word as a prefix.
            if (words[wordInx].endsWith("*")) {
                words[wordInx] = words[wordInx].substring(0, words[wordInx].length()-1);
                wildArray[wordInx] = true;
            }
            if (wildArray[wordInx])    ++nbrWildCards;
        }
        ///////////////////////////////////////////////////////////////////////////////
        // if multiple words, find the one with the lowest references count
        int firstWordInx=0;
        // For several words, sums the concordance hit counts of every list entry each word matches
        // and anchors on the smallest sum: if "the" has 8000 hits and "grace" 120, "the grace"
        // anchors on index 1.
        if (words.length!=1) {
            int resultCnt=999999;
            for (wordInx=0; wordInx<words.length; wordInx++) {
                try {
                    if (BART.bDebugInfo) {
                        BART.debug("Contraint word "+wordInx+" \""+words[wordInx]+"\" wild="+wildArray[wordInx]);
                    }
                    // Empty words, left by a lone "*", are skipped and so only become the anchor
                    // at index 0, which is then reported as invalid.
                    if ("".equals(words[wordInx])) {
                        continue;
                    }
                    // find where words with the same leading characters start in the word list
                    int strippedWordPtr=-1;
                    // A word whose leading letters are not in the maps keeps a count of 0 and so
                    // becomes the anchor; the lookup further down then returns no hits, and the
                    // phrase could not match anyway.
                    if (words[wordInx].length()==1) {
                        if (firstCharMap.containsKey(words[wordInx].substring(0,1))) {
                            strippedWordPtr = firstCharMap.get(words[wordInx].substring(0,1));
                        }
                    } else {
                        if (firstTwoCharsMap.containsKey(words[wordInx].substring(0,2))) {
                            strippedWordPtr = firstTwoCharsMap.get(words[wordInx].substring(0,2));
                        }
                    }
                    int wordRefCnt=0;
                    if (strippedWordPtr>=0) {
                        // The offset file gives the byte position of the prefix block's first
                        // entry in the list file.
                        wordListOfstFile.seek(strippedWordPtr*4);
                        wordListFile.seek(wordListOfstFile.readInt());
                        if (BART.bDebugInfo) {
                            BART.debug("\nfinding LRU - wordListFile at "+wordListFile.getFilePointer()+" index="+strippedWordPtr);
                        }
                        nbrHits=0;
                        int     concOfst;
                        int concRefLen;
                        String  strippedWord;
                        while (wordListFile.getFilePointer()<strippedWordFileLen) {
                            strippedWord = wordListFile.readUTF();
                            strippedWord = stripDiacritics(strippedWord);
                            // stop when the leading characters no longer match
                            if (words[wordInx].length()==1 
                                    ? !strippedWord.startsWith(words[wordInx])
                                    : !strippedWord.startsWith(words[wordInx].substring(0, 2))) {
                                break;
                            }
                            // Reads as (wild and prefix match) or exact match, so an exact entry
                            // also counts for a wild word.
                            if (wildArray[wordInx] && strippedWord.startsWith(words[wordInx]) || strippedWord.equals(words[wordInx])) {
                                int translatedStrippedWordPtr;
                                // With the stripped list, the index is translated to the
                                // concordance's index before the offset file is read.
                                if (strippedToConcFile!=null) {
                                    strippedToConcFile.seek(strippedWordPtr*4);
                                    translatedStrippedWordPtr = strippedToConcFile.readInt();
                                    BART.debug("Translating word "+strippedWordPtr+" to "+translatedStrippedWordPtr);
                                } else {
                                    translatedStrippedWordPtr = strippedWordPtr;
                                }
                                newWindowsConcOfstRAF.seek(4*translatedStrippedWordPtr);
                                concOfst = newWindowsConcOfstRAF.readInt();
                                // Hit count is the next word's offset minus this one's: offsets
                                // 500 and 530 mean 30 hits.
                                concRefLen = newWindowsConcOfstRAF.readInt()-concOfst;
                                if (BART.bDebugInfo)    BART.debug("\nsearching concordance - word "+translatedStrippedWordPtr+" \""+strippedWord+"\" nbrWords="+concRefLen);
                                wordRefCnt += concRefLen;
                                ++nbrHits;
                            } else {
                                // Stops after the run of matches ends, relying on matching entries
                                // being adjacent within the prefix block.
                                if (nbrHits>0)    break;
                            }
                            ++strippedWordPtr;
                        }
                        // a wild-card word with a single hit is treated as an exact word
                        if (wildArray[wordInx] && nbrHits==1)     wildArray[wordInx]=false;
                    }
                    if (BART.bDebugInfo)    BART.debug("Word "+wordInx+" \""+words[wordInx]+"\" has "+wordRefCnt+" references");
                    // Strict less-than keeps the earliest word when counts tie.
                    if (wordRefCnt < resultCnt) {
                        if (BART.bDebugInfo)    BART.debug("Word "+wordInx+" \""+words[wordInx]+"\" has the least references so far");
                        firstWordInx = wordInx;
                        resultCnt = wordRefCnt;
                    }
                } catch (IOException e) {
                    BART.debug("IOException in search for first word - "+e.getMessage());
                    break;
                }
            }
        }
        BART.debug("Word "+firstWordInx+" \""+words[firstWordInx]+"\" has the least number of references");
        /////////////////////////////////////////////////////////////////////////////////
        try {
            // True when no word is wild, or the anchor is the only wild one; every occurrence of
            // one anchor entry then gives the same phrase text, so returnWords mode stops after
            // the first phrase found for that entry.
            boolean checkWordIsWildCard = (nbrWildCards < 1 || (nbrWildCards==1 && wildArray[firstWordInx]));
            if (words[firstWordInx].length() < 1) {
                BART.debug("checkWord", "Word "+firstWordInx+" of search argument is empty in "+srchWord, Level.INFO);
                BART.BARTActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BART.alert("Search","Invalid search argument");
                    }
                });
                return wordHits;
            }
            firstChar = words[firstWordInx].substring(0, 1);
            // Appending a backslash keeps substring(0, 2) from throwing on a one-letter word; that
            // case uses firstChar anyway.
            firstTwoChars = (words[firstWordInx]+"\\").substring(0, 2);
            if (words[firstWordInx].length()==1) {
                if (firstCharMap.containsKey(firstChar)) {
                    intWordNbr = firstCharMap.get(firstChar);
                } else {
                    BART.debug("checkWord", "Couldn't find first char "+firstChar+" in firstCharMap", Level.INFO);
                    return wordHits;
                }
            } else {
                if (firstTwoCharsMap.containsKey(firstTwoChars)) {
                    intWordNbr = firstTwoCharsMap.get(firstTwoChars);
                } else {
                    BART.debug("checkWord", "Couldn't find first two chars "+firstTwoChars+" in firstTwoCharsMap", Level.INFO);
                    return wordHits;
                }
            }
            if (intWordNbr >= 0) {
                wordListOfstFile.seek(intWordNbr*4);
                wordListFile.seek(wordListOfstFile.readInt());
                if (BART.bDebugInfo) {
                    BART.debug("\nsearching concordance - wordListFile at "+wordListFile.getFilePointer()+" index="+intWordNbr);
                }
                // walk through the word list entries sharing the leading characters
                for (long filePointer=wordListFile.getFilePointer(); filePointer<strippedWordFileLen; ++intWordNbr, filePointer+=4) {
                    if (bCancelCheckWord)    break;
                    String diacriticWord;
                    diacriticWord = wordListFile.readUTF();
                    // trim trailing Hebrew punctuation and spaces from Ezra entries
                    if (ignoreDiacriticsFont==IGNORING_EZRA) {
                        diacriticWord = diacriticWord.replaceAll("[\u05c3\u05be\u05c0 ]*$", "");
                    }
                    String strippedWord = stripDiacritics(diacriticWord);
                    if (BART.bDebugInfo) {
                        BART.debug("\nsearching concordance - word \""+strippedWord+"\"");
                    }
                    // With deleting modes and diacritics ignored, only the first letter is
                    // compared; one-letter words compare that letter, and longer words compare the
                    // two-letter prefix the seek used.
                    if (BART.bIgnoreDiacritics && diacriticsAreSeparateChars) {
                        if (!strippedWord.startsWith(firstChar)) {
                            if (BART.bDebugInfo)    BART.debug("SearchView checkWord", "2 dropped off "+strippedWord+" "+words[firstWordInx], Level.INFO);
                            break;        // stop when the leading letters no longer match
                        }
                    } else if (words[firstWordInx].length()==1) {
                        if (!strippedWord.startsWith(words[firstWordInx])) {
                            if (BART.bDebugInfo)    BART.debug("SearchView checkWord", "2 dropped off "+strippedWord+" "+words[firstWordInx], Level.INFO);
                            break;        // stop when the leading letters no longer match
                        }
                    } else if (!strippedWord.startsWith(firstTwoChars)) {
                        if (BART.bDebugInfo)    BART.debug("SearchView checkWord", "2 dropped off "+strippedWord+" "+words[firstWordInx], Level.INFO);
                        break;        // stop when the leading letters no longer match
                    }
                    // Entries inside the prefix block that do not match the anchor are skipped
                    // without ending the scan.
                    if (!(wildArray[firstWordInx] && strippedWord.startsWith(words[firstWordInx]))
                            && !strippedWord.equals(words[firstWordInx])) {
                        continue;
                    }
                    String refString;
                    // For a single word, autocomplete mode and range "All", no range filtering is
                    // needed, so list words are collected without reading the concordance.
                    if (words.length==1 && returnWords 
                            && "All".equals(BART.searchRange)) {
                        wordHits.add(diacriticWord);
                        if (wordHits.size()>=maxListSize) {
                            bCancelCheckWord = true;
                        }
                        continue;
                    }
                    int translatedStrippedWordPtr;
                    if (strippedToConcFile!=null) {
                        strippedToConcFile.seek(intWordNbr*4);
                        translatedStrippedWordPtr = strippedToConcFile.readInt();
                        BART.debug("Translating word "+intWordNbr+" to "+translatedStrippedWordPtr);
                    } else {
                        translatedStrippedWordPtr = intWordNbr;
                    }
                    newWindowsConcOfstRAF.seek(translatedStrippedWordPtr*4);
                    int concOfst = newWindowsConcOfstRAF.readInt();
                    int concRefLen = newWindowsConcOfstRAF.readInt()-concOfst;
                    if (BART.bDebugInfo)    BART.debug("\nsearching concordance - word "+translatedStrippedWordPtr+" \""+strippedWord+"\" nbrWords="+concRefLen);
                    // wordNbr is advanced by hand at the continue and at the loop end, or set to
                    // concRefLen to stop scanning this entry.
                    for (int wordNbr=0; wordNbr<concRefLen && !bCancelCheckWord;) {
                        newWindowsConcRAF.seek((concOfst+wordNbr)*4);
                        matchPos = newWindowsConcRAF.readInt();
                        // Decoding example: 0x1234 is verse 0x12 (18) at word offset 0x34 (52).
                        int verseInx = matchPos>>8;
                        // A verse index past the version's last verse ends scanning of this entry.
                        if (verseInx >= version.nbrVerses) {
                            if (BART.bDebugInfo)    BART.debug("verse > nbrverses 2");
                            break;
                        }
                        int wordOfst = matchPos&0xff;
                        verse = new Verse(version, verseInx);
                        boolean bBook = version.bBook;
                        // Positions outside BART.searchRange are skipped. "OT" keeps the books that
                        // BARTData numbers 1–39, "NT" those from 40 up (by name, as a version may
                        // hold only some books), and any other value must equal the book's name.
                        // Book-type versions and range "All" keep everything.
                        if (!bBook && !"All".equals(BART.searchRange) &&
                                (!"OT".equals(BART.searchRange) || BARTData.getAbsBookNameInx(version.book[verse.bk-1]) >=39) &&
                                (!"NT".equals(BART.searchRange) || BARTData.getAbsBookNameInx(version.book[verse.bk-1]) <39) &&
                                (!BART.searchRange.equals(version.book[verse.bk-1]))) {
                            ;    // outside the search range
                        } else {
                            // Running word number of the hit: the verse's first word plus the
                            // offset, which is the index into wordPtrFile records.
                            int thisWordNbr = wordOfst+verse.firstWd;
                            try {
                                refString = version.book[verse.bk-1]
                                        +" "+(int)verse.ch+":"+(int)verse.vs;
                            } catch (Throwable e) {
                                    if (BART.bDebugInfo) {
                                        BART.debug("Error: invalid reference");
                                        BART.debug("Error: invalid reference "+(int)verse.bk+" "+verse.ch+":"+verse.vs);
                                    }
                                final short fBk=verse.bk, fCh=verse.ch, fVs=verse.vs;
                                BART.BARTActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                       BART.alert("Search",
                                                "Error: invalid reference "+(int)fBk+" "+fCh+":"+fVs);
                                    }
                                });
                                refString = "Invalid ref";
                            }
                            // With one word, positions or words are added directly without phrase
                            // checking; in autocomplete mode each distinct list word is added
                            // once.
                            if (words.length==1) {    // just one word we're looking for
                                if (returnWords) {
                                    if (!wordHits.contains(diacriticWord)) {
                                        wordHits.add(diacriticWord);
                                        if (wordHits.size()>=maxListSize) {
                                            bCancelCheckWord = true;
                                        }
                                    }
                                } else {
                                    wordHits.add(matchPos-firstWordInx);
                                    if (wordHits.size()>=maxListSize) {
                                        bCancelCheckWord = true;
                                    }
                                }
                                ++wordNbr;
                                continue;
                            }
                            if (strippedWord==null && BART.bDebugInfo)
                                BART.debug("Error in checkWord, strippedWord=null");
                            // start at the first word and verify remaining words
                            String hitWordString;
                            // Holds the folded text of each phrase word for the autocomplete
                            // string; the anchor's slot is filled now.
                            String[]    phraseWords = new String[words.length];
                            phraseWords[firstWordInx] = stripDiacritics(diacriticWord);
                            int         wordsBefore = firstWordInx;
                            int         curWordNbr = thisWordNbr;
                            int         curWordPtr;
                            boolean phraseComplete;
                            // step back over the phrase words that come before words[firstWordInx]
                            while (wordsBefore>0 && curWordNbr>0) {
                                curWordNbr--;
                                // Record size is word pointer (2 or 3 bytes), optional gloss
                                // pointer of the same size, plus 4: short indexes with gloss give
                                // 8 bytes, long with gloss 10, short without gloss 6.
                                wordPtrFile.seek(((version.bLongWordIndexes?3:2)+(version.bHasGloss?(version.bLongWordIndexes?3:2):0)+4)*curWordNbr);
                                curWordPtr = version.bLongWordIndexes ? wordPtrFile.readUnsignedByte()<<16|wordPtrFile.readUnsignedShort() : wordPtrFile.readUnsignedShort();
                                if (curWordPtr>=65532 && !version.bLongWordIndexes)
                                    continue;        // "far pointer" - ignore
                                if (!version.getStrippedWord(curWordPtr).startsWith("\\"))     // com points are not counted
                                    --wordsBefore;
                            }
                            int curWordInx=0;
                            // Walks the phrase in order, checking each non-anchor word against the
                            // running text; skipped entries advance only curWordNbr, so they do
                            // not use up a phrase position.
                            while (curWordInx<words.length && !bCancelCheckWord) {
                                // don't include current word; already tested
                                if (curWordInx==firstWordInx) {
                                    ++curWordInx;
                                    ++curWordNbr;
                                    continue;
                                }
                                wordPtrFile.seek(((version.bLongWordIndexes?3:2)+(version.bHasGloss?(version.bLongWordIndexes?3:2):0)+4)*curWordNbr);
                                curWordPtr = version.bLongWordIndexes ? wordPtrFile.readUnsignedByte()<<16|wordPtrFile.readUnsignedShort() : wordPtrFile.readUnsignedShort();
                                if (curWordPtr>=65532 && !version.bLongWordIndexes) {
                                    ++curWordNbr;
                                    continue;        // "far pointer" - ignore
                                }
                                BART.debug("thisWordNbr="+thisWordNbr+" phraseInx="+curWordInx+" curInx="+curWordNbr+" curWordInx="+curWordPtr);
                                String  diacriticDestMatchWord;
                                if (version.getStrippedWord(curWordPtr).startsWith("\\")) {
                                    ++curWordNbr;
                                    continue;    // com point
                                }
                                if (version.bDisplayGlyphs)    diacriticDestMatchWord = version.getStrippedWord(curWordPtr);
                                else {
                                    wordOfstFile.seek(curWordPtr*4);
                                    int wordFilePos = wordOfstFile.readInt();
                                    wordFile.seek(wordFilePos);
                                    diacriticDestMatchWord = wordFile.readUTF();
                                }
                                // Punctuation, quotes, brackets and spaces are removed and the
                                // text lowercased before folding, so "Grace," compares as "grace".
                                String destMatchWord = diacriticDestMatchWord.replaceAll("[.,!?\"'\u201c\u201D\u2018\u2019:;()\\[\\] ]*", "").toLowerCase();
                                String strippedDestMatchWord = stripDiacritics(destMatchWord);
                                if (BART.bDebugInfo)
                                    BART.debug("Comparing \""+strippedDestMatchWord+"\" with \""+words[curWordInx]+"\" "+(wildArray[curWordInx]?"wild ":"not wild ")+" at "+refString);
                                // Complete at the last word, or at the second to last when the
                                // anchor is the last: for "a b c" anchored at index 2, the check
                                // of index 1 completes the phrase.
                                phraseComplete = ((curWordInx==words.length-1) || (curWordInx==words.length-2 && firstWordInx==words.length-1));
                                // The first mismatch abandons this anchor hit and moves on to the
                                // next one.
                                if (!(wildArray[curWordInx] && strippedDestMatchWord.startsWith(words[curWordInx])) 
                                    && !strippedDestMatchWord.equals(words[curWordInx])) {
                                    if (BART.bDebugInfo)
                                        BART.debug("Not found");
                                    break;
                                }
                                if (BART.bDebugInfo)
                                    BART.debug("Matched");
                                // Wild words record the text actually found, so "gra" becomes
                                // "grace" in the suggestion; exact words keep the typed form.
                                phraseWords[curWordInx] = wildArray[curWordInx] 
                                        ? strippedDestMatchWord 
                                        : words[curWordInx];
                                if (phraseComplete) {
                                    // Arrays.toString gives "[the, grace]", and the replacements
                                    // turn it into "the grace".
                                    hitWordString = Arrays.toString(phraseWords);
                                    hitWordString = hitWordString.replace(", ", " ");
                                    hitWordString = hitWordString.replaceAll("[\\[\\]]", "");
                                    if (returnWords) {
                                        if (!wordHits.contains(hitWordString)) {
                                            if (BART.bDebugInfo)    BART.debug("***** Phrase found \""+hitWordString+"\" at occurrence "+wordNbr+" of "+concRefLen+(wordHits.size()<maxListSize?" - adding" : " - not adding - past list limit"));
                                            if (wordHits.size()<maxListSize) {
                                                wordHits.add(hitWordString);
                                                if (wordHits.size()>=maxListSize) {
                                                    bCancelCheckWord = true;
                                                }
                                            }
                                        } else {
                                            if (BART.bDebugInfo)    BART.debug("***** Phrase found \""+hitWordString+"\" at occurrence "+wordNbr+" of "+concRefLen+" - not adding - already exists");
                                        }
                                        if (checkWordIsWildCard) {
                                            if (BART.bDebugInfo)    BART.debug("***** Breaking out of loop");
                                            wordNbr = concRefLen;
                                            break;
                                        }
                                    } else {
                                        // phrase starts in the previous verse
                                        if (firstWordInx > wordOfst) {
                                            int     tmpVerseNbr=(matchPos>>8)-1;
                                            Verse   tmpVerse=version.getVerseFromCache(tmpVerseNbr);
                                            // Example: anchor at offset 1 of verse 10 with
                                            // firstWordInx 2, and verse 9 spanning firstWd 100 to
                                            // lastWd 120, gives offset 20+1-2 = 19 in verse 9.
                                            matchPos = (tmpVerse.lastWd-tmpVerse.firstWd+wordOfst-firstWordInx)|(tmpVerseNbr<<8);
                                        } else {
                                            // Subtracting from the packed value lowers only the
                                            // offset: 0x0A05 with firstWordInx 2 becomes 0x0A03.
                                            matchPos -= firstWordInx;
                                        }
                                        if (wordHits.size()<maxListSize) {
                                            if (BART.bDebugInfo)    BART.debug("***** Phrase found \""+hitWordString+"\" at occurrence "+wordNbr+" of "+concRefLen+" - adding");
                                            wordHits.add(matchPos);
                                            if (wordHits.size()>=maxListSize) {
                                                bCancelCheckWord = true;
                                            }
                                        } else {
                                            if (BART.bDebugInfo)    BART.debug("***** Phrase found \""+hitWordString+"\" at occurrence "+wordNbr+" of "+concRefLen+" - not adding - past list limit");
                                            // Past the cap, the rest of this entry's hits are
                                            // skipped.
                                            wordNbr = concRefLen;
                                        }
                                        break;
                                    }
                                }
                                ++curWordInx;
                                ++curWordNbr;
                            }    // while curWordInx<words.length
                        }
                        if (wordNbr>=concRefLen)        break;    // for wordNbr<concRefLen
                        ++wordNbr;
                    }    // for wordNbr<concRefLen
                }
            }
        } catch (IOException e2) {
            BART.debug("IOException in search - "+e2.getMessage());
        }
        // Also clears a cancel request from outside, so a later search starts uncancelled.
        if (bCancelCheckWord) {
            bCancelCheckWord = false;
            BART.debug("Cancelled search in progress");
        }
        if (BART.bDebugInfo) BART.debug("exiting checkWord, "+wordHits.size()+" found; "+(System.currentTimeMillis()-startTime)+" ms");
        return wordHits;
    }
    
    /**
     * Redraws the current rows at the current scale; it does not re-run the search or change
     * listRefs.
     */
    public void rebuildList() {
        BART.debug("SearchView rebuildList");
        VerseListRow.setVerseListRowSizes(0);
        if (listView!=null)    listView.invalidateViews();
    }

    /**
     * Runs a search, or redisplays the last one, with a progress dialog. onPreExecute hides the
     * list and records the phrase length, doInBackground fills the global hit map and tag list and
     * builds the row strings, and onPostExecute installs the rows and clears the running flags.
     */
    private class UpdateListTask extends AsyncTask<Boolean, Integer, String> {
        AsyncTask asyncTask = null;
        private ProgressDialog mProgressDialog = null;
        private String progressMsg="";
        /**
         * Built off the UI thread and handed to both the new adapter and listRefs in
         * onPostExecute.
         */
        private ArrayList newListRefs = new ArrayList<String>();

        @Override
        protected void onCancelled() {
            // The dialog's cancel uses bCancelCheckWord rather than cancelling this task, so this
            // runs only if the task itself is cancelled.
            BART.msg("Cancelled AsyncTask");
        }
        
        public UpdateListTask() {
            asyncTask=UpdateListTask.this;
        }
        
        @Override
        protected String doInBackground( Boolean... forceSearch) {
            // With forceSearch false the search is skipped and the rows are rebuilt from the
            // existing BART.wordHiliteMap.
            if (forceSearch[0]) {
                ArrayList<Integer> result = new ArrayList<Integer>();
                progressMsg = "Searching ...";
                publishProgress(-1,-1);
                if (interLineToSearch==SEARCH_TEXT) {
                    // returnWords false makes checkWord return Integer positions, matching
                    // result's type.
                    result = checkWord(stripDiacritics(BART.lastSearchArg), false);
                } else if (interLineToSearch==SEARCH_ROOT) {
                    try {
                        File revInxFileO = new File(version.versionRoot,versionName+"RevInxOfst");
                        File revInxFileD = new File(version.versionRoot,versionName+"RevInx");
                        if (revInxFileO.exists()&&revInxFileD.exists()) {
                            RandomAccessFile revInxOfstFile = new RandomAccessFile(revInxFileO,"r");
                            RandomAccessFile revInxFile     = new RandomAccessFile(revInxFileD,"r");
                            revInxOfstFile.seek(glossInx*4);
                            // The offset file holds ints in entry units, so both are multiplied by
                            // 4 to get byte positions: glossInx 7 reads the pair at byte 28.
                            int fromPos = revInxOfstFile.readInt()*4;
                            int toPos = revInxOfstFile.readInt()*4;
                            revInxFile.seek(fromPos);
                            while (revInxFile.getFilePointer()<toPos) {
                                // Applies the same OT/NT/book range rule as checkWord to each
                                // packed position.
                                if (version.bBook 
                                || "All".equals(BART.searchRange)) {
                                    result.add(revInxFile.readInt());
                                } else {
                                    int n = revInxFile.readInt();
                                    Verse v = new Verse(version, n>>8);
                                    if ((!"OT".equals(BART.searchRange) || BARTData.getAbsBookNameInx(version.book[v.bk-1]) >=39) &&
                                        (!"NT".equals(BART.searchRange) || BARTData.getAbsBookNameInx(version.book[v.bk-1]) <39) &&
                                        (!BART.searchRange.equals(version.book[v.bk-1]))) {
                                        ;
                                    } else {
                                        result.add(n);
                                    }
                                }
                            }
                            revInxOfstFile.close();
                            revInxFile.close();
                        } else {
                            BART.msg("Reverse Index not found. Update your "+versionName+" version.");
                        }
                    } catch (IOException e) {
                        BART.debug("SearchView IOException: "+e.toString());
                    }
                    // Each root hit is one word, so the row builder collects a single offset per
                    // hit.
                    BART.searchNbrWordsInPhrase = 1;
                }
                BART.debug("Found "+result.size()+" entries");
                int nbrHits = result.size();
                if (nbrHits==0) {
                    BART.msg("Not found");
                } else {
                    BART.msg(nbrHits+" entries found");
                }
                BART.lastSearchVersion = versionName;
                // The previous hits are replaced by this search's positions; the key set drives
                // both lists built below.
                BART.wordHiliteMap.clear();
                for (int entry:result) {
                    BART.wordHiliteMap.put(entry,true);
                }
                progressMsg = "Building list ...";
                publishProgress(-1,-1);
                ArrayList<String> lst = new ArrayList<String>();
                BART.tagList.put("Search", lst);
                BART.debug("adding to Search taglist");
                // Sorting by packed value orders hits by verse and then offset, so one reference
                // per verse is added to the "Search" tag list.
                Map <Integer,Boolean> sortedMap = new TreeMap<Integer,Boolean>(BART.wordHiliteMap);
                int mapSize=BART.wordHiliteMap.size();
                int lastRefVerse=-1;
                for (int entry:sortedMap.keySet()) {
                    int verseInx = entry>>8;
                    if (verseInx<0 || verseInx>=version.nbrVerses) {
                        BART.debug("SearchView: invalid verse "+verseInx);
                    } else {
                        if (verseInx!=lastRefVerse) {
                            Verse verse = new Verse(version, verseInx);
                            lst.add(version.book[verse.bk-1]
                                    +" "+(int)verse.ch+":"+(int)verse.vs);
                            lastRefVerse=verseInx;
                        }
                    }
                }
                BART.BARTActivity.writeVerseList("Search");
            }    // if forceSearch
            // Makes sure the current list name has an entry in BART.tagList.
            if (!BART.tagList.containsKey(BART.currentList)) {
                ArrayList<String> al = new ArrayList<String>();
                BART.tagList.put(BART.currentList, al);
                BART.msg("List "+BART.currentList+" created");
            } else {
                ArrayList<String> al = BART.tagList.get(BART.currentList);
            }
            int nbr, pctProg, mapSize;
            String verseField;
            mapSize = BART.wordHiliteMap.size();
            // Cancel is checked on every hit, so a long list can be abandoned; the early return
            // leaves newListRefs partly filled for onPostExecute.
            pctProg = mapSize/100;
            try {
                if (mProgressDialog!=null) {
                    progressMsg="Building long list of "+mapSize+" items ...";
                    mProgressDialog.setMax(BART.wordHiliteMap.size());
                    publishProgress(-1,-1);
                }
            } catch (Throwable t) {
                BART.debug("Error: setting progressDialog");
            }
            Map <Integer,Boolean> sortedMap = new TreeMap<Integer,Boolean>(BART.wordHiliteMap);
            // Rows are built only when the stored hits came from this version; otherwise
            // newListRefs stays empty and the list shows nothing.
            if (BART.lastSearchVersion.equals(version.version)) {
                Verse verse;
                String phrase;
                int lastRefVerse=-1;
                for (int entry:sortedMap.keySet()) {
                    if (bCancelCheckWord) {
                        BART.msg("Cancelling build of long list");
                        BART.debug("Cancelling build of long list");
                        bCancelCheckWord = false;
                        return "";
                    }
                    int refVerse = entry>>8;
                    int refInx = entry&0xff;
                    if (refVerse<0 || refVerse>=version.nbrVerses) {        // sortedMap
                        BART.debug("SearchView: invalid verse "+refVerse);
                    } else {
                        verse = new Verse(version, refVerse);
                        phrase = "";
                        // For each hit, offsets of searchNbrWordsInPhrase words are collected,
                        // skipping short-index pointers of 65532 and up and words beginning with a
                        // backslash; a skipped word does not count toward the phrase.
                        int wordsLeft = BART.searchNbrWordsInPhrase;
                        for (int i=0; wordsLeft>0; i++) {        // get text of phrase
                            int wordInx = verse.firstWd+refInx+i;
                            try {
                                int        curWordNbr;
                                wordPtrFile.seek(wordInx*((version.bLongWordIndexes?3:2)+(version.bHasGloss?(version.bLongWordIndexes?3:2):0)+4));
                                curWordNbr = version.bLongWordIndexes ? wordPtrFile.readUnsignedByte()<<16|wordPtrFile.readUnsignedShort() : wordPtrFile.readUnsignedShort();
                                if (curWordNbr>=65532 && !version.bLongWordIndexes)
                                    continue;
                                if (version.getStrippedWord(curWordNbr).startsWith("\\")) continue;     // com point
                                phrase = phrase+","+(refInx+i);
                                wordsLeft--;
                            } catch (IOException e) {
                                BART.debug("IOException in search for word - "+e.getMessage());
                            }
                        }
                        // merge phrases into shorter list
                        if (refVerse!=lastRefVerse) {
                            verseField = version.getRefFromVerse(refVerse)+phrase;
                            newListRefs.add(verseField);
                            lastRefVerse=refVerse;
                        } else {
                            nbr=newListRefs.size()-1;
                            newListRefs.set(nbr,(String)newListRefs.get(nbr)+phrase);
                        }
                    }
                }    // sortedMap for
            }
            return "";
        }

        @Override
         protected void onPreExecute() {
            TextView titleTextView = new TextView(BART.BARTActivity);
            titleTextView.setLayoutParams(new LinearLayout.LayoutParams(
                 LinearLayout.LayoutParams.FILL_PARENT,      /* width, height */
                 LinearLayout.LayoutParams.WRAP_CONTENT, 1));          /* weight */
            titleTextView.setGravity(Gravity.LEFT);
            titleTextView.setBackgroundColor(Color.WHITE);
            titleTextView.setTextColor(Color.BLACK);
            titleTextView.setText("Search");
            mProgressDialog = new ProgressDialog(BART.BARTActivity);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCustomTitle(titleTextView);
            mProgressDialog.setMessage("Searching ...");
            // Back cancels the dialog; the cancel listener nulls it so later progress and dismiss
            // calls skip it, and it sets bCancelCheckWord on the UI thread to stop the background
            // loops.
            mProgressDialog.setCancelable(true);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                 @Override
                 public void onCancel(DialogInterface dialog) {
                     mProgressDialog = null;
                     BART.BARTActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bCancelCheckWord = true;
                        }
                     });
                 }
             });
            if (mProgressDialog!=null) {
                mProgressDialog.show();
            }
            VerseListRow.setVerseListRowSizes(0);
            // The list is emptied and hidden while rebuilding; it is null when called from the
            // constructor's redisplay path.
            if (listView!=null) {
                listView.setVisibility(View.GONE);
                listRefs.clear();
                ((DragNDropVerseListAdapter)listView.getAdapter()).notifyDataSetChanged();
                listView.invalidateViews();
            }
            try {
                BART.lastSearchArg = textView.getText().toString();
                // Counts phrase words the same way checkWord splits them, so "the  grace of" gives
                // 3; doInBackground's row builder reads this, and a root search resets it to 1.
                BART.searchNbrWordsInPhrase = textView.getText().toString().replaceAll("\\s+"," ").replaceAll("^\\s","").split(" ").length;
            } catch (Throwable t) {
            }
        }

        @Override 
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            if (mProgressDialog != null) {
                // Every call in this task passes (-1, -1), so the dialog stays indeterminate and
                // only its message changes.
                if (progress[0]<0) {
                    mProgressDialog.setIndeterminate(true);
                } else {
                    mProgressDialog.setIndeterminate(false);
                    mProgressDialog.setProgress(progress[0]);
                }
                if (progress[1]>=0) mProgressDialog.setMax(progress[1]);
                mProgressDialog.setMessage(progressMsg);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (listView!=null) {
                try {
                    listView.setAdapter(new DragNDropVerseListAdapter(ctx, newListRefs, false));
                    // listRefs now is the adapter's list, so the click handler's position indexes
                    // the rows shown.
                    listRefs = newListRefs;
	            listView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                	BART.msg("Failed invalidateViews() - "+e);
                	BART.debug("Failed invalidateViews() - "+e);
                }
            } else {
            	BART.msg("Could not update listView. Still null...");
            }
            if (mProgressDialog!=null) {
                BART.debug("time when posting dismiss="+(System.currentTimeMillis()-startTime));
                mProgressDialog.hide();
                mProgressDialog.dismiss();
            }    
            // Re-enables searching and autocomplete and marks the search finished; buildList's
            // retry and the filter wait on this flag.
            searchBtn.setEnabled(true);
            bSearchingConcordance = false;
            bAllowAutocomplete = true;
        }
    }    // class UpdateListTask extends AsyncTask

    /**
     * Supplies word and phrase suggestions from checkWord as the user types. Filtering runs on the
     * Filter worker thread and stores the matches in results, and publishResults copies them into
     * mData, which getCount, getItem and getView read.
     */
    public class AutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

        /**
         * mData is what the dropdown shows, and results is the last lookup's output; neither uses
         * ArrayAdapter's own storage.
         */
        private ArrayList<String>    mData = new ArrayList<String>();
        private ArrayList<String>    results = new ArrayList<String>();

        public AutoCompleteAdapter(Context context, int resourceId) {
            super(context, resourceId);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when given; the typeface comes from the interface font, or
            // from the version's font file for versions not drawn as glyphs.
            TextView view = (convertView==null) ? new TextView(ctx) : (TextView)convertView;
            if (version.interfaceFont!=null && version.interfaceFont.exists()) {
                Typeface tf = Typeface.createFromFile(version.interfaceFont);
                view.setTypeface(tf);
            } else if (!version.bDisplayGlyphs && !"".equals(version.fontFileName)) {
                Typeface typeFace = Typeface.createFromFile(new File(version.versionRoot,version.fontFileName));
                view.setTypeface(typeFace);
            }
            view.setTextSize(30);
            view.setTextColor(Theme.colorText);
            view.setBackgroundColor(Theme.colorBackground);
            // Out-of-range or null entries show empty text instead of throwing.
            view.setText((mData==null || position>=mData.size() || mData.get(position)==null)
                    ? "" : mData.get(position).toString());
            return view;
        }
        
        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public String getItem(int position) {
            return mData.get(position);
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    try {
                        // Does nothing while autocomplete is blocked, returning zero results;
                        // otherwise it waits out any running search and marks the lookup as
                        // running so buildList retries until it ends.
                        if (constraint != null && bAllowAutocomplete) {
                            if (bSearchingConcordance)  cancelCurrentSearchAndWait();
                            bSearchingConcordance = true;
                            results = checkWord(stripDiacritics(constraint.toString()),true);
                            // Suggestions are sorted alphabetically, not in concordance order.
                            Collections.sort(results);
                            filterResults.values = results;
                            filterResults.count = results.size();
                            bSearchingConcordance = false;
                            BART.debug("AutoComplete finished");
                        }
                    } catch (Exception e) {
                        // An exception leaves bSearchingConcordance set, because it is cleared
                        // only on the normal path.
                        e.printStackTrace();
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // The parameter named results shadows the field, so the qualified name reads
                    // the adapter's list; mData takes it even when filtering was blocked and
                    // returned nothing.
                    mData = AutoCompleteAdapter.this.results;
                    if (results != null && results.count > 0) {
                        notifyDataSetChanged();
                    }
                    else {
                        notifyDataSetInvalidated();
                    }
                }};
        }
    }    // AutoCompleteAdapter
}
