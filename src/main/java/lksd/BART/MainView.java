/*
 * Shows a text version as a vertically scrolling view and turns touch input into scrolling,
 * zooming and layout toggles. Touches go through onTouchEvent to the scale and gesture detectors,
 * and scrolling changes the vertical translation held in translate. reDraw posts doDraw, which
 * lays verses out on demand with getVerseWordPosns and paints them with displayWord into an
 * off-screen bitmap; onDraw only copies that bitmap and overlays the scroll indicator. verseHeight
 * and bookHeight hold pixel heights that grow as verses are laid out, and getPosnOfVerse and
 * getVsAtPosn convert between a verse index and a pixel offset through them. The flags setVerse,
 * changedFontSize and percentExtraHeight are read by the next doDraw, and two views in split
 * layout share state through BART.
 */
package lksd.BART;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.regex.Pattern;
import android.graphics.Rect;
import java.util.ArrayList;
import android.os.Build;
import java.io.IOException;
import java.io.RandomAccessFile;
import android.view.animation.AccelerateDecelerateInterpolator;
import java.io.File;
import java.util.regex.Matcher;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

/**
 * One instance draws each window; in split layout BART.mainView is the upper window and
 * BART.mainViewLower the lower one, and bMainWindow tells each view which of the two it is.
 */
public class MainView extends View {

    //Steps the scroll indicator alpha down until it is gone, then stops the timer
    class CustomTimerTask extends TimerTask {
        public CustomTimerTask() {}

        @Override
        public void run() {
            // Each tick starts its own thread, so the repaint is requested with postInvalidate
            // rather than invalidate. Starting at 200 and stepping by 20, the alpha reaches 0
            // after 10 ticks, which is 500 ms at the 50 ms interval. The next tick cancels the
            // timer and sets it to null, which lets startScrollIndicatorFade create a fresh one
            // for the next touch.
            new Thread(() -> {
                if (scrollIndicatorAlpha > 0) {
                    scrollIndicatorAlpha -= scrollIndicatorFadeAmount;
                } else if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if (BART.bDebugInfo) BART.debug(BART.class.getName() + " customTimerTask", "postInvalidate for "+version.version, Level.INFO);

                postInvalidate();
            }).start();
        }
    }

    /**
     * Means no pointer is being tracked; onScaleEnd only saves the scale while the id holds some
     * other value.
     */
    private static final int INVALID_POINTER_ID = -1;
    /**
     * Parses an indent marker such as \in(10,20%,,c): up to three numbers, each of which may end
     * in %, for the first-line indent, the indent of following lines and the right indent, then
     * justification letters from r, l, c and j. getVerseWordPosns reads groups 1 to 4.
     */
    public static Pattern patternIndent = Pattern.compile("^\\\\in\\(([0-9%]*),?([0-9%]*)?,?([0-9%]*)?,?([rlcj]*)\\)\\s*");
    /**
     * Matches a colour marker with three components, such as \tc(255,0,0) or \tbc(...); group 1
     * holds the b of the background form and groups 2 to 4 hold the components, which
     * FirstLetterListRow.colorComponent converts.
     */
    public static Pattern patternTextColor = Pattern.compile("^\\\\t(b?)c\\(([0-9%]*),?\\s*([0-9%]*)?,?\\s*([0-9%]*)\\)\\s*");
    /**
     * Matches an image marker with a file name in group 1, a size in group 2 that must end in %,
     * and alignment letters from l, r and c in group 3.
     */
    public static Pattern patternImage = Pattern.compile("^\\\\img\\(([^,)]*),?\\s*([0-9%]*%),?\\s*([lrc]*)\\)\\s*");
    //Set to true to draw on a separate thread
    static boolean bUsingSeparateThread = false;
    /**
     * Indexed by a word's stored highlight byte, so index 0, transparent, means no highlight; the
     * order matches hilightColorNames, which names the colour in the message shown after a
     * highlight is set.
     */
    static int hilightColors[] = { 0, Color.YELLOW, Color.GREEN, 0xFFB3E0FF, 0xFFFFCCFF, 0xFFFFBF80, 0xFFCC99FF };
    /**
     * Palette used by getHighlight when the theme is Black.
     */
    static int hilightColorsBlack[] = { 0, Color.YELLOW, Color.GREEN, 0xFFB3E0FF, 0xFFFFCCFF, 0xFFFFBF80,
            0xFFCC99FF };

    /**
     * Cached view size, set in onSizeChanged and again at the start of onDraw; layout wraps lines
     * against width.
     */
    public int width;
    public int height;
    /**
     * Off-screen buffer that doDraw paints into and onDraw copies to the screen; setBMP replaces
     * it when the view size changes.
     */
    private Bitmap bmp;
    /**
     * Translation at the start of an animated scroll; each step restores it and then applies the
     * interpolated share of the whole move.
     */
    private Matrix animateStart;
    /**
     * Timing and total distance of the running animated scroll, set by onAnimateMove and read by
     * each onAnimateStep.
     */
    private long startTime;
    private long endTime;
    private float totalAnimDx;
    private float totalAnimDy;
    /**
     * Target vertical translation before any clamping, recorded by onAnimateMove.
     */
    float endValue;
    CustomTimerTask fadeScrollIndicator;
    /**
     * Index of the heading word where a run in the opposite text direction began, or -1 when none
     * is open. handleHeading resets it for each heading and setHdrPositions carries it from one
     * heading line to the next.
     */
    int firstWordToChangeDirection;

    /**
     * Heights of the interlinear rows drawn below each word line; setVerseHeights sets each one to
     * 0 when its row is hidden, so totalLineHeight only counts the rows that are shown.
     */
    public int glossLineHeight;

    public int strongsLineHeight;

    public int translitLineHeight;

    public int parseLineHeight;

    /**
     * Copy of lastPercentExtraHeight taken when a pinch begins, so every scale step restores the
     * position from the same point.
     */
    public float percentExtraHeightAtStartOfScale;

    /**
     * Display options for the current version, fetched again at the start of each doDraw.
     */
    public InterDisplay interDisplay;

    /**
     * Scroll state. Only the vertical translation, value index 5 or MTRANS_Y, is used, and it
     * holds minus the pixel offset of the view's top edge within the whole laid-out text.
     */
    public Matrix translate;

    /**
     * setVerse asks the next doDraw to scroll to curBookStr, curChap and curVerse instead of
     * keeping the current offset; doDraw clears it once it has done so.
     */
    public boolean bMainWindow=true, setVerse = true;
    /**
     * Built with this view as its owner; closeLowerWindow swaps the Version objects of the two
     * views and then resets this back reference on both.
     */
    public Version version = new Version(this);
    /**
     * While true, onDraw leaves the text undrawn and doDraw returns at once; it is set whenever
     * height tables or fonts are not usable.
     */
    public boolean rebuildingFiles = false;
    /**
     * Scratch total written by getPosnOfVerse and getVsAtPosn; after either call it holds the
     * offset of the book or verse reached.
     */
    private int vsPosn=0;

    /**
     * ref is the reference text for the title bar. After each doDraw, curBookStr, curChap and
     * curVerse hold the reference at the top of the view; while setVerse is set they hold the
     * target instead.
     */
    public String ref, curBookStr="";

    public int curChap=0, curVerse=0;
    //used for gestures:
    public float mScaleFactor=1.0f;
    /**
     * Share of the top verse's height between the verse start and the view top at the last draw. A
     * relayout after a zoom, a split toggle or a gloss change restores it through
     * percentExtraHeight, so the same point in the verse stays at the top.
     */
    public float lastPercentExtraHeight = 0f;
    /**
     * Start values at scale 1; setGaps recomputes these from the scale and the main line height.
     */
    public int margin = (int) (5*1.0f);
    public int RTLMargin = (int) (5*1.0f);
    public int marginTopBottom = (int) (5*1.0f);
    public int vsNbrGap = (int) (2*1.0f);
    public int chNbrGap =  (int) (2*1.0f);
    public int gapBeforeBookTitle = 10;  
    /**
     * Set by setGaps to three quarters of the main line height; doDraw adds it to the first verse
     * drawn, because word y values are text baselines.
     */
    public int extraOfst=0;
    /**
     * interWordSpace starts from the version's iwsFactor at scale 1. bookHeight and verseHeight
     * hold pixel heights by book index and verse index, and totalHeight is their sum over all
     * verses.
     */
    public int totalLineHeight, totalHeight=0, interWordSpace = (int)(version.iwsFactor*mScaleFactor), wordLineHeight,
            wordRootLineHeight, fnMarkerWidth = 0,
            bookHeight[], verseHeight[];
    /**
     * Makes doDraw rebuild paints, gaps and every verse height, which also empties the word and
     * verse caches.
     */
    public boolean changedFontSize = true;
    
    /**
     * Selected word and its verse, or -1 for none; highlightedWord is checked against each verse's
     * word range to shade the verse that the player is reading.
     */
    public int selectedWord=-1, selectedVerse=-1, highlightedWord=-1;
    private int mActivePointerId = INVALID_POINTER_ID;
    /**
     * Created on the first animated scroll and reused after that.
     */
    private Interpolator animateInterpolator = null;

    public Paint verseListRowRefPaint = new Paint();
    public Paint verseListRowPaint = new Paint();
    public Paint srchHighlightPaint = new Paint();
    public Paint scrollIndicatorPaint = new Paint();
    public Paint backgroundPaint = new Paint();
    public Paint windowHighlightPaint = new Paint();

    /**
     * Alpha for the scroll indicator and window border, from 0 to 255; a touch sets it to the
     * initial value and the fade timer steps it down to 0.
     */
    public int scrollIndicatorInitialAlpha = 200, scrollIndicatorAlpha = 0;
    long fadeScrollInterval = 50;
    int scrollIndicatorFadeAmount = 20;      //The higher the number, the larger the step
    /**
     * Limit in pixels on each side of the view; sizes at or over it get no bitmap and are not
     * drawn.
     */
    final int maxHeight = 5000;
    Timer timer = null;
    public TextStyle textStyle = new TextStyle();
    public float percentExtraHeight = 0f;
    boolean bTouching = false;
    /**
     * Highest pointer count seen in the current gesture. After the three-finger long press it is
     * set to 5, which keeps that press from firing again and blocks the two- and three-finger taps
     * and pinch zoom until the next ACTION_DOWN.
     */
    int nbrFingers = 0;
    /**
     * Scale at ACTION_DOWN, compared with the scale when a finger lifts to tell a two-finger tap
     * from a pinch.
     */
    float scaleFactorBeforeTouch = 0f;
    /**
     * bDrawing is true while a draw runs. Setting bCancelDrawing makes a running doDraw return at
     * its next check, and the loop in reDraw then runs it again with the latest state.
     */
    boolean bDrawing = false, bCancelDrawing = false;
    Thread drawingThread = null;
    /**
     * One-character buffer reused for every glyph drawn, so no array is allocated per glyph.
     */
    char[] glyphCh = new char[1];
    /**
     * Names for the palette entries, used in the message shown after setting a highlight.
     */
    String[] hilightColorNames = { "None", "Yellow", "Green", "Blue", "Pink", "Orange", "Purple" };

    final private GestureDetector gestures;   
    private final ScaleGestureDetector mScaleDetector;
    
    /**
     * The gesture detector is built on the activity held in BART, the scale detector on the
     * context passed in; GestureListener gets this view so it can call back into it.
     */
    public MainView(Context context) {
        super(context);
        setFocusable(true);
        textStyle.initialize();
        scrollIndicatorPaint.setColor(Color.BLACK);
        backgroundPaint.setColor(Theme.colorBackground);
        windowHighlightPaint.setColor(Color.YELLOW);
        translate = new Matrix();
        GestureListener listener = new GestureListener(this);
        gestures = new GestureDetector(BART.BARTActivity, listener);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    /**
     * Handles multi-finger shortcuts here, then gives every event to the scale detector, and to
     * the gesture detector only while no pinch is in progress. Because nbrFingers keeps the
     * highest count seen, lifting fingers one at a time is not taken as a new gesture with fewer
     * fingers.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        // A new touch makes this view the active one: the title bar, the navigation icons and
        // bLastTouchedMain follow it, and the indicator shows at full alpha.
        case MotionEvent.ACTION_DOWN: {
            // Remember where we started (for dragging)
            mActivePointerId = event.getPointerId(0);
            nbrFingers = event.getPointerCount();
            if (BART.bDebugInfo) BART.debug("onTouchEvent", "ontouch: DOWN "+event.getPointerCount(), Level.INFO);
            bTouching = true;
            scrollIndicatorAlpha = scrollIndicatorInitialAlpha;  
            BART.titleBar.setVersionSelector(version.version);
            TitleBar.titleRef.setText("");
            BART.navigationBar.setIcons(version.bBook);
            BART.bLastTouchedMain = bMainWindow;
            scaleFactorBeforeTouch = mScaleFactor;
            break;
        }

        // The pointer count still includes the finger being lifted, so a count of 2 here means one
        // of two fingers is going up.
        case MotionEvent.ACTION_POINTER_UP: {
            if (BART.bDebugInfo) BART.debug("onTouchEvent", "ontouch: POINTER_UP "+event.getPointerCount(), Level.INFO);

            bTouching = false;
            if (event.getPointerCount() == 2 && nbrFingers <= 2) {
                nbrFingers = 2;
                // The ratio is always 1 or more, whichever way the scale moved. Example: scale 1.0
                // at touch down and 1.03 now gives 1.03, under 1.05, so a quick two-finger tap
                // toggles split layout, while a pinch to 1.2 gives 1.2 and does not.
                float ratio;
                //get larger/smaller scale ratio
                if (scaleFactorBeforeTouch > mScaleFactor) {
                    ratio = scaleFactorBeforeTouch/mScaleFactor;
                } else ratio = mScaleFactor/scaleFactorBeforeTouch;
                // The tap must also end within the long-press timeout, counted from the first
                // finger down.
                if ((event.getEventTime() - event.getDownTime() < ViewConfiguration.getLongPressTimeout())
                        && (ratio < 1.05) ) {
                    BART.bSplitLayout = !BART.bSplitLayout;
                    BART.mainView.scrollIndicatorAlpha = 0;
                    BART.mainViewLower.scrollIndicatorAlpha = 0;
                    // The position within the top verse is kept for the new layout and, when the
                    // lower view appears, given to it as well.
                    percentExtraHeight = lastPercentExtraHeight;
                    if (BART.bSplitLayout) {
                        BART.mainViewLower.version.setVersion();
                        TitleBar.titleRef.setButtonText(BART.mainView.ref, BART.mainView.version);
                        TitleBar.titleRef.setText("");
                        BART.mainViewLower.percentExtraHeight = lastPercentExtraHeight; 
                    }
                    else if (!bMainWindow) {
                        // Split layout is being turned off from the lower view, so that view's
                        // version moves into the upper one.
                        closeLowerWindow();
                    }

                    BART.BARTActivity.SetMainViewWithToolBars();
                    // The redraw is posted 200 ms later instead of run now, after the layout
                    // change requested just above.
                    postDelayed(() -> {
                        if (BART.bDebugInfo) BART.debug(BART.class.getName() + " onTouchEvent", "postInvalidate for "+version.version,Level.INFO);

                        invalidate();
                    },200);

                    BART.WriteOptions();
                    // Returning here keeps this tap away from the scale and gesture detectors.
                    return true;
                }
            } else {
                // A quick three-finger tap toggles the navigation bar. Setting nbrFingers to 3
                // means the later lifts of the remaining fingers match neither branch, so the
                // toggle happens once per gesture.
                if (event.getPointerCount() == 3  && nbrFingers <= 3) { //could be picking up finger
                    nbrFingers = 3;
                    if (event.getEventTime() - event.getDownTime() <= ViewConfiguration.getLongPressTimeout()) {
                        BART.bDisplayNavigation = !BART.bDisplayNavigation;
                        BART.BARTActivity.SetMainViewWithToolBars();
                        BART.WriteOptions();
                    }
                    startScrollIndicatorFade();
                } else if (event.getPointerCount() == 4) { //could be picking up a finger
                    // Four fingers toggle the player whatever the timing.
                    nbrFingers = 4;
                    BART.bDisplayPlayer = !BART.bDisplayPlayer;
                    BART.WriteOptions();
                    startScrollIndicatorFade();
                    BART.BARTActivity.SetMainViewWithToolBars();
                }
            }
            break;
        }

        // Lifting the last finger starts the indicator fade.
        case MotionEvent.ACTION_UP:
            if (BART.bDebugInfo) BART.debug("onTouchEvent", "ontouch: UP "+event.getPointerCount(), Level.INFO);

            startScrollIndicatorFade();
            bTouching = false;
            break;
        
        case MotionEvent.ACTION_MOVE: {
            // Three fingers held past the long-press timeout toggle the interlinear display;
            // nbrFingers then becomes 5, so later moves of the same gesture skip this branch.
            if (event.getPointerCount() == 3  && nbrFingers <= 3) { //lift/drop fingers
                if (event.getEventTime() - event.getDownTime() > ViewConfiguration.getLongPressTimeout()) {
                    nbrFingers = 5;
                    if (version.bHasGloss) {
                        // Showing or hiding the interlinear rows changes every line height, so
                        // gaps and heights are rebuilt and the view returns to the current
                        // reference.
                        InterDisplay.ensureValidInterDisplay(version).bDisplayInterlinear ^= true;
                        changedFontSize = true;
                        setVerse = true;
                        setGaps();

                        reDraw();
                    }
                }
                BART.WriteOptions();
            }
            break;
        }
        }
        // Updated before the scale detector runs, so onScale sees this event's finger count.
        nbrFingers = Math.max(event.getPointerCount(), nbrFingers);
        if (BART.bDebugInfo) BART.debug("onTouchEvent", "ontouch: passing on to scale - "+event.getPointerCount(), Level.INFO);

        mScaleDetector.onTouchEvent(event);
    
        // The id is cleared only after the scale detector has handled the event, so an onScaleEnd
        // caused by this lift still sees a tracked pointer and saves the scale; any later end in
        // the same gesture sees -1 and saves nothing.
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            mActivePointerId = INVALID_POINTER_ID;
            break;
        }       
        // While a pinch is running, scroll and fling gestures are held back.
        if (mScaleDetector.isInProgress()) {
            if (BART.bDebugInfo) BART.debug("onTouchEvent", "ontouch: not passing on scale to gestures - "+event.getPointerCount(), Level.INFO);

            return true;
        }
        nbrFingers = Math.max(event.getPointerCount(), nbrFingers);
        if (BART.bDebugInfo) BART.debug("onTouchEvent", "ontouch: passing on to gestures - "+event.getPointerCount(), Level.INFO);

        // An exception from the gesture listener is logged and the event still counts as handled.
        try {
            return gestures.onTouchEvent(event);
        } catch (Exception e) {
            Log.e("BART MainView onTchEvt","Exception: "+e);
            return true;
        }
    }

    /**
     * Swaps the Version objects of the upper and lower views, so the version shown below ends up
     * in the upper window, then resets each version's mainView back reference and each view's
     * bMainWindow to match. Playback is stopped and the player's version and verse are cleared,
     * and the upper view reloads its version and the toolbars.
     */
    void closeLowerWindow() {
        if (Player.myMediaPlayer != null && Player.myMediaPlayer.isPlaying()) {
            Player.stopVerse();
        }
        Log.i("closeLowerWindow", "closing "+BART.mainView.version);
        Version tempVersion = BART.mainView.version;
        BART.mainView.version = version;
        version = tempVersion;
		
        BART.mainView.version.mainView = BART.mainView;
        version.mainView = BART.mainViewLower;
        BART.mainView.bMainWindow = true;
        BART.mainViewLower.bMainWindow = false;
        BART.bLastTouchedMain = true;
		
        TitleBar.titleRef.setButtonText("", BART.mainView.version);
        TitleBar.titleRef.setText("");
        if (BART.bDebugInfo) BART.debug(BART.class.getName(), "Switching upper version "+BART.mainView.curBookStr+" "+BART.mainView.curChap+":"+BART.mainView.curVerse, Level.INFO);

        mActivePointerId = INVALID_POINTER_ID;
        // The swapped-in version is reloaded for the upper view before its icons and toolbars are
        // refreshed.
        BART.mainView.version.setVersion();
        BART.navigationBar.setIcons(BART.mainView.version.bBook);
        Player.version = null;
        Player.playingVerse = -1;
        BART.BARTActivity.SetMainViewWithToolBars();
    }

    /**
     * The bitmap matches the view size, so any resize rebuilds it and forces a full relayout
     * through setBMP.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        BART.trace("MainView onSizeChanged", "width="+width);
        if (BART.bDebugInfo) BART.debug("BART MainView","MainView "+version.version+" onSizeChanged width="+w +" height="+h, Level.INFO);

        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w; 
        this.height = h;
        setBMP();
    }

    /**
     * Tapping the selected word again clears the selection; tapping any other word selects it
     * along with its verse. Both paths redraw so the selection colour changes.
     */
    void selectUnselectWord(int wordClicked, int verseNbrClicked) {
        if (selectedWord == wordClicked) {
            selectedWord = -1;
            selectedVerse = -1;
            if (BART.bDebugInfo) BART.debug(BART.class.getName() + " selectUnselectWord", "Calling redraw", Level.INFO);

            reDraw();
        } else {
            selectedWord = wordClicked;
            selectedVerse = verseNbrClicked;
            reDraw();
            if (BART.bDebugInfo) BART.debug(BART.class.getName() + " selectUnselectWord", "Calling redraw", Level.INFO);

        }
    }

    /**
     * Allocates a new bitmap only when both sides are between 0 and maxHeight and the size differs
     * from the current one; a failed allocation is logged and the old bitmap, or null, stays.
     * Relayout is requested in every case. Example: 1080 by 1920 in ARGB_8888 takes 1080*1920*4 =
     * 8,294,400 bytes.
     */
    public void setBMP() {
        BART.trace("setBMP", "width="+width);
        if (height > 0 && height < maxHeight && width > 0 && width < maxHeight) {
            if (bmp == null || width != bmp.getWidth() ||
                height != bmp.getHeight()) {
                Bitmap.Config conf = Bitmap.Config.ARGB_8888; 
                try {
                    bmp = Bitmap.createBitmap(width, height, conf);
                }
                catch (Exception e) {
                    if (BART.bDebugInfo) BART.debug(BART.class.getName() + " setBMP", "Exception: "+e, Level.WARNING);

                }
            }
        }
        changedFontSize = true;
        setVerse = true;
        reDraw();
        if (BART.bDebugInfo) BART.debug(BART.class.getName() + " setBMP", "Called redraw", Level.INFO);

    }

    /**
     * Does nothing until a bitmap exists. In the normal path the draw is posted to the UI thread's
     * queue; a call that comes while a draw is running only asks that draw to start over, so a
     * burst of scroll events ends in one complete draw.
     */
    public void reDraw() {
        BART.trace("reDraw", "reDraw");
        
        if (bmp != null) {
            if (bUsingSeparateThread && drawingThread == null)
            (drawingThread = new Thread() { 
                @Override public void run() {
                    Canvas cnvs = new Canvas(bmp);
                    if (BART.bDebugInfo) BART.debug(BART.class.getName() + " reDraw", "Setting bDrawing = true", Level.INFO);

                    bDrawing = true;
                    bCancelDrawing = true;
                    while (bCancelDrawing) {
                        bCancelDrawing = false;
                        if (BART.bDebugInfo) BART.debug(BART.class.getName() + " reDraw", "Calling doDraw", Level.INFO);

                        doDraw(cnvs);
                        if (BART.bDebugInfo) BART.debug(BART.class.getName() + " reDraw", "Returning from doDraw", Level.INFO);

                    }
                    bDrawing = false;
                    if (BART.bDebugInfo) BART.debug(BART.class.getName() + " reDraw", "Setting bDrawing = false", Level.INFO);

                    postInvalidate();
                }
            }).start();

            // No second draw is started while bDrawing is set; raising bCancelDrawing makes doDraw
            // return at its next check, and the loop in the running draw calls it again from the
            // start.
            if (bDrawing) {
                if (BART.bDebugInfo) BART.debug(BART.class.getName() + " reDraw", "Cancelling current draw", Level.INFO);

                bCancelDrawing = true;
            } else if (bUsingSeparateThread) {
                if (drawingThread.isAlive()) {
                    if (BART.bDebugInfo) BART.debug(BART.class.getName() + " reDraw", "Running thread", Level.INFO);

                    drawingThread.start();
                } else {
                    BART.msg("Thread not alive");
                }
            } else {
                // The canvas wraps bmp, so all drawing is off-screen and the screen only changes
                // when onDraw copies the finished bitmap.
                post(() -> {
                    Canvas cnvs = new Canvas(bmp);
                    bDrawing = true;
                    bCancelDrawing = true;
                    while (bCancelDrawing) {
                        bCancelDrawing = false;
                        if (BART.bDebugInfo) BART.debug(BART.class.getName() + " reDraw", "calling doDraw for "+version.version,Level.INFO);

                        doDraw(cnvs);
                    }
                    bDrawing = false;
                    if (BART.bDebugInfo) BART.debug(BART.class.getName() + " reDraw", "postInvalidate for "+version.version,Level.INFO);

                    postInvalidate();
                });  
            }
        }
    }
        
    
    /**
     * Copies the last finished bitmap and adds the scroll indicator; the text itself is never
     * drawn here. A first call without a bitmap creates one and returns, so the view stays blank
     * until the posted draw invalidates again.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        BART.trace("onDraw", "onDraw");

        if (rebuildingFiles) {
            super.onDraw(canvas);
            return;
        }
        if (BART.bDebugInfo) BART.debug(BART.class.getName() + " onDraw", "Entering onDraw for "
                +(bMainWindow ? "upper" : "lower")+" "+version.version+
                " w="+getWidth()+" h="+getHeight() + " a="+ scrollIndicatorAlpha,Level.INFO);

        width = getWidth();
        height = getHeight();
        
        if (height > maxHeight || width > maxHeight || width <= 0 || height <= 0) {
            return;
        }
        if (bmp == null) {
            setBMP();
            if (BART.bDebugInfo) BART.debug(BART.class.getName() + " onDraw", "Calling redraw",Level.INFO);

            reDraw();
            return;
        }
        
        canvas.drawBitmap(bmp, 0, 0, null);
        // The overlay shows while a finger is down and until the fade reaches 0.
        if (bTouching || scrollIndicatorAlpha > 0) {
            displayScrollIndicatorAndWindowHighlight(canvas);
        }

        super.onDraw(canvas);
        if (BART.bDebugInfo) BART.debug(BART.class.getName() + " onDraw", "Exiting onDraw",Level.INFO);

    }
	
	/**
	 * Paints the visible part of the text into the bitmap. It finds the top verse, from the stored
	 * reference when setVerse is set and from the scroll offset otherwise, applies
	 * percentExtraHeight, backs up through earlier verses whose last lines still show, then draws
	 * whole verses down past the bottom edge. Verses are laid out when first needed, so the
	 * translation is re-anchored whenever that layout changes heights above the top.
	 */
	private void doDraw(Canvas canvas) {
		final String method = "doDraw";
		BART.trace(method, "doDraw");
		// Cache counters are reset so the debug summary at the end covers this draw only.
		version.wordCacheMisses = version.wordCacheHits =
		version.verseCacheMisses = version.verseCacheHits = 0;
		
		long t0 = System.currentTimeMillis();
		if (BART.bDebugInfo)
			BART.debug(BART.class.getName() + " doDraw", "Entering doDraw for " +
			        (bMainWindow ? "upper" : "lower") + " version " + version.version, Level.INFO);
		if (!rebuildingFiles && version.verseFile != null) {
			int height = getHeight();
			int width = getWidth();
			// A separate limit of 10000 pixels guards the canvas size here.
			if (height <= 0 || height > 10000 || width <= 0 || width > 10000)
				return;
			
			canvas.drawColor(Theme.colorBackground);
			interDisplay = InterDisplay.getInterDisplay(version.version);
			// Paints, gaps and heights are rebuilt after a font or scale change and on the first
			// draw.
			if (changedFontSize || bookHeight == null || verseHeight == null) {
				textStyle.setPaintSizes(this);
				setGaps();
				setVerseHeights();
			}
			if (bookHeight != null && verseHeight != null) {
				// getValues fills the first nine entries; index 5 is the vertical translation,
				// minus the scroll offset.
				float[] vals = new float[12];
				translate.getValues(vals);						// move is offset
				Verse verse;
				int vs = 0;
				// Jump to the stored reference: the target verse is laid out if needed and the
				// view top is put at its start, clamped so the view cannot scroll past the end.
				if (setVerse) {
					vs = version.getVerseFromRef();
					if (BART.bDebugInfo)
						BART.debug(BART.class.getName() + " doDraw", "setVerse vs " + vs +
								" of " + version.nbrVerses + " " + curBookStr + " " + curChap + ":" + curVerse, Level.INFO);
					// When the player is idle it takes the verse now shown as its place.
					if (Player.myMediaPlayer != null && !Player.myMediaPlayer.isPlaying()) {
						Player.playingVerse = vs;
					}
					// An unknown reference shows a message and falls back to the first verse.
					if (vs < 0) {
						BART.msg(Strings.getString("missing_ref", curBookStr, "" + curChap, "" + curVerse));
						vs = 0;
					}
					verse = version.getVerseFromCache(vs);
					BART.currRefArray.put(version.version, version.book[verse.bk-1] + " " + verse.ch + ":" + verse.vs);
					if (BART.bDebugInfo) {
						String s = version.book[verse.bk - 1] + " " + getCVNumber(verse.ch, 0) + ":" + getCVNumber(verse.vs, verse.range);
						String r = curBookStr + " " + curChap + ":" + curVerse;
						if (!s.equals(r))
							BART.debug(BART.class.getName() + " doDraw", "setVerse vs " + vs +
									" " + s + " does not match " + r, Level.WARNING);
					}
					if (verse.range > 0)
						verse = version.getVerseFromCache(vs += verse.range);  // for a range of verses, use the last one
					// Layout can change the height of this verse and, in paragraph mode, of
					// earlier verses, so it runs before the verse offset is read.
					if (!verse.calculatedWordPositions) {
						if (BART.bDebugInfo)
							BART.debug(BART.class.getName() + " doDraw",
							         "setVerse needs to calculate positions for vs " + vs +
									 " " + version.book[verse.bk - 1] + " " + verse.ch + ":" + verse.vs, Level.INFO);
						getVerseWordPosns(vs, 0);
					}
					int curPosn = getPosnOfVerse(vs);
					if (BART.bDebugInfo)
						BART.debug(BART.class.getName() + " doDraw",
						             "setVerse " + curBookStr + " " + curChap + ":" + curVerse + " vs=" + vs + " curPosn=" + curPosn + " vsPosn=" + vsPosn, Level.INFO);
					// The translation is minus the pixel offset of the top of the view.
					vals[5] = -curPosn;
					// Clamp at the end: the lowest allowed translation leaves the last text 10
					// pixels plus two margins above the bottom. Example: totalHeight 5000, view
					// height 1000 and margin 8 give a floor of -5000+1000-10-16 = -4026.
					if (vals[5] < -totalHeight + getHeight() - 10 - marginTopBottom * 2) {
						if (BART.bDebugInfo)
							BART.debug(BART.class.getName() + " doDraw", "Move past end, resetting", Level.INFO);
						vals[5] = -totalHeight + getHeight() - 10 - marginTopBottom * 2;
					}
					translate.setValues(vals);
					setVerse = false;
				} else {
					// Keep the current scroll offset and find the verse under the view top.
					int curPosn = -(int) vals[5];
					vs = getVsAtPosn(curPosn);
					verse = version.getVerseFromCache(vs);
					BART.currRefArray.put(version.version, version.book[verse.bk-1] + " " + verse.ch + ":" + verse.vs);
					if (!verse.calculatedWordPositions) {
						if (BART.bDebugInfo)
							BART.debug(BART.class.getName() + " doDraw",
							             "Need to calculate positions for vs " + vs +
									" " + version.book[verse.bk - 1] + " " + verse.ch + ":" + verse.vs + " at curPosn=" + curPosn, Level.INFO);
						// The offset into the verse is kept so the same point stays at the top
						// after layout moves the verse's start.
						int vsOfst = curPosn - getPosnOfVerse(vs);
						if (BART.bDebugInfo)
							BART.debug(BART.class.getName() + " doDraw", "vsOfst=" + vsOfst, Level.INFO);
						getVerseWordPosns(vs, 0);
						curPosn = getPosnOfVerse(vs) + vsOfst;
						if (BART.bDebugInfo)
							BART.debug(BART.class.getName() + " doDraw", "new vsOfst=" + vsOfst, Level.INFO);
						vals[5] = -curPosn;
						translate.setValues(vals);
					}
				}
				if (BART.bDebugInfo) {
					String s = version.book[verse.bk - 1] + " " + verse.ch + ":" + verse.vs;
					BART.debug(BART.class.getName() + " doDraw", s + " vs=" + vs + " vsOfst=" + getPosnOfVerse(vs) + " curPosn=" + (int) -vals[5], Level.INFO);
				}
				
				// Title text: versions with references build book chapter:verse, with an Intro
				// form for chapter or verse 0, and in reverse order for right-to-left versions
				// whose book is in refBook. Books and versions without references instead show the
				// version name and chapter number and move the outline to this section.
				if (!version.bBook && !version.bNoRefs) {
					if (BART.bDisplayEnglishBookNames)
						ref = version.book[verse.bk-1] + " " + getCVNumber(verse.ch, 0) + ":" + getCVNumber(verse.vs, verse.range);
					else if (version.bRTL && version.refBook.get(version.book[verse.bk-1].toUpperCase()) != null)
						if (verse.ch == 0)
							ref = "Intro " + version.book[verse.bk-1];
						else if (verse.vs == 0)
							ref = "Intro " + getCVNumber(verse.ch, 0) + " " + version.book[verse.bk-1];
						else
							ref = getCVNumber(verse.vs, verse.range) + ":" + getCVNumber(verse.ch, 0) +
									" " + version.book[verse.bk-1];
					else if (verse.ch == 0)
						ref = version.book[verse.bk-1] + " Intro";
					else if (verse.vs == 0)
						ref = version.book[verse.bk-1] + " " + getCVNumber(verse.ch, 0) + " Intro";
					else
						ref = version.book[verse.bk-1] + " " + getCVNumber(verse.ch, 0) + ":" + getCVNumber(verse.vs, verse.range);
				} else
					if (bMainWindow == BART.bLastTouchedMain) {
						// This branch only runs for the view the user touched last.
						if (version.outline == null)
							version.outline = new Outline();
						ref = version.version + " " + getCVNumber(verse.ch, 0);
						version.outline.setSection(vs);
				}
				
				// Only the view the user touched last drives the title, and only when the text has
				// changed; the change is made on the UI thread.
				if (bMainWindow  == BART.bLastTouchedMain && !ref.contentEquals(TitleBar.titleRef.getText())) {
					String curRef = ref;
					BART.BARTActivity.runOnUiThread(() -> TitleBar.setTitleRef(curRef, this.version));
				}
                curBookStr = version.book[verse.bk-1];
				curChap = verse.ch;
				curVerse = verse.vs;
				// posnOfTop is where the top verse starts relative to the view top, so right after
				// a jump it is 0. Adding percentExtraHeight of the verse height moves the view by
				// that amount within the verse.
				int top = vs;
				float posnOfTop = getPosnOfVerse(top) + (int) vals[5];
				int posn = (int) (posnOfTop + verseHeight[top] * percentExtraHeight);
                vals[5] += percentExtraHeight * verseHeight[top];
				translate.setValues(vals);
				// In split layout with sync on, the leading view is the one whose version is
				// playing or, when nothing plays, the one touched last; it moves the other view to
				// the same reference and the same share of the verse.
				if (BART.bSplitLayout && BART.bSyncWindows &&
				    (Player.myMediaPlayer != null && Player.myMediaPlayer.isPlaying() &&
							      version.equals(Player.version) ||
					((Player.myMediaPlayer == null || !Player.myMediaPlayer.isPlaying()) &&
					bMainWindow == BART.bLastTouchedMain))) {
					MainView mainView;
					if (bMainWindow)
						mainView = BART.mainViewLower;
					else
						mainView = BART.mainView;
					// Nothing happens when both views show the same version, or when tryGoToRef
					// finds no such reference in the other version.
					if (!version.version.equals(mainView.version.version) &&
							mainView.tryGoToRef(curBookStr, curChap, curVerse)) {
						mainView.percentExtraHeight = (float)posn / verseHeight[top];
						mainView.reDraw();
					}
				}
				// Example: verse height 100 with the view top 30 pixels into the verse gives posn
				// -30 and a share of -0.3. Restoring -0.3 later puts the top 30% of the way into
				// the same verse, even if its height has since changed.
				lastPercentExtraHeight = (float) posn / verseHeight[top];
				percentExtraHeight = 0;
				// Step back through earlier verses while the line above the current start could
				// still show; posn ends at the start of the first verse to draw. Verses laid out
				// here may change height, so the translation is re-anchored to the following
				// verse.
				while (top > 0 && posn + totalLineHeight + extraOfst + marginTopBottom >= 0) {
					top--;
					if (BART.bDebugInfo)
						BART.debug(BART.class.getName() + " doDraw", "Displaying partial verse " + top, Level.INFO);
					verse = version.getVerseFromCache(top);
					int curPosn = -(int) vals[5];
					if (!verse.calculatedWordPositions) {
						if (BART.bDebugInfo)
							BART.debug(BART.class.getName() + " doDraw",
							             "Need to calculate positions for vs " + top +
									     " " + version.book[verse.bk - 1] + " " + verse.ch + ":" + verse.vs +
									     " at curPosn=" + curPosn, Level.INFO);
						// offset is kept relative to the following verse, whose position may shift
						int vsOfst = curPosn - getPosnOfVerse(top + 1);
						if (BART.bDebugInfo)
							BART.debug(BART.class.getName() + " doDraw", "vsOfst=" + vsOfst, Level.INFO);
						getVerseWordPosns(top, 0);
						int newPosn = getPosnOfVerse(top + 1) + vsOfst;
						if (BART.bDebugInfo)
							BART.debug(BART.class.getName() + " doDraw", "new vsOfst=" + vsOfst, Level.INFO);
						vals[5] = -newPosn;
						translate.setValues(vals);
					}
					// posn moves up by this verse's height, which includes any change the layout
					// just made.
					posn -= verseHeight[top];
				}
				// extraOfst moves the first baseline down from the top edge by three quarters of a
				// line, with the top margin added.
				posn += extraOfst + marginTopBottom;
				if (BART.bDebugInfo)
					BART.debug(BART.class.getName() + " doDraw", "Displaying full verses starting at " + top, Level.INFO);
				// Draws whole verses until the next one would start below the view plus one line.
				for (; top < version.nbrVerses && posn < height + wordLineHeight; top++) {
					if (bCancelDrawing) {
						if (BART.bDebugInfo)
							BART.debug(BART.class.getName() + " doDraw", "Cancelling at verse " + top + " " +
								(System.currentTimeMillis() - t0), Level.INFO);
						return;
					}
					verse = version.getVerseFromCache(top);
					// Verse highlight for the player: shades from the top left of the first word
					// to the end of the last word, as one rectangle on a single line, or otherwise
					// as the rest of the first line, the full lines between and the start of the
					// last line, mirrored for right-to-left text.
					if ("verse".equals(BART.playerHighlightMode) && highlightedWord >= verse.firstWd &&
					     highlightedWord < verse.lastWd) {
						int color = Theme.colorPlayerHighlight;
						Paint aPaint = new Paint();
						aPaint.setColor(color);
						Word word = version.getWordFromCache(verse.firstWd, top);
						int leftTopX = verse.startX;
						// The line top is taken as three quarters of a word line above the
						// baseline.
						int leftTopY = word.y + posn - wordLineHeight * 3/4;
						// check if the first word is a heading, which needs also to be hilited
						if (!Player.bSkipHeadingsInHighlight && word.hdrWords != null && word.hdrWords.length != 0) {
							if (BART.bDebugInfo)
								BART.debug(BART.class.getName() + " doDraw", "Highlighting header", Level.INFO);
							canvas.drawRect(new Rect(0, leftTopY - word.y, width, leftTopY), aPaint);
						}
						// find the rightmost coordinate of the last word in the verse
						Word eWord = version.getWordFromCache(verse.lastWd-1, top);
						int rightBottomX = eWord.x +
								(version.bRTL ? - (int) eWord.fullWidth : (int) eWord.fullWidth);
						int rightBottomY = eWord.y + posn - wordLineHeight * 3/4;
						Rect aRect;
						// Both ends on the same baseline means the verse fits on one line.
						if (leftTopY == rightBottomY)
							aRect = new Rect(leftTopX, leftTopY, rightBottomX, rightBottomY + totalLineHeight);
						else {
							int lX  = version.bRTL ? 0 : leftTopX;
							int rX  = version.bRTL ? leftTopX : width;
							canvas.drawRect(new Rect(lX, leftTopY, rX, leftTopY + totalLineHeight), aPaint);
							canvas.drawRect(new Rect(0, leftTopY + totalLineHeight,
									width, rightBottomY), aPaint);
							lX = version.bRTL ? rightBottomX : 0;
							rX = version.bRTL ? width : rightBottomX;
							aRect = new Rect(lX, rightBottomY, rX,
									rightBottomY + totalLineHeight);
						}
						canvas.drawRect(aRect, aPaint);
					}
					// An empty verse takes no room and draws nothing.
					if (verse.firstWd == verse.lastWd)
						continue;
					
					Word word;
					// Laying out here also gives the height used to move posn to the next verse.
					int verseHeight = getVerseWordPosns(top, 0);
					int x = verse.startX;
					word = version.getWordFromCache(verse.firstWd, top);
					// A verse that opens a formatted paragraph starts its chapter and verse
					// numbers at that format's first-line indent.
					if (word.format > 0)
						if (version.bRTL)
							x = width - RTLMargin -
							        TextStyle.getIndent(version, word.format, true, mScaleFactor);
						else
							x = margin +
									TextStyle.getIndent(version, word.format, true, mScaleFactor);
					// The book title is centred at the top of the first verse of a book, using
					// paint 4.
					if (verse.firstInBook) {
						int y = 0 + gapBeforeBookTitle;
						if (!version.bBook)
							if (BART.bReducedMenu || !BART.bDisplayEnglishBookNames)
								;           // don't display the book titles
							else {
								if (BART.bDebugInfo)
									BART.debug(BART.class.getName() + " doDraw",
									             "longBookName[" + (verse.bk - 1) + "]", Level.INFO);
								String bkName = BARTData.getLongBookName(version.book[verse.bk - 1]);
								canvas.drawText(bkName, (width - textStyle.getPaint(4).measureText(bkName, 0, bkName.length())) / 2,
										y + posn,
										textStyle.getPaint(4));
								if (posn > height + wordLineHeight)
									break;
						    }
					}
					int nW = 0;
					int phraseWordsLeft = 0;
					boolean bTag  = false;
					boolean bLine = false;
					// highlight selected search phrases
					if (BART.currentList != null && BART.tagList.containsKey(BART.currentList)) {
						// When the chosen tag list holds this verse, bTag recolours its verse
						// number; for the Search list in the version last searched, bLine also
						// turns on word-level phrase highlighting.
						ArrayList<String> tagListPart = BART.tagList.get(BART.currentList);
						String r = ref = version.book[verse.bk - 1] + " " + verse.ch + ":" + verse.vs;
						if (tagListPart != null && tagListPart.contains(r)) {
							bTag = true;
							if ("Search".equals(BART.currentList) && BART.lastSearchVersion.equals(version.version)) {
								bLine = true;
							}
						}
						// A phrase match that starts near the end of the previous verse may carry
						// into this one: the last marked word of that verse restarts the count,
						// and its words after the mark use up part of the phrase, leaving
						// phraseWordsLeft for this verse.
						if (BART.bAllowSearchSelectionOverVerseBoundary && top > 1 && "Search".equals(BART.currentList) &&
						        BART.lastSearchVersion.equals(version.version)) {
							Verse v1 = version.getVerseFromCache(top - 1);
							r = version.book[v1.bk - 1] + " " + v1.ch + ":" + v1.vs;
							if (BART.bDebugInfo)
								BART.debug(BART.class.getName() + " doDraw", "Check whether highlight continues from " + r, Level.INFO);
							if (tagListPart != null && tagListPart.contains(r)) {
								int t, xw;
								// find the last word with entry in BART.wordHiliteMap, to see where the phrase starts
								nW = v1.lastWd - v1.firstWd;
								t = top - 1;
								for (xw = nW; xw >= 0; xw--) {
									// Keys pack the verse index above the low 8 bits and the
									// word's offset within the verse into them. Example: verse 3,
									// word 5 gives 3<<8|5 = 773.
									if (BART.wordHiliteMap.containsKey(t << 8 | xw)) {
										phraseWordsLeft = BART.searchNbrWordsInPhrase;
										break;
									}
								}
								// count down the phrase words already shown in the previous verse
								for (; xw < nW && phraseWordsLeft > 0; xw++) {
									if (BART.bDebugInfo)
										BART.debug(BART.class.getName() + " doDraw", "Check highlight of word " + xw + " from " + r, Level.INFO);
									Word w = version.getWordFromCache(v1.firstWd + xw, t);
									if (BART.bDebugInfo)
										BART.debug(BART.class.getName() + " doDraw", "Word " + w.word, Level.INFO);
									if (w.word.startsWith("\\"))
										continue;
									phraseWordsLeft--;
								}
								bLine = true;
							}
						}
					}
					// bGenerateVsNbr draws the chapter and verse numbers once, before the first
					// word that is not a marker and not inside a heading.
					boolean bGenerateVsNbr = true, inHeading = false;
					/*
					Draw the words for this verse
					 */
					for (int xw = verse.firstWd; xw < verse.lastWd; xw++) {
						if (bCancelDrawing) {
							if (BART.bDebugInfo)
								BART.debug(BART.class.getName() + " doDraw", "Cancelling at verse " + top + " word " + xw + " " +
									(System.currentTimeMillis() - t0), Level.INFO);
							return;
						}
						word = version.getWordFromCache(xw, top);
						// markers: \h toggles headings, table markers are drawn as lines
						if (word.word != null && word.word.startsWith("\\")) {
							if (word.word.startsWith("\\h")) {
								// A \h marker starts a heading and \h* ends it.
								inHeading = !word.word.startsWith("\\h*");
							} else if (word.word.startsWith("\\tr") || word.word.startsWith("\\etbl")) {
								// Row and table-end markers draw a 5-pixel line across the row
								// width; \tr also draws the right edge down by wordWidth, which
								// layout sets to the row height.
								Paint aPaint = new Paint();
								aPaint.setColor(word.textColor);
								aPaint.setStrokeWidth(5);
								canvas.drawLine(word.x, word.y + posn,
										word.x + (version.bRTL ? -(int)word.fullWidth
											: (int)word.fullWidth), word.y + posn, aPaint);
								if (word.word.startsWith("\\tr"))
									canvas.drawLine(word.x + (version.bRTL ? -(int)word.fullWidth
										: (int)word.fullWidth), word.y + posn,
										word.x + (version.bRTL ? -(int)word.fullWidth
													     : (int)word.fullWidth),
											word.y + posn + word.wordWidth, aPaint);
							} else if (word.word.startsWith("\\th") || word.word.matches("\\\\tc\\d")) {
								// Cell markers draw the cell's left edge, row-height long.
								Paint aPaint = new Paint();
								aPaint.setColor(word.textColor);
								aPaint.setStrokeWidth(5);
								canvas.drawLine(word.x, word.y + posn,
										word.x, word.y + posn + word.wordWidth, aPaint);
							}
						} else if (bGenerateVsNbr && !inHeading) {
							String span = "";
							// The chapter number is drawn only at the start of a chapter, and not
							// for chapter 0.
							if (verse.firstInChap && verse.ch != 0 && version.bIncludeChapterNumbers)
								span = "" + getCVNumber(verse.ch, 0);
							if (!"".equals(span)) {
								float chapWidth = textStyle.getPaint(5).measureText(span, 0, span.length());
								canvas.drawText(span,x - (version.bRTL ? chapWidth : 0), word.y + posn,
										textStyle.getPaint(5));
								// x moves past the number so the verse number follows it, to the
								// left for right-to-left text.
								x += version.bRTL ? -chapWidth - chNbrGap : chapWidth + chNbrGap;
							}
							if (verse.vs != 0)
								span = getCVNumber(verse.vs, verse.range);
							else
								span = "";
							float verseWidth =
							 textStyle.getPaint(6).measureText(span, 0, span.length());
							/*
							Optionally draw the verse number
							*/
							if (verse.firstWd != verse.lastWd && verse.vs != 0 && version.bIncludeVerseNumbers) {
								Paint paint;
								paint = textStyle.getPaint(6);
								// Verse number colour: a tagged verse first, then a verse with an
								// audio position while positions are being set, else the normal
								// paint.
								if (bTag)
									paint = textStyle.getPaint(7);
								else if (verse.mp3Posn != 0 && BART.bSettingPositions)
									paint = textStyle.getPaint(8);
								// The verse number is raised by 7 pixels at scale 1, scaling with
								// the text.
								canvas.drawText(span, x - (version.bRTL ? verseWidth : 0), word.y + posn - 7 * mScaleFactor, paint);
								x += version.bRTL ? -verseWidth - vsNbrGap : verseWidth + vsNbrGap;
							}
							bGenerateVsNbr = false;
						}
						if (word.hdrWords != null && word.hdrWords.length != 0) {
							// display all eventual headings associated with this word
							if (BART.bDebugInfo)
								BART.debug(BART.class.getName() + " doDraw", "Displaying header", Level.INFO);
							for (HeadingWord hdrWord : word.hdrWords) {
								// Heading words of those three title types are not drawn here.
								if (hdrWord == null || hdrWord.titleType == 16 ||
								                       hdrWord.titleType == 17 || hdrWord.titleType == 39)
									continue;
								if (interDisplay.bDisplayIntroductions ||
								   !TextStyle.isIntroHeader(hdrWord.titleType)) {
									if (BART.bDebugWords)
										BART.debug(BART.class.getName() + " doDraw", "Displaying header word " + hdrWord.word + " titleType=" + hdrWord.titleType +
												" x=" + hdrWord.x + " y=" + hdrWord.y, Level.INFO);
									displayHeaderWord(canvas, posn, hdrWord);
								}
							}
						}
						// Intro text, in chapter or verse 0, is hidden unless introductions are
						// shown.
						if (interDisplay.bDisplayIntroductions || verse.vs != 0) {
							if (word.word != null && !word.word.startsWith("\\")) {
								boolean bHlite = false;
								// Each marked word restarts the count at the phrase length, and
								// words are highlighted while the count is above 0. Example: a
								// phrase of 3 words marked at word 4 highlights words 4, 5 and 6.
								if (bLine) {
									if (BART.wordHiliteMap.containsKey(top <<8 | xw - verse.firstWd))
										phraseWordsLeft = BART.searchNbrWordsInPhrase;
									bHlite = (phraseWordsLeft > 0);
									phraseWordsLeft--;
								}
								if (BART.bDebugWords)
									BART.debug(BART.class.getName() + " doDraw", "Displaying word " + word.word + " x=" + word.x + " y=" + word.y, Level.INFO);
								// displayWord returns true once a word lies below the view, which
								// ends this verse.
								if (displayWord(canvas, top, xw, posn, height, bHlite, xw == selectedWord, verse.lastWd))
									break;
							}
						}
					}
					// The local verseHeight shadows the field here and is this verse's laid-out
					// height.
					posn += verseHeight;
				}
				if (BART.bDebugInfo)
					BART.debug(BART.class.getName() + " doDraw", "Exiting doDraw " + (System.currentTimeMillis() - t0) +
					      "ms word hits=" + version.wordCacheHits + " word misses=" + version.wordCacheMisses +
							" verse hits=" + version.verseCacheHits + " verse misses=" + version.verseCacheMisses, Level.INFO);
				return;
			} else {
				// Without height tables drawing stops: rebuildingFiles blocks further draws until
				// it is cleared.
				BART.msg("Not able to load fonts");
				rebuildingFiles = true;
			}
				return;
		} else
			BART.trace(method, "rebuilding files; exiting doDraw");
	}
    
    /**
     * Draws one word at baseline y + word.y with its highlight, background colour, style, footnote
     * markers, note marker and interlinear rows. It returns true only for a word below maxY plus
     * one line, which tells the caller to stop; words above the view and invisible direction marks
     * return false so the caller goes on. The chapter argument is the verse index passed to the
     * word cache, and bOshNote marks the selected word.
     */
    public boolean displayWord(Canvas canvas, int chapter, int wordInx, final int y, final int maxY, boolean bTarget, boolean bOshNote, int lastWordIndex) {
        Word word;
    	word = version.getWordFromCache(wordInx,chapter);
    	if (y + word.y > maxY + wordLineHeight) return true;
    	if (y + word.y + totalLineHeight < 0) return false; // Word is above visible space. Don't draw, but continue until we get something we can see
    	// With footnote markers placed before the word, the word shifts by one marker plus one
    	// space per footnote. Example: marker width 6, space 4 and two footnotes shift it by 20.
    	int fnMarkerWidth0 = 0;
        if (word.nbrFootnotes > 0 && BART.bFootnoteMarkerBefore) {
        	fnMarkerWidth0 = (fnMarkerWidth + interWordSpace) * word.nbrFootnotes;
        }

        if (word.directionMark != 0 && word.directionMark != Word.DUMMY_WORD) return false; // If this word is an invisible direction marker, skip it. Words marked DUMMY_WORD are still drawn.
		if (BART.bDrawBoxesAroundWords) {
			Paint rectPaint = new Paint();
			int top = y + word.y - wordLineHeight * 3/4;
			Rect rect;
			if (version.bRTL) {
				rect = new Rect(word.x - fnMarkerWidth0 - word.fullWidth, top, word.x - fnMarkerWidth0, top + totalLineHeight);
			} else {
				rect = new Rect(word.x + fnMarkerWidth0, top, word.x + fnMarkerWidth0 + word.fullWidth, top + totalLineHeight);
			}
			rectPaint.setColor(Color.BLACK);
			canvas.drawRect(rect,rectPaint);
			Rect rect2 = new Rect(rect.left+1, rect.top+1, rect.right-1, rect.bottom-1);
			rectPaint.setColor(Color.WHITE);
			canvas.drawRect(rect2,rectPaint);
		}
        // The highlight box starts three quarters of a line above the baseline. When the next word
        // on the same line has the same colour it reaches one inter-word space further toward that
        // word, so adjacent highlights join with no gap.
        int highlightColor = getHighlight(wordInx,chapter);
        if (highlightColor != Color.TRANSPARENT) {
	        Paint rectPaint = new Paint();
	        int top = y + word.y - wordLineHeight * 3 / 4;
	    	int wordWidth = word.fullWidth != 0 ? word.fullWidth : word.wordWidth;
	        int left = version.bRTL ? word.x - wordWidth : word.x;
	    	int right = version.bRTL ? word.x : word.x + fnMarkerWidth0 + wordWidth;

	    	Word nextWord = version.getWordFromCache(wordInx+1,chapter);
	    	if (wordInx < lastWordIndex && 
	    			(getHighlight(wordInx+1,chapter) == highlightColor || highlightColor == nextWord.textBGColor) && nextWord.y == word.y) {
	    		// A next word to the left of this one means right-to-left flow, so the gap to fill
	    		// is on the left.
	    		if (nextWord.x < word.x) {
	    			left -= interWordSpace;
	    		} else {
	    			right += interWordSpace;
	    		}
	    	}
	        Rect rect = new Rect(left, top, right, top + wordLineHeight);     
	    	rectPaint.setColor(highlightColor);
	        canvas.drawRect(rect,rectPaint);
        }
        // A background colour set by a colour marker is drawn the same way as a highlight and
        // joins the next word in the same manner.
        if (word.textBGColor != Color.TRANSPARENT) {
            highlightColor = word.textBGColor;
	        Paint rectPaint = new Paint();
	        int top = y + word.y - wordLineHeight * 3 / 4;
	    	int wordWidth = word.fullWidth != 0 ? word.fullWidth : word.wordWidth;
	        int left = version.bRTL ? word.x - wordWidth : word.x;
	    	int right = version.bRTL ? word.x : word.x + fnMarkerWidth0 + wordWidth;

	    	Word nextWord = version.getWordFromCache(wordInx+1,chapter);
	    	if (wordInx < lastWordIndex && 
	    			(getHighlight(wordInx+1,chapter) == highlightColor || word.textBGColor == nextWord.textBGColor) && nextWord.y == word.y) {
	    		if (nextWord.x < word.x) {
	    			left -= interWordSpace;
	    		} else {
	    			right += interWordSpace;
	    		}
	    	}
	        Rect rect = new Rect(left, top, right, top + wordLineHeight);     
	    	rectPaint.setColor(word.textBGColor);
	        canvas.drawRect(rect,rectPaint);
        }
        Paint paint = textStyle.getPaint(word.paintInx);
    	if (bOshNote) {
    		BART.debug("","",Level.INFO);
    	}
        // The Paint comes from textStyle and is shared by every word using the same paintInx.
        // Bold, skew, underline and small caps are therefore set on every call so one word's style
        // never leaks into the next.
        paint.setFakeBoldText(word.bold);
        if (word.italics) paint.setTextSkewX(version.bRTL ? 0.25f : -0.25f);
        else paint.setTextSkewX(0);
        paint.setUnderlineText(word.underline);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	paint.setFontFeatureSettings(word.smallcaps ? "smcp" : null);
        }
        int prevColor = paint.getColor(); // Store the standard color so we can reset it later
        // Colour order: selected word first, then search target, then black for white text on a
        // highlight, else the word's own colour.
        paint.setColor(bOshNote ? Theme.colorTextSelected : (bTarget ? Theme.colorSearchTarget : ((highlightColor != Color.TRANSPARENT && word.textColor == Color.WHITE) ? Color.BLACK : word.textColor)));
        if (word.directionMark == 0 && !word.word.startsWith("\\")) {
	        if (version.bDisplayGlyphs) {
	        	float textSize = paint.getTextSize();
	            // Glyph offsets use 72 units per text size. Example: text size 36 gives scale 0.5,
	            // so an offset of 100 lands 50 pixels along.
	            float scale = textSize/72;
	            float glyphScalef = textSize/textStyle.getPaint(0).getTextSize();   // Scale for glyphs in subscripts is based on size of glyphs in main body of text,
	                                                                                // because text characters for subscripts may be smaller than regular text
	            int wordLeft;
				// For right-to-left text the word's left edge is its anchor less the glyph width
				// scaled from body size.
				if (version.bRTL) wordLeft = word.x - (int)(word.wordWidth * glyphScalef) - fnMarkerWidth0;
				else wordLeft = word.x + fnMarkerWidth0;
	        	// A version drawn by glyphs with no glyph data for this word shows an alert and
	        	// skips the word.
	        	if (word.wordGlyph == null) {
	        		BART.alert(BART.appName,"Encountered problem with version " + version + " displaying word " + wordInx + ". Please download a new copy.");
	        		return false;
	        	}
		        for (int glyphInx = 0; glyphInx < word.wordGlyph.length; glyphInx++) {
		        	// Each glyph code is OR-ed with 0xF000 to pick the character drawn from the
		        	// font.
		        	glyphCh[0] = (char)(0xF000 | word.wordGlyph[glyphInx]);
		        	canvas.drawText(glyphCh,0,1,wordLeft+word.wordGlyphX[glyphInx]*scale,y+word.y+word.wordGlyphY[glyphInx]*scale, paint);
		        }       
	        } else {
	        	float origTextSize = paint.getTextSize();
	        	// Small caps are drawn at 80% size, upper-cased, with former lower-case letters
	        	// shrunk again by the span; the size is then restored because the Paint is shared.
	        	if (word.smallcaps) {
	        		paint.setTextSize(origTextSize*.8f);
	        	}
	            canvas.drawText(word.smallcaps ? getSmallCapsString(word.word).toString() : word.word, word.x + fnMarkerWidth0, y+word.y, paint);
	        	if (word.smallcaps) {
	        		paint.setTextSize(origTextSize);
	        	}
	        }
        }
        paint.setColor(prevColor);
        // Footnote markers go either in the space reserved before the word or after its fullWidth,
        // one marker plus one space apart, raised by footnoteRaiseAmt times the scale.
        if (word.nbrFootnotes > 0) {
            if (BART.bFootnoteMarkerBefore) {
                for (int i = 0; i < word.nbrFootnotes; i++) {
                    if (version.bRTL) {
                        canvas.drawText("*", word.x - fnMarkerWidth - (fnMarkerWidth + interWordSpace) * i, y+word.y - (BART.footnoteRaiseAmt * mScaleFactor), textStyle.getPaint(6));
                    } else {
                        canvas.drawText("*", word.x + (fnMarkerWidth + interWordSpace) * i, y+word.y - (BART.footnoteRaiseAmt * mScaleFactor),textStyle.getPaint(6));
                    }
                }
            } else {
                for (int i = 0; i < word.nbrFootnotes; i++) {
                    if (version.bRTL) {
                        canvas.drawText("*", word.x - word.fullWidth - fnMarkerWidth - interWordSpace - (fnMarkerWidth + interWordSpace) * i, y+word.y - (BART.footnoteRaiseAmt * mScaleFactor), textStyle.getPaint(6));
                    } else {
                        canvas.drawText("*", word.x + word.fullWidth + interWordSpace + (fnMarkerWidth + interWordSpace) * i, y+word.y - (BART.footnoteRaiseAmt * mScaleFactor), textStyle.getPaint(6));
                    }
                }                    	
            }
        }
        
        // A note marker follows the last word of a verse that has a note, past any footnote
        // markers, for versions with references and with notes enabled.
        if (!version.bBook && !BART.bReducedMenu && BART.bNotes && wordInx == lastWordIndex - 1 && Notes.hasNote(version.getRefFromVerse(chapter))) {
	        if (version.bRTL) {
	            canvas.drawText("\u06DE", word.x - word.wordWidth - fnMarkerWidth - interWordSpace/2.0f - interWordSpace - (word.nbrFootnotes > 0 ? ((fnMarkerWidth + interWordSpace) * word.nbrFootnotes) : 0), y + word.y, textStyle.getPaint(6));       	                		
	        	
	        } else {
	        	canvas.drawText("\u06DE",word.x + word.wordWidth + interWordSpace/2.0f + (fnMarkerWidth + interWordSpace) * word.nbrFootnotes ,y + word.y, textStyle.getPaint(6));
	        	
	        }
        }
		// Interlinear rows stack below the word, starting three quarters of a line under the
		// baseline, each adding its height only when shown, in this order: translit, gloss,
		// strongs, parse, wordRoot. setVerseHeights reserves the same rows, and right-to-left rows
		// end at word.x.
		if (version.bHasGloss && interDisplay.bDisplayInterlinear) {
	    	int wordTop = word.y + wordLineHeight * 3 / 4 - ("NooriAndroid.ttf".equals(version.fontFileName) ? (int)(textStyle.getPaint(2).getTextSize()/3) : 0); // Nastaliq fonts drop down lower than normal
	    	if (version.bFullParsing && interDisplay.bDisplayTranslit) {
	    		canvas.drawText(word.translit,version.bRTL ? word.x - word.translitWidth : (int)word.x, y + wordTop, textStyle.getPaint(9));
				wordTop += translitLineHeight;
	    	}
	        if (interDisplay.bDisplayGloss) {
	        	
        		int glossStart = version.bRTL ? word.x - word.glossWidth : (int)word.x;
	        	
	        	canvas.drawText(word.gloss, glossStart, y + wordTop + ((version.version.equals("HEB") && version.glosLang.equals("Urdu")) ? glossLineHeight * .2f : 0) -
	        		(version.fontFileName.startsWith("AwamiNastaliq") ? (int)(glossLineHeight*.8f) : 0), textStyle.getPaint(2));
		    	wordTop += glossLineHeight;
	        }
	    	if (version.bFullParsing && interDisplay.bDisplayStrongs) {
	    		canvas.drawText(word.strongs, version.bRTL ? word.x - word.strongsWidth : (int)word.x, y + wordTop, textStyle.getPaint(10));
				wordTop += strongsLineHeight;
			}
	    	if (version.bFullParsing && interDisplay.bDisplayParse) {
	    		canvas.drawText(word.parse, version.bRTL ? word.x - word.parseWidth : (int)word.x, y + wordTop, textStyle.getPaint(11));
				wordTop += parseLineHeight;
			}
	    	if (version.bFullParsing && interDisplay.bDisplayWordRoot) {
	    		canvas.drawText(word.wordRoot, version.bRTL ? word.x - word.wordRootWidth : (int)word.x, y + wordTop + wordRootLineHeight/8.0f, textStyle.getPaint(12));
			}       
		}
		return false;
    }
    
	// Returns the highlight color of a word for the current color theme.
	public int getHighlight(int wordIndex, int chapter) {
		Word wd = version.getWordFromCache(wordIndex,chapter);
		// The stored byte indexes the palette directly, so it must be in the range 0 to 6.
		if (Theme.colorTheme.equals("Black")) return hilightColorsBlack[wd.highlight];
		return hilightColors[wd.highlight];
	}
	
    /**
     * Writes one highlight byte per word to the version's highlighter file, at an offset equal to
     * the word index, from the selected word if there is one to wordInx in either order, and
     * copies each value into the cached Word. Example: selected word 120 and wordInx 115 write
     * offsets 115 to 120, six words. The verse argument is only used for cache lookups.
     */
    public void setHighlight(int wordInx, int verse, int color) {
    	int firstWordInx; // We need this in case the user starts at the end of a range
    	
    	try {
    		if (version.highlightFile == null) {
    			version.highlightFile = BART.openRandom(BART.root, version.version + "Highlighter", "rw");
    			if (version.highlightFile == null) {
    				BART.debug("Error: Can't open highlighter file for " + version.version);
    				BART.msg("Error: Can't open highlighter file for " + version.version);
    				return;
    			}
    		} else {
	    		try { // Test if we can write to the highlighter file; if not, it was opened read-only. Need to reopen as read-write
	    	    	// The probe writes byte 0 back with its own value, so a successful probe
	    	    	// leaves the file unchanged.
	    	    	version.highlightFile.seek(0);
	    			byte dummy1 = version.highlightFile.readByte();
	    	    	version.highlightFile.seek(0);
	    			version.highlightFile.writeByte(dummy1);
	    		} catch (IOException ex) {
	    			RandomAccessFile newFile = BART.openRandom(BART.root, version.version + "Highlighter", "rw");
	    			if (newFile == null) {
	    				BART.debug("Error: Can't open highlighter file for " + version.version);
	    				BART.msg("Error: Can't open highlighter file for " + version.version);
	    				return;
	    			}
	    			
	    			// Copy the current contents into the read-write file
	    	    	byte buf[] = new byte[1000];
	    	    	// The old contents are copied 1000 bytes at a time until read returns no more
	    	    	// data, then the read-write handle replaces the old one.
	    	    	version.highlightFile.seek(0);
	    	    	newFile.seek(0);
	    	    	int nbrBytes = 0;
	    	    	
	    	    	nbrBytes = version.highlightFile.read(buf);
	    	    	while (nbrBytes > 0) {
	    	    		newFile.write(buf, 0, nbrBytes);
	    	    		nbrBytes = version.highlightFile.read(buf);
	    	    	}
	    	    	version.highlightFile.close();
	    	    	
	    	    	version.highlightFile = newFile;
	    		}
    		}
			
    	    firstWordInx = selectedWord >= 0 ? selectedWord : wordInx;
			int endWordInx;
    	    if (selectedWord >= 0) {
				if (wordInx < selectedWord) {
				    endWordInx = selectedWord;
				    firstWordInx = wordInx;
				} else {
				    endWordInx = wordInx;
				}
			} else {
				endWordInx = wordInx;
			}
			int nbrWords = endWordInx - firstWordInx + 1;
			// The file offset is the word index, one byte per word.
			version.highlightFile.seek(firstWordInx);
			for (int i = 0; i < nbrWords; i++) {
				version.highlightFile.writeByte(color);
				version.getWordFromCache(firstWordInx + i,verse).highlight = (byte)color;
			}
	   		BART.msg("Highlighter " + (color == 0 ? "removed" : "set to " + hilightColorNames[color]));
	   		
			MainView mvOther;
    		// In split layout the other view, when it shows the same version, holds stale cached
    		// words, so its word cache is emptied and it redraws.
    		if (BART.bSplitLayout) {
    			mvOther = bMainWindow ? BART.mainViewLower : BART.mainView;
    			if (mvOther.version.version.equals(version.version)) {
	    			Word.flushWordCache(mvOther.version);
	    			mvOther.reDraw();
    			}
    		}
    		
    	} catch (IOException ioex) {
    		BART.msg("Failed to save highlight: " + ioex);
    		BART.debug("setHighlight","IOException: " + ioex,Level.WARNING);
    	}
    	// The view redraws whether or not the write succeeded.
    	reDraw();
    }
   
	/**
	 * Draws one heading word at y + hw.y with the title paint for its type, at paint index 13 plus
	 * titleType.
	 */
	public void displayHeaderWord(Canvas canvas, final int y, HeadingWord hw) {
		int size = (int) textStyle.getTitleFontSize(hw.titleType);
		Paint paint = textStyle.getPaint(13 + hw.titleType);
        if (version.bDisplayGlyphs) {
        	if (hw.wordGlyph != null) {
	            // Glyph offsets are in units of 1/72 of the title size times the scale. Example:
	            // size 18 at scale 1.5 gives 27/72 = 0.375.
	            float scale = size * mScaleFactor / 72;
	            int start = version.bRTL ? hw.x - hw.wordWidth : (int)hw.x;
	            for (int glyphInx = 0; glyphInx < hw.wordGlyph.length; glyphInx++) {
	            	// Glyph code 3 is not drawn.
	            	if (hw.wordGlyph[glyphInx] == 3) continue;
	            	glyphCh[0] = (char)(0xF000 | hw.wordGlyph[glyphInx]);
		            canvas.drawText(glyphCh,0,1,start+hw.wordGlyphX[glyphInx]*scale,y+hw.y+hw.wordGlyphY[glyphInx]*scale, paint);
	            }
				if (version.bHasGloss && interDisplay.bDisplayInterlinear && interDisplay.bDisplayGloss && !version.bFullParsing) {
				    canvas.drawText(hw.gloss, version.bRTL ? hw.x - hw.glossWidth : (int)hw.x, hw.y+y + textStyle.getTitleLineHeight(hw.titleType)/2.0f, textStyle.getPaint(2));				
				}
        	}
        } else { 
        	if (hw.word == null) {
        		canvas.drawText("null word in heading",0,y,paint);
        	} else {
        		canvas.drawText(hw.word, hw.x, hw.y+y, paint);
        	}
			if (version.bHasGloss && interDisplay.bDisplayInterlinear && interDisplay.bDisplayGloss && !"GNT".equals(version.version) && !"HEB".equals(version.version)) { 
				canvas.drawText(hw.gloss, hw.x, hw.y+y+textStyle.getTitleLineHeight(hw.titleType),textStyle.getPaint(2));				
			}
        }             
	}
    /**
     * Sets every verse to one line of the current height and rebuilds the book sums and
     * totalHeight from that; real heights replace these as verses are laid out. Each interlinear
     * row height is 0 unless interlinear display and that row are on and the version supports it.
     * Word and verse caches are flushed so stale positions get recomputed.
     */
    void setVerseHeights() {
       if (BART.bDebugInfo) BART.debug(BART.class.getName() + " setVerseHeights", "Resetting verse heights", Level.INFO);
       bookHeight = new int[version.nbrBooks + 1];      // initialize book heights
       verseHeight = new int[version.nbrVerses + 1];    // initialize verse heights
       wordLineHeight = textStyle.getLineHeight(0);
       // scale down the Noori text font in interlinear display with gloss
       if(version.bHasGloss && interDisplay.bDisplayInterlinear && interDisplay.bDisplayGloss) {
            // The main line drops to three quarters height for the Noori font while glosses are
            // shown.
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
            // chapToVerse[bookToChap[b]] is the first verse index of book b, so this moves book on
            // while k has reached the next book's first verse. Running past the last book shows an
            // alert and exits the app.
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
        version.flushWordCache();
        version.flushVerseCache();
        changedFontSize = false;
    }

	/**
	 * Formats a number; a negative second argument makes a range that ends at the first number.
	 * Example: (12, -2) gives 10-12 left to right and 12-10 right to left. Zero or positive gives
	 * the number alone.
	 */
	public String getCVNumber(int chap, int verse) {	// uses two numbers
		return (""
                + (version.bRTL ? (nbrToCorrectFormat(chap, version))
                + (verse < 0 ? ("-" + (nbrToCorrectFormat(chap + verse, version))) : "")
                :
                (verse < 0 ? (nbrToCorrectFormat(chap + verse, version)) + "-" : "")
                + (nbrToCorrectFormat(chap, version)))
                + ("")
        );
	}
    /**
     * Builds the digits from least significant up, taking each one from the ten-character table
     * selected by the version's verseNumbering; English book names force plain digits. Example:
     * 305 becomes table[3], table[0], table[5], and 0 becomes table[0].
     */
    public static String nbrToCorrectFormat(int nbr, Version vers) {
        if(BART.bDisplayEnglishBookNames) return ""+nbr;

        if("Perso-Arabic".equals(vers.verseNumbering))
        {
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
        // If the version lacks the reference and is HEB or GNT, and the book is a Bible book, this
        // view switches to the other of those two when it is installed; otherwise it returns false
        // and changes nothing.
        if(version.getVerseFromRef(bookStr, chap, vers) < 0)
        {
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
        // The reference becomes the target for the next doDraw, at the very start of the verse.
        curBookStr = bookStr;
        curChap = chap;
        curVerse = vers;
        setVerse = true;
        percentExtraHeight = 0;

        return true;
    }
	/**
	 * Applies a scroll delta, then lays out and clamps. A positive dy raises the translation
	 * toward 0, the start of the text; deltas over 2000 return at once after the move has been
	 * applied.
	 */
	public void onMove(float dx, float dy) {
        // postTranslate changes the translation before the tables are checked, so the move stands
        // even when the method then returns.
        translate.postTranslate(dx, dy);
        if(bookHeight == null || verseHeight == null)
        {
            rebuildingFiles = true;
            return;
        }
 
        float[] values = new float[12];
        translate.getValues(values);
        if(dy > 0) {   // move up (forward in text)
        	if( dy > 2000) {
        		if(BART.bDebugInfo) BART.debug(BART.class.getName() + " onMove", "***** Error: onMove dy > 2000", Level.SEVERE);
        		return;
        	}
        	// firstVerse is the verse now at the top and oldyoffset how far the top is into it,
        	// kept so the same point can be restored after layout.
        	int firstVerse = getVsAtPosn((int)-values[5]);
            int oldyoffset = -(int) values[5] - getPosnOfVerse(firstVerse);
        	int newTop = getVsAtPosn((int)(dy - values[5]));
            // Lays out the verses revealed by the move, walking back from the verse at the old top
            // until their heights cover dy. Example: heights 100 then 80 take dy 150 to 50 and
            // then to -30, so two verses are laid out.
            for( ; newTop >= 0 && dy > 0; newTop--) {
            	dy -= getVerseWordPosns(newTop, 0);
            }
            // Re-anchors to the same point in firstVerse, since layout may have changed heights
            // above it; a result above 0 is held at the start of the text.
            values[5] = -getPosnOfVerse(firstVerse) - oldyoffset;
            if(values[5] > 0) {	 // moved past beginning
            	if(BART.bDebugInfo) BART.debug(BART.class.getName() + " onMove", "Move past beginning, resetting", Level.INFO);
            	values[5] = 0;
            }
        } else {     // move down (backward in text)
        	// A negative dy is clamped at the end of the text, with the same floor doDraw uses;
        	// verses are laid out later by doDraw.
        	if(values[5] < - totalHeight + getHeight() - 10 - marginTopBottom*2 ) {
        		if(BART.bDebugInfo) BART.debug(BART.class.getName() + " onMove", "Move past end, resetting", Level.INFO);
        		values[5] = - totalHeight + getHeight() - 10 - marginTopBottom*2 ;  // allow some space from end
        	}
        }
        translate.setValues(values);
		if(BART.bDebugInfo) BART.debug(BART.class.getName() + " onMove", "Calling redraw", Level.INFO);
        reDraw();
    }

	/**
	 * Starts an animated scroll of dy over duration milliseconds. Each step restores the start
	 * matrix and moves by the interpolated share of the total, so rounding and clamping do not
	 * build up. Example: at 150 of 300 ms the accelerate-decelerate curve gives 0.5, half of dy.
	 */
	public void onAnimateMove(float dx, float dy, long duration) {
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

    /**
     * Runs on the UI thread through post and posts itself again until the time share reaches 1,
     * then applies the full dy once.
     */
    private void onAnimateStep() {
		long curTime = System.currentTimeMillis();
		float percentTime = (float)(curTime - startTime) / (float)(endTime - startTime);
		float percentDistance = animateInterpolator.getInterpolation(percentTime);
		float dx = totalAnimDx * percentDistance;
		float dy = totalAnimDy * percentDistance;
		
		if(BART.bDebugInfo) BART.debug(BART.class.getName() + " onAnimateStep", "version="+version.version+" percentTime="+percentTime+" percentDistance="+percentDistance, Level.INFO);

		if(percentTime < 1.0f) {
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

    /**
     * Loads the gloss files and gloss style, then asks for a relayout at the current reference.
     * reDraw only posts the draw, so percentExtraHeight set right after the call is in place when
     * the draw runs and the position within the top verse comes back. The language is then saved
     * in the options.
     */
    public void changeGlossLanguage() {
        version.openGlossLangFiles();
        if(version.glosLang.equals("Urdu"))
            textStyle.setGlossStyle(version);
        else
            textStyle.setGlossStyle(version);
        setVerse = true;
        float temp = lastPercentExtraHeight;
        changedFontSize = true;
        reDraw();
        percentExtraHeight = temp;
        reDraw();
        BART.currentHebrewGlossLanguage = version.glosLang;
        BART.WriteOptions();
    }
	/**
	 * Moves to the next or previous name in BART.versionName with wraparound. Example: with names
	 * A, B and C, increment from C gives A and decrement from A gives C. If the current name is
	 * missing, i ends at the list length, so increment gives the first name and decrement the
	 * last.
	 */
	public void changeVersion(boolean increment) {
		int i;
        for(i = 0; i < BART.versionName.length && ! BART.versionName[i].equals(version.version); i++);
        if(increment) {
            if(i < BART.versionName.length - 1) i++;    // increment version
            else i = 0;
        }
        else {
            if(i > 0) i--;                              // decrement version
            else i = BART.versionName.length - 1;
        }
		if(i >= 0 && i < BART.versionName.length) {
			BART.debug(BART.class.getName() + " changeVersion", "version="+version.version+" going to version="+ BART.versionName[i], Level.INFO);

            // The current position is saved before the version changes.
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
        // Drops an Android.ttf suffix of 11 characters, or else the last 4 characters, to get the
        // base name. Example: NooriAndroid.ttf becomes Noori and is fetched as NooriAndroid.zip.
        fontName = fontName.endsWith("Android.ttf") ? fontName.substring(0, fontName.length() - 11) : fontName.substring(0, fontName.length() - 4);

        rebuildingFiles = true;
    	boolean nbrFound = false;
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
		// A font already queued returns above; a new one is queued, and a download starts only if
		// none is running.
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
    /**
     * Looks for the interface font in every storage root, and the last root that has it is used.
     * Returns true after queuing a download, with drawing paused; false when the font is already
     * loaded, no file name is set, or it was found.
     */
    public boolean loadInterfaceFont() {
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
                return true;
            }
        }
        return false;
    }

	/**
	 * Lays out one verse: x and y for every word, with y measured from the verse start, style
	 * fields on text words, the verse's startX and end state, and the height tables, which change
	 * by the difference in height. Returns the height. In paragraph mode a verse without its own
	 * paragraph format continues where the previous verse ended, so earlier unlaid verses are laid
	 * out first by recursion.
	 */
	int getVerseWordPosns(int vs, int nesting) {
		int tbverse = vs;
		// Without height tables layout stops and drawing is paused.
		if ((bookHeight == null) || (verseHeight == null)) {
			rebuildingFiles = true;
			return 0;
		}
		int nwidth = width;

		Verse verse = version.getVerseFromCache(vs);
		if ((verse.bk < 1) && (BART.bDebugInfo)) {
			BART.debug(BART.class.getName()+" getVerseWordPosns", "Verse "+vs+" has book of "+(int)verse.bk, Level.INFO);
		}
		// Deeper than 50 levels of recursion, one line's height is returned with no layout.
		if (nesting > 50) {
			if (BART.bDebugInfo) BART.debug(BART.class.getName()+" getVerseWordPosns","getVerseWordPosns - nesting too deep", Level.SEVERE);
			return totalLineHeight;
		}
		int x = 0;
		int y = 0;
		// A stored layout is reused unless a word of a shown verse has x 0, which forces a new
		// layout.
		if (verse.calculatedWordPositions) {
			boolean regenerate = false;
			if (interDisplay.bDisplayIntroductions || this.version.bBook || ((verse.ch != 0) || (verse.vs != 0))){
				for (int wd = verse.firstWd; wd < verse.lastWd; wd++) {
					Word w2 = version.getWordFromCache(wd, vs);
					if (w2.x == 0){
						if (BART.bDebugInfo) BART.debug(BART.class.getName()+" getVerseWordPosns","***** Error: getVerseWordPosns word "+wd+" has zero x value", Level.INFO);
						regenerate = true;
						break;
					}
				}
			}
			if (!regenerate)
				return verseHeight[vs];
		}
		BART.trace("getVerseWordPosns", "vs="+vs+" nesting="+nesting+" canvasWidth="+width + " calc="+verse.calculatedWordPositions);
		if (BART.bDebugInfo) {
			BART.debug(BART.class.getName()+" getVerseWordPosns",
					"Calculating verse word positions for vs "+vs+" "+
							version.book[verse.bk-1]+" "+(int)verse.ch+":"+(int)verse.vs+
							" nesting "+nesting+" cwp "+verse.calculatedWordPositions, Level.INFO);
		}
		// An empty verse keeps height 0 and is only marked as laid out.
		if (verse.firstWd != verse.lastWd) {
			if (verse.firstInBook){
				y += gapBeforeBookTitle;
				if (BART.bDisplayEnglishBookNames)
					y += textStyle.getLineHeight(4);
			}

			Word word = version.getWordFromCache(verse.firstWd, vs);
			String chNumber = getCVNumber(verse.vs, verse.range);
			int vsNbrWidth = 0, chNbrWidth = 0;
			// Room before the first word for the verse number and, at a chapter start, the chapter
			// number, each with its gap; both go back to 0 once the first word has used them.
			if ((verse.vs != 0) && (version.bIncludeChapterNumbers || version.bIncludeVerseNumbers)){
				if (version.bIncludeVerseNumbers) vsNbrWidth = (int)textStyle.getPaint(6).measureText(chNumber,0,chNumber.length()) + vsNbrGap;
				if (version.bIncludeChapterNumbers && verse.firstInChap){
					String cNumber = getCVNumber(verse.ch, 0);
					chNbrWidth = (int)textStyle.getPaint(5).measureText(cNumber,0,cNumber.length()) + chNbrGap;
				}
			}
			if (version.bRTL)
				x = nwidth - RTLMargin - TextStyle.getIndent(version, word.format, true, mScaleFactor);
			else
				x = margin + TextStyle.getIndent(version, word.format, true, mScaleFactor);

			int nextIndent = x;
			int justification = 1;
			// format 0 or below means the verse does not open a paragraph. In paragraph mode it
			// takes x, next-line indent and justification from where the previous verse ended.
			if (word.format <= 0) {
				if ((interDisplay.bDisplayParagraphs) && (vs > 0)) {
					//	Paragraph mode - get margins, etc from same parag at previous verse
					Verse prevVerse = version.getVerseFromCache(vs-1);
					if (BART.bDebugInfo) BART.debug(BART.class.getName()+" getVerseWordPosns", "Verse "+vs+" nesting="+nesting+" prev verse "+
							(vs-1)+ " calculatedWordPositions="+prevVerse.calculatedWordPositions, Level.INFO);
					// With no layout for the previous verse, search back to one that has a layout
					// or opens a paragraph, then lay out forward from there so each verse's end
					// state feeds the next.
					if (!prevVerse.calculatedWordPositions) {
						if (BART.bDebugInfo && (nesting > 0)) BART.debug(BART.class.getName()+" getVerseWordPosns", "***** Error: nesting problem for vs "+vs, Level.SEVERE);
						int checkVerse = vs-1 + verse.range;
						prevVerse = version.getVerseFromCache(checkVerse);
						if (BART.bDebugInfo) BART.debug(BART.class.getName()+" getVerseWordPosns", "Searching backwards for formatting vs "+
								checkVerse+" "+version.getRefFromVerse(checkVerse), Level.INFO);
						while ((checkVerse > 0) && (version.getWordFromCache(prevVerse.firstWd, checkVerse).format <= 0) && (!prevVerse.calculatedWordPositions)) {
							if (prevVerse.range != 0)
								checkVerse += prevVerse.range-1;
							else
								checkVerse--;
							if (BART.bDebugInfo) BART.debug(BART.class.getName()+" getVerseWordPosns", "Searching backwards for formatting vs "+
									checkVerse+" "+version.getRefFromVerse(checkVerse), Level.INFO);
							prevVerse = version.getVerseFromCache(checkVerse);
						}
						if (BART.bDebugInfo) BART.debug(BART.class.getName()+" getVerseWordPosns", "Calculating verse posns from "+checkVerse+" to "+(vs-1), Level.INFO);
						while (checkVerse < vs) {
							if (BART.bDebugInfo) BART.debug(BART.class.getName()+" getVerseWordPosns", "Calculating formatting for vs "+checkVerse+" "+version.getRefFromVerse(checkVerse), Level.INFO);
							getVerseWordPosns(checkVerse, nesting+1);
							checkVerse++;
							prevVerse = version.getVerseFromCache(checkVerse);
							if (prevVerse.range > 0)
								checkVerse += prevVerse.range;
						}
						prevVerse = version.getVerseFromCache(vs-1+verse.range);
					}
					// The end state of the previous verse becomes this verse's starting state.
					x = prevVerse.endX;
					nextIndent = prevVerse.endNextIndent;
					justification = prevVerse.endJustification;
				}
			} else{
				if (version.bRTL)
					x = nwidth - RTLMargin - TextStyle.getIndent(version, word.format, true, mScaleFactor);
				else
					x = margin + TextStyle.getIndent(version, word.format, true, mScaleFactor);
				if (version.bRTL)
					nextIndent = nwidth-RTLMargin - TextStyle.getIndent(version, word.format, false, mScaleFactor);
				else
					nextIndent = margin + TextStyle.getIndent(version, word.format, false, mScaleFactor);
				justification = TextStyle.getJustification(version, word.format);
			}
			boolean justify = interDisplay.bDisplayJustify;
			int colorText = Theme.colorText;

			//	State restored at the end of a heading
			int savedWordLineHeight = wordLineHeight;
			int savedGlossLineHeight = glossLineHeight;
			int savedTotalLineHeight = totalLineHeight;
			int savedX = x;
			int savedNextIndent = nextIndent;
			int savedJustification = justification;

			int refWidth = 0;
			int nextRowY = 0;
			boolean inTable = false;
			if (verse.verseStartsInTable) {
				//	Verse continues a table - take the position from the enclosing cell
				inTable = true;
				for (int prevWd = verse.firstWd-1; prevWd > 0; prevWd--) {
					Word cell = version.getWordFromCache(prevWd, vs);
					if (cell.word.startsWith("\\stbl") || cell.word.startsWith("\\tr"))
						break;
					if (cell.word.startsWith("\\th") || cell.word.matches("\\\\tc\\d")) {
						// Text starts one margin inside the cell, refWidth keeps wrapped lines
						// inside it, and y restarts at 0 for the row.
						x = cell.x + (version.bRTL ? -margin : margin);
						BART.debug(BART.class.getName()+" getVerseWordPosns", "get word["+verse.firstWd+"]="+cell.word+" x="+(int)cell.x+
								" y="+cell.y+" width="+(int)cell.fullWidth, Level.INFO);
						if (version.bRTL)
							refWidth = cell.x + cell.fullWidth;
						else
							refWidth = nwidth - cell.x - cell.fullWidth;
						nextRowY = -margin;
						nextIndent = x;
						y = 0;
						break;
					}
				}
			}
			if (BART.bDebugInfo) BART.debug(BART.class.getName()+" getVerseWordPosns", "working through words x="+x+", y="+y+", verse="+vs+" ref="+
					version.getRefFromVerse(vs)+" word "+verse.firstWd+" to "+verse.lastWd, Level.INFO);

			// Start x of a run in the opposite direction; justifyWord holds its first word index,
			// or -1 when no run is open.
			int xAtChangeInDirection = x;
			int color = colorText;
			int savedColor = colorText;
			int justifyWord = -1;
			// Ratio of heading text size to body text size while inside a heading; word widths
			// measured at body size are scaled by it.
			float headingScale = 1.0f;
			float savedHeadingScale = 1.0f;
			boolean headerRow = false;
			boolean inHdr = false;
			boolean bTextStart = true;
			int tableColMaxY = 0;
			boolean boldText = false, italicsText = false, underlineText = false, smallCapsText = false;
			int textBGColor = 0;
			int paintInx = 0;
			int savedPaintInx = 0;
			int savedChNbrWidth = chNbrWidth;
			int savedVsNbrWidth = vsNbrWidth;

			for (int wd = verse.firstWd; wd < verse.lastWd; wd++){
				word = version.getWordFromCache(wd, vs);
				// A paragraph format on a word after the first ends the current line, justifying
				// it if its code asks, then takes x, next-line indent and justification from that
				// format and moves down one line.
				if (((!interDisplay.bDisplayIntroductions) && (!version.bBook) && (((verse.ch == 0) || (verse.vs == 0)))) || (wd == verse.firstWd) || (word.format <= 0)) {
					//	don't justify or indent at very start of verse or book
				}
				else {  //	not first word of verse, else
					if ((justification == 10) || (justification == 11) || ((justification >= 19) && (justification <= 21))){
						if (BART.bDebugInfo) BART.debug(BART.class.getName()+" getVerseWordPosns", "Calling justify 1", Level.INFO);
						int x2 = x;
						// justify takes the space left on the line. Example: left to right, width
						// 1000, x 900, margin 10 and refWidth 0 leave 90.
						if (!version.bRTL) x2 = nwidth - x;
						justify(wd-1, vs, verse.firstWd, x2 - (margin + refWidth), justification);
					}
					if (version.bRTL)
						x = nwidth - RTLMargin - TextStyle.getIndent(version, word.format, true, mScaleFactor);
					else
						x = margin + TextStyle.getIndent(version, word.format, true, mScaleFactor);

					if (version.bRTL)
						nextIndent = nwidth-RTLMargin - TextStyle.getIndent(version, word.format, false, mScaleFactor);
					else
						nextIndent = margin + TextStyle.getIndent(version, word.format, false, mScaleFactor);
					justification = TextStyle.getJustification(version, word.format);
					if (wd != verse.firstWd) y += totalLineHeight;
				}

				// A mark for the opposite direction opens a run; the matching mark closes it, and
				// reverseWords lays the run's words out in reverse from the run start.
				if ((word.directionMark == Word.RTLM) || (word.directionMark == Word.LTRM)) {
					if (BART.bDebugInfo) BART.debug(BART.class.getName()+" getVerseWordPosns", "found "+((word.directionMark == Word.RTLM)?"RTLM":"LTRM")+" direction mark, verse="+vs+" ref="+version.getRefFromVerse(vs) + " word "+wd, Level.INFO);
					if ((version.bRTL && (word.directionMark == Word.LTRM)) || (!version.bRTL && (word.directionMark == Word.RTLM))){
						xAtChangeInDirection = x;
						justifyWord = wd;
					} else if (justifyWord < 0) {
						//	The opposite mark must have been in the previous verse
						if (BART.bDebugInfo) BART.debug(BART.class.getName()+" getVerseWordPosns", "***** found "+((word.directionMark == Word.RTLM)?"RTLM":"LTRM")+
								" direction mark but LTRM must have been in previous verse, verse="+vs+" ref="+version.getRefFromVerse(vs) + " word "+wd, Level.INFO);
					} else {
						if (BART.bDebugInfo) BART.debug(BART.class.getName()+" getVerseWordPosns", "Calling reverse words 1. x="+x+" xAtChangeInDirection="+xAtChangeInDirection, Level.INFO);
						reverseWords(justifyWord, xAtChangeInDirection, wd, vs);
						justifyWord = -1;
					}
				}
				// handleHeading lays out the heading words attached to this word and returns the y
				// below them.
				if ((word.hdrWords != null) && (word.hdrWords.length != 0))
					y = handleHeading(word, y);

				// Hidden intro text stops layout of the verse here.
				if ((!interDisplay.bDisplayIntroductions) && (!version.bBook) && (((verse.ch == 0) || (verse.vs == 0)))) break;

				// Words inside a heading are widened by the heading scale.
				short wordWidth = (short) (int) (word.wordWidth*headingScale);
				boolean isFormatting;
				//	Check if this is a formatting item
				if ((word.word !=null) && (word.word.startsWith("\\"))) {
					// Markers have no width and keep the current y, and an unplaced marker gets
					// the margin as its x.
					if (word.x == 0){
						word.x = (short)margin;
					}
					// A layout taller than 32767 pixels shows an alert and carries on.
					if (y > 32767){
						BART.alert("getVerseWordPosns", "Overflowed y position for short");
					}
					word.y = y;
					isFormatting = true;
					wordWidth = 0;
					// A plain \t marker counts as a word as wide as the base indent.
					if ("\\t".equals(word.word)){
						wordWidth = (short) (TextStyle.getIndent(version, 0, true, mScaleFactor));
						isFormatting = false;
					} else if (word.word.startsWith("\\in")) {
						Matcher m = patternIndent.matcher(word.word);
						if (m.find()) {
							int indent1 = 0, indent2;	//	first line indent, following lines indent
							if ((m.group(1) != null) && (!m.group(1).isEmpty())) {
								if (m.group(1).endsWith("%")) {
									int percent = Integer.parseInt(m.group(1).replaceAll("%$", ""));
									// A percent indent is a share of the text width divided by the
									// scale, because indents are multiplied by the scale below.
									// Example: width 1000, margins 10 each, scale 2 and 10% give
									// (980*10/100)/2 = 49, placed 98 pixels in.
									indent1 = (int)((nwidth-margin-RTLMargin)*percent/100/mScaleFactor);
								} else indent1 = Integer.parseInt(m.group(1));
							}
							if ((m.group(2) != null) && (!m.group(2).isEmpty())) {
								if (m.group(2).endsWith("%")) {
									int percent = Integer.parseInt(m.group(2).replaceAll("%$", ""));
									indent2 = (int)((nwidth-margin-RTLMargin)*percent/100/mScaleFactor);
								} else indent2 = Integer.parseInt(m.group(2));
							} else indent2 = indent1;
							//	right indent
							if ((m.group(3) != null) && (!m.group(3).isEmpty())) {
								if (m.group(3).endsWith("%")) {
									int percent = Integer.parseInt(m.group(3).replaceAll("%$", ""));
									// The right indent is in pixels: a percent of the text width,
									// or a number times the scale. It narrows every following line
									// through refWidth.
									refWidth = (nwidth-margin-RTLMargin)*percent/100;
								} else refWidth = (int)(Integer.parseInt(m.group(3))*mScaleFactor);
							} else refWidth = 0;
							// When several letters are given, later checks win, so c beats r and r
							// beats l; j only turns on full justification.
							if ((m.group(4) != null) && (!m.group(4).isEmpty())) {		//	Justification flags
								justification = 1;	//	left justified (default)
								String flags = m.group(4);
								if (flags.contains("l")) justification = 19;
								if (flags.contains("r")) justification = 21;
								if (flags.contains("c")) justification = 20;
								if (flags.contains("j")) justify = true;
							}
							if (version.bRTL)
								x = nwidth-RTLMargin - (int)(indent1*mScaleFactor);
							else
								x = margin + (int)(indent1*mScaleFactor);
							if (version.bRTL)
								nextIndent = nwidth-RTLMargin - (int)(indent2*mScaleFactor);
							else
								nextIndent = margin + (int)(indent2*mScaleFactor);
						} else if (BART.bDebugInfo) BART.debug("getVerseWordPosns","Unknown indent "+word.word+"\n", Level.WARNING);
					} else if (word.word.startsWith("\\img")) {
						// The image width is a share of the view width, or 100 by default, and the
						// bitmap comes from the version's Sound folder.
						Matcher m = patternImage.matcher(word.word);
						if (m.find()) {
							String fileName = "";
							if ((m.group(1) != null) && (!m.group(1).isEmpty())) {
								fileName = m.group(1);
							}
							int imgWidth = 100;
							if ((m.group(2) != null) && (!m.group(2).isEmpty())) {
								String imgSize = m.group(2);
								if (imgSize.endsWith("%")) {
									int percent = Integer.parseInt(imgSize.substring(0,imgSize.length()-1));
									imgWidth = percent * width / 100;
								} else
									imgWidth = Integer.parseInt(imgSize);
							}
							word.bitMap = BARTImage.getBitmap(version.version+"Sound/"+fileName, imgWidth);
						} else if (BART.bDebugInfo) BART.debug("getVerseWordPosns","Unknown indent "+word.word+"\n", Level.WARNING);
					} else{
						// Every other marker has no width and sits at the current x.
						word.x = (short) x;
						word.fullWidth = word.wordWidth = 0;
						// Closing a heading justifies its last line, moves down a line and
						// restores all the state saved when it opened.
						if (word.word.startsWith("\\h*")) {
							if (BART.bDebugInfo) BART.debug(BART.class.getName()+" getVerseWordPosns", "Calling justify 2. x="+x, Level.INFO);
							justify(wd-1, vs, verse.firstWd, version.bRTL?x - (margin + refWidth):nwidth - x - (margin + refWidth), justification);
							y += totalLineHeight;
							wordLineHeight = savedWordLineHeight;
							glossLineHeight = savedGlossLineHeight;
							totalLineHeight = savedTotalLineHeight;
							nextIndent = savedNextIndent;
							justification = savedJustification;
							vsNbrWidth = savedVsNbrWidth;
							headingScale = savedHeadingScale;
							chNbrWidth = savedChNbrWidth;
							x = savedX;
							paintInx = savedPaintInx;
							inHdr = false;
							color = savedColor;
						}	else if (word.word.startsWith("\\h")){
							// \hN opens a heading at level N: the current state is saved, then
							// indent, colour, size ratio and line height, with no gloss row, come
							// from title style N, the paint index becomes N+13 and the line is
							// centred. Example: \h2 uses paint 15.
							int hdrLvl = Integer.parseInt(word.word.substring(2));
							savedWordLineHeight = wordLineHeight;
							savedGlossLineHeight = glossLineHeight;
							savedTotalLineHeight = totalLineHeight;
							savedX = x;
							savedNextIndent = nextIndent;
							savedJustification = justification;
							savedHeadingScale = headingScale;
							savedVsNbrWidth = vsNbrWidth;
							savedChNbrWidth = chNbrWidth;
							savedPaintInx = paintInx;
							savedColor = color;
							if (version.bRTL)
								x = nwidth - RTLMargin - TextStyle.getIndent(version, hdrLvl+13, true, mScaleFactor);
							else
								x = margin + TextStyle.getIndent(version, hdrLvl+13, false, mScaleFactor);
							if (version.bRTL){
								nextIndent = nwidth - RTLMargin - TextStyle.getIndent(version, hdrLvl+13, false, mScaleFactor);
							} else
								nextIndent = margin + TextStyle.getIndent(version, hdrLvl+13, false, mScaleFactor);
							color = textStyle.getTitlePaint(hdrLvl).getColor();
							headingScale = textStyle.getTitlePaint(hdrLvl).getTextSize()/textStyle.getPaint(0).getTextSize();
							wordLineHeight = textStyle.getLineHeight(hdrLvl+13);
							glossLineHeight = 0;
							totalLineHeight = wordLineHeight + glossLineHeight;
							justification = 20;
							paintInx = hdrLvl+13;
							inHdr = true;
							vsNbrWidth = chNbrWidth = 0;
						}
						else if (word.word.startsWith("\\b"))
							boldText = (word.word.endsWith("*") == true)?false:true;
						else if (word.word.startsWith("\\i"))
							italicsText = (word.word.endsWith("*") == true)?false:true;
						else if (word.word.startsWith("\\u"))
							underlineText = (word.word.endsWith("*") == true)?false:true;
						else if ((word.word.startsWith("\\f2")) || (word.word.startsWith("\\f3"))){
							//	nothing to lay out for these markers
						}
						else if (word.word.startsWith("\\wj"))
							color = (word.word.endsWith("*") == true)?colorText:0xffff0000;
						else if (word.word.startsWith("\\sc"))
							smallCapsText = (word.word.endsWith("*") == true)?false:true;
						else if (word.word.startsWith("\\stbl")){
							// Table start. A first pass over every word up to \etbl, crossing
							// verse boundaries and marking each such verse as starting inside a
							// table, measures each column's widest row text and widest single
							// word. Column edges are then fitted to the width, and a second pass
							// stores x and width on each row and cell marker.
							BART.debug(BART.class.getName()+" getVerseWordPosns", "start table at "+version.book[verse.bk-1]+" "+(int)verse.ch+":"+(int)verse.vs, Level.INFO);
							int[] colWidth = new int[10];
							int[] colTxtLen = new int[10];
							int x1 = margin + margin;
							int firstCellWd = wd+1;
							int verseNbr2 = tbverse;
							Word tableWord = word;
							int nbrCols = 0;
							int colNbr2 = 0;
							Verse verse2 = verse;
							//	First pass: measure the widest row and the widest word of each column
							for (int wd2 = firstCellWd; !word.word.startsWith("\\etbl"); wd2++) {
								// Number widths only apply to the first word of a verse the table
								// crosses into.
								int vsNbrWidth2 = 0, chNbrWidth2 = 0;
								if (wd2 == verse2.lastWd){
									verseNbr2++;
									verse2 = version.getVerseFromCache(verseNbr2);
									verse2.verseStartsInTable = true;
									if (verse2.range > 0){
										verseNbr2 += verse2.range;
										verse2 = version.getVerseFromCache(verseNbr2);
										verse2.verseStartsInTable = true;
									}
									String chNumber2 = getCVNumber(verse2.vs, verse2.range);
									if ((verse2.vs != 0) && (version.bIncludeChapterNumbers || version.bIncludeVerseNumbers)){
										if (version.bIncludeVerseNumbers) vsNbrWidth2 = (int)textStyle.getPaint(6).measureText(chNumber2,0,chNumber2.length()) + vsNbrGap;
										if (version.bIncludeChapterNumbers && verse.firstInChap){
											String cNumber2 = getCVNumber(verse2.ch, 0);
											chNbrWidth2 = (int)textStyle.getPaint(5).measureText(cNumber2,0,cNumber2.length()) + chNbrGap;
										}
									}
								}
								word = version.getWordFromCache(wd2, verseNbr2);
								// A row or cell marker closes the running width of the column
								// before it and starts counting the next column from two margins.
								if (word.word.startsWith("\\tr")){
									colWidth[colNbr2] = Math.max(x1, colWidth[colNbr2]);
									x1 = margin + margin;
									colNbr2 = 0;
								} else if (word.word.startsWith("\\th")) {
									colWidth[colNbr2] = Math.max(x1, colWidth[colNbr2]);
									colNbr2 = Integer.parseInt(word.word.substring(3));
									nbrCols = Math.max(colNbr2, nbrCols);
									x1 = margin + margin;
								} else if (word.word.matches("\\\\tc\\d")) {
									colWidth[colNbr2] = Math.max(x1, colWidth[colNbr2]);
									colNbr2 = Integer.parseInt(word.word.substring(3));
									nbrCols = Math.max(colNbr2, nbrCols);
									x1 = margin + margin;
								} else {
									// Each word adds its scaled width and a space, less its scaled
									// advance, plus any number widths of a verse starting here.
									x1 = (int) (x1 + (word.wordWidth * headingScale +
											interWordSpace - word.advance * mScaleFactor +
											vsNbrWidth2 + chNbrWidth2));
									colTxtLen[colNbr2] = Math.max((int)(word.wordWidth * headingScale) + margin + margin, colTxtLen[colNbr2]);
								}
							}
							int totalWidth = 0;
							int minTotalWidth = 0;

							for (int cols=1; cols<=nbrCols; cols++){
								totalWidth += colWidth[cols];
								minTotalWidth += colTxtLen[cols];
							}
							int[] colX = new int[nbrCols+2];
							if (version.bRTL)
								x = nwidth - RTLMargin;
							else
								x = margin;
							colX[1] = x;
							// If the natural widths fit, each column takes its natural width. If
							// even the widest-word minimums do not fit, each takes its minimum.
							// Otherwise each gets its minimum plus spare width in proportion to
							// how much it can shrink. Example: width 1000, margins 10, natural 600
							// and 500, minimums 200 and 100: 680 spare over 800 shrinkable gives
							// 540 and 440.
							if (totalWidth > (nwidth - margin - margin)) {
								if (minTotalWidth > (nwidth - margin - margin)) {
									//	Too wide even at minimum - use the widest word of each column
									for (int cols = 1; cols <= nbrCols; cols++) {
										colX[cols + 1] = colX[cols] + (version.bRTL?-(colTxtLen[cols]):(colTxtLen[cols]));
									}
									totalWidth = minTotalWidth;
								} else {
									//	Share the spare space in proportion to how much each column can shrink
									int remainderToUse = nwidth - minTotalWidth - margin - margin;
									// remainderAvailable is above 0 here, because the natural
									// total is over the width and the minimum total is not.
									int remainderAvailable = totalWidth-minTotalWidth;
									for (int cols = 1; cols <= nbrCols; cols++) {
										int colW = colTxtLen[cols] + ((colTxtLen[cols] == colWidth[cols]) ? 0 :
												(colWidth[cols]-colTxtLen[cols])*remainderToUse/remainderAvailable);
										if (version.bRTL) colW = -colW;
										colX[cols+1] = colX[cols]+colW;
									}
									totalWidth = nwidth-margin-margin;
								}
							}
							else {
								for (int cols = 1; cols <= nbrCols; cols++) {
									colX[cols+1] = colX[cols]+(version.bRTL?-colWidth[cols]:colWidth[cols]);
								}
							}
							//	Second pass: set the position and width of each row and cell
							Word cell = version.getWordFromCache(wd, vs);
							// The second pass walks the same words from the table start, following
							// verse boundaries as the first pass did.
							Verse cellVerse = verse;
							while (!cell.word.startsWith("\\etbl")) {
								if (firstCellWd == cellVerse.lastWd){
									tbverse++;
									cellVerse = version.getVerseFromCache(tbverse-1+cellVerse.range);
									cellVerse.verseStartsInTable = true;
								}
								cell = version.getWordFromCache(firstCellWd, tbverse);
								if (cell.word.startsWith("\\tr")){
									cell.fullWidth = (short) (totalWidth);
									if (2 >= colX.length)
										BART.debug(BART.class.getName()+" getVerseWordPosns","y="+y+" tableColMaxY="+tableColMaxY, Level.INFO);
									else
										cell.x = (short) colX[1];
									cell.textColor = 0xff000000;
								} else if ((cell.word.startsWith("\\th")) || (cell.word.matches("\\\\tc\\d"))) {
									int tnbrColumns = Integer.parseInt(cell.word.substring(3));
									cell.x = (short)colX[tnbrColumns];
									cell.fullWidth = (short) (colX[tnbrColumns+1]-colX[tnbrColumns]);
									BART.debug(BART.class.getName()+" getVerseWordPosns", "set word["+firstCellWd+"]="+(int)cell.x+" "+cell.word+" width="+(int)cell.fullWidth, Level.INFO);
									cell.textColor = 0xff000000;
								}
								firstCellWd++;
							}
							cell.fullWidth = (short) (totalWidth);
							if (2 >= colX.length)
								BART.debug(BART.class.getName()+" getVerseWordPosns","y="+y+" tableColMaxY="+tableColMaxY, Level.INFO);
							else
								cell.x = (short) colX[1];
							// tableColMaxY tracks the lowest y reached in the current row,
							// starting one line plus a margin below the table start.
							tableColMaxY = y + margin + totalLineHeight;
							word = tableWord;
							inTable = true;
							headerRow = true;
						} else if (word.word.startsWith("\\tr") || word.word.startsWith("\\etbl")) {
							// A row end moves y to the bottom of the tallest cell, or to the
							// current y when that is lower and this is not the header row, then
							// writes the row height into each marker of the row just finished,
							// walking back across verses to \stbl or the previous \tr.
							BART.debug(BART.class.getName()+" getVerseWordPosns", "table row at "+version.book[verse.bk-1]+" "+(int)verse.ch+":"+(int)verse.vs, Level.INFO);
							BART.debug(BART.class.getName()+" getVerseWordPosns","y="+y+" tableColMaxY="+tableColMaxY, Level.INFO);
							if (word.word.startsWith("\\etbl")){
								word.textColor = 0xff000000;
								inTable = false;
							}
							if ((!headerRow) && (y > tableColMaxY))
								BART.debug(BART.class.getName()+" getVerseWordPosns", "tableColMaxY bumped to "+y, Level.INFO);
							else
								y = tableColMaxY;
							//	Set the height of the cells of the row just finished
							int verseNbr2 = vs;
							// The walk back keeps the verse index in step with the word index so
							// each cache lookup uses the right verse.
							Verse verse2 = verse;
							for (int wdnbr = wd-1; wdnbr>0; wdnbr--) {
								if (wdnbr < verse2.firstWd){
									if (verse2.range > 0) {
										verseNbr2 += verse2.range;
										verse2 = version.getVerseFromCache(verseNbr2);
									}
									if (verse2.range < 0) {
										verseNbr2 += verse2.range;
									}
									verseNbr2--;
									verse2 = version.getVerseFromCache(verseNbr2);
								}
								Word word2 = version.getWordFromCache(wdnbr, verseNbr2);
								if (word2.word.startsWith("\\tr") || word2.word.startsWith("\\th") || (word2.word.matches("\\\\tc\\d"))){
									word2.wordWidth = (short) (y - nextRowY);
								}
								if (word2.word.startsWith("\\stbl") || word2.word.startsWith("\\tr")) {
									break;
								}
							}
							// The marker sits two thirds of a line above the row boundary; doDraw
							// draws the row line at that y.
							word.y = y - (wordLineHeight*2/3);
							BART.debug(BART.class.getName()+" getVerseWordPosns","set word["+wd+"] "+word.word+" y="+word.y, Level.INFO);
							//	Next row starts after this table row
							tableColMaxY = totalLineHeight + y;
							// The next row begins where this one ended.
							nextRowY = y;
							headerRow = false;
						} else if (word.word.startsWith("\\th") || (word.word.matches("\\\\tc\\d"))){
							// A cell starts at its row's top plus a margin, one margin inside its
							// left edge, or its right edge for right-to-left text, and refWidth
							// keeps wrapped text inside the cell.
							int tnbrColumns = Integer.parseInt(word.word.substring(3));
							BART.debug(BART.class.getName()+" getVerseWordPosns", "table "+ (word.word.startsWith("\\th")?"header":"column") + " " +
									tnbrColumns+" at "+version.book[verse.bk-1]+" "+verse.ch+":"+verse.vs, Level.INFO);
							BART.debug(BART.class.getName()+" getVerseWordPosns","y="+y+" tableColMaxY="+tableColMaxY, Level.INFO);
							if (!inTable){
								BART.debug(BART.class.getName()+" getVerseWordPosns", "Encountered "+(word.word.startsWith("\\th")?"header":"column") + " at "+
										version.book[verse.bk-1]+" "+verse.ch+":"+verse.vs +" while not in table", Level.INFO);
							}

							// The previous cell's bottom is recorded before y goes back to the row
							// top.
							if (y+totalLineHeight > tableColMaxY){
								tableColMaxY = totalLineHeight+y;
								BART.debug(BART.class.getName()+" getVerseWordPosns",
										"tableColMaxY bumped to "+tableColMaxY, Level.INFO);
							}
							// Cells of one row all start at the same y.
							y = nextRowY + margin;
							word.y =  nextRowY - (wordLineHeight*2/3);
							if (version.bRTL)
								x = word.x - margin;
							else
								x = word.x + margin;
							BART.debug(BART.class.getName()+" getVerseWordPosns", "get word["+wd+"]="+word.word+" x="+(int)word.x+" y="+word.y+" width="+(int)word.fullWidth, Level.INFO);
							if (version.bRTL)
								refWidth = word.x + word.fullWidth;
							else
								refWidth = nwidth - word.x - word.fullWidth;
							nextIndent = x;
						}
						else if (word.word.startsWith("\\add")){
							// \add switches to the theme's add colour and \add* back to the text
							// colour.
							color = (word.word.endsWith("*") == true)?colorText:Theme.getAddColor(color);
						}	else if ((word.word.startsWith("\\tc")) || (word.word.startsWith("\\tbc"))) {
							// \tc and \tbc set the text or background colour from three
							// components, from a one-letter code at the end of the marker, or back
							// to the default when the marker ends in *; the * check comes first.
							if (word.word.endsWith("*")){
								if (word.word.startsWith("\\tc"))
									color = colorText;
								else
									textBGColor = 0;
							} else if ((word.word.startsWith("\\tc(")) || (word.word.startsWith("\\tbc("))) {
								Matcher m = patternTextColor.matcher(word.word);
								if (m.find()) {
									int r = 0, g = 0,b = 0;
									if ((m.group(2) != null) && (!m.group(2).isEmpty())) {
										r = FirstLetterListRow.colorComponent(m.group(2));
									}
									if ((m.group(3) != null) && (!m.group(3).isEmpty())) {
										g = FirstLetterListRow.colorComponent(m.group(3));
									}
									if ((m.group(4) != null) && (!m.group(4).isEmpty())) {
										b = FirstLetterListRow.colorComponent(m.group(4));
									}
									if (word.word.startsWith("\\tc"))
										color = Color.rgb(r, g, b);
									else
										textBGColor = Color.rgb(r, g, b);
								}
							} else {
								// The last letter of the marker selects a fixed colour; any other
								// ending gives the theme text colour.
								int colour;
								if (word.word.endsWith("r"))
									colour = 0xffff0000;
								else if (word.word.endsWith("b"))
									colour = 0xff0000ff;
								else if (word.word.endsWith("g"))
									colour = Color.rgb(0, 192, 0);
								else if (word.word.endsWith("c"))
									colour = 0xff00ffff;
								else if (word.word.endsWith("m"))
									colour = 0xffff00ff;
								else if (word.word.endsWith("d"))
									colour = 0xff444444;
								else if (word.word.endsWith("w"))
									colour = 0xffffffff;
								else if (word.word.endsWith("y"))
									colour = 0xffffff00;
								else
									colour = colorText;
								if (word.word.startsWith("\\tc"))
									color = colour;
								else
									textBGColor = colour;
							}
						}
						else{
							// Any other marker shows a message and takes no room.
							BART.msg("Unknown formatting "+word.word);
						}
					}
				}
				else{ // not a formatting item
					if (inTable){
						BART.debug(BART.class.getName()+" getVerseWordPosns",
								"word="+ word.word + " y="+ y+" tableColMaxY="+tableColMaxY, Level.INFO);
					}
					// Text words take the current style state, and displayWord draws from these
					// fields.
					word.bold = boldText;
					word.italics = italicsText;
					word.underline = underlineText;
					word.smallcaps = smallCapsText;
					word.textColor = color;
					word.textBGColor = textBGColor;
					word.paintInx = (char) paintInx;
					isFormatting = false;
				}
				if (isFormatting == false){
					int groupWidth = 0;
					// With glosses shown, a word and the words after it whose glossInx lies
					// between -35 and 0 share one gloss, and the group's width covers all of them.
					// The width is then raised to the widest interlinear row shown.
					if ((version.bHasGloss) && (interDisplay.bDisplayInterlinear)){
						if (interDisplay.bDisplayGloss){
							//	Lookahead over following words that share this word's gloss
							for (int gwd = wd+1; gwd < verse.lastWd; gwd++){
								Word word2 = version.getWordFromCache(gwd, vs);
								if ((word2.glossInx >= 0) || (word2.glossInx <= -35))
									break;
								wordWidth = (short) (int) (wordWidth + (word2.wordWidth * headingScale +
										interWordSpace - word2.advance * mScaleFactor +
										((!version.bBook && BART.bNotes &&
												(gwd == verse.lastWd-1) && Notes.hasNote(version.getRefFromVerse(vs))) ? fnMarkerWidth + interWordSpace : 0)));
								groupWidth = (int) (word.wordWidth * headingScale) + chNbrWidth + vsNbrWidth + (fnMarkerWidth + interWordSpace) *  word.nbrFootnotes;
							}
						}
						if (interDisplay.bDisplayGloss && (wordWidth < word.glossWidth)) wordWidth = word.glossWidth;
						if (version.bFullParsing && interDisplay.bDisplayTranslit && (wordWidth < word.translitWidth)) wordWidth = word.translitWidth;
						if (version.bFullParsing && interDisplay.bDisplayStrongs && (wordWidth < word.strongsWidth)) wordWidth = word.strongsWidth;
						if (version.bFullParsing && interDisplay.bDisplayParse && (wordWidth < word.parseWidth)) wordWidth = word.parseWidth;
						if (version.bFullParsing && interDisplay.bDisplayWordRoot && (wordWidth < word.wordRootWidth)) wordWidth = word.wordRootWidth;
					}
					// fullWidth is the room the word or group takes, as used by highlights,
					// reversal and markers.
					word.fullWidth = wordWidth;
					// growBy is the room the word takes on the line: its width plus leading number
					// widths, footnote markers and, on a verse's last word, a note marker.
					short growBy = (short) (wordWidth + (chNbrWidth + vsNbrWidth +
							(fnMarkerWidth + interWordSpace) *  word.nbrFootnotes +
							((!version.bBook && BART.bNotes && (wd == verse.lastWd-1) && Notes.hasNote(version.getRefFromVerse(vs))) ? fnMarkerWidth + interWordSpace : 0)));
					// A word with a direction mark value moves x by growBy with no wrap check.
					if (word.directionMark != '\0'){
						if (bTextStart && (!inHdr)) {
							verse.startX = (short) x;
							bTextStart = false;
						}
						if (version.bRTL) {
							word.x = (short) (x - chNbrWidth - vsNbrWidth + fnMarkerWidth);
							x -= growBy;
						}
						else{
							word.x = (short) (x + chNbrWidth + vsNbrWidth - fnMarkerWidth);
							x += growBy;
						}
					} else if (version.bRTL) {
						// advance is a per-word offset from the word spacing file; it is ignored
						// while glosses show, without that file, and at the start of a line.
						int advance;
						if ((version.bHasGloss) && (interDisplay.bDisplayInterlinear) && (interDisplay.bDisplayGloss)
								|| (version.wordSpacingFile == null)) advance = 0;
						else advance = (int)(word.advance * mScaleFactor);
						// Wrap when the word would pass the left margin plus refWidth, unless the
						// line has just begun at nextIndent or the word carries a paragraph
						// format. An open opposite-direction run is reversed up to here and
						// restarts on the new line.
						if ((x - growBy < margin + refWidth) && (word.format == 0) && (x != nextIndent)) {
							if (justifyWord != -1) {
								if (BART.bDebugInfo) BART.debug(BART.class.getName()+" getVerseWordPosns", "Calling reverse words 2. x="+x+" xAtChangeInDirection="+xAtChangeInDirection, Level.INFO);
								reverseWords(justifyWord, xAtChangeInDirection, wd, vs);
								justifyWord = wd;
								xAtChangeInDirection = nextIndent;
							}
							// Full justification, code 1, only applies when justify is on; the
							// alignment codes always apply.
							if (justify && (justification == 1) || (justification == 10) || (justification == 11) || ((justification >= 19) && (justification <= 21))) {
								if (BART.bDebugInfo) BART.debug(BART.class.getName()+" getVerseWordPosns", "Calling justify 2. x="+x, Level.INFO);
								justify(wd-1, vs, verse.firstWd, x - (margin + refWidth), justification);
							}
							y += totalLineHeight;
							x = nextIndent;
							advance = 0;
						}
						if (bTextStart && (!inHdr)) {
							verse.startX = (short) x;
							advance = 0;
							bTextStart = false;
						}
						int wordX = x + advance;
						word.x = (short) (wordX-chNbrWidth-vsNbrWidth);
						if (groupWidth != 0){
							//	Place the following words that share this gloss, right to left
							x = wordX - growBy - interWordSpace;
							// Group members after the first are placed leftward under the shared
							// gloss, from groupWidth past the start of the first word.
							int x2 = wordX - (groupWidth + interWordSpace);
							wd++;
							word.y = y;
							for (; wd < verse.lastWd; wd++) {
								word = version.getWordFromCache(wd, vs);
								if ((word.glossInx >= 0) || (word.glossInx <= -35) || (word.directionMark != '\0'))
									break;
								int wx = x2 + (int) (word.advance * mScaleFactor);
								word.x = (short) (wx);
								word.y = y;
								word.textColor = color;
								word.textBGColor = textBGColor;
								x2 = (int) (wx - (word.wordWidth *headingScale +
										((fnMarkerWidth + interWordSpace) *  word.nbrFootnotes) +
										interWordSpace +
										((!version.bBook && BART.bNotes &&
												(wd == verse.lastWd-1) && Notes.hasNote(version.getRefFromVerse(vs))) ? fnMarkerWidth + interWordSpace : 0)));
							}
							// wd steps back one so the outer loop's wd++ lands on the first word
							// after the group.
							wd--;
						} else {
							x = wordX - (growBy + interWordSpace);
						}
					} else{
						// Wrap when the word would pass the right margin less refWidth, with the
						// same exceptions and run handling as the right-to-left case.
						if ((x + growBy > (nwidth - (margin + refWidth))) && ((word.format == 0))
								&& (x != nextIndent)) {
							if (justifyWord != -1) {
								if (BART.bDebugInfo) BART.debug(BART.class.getName()+" getVerseWordPosns", "Calling reverse words 3. x="+x+" xAtChangeInDirection="+xAtChangeInDirection, Level.INFO);
								reverseWords(justifyWord, xAtChangeInDirection, wd, vs);
								justifyWord = wd;
								xAtChangeInDirection = nextIndent;
							}
							if (justify && (justification == 1) || (justification == 10) || (justification == 11) || ((justification >= 19) && (justification <= 21))) {
								if (BART.bDebugInfo) BART.debug(BART.class.getName()+" getVerseWordPosns", "Calling justify 3", Level.INFO);
								justify(wd-1, vs, verse.firstWd, nwidth - x - margin, justification);
							}
							y += totalLineHeight;
							if (BART.bDebugInfo && inTable) BART.debug(BART.class.getName()+" getVerseWordPosns", "y bumped to "+ y + " "+ word.word, Level.INFO);
							x = nextIndent;
						}
						if (bTextStart && (!inHdr)) {
							verse.startX = (short) x;
							bTextStart = false;
						}

						// The word starts after any chapter and verse numbers in front of it.
						word.x = (short) (x+chNbrWidth+vsNbrWidth);
						// In a gloss group x moves only past the first word, so the other members
						// follow it on the line while fullWidth still spans the group; otherwise x
						// moves by growBy.
						if (groupWidth == 0) groupWidth = growBy;
						x += groupWidth + interWordSpace;
					}
					word.y = y;
					// Number widths are used by the first word only.
					chNbrWidth = vsNbrWidth = 0;
				}
				tbverse = vs;
			}
			// End state read by the next verse in paragraph mode.
			verse.endX = (short) x;
			verse.endNextIndent = (short)nextIndent;
			verse.endJustification = (short)justification;
			verse.calculatedWordPositions = true;
			if (BART.bDebugInfo) BART.debug(BART.class.getName()+" getVerseWordPosns", "Verse "+vs+" calculatedWordPositions set to true", Level.INFO);

			// The verse's last line is aligned here when its code is an alignment code.
			if ((justification == 10) || (justification == 11) || ((justification >= 19) && (justification <= 21))){
				if (BART.bDebugInfo) BART.debug(BART.class.getName()+" getVerseWordPosns", "Calling justify 4 vs="+vs, Level.INFO);
				justify(verse.lastWd-1, vs, verse.firstWd, version.bRTL?x - (margin + refWidth):nwidth - x - (margin + refWidth), justification);
			}
			// For a shown verse, non-paragraph mode adds its last line to the height. In paragraph
			// mode the height leaves out that line, which the next verse continues, unless the
			// next verse with words opens a paragraph or its first word and numbers would not fit,
			// in which case the line ends here.
			if ((interDisplay.bDisplayIntroductions) || (version.bBook) || ((verse.ch != 0) && (verse.vs != 0))) {
				if (interDisplay.bDisplayParagraphs && (vs < version.nbrVerses-1)) {
					if ((vs+1) < version.nbrVerses) {
						int checkVerse = vs+1;
						Verse verse2 = version.getVerseFromCache(checkVerse);
						if (verse2.range > 0) {
							checkVerse += verse2.range;
							if (checkVerse < version.nbrVerses) {
								verse2 = version.getVerseFromCache(checkVerse);
							}
						}
						// The look-ahead goes at most 100 verses and skips empty ones.
						while ((checkVerse < version.nbrVerses) && (checkVerse < vs+100)) {
							if (verse2.firstWd != verse2.lastWd) {
								Word w = version.getWordFromCache(verse2.firstWd, checkVerse);
								// The next verse opens a paragraph, so this verse's last line is
								// counted in full.
								if (w.format > 0) {
									//	Next verse starts a new paragraph
									y += totalLineHeight;
									break;
								}
								if (BART.bDebugInfo) BART.debug(BART.class.getName()+" getVerseWordPosns", "Paragraph mode and next vs doesn't start with formatting", Level.INFO);

								// Widths here use plain digits, not the version's digit table.
								String chNumber2 = (verse2.range < 0 ? (verse2.vs+verse2.range)+"-":"") + (verse2.vs);
								int vsNbrWidth2 = (int)textStyle.getPaint(6).measureText(chNumber2,0,chNumber2.length()) + vsNbrGap;

								int chNbrWidth2 = 0;
								if (verse2.firstInChap){
									String cNumber2 = ""+(int)verse2.ch;
									chNbrWidth2 = (int)textStyle.getPaint(5).measureText(cNumber2,0,cNumber2.length()) + chNbrGap;
								}
								int growBy = w.wordWidth;
								if ((version.bHasGloss) && (interDisplay.bDisplayInterlinear) && (interDisplay.bDisplayGloss) &&
										(w.glossWidth > w.wordWidth*headingScale))
									growBy = w.glossWidth;
								//	Check for need to line-wrap
								if ((version.bRTL && (x - growBy - vsNbrWidth2 - chNbrWidth2 < margin)) ||
										(!version.bRTL && (growBy + x + vsNbrWidth2 + chNbrWidth2 > (nwidth - margin)))){
									// The first word of the next verse will not fit, so this line
									// is finished and aligned now.
									if (justify && (justification == 1) || (justification == 10) || (justification == 11) || ((justification >= 19) && (justification <= 21))) {
										if (BART.bDebugInfo) BART.debug(BART.class.getName()+" getVerseWordPosns", "Calling justify 5", Level.INFO);
										justify(verse.lastWd-1, vs, verse.firstWd, version.bRTL?x - margin:nwidth- x - margin, justification);
									}
									y += totalLineHeight;
									// The next verse starts at the start of a fresh line.
									verse.endX = (short) (version.bRTL?nwidth-margin:margin);
									verse.endNextIndent = (short)nextIndent;
									verse.endJustification = (short)justification;
								}
								break;
							}
							checkVerse++;
							if (checkVerse<version.nbrVerses) {
								verse2 = version.getVerseFromCache(checkVerse);
								if (verse2.range > 0) {
									checkVerse += verse2.range;
								}
							}
						}
					} else {
						// This is the last verse, so the height is returned without changing the
						// tables.
						if (BART.bDebugInfo) BART.debug(BART.class.getName()+" getVerseWordPosns","Error: Trying to layout verses beyond the last verse", Level.SEVERE);
						return y;
					}
				} else
					y += totalLineHeight;
			}
		} else{
			// An empty verse is marked as laid out with height 0.
			verse.calculatedWordPositions = true;
		}
		// Only the difference is applied, which keeps bookHeight and totalHeight equal to sums of
		// verseHeight. Example: a verse set to 70 that lays out to 210 adds 140 to its book and to
		// the total.
		if (verseHeight[vs] != y) {
			bookHeight[this.version.absVerseToBook(vs)] += y - verseHeight[vs];
			totalHeight += y - verseHeight[vs];
			verseHeight[vs] = y;
		}
		if (BART.bDebugInfo) BART.debug(BART.class.getName()+" getVerseWordPosns", "Height of verse "+vs+" y="+y+" ref "+
				version.book[verse.bk-1]+" "+(int)verse.ch+":"+(int)verse.vs, Level.INFO);

		return y;
	}
	
	/**
	 * Upper-cases ASCII a to z and records each run of them, then gives each run an 80% size span,
	 * so letters that were lower case end up smaller than real capitals. Example: Lord becomes
	 * LORD with ORD at 80%.
	 */
	public SpannableString getSmallCapsString(String sSrc) {
		char[]arr = sSrc.toCharArray();
		int begins[] = new int[arr.length];
		int ends[] = new int[arr.length];
		int inx = 0;
		boolean isWord = false;
		for (int i=0; i<arr.length; i++) {
			int c = arr[i];
			if (c >= 'a' && c <= 'z') {
				if (!isWord) {
					begins[inx] = i;
					isWord = true;
				}
				// Convert lower case character 'a' - 'z' to upper case 'A' - 'Z'
				// We do by subtracting the value of lower case 'a' and adding the value of upper case 'A'.
				arr[i] = (char) (c - 'a' + 'A');
				
			} else {
				if (isWord) {
					ends[inx] = i;
					inx++;
					isWord = false;
				}
			}
		}
		// end may NOT have been set above if there is no delimiter at the end of the string
		if (isWord) {
			// A run that reaches the end of the string ends at its length.
			ends[inx] = arr.length;
		}
		SpannableString sstr = new SpannableString(String.valueOf(arr));
		for (int i=0; i<begins.length; i++) {
			// Change font size of text between begin and end
			sstr.setSpan(new RelativeSizeSpan((float) 0.8), begins[i], ends[i], Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		return sstr;	    	
	}

	/**
	 * For right-to-left versions, places the words from lstIndex-1 back to fstIndex leftward from
	 * x, each taking fullWidth plus one space; marker words keep their x. Example: x 500, widths
	 * 40 and 60, space 5: the last word goes to 500 and the one before it to 455. Left-to-right
	 * versions only log a message.
	 */
	public void reverseWords(int fstIndex, int x, int lstIndex, int vsIndx) {
		if (version.bRTL) {
			for (int wdx = lstIndex - 1; wdx >= fstIndex; wdx--) {
				Word word = version.getWordFromCache(wdx, vsIndx);
				// If it is NOT a paragraph mark ("\\")
				if (!word.word.startsWith("\\")) {
					if (BART.bDebugInfo) {
						BART.debug(BART.class.getName() + " reverseWords", "***** reversing word " + wdx + " " + "\""
								+ word.word + "\"", Level.INFO);
					}
					short ox = word.x;
					word.x = (short)x;

					if (BART.bDebugInfo) {
						BART.debug(BART.class.getName() + " reverseWords", "x was " + ox + " now " + x, Level.INFO);
					}

					// Move left for the next word. Subtract the width of this word and the space between the words
					x -= (word.fullWidth + interWordSpace);

					if (BART.bDebugInfo) {
						BART.debug(BART.class.getName() + " reverseWords", "width " + word.fullWidth + " x now " + x, Level.INFO);
					}
				}
			}
		}
		else {
			if (BART.bDebugInfo) {
				BART.debug(BART.class.getName() + " reverseWords", "RTL stream not handled in LTR at verse " + vsIndx, Level.SEVERE);
			}
		}
	}

	/**
	 * Breaks a word's heading words into lines and places them through setHdrPositions, returning
	 * the y below the heading, or 0 when the first heading word is missing. A line ends at a word
	 * flagged bNewLine, or when the next word would pass the width less margins and indent; each
	 * line's style comes from its first word.
	 */
	private int handleHeading(Word word, int y) {
		// The position of the right hand side of the text when wrapping.
		int wrapPos = this.width;

		// First word in heading should always be populated.
		// We need to get the style from there.
		if (word.hdrWords[0] == null) {
			if (BART.bDebugInfo) {
				BART.debug(BART.class.getName() + " getVerseWordPosns", "word.hdrWords[0] == null", Level.SEVERE);
			}
			return 0;
		}
		// The first word's title type sets the style of the first line.
		short style = word.hdrWords[0].titleType;
		int indent = 0;
		if (TextStyle.isIntroParagraph(style)) {
			indent = margin + TextStyle.getIndent(version, style, true, mScaleFactor);

		}
		// smallSpace is the gap between heading words, restored to this value at each new line.
		int smallSpace = (int)(version.iwsFactor * mScaleFactor);
		if (style <= 15) {
			// For title lines add a quarter of the title font size above the line
			y += (int)(textStyle.getTitleFontSize(style) * mScaleFactor / 4f);
		}
		int hrdIndex = 0;
		int wd_len = 0;
		int hdrIndex = 0;
		firstWordToChangeDirection = -1;
		while (hrdIndex < word.hdrWords.length) {
			// Report a missing word and skip it
			if (word.hdrWords[hrdIndex] == null) {
				BART.msg("Heading word = null");
				hrdIndex++;
				continue;
			}
			if (hrdIndex != 0 && word.hdrWords[hrdIndex].bNewLine) {
				// A hidden introduction header is not output, only the style of the next line is taken
				if (!interDisplay.bDisplayIntroductions && TextStyle.isIntroHeader(style)) {
					// A hidden intro header line is skipped, and only the style of the line after
					// it is kept.
					style = word.hdrWords[hrdIndex].titleType;
				}
				else {
					// The line so far is placed, then the new line takes its style and indent from
					// its first word.
					y += setHdrPositions(word, wd_len, style, hdrIndex, hrdIndex - 1, y, smallSpace, indent);
					// We need to get the style from the next line
					style = word.hdrWords[hrdIndex].titleType;
					if (TextStyle.isIntroParagraph(style)) {
						indent = margin + TextStyle.getIndent(version, style, true, mScaleFactor);
					}
					else {
						indent = 0;
					}
				}
				// set back to the default
				smallSpace = (int)(version.iwsFactor * mScaleFactor);
				hdrIndex = hrdIndex;
				wd_len = 0;
			}
			// If it is not the first word and not the first word of a line
			int advance = 0;
			if (hrdIndex != 0 && !word.hdrWords[hrdIndex].bNewLine) {
				// Calculate how much it should be advanced
				advance = (int)(word.hdrWords[hrdIndex].advance * (((float)textStyle.getTitleFontSize(style) * mScaleFactor) / 18f));
			}
			// Words of hidden introduction headers, of styles 16, 17 and 39 and direction marks
			// take no room on the line
			int wordWidth = 0;
			// hddrIndex counts the gloss words folded into this word's width, so the main index
			// can skip them.
			int hddrIndex = 0;
			// Hidden intro headers, title types 16, 17 and 39, and direction marks take no room on
			// the line.
			if (!interDisplay.bDisplayIntroductions && TextStyle.isIntroHeader(style)  ||
					style == 16 || style == 17 || style == 39 ||
					word.hdrWords[hrdIndex].directionMark != 0)  {
				// Move onto next word
				hrdIndex++;
				continue;
			}
			// Advances are in units of an 18-point title. Example: advance 2 at title size 27 and
			// scale 1 gives 3 pixels, taken off the word's width when glosses are not shown.
			wordWidth = word.hdrWords[hrdIndex].wordWidth;
			// With glosses shown, the word and the gloss words after it are measured together, and
			// the gloss width is used when it is larger.
			if (interDisplay.bDisplayInterlinear && version.bHasGloss && interDisplay.bDisplayGloss &&
					!"HEB".equals(version.version) && !"GNT".equals(version.version)) {
				// Count up the following words that are glosses
				for (int ii = hrdIndex + 1; ii < word.hdrWords.length && word.hdrWords[ii] != null && word.hdrWords[ii].glossInx < 0 && word.hdrWords[ii].glossInx > -35; ii++, hddrIndex++) {
					wordWidth += word.hdrWords[ii].wordWidth + interWordSpace;
				}
				// If the glossWidth is greater than the sum of all the word widths of the words
				// that will make up its gloss we must use it
				if (word.hdrWords[hrdIndex].glossWidth > wordWidth)
					wordWidth =  word.hdrWords[hrdIndex].glossWidth;  
			}
			else {
				wordWidth -= advance;
			}
			// Does the word extend further right than wrapPos?
			// Intro paragraphs leave out the second margin and use their indent instead.
			if (wd_len + wordWidth > wrapPos - margin - (!TextStyle.isIntroParagraph(style) ? margin : 0) -indent) {
				// Position this line
				y += setHdrPositions(word, wd_len, style, hdrIndex, hrdIndex - 1, y, smallSpace, indent);
				// Lines after the first in an intro paragraph use the following-lines indent.
				if (TextStyle.isIntroParagraph(style)) {
					indent = margin + TextStyle.getIndent(version, style, false, mScaleFactor);
				}
				else
					indent = 0;
				// Without glosses the word starts the new line at its full width, without the advance
				if (!version.bHasGloss || !interDisplay.bDisplayInterlinear || !interDisplay.bDisplayGloss) {
					// Without glosses the word starts the new line at its full width, with no
					// advance.
					wordWidth = word.hdrWords[hrdIndex].wordWidth;
				}
				hdrIndex = hrdIndex;
				wd_len = wordWidth;
			} else { // previous line is ok so just add this word to it
				// The word joins the current line after one small space, or with none if it is the
				// first on the line.
				wordWidth += wd_len + (wd_len > 0 ? smallSpace : 0); 
				wd_len = wordWidth;
			}
			// Move onto next word
			// If there were any associated glosses then we have to increment as well
			hrdIndex += hddrIndex + 1;
		}
		// We are now at the end of the table and still have a line to output
		// unless it is a hidden introduction header.
		if (interDisplay.bDisplayIntroductions || !TextStyle.isIntroHeader(style)) {
			// The last line is placed here unless it belongs to a hidden intro header.
			y += setHdrPositions(word, wd_len, style, hdrIndex, word.hdrWords.length - 1, y, smallSpace, indent);
		}
		return y;
	}
	
	/**
	 * This routine sets the x,y co-ordinates for each heading word of one line.
	 * 
	 * @param word - the Word that holds the heading words
	 * @param wd_len - length of line including spaces between words etc.
	 * @param style - the style to be applied
	 * @param start - the index into the heading words of the first word to be positioned
	 * @param end - the index into the heading words of the last word to be positioned
	 * @param y - the y position of the line
	 * @param smallSpace - the space between words
	 * @param indent - any indenting required for intros, if it is not an intro then it is zero
	 * @return height of the line, 0 if the style is not positioned
	 */
	private int setHdrPositions(Word word, int wd_len, int style, int start, int end, int y, int smallSpace, int indent) {
		// Lines in styles 16, 17 and 39 are not positioned
		if (style == 16 || style == 17 || style == 39)  {
			// Returning 0 means lines of these title types add no height.
			return 0;
		}
		else {
			// Centre the line
			int x = this.width;
			// The line is centred. Example: width 1000 and line length 400 give x 300 left to
			// right, or x 700 as the right edge for right-to-left text.
			if (this.version.bRTL) {
				x -= (x - wd_len) / 2;
			}
			else {
				x = (x - wd_len) / 2;
			}
			// Intro paragraphs are not centred but start at the base indent plus their own indent.
			if (TextStyle.isIntroParagraph(style)) {
				if (version.bRTL) {
					// For an RTL paragraph, x is the right hand side less the indent
					x = width - TextStyle.getIndent(version, 1, true, mScaleFactor) - indent;
				}
				else {
					// For an LTR paragraph, x is the left hand side of the page plus the indent
					x = TextStyle.getIndent(version, 1, true, mScaleFactor) + indent + margin;
				}
			}
			// x position where the text direction last changed
			int xAtChangeInDirection = x;
			int adv = 0;
			// When interlinear is displayed a word is followed by its glosses,
			// which have a glossInx between -35 and 0.
			int ii = start;
			// Each pass places one word and any gloss words after it; jj counts those gloss words
			// and goes back to 0 for the next word.
			for (int jj = 0; ii <= end; ii++, jj = 0) {
				// A missing word gets no position, as handleHeading skips it
				if (word.hdrWords[ii] == null) continue;
				// If it is the first word don't move it over
				if (ii != start) {
					// Calculate how much it should be advanced
					adv = (int)(word.hdrWords[ii].advance * (((float)textStyle.getTitleFontSize(style) * mScaleFactor) / 18f));
				}
				// With glosses shown the advance is ignored and the gloss words after this word
				// are counted.
				if (version.bHasGloss && interDisplay.bDisplayInterlinear && interDisplay.bDisplayGloss &&
						!"HEB".equals(version.version) && !"GNT".equals(version.version)) {
					adv = 0;
					// Count up the following words that are glosses
					for (int jjx = ii + 1; jjx < word.hdrWords.length; jjx++, jj++)
						if (word.hdrWords[jjx] == null || word.hdrWords[jjx].glossInx >= 0 || word.hdrWords[jjx].glossInx <= -35 ||
							word.hdrWords[jjx].directionMark != 0)
							break;
				}
				
				// Direction marks take no position; they open or close a run that is placed in
				// reverse.
				if (word.hdrWords[ii].directionMark != 0) {
					if (BART.bDebugInfo) {
						BART.debug(BART.class.getName() + " setHdrPositions", "found " + (word.hdrWords[ii].directionMark == Word.RTLM ? "RTLM" : "LTRM")
								+ " direction mark at word " + ii + " of heading", Level.INFO);
					}
					// A mark for the opposite direction opens a run, starting where the next word
					// would go.
					if (this.version.bRTL && word.hdrWords[ii].directionMark == Word.LTRM ||
						!this.version.bRTL && word.hdrWords[ii].directionMark == Word.RTLM) {	// Starting to switch direction
						firstWordToChangeDirection = ii;
						// Remember where the change of direction starts
						xAtChangeInDirection = this.version.bRTL ? x + adv : x;
					}
					// Switching back to original direction
					else if (firstWordToChangeDirection >= 0) {
						// Reverse the positions of the words added so far
						if (BART.bDebugInfo) {
							BART.debug(BART.class.getName() + " setHdrPositions", "Calling reverse words 1. x=" + 
									(this.version.bRTL ? x + adv : x)
								+ " xAtChangeInDirection=" + xAtChangeInDirection, Level.INFO);
						}
						reverseHdrWords(firstWordToChangeDirection, xAtChangeInDirection, word, ii);
						// Set back to -1 to indicate we have sorted out the direction change
						firstWordToChangeDirection = -1;
					}
					else {
						if (BART.bDebugInfo) {
							BART.debug(BART.class.getName() + " setHdrPositions", "***** found " + (word.hdrWords[ii].directionMark == Word.RTLM ? "RTLM" : "LTRM")
									+ " direction mark but LTRM must have been in previous line", Level.INFO);
						}
					}
				}
				else {
					// The word and each gloss after it are placed in turn, then x moves by the
					// maxWidth of the last one placed plus a space.
					word.hdrWords[ii].x = (short)(this.version.bRTL ? x + adv : x);
					word.hdrWords[ii].y = y;
					while (jj > 0 ) {
						x += this.version.bRTL ? -word.hdrWords[ii].wordWidth - smallSpace + adv : word.hdrWords[ii].wordWidth + smallSpace;
						++ii;
						--jj;
						// Set the interlinear gloss's position
						adv = (int)(word.hdrWords[ii].advance * (((float)textStyle.getTitleFontSize(style) * mScaleFactor) / 18f));
						word.hdrWords[ii].x = (short)(this.version.bRTL ? x + adv : x);
						word.hdrWords[ii].y = y;
					}
					// Use the word width from the max width which may be wider than the word as displayed
					x += this.version.bRTL ? -word.hdrWords[ii].maxWidth - smallSpace + adv : word.hdrWords[ii].maxWidth + smallSpace;
				}
			}
			// If still switching direction, reverse to other direction
			if (firstWordToChangeDirection >= 0) {
				if (BART.bDebugInfo) {
					BART.debug(BART.class.getName() + " setHdrPositions", "Calling reverse words xAtChangeInDirection=" + 
							xAtChangeInDirection, Level.INFO);
				}
				// A run still open at the line end is reversed here, and
				// firstWordToChangeDirection is left at the next line's first index so a closing
				// mark there reverses from that point.
				reverseHdrWords(firstWordToChangeDirection, xAtChangeInDirection, word, end+1);
				firstWordToChangeDirection = end+1;
			}

			// Add the height of the gloss line when glosses are displayed
			return textStyle.getTitleLineHeight(style) +
					(version.bHasGloss && interDisplay.bDisplayInterlinear && interDisplay.bDisplayGloss && !"HEB".equals(version.version) && !"GNT".equals(version.version)
						? textStyle.getLineHeight(2) : 0);
		}
	}

	// In Right to Left text we generate the X,Y coords for it LTR so go back and switch
	// so it is right to left as it should be displayed
	public void reverseHdrWords(int fstIndex, int x, Word word, int lstIndex) {
		// Heading words are spaced by maxWidth and interWordSpace here, while setHdrPositions
		// spaces them with smallSpace.
		if (this.version.bRTL) {
			for (int wdx = lstIndex - 1; wdx >= fstIndex; wdx--) {
				if (word.hdrWords[wdx] == null) continue;
				if (BART.bDebugInfo) {
					BART.debug(BART.class.getName() + " reverseHdrWords", "***** reversing word " + wdx + " " + "\""
							+ word.hdrWords[wdx].word + "\"", Level.INFO);
				}
				short ox = word.hdrWords[wdx].x;
				word.hdrWords[wdx].x = (short)x;

				if (BART.bDebugInfo) {
					BART.debug(BART.class.getName() + " reverseHdrWords", "x was " + ox + " now " + x, Level.INFO);
				}

				// Move left for the next word. Subtract the width of this word and the space between the words
				x -= (word.hdrWords[wdx].maxWidth + interWordSpace);

				if (BART.bDebugInfo) {
					BART.debug(BART.class.getName() + " reverseHdrWords", "width " + word.hdrWords[wdx].maxWidth + " x now " + x, Level.INFO);
				}
			}
		}
		else {
			if (BART.bDebugInfo) {
				BART.debug(BART.class.getName() + " reverseHdrWords", "RTL stream not handled in LTR", Level.SEVERE);
			}
		}
	}
	
	/**
	 * Justifies a line once all its words have been positioned.
	 * We index back from the last word of the line to find its first word.
	 * 
	 * @param wd - the index in the version's word table of the last word
	 * @param vs - the index of the verse that this word is in
	 * @param vstart - if wd is below this the line starts in an earlier verse
	 * @param amt - the amount of space remaining on the line after all the words have been set
	 * @param jus - the justification style: 1 justified, 19 left, 20 or 10 centered, 21 or 11 right
	 */
	void justify(int wd, int vs, int vstart, int amt, int jus) {
		// x is the shift applied to every word of the line for the alignment codes.
		int x = 0;
		// If the start of the line is not in the verse that starts the line, then get the index
		// to the verse that starts the line
		if (wd < vstart) {
			// When the last word lies before vstart, vs steps back to the verse that holds it.
			vs--;
			Verse verse = version.getVerseFromCache(vs);
			while (vs > 0) {
				verse = version.getVerseFromCache(vs);
				if (wd >= verse.firstWd)
					break;
				vs--;
			}
		}
		Verse verse = version.getVerseFromCache(vs);
		int totalY = 0;
		Word word = version.getWordFromCache(wd, vs);

		// A word whose verse does not match shows a numbered error message; justification still
		// goes on.
		if (word.verse != vs) {
			BART.msg(Strings.getString("serious_error", "2"));
			if (BART.bDebugInfo) {
				BART.debug(BART.class.getName() + " justify", "justify verse " + vs + " wd=" + wd + " " + word.word + 
						" doesn't match verse " + word.verse, Level.INFO);
			}
		}
		if (BART.bDebugInfo) {
			BART.debug(BART.class.getName() + " justify", "justify verse " + vs + " last wd=" + wd + " \"" + word.word + "\"" +
					" space=" + amt + " justification=" + jus, Level.INFO);
		}
		// Line membership is decided by y. Each word's y is measured from its own verse start, so
		// totalY starts at the last word's y and grows by each earlier verse's height as the
		// search crosses into it.
		totalY = word.y;
		// The search goes back from the word before the last until it finds a text word on another
		// line; fstwd ends up at the line's first word.
		int fstwd = wd-1;
		while (fstwd >= 0) {
			// If we are before the start of the verse back up to the previous verse.
			while (fstwd > 0 && fstwd < verse.firstWd && vs > 0) {
				vs--;
				verse = version.getVerseFromCache(vs);
				// add the height of the verse to the total Y
				totalY += verseHeight[vs];
			}
			word = version.getWordFromCache(fstwd, vs);
			if (BART.bDebugInfo) {
				BART.debug(BART.class.getName() + " justify", "justify searching for first wd on line vs=" + vs + " wd=" + fstwd + " " +
							word.word + " vs=" + word.verse + (word.directionMark != 0 ? " dir mark" : "") + " word.y=" + word.y +
							" y=" + totalY, Level.INFO);
			}
			if (vs != word.verse) {
				if (BART.bDebugInfo) {
					BART.debug(BART.class.getName() + " justify", "***** Error: verse mismatch in justify vs="+vs+" wd=" + wd + " " +
								word.word + " word.verse=" + word.verse, Level.SEVERE);
				}
			}
			// Stop at the first word that is not a direction mark or paragraph mark and is not on this line
			if (word.directionMark == 0 && !word.word.startsWith("\\") && word.y != totalY) {
				break;
			}
			fstwd--;
		}

		// Go forwards to the first word on the line.
		fstwd++;
		word = version.getWordFromCache(fstwd, vs);
		if (BART.bDebugInfo) {
			BART.debug(BART.class.getName() + " justify", "justify found first wd on line vs=" + vs + " wd=" + fstwd + " " +
					word.word + " vs=" + word.verse + (word.directionMark != 0 ? " dir mark" : "") + " word.y=" + word.y +
					" y=" + totalY, Level.INFO);
		}
		
		// Full justification leaves the first word where it is and spreads amt over the gaps after
		// it, each later word moving by a growing share of amt/(n+1), with the last word taking
		// what is left so the line ends at the edge. Example: amt 60 with four words on the line
		// gives nbrWds 2 and a share of 20, so the words move 20, 40 and 60.
		int firstWord = fstwd+1;
		if (jus == 1) {
			int nbrWds = wd - firstWord;
			int tot = 0;
			Verse wdVs = null;
			fstwd = firstWord;
			if (nbrWds > 0) {
				// An integer division remainder ends up on the last word.
				int incr = amt / (nbrWds + 1);
				while (fstwd < wd) {
					word = version.getWordFromCache(fstwd, vs);
					tot += incr;
					amt -= incr;
					word.x += this.version.bRTL ? -tot : tot;
					// If we are the first word of the verse
					// update the starting x co-ordinate of the verse
					wdVs = version.getVerseFromCache(word.verse);
					if (fstwd == wdVs.firstWd) {
						wdVs.startX += this.version.bRTL ? -tot : tot;
						if (BART.bDebugInfo) {
							BART.debug(BART.class.getName() + " justify", "justify shifting verse " + word.verse + " start by " + tot +
										" to " + wdVs.startX, Level.INFO);
						}
					}
					fstwd++;
				}
			}
			// nbrWds can be zero so we use fstwd to contain the last word in the line we looped around above
			// and not nbrWds
			word = version.getWordFromCache(wd, vs);
			// add in remainder to top off line
			tot += amt;
			// A verse starting at this word has its startX moved with the word, so the player
			// highlight begins at the same place.
			wdVs = version.getVerseFromCache(word.verse);
			if (fstwd == wdVs.firstWd) {
				wdVs.startX += this.version.bRTL ? -tot : tot;
			}
			word.x += this.version.bRTL ? -tot : tot;
		}
		else {
			if (BART.bDebugInfo) {
				BART.debug(BART.class.getName() + " justify", "justify " + (jus == 19 ? "left" :
					(jus == 20 ? "center" : 
						(jus == 21 ? "right" : "none"))) +
						". First word " + fstwd + " " + word.word + " nbr words=" + (wd-fstwd + 1), Level.INFO);
			}
			// Alignment shifts every word on the line by the same x. Example: amt 100 and a space
			// of 6 move centred text by (6+100)/2 = 53; right alignment moves left-to-right text
			// by 106, and left alignment moves right-to-left text by -106.
			switch (jus) {
				case 10:
				case 20: // centered: shift by half the remaining space
					x = (version.bRTL ? -amt - interWordSpace : interWordSpace + amt) / 2;
					break;
				case 11:
				case 21: // right justified: only LTR text moves
					if (!version.bRTL) {
						x = interWordSpace + amt;
					}
					break;
				case 19: // left justified: only RTL text moves
					if (version.bRTL) {
						x = -amt - interWordSpace;
					}
					break;
			}
			Verse wdVs = null;
			// Words are shifted from the first on the line through the last, including markers on
			// the line.
			while (fstwd <= wd) {
				word = version.getWordFromCache(fstwd, vs);
				if (BART.bDebugInfo) {
					BART.debug(BART.class.getName() + " justify", "justify shifting word "+ fstwd + " \"" + word.word + "\"" +
								" by " + x + " from " + word.x + " to " + (word.x+x), Level.INFO);
				}
				word.x += x;
				
				// If we are the first word of the verse
				// update the starting x co-ordinate of the verse
				wdVs = version.getVerseFromCache(word.verse);
				if (fstwd == wdVs.firstWd) {
					wdVs.startX += x;
				}
				fstwd++;
			}
		}
	}

    /**
     * Returns the pixel offset of a verse's start: the heights of whole books before its book,
     * then the verse heights within that book, plus the top margin. Example: a first book of 700
     * and three 70-pixel verses before the target in the second book, margin 8, give 700+210+8 =
     * 918.
     */
    public int getPosnOfVerse(int vs) {
        int nb;

        // vsPosn is reset because it is the running total.
        vsPosn = 0;
        if (verseHeight == null || bookHeight == null || version.chapToVerse == null || version.bookToChap == null) {
            BART.msg("Not able to load " + (version.bBook ? "book" : "translation") + " or font");
            BART.debug(BART.class.getName() + " getPosnOfVerse", "Failed getPosnOfVerse verse=" + vs + ", " + (verseHeight == null ? "verseHeight==null" : "") + (bookHeight == null ?
                            "bookHeight==null" :
                            "") + (version.chapToVerse == null ? "chapToVerse==null" : "") +
                    (version.bookToChap == null ? "bookToChap==null" : ""), Level.SEVERE);
            return 0;
        }
        // An index past the table shows a numbered error and uses the last entry instead.
        if (vs > verseHeight.length) {
            BART.msg(Strings.getString("serious_error", "6"));
            BART.debug(BART.class.getName() + " getPosnOfVerse", "Failed getPosnOfVerse verse=" + vs + ", verseHeight.length=" + verseHeight.length, Level.SEVERE);
            vs = verseHeight.length - 1;
        }
        // Whole books are added while vs lies beyond the first verse of the next book.
        for (nb=0; nb < version.nbrBooks; nb+=1) {
            if (vs <= version.chapToVerse[version.bookToChap[nb+1]])
                break;  // This always gets me to the actual book after the break out of the for-loop
            vsPosn += bookHeight[nb];  // so next line does the right thing
        }
        for (int i = version.chapToVerse[version.bookToChap[nb]]; i < vs; i+=1) {
            vsPosn += verseHeight[i];
        }
        return vsPosn + marginTopBottom;
    }

    /**
     * Inverse of getPosnOfVerse. Negative offsets give verse 0; an offset past the last book shows
     * an error and gives the last verse. Example: the offset 918 from above becomes 910, passes
     * the 700 of the first book and lands in the verse that starts 210 pixels into the second.
     */
    int getVsAtPosn(int posn) {

        vsPosn = 0;
        if (posn < 0)
            return 0;
        if (verseHeight == null || bookHeight == null || version.chapToVerse == null || version.bookToChap == null) {
            BART.msg("Not able to load " + (version.bBook ? "book" : "translation") + " or font");
            BART.debug(BART.class.getName() + " getVsAtPosn", "Failed getVsAtPosn posn=" + posn + ", " + (verseHeight == null ?
                            "verseHeight==null" :
                            "") + (bookHeight == null ? "bookHeight==null" : "") + (version.chapToVerse == null ? "chapToVerse==null" : "") +
                    (version.bookToChap == null ? "bookToChap==null" : ""), Level.SEVERE);
            return 0;
        }
        // The margin added by getPosnOfVerse is taken off first.
        posn -= marginTopBottom;  //adjust for top margin
        int nb;
        for (nb = 0; nb < version.nbrBooks; nb+=1) {
            if (posn < vsPosn + bookHeight[nb])
                break;  // This gets me to the actual book where posn is found
            vsPosn += bookHeight[nb];
        }
        // nb reaching nbrBooks means the offset is past every book.
        if (nb >= version.nbrBooks) {
            BART.msg(Strings.getString("serious_error", "8"));
            BART.debug(BART.class.getName() + " getVsAtPosn", "Error: getVsAtPosn posn " + posn + " is past end of last book " + this.vsPosn, Level.SEVERE);
            return version.nbrVerses-1;
        }
        for (int i = version.chapToVerse[version.bookToChap[nb]]; i < version.nbrVerses; i+=1) {
            if (posn < vsPosn + verseHeight[i])
                return i;
            vsPosn += verseHeight[i];
        }
        return version.nbrVerses-1;
    }

    // This is to set gaps that are dependent on the TextStyle and the scale factor.
    public void setGaps() {
        // Example: at scale 1.5 with a 40-pixel main line, extraOfst is 30, the number gaps are 3
        // and every margin is (int)(7.5+4) = 11.
        extraOfst = 3 * textStyle.getLineHeight(0) / 4;
        vsNbrGap = (int) (2 * mScaleFactor);
        chNbrGap = (int) (2 * mScaleFactor);
        interWordSpace = (int) (version.iwsFactor * mScaleFactor);
        margin = RTLMargin = marginTopBottom = (int) (5 * mScaleFactor + .1 * textStyle.getLineHeight(0));
        // Width of one footnote marker, used by layout and by displayWord.
        fnMarkerWidth = (int) textStyle.getPaint(6).measureText("*");
    }

    /**
     * Starts a fade only when none is running and the indicator is showing; the task sets timer
     * back to null once alpha reaches 0.
     */
    public void startScrollIndicatorFade() {
        if (timer == null && scrollIndicatorAlpha > 0) {
            timer = new Timer();
            fadeScrollIndicator = new CustomTimerTask();
            timer.scheduleAtFixedRate(fadeScrollIndicator, fadeScrollInterval, fadeScrollInterval);
        }
    }

    /**
     * Draws over the copied bitmap: in synced split layout, a border 1% of the width deep around
     * the leading window that fades with the indicator, then a scroll thumb at the right edge.
     * Each shape is first filled with the background so the see-through colour does not mix with
     * the text under it.
     */
    void displayScrollIndicatorAndWindowHighlight(Canvas canvas) {
        backgroundPaint.setColor(Theme.colorBackground);
        bDrawing = true;
        // The border marks the window that drives the other, under the same leading rule doDraw
        // uses while nothing plays.
        if (BART.bSplitLayout && BART.bSyncWindows &&
                (bTouching || scrollIndicatorAlpha > 0) && (Player.myMediaPlayer == null || (!Player.myMediaPlayer.isPlaying())) && this.bMainWindow == BART.bLastTouchedMain) {
            int edge = getWidth() / 100;
            windowHighlightPaint.setAlpha(scrollIndicatorAlpha);

            Rect leftRect = new Rect(0, 0, edge, getHeight() - 1);
            canvas.drawRect(leftRect, backgroundPaint);
            canvas.drawRect(leftRect, windowHighlightPaint);

            Rect rightRect = new Rect(getWidth() - 1 - edge, 0, getWidth() - 1, getHeight() - 1);
            canvas.drawRect(rightRect, backgroundPaint);
            canvas.drawRect(rightRect, windowHighlightPaint);

            Rect topRect = new Rect(0, 0, getWidth() - 1, edge);
            canvas.drawRect(topRect, backgroundPaint);
            canvas.drawRect(topRect, windowHighlightPaint);

            Rect bottomRect = new Rect(0, getHeight() - 1 - edge, getWidth() - 1, getHeight() - 1);
            canvas.drawRect(bottomRect, backgroundPaint);
            canvas.drawRect(bottomRect, windowHighlightPaint);
        }
        float[] matrixVals = new float[12];
        translate.getValues(matrixVals);
        int vsTop = -(int) matrixVals[Matrix.MTRANS_Y];
        // Thumb height is view height over text height times view height, but at least one
        // twentieth of the view. Example: view 1000 and text 20000 give 50.
        int indicatorHeight = (int) (getHeight() / (float) totalHeight * getHeight());
        if (indicatorHeight < getHeight() / 20)
            indicatorHeight = getHeight() / 20;
        int indicatorWidth = getWidth() / 100;
        // The thumb top moves over the track the thumb does not cover. Example: offset 5000 of
        // 20000 with a 50-pixel thumb on a 1000-pixel view gives 5000/20000*950 = 237.
        int indicatorTop = (int) ((float) vsTop / totalHeight * (getHeight() - indicatorHeight));
        Rect indicatorRect = new Rect(getWidth() - indicatorWidth - 1, indicatorTop,
                getWidth() - 1, indicatorTop + indicatorHeight);
        scrollIndicatorPaint.setAlpha(scrollIndicatorAlpha);
        // The background fill first keeps the fading thumb from blending with the text under it.
        canvas.drawRect(indicatorRect, backgroundPaint);
        canvas.drawRect(indicatorRect, scrollIndicatorPaint);
        bDrawing = false;
    }

    /**
     * Pinch zoom. The reference and share of the top verse at the start of a pinch are kept, and
     * every step lays out again from that same anchor at the new scale, so the text at the top
     * stays there as heights change.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * Reference at the start of the pinch, restored at each step.
         */
        String bkAtStart; int chAtStart, vsAtStart;
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // record screen position at start of scale, as it is changed by scale
            bkAtStart = curBookStr;
            chAtStart = curChap;
            vsAtStart = curVerse;
            // The in-verse share is taken from the last draw before scaling changes it.
            percentExtraHeightAtStartOfScale = lastPercentExtraHeight;
            return true;
        }
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (BART.bDebugInfo)
                BART.debug(BART.class.getName() + " onScaleEnd", "nbrFingers=" + nbrFingers, Level.INFO);
            Log.i("MainView onScaleEnd", "mActivePointerId=" + mActivePointerId);
            // The scale is saved per version only while a pointer is tracked; onTouchEvent clears
            // the id after the first lift, so one pinch saves once.
            if (mActivePointerId != -1) {
                BART.mScaleFactorArray.put(version.version, mScaleFactor);
                BART.WriteOptions();
            }
        }
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Only gestures of at most two fingers zoom, so the three-finger long press and
            // four-finger taps do not change the scale.
            if (nbrFingers <= 2) {
                // Example: scale 1.2 and a step factor of 1.1 give 1.32, then held within BART's
                // minimum and maximum.
                mScaleFactor *= detector.getScaleFactor();
                // Don't let the object get too small or too large.
                mScaleFactor = Math.max(BART.minScaleFactor, Math.min(mScaleFactor, BART.maxScaleFactor));
                setVerse = true;  // this is needed as the displayed verses can change
                // Every step goes back to the reference and share held at the start, so changes in
                // layout between steps do not build up.
                curBookStr = bkAtStart;
                curChap = chAtStart;
                curVerse = vsAtStart;
                percentExtraHeight = percentExtraHeightAtStartOfScale;
                changedFontSize = true;
                if (BART.bDebugInfo)
                    BART.debug(BART.class.getName() + " scaleListener", "onScale calling reDraw with verse%=" + percentExtraHeight, Level.INFO);
                reDraw();
            }
            return true;
        }
    }
}
