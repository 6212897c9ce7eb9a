/*
 * Builds a full-screen, scrollable picker of search ranges for the active version. It shows a
 * Whole Bible button, then an Old Testament header with rows of book buttons, then a New Testament
 * header with its rows. Books whose absolute name index is below 39 count as Old Testament. Each
 * button calls click with "All", "OT", "NT" or a book name, which stores the range, saves options
 * and opens a new SearchView. The constructor itself puts the finished layout on screen through
 * the activity's setContentView.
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

public class SearchRangeSelector extends View {
	private ScrollView sv = null;
	private boolean horizontal = false;
	private int viewWidth;
	private int viewHeight;
	private int btnsPerRow;
	private int nbrOTBooks;
	private int nbrNTBooks;

	Version version;

	public SearchRangeSelector(Context context) {
		super(context);

		setFocusable(true);
		// Uses the lower pane's version only when the layout is split and the main pane was not
		// the last one touched.
		version = (BART.bSplitLayout && !BART.bLastTouchedMain ?
				BART.mainViewLower : BART.mainView).version;

		// Find display size so buttons can be sized as desired
		Display display = BART.BARTActivity.getWindowManager().getDefaultDisplay();
		viewWidth = display.getWidth();
		viewHeight = display.getHeight();

		// Determine layout
		horizontal = viewWidth > viewHeight;
		int buttonHeight;
		// Landscape gets 10 buttons per row at a twelfth of the screen height; portrait gets 5 per
		// row at a nineteenth. For example, a 480x800 portrait display gives buttons 96 wide and
		// 42 high.
		if (horizontal) {
			btnsPerRow = 10;
			buttonHeight = viewHeight / 12;
		} else {
			btnsPerRow = 5;
			buttonHeight = viewHeight / 19;
		}
		int buttonWidth = viewWidth / btnsPerRow;

		// Fill in number of books in each testament
		if (version.book != null) {
			nbrOTBooks = nbrNTBooks = 0;
			// bookToChap is read at i + 1, so it needs at least one more entry than book. Entries
			// whose bookToChap value equals the next one are not counted.
			for (int i = 0; i < version.book.length; i = i + 1) {
				// only count books, not every chapter
				if (version.bookToChap[i] != version.bookToChap[i + 1]) {
					if (BARTData.getAbsBookNameInx(version.book[i]) < 39)
						nbrOTBooks++;
					else
						nbrNTBooks++;
				}
			}
		} else {
			// Without a book list, the first 39 books are taken as Old Testament and the rest as
			// New. For example, 66 books give 39 and 27, and 27 books give 27 and 0.
			nbrOTBooks = version.nbrBooks <= 39 ? version.nbrBooks : 39;
			nbrNTBooks = version.nbrBooks > 39 ? version.nbrBooks - 39 : 0;
		}

		// Create the Layout Parameters
		LinearLayout.LayoutParams lpButtonMatchWrap = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		// Create the general Layout
		LinearLayout ll = new LinearLayout(context);
		ll.setBackgroundColor(Theme.colorBackground);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		TextView tv = new TextView(context);
		tv.setGravity(Gravity.LEFT);
		tv.setBackgroundDrawable(Theme.makeTitleButtonDrawable());
		tv.setTextColor(Theme.colorTitleBarText);
		tv.setText("Select search range:");
		ll.addView(tv);

		LinearLayout ll2 = new LinearLayout(context);
		ll2.setBackgroundColor(Color.BLACK);
		ll2.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// Each full-width button sits in a black wrapper 2 px larger than the button in each
		// dimension.
		ll2.setMinimumHeight(buttonHeight + 2);
		ll2.setMinimumWidth(buttonWidth + 2);
		// Button for searching the whole Bible
		Button thisBtn = new Button(context);
		thisBtn.setText("Whole Bible");
		thisBtn.setTextColor(Theme.colorTitleBarText);
		thisBtn.setTextSize(16);
		thisBtn.setBackgroundDrawable(Theme.makeNavButtonDrawable());
		thisBtn.setWidth(viewWidth);
		thisBtn.setMinHeight(buttonHeight);
		thisBtn.setHeight(buttonHeight);
		thisBtn.setPadding(0, 0, 0, 0);
		ll2.addView(thisBtn);

		ll.addView(ll2);
		thisBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				click("All");
			}
		});

		// The header count comes from the earlier tally, but book rows are only built when
		// version.book is present. Without a book list, the header appears alone.
		if (nbrOTBooks > 0) {
			// Only display OT button if there are any OT books
			// Create the Layout
			ll2 = new LinearLayout(context);
			ll2.setBackgroundColor(Color.BLACK);
			ll2.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			ll2.setMinimumHeight(buttonHeight + 2);
			ll2.setMinimumWidth(buttonWidth + 2);
			// Button for searching the Old Testament
			thisBtn = new Button(context);
			thisBtn.setText("Old Testament");
			thisBtn.setTextColor(Theme.colorTitleBarText);
			thisBtn.setTextSize(16);
			thisBtn.setBackgroundDrawable(Theme.makeNavButtonDrawable());
			thisBtn.setWidth(viewWidth);
			thisBtn.setMinHeight(buttonHeight);
			thisBtn.setHeight(buttonHeight);
			thisBtn.setPadding(0, 0, 0, 0);
			ll2.addView(thisBtn);
			ll.addView(ll2);
			thisBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					click("OT");
				}
			});
			// The outer loop scans for an Old Testament entry. The inner loop then packs up to
			// btnsPerRow consecutive Old Testament entries into one row and stops at the first
			// non-OT entry or when the row is full.
			int i = 0;
			while (version.book != null && i < version.book.length) {
				if (BARTData.getAbsBookNameInx(version.book[i]) < 39) {
					// Create the Layout
					ll2 = new LinearLayout(context);
					ll2.setOrientation(LinearLayout.HORIZONTAL);
					ll2.setLayoutParams(lpButtonMatchWrap);
					// Right-to-left versions right-align the row and insert each cell at position
					// 0, so the first book ends up rightmost.
					if (version.bRTL)
						ll2.setGravity(Gravity.RIGHT);
					int count = 0;
					while (i < version.book.length && count < btnsPerRow &&
							BARTData.getAbsBookNameInx(version.book[i]) < 39) {
						if (version.bookToChap[i] != version.bookToChap[i + 1]) {
							LinearLayout ll3 = new LinearLayout(context);
							ll3.setBackgroundColor(Color.BLACK);
							ll3.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));
							ll3.setMinimumHeight(buttonHeight + 2);
							ll3.setMinimumWidth(buttonWidth + 2);
							// Here's where we add each book button to the layout
							RefButton btn = new RefButton(context);

							// For the "HEB" version the label and colour key come from bookNor at
							// the same index. The click value still uses version.book[i].
							String s = version.version.equals("HEB") ? BARTData.bookNor[i] : version.book[i];

							btn.setButtonText(s, version);
							btn.setTextSize(16);
							btn.setButtonTextColor(Color.BLACK);
							btn.setBackgroundColor(BARTData.bookColor.get(s));
							btn.setWidth(buttonWidth);
							btn.setMinHeight(buttonHeight);
							btn.setHeight(buttonHeight);
							btn.setPadding(0, 0, 0, 0);
							ll3.addView(btn);
							if (version.bRTL)
								ll2.addView(ll3, 0);
							else
								ll2.addView(ll3);
							// Copied into a final local so the anonymous listener captures this
							// entry's name and not the changing loop index.
							final String bk = version.book[i];
							// Set the Event Handler
							btn.setOnClickListener(new View.OnClickListener() {
								public void onClick(View view) {
									click(bk);
								}
							});
							count++;
						}
						i++;
					}
					// The inner loop leaves i one past the last entry it took. Stepping back here
					// and then forward at the end of the block makes the next outer pass start
					// exactly at the first unused entry.
					i--;

					// Pads with invisible cells, coloured as the background, so every row holds
					// exactly btnsPerRow cells.
					while (count < btnsPerRow) {  // fill out remainder of row with blank buttons
						LinearLayout ll3 = new LinearLayout(context);
						ll3.setBackgroundColor(Theme.colorBackground);
						ll3.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
						ll3.setMinimumHeight(buttonHeight + 2);
						ll3.setMinimumWidth(buttonWidth + 2);
						if (version.bRTL)
							ll2.addView(ll3, 0);
						else
							ll2.addView(ll3);
						count++;
					}
					ll.addView(ll2);
					i = i + 1;
				} else
					i = i + 1;
			}
		}

		if (nbrNTBooks > 0) {
			// Only display NT button if there are any NT books
			// Create the Layout
			ll2 = new LinearLayout(context);
			ll2.setBackgroundColor(Color.BLACK);
			ll2.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			ll2.setMinimumHeight(buttonHeight + 2);
			ll2.setMinimumWidth(buttonWidth + 2);
			// Button for searching the New Testament
			thisBtn = new Button(context);
			thisBtn.setText("New Testament");
			thisBtn.setTextColor(Theme.colorTitleBarText);
			thisBtn.setTextSize(16);
			thisBtn.setBackgroundDrawable(Theme.makeNavButtonDrawable());
			thisBtn.setWidth(viewWidth);
			thisBtn.setMinHeight(buttonHeight);
			thisBtn.setHeight(buttonHeight);
			thisBtn.setPadding(0, 0, 0, 0);
			ll2.addView(thisBtn);
			ll.addView(ll2);
			thisBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					click("NT");
				}
			});
			// The inner loop here does not recheck the testament. After the first New Testament
			// entry, rows continue through the rest of the book list.
			for (int i = 0; version.book != null && i < version.book.length; i++) {
				if (BARTData.getAbsBookNameInx(version.book[i]) >= 39) {
					// Create the Layout
					ll2 = new LinearLayout(context);
					ll2.setOrientation(LinearLayout.HORIZONTAL);
					ll2.setLayoutParams(lpButtonMatchWrap);
					if (version.bRTL)
						ll2.setGravity(Gravity.RIGHT);
					int count = 0;
					while (i < version.book.length && count < btnsPerRow) {
						if (version.bookToChap[i] != version.bookToChap[i + 1]) {
							LinearLayout ll3 = new LinearLayout(context);
							ll3.setBackgroundColor(Color.BLACK);
							ll3.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));
							ll3.setMinimumHeight(buttonHeight + 2);
							ll3.setMinimumWidth(buttonWidth + 2);
							// Here's where we add each book button to the layout
							RefButton btn = new RefButton(context);

							String s = version.version.equals("HEB") ? BARTData.bookNor[i] : version.book[i];

							btn.setButtonText(s, version);
							btn.setTextSize(16);
							btn.setButtonTextColor(Color.BLACK);
							btn.setBackgroundColor(BARTData.bookColor.get(s));
							btn.setWidth(buttonWidth);
							btn.setMinHeight(buttonHeight);
							btn.setHeight(buttonHeight);
							btn.setPadding(0, 0, 0, 0);
							ll3.addView(btn);
							if (version.bRTL)
								ll2.addView(ll3, 0);
							else
								ll2.addView(ll3);
							final String bk = version.book[i];
							// Set the Event Handler
							btn.setOnClickListener(new View.OnClickListener() {
								public void onClick(View view) {
									click(bk);
								}
							});
							count++;
						}
						i++;
					}
					// The step back here and the for loop's i++ together resume at the first entry
					// the inner loop did not consume.
					i--;

					while (count < btnsPerRow) {  // fill out remainder of row with blank buttons
						LinearLayout ll3 = new LinearLayout(context);
						ll3.setBackgroundColor(Theme.colorBackground);
						ll3.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
						ll3.setMinimumHeight(buttonHeight + 2);
						ll3.setMinimumWidth(buttonWidth + 2);
						if (version.bRTL)
							ll2.addView(ll3, 0);
						else
							ll2.addView(ll3);
						count++;
					}
					ll.addView(ll2);
				}
			}
		}

		// Wrapping in a ScrollView lets the rows extend past the screen height.
		sv = new ScrollView(context);
		sv.addView(ll);
		sv.setBackgroundColor(Theme.colorBackground);
		BART.BARTActivity.setContentView(sv);
	}

	/**
	 * range is "All", "OT", "NT" or a book name from version.book. It is saved with the options
	 * before the search view is created.
	 */
	public void click(String range) {
		BART.searchRange = range;
		BART.WriteOptions();
		BART.BARTActivity.currView = new SearchView(BART.BARTActivity, true, SearchView.interLineToSearch);
		BART.BARTActivity.currentView = 4;
	}
}
