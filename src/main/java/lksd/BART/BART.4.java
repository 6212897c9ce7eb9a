package lksd.BART;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.documentfile.provider.DocumentFile;

import com.canhub.cropper.CropImage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BART extends Activity {
    public static BART BARTActivity;
    public static String appName;
    public static boolean bDontCallFinishOnCreate;
    public static boolean bMoveDownloadsToPermanentStorageOnSDCard;
    public static TextBorder borderLayout;
    public static TextBorder borderLayoutLower;
    public static MainView mainView;
    public static MainView mainViewLower;
    public static LinearLayout mainViewWithNavigation;
    public static NavigationBar navigationBar;
    public static PlayerBar playerBar;
    public static boolean requestingUpdate;
    public static File root;
    public static SplitPaneLayout splitLayout;
    public static LinearLayout splitLayoutContainer;
    public static TitleBar titleBar;
    public static int viewHeight;
    public static int viewWidth;
    public static ArrayList<String> secStgeAryList = new ArrayList<>();
    public static boolean bAskingPermissionForAllFiles = false;
    public static boolean bFullScreen = false;
    public static boolean bDisplayNavigation = false;
    public static boolean bDisplayPlayer = false;
    public static boolean bPlayerBarIsBeingDisplayed = false;
    public static float mDisplayDensity = 1.0F;
    public static String[] versionName = new String[0];
    public static boolean bSplitLayout = true;
    public static boolean bLastTouchedMain = true;
    public static int splitterSize = 8;
    public static float splitPercent = 0.5F;
    public static Map<Integer, Boolean> wordHiliteMap = new HashMap<>();
    public static Map<String, ArrayList> tagList = new HashMap<>();
    public static String currentList = "";
    /**
     * Matches "Gal 3:16" or "Gal 3:16-18". The book name must be exactly three characters. With
     * repeated range groups, group 4 keeps only the last one.
     */
    public static Pattern refPattern = Pattern.compile("^(...) ([0-9][0-9]*):([0-9][0-9]*)(-[0-9][0-9]*)*$");
    public String rootFolderName;
    public View currView = null;

	 void copyList( String s)
	{
		BART.debug("Copying list " + currentList + " to " + s);
		
		ArrayList<String> list = new ArrayList<String>();
		
		// The entries are copied into a new list, so later edits to either list do not affect the
		// other. An existing list named s is replaced.
		list.addAll(tagList.get(currentList));

		tagList.put(s, list);

		currentList = s;
		titleBar.setListSelection();

		WriteOptions();

		writeVerseList(currentList);

		setVerseListDrawer();
	}


	 public void removeList()
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BARTActivity);
        alertDialogBuilder.setTitle(("History".equals(currentList)?"Clear":"Delete") + " list " + currentList);
        alertDialogBuilder.setMessage("Are you sure you want to " + 
            ("History".equals(currentList)?"clear":"delete") + " list " + currentList + "?");
        alertDialogBuilder.setPositiveButton("YES", (dialog, which) -> {
     
        	// History is only emptied and never removed, so it always stays in tagList.
        	if( "History".equals(currentList))
        	{
        		tagList.get("History").clear();
        		
        		writeVerseList(currentList);
        	} else {

        	BART.debug("Removing list " + currentList );

        	tagList.remove(currentList);

    		// Search hits are tied to word highlighting, so removing the Search list also drops
    		// the highlights.
    		if("Search".equals(currentList) && wordHiliteMap != null && wordHiliteMap.size() > 0 )
    		{
    			wordHiliteMap.clear();
    		}

        	writeVerseList(currentList);
        	// The first key of a HashMap is in no defined order, so which list becomes current is
        	// not fixed. This needs at least one list left in tagList.
        	currentList = tagList.keySet().toArray()[0].toString();

			titleBar.setListSelection();
			WriteOptions();
        	
			BART.debug("Setting currentList to " + currentList );

        	}

        	setVerseListDrawer();

            dialog.dismiss();
        });
        
        alertDialogBuilder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
        
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        // Must follow show(), because an AlertDialog creates its buttons only when shown, and
        // getButton returns null before that.
        setDialogButtonLayout(alertDialog);
	}

    public static void setDialogButtonLayout(AlertDialog alertDialog) {
        // Stretch the button bar across the dialog, right aligned
        LinearLayout.LayoutParams positiveButtonLL = new LinearLayout.LayoutParams(
        	    ViewGroup.LayoutParams.MATCH_PARENT,
        	    ViewGroup.LayoutParams.WRAP_CONTENT);
        positiveButtonLL.weight = 1;
        positiveButtonLL.gravity = Gravity.RIGHT;
        Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        LinearLayout layoutParent = (LinearLayout) btnPositive.getParent();
        layoutParent.setLayoutParams(positiveButtonLL);
    }

	 void sortList() 
	{
		BART.debug("Sorting list " + currentList );

		ArrayList<String> list = tagList.get(currentList);

		Collections.sort(list, (v1, v2) -> {

			// will be like Gal 3:16

			Matcher mat = refPattern.matcher(v1);
			if( mat.find())
			{
				String bookName;
				int chpter;
				int endChpter;

				bookName = mat.group(1);
				chpter = Integer.parseInt(mat.group(2));
				// The range end without its '-' is used when present, otherwise the start. So "Gal
				// 3:16-18" gives 18 and "Gal 3:16" gives 16.
				endChpter = (mat.group(4) != null && !"".equals(mat.group(4)))?Integer.parseInt(mat.group(4).substring(1)): Integer.parseInt((mat.group(3)));

				mat = refPattern.matcher(v2);
				if( mat.find())
				{
					String bookName2;
					int chpter2;
					int endChpter2;

					bookName2 = mat.group(1);
					chpter2 = Integer.parseInt(mat.group(2));
					endChpter2 = (mat.group(4) != null && !"".equals(mat.group(4)))?Integer.parseInt(mat.group(4).substring(1)): Integer.parseInt((mat.group(3)));

					int absBookIndex = BARTData.getAbsBookNameInx(bookName);
					int absBookIndex2 = BARTData.getAbsBookNameInx(bookName2);

					// Books compare by their absolute index, but only when both are known. An
					// unknown book falls through to comparing the numbers.
					if( absBookIndex >= 0 && absBookIndex2 >= 0 && absBookIndex != absBookIndex2 )
						return Integer.compare(absBookIndex, absBookIndex2);

					if( chpter != chpter2 )
						return Integer.compare(chpter, chpter2);
					
					return Integer.compare(endChpter, endChpter2); 					
				}

				// A reference that does not match compares equal to anything and is only logged.
				BART.debug(BART.class.getName() + " sortList", "Error: invalid reference " + v2, Level.SEVERE);
				return 0;

			}

			BART.debug(BART.class.getName() + " sortList", "Error: invalid reference " + v1, Level.SEVERE);
			return 0;
		});
		
		tagList.put(currentList, list);
		writeVerseList(currentList);

		msg(currentList + " list sorted. " + list.size() + " entries");
	}


	void createHighlightVerseList() 
	{
		
		MainView mv = bLastTouchedMain?mainView:mainViewLower;
		File highlightFile;
		BufferedReader brHighlighter = null;
		BufferedReader brVerse = null;
		// The same list object is put in tagList before it is filled, so later additions show in
		// the stored list. Writing it first replaces any earlier Highlights list, even when no
		// highlighter file exists.
		ArrayList<String> list = new ArrayList<>();

		tagList.put("Highlights", list);

		writeVerseList("Highlights");

		// A highlighter file under root takes priority over one in the version's own folder.
		highlightFile = new File( root, mv.version.version + "Highlighter");
		if( !highlightFile.exists() )
		{
			highlightFile = new File( mv.version.versionRoot, mv.version.version + "Highlighter");
		}

		if( highlightFile.exists() )
		{
			try {
				int highlightValue = 0;
				int lastHilightValue = 0;
				int vrsStart = 0;
				int vrsOffset = 0;
				int vrsSeg = 0;
				int vrsBook = 0;
				int vrsChp = 0;
				long wordinx = 0;
				// ISO-8859-1 maps each byte to one char in the range 0-255, so read() returns raw
				// byte values, and -1 only at end of file.
				brHighlighter = new BufferedReader(new InputStreamReader(new FileInputStream(highlightFile), "ISO-8859-1"));
				brVerse = new BufferedReader(new InputStreamReader(new FileInputStream(new File( mv.version.versionRoot, mv.version.version + "Verse")), "ISO-8859-1"));
 
				// The verse file gives the word offsets at which each verse starts and ends
				vrsStart = readInt(brVerse);

				// The new verse format stores segment, chapter and verse fields as 2-byte values;
				// the old format uses single bytes. Each record has a fourth field that is
				// skipped, followed by the 4-byte end offset.
				if( mv.version.bNewVerseFormat )
				{
					vrsSeg = readShort(brVerse);
					vrsBook = readShort(brVerse);
					vrsChp = readShort(brVerse);
					readShort(brVerse);
				}
				else
				{
					vrsSeg = brVerse.read() & 0xff;
					vrsBook = brVerse.read() & 0xff;
					vrsChp = brVerse.read() & 0xff;
					brVerse.read(); 
				}

				vrsOffset = readInt(brVerse);
				
				// The highlighter file holds one value per word, so wordinx is the word offset.
				// Only a change of value is handled, so a run of equally highlighted words costs
				// one verse lookup.
				for (wordinx = 0; ; wordinx++)
				{
					highlightValue = brHighlighter.read();

					if(highlightValue == lastHilightValue)
					{
						continue;
					}

					debug("createHighlightVerseList: finding verse containing word " + wordinx);

					// Moves forward through verse records until the current word lies before the
					// end offset of the current verse. Both files are read forward only, so
					// wordinx must never go back.
					while (wordinx >= vrsOffset)
					{
						if( mv.version.bNewVerseFormat )
						{
							vrsSeg = readShort(brVerse);
							vrsBook = readShort(brVerse);
							vrsChp = readShort(brVerse);
							readShort(brVerse);
						}
						else
						{
							vrsSeg = brVerse.read() & 0xff;
							vrsBook = brVerse.read() & 0xff;
							vrsChp = brVerse.read() & 0xff;
							brVerse.read(); 
						}

						int verseEnd = readInt(brVerse);
						
						// A negative end offset means the verse file is exhausted. The list is
						// saved and selected here the same way as at normal completion.
						if( verseEnd < 0)
						{
							brHighlighter.close();
							brVerse.close();

							writeVerseList("Highlights");

							msg("Hightlight verse list created. " + list.size() + " entries");

							currentList = "Highlights";

							titleBar.setListSelection();
							return;
						}

						vrsStart = vrsOffset;
						vrsOffset = verseEnd;
					}

					// vrsSeg is 1-based into book unless the version is a single book. The label
					// has the form "Gal 3:16", the shape refPattern expects, so sortList can order
					// these entries.
					String currentHighlightedVerse = (mv.version.bBook?
							mv.version.book[0]:mv.version.book[vrsSeg - 1]) + 
							" " + vrsBook + ":" + vrsChp;
					
					// The word number is 1-based within the verse. For example, wordinx 105 in a
					// verse starting at 100 prints word 6.
					debug("createHighlightVerseList: change in highlight at word " + (wordinx - vrsStart + 1) + " of " + currentHighlightedVerse + " now " + highlightValue);
					
					if( highlightValue > 0 )
					{
						debug("createHighlightVerseList: adding verse " + currentHighlightedVerse);

						if( !list.contains(currentHighlightedVerse))
						{
							list.add(currentHighlightedVerse);
						}
					}
					
					lastHilightValue = highlightValue;
					
					// read() returns -1 at end of file. That value differs from the last one, so
					// it is still run through the verse lookup once before the loop stops.
					if( highlightValue < 0)
					{
						break;
					}
				}

				brHighlighter.close();
				brVerse.close();

			} catch (UnsupportedEncodingException e) {
				BART.debug("createHighlightVerseList", "Error: UnsupportedEncodingException - " + e, Level.SEVERE);
			} catch (FileNotFoundException e) {
				BART.debug("createHighlightVerseList", "Error: FileNotFoundException - " + e, Level.SEVERE);
			} catch (IOException e) {
				BART.debug("createHighlightVerseList", "Error: IOException - " + e, Level.SEVERE);
			}
		}
		
		writeVerseList("Highlights");

		msg("Hightlight verse list created. " + list.size() + " entries");

		currentList = "Highlights";

		titleBar.setListSelection();
	}

	/**
	 * Reads a 4-byte big-endian int, one byte per char, which holds because the stream is decoded
	 * as ISO-8859-1. For example, bytes 00 00 01 2C give 300. The first byte is not masked, so at
	 * end of stream its -1 sets the top bits and the result is negative; callers use that as the
	 * end marker.
	 */
	int readInt( BufferedReader brVerse )
	{
		int result = 0;

		try {
			result = (brVerse.read() << 24 ) |
				((brVerse.read() & 0xff) << 16 ) |
				((brVerse.read() & 0xff) << 8 ) |
				brVerse.read() & 0xff;
		} catch (IOException e) {
			BART.debug("createHighlightVerseList", "Error: IOException - " + e, Level.SEVERE);
		}

		return result;
	}
	/**
	 * Reads a 2-byte big-endian value, for example bytes 01 02 give 258. Both bytes are masked, so
	 * the result is never negative and end of stream yields 65535 rather than -1.
	 */
	int readShort( BufferedReader brVerse )
	{
		int result = 0;

		try {
			result = 
				((brVerse.read() & 0xff) << 8 ) |
				brVerse.read() & 0xff;
		} catch (IOException e) {
			BART.debug("createHighlightVerseList", "Error: IOException - " + e, Level.SEVERE);
		}

		return result;
	}

	void  createNotesVerseList() 
	{		
		ArrayList<String> list= new ArrayList<>();

		tagList.put("Notes", list);

		writeVerseList("Notes");
		
		Notes.CreateList(list);

		writeVerseList("Notes");

		msg("Notes verse list created. " + list.size() + " entries");

		currentList = "Notes";

		titleBar.setListSelection();
	}

   String[] getFullVersionList()
    {
    	String [] result = new String [versionName.length];
    	
    	// Group 9, a space followed by a description, is required. So a matching line always
    	// yields a suffix. For example, "ABC" with description "Some title" becomes "ABC - Some
    	// title".
    	Pattern verPtrn = Pattern.compile("^(...) " + "([0-9]+)/([0-9]+)/([0-9]+) ([0-9]+):([0-9]+) ([0-9]+)( [0-9]+\\.[0-9]+\\.[0-9]+)?(\\ .*)$");

    	for (int i = 0; i < versionName.length; i++ )
    	{
    		File versionfile = getVersionFolder(versionName[i] + "Version.txt");
    		
    		if( versionfile != null)
    		{
    			File vf = new File( versionfile, versionName[i] + "Version.txt");

    			if( vf.exists() )
    			{

    				try {
    					InputStream verIs = new FileInputStream( vf);
    					BufferedReader version = new BufferedReader(new InputStreamReader(verIs));

    					String buffer = version.readLine();

    					// An empty version file, or a read error, leaves this entry null.
    					if (buffer != null )
    					{
    						Matcher mat = verPtrn.matcher (buffer);
    						if( mat.find())
    						{
    							if( mat.group(9) != null)
    							{
    								result[i] = versionName[i] + " -" + mat.group(9);
    							}
    							else
    							{
    								result[i] = versionName[i];
    							}
    						}
    						else
    						{
    							result[i] = versionName[i];
    						}
    					}
    				} catch (IOException e) {
    					BART.debug(BART.class.getName() + " getFullVersionList", "IOException: in getFullVersionList() " + e.getMessage(), Level.SEVERE);
    				}
    			}
    			else
    			{
    				BART.debug(BART.class.getName() + " getFullVersionList", "Cannot find version file " + versionName[i], Level.SEVERE);
    				result[i] = versionName[i];
    			}
    		}
    		else
    		{
    			BART.debug(BART.class.getName() + " getFullVersionList", "Cannot find root folder for " + versionName[i], Level.SEVERE);
    			result[i] = versionName[i];
    		}
    	}

    	return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        Uri treeUri;

        switch (requestCode) {
            // returned from the update request
            case 2:
                requestingUpdate = false;
                displayTutorialIfFirstTime();
                break;

            // save the shared image
            case 302: {
                if (resultCode == Activity.RESULT_OK && resultData != null) {
                    treeUri = resultData.getData();

                    ShareImageView tempView = (ShareImageView) currView;
                    tempView.doSaveImage(treeUri);
                }
                break;
            }

            // cropped background image
            case 203: {
                CropImage.ActivityResult result = CropImage.INSTANCE.getActivityResult(resultData);
                if (resultCode == Activity.RESULT_OK) {

                    treeUri = result.getUriContent();

                    ShareImageView tempView = (ShareImageView) currView;
                    tempView.setBackgroundImage(treeUri);
                }
                else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    // crop error: the background is left unchanged
                }
				else if (resultCode == Activity.RESULT_CANCELED) {

					// Cancelling the crop clears the background image, whereas a crop error leaves
					// it as it was.
					ShareImageView tempView = (ShareImageView) currView;
					tempView.setBackgroundImage(null);

                }

                break;
            }

            // chosen directory
            case 42:
                if( Build.VERSION.SDK_INT >= 19 &&
                        resultCode == Activity.RESULT_OK) {

                    // Taking a persistable grant keeps access to the tree after the app restarts.
                    getContentResolver().takePersistableUriPermission(resultData.getData(),
                            Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION );

                    debug("onActivityResult", "Returned treeUri " + resultData.getData().getPath(), Level.INFO);

                }
                break;

            // chosen folder on external storage
            case 25: {

                // Check that the response is a good one
                if (Build.VERSION.SDK_INT >= 19 && resultCode == Activity.RESULT_OK) {

                    Boolean bResult = true;
                    DocumentFile treeDoc;

                    getContentResolver().takePersistableUriPermission(resultData.getData(),
                            Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION );

                    treeUri = resultData.getData();

                    if( !isExternalStorageDocument(treeUri) )
                    {
                        debug("onActivityResult", "Authority: " + treeUri.getAuthority(), Level.INFO);
                    }

                    treeDoc = DocumentFile.fromTreeUri(this, treeUri);

                    debug("onActivityResult", "Picked folder path: " + treeDoc.getUri().getPath(), Level.INFO);

                    // A path ending in ":" plus the folder name means the user picked the root
                    // folder itself, so nothing is created.
                    if( treeDoc.getUri().getPath().endsWith(":" + rootFolderName) )
                    {
                        alert("Settings", "Folder " + rootFolderName + " selected");
                        debug("onActivityResult", "Folder " + rootFolderName + " already exists", Level.INFO);
                    }
                    else
                    {
                        DocumentFile rootDoc = treeDoc.findFile(rootFolderName);

                        if( rootDoc == null )
                        {
                            treeDoc = treeDoc.createDirectory(rootFolderName);

                            if( treeDoc == null )
                            {
                                alert("Settings", "Failed to create folder " + rootFolderName);
                                debug("onActivityResult", "Failed to create folder " + rootFolderName, Level.INFO);
                                bResult = false;
                            }
                            else
                            {
                                alert("Settings", "Folder " + rootFolderName + " created");
                                debug("onActivityResult", "Folder " + rootFolderName + " created", Level.INFO);
                            }
                        }
                        else
                        {
                            debug("onActivityResult", "Folder " + rootFolderName + " already exists", Level.INFO);
                            treeDoc = rootDoc;
                        }
                    }

                    if( bResult )
                    {
                        int secStgeCount = secStgeAryList.size();

                        // Refreshes secStgeAryList before the test file is searched for. The size
                        // comparison only logs.
                        getFolders();

                        if( secStgeAryList.size() > secStgeCount )
                        {
                            debug("onActivityResult", "New path on secondary stage", Level.INFO);
                        }

                        // Write a test file to check that the folder is also reachable as a file path
                        DocumentFile testDoc = treeDoc.createFile("text/plain", "ATest");

                        if( testDoc == null )
                        {
                            debug("onActivityResult", "Failed to create folder " + rootFolderName, Level.INFO);
                            VersionFileManagement.releaseAllPersistedPermissions("onActivityResult");
                            bMoveDownloadsToPermanentStorageOnSDCard = false;
                            return;
                        }

                        debug("onActivityResult", "File path: " + testDoc.getUri().getPath(), Level.INFO);

                        try {
                            OutputStream stream = getContentResolver().openOutputStream(testDoc.getUri());
                            stream.write("A long time ago...".getBytes());
                            stream.close();
                        } catch (Exception e) {
                            debug("onActivityResult", "Exception writing to folder: " + e.toString(), Level.INFO);
                            VersionFileManagement.releaseAllPersistedPermissions("onActivityResult");
                            bMoveDownloadsToPermanentStorageOnSDCard = false;
                            return;
                        }

                        boolean bFoundTestFile = false;

                        for( String path : secStgeAryList )
                        {
                            // The lookup uses ATest.txt, the name the file gets on disk once the
                            // text/plain extension is added.
                            if( new File(path, "ATest.txt").exists() )
                            {
                                debug("onActivityResult", "Found ATest file at " + path, Level.INFO);
                                bFoundTestFile = true;
                                break;
                            }
                        }

                        if( bFoundTestFile )
                        {
                            bMoveDownloadsToPermanentStorageOnSDCard = true;
                        }
                        else
                        {
                            VersionFileManagement.releaseAllPersistedPermissions("onActivityResult");
                            debug("onActivityResult", "Did not find ATest file", Level.INFO);
                            alert("Settings", "Failed to assign folder");
                            bMoveDownloadsToPermanentStorageOnSDCard = false;
                        }

                        if( !testDoc.delete() )
                        {
                            debug("onActivityResult", "Failed to delete ATest file", Level.INFO);
                            alert("Settings", "Failed to delete ATest.txt file");
                        }

                        // The task waiting on this folder runs even when the test file was not
                        // found.
                        if( VersionFileManagement.pendingTask != null )
                        {
                            VersionFileManagement.pendingTask.doTaskAfterPermission();
                        }
                        return;
                    }

                    debug("onActivityResult", "Failed to create folder " + rootFolderName, Level.INFO);
                    VersionFileManagement.releaseAllPersistedPermissions("onActivityResult");
                    // When the folder could not be made, the waiting task is dropped so that it
                    // never runs.
                    VersionFileManagement.pendingTask = null;
                }
                break;
            }

            // opened document tree
			case 304:

				if( resultCode == Activity.RESULT_OK &&
						resultData != null) {

					treeUri = resultData.getData();

					alert("Open Document Tree", "Managed to open document tree " + treeUri.getPath());

					ActivityCompat.requestPermissions(this,
							new String[]{
									Manifest.permission.READ_EXTERNAL_STORAGE,
									Manifest.permission.MANAGE_EXTERNAL_STORAGE},
							1);

					File[] treeFiles = new File(treeUri.getEncodedPath()).listFiles();
					if( treeFiles != null ) {
						for( File f : treeFiles) {
							Log.i(appName, "File: " + f.getPath());
						}
					}

					File[] bartFiles = new File("/storage/emulated/0/BART").listFiles();
					if( bartFiles != null ) {
						for( File f : bartFiles) {
							Log.i(appName, "File: " + f.getPath());
						}
					}

				}
				// fall through

            // returned from asking for access to all files
			case 305:
				bAskingPermissionForAllFiles = false;

				// When start-up has already finished, only the folder list is rebuilt. Otherwise
				// the rest of onCreate runs on the UI thread.
				if (bDontCallFinishOnCreate) {
					getFolders();
				}
				else {
					runOnUiThread(() -> finishOnCreate());
				}
				break;
        }
    }

	public static boolean isExternalStorageDocument(Uri uri) {
		return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}

    public void SetMainViewWithToolBars() {

		BART.debug(BART.class.getName() + " SetMainViewWithToolBars()", "Calling SetMainViewWithToolBars", Level.INFO);

		// Passing FLAG_FULLSCREEN as the mask makes a value of 0 clear the flag, so one call both
		// sets and clears it.
		getWindow().setFlags(bFullScreen?WindowManager.LayoutParams.FLAG_FULLSCREEN:0, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		if (Build.VERSION.SDK_INT >= 19) {
			if (bFullScreen) {
				getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			} else {
				getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_VISIBLE
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
		}

		final Display display = getWindowManager().getDefaultDisplay();

		viewWidth = display.getWidth();
		viewHeight = display.getHeight();

		// The layout is rebuilt from scratch on every call, so repeated calls do not add views
		// twice. The order is title bar, optional navigation, text, then player.
		mainViewWithNavigation.removeAllViews();
		mainViewWithNavigation.addView(titleBar);

		if( bDisplayNavigation )
		{
			mainViewWithNavigation.addView(navigationBar);
		}


		LinearLayout.LayoutParams paramLL = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 100);
		borderLayout.setLayoutParams(paramLL);

		LinearLayout.LayoutParams paramLLNow = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 100);
		borderLayoutLower.setLayoutParams(paramLLNow);

		splitLayout.removeAllViews();
		if( bSplitLayout )
		{
			// Landscape places the two panes side by side, and portrait stacks them.
			splitLayout.setOrientation( (viewWidth > viewHeight)?LinearLayout.HORIZONTAL:LinearLayout.VERTICAL );

			// Both panes share the same params with weight 100, so they start equal before the
			// splitter position is applied.
			splitLayout.addView(borderLayout, paramLLNow);
			splitLayout.addView(borderLayoutLower, paramLLNow);

			splitLayoutContainer.removeAllViews();
			splitLayoutContainer.addView(splitLayout);

			mainViewWithNavigation.addView(splitLayoutContainer);

			BART.debug(BART.class.getName() + " SetMainViewWithToolBars()", "Calling setSplitterSize - SplitPercent=" + splitPercent, Level.INFO);

			// splitterSize is in dp. For example, 8 at density 2.0 gives a 16 px splitter.
			splitLayout.setSplitterSize((int)(splitterSize * mDisplayDensity));

			BART.debug(BART.class.getName() + " SetMainViewWithToolBars()", "Calling setSplitterPositionPercent - SplitPercent=" + splitPercent, Level.INFO);

			splitLayout.setSplitterPositionPercent(splitPercent);
		}
		else
			mainViewWithNavigation.addView(borderLayout);

		// The player bar is shown only if a visible version has audio. The lower view counts only
		// when the layout is split.
		if( bDisplayPlayer && (mainView.version.bVersionHasAudio || (bSplitLayout && mainViewLower.version.bVersionHasAudio)))
		{
			mainViewWithNavigation.addView(playerBar);
			bPlayerBarIsBeingDisplayed = true;
		}
		else
		{
			bPlayerBarIsBeingDisplayed = false;
		}

		BART.debug(BART.class.getName() + " SetMainViewWithToolBars()", "Exiting SetMainViewWithToolBars", Level.INFO);

	   }  	

}
