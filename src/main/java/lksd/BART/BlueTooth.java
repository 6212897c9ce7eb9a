package lksd.BART;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.logging.Level;

/**
 * The "Bluetooth Transfer" screen, started from the drawer. It shows its title; the transfer of
 * versions between two devices is not written yet.
 */
public class BlueTooth extends Activity {

    // Debugging
    private static final boolean D = true;

    /**
     * The version names of the other device, comma-separated, as BTVersionListActivity lists them.
     */
    static String versionList = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        debug("BlueTooth onCreate");

        TextView title = new TextView(this);
        title.setText("Bluetooth Transfer");
        title.setTextSize(20.0F);
        title.setTextColor(Theme.colorText);
        title.setBackgroundColor(Theme.colorBackground);
        title.setPadding(10, 10, 10, 10);
        setContentView(title);

        // Set result CANCELED in case the user backs out
        setResult(Activity.RESULT_CANCELED);
    }

    static void debug(String s) {
        if (D) BART.debug(BlueTooth.class.getName(), s, Level.INFO);
    }
}
