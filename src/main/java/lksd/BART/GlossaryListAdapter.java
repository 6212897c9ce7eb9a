package lksd.BART;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.logging.Level;

/*
 * Adapter for glossary list 
 */

public final class GlossaryListAdapter extends BaseAdapter	 
{
	private int textSize = 14;
	
	private LayoutInflater mInflater;

	private ArrayList<String> mContent;
	
	public GlossaryListAdapter(Context context, ArrayList<String> content)		
	{
		
		init(context, content);
	}
	
	private void init(Context context, ArrayList<String> content)
	{
		mInflater = LayoutInflater.from(context);
		mContent = content;
	}
	
	public int getCount() 
	{
		// mContent must not be null, because every method here reads it directly.
		return mContent.size();
	}

	public String getItem(int position) 
	{
		return mContent.get(position);
	}

    
	public void setTextSize(int textSizeIn)
	{
		textSize = textSizeIn;
	}
	
	/**
	 * Ids are positions, so an item's id changes if the list contents shift.
	 */
	public long getItemId(int position) 
	{
		return position;
	}
	
	/**
	 * A new row gets its own GlossaryListRow. A recycled row is updated only when its word differs
	 * from the one at this position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		
		// When convertView is not null, we can reuse it directly, there is no need
		// to re-inflate it. We only inflate a new View when the convertView supplied
		// by ListView is null.
		if (convertView == null) 
		{
			  
		    BART.debug("GlossaryListAdapter getView",  "getView new at posn=" + position + 
		    			" word=" + mContent.get(position), Level.INFO);
		    
			// The inflated root must be a LinearLayout, because the row is added to it through a
			// cast below.
			convertView = mInflater.inflate(R.layout.itemverse, null);
	  
			// Row sizes are reset through GlossaryListRow when the row for position 0 is first
			// inflated.
			if (position == 0)
			{
				GlossaryListRow.setGlossaryListRowSizes(0);
			}
			
			holder = new ViewHolder();
			holder.entry = new GlossaryListRow(convertView.getContext(), mContent.get(position));
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			((LinearLayout) convertView).addView(holder.entry, layoutParams);
			// The tag carries the ViewHolder, which the recycled branch reads back.
			convertView.setTag(holder);
		} 
		else 
		{
			// Get the ViewHolder back to get fast access to the row.
			holder = (ViewHolder) convertView.getTag();
			
		    String mContentPosn = mContent.get(position);
		    // When the word already matches, the row is kept and only its height may be refreshed.
		    if (!holder.entry.glossaryWord.equals(mContentPosn))
		    {
		    	// recycled row holds a different word
		    	BART.debug("glossaryListAdapter getView",  "getView old at posn=" + position + 
		    			" word=" + mContentPosn + " does not match " +  holder.entry.glossaryWord, Level.INFO);
			    
		    	holder.entry.setWord(mContent.get(position));
		    }
		    else
		    {
		    	// refresh row height while list scaling is in progress
		    	BART.debug("glossaryListAdapter getView",  "getView old at posn=" + position + 
		    			" word=" + mContentPosn + " does match " +  holder.entry.glossaryWord, Level.INFO);
		    	// Row height is recomputed only while list scaling is in progress.
		    	if (BART.bScaleVerseListInProgress)
		    	{
		    	    holder.entry.setRowHeight();
		    	}
		    }
		}
		return convertView;
	}
	
	
	static class ViewHolder 
	{
		GlossaryListRow entry;
	}

	// try to make list fit well 
	public static int iconWidth = 75;
	
}
