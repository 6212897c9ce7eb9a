/*
 * Builds the chapter-selection screen for the book stored in the chosen MainView: a fixed title
 * above a scrollable grid of chapter buttons, laid out like the book grid with bordered cells and
 * a blank filler ending a short row. The chapter count and the index of the book's first chapter
 * come from BARTData's absolute tables for HEB and GNT and from the version's own bookToChap
 * otherwise. A tap stores the chapter and opens GetVerseView; a long press jumps to verse 1 of
 * that chapter. getChapter shows the grid again, reusing the ScrollView kept in sv.
 */
package lksd.BART;

import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/*
 * From here you can select chapter
 */
public class GetChapterView extends View {
	private MainView mainView;			// Current view
	/**
	 * Holds the chapter grid built by the constructor so getChapter can show it again.
	 */
	private ScrollView sv = null;
	
	public GetChapterView(Context context) {
		super(context);
        setFocusable(true);
        Display display = BART.BARTActivity.getWindowManager().getDefaultDisplay(); 
        int width = display.getWidth();
        int height = display.getHeight();
        boolean lsoId = (width > height);	// If true, in landscape mode
        
        int buttonHeight = lsoId ? (height / 9) : (height / 16);
        int numCol = lsoId ? 10 : 5;
        int buttonWidth = width / numCol;

        // BEGIN: make mainView point to the MainView that was last touched (for split screen)
        mainView = BART.bSplitLayout && !BART.bLastTouchedMain ? BART.mainViewLower : BART.mainView;
		// END: mainView point to the MainView that was last touched
		
	    // BEGIN: rtl means language reads from right to left ; it could be English at this point
	    boolean bRTL = mainView.version.bRTL;
	    if (bRTL && !BART.bDisplayEnglishBookNames && (mainView.version.refBook.get(mainView.version.book[0].toUpperCase()) != null))
	    	bRTL = true;
	    else
	    	bRTL = false;
	    // END: rtl means language reads from right to left ; it could be English at this point
	    
		int numChaps;
		int chapOffset;
		// For HEB and GNT, numChaps is the gap between the book's start in absBookToChap and the
		// next book's start, and chapOffset is that start.
		if (mainView.version.version.equals("HEB") || mainView.version.version.equals("GNT")) {
			int absChapInx = BARTData.getAbsBookNameInx(mainView.curBookStr);
			numChaps = BARTData.absBookToChap[absChapInx + 1] - BARTData.absBookToChap[absChapInx];
			chapOffset = BARTData.absBookToChap[absChapInx];
		}
		else {
			// bookNum is used as one past the book's slot: with bookToChap {0, 50, 90} and bookNum
			// 2 the book has 40 chapters starting at absolute index 50.
			int bookNum = mainView.version.getBookNbr(mainView.curBookStr);
			numChaps = mainView.version.bookToChap[bookNum] - mainView.version.bookToChap[bookNum - 1];
			chapOffset = mainView.version.bookToChap[bookNum - 1];
		}
	    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f);
		LinearLayout ll = new LinearLayout(context);
		ll.setBackgroundColor(Theme.colorBackground);
		ll.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(llp);
		ll.setGravity(Gravity.TOP);
	    if (bRTL)
		    ll.setGravity(Gravity.RIGHT);

		TextView tv = new TextView(context);
		tv.setLayoutParams(lp);
		tv.setGravity(Gravity.CENTER_VERTICAL);
	    if (bRTL)
		    tv.setGravity(Gravity.RIGHT);
	    else
		    tv.setGravity(Gravity.LEFT);
		tv.setBackgroundDrawable(Theme.makeTitleButtonDrawable());
		tv.setTextColor(Theme.colorTitleBarText);
		tv.setText(BARTData.getLongBookName(mainView.curBookStr) + " - Select Chapter");
		tv.setWidth(width);
		// These layout params replace lp set above. The title goes into ll4 outside the
		// ScrollView, so it stays in place while the chapters scroll.
		tv.setLayoutParams(new LinearLayout.LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
        // ind is the 1-based chapter number and advances only in the inner loop, which fills one
        // row per pass.
        for (int ind = 1; ind <= numChaps; ) {
            LinearLayout ll2 = new LinearLayout(context);
            ll2.setOrientation(LinearLayout.HORIZONTAL);
            ll2.setMinimumHeight(buttonHeight);
            ll2.setLayoutParams(new LinearLayout.LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            ll2.setGravity(Gravity.TOP);
            ll2.setBackgroundColor (Theme.colorBackground);
            int iCol = 0;
            for (; (ind <= numChaps) && (iCol < numCol); ++ind) {
		    	// ind + chapOffset - 1 is the chapter's absolute index in chapToVerse. A chapter
		    	// whose verse start equals the next chapter's has no verses and gets no button;
		    	// HEB and GNT skip this check.
		    	if (!mainView.version.version.equals("HEB") && !mainView.version.version.equals("GNT") && (mainView.version.chapToVerse[ind + chapOffset - 1] == mainView.version.chapToVerse[ind + chapOffset]))
		    		continue;
            	LinearLayout ll3 = new LinearLayout(context);
		        ll3.setBackgroundColor(Color.BLACK);
		        ll3.setLayoutParams(new LinearLayout.LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		        ll3.setMinimumHeight(buttonHeight + 2);
		        ll3.setMinimumWidth(buttonWidth + 2);
		        Button bp;
            	bp = new Button (context);
            	// The label comes from mainView.getCVNumber rather than from ind directly.
            	String chapStr = "" + mainView.getCVNumber(ind, 0);
            	bp.setText (chapStr);
            	bp.setTextSize(16);
            	bp.setBackgroundColor(Color.rgb(204, 204, 255));
            	bp.setTextColor(Color.BLACK);
            	bp.setWidth(buttonWidth);
            	bp.setMinWidth(buttonWidth);
            	bp.setMinHeight(buttonHeight);
	            bp.setPadding(0, 0, 0, 0); 
		        ll3.addView(bp);
    		    if (bRTL)
    		    	ll2.addView(ll3,0); // add selection at left, so 1st is far right
    		    else
    		    	ll2.addView(ll3);

            	// Final copy captured by both listeners, since ind keeps changing.
            	final int finalInd = ind;
    		    bp.setOnClickListener(new OnClickListener() {
    		        public void onClick(View v) {
    		        	click(finalInd);
    		        }
    		    });
    		    
    		    // Jumps straight to verse 1 of the chapter and, in split layout, moves the other
    		    // pane there too. The book name is read before mainView is reassigned to that
    		    // pane.
    		    bp.setOnLongClickListener(new OnLongClickListener() {
		            public boolean onLongClick(View v) {
		        		BART.saveCurrentPosn();
		            	mainView.tryGoToRef(mainView.curBookStr, finalInd, 1);
		            	mainView.reDraw();
		            	if (BART.bSplitLayout) {
		            		String curBookStr = mainView.curBookStr;
		            		mainView = BART.bLastTouchedMain ? BART.mainViewLower : BART.mainView;
		                	mainView.tryGoToRef(curBookStr, finalInd, 1);
		                	mainView.reDraw();
		                }
		                BART.BARTActivity.appendHistory();
	                	BART.returnToMainView();
			            return true;
		            }
    		    });
	            ++iCol;
            }
            // Pads a short last row with one blank cell covering the remaining columns.
            if (iCol < numCol) {
		        LinearLayout ll3 = new LinearLayout(context);
		        ll3.setBackgroundColor(Color.BLACK);
		        ll3.setLayoutParams(new LinearLayout.LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		        ll3.setMinimumWidth((buttonWidth + 2) * (numCol - iCol));
			    Button bp = new Button(context);
			    bp.setText("");
			    bp.setTextColor(Theme.colorText);
			    bp.setBackgroundColor(Theme.colorBackground);
			    bp.setWidth(((buttonWidth + 2) * (numCol - iCol)) - 2);
			    bp.setMinHeight(buttonHeight + 2);
			    bp.setPadding(0, 0, 0, 0); 
			    ll3.addView(bp);
			    if (bRTL)
			    	ll2.addView(ll3,0); // add selection at left, so 1st is far right
			    else
			    	ll2.addView(ll3);
			}
            ll.addView(ll2);
        }
        LinearLayout ll4 = new LinearLayout(context);
        ll4.setOrientation(LinearLayout.VERTICAL);
        // Kept in sv so getChapter can reuse it.
        sv = new ScrollView(context);
        sv.addView(ll);
	    sv.setBackgroundColor(Theme.colorBackground);
	    ll4.addView(tv);
	    ll4.addView(sv);
	    ll4.setBackgroundColor(Theme.colorBackground);
        BART.BARTActivity.setContentView(ll4);
	}

    /**
     * Shows the grid without its title. sv is first detached from ll4, because Android rejects
     * adding a view that already has a parent.
     */
    public void getChapter() {
		if (sv.getParent() != null)
			((ViewGroup) sv.getParent()).removeView(sv);
		BART.BARTActivity.setContentView(sv);	// Display Get Chapter view
    }

    /**
     * Stores the chapter in mainView, hides the current view and swaps in a new GetVerseView,
     * recording 3 in currentView.
     */
    public void click(int curChap) {
        BART.saveCurrentPosn();
    	mainView.curChap = curChap;
    	BART.BARTActivity.currView.setVisibility(View.GONE);
    	BART.BARTActivity.currView = new GetVerseView(BART.BARTActivity);
    	BART.BARTActivity.currentView = 3;
    }

}
