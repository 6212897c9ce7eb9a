/*
 * Builds the settings screen as one ListView whose rows are the installed versions, with a header
 * label and a column of labels, check boxes, spinners, buttons and seek bars added as footer
 * views, and installs that list as the activity's content. Most controls flip or set a global
 * option imported from BART and then persist it with WriteOptions. Changing the storage folder
 * runs, in order, the spinner selection, a write-permission check, finishRequestWriteAccess,
 * createRootFolderAndSetPath and changeFolder. changeFolder settles duplicate files one at a time
 * through askWhichFileToKeep before moving files and saving the new path. Spinner resets made in
 * code are paired with bIgnoreSetSpinnerDdFileLocations so they do not start another move.
 */
package lksd.BART;

import static lksd.BART.BART.*;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.logging.Level;

/**
 * This code never puts the View itself on screen. The constructor builds listView and hands it to
 * setContentView, and the fields keep the widgets reachable so resetColors can recolor them after
 * a theme change.
 */
public class SettingView extends View {
	/**
	 * finishRequestWriteAccess sets these and changeFolder reads them. changeFolder can be
	 * re-entered from dialog buttons, so the source and target roots of a pending folder move live
	 * here rather than in locals.
	 */
	static File originalRoot,
				newRoot;
	/**
	 * Always true as written, so the file and audio storage spinners are built and recolored.
	 */
	boolean    bSettingFolderPaths = true;
	Context    ctx;
	
	CustomSpinnerAdapter
			   ddColorThemeAdapter = null;
	CheckBox   cbAccessExternalStorage = null;
	TextView   fileLocationsLabel = null;
	Spinner    ddFileLocations = null;
	TextView   audioFileLocationsLabel = null;
	CustomSpinnerAdapter
			   ddFileLocationsAdapter = null;
	Spinner    ddAudioFileLocations = null;
	CustomSpinnerAdapter
			   ddAudioFileLocationsAdapter = null;
	Button     bVersionFileManagement = null;
	CheckBox   cbSetPosns = null;
	CheckBox   cbMoveToSDCardAutomatically = null;
	CheckBox   cbAltAudio = null;
	
	/**
	 * Minimum height in pixels that resetColors applies to the spinners.
	 */
	int        spinnerHeight = 50;
	
	/**
	 * Taken from the default display in the constructor. viewHeight sets the first minimum height
	 * of listView, which a value based on the number of versions later replaces.
	 */
	int        viewWidth,
			   viewHeight;
	
	ListView   listView;
	DragNDropAdapter
			   ddAdapter;
	TextView   versionLabel;
	TextView   themeLabel;
	Spinner    ddColorTheme;
	CheckBox   cbDisplayEnglishBookNames;
	CheckBox   cbDebugInfo;
	CheckBox   cbBackToPreviousPosition;
	CheckBox   cbLongBackToHistoryList;
	Button     bAudioFileManagement;
	TextView   audioLabel;
	CheckBox   cbPlayOne;
	CheckBox   cbPlayNextChapAutomatically;
	CheckBox   cbPlaySplitWindowsAlternately;
	CheckBox   cbSyncVerse;
	CheckBox   cbKeepAwake;
	CheckBox   cbPlayInBackground;
	TextView   flingSpeedLabel;
	SeekBar    seekBarFlingSpeed;
	TextView   splitterSizeLabel;
	SeekBar    seekBarSplitterSize;
	
	/**
	 * Folder chosen in the storage spinner. It is kept in a field because finishRequestWriteAccess
	 * takes no argument and reads it from here.
	 */
	String     newRootFolderPath = "";
	/**
	 * Set true just before the storage spinner is reset in code. The next selection callback
	 * clears it and returns without starting a move, so a reset cannot trigger another folder
	 * change.
	 */
	boolean    bIgnoreSetSpinnerDdFileLocations = false;
	
	
	public SettingView (Context ctx_) {
		super (ctx_);
		
		ctx = ctx_;
		
		// getWidth and getHeight on Display report the display size in pixels.
		Display display = BARTActivity.getWindowManager().getDefaultDisplay();
		viewWidth  = display.getWidth();
		viewHeight = display.getHeight();
		
		BARTActivity.setTitle("Settings");
		
		// create ListView
		LinearLayout.LayoutParams
		lp = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.FILL_PARENT,
											LinearLayout.LayoutParams.FILL_PARENT,
											1.0f);
		
		// The rows are a separate ArrayList of the full version list. The adapter reorders it,
		// while the drop listener rearranges versionName itself.
		ArrayList<String>
		arryLst_languageNames = new ArrayList<String>(versionName.length);
		Collections.addAll (arryLst_languageNames, BARTActivity.getFullVersionList());
		
		// create DragNDropListView
		listView = new DragNDropListView (ctx, arryLst_languageNames);
		
		// drop listener
		DropListener
		onDrop = (int from, int to) -> {
			// List positions count the header label as position 0, so version rows run from 1 to
			// versionName.length. The drop target is clamped into that range, and every index
			// below subtracts 1.
			if (to >= versionName.length)
				to = versionName.length;
			if (to < 1)
				to = 1;
			if (ddAdapter != null) {
				ddAdapter.onDrop (from-1, to-1);
				listView.invalidateViews();
				debug ("Dropped version " + (from-1) + " on " + (to-1));
				String
				before = "",
				after = "",
				toMove;
				int    i,
					   nbrVersions = versionName.length;
				
				for (i = 0; i < nbrVersions; i++)
					before += " " + versionName[i];
				debug ("Versions before " + before);
				toMove = versionName[from-1];
				// Moves one entry and shifts the ones in between. With versions A B C D, from 2
				// and to 4 give indexes 1 and 3: the copy moves C D left to give A C D D, and
				// storing B at index 3 gives A C D B. From 4 to 2 instead copies B C right to give
				// A B B C, and storing D at index 1 gives A D B C.
				if (from-1 < to-1)
					System.arraycopy (versionName, from, versionName, from-1, to-1-(from-1));
				else
					System.arraycopy (versionName, to-1, versionName, (to-1)+1, (from-1)-(to-1));
				versionName[to-1] = toMove;
				for (i = 0; i < nbrVersions; i++)
					after += " " + versionName[i];
				debug ("Versions after " + after);
				// After the flag is set, WriteOptions saves the reordered versionName and the
				// title bar is rebuilt.
				BARTActivity.bSetVersionListDrawerNeeded = true;
				
				WriteOptions();
				titleBar.recreateTitleBar();
			}
		};
		
		((DragNDropListView)listView).setDropListener (onDrop);
		
		// remove listener
		RemoveListener
		onRemove = (int which) -> {
			// Removal here only changes the adapter's rows. The long-click dialog below is what
			// deletes a version through the activity.
			if (ddAdapter != null) {
				ddAdapter.onRemove (which);
				listView.invalidateViews();
			}
		};
		
		((DragNDropListView)listView).setRemoveListener (onRemove);
		
		// drag listener
		DragListener
		onDrag = new DragListener() {
			// Background shown on the dragged row during a drag. The row's own drawing-cache color
			// is saved on start and restored on stop.
			int backgroundColor = 0xE0103010;
			int defaultBackgroundColor;
			
			@Override
			public void onDrag (int x,
								int y,
								ListView list)
			{
			}
			
			@Override
			public void onStartDrag (View itemView)
			{
				// The dragged row and its icon are hidden, and onStopDrag makes both visible
				// again.
				itemView.setVisibility (View.INVISIBLE);
				defaultBackgroundColor = itemView.getDrawingCacheBackgroundColor();
				itemView.setBackgroundColor (backgroundColor);
				ImageView
				iv = (ImageView)itemView.findViewById (R.id.ImageView01);
				if (iv != null)
					iv.setVisibility (View.INVISIBLE);
			}
			
			@Override
			public void onStopDrag (View itemView)
			{
				itemView.setVisibility (View.VISIBLE);
				itemView.setBackgroundColor (defaultBackgroundColor);
				ImageView
				iv = (ImageView)itemView.findViewById (R.id.ImageView01);
				if (iv != null)
					iv.setVisibility (View.VISIBLE);
			}
		};
		
		((DragNDropListView)listView).setDragListener (onDrag);
		((DragNDropListView)listView).mLastDragPosition = arryLst_languageNames.size();
		
		ddAdapter = new DragNDropAdapter (ctx, new int[] {R.layout.dragitem}, new int[] {R.id.TextView01}, arryLst_languageNames);
		ddAdapter.setTextSize (18);
		listView.setMinimumHeight (viewHeight - 100);
		
		listView.setOnItemClickListener ((parent, view, pos, id) -> {
			// change version to version clicked
			MainView
			mv 			= (bSplitLayout && !bLastTouchedMain) ? mainViewLower : mainView;
			// pos-1 skips the header label. Setting setVerse and returning to the main view then
			// shows the chosen version.
			mv.version.version = versionName[pos-1];
			mv.version.setVersion();
			mv.setVerse = true;
			returnToMainView();
		});
		
		listView.setOnItemLongClickListener ((parent, view, pos, id) -> {
			AlertDialog.Builder
			bldr = new AlertDialog.Builder (ctx);
			final String
			versionToRemove = versionName[pos-1];
			
			bldr.setTitle ("Remove Version " + versionToRemove);
			bldr.setMessage ("Are you sure you want to remove version " + versionToRemove);
			bldr.setPositiveButton ("YES", (DialogInterface dialog1, int which1) -> {
				boolean
				bRemoved = BARTActivity.removeVersion (versionToRemove);
				
				if (bRemoved) {
					// remove it from the list also
					for (int i = 0; i < ddAdapter.getCount(); i++) {
						// Rows are matched to the removed version by their first three characters.
						// Only the first match is removed, and mLastDragPosition shrinks by one so
						// the drop range keeps equal to the row count.
						if (ddAdapter.getItem(i).substring(0, 3).equals (versionToRemove)) {
							ddAdapter.onRemove (i);
							ddAdapter.notifyDataSetChanged();
							break;
						}
					}
					listView.invalidateViews();
					((DragNDropListView)listView).mLastDragPosition--;
				}
				
				dialog1.dismiss();
			});
			
			bldr.setNegativeButton ("NO", (DialogInterface dialog1, int which1) -> {
				dialog1.dismiss();
			});
			
			AlertDialog alert = bldr.create();
			alert.show();
			setDialogButtonLayout (alert);
			
			return true;     // signal the long click has been consumed
		});
		
		// add a header view to the version list
		versionLabel = new TextView(ctx);
		versionLabel.setText (bBookApp ? "Books" : "Translations");
		versionLabel.setClickable (true);
		listView.addHeaderView (versionLabel);
		
		// spinner to choose the color theme
		themeLabel = new TextView(ctx);
		themeLabel.setText ("Color Theme");
		themeLabel.setClickable (true);
		listView.addFooterView (themeLabel);
		
		// The spinner is created even with a single theme so resetColors and the selection loop
		// near the end can refer to it. It only joins the list and gets an adapter and a listener
		// when more than one theme exists.
		ddColorTheme = new Spinner (ctx);
		int
		nbrThemes = Theme.getNbrThemes();
		ArrayList<String>
		arryLst_themeNames = new ArrayList<String> ();
		if (nbrThemes > 1) {
			for (int i = 0; i < nbrThemes; i++)
				arryLst_themeNames.add (Theme.getThemeName(i));
			// create a custom adapter for the theme spinner
			ddColorThemeAdapter = new CustomSpinnerAdapter (ctx, android.R.layout.simple_spinner_item, arryLst_themeNames);
			ddColorThemeAdapter.setSpinnerTextSize (16);
			// spinnerTextSize is cast to int here because the adapter takes an int size.
			ddColorThemeAdapter.setSpinnerDropDownTextSize ((int)spinnerTextSize);
			ddColorThemeAdapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
			ddColorThemeAdapter.setTextColor (Theme.colorNavigationBarButtonText);
			ddColorThemeAdapter.setSpinnerPadding (10, 10, 10, 10);
			// add a custom background for the theme spinner
			ddColorTheme.setAdapter (ddColorThemeAdapter);
			ddColorTheme.setBackgroundDrawable (Theme.makeSpinnerDrawable());
			// set color theme based on theme selected
			ddColorTheme.post (() -> {
				resetColors();
				ddColorTheme.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener() {
					public void onItemSelected (AdapterView<?> parent,
												View itemView,
												int position,
												long id)
					{
						// A theme change reapplies paints and borders to the main window, and to
						// the lower window when split. It then clears their word caches and
						// redraws, recolors this screen and saves the choice.
						Theme.setColorTheme (parent.getItemAtPosition (position).toString());
						mainView.textStyle.setPaints (mainView.version);
						borderLayout.setBorder (mainView.version);
						borderLayout.invalidate();
						mainView.version.flushWordCache();
						mainView.reDraw();
						if (bSplitLayout && mainViewLower != null) {
							mainViewLower.textStyle.setPaints (mainViewLower.version);
							borderLayoutLower.setBorder (mainViewLower.version);
							borderLayoutLower.invalidate();
							mainViewLower.version.flushWordCache();
							mainViewLower.reDraw();
						}
						resetColors();
						WriteOptions();
					}
					
					public void onNothingSelected (AdapterView<?> parent) {
						// do nothing
					}
				});
			});
			listView.addFooterView (ddColorTheme);
		}
		
		cbDisplayEnglishBookNames = new CheckBox (ctx);
		cbDisplayEnglishBookNames.setText ("Display English References");
		cbDisplayEnglishBookNames.setChecked (bDisplayEnglishBookNames);
		cbDisplayEnglishBookNames.setOnCheckedChangeListener ((buttonView,
															   isChecked) -> {
			// Each check-box listener flips its global flag instead of reading isChecked. The
			// initial setChecked runs before the listener is attached, so it does not flip the
			// flag.
			bDisplayEnglishBookNames = !bDisplayEnglishBookNames;
			// Only the main window's verse and word caches are flushed before it is redrawn.
			mainView.version.flushVerseCache();
			mainView.version.flushWordCache();
			mainView.reDraw();
			WriteOptions();
		});
		listView.addFooterView (cbDisplayEnglishBookNames);
		
		cbDebugInfo = new CheckBox (ctx);
		cbDebugInfo.setText ("Debug Info");
		cbDebugInfo.setChecked (bDebugInfo);
		cbDebugInfo.setOnCheckedChangeListener ((buttonView,
												 isChecked) -> {
			bDebugInfo = !bDebugInfo;
			WriteOptions();
		});
		
		// long click edits the additional versions list
		cbDebugInfo.setLongClickable (true);
		// Long-press opens an editor for the additionalVersions string. The whole text is
		// preselected so typing replaces it, and Set stores the trimmed text, saves and redraws.
		cbDebugInfo.setOnLongClickListener (v -> {
			AlertDialog.Builder
			bldr = new AlertDialog.Builder (mainView.getContext());
			bldr.setTitle ("Additional versions");
			final EditText txtAdditionalVersions = new EditText (mainView.getContext());
			txtAdditionalVersions.setText (additionalVersions);
			txtAdditionalVersions.setSelection (0, additionalVersions.length());
			
			bldr.setView (txtAdditionalVersions);
			
			bldr.setPositiveButton ("Set", (dialog2, which) -> {
				additionalVersions = txtAdditionalVersions.getText().toString().trim();
				WriteOptions();
				mainView.reDraw();
			});
			
			bldr.setNegativeButton ("Cancel", (dialog2, which) -> {});
			
			AlertDialog
			alt2 = bldr.create();
			alt2.show();
			setDialogButtonLayout (alt2);
			
			return true;
		});
		
		listView.addFooterView (cbDebugInfo);
		
		cbBackToPreviousPosition = new CheckBox (ctx);
		cbBackToPreviousPosition.setText ("Back button returns to previous position");
		cbBackToPreviousPosition.setChecked (bBackToPreviousPosition);
		cbBackToPreviousPosition.setOnCheckedChangeListener ((buttonView,
															  isChecked) -> {
			bBackToPreviousPosition = !bBackToPreviousPosition;
			WriteOptions();
		});
		listView.addFooterView (cbBackToPreviousPosition);
		
		cbLongBackToHistoryList = new CheckBox (ctx);
		cbLongBackToHistoryList.setText ("Long-click back button displays history list");
		cbLongBackToHistoryList.setChecked (bLongBackToHistoryList);
		cbLongBackToHistoryList.setOnCheckedChangeListener ((buttonView,
															 isChecked) -> {
			bLongBackToHistoryList = !bLongBackToHistoryList;
			WriteOptions();
		});
		listView.addFooterView (cbLongBackToHistoryList);
		
		if (bSettingFolderPaths) {
			fileLocationsLabel = new TextView (ctx);
			fileLocationsLabel.setText ("File Storage Location");
			fileLocationsLabel.setClickable (true);
			listView.addFooterView (fileLocationsLabel);
			
			ddFileLocations = new Spinner (ctx);
			/* set up storage locations spinner */
			Iterator<String>
			iter;
			
			ArrayList<String>
			arryLst_folders = new ArrayList<String>();
			iter = folderList.iterator();
			while (iter.hasNext()) {
				String
				folder = iter.next();
				// Labels read "App" when the path ends in /Android/data/ plus the package name,
				// otherwise the root folder name. They continue with "in main storage" when the
				// path lies under the external storage directory, otherwise "on" and the path.
				arryLst_folders.add ((folder.endsWith ("/Android/data/" + BARTActivity.getPackageName()) ? "App" : BARTActivity.rootFolderName) + " folder " +
									 (folder.startsWith (Environment.getExternalStorageDirectory().getAbsolutePath()) ? "in main storage" : "on " + folder));
			}
			/* if BlueStacks shared folder exists, add it to list */
			if (new File (System.getenv ("EXTERNAL_STORAGE"), "windows/BstSharedFolder").exists()) {
				arryLst_folders.add ("App folder in BlueStacks shared folder");
				arryLst_folders.add (BARTActivity.rootFolderName + " folder in BlueStacks shared folder");
			}
			
			int
			possn = 0;
			SharedPreferences
			settings = BARTActivity.getPreferences (Context.MODE_PRIVATE);
			// The saved RootFolder preference picks the starting entry. With no saved value or no
			// match in folderList, entry 0 is shown.
			String
			fileStorageLocation = settings.getString ("RootFolder", "");
			for (int i = 0; i < folderList.size(); i++) {
				if (folderList.get(i).equals (fileStorageLocation)) {
					possn = i;
					break;
				}
			}
			ddFileLocationsAdapter = new CustomSpinnerAdapter (ctx, android.R.layout.simple_spinner_item, arryLst_folders);
			ddFileLocationsAdapter.setSpinnerTextSize (16);
			ddFileLocationsAdapter.setSpinnerDropDownTextSize (16);
			ddFileLocationsAdapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
			ddFileLocationsAdapter.setTextColor (Theme.colorNavigationBarButtonText);
			ddFileLocationsAdapter.setSpinnerPadding (10, 10, 10, 10);
			// Vertical drop-down padding scales with display density; for example, 20 at density
			// 2.0 gives 40 pixels. Horizontal padding stays at 20.
			ddFileLocationsAdapter.setSpinnerDropDownPadding (20, (int)(mDisplayDensity * 20), 20, (int)(mDisplayDensity * 20));
			ddFileLocations.setAdapter (ddFileLocationsAdapter);
			ddFileLocations.setMinimumWidth (BART.viewWidth - 20);
			// Passing false selects without animation. The listener is attached later in a posted
			// runnable, so it is not yet in place while this initial selection is set.
			ddFileLocations.setSelection (possn, false);    // track current setting
			ddFileLocations.setBackgroundDrawable (Theme.makeSpinnerDrawable());
			ddFileLocations.post (() -> {
				ddFileLocations.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener() {
					public void onItemSelected (AdapterView<?> parent,
												View itemView,
												int position,
												long id)
					{
						if (bIgnoreSetSpinnerDdFileLocations)
							bIgnoreSetSpinnerDdFileLocations = false;
						else {
							// folderList is indexed by spinner position, so the order of labels
							// and folders must match.
							newRootFolderPath = folderList.get (position);
							
							// Without write permission, the activity's permission request is
							// started instead. With it, the change goes straight to
							// finishRequestWriteAccess.
							if (!BARTActivity.havePermission
									("android.permission.WRITE_EXTERNAL_STORAGE"))
								BARTActivity.askPermissionToWriteFile();
							else
								finishRequestWriteAccess();
						}
					}
					
					public void onNothingSelected (AdapterView<?> parent) {
						// do nothing
					}
				});
			});
			listView.addFooterView (ddFileLocations);
			
			audioFileLocationsLabel = new TextView (ctx);
			audioFileLocationsLabel.setText ("Audio File Storage Location");
			audioFileLocationsLabel.setClickable (true);
			listView.addFooterView (audioFileLocationsLabel);
			
			ddAudioFileLocations = new Spinner (ctx);
			
			ArrayList<String>
			arryLst_audioFolders = new ArrayList<String>();
			iter = folderList.iterator();
			while (iter.hasNext()) {
				String
				folder = iter.next();
				arryLst_audioFolders.add ((folder.endsWith ("/Android/data/" + BARTActivity.getPackageName()) ? "App" : BARTActivity.rootFolderName) + " folder " +
										  (folder.startsWith (Environment.getExternalStorageDirectory().getAbsolutePath()) ? "in main storage" : "on " + folder));
			}
			if (new File (System.getenv ("EXTERNAL_STORAGE"), "windows/BstSharedFolder").exists()) {
				arryLst_audioFolders.add ("App folder in BlueStacks shared folder");
				arryLst_audioFolders.add (BARTActivity.rootFolderName + " folder in BlueStacks shared folder");
			}
			
			possn = 0;
			// The audio spinner starts at the current path of audioFileRoot, not at a preference
			// value.
			fileStorageLocation = audioFileRoot.getAbsolutePath();
			for (int i = 0; i < folderList.size(); i++) {
				if (folderList.get (i).equals (fileStorageLocation)) {
					possn = i;
					break;
				}
			}
			ddAudioFileLocationsAdapter = new CustomSpinnerAdapter (ctx, android.R.layout.simple_spinner_item, arryLst_audioFolders);
			ddAudioFileLocationsAdapter.setSpinnerTextSize (16);
			ddAudioFileLocationsAdapter.setSpinnerDropDownTextSize (16);
			ddAudioFileLocationsAdapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
			ddAudioFileLocationsAdapter.setTextColor (Theme.colorNavigationBarButtonText);
			ddAudioFileLocationsAdapter.setSpinnerPadding (10, 10, 10, 10);
			ddAudioFileLocationsAdapter.setSpinnerDropDownPadding (20, (int)(mDisplayDensity * 20), 20, (int)(mDisplayDensity * 20));
			ddAudioFileLocations.setMinimumWidth (BART.viewWidth - 20);
			ddAudioFileLocations.setAdapter (ddAudioFileLocationsAdapter);
			ddAudioFileLocations.setSelection (possn, false);    // track current setting
			ddAudioFileLocations.setBackgroundDrawable (Theme.makeSpinnerDrawable());
			ddAudioFileLocations.post (() -> {
				ddAudioFileLocations.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener() {
					public void onItemSelected (AdapterView<?> parent,
												View itemView,
												int position,
												long id)
					{
						// The permission request is only started here. The checks below still run
						// at once and rely on bExternalFileWriteAccessGiven.
						if (!BARTActivity.havePermission
								("android.permission.WRITE_EXTERNAL_STORAGE"))
							BARTActivity.askPermissionToWriteFile();
						
						// The short-circuit order matters: the folder is created only if write
						// access was given and the chosen folder differs from the current audio
						// root. Any other outcome restores the spinner and shows an alert.
						if (       !bExternalFileWriteAccessGiven
								|| audioFileRoot.getAbsolutePath().equals (folderList.get (position))
								|| !createRootFolderAndSetPath (folderList.get (position))) {
							// set spinner back to what it was
							String
							fileStorageLocation = audioFileRoot.getAbsolutePath();
							int
							possn = 0;
							for (int i = 0; i < folderList.size(); i++) {
								if (folderList.get (i).equals (fileStorageLocation)) {
									possn = i;
									break;
								}
							}
							// Detaching the listener while the old entry is restored, then
							// reattaching it in a posted runnable, keeps the restoring selection
							// from re-entering this handler.
							AdapterView.OnItemSelectedListener
							tempListener = ddAudioFileLocations.getOnItemSelectedListener();
							ddAudioFileLocations.setOnItemSelectedListener (null);
							ddAudioFileLocations.setSelection (possn, false);
							ddAudioFileLocations.post (() -> {
								ddAudioFileLocations.setOnItemSelectedListener (tempListener);
							});
							
							BARTActivity.runOnUiThread (() -> {
								alert ("SettingView", "Cannot change audio file storage location");
							});
							return;
						}
						else {
							// audioFileRoot is switched before the move starts. MoveFiles receives
							// the old path, the new path and the kind "audio", and the new path is
							// stored under AudioFolder before getFolders is called.
							File
							oldFolder = audioFileRoot;
							audioFileRoot = new File (folderList.get (position));
							String
							sAudioFileRoot = audioFileRoot.getAbsolutePath();
							BARTActivity.runOnUiThread (() -> {
								new MoveFiles().execute (oldFolder.getAbsolutePath(), sAudioFileRoot, "audio");
							});
							SharedPreferences
							settings = BARTActivity.getPreferences (Context.MODE_PRIVATE);
							SharedPreferences.Editor
							editor = settings.edit();
							editor.putString ("AudioFolder", sAudioFileRoot);
							editor.apply();
							BARTActivity.getFolders();
							BARTActivity.runOnUiThread (() -> {
								alert ("Settings", "Audio file storage location set to " + sAudioFileRoot);
							});
						}
					}
					
					public void onNothingSelected (AdapterView<?> parent) {
						// do nothing
					}
				});
			});
			listView.addFooterView (ddAudioFileLocations);
		}
		
		if (bUsingVersionFileManagement) {
			bVersionFileManagement = new Button (ctx);
			bVersionFileManagement.setText ("Version File Management");
			bVersionFileManagement.setTextSize (TypedValue.COMPLEX_UNIT_SP, 16);
			bVersionFileManagement.setOnClickListener (v -> {
				// Opening a management screen sets the activity's currentView code and replaces
				// currView with a new screen object built on the activity.
				BARTActivity.currentView = 18;
				BARTActivity.currView = new VersionFileManagement (BARTActivity);
			});
			bVersionFileManagement.setTextColor (Theme.colorNavigationBarButtonText);
			bVersionFileManagement.setPadding (10, 20, 10, 20);
			listView.addFooterView (bVersionFileManagement);
		}
		
		bAudioFileManagement = new Button (ctx);
		bAudioFileManagement.setText ("Audio File Management");
		bAudioFileManagement.setTextSize (TypedValue.COMPLEX_UNIT_SP, 16);
		bAudioFileManagement.setOnClickListener (v -> {
			BARTActivity.currentView = 19;
			BARTActivity.currView = new AudioFileManagement (BARTActivity);
		});
		// Long-press toggles bUsingVersionFileManagement. The version button and the SD-card check
		// box are built only when that flag is set, so the change shows only when this screen is
		// built again.
		bAudioFileManagement.setOnLongClickListener (v -> {
			bUsingVersionFileManagement = !bUsingVersionFileManagement;
			return true;
		});
		bAudioFileManagement.setTextColor (Theme.colorNavigationBarButtonText);
		bAudioFileManagement.setPadding (10, 20, 10, 20);
		listView.addFooterView (bAudioFileManagement);
		
		if (bUsingVersionFileManagement) {
			cbMoveToSDCardAutomatically = new CheckBox (ctx);
			cbMoveToSDCardAutomatically.setText ("Move downloaded files to " + BARTActivity.rootFolderName + " folder on the SD Card");
			cbMoveToSDCardAutomatically.setChecked (bMoveDownloadsToPermanentStorageOnSDCard);
			cbMoveToSDCardAutomatically.setOnCheckedChangeListener ((buttonView,
																	 isChecked) -> {
				// getTreeUri is called only when the option was off, that is, when it is being
				// turned on. The flag then takes the box's checked state at that moment rather
				// than being flipped.
				if (!bMoveDownloadsToPermanentStorageOnSDCard)
					VersionFileManagement.getTreeUri (BARTActivity.rootFolderName, "Settings", cbMoveToSDCardAutomatically);
				bMoveDownloadsToPermanentStorageOnSDCard = cbMoveToSDCardAutomatically.isChecked();
				WriteOptions();
			});
			listView.addFooterView (cbMoveToSDCardAutomatically);
		}
		
		audioLabel = new TextView (ctx);
		audioLabel.setText ("Audio");
		audioLabel.setClickable (true);
		listView.addFooterView (audioLabel);
		
		if (bEnableSettingPositionsSetting) {
			cbSetPosns = new CheckBox (ctx);
			cbSetPosns.setText ("Set Positions");
			cbSetPosns.setChecked (bSettingPositions);
			cbSetPosns.setOnCheckedChangeListener ((buttonView, isChecked) -> {
				bSettingPositions = !bSettingPositions;
				// The position file is closed and reopened so its mode follows the new flag:
				// read-write while setting positions, read-only otherwise. A new PlayerBar is then
				// built and the toolbars are reset.
				try {
					if (mainView.version.versePosnFile != null)
						mainView.version.versePosnFile.close();
					mainView.version.versePosnFile = openRandom
							(root, getAudioPositionFileName (mainView.version.version),
							 (bSettingPositions) ? "rw" : "r");
				} catch (IOException e) {
					msg ("Couldn't create position file for version " + mainView.version.version);
				}
				playerBar = new PlayerBar(mainViewWithNavigation.getContext());
				BARTActivity.SetMainViewWithToolBars();
				WriteOptions();
			});
			listView.addFooterView (cbSetPosns);
		}
		
		cbPlayOne = new CheckBox (ctx);
		cbPlayOne.setText ("Play one verse");
		cbPlayOne.setChecked (bPlayOne);
		cbPlayOne.setOnCheckedChangeListener ((x, isChecked) -> {
			bPlayOne = !bPlayOne;
			playerBar = new PlayerBar (mainViewWithNavigation.getContext());
			BARTActivity.SetMainViewWithToolBars();
			WriteOptions();
		});
		// Long-press turns position setting on and enables the Set Positions check box, which only
		// appears when this screen is next built. It also reopens the position file read-write.
		cbPlayOne.setOnLongClickListener (x -> {
			bSettingPositions = true;
			bEnableSettingPositionsSetting = true;
			try {
				if (mainView.version.versePosnFile != null)
					mainView.version.versePosnFile.close();
				mainView.version.versePosnFile = openRandom
						(root, getAudioPositionFileName (mainView.version.version),
						 (bSettingPositions) ? "rw" : "r");
			} catch (IOException e) {
				msg ("Couldn't create position file for version " + mainView.version.version);
			}
			playerBar = new PlayerBar(mainViewWithNavigation.getContext());
			BARTActivity.SetMainViewWithToolBars();
			WriteOptions();
			msg ("Set Positions option added");
			return true;
		});
		listView.addFooterView (cbPlayOne);
		
		cbPlayNextChapAutomatically = new CheckBox (ctx);
		cbPlayNextChapAutomatically.setText ("Play next chapter automatically");
		cbPlayNextChapAutomatically.setChecked (bPlayNextChapterAutomatically);
		cbPlayNextChapAutomatically.setOnCheckedChangeListener ((buttonView, isChecked) -> {
			bPlayNextChapterAutomatically = !bPlayNextChapterAutomatically;
			WriteOptions();
		});
		listView.addFooterView (cbPlayNextChapAutomatically);
		
		cbPlaySplitWindowsAlternately = new CheckBox (ctx);
		cbPlaySplitWindowsAlternately.setText ("Play split windows alternately");
		cbPlaySplitWindowsAlternately.setChecked (bPlayTwoWindowsAlternating);
		cbPlaySplitWindowsAlternately.setOnCheckedChangeListener ((buttonView, isChecked) -> {
			bPlayTwoWindowsAlternating = !bPlayTwoWindowsAlternating;
			WriteOptions();
		});
		listView.addFooterView (cbPlaySplitWindowsAlternately);
		
		/* if there is an Urdu version, give option for using alternate Urdu audio */
		boolean
		bUrdu = false;
		// The alternate audio option is offered only if versionName holds "URD" or "UWG".
		for (String version : versionName) {
			if (version.equals ("URD") || version.equals ("UWG")) {
				bUrdu = true;
				break;
			}
		}
		if (bUrdu) {
			cbAltAudio = new CheckBox (ctx);
			cbAltAudio.setText ("Alternate Urdu Audio");
			cbAltAudio.setChecked (bAltAudio);
			cbAltAudio.setOnCheckedChangeListener ((buttonView, isChecked) -> {
				bAltAudio = !bAltAudio;
				// After the flag flips, the position file is reopened in the mode set by
				// bSettingPositions and the verse cache is flushed.
				try {
					if (mainView.version.versePosnFile != null)
						mainView.version.versePosnFile.close();
					mainView.version.versePosnFile = openRandom
							(root, getAudioPositionFileName (mainView.version.version),
							 (bSettingPositions) ? "rw" : "r");
				} catch (IOException e) {
					msg ("Couldn't open position file for version " + mainView.version.version);
				}
				mainView.version.flushVerseCache();
				WriteOptions();
			});
			listView.addFooterView (cbAltAudio);
		}
		
		cbSyncVerse = new CheckBox (ctx);
		cbSyncVerse.setText ("Scroll verses while playing");
		cbSyncVerse.setChecked (bSyncVerse);
		cbSyncVerse.setOnCheckedChangeListener ((buttonView, isChecked) -> {
			bSyncVerse = !bSyncVerse;
			playerBar = new PlayerBar (mainViewWithNavigation.getContext());
			BARTActivity.SetMainViewWithToolBars();
			WriteOptions();
		});
		listView.addFooterView (cbSyncVerse);
		
		cbKeepAwake = new CheckBox (ctx);
		cbKeepAwake.setText ("Keep awake while playing");
		cbKeepAwake.setChecked (bKeepAwakeWhilePlaying);
		cbKeepAwake.setOnCheckedChangeListener ((buttonView, isChecked) -> {
			bKeepAwakeWhilePlaying = !bKeepAwakeWhilePlaying;
			WriteOptions();
			// Screen-on is changed at once only while the media player is playing; otherwise the
			// flag is just saved.
			if (Player.myMediaPlayer != null && Player.myMediaPlayer.isPlaying())
				mainView.setKeepScreenOn (bKeepAwakeWhilePlaying);
		});
		listView.addFooterView (cbKeepAwake);
		
		cbPlayInBackground = new CheckBox (ctx);
		cbPlayInBackground.setText ("Keep playing in background");
		cbPlayInBackground.setChecked (bKeepPlayingInBackground);
		cbPlayInBackground.setOnCheckedChangeListener ((buttonView, isChecked) -> {
			bKeepPlayingInBackground = !bKeepPlayingInBackground;
			WriteOptions();
		});
		listView.addFooterView (cbPlayInBackground);
		
		flingSpeedLabel = new TextView (ctx);
		flingSpeedLabel.setText ("Horizontal fling speed needed to switch versions");
		flingSpeedLabel.setClickable (true);
		listView.addFooterView (flingSpeedLabel);
		
		seekBarFlingSpeed = new SeekBar (ctx);
		// Range is 0 to 1000. Only moves made by the user update flingVersionChangeSpeed, and this
		// listener does not call WriteOptions.
		seekBarFlingSpeed.setMax (1000);
		seekBarFlingSpeed.setProgress (flingVersionChangeSpeed);
		seekBarFlingSpeed.setOnSeekBarChangeListener (new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged (SeekBar seekBar,
										   int flingSpeed,
										   boolean fromUser)
			{
				if (fromUser) {
					flingVersionChangeSpeed = flingSpeed;
				}
			}
			
			@Override
			public void onStartTrackingTouch (SeekBar seekBar) {}
			
			@Override
			public void onStopTrackingTouch (SeekBar seekBar) {}
		});
		
		listView.addFooterView (seekBarFlingSpeed);
		
		splitterSizeLabel = new TextView (ctx);
		splitterSizeLabel.setText ("Size of Window Splitter Bar");
		splitterSizeLabel.setClickable (true);
		listView.addFooterView (splitterSizeLabel);
		
		seekBarSplitterSize = new SeekBar (ctx);
		// Range is 0 to 20, scaled by mDisplayDensity to pixels; for example, 10 at density 2.0
		// gives a 20-pixel splitter. The toolbars are rebuilt on each user move, and WriteOptions
		// is not called.
		seekBarSplitterSize.setMax (20);
		seekBarSplitterSize.setProgress (splitterSize);
		seekBarSplitterSize.setOnSeekBarChangeListener (new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged (SeekBar seekBar,
										   int newSize,
										   boolean fromUser)
			{
				if (fromUser) {
					splitterSize = newSize;
					splitLayout.setSplitterSize ((int)(splitterSize * mDisplayDensity));
					BARTActivity.SetMainViewWithToolBars();
				}
			}
			
			@Override
			public void onStartTrackingTouch (SeekBar seekBar) {}
			
			@Override
			public void onStopTrackingTouch (SeekBar seekBar) {}
		});
		
		listView.addFooterView (seekBarSplitterSize);
		
		// set the adapter
		listView.setAdapter (ddAdapter);
		// Replaces the earlier minimum height with 50 pixels per version, for example 600 for 12
		// versions.
		listView.setMinimumHeight (versionName.length * 50);
		listView.setLayoutParams (lp);
		
		// Selects the current theme with a null-safe comparison. The name list is empty when there
		// is only one theme, so then nothing is selected.
		for (int i = 0; i < arryLst_themeNames.size(); i++) {
			if (arryLst_themeNames.get (i) == null ? Theme.colorTheme == null : arryLst_themeNames.get (i).equals (Theme.colorTheme)) {
				ddColorTheme.setSelection (i, true);
				break;
			}
		}
		
		msg ("Long-click a version in the list below to delete it from your device.");
		// The list, not this View, becomes the activity's content. Colors are applied only after
		// every widget exists.
		BARTActivity.setContentView (listView);
		resetColors();
	}
	
	/**
	 * A folder change is attempted only when write access was given and the new path differs from
	 * root. Only then is createRootFolderAndSetPath called, and any failure resets the spinner
	 * with the ignore flag set and shows an alert.
	 */
	public void finishRequestWriteAccess() {
		// if external write permission present, and new root user specified, and createRootFolderAndSetPath succeeds,
		// move files to new location
		if (   !bExternalFileWriteAccessGiven
			|| root.getAbsolutePath().equals (newRootFolderPath)
			|| !createRootFolderAndSetPath (newRootFolderPath)) {
			bIgnoreSetSpinnerDdFileLocations = true;
			setFileStorageLocationSpinner (ddFileLocations, folderList);
			BARTActivity.runOnUiThread (() -> {
				alert ("SettingView", "Cannot change file storage location");
			});
		}
		else {
			// The source and target are kept in static fields for changeFolder. On SDK 30 and
			// above, with the manage-storage permission in use, a true result from
			// checkAllFilesAccess returns here, before both changeFolder and WriteOptions.
			originalRoot = root;
			newRoot = new File (newRootFolderPath);
			if (bUsingManageExternalStoragePermission && Build.VERSION.SDK_INT >= 30
				&& BARTActivity.checkAllFilesAccess (newRoot)) {
				return;
			}
			changeFolder();
		}
		
		WriteOptions();
	}
	
	/**
	 * Static, so it needs no instance. It selects, without animation, the entry matching the saved
	 * RootFolder preference, or entry 0 when none matches.
	 */
	static void setFileStorageLocationSpinner (Spinner ddFileLocations_,
											   ArrayList<String> folderList_) {
		String
		fileStorageLocation = BARTActivity.getPreferences (Context.MODE_PRIVATE).getString ("RootFolder", "");
		int
		possn = 0;
		for (int i = 0; i < folderList_.size(); i++) {
			if (folderList_.get(i).equals (fileStorageLocation)) {
				possn = i;
				break;
			}
		}
		ddFileLocations_.setSelection (possn, false);
	}
	
	/**
	 * Checks the options file, then the list file, then Notes.txt; the first one present in both
	 * the old and new root stops the move and asks which copy to keep. askWhichFileToKeep deletes
	 * one copy and calls changeFolder again, so conflicts are settled one per pass until none
	 * remain and the move goes ahead.
	 */
	void changeFolder() {
		File
		origOptsFile     = new File (originalRoot.getAbsolutePath(), appName + ".opt"),
		newOptsFile      = new File (newRoot, appName + ".opt");
		if (newOptsFile.exists() && origOptsFile.exists()) {
			// Equal sizes are reported as smaller because the test is less-than-or-equal.
			msg ("Target options file is " + ((newOptsFile.length() <= origOptsFile.length()) ? "smaller" : "larger") + " than current options file");
			askWhichFileToKeep ("options", origOptsFile, newOptsFile);
		}
		else {
			File
			origListFile     = new File (originalRoot.getAbsolutePath(), appName + ".list"),
			newListFile      = new File (newRoot, appName + ".list");
			if (newListFile.exists() && origListFile.exists()) {
				msg ("Target verse list file is " + ((newListFile.length() <= origListFile.length()) ? "smaller" : "larger") + " than current verse list file");
				askWhichFileToKeep ("verse list", origListFile, newListFile);
			}
			else {
				File
				origNotesFile = new File (originalRoot.getAbsolutePath(), "Notes.txt"),
				newNotesFile  = new File (newRoot, "Notes.txt");
				if (newNotesFile.exists() && origNotesFile.exists()) {
					msg ("Target notes file is " + ((newNotesFile.length() <= origNotesFile.length()) ? "smaller" : "larger") + " than current notes file");
					askWhichFileToKeep ("notes", origNotesFile, newNotesFile);
				}
				else {
					// root is switched and options are reread from the new root before any files
					// move. The open version is closed and rebuildingFiles set first, then
					// MoveFiles is started from originalRoot to the new path with kind "version",
					// and RootFolder is saved.
					BARTActivity.fileRoot = newRoot.getParentFile();
					root = newRoot;
					BARTActivity.ReadOptions();
					final String
					newRootFolderPath = newRoot.getAbsolutePath();
					
					mainView.rebuildingFiles = true;
					mainView.version.closeVersion();
					BARTActivity.runOnUiThread (() -> {
						new MoveFiles().execute (originalRoot.getAbsolutePath(), newRootFolderPath, "version");
					});
					SharedPreferences
					settings = BARTActivity.getPreferences (Context.MODE_PRIVATE);
					SharedPreferences.Editor
					editor = settings.edit();
					editor.putString ("RootFolder", newRootFolderPath);
					editor.apply();
					BARTActivity.getFolders();
					BARTActivity.runOnUiThread (() -> {
						alert ("Settings", "File storage location set to " + newRootFolderPath);
					});
				}
			}
		}
	}
	
	/**
	 * YES keeps the target and deletes the original copy; NO deletes the target copy. A successful
	 * deletion calls changeFolder to check the next file. Cancel leaves both files and resets the
	 * spinner with the ignore flag set.
	 */
	void askWhichFileToKeep (final String fileKind,
							 final File origFile,
							 final File newFile) {
		AlertDialog.Builder
		bldr = new AlertDialog.Builder (ctx);
		
		bldr.setTitle ("Duplicate files");
		bldr.setMessage ("Target " + fileKind + " file exists and is " + ((newFile.length() <= origFile.length()) ? "smaller" : "larger") + " than current " + fileKind + " file. Should I keep the target " + fileKind + " file?");
		bldr.setPositiveButton ("YES", (DialogInterface dialog, int which) -> {
			// Remove orig file and continue with move
			if (fileKind.equals ("notes")) {
				File
				deleteSerializedNoteIndexFile = new File (origFile.getParent(), "NotesIndex");
				if (!deleteSerializedNoteIndexFile.delete()) {
					msg ("Failed to delete NotesIndex file " + deleteSerializedNoteIndexFile.getAbsolutePath());
					dialog.dismiss();
					return;
				}
				else if (origFile.delete())
					changeFolder();
				else
					msg ("Failed to delete " + fileKind + " file " + origFile.getAbsolutePath());
			}
			else if (origFile.delete())
				changeFolder();
			else
				msg ("Failed to delete " + fileKind + " file " + origFile.getAbsolutePath());
			dialog.dismiss();
		});
		
		bldr.setNegativeButton ("NO", (DialogInterface dialog, int which) -> {
			// Remove new file and continue with move
			if (fileKind.equals ("notes")) {
				File
				deleteSerializedNoteIndexFile = new File (newFile.getParent(), "NotesIndex");
				if (!deleteSerializedNoteIndexFile.delete()) {
					msg ("Failed to delete NotesIndex file " + deleteSerializedNoteIndexFile.getAbsolutePath());
					dialog.dismiss();
					return;
				}
				else if (newFile.delete())
					changeFolder();
				else
					msg ("Failed to delete " + fileKind + " file " + newFile.getAbsolutePath());
			}
			else if (newFile.delete())
				changeFolder();
			else
				msg ("Failed to delete " + fileKind + " file " + newFile.getAbsolutePath());
			dialog.dismiss();
		});
		
		bldr.setNeutralButton ("Cancel", (DialogInterface dialog, int which) -> {
			// Cancel the change and restore the spinner
			msg ("Canceled change of file storage location");
			bIgnoreSetSpinnerDdFileLocations = true;
			setFileStorageLocationSpinner (ddFileLocations, folderList);
			dialog.dismiss();
		});
		
		AlertDialog alert = bldr.create();
		alert.show();
		setDialogButtonLayout (alert);
	}
	
	/**
	 * Called at the end of the constructor, in the posted theme setup and after each theme change.
	 * The null checks cover widgets that are built only under some options.
	 */
	void resetColors() {
		// ListView
		listView.setBackgroundColor (Theme.colorBackground);
		listView.invalidateViews();
		versionLabel.setBackgroundDrawable (Theme.makeTitleButtonDrawable());
		versionLabel.setTextColor (Theme.colorTitleBarText);
		themeLabel.setBackgroundDrawable (Theme.makeTitleButtonDrawable());
		themeLabel.setTextColor (Theme.colorTitleBarText);
		if (ddColorTheme != null && ddColorThemeAdapter != null) {
			ddColorTheme.setBackgroundDrawable (Theme.makeSpinnerDrawable());
			ddColorTheme.setMinimumHeight (spinnerHeight);
			ddColorThemeAdapter.setTextColor (Theme.colorNavigationBarButtonText);
			ddColorThemeAdapter.setTextColorDropDown (Theme.colorText);
			ddColorThemeAdapter.setDropDownBGColor (Theme.colorBackground);
		}
		cbDisplayEnglishBookNames.setBackgroundColor (Theme.colorBackground);
		cbDisplayEnglishBookNames.setTextColor (Theme.colorText);
		cbDebugInfo.setBackgroundColor (Theme.colorBackground);
		cbDebugInfo.setTextColor (Theme.colorText);
		cbBackToPreviousPosition.setBackgroundColor (Theme.colorBackground);
		cbBackToPreviousPosition.setTextColor (Theme.colorText);
		cbLongBackToHistoryList.setBackgroundColor (Theme.colorBackground);
		cbLongBackToHistoryList.setTextColor (Theme.colorText);
		if (cbAccessExternalStorage != null) {
			cbAccessExternalStorage.setBackgroundColor (Theme.colorBackground);
			cbAccessExternalStorage.setTextColor (Theme.colorText);
		}
		if (bSettingFolderPaths) {
			fileLocationsLabel.setBackgroundDrawable (Theme.makeTitleButtonDrawable());
			fileLocationsLabel.setTextColor (Theme.colorTitleBarText);
			if (ddFileLocations != null) {
				ddFileLocations.setBackgroundDrawable (Theme.makeSpinnerDrawable());
				ddFileLocations.setMinimumHeight (spinnerHeight);
				ddFileLocationsAdapter.setTextColor (Theme.colorNavigationBarButtonText);
				ddFileLocationsAdapter.setTextColorDropDown (Theme.colorText);
				ddFileLocationsAdapter.setDropDownBGColor (Theme.colorBackground);
				ddFileLocations.invalidate();
			}
			if (ddAudioFileLocations != null) {
				audioFileLocationsLabel.setBackgroundDrawable (Theme.makeTitleButtonDrawable());
				audioFileLocationsLabel.setTextColor (Theme.colorTitleBarText);
				ddAudioFileLocations.setBackgroundDrawable (Theme.makeSpinnerDrawable());
				ddAudioFileLocations.setMinimumHeight (spinnerHeight);
				ddAudioFileLocationsAdapter.setTextColor (Theme.colorNavigationBarButtonText);
				ddAudioFileLocationsAdapter.setTextColorDropDown (Theme.colorText);
				ddAudioFileLocationsAdapter.setDropDownBGColor (Theme.colorBackground);
				ddAudioFileLocations.invalidate();
			}
		}
		bAudioFileManagement.setBackgroundDrawable (Theme.makeNavButtonDrawable());
		bAudioFileManagement.setTextColor (Theme.colorNavigationBarButtonText);
		if (bVersionFileManagement != null) {
			bVersionFileManagement.setBackgroundDrawable (Theme.makeNavButtonDrawable());
			bVersionFileManagement.setTextColor (Theme.colorNavigationBarButtonText);
		}
		audioLabel.setBackgroundDrawable (Theme.makeTitleButtonDrawable());
		audioLabel.setTextColor (Theme.colorTitleBarText);
		if (cbMoveToSDCardAutomatically != null) {
			cbMoveToSDCardAutomatically.setBackgroundColor (Theme.colorBackground);
			cbMoveToSDCardAutomatically.setTextColor (Theme.colorText);
		}
		if (cbSetPosns != null) {
			cbSetPosns.setBackgroundColor (Theme.colorBackground);
			cbSetPosns.setTextColor (Theme.colorText);
		}
		cbPlayOne.setBackgroundColor (Theme.colorBackground);
		cbPlayOne.setTextColor (Theme.colorText);
		cbPlayNextChapAutomatically.setBackgroundColor (Theme.colorBackground);
		cbPlayNextChapAutomatically.setTextColor (Theme.colorText);
		cbPlaySplitWindowsAlternately.setBackgroundColor (Theme.colorBackground);
		cbPlaySplitWindowsAlternately.setTextColor (Theme.colorText);
		if (cbAltAudio != null) {
			cbAltAudio.setBackgroundColor (Theme.colorBackground);
			cbAltAudio.setTextColor (Theme.colorText);
		}
		cbSyncVerse.setBackgroundColor (Theme.colorBackground);
		cbSyncVerse.setTextColor (Theme.colorText);
		cbKeepAwake.setBackgroundColor (Theme.colorBackground);
		cbKeepAwake.setTextColor (Theme.colorText);
		cbPlayInBackground.setBackgroundColor (Theme.colorBackground);
		cbPlayInBackground.setTextColor (Theme.colorText);
		flingSpeedLabel.setBackgroundDrawable (Theme.makeTitleButtonDrawable());
		flingSpeedLabel.setTextColor (Theme.colorTitleBarText);
		seekBarFlingSpeed.setBackgroundColor (Theme.colorBackground);
		splitterSizeLabel.setBackgroundDrawable (Theme.makeTitleButtonDrawable());
		splitterSizeLabel.setTextColor (Theme.colorTitleBarText);
		seekBarSplitterSize.setBackgroundColor (Theme.colorBackground);
		listView.setBackgroundColor (Theme.colorBackground);
		listView.setCacheColorHint (Theme.colorBackground);
		
	}
	
	/**
	 * Flushing after each line keeps each message in the stream as soon as it is logged.
	 */
	void debug (String msg) {
		debugStream.println (msg);
		debugStream.flush();
	}
	
	/**
	 * Returns true at once for an existing folder. Otherwise it tries to create the folder and
	 * returns whether it exists afterwards. It assigns no path field itself; callers treat false
	 * as refusing the change.
	 */
	boolean createRootFolderAndSetPath (String rootPath) {
		boolean
		bFolderExists = false;
		File
		rootFolder = new File (rootPath);
		
		if (rootFolder.exists())
			bFolderExists = true;
		else {
			try {
				// create a new root folder
				String
				externalStorage = System.getenv ("EXTERNAL_STORAGE");
				// A path under the EXTERNAL_STORAGE variable is rebuilt relative to the external
				// storage directory. For example, with EXTERNAL_STORAGE "/sdcard" and rootPath
				// "/sdcard/Books", substring(7) gives "Books", which is created under that
				// directory.
				if (externalStorage != null && rootPath.startsWith (externalStorage)) {
					rootFolder = new File (Environment.getExternalStorageDirectory(), rootPath.substring (externalStorage.length() + 1));
					try {
						rootFolder.mkdir();    // create the folder
						// addNoMediaFile is called only on SDK 16 and above. Afterwards, any
						// "files" entry inside the new folder is deleted.
						if (Build.VERSION.SDK_INT >= 16)
							addNoMediaFile (rootFolder);
					} catch (Throwable t) {
						BART.debug (BART.class.getName() + " createRootFolderAndSetPath", "***** Error: exception creating root folder", Level.SEVERE);
						msg ("***** Error: exception creating root folder " + t);
					}
					new File (rootFolder, "files").delete();
				}
				else {
					// The branch is chosen for each entry of secStgeAryList in turn, not once for
					// the path. For a path under an entry's /Android/data/ tree, the app's
					// external files directory is requested from the platform instead of calling
					// mkdir.
					for (String sExtAryPath : secStgeAryList) {
						if (rootPath.startsWith (sExtAryPath + "/Android/data/")) {
							BARTActivity.getExternalFilesDir (null);
							new File (rootFolder, "files").delete();
						}
						else if (    !bAskPermissionForSDCard
								  || Build.VERSION.SDK_INT <= 22
								  || PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission
								  (BARTActivity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							rootFolder.mkdir();
							if (Build.VERSION.SDK_INT >= 16)
								addNoMediaFile (rootFolder);
							// If the folder still does not exist and SD-card permission is in use,
							// write permission is requested and false is returned at once.
							if (bAskPermissionForSDCard && !rootFolder.exists()) {
								ActivityCompat.requestPermissions (BARTActivity,
																   new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
																   1);
								return false;
							}
							msg (Strings.getString ("created_root_dir", BARTActivity.rootFolderName));
						}
						else {
							alert (appName, Strings.getString ("unable_to_reassign_root_dir", rootPath));
							return false;
						}
					}
				}
			} catch (Throwable t) {
				debug ("***** Error: exception creating root folder");
				msg ("***** Error: exception creating root folder " + t);
			}
			
			// The final existence check decides the result, so the folder counts as created even
			// if an exception was caught above.
			if (rootFolder.exists())
				bFolderExists = true;
			else
				alert (appName, Strings.getString ("unable_to_reassign_root_dir", rootPath));
		}
		
		return bFolderExists;
	}
}
