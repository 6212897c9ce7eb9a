/*
 * Builds a verse picker for the current chapter of the active main view. It counts the chapter's
 * verses, lays them out as a grid of buttons that scrolls under a fixed title, and installs that
 * layout as the activity's content while the constructor runs. A button press calls click, which
 * moves the chosen view (and in split layout the other pane too) to that verse, records history
 * and returns to the main display. The mainView field links the constructor and click, and click
 * may reassign it.
 */
package lksd.BART;

import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/*
 * Allow user to choose verse from a particular chapter
 */

public class GetVerseView extends View {

	/**
	 * Set by the constructor to the pane being browsed; in split layout click repoints it to the
	 * other pane.
	 */
	private MainView mainView;
	
	
	public GetVerseView(Context context) 
	{

		super(context);
		this.setFocusable(true);
		
		
		Display display = BART.BARTActivity.getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();  // deprecated
		int screenHeight = display.getHeight();  // deprecated

		
		// Set number of columns of verses
		// 10 in Landscape orientation, 5 in Portrait orientation
		int versePerRow;
		int rowHeight;	
		// Equal width and height counts as portrait.
		boolean landscape = screenWidth > screenHeight;
		
		if (landscape)
		{
			versePerRow = 10;
			// For example, a landscape height of 720 gives rows of 80 pixels.
			rowHeight= screenHeight / 9;
		}
		else
		{
			// Portrait, leaving room for keyboard
			versePerRow = 5; 
			rowHeight= screenHeight / 16;
		}
		// Integer division, so a portrait width of 1080 gives 216 per cell, and any remainder
		// pixels stay unused.
		int versePerRowWidth = screenWidth / versePerRow ;

		
		
		////////////////////////////////////////////////////////////////////////////////////
		// determine maxVerses in chapter
		////////////////////////////////////////////////////////////////////////////////////
		int oneVerse;
		int lastVerse;
		
		// In split layout the lower pane is used only when the main pane was not the last one
		// touched.
		if (BART.bSplitLayout && !BART.bLastTouchedMain)
		{
			mainView = BART.mainViewLower;
		}
		else
		{
			mainView = BART.mainView;
		}
		// Right-to-left numbering needs an RTL version, English book names turned off, and a
		// refBook entry for the version's upper-cased first book name.
		boolean bRTLVerseNbrArrangement = mainView.version.bRTL && !BART.bDisplayEnglishBookNames && 
							mainView.version.refBook.get(mainView.version.book[0].toUpperCase()) != null;
		
		// For HEB and GNT the count comes from the shared BARTData tables and oneVerse stays 0, so
		// the button loop numbers verses 1..lastVerse directly instead of reading the verse cache.
		if (mainView.version.version.equals("HEB") || mainView.version.version.equals("GNT"))
		{
			int bookNbr = BARTData.getAbsBookNameInx(mainView.curBookStr);
		
			// Absolute chapter index: the book's first chapter index plus curChap - 1.
			int chapInx = BARTData.absBookToChap[bookNbr] + mainView.curChap - 1;
		
			// extra bookNbr check (bookNbr will be < 39) is to handle historic misplacement of Hebrew intro stuff 
			if (bookNbr >= 39 && mainView.version.version.equals("HEB"))
			{
				// The verse count is the difference of two consecutive chapter start offsets, so
				// chapInx + 1 must be within absChapToVerse.
				lastVerse = BARTData.absChapToVerse[chapInx+1] - BARTData.absChapToVerse[chapInx];
				oneVerse = 0;   // historic quirk for Hebrew Bible 
			}			
			// extra bookNbr check (bookNbr will be < 27) is to handle historic misplacement of Hebrew intro stuff 
			else if ((bookNbr < 39 && mainView.version.version.equals("GNT")))
			{
				// From index 879 upward, the index is shifted down by one before versesPerChapHeb
				// is read.
				if (chapInx >= 879)
				{
					chapInx--;
				}
				
				lastVerse = BARTData.versesPerChapHeb[chapInx];
				oneVerse = 0;   // historic quirk for Greek Bible 
			}
			else
			{
				// getBookNbr is treated as 1-based here, hence book - 1.
				int book = mainView.version.getBookNbr(mainView.curBookStr);
				int ch = mainView.version.bookToChap[book-1] + mainView.curChap - 1;
				lastVerse = mainView.version.chapToVerse[ch+1] - mainView.version.chapToVerse[ch];		
				oneVerse = 0;
			}
		}
		else
		{
			int book = mainView.version.getBookNbr(mainView.curBookStr);
			int ch = mainView.version.bookToChap[book-1] + mainView.curChap - 1;
			lastVerse = mainView.version.chapToVerse[ch+1] - mainView.version.chapToVerse[ch];
			// Absolute index of the chapter's first verse, used as a cursor into the verse cache
			// by the button loop.
			oneVerse = mainView.version.chapToVerse[ch];
		}
		
		
		//////////////////////////////////////////////////////////////////////////////////////
		// construct Layout to handle Buttons with verse selections
		//////////////////////////////////////////////////////////////////////////////////////
	    
		LinearLayout.LayoutParams fillWrapLayout =  new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
		            LinearLayout.LayoutParams.WRAP_CONTENT, 
		            1);

		LinearLayout accumLayout =  new LinearLayout(context);
		accumLayout.setBackgroundColor(Theme.colorBackground);
		accumLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams accumLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		accumLayout.setLayoutParams(accumLayoutParams);
		accumLayout.setGravity(Gravity.TOP);
		
		if (bRTLVerseNbrArrangement)
		{
			// Replaces the TOP gravity set above.
			accumLayout.setGravity(Gravity.RIGHT);
		}

		//////////////////////////////////////////////////////////////////////////////////////
		// construct a title 
		//////////////////////////////////////////////////////////////////////////////////////
	    
		
		TextView tv = new TextView(context);
		
		tv.setLayoutParams(fillWrapLayout);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		if (bRTLVerseNbrArrangement)
		{
			tv.setGravity(Gravity.RIGHT);
		}
		else
		{
			tv.setGravity(Gravity.LEFT);
		}
		
		tv.setBackgroundDrawable(Theme.makeTitleButtonDrawable());

		tv.setTextColor(Theme.colorTitleBarText);
		
		String bookStr = BARTData.getLongBookName(mainView.curBookStr) + 
				" " + mainView.getCVNumber(mainView.curChap, (short) 0); 
	    
	    tv.setText(bookStr + " - Select Verse");
	    tv.setWidth(screenWidth);
	    // Replaces the fillWrapLayout params set earlier on this view.
	    tv.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	   
        
		
		//////////////////////////////////////////////////////////////////////////////////////
		// Fill in cells of layout with Buttons having verse selections and process presses
		// of buttons
		//////////////////////////////////////////////////////////////////////////////////////

	    for (int vsBase = 1; vsBase <= lastVerse; ) 
		{

			// Each pass of the outer loop builds one row; only the inner loop advances vsBase.
			LinearLayout rowArray =  new LinearLayout(context);
			rowArray.setOrientation(LinearLayout.HORIZONTAL);
			rowArray.setMinimumHeight(rowHeight);
            LinearLayout.LayoutParams rowArrayParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rowArray.setLayoutParams(rowArrayParams);
			rowArray.setGravity(Gravity.TOP);
			rowArray.setBackgroundColor(Theme.colorBackground);
			
	    	int col = 0;
	    	
	    	// col counts only buttons actually added, so skipped entries take no cell. For
	    	// example, 12 verses in portrait give rows of 5, 5 and 2, and the last row gets a
	    	// 3-cell filler.
	    	for (; col < versePerRow && vsBase <= lastVerse; vsBase++)
	    	{

	    		// focus on box around button to indicate area of pressability
	    		// width of 2 to make special verses (like 1a) be muture larger than just verse number

	    		
	    		final int vs;
	    		final short range;
	    		int firstWd;
	    		int lastWd;
	    		
	    		if (mainView.version.version.equals("HEB") || mainView.version.version.equals("GNT"))
	    		{
	    			// Word bounds 1 and 2 differ, so HEB and GNT entries are never skipped.
	    			vs = vsBase;
	    			range = 0;
		    		firstWd = 1;
		    		lastWd = 2;	    			
	    		}
	    		else
	    		{
	    			// The cached verse supplies number, range and word bounds, and oneVerse moves
	    			// on so the next pass reads the following verse.
	    			Verse v = mainView.version.getVerseFromCache(oneVerse);
	    			vs = v.vs;
	    			range = v.range;
		    		firstWd = v.firstWd;
		    		lastWd = v.lastWd;
		    		oneVerse++;
	    		}	
	    		
	    		// An entry whose first and last word indices are equal gets no button.
	    		if (firstWd == lastWd)
	    		{
	    			// skip zero word chapters
	    		}
	    		else
	    		{

	    			LinearLayout ll = new LinearLayout(context);
	    			ll.setBackgroundColor(Color.BLACK);
	    			ll.setLayoutParams(new LinearLayout.LayoutParams(
   			    		    LinearLayout.LayoutParams.WRAP_CONTENT,
		   			        LinearLayout.LayoutParams.WRAP_CONTENT));

	    			// The black wrapper is 2 pixels larger than the button, which leaves a visible
	    			// border around it.
	    			ll.setMinimumHeight(rowHeight + 2);
	    			ll.setMinimumWidth(versePerRowWidth+2);
	    			
	    			Button b =  new Button(context);


	    			if (vs == 0) 
	    			{
	    				b.setText("Intro");
	    			}
	    			else 
	    			{
	    				b.setText(mainView.getCVNumber(vs, range));
	    			} 
	    			
	    			b.setTextSize(16);
	    			b.setBackgroundColor(Color.rgb(255, 255, 204));
	    			b.setTextColor(Color.BLACK);
	    			b.setWidth(versePerRowWidth);
	    			b.setMinWidth(versePerRowWidth);
	    			b.setMinHeight(rowHeight);
	    			b.setPadding(0,0,0,0);
	    			
	    			ll.addView(b);
	    			
	    			if (bRTLVerseNbrArrangement)
	    			{
	    				// Inserting at index 0 makes the row read from right to left.
	    				rowArray.addView(ll, 0);
	    			}
	    			else
	    			{
	    				rowArray.addView(ll);
	    			}
	    			
	    			// vs is final so each listener captures its own button's verse.
	    			b.setOnClickListener((OnClickListener) new Button.OnClickListener()
	    			{
	    				@Override
	    				public void onClick(View v) 
	    				{

	    					click(vs);
	    				}
	    			});
	    			
	    			col++;
	    		}
			}
			
			// fill in any blanks in the row's rightmost cells
			if (col < versePerRow)
			{
				LinearLayout ll = new LinearLayout(context);
				ll.setBackgroundColor(Color.BLACK);
				ll.setLayoutParams(new LinearLayout.LayoutParams(
 			    		    LinearLayout.LayoutParams.WRAP_CONTENT,
		   			        LinearLayout.LayoutParams.WRAP_CONTENT));
				// For example, 3 missing cells at 216 pixels each give (216 + 2) * 3 = 654.
				int width = (versePerRowWidth+2) * (versePerRow - col);
				ll.setMinimumWidth(width);
				
    			Button b =  new Button(context);
    			b.setText("");
    			b.setTextColor(Theme.colorText);
    			b.setBackgroundColor(Theme.colorBackground);
    			// 2 pixels narrower than its wrapper, matching the border of the verse cells.
    			b.setWidth(width-2);
    			b.setMinHeight(rowHeight+2);
    			b.setPadding(0,0,0,0);
    			
				ll.addView(b);
				
				if (bRTLVerseNbrArrangement)
				{
					rowArray.addView(ll, 0);
				}
				else
				{
					rowArray.addView(ll);
				}
				
			}
	    	
			accumLayout.addView(rowArray);
		} 	

	    
		// making title a separate Layout so visible even when verse scrolling


		LinearLayout bigLayout =  new LinearLayout(context);
		bigLayout.setOrientation(LinearLayout.VERTICAL);
		
		 
		// Only the grid scrolls, so the title stays visible above it.
		ScrollView sv = new ScrollView(context);
		sv.addView(accumLayout);
	    sv.setBackgroundColor(Theme.colorBackground);

		bigLayout.addView(tv);
		bigLayout.addView(sv);
	    bigLayout.setBackgroundColor(Theme.colorBackground);

	    // Building this object replaces the activity content with bigLayout; the View itself is
	    // never drawn.
	    BART.BARTActivity.setContentView(bigLayout);
		
		
	}

	
	/*
	 *  handle button click by switching to main display
	 */
	public void click(int vs) 
	{

		// The current position is saved before any pane moves.
		BART.saveCurrentPosn();
		
		mainView.tryGoToRef(mainView.curBookStr,  mainView.curChap, vs);
		mainView.reDraw();
		
		if (BART.bSplitLayout) 
		{
			// split layout could be using different translation from main layout
			String curBookStr = mainView.curBookStr;
			int curChap = mainView.curChap;

			// With split layout on, this picks the pane the constructor did not use, so both panes
			// land on the same book, chapter and verse even if they show different translations.
			mainView = (BART.bLastTouchedMain? BART.mainViewLower : BART.mainView);

			mainView.tryGoToRef(curBookStr,  curChap, vs);
            mainView.reDraw();
		}
	
		// History is appended only after every pane has moved, then the main display is shown
		// again.
		BART.BARTActivity.appendHistory();
		BART.returnToMainView();
	}
	
}
