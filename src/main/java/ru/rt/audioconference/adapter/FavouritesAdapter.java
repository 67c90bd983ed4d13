/*
 * Binds favourite locations to list_time_item rows, each showing the location text, a TextClock
 * set to the item's offset and the date at that offset. A recycled row is reused, but its three
 * child views are looked up again on every call.
 */
package ru.rt.audioconference.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.rt.audioconference.R;
import ru.rt.audioconference.model.FavouriteItem;
import ru.rt.audioconference.ui.widget.TextClock;
import ru.rt.audioconference.util.LogUtils;
import ru.rt.audioconference.util.TimeUtils;

public class FavouritesAdapter extends ArrayAdapter<FavouriteItem> {

    private final static String TAG = LogUtils.makeLogTag(FavouritesAdapter.class);

    public FavouritesAdapter(Context context, int resource, List<FavouriteItem> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FavouriteItem item = getItem(position);
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_time_item, parent, false);
        } else {
            view = convertView;
        }
        TextClock clock = (TextClock) view.findViewById(R.id.time);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView date = (TextView) view.findViewById(R.id.date);

        title.setText(item.toLocationString());
        // The offset is set on every bind, because a recycled clock may still hold another item's
        // zone.
        clock.setTimeZone(item.getOffset());
        // The date is computed from the current time at bind, so it changes only when the row is
        // bound again.
        date.setText(TimeUtils.formatListItemDate(TimeUtils.now(), item.getOffset()));

        return view;
    }
}
