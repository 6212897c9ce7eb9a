package lksd.BART;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Random;
import java.util.logging.Level;
import java.util.regex.Matcher;

import javax.net.ssl.HttpsURLConnection;

// this class checks for updates (based on web file lists that are published) and if updates are found,
// presents a listview of update/install options (using the activity defined by UpdateListActivity)

public class GetUpdates extends AsyncTask<String, Integer, String> {
	
	ProgressDialog mProgressDialog; // progress dialog used for background task
	static TextView title; 			// text view used for title of PogressDialog
	String msg;						// an update item message
	String resultMsg;
    String fileName = "BARTIndex" + BART.appName + ".php";
    String progressMsg = "";
    int nbrMenuItems = 0;
	boolean bJustUpdates = false;
	
	boolean bCancelCheckWord = false;

	// this task reads the update index and populates a list of the installable extras found
    @Override
    protected String doInBackground(String... params) {
	
		 BART.debug("GetUpdates ","Starting background task", Level.INFO);
		
		 File root = BART.root;
		
		 progressMsg = "Downloading " + (BART.bBookApp ? "book" : "version") + " info...";
		
		 try {
            // The index name depends on BART.bAllVersions ("Full" suffix) and replaces the default
            // set in the field, which is never used for the request.
            fileName = BART.BARTActivity.appName + "Index" + ((BART.bAllVersions) ? "Full" : "") + ".php";
			    
			// A random "r" parameter makes each request URL differ, so a cached copy of the index
			// is not returned.
			Random rand = new Random();
			int r = rand.nextInt(1000000);
			
				// When updating all existing versions, Arrays.toString gives "[A, B]"; stripping
				// the first and last characters and the spaces gives "A,B", which is then joined
				// to additionalVersions with a comma only when both parts are non-empty.
				String webFileName = !BART.bUpdateAllExistingVersions ? 
				BART.BARTActivity.appUrl + fileName + (("".equals(BART.additionalVersions) && "".equals(BART.versionName)) ? "" : "?av=" + BART.additionalVersions.replaceAll(" ","")) + "&r=" + r :
				BART.BARTActivity.appUrl + fileName + (("".equals(BART.additionalVersions) && "".equals(BART.versionName)) ? "" : "?av=" + 
				Arrays.toString(BART.versionName).replaceAll("(^.|.$)","").replaceAll(" ","") + (("".equals(BART.additionalVersions) || "".equals(BART.versionName)) ? "" : "," ) + 
				BART.additionalVersions.replaceAll(" ","")) + "&r=" + r;

		    // The download is saved locally under the same base name with ".txt", and the parse
		    // step below reopens that exact name.
		    fileName = fileName.replace(".php",".txt");

			// Any earlier copy is removed first, so the file read later always comes from this
			// run's download.
			File file = new File(root, fileName);
			if (file.exists())
				//noinspection ResultOfMethodCallIgnored
				file.delete();
			
			InputStream input = null;
					
			BART.debug("GetUpdates ", "Requesting resource list from host", Level.INFO);
					
			final URL url = new URL(webFileName);
            final int MAX_ATTEMPTS = 5;
			HttpsURLConnection urlConnection = null;
            URLConnection urlConnection2 = null;

            // A new connection object is opened for each of up to 5 attempts; the attempt number is
            // shown from the second try on, and the last failure is rethrown to the outer catch, which
            // reports a download failure.
            for (int attempt=1; attempt<=MAX_ATTEMPTS; attempt++) {
                try {
			if (BART.secure.equals("s")) {
                urlConnection = (HttpsURLConnection) url.openConnection();
                // The pinned socket factory is applied only on API levels LOLLIPOP through M;
                // other levels keep the default factory.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
					urlConnection.setSSLSocketFactory(KeyPinStore.getInstance().getContext().getSocketFactory());
                urlConnection.setReadTimeout(5000);
                urlConnection.setConnectTimeout(5000);
            }
            else {
                urlConnection2 = url.openConnection();
                urlConnection2.setReadTimeout(5000);
                urlConnection2.setConnectTimeout(5000);
            }

                    progressMsg = "Connecting to host..." + ((attempt > 1) ?  (" attempt " + attempt) : "");
                    publishProgress(0);
                    if (BART.secure.equals("s")) {
                        urlConnection.connect();
                        BART.debug("GetUpdates ", "Downloading resource list from host", Level.INFO);
                        input = new BufferedInputStream(urlConnection.getInputStream());
                    } else {
                        urlConnection2.connect();
                        BART.debug("GetUpdates ", "Downloading resource list from host", Level.INFO);
                        input = new BufferedInputStream(urlConnection2.getInputStream());
                    }
                    break;
                }
                catch (Exception e) {
                    BART.debug("Failed open stream of file " + fileName + " " + ((e.getMessage() != null) ?  e.getMessage() : ""));
                    if (attempt >= MAX_ATTEMPTS)
                        throw e;
                }
            }

			// The local file is created only after a stream opened, so a failed connection leaves
			// no index file behind.
			OutputStream output = new FileOutputStream(new File(root, fileName));
			if (mProgressDialog != null)
				mProgressDialog.setMax(100);		
			
			publishProgress(0);
			long total = 0;
			byte data[] = new byte[1024];
			int count;
			
			// copy file from server to local
			try {
			while ((count = input.read(data)) != -1) {
				// Cancellation is checked once per 1 KB chunk; the returned text reaches
				// onPostExecute and is shown as an alert.
				if (bCancelCheckWord) {
					return "Cancelled download";
				}
				total += count;
				output.write(data, 0, count);
			}
			
			output.flush();
			} finally {
				try {
					output.close();
				} finally {
					input.close();
				}
			}
			
			 BART.debug("GetUpdates", "Downloaded updates len=" + total, Level.INFO);
			
		} catch (Exception e) {
            String estring = (e.getMessage() != null) ?  e.getMessage() : "";
			BART.debug("Couldn't download " + (BART.bBookApp ? "book" : "version") + " index file " + fileName + " - " + estring );
			resultMsg = "Couldn't download update index.\nCheck your internet connection.\n" + estring;
			
			return resultMsg;
		}
					
		progressMsg = "Comparing " + (BART.bBookApp ? "books" : "versions") + "...";
		
		// Variables used when reading the Version files for each option (version or book)
		String availName = "";
		int lMoYr_Year = 0;
		int lMoYr_Month = 0;
		int lMoYr_Day = 0;
		int lMoYr_Hour = 0;
		int lMoYr_Minute = 0;
		
		File apl = new File(root, fileName);
		
		// An index or version line is: 3-char status, year/month/day hour:minute, size in bytes,
		// an optional " x.y.z" minimum app version, then an optional description; lines that don't
		// match are skipped.
		java.util.regex.Pattern pl = java.util.regex.Pattern.compile("^(...) ([0-9][0-9][0-9][0-9])/([0-9][0-9]*)/([0-9][0-9]*) ([0-9][0-9]*):([0-9][0-9]*) ([0-9]*)( [0-9]+\\.[0-9]+\\.[0-9]+)?(\\ .*)?$");
		// Group 8 of pl keeps its leading space, so this pattern expects one.
		java.util.regex.Pattern pr = java.util.regex.Pattern.compile("^ ([0-9]+)\\.([0-9]+)\\.([0-9]+)$");
		
		if (apl.exists()) {
			Matcher ml;
			try {
					BART.debug("GetUpdates", "Opening resource list file", Level.INFO);
				if (mProgressDialog != null)
					mProgressDialog.setMax(100);
				publishProgress(0);

				FileInputStream fstreamLista = new FileInputStream(apl);
				BufferedReader inLista = new BufferedReader(new InputStreamReader(fstreamLista));

				String lineNew;
			
			    // Both lists are cleared before filling and kept parallel: the entry at index i of
			    // each describes the same option.
			    BART.BARTActivity.versionUpdName.clear(); // list of options to download
			    BART.BARTActivity.versionInfo.clear();	  // text to display when presenting list of installable books or versions
				
				int nbrProcessed = 0;
				while ((lineNew = inLista.readLine()) != null) {

					ml = pl.matcher(lineNew);
					// Find a match
					if (!ml.find()) {
						BART.debug("Error: Failure to find match in lineNew");
						continue;
					}		

					// get, format text and size of options
					String lStatus = ml.group(1);
					int lYear = Integer.parseInt(ml.group(2));
					int lMonth = Integer.parseInt(ml.group(3));
					int lDay = Integer.parseInt(ml.group(4));
					int lHour = Integer.parseInt(ml.group(5));
					int lMinute = Integer.parseInt(ml.group(6));
					int lSize = Integer.parseInt(ml.group(7));
					String lMinAppVer = ml.group(8);
					String lDescription = ml.group(9);
					if (lDescription != null)
						lDescription = lDescription.trim();

					String fDescription = "";
					// Sizes above 1 MB show 4 characters in Mb: 1536000 gives 1.4648438, shown as
					// "1.46 Mb"; 150000 gives 146.48438, cut to "146." and then "146 Kb". Exactly
					// 1024 stays in bytes.
					if (lSize > 1048576) {
						fDescription = "" + (float)lSize/1024/1024; fDescription = fDescription.length() > 4 ? fDescription.substring(0,4) : fDescription; fDescription = ".".equals(fDescription.substring(3)) ? fDescription.substring(0,3) : fDescription; fDescription += " Mb";
					}
					else if (lSize > 1024) { fDescription = "" + (float)lSize/1024; fDescription = fDescription.length() > 4 ? fDescription.substring(0,4) : fDescription; fDescription = ".".equals(fDescription.substring(3)) ? fDescription.substring(0,3) : fDescription; fDescription += " Kb"; }
					else { fDescription = "" + lSize + " bytes"; }
							
					BART.debug("Checking for new version of " + lStatus);

					// get version info from the corresponding file if it exists, for comparison
                    String lVersionFile = lStatus + "Version.txt";

                    // Progress counts matched index lines against a maximum of 100.
                    publishProgress(++nbrProcessed);
					File root2 = BART.BARTActivity.getVersionFolder(lVersionFile);
					File versionFile = new File(root2, lVersionFile);

					if (!versionFile.exists()) {
						BART.debug("getUpdates doInBackground","Couldn't find file "+lVersionFile, Level.INFO);
						// Zeroed fields mean "not installed": no local date can equal the index
						// date, and lMoYr_Year == 0 later selects "install" over "update".
						lMoYr_Year = lMoYr_Month = lMoYr_Day = lMoYr_Hour = lMoYr_Minute = 0;
						availName = "";
					} else {
						// values stay empty unless a matching line is read
						availName = "";
						// Reset so a version file with no matching line, or a read error, counts
						// as not installed rather than keeping the previous option's values.
						lMoYr_Year = lMoYr_Month = lMoYr_Day = lMoYr_Hour = lMoYr_Minute = 0;
						try {
							// read the text in the corresponding version file to est the local versions current date stamp
							InputStream fis;
				            BufferedReader br;
							fis = new FileInputStream(versionFile);
							fis.available();
				            br = new BufferedReader(new InputStreamReader(fis));
				            String line;

				            // Only the first matching line of the local version file is used.
				            while ((line = br.readLine()) != null) {
				            	ml = pl.matcher(line);
								// Find a match
								if (!ml.find()) {
									System.out.printf("Error: Failure to find match in %s\n", line);
									continue;
								}
								availName = ml.group(1);
								lMoYr_Year = Integer.parseInt(ml.group(2));
								lMoYr_Month = Integer.parseInt(ml.group(3));
								lMoYr_Day = Integer.parseInt(ml.group(4));
								lMoYr_Hour = Integer.parseInt(ml.group(5));
								lMoYr_Minute = Integer.parseInt(ml.group(6));
								int tSize = Integer.parseInt(ml.group(7));
								String tMinSDK = ml.group(8);
								String tDescription = ml.group(9);
								if (tDescription != null)
									tDescription = tDescription.trim();
								break;
				            }
				            
				            fis.close();
				            
				        } catch (IOException ex1) {
				        	BART.debug("getUpdates doInBackground","IOException: in reading file " + lVersionFile + " - " + ex1.getMessage(), Level.WARNING);
				        }
				        
					}
								
					// Check for support based on the app version required by the option
					boolean lSupported = true;
					// split the required app version into its version numbers (i.e. 2.1.28 is interpreted as 2 1 28)
					if (lMinAppVer != null) {
						Matcher rl = pr.matcher(lMinAppVer);
						if (rl.find()) {
							int majorRevNumRequired = Integer.parseInt(rl.group(1));
							int minorRevNumRequired = Integer.parseInt(rl.group(2));
							int lastRevNumRequired =  Integer.parseInt(rl.group(3));
							String[] sVer = BART.appVersionName.split("\\.");
							// Parts are compared in order: major and minor against the first
							// two parts of appVersionName, the third against BART.appVersionCode;
							// a lower version marks the option unsupported.
							int majorRevNum = Integer.parseInt(sVer[0]);
							int minorRevNum = Integer.parseInt(sVer[1]);
							if (majorRevNum < majorRevNumRequired ||
									(majorRevNum == majorRevNumRequired && (minorRevNum < minorRevNumRequired ||
									(minorRevNum == minorRevNumRequired && BART.appVersionCode < lastRevNumRequired))))
							    lSupported = false;
						}
					}
	
					// add this option to the list of updates available
	
					// compare this version's date/time to the version info from the current version file (if exists)
					// and set the user prompt message of the options menu item (if needed)
					msg = "";
					if (lSupported) {
						// Up to date only when the local name starts with the status and all five
						// date/time fields are equal; any difference, older or newer, counts as
						// available.
						if (availName.startsWith(lStatus) && lYear == lMoYr_Year && lMonth == lMoYr_Month && lDay == lMoYr_Day &&
								lHour == lMoYr_Hour && lMinute == lMoYr_Minute) {
							BART.debug("No new version of " + lStatus + " available");
							// up to date...
                            if ("APP".equals(lStatus))
								msg = "";
							else if (bJustUpdates)
								msg = "";
							else
								msg = lStatus + (lDescription != null ? (" - " + lDescription + "\n\t") : " ") + "up to date";
						}
						else {
							BART.debug("New version of " + lStatus + " available.\nFile size " + lSize);
							// available..
							if ("APP".equals(lStatus)) {
								if (BART.updateFromWeb)
									msg = BART.appName + " App update available\n(" + fDescription + ")";
								else
								    msg = "";
							}
							else if (bJustUpdates && lMoYr_Year == 0)
								msg = "";
							else {
								msg = lStatus + (lDescription != null ? (" - " + lDescription + "\n\t") : " ") + (lMoYr_Year == 0 ? "install" : "update") + " (" + fDescription + ")";
							}
						}
					}
					else {
						BART.debug("Version " + lStatus + " not supported by app version");
						// Unsupported options are listed even in updates-only mode.
						msg = lStatus + (lDescription != null ? (" - " + lDescription + "\n\t") : " ") + "requires app version" + lMinAppVer;
					}
					// add the menu text corresponding to the option to the list of update options to display to this user
					if (!"".equals(msg)) {
						
					   BART.BARTActivity.versionUpdName.add(lStatus);
					   BART.BARTActivity.versionInfo.add(msg);
					   nbrMenuItems++;
					}
				}

				fstreamLista.close();
				// The downloaded index is deleted after a full parse.
				apl.delete();
				
			} catch (IOException e) {
				BART.debug("getUpdates doInBackground","IOException: in reading file " + fileName + " - " + e.getMessage(), Level.WARNING);
				return "IOException: in reading file " + fileName + " - " + e.getMessage();
			}
		} else {
			 BART.debug("getUpdates doInBackground","Couldn't find file " + fileName, Level.WARNING);
		    return "Couldn't find file " + fileName;
		}
		// Null signals success; onPostExecute treats any other value as an error message.
		return null;
	} // end doInBackground
	
	
	// initialize dialog with message
	@Override
	protected void onPreExecute() {
		
		super.onPreExecute();
		 BART.debug("GetUpdates ","onPreExecute", Level.INFO);
		
		// In updates-only mode no dialog is shown; mProgressDialog stays null and progress calls
		// do nothing.
		if (!bJustUpdates	) {
			// setting dialog title, color black on white
			title = new TextView(BART.BARTActivity);	
			title.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		    title.setGravity(Gravity.LEFT);
		    title.setBackgroundColor(0xFFFFFFFF);
		  	title.setTextColor(0xFF000000);
		  	title.setText("Connecting to host...");
		  	    
		 	mProgressDialog = new ProgressDialog(BART.BARTActivity);
		  	mProgressDialog.setIndeterminate(false);
		  	mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		  	mProgressDialog.setCustomTitle(title);
		  	mProgressDialog.setMessage("Connecting to host...");
		  	mProgressDialog.setCancelable(true);
		  	bCancelCheckWord = false;
		  	mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog1) {
					// Clearing the dialog makes onProgressUpdate and onPostExecute skip it; the
					// flag stops the download loop.
					mProgressDialog = null;
					BART.BARTActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							bCancelCheckWord = true;			
						}});
				}
				});
		  	try {
		        // If showing fails, the task goes on without a dialog.
		        mProgressDialog.show();  // do this as a try
		    } 
		    catch (Throwable e) {
		    	mProgressDialog = null;
		    }
		} else
			mProgressDialog = null;
	}
	
	
	// update the progress bar and message
	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		if (mProgressDialog != null) {
			mProgressDialog.setProgress(progress[0]);
			mProgressDialog.setMessage(progressMsg);
		}
	}
	

	// when finished, if an error was passed, indicate that, otherwise
	// launch the activity for presenting a list of options
	@Override
	protected void onPostExecute(String result) {
        String resultFinal = result;
		 BART.debug("GetUpdates ","onPostExecute", Level.INFO);
		if (mProgressDialog != null)
			try {  // do this as a try
    		    mProgressDialog.dismiss();
    	    } 
	        catch (Throwable e) {
	        }	
		// Any non-null result, including a cancel, is shown as an alert and the list is not
		// opened.
		if (resultFinal != null)
	    	BART.alert("Download Update Failed",resultFinal);
		else {
			BART.BARTActivity.nbrMenuItems = nbrMenuItems;
			BART.contextMenu = 0;
			BART.BARTActivity.runOnUiThread(new Runnable() { public void run() {
				
			    // The check time is stored as milliseconds and saved with the options.
			    BART.lastUpdateDate = "" + System.currentTimeMillis();
			    BART.WriteOptions();

                // An updates-only check that found nothing shows the tutorial instead of an empty
                // list; otherwise the list opens with request code 2.
                if (bJustUpdates && BART.BARTActivity.versionUpdName.size() <= 0) {
                    BART.BARTActivity.displayTutorialIfFirstTime();
                } else {

                    Intent myIntent = new Intent(BART.BARTActivity, UpdateListActivity.class);
                    BART.BARTActivity.startActivityForResult(myIntent, 2);
                }

			} });	
		}
	}
}
