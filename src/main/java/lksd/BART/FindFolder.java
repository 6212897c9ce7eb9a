package lksd.BART;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.logging.Level;

// Recursively look for the root folder starting at a supplied root
// If not found, return a null to the caller
public class FindFolder extends AsyncTask<String, Integer, String>{
 	ProgressDialog mProgressDialog;
	String resultMsg = "";
	String progressMsg = "";
	TextView title;
	LinearLayout downloadLayout;
	String msg;
	String errMsg;
	String postProcess;
	int curEntry = 0;
	boolean bCancel;

	/**
	 * Depth-first search that returns the first directory named rootFolder. Only directories at
	 * levels 0 to 3 are matched or entered. Level 0 is the entries of root, so nothing deeper than
	 * four directories below it is examined. Returns null if root cannot be read or listed.
	 */
	public File findFolder(File root, String rootFolder, int level) {
		if (!root.isDirectory()) {
			BART.alert("findFolder","" + root.getAbsoluteFile() + " is not a directory!");
			return null;
		}
		
		if (!root.canRead())
			return null;

		File[] filelist = root.listFiles();
		if (filelist == null) {
			return null;
		}

		// The progress maximum is the number of entries directly under the starting root. curEntry
		// counts only those entries, so the bar tracks top-level progress.
		if (level==0)
			mProgressDialog.setMax(filelist.length);

		for (File f : filelist) {

			// Plain files, and any entry at level 4 or deeper, are neither matched nor entered.
			if ( !((level < 4) && f.isDirectory()) ){
				// This Entry, is not a directory
			  	if (level==0)
					curEntry++;
				continue;
			}
			
			// The name is checked before the hidden-folder and skip lists, so a matching folder is
			// found even if its name starts with a period or it sits under a skipped path.
			if (rootFolder.equals(f.getName())) {
				BART.debug(BART.class.getName() + " findFolder","Found root folder at " + f.getAbsolutePath(), Level.INFO);
				return f;
			}
			
			if (f.getName().startsWith(".")) {		// Skipping any folder starting with a period greatly speeds up processing
			  	if (level==0)
					curEntry++;
				continue;
				
			} else if ("/acct".equals(f.getAbsolutePath())) {
				// Skip this file and all below
			} else if ("/d".equals(f.getAbsolutePath())) {
				// Skip this file and all below
			} else if ("/data".equals(f.getAbsolutePath())) {
				// Skip this file and all below
			} else if ("/dev".equals(f.getAbsolutePath())) {
				// Skip this file and all below
			} else if ("/etc".equals(f.getAbsolutePath())) {
				// Skip this file and all below
			} else if ("/firmware".equals(f.getAbsolutePath())) {
				// Skip this file and all below
			} else if ("/proc".equals(f.getAbsolutePath())) {
				// Skip this file and all below
			} else if ("/preload".equals(f.getAbsolutePath())) {
				// Skip this file and all below
			} else if ("/res".equals(f.getAbsolutePath())) {
				// Skip this file and all below
			} else if ("/root".equals(f.getAbsolutePath())) {
				// Skip this file and all below
			} else if ("/sbin".equals(f.getAbsolutePath())) {
				// Skip this file and all below
			} else if ("/sys".equals(f.getAbsolutePath())) {
				// Skip this file and all below
			} else if ("/system".equals(f.getAbsolutePath())) {
				// Skip this file and all below
			} else if ("Android".equals(f.getName())) {
				// Skip this file and all below
			} else if ("BARTAndroid".equals(f.getName())) { // don't search manual Download repository
				// Skip this file and all below
			} else if ("cloudagent".equals(f.getName())) {
				// Skip this file and all below
			} else if ("AppProjects".equals(f.getName())) {
				// Skip this file and all below
			} else if ("DCIM".equals(f.getName())) {
				// Skip this file and all below
			} else if ("Download".equals(f.getName())) {
				// Skip this file and all below
			} else if ("Movies".equals(f.getName())) {
				// Skip this file and all below
			} else if ("MyTrails".equals(f.getName())) {
				// Skip this file and all below
			} else if ("Music".equals(f.getName())) {
				// Skip this file and all below
			} else if ("Notifications".equals(f.getName())) {
				// Skip this file and all below
			} else if ("Pictures".equals(f.getName())) {
				// Skip this file and all below
			} else if ("Playlists".equals(f.getName())) {
				// Skip this file and all below
			} else if ("Podcasts".equals(f.getName())) {
				// Skip this file and all below
			} else if ("Ringtones".equals(f.getName())) {
				// Skip this file and all below
			} else if ("SMemo".equals(f.getName())) {
				// Skip this file and all below
			} else if ("Uploads".equals(f.getName())) {
				// Skip this file and all below
			} else if ("WhatsApp".equals(f.getName())) {
				// Skip this file and all below
			} else if ("zapya".equals(f.getName())) {
				// Skip this file and all below
			} else if ("bstfolder".equals(f.getParentFile().getName())
					&& !"BstSharedFolder".equals(f.getName())) {
				// skip all files under bstfolder except for the shared folder
			} else {
				// Reports the index of the current top-level entry before descending, so the bar
				// advances while a large subtree is searched.
				this.publishProgress(curEntry);
				File fnd = findFolder(f, rootFolder , level + 1);
				if (fnd != null)
					return fnd;
			}
			      
			// Skipped system paths and named folders fall through to here, so they are still
			// counted as done.
			if (level==0)
				curEntry++;
		}

		// If we fall past the for loop, we did not find it.
		return null;
	}

	@Override
	protected String doInBackground(String... params) {
		// Called when this async thread is kicked off.  It cannot update any UI fields
		
		File root = new File("/");
		String rootFolder = params[0];
		// Progress is counted from zero for this search.
		curEntry = 0;
		
		File fnd = findFolder(root, rootFolder, 0);
		String path = null;
		if (fnd != null) {
			path = fnd.getPath();
		}
		
		// Null means no folder named params[0] was found within the searched depth.
		return path;
	}
	
	@Override
	protected void onPreExecute( ) {
		super.onPreExecute();
		
		title = new TextView(BART.BARTActivity);
		title.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		title.setGravity(Gravity.LEFT);
		title.setBackgroundColor(Color.WHITE);
		title.setTextColor(Color.BLACK);
		title.setText("First run");

		bCancel = false;
		mProgressDialog = new ProgressDialog(BART.BARTActivity);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCustomTitle(title);
		progressMsg = "Searching for previous installation...";
		mProgressDialog.setMessage("Searching for previous installation...");

		// The back key and taps outside the dialog do not dismiss it, so the search runs until it
		// finishes.
		mProgressDialog.setCancelable(false);

		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {

				mProgressDialog = null;

				BART.BARTActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						bCancel = true;
					}
				});
			}

		});

		mProgressDialog.show();

	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		mProgressDialog.setProgress(progress[0]); 
		mProgressDialog.setMessage(progressMsg);
	}
	
	@Override
	protected void onPostExecute(String result) {

		// The cancel listener sets mProgressDialog to null, so the dialog may already be gone.
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
		
		// BART.root is set, and setup continues, only when the folder was found. A null result
		// leaves both untouched.
		if (result != null) {
			BART.root = new File(result);
			BART.BARTActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					BART.BARTActivity.finishOnCreate(); // We might find a root folder, even if we get canceled.
				}
			});  
		}
	}

	
}
