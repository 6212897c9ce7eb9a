/*
 * Shows an alert naming the book, chapter and verse, plus the version, where the app stopped: for
 * both views in split layout, otherwise for the main view only. Any Exception raised while
 * building or showing the message is caught and logged through BART.debug, so it does not
 * propagate to the caller.
 */
package lksd.BART;

import java.io.File;

public class CrashReport {

    public static void doCrashReport() {

        File root = BART.root;

        try {
            if (BART.bSplitLayout) {
                // the 2 views
                BART.alert(BART.appName, "App shut down unexpectedly at "
                        + BART.mainView.curBookStr + " " + BART.mainView.curChap + ":" + BART.mainView.curVerse
                        + " in version " + BART.mainView.version.version + " and "
                        + BART.mainViewLower.curBookStr + " " + BART.mainViewLower.curChap + ":" + BART.mainViewLower.curVerse
                        + " in version " + BART.mainViewLower.version.version);
            } else {
                BART.alert(BART.appName, "App shut down unexpectedly at "
                        + BART.mainView.curBookStr + " " + BART.mainView.curChap + ":" + BART.mainView.curVerse
                        + " in version " + BART.mainView.version.version);
            }
        } catch (Exception e) {
            String msg = e.getMessage();
            // A null exception message is logged as an empty string.
            BART.debug("Couldn't download version index file  - " + (msg == null ? "" : msg));
        }
    }
}
