/*
 * Adapts a caller-supplied list of HeadingVerse items to a ListView, where each row is an
 * itemverse LinearLayout holding one FirstLetterListRow. Fresh rows get a new FirstLetterListRow
 * kept in a ViewHolder tag. Recycled rows are refilled only when their headingPtr differs from the
 * item's ptr. Otherwise they are only resized while a verse list scale is in progress.
 */
package lksd.BART;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.logging.Level;

public final class FirstLetterListAdapter extends BaseAdapter{
    private ArrayList<HeadingVerse> mContent;
    private LayoutInflater mInflater;
    public static int iconWidth = 75;
    private int textSize = 14;

    public FirstLetterListAdapter(Context context, ArrayList<HeadingVerse> content){
        init(context, content);
    }

    private void init(Context context, ArrayList<HeadingVerse> content) {

        mInflater = LayoutInflater.from(context);
        // The list is kept by reference, so later changes made by the caller show up in getCount
        // and getItem.
        mContent = content;
    }

    public int getCount() {
        return mContent.size();
    }

    public HeadingVerse getItem(int position) {
        return mContent.get(position);
    }

    public long getItemId(int position) {
        // The item id is simply the position.
        int retVal = position;
        return retVal;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // When view is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the view supplied
        // by ListView is null.
        if (convertView == null) {
			BART.debug("FirstLetterListAdapter getView","getView new at posn=" + position + " word=" + mContent.get(position),Level.INFO);
            convertView = mInflater.inflate(R.layout.itemverse, null);
            // Only when position 0 is inflated fresh are the shared row sizes reset, before that
            // row is built.
            if (position == 0) 
            	FirstLetterListRow.setFirstLetterListRowSizes(0);
            holder =  new ViewHolder();
            holder.entry = new FirstLetterListRow(convertView.getContext(), mContent.get(position));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            	    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            ((LinearLayout)convertView).addView(holder.entry,lp);

            // The tag lets the recycled branch get the FirstLetterListRow back without searching
            // the view tree.
            convertView.setTag(holder);

        } else {
            // Get the UI holder back to get fast access to the row
            holder = (ViewHolder)convertView.getTag();
            int ptr = mContent.get(position).ptr;
        	// A row built for ptr 12 and reused for an item with ptr 30 is refilled by
        	// setFirstLetterListWords(30).
        	if (holder.entry.headingPtr != ptr) {
    			BART.debug("FirstLetterListAdapter getView","getView old at posn=" + position + " ptr=" + ptr + " does not match " + holder.entry.headingPtr,Level.INFO);
            	// The recycled row shows a different heading, so refill it
            	holder.entry.setFirstLetterListWords(mContent.get(position).ptr);
        	} else {
    			BART.debug("FirstLetterListAdapter getView","getView old at posn=" + position + " ptr=" + ptr + " does match " + holder.entry.headingPtr,Level.INFO);
            	// The same heading needs no new words, but while scaling is in progress its height
            	// must be recomputed.
            	if (BART.bScaleVerseListInProgress)
            		holder.entry.setRowHeight();
        	}

        }

        return convertView;
    }

    public void setTextSize(int size){
        textSize = size;
    }

    static class ViewHolder {

        FirstLetterListRow entry;

    }
}
