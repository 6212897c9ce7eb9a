package lksd.BART;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * A ListView whose rows are moved by dragging their handle (the row's R.id.ImageView01). While the
 * row is dragged, an image of it follows the pointer; on release the drop listener gets the list
 * positions (headers counted) it came from and was dropped on. Touches elsewhere work as in any
 * ListView, so rows can still be clicked and long-clicked.
 */
public class DragNDropListView extends ListView {

    /**
     * The last list position a row can be dragged from or dropped on. The rows shown come from the
     * adapter, so the list given to the constructor is not kept.
     */
    public int mLastDragPosition = Integer.MAX_VALUE;

    DropListener mDropListener;
    RemoveListener mRemoveListener;
    DragListener mDragListener;

    View mDragItem = null;
    Bitmap mDragBitmap;
    int mStartPosition;
    int mDragPointOffset;
    int mDragY;

    public DragNDropListView(Context context, ArrayList<String> content) {
        super(context);
    }

    public void setDropListener(DropListener l) {
        mDropListener = l;
    }

    public void setRemoveListener(RemoveListener l) {
        mRemoveListener = l;
    }

    public void setDragListener(DragListener l) {
        mDragListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int position = pointToPosition(x, y);
                if (position >= getHeaderViewsCount() && position <= lastDropPosition()) {
                    View row = getChildAt(position - getFirstVisiblePosition());
                    View handle = row.findViewById(R.id.ImageView01);
                    if (handle != null && handle.getVisibility() == View.VISIBLE
                            && x >= row.getLeft() + handle.getLeft() && x < row.getLeft() + handle.getRight()) {
                        startDrag(row, position, y);
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragItem != null) {
                    mDragY = y;
                    if (mDragListener != null)
                        mDragListener.onDrag(x, y, this);
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragItem != null) {
                    stopDrag();
                    if (ev.getAction() == MotionEvent.ACTION_UP && mDropListener != null)
                        mDropListener.onDrop(mStartPosition, positionAt(y));
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * The listener sees the row first, so the image taken of it shows what onStartDrag made of it.
     */
    private void startDrag(View row, int position, int y) {
        mDragItem = row;
        mStartPosition = position;
        mDragPointOffset = y - row.getTop();
        mDragY = y;
        if (mDragListener != null)
            mDragListener.onStartDrag(row);
        mDragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(mDragBitmap));
        invalidate();
    }

    private void stopDrag() {
        if (mDragListener != null)
            mDragListener.onStopDrag(mDragItem);
        mDragItem = null;
        mDragBitmap = null;
        invalidate();
    }

    /**
     * The row under y, kept within the rows that can be dropped on. Rows are found by their
     * bounds, because the dragged row is hidden and pointToPosition skips hidden rows.
     */
    private int positionAt(int y) {
        int position = getFirstVisiblePosition() + getChildCount() - 1;
        for (int i = 0; i < getChildCount(); i++) {
            if (y < getChildAt(i).getBottom()) {
                position = getFirstVisiblePosition() + i;
                break;
            }
        }
        return Math.max(getHeaderViewsCount(), Math.min(position, lastDropPosition()));
    }

    private int lastDropPosition() {
        return Math.min(mLastDragPosition, getCount() - getFooterViewsCount() - 1);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDragBitmap != null)
            canvas.drawBitmap(mDragBitmap, mDragItem.getLeft(), mDragY - mDragPointOffset, null);
    }
}
