/*
 * Shows a dialog listing four gloss languages, with each row styled from Theme. A tap or long
 * press stores the chosen name in the version of whichever main view was last touched. The handler
 * then either reapplies the gloss or downloads the gloss file, and closes the dialog.
 */
package lksd.BART;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class chooseGlossLanguage {
    /**
     * Static so that the row listeners, which are built before the dialog exists, can cancel it.
     * Each call replaces it.
     */
    private static AlertDialog alert;
    public static void chooseGlossLanguage() {
        final String[] sbMenuItems = {"English","Hindi","Spanish","Urdu"};
        AlertDialog.Builder builder = new AlertDialog.Builder(BART.mainView.getContext());
        builder.setTitle("Choose Gloss Language");
        // Chosen once when the dialog opens, so touches made while it is showing don't change
        // which view gets the language.
        final MainView currentView = (BART.bLastTouchedMain) ? BART.mainView : BART.mainViewLower;
        builder.setAdapter(new ArrayAdapter<String>(BART.mainView.getContext(), R.layout.context_menu_item, sbMenuItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final View v = super.getView(position, convertView, parent);

                TextView tv = (TextView) v;
                tv.setTextSize(18);
                tv.setPadding(5, 15, 5, 15);
                tv.setTextColor(Theme.colorText);
                tv.setBackgroundColor(Theme.colorBackground);
                tv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Position indexes sbMenuItems, so a long press on row 1 sets "Hindi".
                        // English is applied at once, and other languages go through
                        // downloadGlossFile.
                        currentView.version.glosLang = sbMenuItems[position];
                        if (currentView.version.glosLang.equals("English")) currentView.changeGlossLanguage();
                        else currentView.version.downloadGlossFile(currentView.version);
                        alert.cancel();
                        return false;
                    }
                });
                // A plain tap only reapplies the gloss and never downloads. Selection is handled
                // here rather than in the empty dialog click listener.
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentView.version.glosLang = sbMenuItems[position];
                        currentView.changeGlossLanguage();
                        alert.cancel();
                    }
                });
                return v;
            }
        }, (dialog, which) -> {
        });
        // Assigned before show, so it is set by the time any row listener runs.
        alert = builder.create();
        alert.show();
    }
}
