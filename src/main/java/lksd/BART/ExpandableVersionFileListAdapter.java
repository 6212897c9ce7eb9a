/*
 * Shows the shared VersionFileManagement.versionFile data in an ExpandableListView. Each group row
 * shows a file's absolute path and formatted size, and each child row shows an entry's book field
 * and size. Both row builders reuse a recycled view when one is given, repaint it with Theme
 * colors and fill in a CustomFileView. The group row also swaps its expand indicator to match the
 * expanded state and the bRTL flag. Counts and row data are read from versionFile on every call
 * rather than kept in the adapter.
 */
package lksd.BART;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ExpandableVersionFileListAdapter extends BaseExpandableListAdapter {
	
	Paint paint = null;
	/**
	 * Read only in getGroupView, where it picks the mirrored collapsed indicator; the expanded
	 * indicator is the same either way.
	 */
	boolean bRTL = false; // if true, App is being run with Right to Left reading patterns
	private final Context context;

	public ExpandableVersionFileListAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns an empty string for every position; getChildView reads its data from versionFile
		// directly rather than through this method.
		return "";
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) { 
		// The child id is just its position inside its group, so the same ids appear again in
		// every group.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		CustomFileView childView;
		// Takes the inflater from BART.BARTActivity, while getGroupView gets one from the
		// context's system service.
		LayoutInflater inflater = BART.BARTActivity.getLayoutInflater();
		View view ;

		if (convertView == null) {
			// The layout is inflated only when no recycled view is passed in; a recycled view must
			// come from the same layout, because childfilename is cast without a check.
			view = inflater.inflate(R.layout.child_file_item, null);
		}
		else
			view = convertView;

		view.setBackgroundColor(Theme.colorBackground);
		view.setDrawingCacheBackgroundColor(Theme.colorBackground);


		childView = (CustomFileView) view.findViewById(R.id.childfilename);
		childView.setTextSize(25.0F);
		childView.setTextColor(Theme.colorText);
		childView.setBackgroundColor(Theme.colorBackground);
		childView.setHighlightColor(Theme.colorBackground);
		childView.setHintTextColor(Theme.colorBackground);

		// Gives the book, a space, then the formatted size; for example, a size of 1536 ends the
		// text with "1.5 Kb".
		childView.setText(VersionFileManagement.versionFile.getChild(groupPosition, childPosition).book
				+ " "
				+ displaySize((VersionFileManagement.versionFile.getChild(groupPosition,
						childPosition).size)));
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		 
		// getGroupView also uses this count to decide whether to show the expand indicator.
		return VersionFileManagement.versionFile.getChildren(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		 
		return VersionFileManagement.versionFile.getGroup(groupPosition);
	}

	@Override
	public int getGroupCount() {
		 
		return VersionFileManagement.versionFile.groupList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		 
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View v;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.group_file_item, null);
		} else {
			v = convertView;
		}

		v.setBackgroundColor(Theme.colorBackground);
		v.setDrawingCacheBackgroundColor(Theme.colorBackground);

		// Set the correct indicator image based on expanded/collapsed
		final View view = v.findViewById(R.id.explist_indicator);
		if (view != null) {
			final ImageView indicator = (ImageView) view;
			// INVISIBLE hides the indicator but keeps its space, so group text stays aligned with
			// groups that have children.
			if (getChildrenCount(groupPosition) == 0) {
				indicator.setVisibility(View.INVISIBLE);
			} else {
				indicator.setVisibility(View.VISIBLE);
				// Index 0 selects the empty state set and 1 selects state_expanded from
				// GROUP_STATE_SETS.
				final int stateSetIndex = (isExpanded ? 1 : 0);
				int resID;
				if (isExpanded)
					resID = R.drawable.expander_ic_maximized;
				else {
					if (bRTL)
						resID = R.drawable.expander_ic_minimized_rtl;
					else
						resID = R.drawable.expander_ic_minimized;
				}
				indicator.setImageResource(resID);
				// The state is set after setImageResource, so it applies to the newly loaded
				// drawable.
				indicator.getDrawable().setState(GROUP_STATE_SETS[stateSetIndex]);
			}
		}

		// Set the file name and size
 		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);

		CustomFileView view1 = (CustomFileView) v.findViewById(R.id.groupfilename);
		view1.setTextSize(20.0F);
		view1.setBackgroundColor(Theme.colorBackground);
		view1.setTextColor(Theme.colorText);
		view1.setHighlightColor(Theme.colorBackground);
		view1.setHintTextColor(Theme.colorBackground);
		view1.setPadding(10, 10, 10, 10);
		view1.setLayoutParams(lp);
		String txt = VersionFileManagement.versionFile.getGroup(groupPosition).file.getAbsolutePath() + " " + displaySize((VersionFileManagement.versionFile.getGroup(groupPosition).size));
		String sz = displaySize((VersionFileManagement.versionFile.getGroup(groupPosition).size));

		view1.setText(txt);

	    return v;
	}


	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	private static final int[] EMPTY_STATE_SET = {};
	private static final int[] GROUP_EXPANDED_STATE_SET = { android.R.attr.state_expanded };
	/**
	 * The order matters: getGroupView uses index 0 for collapsed and index 1 for expanded.
	 */
	private static final int[][] GROUP_STATE_SETS = {EMPTY_STATE_SET, GROUP_EXPANDED_STATE_SET };

	public boolean onGroupClick(final ExpandableListView parent, final View v,
			int groupPosition, final long id) {
		v.setBackgroundColor(Color.BLUE);
		// Returning false lets the list still expand or collapse the group after the clicked view
		// is painted blue.
		return false;
	}

	/**
	 * Uses binary steps of 1024, 1048576 (1024²) and 1073741824 (1024³); for example, 500 gives
	 * "500 bytes" and 1536 gives "1.5 Kb".
	 */
	public static String displaySize (long value) {
		String txt, units;
		
		if (value >= 1073741824L) {
			txt = "" + (float)value / 1073741824.f;
			units = "Gb";
		}	else if (value >= 1048576L) {
			txt = "" + (float)value / 1048576.f;
			units = "Mb";
		}	else if (value >= 1024L) {
			txt = "" + (float)value / 1024.f;
			units = "Kb";
		}	else {
			txt = "" + value;
			units = "bytes";
		}

		// Keep only one digit after the decimal point
		int ptr = txt.indexOf(".");
		// Cuts the decimals off instead of rounding: 2037 / 1024 = 1.9892578 becomes "1.9". Byte
		// counts have no point, so they pass through unchanged.
		if (ptr >=0)
			if (txt.length() > ptr + 2)
				txt = txt.substring(0, ptr+2);

		return txt + " " + units;
	}


}
