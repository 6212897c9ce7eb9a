/*
 * Background task that moves either the app's data files or its audio files to a new storage
 * folder, with a progress dialog. doInBackground picks a strategy: if both paths share the same
 * storage root, moveFolder renames entries; otherwise copyFolder copies each file and deletes the
 * original. Both walks skip entries that do not belong to the chosen mode. The UI-thread callbacks
 * and the worker share the dialog, the cancel flag and the message fields. On success,
 * onPostExecute reloads the versions for a data move and saves options; on failure it shows the
 * message in an alert.
 */
package lksd.BART;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Takes three String arguments, reports Integer progress, and returns an empty string on success
 * or an error message.
 */
public class MoveFiles extends AsyncTask<String, Integer, String> {
	ProgressDialog mProgressDialog;
	
	String msg;
	String errMsg;
	TextView title;
	boolean bAudio;
	/**
	 * Shared across the recursion: a nested call's failure message stays here, and each level
	 * checks it to stop its own loop.
	 */
	String resultMsg = "";
	String progressMsg = "";
	String fileName;

	/**
	 * Set through the dialog's cancel listener and checked before each entry, so cancelling takes
	 * effect between files, never partway through one.
	 */
	boolean bCancelCheckWord;
	boolean bMoving = false;

	/**
	 * Copies matching entries, then deletes each source file once its copy succeeds. A subfolder
	 * is deleted after its contents are copied, which succeeds only if it is then empty. Returns
	 * "" when every entry succeeds, or the first error message.
	 */
	private String copyFolder(File src, File dest, int level) {
		File[] files = src.listFiles();

		// listFiles returns null for a non-directory or a read error, which is treated as an empty
		// folder.
		if (files == null) return "";
		int numFiles = files.length;
		// At the top level the bar counts entries, though copyFile resets the maximum to a file's
		// byte size while it copies.
		if (level == 0 && mProgressDialog != null) mProgressDialog.setMax(numFiles);
		for (int i = 0; i < numFiles; i++) {
			if (bCancelCheckWord) {
				return "Cancelled copy files";
			}
			try {
				fileName = files[i].getName();
				File file = files[i];
				File destFile = new File(dest, fileName);

				if (level == 0) {
					progressMsg = "Copying " + file + " to " + destFile;
					publishProgress(i);
				}
				if (!file.isDirectory()) {
					// Non-audio files live at the top level, audio files in subfolders
					if ((!bAudio && level == 0) || (bAudio && level > 0)) {
						BART.debug("Copying file " + src.getAbsolutePath() +
								" to " + dest.getAbsolutePath());
						if (!destFile.getParentFile().exists()) {
							destFile.getParentFile().mkdirs();
						}
						// Any existing target is removed first, so a copy always overwrites it.
						if (destFile.exists()){
							destFile.delete();
						}
						resultMsg = copyFile(file, destFile);
						// The source is deleted only when copyFile reports success, so a failed
						// copy leaves the original in place.
						if (resultMsg.equals("")) {
							file.delete();
						}
					} else {
						BART.debug("Ignoring copy of file " + file.getAbsolutePath() + " to " + destFile.getAbsolutePath());
					}
				} else if (bAudio) {
					// Subfolders are followed only in audio mode, and the matching target folder
					// is created before recursing.
					if (!destFile.exists()) destFile.mkdirs();
					resultMsg = copyFolder(file, destFile, level + 1);
					if (resultMsg.equals("")) {
						file.delete();
					}
				} else {
					BART.debug("Ignoring copy of folder " + file.getAbsolutePath() + " to " + destFile.getAbsolutePath());
				}
				// The first failure ends the walk and is passed up through every level.
				if (!resultMsg.equals("")) return resultMsg;
			} catch (Throwable e) {
				BART.debug("Failed to copy file " + e);
				resultMsg = "Failed to copy file " + e;
				return resultMsg;
			}
		}
		return "";
	}

	/**
	 * Same walk and filter as copyFolder, but each file is renamed instead of copied, and emptied
	 * source subfolders are left in place.
	 */
	private String moveFolder(File src, File dest, int level) {
		File[] files = src.listFiles();

		if (files == null) return "";
		int numFiles = files.length;
		if (level == 0 && mProgressDialog != null) mProgressDialog.setMax(numFiles);
		for (int i = 0; i < numFiles; i++) {
			if (bCancelCheckWord) {
				return "Cancelled move files";
			}
			try {
				fileName = files[i].getName();
				File file = files[i];
				File destFile = new File(dest, fileName);

				if (level == 0) {
					progressMsg = "Moving " + file + " to " + destFile;
					publishProgress(i);
				}
				if (!file.isDirectory()) {
					// Non-audio files live at the top level, audio files in subfolders
					if ((!bAudio && level == 0) || (bAudio && level > 0)) {
						BART.debug("Moving file " + file.getAbsolutePath() + " to " + destFile.getAbsolutePath());
						if (!destFile.getParentFile().exists()) {
							destFile.getParentFile().mkdirs();
						}
						if (destFile.exists()){
							destFile.delete();
						}
						// A failed rename is reported as an error; there is no copy attempt for
						// that file.
						if (!file.renameTo(destFile)) {
							resultMsg = "Failed to move file " + file.getAbsolutePath();
						}
					} else {
						BART.debug("Ignoring move of file " + file.getAbsolutePath() + " to " + destFile.getAbsolutePath());
					}
				} else if (bAudio) {
					if (!destFile.exists()) destFile.mkdirs();
					// Recurses when the target folder exists; if mkdirs failed, it tries to rename
					// the whole source folder instead.
					if (destFile.exists()) {
						resultMsg = moveFolder(file, destFile, level + 1);
					} else {
						BART.debug("Moving whole folder " + file.getAbsolutePath() + " to " + destFile.getAbsolutePath());
						if (!file.renameTo(destFile)) {
							resultMsg = "Failed to move folder " + file.getAbsolutePath();
						}
					}
				} else {
					BART.debug("Ignoring move of folder " + file.getAbsolutePath() + " to " + destFile.getAbsolutePath());
				}
				if (!resultMsg.equals("")) return resultMsg;
			} catch (Throwable e) {
				BART.debug("Failed to move file " + e);
				resultMsg = "Failed to move file " + e;
				return resultMsg;
			}
		}
		return "";
	}

	@Override
	protected String doInBackground(String... arg) {
		File srcFolder, destFolder;
		// Arguments in order: source path, destination path, type. Only "audio" selects audio
		// mode; any other type moves data files.
		String srcPath = arg[0];
		String destPath = arg[1];
		String type = arg[2];
		
		bAudio = type.equals("audio");

		srcFolder = new File(srcPath);
		destFolder = new File(destPath);

		// A missing source returns an empty result, the same value as a successful move, so
		// onPostExecute takes its success path.
		if (!srcFolder.exists()) {
			BART.debug("Failed to move folder " + srcPath + " to " + destPath + ".\nFolder doesn't exist.");
			return("");
		}

		// The debug log is closed so its file is not held open during the move; it is reopened
		// afterwards under BART.root.
		BART.debugStream.close();
		BART.debugStream = null;

		if(!destFolder.exists()){
			destFolder.mkdirs();
		}
		
		// Same storage root: a rename is enough, otherwise copy the files
		if (srcPath.replaceAll("Android/data/" + BART.BARTActivity.getPackageName() + "$", "").replaceAll(BART.BARTActivity.rootFolderName+"$", "").equals(
			destPath.replaceAll("Android/data/" + BART.BARTActivity.getPackageName() + "$", "").replaceAll(BART.BARTActivity.rootFolderName+"$", ""))){
			resultMsg = moveFolder(srcFolder, destFolder, 0);
		} else {
			resultMsg = copyFolder(srcFolder, destFolder, 0);
		}
		try {
			BART.debugStream = new PrintStream(new FileOutputStream(BART.root + "/" + BART.appName + "Log.txt"));
		} catch (FileNotFoundException ex) {
			Logger.getLogger(MoveFiles.class.getName()).log(Level.SEVERE, null, ex);
		}

		// The source folder is removed only when nothing is left in it, such as skipped or failed
		// entries.
		if (srcFolder.listFiles().length == 0) {
			BART.debug("Deleting " + type + " folder " + srcPath);
			srcFolder.delete();
		}

		return resultMsg;
    }

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// Custom title for the progress dialog.
		title = new TextView(BART.BARTActivity);
		title.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
			android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		title.setGravity(Gravity.LEFT);
		title.setBackgroundColor(Color.WHITE);
		title.setTextColor(Color.BLACK);
		title.setText("Moving...");

		bCancelCheckWord = false;

		mProgressDialog = new ProgressDialog(BART.BARTActivity);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCustomTitle(title);
		mProgressDialog.setMessage("Moving files...");
		mProgressDialog.setCancelable(true);
		// Cancelling drops the dialog reference so later progress and the final dismiss skip it,
		// then raises the flag the worker polls.
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {                    
				mProgressDialog = null;
				BART.BARTActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						bCancelCheckWord = true;
					}
				});
			}
		});
		mProgressDialog.show();
	}
	
    @Override
    protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		// The dialog is null after a cancel, so progress updates are ignored from then on.
		if (mProgressDialog == null) return;
		mProgressDialog.setProgress(progress[0]);
		mProgressDialog.setMessage(progressMsg);
	}

    @Override
    protected void onPostExecute(final String result) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}

		// After a data move, both panes are pointed at their new version folders and reloaded,
		// along with the folder list, title bar and notes, and the app returns to the main view.
		// An audio move only saves options.
		if (result == null || result == ""){
			BART.BARTActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!bAudio) {
						BART.mainView.version.versionRoot = BART.BARTActivity.getVersionFolder(BART.mainView.version.version);
						BART.BARTActivity.getFolders();
						BART.BARTActivity.verifyVersions();
						BART.mainView.version.setVersion();
						BART.titleBar.setVersionSelectButton(BART.mainView.version.version);
						BART.mainView.setVerse = true;
						Notes.ReadNotes();
						if (BART.bSplitLayout) {
							BART.mainViewLower.version.versionRoot = BART.BARTActivity.getVersionFolder(BART.mainViewLower.version.version);
							BART.mainViewLower.version.setVersion();
							BART.mainViewLower.setVerse = true;
						}

						BART.returnToMainView();
					}

					BART.WriteOptions();
				}
			});
		} else {
			BART.BARTActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Shows the returned message, including the cancellation text.
					BART.alert("Move files", result);
				}
			});
		}
	}
	
	/**
	 * Streams the file through an 8 KB buffer, publishing byte progress about every tenth of the
	 * file size. For a 1,000,000-byte file, progMove is 100,000, so an update goes out on the
	 * first read past each multiple of 100,000. A file under 10 bytes gives a step of 0, so it
	 * publishes on every read. Returns "" on success or an error message.
	 */
	private String copyFile(File inputFile, File outputFile){
		int divisions = 10;
		FileInputStream in = null;
		FileOutputStream out = null;

		try {

			in = new FileInputStream(inputFile);
			out = new FileOutputStream(outputFile);
			byte[] buffer = new byte[8192];
			int read;

			int size = (int) inputFile.length();
			if (mProgressDialog != null) mProgressDialog.setMax(size);
			// Once a byte copy starts, the dialog can no longer be cancelled.
			if (mProgressDialog != null) mProgressDialog.setCancelable(false);
			progressMsg = "Copying " + inputFile.getName();
			long progress = 0, progMove, progNext;
			progMove = progNext = size / divisions;
			while ((read = in.read(buffer)) != -1) {
				progress += read;
				if (progress >= progNext) {
					publishProgress((int) progress);
					progNext += progMove;
				}
				out.write(buffer, 0, read);
			}
			out.flush();
			out.close();
			in.close();

			// Compares the bytes read with the length taken before copying; a mismatch is returned
			// as an error, so the caller keeps the source file.
			if (progress != size) {
				BART.debug("CopyFile", "Error: Could not copy file " + inputFile.getAbsolutePath(), Level.SEVERE);
				return "Error: Could not copy file " + inputFile.getAbsolutePath();
			}

		} catch (FileNotFoundException fnfe1) {
			BART.debug("CopyFile", "Error: FileNotFoundException - " + fnfe1 + " on file " + inputFile.getAbsolutePath(), Level.SEVERE);
			return "Error: FileNotFoundException - " + fnfe1;
		} catch (IOException ioe) {
			BART.debug("CopyFile", "Error: IOException - " + ioe, Level.SEVERE);
			return "Error: IOException - " + ioe;
		} finally {
			// Closing in finally also covers the paths where an exception skipped the explicit
			// closes above.
			BART.closeQuietly(out);
			BART.closeQuietly(in);
		}
		return "";
	}
}
