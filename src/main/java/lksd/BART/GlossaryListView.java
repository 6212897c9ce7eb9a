/*
 * Builds a full-screen glossary screen: a title bar naming the active version above a fast-scroll
 * list of words read from that version's glossary file. The constructor replaces the activity's
 * content view, loads the words into listWords and hands that list to a GlossaryListAdapter. A
 * pinch on the layout goes to ScaleListener, which clamps the shared BART.verseListScaleFactor,
 * resizes the rows and redraws the list. When the pinch ends, the options are saved and the final
 * lift is swallowed. The list view is held in a static field, so the listener and rebuildList act
 * on the most recently built screen.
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
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class GlossaryListView extends View {

	Context ctx;

	private ArrayList<GlossaryListRow> listRows;
	private ArrayList<String>listWords;
	/**
	 * Static, so each new GlossaryListView replaces the list that ScaleListener and rebuildList
	 * redraw.
	 */
	public static ListView listView;
	/**
	 * Always true here, so the constructor takes the GlossaryListAdapter branch, which is the
	 * adapter type ScaleListener casts to.
	 */
	private boolean bUsingDDVLAdapter = true;
	GlossaryListAdapter ddAdapter;    // Adapter for DDView
	int wordNbr;
	int charNbr;
	private int viewWidth, viewHeight;
	/**
	 * Computed once at class load from the screen width less the icon column; rebuildList
	 * recomputes it from the current BART.viewWidth.
	 */
	public static int verseWidth = BART.viewWidth - GlossaryListAdapter.iconWidth;
	private ScaleGestureDetector mScaleDetector;
	/**
	 * Set by onScale during a gesture and cleared on each touch down, so dispatchTouchEvent can
	 * tell a finished pinch from a plain tap.
	 */
	boolean bScaleDone = false;
	String word;
	long startTime = System.currentTimeMillis();
	InputMethodManager imm;  

	public GlossaryListView(Context context1) {
		super(context1);

		listWords = new ArrayList<String>();

		ctx = context1;
		wordNbr = 0;
		charNbr = 0;

		// The title and glossary come from the main view unless the layout is split and the lower
		// pane was the last one touched.
		MainView mainViewLower = (!BART.bSplitLayout || BART.bLastTouchedMain) ? BART.mainView : BART.mainViewLower;
		Display display = BART.BARTActivity.getWindowManager().getDefaultDisplay();
		viewWidth = display.getWidth();
		viewHeight = display.getHeight();
		LinearLayout.LayoutParams fill = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 1f);
		LinearLayout.LayoutParams wrap = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);

		listView = new ListView(ctx);
		listView.setMinimumHeight(viewHeight - 100);

		LinearLayout navBarLayout = new LinearLayout(ctx);
		navBarLayout.setBackgroundDrawable(Theme.makeNavButtonDrawable());
		navBarLayout.setMinimumWidth(viewWidth);
		navBarLayout.setGravity(Gravity.TOP);
		navBarLayout.setOrientation(LinearLayout.HORIZONTAL);

		TextView tv2 = new TextView(context1);
		tv2.setLayoutParams(wrap);  // width and height
		tv2.setGravity(Gravity.CENTER_VERTICAL);    // value is inside the box it is in
		tv2.setGravity(Gravity.LEFT);
		tv2.setBackgroundDrawable(Theme.makeTitleButtonDrawable());
		tv2.setTextColor(Theme.colorTitleBarText);
		tv2.setText(" " + mainViewLower.version.version + " Glossary");
		tv2.setWidth(viewWidth);

		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tv2.setLayoutParams(lp1);
		navBarLayout.addView(tv2);

		LinearLayout mainLayout = new LinearLayout(ctx) {
			@Override
			public boolean dispatchTouchEvent(MotionEvent e) {
				// Let the ScaleGestureDetector inspect all events.
				int action = e.getAction();
				// Each new gesture starts with no pinch recorded.
				if (action==MotionEvent.ACTION_DOWN)
					bScaleDone = false;
				// The detector sees every event before the children do, so a pinch is caught even
				// when it starts on a list row.
				mScaleDetector.onTouchEvent(e);
				// When a pinch has happened, the new scale is saved and the lift is consumed, so
				// the children never receive it.
				if (action==MotionEvent.ACTION_UP && bScaleDone) {
					bScaleDone = false;
					BART.WriteOptions();
					return true;
				}
				return super.dispatchTouchEvent(e);
			}
		};

		mScaleDetector = new ScaleGestureDetector(mainLayout.getContext(), new ScaleListener());

		mainLayout.setBackgroundColor(Color.LTGRAY);
		mainLayout.setMinimumWidth(viewWidth);
		mainLayout.setGravity(Gravity.LEFT);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		listView.setBackgroundColor(Theme.colorBackground);
		listView.setCacheColorHint(Theme.colorBackground);
		listView.setLayoutParams(fill);
		listView.setFastScrollEnabled(true);
		mainLayout.addView(navBarLayout);
		mainLayout.addView(listView);
		// Replaces whatever the activity showed before with the title bar and list.
		BART.BARTActivity.setContentView(mainLayout);

		// Words are loaded before the adapter is built, so the list shows them on first layout
		// without a data-change notification.
		readGlossary(mainViewLower.version.versionRoot, mainViewLower.version.version);

		if (bUsingDDVLAdapter) {
			ddAdapter = new GlossaryListAdapter(ctx, listWords);
			listView.setAdapter(ddAdapter);
		} else {
			listRows = new ArrayList<GlossaryListRow>();
			listView.setAdapter(new RowAdapter(ctx, listRows));
		}
		listView.setVisibility(View.VISIBLE);

		listView.setVisibility(View.VISIBLE);
	}

	/**
	 * Recomputes the text width and row sizes, then redraws the visible rows; listView is checked
	 * because it is static and may not have been built yet.
	 */
	public void rebuildList() {
		BART.debug("GlossaryListView rebuildList");
		verseWidth = BART.viewWidth - GlossaryListAdapter.iconWidth;
		GlossaryListRow.setGlossaryListRowSizes(0);
		if (listView!=null)
			listView.invalidateViews();
	}

	void readGlossary(File versionRoot, String version) {
		// The glossary file sits in the version's root directory and is named after the version
		// followed by "Glossary"; without it the list stays empty.
		File gloss = new File(versionRoot, version+"Glossary");
		if (!gloss.exists())
			return;
		FileInputStream fstream = null;
		try {
			DataInputStream dstream;
			fstream = new FileInputStream(gloss);
			dstream = new DataInputStream(fstream);
			String s;
			// Each entry is a modified-UTF-8 word followed by unsigned 16-bit values ending in
			// 0xffff. The loop ends when a read runs past the end of the file and the EOFException
			// below is caught.
			while (true) {
				s = dstream.readUTF();
				if (s==null) break;
				List<Integer> vInxList = new ArrayList<Integer>();
				int vInx;
				while (true) {
					vInx = dstream.readUnsignedShort();
					// 0xffff closes the value list of the current word; for example the bytes 00
					// 05 00 09 ff ff give [5, 9].
					if (vInx==0xffff) break;
					vInxList.add(vInx);
				}
				BART.debug(BART.class.getName() + " Glossary", "Read " + s, Level.INFO);
				// Only the word goes into listWords, in file order, with duplicates kept.
				listWords.add(s);
			}
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (EOFException e)  {
			// done
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			// Closing the file stream releases the handle that the DataInputStream wraps, on
			// success or failure alike.
			if (fstream!=null) {
				try {
					fstream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

//-----------------------------------------------------------------
	private class ScaleListener
	extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Scale factors multiply, so two pinch steps of 1.2 and 1.5 take 1.0 to 1.8.
			BART.verseListScaleFactor *= detector.getScaleFactor();
			bScaleDone = true;
			// Don't let the object get too small or too large.
			BART.verseListScaleFactor = Math.max(0.5f, Math.min(BART.verseListScaleFactor, 15.0f));

			BART.debug("TagListView scaleListener");
			// Row sizes are recomputed from the clamped factor (for example 14 × 1.2 = 16.8 is
			// held at 15), then the adapter is notified so the list lays out its rows again.
			GlossaryListRow.setGlossaryListRowSizes(0);
			GlossaryListAdapter ugh = (GlossaryListAdapter) listView.getAdapter();
			ugh.notifyDataSetChanged();
			listView.invalidateViews();
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector)
		{
			// Signals a pinch in progress to the rest of the app until onScaleEnd clears it.
			BART.bScaleVerseListInProgress = true;
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			BART.bScaleVerseListInProgress = false;
		}
	}
//-----------------------------------------------------------------
	public class RowAdapter extends BaseAdapter {
		/**
		 * Each GlossaryListRow is itself the view shown for its position.
		 */
		private List<GlossaryListRow> elements;   // list of rows
		private Context context;

		public RowAdapter( Context context, List<GlossaryListRow> elements) {
			this.elements = elements;
			this.context = context;
		}

		public void setRows(List<GlossaryListRow> rows) {
			elements = rows;
		}

		public void addItem() {
			elements.add(null);
		}

		@Override
		public int getCount() {
			return elements.size();
		}

		@Override
		public Object getItem(int i) {
			return elements.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		public void remove(int inx) {
			elements.remove(inx);
		}

		/**
		 * Changes the word of an existing row; inx must be in range and the row must be non-null.
		 */
		public void set(int inx, String value) {
			elements.get(inx).setWord(value);
		}

		@Override
		public View getView(int inx, View view, ViewGroup viewgroup) {
			// View that is the content of the list view line
			GlossaryListRow row = elements.get(inx);
			// The stored row is returned as it is, so the recycled view is ignored and each row
			// view belongs to a single position.
			return row;
		}
	}
}
