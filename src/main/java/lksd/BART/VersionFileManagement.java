/*
 * Shows downloaded versions as an expandable list and moves or deletes a version's files, meaning
 * every entry whose name starts with the version name. A short click on a child asks to move that
 * version into the folder named by rootFolderName. The move either renames or copies through File
 * when that folder is writable, or goes through a Storage Access Framework tree URI, usually in a
 * MoveFiles background task. A long click asks to delete the version instead. getTreeUri supplies
 * the persisted tree URI; when none exists it opens a prompt for the folder picker, and the caller
 * parks its work in pendingTask so TaskAfterPermissionGranted can replay it. Static fields carry
 * srcFolder, treeUri and bUpdateList from the entry points to doMove and MoveFiles, so they must
 * be set before doMove runs.
 */
package lksd.BART;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

/**
 * An ExpandableListView that becomes the activity's whole content view when constructed; the
 * static members let callers move versions without an instance, but refreshing the list uses the
 * last constructed instance.
 */
public class VersionFileManagement extends ExpandableListView 
{
	/**
	 * Last constructed list; moveVersionToSDCard and MoveFiles.onPostExecute install a fresh
	 * adapter on it when bUpdateList is set.
	 */
	static VersionFileManagement versionFileMan;
	/**
	 * Data behind the list rows; it is replaced with a new VersionFile whenever the list is
	 * rebuilt after a move.
	 */
	static VersionFile versionFile;
	/**
	 * Tree URI from the latest getTreeUri call; doMove opens its destination folder from it, so it
	 * must be non-null before doMove runs.
	 */
	static Uri treeUri;
	/**
	 * Whether a finished move rebuilds the list; only moveVersionToSDCard writes it, so a delete
	 * run through MoveFiles uses whatever value the last move left.
	 */
	static boolean bUpdateList;
	/**
	 * Source folder of the current move, read by doMove when it copies files out.
	 */
	static File srcFolder;
	/**
	 * Work waiting for an SD card folder grant, or null when nothing waits; doTaskAfterPermission
	 * clears it after running.
	 */
	static TaskAfterPermissionGranted pendingTask;

	public VersionFileManagement(Context context) 
	{
		super(context);

		// Stored before the adapter is set so that static methods can later swap the adapter on
		// this instance.
		versionFileMan = this;
		
	    versionFile = new VersionFile();
		
		setAdapter(new ExpandableVersionFileListAdapter( context));

		setGroupIndicatorToRight();

		setOnChildClickListener( new OnChildClickListener()
		{
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,	int groupPosition, int childPosition, long id) 
			{
				// Returning false leaves the click unconsumed; the move dialog is opened either
				// way.
				onChildShortClick( parent, v, groupPosition, childPosition);
				return false;
			}

		});
		
		setOnGroupClickListener( new OnGroupClickListener()
		{
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) 
			{
				// False lets the list expand or collapse the group as usual.
				return false;
			}
			
		});
		
		setOnItemLongClickListener( new OnItemLongClickListener() 
		{
			@Override
			public boolean onItemLongClick( AdapterView<?> parent, View view, int position, long id) 
			{
				final ExpandableListView parentLong = (ExpandableListView)parent;
				
	            // The listener gets a flat row index; converting it to a packed position tells
	            // group rows from child rows and yields both indices.
	            long pos = parentLong.getExpandableListPosition(position);
	            final int itemType = getPackedPositionType(pos);

	            final int groupPosition = getPackedPositionGroup(pos);

                final int childPosition = getPackedPositionChild(pos);
	            
                if (itemType == ExpandableListView.PACKED_POSITION_TYPE_GROUP)
	            {
	            	BART.alert( "Version Management", "Long-click each version or book to delete.");
	            }
	            else if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) 
	            {
	            	onChildLongClick( parentLong, view, groupPosition, childPosition);
	            } 

	            // Returning true consumes the long press, so the short-click move dialog does not
	            // open as well.
	            return true;
			}
		});
		
		setBackgroundColor( Theme.colorBackground);
		
		BART.msg( "Click an item below to move it to long-term storage on your SD Card.");
		
		// Constructing this view replaces whatever the activity was showing.
		BART.BARTActivity.setContentView( this);
	}
	
	/**
	 * Asks for confirmation and then deletes the version's files from the group's folder. On YES
	 * the row is removed whether the delete ran at once, was parked in pendingTask or was started
	 * in the background.
	 */
	private void onChildLongClick( ExpandableListView parent, View view, final int groupPosition, final int childPosition)
	{
		final String versionName = versionFile.getChild( groupPosition, childPosition).book;
		
		AlertDialog.Builder builder = new AlertDialog.Builder( BART.BARTActivity);
		builder.setTitle( "Delete Version Files");

		builder.setMessage( "Are you sure you would like to delete files for version "+ versionName +"?");
		
		final ExpandableListView parentLong = parent;
		
		final View viewLong = view;
		
		builder.setPositiveButton( 
			    "YES", new DialogInterface.OnClickListener() 
			    {
			        public void onClick( DialogInterface dialog, int id) 
			        {
		                BART.debug( "VersionFileManagement", "onChildClick " + groupPosition + " " + childPosition, Level.INFO);
		             
		         		VersionFile.ChildEntry child = versionFile.getChild( groupPosition, childPosition);

		         		VersionFile.GroupEntry group = versionFile.getGroup( groupPosition);
		        		// The group's folder holds that version's files, so it is the folder
		        		// handed to deleteVersion.
		        		File srcFolder = group.file;
		        		
		        		// show highlighting for user feedback
		        		viewLong.setBackgroundColor( Color.BLUE);
		        		
		        		deleteVersion( srcFolder, versionName);
		        				        				    
			    		// remove this version from list
			    		group.childList.remove( childPosition);
			    		// Keeps the group's size total equal to the sizes of the child rows that
			    		// remain.
			    		group.size -= child.size;
			    		
			    		parentLong.invalidateViews();
			    		// Collapsing and re-expanding the group makes it redraw its shorter child
			    		// list.
			    		parentLong.collapseGroup( groupPosition);
			    		parentLong.expandGroup( groupPosition);

			            dialog.dismiss();
			        }
			    }
			);

		builder.setNegativeButton( 
						"NO", new DialogInterface.OnClickListener() 
						{
							public void onClick( DialogInterface dialog, int whichButton) 
							{
								// Canceled
								dialog.dismiss();
							}
						}
					);

		AlertDialog alert = builder.create();
			 
		alert.show();
		BART.setDialogButtonLayout( alert);
	}
	
	/**
	 * Deletes every entry in srcFolder whose name starts with versionName; for version "AB" that
	 * matches "AB1" and "ABSound". The Sound folder is emptied first because File.delete cannot
	 * remove a non-empty directory. When the folder is not writable on API 19 and later, matching
	 * files in the SD card tree are deleted through MoveFiles instead, or the request waits in
	 * pendingTask until a tree URI exists.
	 */
	public static void deleteVersion( File srcFolder, String versionName)
	{
		// If not writable then might be in private Android storage area
		if (!srcFolder.canWrite())
		{
			if (Build.VERSION.SDK_INT < 19) // Kitkat = 4.4
			{
				BART.alert( "Delete Version", "I do not have permission to modify folder "+ srcFolder.getAbsolutePath() +
					". Try using a file manager to move these files.");
				return;
			}
			else
			{
				// The folder path only appears in alert text; the URI returned is whatever
				// persisted grant getTreeUri finds.
				treeUri = getTreeUri( srcFolder.getAbsolutePath(), "Delete Version", null);
				
				if (treeUri == null)
				{
					// wait for permission and then do the task
					pendingTask = new TaskAfterPermissionGranted( "deleteVersion", srcFolder, versionName, true);
					return;
				}
				else
				{
					// The "delete" task makes doMove remove matching files in the tree's root
					// folder and skip the copy pass.
					new MoveFiles().execute( new String[] {versionName, "delete"});
					return;
				}
			}
		}

		File srcFiles[] = srcFolder.listFiles();
		
		for (int j = 0; j < srcFiles.length; j++) 
		{
			if (srcFiles[j].getName().startsWith( versionName))
			{
				// empty the sound folder before removing it
				if (srcFiles[j].isDirectory() && srcFiles[j].getName().equals( versionName + "Sound"))
				{
					File soundFolder = new File(srcFiles[j].getAbsolutePath());
					File soundFiles[] = soundFolder.listFiles();
	
					for (int n = 0; n < soundFiles.length; n++) 
					{
						soundFiles[n].delete(); 
						
						// The result of delete is ignored; whether the file still exists decides
						// the alert, one per failed file.
						if (soundFiles[n].exists())
						{
							BART.alert( "Delete Version", "Delete of "+ soundFiles[n].getAbsolutePath() +" failed.");								
						}
					}
				}
				
				// Runs for plain files and for the emptied Sound folder alike; any other matching
				// directory that still holds files stays in place and is reported.
				srcFiles[j].delete(); 
				
				if (srcFiles[j].exists())
				{
					BART.alert( "Delete Version", "Delete of "+ srcFiles[j].getAbsolutePath() +" failed.");								
				}
			}
		}
	}
	

	
	/**
	 * Offers to move the clicked version out of its group's folder only when that folder's path
	 * equals a writable entry of BART.folderList; otherwise it alerts that the files are already
	 * in permanent storage and stops.
	 */
	private void onChildShortClick( final ExpandableListView parent, View view, final int groupPosition, final int childPosition)
	{
		File srcFolder = versionFile.getGroup( groupPosition).file;
		
		// if file is already on SD Card then return
		boolean bSDCard = false;
		// Paths are compared exactly, so a subfolder of a listed folder does not count as a match.
		Iterator<String> iter = BART.folderList.iterator();
		while (iter.hasNext())
        {
        	String path = iter.next();
        	if (srcFolder.getAbsolutePath().equals( path))
        	{
        		if (new File( path).canWrite())
        		{
        			bSDCard = true;
        			break;
        		}
        	}
        }
		
		if (!bSDCard)
		{
			BART.alert( "Version File Management", "Files are already in the permanent folder on the SD Card.");
			return;
		}
		
		final VersionFile.ChildEntry child = versionFile.getChild( groupPosition, childPosition);
		final String versionName = child.book;
		
		AlertDialog.Builder builder = new AlertDialog.Builder( BART.BARTActivity);
		builder.setTitle( "Move Files to the SD Card");

		builder.setMessage( "Are you sure you would like to move the "+ versionName +
				" files to permanent storage on the SD card?");
		
		final ExpandableListView parentLong = parent;
		
		builder.setPositiveButton( 
			    "YES", new DialogInterface.OnClickListener() 
			    {
			        public void onClick( DialogInterface dialog, int id) 
			        {
		                BART.debug( "VersionFileManagement", "onChildClick " + groupPosition + " " + childPosition, Level.INFO);
		             
		        		VersionFile.GroupEntry group = versionFile.getGroup( groupPosition);
		        		// An unwritable source only gets an alert here; unlike deleteVersion, no
		        		// tree URI route is tried.
		        		File srcFolder = group.file;
		        		
		        		// If not writable then might be in private Android storage area
		        		if (!srcFolder.canWrite())
		        		{
	        				BART.alert( "Version File Management", "I do not have permission to modify folder "+ 
	        						srcFolder.getAbsolutePath() + 
	        						". Try using a file manager to move these files.");
		        		}
		        		else
		        		{
			         		BART.debug( "VersionFileManagement", "onChildClick "
			         				+ "MOVE version " + versionName + " from " + srcFolder, Level.INFO);

			        		// The row is removed below straight after this call, before any
			        		// background move has finished; a deferred move leaves it in place.
			        		TaskAfterPermissionGranted taskBefore = pendingTask;
			        		// bList true asks for a list rebuild after the move, a null pcb sends
			        		// the tree URI route to a MoveFiles task, and true shows the result
			        		// count.
			        		moveVersionToSDCard( srcFolder, versionName, true, null, true);
			        		dialog.dismiss();

			        		// moveVersionToSDCard assigns a new pendingTask only when it must wait
			        		// for a grant, so an unchanged reference means the move ran or has
			        		// started.
			        		if (pendingTask == taskBefore)
			        		{
				    		// remove this version from list
				    		group.childList.remove( childPosition);
				    		group.size -= child.size;

				    		parentLong.invalidateViews();
				    		parentLong.collapseGroup( groupPosition);
				    		parentLong.expandGroup( groupPosition);
			        		}
		        		}
		        		
			            dialog.dismiss();
			        }
 			    }
			);

		builder.setNegativeButton( 
						"NO", new DialogInterface.OnClickListener() 
						{
							public void onClick( DialogInterface dialog, int whichButton) 
							{
								// Canceled
								dialog.dismiss();
							}
						}
					);

		AlertDialog alert = builder.create();
			 
		alert.show();
		BART.setDialogButtonLayout( alert);
	}
	
	/**
	 * Moves the version's files from srcFolder into the folder named by rootFolderName. With a
	 * null pcb, the tree URI route runs doMove in a MoveFiles background task; with a pcb, doMove
	 * runs on the caller's thread and reports progress there. bShowResult only affects the tree
	 * URI route, because the File route always shows its count.
	 */
	static void moveVersionToSDCard( File srcFolder, final String versionName, boolean bList, final ProgressCallbackClass pcb, final boolean bShowResult) 
	{
		String folderName = BART.BARTActivity.rootFolderName;

		// save arguments to static vars
		VersionFileManagement.srcFolder = srcFolder;
		// Saved statically because doMove and MoveFiles.onPostExecute read these fields instead of
		// taking arguments.
		VersionFileManagement.bUpdateList = bList;
		
		// If destination folder is the same as source folder then avoid infinite copy loop
		if (!VersionFileManagement.srcFolder.getAbsolutePath().startsWith( folderName))
		{
        	// Reached only when the source path does not start with the destination path;
        	// otherwise the method does nothing, not even an alert.
        	BART.debug( "VersionFileManagement", "moveVersionToSDCard "
        			+ "MOVE version " + versionName + " from " + VersionFileManagement.srcFolder, Level.INFO);
        	
        	File destFolder = new File( folderName);

        	try {
        		// Not writable via File.
        		if (!destFolder.canWrite())
        		{
        			if (Build.VERSION.SDK_INT >= 19) // Kitkat = 4.4
        			{
        				ContentResolver contentResolver = BART.BARTActivity.getContentResolver();
        				
        				// A null result means the picker prompt or an error alert is showing, so
        				// the move is parked in pendingTask for doTaskAfterPermission to retry.
        				treeUri = getTreeUri( folderName, "Move Version", null);
        				if (treeUri == null)
        				{
        					// wait for permission and then do the task
        					pendingTask = new TaskAfterPermissionGranted( "moveVersionToSDCard", VersionFileManagement.srcFolder, versionName, bUpdateList);
        					return;
        				}
        				
        				if (pcb == null)
        				{
        					new MoveFiles().execute( new String[] {versionName, "move"});
        				}
        				else
        				{
        					doMove( versionName, "move", pcb, bShowResult);
        				}
        			}
            		else
    				{
    					BART.alert( "Move Version", "I do not have permission to modify folder "+ 
    							destFolder.getAbsolutePath() + ". Try using a file manager to move these files.");
    					return;
    				}
        		}
        		else
        		{
        			// With a writable destination, each matching entry is first renamed, which
        			// File.renameTo cannot do across storage volumes, and is otherwise copied and
        			// then deleted.
        			File srcFiles[] = VersionFileManagement.srcFolder.listFiles();
	
        			// cnt counts entries that reached the destination, including copies whose
        			// source could not be deleted afterwards.
        			int cnt = 0;
        			for (int i = 0; i < srcFiles.length; i++) 
        			{
        				if (srcFiles[ i].getName().startsWith( versionName))
        				{
        					BART.debug( "VersionFileManagement", "Attempting rename of "+ srcFiles[ i].getAbsolutePath() + " to "+ folderName, Level.INFO);
        					
        					File destFileName = new File( destFolder, srcFiles[ i].getName());
        					
        					// If file can be renamed then do so.
        					if (srcFiles[ i].renameTo( destFileName))
        					{
        						cnt++;
        					}
        					else // otherwise copy the file and delete the source.
        					{
            					BART.debug( "VersionFileManagement", 
            							"Failed rename of "+ srcFiles[ i].getAbsolutePath() + " to "+ 
            									folderName +
            									". Copying instead.", Level.INFO);

        						try {
        							// copyFile opens src with FileInputStream, so a matching
        							// directory that could not be renamed makes it throw, and it
        							// is reported as a failed move.
        							copyFile(srcFiles[ i], destFileName);

        	            			if (!srcFiles[ i].delete())
        	            			{
        	        					BART.debug( "VersionFileManagement", "Failed to delete the source file "+ srcFiles[ i].getAbsolutePath() + " in move", Level.INFO);
        	        					BART.alert( "Version File Management", "Failed to delete the source file "+ srcFiles[ i].getAbsolutePath() + " in move");
        	            			}
        							
        							cnt++;
        			            	BART.debug( "VersionFileManagement", "Copied "+ srcFiles[ i].getAbsolutePath() + " to " + folderName, Level.INFO);
        						} catch (IOException e) {
        							BART.alert( "Move Version", "Move of "+ srcFiles[ i].getAbsolutePath() +" failed.");
        							e.printStackTrace();
        						}								
        					}
        				}
        			}

    				BART.alert( "Move Version", cnt + " version files moved");

    				if (bUpdateList)
    				{
    					// A fresh VersionFile and adapter replace the list's data after the move.
    					versionFile = new VersionFile();
    					ExpandableVersionFileListAdapter adapter = new ExpandableVersionFileListAdapter( versionFileMan.getContext());
        				versionFileMan.setAdapter( adapter);
    				}
        			return;
        		}
        	}
        	catch (IllegalArgumentException e)
        	{
	        	// Only IllegalArgumentException is caught here; other runtime exceptions reach the
	        	// caller.
	        	BART.alert( "Move Version", "Illegal argument : "+ e);
	        	e.printStackTrace();
        	}
		}
	}
	
	/**
	 * Returns the last persisted tree URI grant after retaking read and write on it, or returns
	 * null. With no persisted grants it shows, on the UI thread, a dialog whose YES starts the
	 * system folder picker with request code 25. Any dismissal, YES included, unchecks setting or
	 * clears the global auto-move flag. folderName is used only in the alert shown below API 19.
	 */
	public static Uri getTreeUri( String folderName, String title, final CheckBox setting)
	{
		File destFolder = new File(folderName);
		
		ContentResolver contentResolver = BART.BARTActivity.getContentResolver();

		if (Build.VERSION.SDK_INT < 19) // Kitkat = 4.4
		{
			BART.alert( title, "I do not have permission to modify folder "+ destFolder.getAbsolutePath() +
				". Try using a file manager to move these files.");
			return null;
		}
		
		List<UriPermission> treeUriPermissions = contentResolver.getPersistedUriPermissions();
		
		BART.debug( "getTreeUri", "treeUriPermissions: " + treeUriPermissions.size(), Level.INFO);

		Uri treeUri = null;
		
		// When several grants exist, the loop keeps the last one; the others are only logged.
		for (UriPermission treePermission : treeUriPermissions)
		{
			treeUri = treePermission.getUri();

			BART.debug( "getTreeUri", "treeUri: " + treeUri.getPath(), Level.INFO);
			BART.debug( "getTreeUri", "readable: " + treePermission.isReadPermission(), Level.INFO);
			BART.debug( "getTreeUri", "writeable: " + treePermission.isWritePermission(), Level.INFO);
		}
		
		if (treeUriPermissions.size() <= 0)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder( BART.BARTActivity);
			builder.setTitle( "Permission To Write to SD Card");

			builder.setMessage( "In order to do move files to permanent storage on the SD card you "+
					"need to give permission to access the SD card. After selecting \"yes\" you will be asked to select a "+
					"folder. Navigate to the SDCARD and press \"SELECT\" in the bottom right corner.");
		
			builder.setPositiveButton( 
				    "YES", new DialogInterface.OnClickListener() 
				    {
				        public void onClick( DialogInterface dialog, int which) 
				        {
							Intent intent = new Intent( Intent.ACTION_OPEN_DOCUMENT_TREE);
							
							// 25 is the request code the activity receives when the picked tree
							// comes back; this method has already returned null by then.
							BART.BARTActivity.startActivityForResult( intent, 25);
							
					        dialog.dismiss();
					    }
					}
				);
			
			builder.setNegativeButton( 
					"NO", new DialogInterface.OnClickListener() 
					{
						public void onClick( DialogInterface dialog, int whichButton) 
						{
							// need to turn off automatic moving if it is on due to no permission
							if (BART.bMoveDownloadsToPermanentStorageOnSDCard)
							{
								if (setting != null)
								{
									setting.setChecked( false);
								}
								else
								{
									BART.bMoveDownloadsToPermanentStorageOnSDCard = false;
								}
								
								BART.WriteOptions();
							}

							dialog.dismiss();
						}
					}
					);
			
			// dismiss() from either button also fires this listener, so YES also ends up
			// unchecking the setting or clearing the flag, and on this path WriteOptions is not
			// called.
			builder.setOnDismissListener( new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface d) 
				{
					if (setting != null)
					{
						setting.setChecked( false);
					}
					else
					{
						BART.bMoveDownloadsToPermanentStorageOnSDCard = false;
					}
				}
			});
			
			// Posting to the UI thread lets the dialog be built and shown even when this method is
			// reached from another thread.
			BART.BARTActivity.runOnUiThread( new Runnable() 
			{
				  public void run()
				  {
						AlertDialog alert = builder.create();
						alert.show();
						BART.setDialogButtonLayout( alert);
		          }
			});

			return null;
		}
		
        // READ_EXTERNAL_STORAGE is requested with code 0 only when it is missing and no rationale
        // is due; the request is not awaited, so the grant below is taken either way.
        if (ContextCompat.checkSelfPermission( BART.BARTActivity, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale( 
            	BART.BARTActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) 
        { 
            ActivityCompat.requestPermissions( BART.BARTActivity, 
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 
                    0);
        } 
		try {
			// Any failure to retake the grant is shown and turns into a null result, which callers
			// treat like a missing grant by parking their task.
			contentResolver.takePersistableUriPermission( treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
		catch ( Exception e)
		{
			BART.alert( title, "takePersistableUriPermission Exception: " + e);
			BART.debug( "getTreeUri", "takePersistableUriPermission Exception: " + e, Level.INFO);
			
			return null;
		}
		
    	return treeUri;
	}
	
	/**
	 * Releases read and write on every persisted URI grant, so the next getTreeUri call finds none
	 * and shows the picker prompt again.
	 */
	public static void releaseAllPersistedPermissions( String s)
	{
		ContentResolver contentResolver = BART.BARTActivity.getContentResolver();

		if (Build.VERSION.SDK_INT >= 19) // Kitkat = 4.4
		{
			List<UriPermission> treeUriPermissions = contentResolver.getPersistedUriPermissions();
			
			BART.debug( "releaseAllPersistedPermissions", "treeUriPermissions: " + treeUriPermissions.size(), Level.INFO);

			for (UriPermission treePermission : treeUriPermissions)
			{
				Uri treeUri = treePermission.getUri();

				BART.debug( "releaseAllPersistedPermissions", "treeUri: " + treeUri.getPath(), Level.INFO);
				BART.debug( "releaseAllPersistedPermissions", "readable: " + treePermission.isReadPermission(), Level.INFO);
				BART.debug( "releaseAllPersistedPermissions", "writeable: " + treePermission.isWritePermission(), Level.INFO);

			   if (treePermission.isReadPermission())
			   {
				   contentResolver.releasePersistableUriPermission( treePermission.getUri(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
			   }
			   
			   if (treePermission.isWritePermission())
			   {
				   contentResolver.releasePersistableUriPermission( treePermission.getUri(), Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			   }
			}
		}
	}
	
	/**
	 * Copies src into dst in 1 KB chunks, creating or truncating dst. The streams are closed
	 * explicitly on success, and the finally block closes them on every path, including when
	 * opening dst fails after src was opened.
	 */
	public static void copyFile(File src, File dst) throws IOException 
	{
	    InputStream in = null;
	    OutputStream out = null;
	    try {
	    in = new FileInputStream(src);
	    out = new FileOutputStream(dst);
	
	    // Transfer bytes from in to out
	    byte[] buf = new byte[1024];
	    int len;
	    while ((len = in.read(buf)) > 0)
	    {
	        out.write(buf, 0, len);
	    }
	    
	    in.close();
	    out.close();
	    } finally {
	    	BART.closeQuietly( in);
	    	BART.closeQuietly( out);
	    }
	}

	/**
	 * Closes c when it is not null, logging any IOException.
	 */
	
	private void setGroupIndicatorToRight() 
	{
		// Passing null removes the default expand arrow entirely.
		setGroupIndicator( null);
	}

	/**
	 * Records a move or delete that had to wait for a tree URI grant, with the arguments needed to
	 * replay it.
	 */
	static class TaskAfterPermissionGranted 
	{
		/**
		 * Set to "moveVersionToSDCard" or "deleteVersion"; any value other than the first runs
		 * deleteVersion.
		 */
		String task;
		File folder;
		String versionName;
		boolean bUpdateList;

		public TaskAfterPermissionGranted( String task, File folder, String versionName, boolean bUpdateList)
		{   
			this.task = task;
			this.folder = folder;
			this.versionName = versionName;
			this.bUpdateList = bUpdateList;
		}   

		/**
		 * Replays the saved call with a null progress callback and results shown, then clears
		 * pendingTask.
		 */
		public void doTaskAfterPermission()
		{
			if (task.equals( "moveVersionToSDCard"))
			{
				moveVersionToSDCard( folder, versionName, bUpdateList, null, true);
			}
			else
			{
				deleteVersion( folder, versionName);
			}
			
			pendingTask = null;
		}   
	}
	
	/**
	 * Works on the SD card tree in treeUri. It first deletes existing files in the root folder
	 * whose names start with versionName, except the versionName + "Sound" entry. For task "move"
	 * it then copies matching plain files from srcFolder into that folder and deletes each source
	 * after its copy. When pcb is given, it gets one progress step per listed entry in each pass.
	 */
	private static void doMove( String versionName, String task, ProgressCallbackClass pcb, boolean bShowResult)
	{
		ContentResolver contentResolver = BART.BARTActivity.getContentResolver();

		// A tree whose URI path ends with ":" plus rootFolderName already is that folder;
		// otherwise the folder is looked up by name directly inside the picked tree, so it must be
		// an immediate child.
		DocumentFile destFolder = DocumentFile.fromTreeUri( BART.BARTActivity, treeUri);

        // If destFolder points to root folder on SD Card then no need to find again
        if (destFolder.getUri().getPath().endsWith( ":"+ BART.BARTActivity.rootFolderName))
        {
			BART.debug( "onActivityResult", "Folder "+ BART.BARTActivity.rootFolderName +
				" exists on the SD Card.", Level.INFO);
        }
        else
        {
        	destFolder = destFolder.findFile( BART.BARTActivity.rootFolderName);
        }

        // findFile returns null when no child has that name; nothing is deleted or copied then.
        if (destFolder == null)
        {
        	BART.alert( "Version File Management", "Folder "+ BART.BARTActivity.rootFolderName +" not found on the SD Card.");
        	return;
        }

        // First remove any existing files
    	
		BART.debug( "VersionFileManagement", "Removing "+ versionName +" files in folder "+ treeUri.getPath(), Level.INFO);

		DocumentFile[] sdCardFiles = destFolder.listFiles();
		
		// The maximum is the total entry count, so every entry advances the bar, whether it
		// matches or not.
		if (pcb != null)
			pcb.setProgressMaximum( sdCardFiles.length);
    	
    	String progressMsg = "";
    	int ProgCount = 0;
    	
		int numDeletedFiles = 0;

		for (DocumentFile sdCardFile : sdCardFiles)
		{
			Uri destUri = sdCardFile.getUri();
        	String str = destUri.getLastPathSegment();
			// The last segment is a document ID of the form volume:path, and the text after its
			// last "/" is the file name; with no "/", lastIndexOf gives -1, so the whole segment
			// is kept.
			String destFolderPath1 = str.substring( str.lastIndexOf("/") + 1); // this works if URI is a file
			
			if (pcb != null)
			{
				ProgCount++;
				pcb.setProgress( progressMsg, ProgCount);
			}
			
        	// Matching entries are removed before new copies are created; for version "AB" this
        	// deletes "AB1" but keeps "ABSound".
        	if (destFolderPath1.startsWith( versionName) && !destFolderPath1.equals( versionName + "Sound"))
        	{
				progressMsg = "Removing "+ destFolderPath1;

        		numDeletedFiles++;
	        	
	        	if (!sdCardFile.delete())
            	{
					BART.debug( "VersionFileManagement", "Not able to deleted file "+ destFolderPath1, Level.INFO);
					BART.alert( "Version File Management", "Not able to deleted file "+ destFolderPath1);
            	}   	
        	}
		}

		if (task.equals( "move"))
		{
	    	// Now write new files to treeUri
			BART.debug( "VersionFileManagement", "Moving "+ versionName +" files to folder "+ treeUri.getPath(), Level.INFO);
	
			// srcFolder comes from the static field set by moveVersionToSDCard; a "move" reached
			// without that call uses whatever folder was saved last.
			File srcFiles[] = srcFolder.listFiles();
	
			byte buf[] = new byte[1024];
	
			if (pcb != null)
				pcb.setProgressMaximum( srcFiles.length);
	    	
	    	ProgCount = 0;
	    	
			int numMovedFiles = 0;
					
			// Move the files
			for (File srcFile : srcFiles)
			{
				String srcFolderPath = srcFile.getName();
				
				if (pcb != null)
				{
					progressMsg = "Moving "+ srcFolderPath;
					ProgCount++;
					pcb.setProgress( progressMsg,  ProgCount);
				}
				
				// Directories, the Sound folder included, are never copied on this path and stay
				// in srcFolder.
				if (srcFile.isDirectory())
				{
					continue;
				}

	        	// Move or copy file to destination folder
	        	if (srcFolderPath.startsWith( versionName) && !srcFolderPath.equals( versionName + "Sound"))
	        	{
					// The source is opened through the ContentResolver as a file URI, and the
					// destination document is created under destFolder with a fixed MIME type and
					// the source's name.
					Uri srcUri = Uri.fromFile( srcFile);
					ParcelFileDescriptor srcPfd = null;
					BufferedInputStream input = null;
					BufferedOutputStream dest = null;
	
				    try {
		    			srcPfd = contentResolver.openFileDescriptor( srcUri, "r");
		        		
		    			FileInputStream fdInput = new FileInputStream( srcPfd.getFileDescriptor());
		    			input = new BufferedInputStream( fdInput);

		    			Uri fileToMove = destFolder.createFile("application/x-myappname", srcFolderPath).getUri();
		    			OutputStream output = contentResolver.openOutputStream( fileToMove);
		                dest = new BufferedOutputStream( output);

				        int len;
			            while ((len = input.read( buf)) > 0)
			            {
			            	dest.write( buf, 0, len);
			            }

			            input.close();
			            dest.close();
				        
			            // The source is deleted only after the whole copy and both closes succeed;
			            // an exception leaves it in place and uncounted.
			            srcFile.delete();
			            
	        			numMovedFiles++;
		            	BART.debug( "VersionFileManagement", "Copied "+ srcFile.getAbsolutePath() + " to " + treeUri.getPath(), Level.INFO);

			    	} catch (FileNotFoundException e) {
						BART.alert( "Move Version", "Cannot find file "+ srcFolder.getAbsolutePath() +" : "+ e);
						e.printStackTrace();
					} catch (IOException e) {
						BART.alert( "Move Version", "IOException : "+ e);
						e.printStackTrace();
					} finally {
						// These run on every path; after a normal close they repeat the close.
						BART.closeQuietly( input);
						BART.closeQuietly( dest);
						BART.closeQuietly( srcPfd);
					}
	        	}
			}	

			// For "move" the copied count is reported and for any other task the removed count,
			// each only when bShowResult is set.
			if (bShowResult)
				BART.alert( "Move Version", "Moved " + numMovedFiles + " files to the SD card");
		}
		else
		{
			if (bShowResult)
				BART.alert( "Remove Version", "Removed " + numDeletedFiles + " files from the SD card");
		}	
	}

	/**
	 * Runs doMove off the UI thread behind a non-cancelable progress dialog; args[0] is the
	 * version name and args[1] the task, "move" or "delete".
	 */
	private static class MoveFiles extends AsyncTask<String, Integer, String> implements ProgressCallbackClass.ProgressCallbackInterface
	{
		AlertDialog progressDialog;
		TextView progressBarText = null;
		ProgressBar progressBar = null;
		/**
		 * Written on the worker thread in setProgress and read on the UI thread in
		 * onProgressUpdate, so the text shown is the latest value set.
		 */
		String progressMsg = "";
		
		@Override
		protected String doInBackground( String... args) 
		{
			ProgressCallbackClass pcb = new ProgressCallbackClass( this);
			
			doMove( args[0], args[1], pcb, true); // true = bShowResult
			
			return "";

		}
		
		@Override
		public void setProgress( String msg, int value)
		{
			// message is shown by onProgressUpdate on the UI thread
			progressMsg = msg;

			// publishProgress hands value to onProgressUpdate on the UI thread.
			publishProgress( value);
		}

		@Override
		public void setProgressMaximum( int v) 
		{
			// Called from doMove on the worker thread; it does nothing when the dialog could not
			// be built.
			if (progressDialog != null)
			{
				if (progressBar != null)
				{
					progressBar.setMax( v);
				}
				
			}
		}

		
	    @Override
	    protected void onPreExecute() 
	    {
	      super.onPreExecute();

			try {
		        AlertDialog.Builder builder = new AlertDialog.Builder(BART.BARTActivity);
		        
		        LayoutInflater inflater = (LayoutInflater) BART.BARTActivity.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
		        // The inflated layout supplies the text and bar views looked up by ID below.
		        View alertView = inflater.inflate( R.layout.progress_dialog, null);

		        builder.setView( alertView);
		        
		        builder.setCancelable( false);
		        
		        progressDialog = builder.create();

		        progressDialog.show();
		        
		        progressBarText = progressDialog.findViewById( R.id.progressBarText);
		        progressBarText.setMinWidth( BART.viewWidth - 40);

		        progressBar = progressDialog.findViewById( R.id.progressBar);
		        
				progressBarText.setText( "Reading files...");
			}
			catch( Exception e)
			{
				BART.debug( "ShowProgressDialog", "Exception: " + e.getMessage(), Level.WARNING);
				
				// With no dialog, every progress and dismissal step is skipped while the move
				// itself still runs.
				progressDialog = null;
			}		
	    }
	    
	    @Override
	    protected void onProgressUpdate(Integer... progress) 
	    {
    		if (progressDialog != null)
    		{
        		if (progressBarText != null)
        		{
        			progressBarText.setText( progressMsg);
        		}

				if (progressBar != null)
				{
		            progressBar.setProgress( progress[0]);
				}
    		}
        	
            super.onProgressUpdate( progress);
	    }
	    
	    @Override
	    protected void onPostExecute(String result) 
	    {
			try
			{
				if (progressDialog != null)
				{
					progressDialog.dismiss();
				
					progressDialog = null;
				}
			}
			catch( Exception e)
			{
				BART.debug( "onPostExecute", "Exception: " + e.getMessage(), Level.WARNING);
			}		
	        
	        // The list is rebuilt only after the background work has finished and the dialog is
	        // gone.
	        if (bUpdateList)
	        {
	        	versionFile = new VersionFile();

	        	ExpandableVersionFileListAdapter adapter = new ExpandableVersionFileListAdapter( VersionFileManagement.versionFileMan.getContext());
				
	        	versionFileMan.setAdapter( adapter);
	        }

	        return;
	    }
	}
	
}
