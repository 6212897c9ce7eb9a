/*
 * Shows the audio folders found by AudioFile as an expandable list and lets the user delete them,
 * or move them into the folder named by BART.BARTActivity.rootFolderName. Clicks open confirmation
 * dialogs that call DeleteAudioFolder or moveAudioToSDCard. These use the plain File API when the
 * folder is writable; otherwise they get a document tree Uri and pass the work to doMove, either
 * directly or through the MoveFiles background task. Static fields carry state between these
 * steps: srcFolder and treeUri must be set before doMove runs, and audioFileMan, audioFile and
 * bUpdateList let a finished operation rebuild the list. Building the view also installs it as the
 * activity's content view.
 */
package lksd.BART;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * Extends ExpandableListView, so the management screen is itself the list that gets clicked and
 * refreshed.
 */
public class AudioFileManagement extends ExpandableListView
{
	/**
	 * Set by the constructor; static helpers use it to install a fresh adapter after a move, so it
	 * must be set before any refresh with bUpdateList true.
	 */
	static AudioFileManagement audioFileMan = null;
	/**
	 * Model read by position in every click handler; it is replaced with a new instance on each
	 * refresh, and the adapter is rebuilt with it.
	 */
	static AudioFile audioFile = null;
	/**
	 * Folder the current delete or move works on; set by DeleteAudioFolder and moveAudioToSDCard
	 * and read afterwards by doMove.
	 */
	static File srcFolder = null;
	/**
	 * Decides whether the list is rebuilt when a move finishes, either in moveAudioToSDCard or in
	 * MoveFiles.onPostExecute.
	 */
	static boolean bUpdateList;
	/**
	 * Tree Uri from VersionFileManagement.getTreeUri; doMove builds its DocumentFile root from it,
	 * so it must be set before doMove runs.
	 */
	static Uri treeUri = null;

	public AudioFileManagement(Context context)
	{
		super(context);

		// Assigned first so that static refreshes can reach this view once the handlers below
		// fire.
		audioFileMan = this;

		// Get the directory list
		audioFile = new AudioFile();

		setAdapter(new ExpandableAudioFileListAdapter(context));

		setGroupIndicatorToRight();

		this.setOnChildClickListener(new OnChildClickListener()
		{
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
			{
				// In version file management mode a short click offers a move; otherwise a short
				// click behaves like a long click and offers a delete.
				if (BART.bUsingVersionFileManagement)
					onChildShortClick(parent, v, groupPosition, childPosition);
				else
					onChildLongClick(parent, v, groupPosition, childPosition);
				// Returning false leaves the click unconsumed by this listener.
				return false;
			}
		});
		this.setOnGroupClickListener(new OnGroupClickListener()
		{
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
			{
				// Returning false lets the list expand or collapse the group as usual.
				return false;
			}
		});
		this.setOnItemLongClickListener(new OnItemLongClickListener()
		{
			// Called for both ChildView and GroupView...
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id)
			{
				final ExpandableListView listView = (ExpandableListView) parent;
				// The flat row position is converted to a packed expandable position, so the row
				// type and the group and child indexes can be extracted from it.
				long pos = listView.getExpandableListPosition(position);

				int itemType = ExpandableListView.getPackedPositionType(pos);
				final int groupPosition = ExpandableListView.getPackedPositionGroup(pos);
				final int childPosition = ExpandableListView.getPackedPositionChild(pos);

				if (itemType==ExpandableListView.PACKED_POSITION_TYPE_GROUP)
					onGroupLongClick(listView, v, groupPosition, position);
				else if (itemType==ExpandableListView.PACKED_POSITION_TYPE_CHILD)
					onChildLongClick(listView, v, groupPosition, childPosition);

				return true; // must be true or it calls onChildClick or onGroupClick also
			}
		});
		this.setBackgroundColor(Theme.colorBackground);

		// The hint matches the click behaviour chosen in onChildClick above.
		if (BART.bUsingVersionFileManagement)
			BART.msg("Click and item below to move it to " + BART.BARTActivity.rootFolderName + " on the SD Card.\n" +
					"Long-click an item below to delete it from your device.");
		else
			BART.msg("Long-click an item below to delete it from your device.");

		BART.BARTActivity.setContentView(this);
	}

	/**
	 * Removes the group expand/collapse indicator by setting it to null; no indicator is drawn on
	 * either side.
	 */
	private void setGroupIndicatorToRight()
	{
		this.setGroupIndicator(null);
	}

	/**
	 * Asks for confirmation, then deletes every audio file in the long-clicked version folder by
	 * passing an empty book to DeleteAudioFolder.
	 */
	private void onGroupLongClick(ExpandableListView parent, View v, final int groupPosition, int childPosition)
	{
		final AudioFile.GroupEntry group = audioFile.getGroup(groupPosition);
		final File folder = group.file;

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(BART.BARTActivity);
		alertDialog.setTitle("Delete Audio Files");
		alertDialog.setMessage("Are you sure you would like to delete all audio files for version " +
				folder.getName() + "?");
		alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				BART.debug("AudioFileManagement", "onGroupLongClick " + groupPosition + " DELETE", Level.INFO);
				// This alert does not stop the call below; for an unwritable folder
				// DeleteAudioFolder then tries the document tree route itself.
				if (!folder.canWrite())
					BART.alert("Audio File Management", "I do not have permission to modify folder "+ folder.getAbsolutePath() +
							". Try using a file manager to delete this folder.");

				// The version is the first three characters of the folder name, as for one book.
				// An empty book makes every file in the folder match.
				DeleteAudioFolder(group.file, group.file.getName().substring(0,3), "");

				dialog.dismiss();
			}
		});
		alertDialog.setNegativeButton("NO",	new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		AlertDialog audioDeleteDialog = alertDialog.create();
		audioDeleteDialog.show();
		BART.setDialogButtonLayout(audioDeleteDialog);
	}
	/**
	 * Confirms, then deletes one book's files within a version folder and removes that child from
	 * the in-memory group, so the list changes without the disk being read again.
	 */
	private void onChildLongClick(final ExpandableListView parent, final View v, final int groupPosition, final int childPosition)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(BART.BARTActivity);
		alertDialog.setTitle("Delete Audio Files");
		alertDialog.setMessage("Are you sure you would like to delete these audio files?");
		alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				BART.debug("AudioFileManagement", "onChildClick " + groupPosition + " " + childPosition, Level.INFO);
				// Highlights the clicked row in blue once the user confirms.
				v.setBackgroundColor(Color.BLUE);


				// The child's book acts as a filename prefix: every file in the group folder whose
				// name starts with it is deleted.
				AudioFile.ChildEntry child = audioFile.getChild(groupPosition, childPosition);
				AudioFile.GroupEntry group = audioFile.getGroup(groupPosition);
				DeleteAudioFolder(group.file, group.file.getName().substring(0,3),
						child.book);
				// The child is removed and the group size reduced straight away, whatever count
				// DeleteAudioFolder returns.
				group.childList.remove(childPosition);
				group.size -= child.size;

				// Does this clear and requery?
				parent.invalidateViews();
				// Collapsing and re-expanding the group makes its rows lay out again from the
				// shortened child list.
				parent.collapseGroup(groupPosition);
				parent.expandGroup(groupPosition);

				dialog.dismiss();
			}
		});
		alertDialog.setNegativeButton("NO",	new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		AlertDialog audioDeleteDialog = alertDialog.create();
		audioDeleteDialog.show();
		BART.setDialogButtonLayout(audioDeleteDialog);
	}

	/**
	 * Deletes the files in folder whose names start with book, or all files when book is empty,
	 * then removes the folder if nothing is left. It returns the count only on the File API path.
	 * The tree Uri path runs asynchronously and returns 0 at once, as every permission failure
	 * does. Example: book "01" with files 01a, 01b and 02a deletes two files, keeps the folder
	 * because 02a remains, and returns 2.
	 */
	public int DeleteAudioFolder(File folder, String version, String book)
	{
		// Set before any branch, so MoveFiles.onPostExecute refreshes the list after an
		// asynchronous delete and doMove can name the folder in its messages.
		srcFolder = folder;
		bUpdateList = true;

		BART.debug("AudioFileManagement", "Delete audio for version " + version + " and book " + book, Level.INFO);
		if (!folder.canWrite())
		{
			// Below KitKat the code offers no tree Uri route, so an unwritable folder ends the
			// operation.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			{
				BART.alert("Delete Audio", "I do not have permission to modify folder " + folder.getAbsolutePath() +
						". Try using a file manager to move these files.");

				return 0;
			}

			treeUri = VersionFileManagement.getTreeUri(folder.getAbsolutePath(), "Delete Audio", null);
			// A null tree Uri is handled as a refusal of access.
			if (treeUri==null)
			{
				BART.alert("Audio File Management", "I do not have permission to modify folder " + folder.getAbsolutePath() +
						". Try using a file manager to move these files.");

				return 0;
			}

			// The arguments map to doMove's version, direction and book; "delete" selects its
			// delete branch, run off the UI thread with a progress dialog.
			new MoveFiles().execute(version, "delete", book);
		}
		else
		{
			// Use File API
			int numDeleted = 0;
			File[] srcFiles = folder.listFiles();
			for (int i = 0; i < srcFiles.length; ++i)
			{
				// An empty book matches every file, which is how a whole version is deleted.
				if (book.equals("") || srcFiles[i].getName().startsWith(book))
				{
					srcFiles[i].delete();
					// Success is judged by whether the file still exists afterwards, not by the
					// return value of delete.
					if (srcFiles[i].exists())
					{
						BART.alert("Audio File Management", "Delete of " + srcFiles[i].getAbsolutePath() + " failed.");
					}
					else
						++numDeleted;
				}
			}

			// The folder is removed only when its listing is empty, so files of other books keep
			// it in place.
			if (folder.listFiles().length == 0)
				folder.delete();

			BART.debug("Audio File Management", numDeleted + " audio files deleted", Level.INFO);
			BART.alert("Audio File Management", numDeleted + " audio files deleted");

			return numDeleted;
		}

		// Reached only on the asynchronous tree Uri path, whose count is not known here.
		return 0;
	}

	/**
	 * Offers to move one book's audio from its version folder to the root folder. The group's
	 * parent folder must equal an entry of BART.folderList and be writable; otherwise the user is
	 * told the files are already in the permanent folder and nothing is moved.
	 */
	private void onChildShortClick(final ExpandableListView parent, final View v, final int groupPosition, final int childPosition)
	{
		final AudioFile.GroupEntry group = audioFile.getGroup(groupPosition);
		final String folderName = group.file.getParent();

		// Labeled block: the break skips the alert and the return below, so execution continues
		// only when a matching writable folder was found.
		properFolderLoop: {
			for (String path : BART.folderList)
				if (folderName.equals(path))
				{
					File folder = new File(path);
					if (folder.canWrite())
						break properFolderLoop;
				}

			BART.alert("Audio File Management", "Files are already in the permanent folder on the SD Card.");
			return;
		}

		final AudioFile.ChildEntry child = audioFile.getChild(groupPosition, childPosition);
		// Takes the first three characters of the folder name, e.g. XYZSound gives XYZ; a name
		// shorter than three characters throws StringIndexOutOfBoundsException.
		final String versionName = group.file.getName().substring(0, 3);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(BART.BARTActivity);
        alertDialog.setTitle("Move audio files to the SD Card");
        alertDialog.setMessage("Are you sure you would like to move the audio files for " +
                versionName + " to permanent storage on the SD card?");
        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    BART.debug("AudioFileManagement", "onChildClick " + groupPosition + " " + childPosition, Level.INFO);
                    // The parent of the version folder is passed because moveAudioToSDCard appends
                    // version + "Sound" itself. Since no progress callback is given, a tree Uri
                    // move runs in MoveFiles.
                    moveAudioToSDCard(group.file.getParentFile(), versionName.substring(0,3),
							child.book, true, null, true);

                    dialog.dismiss();

                    // The model is updated locally in the same way as on the delete path.
                    group.childList.remove(childPosition);
                    group.size -= child.size;

                    // Does this clear and requery?
                    parent.invalidateViews();
                    parent.collapseGroup(groupPosition);
                    parent.expandGroup(groupPosition);

                    dialog.dismiss();
                }
            }
        );

        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            }
        );

        AlertDialog moveAudioDialog = alertDialog.create();
        moveAudioDialog.show();
		BART.setDialogButtonLayout(moveAudioDialog);
	}

	/**
	 * Moves the files of folder/<version>Sound whose names start with book (all of them when book
	 * is empty) into rootFolder/<version>Sound. If the destination is writable, it renames or
	 * copies each file with the File API and rebuilds the list if asked. Otherwise it gets a tree
	 * Uri and calls doMove: through a MoveFiles task when pcc is null, or on the calling thread
	 * with the caller's progress callback.
	 */
	static void moveAudioToSDCard(File folder, String version, String book, boolean bUpdateList, ProgressCallbackClass pcc, boolean bFirstCall)
	{
		srcFolder = folder;

		// Stored statically so MoveFiles.onPostExecute sees the same choice after an asynchronous
		// move.
		AudioFileManagement.bUpdateList = bUpdateList;

		String rootFolder = BART.BARTActivity.rootFolderName;

		// A source equal to the root folder means there is nothing to move; the method reports
		// this and returns without touching any files.
		if (srcFolder.getAbsolutePath().equals(rootFolder))
		{
			// No need to delete since we're not moving.
			BART.alert("Audio File Management", "MOVE audio for version " + version + " from " +
					srcFolder.getAbsolutePath() + " for book " + book);
			BART.debug("AudioFileManagement", "MOVE audio for version " + version + " from " +
					srcFolder.getAbsolutePath() + " for book " + book, Level.INFO);
			return;
		}

		BART.debug("AudioFileManagement", "MOVE audio for version " + version + " from " +
				srcFolder.getAbsolutePath() + " to " + rootFolder + " for book " + book, Level.INFO);
		// From here on, srcFolder is the version subfolder itself, e.g. parent /a with version XYZ
		// becomes /a/XYZSound, which is the folder doMove reads.
		srcFolder = new File(srcFolder, version + "Sound");

		int numMoved = 0;

		File destFolder = new File(rootFolder + "/" + version + "Sound");
		try
		{
			// File.canWrite is also false for a missing destination, so a missing folder takes the
			// document tree route as well.
			if (!destFolder.canWrite())
			{
				// Kitkat+ Security Woes
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
				{
					BART.alert("Audio File Management", "I do not have permission to modify folder " + destFolder.getAbsolutePath() +
							". Try using a file manager to move these files.");

					return;
				}
				else
					treeUri = VersionFileManagement.getTreeUri(rootFolder, "Move Audio", null);

				// A null tree Uri stops the move with an alert.
				if (treeUri==null)
				{
					BART.alert("Audio File Management", "I do not have permission to modify folder " + destFolder.getAbsolutePath() +
							". Try using a file manager to move these files.");

					return;
				}

				// With no progress callback the move runs asynchronously in MoveFiles; with one,
				// doMove runs here and reports to pcc.
				if (pcc==null)
					new MoveFiles().execute(version, "move", book);
				else
				{
					doMove(version, "move", book, pcc, bFirstCall);
				}

				BART.debug("AudioFileManagement", numMoved + " audio files moved for version " + version, Level.INFO);
				return;
			}

			// Stays true only while every file in the source folder belongs to the book, which
			// allows the folder to be removed afterwards.
			Boolean bDeleteEmpty = true;

			// Use File API
			File[] srcFiles = srcFolder.listFiles();
			// listFiles returns null when srcFolder is not a readable directory, and then nothing
			// is moved.
			if (srcFiles != null)
			{
				for (int i = 0 ; i < srcFiles.length; ++i)
				{
					File file = srcFiles[i];
					String filename = file.getName();

					if (book.equals("") || filename.startsWith(book))
					{
						BART.debug("AudioFileManagement", "Attempting rename of " + file.getAbsolutePath() + " to " +
								rootFolder + ".", Level.INFO);
						// renameTo works only within one filesystem, so the copy-and-delete
						// fallback below handles moves between storage volumes.
						boolean bRenamed = file.renameTo(new File(destFolder, filename));
						if (!bRenamed)
						{
							// Rename failed, so copy the file and delete the source instead
							BART.debug("AudioFileManagement", "Failed rename of " + file.getAbsolutePath() + " to " +
									rootFolder + ". Copying instead.", Level.INFO);
							try
							{
								VersionFileManagement.copyFile(file, new File(destFolder, filename));
								if (!file.delete())
								{
									BART.debug("AudioFileManagement", "Failed to delete the source file " + file.getAbsolutePath() +
											" in move", Level.INFO);
									BART.alert("Audio File Management", "Failed to delete the source file " + file.getAbsolutePath() +
											" in move");
								}
								// The file counts as moved once the copy succeeds, even if
								// deleting the source fails.
								++numMoved;

								BART.debug("AudioFileManagement", "Copied " + file.getAbsolutePath() + " to " +
										rootFolder, Level.INFO);
							} catch (IOException e)
							{
								BART.alert("Audio File Management", "Move of " + file.getAbsolutePath() + " failed.");
								e.printStackTrace();
							}
						}
						else
							++numMoved;
					}
					else
						bDeleteEmpty = false;
				}
			}

			// The folder is deleted when all its files matched or it is now empty; File.delete
			// fails on a non-empty directory, which triggers the alert.
			if (bDeleteEmpty || (srcFolder.listFiles()==null) || (srcFolder.listFiles().length==0))
				if (!srcFolder.delete())
				{
					BART.debug("AudioFileManagement", "Not able to delete folder " + srcFolder.getAbsolutePath(), Level.INFO);
					BART.alert("Audio File Management", "Not able to delete folder " + srcFolder.getAbsolutePath());
				}

			// A new AudioFile model and a new adapter replace the old ones; audioFileMan must
			// already be set by the constructor.
			if (bUpdateList)
			{
				// Refresh the list
				audioFile = new AudioFile();

				ExpandableAudioFileListAdapter adapter = new ExpandableAudioFileListAdapter(audioFileMan.getContext());
				audioFileMan.setAdapter(adapter);
			}
		} catch (IllegalArgumentException e)
		{
			BART.alert("Audio File Management", "Illegal argument : " + e);
			e.printStackTrace();
		}

		BART.debug("AudioFileManagement", numMoved + " audio files moved for version " + version, Level.INFO);
	}

	// Find the "<version>Sound" folder inside the given document folder
	private static DocumentFile getSoundFolder(DocumentFile rootFolder, String version)
	{
		// Compares only the text after the last slash of each child's last Uri segment with
		// version + "Sound", e.g. a segment ending in /XYZSound gives XYZSound. It returns the
		// first match, or null when none matches.
		for (DocumentFile file: rootFolder.listFiles())
		{
			Uri uri = file.getUri();
			String filePath = uri.getLastPathSegment();
			String folderName = filePath.substring(filePath.lastIndexOf("/")+1);
			if (folderName.equals(version + "Sound"))
			{
				return file;
			}
		}
		return null;
	}

	/**
	 * Works on the document tree from treeUri. For "delete" it removes the matching files in the
	 * version's Sound folder under the root folder, and the folder itself once every listed file
	 * is gone. For "move" it first deletes same-named files already at the destination, then
	 * copies each matching file from srcFolder through content streams and deletes the source. It
	 * returns the count of files deleted or copied.
	 */
	private static int doMove(String version, String direction, String book, ProgressCallbackClass pcc, boolean bFirstCall)
	{
		// srcFolder was set before calling this method

		int numMoved = 0;

		DocumentFile dirUri = DocumentFile.fromTreeUri(BART.BARTActivity, treeUri);

		// If the granted tree is the root folder itself it is used directly; otherwise the root
		// folder is looked up as a child of the granted tree.
		if (dirUri.getUri().getPath().endsWith(":" + BART.BARTActivity.rootFolderName))
			BART.debug("onActivityResult", "Folder " + BART.BARTActivity.rootFolderName + " exists on the SD Card.",
					Level.INFO);
		else
			dirUri = dirUri.findFile(BART.BARTActivity.rootFolderName);

		DocumentFile versionFolder = getSoundFolder(dirUri, version);

		// In the delete branch the version folder must already exist; files are removed from the
		// document tree, not through srcFolder.
		if (direction.equals("delete"))
		{
			if (versionFolder == null)
			{
				BART.debug("AudioFileManagement", "Removing files in folder " + treeUri.getPath(), Level.INFO);
				BART.alert("Audio File Management", "Failed to get folder " + treeUri.getPath());
				return 0;
			}

			BART.debug("AudioFileManagement", "Removing files in folder " + treeUri.getPath(), Level.INFO);

			DocumentFile[] fileList = versionFolder.listFiles();

			if (pcc != null)
				pcc.setProgressMaximum(fileList.length);

			String progressMsg = "";
			int progCnt = 0;

			for (DocumentFile docFile2 : fileList)
			{
				// Get File; Get Filename
				Uri uri2 = docFile2.getUri();

				String filePath2 = "";

				// The name is extracted only when a book filter applies; with an empty book every
				// file matches anyway.
				if (!book.equals(""))
				{
					filePath2 = uri2.getLastPathSegment();
					filePath2 = filePath2.substring(filePath2.lastIndexOf("/") + 1);
				}

				if (pcc != null)
					pcc.setProgress(progressMsg, ++progCnt);

				if (book.equals("") || filePath2.startsWith(book))
				{
					progressMsg = "Removing " + filePath2;
					if (docFile2.delete())
						++numMoved;
					else
					{
						filePath2 = uri2.getLastPathSegment();
						filePath2 = filePath2.substring(filePath2.lastIndexOf("/") + 1);
						BART.debug("AudioFileManagement", "Not able to deleted file " + filePath2, Level.INFO);
						BART.alert("Audio File Management", "Not able to deleted file " + filePath2);
					}
					if (pcc != null)
						pcc.setProgress("Removing " + filePath2, ++progCnt);
				}
			}

			// The folder goes only when every listed file was deleted, e.g. an empty book with no
			// failures, or a book prefix that matches every file.
			if (fileList.length == numMoved)
			{
				if (versionFolder.delete())
				{
					BART.debug("AudioFileManagement", "Deleted " + numMoved + " files", Level.INFO);
					BART.alert("Audio File Management", "Deleted " + numMoved + " files ");
				}
				else
				{
					BART.debug("AudioFileManagement", "Not able to deleted folder " + srcFolder.getAbsolutePath(), Level.INFO);
					BART.alert("Audio File Management", "Not able to deleted folder " + srcFolder.getAbsolutePath());
				}
			}
			return numMoved;
		}

		// For a move, the destination Sound folder is created when it is absent.
		if ((versionFolder == null) || !versionFolder.isDirectory())
		{
			// A file with that name already exists; it is only replaced if it is empty.
			if (versionFolder != null)
			{
				// Short-circuit: a non-empty file with that name aborts the move, while an empty
				// one is deleted so the directory can take its name.
				if ((versionFolder.length() != 0) || !versionFolder.delete())
				{
					BART.debug("AudioFileManagement", "Failed to create the target folder " + version +
							"Sound in move to " + treeUri.getPath() + ". File already exists.", Level.WARNING);
					BART.alert("Audio File Management", "Failed to create the target folder " + version +
							"Sound in move to " + treeUri.getPath() + ". File already exists.");
					return numMoved;
				}
			}

			versionFolder = dirUri.createDirectory(version + "Sound");
		}
		if (versionFolder != null)
		{
			Boolean bDeleteEmpty = true;

			// The source listing is read once and reused for the cleanup, for the copy and as the
			// progress maximum.
			File[] srcFiles = srcFolder.listFiles();
			if (srcFiles != null)
			{
				// Build a hashlist of the files to move:
				Map<String, Boolean> fileMap = new HashMap<String,Boolean>();
				// fileMap holds the names to move; any other file clears bDeleteEmpty, so the
				// source folder is kept.
				for (int i = 0; i < srcFiles.length; ++i)
				{
					File file = srcFiles[i];
					String filename = file.getName();
					if (book.equals("") || filename.startsWith(book))
						fileMap.put(filename, true);
					else
						bDeleteEmpty = false;
				}

				// Cleanup the folder of files already in the library
				BART.debug("AudioFileManagement", "Removing files in folder " + treeUri.getPath(), Level.INFO);

				DocumentFile[] fileList = versionFolder.listFiles();

				if (pcc != null)
					pcc.setProgressMaximum(srcFiles.length);

				String progressMsg = "";
				int progCnt = 0;

				// Destination files whose names are in fileMap are deleted first, so the copies
				// below can be created under those names.
				for (DocumentFile docFile2 : fileList)
				{
					// Get File; Get Filename
					Uri uri2 = docFile2.getUri();

					String filePath2 = "";

					if (!book.equals(""))
					{
						filePath2 = uri2.getLastPathSegment();
						filePath2 = filePath2.substring(filePath2.lastIndexOf("/") + 1);
					}

					if (pcc != null)
						pcc.setProgress(progressMsg, ++progCnt);

					if (fileMap.containsKey(filePath2))
					{
						progressMsg = "Removing " + filePath2;
						if (docFile2.delete())
							++numMoved;
						else
						{
							filePath2 = uri2.getLastPathSegment();
							filePath2 = filePath2.substring(filePath2.lastIndexOf("/") + 1);
							BART.debug("AudioFileManagement", "Not able to deleted file " + filePath2, Level.INFO);
							BART.alert("Audio File Management", "Not able to deleted file " + filePath2);
						}
					}
				}

				BART.debug("AudioFileManagement", "Deleted " + numMoved + " files ", Level.INFO);
				// The cleanup count is only logged; from here on the returned value counts copied
				// files.
				numMoved = 0;

				if (direction.equals("move"))
				{
					// Each file is streamed through this buffer, 1024 bytes at a time.
					byte[] buffer = new byte[1024];

					BART.debug("AudioFileManagement", "Moving files to folder " + treeUri.getPath(), Level.INFO);

					try
					{
						if (pcc != null)
							pcc.setProgressMaximum(srcFiles.length);

						int progCnt2 = 0;

						for (int i = 0; i < srcFiles.length; ++i)
						{
							File file = srcFiles[i];

							if (pcc != null)
								pcc.setProgress(progressMsg, ++progCnt2);

							if (fileMap.containsKey(file.getName()))
							{
								progressMsg = "Moving " + file.getName();

								Uri srcUri = Uri.fromFile(file);

								// The source is opened through the content resolver with a file
								// Uri, and the target is written through the Uri of the created
								// document.
								ParcelFileDescriptor inputPFD = BART.BARTActivity.getContentResolver().openFileDescriptor(srcUri, "r");
								FileInputStream inputStream =
										new FileInputStream(inputPFD.getFileDescriptor());
								BufferedInputStream bis = new BufferedInputStream(inputStream);
								DocumentFile targetFile = versionFolder.createFile("application/x-myappname", file.getName());
								// Failing to create one target stops the whole loop and keeps the
								// source folder.
								if (targetFile == null)
								{
									BART.debug("AudioFileManagement", "Failed to create the target file " + file.getName() +
											" in move to " + treeUri.getPath(), Level.WARNING);
									BART.alert("Audio File Management", "Failed to create the target file " + file.getName() +
											" in move to " + treeUri.getPath());
									bDeleteEmpty = false;
									break;
								}
								OutputStream output = BART.BARTActivity.getContentResolver().openOutputStream(targetFile.getUri());
								BufferedOutputStream bos = new BufferedOutputStream(output);
								int count;
								// read returns -1 at end of stream; the loop also stops on a read
								// of 0.
								while ((count = bis.read(buffer)) > 0)
								{
									bos.write(buffer, 0, count);
								}
								bis.close();
								bos.close();
								// A copied file counts as moved even when its source cannot be
								// deleted.
								if (!file.delete())
								{
									BART.debug("AudioFileManagement", "Failed to delete the source file " + file.getAbsolutePath() +
											" in move to " + treeUri.getPath(), Level.INFO);
									BART.alert("Audio File Management", "Failed to delete the source file " + file.getAbsolutePath() +
											" in move to " + treeUri.getPath());
								}
								++numMoved;
								BART.debug("AudioFileManagement", "Copied " + file.getAbsolutePath() + " to " +
										treeUri.getPath(), Level.INFO);
							}
						}
					} catch (FileNotFoundException e)
					{
						// An open or copy failure ends the move and returns the files copied so
						// far; the source folder is not removed.
						BART.alert("Move Audio", "Cannot find file " + srcFolder.getAbsolutePath() + " : " + e);
						e.printStackTrace();
						return numMoved;
					} catch (IOException e)
					{
						BART.alert("Move Audio", "IOException : " + e);
						e.printStackTrace();
						return numMoved;
					}
				}
			}


			// The same folder removal rule as on the File API path in moveAudioToSDCard.
			if (bDeleteEmpty || (srcFolder.listFiles()==null) || (srcFolder.listFiles().length==0))
				if (!srcFolder.delete())
				{
					BART.debug("AudioFileManagement", "Not able to delete folder " + srcFolder.getAbsolutePath(), Level.INFO);
					BART.alert("AudioFileManagement", "Not able to delete folder " + srcFolder.getAbsolutePath());
				}
		}

		return numMoved;
	}

	/**
	 * Runs doMove in the background with itself as the progress sink. onPreExecute shows a
	 * non-cancelable dialog, and doInBackground calls doMove with a ProgressCallbackClass wrapping
	 * this task. onProgressUpdate copies the latest message and count into the dialog, and
	 * onPostExecute closes it and rebuilds the list when bUpdateList is set.
	 */
	static private class MoveFiles extends AsyncTask<String, Integer, String> implements ProgressCallbackClass.ProgressCallbackInterface
	{
		AlertDialog progressDialog;
		TextView progressBarText;
		ProgressBar progressBar;
		String progressMsg = "";

		MoveFiles()
		{
			progressBarText = null;
			progressBar = null;
		}

		/**
		 * The message is passed through a field and the count through publishProgress, so each
		 * update shows whatever message is stored when it runs.
		 */
		public void setProgress(String msg, int numDone)
		{
			progressMsg = msg;
			publishProgress(numDone);
		}

		/**
		 * Ignored when the dialog or its bar could not be built.
		 */
		public void setProgressMaximum(int numFiles)
		{
			if (progressDialog != null && progressBar != null)
				progressBar.setMax(numFiles);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			// Create the progress dialog
			try
			{
				AlertDialog.Builder audioProgressDlgBuilder = new AlertDialog.Builder(BART.BARTActivity);

				LayoutInflater inflater = (LayoutInflater)BART.BARTActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.progress_dialog_file_management, null);
				audioProgressDlgBuilder.setView(layout);

				audioProgressDlgBuilder.setCancelable(false);

				progressDialog =audioProgressDlgBuilder.create();

				progressDialog.show();

				progressBarText = (TextView)progressDialog.findViewById(R.id.progressBarText_fm);
				// Keeps the text 40 units narrower than BART.viewWidth.
				progressBarText.setMinWidth(BART.viewWidth - 40);
				progressBar = (ProgressBar)progressDialog.findViewById(R.id.progressBar_fm);

				progressBarText.setText("Reading files...");
			}
			catch (Exception e)
			{
				BART.debug("ShowProgressDialog", "Exception: " + e.getMessage(), Level.WARNING);
				progressDialog = null;
			}
		}

		@Override
		protected String doInBackground(String... params)
		{
			ProgressCallbackClass pcc = new ProgressCallbackClass(MoveFiles.this);
			// The params are version, direction and book, in the order DeleteAudioFolder and
			// moveAudioToSDCard pass them to execute.
			AudioFileManagement.doMove(params[0], params[1], params[2], pcc, true);

			return "";
		}

		@Override
		protected void onProgressUpdate(Integer... progUpdate)
		{
			if (progressDialog != null)
			{
				if (progressBarText != null)
					progressBarText.setText(progressMsg);
				if (progressBar != null)
					progressBar.setProgress(progUpdate[0]);
			}

			super.onProgressUpdate(progUpdate);
		}

		@Override
		protected void onPostExecute(String str)
		{
			try
			{
				// The dialog is dismissed inside the try, so a failure here is logged and the list
				// refresh below still runs.
				if ((progressDialog != null))
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
			catch (Exception e)
			{
				BART.debug("onPostExecute", "Exception: " + e.getMessage(), Level.WARNING);
			}

			// bUpdateList is the static value the caller set before execute.
			if (bUpdateList)
			{
				// Refresh the list
				audioFile = new AudioFile();

				ExpandableAudioFileListAdapter adapter = new ExpandableAudioFileListAdapter(audioFileMan.getContext());
				audioFileMan.setAdapter(adapter);
			}
		}
	}
}
