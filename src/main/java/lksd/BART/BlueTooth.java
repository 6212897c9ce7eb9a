package lksd.BART;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;
import java.util.logging.Level;

/**
 * The "Bluetooth Transfer" screen, started from the drawer. It lists the paired devices: tapping one
 * connects to it over RFCOMM to receive a version; its version list is shown by BTVersionListActivity,
 * and the files of the chosen version are written to BART.root and the versions refreshed. While the
 * screen is open it also waits for a device to connect, to send it a version.
 * On the socket (DataOutputStream): the sender writes its version names, comma-separated; the
 * receiver writes the chosen name; the sender writes the number of files and, for each, its name,
 * its length and its bytes.
 */
public class BlueTooth extends Activity {

    // Debugging
    private static final boolean D = true;

    // Unique UUID for this application
    private static final UUID MY_UUID = UUID.fromString("7a68c70c-936d-4772-b542-2eaf2a1e1239");
    private static final int REQUEST_VERSION = 1;

    /**
     * The version names of the other device, comma-separated, as BTVersionListActivity lists them.
     */
    static String versionList = "";

    private final BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
    private final ArrayList<BluetoothDevice> mDevices = new ArrayList<>();
    BluetoothServerSocket mServerSocket = null;
    private BluetoothSocket mSocket = null;
    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        debug("BlueTooth onCreate");
        BART.currentActivity = this;

        setContentView(R.layout.version_list);
        mTitle = (TextView) findViewById(R.id.title_versions);
        mTitle.setText("Bluetooth Transfer\nTap a paired device to receive a version from it, or stay here to send one.");

        // Set result CANCELED in case the user backs out
        setResult(Activity.RESULT_CANCELED);

        ArrayAdapter<String> deviceNames = new ArrayAdapter<String>(this, R.layout.version_name);
        for (BluetoothDevice device : mAdapter.getBondedDevices()) {
            mDevices.add(device);
            deviceNames.add(device.getName());
        }
        ListView deviceListView = (ListView) findViewById(R.id.versions);
        deviceListView.setAdapter(deviceNames);
        deviceListView.setOnItemClickListener((av, v, position, id) -> {
            final BluetoothDevice device = mDevices.get(position);
            mTitle.setText("Connecting to " + device.getName());
            new Thread(() -> receive(device)).start();
        });

        // The sending side: waits for a device to connect.
        new Thread(this::send).start();
    }

    /**
     * Connects to the device and reads its version list, which BTVersionListActivity then shows; the
     * choice is written from onActivityResult, and the files of the version are read here.
     */
    private void receive(BluetoothDevice device) {
        ArrayList<File> received = new ArrayList<>();
        try {
            mSocket = device.createRfcommSocketToServiceRecord(MY_UUID);
            mSocket.connect();
            DataInputStream in = new DataInputStream(mSocket.getInputStream());
            versionList = in.readUTF();
            runOnUiThread(() -> startActivityForResult(new Intent(this, BTVersionListActivity.class), REQUEST_VERSION));

            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                String name = new File(in.readUTF()).getName();
                if (name.isEmpty() || name.equals(".") || name.equals(".."))
                    throw new IOException("invalid file name: " + name);
                File file = new File(BART.root, name);
                received.add(file);
                show("Receiving " + file.getName());
                try (FileOutputStream out = new FileOutputStream(file)) {
                    copy(in, out, in.readLong());
                }
            }
            mSocket.close();
            runOnUiThread(() -> {
                BART.BARTActivity.verifyVersions();
                BART.refreshVersions();
            });
            alert("Received " + count + " files from " + device.getName());
        } catch (IOException e) {
            debug("receive: " + e);
            for (File file : received)
                file.delete();
            alert("The transfer from " + device.getName() + " failed: " + e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_VERSION)
            return;
        try {
            if (resultCode == Activity.RESULT_OK) {
                String version = data.getStringExtra(BTVersionListActivity.VERSION_LIST_CHOICE);
                mTitle.setText("Asking for " + version);
                new DataOutputStream(mSocket.getOutputStream()).writeUTF(version);
            } else {
                mSocket.close();
            }
        } catch (IOException e) {
            debug("onActivityResult: " + e);
        }
    }

    /**
     * Waits for a device to connect, sends it the version list, reads the version it asks for and
     * sends that version's files.
     */
    private void send() {
        BluetoothSocket socket = null;
        try {
            mServerSocket = mAdapter.listenUsingRfcommWithServiceRecord("BART", MY_UUID);
            socket = mServerSocket.accept();
            mServerSocket.close();
            show("Connected to " + socket.getRemoteDevice().getName());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            out.writeUTF(TextUtils.join(",", BART.versionName));
            out.flush();

            String version = in.readUTF();
            ArrayList<File> files = new ArrayList<>();
            File folder = BART.BARTActivity.getVersionFolder(version + "Version.txt");
            if (folder != null) {
                for (File file : folder.listFiles())
                    if (file.isFile() && file.getName().startsWith(version))
                        files.add(file);
            }
            show("Sending " + version);
            out.writeInt(files.size());
            for (File file : files) {
                out.writeUTF(file.getName());
                out.writeLong(file.length());
                try (FileInputStream fileIn = new FileInputStream(file)) {
                    copy(fileIn, out, file.length());
                }
            }
            out.flush();
            socket.close();
            show("Sent " + files.size() + " files of " + version);
        } catch (IOException e) {
            debug("send: " + e);
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException closeError) {
                    debug("send close: " + closeError);
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out, long length) throws IOException {
        byte[] buffer = new byte[8192];
        while (length > 0) {
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, length));
            if (n < 0)
                throw new IOException("connection lost");
            out.write(buffer, 0, n);
            length -= n;
        }
    }

    private void show(final String s) {
        runOnUiThread(() -> mTitle.setText(s));
    }

    private void alert(final String s) {
        runOnUiThread(() -> {
            mTitle.setText(s);
            BART.alert("Bluetooth Transfer", s);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        debug("BlueTooth onDestroy");
        BART.currentActivity = BART.BARTActivity;
        try {
            if (mServerSocket != null)
                mServerSocket.close();
            if (mSocket != null)
                mSocket.close();
        } catch (IOException e) {
            debug("onDestroy: " + e);
        }
    }

    static void debug(String s) {
        if (D) BART.debug(BlueTooth.class.getName(), s, Level.INFO);
    }
}
