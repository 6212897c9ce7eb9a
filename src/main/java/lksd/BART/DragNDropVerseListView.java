package lksd.BART;

import android.content.Context;

import java.util.ArrayList;

/**
 * The verse list's drag-and-drop ListView; its rows (DragNDropVerseListAdapter) carry the same
 * drag handle.
 */
public class DragNDropVerseListView extends DragNDropListView {

    public DragNDropVerseListView(Context context, ArrayList<String> content) {
        super(context, content);
    }
}
