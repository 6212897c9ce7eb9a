package lksd.BART;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Drawer rows: an icon and a name (listview_item_row_icon), where a checked row shows its name in
 * the selected text colour, or a check box carrying the name (listview_item_row_checkbox).
 */
public class DrawerItemCustomAdapter extends ArrayAdapter<ObjectDrawerItem> {

    Context context;
    int layoutResourceId;
    ObjectDrawerItem data[] = null;

    public DrawerItemCustomAdapter(Context context, int layoutResourceId, ObjectDrawerItem[] data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    public void SetChecked(int position, boolean checked) {
        data[position].checked = checked;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View row = convertView;
        final ViewHolder holder;

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();
            holder.imgIcon = (ImageView) row.findViewById(R.id.drawer_item_icon);
            holder.txtName = (TextView) row.findViewById(R.id.drawer_item_name);
            holder.checkBox = (CheckBox) row.findViewById(R.id.drawer_item_checkbox);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        final ObjectDrawerItem drawerItem = data[position];
        // Drawer text is white at 20sp, like the headers and footers BART adds to these lists.
        if (holder.checkBox != null) {
            holder.checkBox.setText(drawerItem.name);
            holder.checkBox.setTextSize(20);
            holder.checkBox.setTextColor(Color.WHITE);
            holder.checkBox.setChecked(drawerItem.checked);
            // The check box takes the whole row, so it toggles itself, keeps its state in the item
            // and hands the click on to the list with the item's own index; clickViewMenuItem adds
            // the header to it.
            holder.checkBox.setOnClickListener(view -> {
                drawerItem.checked = holder.checkBox.isChecked();
                ((ListView) parent).performItemClick(view, position, getItemId(position));
            });
        } else {
            holder.txtName.setText(drawerItem.name);
            holder.txtName.setTextSize(20);
            holder.txtName.setTextColor(drawerItem.checked ? Theme.colorTextSelected : Color.WHITE);
            holder.imgIcon.setImageResource(drawerItem.icon);
        }

        return row;
    }

    class ViewHolder {

        ImageView imgIcon;
        TextView txtName;
        CheckBox checkBox;
    }
}
