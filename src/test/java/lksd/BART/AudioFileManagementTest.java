/*
 * Drives Settings' Audio File Management through scripted user steps on a device holding three KJV
 * chapter mp3s, then checks storage after deleting a book, deleting the whole folder, or starting
 * a move to the SD card. openAudioFiles builds the device, runs any extra first steps, opens the
 * screen, checks the first listed group and expands its folder. Every test starts from it. Each
 * step goes through AudioTest.user, which returns what is shown once the last step has settled.
 */
package lksd.BART;

import android.content.Intent;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import static lksd.BART.AudioTest.user;
import static lksd.BART.VersionFileManagementTest.at;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AudioFileManagementTest {

    /** Settings' Audio File Management on a device with KJV audio for Matthew and John, the folder expanded. */
    static Start openAudioFiles(String... first) throws Exception {
        Start device = AudioTest.withAudio("Mat001", "Mat002", "Jhn001");
        user(device, first);
        // The two drags scroll the Settings list far enough for the Audio File Management item to
        // be tapped by its label.
        user(device, "key S", "drag 160 450 160 20 1000", "drag 160 450 160 20 1000", "item Audio File Management");
        assertTrue(BART.BARTActivity.currView instanceof AudioFileManagement);
        AudioFile.GroupEntry group = AudioFileManagement.audioFile.getGroup(0);
        assertEquals(new File(BART.audioFileRoot, "KJVSound"), group.file);
        // Jhn is listed before Mat. Mat's size is the sum of its two chapter files, so a book's
        // entry totals all of its mp3s.
        assertEquals("Jhn", group.childList.get(0).book);
        assertEquals(new File(group.file, "Mat001.mp3").length() + new File(group.file, "Mat002.mp3").length(), group.childList.get(1).size);
        // Tapping the folder's own row expands it, so the tests can find book rows such as Mat
        // with at().
        user(device, "item " + BART.audioFileRoot.getPath());
        return device;
    }

    @Test
    public void theSoundFoldersAreListedAndABooksFilesDeleted() throws Exception {
        Start device = openAudioFiles();
        assertEquals("BART / dialog Delete Audio Files", user(device, "long " + at("Mat")));
        assertEquals("BART / dialog Audio File Management", user(device, "item YES"));
        File sound = new File(BART.audioFileRoot, "KJVSound");
        // Both Mat chapters go with their one book entry, leaving only John's file.
        assertArrayEquals(new String[] {"Jhn001.mp3"}, sound.list());
        assertEquals(2, ((AudioFileManagement) BART.BARTActivity.currView).getChildCount());    // the folder, Jhn
    }

    @Test
    public void aLongPressOnTheFolderDeletesItAll() throws Exception {
        Start device = openAudioFiles();
        assertEquals("BART / dialog Delete Audio Files", user(device, "long " + at(BART.audioFileRoot.getPath())));
        user(device, "item YES");
        // A long press on the folder row removes the KJVSound directory itself, not only the files
        // in it.
        assertFalse(new File(BART.audioFileRoot, "KJVSound").exists());
    }

    @Test
    public void withVersionFileManagementATapMovesTheBookToTheSDCardThroughTheDocumentTreeGrant() throws Exception {
        // a long press on the Audio File Management button turns version file management on
        Start device = openAudioFiles("key S", "drag 160 450 160 20 1000", "drag 160 450 160 20 1000", "long 160 115", "key BACK");
        assertEquals("BART / dialog Move audio files to the SD Card", user(device, "item Mat"));
        user(device, "item YES");
        assertEquals("BART / dialog Permission To Write to SD Card", user(device, "item OK"));
        user(device, "item YES");
        // The app asks the system for a folder grant through an outside intent. With no answer
        // given here, the mp3 stays on internal storage.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, device.outside.get(0).getAction());
        assertTrue(new File(BART.audioFileRoot, "KJVSound/Mat001.mp3").exists());
    }
}
