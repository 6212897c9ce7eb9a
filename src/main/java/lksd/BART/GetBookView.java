/*
 * Builds the book-selection screen: a scrollable grid of coloured book buttons under Old Testament
 * and New Testament headings, which replaces the activity's content. The constructor counts the
 * books that have chapters. It measures the widest book name to decide how many columns fit, then
 * lays out rows of bordered buttons and pads each short row with a blank cell. A tap stores the
 * book in the chosen MainView and opens GetChapterView; a long press jumps straight to chapter 1,
 * verse 1. The MainView picked in the constructor is kept in a field that click and longClick both
 * use.
 */
package lksd.BART;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/*
 * From here you can select book
 */
public class GetBookView extends View {
	/**
	 * MainView that a selection is applied to; chosen in the constructor and, in split layout,
	 * switched to the other pane by longClick.
	 */
	private MainView mainView;			// Current view
	
    public GetBookView(Context context) {
		super(context);
        setFocusable(true);
        // Screen size in pixels drives both the landscape test and the button grid sizes below.
        Display display = BART.BARTActivity.getWindowManager().getDefaultDisplay(); 
        int width = display.getWidth();
        int height = display.getHeight();
        boolean lsoId = (width > height);	// If true, in landscape mode
        
        // BEGIN: make mainView point to the MainView that was last touched (for split screen)
        mainView = (!BART.bSplitLayout || BART.bLastTouchedMain) ? BART.mainView : BART.mainViewLower;
		// END: mainView point to the MainView that was last touched
		
		Version version = mainView.version;

	    // Fonts whose file names start with Awami or Noori get smaller sizes, and every other font
	    // uses 16. The value is both the button text size and a factor in the width estimates.
	    int textSize;
		if (version.fontFileName.startsWith("Awami"))
		    textSize = 10;
		else if (version.fontFileName.startsWith("Noori"))
		    textSize = 12;
		else
		    textSize = 16;
		
	    // BEGIN: bRTL means language reads from right to left ; it could be English at this point
	    boolean bRTL = version.bRTL;
	    // Right-to-left layout is kept only when the version is RTL, native book names are shown
	    // and refBook has an entry for the first book's upper-cased name; otherwise the grid runs
	    // left to right even for an RTL version.
	    if (bRTL && !BART.bDisplayEnglishBookNames && (version.refBook.get(version.book[0].toUpperCase()) != null))
	    	bRTL = true;
	    else
	    	bRTL = false;
	    // END: rtl means language reads from right to left ; it could be English at this point
	    
   	    int OTNbrBooks = 0;
	    int NTNbrBooks = 0;

	    // Each count spans the indices up to the last book that has chapters: a book whose start
	    // in bookToChap equals the next book's start is empty. Reading i + 1 requires bookToChap
	    // to have at least book.length + 1 entries.
	    for (int i = 0; version.book != null && i < version.book.length; i++) {
		 	// The NT count subtracts OTNbrBooks, so it comes out right only when every Old
		 	// Testament book precedes the New Testament ones in version.book.
		 	if (BARTData.bookInNT.containsKey(version.book[i])) {
		 		if (version.bookToChap[i] != version.bookToChap[i + 1])
		 			NTNbrBooks = i + 1 - OTNbrBooks;
		 	}
		 	else {
		 		if (version.bookToChap[i] != version.bookToChap[i + 1])
		 			OTNbrBooks = i + 1;
	 		}	
	    }
	    // When HEB and GNT are joined, each also shows the other's testament: HEB gets 27 NT
	    // entries and GNT gets 39 OT entries, named from BARTData.bookNor rather than from the
	    // version's own list.
	    if (BART.bJoinHEBGNT && version.version.equals("HEB") && BART.versionExists("GNT"))
	    	NTNbrBooks = 27;
	    if (BART.bJoinHEBGNT && version.version.equals("GNT") && BART.versionExists("HEB"))
	    	OTNbrBooks = 39;

	    float maxWidth = 0;
	    Paint p = new Paint(); // get largest width so we can adjust how many buttons across
        String curBookStr = "";
        
		// Widths come from Reference glyph metrics when the version draws its own book-name glyphs
		// and has references to measure; otherwise names are measured with the chapter/verse
		// typeface.
		boolean useRefWidths = ((version.bBook || !BART.bDisplayEnglishBookNames) && version.bDisplayGlyphs && 
				((version.bBook || version.bNoRefs) || ((version.refBook != null) && (version.refBook.size() > 0))));
		if (!useRefWidths && (version.mainView.textStyle.chapVerseTypeface != null)) {
			p.setTypeface(version.mainView.textStyle.chapVerseTypeface);
		    p.setTextSize(textSize);
		}
		if (OTNbrBooks > 0) {
	        int ind = 0;
			for (ind = 0; ind < OTNbrBooks; ind++) {
	        	// For GNT the Old Testament entries are the borrowed bookNor names, not GNT's own
	        	// books.
	        	if (version.version.equals("GNT"))
	        		curBookStr = BARTData.bookNor[ind];
	        	else
	        		curBookStr = version.book[ind];
		    	float bookWidth = 0;
		    	if (useRefWidths) {
		    		if (version.refBook.containsKey(curBookStr.toUpperCase())) {
			    		Reference ref = version.refBook.get(curBookStr.toUpperCase());
			    		// wordWidth is scaled by textSize / 72: a wordWidth of 144 at textSize 12
			    		// gives 24. Names missing from refBook keep width 0.
			    		bookWidth = ((ref.wordWidth / 72f) * textSize);
		    		}
		    	} else {
				    bookWidth = p.measureText(curBookStr);
		    	}
			    maxWidth = Math.max(bookWidth, maxWidth);
	        }
		}
        // GNT's own books are all New Testament, so its NT pass starts at index 0; OTNbrBooks is
        // set back to 39 after the pass for the joined case.
        if (version.version.equals("GNT")) {
       		OTNbrBooks = 0; // Since it's all NT
        }
        int ind = 0;
		if (NTNbrBooks > 0) {
	        for (ind = OTNbrBooks; ind < OTNbrBooks + NTNbrBooks; ind++) {
	        	// Empty books are skipped, except for HEB, whose NT entries are bookNor names that
	        	// do not match HEB's own bookToChap.
	        	if (!version.version.equals("HEB") && (version.bookToChap[ind] == version.bookToChap[ind + 1]))
	        		continue;
	        	if (version.version.equals("HEB"))
	        		curBookStr = BARTData.bookNor[ind];
	        	else
	        		curBookStr = version.book[ind];
		    	float bookWidth = 0;
		    	if (useRefWidths) {
			    	if (version.refBook.containsKey(curBookStr.toUpperCase())) {
				    	Reference ref = version.refBook.get(curBookStr.toUpperCase());
				    	bookWidth = ((ref.wordWidth / 72f) * textSize);
			    	}
		    	} else {
				    bookWidth = p.measureText(curBookStr);
		    	}
			    maxWidth = Math.max(bookWidth, maxWidth);
	        }
		}
        if (BART.bJoinHEBGNT && version.version.equals("GNT") && BART.versionExists("HEB"))
        	OTNbrBooks = 39;

        // Button height is a ninth of the screen height in landscape and a sixteenth in portrait,
        // with 10 or 5 columns by default.
        int buttonHeight = lsoId ? (height / 9) : (height / 16);
        int numCol = lsoId ? 10 : 5;
        int buttonWidth = width / numCol;
	    // maxWidth is treated as sp and converted to pixels, then 4 × textSize is added as margin.
	    // If the result exceeds the default column width but fits on screen, fewer and wider
	    // columns are used. For example, width 720 in portrait gives 5 columns of 144, and a
	    // maxWidth of 200 gives 720 / 200 = 3 columns of 240. A name wider than the whole screen
	    // keeps the default columns.
	    maxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, maxWidth, getResources().getDisplayMetrics());
	    maxWidth += (textSize * 4);
       	if ((maxWidth > buttonWidth) && (maxWidth < width)) {
       		numCol = (int) ((float)width / (maxWidth));
			buttonWidth = width / numCol;
   		}
        
		// Shared by every row, so rows fill the width with equal weight.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f);
		LinearLayout ll = new LinearLayout(context);
		ll.setBackgroundColor(Theme.colorBackground);
		ll.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ll.setLayoutParams(llp);	
		ll.setGravity(Gravity.TOP);

		// In RTL the outer column aligns its rows to the right.
		if (bRTL)
		    ll.setGravity(Gravity.RIGHT);

	    if (OTNbrBooks > 0) {
	    	TextView tv = new TextView(context);
		    if (bRTL)
			    tv.setGravity(Gravity.RIGHT);
		    else
			    tv.setGravity(Gravity.LEFT);
	    	tv.setBackgroundDrawable(Theme.makeTitleButtonDrawable());
		    tv.setTextColor(Theme.colorTitleBarText);
	    	tv.setText("Old Testament");
		    ll.addView(tv);

		    ind = 0;
			// Each pass builds one row. ind carries over between rows and advances past skipped
			// books, while iCol counts only the buttons placed, so each row but the last holds
			// numCol buttons.
			while (ind < OTNbrBooks) {
	            LinearLayout ll2 = new LinearLayout(context);
	            ll2.setOrientation(LinearLayout.HORIZONTAL);
	            ll2.setLayoutParams(lp);
	    	    if (bRTL)
	    		    ll2.setGravity(Gravity.RIGHT);

	            int iCol = 0;
				for (; (ind < OTNbrBooks) && (iCol < numCol); ++ind) {
			    	// Books whose start equals the next book's start are empty and skipped; GNT is
			    	// exempt because its OT entries are bookNor names whose indices do not match
			    	// GNT's bookToChap.
			    	if (!version.version.equals("GNT") && (version.bookToChap[ind] == version.bookToChap[ind + 1]))
			    		continue;
			        // The black container's minimum size is 2 pixels larger than the button,
			        // leaving a black margin that forms the grid lines.
			        LinearLayout ll3 = new LinearLayout(context);
			        ll3.setBackgroundColor(Color.BLACK);
			        ll3.setLayoutParams(new LinearLayout.LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			        ll3.setMinimumHeight(buttonHeight + 2);
			        ll3.setMinimumWidth(buttonWidth + 2);
			    	if (version.version.equals("GNT"))
			    		curBookStr = BARTData.bookNor[ind];
			    	else
			    		curBookStr = version.book[ind];
				    RefButton bp = new RefButton(context);
				    bp.setButtonText(curBookStr, version);
				    bp.setTextSize(textSize);
				    // Background colour is looked up by the displayed book name in
				    // BARTData.bookColor.
				    bp.setBackgroundColor(BARTData.bookColor.get(curBookStr));
				    int strokeColor = Color.BLACK;
				    bp.setButtonTextColor(strokeColor);
				    bp.setWidth(buttonWidth);
				    bp.setMinHeight(buttonHeight);
				    bp.setPadding(0, 0, 0, 0); 
				    ll3.addView(bp);
				    if (bRTL)
				    	ll2.addView(ll3,0); // add selection at left, so 1st is far right
				    else
				    	ll2.addView(ll3);
				    
				    // A final copy is captured by the listeners, since curBookStr keeps changing
				    // as the loop goes on.
				    final String innerBookStr = curBookStr; 
				    bp.setOnClickListener(new OnClickListener() {
				        public void onClick(View v) {
				        	click(innerBookStr);
				        }
				    });
				    bp.setOnLongClickListener(new OnLongClickListener() {
			            public boolean onLongClick(View v) {
			            	longClick(innerBookStr);
				            return true;
			            }
				    });
				    ++iCol;
				}
				// A short last row is padded with one blank cell spanning the missing columns:
				// with 5 columns and 2 buttons placed it is (buttonWidth + 2) × 3 wide, and the
				// button inside is 2 pixels narrower.
				if (iCol < numCol) {
			        LinearLayout ll3 = new LinearLayout(context);
			        ll3.setBackgroundColor(Color.BLACK);
			        ll3.setLayoutParams(new LinearLayout.LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			        ll3.setMinimumHeight(buttonHeight + 2);
			        ll3.setMinimumWidth((buttonWidth + 2) * (numCol - iCol));
				    Button bp = new Button(context);
				    bp.setText("");
				    bp.setTextColor(Theme.colorText);
				    bp.setTextSize(textSize);
				    bp.setBackgroundColor(Theme.colorBackground);
				    bp.setWidth(((buttonWidth + 2) * (numCol - iCol)) - 2);
				    bp.setMinHeight(buttonHeight);
				    bp.setPadding(0, 0, 0, 0); 
				    ll3.addView(bp);
				    if (bRTL)
				    	ll2.addView(ll3,0); // add selection at left, so 1st is far right
				    else
				    	ll2.addView(ll3);
				}
				ll.addView(ll2);
			}
        }
	    else
	    	ind = 0;
        // After the OT rows, ind already equals OTNbrBooks, where the NT books begin; for GNT the
        // NT section restarts at index 0 of its own list.
        if (version.version.equals("GNT")) {
       		OTNbrBooks = 0; // Since it's all NT
       		ind = 0;
        }
		
	    if (NTNbrBooks > 0) {
	    	TextView tv = new TextView(context);
		    if (bRTL)
			    tv.setGravity(Gravity.RIGHT);
		    else
			    tv.setGravity(Gravity.LEFT);
	    	tv.setBackgroundDrawable(Theme.makeTitleButtonDrawable());
		    tv.setTextColor(Theme.colorTitleBarText);
	    	tv.setText("New Testament");
		    ll.addView(tv);

		    while (ind < OTNbrBooks + NTNbrBooks) {
	            LinearLayout ll2 = new LinearLayout(context);
	            ll2.setOrientation(LinearLayout.HORIZONTAL);
	            ll2.setLayoutParams(lp);
	    	    if (bRTL)
	    		    ll2.setGravity(Gravity.RIGHT);

	            int iCol = 0;
				for (; (ind < OTNbrBooks + NTNbrBooks) && (iCol < numCol); ++ind) {
					// HEB is exempt from the empty-book check here for the same reason GNT is
					// exempt in the OT section.
					if (!version.version.equals("HEB") && (version.bookToChap[ind] == version.bookToChap[ind + 1]))
						continue;
					LinearLayout ll3 = new LinearLayout(context);
					ll3.setBackgroundColor(Color.BLACK);
					ll3.setLayoutParams(new LinearLayout.LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					ll3.setMinimumHeight(buttonHeight + 2);
					ll3.setMinimumWidth(buttonWidth + 2);
					RefButton bp = new RefButton(context);
					if (version.version.equals("HEB"))
						curBookStr = BARTData.bookNor[ind];
					else
						curBookStr = version.book[ind];
					bp.setButtonText(curBookStr, version);
					bp.setTextSize(textSize);
					bp.setBackgroundColor(BARTData.bookColor.get(curBookStr));
					int strokeColor = Color.BLACK;
					bp.setButtonTextColor(strokeColor);
					bp.setWidth(buttonWidth);
					bp.setMinHeight(buttonHeight);
					bp.setPadding(0, 0, 0, 0); 
					ll3.addView(bp);
					if (bRTL)
						ll2.addView(ll3,0); // add selection at left, so 1st is far right
					else
						ll2.addView(ll3);
					final String innerBookStr = curBookStr; 
					bp.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							click(innerBookStr);
						}
					});
					bp.setOnLongClickListener(new OnLongClickListener() {
			            public boolean onLongClick(View v) {
			            	longClick(innerBookStr);
		                    return true;
			            }
					});

				    ++iCol;
				}
				if (iCol < numCol) {
			        LinearLayout ll3 = new LinearLayout(context);
			        ll3.setBackgroundColor(Color.BLACK);
			        ll3.setLayoutParams(new LinearLayout.LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			        ll3.setMinimumWidth((buttonWidth + 2) * (numCol - iCol));
				    Button bp = new Button(context);
				    bp.setText("");
				    bp.setTextColor(Theme.colorText);
				    bp.setTextSize(textSize);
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
        }
	    // Only this ScrollView becomes the activity content. The GetBookView object is not added
	    // to it and only carries the click handlers and mainView.
	    ScrollView sv = new ScrollView(context);
	    sv.addView(ll);
	    sv.setBackgroundColor(Theme.colorBackground);
	    BART.BARTActivity.setContentView(sv);
    }

    /**
     * Stores the book in mainView, hides the current view and swaps in a new GetChapterView,
     * recording 2 in currentView. GetChapterView reads mainView.curBookStr in its constructor, so
     * the assignment must come first.
     */
    public void click(String curBookStr) {
        BART.saveCurrentPosn();
    	mainView.curBookStr = curBookStr;
    	BART.BARTActivity.currView.setVisibility(View.GONE);
    	BART.BARTActivity.currView = new GetChapterView(BART.BARTActivity);
    	BART.BARTActivity.currentView = 2;
    }

    /**
     * Goes to chapter 1, verse 1 of the book and returns to the reading screen without a chapter
     * choice. In split layout the other pane is moved to the same place as well, and the mainView
     * field is reassigned to that pane.
     */
    public void longClick(String refText) {
        BART.saveCurrentPosn();
    	mainView.tryGoToRef(refText, 1, 1);
    	mainView.reDraw();
    	if (BART.bSplitLayout) {
    		mainView = BART.bLastTouchedMain ? BART.mainViewLower : BART.mainView;
        	mainView.tryGoToRef(refText, 1, 1);
        	mainView.reDraw();
        }
        // The history entry is appended only after both panes have moved.
        BART.BARTActivity.appendHistory();
    	BART.returnToMainView();
    }

}
