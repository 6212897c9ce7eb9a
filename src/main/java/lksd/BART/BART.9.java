package lksd.BART;

import android.app.Activity;
import android.os.Environment;
import android.view.Gravity;
import android.widget.Toast;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

/**
 * A class for the main host activity.
 */
public class BART extends Activity {

    public static String appName;

    public static boolean bExternalFileReadAccessGiven = false;

    /**
     * Search order matters: getVersionFolder returns the first folder in this list holding a file.
     */
    public static ArrayList<String> secStgeAryList = new ArrayList<>(); //Storage folders searched for version files
    public static File root;

    public static boolean bDebugInfo = true;  //Enables debug logging.
    public static ArrayList<String> folderList = new ArrayList<>(); //Writable folders found on the device.

    public static TitleBar titleBar;
    public static MainView mainView;
    public static MainView mainViewLower;

    public static Activity currentActivity = null;

    boolean bStringWrite;

    /**
     * Read by getAudioVersion and getAudioPositionFileName, so both must agree for URD and UWG.
     */
    public static boolean bAltAudio = true; //Selects the alternate audio for the URD and UWG versions.

    /**
     * Filled by verifyVersions and shrunk by removeVersion. Each entry is the first three
     * characters of a "Version.txt" file name.
     */
    public static String[] versionName = {}; //An array holding the 3 letter code for each version installed on this device.

    /**
     * When false, removeVersion leaves mainViewLower unchanged.
     */
    public static boolean bSplitLayout = true; //Indicates if the lower main view is shown.

    public static Map<Integer, Boolean> wordHiliteMap = new HashMap<>();
    public static Map<String, ArrayList> tagList = new HashMap<String, ArrayList>();

    public static BART BARTActivity = null;

    /**
     *  Rewrites the list file, replacing the entry of the given tag list. For "Search" the search word list is written as well.
     */
    public void writeVerseList(String taglist) {
        boolean tagFound = false;
        boolean searchFound = false;

        // An empty tag name leaves the list file untouched.
        if ("".equals(taglist)) return;
        long ms = System.currentTimeMillis();

        if (bDebugInfo) debug(BART.class.getName() + " writeVerseList", "taglist " + taglist, Level.INFO);

        // Written to a separate file first, so a failed write never truncates the current list.
        File newOptionFile = new File(root, appName + ".list.new");

        // A stale temporary file from an interrupted run is discarded.
        if (newOptionFile.exists()) {
            newOptionFile.delete();
        }

        try {
            FileWriter fw = new FileWriter(newOptionFile);
            File nbk = new File(root, appName + ".list");
            if (nbk.exists()) {
                FileInputStream fin = null;
                InputStreamReader in = null;
                BufferedReader reader = null;
                try {
                    fin = new FileInputStream(nbk);
                    in = new InputStreamReader(fin);
                    reader = new BufferedReader(in);

                    String line;
                    while ((line = reader.readLine()) != null) {
                        if (line.startsWith("TagList ")) {
                            // "TagList Foo=1,2" gives "Foo=1,2", and arr[0] is the tag name "Foo".
                            // split always returns at least one element, so only the empty-tag
                            // check can fail.
                            String[] arr = line.substring(8).split("=");
                            int len = arr.length;

                            if (len >= 1) {
                                String Tag = arr[0];

                                // The matching TagList line is replaced in place. If tagList no
                                // longer holds this tag, only the newline below is written, so the
                                // entry turns into a blank line, which later rewrites skip without
                                // logging.
                                if (Tag != null && !"".equals(Tag) && taglist.equals(Tag)) {
                                    tagFound = true;
                                    if (tagList.containsKey(taglist)) {
                                        fw.append("TagList " + taglist + "=");
                                        if (!bStringWrite) {
                                            boolean bFirst = true;
                                            for (Object verseForTag : tagList.get(taglist)) {
                                                if (bFirst) {
                                                    fw.append(String.valueOf(verseForTag));
                                                    bFirst = false;
                                                }
                                                else {
                                                    fw.append(",").append(String.valueOf(verseForTag));
                                                }
                                            }
                                        }
                                        else {
                                            String str = tagList.get(taglist).toString();
                                            // ArrayList.toString gives "[3, 17]"; dropping the
                                            // brackets and the ", " separators writes "3,17". An
                                            // empty list writes nothing after "=". A ", " inside
                                            // an element is collapsed as well.
                                            fw.append(str.substring(1, str.length() - 1).replaceAll(", ", ","));
                                        }
                                    }
                                }
                                else {
                                    fw.append(line);
                                }
                                fw.append("\n");
                            }
                        }
                        else if (line.startsWith("SearchWordList=")){
                            if ("Search".equals(taglist)) {
                                // For "Search" with an empty or null wordHiliteMap, nothing is
                                // written, so an existing SearchWordList line is removed from the
                                // file.
                                if (wordHiliteMap != null && wordHiliteMap.size() > 0) {
                                    fw.append("SearchWordList=");
                                    if (!bStringWrite) {
                                        boolean bFirst = true;
                                        // HashMap key order is not insertion order, so the saved
                                        // word keys may come out in a different order from how
                                        // they were added.
                                        for (int key : wordHiliteMap.keySet()) {
                                            if (bFirst) {
                                                fw.append(String.valueOf(key));
                                                bFirst = false;
                                            } else {
                                                fw.append(",").append(String.valueOf(key));
                                            }
                                        }
                                    } else {
                                        String str = wordHiliteMap.keySet().toString();
                                        fw.append(str.substring(1, str.length() - 1).replaceAll(", ", ","));
                                    }
                                    fw.append("\n");
                                    searchFound = true;
                                }
                            }
                            else {
                                fw.append(line);
                                fw.append("\n");
                            }
                        }
                        else {
                            // Lines that are neither TagList nor SearchWordList are not copied, so
                            // any other content is lost on each rewrite. Blank lines are dropped
                            // silently; others are logged.
                            if (!line.equals("")) {
                                debug(BART.class.getName() + " writeVerseList", "Error in writeVerseList() unknown line " + line, Level.SEVERE);
                            }
                        }
                    }
                    reader.close();

                }
                catch (IOException e) {
                    debug(BART.class.getName() + " writeVerseList", "IOException: in writeVerseList() " + e.getMessage(), Level.SEVERE);
                }
            }
            // A tag that had no line in the file yet is appended at the end.
            if (!tagFound) {
                if (tagList.containsKey(taglist)) {
                    fw.append("TagList ").append(taglist).append("=");
                    if (!bStringWrite) {
                        boolean bFirst = true;
                        for (Object verseForTag : tagList.get(taglist)) {
                            if (bFirst) {
                                fw.append((String) verseForTag);
                                bFirst = false;
                            }
                            else {
                                fw.append("," + (String) verseForTag);
                            }
                        }
                    }
                    else {
                        String str = tagList.get(taglist).toString();
                        fw.append(str.substring(1, str.length() - 1).replaceAll(", ", ","));
                    }
                    fw.append("\n");
                }
            }

            // The word list is appended when the file had no SearchWordList line or did not exist.
            if ("Search".equals(taglist) && !searchFound) {
                if (wordHiliteMap != null && wordHiliteMap.size() > 0) {
                    fw.append("SearchWordList=");
                    if (!bStringWrite) {
                        boolean bFirst = true;
                        for (int key : wordHiliteMap.keySet()) {
                            if (bFirst) {
                                fw.append("").append(String.valueOf(key));
                                bFirst = false;
                            } else {
                                fw.append(",").append(String.valueOf(key));
                            }
                        }
                    } else {
                        String str = wordHiliteMap.keySet().toString();
                        fw.append(str.substring(1, str.length() - 1).replaceAll(", ", ","));
                    }
                    fw.append("\n");
                }
            }

            fw.flush();
            fw.close();

            if (newOptionFile.exists()) {

                File outFile = new File(root, appName + ".list");
                // The old list is removed first so the rename has a free target.
                if (outFile.exists()) {
                    outFile.delete();
                }
                // The list file is only replaced after the new file is complete and closed. An
                // interruption before this point leaves the old list in place, and the stale
                // ".list.new" is removed on the next call.
                newOptionFile.renameTo(outFile);
            }
            else {
                debug(BART.class.getName() + " WriteOptions", "Exception: in WriteOptions() - new options file was not created", Level.SEVERE);
                alert(BART.class.getName() + " WriteOptions", "Exception: in WriteOptions() - new options file was not created");
                return;
            }
        }
        catch (IOException e) {
            debug(BART.class.getName() + " writeVerseList", "IOException: in writeVerseList() " + e.getMessage(), Level.SEVERE);
            alert(BART.class.getName() + " writeVerseList", "IOException: in writeVerseList() " + e.getMessage());
        }
        catch (Throwable e) {
            debug(BART.class.getName() + " writeVerseList", "Exception: in writeVerseList() " + e.getMessage(), Level.SEVERE);
            alert(BART.class.getName() + " writeVerseList", "Exception: in writeVerseList() " + e.getMessage());
        }

        if (bDebugInfo) debug(BART.class.getName() + " writeVerseList", "Finished writeVerseList() " + (System.currentTimeMillis() - ms) + "ms", Level.INFO);


        return;

    }

    /**
     *  Shows text in a Pop-up window. Only shows for a short time.
     */
    public static void msg(final String text) {
        // Toasts must be shown from the UI thread. currentActivity must be set before msg is
        // called.
        currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(currentActivity, text, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP, -30, 120);
                toast.show();
            }
        });
    }

    /**
     *  Opens a file in the given folder for random access. The mode parameter is the standard readonly or writeable.
     *  Returns null if the file does not exist and the mode is not "rw".
     */
    public static RandomAccessFile openRandom(File path, String action, String mode) {
        RandomAccessFile vpbFile = null;
        try {
            File nbk = new File(path, action);
            // Mode "rw" creates a missing file. Any other mode on a missing file returns null
            // instead of throwing, and an IOException also yields null, so callers must check for
            // null.
            if (nbk.exists() || "rw".equals(mode)) {
                vpbFile = new RandomAccessFile(nbk, mode);
            }
            else {
                debug(BART.class.getName() + " openRandom", "Cannot find file \"" + action + "\"", Level.INFO);
            }
        }
        catch (IOException e) {
            debug(BART.class.getName() + " openRandom", "IOException: in OpenRandom(" + action + ") " + e.getMessage(), Level.SEVERE);
        }
        return vpbFile;
    }


    /**
     *  Maps a version to the version whose audio is used for it.
     */
    static String getAudioVersion(String inVersion) {
        
        // Versions without an entry here use their own audio.
        if ("HIT".equals(inVersion)) {
            inVersion = "HIN";
        }
		else if ("URD".equals(inVersion) || "UWG".equals(inVersion)) {
			
			//An alternate audio is available for these versions.
			if (bAltAudio) inVersion = "UR2";
			else inVersion = "URD";
		}
        else if ("MWS".equals(inVersion)) {
            inVersion = "MAR";
        }
        else if ("MWI".equals(inVersion)) {
            inVersion = "MVE";
        }
        else if ("KSE".equals(inVersion)) {
            inVersion = "KSU";
        }
        else if ("KSF".equals(inVersion) || "KSF".equals(inVersion)) {
            inVersion = "KSS";
        }
        else if ("RGV".equals(inVersion) || "DGV".equals(inVersion)) {
            inVersion = "UGV";
        }
        return inVersion;
    }

    static String getAudioPositionFileName(String inVersion) {

        // The check is on the code passed in. With bAltAudio, "URD" gives "URD.versePosn2.bin",
        // while "UR2" gives "UR2.versePosn.bin".
        inVersion += ("URD".equals(inVersion) || "UWG".equals(inVersion))
                && bAltAudio ? ".versePosn2.bin" : ".versePosn.bin";

        return inVersion;
    }

    public File getVersionFolder(String file) {
        // The first folder in secStgeAryList that holds the file wins. Returns null when none
        // does.
        Iterator<String> it1 = secStgeAryList.iterator();
        while(it1.hasNext()) {
            String dirName = it1.next();
            if (new File(dirName, file).exists()) {
                return new File(dirName);
            }
        }
        return null;
    }

    /**
     *  Checks whether a version is installed.
     */
    public static boolean versionExists(String inVersion) {

        for (int j = 0; j < versionName.length; ++j) {
            if (versionName[j].equals(inVersion)) {
                return true;
            }
        }
        return false;
    }

    /**
     *  Remove the text and audio portion of an installed version.
     */
    public boolean removeVersion(String inVersion) {

        debug(BART.class.getName() + " removeVersion", "Removing version " + inVersion, Level.INFO);

        File srcFolder = getVersionFolder(inVersion + "Version.txt");

        if (srcFolder == null) {
            alert("Remove Version", "Could not remove version " + inVersion);
            return false;
        }

        VersionFileManagement.deleteVersion(srcFolder, inVersion);

        // versionName must hold inVersion exactly once, since the new array is exactly one
        // shorter.
        String[] newVersionName = new String[versionName.length - 1];
        int newVIndex = 0;
        for (String strVersion : versionName) {
            if (!strVersion.equals(inVersion)) {
                newVersionName[newVIndex++] = strVersion;
            }
        }
        versionName = newVersionName;

        // A view showing the removed version switches to the first remaining one. With none left,
        // it is closed and marked as rebuilding.
        if (mainView.version.version.equals(inVersion)) {
            if (versionName.length > 0) {
                //Switch to a remaining version
                mainView.version.version = versionName[0];
                mainView.version.setVersion();
            }
            else {
                mainView.version.version = "";
                mainView.version.closeVersion();
                mainView.rebuildingFiles = true;
            }
                
        }
        // The lower view is only checked while the split layout is shown.
        if (bSplitLayout && mainViewLower.version.version.equals(inVersion)) {
            if (versionName.length > 0) {
                mainViewLower.version.version = versionName[0];
                mainViewLower.version.setVersion();
            }
            else {
                mainViewLower.version.version = "";
                mainViewLower.version.closeVersion();
                mainViewLower.rebuildingFiles = true;
            }
        }

        BART.BARTActivity.setVersionListDrawer();
        titleBar.recreateTitleBar();

        return true;
    }

    /**
     *  Rebuilds the list of installed versions from the version files found in the storage folders.
     */
    public void verifyVersions() {

        // Versions already known keep their order if a version file still exists for them.
        // Versions found only on disk are added after them.
        ArrayList<String> versionNames = new ArrayList<>();
        for(String version: versionName) {
            File srcFolder = getVersionFolder(version + "Version.txt");

            if (srcFolder != null) {
                debug(BART.class.getName() + " verifyVersions", "checking for path " + srcFolder.getAbsolutePath(), Level.INFO);
                File checkFile = new File(srcFolder, version + "Version.txt");
                debug(BART.class.getName() + " verifyVersions", "checking for file " + checkFile.getAbsolutePath(), Level.INFO);
                if (checkFile.exists()) {
                    if (!versionNames.contains(version)) {
                        versionNames.add(version);
                    }
                }
                else {
                    debug(BART.class.getName() + " verifyVersions", "version " + version + " does not exist", Level.INFO);
                }
            }
            else {
                debug(BART.class.getName() + " verifyVersions", "version " + version + " cannot get root folder", Level.INFO);
            }

        }

        // Folders that do not exist or cannot be listed are skipped.
        for (String strVerionFolderPath : secStgeAryList) {
            File versionFolder = new File(strVerionFolderPath);
            if (versionFolder.exists()) {
                File[] files = versionFolder.listFiles();
                if (files != null) {
                    for (File file : files) {
                        String fileName = file.getName();
                        if (fileName.endsWith("Version.txt")) {
                            // Files starting with "APP" are not versions and are skipped.
                            if (!fileName.startsWith("APP")) {
                                // The version code is the first three characters of the file name,
                                // e.g. "ABCVersion.txt" gives "ABC". Any name ending in
                                // "Version.txt" has at least 11 characters, so substring(0, 3)
                                // cannot fail.
                                if (!versionNames.contains(fileName.substring(0, 3))) {
                                    versionNames.add(fileName.substring(0, 3));
                                }
                            }
                        }
                    }
                }
            }
        }

        // Replaces the array, so a version whose file has disappeared from every folder is dropped
        // here.
        versionName = new String[versionNames.size()];
        for (int i = 0; i < versionName.length; ++i) {
            versionName[i] = versionNames.get(i);
        }

    }

    /**
     *  Check if a folder is valid and may be used. Try to write a file in that folder.
     */
    public boolean verifyFolder(File secondaryRootFolder) {
        try {
            // A leftover file named "test" is deleted before the check, so it never counts as
            // proof of writability.
            File checkFile = new File(secondaryRootFolder, "test");
            if (checkFile.exists()) {
                debug(BART.class.getName() + " verifyFolder", "Abnormality when testing for writeable " + secondaryRootFolder.getAbsolutePath() + " : file test already exists", Level.INFO);
                checkFile.delete();
            }
            checkFile.createNewFile();
            if (checkFile.exists()) {
                if (bDebugInfo) debug(BART.class.getName() + " verifyFolder", "Can write to folder " + secondaryRootFolder.getAbsolutePath(), Level.INFO);
                checkFile.delete();
                return true;
            }
        }
        catch (Exception ex) { }
        if (bDebugInfo) debug(BART.class.getName() + " verifyFolder", "Cannot write to folder " + secondaryRootFolder.getAbsolutePath(), Level.INFO);
        return false;
    }

    /**
     *  Get the folders for use in the usage, and adding more versions. Uses some methods to get to the secondary storage.
     */
    public boolean getFolders() {

        // Both lists are rebuilt from empty on every call. Each probe returns true as soon as
        // checkStorageAndAddPaths reports success, so later locations are not searched.
        folderList = new ArrayList<String>();

        secStgeAryList = new ArrayList<>();

        //The app folder on external storage
        File secondaryRootFolder = new File(Environment.getExternalStorageDirectory(), "/Android/data/" + BARTActivity.getPackageName());

        //Without that folder, fall back to the app's internal data folder.
        if (!secondaryRootFolder.exists()) {
            // Falls back to the app's internal data folder when the external app folder is
            // missing.
            debug("getFolders", "Folder: " + BARTActivity.getFilesDir().getParentFile().getAbsolutePath(), Level.INFO);
            if (checkStorageAndAddPaths(BARTActivity.getFilesDir().getParentFile().getAbsolutePath())) return true;

            // The internal folder is searched for version files even if it is not writable. It is
            // only offered for writing when verifyFolder succeeds.
            secStgeAryList.add(BARTActivity.getFilesDir().getParentFile().getAbsolutePath());

            if (verifyFolder(BARTActivity.getFilesDir().getParentFile())) {
                folderList.add(BARTActivity.getFilesDir().getParentFile().getAbsolutePath());
            }
        }

        //Check the external storage root.
        if ( checkStorageAndAddPaths(Environment.getExternalStorageDirectory().getAbsolutePath()) ) return true;

        // The probes below run only when external read access has been granted. Without it, only
        // the app folders and the storage root are checked.
        if (bExternalFileReadAccessGiven) {

            //Try getExternalFilesDirs() which may return an array
            try {
                // Entry 0 is the primary storage, so more than one entry means removable storage
                // is present.
                File[] storagelist = ContextCompat.getExternalFilesDirs(BARTActivity, null);

                if (storagelist != null) {

                    if (storagelist.length > 1) {

                        //storagelist[0] is the internal root path on the first partition.
                        //so if there is only one external card of any type, it is the second
                        //index ([1] by default).
                        if (storagelist[1] != null) {
                            for (File file : storagelist) {
                                //the path starts with the true mount point such as /mnt/extSdCard
                                if ( checkStorageAndAddPaths(file.getParentFile().getParentFile().getParentFile().getParentFile().getAbsolutePath()) ) return true;
                            }
                        }
                    }
                }
            }
            catch (Exception ex) {
                msg("Exception in getSecondaryStorage");
                debug(BART.class.getName() + " getSecondaryStorage", "Exception: getting folders using ContextCompat.getExternalFilesDirs() : " + ex, Level.WARNING);
            }

            try {
                debug(BART.class.getName() + " getSecondaryStorage", "Try getting from System.getenv(\"SECONDARY_STORAGE\")", Level.INFO);

                if (System.getenv("SECONDARY_STORAGE") == null) {
                    debug(BART.class.getName() + " getSecondaryStorage", "Secondary storage System.getenv(\"SECONDARY_STORAGE\") is null", Level.INFO);
                } else if (System.getenv("SECONDARY_STORAGE").contains(":")) {
                    String[] secondaryStorgeArray = System.getenv("SECONDARY_STORAGE").split(":");
                    for (String strFolderPath : secondaryStorgeArray) {
                        if ( checkStorageAndAddPaths(strFolderPath) ) return true;
                    }
                }
            }
            catch (Exception ex) {
                msg("Exception in getSecondaryStorage");
                debug(BART.class.getName() + " getSecondaryStorage", "Exception: getting folders using System.getenv(\"SECONDARY_STORAGE\") : " + ex, Level.WARNING);
            }

            try {
                debug(BART.class.getName() + " getSecondaryStorage", "Try getting from /storage folder", Level.INFO);

                File sdDataFolder = new File("/storage");

                if (sdDataFolder.exists() && sdDataFolder.isDirectory()) {

                    File[] tempFolderList = sdDataFolder.listFiles();
                    for (File tempFolder : tempFolderList) {
                        if ( checkStorageAndAddPaths(tempFolder.getAbsolutePath()) ) return true;
                    }

                }
                else {
                        debug(BART.class.getName() + " getSecondaryStorage", "Cannot access /storage folder", Level.INFO);
                }
            }
            catch (Exception ex) {
                debug(BART.class.getName() + " getSecondaryStorage", "Exception: getting folders working through /storage : " + ex, Level.WARNING);
            }

            try {

                // With EXTERNAL_STORAGE unset, the path becomes "null/windows/BstSharedFolder",
                // which does not exist, so nothing is added.
                File srcFolder = new File(System.getenv("EXTERNAL_STORAGE") + "/windows/BstSharedFolder");
                if (srcFolder.exists()) {
                    if ( checkStorageAndAddPaths(srcFolder.getAbsolutePath()) ) return true;
                }

            }
            catch (Exception ex) {
                msg("Exception in getSecondaryStorage");
                debug(BART.class.getName() + " getSecondaryStorage", "Exception: getting folder for BlueStacks : " + ex, Level.WARNING);
            }

        }
        else {
            debug(BART.class.getName() + " getFolders", "Not able to check for resource folder on external devices. External read access not given", Level.INFO);
        }
        return false;
    }


}
