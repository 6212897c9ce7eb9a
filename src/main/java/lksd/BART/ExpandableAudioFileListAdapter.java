/*
 * Supplies an expandable list with one row per audio folder and, under it, one row per book, all
 * coloured from Theme on every call. Group rows show the folder's absolute path and child rows the
 * book name, each followed by a size formatted by ExpandableVersionFileListAdapter.displaySize.
 * Group and child ids are plain positions while hasStableIds reports true, so a reordering of
 * audioFile's groups or children changes which entry an id names. The group indicator is hidden
 * for a folder with no books; otherwise it shows an expanded or collapsed image, and the collapsed
 * image is mirrored when bRTL is set.
 */
package lksd.BART;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Lists the audio folders of AudioFileManagement.audioFile as groups and their books as children.
 * Counts and text are read from that static object on every call, so it must be filled before the
 * list asks for views.
 */
public class ExpandableAudioFileListAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Only the collapsed indicator depends on this flag; the expanded image is the same in both
	 * directions.
	 */
	boolean bRTL = false; // if true, App is being run with Right to Left reading patterns
	private final Context context;

	/**
	 * The context is used only to reach the inflater for group rows; child rows are inflated with
	 * the activity's inflater instead.
	 */
	public ExpandableAudioFileListAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return AudioFileManagement.audioFile.getChild(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) { 
		// Ids restart at 0 in every group, so children of different groups share ids.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		CustomFileView childView;
		LayoutInflater inflater = BART.BARTActivity.getLayoutInflater();
		View view ;

		if (convertView == null) {
			// Inflating with a null parent means the layout root's own layout parameters from XML
			// are not applied.
			view = inflater.inflate(R.layout.child_file_item, null);
		}
		else
			view = convertView;

		// A recycled view keeps whatever was last set on it, so the colours are set again on every
		// call and a theme change reaches reused rows.
		view.setBackgroundColor(Theme.colorBackground);
		view.setDrawingCacheBackgroundColor(Theme.colorBackground);

		childView = (CustomFileView) view.findViewById(R.id.childfilename);
		childView.setTextSize(25.0F);
		childView.setTextColor(Theme.colorText);
		childView.setBackgroundColor(Theme.colorBackground);
		childView.setHighlightColor(Theme.colorBackground);
		childView.setHintTextColor(Theme.colorBackground);

		// Each child row shows the book followed by the size of its files, for example "Gen 12.5 Mb".
		AudioFile.ChildEntry child = AudioFileManagement.audioFile.getChild(groupPosition, childPosition);
		childView.setText(child.book + " " + ExpandableVersionFileListAdapter.displaySize(child.size));
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return AudioFileManagement.audioFile.getChildren(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return AudioFileManagement.audioFile.getGroup(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return AudioFileManagement.audioFile.groupList.size();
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
			// INVISIBLE rather than GONE keeps the indicator's space, so folder names line up with
			// those that do have an indicator.
			if (getChildrenCount(groupPosition) == 0) {
				indicator.setVisibility(View.INVISIBLE);
			} else {
				indicator.setVisibility(View.VISIBLE);
				// Index 0 selects the empty state set and 1 the one holding state_expanded,
				// matching GROUP_STATE_SETS below.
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
				// The state is set after setImageResource, so it goes to the drawable just loaded
				// rather than the previous one.
				indicator.getDrawable().setState(GROUP_STATE_SETS[stateSetIndex]);
			}
		}

		// Set the folder name and size
 		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);

		// Group text is 20 against 25 for the books, with 10 pixels of padding on every side.
		CustomFileView view1 = (CustomFileView) v.findViewById(R.id.groupfilename);
		view1.setTextSize(20.0F);
		view1.setBackgroundColor(Theme.colorBackground);
		view1.setTextColor(Theme.colorText);
		view1.setHighlightColor(Theme.colorBackground);
		view1.setHintTextColor(Theme.colorBackground);
		view1.setPadding(10, 10, 10, 10);
		// The weight of 1 lets the name take the width left beside the indicator.
		view1.setLayoutParams(lp);
		AudioFile.GroupEntry group = AudioFileManagement.audioFile.getGroup(groupPosition);
		// The full path, not just the folder name, is shown, so folders of the same name in
		// different places can be told apart.
		view1.setText(group.file.getAbsolutePath() + " " + ExpandableVersionFileListAdapter.displaySize(group.size));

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
	/**
	 * GROUP_STATE_SETS is indexed by stateSetIndex: 0 for a collapsed group, which gets no state,
	 * and 1 for an expanded one.
	 */
	private static final int[] EMPTY_STATE_SET = {};
	private static final int[] GROUP_EXPANDED_STATE_SET = { android.R.attr.state_expanded };
	private static final int[][] GROUP_STATE_SETS = {EMPTY_STATE_SET, GROUP_EXPANDED_STATE_SET };
}
