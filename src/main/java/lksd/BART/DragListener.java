package lksd.BART;

import android.view.View;
import android.widget.ListView;

/**
 * Implementers follow a row drag: onStartDrag gets the row before its drag image is taken,
 * onDrag each move of the pointer, onStopDrag the same row when the drag ends.
 */
public interface DragListener {
	public void onStartDrag(View itemView);
	public void onDrag(int x, int y, ListView listView);
	public void onStopDrag(View itemView);
}
