/*
 * Plays the paired peer's side of a Bluetooth version transfer against the app, through
 * Robolectric's shadow sockets. openTransferScreen makes a KJV device with one bonded device and
 * walks it to the BlueTooth screen, and peerOn keeps the peer's ends of a socket in the shared
 * fields toApp and fromApp, which every later exchange uses. On the wire the tests speak Data
 * streams: a UTF version list or name, then an int file count and, for each file, a UTF name, a
 * long length and that many bytes. The tests cover receiving, sending, an unreachable peer,
 * backing out and a connection lost partway through.
 */
package lksd.BART;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Bluetooth transfer of a version; the test plays the paired peer through Robolectric's Bluetooth. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BlueToothTest {
    /**
     * Set by openTransferScreen, which every test calls first.
     */
    Start device;
    BluetoothDevice peer;
    /**
     * The app's socket, kept so that tests can close it or check whether it is connected.
     */
    BluetoothSocket socket;
    /**
     * Bytes written here are what the app reads from its socket.
     */
    DataOutputStream toApp;
    /**
     * Reads what the app writes to its socket.
     */
    DataInputStream fromApp;

    /** A device with KJV, paired with "Peer", that the user takes through the drawer to Bluetooth Transfer. */
    void openTransferScreen() throws Exception {
        device = Start.withVersions("KJV");
        peer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(peer).setName("Peer");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(peer));
        device.step("key", "M");
        // The file only receives the frames shot while the drawer is drawn in.
        File frame = File.createTempFile("frame", ".png");
        frame.deleteOnExit();
        for (int i = 0; i < 2; i++) { // the device draws the drawer sliding in
            device.step("shot", frame.getPath());
            device.settle();
        }
        // Scrolls the drawer so that the Bluetooth Transfer item can be reached.
        device.step("drag", "140 400 140 100");
        device.settle();
        device.step("item", "Bluetooth Transfer");
        assertEquals("BlueTooth", device.settle());
    }

    /** The peer's ends of a socket of the app. */
    void peerOn(BluetoothSocket socket) {
        this.socket = socket;
        toApp = new DataOutputStream(shadowOf(socket).getInputStreamFeeder());
        fromApp = new DataInputStream(shadowOf(socket).getOutputStreamSink());
    }

    /** What the app tells the user in its alert. */
    static String alerted() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The user taps the peer: the app connects (Robolectric gives one socket, whatever the service),
     *  gets the peer's list and shows it. */
    void connectToPeer(String list) throws Exception {
        // The socket is made and the list written before the tap, so the list is already waiting
        // when the app connects and reads.
        peerOn(peer.createRfcommSocketToServiceRecord(UUID.randomUUID()));
        toApp.writeUTF(list);
        device.step("item", "Peer");
        assertEquals("BTVersionListActivity", device.settle());
    }

    /** The files of a version as the stand-in serves them, as a device that installed it holds them. */
    static Map<String, byte[]> served(String version) throws IOException {
        Map<String, byte[]> files = new TreeMap<>();
        // Each entry's name is kept with its bytes. The TreeMap orders them by name, so sending
        // and checking go through the files in the same order.
        try (ZipInputStream zip = new ZipInputStream(new URL("https://downloads.example/BART/" + version + "Android.zip").openStream())) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; )
                files.put(e.getName(), zip.readAllBytes());
        }
        return files;
    }

    @Test
    public void receivesAVersionFromAPairedDeviceWhichThenOpens() throws Exception {
        openTransferScreen();
        connectToPeer("WEB,GNT");
        device.step("item", "WEB");
        device.settle();
        // The app first asks for the version by name, and only after reading that does the peer
        // send the count and the files.
        assertEquals("WEB", fromApp.readUTF());
        Map<String, byte[]> files = served("WEB");
        toApp.writeInt(files.size());
        for (Map.Entry<String, byte[]> f : files.entrySet()) {
            toApp.writeUTF(f.getKey());
            toApp.writeLong(f.getValue().length);
            toApp.write(f.getValue());
        }
        toApp.flush();
        // The alert only shows once every file has been read.
        assertEquals("BlueTooth / dialog Bluetooth Transfer", device.settle());
        for (Map.Entry<String, byte[]> f : files.entrySet())
            assertArrayEquals(f.getKey(), f.getValue(), Files.readAllBytes(new File(BART.root, f.getKey()).toPath()));
        device.step("item", "OK");
        device.settle();
        device.step("key", "BACK");
        assertEquals("BART", device.settle());
        device.step("item", "KJV"); // the title bar's version button
        device.settle();
        device.step("item", "WEB");
        device.settle();
        // The received WEB can be chosen from the version button and opens in the main view.
        assertEquals("WEB", BART.mainView.version.version);
    }

    @Test
    public void sendsTheAskedVersionToADeviceThatConnects() throws Exception {
        openTransferScreen();
        // Here the app is the server: the peer connects to the BlueTooth screen's server socket,
        // and the app opens with its own version list, which holds only KJV.
        peerOn(shadowOf(((BlueTooth) device.current()).mServerSocket).deviceConnected(peer));
        assertEquals("KJV", fromApp.readUTF());
        toApp.writeUTF("KJV");
        List<String> names = new ArrayList<>();
        for (int n = fromApp.readInt(); n > 0; n--) {
            String name = fromApp.readUTF();
            // The long gives the buffer size, and readFully waits for all of its bytes before the
            // next name is read.
            byte[] bytes = new byte[(int) fromApp.readLong()];
            fromApp.readFully(bytes);
            assertArrayEquals(name, Files.readAllBytes(new File(BART.root, name).toPath()), bytes);
            names.add(name);
        }
        // every file of the version, and nothing else (not its sound folder)
        List<String> expected = new ArrayList<>();
        // Expected is every plain file in root whose name starts with KJV. Directories are
        // skipped, so the KJVSound folder is not counted.
        for (File f : BART.root.listFiles())
            if (f.isFile() && f.getName().startsWith("KJV")) expected.add(f.getName());
        assertEquals(expected.stream().sorted().toList(), names.stream().sorted().toList());
        assertTrue(names.contains("KJVVersion.txt"));
        device.settle();
    }

    @Test
    public void aPeerThatCannotBeReachedIsReported() throws Exception {
        openTransferScreen();
        peerOn(peer.createRfcommSocketToServiceRecord(UUID.randomUUID()));
        socket.close();
        // The closed socket and its connect exception make the app's connect fail. The alert gives
        // the peer's name and the exception's message.
        shadowOf(socket).setConnectException(new IOException("Peer is out of range"));
        device.step("item", "Peer");
        assertEquals("BlueTooth / dialog Bluetooth Transfer", device.settle());
        assertEquals("The transfer from Peer failed: Peer is out of range", alerted());
    }

    @Test
    public void backingOutOfThePeersListHangsUp() throws Exception {
        openTransferScreen();
        connectToPeer("WEB");
        device.step("key", "BACK");
        assertEquals("BlueTooth", device.settle());
        // Backing out closes the app's socket, and nothing has been written to the peer.
        assertFalse(socket.isConnected());
        assertEquals(0, fromApp.available());
    }

    @Test
    public void aConnectionLostMidwayLeavesNoPartOfTheVersion() throws Exception {
        openTransferScreen();
        connectToPeer("WEB");
        device.step("item", "WEB");
        device.settle();
        assertEquals("WEB", fromApp.readUTF());
        // The count promises two files. The second file claims 1000 bytes, but only 10 follow
        // before the stream closes, so the app reaches the end of input in the middle of that
        // file.
        toApp.writeInt(2);
        toApp.writeUTF("WEBVersion.txt");
        toApp.writeLong(3);
        toApp.writeBytes("a=b");
        toApp.writeUTF("WEBVerse");
        toApp.writeLong(1000);
        toApp.write(new byte[10]);
        toApp.close(); // the peer goes out of range
        assertEquals("BlueTooth / dialog Bluetooth Transfer", device.settle());
        assertEquals("The transfer from Peer failed: connection lost", alerted());
        // Neither the complete first file nor the partial second one is left in root.
        assertFalse(new File(BART.root, "WEBVersion.txt").exists());
        assertFalse(new File(BART.root, "WEBVerse").exists());
    }
}
