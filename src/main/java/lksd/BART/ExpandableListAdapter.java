package lksd.BART;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Lists the outline of the version shown in the pane last touched: its level 0 headings as groups
 * and the headings under each as children. The heading words are read from the version's files
 * when each row is shown.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

	boolean bRTL = false; // if true, the version is read Right to Left
	private final Context context;
	private final Version version;
	private final Outline outline;
	private Typeface typeface = null;	// null keeps the main typeface of CustomFileView

	public ExpandableListAdapter(Context context) {
		super();
		this.context = context;
		MainView mainView = (BART.bSplitLayout && !BART.bLastTouchedMain)
				? BART.mainViewLower
				: BART.mainView;
		version = mainView.version;
		outline = version.outline;
		bRTL = version.bRTL;
		// The interface font, found by OutlineNavigation, is used when there is one. Glyph
		// versions draw their main font by glyph number, so their plain words need another.
		if (version.interfaceFont != null && version.interfaceFont.exists())
			typeface = Typeface.createFromFile(version.interfaceFont);
		else if (version.bDisplayGlyphs)
			typeface = Typeface.DEFAULT;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return outline.getChild(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		LayoutInflater inflater = BART.BARTActivity.getLayoutInflater();
		View view;

		if (convertView == null) {
			view = inflater.inflate(R.layout.child_file_item, null);
		}
		else
			view = convertView;

		view.setBackgroundColor(Theme.colorBackground);
		view.setDrawingCacheBackgroundColor(Theme.colorBackground);

		CustomFileView childView = (CustomFileView) view.findViewById(R.id.childfilename);
		setHeadingView(childView, outline.getChild(groupPosition, childPosition).words);
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return outline.getChildren(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return outline.getGroup(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return outline.groupList.size();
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
			// A group without children navigates when clicked, so it shows no indicator.
			if (getChildrenCount(groupPosition) == 0) {
				indicator.setVisibility(View.INVISIBLE);
			} else {
				indicator.setVisibility(View.VISIBLE);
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
				indicator.getDrawable().setState(GROUP_STATE_SETS[stateSetIndex]);
			}
		}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);

		CustomFileView view1 = (CustomFileView) v.findViewById(R.id.groupfilename);
		view1.setPadding(10, 10, 10, 10);
		view1.setLayoutParams(lp);
		setHeadingView(view1, outline.getGroup(groupPosition).words);

		return v;
	}

	/**
	 * Show the heading made of the given word indexes in a row
	 */
	private void setHeadingView(CustomFileView headingView, int[] words) {
		if (typeface != null)
			headingView.setTypeface(typeface);
		headingView.setTextSize(version.interfaceFontTextSize);
		headingView.setTextColor(Theme.colorText);
		headingView.setBackgroundColor(Theme.colorBackground);
		headingView.setHighlightColor(Theme.colorBackground);
		headingView.setHintTextColor(Theme.colorBackground);

		StringBuilder sb = new StringBuilder();
		for (int w : words) {
			// Direction marks and the separator are not words.
			if (w >= 65533)
				continue;
			HeadingWord hdrWord = new HeadingWord(version, w, -1, (short) TextStyle.htSection, false, 0);
			if (sb.length() > 0)
				sb.append(" ");
			sb.append(hdrWord.getFullHeadingWord(version));
		}
		headingView.setText(sb.toString());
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
	private static final int[][] GROUP_STATE_SETS = {EMPTY_STATE_SET, GROUP_EXPANDED_STATE_SET };
}
