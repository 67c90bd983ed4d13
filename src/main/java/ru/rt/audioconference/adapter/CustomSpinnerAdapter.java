/*
 * Wraps an ArrayAdapter and shifts every position by one, so row 0 is a placeholder inflated from
 * the given layout. Counts, items and views for the later rows come from the wrapped adapter at
 * position - 1. The placeholder has its own view type, so the spinner never hands a recycled
 * placeholder view to the wrapped adapter, and never reuses a wrapped row for the placeholder.
 */
package ru.rt.audioconference.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;

/**
 * Puts a "choose one" row, drawn from the dummy layout, before the items of the wrapped adapter.
 * Row 0 has no item; the id of row p is the wrapped index p - 1.
 */
public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    private final ArrayAdapter<?> adapter;
    private final int dummyRowLayout;
    private final LayoutInflater inflater;

    public CustomSpinnerAdapter(ArrayAdapter<?> adapter, int dummyRowLayout, Context context) {
        this.adapter = adapter;
        this.dummyRowLayout = dummyRowLayout;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return adapter.getCount() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? null : adapter.getItem(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position - 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the placeholder and 0 marks wrapped rows; both values must stay below the 2
        // returned by getViewTypeCount.
        return position == 0 ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            // convertView is not used here, so the placeholder is inflated again on every call.
            return inflater.inflate(dummyRowLayout, parent, false);
        }
        // Because view types are kept apart, any convertView reaching this line was made by the
        // wrapped adapter itself.
        return adapter.getView(position - 1, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            return inflater.inflate(dummyRowLayout, parent, false);
        }
        return adapter.getDropDownView(position - 1, convertView, parent);
    }
}
