package lksd.BART;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of a DragNDropListView: each string of the list in the text view textIds[0] of a row
 * inflated from layouts[0]. onDrop and onRemove change the list itself.
 */
public class DragNDropAdapter extends BaseAdapter {

    int[] mLayouts;
    int[] mIds;
    ArrayList<String> mContent;
    LayoutInflater mInflater;
    int textSize = 14;

    public DragNDropAdapter(Context context, int[] itemLayouts, int[] itemIDs, ArrayList<String> content) {
        mLayouts = itemLayouts;
        mIds = itemIDs;
        mContent = content;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return mContent.size();
    }

    public String getItem(int position) {
        return mContent.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public void setTextSize(int size) {
        textSize = size;
    }

    /**
     * Takes the entry out at from and puts it back at to of the shortened list: from 1 to 3 in
     * [a,b,c,d,e] gives [a,c,d,b,e].
     */
    public void onDrop(int from, int to) {
        String entry = mContent.remove(from);
        mContent.add(to, entry);
    }

    public void onRemove(int which) {
        mContent.remove(which);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(mLayouts[0], parent, false);
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(mIds[0]);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Colours are set on every call, so a theme change shows once the list redraws its rows
        // (a dragged row's background too, which the drag left in the colour of its time).
        convertView.setBackgroundColor(Theme.colorBackground);
        holder.text.setText(mContent.get(position));
        holder.text.setTextSize(textSize);
        holder.text.setTextColor(Theme.colorText);

        return convertView;
    }

    static class ViewHolder {

        TextView text;
    }
}
