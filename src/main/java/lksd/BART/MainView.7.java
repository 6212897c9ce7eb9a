package lksd.BART;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.ScaleGestureDetector;
import android.view.View;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

public class MainView extends View {
    public boolean bMainWindow = true;
    public boolean setVerse = true; // When set, the current verse is used to calculate the positioning in reDraw().
    public String curBookStr; // book abbrev, like Gen.
    public int curChap;
    public int curVerse;
    public Version version;  // The version displayed by this view.
    private int vsPosn; // used by getPosnOfVerse and getVsAtPosn.
    public int[] verseHeight;  // This is used to translate a verse number to a vertical offset.
    public int[] bookHeight;   // Items are the sum of the verse heights in each book.
    public int totalHeight;
    public float percentExtraHeight;
    public float lastPercentExtraHeight;
    public float percentExtraHeightAtStartOfScale;
    public int marginTopBottom, margin, RTLMargin;
    public int vsNbrGap, chNbrGap;
    public int extraOfst;
    public float mScaleFactor;
    public int interWordSpace;
    public int fnMarkerWidth;
    public TextStyle textStyle;
    public boolean changedFontSize;
    private int mActivePointerId;
    public Paint scrollIndicatorPaint, backgroundPaint, windowHighlightPaint;
    public int scrollIndicatorAlpha;
    long fadeScrollInterval;
    int scrollIndicatorFadeAmount;
    Timer timer;
    boolean bTouching, bDrawing;
    int nbrFingers;
    public Matrix translate;

    /**
     * Returns the vertical offset of the top of verse index vs, including the top margin. It walks
     * whole books first, then single verses within the book. With bookHeight {100, 200},
     * marginTopBottom 10 and 30 pixels of earlier verses in the second book, the result is 100 +
     * 30 + 10 = 140.
     */
    public int getPosnOfVerse(int vs) {
        int nb;

        vsPosn = 0;
        if (verseHeight == null || bookHeight == null || version.chapToVerse == null || version.bookToChap == null) {
            BART.msg("Not able to load " + (version.bBook ? "book" : "translation") + " or font");
            BART.debug(BART.class.getName() + " getPosnOfVerse", "Failed getPosnOfVerse verse=" + vs + ", " + (verseHeight == null ? "verseHeight==null" : "") + (bookHeight == null ?
                            "bookHeight==null" :
                            "") + (version.chapToVerse == null ? "chapToVerse==null" : "") +
                    (version.bookToChap == null ? "bookToChap==null" : ""), Level.SEVERE);
            return 0;
        }
        // An out-of-range verse is clamped to the last index so the loops below stay inside
        // verseHeight.
        if (vs > verseHeight.length) {
            BART.msg(Strings.getString("serious_error", "6"));
            BART.debug(BART.class.getName() + " getPosnOfVerse", "Failed getPosnOfVerse verse=" + vs + ", verseHeight.length=" + verseHeight.length, Level.SEVERE);
            vs = verseHeight.length - 1;
        }
        // bookToChap[nb+1] gives the first chapter of the next book, and chapToVerse of that gives
        // its first verse. So the loop stops at the book holding vs.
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
     * The inverse of getPosnOfVerse. It returns the verse index under a vertical offset, or 0 for
     * a negative offset.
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
        // Offsets from getPosnOfVerse include the margin, so it is removed before comparing
        // against the summed heights.
        posn -= marginTopBottom;  //adjust for top margin
        int nb;
        for (nb = 0; nb < version.nbrBooks; nb+=1) {
            if (posn < vsPosn + bookHeight[nb])
                break;  // This gets me to the actual book where posn is found
            vsPosn += bookHeight[nb];
        }
        // The offset is beyond all books, so the last verse is returned.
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
        // With mScaleFactor 2 and line height 40, margins are 5*2 + 0.1*40 = 14 and extraOfst is
        // 30.
        extraOfst = 3 * textStyle.getLineHeight(0) / 4;
        vsNbrGap = (int) (2 * mScaleFactor);
        chNbrGap = (int) (2 * mScaleFactor);
        interWordSpace = (int) (version.iwsFactor * mScaleFactor);
        margin = RTLMargin = marginTopBottom = (int) (5 * mScaleFactor + .1 * textStyle.getLineHeight(0));
        fnMarkerWidth = (int) textStyle.getPaint(6).measureText("*");
    }

    public void startScrollIndicatorFade() {
        // A non-null timer means a fade is already running, so only one fade runs at a time.
        if (timer == null && scrollIndicatorAlpha > 0) {
            timer = new Timer();
            fadeScrollIndicator = new CustomTimerTask();
            timer.scheduleAtFixedRate(fadeScrollIndicator, fadeScrollInterval, fadeScrollInterval);
        }
    }

    void displayScrollIndicatorAndWindowHighlight(Canvas canvas) {
        backgroundPaint.setColor(Theme.colorBackground);
        bDrawing = true;
        // The highlight shows only in a split, synced layout, while touching or still fading, with
        // no media playing, and only on the window touched last.
        if (BART.bSplitLayout && BART.bSyncWindows &&
                (bTouching || scrollIndicatorAlpha > 0) && (Player.myMediaPlayer == null || (!Player.myMediaPlayer.isPlaying())) && this.bMainWindow == BART.bLastTouchedMain) {
            int edge = getWidth() / 100;
            windowHighlightPaint.setAlpha(scrollIndicatorAlpha);

            Rect leftRect = new Rect(0, 0, edge, getHeight() - 1);
            // The background is painted first so the translucent highlight blends with it, not
            // with the text underneath.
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
        // Matrix.getValues fills only the first 9 entries.
        float[] matrixVals = new float[12];
        translate.getValues(matrixVals);
        // Scrolling down makes the translation negative, so it is negated to get the pixel offset
        // of the view top.
        int vsTop = -(int) matrixVals[Matrix.MTRANS_Y];
        // The thumb length is proportional to the visible share of the text, with a minimum of
        // 1/20 of the view. A 1000 px view over 20000 px of text gives 50.
        int indicatorHeight = (int) (getHeight() / (float) totalHeight * getHeight());
        if (indicatorHeight < getHeight() / 20)
            indicatorHeight = getHeight() / 20;
        int indicatorWidth = getWidth() / 100;
        int indicatorTop = (int) ((float) vsTop / totalHeight * (getHeight() - indicatorHeight));
        Rect indicatorRect = new Rect(getWidth() - indicatorWidth - 1, indicatorTop,
                getWidth() - 1, indicatorTop + indicatorHeight);
        scrollIndicatorPaint.setAlpha(scrollIndicatorAlpha);
        canvas.drawRect(indicatorRect, backgroundPaint);
        canvas.drawRect(indicatorRect, scrollIndicatorPaint);
        bDrawing = false;
    }

    class CustomTimerTask extends TimerTask {
        public CustomTimerTask() {}

        @Override public void run() {
            // Each tick lowers alpha until it reaches 0, then cancels and clears the timer so a
            // later fade can start. postInvalidate is used because this runs off the UI thread.
            Thread t = new Thread(() -> {
                if (scrollIndicatorAlpha > 0)
                    scrollIndicatorAlpha -= scrollIndicatorFadeAmount;
                else if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if (BART.bDebugInfo) {
                    BART.debug(BART.class.getName() + " customTimerTask", "postInvalidate for " + version.version, Level.INFO);
                }
                postInvalidate();
            });
            t.start();
        }
    }

    CustomTimerTask fadeScrollIndicator;

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        String bkAtStart; int chAtStart, vsAtStart;
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // record screen position at start of scale, as it is changed by scale
            bkAtStart = curBookStr;
            // These values and the saved percentage are restored on every scale step. This keeps
            // each redraw anchored to the verse shown when the pinch began.
            chAtStart = curChap;
            vsAtStart = curVerse;
            percentExtraHeightAtStartOfScale = lastPercentExtraHeight;
            return true;
        }
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (BART.bDebugInfo)
                BART.debug(BART.class.getName() + " onScaleEnd", "nbrFingers=" + nbrFingers, Level.INFO);
            Log.i("MainView onScaleEnd", "mActivePointerId=" + mActivePointerId);
            // The new scale factor is stored and the options written only when mActivePointerId is
            // not -1.
            if (mActivePointerId != -1) {
                BART.mScaleFactorArray.put(version.version, mScaleFactor);
                BART.WriteOptions();
            }
        }
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Gestures with more than two fingers are ignored.
            if (nbrFingers <= 2) {
                mScaleFactor *= detector.getScaleFactor();
                // Don't let the object get too small or too large.
                mScaleFactor = Math.max(BART.minScaleFactor, Math.min(mScaleFactor, BART.maxScaleFactor));
                setVerse = true;  // this is needed as the displayed verses can change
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
