/*
 * Builds a scrollable grid of letter buttons from the active version's AlphabeticTitles file and
 * makes it the activity's content; tapping a letter opens a list for that letter. The constructor
 * reads a short count, then records of a UTF letter and a short pointer, and sizes the buttons
 * from the display's size and orientation. Each button gets its own record's pointer and the
 * pointer of the record after it, so a letter carries both ends of its range. click saves the
 * position, hides the current view and builds a FirstLetterListView from that range.
 */
package lksd.BART;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.logging.Level;

public class GetFirstLetterView extends View {

	/**
	 * Set only when at least one letter was read; the scroll view wraps the whole grid.
	 */
	private ScrollView sv = null;
	private boolean horizontal = false;
	private boolean bRTL = false;
	/**
	 * Fixed at construction, so ButtonPlus fonts and the file read always come from the same pane.
	 */
	private MainView mainView;
	
	public GetFirstLetterView(Context context) 
	{	
		super(context);
		
		// In split layout the lower pane is used when the main pane was not the last one touched;
		// otherwise the main pane is used.
		mainView = (BART.bSplitLayout && !BART.bLastTouchedMain) ? BART.mainViewLower : BART.mainView;

		// see if the alphabetic titles file exists
		RandomAccessFile raf = BART.openRandom(mainView.version.versionRoot, mainView.version.version + "AlphabeticTitles", "r");

		// if it doesn't then there is nothing to show
		if (raf != null)
		{  
			// make sure any key clicks are handled by this view
			this.setFocusable(true);
			
			Display display = BART.BARTActivity.getWindowManager().getDefaultDisplay();
			int viewWidth = display.getWidth();
			int viewHeight = display.getHeight();
			horizontal = viewWidth > viewHeight;	// determine orientation
			bRTL = mainView.version.bRTL;
			int nbrFirstChars = 0;
			int btnsPerRow = 1;
			
			mainView.loadInterfaceFont();
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
			
			LinearLayout llAll = new LinearLayout(context);
			llAll.setBackgroundColor(Theme.colorBackground);
			llAll.setOrientation(LinearLayout.VERTICAL);
			llAll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			llAll.setGravity(Gravity.TOP);
			if (bRTL) { llAll.setGravity(Gravity.RIGHT); }

			try
			{
				// A count of zero or less adds no rows and leaves the activity content unchanged;
				// the finally block still closes the file.
				nbrFirstChars = (int)raf.readShort();
				
				// compute the number of buttons and the size of each button based on orientation and number of chars
				
				int btnHeight = 1;
				
				// Rows are the count rounded up per row, and Math.max keeps a zero count from
				// dividing by zero. In landscape, 23 letters on a 480-high display give (23+9)/10
				// = 3 rows and a height of (480-90)/3-14 = 116.
				if (horizontal)
				{
					btnsPerRow = 10;
					btnHeight = (((viewHeight - 90) / Math.max(1, (nbrFirstChars + 9) / 10)) - 14);
				}
				else
				{
					btnsPerRow = 5;
					btnHeight = (((viewHeight - 90) / Math.max(1, (nbrFirstChars + 4) / 5)) - 9);
				}

				// Integer division, so any leftover pixels across the row are not used.
				int btnWidth = (viewWidth / btnsPerRow);
				int rafLen = (int)raf.length();
				
				if (nbrFirstChars > 0)
				{
					// add the information line
					TextView firstInfo = new TextView(context);
					if (bRTL) { firstInfo.setGravity(Gravity.RIGHT); }
					else { firstInfo.setGravity(Gravity.LEFT); }
					firstInfo.setBackgroundDrawable(Theme.makeTitleButtonDrawable());
					firstInfo.setTextColor(Theme.colorTitleBarText);
					firstInfo.setText("Index");
					llAll.addView(firstInfo);
				    
					// for each first letter
					for (int i = 0; (i < nbrFirstChars) && (raf.getFilePointer() < rafLen); )
					{
						// create a linear layout to add items horizontally with rows in a vertical layout
						LinearLayout llRow = new LinearLayout(context);
						llRow.setOrientation(LinearLayout.HORIZONTAL);
						llRow.setLayoutParams(layoutParams);
						if (bRTL) { llRow.setGravity(Gravity.RIGHT); }

						int x = 0;
						for (; (i < nbrFirstChars) && (x < btnsPerRow); x++, i++)
						{
							// Each record is read, then the following record is peeked to get
							// ptrNext, and the seek returns to it so the next pass reads it as its
							// own letter. The last letter also peeks, so the file needs one more
							// record after the final letter; without it readUTF throws and the
							// catch below reports it.
							final String letter = raf.readUTF();
							final short ptr = raf.readShort();
							final long savePos = raf.getFilePointer();
							raf.readUTF();
							final short ptrNext = raf.readShort();
							raf.seek(savePos);

							// create a linear layout to add button to (for side border)
							LinearLayout llButton = new LinearLayout(context);
							llButton.setBackgroundColor(Color.BLACK);
							llButton.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
							// The black wrapper is 2 pixels larger than the button, so that edge
							// shows as a border.
							llButton.setMinimumHeight(btnHeight + 2);
							llButton.setMinimumWidth(btnWidth + 2);

							// create the first letter button
							Button letterBtn = new ButtonPlus(context);
							letterBtn.setText(letter);
							letterBtn.setTextColor(Theme.colorText);
							letterBtn.setTextSize(30);
							letterBtn.setBackgroundColor(Theme.colorBackground);
							letterBtn.setWidth(btnWidth);
							letterBtn.setMinHeight(btnHeight);
							letterBtn.setPadding(0, 0, 0, 0);
						    llButton.addView(letterBtn);
						    
							// Inserting at index 0 puts each later letter to the left of the
							// earlier ones, so RTL rows read from the right.
							if (bRTL) { llRow.addView(llButton, 0); }
							else { llRow.addView(llButton); }

						    // add the letter button onclick listener to do the work
						    letterBtn.setOnClickListener(new Button.OnClickListener() 
						    {
						        public void onClick(View v) 
						        {
						        	GetFirstLetterView.this.click(letter, (int)ptr, (int)ptrNext);
						        }
						    });

						}
						
						// fill in remaining columns of a partially filled row with an empty cell 
						if (x < btnsPerRow)
						{
							// create a linear layout to add button to (for side border)
							LinearLayout llButton = new LinearLayout(context);
							llButton.setBackgroundColor(Color.BLACK);
							llButton.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
							llButton.setMinimumHeight(btnHeight);
							llButton.setMinimumWidth((btnsPerRow - x) * (btnWidth + 2));

							// create an empty filler button
							Button letterBtn = new ButtonPlus(context);
							letterBtn.setText("");
							letterBtn.setTextColor(Theme.colorText);
							letterBtn.setTextSize(30);
							letterBtn.setBackgroundColor(Theme.colorBackground);
							letterBtn.setWidth((btnsPerRow - x) * (btnWidth + 2) - 2);
							letterBtn.setMinHeight(btnHeight);
							letterBtn.setPadding(0, 0, 0, 0);
						    llButton.addView(letterBtn);
						    
							if (bRTL) { llRow.addView(llButton, 0); }
							else { llRow.addView(llButton); }
						}

						llAll.addView(llRow);
					}

					// The grid replaces the activity content directly, so this view itself is
					// never drawn.
					sv = new ScrollView(context);
					sv.addView(llAll);
					sv.setBackgroundColor(Theme.colorBackground);
					BART.BARTActivity.setContentView(sv);
				}
			
			}
			catch (IOException iox)
			{
				// Read errors go to the user message, the debug log and the stack trace; the rows
				// built so far are not shown.
				BART.msg("IOException: " + iox);
				BART.debug(GetFirstLetterView.class.getName(), "IOException: " + iox, Level.SEVERE);
				iox.printStackTrace();
			}
			finally
			{
				// Runs on success and on failure, so the file is closed on every path after
				// opening.
				try { raf.close(); } catch (IOException closeEx) { closeEx.printStackTrace(); }
			}
		}
	}
	
	/**
	 * An inner, non-static class because it reads the outer mainView to load the version's
	 * interface font, falling back to a normal serif face. If loading returns null, the button
	 * keeps its default typeface.
	 */
	public class ButtonPlus extends Button
	{

		public ButtonPlus(Context context) 
		{
			super(context);
			Typeface letterFace = TextStyle.loadTypeFace(mainView.version, mainView.version.interfaceFontFileName, Typeface.create(Typeface.SERIF, Typeface.NORMAL));
			if (letterFace != null) { setTypeface(letterFace); }
		}

		public ButtonPlus(Context context, AttributeSet attrs) 
		{
			super(context, attrs);
			Typeface letterFace = TextStyle.loadTypeFace(mainView.version, mainView.version.interfaceFontFileName, Typeface.create(Typeface.SERIF, Typeface.NORMAL));
			if (letterFace != null) { setTypeface(letterFace); }
		}

		public ButtonPlus(Context context, AttributeSet attrs, int defStyle) 
		{
			super(context, attrs, defStyle);
			Typeface letterFace = TextStyle.loadTypeFace(mainView.version, mainView.version.interfaceFontFileName, Typeface.create(Typeface.SERIF, Typeface.NORMAL));
			if (letterFace != null) { setTypeface(letterFace); }
		}
		
	}
	
	/**
	 * The saved position is recorded before the current view is hidden. ptr and ptrNext are passed
	 * unchanged so the list covers the titles between this letter's pointer and the next one.
	 */
	public void click(final String letter, final int ptr, final int ptrNext) 
	{
		BART.saveCurrentPosn();
		BART.BARTActivity.currView.setVisibility(View.GONE);
		FirstLetterListView firstLetterView = new FirstLetterListView(BART.BARTActivity, letter, ptr, ptrNext);
		firstLetterView.buildList(letter, ptr, ptrNext);
		// first letters list mode
		BART.BARTActivity.currentView = 17;
	}
	
}
