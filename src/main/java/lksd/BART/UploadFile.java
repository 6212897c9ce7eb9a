/*
 * Uploads one file as a multipart/form-data POST on a background thread while a horizontal
 * progress dialog shows the bytes sent. onPreExecute builds the dialog and clears the cancel flag
 * on the UI thread. doInBackground streams the file in chunks of up to 128 KiB, publishes the
 * running byte count, and checks bCancelUpload between chunks. onProgressUpdate and onPostExecute
 * then update and dismiss the dialog. The dialog's cancel listener sets the flag and nulls
 * mProgressDialog so later steps skip the dialog, and results and errors are shown with BART.alert
 * posted to the UI thread.
 */
package lksd.BART;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class UploadFile extends AsyncTask<String, Integer, String> {
    /**
     * Stays 0 unless the server's response is read, so a cancelled upload, or one that failed
     * earlier, returns "0".
     */
    int serverResponseCode = 0;
    /**
     * Nulled on the UI thread when the user cancels and read from the worker thread, so readers
     * copy it into a local before the null check.
     */
    ProgressDialog mProgressDialog;
    /**
     * volatile because the UI thread sets it while the worker's write loop reads it.
     */
    volatile boolean bCancelUpload;
    TextView title ;

    String progressMsg = "";
    String resultMsg = "";

    @Override
    protected String doInBackground(String... uploadedFileWithPath) {
        String uploadedFileNamePath = uploadedFileWithPath[0];
        File sourceFile = new File(uploadedFileNamePath);
        if (!sourceFile.isFile()) {

            dismissDialog();

            BART.debug("UploadFile: Source File does not exist :"
                    + uploadedFileNamePath);
            resultMsg = "Source File does not exist :" + uploadedFileNamePath;
            return "UploadFile: Source File does not exist :" + uploadedFileNamePath;
        }
        FileInputStream fileInputStream = null;
        DataOutputStream dataOutputStream = null;
        HttpsURLConnection connection = null;
        try {
            fileInputStream = new FileInputStream(sourceFile);
            URL url = null;
            url = new URL("https://uploads.example/BART/ulTimings.php?p2=UPLOAD_KEY_PLACEHOLDER");
            connection = DownloadFile.getSecureConnection(url);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("ENCTYPE", "multipart/form-data");
            // The boundary declared here, "*****", must match the "--*****" delimiter lines
            // written into the body.
            connection.setRequestProperty("Content-Type", "multipart/form-data;"
                    + "boundary=" + "*****");
            connection.setRequestProperty("uploaded_file", uploadedFileNamePath);
            dataOutputStream = new DataOutputStream(connection
                    .getOutputStream());
            dataOutputStream.writeBytes("--" + "*****" + "\r\n");
            // The filename field sends the full path as given, not just the file name.
            dataOutputStream.writeBytes("Content-Disposition: form-data; "
                    + "name=\"uploaded_file\";filename=\""
                    + uploadedFileNamePath + "\"" + "\r\n");

            // This blank line ends the part headers; the file bytes follow directly.
            dataOutputStream.writeBytes("\r\n");

            // create a buffer of maximum size

            long sourceSize = sourceFile.length();
            // Each read asks for at most min(available, 128 KiB). For a 300,000-byte file the
            // reads return 131072, 131072 and 37856, then a read of length 0 returns 0 and ends
            // the loop. An empty file sends only the headers and the closing boundary.
            int bufferSize = Math.min(fileInputStream.available(), 128*1024);
            byte[] buffer = new byte[bufferSize];
            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            long totalBytes = 0;
            // Progress maximum is the file size, matching the cumulative byte counts that are
            // published.
            ProgressDialog dialog = mProgressDialog;
            if (dialog != null)
                dialog.setMax(((int)sourceSize));
// read file and write it into form...

            while (bytesRead > 0 && !bCancelUpload) {
                dataOutputStream.write(buffer, 0, bytesRead);
                totalBytes += bytesRead;

                bufferSize = Math.min(fileInputStream.available(), 128*1024);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                publishProgress((int)totalBytes);
            }

            // On cancel, it returns before the closing boundary and the response; the finally
            // block still closes the streams and disconnects.
            if (bCancelUpload)
                return "" + serverResponseCode;
// send multipart form data necessary after file data...
            dataOutputStream.writeBytes("\r\n");
            // The trailing "--" after the boundary marks the end of the multipart body.
            dataOutputStream.writeBytes("--" + "*****" + "--" + "\r\n");

// Responses from the server (code and message)
            serverResponseCode = connection.getResponseCode();
            String serverResponseMessage = connection.getResponseMessage();

            BART.debug("UploadFile: HTTP Response is : \n"
                    + serverResponseMessage + ": " + serverResponseCode);
            resultMsg = "UploadFile: HTTP Response is : \n"
                    + serverResponseMessage + ": " + serverResponseCode;

            // Only status 200 is reported as a successful upload.
            if (serverResponseCode == 200) {
                BART.BARTActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        BART.alert("Upload File", "File Upload Complete.");
                    }
                });
            } else {
                BART.BARTActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        BART.alert("Upload File", "File upload failed. HTTP Response is : \n"
                                + serverResponseMessage + ": " + serverResponseCode);
                    }
                });
            }

// close the streams //
            fileInputStream.close();
            dataOutputStream.flush();
            dataOutputStream.close();

        } catch (MalformedURLException e) {

            dismissDialog();
            e.printStackTrace();
            BART.BARTActivity.runOnUiThread(new Runnable() {
                public void run() {
                    BART.alert("UploadFile", "MalformedURLException");
                }
            });
            BART.debug("Upload file to server: error: " + e);
        } catch (final Exception e) {

            dismissDialog();
            e.printStackTrace();
            BART.BARTActivity.runOnUiThread(new Runnable() {
                public void run() {
                    BART.alert("UploadFile", "Exception on upload: "+e);
                }
            });
            BART.debug("uploadFile: Exception : " + e);
        } finally {
            // Each stream is closed in its own try, so a failure closing one does not stop the
            // other from closing or the connection from disconnecting.
            try {
                if (fileInputStream != null)
                    fileInputStream.close();
            } catch (Exception e) {
                BART.debug("uploadFile: close error: " + e);
            }
            try {
                if (dataOutputStream != null)
                    dataOutputStream.close();
            } catch (Exception e) {
                BART.debug("uploadFile: close error: " + e);
            }
            if (connection != null)
                connection.disconnect();
        }

        return "" + serverResponseCode;

    }

    /**
     * Called from the worker on early failures; it copies the field so a concurrent cancel cannot
     * null it between the check and the dismiss.
     */
    private void dismissDialog() {
        ProgressDialog dialog = mProgressDialog;
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
        {
            title = new TextView(BART.BARTActivity);
            title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            title.setGravity(Gravity.LEFT);
            title.setBackgroundColor(Color.WHITE);
            title.setTextColor(Color.BLACK);
            title.setText("Uploading...");

            //----------------------
            // Progress dialog box
            //----------------------

            bCancelUpload = false;

            // Created before the upload starts so that doInBackground can set its maximum from the
            // file size.
            mProgressDialog = new ProgressDialog(BART.BARTActivity);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(true);

            mProgressDialog.setCustomTitle(title);
            mProgressDialog.setMessage("Uploading to host...");

            mProgressDialog.setCancelable(true);

            // Nulling the field first makes progress updates, dismissDialog and onPostExecute skip
            // the cancelled dialog; the flag then stops the write loop at its next check.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    mProgressDialog = null;
                    BART.BARTActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            bCancelUpload = true;
                            return;
                        }
                    });
                }
            });

            mProgressDialog.show();
        }

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        //----------------------
        // Display progress in UI
        //----------------------

        super.onProgressUpdate(values);
        // the dialog is cleared when the user cancels it
        if (mProgressDialog == null)
            return;
        // values[0] is the total number of bytes written so far.
        mProgressDialog.setProgress(values[0]);
        mProgressDialog.setMessage(progressMsg);
    }

    /**
     * The result string is not used here; this only dismisses the dialog if it was not cancelled.
     */
    @Override
    protected void onPostExecute(String result) {
        //----------------------
        // Dismiss dialog on finish
        //----------------------
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
        }
    }

}
