/*
 * Shows the list of downloadable versions and lets the user install, update, queue, unqueue or
 * remove them, with a progress bar and message on each row. Row texts come from
 * BART.BARTActivity.versionInfo, and a row's index is shared with versionUpdName, versionList and
 * the adapter's parallel progress lists, so all of these must stay in the same order. A click is
 * turned into a cue and dispatched by clickedOn. clickedOn either starts a DownloadFile through
 * startDownload or appends "NAME," to the shared queue string BART.updateVersionList. Progress and
 * completion are written back through updateProgress, setProgressMax, downloadFinished and
 * downloadingFinished, which all act on the row at currentEntry. A download can outlive the
 * activity: onCreate reattaches to BART.downloadFile, and onDestroy detaches from it.
 */
package lksd.BART;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * ListView positions are shifted by one while the Update all header exists. Every listener
 * subtracts that offset before indexing the adapter, versionInfo or versionUpdName, which are all
 * indexed by row.
 */
public class UpdateListActivity extends Activity {

    /**
     * Static reference to the live instance. It is used as the context for dialogs and handed to
     * DownloadFile as callingActivity, so a restarted activity replaces the old one here.
     */
    private static UpdateListActivity updateActivity = null;
    /**
     * Row index of the version being downloaded. It is -1 until startDownload or setIndex assigns
     * it, and updateProgress, setProgressMax and downloadFinished all write to this row.
     */
    private int currentEntry = -1;
    /**
     * Captured by the adapter's getView when it binds the currentEntry row, so updateProgress can
     * also move that bar directly.
     */
    private ProgressBar currentProgressBar = null;
    private final int pressedColor = Color.parseColor("#ffffcc00");
    private ListView versionListView = null;
    TextView updateAllButtonView = null;
    private CustomListAdapter mVersionListArrayAdapter;
    final ArrayList<String> versionList = new ArrayList<>();
    /**
     * Constant true, so the Update all header, its queueing and the unqueue branch are always
     * active.
     */
    private static final boolean bUsingUpdateAll = true;

    /**
     * Set by startDownload, or on reattaching in onCreate. It is cleared by downloadingFinished
     * once the queue string is empty, or by the per-row Stop dialog. While it is true, clicks
     * queue a version instead of starting a download.
     */
    private boolean bDownloading = false;
    public DownloadFile downloadFile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BART.debug("UpdateListActivity", "UpdateListActivity onCreate", Level.INFO);
        updateActivity = this;
        BART.currentActivity = this;
        // Window features must be requested before setContentView below; Android rejects a request
        // made after the content is set.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        setContentView(R.layout.version_list);
        // 0 is the value of RESULT_CANCELED, which is the result unless something later changes
        // it.
        setResult(0);

        initListView(versionList);

        // Long press offers to remove an installed version. The header row is ignored, and with a
        // header present the position is shifted down by one to get the row index into
        // versionUpdName.
        versionListView.setOnItemLongClickListener((arg0, view, position, id) -> {
            if (updateAllButtonView != null) {
                if (position == 0) return true;
                position--;
            }
            final String versionName = BART.BARTActivity.versionUpdName.get(position);
            if (!versionName.equals("Update all")) {
                if (BART.versionExists(versionName)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(versionListView.getContext());
                    builder.setTitle("Remove Version " + versionName);
                    builder.setMessage("Are you sure you want to remove version " + versionName);
                    builder.setPositiveButton("YES", (dialog, which) -> {
                        if (!BART.BARTActivity.removeVersion(versionName)) {
                            dialog.dismiss();
                            return;
                        }
                        // Relabels the first row whose text begins with the removed name so that
                        // it offers installation again. For example, "ABC ... up to date" becomes
                        // "ABC ... install", and "ABC ... update (x)" becomes "ABC ... install
                        // (x)". versionList is the adapter's items list, so both set calls write
                        // the same slot.
                        for (int listPosition = 0; listPosition < versionList.size(); listPosition++) {
                            if (versionList.get(listPosition).startsWith(versionName)) {
                                final String listText = versionList.get(listPosition);
                                final String replValues;
                                if (listText.endsWith("up to date")) {
                                    replValues = listText.replaceAll("up to date", "install");
                                } else {
                                    replValues = listText.replaceAll("update \\(", "install (");
                                }
                                versionList.set(listPosition, replValues);
                                mVersionListArrayAdapter.items.set(listPosition, replValues);
                                mVersionListArrayAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                        versionListView.invalidateViews();
                        // The set of installed versions changed, so the title bar is rebuilt from
                        // it.
                        BART.titleBar.recreateTitleBar();
                        dialog.dismiss();
                    });
                    builder.setNegativeButton("NO", (dialog, which) -> {
                        versionListView.invalidateViews();
                        dialog.dismiss();
                    });
                    AlertDialog dlg = builder.create();
                    dlg.show();
                    BART.setDialogButtonLayout(dlg);
                } else
                    BART.alert("Remove version", "Cannot remove this version because it doesn't exist on this device.");
            }
            return true;
        });
        // A file being downloaded in the background can outlive this activity.
        // If any other activity needs to run in the meanwhile it needs to know of the active DownloadFile
        // so that it can control its status.
        if (BART.downloadFile != null) {
            BART.msg("Currently downloading " + BART.downloadFile.versionName);
            // Adopts the running download so that clicks, Stop and the exit dialog act on it, and
            // points currentEntry at its row.
            downloadFile = BART.downloadFile;
            setIndex(BART.downloadFile.versionName);

            // This activity is being restarted.
            // Update the progress bars to indicate files remaining to be installed
            if (!BART.updateVersionList.equals("")) {
                // Rows still marked "update (" whose name appears in the queue string get a zero
                // bar labelled "Waiting to download...". This restores the queue display that the
                // previous instance showed. The match is a substring test on the comma-separated
                // string.
                if (BART.BARTActivity.versionUpdName != null && BART.BARTActivity.versionUpdName.size() > 0 &&  BART.BARTActivity.versionInfo != null && BART.BARTActivity.versionInfo.size() > 0) {
                    int position = 0;
                    for (String vName : BART.BARTActivity.versionUpdName) {
                        if (mVersionListArrayAdapter.items.get(position).contains("update (")) {
                            if (BART.updateVersionList.contains(vName)) {
                                mVersionListArrayAdapter.setProgressMax(position, 100);
                                mVersionListArrayAdapter.updateProgress(position, 0, "Waiting to download...");
                            }
                        }
                        position++;
                    }
                }
                // A queue is already running, so the header is disabled to prevent Update all from
                // being started a second time.
                if(updateAllButtonView != null) {
                    updateAllButtonView.setEnabled(false);
                }
            }
            // downloadFile was just set to BART.downloadFile, so both pairs of assignments reach
            // the same object. From here on, its progress is reported inline to this instance.
            downloadFile.callingActivity = updateActivity;
            downloadFile.bInlineProgressBar = true;
            bDownloading = true;
            BART.downloadFile.callingActivity = updateActivity;
            BART.downloadFile.bInlineProgressBar = true;
        } else {
            // No download is running, so any leftover queue string is dropped and no row will show
            // as waiting.
            BART.updateVersionList = "";
        }
    }

    /**
     * Refills the shared versionList with home's versionInfo when versionUpdName is non-empty,
     * otherwise with a single failure row. It then builds the adapter over that same list object
     * and styles the title and list. The header is added before setAdapter is called.
     */
    void initListView(ArrayList<String> versionList) {
        versionList.clear();
        if (BART.BARTActivity != null && BART.BARTActivity.versionUpdName != null && BART.BARTActivity.versionUpdName.size() > 0)
            versionList.addAll(BART.BARTActivity.versionInfo);
        else
            versionList.add("Failed to download resource list - try again");

        // The adapter keeps this exact list object as items, so edits through versionList or items
        // are the same edit.
        mVersionListArrayAdapter = new CustomListAdapter(this, R.layout.custom_list_with_progressbar, versionList);
        TextView tv1 = findViewById(R.id.title_versions);
        tv1.setText("Updates");
        tv1.setBackgroundDrawable(null);
        tv1.setBackgroundDrawable(Theme.makeTitleButtonDrawable());

        tv1.setTextColor(Theme.colorTitleBarText);
        tv1.setVisibility(View.VISIBLE);

        versionListView = findViewById(R.id.versions);
        versionListView.setOnItemClickListener(mVersionListClickListener);
        versionListView.setBackgroundColor(Theme.colorBackground);
        versionListView.setCacheColorHint(Theme.colorBackground);

        if (bUsingUpdateAll) createUpdateAllButtonIfUpdates();

        versionListView.setAdapter(mVersionListArrayAdapter);
    }

    // If there are any updates available display an update all options button at the top of the list
    private void createUpdateAllButtonIfUpdates() {
        // Any existing header is removed first, so repeated calls, such as the one from
        // downloadFinished, never leave two headers. The header is then recreated only while some
        // versionInfo row still contains "update (".
        if (updateAllButtonView != null) {
            versionListView.removeHeaderView(updateAllButtonView);
            updateAllButtonView = null;
        }
        if (BART.BARTActivity != null && BART.BARTActivity.versionInfo != null) { // From home activity not ready yet
            boolean bUpdateAvailable = false;
            for (String vInfo : BART.BARTActivity.versionInfo) {
                if (vInfo.contains("update (")) {
                    bUpdateAvailable = true;
                    break;
                }
            }
            if (bUpdateAvailable) {
                updateAllButtonView = new TextView(BART.BARTActivity);
                updateAllButtonView.setTextSize(24);
                updateAllButtonView.setPadding(20, 20, 0, 20);
                updateAllButtonView.setTextColor(Color.BLACK);
                updateAllButtonView.setBackgroundColor(Color.argb(255, 255, 225, 225));
                updateAllButtonView.setText("Update all");
                // The header is not clickable itself. Taps on it reach mVersionListClickListener
                // as list position 0.
                updateAllButtonView.setClickable(false);
                if (bUsingUpdateAll) versionListView.addHeaderView(updateAllButtonView);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands currentActivity back to the home activity, since this screen is going away.
        BART.currentActivity = BART.BARTActivity;
        BART.debug("UpdateListActivity", "UpdateListActivity onDestroy", Level.INFO);
        // The download is not cancelled. Clearing callingActivity and the inline flag leaves it
        // running without a reference to this destroyed activity.
        if (bDownloading && downloadFile != null) {
            downloadFile.callingActivity = null;
            downloadFile.bInlineProgressBar = false;
        } // Keep running if BART finishes while downloading in background
    }

    //////////////////////////////////
    //
    // Back or Escape key to exit updates
    //
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back or Escape press is tracked here. Exiting is decided on release in
        // onKeyUp, and only for a tracked, uncancelled press.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_ESCAPE)) {
            if (event.getRepeatCount() == 0) {
                event.startTracking();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returns true for every key, not only Back and Escape, so no key-up event reaches the
        // default handling.
        if (((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode==KeyEvent.KEYCODE_ESCAPE)) && event.isTracking() && !event.isCanceled()) {
            exitUpdates();
        }
        return true;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // Only Back exits on a long press; Escape does not.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            exitUpdates();
        }
        return(super.onKeyLongPress(keyCode, event));
    }

    /**
     * While downloading, the user chooses between Stop, Cancel (stay here) and Background. Without
     * a download, versions are verified and the screen closes. Both exit paths call verifyVersions
     * before finish.
     */
    private void exitUpdates() {
        if (bDownloading) {
            AlertDialog.Builder builder = new AlertDialog.Builder(updateActivity);
            builder.setTitle("Updates - download in progress");
            builder.setMessage("Would you like to stop the current download(s) and exit or continue download(s) in the background?");
            builder.setPositiveButton("Stop", (dialog, which) -> {
                // Flags the download to stop, drops the queue and exits; bDownloading stays set so
                // onDestroy detaches the download from this activity.
                downloadFile.bCancelDownload = true;
                BART.updateVersionList = "";
                dialog.dismiss();
                BART.BARTActivity.verifyVersions();
                finish();
            });
            builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss() );
            // Background leaves the download flag and the queue string untouched, so the queue
            // keeps going after onDestroy detaches this activity.
            builder.setNeutralButton("Background", (dialog, which) -> {
                dialog.dismiss();
                BART.BARTActivity.verifyVersions();
                BART.msg("Downloading in the background");
                finish();
            });
            AlertDialog dlg = builder.create();
            dlg.show();
            BART.setDialogButtonLayout(dlg);
        } else {
            BART.BARTActivity.verifyVersions();
            finish();
        }
    }

    private final AdapterView.OnItemClickListener mVersionListClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            BART.debug("UpdateListActivity", "OnItemClickListener", Level.INFO);
            // Position 0 is the header whenever one exists. It is disabled as soon as it is
            // tapped, and clickedOn receives index 0 with the cue "Update all".
            if (updateAllButtonView != null && position == 0) {
                updateAllButtonView.setEnabled(false);
                clickedOn(0,"Update all");
                giveVisualFeedbackUpdateAll();
            } else {
                if (updateAllButtonView != null) position--;
                // Tapping the failure row closes the screen instead of starting anything.
                if (!mVersionListArrayAdapter.items.get(position).startsWith("Failed to download resource list")) {
                    // The first three characters act as the cue, the version name (the app's
                    // own row is told by its name, APP). Row text must therefore be at least
                    // three characters long.
                    String cue = mVersionListArrayAdapter.items.get(position).substring(0, 3);
                    clickedOn(position, cue);
                    giveVisualFeedback(position);
                } else {
                    exitUpdates();
                }
            }
        }
    };

    /**
     * Dispatch runs in a fixed order: Update all, the app row (found by name), rows that need a
     * newer app, then queue handling while downloading, and otherwise an immediate download. pos
     * is a row index that already excludes the header.
     */
    private void clickedOn(final int pos, String cue) {
        String versionName = "";
        // If pos is outside versionUpdName, versionName stays empty and the APP branch cannot
        // match.
        if (BART.BARTActivity.versionUpdName != null && pos < BART.BARTActivity.versionUpdName.size())
            versionName = BART.BARTActivity.versionUpdName.get(pos);
        BART.debug("UpdateListActivity", "clickedOn " + pos + " " + cue + " " + versionName, Level.INFO);

        if ("Update all".equals(cue)) {
            int firstQueued = -1;
            int position = 0;
            // Walks versionUpdName in parallel with the adapter rows. It queues each row still
            // marked "update (" unless its name is already in the queue string or the row is the
            // one downloading now. The list scrolls only to the first newly queued row.
            for (String vName : BART.BARTActivity.versionUpdName) {
                if (mVersionListArrayAdapter.items.get(position).contains("update (")) {
                    if (!BART.updateVersionList.contains(vName) && !(bDownloading && position == currentEntry)) {
                        BART.updateVersionList += vName + ",";
                        if (firstQueued < 0) {
                            firstQueued = position;
                            smoothScrollToPosition(versionListView, position);
                        }
                        mVersionListArrayAdapter.setProgressMax(position, 100);
                        mVersionListArrayAdapter.updateProgress(position,0, "Waiting to download...");
                    }
                }
                position++;
            }
            // When nothing is running, the first queued name is started. For example, the queue
            // "ABC,DEF," yields ABC, and the anchored regex strips "ABC," from the front, leaving
            // "DEF,".
            if (!BART.updateVersionList.equals("")) {
                if (!bDownloading) {
                    String versionToUpdate = BART.updateVersionList.split(",")[0];
                    BART.updateVersionList = BART.updateVersionList.replaceAll("^" + versionToUpdate + ",", "");
                    // Start the first one
                    startDownload(versionToUpdate);
                }
                // The header stays disabled while anything is queued or running. If nothing needed
                // updating, it stays enabled.
                updateAllButtonView.setEnabled(false);
            } else {
                BART.msg("Nothing to update");
            }
        } else if ("APP".equals(versionName)) {
            // The app download uses its own DownloadFile with kind "application". It is not stored
            // in downloadFile and does not set bDownloading.
            String fName = BART.BARTActivity.appUrl + BART.appName + "Android.zip"; // URL of new version
            DownloadFile downloadAppFile = new DownloadFile();
            String [] strings = {fName, BART.appName + "Android.zip", BART.appName + " Application", "application"};
            downloadAppFile.execute(strings);
        } else if (BART.BARTActivity.versionInfo != null &&
                BART.BARTActivity.versionInfo.get(pos).contains("requires app version")) {
            BART.alert("Please Update App", "This resource is not supported by the installed version of this app. Please update the app first and then download.");
        } else if (bDownloading) {
            BART.debug("Click " + cue + " while downloading");
            // A click on the row currently downloading offers to stop it. Any other row is either
            // unqueued or queued.
            if (downloadFile.versionName.equals(cue)) {
                BART.debug(cue + " is being downloaded. Ask whether to stop");
                AlertDialog.Builder builder = new AlertDialog.Builder(updateActivity);
                builder.setTitle("Updates - download in progress");
                builder.setMessage("Would you like to stop downloading?");
                builder.setPositiveButton("Stop", (dialog, which) -> {
                    downloadFile.bCancelDownload = true; // Thread will stop
                    // Unlike Stop in exitUpdates, this clears bDownloading at once, so the next
                    // click starts a download directly.
                    bDownloading = false;
                    BART.msg("Download cancelled");
                    dialog.dismiss();
                });
                builder.setNegativeButton("Continue", (dialog, which) -> dialog.dismiss() );
                AlertDialog dlg = builder.create();
                dlg.show();
                BART.setDialogButtonLayout(dlg);
            } else if (bUsingUpdateAll && BART.updateVersionList.contains(cue + ",")) {  // Unqueue
                BART.debug("Unqueue download of " + pos + " " + cue );
                BART.msg("Unqueue download of " + cue);
                BART.updateVersionList = BART.updateVersionList.replaceAll(cue + ",", "");
                mVersionListArrayAdapter.progressMsg.set(pos,"");
                mVersionListArrayAdapter.hideProgress(pos);
            } else {
                BART.debug("Request to add " + cue + " to download queue");
                // Rows already up to date are queued only after confirmation. Other rows are
                // queued straight away with a zero bar and a waiting message.
                if (mVersionListArrayAdapter.items.get(pos).contains("up to date")) {
                    BART.debug(cue + " is up to date. Ask whether to download");
                    AlertDialog.Builder builder = new AlertDialog.Builder(updateActivity);
                    builder.setTitle("Updates");
                    builder.setMessage("The entry " + cue + " is already up to date. Would you like to update anyway?");
                    builder.setPositiveButton("Update", (dialog, which) -> {
                        BART.debug("Queue download of " + currentEntry + " " + cue);
                        BART.msg("Queue download of " + cue);
                        BART.updateVersionList += cue + ",";
                        mVersionListArrayAdapter.setProgressMax(pos, 100);
                        mVersionListArrayAdapter.updateProgress(pos,0, "Waiting to download...");
                        dialog.dismiss();
                    });
                    builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
                    AlertDialog dlg = builder.create();
                    dlg.show();
                    BART.setDialogButtonLayout(dlg);
                } else {
                    BART.debug("Queue download of " + currentEntry + " " + cue);
                    BART.msg("Queue download of " + cue);
                    BART.updateVersionList += cue + ",";
                    mVersionListArrayAdapter.setProgressMax(pos, 100);
                    mVersionListArrayAdapter.updateProgress(pos,0, "Waiting to download...");
                }
            }
            // Redraws visible rows after the queue state or the bars changed.
            versionListView.invalidateViews();
        } else {
            BART.debug("Request to download " + pos + " " + cue);
            // Not downloading: an up-to-date row still needs confirmation, and any other row
            // starts downloading at once.
            if (mVersionListArrayAdapter.items.get(pos).contains("up to date")) {
                BART.debug(cue + " is up to date. Ask whether to download");
                AlertDialog.Builder builder = new AlertDialog.Builder(updateActivity);
                builder.setTitle("Updates");
                builder.setMessage("The entry " + cue + " is already up to date. Would you like to update anyway?");
                builder.setPositiveButton("Update", (dialog, which) -> {
                    BART.debug("Download " + pos + " " + cue);
                    BART.msg("Download " + cue);
                    startDownload(cue);
                    dialog.dismiss();
                });
                builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss() );
                AlertDialog dlg = builder.create();
                dlg.show();
                BART.setDialogButtonLayout(dlg);
            } else {
                BART.debug("Download " + pos + " " + cue);
                BART.msg("Download " + cue);
                startDownload(cue);
            }
        }
    }

    /**
     * Starts one download for the version named cue. The URL is appUrl followed by cue and
     * "Android.zip", and the bar of the matching row is reset before the task runs.
     */
    void startDownload(final String cue) {
        BART.msg("Start download of " + cue);
        BART.debug("Start download of " + cue);

        String fName = BART.BARTActivity.appUrl + cue + "Android.zip"; // URL of new version

        // The loop does not break, so the last matching index wins. If no name matches,
        // currentEntry keeps its previous value.
        for (int ix = 0; ix < BART.BARTActivity.versionUpdName.size(); ix++) {
             if (cue.equals(BART.BARTActivity.versionUpdName.get(ix))) {
                 currentEntry = ix;
             }
        }
        // The row shows an empty bar of 0 out of 100 with no message until the download reports
        // progress.
        mVersionListArrayAdapter.setProgressMax(currentEntry,100);
        mVersionListArrayAdapter.updateProgress(currentEntry,0, "");

        // For the last row, the list is asked to scroll toward its end so that the bar becomes
        // visible.
        if (currentEntry >= mVersionListArrayAdapter.getCount() - 1) { // last one
            ListView lV = versionListView;
            lV.smoothScrollToPosition(lV.getMeasuredHeight()); // scroll to the bottom
        }
        mVersionListArrayAdapter.notifyDataSetChanged();
        versionListView.invalidateViews();
        versionListView.invalidate();
        // A fresh DownloadFile replaces downloadFile. Its flags, version name and target folder
        // are set before execute so the task sees them from the start.
        downloadFile = new DownloadFile();
        downloadFile.bInlineProgressBar = true;
        downloadFile.callingActivity = updateActivity;
        downloadFile.versionName = cue;
        {
            File chk = BART.BARTActivity.getVersionFolder(cue);
            // When getVersionFolder returns null, the download falls back to BART.root.
            if (chk == null) chk = BART.root; // chk is the original root unless it must be created
            downloadFile.versionRoot = chk;
        }
        VersionInfo versionInfo = new VersionInfo(cue);
        downloadFile.bBook = versionInfo.bBook;
        downloadFile.bNewVerseFormat = versionInfo.bNewVerseFormat;
        bDownloading = true;
        // The four arguments are the URL, the local zip name, a label and the kind "version". The
        // name comes from versionUpdName at currentEntry, which equals cue when a row matched.
        downloadFile.execute(fName, BART.BARTActivity.versionUpdName.get(currentEntry) + "Android.zip", BART.BARTActivity.versionUpdName.get(currentEntry) + " version", "version");
    }

    /**
     * Runs on the UI thread through the home activity. On success, the trailing status of the
     * current row becomes "up to date" in both the adapter row and versionInfo. For example, "ABC
     * ... update (x)" becomes "ABC ... up to date". Parenthesised forms are replaced before the
     * bare words, and after one replacement the text no longer ends in install or update.
     */
    void downloadFinished(final boolean downloadWasOK) {
        try {
            BART.BARTActivity.runOnUiThread(() -> {
                if (downloadWasOK) {
                    mVersionListArrayAdapter.items.set(currentEntry,
                            mVersionListArrayAdapter.items.get(currentEntry)
                                    .replaceAll("install \\([^)]*\\)$", "up to date")
                                    .replaceAll("update \\([^)]*\\)$", "up to date")
                                    .replaceAll("install$", "up to date")
                                    .replaceAll("update$", "up to date")
                    );
                    BART.BARTActivity.versionInfo.set(currentEntry,
                            BART.BARTActivity.versionInfo.get(currentEntry)
                                    .replaceAll("install \\([^)]*\\)$", "up to date")
                                    .replaceAll("update \\([^)]*\\)$", "up to date")
                                    .replaceAll("install$", "up to date")
                                    .replaceAll("update$", "up to date")
                    );
                }
                // -2 hides the row's bar whether or not the download succeeded.
                mVersionListArrayAdapter.updateProgress(currentEntry, -2, "");
                // The header is rebuilt from the updated versionInfo, so it disappears once no row
                // contains "update (".
                createUpdateAllButtonIfUpdates();
                ListView lV = findViewById(R.id.versions);
                lV.invalidateViews();
                lV.invalidate();
            });
        } catch (Exception e) {
            BART.debug("BART UpdateListActivity", "downloadFinished Exception: " + e.toString(), Level.WARNING );
        }
    }

    /**
     * Highlights the tapped row for 250 ms. getView paints the row at hilightedInx with
     * pressedColor, and the delayed task resets it to -1 and redraws.
     */
    void giveVisualFeedback(final int position) {
        mVersionListArrayAdapter.hilightedInx = position;
        ListView lV = findViewById(R.id.versions);
        lV.invalidateViews();
        lV.invalidate();
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            mVersionListArrayAdapter.hilightedInx = -1;
            lV.invalidateViews();
            lV.invalidate();
        }, 250);
    }

    /**
     * Flashes the header in pressedColor, then turns it white after 250 ms to show that it is no
     * longer in use.
     */
    void giveVisualFeedbackUpdateAll() {
        ListView lV = findViewById(R.id.versions);
        updateAllButtonView.setBackgroundColor(pressedColor);
        mVersionListArrayAdapter.hilightedInx = -1;
        lV.invalidateViews();
        lV.invalidate();
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            updateAllButtonView.setBackgroundColor( Color.WHITE); // Disabled
            lV.invalidateViews();
            lV.invalidate();
        }, 250);
    }

    /**
     * Points currentEntry at the row for name, with the last match winning. It scrolls for each
     * match found.
     */
    void setIndex(final String name) {
        for (int ix = 0; ix < BART.BARTActivity.versionUpdName.size(); ix++) {
            if (name.equals(BART.BARTActivity.versionUpdName.get(ix))) {
                currentEntry = ix;
                smoothScrollToPosition(versionListView, ix);
            }
        }
    }

    /**
     * Writes progress to the currentEntry row and also moves the captured bar directly. Any
     * exception, such as an IndexOutOfBoundsException while currentEntry is still -1, is only
     * logged.
     */
    void updateProgress(final int progress, final String progressMsg) {
        try {
            mVersionListArrayAdapter.updateProgress(currentEntry, progress, progressMsg);
            if (currentProgressBar != null) currentProgressBar.setProgress(progress);
        } catch (Exception e) {
            BART.debug("BART UpdateListActivity", "updateProgress " + e.toString(), Level.WARNING);
        }
    }

    /**
     * The new maximum is applied on the UI thread. The inner catch logs currentEntry and the list
     * size when the row index is out of range.
     */
    void setProgressMax(final int max) {
        try {
            BART.BARTActivity.runOnUiThread(() -> {
                try {
                    mVersionListArrayAdapter.setProgressMax(currentEntry, max);
                } catch (Throwable e) {
                    Log.i("BART UpdateListActivity", "setProgressMax currentEntry=" + currentEntry + " size=" + mVersionListArrayAdapter.items.size() + " Error: " + e);
                }
                if (currentProgressBar != null) {
                    currentProgressBar.setMax(max);
                    currentProgressBar.setMinimumHeight(10);
                }
                ListView lV = findViewById(R.id.versions);
                lV.invalidateViews();
                lV.invalidate();
            });
        } catch (Exception e) {
            BART.debug("BART UpdateListActivity", "setProgressMax " + e.toString(), Level.WARNING);
        }
    }

    /**
     * Called once downloading stops. bDownloading is cleared only when the queue string is empty.
     * Every row's bar is hidden, and the rows still marked "update (" are counted.
     */
    void downloadingFinished() {
        try {
            BART.debug("BART UpdateListActivity", "downloadingFinished", Level.INFO);
            if (BART.updateVersionList.equals("")) bDownloading = false;
            int notUpdatedCnt = 0;
            for (int ix = 0; ix < mVersionListArrayAdapter.items.size(); ix++) {
                mVersionListArrayAdapter.updateProgress(ix, -2, "");
                if (mVersionListArrayAdapter.items.get(ix).contains("update (")) notUpdatedCnt++;
            }
            if (bUsingUpdateAll) {
                // When no updates remain and the first entry is "Update all", that entry is
                // removed from versionUpdName, versionInfo and the adapter together, which keeps
                // all row indices aligned.
                if (notUpdatedCnt <= 0 && mVersionListArrayAdapter.items.get(0).equals("Update all")) {
                    BART.BARTActivity.versionUpdName.remove(0);
                    BART.BARTActivity.versionInfo.remove(0);
                    mVersionListArrayAdapter.removeEntry();
                }
            }
            ListView lV = findViewById(R.id.versions);
            lV.invalidateViews();
            lV.invalidate();
        } catch (Exception e) {
            BART.debug("BART UpdateListActivity", "downloadFinished " + e.toString(), Level.WARNING );
        }
    }

    /**
     * Picks a row background from its text. "up to date" rows and rows that need a newer app get
     * white, update rows and "Update all" get faint red, and anything else gets faint green. The
     * checks run in this order, so a text ending in "up to date" is white even if it also contains
     * "update (".
     */
    private int getColor(final String cue) {
        if (cue.endsWith("up to date"))
            return Color.argb(255, 255, 255, 255); // White
        else if (cue.matches("update \\([^)]*\\)$"))
            return Color.argb(255, 255, 225, 225); // Faint red
        else if (cue.contains("update (") || cue.equals("Update all"))
            return Color.argb(255, 255, 225, 225); // Faint red
        else if (cue.contains("requires app version"))
            return Color.argb(255, 255, 255, 255); // White
        else return Color.argb(255, 225, 255, 225); // Faint green (APP)
    }

    /**
     * Adapter over the shared row list, with three parallel lists holding each row's progress
     * value, maximum and message. A progress of -2 hides the bar, -1 shows an indeterminate bar,
     * and 0 or more shows a determinate bar.
     */
    private class CustomListAdapter extends ArrayAdapter {
        private final Context mContext;
        private final int id;
        private final List <String> items;
        /**
         * Row index painted with pressedColor by giveVisualFeedback; -1 means no row.
         */
        private int hilightedInx = -1;
        private final List<Integer> progressList;
        private final List<Integer> progressMax;
        private final List<String> progressMsg;

        public CustomListAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
            mContext = context;
            id = textViewResourceId;
            items = objects;
            progressList = new ArrayList<>();
            progressMax = new ArrayList<>();
            progressMsg = new ArrayList<>();
            // The parallel lists are sized once from the rows present at construction, with every
            // bar hidden, a maximum of 100 and no message.
            for (int i = 0; i < items.size(); i++) {
                progressList.add(-2);
                progressMax.add(100);
                progressMsg.add("");
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View mView = convertView;

            // Reuses the recycled row view when the ListView supplies one; otherwise it inflates
            // the row layout.
            if (mView == null) {
                mView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(id, null);
            }

            UpdateTextView myUpdateTextView = mView.findViewById(R.id.update_textView);
            ProgressBar progressBar = mView.findViewById(R.id.progressBarInUpdateList);
            TextView progressMsgView = mView.findViewById(R.id.progressMsg);
            myUpdateTextView.performClick();
            if (items.get(position) != null) {
                myUpdateTextView.setTextColor(Color.BLACK);
                myUpdateTextView.setText(items.get(position));
                String cue = items.get(position);
                // The background is chosen in order: pressed, then highlighted, then the status
                // colour. Grey text is applied only on the status-colour path.
                if (myUpdateTextView.isPressed()) {
                    myUpdateTextView.setBackgroundColor(pressedColor);
                } else if (hilightedInx == position) {
                    myUpdateTextView.setBackgroundColor(pressedColor);
                } else {
                    myUpdateTextView.setBackgroundColor(getColor(cue));
                    if (cue.contains("requires app version")) {
                        myUpdateTextView.setTextColor(Color.GRAY);
                    }
                }
            }

            if (progressList.get(position) != null) {
                if (progressList.get(position) >= -1) {
                    progressBar.setProgress(progressList.get(position));
                    progressBar.setEnabled(true);
                    progressBar.setIndeterminate(progressList.get(position) == -1);
                    progressBar.setMax(progressMax.get(position));
                    progressBar.setVisibility(View.VISIBLE);
                    // Records the bar of the downloading row so that updateProgress and
                    // setProgressMax can reach it without a redraw.
                    if (position == currentEntry) currentProgressBar = progressBar;
                } else progressBar.setVisibility(View.GONE);
            } else progressBar.setVisibility(View.GONE);

            // The message line is shown only when it is non-empty; otherwise it is hidden.
            if (progressMsg.get(position) != null) {
                if (!progressMsg.get(position).equals("")) {
                    progressMsgView.setText(progressMsg.get(position));
                    progressMsgView.setVisibility(View.VISIBLE);
                } else progressMsgView.setVisibility(View.GONE);
            } else progressMsgView.setVisibility(View.GONE);

            return mView;
        }

        void setProgressMax(final int pos, final int max) {
            progressMax.set(pos,max);
            notifyDataSetChanged();
        }

        void updateProgress(final int pos, final int progress, final String msg) {
            progressList.set(pos,progress);
            progressMsg.set(pos,msg);
            notifyDataSetChanged();
        }

        /**
         * Hides the bar but keeps its maximum and message.
         */
        void hideProgress(final int pos) {
            progressList.set(pos,-2);
            notifyDataSetChanged();
        }

        /**
         * Removes index 0 from all four lists at once, so rows and their progress data stay
         * paired.
         */
        void removeEntry() {
            items.remove(0);
            progressList.remove(0);
            progressMax.remove(0);
            progressMsg.remove(0);
            notifyDataSetChanged();
        }

    }

    /**
     * Scrolls so that position ends up at the top of the list. If that row is already laid out
     * with its top at or below the list's top, nothing happens.
     */
    public static void smoothScrollToPosition(AbsListView mList, int position) {
        View child = getChildAtPosition(mList, position);
        // There's no need to scroll if child is already visible at or below the top
        if (child != null && (child.getTop() == 0 || child.getTop() > 0)) {
            return;
        }

        // A one-shot listener removes itself when scrolling goes idle and then selects position.
        // This makes the list end exactly on that row even if the smooth scroll stops elsewhere.
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    view.setOnScrollListener(null);
                    new Handler().post(() -> view.setSelection(position));
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
        });
        // Posted through a Handler on the current thread's looper, so the scroll starts after the
        // current call returns.
        new Handler().post(() -> mList.smoothScrollToPositionFromTop(position, 0));
    }

    /**
     * Converts an adapter position into an index among the visible children. For example, with the
     * first visible position at 5 and position 7, it returns child 2 if at least 3 children exist;
     * otherwise it returns null.
     */
    public static View getChildAtPosition(final AdapterView view, final int position) {
        final int index = position - view.getFirstVisiblePosition();
        if ((index >= 0) && (index < view.getChildCount())) {
            return view.getChildAt(index);
        } else {
            return null;
        }
    }

}
