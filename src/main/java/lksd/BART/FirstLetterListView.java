/*
 * Builds a full-screen list of verse entries for one first letter. The constructor picks the
 * active main view: the lower one in split layout when the main view was not last touched,
 * otherwise the main one. It installs a title bar and a ListView as the activity's content, then
 * reads a slice of the version's AlphabeticTitles file into HeadingVerse records that
 * FirstLetterListAdapter shows. Tapping a row saves the current position, jumps to the cached
 * verse's chapter and returns to the main view. A pinch changes the shared verse-list scale
 * factor, and the options are written when the finger lifts; because listView is static, scaling
 * and buildList act on the most recently built list.
 */
package lksd.BART;

import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Show List of verses for a given first letter 
 */
public  class FirstLetterListView extends View
{
	
	Context ctx=null;
	public static ListView listView = null;
	private int viewWidth;
	private int viewHeight;
	/**
	 * Computed once at class load from the widths current then; buildList recomputes it so later
	 * width changes take effect.
	 */
	public static int verseWidth = BART.viewWidth - FirstLetterListAdapter.iconWidth;
	InputMethodManager imm;
	private ArrayList<FirstLetterListRow> listRows=null;
	String firstLetter = "";
	/**
	 * Filled in file order by the constructor; list positions match indexes here, which the click
	 * handler uses to map a tapped row back to a verse.
	 */
	private ArrayList<HeadingVerse> listHeadingVerses = new ArrayList<HeadingVerse>();
	FirstLetterListAdapter ddAdapter;

	public FirstLetterListView(Context ctx, String let, int start, int top)
	{
		super(ctx);
				
		this.ctx = ctx;
		
		firstLetter = let;
		MainView mainView = null;
		// Split layout with the lower pane last touched means the lower view's version supplies
		// the title and the file name.
		if (BART.bSplitLayout && BART.bLastTouchedMain == false)
			mainView = BART.mainViewLower;
		else mainView = BART.mainView;
		
		Display display = BART.BARTActivity.getWindowManager().getDefaultDisplay(); 
		viewWidth = display.getWidth();
		viewHeight = display.getHeight();
		
		// layout parameters for the list and the title
		LinearLayout.LayoutParams paramsExpWW = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
		LinearLayout.LayoutParams paramsExpWrapW = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

		
		listView = new ListView(this.ctx);
		listView.setMinimumHeight(viewHeight - 100);
		
		// Create top Layout consisting of button(s) and title text view
		LinearLayout topLayout = new LinearLayout(this.ctx);
		topLayout.setBackgroundDrawable(Theme.makeNavButtonDrawable());
		topLayout.setMinimumWidth(viewWidth);
		topLayout.setGravity(Gravity.TOP);
		topLayout.setOrientation(LinearLayout.HORIZONTAL);

		TextView vtv = new TextView(ctx);
		vtv.setLayoutParams(paramsExpWrapW);
		vtv.setGravity(Gravity.CENTER_VERTICAL);
		vtv.setGravity(Gravity.LEFT);
		vtv.setBackgroundDrawable(Theme.makeTitleButtonDrawable());
		vtv.setTextColor(Theme.colorTitleBarText);
		vtv.setText(" " + mainView.version.version + " " + firstLetter);
		vtv.setWidth(viewWidth); 
		vtv.setLayoutParams( new LinearLayout.LayoutParams(  
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT) );
		topLayout.addView(vtv);

		// make a styled root view and a simple textView and add as children
		LinearLayout lytTopLevel = new LinearLayout(this.ctx)
		{
			@Override
			/**
			 * This dispatchTouchEvent traps pinch and zoom events on this window
			 * 
			 * @see android.view.View#dispatchTouchEvent(android.view.MotionEvent)
			 */
			public boolean dispatchTouchEvent(MotionEvent ev)
			{
				int action = ev.getAction();
				// ACTION_DOWN starts a new gesture, so a scale flag left from an earlier gesture
				// is cleared before the detector sees this event.
				if (action == MotionEvent.ACTION_DOWN)
				{
					bScaleDone = false;
				}
				// Every event reaches the detector first, so ScaleListener can set bScaleDone
				// during the move events before the matching ACTION_UP arrives here.
				mScaleDetector.onTouchEvent(ev);
				int eventaction = ev.getAction();

				switch (eventaction)
				{
				case MotionEvent.ACTION_UP:
					// After a pinch the new scale is saved and the UP is consumed without reaching
					// the children, so no row receives the lift as a click.
					if (bScaleDone == true)
					{
						bScaleDone = false;
						BART.WriteOptions();									
						return true;
					}
				}
				boolean b = super.dispatchTouchEvent(ev);
				return b;

			}
		};
		// Assigned after the anonymous layout is created but before it is shown;
		// dispatchTouchEvent dereferences it on every event.
		mScaleDetector = new ScaleGestureDetector(lytTopLevel.getContext(), new ScaleListener());
		lytTopLevel.setBackgroundColor(0xffCCCCCC);
		lytTopLevel.setMinimumWidth(viewWidth);
		lytTopLevel.setGravity(Gravity.LEFT);

		lytTopLevel.setOrientation(LinearLayout.VERTICAL);
		listView.setBackgroundColor(Theme.colorBackground);
		listView.setCacheColorHint(Theme.colorBackground);
		listView.setLayoutParams(paramsExpWW);
		listView.setFastScrollEnabled(true);

		// set the onItemClickListener on ListView to respond to clicks
		ListView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() 
		{ 
			@Override 
			public void onItemClick(AdapterView<?> parent, View v,int position, long id) 
			{ 
				MainView mainView = null;
				// The active view is chosen again at click time, since the split-layout state may
				// have changed since the list was built.
				if (BART.bSplitLayout && BART.bLastTouchedMain == false)
					mainView = BART.mainViewLower;
				else mainView = BART.mainView;
				// position indexes listHeadingVerses directly, which holds because the adapter was
				// built over that same list.
				HeadingVerse hv = listHeadingVerses.get(position); 
				int verseNbr = hv.verseNbr;
				 
				 BART.debug("FirstLetterListView","onChildClick " + verseNbr , Level.INFO);
				 v.setBackgroundColor(Color.BLUE);
				 // The current position is saved before the chapter jump replaces it.
				 BART.saveCurrentPosn();
				 
				 Verse v2 = Verse.getVerseFromCache(mainView.version, verseNbr);

				 BART.BARTActivity.handleGoToBookChap(v2.ch);
				 BART.returnToMainView();
			} 
		}; 
	
		listView.setOnItemClickListener(listClickListener);
	
		lytTopLevel.addView(topLayout);   
		lytTopLevel.addView(listView);

		// The layout becomes the activity's content before its data is read; the adapter is
		// attached only after reading finishes.
		BART.BARTActivity.setContentView(lytTopLevel);

		// open AlphabeticTitles file, skip the headings, then read the proper number of entries
		String fileName = mainView.version.version + "AlphabeticTitles";
		RandomAccessFile rafv = BART.openRandom(mainView.version.versionRoot, fileName, "r");
		int entryCount = 0;
		// When the file cannot be opened the list stays empty, but the adapter is still installed
		// below.
		if (rafv != null)
		{
			try
			{
				int len = (int) rafv.length();
				long fptr;
				short count;
				int recNbr;
				HeadingVerse hv;
				// The file starts with a short count of headings, each a UTF string plus a short,
				// then one more string and short, then a table of 8-byte records of two ints; the
				// heading loop also stops at end of file.
				count = rafv.readShort();
				for (int i = 0; i < count && rafv.getFilePointer() < len; i++)
				{
					rafv.readUTF();
					rafv.readShort();
				}
				rafv.readUTF();
				rafv.readShort();

				fptr = rafv.getFilePointer();
				// Records start through top-1 are read: start 3 and top 5 seek 24 bytes into the
				// table and read until byte 40, giving two entries.
				rafv.seek(fptr + (start * 8));
				while (rafv.getFilePointer() < fptr + (top * 8))
				{
					// The first int becomes the record pointer and the second the verse number
					// used by the click handler.
					recNbr = rafv.readInt();
					entryCount = rafv.readInt();
					hv = new HeadingVerse();
					hv.ptr = recNbr;
					hv.verseNbr = entryCount;
					listHeadingVerses.add(hv);
				}
			} 
			catch (IOException e1)
			{
				BART.msg("IOException: " + e1);
				BART.debug(GetFirstLetterView.class.getName(), "IOException: " + e1, Level.SEVERE);
			}
			finally
			{
				try
				{
					rafv.close();
				}
				catch (IOException e2)
				{
					BART.debug(GetFirstLetterView.class.getName(), "IOException: " + e2, Level.SEVERE);
				}
			}
		}

		ddAdapter = new FirstLetterListAdapter(this.ctx, listHeadingVerses);
		listView.setAdapter(ddAdapter);
		listView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.VISIBLE);
	
	}	// ctor
	
	/**
	 * Resets the row sizes and redraws the list
	 */
	public void buildList(String let, int start, int top)
	{
		// Refreshes the letter, the static verseWidth and the row sizes, then redraws the rows
		// already loaded.
		firstLetter = let;
		BART.debug("FirstLetterListView buildList");
		verseWidth = BART.viewWidth - FirstLetterListAdapter.iconWidth;

		
	    FirstLetterListRow.setFirstLetterListRowSizes(0);
	    if (listView != null)
	    	listView.invalidateViews();
	}
	
	private ScaleGestureDetector mScaleDetector;
	/**
	 * Set by onScale and read on ACTION_UP to tell whether the lifted gesture was a pinch.
	 */
	boolean bScaleDone = false;

	long startTime = System.currentTimeMillis();

	/**
	 * Pinch/spread gesture listener to change font size of the text list
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener 
	{
		@Override
		public boolean onScaleBegin( ScaleGestureDetector detector) 
		{
			// The global flag marks a verse-list scale as underway until onScaleEnd clears it.
			BART.bScaleVerseListInProgress = true;
			return true;
		}

		/**
		 * Changes the scale factor of the verse list
		 */
		@Override
		public boolean onScale(ScaleGestureDetector detector) 
		{

			// The factor compounds across move events and is then clamped: 14 × 1.2 = 16.8 becomes
			// 15, and 0.6 × 0.5 = 0.3 becomes 0.5.
			BART.verseListScaleFactor *= detector.getScaleFactor();
			bScaleDone = true;

			//	Don't let the object get too small or too large.
			BART.verseListScaleFactor = Math.max(0.5f, Math.min(BART.verseListScaleFactor, 15.0f));
			BART.debug("TagListView scaleListener");
			// Change the text display
			FirstLetterListRow.setFirstLetterListRowSizes(0);

			((FirstLetterListAdapter) listView.getAdapter()).notifyDataSetChanged();
			
			listView.invalidateViews();						
						
			 return true;
		}

		/**
		 * @param detector
		 */
		@Override
		public void onScaleEnd( ScaleGestureDetector detector)
		{
			BART.bScaleVerseListInProgress = false;
		}
	}


	/**
	 * Adapter for FirstLetterListRow views
	 */
	public class RowAdapter extends BaseAdapter 
	{
		private Context context;
		private List<FirstLetterListRow> elements;

		public RowAdapter(Context context, List<FirstLetterListRow> elements) 
		{
			this.elements = elements;
			this.context = context;
		}	// ctor

		public void setRows(List<FirstLetterListRow> elements) 
		{
			this.elements = elements;
		}	// setRows

		public void addItem() 
		{
			// Appends a null entry, which counts toward getCount.
			elements.add(null);
		}

		public int getCount() 
		{
			return this.elements.size();
		}

		public Object getItem(int position) 
		{
			return this.elements.get(position);
		}

		public long getItemId(int position) 
		{
			return position;
		}

		public void remove(int position) 
		{
			this.elements.remove(position);
		}

		public void set(int position, int words) 
		{
			FirstLetterListRow fllr = this.elements.get(position);
			fllr.setFirstLetterListWords(words);
		}	// set

		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			return this.elements.get(position);
		}	// getView

	}	// class RowAdapter
	
}   // FirstLetterListView
