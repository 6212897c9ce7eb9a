package lksd.BART;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.logging.Level;

public class BART extends Activity {
	
	public static ArrayList<String> secStgeAryList = new ArrayList<String>();
	public static ArrayList<String> folderList = new ArrayList<String>();
	public static TitleBar titleBar;
	public static String appName;
	public static boolean bUsingManageExternalStoragePermission = false;
	public static boolean bAskingPermissionForAllFiles = false;
	public static boolean bWeHaveAskedForAllFilesAccess = false;
	public static boolean bAskingPermissionToReadFile = false;
	public static boolean bAskingPermissionToWriteFile = false;
	public static boolean bDontCallFinishOnCreate = false;
	public static boolean bExternalFileReadAccessGiven;
	public static boolean bExternalFileWriteAccessGiven;
	public static boolean bMoveDownloadsToPermanentStorageOnSDCard = false;
	
	public static boolean requestingUpdate = false;
	public static MainView mainView;
	public static MainView mainViewLower;

	public static boolean bDownloading = false;
	public static boolean bSplitLayout = true;
	public static boolean bLastTouchedMain = true;
	
	//The most recent instance of this activity
	public static BART BARTActivity = null;
	
    
    private class DrawerItemClickListenerLeft implements android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
			debug(BART.class.getName(), "Selected item " + position, Level.INFO);
			mDrawerListLeft.setSelection(position);
			mDrawerLayout.closeDrawer(mDrawerListLeft);
			ObjectDrawerItem name  = (ObjectDrawerItem)mDrawerListLeft.getAdapter().getItem(position);
			MainView thisMainView;
            // Drawer actions act on the lower view only when the layout is split and the lower
            // view was touched last.
            if (bSplitLayout && (!bLastTouchedMain)) {
                thisMainView = mainViewLower;
            } else {
                thisMainView = mainView;
            }
			
            // Items are matched by name prefix, so a new item whose name starts like an earlier
            // one is caught by that earlier branch.
            if (name.name.startsWith("About")){
            	
            	thisMainView.version.showSplashScreen();
            	
            } else if (name.name.equals("Go to Reference")) {
            	  // Each currentView number is paired with the view created next to it; other code
            	  // tests these numbers.
            	  currView = new GetBookView(BARTActivity);
                  currentView = 1;
                  if (mDrawerLayout.isDrawerOpen(mDrawerListLeft)) {
                      mDrawerLayout.closeDrawer(mDrawerListLeft);
                  }
            } else if (name.name.equals("Search")) {
                if (SearchView.concordanceExists(thisMainView.version)) {
                	// Concordance files should normally be present; if missing, offer to download them.
                	thisMainView.loadInterfaceFont();
                    currView = new SearchView(BARTActivity, false, 0);
                    currentView = 4;
                } else {
                	SearchView.downloadConcordance(BARTActivity, thisMainView.version);
                }
                if (mDrawerLayout.isDrawerOpen(mDrawerListLeft)) {
                    mDrawerLayout.closeDrawer(mDrawerListLeft);
                }
            } else if (name.name.startsWith("Verse") || name.name.startsWith("Reference")) {
                currentView = 7;
                currView = new TagListView(BARTActivity);
                if (mDrawerLayout.isDrawerOpen(mDrawerListLeft)) {
                	mDrawerLayout.closeDrawer(mDrawerListLeft);
                }
            } else if (name.name.startsWith("Outline")) {
            	currentView = 12;
            	currView = new OutlineNavigation(BARTActivity);
                if (mDrawerLayout.isDrawerOpen(mDrawerListLeft)) {
                	mDrawerLayout.closeDrawer(mDrawerListLeft);
                }
            } else if (name.name.startsWith("Daily Reading")) {
            	currentView = 10;
            	currView = new ReadingListView(BARTActivity);
                if (mDrawerLayout.isDrawerOpen(mDrawerListLeft)) {
                	mDrawerLayout.closeDrawer(mDrawerListLeft);
                }
            } else if (name.name.startsWith("Go to Bookmark")) {
            	chooseBookmark();
                if (mDrawerLayout.isDrawerOpen(mDrawerListLeft)) {
                	mDrawerLayout.closeDrawer(mDrawerListLeft);
                }
            } else if (name.name.startsWith("View")) {
            	bOpenViewMenu = true;
                if (mDrawerLayout.isDrawerOpen(mDrawerListLeft)) {
                	mDrawerLayout.closeDrawer(mDrawerListLeft);
                }
            } else if (name.name.startsWith("Glossary")) {
            	currentView = 15;
            	currView = new GlossaryListView(BARTActivity);
                if (mDrawerLayout.isDrawerOpen(mDrawerListLeft)) {
                	mDrawerLayout.closeDrawer(mDrawerListLeft);
                }
			} else if (name.name.startsWith("Settings")) {
				currentView = 6;
				currView = new SettingView(BARTActivity);
                if (mDrawerLayout.isDrawerOpen(mDrawerListLeft)) {
                	mDrawerLayout.closeDrawer(mDrawerListLeft);
                }

			} else if (name.name.startsWith("Download")) {
                requestingUpdate = true;
				// If a download is in progress the update list is opened directly (request code
				// 2); otherwise the update check runs first.
				if (bDownloading) {
                    Intent intent = new Intent(BARTActivity, UpdateListActivity.class);

                    BARTActivity.startActivityForResult(intent,2);
                }
                else {
	                new GetUpdates().execute();
                }
				if (mDrawerLayout.isDrawerOpen(mDrawerListLeft)) {
		            mDrawerLayout.closeDrawer(mDrawerListLeft);
		        }
				
			} else if (name.name.startsWith("Bluetooth")) {
				Intent intent = new Intent(BARTActivity, BlueTooth.class);
				startActivity(intent);
                if (mDrawerLayout.isDrawerOpen(mDrawerListLeft)) {
                	mDrawerLayout.closeDrawer(mDrawerListLeft);
                }
			} else if (name.name.startsWith("Tutorial")) {
				// Resetting the panel number makes the tutorial start at its first panel every
				// time.
				Tutorial.panelNbr = 0;
				Intent intent = new Intent(BARTActivity, Tutorial.class);
				startActivityForResult(intent, 33);
			} else if (name.name.startsWith("Help")) {
				currentView = 8;
				currView = new HelpView(BARTActivity);
                if (mDrawerLayout.isDrawerOpen(mDrawerListLeft)) {
		            mDrawerLayout.closeDrawer(mDrawerListLeft);
		        }
			} else if (name.name.startsWith("Exit")) {
				debug(BART.class.getName() + " onItemClick", "Exiting normally", Level.INFO);
				finish();
			}
        }
	}
	
	private class DrawerViewItemClickListener implements android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
			clickViewMenuItem(position);
        }
	}
	
	
	private class DrawerVersionListItemClickListener implements android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
			clickVersionListMenuItem(position);
        }
	}

	private class DrawerVerseListItemClickListener implements android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
			clickVerseListMenuItem(position);
			setVerseListDrawer();
        }
	}


	public DrawerLayout mDrawerLayout;
	public ListView mDrawerListLeft;
	public int currentView = 0;
	public View currView = null;
	public String rootFolderName;
	public boolean bOpenViewMenu;

	
	//This simple class is used to store the current view and position 
	//within the view, so that the user can return back to the previous view
	//with the back button
	public static class BackArrayEntry {
		String version, bk;
		int ch, vs;
		public BackArrayEntry(String _version, String _bk, int _ch, int _vs) {
			version = _version;
			bk = _bk;
			ch = _ch;
			vs = _vs;
		}
	}
	
	/**
	 * Returns true only when the all files access screen has just been opened for the root folder,
	 * so that folder is not used yet; otherwise returns false, whether or not any path was added.
	 * Every path added to folderList here is also in secStgeAryList.
	 */
	public boolean checkStorageAndAddPaths(String folderPath) {
		{
			File tempFile = new File(folderPath, "Android/data/" + getPackageName());
			// Duplicates are detected by exact absolute path string, so the same folder reached
			// through a different path string is added twice.
			if (alreadyInArrayList(tempFile.getAbsolutePath(), secStgeAryList)) {
				debug(BART.class.getName() + " checkStorageAndAddPaths", "Secondary storage " + tempFile.getAbsolutePath() + " already found", Level.INFO);
			} else {
				if (tempFile.exists()) {
					debug(BART.class.getName() + " checkStorageAndAddPaths", "Folder " + tempFile.getAbsolutePath() + " exists", Level.INFO);
					secStgeAryList.add(tempFile.getAbsolutePath());
					debug(BART.class.getName() + " checkStorageAndAddPaths", "Secondary storage " + tempFile.getAbsolutePath() + " added", Level.INFO);
					if (verifyFolder(tempFile)) {
						folderList.add(tempFile.getAbsolutePath());
					}
				}
				else {
					debug(BART.class.getName() + " checkStorageAndAddPaths", "Folder " + tempFile.getAbsolutePath() + " doesn't exist", Level.INFO);
				}
			}
		}
		// On Android 11+ the root folder outside scoped storage is only used with all files access.
		if (Build.VERSION.SDK_INT < 30 || bUsingManageExternalStoragePermission) {
			File tempFile = new File(folderPath, rootFolderName);
			if (alreadyInArrayList(tempFile.getAbsolutePath(), secStgeAryList)) {
				debug(BART.class.getName() + " checkStorageAndAddPaths", "Secondary storage " + tempFile.getAbsolutePath() + " already found", Level.INFO);
			} else {
	            if (bUsingManageExternalStoragePermission && Build.VERSION.SDK_INT >= 30 && checkAllFilesAccess(tempFile)) {
	            	// All files access has just been requested; don't use this folder yet.
	            	return true;
	            }
                // A root folder under the primary external storage directory is accepted even if
                // it does not exist yet, and is put in folderList whether or not verifyFolder
                // passes.
                if (tempFile.exists() || tempFile.getAbsolutePath().startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                    debug(BART.class.getName() + " checkStorageAndAddPaths", "Folder " + tempFile.getAbsolutePath() + " exists", Level.INFO);
                    secStgeAryList.add(tempFile.getAbsolutePath());
                    debug(BART.class.getName() + " checkStorageAndAddPaths", "Secondary storage " + tempFile.getAbsolutePath() + " added", Level.INFO);
                    if (verifyFolder(tempFile) || tempFile.getAbsolutePath().startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                        folderList.add(tempFile.getAbsolutePath());
                    }
                } else {
                    debug(BART.class.getName() + " checkStorageAndAddPaths", "Folder " + tempFile.getAbsolutePath() + " doesn't exist", Level.INFO);
                }
			}
		}
		return false;
	}

	/**
	 * Plain string equality over the list passed in; the parameter hides the static field of the
	 * same name.
	 */
	public boolean alreadyInArrayList(String absolutePath, ArrayList<String> secStgeAryList) {
		for (int i = 0;i < secStgeAryList.size();i++){
			if (secStgeAryList.get(i).equals(absolutePath)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true only when the settings screen was opened. A missing folder, or a request
	 * already made, gives false. A folder whose listing is null or empty, or holds only
	 * subfolders, triggers the request.
	 */
	public boolean checkAllFilesAccess(File tempFile){
		// Ask once for all files access when the existing folder shows no readable files.
		if (!bWeHaveAskedForAllFilesAccess) {
			Log.i(appName, "Folder: " + tempFile.getPath() + ((tempFile.exists()) ? " exists" : " does not exist"));
			if (tempFile.exists()) {
				// listFiles() is called again on each use and may return null when the folder
				// cannot be listed, so every use checks for null.
				Log.i(appName, "Folder: " + tempFile.getPath() + " has " + ((tempFile.listFiles() == null) ? 0 : tempFile.listFiles().length) + " files visible");
				Log.i(appName, "Folder: " + tempFile.getPath() + ((tempFile.canRead()) ? " can read" : " cannot read"));
				boolean foundVisibleFile = false;
				if ((tempFile.listFiles() != null) && (tempFile.listFiles().length != 0)) {
					for (File f: tempFile.listFiles()) {
						if (f.isFile()) {
							foundVisibleFile = true;
							break;
						}
					}
				}
				if ((tempFile.listFiles() == null) || (tempFile.listFiles().length == 0) || !foundVisibleFile) {
					bAskingPermissionForAllFiles = true;
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
					intent.setData(Uri.fromParts("package", getPackageName(), null));

					// Request code 305 is not handled in onRequestPermissionsResult, because this
					// screen returns through onActivityResult.
					startActivityForResult(intent, 305);
					bWeHaveAskedForAllFilesAccess = true;
					//Store values between instances here
					SharedPreferences preferences = getPreferences(MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					// Stored as the string "true", not a boolean, so any reader must compare
					// strings.
					editor.putString("AppAskedForAllFilesAccess", "true");
					editor.commit();
					return true;
				}
			}
		}
		return false;
	}

	public void askPermissionToWriteFile() {
		this.askPermission(200, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	public void askPermissionToReadFile() {
		this.askPermission(100, Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	public boolean havePermission(String permission){
		// Below Android 6.0 permissions are granted at install, so they always count as held.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
				return true;
			}
		} else {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true when the permission is already held. Returns false when a request was started;
	 * the answer arrives later in onRequestPermissionsResult under REQUEST_CODE (100 read, 200
	 * write).
	 */
	public boolean askPermission(int REQUEST_CODE, String permission) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				String[] PERMISSIONS = {permission};
				// The request goes through the most recent activity instance, not necessarily this
				// one.
				BARTActivity.requestPermissions(
						PERMISSIONS,
						REQUEST_CODE
				);
				return false;
			}
		}
		return true;
	}
	
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
	        String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// If request is cancelled, the result arrays are empty.
		if (grantResults.length <= 0) {
			Toast.makeText(getApplicationContext(), "Permission Cancelled!", Toast.LENGTH_SHORT).show();
			return;
		}
	    switch (requestCode) {
	        case 200: {
	            bAskingPermissionToWriteFile = false;
	            // Only one permission is requested per call, so only grantResults[0] is checked.
	            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					bExternalFileWriteAccessGiven = true;
					// When bDontCallFinishOnCreate is false the request came during startup; when
					// true it came from the settings view.
					if (!bDontCallFinishOnCreate) {
						refreshVersions();
					}
	            } else {
	            	bExternalFileWriteAccessGiven = false;
					bMoveDownloadsToPermanentStorageOnSDCard = false;
	            }
		        if (!bDontCallFinishOnCreate) {
					runOnUiThread(this::finishOnCreate);
		        } else {
		        	// currentView 6 must stay paired with SettingView, because this test relies on
		        	// both.
		        	if ((currView != null) && (currView instanceof SettingView) && (currentView == 6)) {
		        		((SettingView) currView).finishRequestWriteAccess();
		        	}
		        }
	            return;
	        }
	        case 100: {
	            bAskingPermissionToReadFile = false;
	            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	            	bExternalFileReadAccessGiven = true;
					if (!bDontCallFinishOnCreate) {
						refreshVersions();
					}
	            } else {
	            	bExternalFileReadAccessGiven = false;
					bMoveDownloadsToPermanentStorageOnSDCard = false;
	            }
	          //Store values between instances here
	          SharedPreferences preferences = getPreferences(MODE_PRIVATE);
	          SharedPreferences.Editor editor = preferences.edit();
	          // Stores the refusal so later launches can see it; true means read access was
	          // refused.
	          editor.putBoolean("RefusedReadExternalStorage", !bExternalFileReadAccessGiven);
	          editor.commit();

	          // Without write access, ask for it once read access is given; otherwise finish creating.
	          if (!havePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
	        	bExternalFileWriteAccessGiven = false;
		        if (bExternalFileReadAccessGiven) {
		        	bAskingPermissionToWriteFile = true;
				    askPermissionToWriteFile();
		        } else {
		        	// This branch runs finishOnCreate even when bDontCallFinishOnCreate is true.
		        	runOnUiThread(this::finishOnCreate);
		        }
	          } else if (!bDontCallFinishOnCreate) {
	        	  runOnUiThread(this::finishOnCreate);
	          }

	            return;
	        }
	        // Codes 300 and 301 assume currView is still a ShareImageView when the answer arrives.
	        case 300: {
	    		if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	    			((ShareImageView) currView).doShare();
	    		}
	    		break;
	    	}
	        case 301: {
	    		if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	    			((ShareImageView) currView).doSave();
	    		}
	    		break;
	    	}
	        default:
	        	break;
	    }
	}
	
	
	
	/**
	 * Runs on the UI thread of the most recent instance. Each main view is redrawn with setVerse
	 * set so its version reloads after the folder rescan.
	 */
	public static void refreshVersions() {
		BART.BARTActivity.runOnUiThread( new Runnable() {
			public void run() {
		    	BART.BARTActivity.getFolders();
		    	if (mainView != null) {
			    	if (mainView.version != null) {
				    	mainView.version.setVersion();
				    	mainView.setVerse = true;
				    	mainView.reDraw();
			    	}
		    	}
		    	
		    	// When bSplitLayout is true, mainViewLower and its version must be non-null.
		    	if (bSplitLayout) {
		    		mainViewLower.version.setVersion();
		    		mainViewLower.setVerse = true;
		    		mainViewLower.reDraw();
		    	}
		    	// The title bar shows the version of whichever view was touched last.
		    	if (bLastTouchedMain)
		    		titleBar.setVersionSelectButton(mainView.version.version);
	    		else
	    			titleBar.setVersionSelectButton(mainViewLower.version.version);
		    	BARTActivity.setUpMainDrawer();
			}
		});
	}

	@Override
	public void onBackPressed() {
        // The back button is ignored.
    }
	
}
