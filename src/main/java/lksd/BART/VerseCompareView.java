/*
 * Shows the verse in ref for each installed scripture version as rows of a ListView, and lets the
 * user switch the main display to one of those versions. The constructor builds a LinearLayout
 * holding a button row and the list, and makes it the activity's content. It then starts
 * UpdateListTask, which opens each version that isScripture accepts off the UI thread and creates
 * its row on the UI thread. The layout's dispatchTouchEvent feeds every touch to a pinch detector,
 * which changes BART.verseListScaleFactor and resizes all rows, and to a fling detector, which
 * moves ref by one verse and calls setRef on each row. Tapping a row closes the row versions and
 * returns to the main view with the tapped version selected.
 */
package lksd.BART;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/////////////////////////////////////////////////////////////
//
//   This is a view that shows a verse in every installed
//   scripture version, one row per version
//
/////////////////////////////////////////////////////////////
public class VerseCompareView extends View {
    Context ctx;
    /**
     * The reference every row shows; horizontal flings replace it with the next or previous verse.
     */
    public String ref = "Mat 1:1";
    int wordNbr, charNbr;
    String word;
    private int viewWidth, viewHeight;
    /**
     * Replaced by a new list when loading ends, so code holding the old list or the old RowAdapter
     * no longer sees the rows on screen.
     */
    private ArrayList<VerseCompareListRow> listRows;
    private ArrayList<String> listRefs;
    /**
     * Static, so each new VerseCompareView replaces the list any earlier one stored here.
     */
    public static ListView listView;
    DragNDropVerseListAdapter ddAdapter;
    InputMethodManager imm;
    /**
     * Set by ScaleListener.onScale and checked when the finger lifts, so that a pinch is not also
     * handled as a tap.
     */
    boolean bScaleDone = false;
    
    /**
     * This is for the multi-touch
     */
    private ScaleGestureDetector mScaleDetector;
    
    public VerseCompareView(Context c, String r) {
        super(c);		/* save the context */
        ctx = c;
        ref = r;
        wordNbr = 0; charNbr = 0;
        // The display size sets the width of the button row and the body, and gives the list a
        // minimum height of the display height less 100.
        Display display = BART.BARTActivity.getWindowManager().getDefaultDisplay();
        viewWidth = display.getWidth();
        viewHeight = display.getHeight();
        LinearLayout viewBody;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1);
        listView = new ListView(ctx);
        listView.setMinimumHeight(viewHeight - 100);
        LinearLayout topBtnRow = new LinearLayout(ctx);
        topBtnRow.setBackgroundDrawable(Theme.makeNavButtonDrawable());
        topBtnRow.setMinimumWidth(viewWidth);
        topBtnRow.setGravity(Gravity.TOP);
        // 0 means horizontal, so buttons added to this row line up side by side.
        topBtnRow.setOrientation(0);
        viewBody = new LinearLayout(ctx){
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                final int action = ev.getAction();

                // Each new touch sequence starts with bScaleDone cleared, so only a pinch within
                // this sequence affects its release.
                if (action == MotionEvent.ACTION_DOWN) {
                    bScaleDone = false;
                }
                // mScaleDetector and gestures are assigned after this anonymous class is created;
                // they are used only once touches arrive, after the constructor has finished.
                mScaleDetector.onTouchEvent(ev);
                // After a pinch the release is consumed and options are saved with
                // BART.WriteOptions. The up event never reaches the list, so no row click fires.
                if (action == MotionEvent.ACTION_UP && bScaleDone) {
                    bScaleDone = false;
                    BART.WriteOptions();
                    return true;
                }
                // The fling detector's result is ignored and the event always goes on to the
                // children, so list scrolling and row taps still work.
                gestures.onTouchEvent(ev);
                return super.dispatchTouchEvent(ev);
            }

        };
        mScaleDetector = new ScaleGestureDetector(viewBody.getContext(), new ScaleListener());
        
        gl = new GestureListener(viewBody);
        gestures = new GestureDetector(viewBody.getContext(), gl);

        viewBody.setBackgroundColor(Color.LTGRAY);
        viewBody.setMinimumWidth(viewWidth);
        viewBody.setGravity(Gravity.LEFT);
        viewBody.setOrientation(1);         // 1 = Vertical
        listRows = new ArrayList<VerseCompareListRow>();
        // Starts with an adapter over the empty list; rows appear when UpdateListTask replaces the
        // adapter.
        listView.setAdapter(new RowAdapter(ctx, listRows));
        listView.setBackgroundColor(Theme.colorBackground);
        // Matching the cache color hint to the background keeps the list's scroll fading in the
        // theme color.
        listView.setCacheColorHint(Theme.colorBackground);
        listView.setLayoutParams(layoutParams);
        listView.setFastScrollEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Log.i("BART VerseCompareView", "Click on version " + listRows.get(position).version.version);
                MainView mainview;
                // In a split layout, the lower main view is changed when the last touch was not on
                // the upper one; otherwise BART.mainView is changed.
                if (BART.bSplitLayout && !BART.bLastTouchedMain) {
                    mainview = BART.mainViewLower;
                } else {
                    mainview = BART.mainView;
                }
                // Only the version name is copied; setVersion reloads that view's own Version, and
                // setVerse is raised on the view.
                mainview.version.version = listRows.get(position).version.version;
                mainview.version.setVersion();
                mainview.setVerse = true;

                // Every row's Version is closed before leaving, including the tapped row's; the
                // main view uses its own Version object, whose name was just set.
                closeDown();
                BART.returnToMainView();
            }


        });
        viewBody.addView(topBtnRow);
        viewBody.addView(listView);
        BART.BARTActivity.setContentView(viewBody);
        buildListAsync();
    }

    private GestureListener gl = null;
    private GestureDetector gestures = null;
    /**
     * Closes the Version of each row in the current listRows; rows of an earlier list that was
     * replaced are not reached.
     */
    public void closeDown() {
        for (int i = 0; i < listRows.size(); i++) {
            listRows.get(i).version.closeVersion();
        }

    }
    /**
     * The synchronous counterpart of UpdateListTask: it hides the list, opens each scripture
     * version on the calling thread with a new MainView per version, builds the rows, then shows
     * them through a fresh RowAdapter.
     */
    private void buildList() {
        ArrayList<VerseCompareListRow> newListRows = new ArrayList<VerseCompareListRow>();
        if (listView != null) {
            listView.setVisibility(View.GONE);
            listRows.clear();
        }
        for (int i = 0; i < BART.versionName.length; i++) {
            if (!isScripture(BART.versionName[i])) continue;
            long t1 = System.currentTimeMillis();
            // Each scripture version name is recorded in BART.versionOpenedMap; names already
            // present keep their value.
            if (!BART.versionOpenedMap.containsKey(BART.versionName[i])) {
                BART.versionOpenedMap.put(BART.versionName[i], true);
            }
            MainView mainview = new MainView(BART.BARTActivity);
            Version version = new Version(mainview);
            version.version = BART.versionName[i];
            version.setVersion();
            newListRows.add(
                    new VerseCompareListRow(ctx, ref, version));
            if (BART.bDebugInfo) BART.debug(BART.class.getName() + " buildList", "Add " + version.version + " " + (System.currentTimeMillis() - t1), Level.INFO);
        }
        listRows = newListRows;
        if (listView != null) {
            try
            {
                listView.setAdapter(new RowAdapter(ctx, newListRows));
                ((RowAdapter)listView.getAdapter()).notifyDataSetChanged();
                listView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                BART.msg("Failed invalidateViews() - " + e);
                BART.debug("Failed invalidateViews() - " + e);
            }
        } else {
            BART.msg("Could not update listView. Still null...");
        }
    }

    /**
     * Each call runs a new UpdateListTask; the string argument is not read by doInBackground.
     */
    private void buildListAsync() {
        new UpdateListTask().execute("");
    }

    /**
     * Set when the view is created and used only for the elapsed-time debug output of the progress
     * dialog.
     */
    long startTime = System.currentTimeMillis();
    
    /**
     * Runs the version loading behind a progress dialog. onPreExecute shows the dialog and hides
     * the list, doInBackground opens the versions, onProgressUpdate names the version being read,
     * and onPostExecute installs the rows and dismisses the dialog.
     */
    private class UpdateListTask extends AsyncTask<String, Integer, String> {

        private ProgressDialog mProgressDialog = null;
        private ArrayList newListRows = new ArrayList<VerseCompareListRow>();
        private ArrayList newListRefs = new ArrayList<String>();

        /**
         * The index passed to publishProgress is the position in BART.versionName, not the count
         * of scripture versions found. Each Version is built with a null view and opened here,
         * while its row, which is a View, is created through runOnUiThread rather than on this
         * thread.
         */
        protected String doInBackground(String... strings) {
            for (int i = 0; i < BART.versionName.length; i++) {
                if (!isScripture(BART.versionName[i])) continue;
                long t1 = System.currentTimeMillis();
                if (!BART.versionOpenedMap.containsKey(BART.versionName[i])) {
                    BART.versionOpenedMap.put(BART.versionName[i], true);
                }
                // With five names where index 1 is not scripture, progress goes 0, 2, 3, 4.
                publishProgress(i);
                final Version version = new Version(null);
                version.version = BART.versionName[i];
                version.setVersion();

                    // version is final so that the Runnable captures this iteration's object.
                    BART.BARTActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            newListRows.add(
                                    new VerseCompareListRow(ctx, ref, version));
                        }
                    });
                if (BART.bDebugInfo) BART.debug(BART.class.getName() + " buildList", "Add " + version.version + " " + (System.currentTimeMillis() - t1), Level.INFO);
            }
            return "";
        }

        /**
         * Runs on the UI thread before the background work. The dialog cannot be cancelled, its
         * maximum is the total number of version names, and the old rows are cleared while the
         * list is hidden.
         */
        protected void onPreExecute() {
            TextView tvTitle = new TextView(BART.BARTActivity);
            LinearLayout.LayoutParams layoutParams
                    = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            tvTitle.setLayoutParams(layoutParams);
            tvTitle.setGravity(Gravity.LEFT);
            tvTitle.setBackgroundColor(Color.WHITE);
            tvTitle.setTextColor(Color.BLACK);
            tvTitle.setText("Loading versions...");
            mProgressDialog = new ProgressDialog(ctx);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCustomTitle(tvTitle);
            mProgressDialog.setMessage("Reading versions ...");
            // The maximum counts every name, scripture or not, so the last progress value is at
            // most versionName.length - 1.
            mProgressDialog.setMax(BART.versionName.length);
            mProgressDialog.show();
            if (listView != null) {
                listView.setVisibility(View.GONE);
                listRows.clear();
            }
        }

        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            BART.debug("updating mProgressDialog percent " + progress[0]
                    + " at " + (System.currentTimeMillis() - startTime));
            if (mProgressDialog != null) {
                // progress[0] indexes BART.versionName, so the message names the version being
                // opened.
                mProgressDialog.setMessage("Reading version " + BART.versionName[progress[0]] + "...");
                mProgressDialog.setProgress(progress[0]);
            }
        }

        protected void onPostExecute(String result) {
            // The rows collected by the posted Runnables become listRows, and a new RowAdapter
            // over them replaces the old one.
            listRows = newListRows;
            if (listView != null) {
                try
                {
                    listView.setAdapter(new RowAdapter(ctx, newListRows));
                    ((RowAdapter)listView.getAdapter()).notifyDataSetChanged();
                    listView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    BART.msg("Failed invalidateViews() - " + e);
                    BART.debug("Failed invalidateViews() - " + e);
                }
            } else {
                BART.msg("Could not update listView. Still null...");
            }

            if (mProgressDialog != null) {
                BART.debug("time when posting dismiss=" + (System.currentTimeMillis() - startTime));
                // The dialog is hidden and dismissed on the UI thread, then dropped so that the
                // null test skips any later progress update.
                mProgressDialog.hide();
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }

    }
    /**
     * Counts the names isScripture accepts; each call reads every version's header file again.
     */
    public static int getNbrOfVersionsToCompare()
    {
        int nbrRows = 0;

        for (int i = 0; i < BART.versionName.length; i++) {
            if (isScripture(BART.versionName[i])) {
                nbrRows++;
            }
        }
        return nbrRows;
    }

    /**
     * Determine if this is a scripture version
     * @param version
     * @return false if ContentType=Book or ContentType=Song Book, if the version file
     *         is missing or cannot be read; true otherwise
     */
   static boolean isScripture(String version) {
        final String fileName = version + "Version.txt";
        
        final File verFolder = BART.BARTActivity.getVersionFolder(fileName);
        final File path = new File(verFolder, fileName);

        if (!path.exists()) return false;
        BART.debug(BART.class.getName() + " setVersion", "Found version " + version + " at " + verFolder, Level.INFO);
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            in.available();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

            // the first line is skipped
            reader.readLine();
            String line = reader.readLine();
            while (line != null) {
                if (line.startsWith("ContentType=")) {
                    // Any value beginning with "Book" matches, and the Song Book test needs a line
                    // longer than 16 characters; "ContentType=Song Book" has 21.
                    if (line.startsWith("Book", 12) 
                            || (line.length() > 16) && line.startsWith("Song Book", 12)) {
                        return false;
                    } else if (line.length() > 16 && line.startsWith("Song Book", 12)) {
                        return false;
                    }
                    // Only the first ContentType line counts; the loop stops here.
                    break;
                }
                line = reader.readLine();
            }
            in.close();

        } catch (IOException e) {
            BART.debug(BART.class.getName() + " setVersion",
                    "***** IOException: in reading hdrFile " + e.getMessage(), Level.SEVERE);
            // A read failure counts as not scripture, so that version gets no row.
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return true;
    }

    /**
     * Pinch handling for the list. Scaling is cumulative across pinches because the factor lives
     * in BART and is saved on release.
     */
    private class ScaleListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The pinch factor multiplies into the shared value, which is then clamped to 0.5 to
            // 15: at 12, a pinch factor of 1.5 gives 18, which is stored as 15.
            BART.verseListScaleFactor *= detector.getScaleFactor();
            bScaleDone = true;

            // Don't let the object get too small or too large.
            BART.verseListScaleFactor = Math.max(0.5f, Math.min(BART.verseListScaleFactor, 15.0f));
            BART.debug("VerseCompareView scaleListener");
            for (int i = 0; i < listRows.size(); i++) {
                // Every row recomputes its sizes and redraws, then the adapter and list are
                // refreshed so that row heights follow.
                listRows.get(i).setVerseListRowSizes(0);
                listRows.get(i).invalidate();
            }
            try {
                ((RowAdapter)listView.getAdapter()).notifyDataSetChanged();
                listView.invalidateViews();
            } catch (Exception e) {
                BART.msg("Failed invalidateViews() - " + e);
                BART.debug("Failed invalidateViews() - " + e);
            }

            return true;
        }

        public boolean onScaleBegin (ScaleGestureDetector detector) {
            // BART.bScaleVerseListInProgress is a global flag that stays true from the start of a
            // pinch until onScaleEnd.
            BART.bScaleVerseListInProgress = true;
            return true;

        }

        public void onScaleEnd (ScaleGestureDetector detector) {
            BART.bScaleVerseListInProgress = false;
        }
    };

    /**
     * Only onFling acts. onDown returns true so that the detector keeps tracking the gesture far
     * enough to report a fling.
     */
    private class GestureListener implements GestureDetector.OnGestureListener {
        View view;

        public GestureListener(View view) {
            super();
            this.view = view;
        }

        public boolean onDown(MotionEvent e) {
            return true;
        }

        public void onShowPress(MotionEvent e) {
        }

        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        public void onLongPress(MotionEvent e) {
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling counts only when horizontal speed exceeds 2000 and is larger than vertical
            // speed. velocityX -2500 with velocityY 800 moves to the next verse; velocityX 2500
            // moves to the previous one.
            if (Math.abs(velocityX) > 2000) {
                if (((velocityX >= 0) ? velocityX : -velocityX) > (velocityY >= 0 ? velocityY : -velocityY)) {
                    // horizontal fling moves to the next or previous verse, wrapping around
                    int vs = BARTData.refToAbsVerse(ref);
                    if (velocityX < 0) {
                        vs++;
                        // The last entry of BARTData.absChapToVerse serves as the total verse
                        // count: stepping past it wraps to 0, and stepping below 0 wraps to that
                        // count less one.
                        if (vs >= BARTData.absChapToVerse[BARTData.absChapToVerse.length - 1]) vs = 0;
                    } else {
                        vs--;
                        if (vs < 0) vs = BARTData.absChapToVerse[BARTData.absChapToVerse.length - 1] - 1;
                    }
                    // The new ref is stored on this view and passed to each row through setRef.
                    ref = BARTData.absVerseToRef(vs);

                    BART.debug("VerseCompareView onFling");

                    for (int i = 0; i < listRows.size(); i++) {
                        listRows.get(i).setRef(ref, true);
                    }
                    try {
                        ((RowAdapter)listView.getAdapter()).notifyDataSetChanged();
                        listView.invalidateViews();
                    } catch (Exception e) {
                        BART.msg("Failed invalidateViews() - " + e);
                        BART.debug("Failed invalidateViews() - " + e);
                    }
                }
            }
            // Always false, so the fling is not reported as consumed; dispatchTouchEvent ignores
            // the value anyway.
            return false;
        }
    }
    /**
     * Resizes and redraws the existing rows without opening versions or building new rows.
     */
    public void rebuildList() {
        BART.debug("VerseCompareView rebuildList");

        for (int i = 0; i < listRows.size(); i++) {
            listRows.get(i).setVerseListRowSizes(0);
        }
        if (listView != null) {
            listView.invalidateViews();
        }

    }

    /**
     * Serves VerseCompareListRow objects, which are themselves Views. getView returns the row for
     * a position and ignores convertView, so each position always shows the same view instance,
     * and item ids are positions.
     */
    public class RowAdapter extends BaseAdapter 
    {
       private List<VerseCompareListRow> elements;
       private Context context;

       public RowAdapter(Context context, List<VerseCompareListRow> elements) 
       {
          this.elements = elements;
          this.context = context;
       }
       
       /**
        * Replaces the backing list without notifying observers; notifyDataSetChanged must follow
        * for the list to update.
        */
       public void setRows(List<VerseCompareListRow> elements) {
          this.elements = elements;
       }
       
       public void addItem()
       {
    	   elements.add(null);
       }

       @Override
       public int getCount() {

          return elements.size();
       }

       @Override
       public Object getItem(int pos) {

          return elements.get(pos);

       }

       @Override
       public long getItemId(int pos) {

          return pos;

       }

       /**
        * Removes from the backing list, which is the same list object passed to the constructor.
        */
       public void remove(int pos) {
          elements.remove(pos);
       }

       @Override
       public View getView(int pos, View convertView, ViewGroup parent) 
       {
          return elements.get(pos);
       }

    }

}
