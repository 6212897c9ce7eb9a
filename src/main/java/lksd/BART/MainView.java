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

public class MainView extends View {

    //Steps the scroll indicator alpha down until it is gone, then stops the timer
    class CustomTimerTask extends TimerTask {
        public CustomTimerTask() {}

        @Override
        public void run() {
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

    private static final int INVALID_POINTER_ID = -1;
    /**
     * Matches a leading \in(a,b,c,x) command. The first three groups take digits or %, the last
     * takes letters from r, l, c and j. Trailing spaces are consumed so the rest of the text
     * follows directly.
     */
    public static Pattern patternIndent = Pattern.compile("^\\\\in\\(([0-9%]*),?([0-9%]*)?,?([0-9%]*)?,?([rlcj]*)\\)\\s*");
    /**
     * Matches \tc(...) or \tbc(...). Group 1 is "b" or empty, and groups 2 to 4 take digits or %.
     */
    public static Pattern patternTextColor = Pattern.compile("^\\\\t(b?)c\\(([0-9%]*),?\\s*([0-9%]*)?,?\\s*([0-9%]*)\\)\\s*");
    /**
     * Group 2 must end with %, so an image size is always given as a percentage.
     */
    public static Pattern patternImage = Pattern.compile("^\\\\img\\(([^,)]*),?\\s*([0-9%]*%),?\\s*([lrc]*)\\)\\s*");
    //Set to true to draw on a separate thread
    static boolean bUsingSeparateThread = false;
    /**
     * Index 0 is colour 0, fully transparent, matching "None" in hilightColorNames. Both arrays
     * must stay the same length and order.
     */
    static int hilightColors[] = { 0, Color.YELLOW, Color.GREEN, 0xFFB3E0FF, 0xFFFFCCFF, 0xFFFFBF80, 0xFFCC99FF };
    static int hilightColorsBlack[] = { 0, Color.YELLOW, Color.GREEN, 0xFFB3E0FF, 0xFFFFCCFF, 0xFFFFBF80,
            0xFFCC99FF };

    public int width;
    public int height;
    private Bitmap bmp;
    private Matrix animateStart;
    private long startTime;
    private long endTime;
    private float totalAnimDx;
    private float totalAnimDy;
    float endValue;
    CustomTimerTask fadeScrollIndicator;
    int firstWordToChangeDirection;

    public int glossLineHeight;

    public int strongsLineHeight;

    public int translitLineHeight;

    public int parseLineHeight;

    public float percentExtraHeightAtStartOfScale;

    public InterDisplay interDisplay;

    public Matrix translate;

    public boolean bMainWindow=true, setVerse = true;
    public Version version = new Version(this);
    public boolean rebuildingFiles = false;
    private int vsPosn=0;

    public String ref, curBookStr="";

    public int curChap=0, curVerse=0;
    //used for gestures:
    public float mScaleFactor=1.0f;
    public float lastPercentExtraHeight = 0f;
    public int margin = (int) (5*1.0f);
    public int RTLMargin = (int) (5*1.0f);
    public int marginTopBottom = (int) (5*1.0f);
    public int vsNbrGap = (int) (2*1.0f);
    public int chNbrGap =  (int) (2*1.0f);
    public int gapBeforeBookTitle = 10;  
    public int extraOfst=0;
    /**
     * This reads version.iwsFactor at construction, so version must stay declared above this
     * field.
     */
    public int totalLineHeight, totalHeight=0, interWordSpace = (int)(version.iwsFactor*mScaleFactor), wordLineHeight,
            wordRootLineHeight, fnMarkerWidth = 0,
            bookHeight[], verseHeight[];
    public boolean changedFontSize = true;
    
    public int selectedWord=-1, selectedVerse=-1, highlightedWord=-1;
    private int mActivePointerId = INVALID_POINTER_ID;
    private Interpolator animateInterpolator = null;

    public Paint verseListRowRefPaint = new Paint();
    public Paint verseListRowPaint = new Paint();
    public Paint srchHighlightPaint = new Paint();
    public Paint scrollIndicatorPaint = new Paint();
    public Paint backgroundPaint = new Paint();
    public Paint windowHighlightPaint = new Paint();

    public int scrollIndicatorInitialAlpha = 200, scrollIndicatorAlpha = 0;
    long fadeScrollInterval = 50;
    int scrollIndicatorFadeAmount = 20;      //The higher the number, the larger the step
    /**
     * Bitmaps are only made when both sides are between 1 and 4999 pixels. The same bound also
     * makes onDraw skip drawing.
     */
    final int maxHeight = 5000;
    Timer timer = null;
    public TextStyle textStyle = new TextStyle();
    public float percentExtraHeight = 0f;
    boolean bTouching = false;
    int nbrFingers = 0;
    float scaleFactorBeforeTouch = 0f;
    boolean bDrawing = false, bCancelDrawing = false;
    Thread drawingThread = null;
    char[] glyphCh = new char[1];
    String[] hilightColorNames = { "None", "Yellow", "Green", "Blue", "Pink", "Orange", "Purple" };

    final private GestureDetector gestures;   
    private final ScaleGestureDetector mScaleDetector;
    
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
     * Every event reaches the scale detector; the gesture detector gets it only when no pinch is
     * in progress. Multi-finger taps and toggles are decided here before either detector runs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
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
            // Saved so that POINTER_UP can tell a two-finger tap from a pinch by how much the
            // scale changed.
            scaleFactorBeforeTouch = mScaleFactor;
            break;
        }

        case MotionEvent.ACTION_POINTER_UP: {
            if (BART.bDebugInfo) BART.debug("onTouchEvent", "ontouch: POINTER_UP "+event.getPointerCount(), Level.INFO);

            bTouching = false;
            // At POINTER_UP the count still includes the lifting finger, so 2 means a two-finger
            // gesture ends now. nbrFingers <= 2 stops a gesture that once had three or more
            // fingers from toggling the split as they lift one by one.
            if (event.getPointerCount() == 2 && nbrFingers <= 2) {
                nbrFingers = 2;
                float ratio;
                //get larger/smaller scale ratio
                if (scaleFactorBeforeTouch > mScaleFactor) {
                    ratio = scaleFactorBeforeTouch/mScaleFactor;
                } else ratio = mScaleFactor/scaleFactorBeforeTouch;
                if ((event.getEventTime() - event.getDownTime() < ViewConfiguration.getLongPressTimeout())
                        && (ratio < 1.05) ) {
                    // A quick two-finger tap toggles split layout. Both views hide their scroll
                    // indicators.
                    BART.bSplitLayout = !BART.bSplitLayout;
                    BART.mainView.scrollIndicatorAlpha = 0;
                    BART.mainViewLower.scrollIndicatorAlpha = 0;
                    percentExtraHeight = lastPercentExtraHeight;
                    if (BART.bSplitLayout) {
                        BART.mainViewLower.version.setVersion();
                        TitleBar.titleRef.setButtonText(BART.mainView.ref, BART.mainView.version);
                        TitleBar.titleRef.setText("");
                        BART.mainViewLower.percentExtraHeight = lastPercentExtraHeight; 
                    }
                    else if (!bMainWindow) {
                        closeLowerWindow();
                    }

                    BART.BARTActivity.SetMainViewWithToolBars();
                    postDelayed(() -> {
                        if (BART.bDebugInfo) BART.debug(BART.class.getName() + " onTouchEvent", "postInvalidate for "+version.version,Level.INFO);

                        invalidate();
                    },200);

                    BART.WriteOptions();
                    // Returning here keeps this event from the scale and gesture detectors.
                    return true;
                }
            } else {
                // The duration is measured from the first finger's ACTION_DOWN. The 3-finger
                // toggle fires only within the long-press timeout, while the 4-finger toggle has
                // no time limit.
                if (event.getPointerCount() == 3  && nbrFingers <= 3) { //could be picking up finger
                    nbrFingers = 3;
                    if (event.getEventTime() - event.getDownTime() <= ViewConfiguration.getLongPressTimeout()) {
                        BART.bDisplayNavigation = !BART.bDisplayNavigation;
                        BART.BARTActivity.SetMainViewWithToolBars();
                        BART.WriteOptions();
                    }
                    startScrollIndicatorFade();
                } else if (event.getPointerCount() == 4) { //could be picking up a finger
                    nbrFingers = 4;
                    BART.bDisplayPlayer = !BART.bDisplayPlayer;
                    BART.WriteOptions();
                    startScrollIndicatorFade();
                    BART.BARTActivity.SetMainViewWithToolBars();
                }
            }
            break;
        }

        case MotionEvent.ACTION_UP:
            if (BART.bDebugInfo) BART.debug("onTouchEvent", "ontouch: UP "+event.getPointerCount(), Level.INFO);

            startScrollIndicatorFade();
            bTouching = false;
            break;
        
        case MotionEvent.ACTION_MOVE: {
            // A three-finger hold past the long-press timeout toggles interlinear display.
            // nbrFingers is then set to 5 so later MOVE events and the POINTER_UP for this gesture
            // fail their nbrFingers <= 3 tests and do not toggle again.
            if (event.getPointerCount() == 3  && nbrFingers <= 3) { //lift/drop fingers
                if (event.getEventTime() - event.getDownTime() > ViewConfiguration.getLongPressTimeout()) {
                    nbrFingers = 5;
                    if (version.bHasGloss) {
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
        // nbrFingers keeps the most fingers seen since ACTION_DOWN.
        nbrFingers = Math.max(event.getPointerCount(), nbrFingers);
        if (BART.bDebugInfo) BART.debug("onTouchEvent", "ontouch: passing on to scale - "+event.getPointerCount(), Level.INFO);

        mScaleDetector.onTouchEvent(event);
    
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            mActivePointerId = INVALID_POINTER_ID;
            break;
        }       
        if (mScaleDetector.isInProgress()) {
            if (BART.bDebugInfo) BART.debug("onTouchEvent", "ontouch: not passing on scale to gestures - "+event.getPointerCount(), Level.INFO);

            return true;
        }
        nbrFingers = Math.max(event.getPointerCount(), nbrFingers);
        if (BART.bDebugInfo) BART.debug("onTouchEvent", "ontouch: passing on to gestures - "+event.getPointerCount(), Level.INFO);

        // An exception from the gesture detector is logged and the event is still reported as
        // consumed.
        try {
            return gestures.onTouchEvent(event);
        } catch (Exception e) {
            Log.e("BART MainView onTchEvt","Exception: "+e);
            return true;
        }
    }

    /**
     * Swaps the Version objects of this view and the upper view so the upper view shows this
     * view's text. It then points each version back at its new view and stops any playing audio.
     * Player is reset so it no longer refers to the old version.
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
        BART.mainView.version.setVersion();
        BART.navigationBar.setIcons(BART.mainView.version.bBook);
        Player.version = null;
        Player.playingVerse = -1;
        BART.BARTActivity.SetMainViewWithToolBars();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        BART.trace("MainView onSizeChanged", "width="+width);
        if (BART.bDebugInfo) BART.debug("BART MainView","MainView "+version.version+" onSizeChanged width="+w +" height="+h, Level.INFO);

        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w; 
        this.height = h;
        setBMP();
    }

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
     * The bitmap is replaced only when the size changes. ARGB_8888 takes 4 bytes per pixel, so
     * 1080x1920 is about 8.3 MB. If creation fails, the old bitmap (or null) stays. The layout
     * flags are set and a redraw is requested even when the bitmap is unchanged.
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
     * Nothing is drawn until a bitmap exists. bCancelDrawing starts true so the loop runs at least
     * once. A reDraw call that arrives while bDrawing is set makes the loop draw again instead of
     * starting a second pass.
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
                // Drawing into the off-screen bitmap is posted to the UI thread. onDraw then only
                // copies the bitmap.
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
        
    
    @Override
    protected void onDraw(Canvas canvas) {
        BART.trace("onDraw", "onDraw");

        // The view draws nothing of its own while files are being rebuilt.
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
        // The first draw only creates the bitmap and schedules a render. The content appears on
        // the invalidate that follows.
        if (bmp == null) {
            setBMP();
            if (BART.bDebugInfo) BART.debug(BART.class.getName() + " onDraw", "Calling redraw",Level.INFO);

            reDraw();
            return;
        }
        
        canvas.drawBitmap(bmp, 0, 0, null);
        // The scroll indicator is drawn while a finger is down and until the fade timer brings the
        // alpha to 0.
        if (bTouching || scrollIndicatorAlpha > 0) {
            displayScrollIndicatorAndWindowHighlight(canvas);
        }

        super.onDraw(canvas);
        if (BART.bDebugInfo) BART.debug(BART.class.getName() + " onDraw", "Exiting onDraw",Level.INFO);

    }
}
