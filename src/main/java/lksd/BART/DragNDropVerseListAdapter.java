package lksd.BART;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Shows one VerseListRow per reference, after a drag handle iconWidth wide when the rows can be
 * dragged. The row is kept in a ViewHolder tag, so recycled views reuse it.
 */
public final class DragNDropVerseListAdapter extends DragNDropAdapter {

    // try to make list fit well
    public static int iconWidth = 75;
    private boolean bDragable;

    public DragNDropVerseListAdapter(Context context, ArrayList<String> content) {
        this(context, content, true);
    }

    public DragNDropVerseListAdapter(Context context, ArrayList<String> content, boolean bDragable) {
        super(context, new int[] {R.layout.dragitemverse}, new int[0], content);
        this.bDragable = bDragable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        String ref = mContent.get(position);

        if (convertView == null) {
            convertView = mInflater.inflate(mLayouts[0], parent, false);
            // Row sizes are reset when the row for position 0 is first inflated.
            if (position == 0)
                VerseListRow.setVerseListRowSizes(0);
            View handle = convertView.findViewById(R.id.ImageView01);
            if (bDragable)
                handle.getLayoutParams().width = iconWidth;
            else
                handle.setVisibility(View.GONE);
            holder = new ViewHolder();
            holder.entry = new VerseListRow(convertView.getContext(), ref);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            ((LinearLayout) convertView).addView(holder.entry, lp);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled row showing another reference is refilled; one showing this reference
            // only needs a new height, and only while the list is being scaled.
            if (!ref.equals(holder.ref))
                holder.entry.setRef(ref, false);
            else if (BART.bScaleVerseListInProgress)
                holder.entry.setRowHeight();
        }
        holder.ref = ref;

        return convertView;
    }

    static class ViewHolder {

        VerseListRow entry;
        String ref;
    }
}
