/*
 * Builds a screen for browsing the named verse lists held in BART.tagList: a toolbar with a
 * spinner that picks a list and Add, Copy and Delete/Clear buttons, above a ListView of that
 * list's references. Choosing a list sets BART.currentList and starts an AsyncTask that copies the
 * list's references in the background, then attaches a fresh adapter on the UI thread. Tapping a
 * row moves the main view to that reference, a long press offers to remove it, and dragging
 * reorders BART.tagList and writes it back. Pinch gestures and the equals and minus keys change
 * BART.verseListScaleFactor, which is saved through BART.WriteOptions.
 */
package lksd.BART;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

/**
 * The constructor builds its own LinearLayout tree and installs it with setContentView; this View
 * adds no drawing of its own, and most of its state is shared with BART's static fields.
 */
public class TagListView extends View {
	String word;
	int wordNbr;
	int charNbr;
	private int viewWidth;
	private int viewHeight;
	/**
	 * Width left for verse text beside the drag icon. It is static and set when the class loads,
	 * so rebuildList recomputes it after the view width changes.
	 */
	static public int verseWidth = BART.viewWidth - DragNDropVerseListAdapter.iconWidth ;
	Spinner spinner;
	Button deleteListBtn;

	/**
	 * Static so that dialog callbacks and other code can reach it as TagListView.listView; each
	 * construction overwrites it.
	 */
	static public ListView listView;
	Context ctx;
	/**
	 * Row views for the RowAdapter path; allocated only when bDragable is false.
	 */
	private ArrayList<VerseListRow> listRows;

	/**
	 * References shown by the drag-and-drop list; allocated only when bDragable is true and shared
	 * with the first DragNDropVerseListAdapter.
	 */
	private ArrayList<String> listRefs;
	DragNDropVerseListAdapter ddAdapter;
	/**
	 * Chooses between a DragNDropVerseListView backed by reference strings and a plain ListView
	 * backed by VerseListRow views; the constructor and every handler branch on it.
	 */
	private boolean bDragable = true;
	CustomSpinnerAdapter wladapter;
	/**
	 * While true, onPreExecute skips recomputing verseWidth and the row sizes before a rebuild.
	 */
	private boolean bPostponeUpdate = true;
	InputMethodManager imm;

	/**
	 * Set by any zoom (pinch or key) and cleared on the next ACTION_DOWN; while set, a long press
	 * opens no dialog and the touch release is consumed so that options are saved once.
	 */
	boolean bScaleDone = false;
	/**
	 * Reference point for the elapsed-time figures in the task's debug messages.
	 */
	long startTime =  System.currentTimeMillis();

	public TagListView(final Context ctx) {
		super(ctx);
		this.ctx = ctx;

		// With no version names loaded, nothing is built and no content view is set, so spinner,
		// the buttons and the adapters stay null.
		if (BART.versionName.length <= 0)
			return;

		VerseListRow.otherVersion = null;
		wordNbr = 0;
		charNbr = 0;

		// The screen size sets the list's minimum height (height minus 100) and the toolbar's
		// minimum width.
		WindowManager wm = BART.BARTActivity.getWindowManager();
		Display d = wm.getDefaultDisplay();
		viewWidth = d.getWidth();
		viewHeight = d.getHeight();

		// layoutParam fills both directions for the list; layoutParamWS wraps height but has
		// weight 1, so the spinner takes the toolbar's spare width; layoutParamW has weight 0, so
		// the buttons keep their natural width.
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);
		LinearLayout.LayoutParams layoutParamWS = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
		LinearLayout.LayoutParams layoutParamW = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 0);

		// In drag mode this ListView is replaced further down by a DragNDropVerseListView; it is
		// kept only on the RowAdapter path.
		listView = new ListView(this.ctx);
		listView.setMinimumHeight(viewHeight - 100);

		LinearLayout horizontalSelectSV = new LinearLayout(this.ctx);
		horizontalSelectSV.setBackgroundDrawable(Theme.makeNavButtonDrawable());
		horizontalSelectSV.setMinimumWidth(viewWidth);
		horizontalSelectSV.setGravity(Gravity.TOP);
		horizontalSelectSV.setOrientation(LinearLayout.HORIZONTAL);

		// list select spinner
		spinner = new Spinner(this.ctx);
		spinner.setLayoutParams(layoutParamWS);
		ArrayList<String> slist = new ArrayList<String>();
		// The spinner starts with the map's keys in the map's iteration order; later adds and
		// removes are mirrored by hand through wladapter.add and wladapter.remove.
		slist.addAll(BART.tagList.keySet());

		wladapter = new CustomSpinnerAdapter(this.ctx,
				android.R.layout.simple_spinner_item, slist);

		wladapter.setTextColor(Theme.colorNavigationBarButtonText);
		wladapter.setDropDownBGColor(Theme.colorBackground);
		wladapter.setTextColorDropDown(Theme.colorText);
		wladapter.setSpinnerDropDownTextSize((int)BART.spinnerTextSize);

		wladapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		wladapter.setSpinnerPadding(10, 10, 10, 10);

		spinner.setAdapter(wladapter);
		// Preselects the list that is already current, so reopening the screen shows the same
		// list.
		spinner.setSelection(wladapter.getPosition(BART.currentList));
		spinner.setMinimumHeight(50);
		spinner.setBackgroundDrawable(Theme.makeSpinnerDrawable());

		// Every selection change, including those made with setSelection in the handlers below,
		// rebuilds the list through clickedSelectButton.
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				clickedSelectButton();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		horizontalSelectSV.addView(spinner);

		// AddList button
		Button b1 = new Button(this.ctx);
		b1.setText("Add");
		b1.setTextSize(16);
		b1.setTextColor(Theme.colorNavigationBarButtonText);
		b1.setBackgroundDrawable(Theme.makeNavButtonDrawable());
		b1.setGravity(Gravity.FILL_VERTICAL | Gravity.RIGHT);
		b1.setMinHeight(50);
		b1.setLayoutParams(layoutParamW);
		b1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle("Add List");
				builder.setMessage("Enter name of new list...");

				final EditText input = new EditText(ctx);
				input.setInputType(InputType.TYPE_CLASS_TEXT);
				builder.setView(input);

				builder.setPositiveButton("Create",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								String newListName = input.getText().toString();

								// An empty name is rejected before anything is created.
								if (newListName.equals("")) {
									BART.alert("Copy List",
											"You must enter a name for the new list.");
									dialog.dismiss();
									return;
								}

								// An existing name is refused here rather than overwritten;
								// overwriting is offered only by Copy.
								if (BART.tagList.containsKey(newListName)) {
									BART.alert("Add List", "List " + newListName
											+ " already exists.");
									dialog.dismiss();
									return;
								}

								BART.debug("Creating list " + newListName);

								// The new list starts empty and becomes current at once, so the
								// title bar and the drawer flag are updated to match.
								ArrayList<String> list = new ArrayList<String>();
								BART.tagList.put(newListName, list);
								BART.currentList = newListName;
								BART.titleBar.setListSelection();
								BART.BARTActivity.bSetVerseListDrawerNeeded = true;
								// Empties the displayed data in place so the old list's rows
								// disappear before the rebuild.
								if (bDragable)
									listRefs.clear();
								else
									listRows.clear();
								TagListView.listView.invalidate();

								// The name is appended last, so selecting count - 1 picks it and
								// fires the selection listener, which rebuilds the empty list.
								wladapter.add(newListName);
								spinner.setSelection(spinner.getCount() - 1);
								// Saves the options, which hold the current list, and then the new
								// empty list itself.
								BART.WriteOptions();
								BART.BARTActivity
										.writeVerseList(BART.currentList);

								dialog.dismiss();
							}
						});

				builder.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});

				AlertDialog alert = builder.create();
				alert.show();
				BART.setDialogButtonLayout(alert);

			}
		});

		// copy list button
		Button b2 = new Button(this.ctx);
		b2.setText("Copy");
		b2.setTextSize(16);
		b2.setGravity(Gravity.FILL_VERTICAL | Gravity.RIGHT);
		b2.setTextColor(Theme.colorNavigationBarButtonText);
		b2.setMinHeight(50);
		b2.setBackgroundDrawable(Theme.makeNavButtonDrawable());
		b2.setLayoutParams(layoutParamW);
		b2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The source list is the spinner selection at the moment the dialog opens,
				// captured as final for the nested callbacks.
				final String listName = (String) spinner.getSelectedItem();
				Builder builder = new AlertDialog.Builder(ctx);

				builder.setTitle("Copy List");
				builder.setMessage("Type name of new list to copy " + listName
						+ " to.");

				final EditText input = new EditText(ctx);
				input.setInputType(InputType.TYPE_CLASS_TEXT);
				builder.setView(input);

				builder.setPositiveButton("Copy",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								String newListName = input.getText().toString();

								if (newListName.equals("")) {
									BART.alert("Copy List",
											"You must enter a name for the new list.");
									dialog.dismiss();
									return;
								}

								// Checks run in order (empty name, same name, reserved name,
								// existing name), and each failure alerts and closes the dialog.
								if (listName.equals(newListName)) {
									BART.alert("Copy List", "Copying list "
											+ listName
											+ " to itself doesn't do much.");
									dialog.dismiss();
									return;
								}

								// These two names are refused as targets; the button text shows
								// they are filled by the program itself.
								if (newListName.equals("Search")
										|| newListName.equals("History")) {
									BART.alert(
											"Copy List",
											"Lists \"History\" and \"Search\" are special lists that are generated automatically. You cannot copy to them.");
									dialog.dismiss();
									return;
								}

								// For an existing target a second confirmation dialog opens; the
								// outer dialog is closed straight away while the inner callback
								// still holds listName and newListName.
								if (BART.tagList.containsKey(newListName)) {
									AlertDialog.Builder builder = new AlertDialog.Builder(
											BART.BARTActivity);
									builder.setTitle("Copy List");
									builder.setMessage("List "
											+ newListName
											+ " already exists. Do you want to overwrite it?");
									builder.setPositiveButton(
											Strings
													.getString("Yes"),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													copyList(listName,
															newListName);
													dialog.dismiss();
												}
											});

									builder.setNegativeButton("Cancel",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.cancel();
												}
											});

									AlertDialog alert = builder.create();
									alert.show();
									BART.setDialogButtonLayout(alert);

									dialog.dismiss();
									return;
								}
								copyList(listName, newListName);
								dialog.dismiss();
							}
						});

				builder.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});

				AlertDialog alert = builder.create();
				alert.show();
				BART.setDialogButtonLayout(alert);
			}

		});

		// delete list button
		deleteListBtn = new Button(this.ctx);
		// The initial label follows the selection: History is only emptied, while any other list
		// is deleted; clickedSelectButton keeps this label in step.
		deleteListBtn.setText("History".equals((String) spinner
				.getSelectedItem()) ? "Clear" : "Delete");
		deleteListBtn.setTextSize(16);
		deleteListBtn.setGravity(Gravity.FILL_VERTICAL | Gravity.RIGHT);
		deleteListBtn.setTextColor(Theme.colorNavigationBarButtonText);
		deleteListBtn.setMinHeight(50);
		deleteListBtn.setBackgroundDrawable(Theme.makeNavButtonDrawable());
		deleteListBtn.setLayoutParams(layoutParamW);
		deleteListBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final String listName = (String) spinner.getSelectedItem();
				Builder builder = new AlertDialog.Builder(ctx);

				builder.setTitle(("History".equals(listName) ? "Clear" : "Delete") + " list "+ listName);
				builder.setMessage("Are you sure you want to "
								+ ("History".equals(listName) ? "clear"
										: "delete") + " list " + listName + "?");

				builder.setPositiveButton("YES",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// History stays in the map and spinner; only its contents are
								// cleared, saved and rebuilt.
								if ("History".equals(listName)) {
									ArrayList<String> list = (ArrayList<String>) BART.tagList
											.get("History");
									list.clear();

									BART.BARTActivity
											.writeVerseList(BART.currentList);
									clickedSelectButton();
								} else {
									BART.debug("Removing list " + listName);
									// The list is dropped from both the map and the spinner
									// adapter so the two stay in step.
									BART.tagList.remove(listName);
									wladapter.remove(listName);
									// When the current list is Search, its word highlights are
									// cleared as well.
									if ("Search".equals(BART.currentList)
											&& BART.wordHiliteMap != null
											&& BART.wordHiliteMap.size() > 0) {
										BART.wordHiliteMap.clear();
									}

									BART.BARTActivity
											.writeVerseList(BART.currentList);
									// The spinner's first entry becomes current, and selecting
									// position 0 rebuilds the list for it.
									BART.currentList = (String) spinner
											.getItemAtPosition(0);
									BART.WriteOptions();
									BART.titleBar.setListSelection();
									BART.BARTActivity.bSetVerseListDrawerNeeded = true;
									BART.debug("Setting currentList to "
											+ BART.currentList);
									spinner.setSelection(0);
									clickedSelectButton();
								}
								dialog.dismiss();
							}
						});

				builder.setNegativeButton("NO",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				AlertDialog alert = builder.create();
				alert.show();
				BART.setDialogButtonLayout(alert);
			}

		});

		// Replaces the TOP gravity set earlier so the spinner and buttons line up on the vertical
		// center.
		horizontalSelectSV.setGravity(Gravity.CENTER_VERTICAL);
		horizontalSelectSV.addView(b1);
		horizontalSelectSV.addView(b2);
		horizontalSelectSV.addView(deleteListBtn);

		LinearLayout verseListSV = new LinearLayout(this.ctx) {

			// enable scaling to make font size larger or smaller
			@Override
			public boolean dispatchTouchEvent(MotionEvent ev) {
				// Every touch goes to the scale detector before the children see it, so a pinch
				// anywhere on the screen resizes the verse list.
				int action = ev.getAction();

				// Each new gesture starts with the flag clear, so the previous zoom does not block
				// this gesture's long press.
				if (action == MotionEvent.ACTION_DOWN)
					bScaleDone = false;
					
				mScaleDetector.onTouchEvent(ev);

				// After a pinch the release is consumed so the list sees no click, and the new
				// scale is saved once per gesture rather than on every onScale step.
				if (action == MotionEvent.ACTION_UP && bScaleDone) {
					// really should only do if font size zoom was changed, but
					// so be it
					bScaleDone = false;
					BART.WriteOptions();
					return true;
				}

				return super.dispatchTouchEvent(ev);
			}
		};

		// Created before any touch can arrive; dispatchTouchEvent above relies on it being
		// non-null.
		mScaleDetector = new ScaleGestureDetector(verseListSV.getContext(),
				new ScaleListener());
		verseListSV.setBackgroundColor(0xFFCCCCCC);
		verseListSV.setMinimumWidth(viewWidth);
		verseListSV.setGravity(Gravity.LEFT);
		verseListSV.setOrientation(LinearLayout.VERTICAL);

		if (bDragable) {
			listRefs = new ArrayList<String>();
			// The list view and the first adapter share listRefs, so clearing listRefs empties the
			// display until onPostExecute attaches an adapter on the new data.
			listView = new DragNDropVerseListView(this.ctx, listRefs);

			if (listView instanceof DragNDropVerseListView) {
				((DragNDropVerseListView) listView)
						.setDropListener(mDropListener);
				((DragNDropVerseListView) listView)
						.setRemoveListener(mRemoveListener);
				((DragNDropVerseListView) listView)
						.setDragListener(mDragListener);
			}

			// Kept hidden while the adapter is attached, then shown.
			listView.setVisibility(View.GONE);

			ddAdapter = new DragNDropVerseListAdapter(this.ctx, listRefs);

			ddAdapter.setTextSize(18);

			listView.setAdapter(ddAdapter);
			listView.setVisibility(View.VISIBLE);
			
			// handle hardware keys to change font size up and down
			listView.setOnKeyListener(new OnKeyListener()
			{
			    public boolean onKey(View v, int keyCode, KeyEvent event)
			    {
			        // Only key-down events act; key-up and repeats of other keys fall through with
			        // false.
			        if (event.getAction() != KeyEvent.ACTION_DOWN)
			        	return false;
			        boolean bAlt = event.isAltPressed();
			        switch(keyCode) {
			            // volume buttons do nothing to verse list						
						case KeyEvent.KEYCODE_EQUALS:
							// Each press grows the scale by 10% (1.0 becomes 1.1, then 1.21) and
							// minus divides by 1.1; the result is clamped to
							// BART.minScaleFactor..BART.maxScaleFactor.
							BART.verseListScaleFactor *= 1.1;

							bScaleDone = true;

							BART.verseListScaleFactor = Math.max(BART.minScaleFactor,
									Math.min(BART.verseListScaleFactor, BART.maxScaleFactor));

							// Row sizes come from the new scale factor; invalidateViews then
							// redraws the visible rows at that size, and WriteOptions saves the
							// factor.
							VerseListRow.setVerseListRowSizes(0);

							listView.invalidateViews();

							BART.WriteOptions();
							return true;
							
						case KeyEvent.KEYCODE_MINUS:
							BART.verseListScaleFactor /= 1.1;

							bScaleDone = true;

							BART.verseListScaleFactor = Math.max(BART.minScaleFactor,
									Math.min(BART.verseListScaleFactor, BART.maxScaleFactor));

							VerseListRow.setVerseListRowSizes(0);

							listView.invalidateViews();

							BART.WriteOptions();
							return true;

			        }

			        // Any other key is left to the default handling.
			        return false;
			    }
			});

		} else {
			// Plain-list path: the RowAdapter holds the VerseListRow views themselves.
			listRows = new ArrayList<VerseListRow>();
			listView.setAdapter(new RowAdapter(this.ctx, listRows));
		}

		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position indexes BART.tagList's list for the spinner selection, so
				// adapter order must match map order; onDrop keeps them in step.
				final String listName = (String) spinner.getSelectedItem();

				// A pending prevTagList takes priority as the current list and is used up; the
				// verse is still looked up in the spinner's list.
				if (!"".equals(BART.BARTActivity.prevTagList)) {
					BART.currentList = BART.BARTActivity.prevTagList;
					BART.BARTActivity.prevTagList = "";
				} else
					BART.currentList = listName;

				ArrayList<String> verseList = BART.tagList.get(listName);

				if (verseList == null) {
					BART.debug("Can't find list " + listName);
					return;
				}

				String ref = verseList.get(position);
				// In split layout the lower pane is used unless the main pane was touched last.
				Version versionOfRef = (BART.bSplitLayout && !BART.bLastTouchedMain) ? BART.mainViewLower.version
						: BART.mainView.version;

				// A reference must be at least three characters long; a leading code that is not a
				// book abbreviation is taken as a version name and switched to.
				String bk = ref.substring(0, 3);
				// if ref contains a new version name, use it
				if (!BARTData.isBibleBookAbbreviation(bk)) {
					versionOfRef.version = ref.substring(0, 3);
					versionOfRef.setVersion();
				}

				// A negative result means the reference was not found in this version.
				int goodRef = versionOfRef.getVerseFromRef(ref);

				// maybe we're in the wrong testament here
				if ( goodRef < 0 ) {
					// Per the debug messages, books at absolute index 39 and up belong to GNT and
					// those below to HEB; if the other version exists, goodRef is forced to 1 so
					// navigation goes ahead.
					int absBookInx = BARTData.getAbsBookNameInx(ref.substring(0, 3));
					if ( versionOfRef.version.equals("HEB") && absBookInx >= 39 && BART.versionExists("GNT") ) {
						BART.debug("VerseListRow", "Version HEB but ref "+ref+" is in GNT", Level.INFO);
						goodRef = 1;
					} else if ( versionOfRef.version.equals("GNT") && absBookInx >= 0 && absBookInx < 39 && BART.versionExists("HEB") ) {
						BART.debug("VerseListRow", "Version GNT but ref "+ref+" is in HEB", Level.INFO);
						goodRef = 1;
					}
				}
								
				if (goodRef >= 0) {
					BART.saveCurrentPosn();

					// Expects "BBB C:V": the chapter runs from index 4 to the colon and the verse
					// follows it, so "XXX 3:16" gives chapter 3, verse 16. Non-numeric parts throw
					// NumberFormatException, which nothing here catches.
					int posColon = ref.indexOf(":");
					if ( posColon > 0) {
						String bookname = ref.substring(0, 3);
						int chapter = Integer.parseInt(ref.substring(4, posColon));
						int verse = Integer.parseInt(ref.substring(posColon+1));
						versionOfRef.mainView.tryGoToRef(bookname, chapter, verse);
					}
					// Remembers the tapped row index on the activity.
					BART.BARTActivity.listIndex = position;

					versionOfRef.mainView.reDraw();

					BART.returnToMainView();

					BART.titleBar.setListSelection();
					BART.BARTActivity.bSetVerseListDrawerNeeded = true;
				} else {
					// An unresolvable reference plays the default notification sound; any failure
					// to play it is ignored.
					try {
						Uri notification = RingtoneManager
								.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						Ringtone r = RingtoneManager
								.getRingtone(BART.BARTActivity
										.getApplicationContext(), notification);
						r.play();
					} catch (Exception e) {
						// nothing
					}
				}
			}
		});

		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// A zoom in this touch sequence suppresses the dialog; true is returned either
				// way, so no ordinary click follows the long press.
				if (!bScaleDone) {

					final String listName = (String) spinner.getSelectedItem();

					if (!"".equals(BART.BARTActivity.prevTagList)) {
						BART.currentList = BART.BARTActivity.prevTagList;
						BART.BARTActivity.prevTagList = "";
					} else
						BART.currentList = listName;

					Builder builder = new AlertDialog.Builder(ctx);

					ArrayList<String> verseList = BART.tagList.get(listName);

					if (verseList == null) {
						BART.debug("Can't find list " + listName);
						return false;
					}

					// The reference text is captured now because the confirmation runs later.
					final String ref = verseList.get(position);

					builder.setTitle("Remove verse " + ref);

					builder.setMessage("Are you sure you want to remove verse "
							+ ref);

					builder.setPositiveButton("YES",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									BART.debug("Removing verse " + ref);

									ArrayList<String> verseList;

									verseList = BART.tagList.get(listName);

									if (verseList == null) {
										BART.debug("Can't find list "
												+ listName);
										return;
									}

									BART.debug("Getting ref from " + which
											+ " " + ref);
									BART.debug("Removing verse " + ref);
									// remove(ref) drops the first matching entry, while the
									// adapter drops the row at position; the two agree when a
									// reference appears only once.
									verseList.remove(ref);

									if (bDragable)
										ddAdapter.onRemove(position);
									else {
										RowAdapter adapter = (RowAdapter) listView
												.getAdapter();
										adapter.remove(position);
									}

									// The visible rows are redrawn before the changed list is
									// written out.
									listView.invalidateViews();
									BART.BARTActivity
											.writeVerseList(BART.currentList);
									dialog.dismiss();
								}
							});

					builder.setNegativeButton("NO",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});

					AlertDialog alert = builder.create();
					alert.show();
					BART.setDialogButtonLayout(alert);
				}

				return true;
			}
		});

		listView.setBackgroundColor(Theme.colorBackground);
		listView.setCacheColorHint(Theme.colorBackground);

		listView.setLayoutParams(layoutParam);
		listView.setFastScrollEnabled(true);

		verseListSV.addView(horizontalSelectSV);
		verseListSV.addView(listView);

		BART.BARTActivity.setContentView(verseListSV);
	}

	/**
	 * Copies the references into a new ArrayList, replacing any list already named toName, and
	 * makes the copy current. The spinner gets the name only if it is missing, which avoids
	 * duplicates when overwriting; the copy is then selected, rebuilt and saved.
	 */
	private void copyList(String fromName, String toName) {
		BART.debug("Copying list " + fromName + " to " + toName);

		ArrayList<String> fromList = BART.tagList.get(fromName);
		ArrayList<String> toList = new ArrayList<String>();

		Iterator<String> i = fromList.iterator();

		while (i.hasNext()) {
			String ref = (String) i.next();
			toList.add(ref);
		}

		BART.tagList.put(toName, toList);
		BART.currentList = toName;
		BART.titleBar.setListSelection();
		BART.BARTActivity.bSetVerseListDrawerNeeded = true;

		if (wladapter.getPosition(toName) < 0)
			wladapter.add(toName);

		spinner.setSelection(wladapter.getPosition(toName));
		clickedSelectButton();
		BART.WriteOptions();
		BART.BARTActivity.writeVerseList(BART.currentList);
	}


	/**
	 * Adapter whose items are the VerseListRow views themselves; the position doubles as the item
	 * id.
	 */
	public class RowAdapter extends BaseAdapter {

		private List<VerseListRow> elements;
		private Context context;

		public RowAdapter(Context context, List<VerseListRow> elements) {

			this.elements = elements;
			this.context = context;
		}

		public void setRows(List<VerseListRow> elements) {
			this.elements = elements;
		}

		/**
		 * Appends a null placeholder; set() on that position would have no row to update.
		 */
		public void addItem() {
			elements.add(null);
		}

		public int getCount() {
			return elements.size();
		}

		public Object getItem(int position) {
			return elements.get(position);
		}

		public void remove(int position) {
			elements.remove(position);
		}

		public void set(int position, String ref) {
			elements.get(position).setRef(ref, true);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Returns the stored row view and ignores convertView, so each row keeps its own view and
		 * none is recycled.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			return (VerseListRow) this.elements.get(position);
		}
	}

	private void buildList() {
		// Each call starts a new task; the empty string argument is never read.
		new UpdateListTask().execute("");
	}


	/**
	 * onPreExecute (UI thread) clears the display and shows a progress dialog for more than 100
	 * items; doInBackground collects the references; onPostExecute attaches a new adapter on them
	 * and closes the dialog.
	 */
	private class UpdateListTask extends AsyncTask<String, Integer, String> {
		private ProgressDialog mProgressDialog = null;
		private ArrayList newListRows = new ArrayList();
		private ArrayList newListRefs = new ArrayList();

		protected String doInBackground(String... args) {
			int size = 0;

			String listName = BART.currentList;
			ArrayList<String> bookList;

			// A current list missing from the map is created empty, announced and saved, so the
			// build always has a list to read.
			if (!BART.tagList.containsKey(listName)) {
				bookList = new ArrayList<String>();
				BART.tagList.put(listName, bookList);
				BART.msg("List " + listName + " created");
				BART.BARTActivity.writeVerseList(BART.currentList);
			} else {
				bookList = (ArrayList<String>) BART.tagList.get(listName);
			}

			size = bookList.size();

			Iterator<String> i = bookList.iterator();

			int step = 0;
			int nxtPercent = 0;

			while (i.hasNext()) {
				// The cancel flag is shared with SearchView; it is reset once acted on so the next
				// build or search is not cancelled.
				if (SearchView.bCancelCheckWord) {
					BART.msg("Cancelling build of long list");
					BART.debug("Cancelling build of long list");
					SearchView.bCancelCheckWord = false;
					break;
				}

				final Object o = i.next();

				// Reference strings can be collected off the UI thread, but VerseListRow views are
				// constructed in runnables posted to the UI thread.
				if (bDragable)
					newListRefs.add((String) o);
				else
					BART.BARTActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							newListRows.add(new VerseListRow(ctx,
									(String) o));
						}
					});

				// Progress is counted only while a dialog exists. With size 250, step 2 is 0% and
				// publishes nothing, while step 3 is 1% and publishes 3; at most about one update
				// per percent is sent.
				if (mProgressDialog != null) {
					step++;
					int percentDone = (step * 100) / size;

					if (percentDone != nxtPercent) {
						publishProgress(step);
						nxtPercent = percentDone;
					}
				}
			}

			return "";
		}

		// onPre and onPost run on the main thread, allowing progress bar updates
		@Override
		protected void onPreExecute() {
			// only show progress dialog for large lists

			if (BART.tagList.containsKey(BART.currentList)
					&& BART.tagList.get(BART.currentList).size() > 100) {
				TextView title = new TextView(BART.BARTActivity);

				// should do in view and call contentView instead of dialog

				title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));

				title.setGravity(Gravity.LEFT);
				title.setBackgroundColor(0xFFFFFFFF);
				title.setTextColor(0xFF000000);
				title.setText("Loading list...");

				mProgressDialog = new ProgressDialog(BART.BARTActivity);
				mProgressDialog.setIndeterminate(false);
				mProgressDialog
						.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				// Cancelling nulls the dialog, which stops progress counting and dismissal, and
				// sets the shared cancel flag so the loop stops at its next item.
				mProgressDialog.setCancelable(true);

				mProgressDialog.setCustomTitle(title);
				mProgressDialog
						.setMessage("Building long list of "
								+ BART.tagList.get(BART.currentList).size()
								+ " items ...");
				mProgressDialog.setMax(BART.tagList.get(BART.currentList)
						.size());

				mProgressDialog
						.setOnCancelListener(new OnCancelListener() {

							public void onCancel(DialogInterface arg0) {
								mProgressDialog = null;
								BART.BARTActivity.runOnUiThread(new Runnable() {

									public void run() {
										SearchView.bCancelCheckWord = true;
									}
								});
							}
						});

				mProgressDialog.show();
			} else
				mProgressDialog = null;

			// must be careful that the listView is not null
			if (listView != null) {
				// The list stays hidden and empty until onPostExecute shows the new data.
				listView.setVisibility(View.GONE);

				if (bDragable)
					listRefs.clear();
				else
					listRows.clear();

				if (!bDragable) {
					((RowAdapter) listView.getAdapter())
							.notifyDataSetChanged();
				}

				// Only when updates are not postponed; this path subtracts 38 rather than
				// iconWidth.
				if (!bPostponeUpdate) {
					verseWidth = BART.viewWidth - 38;

					VerseListRow.setVerseListRowSizes(0);
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... steps) {
			super.onProgressUpdate(steps);

			// The elapsed time is measured from construction, not from the start of this task.
			BART.debug("updating mProgressDialog percent " + steps[0] + " at "
					+ (System.currentTimeMillis() - startTime));
			if (mProgressDialog != null)
				mProgressDialog.setProgress(steps[0]);
		}

		@Override
		protected void onPostExecute(String ignore) {
			// A new adapter built on the collected items replaces the old one instead of the old
			// data being refilled; any exception is reported rather than thrown.
			if (listView != null) {
				try {
					if (bDragable) {
						listView.setVisibility(View.GONE);
						ddAdapter = new DragNDropVerseListAdapter(ctx,
								newListRefs);
						listView.setAdapter(ddAdapter);
						listView.setVisibility(View.VISIBLE);
					} else {
						listView.setAdapter(new RowAdapter(ctx, newListRows));
						((RowAdapter) listView.getAdapter())
								.notifyDataSetChanged();
					}

					listView.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					BART.msg("Failed invalidateViews() - " + e);
					BART.debug("Failed invalidateViews() - " + e);
				}
			} else
				BART.msg("Could not update listView. Still null...");

			if (mProgressDialog != null) {
				BART.debug("time when posting dismiss="
						+ (System.currentTimeMillis() - startTime));
				// Runs only if the dialog was shown and not cancelled.
				mProgressDialog.hide();
				mProgressDialog.dismiss();
			}
		}
	}

	/**
	 * Syncs BART.currentList with the spinner, relabels the delete button (Clear for History),
	 * then starts a rebuild. The label step needs the null check because deleteListBtn is created
	 * after the spinner listener is registered.
	 */
	public void clickedSelectButton() {
		BART.currentList = (String) spinner.getSelectedItem();

		if (deleteListBtn != null)
			deleteListBtn.setText("History".equals(BART.currentList) ? "Clear"
					: "Delete");

		buildList();
	}

	/**
	 * Recomputes widths and row sizes and redraws the rows already loaded, without rereading the
	 * list.
	 */
	public void rebuildList() {
		BART.debug("TagListView rebuildList");
		verseWidth = BART.viewWidth - DragNDropVerseListAdapter.iconWidth;

		VerseListRow.setVerseListRowSizes(0);

		if (listView != null)
			listView.invalidateViews();
	}

	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Multiplies by the gesture's incremental factor (1.0 * 1.2 = 1.2) and clamps to
			// 0.5..15, bounds separate from the key handler's. The adapter cast requires the
			// drag-and-drop adapter to be attached.
			BART.verseListScaleFactor *= detector.getScaleFactor();

			bScaleDone = true;

			BART.verseListScaleFactor = Math.max(0.5f, Math.min(
					BART.verseListScaleFactor, 15.0f));

			BART.debug("TagListView scaleListener");
			
			VerseListRow.setVerseListRowSizes(0);
			((DragNDropVerseListAdapter) listView.getAdapter()).notifyDataSetChanged();

			listView.invalidateViews();

			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Raises a global flag for the length of the pinch, cleared in onScaleEnd.
			BART.bScaleVerseListInProgress = true;
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			BART.bScaleVerseListInProgress = false;
		}
	}

	private ScaleGestureDetector mScaleDetector;

	/**
	 * Keeps the map's list in the same order as the adapter and saves it. Moving from 0 to 2 in
	 * [A,B,C] removes A to give [B,C], then inserts at 2 to give [B,C,A]; the ref is read before
	 * removal so the index still points at it.
	 */
	private DropListener mDropListener = new DropListener() {
		public void onDrop(int from, int to) {
			ArrayList<String> theList = (ArrayList<String>) BART.tagList
					.get(BART.currentList);

			if (ddAdapter instanceof DragNDropVerseListAdapter) {
				ddAdapter.onDrop(from, to);
				BART.debug("Dropped verse list entry " + (from) + " on " + (to));
				String ref = theList.get(from);

				theList.remove(from);
				theList.add(to, ref);

				VerseListRow.setVerseListRowSizes(0);
				ddAdapter.notifyDataSetChanged();
				listView.invalidateViews();

				BART.BARTActivity.writeVerseList(BART.currentList);

			}
		}
	};

	private RemoveListener mRemoveListener = new RemoveListener() {
		// Removes the row from the drag adapter and redraws the visible rows.
		public void onRemove(int which) {
			if (ddAdapter instanceof DragNDropVerseListAdapter) {
				((DragNDropVerseListAdapter) ddAdapter).onRemove(which);
				listView.invalidateViews();
			}
		}

	};

	private DragListener mDragListener = new DragListener() {
		int backgroundColor = 0xe0103010; // darkish
		int defaultBackgroundColor;

		public void onDrag(int x, int y, ListView listView) {
		}

		// Hides the real row and its ImageView01 icon for the drag, saving the row's background
		// color so onStopDrag can restore it.
		public void onStartDrag(View itemView) {
			itemView.setVisibility(View.INVISIBLE);
			defaultBackgroundColor = itemView.getDrawingCacheBackgroundColor();
			itemView.setBackgroundColor(backgroundColor);
			ImageView iv = (ImageView) itemView.findViewById(R.id.ImageView01);
			if (iv != null)
				iv.setVisibility(View.INVISIBLE);
		}

		// Shows the row and its icon again with the background saved in onStartDrag.
		public void onStopDrag(View itemView) {
			itemView.setVisibility(View.VISIBLE);
			itemView.setBackgroundColor(defaultBackgroundColor);
			ImageView iv = (ImageView) itemView.findViewById(R.id.ImageView01);
			if (iv != null)
				iv.setVisibility(View.VISIBLE);
		}

	};
}
