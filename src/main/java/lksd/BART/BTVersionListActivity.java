/*
 * Shows the comma-separated BlueTooth.versionList as a tappable list and returns the tapped row's
 * text to the caller as an activity result. The result starts as cancelled, so backing out reports
 * RESULT_CANCELED, while a tap sets RESULT_OK with the text under VERSION_LIST_CHOICE and
 * finishes. When the list string is empty, a single row holding the no_versions string resource is
 * shown instead, and tapping it returns that text like any other row.
 */
package lksd.BART;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class BTVersionListActivity extends Activity {

    private static final boolean D = true;
    private ArrayAdapter<String> mVersionListArrayAdapter;
    String[] versions = {};
    public static String VERSION_LIST_CHOICE = "bt_version_list_choice";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BlueTooth.debug("BTVersionListActivity onCreate");

        // The empty check keeps split from yielding a one-element array holding "" so the
        // no-versions branch can run; for example "A,B" gives two rows.
        versions = BlueTooth.versionList.isEmpty() ? new String[0] : BlueTooth.versionList.split(",");

        requestWindowFeature(android.view.Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.version_list);
        // Set before anything else so every exit except a row tap reports cancellation.
        setResult(Activity.RESULT_CANCELED);

        mVersionListArrayAdapter = new ArrayAdapter<String>(this, R.layout.version_name);

        ListView versionListView = (ListView) findViewById(R.id.versions);
        versionListView.setAdapter(mVersionListArrayAdapter);
        versionListView.setOnItemClickListener(mVersionListClickListener);

        if (versions.length > 0) {
            for (String version : versions) {
                mVersionListArrayAdapter.add(version);
            }
        } else {
            Resources res = getResources();
            String noVersions = res.getText(R.string.no_versions).toString();
            mVersionListArrayAdapter.add(noVersions);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BlueTooth.debug("BTVersionListActivity onDestroy");
    }

    private OnItemClickListener mVersionListClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
            BlueTooth.debug("BTVersionListActivity OnItemClickListener");
            // The choice is read from the tapped view's text, so R.layout.version_name must
            // inflate a TextView as its root.
            String info = ((TextView) v).getText().toString();
            Intent intent = new Intent();
            intent.putExtra(VERSION_LIST_CHOICE, info);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };
}
