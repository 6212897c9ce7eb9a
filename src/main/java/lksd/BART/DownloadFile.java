/*
 * Downloads one resource in the background, then installs it and refreshes the app. The resource
 * is a version's text, a concordance, a font, a gloss, an application package, or mp3 chapter
 * audio, chosen by the fourth argument to execute. doInBackground checks the network and, for a
 * concordance, confirms the local version matches the server. For a version it first saves
 * highlights as text, then streams the file to disk with up to five tries per step, then unzips it
 * or moves the audio. onPostExecute redraws views, starts the next queued version or font job, or
 * shows the error. Progress from publishProgress goes to a dialog, to the calling activity's
 * inline bar, or else to a system notification. The static downloadInProgress, BART.bDownloading
 * and BART.downloadFile are set in onPreExecute and cleared in onPostExecute.
 */
package lksd.BART;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;

/**
 * AsyncTask parameters: the String arguments are url, file name, display message and post-process
 * kind; Integer is a progress value; the String result is null on success and otherwise an error
 * text that onPostExecute shows. It also implements the progress callback interface, so the
 * SD-card move routines can report through setProgress and setProgressMaximum on this task.
 */
public class DownloadFile extends AsyncTask<String, Integer, String>  implements ProgressCallbackClass.ProgressCallbackInterface
{
    /**
     * Static, so it is shared by every instance; onPreExecute sets it and onPostExecute clears it,
     * so it stays true for as long as any task is between the two.
     */
    static boolean downloadInProgress;
    /**
     * fileName starts as args[1] but is overwritten during the concordance check and once for
     * every audio chapter; msg becomes the per-chapter label in chapter mode. versionName is not
     * set in this class, so callers must set it before execute for version, concordance and audio
     * jobs.
     */
    String fileName, msg, postProcess, errMsg, versionName;
    /**
     * zipFile is the current destination file, and the outer catch in doInBackground deletes it on
     * any exception. versionRoot is the folder holding the version's Verse, BTCCTV and Highlighter
     * files; it must be set before execute, and onPostExecute falls back to BART.root when
     * chaining.
     */
    File zipFile, versionRoot;
    Version version;
    ProgressDialog mProgressDialog;
    AlertDialog progressDialog;
    /**
     * Set to true by the dialog's Cancel button on the UI thread and checked inside every read,
     * retry and highlight loop, which then return "Cancelled download".
     */
    boolean bCancelDownload;
    final boolean bUsingNotification = true;
    /**
     * bShowDialog false suppresses the dialog; bInlineProgressBar routes progress to
     * callingActivity instead. bBook makes a chapter that fails to open after five tries get
     * skipped instead of thrown, and names highlight ranges by version rather than book.
     */
    boolean bShowDialog = true, bInlineProgressBar = false, bBook;
    /**
     * resultMsg is shown to the user after a successful run when it is non-empty, and it also
     * keeps error texts. progressMsg is the text that the next onProgressUpdate displays.
     */
    String resultMsg = "", progressMsg = "";
    /**
     * With progressIncrement 50, progress is published about every fileLength/50 bytes; for
     * example, a 1,000,000-byte file reports about every 20,000 bytes after each 2048-byte read.
     */
    final int bufferSize = 2048, progressIncrement = 50;
    TextView progressBarText = null, title;
    ProgressBar progressBar = null;
    LinearLayout downloadLayout;
    UpdateListActivity callingActivity = null;
    private NotificationManager mNotifyManager = null;
    private Notification.Builder mBuilder;
    private NotificationCompat.Builder mBuilderCompat = null;
    /**
     * One fixed notification id, so each update replaces the previous notification instead of
     * adding a new one.
     */
    private int id = 1;
    /**
     * Last maximum given to SetProgressDialogMax, reused by onProgressUpdate when it refreshes the
     * notification bar.
     */
    int progressBarMax = 100;
    public int versionInx;
    /**
     * bookToChap holds cumulative chapter counts per book, so the difference of adjacent entries
     * gives one book's chapter count.
     */
    public int[] bookToChap, chapToVerse;
    /**
     * Selects the Verse file record layout: the new format is a 4-byte offset, three 2-byte shorts
     * for book, chapter and verse, then 2 skipped bytes; the old format is a 4-byte offset, three
     * single bytes, then 1 skipped byte.
     */
    boolean bNewVerseFormat;
    /**
     * Verse index handed to Player.playVerse once an audio download succeeds.
     */
    public int verseToStartPlaying = 0;
    /**
     * Membership is tested by wrapping the string in commas, so the key args[2].substring(4) + " "
     * + chapNum, for example "5 3", matches only whole entries and never part of "5 31".
     */
    String altUrduAudioDontDownload = ""; // comma delimited string of Urd chapters for which alt audio already downloaded

    /**
     * The audio branch runs only when postProcess starts with "mp3", and the other kinds are told
     * apart by prefix. Every early exit returns a message and often copies it into resultMsg; any
     * uncaught exception lands in the final catch, which deletes zipFile and returns a generic
     * "Couldn't download" text. Reaching the end returns null, which onPostExecute treats as
     * success.
     */
    @Override
    protected String doInBackground(String... args)
    {
        String fileTypeStr = "";
        File file;

        try
        {
            fileName = args[1];
            msg = args[2];
            // In chapter mode postProcess carries the book number after its first space, read by
            // replaceAll("^[^ ]+ ", ""); for example, "mp3Chap 5" yields "5".
            boolean bChapter = ((postProcess = args[3]).startsWith("mp3Chap"));
            // fileTypeStr is used only in messages; a postProcess with none of these prefixes
            // leaves it empty.
            if(postProcess.startsWith("concordance"))
                fileTypeStr = "concordance";
            else if(postProcess.startsWith("version"))
                fileTypeStr = BART.bBookApp ? "book" : "translation";
            else if(postProcess.startsWith("mp3"))
                fileTypeStr = "mp3";
            else if(postProcess.startsWith("font"))
                fileTypeStr = "font";
            else if(postProcess.startsWith("gloss"))
                fileTypeStr = "gloss";
            else if(postProcess.startsWith("application"))
                fileTypeStr = "application";

            // The network is checked before any local file is deleted or written, so a device with
            // no connection keeps its existing files.
            if(!networkConnectivity())
            {
                BART.debug("Need to download " + fileTypeStr + " " + fileName + " but not connected to the internet.");
                resultMsg = "Need to download " + fileTypeStr + " but not connected to the internet.\nPlease check your internet connection and try again.";
                return "Need to download " + fileTypeStr + " but not connected to the internet.\nPlease check your internet connection and try again.";
            }

            // Compares the first line of the local <versionName>Version.txt with the first line of
            // the server's copy. A missing or empty local file, a reply without a line break, or a
            // different first line all stop with "Version is out of date".
            if(postProcess.startsWith("concordance")) // Check that version is updated
            {
                // Only the first three characters of the concordance file name are kept; for
                // example, "ABCConcAndroid.zip" becomes "ABCVersion.txt" for the server request.
                fileName = fileName.substring(0, 3) + "Version.txt";
                file = new File(versionRoot, versionName + "Version.txt");
                if(file.exists() == false)
                {
                    BART.debug("Version is out of date, please first download version update");
                    resultMsg = "Version is out of date, please first download version update";
                    return "Version is out of date, please first download version update";
                }
                InputStream in = new FileInputStream(file);
                in.available();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line = reader.readLine();
                if(line == null)
                {
                    reader.close();
                    BART.debug("Version is out of date, please first download version update");
                    resultMsg = "Version is out of date, please first download version update";
                    return "Version is out of date, please first download version update";
                }
                reader.close();

                // The scheme is "http" followed by BART.secure, so the value "s" gives HTTPS and
                // getSecureConnection is used below; any other value uses a plain connection.
                URL url = new URL("http" + BART.secure + "://downloads.example/BART/" + fileName);
                BART.debug("downloading " + url + " to " + fileName);
                InputStream input;
                int fileLength = 0;

                if (BART.secure.equals("s") == true)
                {
                    HttpsURLConnection connection = getSecureConnection(url);
                    fileLength = connection.getContentLength();
                    input = new BufferedInputStream(connection.getInputStream());
                }
                else
                {
                    final URLConnection connection = getInsecureConnection(url);
                    fileLength = connection.getContentLength();
                    input = new BufferedInputStream(connection.getInputStream());
                }
                SetProgressDialogMax(fileLength);
                progressMsg = "Checking that version is current";
                publishProgress(0);
                BART.debug("Opening stream " + url);

                byte data[] = new byte[bufferSize];
                String str = "";
                // If the server sends no length, getContentLength is -1, and -1 / 50 is 0 in
                // integer division, so the trigger stays at 0 and progress is published after
                // every read.
                long total = 0, progressTrigger = fileLength / progressIncrement;

                while (true)
                {
                    int count = input.read(data);
                    if(count == -1)
                        break;
                    if(bCancelDownload)
                    {
                        input.close();
                        return "Cancelled download";
                    }
                    total += (long) count;
                    if(total >= progressTrigger)
                    {
                        publishProgress((int) total);
                        progressTrigger += (fileLength / progressIncrement);
                    }
                    // Each chunk is decoded and cut to count characters, which matches the byte
                    // count only for single-byte text, as this version file is read.
                    str += new String(data).substring(0, count);

                }
                input.close();
                BART.debug("File " + fileName + " downloaded");

                // The first line ends at a carriage return if the text has one, otherwise at a
                // line feed; text with neither is treated as out of date.
                int i = str.indexOf("\r");
                if(i < 0)
                    i = str.indexOf("\n");
                if(i < 0)
                {
                    BART.debug("Version is out of date, please first download version update");
                    resultMsg = "Version is out of date, please first download version update";
                    return "Version is out of date, please first download version update";
                }
                if(line.equals(str.substring(0, i)) == false)
                {
                    BART.debug("Version is out of date, please first download version update");
                    resultMsg = "Version is out of date, please first download version update";
                    return "Version is out of date, please first download version update";
                }
                // fileName was replaced for the check above, so it is reset to args[1] before the
                // concordance itself is downloaded.
                fileName = args[1];
            }

            // Before a version update overwrites the text, the binary highlight file, which has
            // one byte per word offset, is converted to verse-relative text ranges so it can be
            // rebuilt against the new word offsets after unzipping.
            if(postProcess.startsWith("version"))
            {
                file = new File(versionRoot, fileName.substring(0, 3) + "Highlighter");
                if(file.exists() == true)
                    saveHighlightFile(fileName.substring(0, 3));
            }

            String contentType = msg;
            // The defaults of one chapter and chapter 1 make the loop below run one pass for a
            // single-file download.
            int chapCnt = 1, chapNum = 1;
            ArrayList<Integer> chapNumsToCheck = null;
            URL url;

            if(postProcess.startsWith("mp3"))
            {
                // Audio goes under BART.audioFileRoot; when its folder is new it is created and,
                // on API 16 and above, given a no-media marker.
                file = zipFile = new File(BART.audioFileRoot, fileName);
                if (zipFile.getParentFile().exists() == false)
                {
                    zipFile.getParentFile().mkdirs();
                    if (Build.VERSION.SDK_INT >= 16)
                        BART.addNoMediaFile(zipFile.getParentFile());
                }

                // The chapter count is the difference of cumulative entries; for example,
                // bookToChap[5] = 221 and bookToChap[4] = 187 give 34 chapters for book 5.
                if(bChapter == true)
                    chapCnt = bookToChap[Integer.parseInt(postProcess.replaceAll("^[^ ]+ ", ""))] - bookToChap[Integer.parseInt(postProcess.replaceAll("^[^ ]+ ", "")) - 1];

                if(bChapter == true)  // build the list of chapters that need downloading
                {
                    chapNumsToCheck = new ArrayList<Integer>();
                    // For server-hosted audio, a listing script returns every chapter with its
                    // size, and chapters missing locally or of a different size are queued. For
                    // other sources only local absence is checked.
                    if (args[0].startsWith("http" + BART.secure + "://downloads.example/BART/SoundFiles/") == true)
                    {
                        URLConnection connection = null;
                        HttpsURLConnection securedConnection = null;
                        InputStream input;
                        String url2[] = args[0].split("/");
                        // fileName is expected to be shaped like "ABCSound/Gen...": characters 0–2
                        // name the folder and characters 9–11 the book, so that example gives dir
                        // "ABC" and bk "Gen".
                        String dir = fileName.substring(0, 3);
                        String bk = fileName.substring(9, 12);

                        // The f parameter is added only when args[0] splits into exactly eight
                        // slash-separated parts, and it uses the seventh part (index 6).
                        url = new URL("http" + BART.secure + "://downloads.example/BART/dl4.php?" +
                                "d=" + dir + "&b=" + bk + ((url2.length == 8) ? ("&f=" + url2[6]) : ""));

                        // Up to five tries; a failed try before the fifth continues the loop, and
                        // the fifth rethrows to the outer catch, which returns the generic
                        // "Couldn't download" message.
                        for (int connTries = 1; connTries <= 5; connTries++)
                        {
                            if (bCancelDownload)
                                return "Cancelled download";
                            myNotifySetTextContent("Getting list of chapters..." + ((connTries > 1) ? (" attempt " + connTries) : ""));
                            progressMsg = "Getting list of chapters..." + ((connTries > 1) ? (" attempt " + connTries) : "");
                            publishProgress(-1);
                            try
                            {
                                if (BART.secure.equals("s") == true)
                                    securedConnection = getSecureConnection(url);
                                else
                                    connection = getInsecureConnection(url);
                                if (BART.secure.equals("s") == true)
                                    input = new BufferedInputStream(securedConnection.getInputStream());
                                else
                                    input = new BufferedInputStream(connection.getInputStream());

                                byte data[] = new byte[20];
                                String str = "";
                                while (true)
                                {
                                    int count = input.read(data);
                                    if(count == -1)
                                        break;
                                    if(bCancelDownload)
                                    {
                                        input.close();
                                        return "Cancelled download";
                                    }
                                    str += new String(data).substring(0, count);
                                }
                                input.close();
                                // The expected reply is "Chaps<br />\n" followed by lines of
                                // "chapter;length<br />\n". Any other reply is returned as the
                                // task's error text. A chapter is queued when no local file is
                                // found or its size differs from the listed length.
                                if (str.startsWith("Chaps<br />\n") == true)
                                {
                                    String[] s = str.substring(12).split("<br />\n");
                                    for (int j = 0; j < s.length; j++)
                                    {
                                        String[] s2 = s[j].split(";");
                                        chapNum = Integer.parseInt(s2[0]);
                                        long length = Long.parseLong(s2[1]);
                                        // Zero-pads to three digits by adding 1000 and dropping
                                        // the first character: 7 gives "1007", then "007".
                                        String cnum = "" + (chapNum + 1000);
                                        cnum = cnum.substring(1);
                                        String chapFileName = args[1] + cnum + ".mp3";
                                        file = Player.findAudioFile(chapFileName);
                                        if (file == null || file.exists() == false)
                                        {
                                            file = Player.findAudioFile(chapFileName);
                                            if (file == null || file.exists() == false)
                                                chapNumsToCheck.add(chapNum);
                                            else if (file.length() != length)
                                                chapNumsToCheck.add(chapNum);
                                        }
                                        else if (file.length() != length)
                                            chapNumsToCheck.add(chapNum);
                                    }
                                    // A parsed listing ends the retry loop at once.
                                    break;
                                }
                                else
                                    return str;
                            }
                            catch(Exception e)
                            {
                                BART.debug("Failed get of all chapters for folder " + fileName + " " + ((e.getMessage() != null) ? e.getMessage() : ""));
                                if (connTries < 5)
                                    continue;
                                else
                                    throw e;
                            }
                        }
                    }
                    else
                    {
                        // Without a server listing, every chapter from 1 to chapCnt that has no
                        // local file is queued; file sizes are not compared.
                        for (int i = 1; i <= chapCnt; i++)
                        {
                            String cnum = "" + (i + 1000);
                            cnum = cnum.substring(1);
                            fileName = args[1] + cnum + ".mp3";
                            file = zipFile = Player.findAudioFile(fileName);
                            if (file == null || file.exists() == false)
                            {
                                file = zipFile = Player.findAudioFile(fileName);
                                if (file == null || file.exists() == false)
                                    chapNumsToCheck.add(i);
                            }
                        }
                    }
                }
            }
            else
            {
                // Non-audio files go to BART.root, and any old copy is deleted first so that a
                // leftover file cannot be unzipped after a failed download.
                zipFile = new File(BART.root, fileName);
                zipFile.delete();
            }

            // one pass for a single file, otherwise one pass per listed chapter until the last chapter of the book
            int listInx = 0;
            // In chapter mode each pass takes the next queued chapter and replaces chapNum, so the
            // increment in the update clause has no lasting effect. Passes end when the list is
            // used up, so an empty list downloads nothing and the task continues as a success.
            for (boolean bFirstPass = true; bFirstPass == true || (bChapter == true && chapNum <= chapCnt); bFirstPass = false, chapNum++)
            {
                if(bChapter == true)
                {
                    // When all queued chapters are done, this break ends the loop.
                    if(listInx >= chapNumsToCheck.size())
                        break;
                    chapNum = chapNumsToCheck.get(listInx++);
                    String cnum = "" + (chapNum + 1000);
                    cnum = cnum.substring(1);
                    fileName = args[1] + cnum + ".mp3";
                    // A queued chapter is checked again at its final path in audioFileRoot, so a
                    // file already present there is not fetched twice.
                    file = zipFile = new File(BART.audioFileRoot, fileName);
                    // skip chapters already there, and Urdu chapters whose alternate audio is already downloaded
                    if(zipFile.exists() == true
                            || (args[2].startsWith("UR2") && ("," + altUrduAudioDontDownload + ",").contains("," + args[2].substring(4) + " " + chapNum + ",")))
                    {
                        BART.debug("skipping download of " + fileName + "; file exists");
                        continue;
                    }
                }
                if(bCancelDownload)
                    return "Cancelled download";
                myNotifySetTextContent("Connecting to host...");
                progressMsg = "Connecting to host...";
                publishProgress(-1);
                if(bChapter == false)
                    url = new URL(args[0]);
                else
                {
                    // Here and below, a "~" in args[0] is replaced by a chapter token whose format
                    // depends on the source host and book. This first case covers only chapters
                    // 100–159: the tens digit maps to a letter and the units digit follows, so
                    // chapter 123 gives chap1 = 2 and the token "c3".
                    if (args[0].startsWith("http" + BART.secure + "://www.mechon-mamre.org/mp3/t") == true && fileName.startsWith("HEBSound/Psa") == true && chapNum >= 100)
                    {
                        int chap1 = (chapNum - 100) / 10;
                        String letters = "abcdef".substring(chap1, chap1 + 1) + (chapNum % 10);
                        url = new URL(args[0].replaceAll("~", letters));
                    }
                    else if (args[0].startsWith("http" + BART.secure + "://www.audiotreasure.com/") == true && fileName.startsWith("WEBSound/Psa") == true)
                    {
                        // Three digits: chapter 23 becomes "1023", then "023".
                        String zeroNum = "" + (chapNum + 1000);
                        url = new URL(args[0].replaceAll("~", zeroNum.substring(1)));
                    }
                    else if (args[0].startsWith("http" + BART.secure + "://www.audiotreasure.com/") == true && fileName.startsWith("WEBSound/Oba") == true)
                    {
                        // A book with one chapter drops the "_~" placeholder entirely.
                        url = new URL(args[0].replaceAll("_~", ""));
                    }
                    else if (args[0].startsWith("http" + BART.secure + "://www.audiotreasure.com/") == true && fileName.startsWith("WEBSound/") == true)
                    {
                        // Two digits: chapter 5 becomes "105", then "05".
                        String zeroNum = "" + (chapNum + 100);
                        url = new URL(args[0].replaceAll("~", zeroNum.substring(1)));
                    }
                    else if (args[0].startsWith("http" + BART.secure + "://www.wordproaudio.com/bibles/app/audio/") == true)
                    {
                        // No padding; substring(0) returns the number as is, so chapter 7 stays
                        // "7".
                        String zeroNum = "" + chapNum;
                        url = new URL(args[0].replaceAll("~", zeroNum.substring(0)));
                    }
                    else if (args[0].startsWith("https://www.gbcpakistan.org/mp3/urdu_bible/") == true)
                    {
                        String zeroNum = "" + chapNum;
                        url = new URL(args[0].replaceAll("~", zeroNum.substring(0)));
                    }
                    else if (fileName.startsWith("MSNSound/") == true || fileName.startsWith("URDSound/") == true)
                    {
                        // Two-digit padding for these two folders, as in the case above.
                        String zeroNum = "" + (chapNum + 100);
                        url = new URL(args[0].replaceAll("~", zeroNum.substring(1)));
                    }
                    else
                    {
                        // The default pads to three digits.
                        String zeroNum = "" + (chapNum + 1000);
                        url = new URL(args[0].replaceAll("~", zeroNum.substring(1)));
                    }
                    // The per-chapter label is built from the original args[2], saved in
                    // contentType, plus the padded chapter number; for example, chapter 12 gives
                    // the prefix followed by "012.mp3".
                    msg = contentType + ("" + (chapNum + 1000)).substring(1) + ".mp3";
                }

                // ask the server whether the file exists before downloading it
                URL checkUrl = new URL("http" + BART.secure + "://downloads.example/BART/dl2.php?f=" + fileName + "&u=" + url);
                // The check script's reply decides the next step. "file does not exist" and
                // "Invalid last chapter" end the task with an apology. "Chapter NNN" skips this
                // file. "exists", or any other reply, goes on to the download.
                URLConnection connection = null;
                HttpsURLConnection securedConnection = null;
                InputStream input = null;
                boolean bSkipFile = false;

                for (int connTries = 1; connTries <= 5; connTries++)
                {
                    if (bCancelDownload)
                        return "Cancelled download";
                    myNotifySetTextContent("Connecting to host..." + ((connTries > 1) ? (" attempt " + connTries) : ""));
                    progressMsg = "Connecting to host..." + ((connTries > 1) ? (" attempt " + connTries) : "");
                    publishProgress(-1);
                    try
                    {
                        if (BART.secure.equals("s") == true)
                            securedConnection = getSecureConnection(checkUrl);
                        else
                            connection = getInsecureConnection(checkUrl);
                        if (BART.secure.equals("s") == true)
                        {
                            @SuppressWarnings("unused")
                            int length = securedConnection.getContentLength();
                            input = new BufferedInputStream(securedConnection.getInputStream());
                        }
                        else
                        {
                            @SuppressWarnings("unused")
                            int length = connection.getContentLength();
                            input = new BufferedInputStream(connection.getInputStream());
                        }

                        byte data[] = new byte[20];
                        String str = "";
                        while (true)
                        {
                            int count = input.read(data);
                            if(count == -1)
                                break;
                            if(bCancelDownload)
                            {
                                input.close();
                                return "Cancelled download";
                            }
                            str += new String(data).substring(0, count);
                        }
                        input.close();
                        // For "Chapter 051", characters 8–10 parse to 51, so chapNum becomes 50;
                        // because the next pass reads its chapter from the list again, the lasting
                        // effect is that this file is skipped.
                        if(str.startsWith("file does not exist"))
                            return "Sorry: There is no audio available for this chapter.";
                        else if(str.startsWith("Chapter ") == true)
                        {
                            chapNum = Integer.parseInt(str.substring(8, 11)) - 1;
                            bSkipFile = true;
                            break;
                        }
                        else if(str.startsWith("Invalid last chapter ") == true)
                            return "Sorry: Error downloading audio for this book.";
                        else if(str.startsWith("exists") == true)
                        {
                        }
                        break;
                    }
                    catch (Exception e)
                    {
                        BART.debug("Failed open stream of " + fileTypeStr + " file " + fileName + " " + ((e.getMessage() != null) ? e.getMessage() : ""));
                        if (connTries < 5)
                            continue;
                        else
                            throw e;
                    }
                }

                if(bCancelDownload)
                    return "Cancelled download";

                // The download is done in two stages: the first connection only reads
                // Content-Length to size the progress bar, and the second, opened afresh, supplies
                // the data stream.
                input = null;
                URLConnection connection1 = null;
                HttpsURLConnection connection2 = null;
                long fileLength = 0;
                if(bSkipFile == false)
                {
                    BART.debug("downloading " + url + " to " + fileName);
                    for (int connTries = 1; connTries <= 5; connTries++)
                    {
                        if (bCancelDownload)
                            return "Cancelled download";
                        myNotifySetTextContent("Downloading " + msg + ((connTries > 1) ? (" attempt " + connTries) : ""));
                        progressMsg = "Downloading " + msg + ((connTries > 1) ? (" attempt " + connTries) : "");
                        publishProgress(-1);
                        try
                        {
                            connection1 = BART.secure.equals("s") ? getSecureConnection(url) : getInsecureConnection(url);
                            fileLength = connection1.getContentLength();
                            // A negative length means the server gave no size; progress is
                            // published as -1, and the length is asked for again after the data
                            // has been read.
                            if(fileLength < 0)
                            {
                                BART.debug("DownloadFile: getContentLength failed");
                                publishProgress(-1);
                            }
                            else
                                SetProgressDialogMax((int) fileLength);
                            break;
                        }
                        catch (Exception e)
                        {
                            BART.debug("Failed open stream of " + fileTypeStr + " file " + fileName + " " + ((e.getMessage() != null) ? e.getMessage() : ""));
                            if (connTries < 5)
                                continue;
                            else
                                throw e;
                        }
                    }

                    if(bCancelDownload)
                        return "Cancelled download";
                    myNotifySetTextContent("Downloading " + msg);
                    progressMsg = "Downloading " + msg;
                    publishProgress(0);
                    BART.debug("Opening stream " + url);
                    for (int connTries = 1; connTries <= 5; connTries++)
                    {
                        if (bCancelDownload)
                            return "Cancelled download";
                        myNotifySetTextContent("Downloading " + msg + ((connTries > 1) ? (" attempt " + connTries) : ""));
                        progressMsg = "Downloading " + msg + ((connTries > 1) ? (" attempt " + connTries) : "");
                        publishProgress(0);
                        try
                        {
                            if(BART.secure.equals("s"))
                            {
                                connection2 = getSecureConnection(url);
                                input = new BufferedInputStream(connection2.getInputStream());
                            }
                            else
                            {
                                connection1 = getInsecureConnection(url);
                                input = new BufferedInputStream(connection1.getInputStream());
                            }
                            break;
                        }
                        catch (Exception e)
                        {
                            BART.debug("Failed open stream of " + fileTypeStr + " file " + fileName + " " + ((e.getMessage() != null) ? e.getMessage() : ""));
                            // After the fifth failed open, a single-file job records resultMsg. A
                            // non-book app rethrows to the outer catch, while a book app marks the
                            // file as skipped so the remaining chapters still download. Failures
                            // before the fifth simply let the loop try again.
                            if (connTries >= 5)
                            {
                                if(bChapter == false)
                                    resultMsg = "Failed to download " + fileTypeStr + " file " + fileName;
                                if(bBook == false)
                                    throw e;
                                bSkipFile = true;
                            }
                        }
                    }

                    if(bCancelDownload)
                        return "Cancelled download";
                }

                // A skipped file moves on to the next queued chapter; for a single file, the loop
                // condition then ends the loop.
                if(bSkipFile == true)
                {
                    progressMsg = "Skipping download of " + fileName;
                    publishProgress(0);
                    BART.debug("skipping download of " + fileName + "; mp3 file doesn't exist on server");
                    continue;
                }

                byte data[];
                myNotifySetTextContent("Downloading " + msg);
                progressMsg = "Downloading " + msg;
                publishProgress(0);
                BART.debug("Opening output file " + zipFile.getAbsolutePath());
                // The folder must be writable before the output file is created; both early
                // returns close the input stream first.
                if(zipFile.getParentFile().canWrite() == false)
                {
                    BART.debug("Couldn't write to folder " + zipFile.getParent());
                    resultMsg = "Couldn't write to folder " + zipFile.getParent();
                    BART.closeQuietly(input);
                    return "Couldn't write to folder " + zipFile.getParent();
                }

                OutputStream output = null;
                try
                {
                    output = new FileOutputStream(zipFile);
                }
                catch(IOException e)
                {
                    BART.debug("Couldn't create file " + zipFile.getAbsolutePath());
                    resultMsg = "Couldn't create file " + zipFile.getAbsolutePath();
                    BART.closeQuietly(input);
                    return "Couldn't create file " + zipFile.getAbsolutePath();
                }

                data = new byte[bufferSize];
                // Same trigger scheme as the concordance read, but progress is published only when
                // the length is known, because fileLength / 50 would be 0 when it is unknown.
                long total = 0, progressTrigger = fileLength / progressIncrement;
                while (true)
                {
                    int count;
                    try
                    {
                        count = input.read(data);
                    }
                    catch(IOException e)
                    {
                        BART.closeQuietly(output);
                        BART.closeQuietly(input);
                        throw e;
                    }
                    if(count == -1)
                        break;
                    // Cancelling in the middle of a file closes both streams and deletes the
                    // partial file, so a later run does not mistake it for a complete download.
                    if(bCancelDownload)
                    {
                        output.close();
                        input.close();
                        zipFile.delete();
                        return "Cancelled download";
                    }
                    total += (long) count;
                    if(fileLength >= 0)
                        if(total >= progressTrigger)
                        {
                            publishProgress((int) total);
                            progressTrigger += (fileLength / progressIncrement);
                        }
                    try
                    {
                        output.write(data, 0, count);
                    }
                    catch(IOException e)
                    {
                        BART.closeQuietly(output);
                        BART.closeQuietly(input);
                        BART.debug("Couldn't write to file " + zipFile.getAbsolutePath());
                        resultMsg = "Couldn't write to file " + zipFile.getAbsolutePath();
                        return "Couldn't write to file " + zipFile.getAbsolutePath();
                    }
                }
                // The length is asked for again on the connection that supplied the data:
                // connection2 for HTTPS and connection1 otherwise.
                if(fileLength < 0)  // getContentLength failed at beginning of download
                {
                    if(BART.secure.equals("s"))
                        fileLength = connection2.getContentLength();
                    else
                        fileLength = connection1.getContentLength();
                    if(fileLength < 0)
                    {  // getContentLength failed at end of download as well. assume download ended fully
                        fileLength = total;
                        BART.debug("DownloadFile: getContentLength still failed at end of download. Assumed to fully download.");
                    }
                    else
                        BART.debug("DownloadFile: getContentLength worked at end of download.");
                }
                output.flush();
                output.close();
                input.close();
                // A short read is rejected; for example, 4,800,000 bytes received against a
                // declared 5,000,000 deletes the file and returns an error. When no length was
                // ever known, fileLength was set to total above, so this check always passes.
                if(total != fileLength)
                {
                    zipFile.delete();
                    BART.debug("Download did not complete for file " + fileName);
                    resultMsg = "Download did not complete for file " + fileName;
                    return "Download did not complete for file " + fileName;
                }
                BART.debug("File " + fileName + " downloaded");
            }

            if(postProcess.startsWith("version"))  // delete concordance files if version being updated
            {
                // With a file prefix of "ABC", both "ABCConc" and "ABCConcOfst" are removed, so a
                // concordance built for the old text is not paired with the new one.
                file = new File(BART.root, fileName.substring(0, 3) + "Conc");
                if(file.exists() == true)
                {
                    BART.debug("Deleting concordance file " + fileName.substring(0, 3) + "Conc");
                    file.delete();
                }
                file = new File(BART.root, fileName.substring(0, 3) + "ConcOfst");
                if(file.exists() == true)
                {
                    BART.debug("Deleting concordance file " + fileName.substring(0, 3) + "ConcOfst");
                    file.delete();
                }
            }

            if(postProcess.startsWith("mp3"))
            {
                // Audio is moved only when no error message has been recorded and both
                // file-management flags are on; the move reports progress back into this task
                // through ProgressCallbackClass.
                if (resultMsg.equals("") && BART.bUsingVersionFileManagement == true && BART.bMoveDownloadsToPermanentStorageOnSDCard == true)  // moveAudioToSDCard
                {
                    myNotifySetTextContent("Moving audio to SD card");
                    progressMsg = "Moving audio to SD card";
                    publishProgress(0);
                    BART.debug("DownloadFile", "Moving audio for " + versionName + " to " + BART.BARTActivity.rootFolderName + " folder on the SD Card", Level.INFO);
                    ProgressCallbackClass pcc = new ProgressCallbackClass(this);
                    AudioFileManagement.moveAudioToSDCard(BART.audioFileRoot, versionName, "", false, pcc, false);
                }
            }
            else
            {
                myNotifySetTextContent("Unzipping " + msg);
                progressMsg = "Unzipping " + msg;
                BART.debug("Unzipping zip file");
                // Every non-audio kind is extracted into BART.root. On failure the zip is deleted,
                // kind-specific leftovers are removed, and resultMsg is returned; any non-null
                // value, even an empty string, goes to the error branch of onPostExecute.
                if (unpackZip(BART.root, fileName) == false)
                {
                    zipFile.delete();
                    if(postProcess.startsWith("version"))
                        ;
                    else if(postProcess.startsWith("font"))
                    {
                        BART.debug("Unzip of font " + fileName + " failed");
                        // A failed font removes the head of BART.fontDownloadQueue and its .ttf
                        // file, so the next queued font is not blocked.
                        String fontFilename = BART.fontDownloadQueue.remove(0);
                        file = new File(BART.root, fontFilename + ".ttf");
                        if(file.exists() == true)
                            file.delete();
                        resultMsg = "Font download failed";
                    }
                    else if(postProcess.startsWith("gloss"))
                    {
                        BART.debug("Unzip of gloss " + fileName + " failed");
                        file = new File(BART.root, "HEBGlos" + version.glosLang);
                        if(file.exists() == true)
                            file.delete();
                        file = new File(BART.root, "HEBGlos" + version.glosLang + "Ofst");
                        if(file.exists() == true)
                            file.delete();
                        resultMsg = "Gloss download failed";
                    }
                    else if(postProcess.startsWith("concordance"))
                        ;
                    else if(postProcess.startsWith("application"))
                        resultMsg = "Application download successful\nInstalling...";
                    return resultMsg;
                }
                // After a successful extraction the archive itself is no longer needed.
                zipFile.delete();

                if(postProcess.startsWith("version"))
                {
                    if (BART.bUsingVersionFileManagement == true && BART.bMoveDownloadsToPermanentStorageOnSDCard == true)  // moveVersionToSDCard
                    {
                        myNotifySetTextContent("Moving " + versionName + " to SD card");
                        progressMsg = "Moving " + versionName + " to SD card";
                        publishProgress(0);
                        BART.debug("DownloadFile", "Moving version " + versionName + " to " + BART.BARTActivity.rootFolderName + " folder on the SD Card", Level.INFO);
                        ProgressCallbackClass pcc = new ProgressCallbackClass(this);
                        VersionFileManagement.moveVersionToSDCard(BART.root, versionName, false, pcc, false);
                    }

                    BART.debug("Going to new version");
                    boolean bFound = false;
                    // The version is added to BART.versionName only if no existing entry is a
                    // prefix of the file name; for example, "ABCAndroid.zip" matches an existing
                    // "ABC". WriteOptions then saves the list.
                    for (int i = 0; i < BART.versionName.length; i++)
                    {
                        if(fileName.startsWith(BART.versionName[i]))
                        {
                            bFound = true;
                            break;
                        }
                    }
                    if(bFound == false)
                    {
                        String[] astr = new String[BART.versionName.length + 1];
                        System.arraycopy(BART.versionName, 0, astr, 0, BART.versionName.length);
                        astr[astr.length - 1] = versionName;
                        BART.versionName = astr;
                    }
                    BART.WriteOptions();
                    // Highlights saved as text before the update are written back against the new
                    // Verse file's word offsets.
                    file = new File(versionRoot, versionName + "Highlighter.txt");
                    if(file.exists() == true)
                        restoreHighlightFile(versionName);
                    BART.debug("Update of version " + versionName + " successful");
                    return null;
                }
                else if(postProcess.startsWith("font") ||
                        postProcess.startsWith("gloss"))
                    ;
                else if(postProcess.startsWith("concordance"))
                    BART.debug("Download of concordance " + fileName + " successful");
                else if(postProcess.startsWith("application"))
                    ;
            }
        }
        catch (Exception e)
        {
            // Catches every failure from the steps above, including exceptions rethrown after the
            // fifth try and number-parsing errors, and turns them into a message that suggests
            // checking the connection.
            String s;
            if((s = e.toString()) == null)
                s = "";
            if(zipFile != null)
                zipFile.delete();
            BART.debug("Couldn't download " + fileTypeStr + " file " + fileName + " " + s);
            Log.w("BART DownloadFile", "Couldn't download " + fileTypeStr + " file " + fileName + " " + s);
            e.printStackTrace();
            Log.w("BART DownloadFile", e.getStackTrace().toString());
            resultMsg = "Couldn't download " + fileTypeStr + " file " + fileName + "\nPlease check your internet connection and try again.";
            return "Couldn't download " + fileTypeStr + " file " + fileName + "\nPlease check your internet connection and try again.";
        }
        return null;
    }

    /**
     * Opens an HTTPS connection with 10-second connect and read timeouts; on API 21–23 it uses the
     * socket factory of the pinned key store. Exceptions are only logged, so the result can be
     * null or not fully set up; callers use it inside retry loops whose catch (Exception) turns
     * the later failure into another try.
     */
    @SuppressLint("NewApi")
    public static HttpsURLConnection getSecureConnection(URL url)
    {
        HttpsURLConnection conn=null;
        try
        {
            conn=(HttpsURLConnection)url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);
            // Android 5.0 to 6.0 use the pinned key store
            if(Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT <= 23)
                conn.setSSLSocketFactory(KeyPinStore.getInstance().getContext().getSocketFactory());
        }
        catch(CertificateException e)
        {
            BART.debug("getSecureConnection", "CertificateException: " + e.getMessage(), Level.WARNING);
            e.printStackTrace();
        }
        catch(IOException e)
        {
            BART.debug("getSecureConnection", "IOException: " + e.getMessage(), Level.WARNING);
            e.printStackTrace();
        }
        catch(KeyStoreException e)
        {
            BART.debug("getSecureConnection", "KeyStoreException: " + e.getMessage(), Level.WARNING);
            e.printStackTrace();
        }
        catch(NoSuchAlgorithmException e)
        {
            BART.debug("getSecureConnection", "NoSuchAlgorithmException: " + e.getMessage(), Level.WARNING);
            e.printStackTrace();
        }
        catch (KeyManagementException e)
        {
            BART.debug("getSecureConnection", "KeyManagementException: " + e.getMessage(), Level.WARNING);
            e.printStackTrace();
        }
        return conn;
    }

    /**
     * Plain connection with the same 10-second timeouts. getContentLength and connect are called
     * here, so the request is already made when the caller reads the length or stream; on
     * IOException the logged connection, or null, is returned.
     */
    public static URLConnection getInsecureConnection(URL url)
    {
        URLConnection conn=null;
        try
        {
            conn = url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);
            conn.getContentLength();
            conn.connect();
        }
        catch(IOException e)
        {
            BART.debug("getSecureConnection", "IOException: " + e.getMessage(), Level.WARNING);
            e.printStackTrace();
        }
        return conn;
    }

    /**
     * Runs on the UI thread before doInBackground. It clears any earlier cancel request, shows the
     * dialog only when dialogs are wanted and no inline bar is used, and builds the notification.
     * It then marks a download as running in the static flags so other code can see the active
     * task.
     */
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        title = new TextView(BART.BARTActivity);
        title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        title.setGravity(Gravity.LEFT);
        title.setBackgroundColor(Color.WHITE);
        title.setTextColor(Color.BLACK);
        title.setText("Downloading...");
        bCancelDownload = false;
        if (bShowDialog == true)
        {
            if (bInlineProgressBar == false)
                ShowProgressDialog();
        }
        else
            progressDialog = null;

        setUpNotificationIntent();

        downloadInProgress = true;
        BART.bDownloading = true;
        BART.downloadFile = this;
    } // protected void onPreExecute()

    /**
     * Builds the notification whose tap relaunches the app's launch activity. API 26 and above use
     * a silent, low-importance channel whose id is BART.appName; API 16–25 use
     * Notification.Builder; older devices use NotificationCompat. Any failure leaves the builders
     * null, and the notify methods then do nothing.
     */
    void setUpNotificationIntent()
    {
        Intent notificationIntent;

        notificationIntent = BART.BARTActivity.getPackageManager()
                .getLaunchIntentForPackage(BART.BARTActivity.getPackageName())
                .setPackage(null)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        PendingIntent intent = PendingIntent.getActivity(BART.BARTActivity, 0, notificationIntent, 0);
        if(Build.VERSION.SDK_INT >= 16)
        {
            try
            {
                if (Build.VERSION.SDK_INT >= 26)
                {
                    int importance = NotificationManager.IMPORTANCE_LOW;
                    String name = BART.appName;
                    NotificationChannel mChannel = new NotificationChannel(name, "Download", importance);
                    mChannel.setDescription("Download");
                    mChannel.setSound(null, null);
                    mChannel.setShowBadge(false);
                    mNotifyManager = (NotificationManager) BART.BARTActivity.getSystemService(NotificationManager.class);
                    mNotifyManager.createNotificationChannel(mChannel);
                    mBuilder = new Notification.Builder(BART.BARTActivity, name);
                }
                else
                {
                    mNotifyManager = (NotificationManager) BART.BARTActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                    mBuilder = new Notification.Builder(BART.BARTActivity);
                }
                mBuilder.setContentTitle("Download")
                        .setContentText("Download in progress")
                        .setSmallIcon(R.drawable.ic_download)
                        .setContentIntent(intent)
                        .setDefaults(0)
                        .setAutoCancel(true)
                        .setSound(null);
            }
            catch(Exception e)
            {
                mNotifyManager = null;
                mBuilder = null;
            }
        }
        else
        {
            try
            {
                mNotifyManager = (NotificationManager) BART.BARTActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                mBuilderCompat = new NotificationCompat.Builder(BART.BARTActivity);
                mBuilderCompat.setContentTitle("Download")
                        .setContentText("Download in progress")
                        .setSmallIcon(R.drawable.ic_download);
            }
            catch(Exception e)
            {
                mNotifyManager = null;
                mBuilderCompat = null;
            }
        }
    } // void setUpNotificationIntent()

    /**
     * Shows a dialog that cannot be cancelled from outside. Cancel sets bCancelDownload and hides
     * it; Background hides it and clears bShowDialog. Because the notify methods act only when
     * progressDialog is null, hiding the dialog hands progress over to the notification. If
     * building the dialog fails, progressDialog is null and notifications are used.
     */
    public void ShowProgressDialog()
    {
        try
        {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(BART.BARTActivity);

            View dialogLayout = (((LayoutInflater) BART.BARTActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.progress_dialog, null));
            mBuilder.setView(dialogLayout);
            mBuilder.setCancelable(false);
            progressDialog = mBuilder.create();
            progressDialog.show();
            progressBarText = (TextView) progressDialog.findViewById(R.id.progressBarText);
            progressBarText.setMinWidth(BART.viewWidth - 40);
            progressBar = (ProgressBar) progressDialog.findViewById(R.id.progressBar);
            Button btnCancel = (Button) progressDialog.findViewById(R.id.progressCancelButton);
            btnCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    DownloadFile.this.bCancelDownload = true;
                    HideProgressDialog();
                }
            });
            Button btnBackground = (Button) progressDialog.findViewById(R.id.progressBackgroundButton);
            btnBackground.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    HideProgressDialog();
                    DownloadFile.this.bShowDialog = false;
                }
            });
        }
        catch(Exception e)
        {
            BART.debug("ShowProgressDialog", "Exception: " + e.getMessage(), Level.WARNING);
            progressDialog = null;
        }
    } // public void ShowProgressDialog()

    /**
     * Can be called more than once: after the first dismiss the field is null and later calls do
     * nothing.
     */
    public void HideProgressDialog()
    {
        try
        {
            if (progressDialog != null)
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
        catch (Exception e)
        {
            BART.debug("HideProgressDialog", "Exception: " + e.getMessage(), Level.WARNING);
        }
    } // public void HideProgressDialog()

    /**
     * Sets the maximum on whichever progress display is active, keeps it in progressBarMax for
     * later notification updates, and resets the notification to 0 of max.
     */
    public void SetProgressDialogMax(int max)
    {
        try
        {
            if(bInlineProgressBar)
                callingActivity.setProgressMax(max);
            else
            {
                if (progressDialog != null && progressBar != null)
                    progressBar.setMax(max);
            }
            progressBarMax = max;
            myNotifySetTextContentAndProgress(progressMsg, max, 0, false);
        }
        catch (Exception e)
        {
            BART.debug("SetProgressDialogMax", "Exception: " + e.getMessage(), Level.WARNING);
        }
    } // public void SetProgressDialogMax()

    public void SetProgressDialogCancelable(boolean Cancelable)
    {
        if (progressDialog != null)
            progressDialog.setCancelable(Cancelable);
    } // public void SetProgressDialogCancelable()

    /**
     * Values are bytes read, zip entry numbers or highlight bytes, and -1 marks a step with no
     * measurable progress; the notification gets 0 for negative values. The text comes from the
     * shared progressMsg, so the text shown is whatever the background thread set last.
     */
    @Override
    protected void onProgressUpdate(Integer... progressVal)
    {
        super.onProgressUpdate(progressVal);
        if (bInlineProgressBar)
            callingActivity.updateProgress((int) progressVal[0], progressMsg);
        else
        {
            if (progressDialog != null)
            {
                if (progressBarText != null)
                    progressBarText.setText(progressMsg);
                if (progressBar != null)
                    progressBar.setProgress(progressVal[0]);
            }
        }
        myNotifySetTextContentAndProgress(progressMsg, progressBarMax, (progressVal[0] < 0) ? 0 : progressVal[0], false);
        super.onProgressUpdate(progressVal);
    } // protected void onProgressUpdate(Integer... progressVal)

    /**
     * Lets the SD-card move routines report through the same progressMsg and publishProgress path
     * as the download.
     */
    @Override //ProgressCallbackClass.ProgressCallbackInterface
    public void setProgress(String info, int progressVal)
    {
        progressMsg = info;
        publishProgress(progressVal);
    }

    @Override //ProgressCallbackClass.ProgressCallbackInterface
    public void setProgressMaximum(int max)
    {
        SetProgressDialogMax(max);
    }

    /**
     * Runs on the UI thread with doInBackground's result. The shared flags are cleared first, so a
     * follow-on task started below can set them again in its own onPreExecute.
     */
    @Override
    protected void onPostExecute(String errMsg)
    {
        downloadInProgress = false;
        BART.bDownloading = false;
        BART.downloadFile = null;
        HideProgressDialog();

        if(errMsg == null)
        {
            MainView mainView;
            // The lower pane is refreshed when the layout is split and the main pane was not
            // touched last.
            if(BART.bSplitLayout == true && BART.bLastTouchedMain == false)
                mainView = BART.mainViewLower;
            else
                mainView = BART.mainView;

            if (postProcess.startsWith("version"))
            {
                if (bInlineProgressBar)
                    if (callingActivity != null)
                        callingActivity.downloadFinished(true);
                progressMsg = "Download " + versionName + " complete";
                BART.BARTActivity.verifyVersions();

                if(BART.bSplitLayout == true)
                    if(BART.mainViewLower.version.version.equals(versionName) == true)
                    {
                        BART.mainViewLower.version.setVersion();
                        BART.mainViewLower.reDraw();
                    }
                if(BART.mainView.version.version.equals(versionName) == true)
                {
                    BART.mainView.version.setVersion();
                    BART.mainView.reDraw();
                }

                myNotifySetTextContentAndProgress("Download " + versionName + " complete", 100, 100, false);
                // BART.updateVersionList is a comma-separated queue. The first name is taken and
                // removed with the pattern "^name,"; for example, "ABC,DEF," starts ABC and leaves
                // "DEF,". The new task inherits this task's inline-bar, calling-activity and
                // dialog settings, so a chain of updates reports in one place.
                if(BART.updateVersionList.equals("") == false)
                {
                    BART.bDownloading = true;
                    String versionName = BART.updateVersionList.split(",")[0];
                    BART.updateVersionList = BART.updateVersionList.replaceAll("^" + versionName + ",", "");
                    if (bInlineProgressBar)
                        if (callingActivity != null)
                            callingActivity.setIndex(versionName);
                    final String url = BART.BARTActivity.appUrl + versionName + "Android.zip";
                    final String filename = versionName + "Android.zip";
                    final String msg = versionName + " version";

                    final DownloadFile downloadJob = new DownloadFile();
                    downloadJob.bInlineProgressBar = bInlineProgressBar;
                    downloadJob.callingActivity = callingActivity;
                    downloadJob.versionName = versionName;
                    File versionFolder = BART.BARTActivity.getVersionFolder(versionName);
                    // When the version has no folder of its own, its files are kept in BART.root.
                    downloadJob.versionRoot = (versionFolder != null) ? versionFolder : BART.root;
                    VersionInfo versionInfo = new VersionInfo(versionName);
                    downloadJob.bBook = versionInfo.bBook;
                    downloadJob.bNewVerseFormat = versionInfo.bNewVerseFormat;
                    if (bInlineProgressBar)
                        if (callingActivity != null)
                            callingActivity.downloadFile = downloadJob;
                    downloadJob.bShowDialog = bShowDialog;
                    downloadJob.execute(url, filename, msg, "version");
                }
                else
                {
                    if (bInlineProgressBar)
                        if (callingActivity != null)
                            callingActivity.downloadingFinished();
                    BART.refreshVersions();
                }
            }
            else if (postProcess.startsWith("application"))
            {
                // Opens the downloaded package from BART.root with the system installer, then
                // finishes the activity.
                myNotifySetTextContentAndProgress("Reinstalling " + BART.BARTActivity.apkName, 0, 0, false);
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                installIntent.setDataAndType(Uri.fromFile(new File(BART.root.getAbsolutePath() + "/" + BART.BARTActivity.apkName)),
                        "application/vnd.android.package-archive");
                BART.BARTActivity.startActivity(installIntent);
                BART.BARTActivity.finish();
            }

            else if (postProcess.startsWith("font"))
            {
                BART.debug("onPostExecute", "Download of font " + this.fileName + " successful", Level.INFO);
                // The head of the font queue is the font just fetched. An empty queue triggers a
                // restyle and redraw of the panes; otherwise the next font job is started on the
                // UI thread.
                if (BART.fontDownloadQueue.isEmpty() == false)
                    BART.fontDownloadQueue.remove(0);
                if (BART.fontDownloadQueue.isEmpty())
                {
                    BART.debug("onPostExecute", "No more font downloads", Level.INFO);
                    BART.BARTActivity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            BART.mainView.setVerse = true;
                            BART.mainView.rebuildingFiles = false;
                            BART.downloadingFont = false;
                            // When setPaints or getStyles reports true, the pane is marked as
                            // rebuilding its files, and only a pane not rebuilding is redrawn at
                            // once.
                            if (BART.mainView.textStyle.setPaints(BART.mainView.version))
                                BART.mainView.rebuildingFiles = true;
                            else if (BART.mainView.textStyle.getStyles(BART.mainView.version))
                                BART.mainView.rebuildingFiles = true;
                            if(BART.mainView.version.glosLang.equals("Urdu") == true)
                                BART.mainView.textStyle.setGlossStyle(BART.mainView.version);
                            if (BART.mainView.rebuildingFiles == false)
                            { // rebuild visible
                                BART.mainView.changedFontSize = true;
                                BART.mainView.reDraw();
                            }

                            if(BART.bSplitLayout)
                            {
                                BART.mainViewLower.setVerse = true;
                                BART.mainViewLower.rebuildingFiles = false;
                                if (BART.mainViewLower.textStyle.setPaints(BART.mainViewLower.version))
                                    BART.mainViewLower.rebuildingFiles = true;
                                else if (BART.mainViewLower.textStyle.getStyles(BART.mainViewLower.version))
                                    BART.mainViewLower.rebuildingFiles = true;
                                if(BART.mainViewLower.version.glosLang.equals("Urdu") == true)
                                    BART.mainViewLower.textStyle.setGlossStyle(BART.mainViewLower.version);
                                if (BART.mainViewLower.rebuildingFiles == false)
                                { // rebuild visible
                                    BART.mainViewLower.changedFontSize = true;
                                    BART.mainViewLower.reDraw();
                                }
                            }
                        }
                    });
                    myNotifySetTextContentAndProgress("Font download complete", 0, 0, false);
                }
                else
                {
                    final String fontFilename = BART.fontDownloadQueue.get(0);
                    BART.debug("Downloading queued font " + fontFilename);
                    final String url = BART.BARTActivity.appUrl + fontFilename + "Android.zip";
                    BART.BARTActivity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            DownloadFile downloadJob = new DownloadFile();
                            downloadJob.execute(url, fontFilename + "Android.zip",
                                    fontFilename + " font", "font");
                        }
                    });
                }
            }
            else if (postProcess.startsWith("gloss"))
            {
                BART.debug("onPostExecute", "Download of gloss " + this.fileName + " successful", Level.INFO);
                BART.BARTActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        BART.mainView.setVerse = true;
                        BART.mainView.rebuildingFiles = false;
                        BART.downloadingGloss = false;
                        if (BART.mainView.version.version.equals("HEB"))
                            BART.mainView.changeGlossLanguage();
                        if(BART.bSplitLayout)
                        {
                            BART.mainViewLower.setVerse = true;
                            BART.mainViewLower.rebuildingFiles = false;
                            if (BART.mainViewLower.version.version.equals("HEB"))
                                BART.mainViewLower.changeGlossLanguage();
                        }
                    }
                });
                myNotifySetTextContentAndProgress("Gloss download complete", 0, 0, false);
                // Fonts queued while the gloss was downloading are started once the gloss is done.
                if (BART.fontDownloadQueue.isEmpty() == false)
                {
                    final String fontFilename = BART.fontDownloadQueue.get(0);
                    BART.debug("Downloading queued font " + fontFilename);
                    final String url = BART.BARTActivity.appUrl + fontFilename + "Android.zip";
                    BART.BARTActivity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            DownloadFile downloadJob = new DownloadFile();
                            downloadJob.execute(url, fontFilename + "Android.zip",
                                    fontFilename + " font", "font");
                        }
                    });
                }
            }
            else if (postProcess.startsWith("concordance"))
            {
                // Opens the search view only when the concordance is now present.
                if(SearchView.concordanceExists(version) == true)
                {
                    mainView.loadInterfaceFont();
                    BART.BARTActivity.currView = new SearchView(BART.BARTActivity, false, 0);
                    BART.BARTActivity.currentView = 4;
                }
                myNotifySetTextContentAndProgress("Concordance download complete", 0, 0, false);
            }
            else if (postProcess.startsWith("mp3"))
            {
                // Playback starts at verseToStartPlaying; the first audio for a version also
                // rebuilds the toolbars so the audio controls appear.
                Player.playVerse(version, verseToStartPlaying, 0);
                if(version.bVersionHasAudio == false)
                {
                    version.bVersionHasAudio = true;
                    BART.BARTActivity.SetMainViewWithToolBars();
                }
                else
                    mainView.reDraw();
                myNotifySetTextContentAndProgress("Audio download complete", 0, 0, false);
            }

            // A successful run can still carry a note, such as a chapter that failed to open in a
            // book app, and it is shown here.
            if("".equals(resultMsg) == false)
                BART.BARTActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        BART.msg(resultMsg);
                    }
                });
        }
        else
        {
            // Cancelling also empties the pending version queue, so no further chained update
            // starts.
            if (errMsg.equals("Cancelled download"))
                BART.updateVersionList = "";
            if (postProcess.startsWith("gloss"))
                BART.downloadingGloss = false;
            // With an inline bar the activity is told about the failure and the alert is shown
            // here; otherwise the alert posted below is the one shown.
            if (bInlineProgressBar)
                if (callingActivity != null)
                {
                    BART.alert("DownloadFile", errMsg);
                    callingActivity.downloadFinished(false);
                    callingActivity.downloadingFinished();
                }
            myNotifySetTextContentAndProgress("Download failed: " + errMsg, 0, 0, false);
            BART.BARTActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (bInlineProgressBar == false || callingActivity == null)
                        BART.alert("DownloadFile", errMsg);
                }
            });
        }
    }

    /**
     * Updates the notification only when no dialog is showing and no inline bar is in use, so
     * progress is never shown in two places; it uses the builder for the device's API level and
     * logs any exception.
     */
    void myNotifySetTextContentAndProgress(String text, int progressMax, int progress, boolean indeterminate)
    {
        try
        {
            if ((bInlineProgressBar == false || callingActivity == null) && progressDialog == null)
            {
                if (Build.VERSION.SDK_INT >= 16)
                {
                    if (mBuilder != null)
                    {
                        mBuilder.setContentText(text);
                        mBuilder.setProgress(progressMax, progress, indeterminate);
                        // Issues the notification
                        mNotifyManager.notify(id, mBuilder.build());
                    }
                }
                else if (mBuilderCompat != null)
                {
                    mBuilderCompat.setContentText(text);
                    mBuilderCompat.setProgress(progressMax, progress, indeterminate);
                    mNotifyManager.notify(id, mBuilderCompat.build());
                }
            }
        }
        catch(Exception e)
        {
            BART.debug(BART.class.getName() + " myNotifySetTextContentAndProgress", "Exception: " + e, Level.SEVERE);
        }
    }

    /**
     * Changes only the notification text and keeps the current progress bar.
     */
    void myNotifySetTextContent(String text)
    {
        try
        {
            if ((bInlineProgressBar == false || callingActivity == null) && progressDialog == null)
            {
                if (Build.VERSION.SDK_INT >= 16)
                {
                    if (mBuilder != null)
                    {
                        mBuilder.setContentText(text);
                        mNotifyManager.notify(id, mBuilder.build());
                    }
                }
                else if (mBuilderCompat != null)
                {
                    mBuilderCompat.setContentText(text);
                    mNotifyManager.notify(id, mBuilderCompat.build());
                }
            }
        }
        catch(Exception e)
        {
            BART.debug(BART.class.getName() + " myNotifySetTextContent", "Exception: " + e, Level.SEVERE);
        }
    }

    /**
     * Counts as connected only when an active network exists and reports itself connected.
     */
    private boolean networkConnectivity()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) BART.BARTActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if(networkInfo != null && networkInfo.isConnected())
            return true;
        else
            return false;
    }

    /**
     * Opens the archive once to count its entries, which sets the progress maximum, then streams
     * each entry into path. Parent folders are not created, so entries must sit at the top level
     * or in folders that already exist. Returns false, with resultMsg set, on an IOException or an
     * entry that would land outside path.
     */
    private boolean unpackZip(File path, String zipname)
    {
        InputStream is;
        ZipInputStream zis = null;
        FileOutputStream fout = null;
        try
        {
            ZipFile zipFile = new ZipFile(new File(path, zipname));
            int size = zipFile.size();
            zipFile.close();
            is = new FileInputStream(new File(path, zipname));
            zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            byte[] buffer = new byte[1024];
            int count;
            int i = 0;
            SetProgressDialogMax(size);

            // Both paths are canonical, so ".." and symbolic links are resolved before they are
            // compared.
            String dir = path.getCanonicalPath();
            while((ze = zis.getNextEntry()) != null)
            {
                String filename = ze.getName();

                // refuse entries that would be written outside the target folder
                File newFile = new File(dir, filename);
                String destDirPath = newFile.getCanonicalPath();
                // The separator is appended so that a sibling folder with the same prefix fails
                // too; for example, with dir "/a/b", the entry "../c" resolves to "/a/c" and is
                // rejected, and "/a/bc" would fail as well.
                if(!destDirPath.startsWith(dir + File.separator))
                {
                    zis.closeEntry();
                    zis.close();
                    resultMsg = "Failed unzip. security exception: " + destDirPath + " does not begin with " + dir;
                    BART.BARTActivity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            BART.alert("DownloadFile", "Failed unzip with security exception: " + destDirPath + " does not begin with " + dir);
                        }
                    });
                    BART.debug("Failed unzip. security exception: " + destDirPath + " does not begin with " + dir);
                    return false;
                }

                fout = new FileOutputStream(newFile);
                long currentLength = 0;
                // getSize can be -1 for an unknown size, in which case the length warning below is
                // logged for every chunk.
                int totalLength = (int) ze.getSize();
                SetProgressDialogCancelable(false);
                progressMsg = "Unzipping " + ze.getName();
                publishProgress(i++);

                while((count = zis.read(buffer)) != -1)
                {
                    currentLength += count;
                    if (currentLength > totalLength)
                        BART.debug("unpackZip", "Current length > total file length", Level.SEVERE);

                    fout.write(buffer, 0, count);
                }
                fout.close();
                zis.closeEntry();
            }
            zis.close();
        }
        catch(IOException e)
        {
            BART.closeQuietly(fout);
            BART.closeQuietly(zis);
            resultMsg = "Failed unzip " + e.getMessage();
            BART.debug("Failed unzip " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Turns the binary highlighter file, with one byte per word offset, into text ranges. Each run
     * of equal non-zero bytes becomes "startRef startWord-endRef endWord value", with words
     * counted from the start of their verse. The Verse file is read in step with the bytes to find
     * each verse's start offset. Setup failures are logged and leave no text file.
     */
    void saveHighlightFile(String version)
    {
        File verseFile = new File(versionRoot, version + "Verse");
        long verseFileLth = verseFile.length() / 8;

        if (readBookNames(version))
        {
            BART.debug("restoreHighlightFile", "Error: Cannot read book names", Level.SEVERE);
            return;
        }

        File highlighterFile = new File(versionRoot, version + "Highlighter");
        if (highlighterFile.exists() == false)
            return;

        File highlighterFileTxt = new File(versionRoot, version + "Highlighter.txt");
        if (highlighterFileTxt.exists() == true)
            highlighterFileTxt.delete();

        if (verseFile.exists() == false)
        {
            BART.debug("saveHighlightFile", "Error: Cannot find verse file", Level.SEVERE);
            return;
        }

        BufferedReader highlighterStream = null, verseStream = null;
        PrintStream printStream = null;
        try
        {
            highlighterStream = new BufferedReader(new InputStreamReader(new FileInputStream(highlighterFile), "ISO-8859-1"));
            verseStream = new BufferedReader(new InputStreamReader(new FileInputStream(new File(versionRoot, version + "Verse")), "ISO-8859-1"));
            FileOutputStream stream = new FileOutputStream(highlighterFileTxt);
            printStream = new PrintStream(stream);

            try
            {
                int prevHighLighted = 0;
                String rangeItem = "";
                int ltH;
                // The Verse stream alternates a start offset with book, chapter and verse. Reading
                // this first offset, then the codes, then the next offset leaves prevOffset as the
                // current verse's start and offset as the next verse's start.
                int prevOffset = readInt(verseStream); // word offset where the current verse starts
                int B, C, V;
                if(bNewVerseFormat)
                {
                    B = readShort(verseStream);
                    C = readShort(verseStream);
                    V = readShort(verseStream);
                    verseStream.skip(2); // not marked highlights skip cnt
                }
                else
                {
                    B = verseStream.read() & 0xff;
                    C = verseStream.read() & 0xff;
                    V = verseStream.read() & 0xff;
                    verseStream.skip(1); // not marked highlights count
                }
                int offset = readInt(verseStream); // word offset where the next verse starts
                String b = "";
                if (bBook == false)
                {
                    if (B < 1)
                    {
                        Log.e("BART saveHighlightFile", "Failed to save highlight file. Invalid book index.");
                        BART.msg("Failed to save highlight file. Invalid book index.");
                    }
                    b = BARTData.bookNor[B - 1];
                }

                long highlighterFileLth = highlighterFile.length();
                SetProgressDialogMax((int) highlighterFileLth);
                progressMsg = "Saving highlights";
                publishProgress(0);
                long total = 0;
                // The step is the file length / 100; a file shorter than 100 bytes gives a step of
                // 0, so progress is published for every byte.
                long progressStep = highlighterFileLth / 100;
                long progressTrigger = progressStep;

                // Each byte position total is a word offset. When its value differs from the
                // previous one, the Verse records are advanced until total is no longer past the
                // next verse's start. The open range, if any, is then closed and a new one begins.
                // For example, with a verse from 100 to 120, a change to 3 at 105 starts "Bk 1:1
                // 6", and a change back to 0 at 110 writes "Bk 1:1 6-Bk 1:1 10 3".
                for (; total < highlighterFileLth; total++)
                {
                    ltH = highlighterStream.read();
                    if (total >= progressTrigger)
                    {
                        if (bCancelDownload)
                        {
                            highlighterStream.close();
                            verseStream.close();
                            printStream.close();
                            highlighterFileTxt.delete();
                            return;
                        }
                        publishProgress((int) total);
                        progressTrigger += progressStep;
                    }
                    if (ltH != prevHighLighted)
                    {
                        BART.debug("saveHighlightFile: finding verse containing word " + total);
                        for (; total > offset; )
                        {
                            if(bNewVerseFormat)
                            {
                                B = readShort(verseStream);
                                C = readShort(verseStream);
                                V = readShort(verseStream);
                                verseStream.skip(2); // not marked highlights skip cnt;
                            }
                            else
                            {
                                B = verseStream.read() & 0xff;
                                C = verseStream.read() & 0xff;
                                V = verseStream.read() & 0xff;
                                verseStream.skip(1); // not marked highlights count;
                            }

                            int nextOffset = readInt(verseStream);
                            // A negative offset marks the end of the Verse file, because readInt
                            // does not mask its first byte; the method then closes its streams and
                            // returns, and any open range is not written.
                            if (nextOffset < 0)
                            {
                                highlighterStream.close();
                                verseStream.close();
                                printStream.close();
                                return;
                            }
                            prevOffset = offset;
                            offset = nextOffset;
                        }
                        String detail;
                        if (bBook)
                            detail = version + " " + C + ":" + V;
                        else
                            detail = book[B - 1] + " " + C + ":" + V;
                        progressMsg = "Saving highlights " + detail;
                        long rangeEnd = total - prevOffset;
                        BART.debug("saveHighlightFile: change in highlight at word " + rangeEnd + " of " + detail + " now " + ltH);
                        if (prevHighLighted != 0)
                        {
                            BART.debug("saveHighlightFile: writing range " + rangeItem + "-" + detail + " " + rangeEnd + " " + prevHighLighted);
                            printStream.println(rangeItem + "-" + detail + " " + rangeEnd + " " + prevHighLighted);
                        }
                        rangeItem = detail + " " + (rangeEnd + 1);
                        prevHighLighted = ltH;
                    }
                }

                // A highlight still open at the end of the file is closed at the last position,
                // after the verse records are advanced to it.
                if (prevHighLighted != 0)
                {
                    for (; total > offset; )
                    {
                        if(bNewVerseFormat)
                        {
                            B = readShort(verseStream);
                            C = readShort(verseStream);
                            V = readShort(verseStream);
                            verseStream.skip(2); // not marked highlights skip count
                        }
                        else
                        {
                            B = verseStream.read() & 0xff;
                            C = verseStream.read() & 0xff;
                            V = verseStream.read() & 0xff;
                            verseStream.skip(1); // not marked highlights count
                        }
                        int nextOffset = readInt(verseStream);
                        prevOffset = offset;
                        offset = nextOffset;
                    }

                    String detail;
                    if (bBook)
                        detail = version + " " + C + ":" + V;
                    else
                        detail = book[B - 1] + " " + C + ":" + V;
                    long s = total - prevOffset;
                    BART.debug("saveHighlightFile: writing range " + rangeItem + "-" + detail + " " + s + " " + prevHighLighted);
                    printStream.println(rangeItem + "-" + detail + " " + s + " " + prevHighLighted);
                }

                highlighterStream.close();
                verseStream.close();
                printStream.close();
            }
            catch (IOException e)
            {
                BART.debug("saveHighlightFile", "Error: IOException - " + e, Level.SEVERE);
            }
        }
        catch (UnsupportedEncodingException e)
        {
            BART.debug("saveHighlightFile", "Error: UnsupportedEncodingException - " + e, Level.SEVERE);
        }
        catch (FileNotFoundException e)
        {
            BART.debug("saveHighlightFile", "Error: FileNotFoundException - " + e, Level.SEVERE);
        }
        finally
        {
            BART.closeQuietly(highlighterStream);
            BART.closeQuietly(verseStream);
            BART.closeQuietly(printStream);
        }
    } // void saveHighlightFile(String)

    /**
     * Reads a big-endian 4-byte value from a stream decoded as ISO-8859-1, in which every
     * character equals one byte from 0 to 255. The first byte is not masked, so at end of stream
     * read() returns -1 and the result is negative, which callers test.
     */
    int readInt(BufferedReader stream)
    {
        int ret = 0;
        try
        {
            ret = (stream.read() << 24) | ((stream.read() & 0xff) << 16) | ((stream.read() & 0xff) << 8) | ((stream.read() & 0xff) << 0);
        }
        catch (IOException e)
        {
            BART.debug("saveHighlightFile", "Error: IOException - " + e, Level.SEVERE);
        }
        return ret;
    }

    /**
     * Big-endian 2-byte value; both bytes are masked, so the result is never negative, and end of
     * stream gives 65535.
     */
    int readShort(BufferedReader stream)
    {
        int ret = 0;
        try
        {
            ret = ((stream.read() & 0xff) << 8) | ((stream.read() & 0xff) << 0);
        }
        catch (IOException e)
        {
            BART.debug("saveHighlightFile", "Error: IOException - " + e, Level.SEVERE);
        }
        return ret;
    }

    /**
     * Rebuilds the binary highlighter file from the saved text ranges against the current Verse
     * file. The verse stream only moves forward, so lines must be in ascending verse order, as
     * saveHighlightFile writes them. A line whose start or end verse is not found, or which cannot
     * be parsed, is logged and skipped.
     */
    void restoreHighlightFile(String version)
    {
        File verseFile = new File(versionRoot, version + "Verse");
        long verseFileLth = verseFile.length() / 8;

        SetProgressDialogMax((int) (verseFileLth - 1));
        progressMsg = "Restoring highlights";
        publishProgress(0);

        if (readBookNames(version) == true)
        {
            BART.debug("restoreHighlightFile", "Error: Cannot read book names", Level.SEVERE);
            return;
        }

        // The groups are: start book (no spaces), chapter, verse, word, then end book, chapter,
        // verse, word, then the highlight value.
        Pattern pattern = Pattern.compile("^([^ ]+) (\\d+):(\\d+) (\\d+)\\-([^ ]+) (\\d+):(\\d+) (\\d+) ([^ ]*)\\s*$");
        File highlighterFileTxt = new File(versionRoot, version + "Highlighter.txt");
        if (highlighterFileTxt.exists() == false)
            return;

        File highlighterFile = new File(versionRoot, version + "Highlighter");
        if (highlighterFile.exists() == true)
            highlighterFile.delete();

        if (verseFile.exists() == false)
        {
            BART.debug("saveHighlightFile", "Error: Cannot find verse file", Level.SEVERE);
            return;
        }

        // The old highlighter file was deleted just above, so this file starts empty and grows
        // only where ranges are written.
        RandomAccessFile highlighterRandomFile = BART.BARTActivity.openRandom(versionRoot, version + "Highlighter", "rw");
        BufferedReader verseStream = null, stream = null;

        try
        {
            verseStream = new BufferedReader(new InputStreamReader(new FileInputStream(new File(versionRoot, version + "Verse")), "ISO-8859-1"));

            try
            {
                stream = new BufferedReader(new InputStreamReader(new FileInputStream(highlighterFileTxt), "UTF8"));
                // Unlike the save pass, each record here is read as offset followed by codes, so
                // offset is the start of the verse whose codes are in B, C and V.
                int offset = readInt(verseStream);
                int B, C, V;
                if(bNewVerseFormat)
                {
                    B = readShort(verseStream);
                    C = readShort(verseStream);
                    V = readShort(verseStream);
                    verseStream.skip(2); // skip not marked highlights count
                }
                else
                {
                    B = verseStream.read() & 0xff;
                    C = verseStream.read() & 0xff;
                    V = verseStream.read() & 0xff;
                    verseStream.skip(1); // skip not marked highlights count
                }
                String line = stream.readLine();

                for (; line != null; )
                {
                    Matcher matcher = pattern.matcher(line);
                    if (matcher.find() == false)
                        BART.debug("restoreHighlightFile", "Error: Not able to parse line - " + line, Level.SEVERE);
                    else
                    {
                        int B1 = getBkInx(matcher.group(1));
                        int C1 = Integer.parseInt(matcher.group(2));
                        int V1 = Integer.parseInt(matcher.group(3));
                        int offset1 = Integer.parseInt(matcher.group(4));
                        int B2 = getBkInx(matcher.group(5));
                        int C2 = Integer.parseInt(matcher.group(6));
                        int V2 = Integer.parseInt(matcher.group(7));
                        int offset2 = Integer.parseInt(matcher.group(8));
                        int ltH = Integer.parseInt(matcher.group(9));

                        for (; (B1 > B || C1 > C || V1 > V); )
                        {
                            offset = readInt(verseStream);
                            if(bNewVerseFormat)
                            {
                                B = readShort(verseStream);
                                C = readShort(verseStream);
                                V = readShort(verseStream);
                                verseStream.skip(2); // skip not marked highlights count
                            }
                            else
                            {
                                B = verseStream.read() & 0xff;
                                C = verseStream.read() & 0xff;
                                V = verseStream.read() & 0xff;
                                verseStream.skip(1); // skip not marked highlights count
                            }
                        }

                        // Word numbers in the text are verse-relative, so adding the verse start
                        // offset gives the absolute word offset.
                        if (B1 == B && C1 == C && V1 == V)
                            offset1 = offset + offset1;
                        else
                        {
                            BART.debug("restoreHighlightFile", "Beginning of range not found " + line, Level.INFO);
                            line = stream.readLine();
                            continue;
                        }
                        for (; (B2 > B || C2 > C || V2 > V); )
                        {
                            offset = readInt(verseStream);
                            if(bNewVerseFormat)
                            {
                                B = readShort(verseStream);
                                C = readShort(verseStream);
                                V = readShort(verseStream);
                                verseStream.skip(2); // skip not marked highlights count
                            }
                            else
                            {
                                B = verseStream.read() & 0xff;
                                C = verseStream.read() & 0xff;
                                V = verseStream.read() & 0xff;
                                verseStream.skip(1); // skip not marked highlights count
                            }
                        }

                        if (B2 == B && C2 == C && V2 == V)
                            offset2 = offset + offset2;
                        else
                        {
                            BART.debug("restoreHighlightFile", "End of range not found " + line, Level.INFO);
                            line = stream.readLine();
                            continue;
                        }

                        int k;

                        byte highlightChar = (byte) ltH;
                        // Word numbers are 1-based, so writing starts at offset1 - 1 and ends
                        // before offset2; for example, start 100 + 6 and end 100 + 10 fill bytes
                        // 105 to 109, the same positions that were saved.
                        highlighterRandomFile.seek(offset1 - 1);
                        for (k = offset1 - 1; k < offset2; k++)
                            highlighterRandomFile.writeByte(highlightChar);
                    }

                    line = stream.readLine();
                }

                highlighterRandomFile.close();
                verseStream.close();
                stream.close();
            }
            catch (IOException e)
            {
                BART.debug("restoreHighlightFile", "Error: IOException - " + e, Level.SEVERE);
            }
        }
        catch (UnsupportedEncodingException e)
        {
            BART.debug("restoreHighlightFile", "Error: UnsupportedEncodingException - " + e, Level.SEVERE);
        }
        catch (FileNotFoundException e)
        {
            BART.debug("restoreHighlightFile", "Error: FileNotFoundException - " + e, Level.SEVERE);
        }
        finally
        {
            BART.closeQuietly(highlighterRandomFile);
            BART.closeQuietly(verseStream);
            BART.closeQuietly(stream);
        }
    } // void restoreHighlightFile(String)

    /**
     * Book names indexed by book number minus 1, filled by readBookNames; entries stay null when
     * the BTCCTV file has no name section.
     */
    String[] book;

    /**
     * Returns true for failure and false otherwise. BTCCTV layout: a short book count, count+1
     * shorts, a short chapter count, count+1 ints, then optionally the book count again followed
     * by that many UTF names. A repeated count that differs returns true; an IOException is logged
     * and the method returns false.
     */
    boolean readBookNames(String version)
    {
        RandomAccessFile MainFile = null;
        int i;

        MainFile = BART.BARTActivity.openRandom(versionRoot, version + "BTCCTV", "r");
        if (MainFile == null)
        {
            BART.debug("readBookNames", "***** Error: Failed open of version. Could not open btcctv file", Level.SEVERE);
            return true;
        }

        try
        {
            int numBooks = MainFile.readShort();
            for (i = 0; i <= numBooks; i++)
                MainFile.readShort();
            int numChaps = MainFile.readShort();
            for (i = 0; i <= numChaps; i++)
                MainFile.readInt();

            if(MainFile.getFilePointer() < MainFile.length()) // extended btcctv for book name feature
            {
                if (numBooks != MainFile.readShort())
                {
                    BART.debug("readBookNames", "***** Error in BTCCTV file for version " + version, Level.SEVERE);
                    BART.closeQuietly(MainFile);
                    return true;
                }
                book = new String[numBooks];
                for (i = 0; i < numBooks; i++)
                    book[i] = MainFile.readUTF();
            }
            else
                book = new String[numBooks];

            MainFile.close();
        }
        catch (IOException e)
        {
            BART.debug("readBookNames", "Error: IOException - " + e, Level.SEVERE);
            BART.closeQuietly(MainFile);
        }
        return false;
    }

    /**
     * Returns the 1-based book number whose name matches exactly, or -1 when no name matches; a -1
     * start or end book never matches a Verse record in restoreHighlightFile.
     */
    int getBkInx(String n)
    {
        if(bBook == true)
            return 0;  // bBook not processed by this method since text only
        for (int i = 0; i < book.length; i++)
            if (n.equals(book[i]))
                return i + 1;
        return -1;
    }

}
