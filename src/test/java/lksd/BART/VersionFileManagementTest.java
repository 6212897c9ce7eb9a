/*
 * Checks Settings' Version File Management screen under Robolectric. The screen is unlocked by a
 * long press on Audio File Management and opened with the root folder expanded. One test checks
 * the version rows and their byte totals and deletes one version's files. Another moves a version
 * to the SD card only as far as the document-tree permission request. The at and find helpers turn
 * a row's visible text into screen coordinates by searching the view tree depth-first.
 */
package lksd.BART;

import android.content.Intent;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import static lksd.BART.AudioTest.step;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class VersionFileManagementTest {
    /** "X Y", the middle of the shown text that starts with the given one, for a long press. */
    static String at(String text) {
        // With no matching view, v is null and the next call throws, failing the test at that
        // step.
        android.view.View v = find(BART.BARTActivity.getWindow().getDecorView(), text);
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        // The centre of the view in window coordinates; for example, a view at x 0 that is 320
        // wide gives x 160.
        return (xy[0] + v.getWidth() / 2) + " " + (xy[1] + v.getHeight() / 2);
    }

    static android.view.View find(android.view.View v, String text) {
        // A prefix match, so "WEB" finds a row whose text only starts with that name.
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().startsWith(text)) return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    /** Settings' Version File Management, shown once a long press on Audio File Management turns it on,
     *  with the root folder's versions expanded. */
    static Start openVersionFiles() throws Exception {
        Start device = Start.withVersions("KJV", "WEB");
        // Settings is scrolled twice to its bottom, where Audio File Management sits at (160,115).
        step(device, "key", "S");
        step(device, "drag", "160 450 160 20 1000");
        step(device, "drag", "160 450 160 20 1000");
        step(device, "long", "160 115");                // Audio File Management
        // Leaving Settings writes the option that the long press turned on.
        step(device, "key", "BACK");
        assertTrue(Files.readString(new File(BART.root, "BART.opt").toPath()).contains("WriteToPermanentStorageOnSDCard=true\n"));
        // Reopened and scrolled again, Settings now offers Version File Management.
        step(device, "key", "S");
        step(device, "drag", "160 450 160 20 1000");
        step(device, "drag", "160 450 160 20 1000");
        step(device, "item", "Version File Management");
        assertTrue(BART.BARTActivity.currView instanceof VersionFileManagement);
        // Tapping the root folder's row expands its versions.
        step(device, "item", BART.root.getPath());
        return device;
    }

    @Test
    public void theVersionsFilesAreListedAndALongPressDeletesOne() throws Exception {
        Start device = openVersionFiles();
        VersionFileManagement list = (VersionFileManagement) BART.BARTActivity.currView;
        assertEquals(3, list.getChildCount());          // the folder, KJV, WEB
        long web = 0;
        // The WEB row's size is the sum of every root file whose name starts with WEB.
        for (File f : BART.root.listFiles((d, n) -> n.startsWith("WEB"))) web += f.length();
        // Group 0 is the root folder, and its child 1 is WEB, after KJV.
        assertEquals("WEB", VersionFileManagement.versionFile.getChild(0, 1).book);
        assertEquals(web, VersionFileManagement.versionFile.getChild(0, 1).size);
        assertEquals("BART / dialog Version Management", step(device, "long", at(BART.root.getPath())));   // the folder: only a hint
        step(device, "item", "OK");
        assertEquals("BART / dialog Delete Version Files", step(device, "long", at("WEB")));
        step(device, "item", "YES");
        // Deleting WEB removes both its version text and its verse file, while KJV's files stay.
        assertFalse(new File(BART.root, "WEBVersion.txt").exists());
        assertFalse(new File(BART.root, "WEBVerse").exists());
        assertTrue(new File(BART.root, "KJVVerse").exists());
        // One version row fewer.
        assertEquals(2, list.getChildCount());
    }

    @Test
    public void aTapMovesAVersionToTheSDCardOnlyThroughTheDocumentTreeGrant() throws Exception {
        Start device = openVersionFiles();
        assertEquals("BART / dialog Move Files to the SD Card", step(device, "item", "KJV"));
        // Agreeing to the move first asks for permission to write to the card.
        assertEquals("BART / dialog Permission To Write to SD Card", step(device, "item", "YES"));
        step(device, "item", "YES");
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, device.outside.get(0).getAction());
        // The folder picker is started for a result with request code 25.
        assertEquals(25, shadowOf(BART.BARTActivity).getNextStartedActivityForResult().requestCode);
        assertEquals("KJV", VersionFileManagement.pendingTask.versionName);
        // The move waits as a pending task for the grant, so KJV's files are still in the root
        // folder.
        assertTrue(new File(BART.root, "KJVVerse").exists());
    }
}
