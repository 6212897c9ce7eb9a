/*
 * Wraps an ArrayAdapter of strings so that the closed spinner view and each drop-down row are
 * restyled every time the base adapter hands one out. The setters only store a value and call
 * notifyDataSetChanged, and getView and getDropDownView read those fields on their next call, so a
 * change shows once the spinner rebuilds its views. The closed view and the drop-down rows keep
 * separate settings, and only the drop-down rows get a background colour.
 */
package lksd.BART;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A string spinner adapter whose closed view and drop-down rows take the colours, sizes and
 * paddings set here. Colours start from the theme; a size of 0 or a padding never set keeps the
 * row layout's own. Each setter refreshes the spinner.
 */
public class CustomSpinnerAdapter extends ArrayAdapter<String> {

    /**
     * These fields copy the Theme values when the adapter is built, so a later theme change
     * reaches them only through the setters.
     */
    private int textColor = Theme.colorNavigationBarButtonText;
    private int textColorDropDown = Theme.colorText;
    private int dropDownBGColor = Theme.colorBackground;
    /**
     * A size is passed to TextView.setTextSize in its default unit, scaled pixels.
     */
    private int spinnerTextSize = 0;
    private int spinnerDropDownTextSize = 0;
    /**
     * A padding array holds left, top, right and bottom in pixels, in the order setPadding takes
     * them.
     */
    private int[] spinnerPadding = null;
    private int[] spinnerDropDownPadding = null;

    public CustomSpinnerAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
        super(context, textViewResourceId, objects);
    }

    public void setTextColor(int color) {
        textColor = color;
        notifyDataSetChanged();
    }

    public void setTextColorDropDown(int color) {
        textColorDropDown = color;
        notifyDataSetChanged();
    }

    public void setDropDownBGColor(int color) {
        dropDownBGColor = color;
        notifyDataSetChanged();
    }

    public void setSpinnerTextSize(int size) {
        spinnerTextSize = size;
        notifyDataSetChanged();
    }

    public void setSpinnerDropDownTextSize(int size) {
        spinnerDropDownTextSize = size;
        notifyDataSetChanged();
    }

    public void setSpinnerPadding(int left, int top, int right, int bottom) {
        spinnerPadding = new int[] {left, top, right, bottom};
        notifyDataSetChanged();
    }

    public void setSpinnerDropDownPadding(int left, int top, int right, int bottom) {
        spinnerDropDownPadding = new int[] {left, top, right, bottom};
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates or reuses the row and fills in the string, so the cast needs
        // the row layout to be a TextView itself.
        TextView tv = (TextView) super.getView(position, convertView, parent);
        tv.setTextColor(textColor);
        if (spinnerTextSize > 0)
            tv.setTextSize(spinnerTextSize);
        if (spinnerPadding != null)
            tv.setPadding(spinnerPadding[0], spinnerPadding[1], spinnerPadding[2], spinnerPadding[3]);
        return tv;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) super.getDropDownView(position, convertView, parent);
        tv.setTextColor(textColorDropDown);
        tv.setBackgroundColor(dropDownBGColor);
        if (spinnerDropDownTextSize > 0)
            tv.setTextSize(spinnerDropDownTextSize);
        if (spinnerDropDownPadding != null) {
            tv.setPadding(spinnerDropDownPadding[0], spinnerDropDownPadding[1], spinnerDropDownPadding[2], spinnerDropDownPadding[3]);
            tv.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;   // the row grows by the padding, not cut to its fixed height
        }
        return tv;
    }
}
