package lksd.BART;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import static lksd.BART.AudioTest.*;
import static org.junit.Assert.*;

/** Set verse timings and upload them, on the timing player bar that Set Positions shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class TimingTest {
    /** Mat 1:1 in the absolute verse numbering of KJV.versePosn.bin. */
    static final int MAT1_1 = 23145;

    /** A device with Mat 1's audio and Set Positions turned on in Settings (a long press on "Play one verse"). */
    static Start settingPositions() throws Exception {
        Start device = withAudio("Mat001");
        user(device, "key S", "drag 160 400 160 50", "drag 160 400 160 50", "long 80 183", "key BACK");
        return device;
    }

    /** The start of the verse of Mat 1, in ms, as the timing file holds it. */
    static int time(int verse) throws Exception {
        try (RandomAccessFile f = new RandomAccessFile(new File(BART.root, "KJV.versePosn.bin"), "r")) {
            f.seek(4 * (MAT1_1 + verse - 1));
            return f.readInt();
        }
    }

    @Test
    public void setTimingStoresTheNextVersesStartAndUploadSendsTheFile() throws Exception {
        Start device = settingPositions();
        assertTrue(new String(Files.readAllBytes(new File(BART.root, "BART.opt").toPath())).contains("SetPositions=true"));
        user(device, "item Play", "wait 1500");
        assertEquals(4314, time(2));
        user(device, "item Set");            // Mat 1:2 now starts 250 ms before this
        assertTrue("" + time(2), time(2) >= 1250 && time(2) < 4314);
        Path uploaded = Path.of("target/stubs/uploads/KJV.versePosn.bin");
        Files.deleteIfExists(uploaded);
        assertEquals("BART / dialog Upload File", user(device, "item Upload"));
        assertArrayEquals(Files.readAllBytes(new File(BART.root, "KJV.versePosn.bin").toPath()), Files.readAllBytes(uploaded));
    }

    @Test
    public void backForwardAndClearChangeTheTimeOfTheVerseOnTop() throws Exception {
        Start device = settingPositions();
        user(device, "key R", "tap 50 100", "tap 30 40", "tap 160 40");   // Matthew 1:3
        assertEquals(9528, time(3));
        user(device, "item <");
        assertEquals(9278, time(3));
        user(device, "long 186 437");        // a long press on > moves 50 ms
        assertEquals(9328, time(3));
        user(device, "item Clear");
        assertEquals(0, time(3));
        assertEquals(14575, time(4));
    }

    @Test
    public void setPositionsOffInSettingsBringsBackThePlayerBar() throws Exception {
        Start device = settingPositions();
        assertNotNull(BART.playerBar.setTimingBtn);
        user(device, "key S", "drag 160 400 160 50", "drag 160 400 160 50", "tap 80 150", "key BACK");
        assertNull(BART.playerBar.setTimingBtn);
        assertNotNull(BART.playerBar.nextSectBtn);
        assertTrue(new String(Files.readAllBytes(new File(BART.root, "BART.opt").toPath())).contains("SetPositions=false"));
    }
}
