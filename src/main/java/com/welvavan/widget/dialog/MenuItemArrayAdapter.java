/*
 * Array adapter that shows each MenuItem2 as a row with its title and an optional icon, recycling
 * rows through a holder stored in the row's tag. The resourceId given to the constructor goes only
 * to the base class, while getView always inflates listitem_dialog itself.
 */
package com.welvavan.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.resources.R;

import java.util.List;

public class MenuItemArrayAdapter extends ArrayAdapter<MenuItem2>{
    Context context;

    public MenuItemArrayAdapter(final Context context, int resourceId, List<MenuItem2> objects) {
        super(context, resourceId, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItem2 line = super.getItem(position);

        // Looked up on every call, though it is used only when no recycled row is supplied.
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        MenuItemViewHolder holder;
        if (convertView == null) {
            // A null parent means the layout params on the item layout's root are ignored.
            convertView = mInflater.inflate(R.layout.listitem_dialog, null);

            holder = new MenuItemViewHolder();

            holder.titleView = (TextView) convertView.findViewById(R.id.textview);

            holder.iconView = (ImageView) convertView.findViewById(R.id.imageview);

            convertView.setTag(holder);
        } else {
            holder = (MenuItemViewHolder) convertView.getTag();
        }

        holder.titleView.setText(line.getTitle());
        // An icon id above zero is shown; zero or a negative id hides the icon. Visibility is set
        // on both paths, so a recycled row never keeps an icon from a row it showed earlier.
        if (line.getIconResId() > 0) {
            holder.iconView.setImageResource(line.getIconResId());
            holder.iconView.setVisibility(View.VISIBLE);
        }
        else {
            holder.iconView.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class MenuItemViewHolder {
        TextView titleView;
        ImageView iconView;
    }
}
