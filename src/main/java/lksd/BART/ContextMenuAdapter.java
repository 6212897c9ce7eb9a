/*
 * Fills each context-menu row with a CtxMenuItemData's text and icon, coloured from Theme. Each
 * row keeps a ViewHolder in its tag, so the child views are looked up only when the row is first
 * inflated and recycled rows reuse them. The font is the version's interface font when that file
 * exists; otherwise the version's own font file from BART.root when glyphs are not displayed and a
 * name is set; otherwise the default font at size 20.
 */
package lksd.BART;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

public class ContextMenuAdapter extends ArrayAdapter {

    Context context;
    int layoutResourceId;
    CtxMenuItemData data[] = null;
    Version version;

    public ContextMenuAdapter(Context context, int layoutResourceId, CtxMenuItemData[] data, Version version) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.version = version;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        // A null convertView means there is no recycled row; inflating with attachToRoot false
        // leaves adding the row to the list.
        if (row == null) {
            // The cast requires the adapter's context to be an Activity.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();
            holder.imgIcon = (ImageView) row.findViewById(R.id.ctx_menu_icon);
            holder.txtView = (TextView) row.findViewById(R.id.ctx_menu_text);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        CtxMenuItemData ctxItem = data[position];
        row.setBackgroundColor(Theme.colorBackground);
        holder.txtView.setText(ctxItem.text);

        if (version.interfaceFont != null && version.interfaceFont.exists()) {
            // A new Typeface is created from the file on every getView call.
            Typeface myFont = Typeface.createFromFile(version.interfaceFont);
            holder.txtView.setTypeface(myFont);
        } else if (!version.bDisplayGlyphs && !"".equals(version.fontFileName)) {
            File fontFile = new File(BART.root, version.fontFileName);
            if (fontFile.exists()) {
                Typeface myFont = Typeface.createFromFile(fontFile);
                holder.txtView.setTypeface(myFont);
            }
        } else {
            holder.txtView.setTextSize(20.0f);
        }

        holder.txtView.setPadding(5, 15, 5, 15);

        holder.txtView.setTextColor(Theme.colorText);
        holder.txtView.setBackgroundColor(Theme.colorBackground);

        holder.imgIcon.setImageResource(ctxItem.icon);

        return row;
    }

    class ViewHolder {

        ImageView imgIcon;
        TextView txtView;
    }
}
