/*
 * Fills package_row views from PackageItem objects. convertView is reused when the list provides
 * one, and the icon and name views are set from the item at that position.
 */
package ru.rt.audioconference.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.rt.audioconference.R;

/**
 * Rows of installed applications, each with its icon and name.
 */
public class PackageAdapter extends ArrayAdapter<PackageItem> {

    public PackageAdapter(Context context, List<PackageItem> objects) {
        super(context, R.layout.package_row, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The adapter has a single view type, so any recycled view is already a package_row.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.package_row, parent, false);
        PackageItem item = getItem(position);
        ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(item.getIcon());
        ((TextView) view.findViewById(R.id.name)).setText(item.getName());
        return view;
    }
}
