package lksd.BART;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class BART extends Activity {
	public static BART BARTActivity;
	public static NavigationBar navigationBar;
	public static SplitPaneLayout splitLayout;

	public static int viewHeight, viewWidth;

	public static boolean requestingUpdate = false;

	/** used to know which view if any is currently displayed */
	public int currentView = 0;
	public View currView = null;

	public static boolean bAskingPermissionToWriteFile = false;
	public static boolean bAskingPermissionToReadFile = false;
	public static boolean bAskingPermissionForAllFiles = false;
	public static boolean bKeepPlayingInBackground = false;

	/** all items needed for draw menu are in this listview */
	public ListView mDrawerListLeft;

	/** control draw menu */
	public DrawerLayout mDrawerLayout;

	public static float mDisplayDensity = 1;

	public static String bookmarkBook[] = new String[10];
	public static int bookmarkVerse[] = new int[10];
	public static int bookmarkChap[] = new int[10];
	public ArrayList<String> versionInfo;
	public static String versionName[] = new String[] {};
	public static LinearLayout mainViewWithNavigation;

	// used when we have to go through a list such as for quotations
	public int listIndex;

	public static int contextMenu = 0;

	public static boolean bSplitLayout = true;
	public static boolean bLastTouchedMain = true;
	public static int splitterSize = 8;
	public static float splitPercent = 1 / 2F;


	public static Map<String, ArrayList> tagList = new HashMap<String, ArrayList>();

	/** most recent list viewed */
	public static String currentList = "";

	public static MainView mainView;
	public static MainView mainViewLower;

	/** hashmap showing which versions have been opened since program started */
	public static Map<String, Boolean> versionOpenedMap = new HashMap<String, Boolean>();

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (newConfig != null) {
			super.onConfigurationChanged(newConfig);
			debug(BART.class.getName() + " onConfigurationChanged", newConfig.keyboardHidden + " "
					+ newConfig.orientation, Level.INFO);
		}
		// Read the display size before refreshSplitView, which picks the split orientation from
		// it.
		Display display = getWindowManager().getDefaultDisplay();
		viewWidth = display.getWidth();
		viewHeight = display.getHeight();
		// this will be needed in case we switch orientation with Chinese
		Word.flushWordCache(mainView.version);
		Verse.flushVerseCache(mainView.version);
		mainView.setGaps();
		if (bSplitLayout) {
			mainViewLower.setGaps();
		}
		if (currentView > 0 && currView != null) {
			debug(BART.class.getName() + " onConfigurationChanged", "postInvalidate", Level.INFO);
			Log.i("onConfigurationChanged", "postInvalidate");
			currView.invalidate();
			// List views are rebuilt in place. Picker views are created anew for the new
			// configuration.
			switch (currentView) {
			case 4:
				((SearchView) currView).rebuildList();
				break;
			case 10:
				currView = new ReadingListView(this);
				break;
			case 7:
				((TagListView) currView).rebuildList();
				break;
			case 1:
				currView = new GetBookView(this);
				break;
			case 2:
				currView = new GetChapterView(this);
				break;
			case 3:
				currView = new GetVerseView(this);
				break;
			case 14:
				((VerseCompareView) currView).rebuildList();
				break;
			case 9:
				currView = new SearchRangeSelector(this);
				break;
			case 12:
				currView = new OutlineNavigation(this);
				break;
			}
		}
		refreshSplitView();
		if (TutorialRunning) {
			// Give the new layout 200 ms to settle before the tutorial reacts.
			mainViewWithNavigation.postDelayed(new Runnable() {
				@Override
				public void run() {
					Tutorial.TutorialActivity.ConfigurationChanged();
				}
			}, 200);
		}
	}

	public void refreshSplitView() {
		if (bSplitLayout) {
			// Wider than tall gives side-by-side panes. Otherwise the panes are stacked.
			splitLayout.setOrientation(viewWidth > viewHeight ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
			// The splitter size is in density-independent units. For example, 8 at density 2.0
			// gives 16 pixels.
			splitLayout.setSplitterSize((int) (splitterSize * mDisplayDensity));
			splitLayout.setSplitterPositionPercent(splitPercent);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if (contextMenu == 0) {
			menu.setHeaderTitle("Updates");
			for (int i = 0; i < versionInfo.size(); i++) {
				menu.add(0, i, i, versionInfo.get(i));
			}
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int groupId = item.getGroupId();
		// Context items in groups 3 and 4 are bookmarks. The item id is the bookmark index.
		if (groupId == 3 || groupId == 4) {
			gotoBookmark(item.getItemId());
		}
		return false;
	}

	void doNavigation(String direction) {
		MainView curMainView;
		saveCurrentPosn();
		// Without a verse file nothing can be navigated, so fetch updates on the UI thread and
		// stop here.
		if (BART.mainView.version.verseFile == null) {
			requestingUpdate = true;
			BARTActivity.runOnUiThread(new Runnable() {
				public void run() {
					new GetUpdates().execute(new String[0]);
				}
			});
			return;
		} else if (bLastTouchedMain) {
			curMainView = mainView;
		} else {
			curMainView = mainViewLower;
		}

		int verseIdx = curMainView.version.getVerseFromRef();
		int nextBefVerse = verseIdx;
		// Directions are matched by prefix, so variants such as those ending in "from Here" still
		// select the right branch.
		if (direction.startsWith("Prev Book") || direction.startsWith("Next Book")) {
			nextBefVerse = verseIdx;
			Verse curVerse = Verse.getVerseFromCache(curMainView.version, nextBefVerse);
			int curBook = curVerse.bk - 1;

			// versions that jump by chapter ask for the chapter instead of going to the next book
			if (curMainView.version.bBook && !direction.startsWith("Prev Book")) {
				requestGoToChapter();
			} else {
				if (direction.startsWith("Prev Book")) {
					// Prev Book moves to the previous book only from the first verse of a book.
					// From anywhere else it returns to the start of the current book.
					if (curVerse.firstInBook) {
						int bk = curBook;
						do {
							bk = bk > 0 ? (bk - 1) : curMainView.version.nbrBooks - 1;
						} while (curMainView.version.chapToVerse[curMainView.version.bookToChap[bk]] == curMainView.version.chapToVerse[curMainView.version.bookToChap[bk + 1]] && bk != curBook);
						curBook = bk;
					}
				} else {
					int bk = curBook;
					do {
						bk = bk < curMainView.version.nbrBooks - 1 ? (bk + 1) : 0;
					} while (curMainView.version.chapToVerse[curMainView.version.bookToChap[bk]] == curMainView.version.chapToVerse[curMainView.version.bookToChap[bk + 1]] && bk != curBook);
					curBook = bk;
				}
				nextBefVerse = curMainView.version.chapToVerse[curMainView.version.bookToChap[curBook]];
				Verse nextBefV = Verse.getVerseFromCache(curMainView.version, nextBefVerse);
				debug(BART.class.getName() + " doNavigation", "After vs=" + nextBefVerse + " "
						+ curMainView.version.getRefFromVerse(nextBefVerse), Level.INFO);
				curMainView.curBookStr = curMainView.version.book[nextBefV.bk - 1];
				curMainView.curChap = nextBefV.ch;
				curMainView.curVerse = nextBefV.vs;
			}
		} else if (direction.startsWith("Prev Chap") || direction.startsWith("Next Chap")) {
			Verse curVerse = Verse.getVerseFromCache(curMainView.version, nextBefVerse);
			if (direction.startsWith("Next Chap")) {
				// skip the verses combined into this one (low 5 bits of range), unless flagged by 0x20
				if ((curVerse.range & 0x1f) != 0 && (curVerse.range & 0x20) != 0x20) {
					// For example, a range of 0x03 adds 3, so the chapter is taken from the last
					// verse combined into this one. A range of 0x23 adds nothing.
					nextBefVerse += curVerse.range & 0x1f;
				}
			}
			int curChapter = curMainView.version.absVerseToAbsChap(nextBefVerse);
			if (direction.startsWith("Prev Chap")) {
				if (curVerse.firstInChap) {
					// chapToVerse has one more entry than there are chapters, so the last chapter
					// index is length - 2. Prev Chap moves back only from the first verse of a
					// chapter, and wraps from chapter 0 to the last chapter.
					curChapter = curChapter > 0 ? curChapter - 1 : curMainView.version.chapToVerse.length - 2;
				}
			} else {
				// Next Chap always advances one chapter, wrapping from the last chapter to 0.
				curChapter = curChapter < curMainView.version.chapToVerse.length - 2 ? curChapter + 1 : 0;
			}
			nextBefVerse = curMainView.version.chapToVerse[curChapter];
			Verse nextBefV = Verse.getVerseFromCache(curMainView.version, nextBefVerse);
			debug(BART.class.getName() + " doNavigation", "After vs=" + nextBefVerse + " "
					+ curMainView.version.getRefFromVerse(nextBefVerse), Level.INFO);
			curMainView.curBookStr = curMainView.version.book[nextBefV.bk - 1];
			curMainView.curChap = nextBefV.ch;
			curMainView.curVerse = nextBefV.vs;
		} else if (direction.startsWith("Prev Verse") || direction.startsWith("Next Verse")) {
			if (direction.startsWith("Prev Verse")) {
				nextBefVerse--;
			} else {
				nextBefVerse++;
			}
			Verse nextBefV = Verse.getVerseFromCache(curMainView.version, nextBefVerse);
			curMainView.curBookStr = curMainView.version.book[nextBefV.bk - 1];
			curMainView.curChap = nextBefV.ch;
			curMainView.curVerse = nextBefV.vs;
		} else if (direction.startsWith("Prev in List") || direction.startsWith("Next in List")) {
			ArrayList nextBefStrings = (ArrayList) tagList.get(currentList);
			boolean bPrevious = direction.startsWith("Prev in List");
			if (nextBefStrings == null || nextBefStrings.isEmpty()) {
				return;
			}
			// skip to next in list. Depends on whether it ends with "from Here"
			if (direction.endsWith("from Here")) {
				// find the position in the list of wherever we are.
				for (int i = 0; i < nextBefStrings.size(); i++) {
					String nextBefString = (String) nextBefStrings.get(i);
					int nextBefIndx = curMainView.version.getVerseFromRef(nextBefString);
					// Find the first entry at or after the current verse. For entries at verses
					// 10, 20, 30: from verse 20, listIndex becomes 1, so Next gives 30 and Prev
					// gives 10. From verse 25, Next gives 30 (index 1 then ++) and Prev gives 20
					// (index 2 then --). If no entry is at or after the current verse, listIndex
					// keeps its old value.
					if (nextBefIndx >= nextBefVerse) {
						if (nextBefIndx > nextBefVerse) {
							if (bPrevious) {
								listIndex = i;
							} else {
								listIndex = i - 1;
							}
						} else {
							listIndex = i;
						}
						break;
					}
				}
			}
			if (bPrevious) {
				// ensure positive
				if (listIndex <= 0) {
					listIndex = nextBefStrings.size();
				}
				listIndex--;
			} else {
				if (listIndex < nextBefStrings.size() - 1) {
					listIndex++;
				} else {
					listIndex = 0;
				}
			}

			String quoteWarning = Strings.getString("list_entry", "" + (listIndex + 1), ""
					+ tagList.get(currentList).size());
			msg(quoteWarning);
			String reading = "";
			if (listIndex < nextBefStrings.size()) {
				reading = (String) nextBefStrings.get(listIndex);
			}
			// Each entry is expected to start with three characters: either a book abbreviation or
			// a version name.
			String bk = reading.substring(0, 3);
			if (!BARTData.isBibleBookAbbreviation(bk)) {
				// the entry starts with a version name, so switch to that version
				curMainView.version.version = reading.substring(0, 3);
				curMainView.version.setVersion();
				navigationBar.setIcons(curMainView.version.bBook);
			}
			nextBefVerse = curMainView.version.getVerseFromRef(reading);
			// A reference that cannot be resolved in this version falls back to chapter 1, verse 1
			// of the first book.
			if (nextBefVerse < 0) {
				curMainView.curBookStr = curMainView.version.book[0];
				curMainView.curChap = 1;
				curMainView.curVerse = 1;
			} else {
				Verse v = Verse.getVerseFromCache(curMainView.version, nextBefVerse);
				curMainView.curBookStr = curMainView.version.book[v.bk - 1];
				curMainView.curChap = v.ch;
				curMainView.curVerse = v.vs;
			}
		}

		curMainView.setVerse = true;
		WriteOptions();
		curMainView.reDraw();
		// Redraw the other pane as well, since both panes are shown.
		if (bSplitLayout) {
			(bLastTouchedMain?mainViewLower:BART.mainView).reDraw();
		}
	}

	void requestGoToChapter() {
		AlertDialog.Builder goToChapter = new AlertDialog.Builder(mainView.getContext());
		goToChapter.setTitle("Go to chapter");

		final EditText input = new EditText(mainView.getContext());
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.setText("0");
		// Select the prefilled "0" so that typing replaces it.
		input.setSelection(0, 1);
		goToChapter.setView(input);

		goToChapter.setPositiveButton("Go", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				handleClickOfGoButton(input);
			}
		});

		goToChapter.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		goToChapter.setOnKeyListener(new DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					handleClickOfGoButton(input);
					dialog.dismiss();
					return true;
				} else {
					return false;
				}
			}
		});

		// Request the keyboard after a delay, once the dialog has been shown and the field can
		// take focus.
		input.postDelayed(new Runnable() {

			@Override
			public void run() {

				InputMethodManager imm = (InputMethodManager) BARTActivity
						.getSystemService(BART.INPUT_METHOD_SERVICE);
				input.requestFocus();
				imm.showSoftInput(input, 0);

			}
		}, 200);

		AlertDialog alertDialog = goToChapter.create();
		alertDialog.show();

	}

	void handleClickOfGoButton(EditText input) {
		try {
			String chap = input.getText().toString().trim();
			handleGoToBookChap(Integer.parseInt(chap));
		} catch (Throwable e) {
			alert("Go to chapter", "Invalid chapter number " + input.getText().toString().trim());
			debug(BART.class.getName() + " handleClickOfGoButton", "Error: " + e, Level.INFO);
		}
	}

	void handleGoToBookChap(int chapter) {
		MainView curMainView;

		if (bLastTouchedMain) {
			curMainView = mainView;
		} else {
			curMainView = mainViewLower;
		}

		// Within each version pair, chapters 419 to 1006 belong to the second version and chapters
		// below 419 to the first. A chapter above 1006 leaves the version unchanged.
		if ("KSU".equals(curMainView.version.version) && chapter >= 419 && chapter <= 1006) {
			curMainView.version.version = "KSS";
			curMainView.version.setVersion();
		} else if ("KSS".equals(curMainView.version.version) && chapter < 419) {
			curMainView.version.version = "KSU";
			curMainView.version.setVersion();
		} else if ("KSE".equals(curMainView.version.version) && chapter >= 419 && chapter <= 1006) {
			curMainView.version.version = "KSF";
			curMainView.version.setVersion();
		} else if ("KSF".equals(curMainView.version.version) && chapter < 419) {
			curMainView.version.version = "KSE";
			curMainView.version.setVersion();
		}

		// Valid chapters run from 0 to length - 2, because the final chapToVerse entry is not a
		// chapter.
		if (chapter >= 0 && chapter < curMainView.version.chapToVerse.length - 1) {
			curMainView.curChap = chapter;
			curMainView.curVerse = 1;
			curMainView.setVerse = true;
			appendHistory();
			curMainView.reDraw();

			if (bSplitLayout) {
				MainView curSplitView;
				if (bLastTouchedMain) {
					curSplitView = mainViewLower;
				} else {
					curSplitView = mainView;
				}
				// The other pane follows only when it shows the same version or the other member
				// of the same pair. It is then switched to the same pair member as this pane.
				if ((curMainView.version.version.equals(curSplitView.version.version))
						|| (("KSU".equals(curMainView.version.version) || "KSS".equals(curMainView.version.version)) && ("KSU"
								.equals(curSplitView.version.version) || "KSS".equals(curSplitView.version.version)))
						|| (("KSE".equals(curMainView.version.version) || "KSF".equals(curMainView.version.version)) && ("KSE"
								.equals(curSplitView.version.version) || "KSF".equals(curSplitView.version.version)))) {
					curSplitView.version.version = curMainView.version.version;
					curSplitView.version.setVersion();

					curSplitView.curChap = chapter;
					curSplitView.curVerse = 1;
					curSplitView.setVerse = true;
					curSplitView.reDraw();
				}
			}
			WriteOptions();
		} else {
			msg("Invalid chapter " + chapter);
			alert("Go to chapter", "Chapter number must be between 0 and " + curMainView.version.chapToVerse.length);
		}
		return;
	}

	@Override
	public void onDestroy() {
		debug(BART.class.getName() + " onDestroy", "destroying", Level.INFO);

		// commit writes synchronously, so the status is stored before the activity goes away.
		SharedPreferences options = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor ed = options.edit();
		ed.putString("AppStatus", "Shutdown successfully");
		ed.commit();
		Player.stop();
		// Start a fresh record of opened versions for the next run.
		versionOpenedMap = new HashMap<String, Boolean>();
		debug(BART.class.getName() + " onDestroy", "calling super.onDestroy", Level.INFO);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		debug(BART.class.getName() + " onPause", "pausing", Level.INFO);
		SharedPreferences options = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor ed = options.edit();
		ed.putString("AppStatus", "Paused");
		ed.commit();
		// Playback stops on pause unless background playing is enabled.
		if (Player.myMediaPlayer != null && !bKeepPlayingInBackground) {
			Player.stopVerse();
		}
		// don't save if we are asking for permission in another window
		if (!bAskingPermissionToReadFile && !bAskingPermissionToWriteFile && !bAskingPermissionForAllFiles) {
			WriteOptions();
		}
		super.onPause();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		debug(BART.class.getName() + " onRestart", "restarting", Level.INFO);
		SharedPreferences options = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor ed = options.edit();
		ed.putString("AppStatus", "Running");
		ed.commit();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		debug(BART.class.getName() + " onSaveInstanceState", "saveInstanceState", Level.INFO);
		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.
		super.onSaveInstanceState(savedInstanceState);
		// Only the names of the opened versions are kept across a process restart.
		ArrayList<String> openedVersions;
		try {
			openedVersions = new ArrayList<String>(versionOpenedMap.keySet());
		} catch (Throwable e) {
			debug(BART.class.getName() + " onSaveInstanceState", "Error: " + e, Level.WARNING);
			openedVersions = new ArrayList<String>();
		}
		savedInstanceState.putStringArrayList("openedVersionsTag", openedVersions);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		debug(BART.class.getName() + " onRestoreInstanceState", "restoreInstanceState", Level.INFO);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false shows no options menu. In the main view, the menu key instead toggles
		// the left drawer.
		if (currentView == 0) {
			if (mDrawerLayout.isDrawerOpen(mDrawerListLeft)) {
				mDrawerLayout.closeDrawer(mDrawerListLeft);
			} else {
				mDrawerLayout.openDrawer(mDrawerListLeft);
			}
		}
		return false;
	}

	/** reference shown before the last search, per version */
	public static Map<String, String> beforeSearchArray = new HashMap<String, String>();

	public static boolean TutorialRunning = false;

	public void chooseBookmark() {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(BART.mainView.getContext());
		builderSingle.setTitle("Go to bookmark");

		MainView curMainView;
		if (bLastTouchedMain) {
			curMainView = BART.mainView;
		} else {
			curMainView = mainViewLower;
		}
		boolean bBeforeSearch = beforeSearchArray.containsKey(curMainView.version.version);
		// The bookmark arrays hold 10 slots, but only the first nine are listed. An extra first
		// row appears when a pre-search reference exists for this version.
		String[] bookmarks = new String[9 + (bBeforeSearch ? 1 : 0)];
		int bStart = 0;
		if (bBeforeSearch) {
			bookmarks[0] = "Before search - " + beforeSearchArray.get(curMainView.version.version);
			bStart = 1;
		}
		for (int i = 0; i < 9; i++) {
			bookmarks[i + bStart] = "Go to bookmark " + (i + 1) + " - " + bookmarkBook[i] + " " + bookmarkChap[i]
					+ ":" + bookmarkVerse[i];
		}

		ArrayAdapter<String> bookmarkNames = new ArrayAdapter<String>(BART.mainView.getContext(),
				R.layout.context_menu_item, bookmarks) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView textView = (TextView) view;
				textView.setTextSize(18f);
				textView.setPadding(5, 15, 5, 15);
				textView.setTextColor(Theme.colorText);
				textView.setBackgroundColor(Theme.colorBackground);
				return view;
			}
		};

		builderSingle.setAdapter(bookmarkNames, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (bBeforeSearch && item == 0) {
					goToBeforeSearch();
				} else {
					// Subtract the pre-search row so the list position maps back to a bookmark
					// index.
					BARTActivity.gotoBookmark(item - (bBeforeSearch ? 1 : 0));
				}
			}
		});
		builderSingle.show();
	}

	/**
	 * goes to a bookmark
	 * 
	 * @param idx
	 *            index into the bookmark arrays
	 */
	void gotoBookmark(int idx) {
		saveCurrentPosn();
		MainView curMainView;
		if (bLastTouchedMain) {
			curMainView = BART.mainView;
		} else {
			curMainView = mainViewLower;
		}
		int versionNbr;

		// bookmarkBook holds a version name instead of a book when setBookmark ran on a
		// chapter-based version. Such bookmarks move only the last-touched pane, and only if the
		// name is a known version. Book bookmarks move both panes.
		if (!BARTData.isBibleBookAbbreviation(bookmarkBook[idx])) {
			for (versionNbr = 0; versionNbr < BART.versionName.length; versionNbr++) {
				if (bookmarkBook[idx].equals(BART.versionName[versionNbr])) {
					break;
				}
			}
			if (versionNbr < BART.versionName.length) {
				curMainView.version.version = bookmarkBook[idx];
				curMainView.version.setVersion();
				navigationBar.setIcons(curMainView.version.bBook);
				curMainView.tryGoToRef(bookmarkBook[idx], bookmarkChap[idx], bookmarkVerse[idx]);
			}
		} else {
			BART.mainView.tryGoToRef(bookmarkBook[idx], bookmarkChap[idx], bookmarkVerse[idx]);
			BART.mainView.reDraw();
			if (bSplitLayout) {
				mainViewLower.tryGoToRef(bookmarkBook[idx], bookmarkChap[idx], bookmarkVerse[idx]);
				mainViewLower.reDraw();
			}
		}

		WriteOptions();
		return;
	}

	/*
	 * @param elemId index into the bookmark arrays
	 */
	void setBookmark(int elemId, String bookmarkName) {
		MainView curMainView;
		if (bLastTouchedMain) {
			curMainView = BART.mainView;
		} else {
			curMainView = mainViewLower;
		}
		// bookmarkName is read as "<book> <chapter>:<verse>". For example, a name ending in "3:16"
		// stores chapter 3 and verse 16. A missing part or a non-numeric part throws.
		String[] bmarr = bookmarkName.split(" ");
		// Chapter-based versions store the version name in place of the book.
		if (curMainView.version.bBook) {
			bookmarkBook[elemId] = curMainView.version.version;
		} else {
			bookmarkBook[elemId] = bmarr[0];
		}
		String[] vers = bmarr[1].split(":");
		bookmarkChap[elemId] = Integer.parseInt(vers[0]);
		bookmarkVerse[elemId] = Integer.parseInt(vers[1]);
		WriteOptions();
		msg(Strings.getString("bmsaved", "" + (elemId + 1)));
	}
}
