package lksd.BART;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.logging.Level;

/**
 * A ViewGroup that splits the screen in two parts, using
 * a movable splitter.
 *
 */
public class SplitPaneLayout extends ViewGroup
{
    /**
     * Use this constant to divide the layout vertically.
     */
    public static final int ORIENTATION_HORIZONTAL = 0;

    /**
     * Use this constant to divide the layout horizontally
     */
    public static final int ORIENTATION_VERTICAL = 1;

    /**
     * The previous touch point, used to turn each move into a delta.
     */
    private int lastX, lastY;

    /// layout orientation. Defaults to ORIENTATION_HORIZONTAL
    private int mOrientation = ORIENTATION_HORIZONTAL;

    /// size of the splitter. Defaults to 12.
    private int mSplitterSize = 12;

    /// indicates if splitter is movable. Defaults to true.
    private boolean mSplitterMovable = true;

    /// position of splitter have to be positive. Defaults to half the screen
    private int mSplitterPosition = Integer.MIN_VALUE;

    /// split percent. half the screen
    private float mSplitterPositionPercent = 0.5f;

    /// splitter drawable
    private Drawable mSplitterDrawable;

    /// splitter when Draggin drawable
    private Drawable mSplitterDraggingDrawable;

    /// rect member in order to prevent allocation whenever rect
    /// value are required
    private Rect mSplitterRect = new Rect();
    /**
     * A moving copy of the splitter rect, drawn with the dragging drawable while a drag is in
     * progress.
     */
    private Rect temp = new Rect();
    private boolean isDragging = false;

    /**
     * Creates a new SplitPaneLayout for the specified context.
     *
     * @param context The context the view lives in.
     */
    public SplitPaneLayout(Context context) {
        super(context);
        // The context-only constructor takes its split from BART.splitPercent.
        mSplitterPositionPercent = BART.splitPercent;
        mSplitterDrawable = new PaintDrawable(0x88ffffff);
        mSplitterDraggingDrawable = new PaintDrawable(0x88ffffff);
    }

    /**
     * Creates a new SplitPaneLayout for the specified context and attributes.
     *
     * @param context The context the view lives in.
     * @param attrs Specification of the attributes that apply to this view.
     */
    public SplitPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        extractAttributes(context, attrs);
    }

    /**
     * Creates a new SplitPaneLayout for the specified context and attributes and style.
     * @param context The context the view lives in.
     * @param attrs Specification of the attributes that apply to this view.
     * @param defStyle An attribute in the current theme that contains a reference to a style resource that supplies defaults values for this view. Can be 0 to not look for defaults.
     */
    public SplitPaneLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        extractAttributes(context, attrs);
    }

    private void extractAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Attributes are read by index within the SplitPaneLayout styleable: 0 orientation, 1
            // splitter drawable, 2 dragging drawable, 3 movable, 4 position, 5 size.
            TypedArray a = context.obtainStyledAttributes(attrs, com.mobidevelop.spl.R.styleable.SplitPaneLayout);

            mOrientation = a.getInt(0, ORIENTATION_HORIZONTAL);

            mSplitterSize = a.getDimensionPixelSize(
                    5,
                    context.getResources().getDimensionPixelSize(R.dimen.spl_default_splitter_size));

            mSplitterMovable = a.getBoolean(3, true);

            TypedValue tv = a.peekValue(4);
            if(tv != null) {
                if(tv.type == TypedValue.TYPE_DIMENSION) {
                    // A dimension sets a pixel position while the percent keeps its 0.5 default,
                    // so onMeasure uses the pixel value as given.
                    mSplitterPosition = a.getDimensionPixelSize(
                            4,
                            Integer.MIN_VALUE);
                } else if (tv.type== TypedValue.TYPE_FRACTION) {
                    // With base 100, "40%" reads as 40, and * 0.01 turns that into 0.4. A missing
                    // value gives 50, which becomes 0.5.
                    mSplitterPositionPercent = a.getFraction(
                            4,
                            100, 100, 50.0f) * 0.01f;
                }
            }else {
                // With no position attribute, the split comes from BART.splitPercent.
                mSplitterPosition = Integer.MIN_VALUE;
                mSplitterPositionPercent = BART.splitPercent;
            }

            tv = a.peekValue(1);
            if(tv != null){
                if(tv.type == TypedValue.TYPE_REFERENCE || tv.type == TypedValue.TYPE_STRING){
                    // An absent splitter drawable stays null, which dispatchDraw skips. The
                    // dragging drawable instead falls back to translucent white.
                    mSplitterDrawable = a.getDrawable(1);
                }else if(tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT){
                    mSplitterDrawable = new PaintDrawable(a.getColor(1, 0xff000000));
                }
            }

            tv = a.peekValue(2);
            if(tv != null){
                if(tv.type == TypedValue.TYPE_REFERENCE || tv.type == TypedValue.TYPE_STRING){
                    mSplitterDraggingDrawable = a.getDrawable(2);
                }else if(tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT){
                    mSplitterDraggingDrawable = new PaintDrawable(a.getColor(2, 0x88ffffff));
                }
            } else {
                mSplitterDraggingDrawable = new PaintDrawable(0x88ffffff);
            }

            // Must come after the last read from a.
            a.recycle();
        }
    }

    /**
     * @see android.view.View#measure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Invoke the superclass to perform default behavior.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        BART.debug(BART.class.getName() + " onMeasure()", "widthSize=" + widthSize + " heightSize=" + heightSize, Level.INFO);

        // This runs before the size test, so any measure pass with other than two children throws,
        // even at zero size.
        check();

        // With a zero width or height, as in a remeasure before the first layout, the children are
        // not measured and the position stays unset.
        if(widthSize > 0 && heightSize > 0) {

            switch (mOrientation) {
                case ORIENTATION_HORIZONTAL: {
                    // Three cases. With no position and no percent, the splitter goes to the
                    // midpoint. With no position, it goes to size times percent, e.g. 1000 * 0.4 =
                    // 400. With a pixel position and no percent, the percent is derived and stored
                    // in BART.splitPercent. When both are set, the position stays as it is.
                    if(mSplitterPosition == Integer.MIN_VALUE && mSplitterPositionPercent < 0.0f) {
                        mSplitterPosition = widthSize / 2;
                    } else if(mSplitterPosition == Integer.MIN_VALUE && mSplitterPositionPercent >= 0.0f) {
                        mSplitterPosition = (int)(widthSize * mSplitterPositionPercent);
                    } else if(mSplitterPosition != Integer.MIN_VALUE && mSplitterPositionPercent < 0.0f) {
						// The percent is taken against BART.splitLayout's current width, not
						// against widthSize.
						mSplitterPositionPercent = (float)mSplitterPosition / (float)BART.splitLayout.getWidth();
						if(BART.splitPercent != mSplitterPositionPercent) {
						    BART.debug(BART.class.getName() + " onMeasure()", "horizontal SplitPercent changed from " + BART.splitPercent + " to " + mSplitterPositionPercent, Level.INFO);
						}
						BART.splitPercent = mSplitterPositionPercent;
                    }

                    // The splitter takes half its size from each pane. With width 1000, position
                    // 400 and size 12, the first child gets 394 px and the second 594 px, and 394
                    // + 12 + 594 = 1000.
                    getChildAt(0).measure(
                            MeasureSpec.makeMeasureSpec(mSplitterPosition - mSplitterSize / 2, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
                    getChildAt(1).measure(
                            MeasureSpec.makeMeasureSpec(widthSize - mSplitterSize / 2 - mSplitterPosition,
                                    MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
                }
                break; //ORIENTATION_HORIZONTAL

                case ORIENTATION_VERTICAL: {
                    if(mSplitterPosition == Integer.MIN_VALUE && mSplitterPositionPercent < 0.0f) {
                        BART.debug(BART.class.getName() + " onMeasure()", "vertical SplitterPosition(1) changed from " + mSplitterPosition + " to " +  heightSize/2, Level.INFO);
                        mSplitterPosition = heightSize / 2;
                    } else if(mSplitterPosition == Integer.MIN_VALUE && mSplitterPositionPercent >= 0.0f) {
                        BART.debug(BART.class.getName() + " onMeasure()", "vertical SplitterPosition(2) changed from " + mSplitterPosition + " to " +  heightSize * mSplitterPositionPercent, Level.INFO);
                        mSplitterPosition = (int)(heightSize * mSplitterPositionPercent);
                    } else if(mSplitterPosition != Integer.MIN_VALUE && mSplitterPositionPercent < 0.0f) {
						mSplitterPositionPercent = (float)mSplitterPosition / (float)BART.splitLayout.getHeight();
						if(BART.splitPercent != mSplitterPositionPercent) {
						    BART.debug(BART.class.getName() + " onMeasure()", "vertical SplitPercent changed from " + BART.splitPercent + " to " + mSplitterPositionPercent, Level.INFO);
						}
						BART.splitPercent = mSplitterPositionPercent;
                    }

                    getChildAt(0).measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(mSplitterPosition - mSplitterSize / 2, MeasureSpec.EXACTLY));
                    getChildAt(1).measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(heightSize - mSplitterSize / 2 - mSplitterPosition, MeasureSpec.EXACTLY));
                }
                break; //ORIENTATION_VERTICAL
            }
        }	//widthSize

    }

    @Override
    public
    void onSizeChanged(int w,
                       int h,
                       int oldw,
                       int oldh) {

        BART.trace("SplitPaneLayout onSizeChanged", "height from " + oldh + " to " + h);
        super.onSizeChanged(w, h, oldw, oldh);

        // The percent is applied along the longer side, e.g. 0.5 of a 1080 x 1920 view gives 960.
        // The orientation is matched to the screen later, in onLayout.
        if (w < h) {
            mSplitterPosition = (int)(mSplitterPositionPercent * h);
        } else {
            mSplitterPosition = (int)(mSplitterPositionPercent * w);
        }
    }

    /**
     * @see ViewGroup.onLayout()
     */
    @Override
    protected void onLayout(boolean changed,  int l, int t, int r, int b) {

        int width = r - l;
        int height = b - t;

        // In case we are in Landscape, horizontal split will work best since we have screen width

        // Here we change percent and force horizontal orientation only when turning to landscape or setting up for first time
        if ( (BART.viewWidth > BART.viewHeight) && (mOrientation == ORIENTATION_VERTICAL)) {

            mOrientation = ORIENTATION_HORIZONTAL;
            setSplitterPositionPercent(BART.splitPercent);

        } else if ( (BART.viewWidth < BART.viewHeight ) && (mOrientation == ORIENTATION_HORIZONTAL)) {

            mOrientation = ORIENTATION_VERTICAL;
            setSplitterPositionPercent(BART.splitPercent);

        }

        // This is where the gradient stripe is viewed by the user; the gradient runs across the splitter.
        // In landscape the gradient runs left to right, otherwise top to bottom.
        int[] vgreytoblack = {0xff333333, 0xffe6e6e6, 0xff333333};
        // Both drawables are rebuilt on every layout pass, and setSplitterDrawable remeasures
        // whenever there are two children.
        setSplitterDrawable(new GradientDrawable(
                BART.viewWidth > BART.viewHeight?
                        GradientDrawable.Orientation.LEFT_RIGHT:
                        GradientDrawable.Orientation.TOP_BOTTOM,
                vgreytoblack));
        setSplitterDraggingDrawable(new GradientDrawable(BART.viewWidth > BART.viewHeight?
                        GradientDrawable.Orientation.LEFT_RIGHT:
                        GradientDrawable.Orientation.TOP_BOTTOM,
                vgreytoblack));

        switch (mOrientation) {
            case ORIENTATION_HORIZONTAL:
                getChildAt(0).layout(0, 0, mSplitterPosition - mSplitterSize / 2, height);
                // The splitter rect is centred on mSplitterPosition. Odd sizes lose a pixel to
                // integer division: size 13 gives 6 on each side, so the rect is 12 px.
                mSplitterRect.set(mSplitterPosition - mSplitterSize / 2,
                        0,
                        mSplitterPosition + mSplitterSize / 2,
                        height);
                getChildAt(1).layout(mSplitterPosition + mSplitterSize / 2, 0, width, height);
                break;

            case ORIENTATION_VERTICAL:
                getChildAt(0).layout(0, 0, width, mSplitterPosition - mSplitterSize / 2);
                mSplitterRect.set(0,
                        mSplitterPosition - mSplitterSize / 2,
                        width,
                        mSplitterPosition + mSplitterSize / 2);
                getChildAt(1).layout(0, mSplitterPosition + mSplitterSize / 2, width, height);
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!mSplitterMovable) {
            // Returning false lets a fixed splitter pass touches on. Every other event returns
            // true, because a view that does not consume ACTION_DOWN gets no MOVE or UP for that
            // gesture.
            return false;
        }

        final int x = (int) event.getX();
        final int y = (int) event.getY();

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // A drag only starts inside the splitter rect. Touches elsewhere are consumed
                // without effect.
                if (mSplitterRect.contains(x, y)) {

                    performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    isDragging = true;
                    // Only temp follows the finger. mSplitterRect stays put until the next layout.
                    temp.set(mSplitterRect);
                    invalidate(temp);
                    lastX = x;
                    lastY = y;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (isDragging) {
                    switch(mOrientation) {
                        case ORIENTATION_HORIZONTAL:
                            // Offset by the change since the previous event, so temp tracks the
                            // finger along the split axis only.
                            temp.offset(x - lastX, 0);
                            break;
                        case ORIENTATION_VERTICAL:
                            temp.offset(0, y - lastY);
                            break;
                    }
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    isDragging = false;
                    final int hs = getSplitterSize()/2;
                    switch(mOrientation) {
                        case ORIENTATION_HORIZONTAL:
                            // Clamped so the splitter stays within the view: width 1000 and size
                            // 12 give hs 6, so x = 3 becomes 6 and x = 998 becomes 994.
                            mSplitterPosition = x < hs ? hs : x;
                            mSplitterPosition = mSplitterPosition > getWidth()-hs ?
                                    (getWidth()-hs) : mSplitterPosition;
                            break;
                        case ORIENTATION_VERTICAL:
                            mSplitterPosition = y < hs ? hs : y;
                            mSplitterPosition = mSplitterPosition > getHeight()-hs ?
                                    (getHeight()-hs) : mSplitterPosition;

                            break;
                    }
                    // Marks the pixel position as the one to keep. The following measure turns it
                    // back into a percent and stores it in BART.splitPercent.
                    mSplitterPositionPercent = -1.0f;
                    BART.debug(BART.class.getName() + " onTouchEvent()", "calling remeasure", Level.INFO);
                    // remeasure gives the children their new sizes at once. requestLayout then
                    // places them and moves mSplitterRect.
                    remeasure();
                    requestLayout();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    isDragging = false;
                    invalidate();
                }
                break;
        }
        return true;
    }

    /**
     * @see View.onSaveInstanceState()
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        SavedState ss = new SavedState(superState);
        // Only the percent is saved. The pixel position is rebuilt from it on restore.
        ss.mSplitterPositionPercent = mSplitterPositionPercent;

        return ss;
    }

    /**
     * @see View.onRestoreInstanceState()
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {

        if(!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        // Goes through the clamping setter, so the restored value is kept within 0 to 1 and the
        // position is reset.
        setSplitterPositionPercent(ss.mSplitterPositionPercent);
    }

    /**
     * Method to perform measurement. ViewGroup.onMeasure
     * forbids re-measurement.
     */
    private void remeasure() {
        // Uses the current size as exact specs, so before the first layout both are 0 and
        // onMeasure only runs its child count check.
        measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
    }

    private void check() {
        if(getChildCount() != 2){
            throw new RuntimeException("SplitPaneLayout must have exactly two child views.");
        }
    }

    /**
     * Draws the children, then the splitter and, while dragging,
     * the dragging splitter on top.
     * @see View#dispatchDraw(android.graphics.Canvas)
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the splitter sits on top of them.
        super.dispatchDraw(canvas);
        if(mSplitterDrawable != null) {
            mSplitterDrawable.setBounds(mSplitterRect);
            mSplitterDrawable.draw(canvas);
        }
        if(isDragging) {
            mSplitterDraggingDrawable.setBounds(temp);
            mSplitterDraggingDrawable.draw(canvas);
        }
    }

    /**
     * Gets the splitter drawable.
     * @return Drawable
     */
    public Drawable getSplitterDrawable() {
        return mSplitterDrawable;
    }

    /**
     * Sets the splitter drawable.
     * @param drawable Drawable.
     */
    public void setSplitterDrawable(Drawable drawable) {
        mSplitterDrawable = drawable;

        if(getChildCount() == 2){
            BART.debug(BART.class.getName() + " setSplitterDrawable()", "calling remeasure", Level.INFO);
            remeasure();
        }
    }

    /**
     * Gets the splitter when is draggin drawable.
     * @return Drawable
     */
    public Drawable getSplitterDraggingDrawable() {
        return mSplitterDraggingDrawable;
    }

    /**
     * Sets the splitter draggin drawable.
     * @param drawable Drawable.
     */
    public void setSplitterDraggingDrawable(Drawable drawable) {
        mSplitterDraggingDrawable = drawable;
        if(isDragging){
            invalidate();
        }
    }

    /**
     * Gets the split orientation.
     * @return One of ORIENTATION_HORIZONTAL or ORIENTATION_VERTICAL
     */
    public int getOrientation() {
        return mOrientation;
    }

    /**
     * Sets the split orientation.
     * @param orientation One of ORIENTATION_HORIZONTAL or ORIENTATION_VERTICAL
     */
    public void setOrientation(int orientation) {
        if(mOrientation != orientation){
            mOrientation = orientation;

            if(getChildCount() == 2){
                BART.debug(BART.class.getName() + " setOrientation()", "calling remeasure", Level.INFO);
                remeasure();
            }
        }
    }

    /**
     * Gets the splitter size.
     * @return splitter size
     */
    public int getSplitterSize() {
        return mSplitterSize;
    }

    /**
     * Sets the splitter size.
     * @param size splitter size
     */
    public void setSplitterSize(int size) {
        mSplitterSize = size;

        if(getChildCount() == 2) {
            BART.debug(BART.class.getName() + " setSplitterSize()", "calling remeasure", Level.INFO);
            remeasure();
        }
    }

    /**
     * Determines if the splitter is movable.
     * @return
     */
    public boolean isSplitterMovable() {
        return mSplitterMovable;
    }

    /**
     * Sets if the splitter is movable.
     * @param movable
     */
    public void setSplitterMovable(boolean movable) {
        mSplitterMovable = movable;
    }

    /**
     * Gets the splitter position in pixels.
     * @return splitter position
     */
    public int getSplitterPosition() {
        return mSplitterPosition;
    }

    /**
     * Sets the splitter position in pixels.
     * @param position
     */
    public void setSplitterPosition(int position) {
        // Negative positions are clamped to 0. The percent is marked unset so onMeasure keeps this
        // pixel value and derives a new percent from it.
        mSplitterPosition = position < 0 ? 0 : position;
        mSplitterPositionPercent = -1.0f;
        BART.debug(BART.class.getName() + " setSplitterPosition()", "calling remeasure", Level.INFO);
        // There is no child count guard here, so calling this with other than two children throws
        // from onMeasure.
        remeasure();
    }

    /**
     * Gets the splitter position in percentage.
     * @return splitter percentage
     */
    public float getSplitterPositionPercent() {
        return mSplitterPositionPercent;
    }

    /**
     * Sets the splitter position as a fraction of the layout size.
     * The value is clamped to the 0 - 1 interval.
     * @param percent
     */
    public void setSplitterPositionPercent(float percent) {
        if(percent < 0f) {
            percent = 0f;
        }
        if(percent > 1.0f) {
            percent = 1.0f;
        }

        // Clears the pixel position so the next measure rebuilds it from this percent.
        mSplitterPosition = Integer.MIN_VALUE;
        mSplitterPositionPercent = percent;

        // Otherwise only the stored percent changes, and it takes effect on the next onMeasure.
        if(BART.bSplitLayout && (getChildCount() == 2)) {
            remeasure();
        } else {
            // Just setting up mSplitterPositionPercent here.
            // Will be used later in onMeasure
            BART.debug("BART setSplitterPositionPercent", "setSplitterPositionPercent called with child count of " + getChildCount(),Level.WARNING);
        }
    }

    /**
     * Class for persisting the SplitPaneLayout state.
     */
    public static class SavedState extends BaseSavedState {

        float mSplitterPositionPercent;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            mSplitterPositionPercent = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeFloat(mSplitterPositionPercent);
        }

        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
