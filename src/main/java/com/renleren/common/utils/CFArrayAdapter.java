package com.renleren.common.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * ArrayAdapter whose default rows show {@link #getItemText(Object)} instead of toString(), so a
 * subclass can change a row's text without building the row, and whose filter keeps the items
 * whose {@link #getFilterText(Object)} contains the typed text, ignoring case.
 */
public class CFArrayAdapter<T> extends ArrayAdapter<T> {

    /** The items the filter lets through, or null when no filter is applied. */
    private List<T> filtered;
    private ItemFilter filter;

    /** One-line text rows (android.R.layout.simple_list_item_1). */
    public CFArrayAdapter(Context context, List<T> objects) {
        this(context, android.R.layout.simple_list_item_1, objects);
    }

    /** The layout's root must be a TextView, as for ArrayAdapter. */
    public CFArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    public CFArrayAdapter(Context context, int resource, T[] objects) {
        super(context, resource, objects);
    }

    /** The items shown now, in order; after a filter these are only the matching ones. */
    public List<T> getItems() {
        final int count = getCount();
        final List<T> items = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            items.add(getItem(i));
        }
        return items;
    }

    /** The text of an item's row. */
    public CharSequence getItemText(T item) {
        return String.valueOf(item);
    }

    /** The text the filter searches in; the row text by default. */
    public String getFilterText(T item) {
        return String.valueOf(getItemText(item));
    }

    @Override
    public int getCount() {
        return filtered != null ? filtered.size() : super.getCount();
    }

    /** Items are never null. */
    @NonNull
    @Override
    public T getItem(int position) {
        return filtered != null ? filtered.get(position) : super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return setItemText(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return setItemText(super.getDropDownView(position, convertView, parent), position);
    }

    private View setItemText(View view, int position) {
        if (view instanceof TextView) ((TextView) view).setText(getItemText(getItem(position)));
        return view;
    }

    /**
     * Matches against all the items the adapter holds, as of its last notifyDataSetChanged; an
     * empty text shows them all again.
     */
    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ItemFilter();
            filter.all = allItems();
        }
        return filter;
    }

    @Override
    public void notifyDataSetChanged() {
        // The filter runs on a worker thread, so it gets a copy made here on the main thread.
        if (filter != null) filter.all = allItems();
        super.notifyDataSetChanged();
    }

    /** Every item held, whatever the filter shows. */
    private List<T> allItems() {
        final int count = super.getCount();
        final List<T> items = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            items.add(super.getItem(i));
        }
        return items;
    }

    private class ItemFilter extends Filter {
        volatile List<T> all;

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            final FilterResults results = new FilterResults();
            final List<T> items = all;
            if (constraint == null || constraint.length() == 0) {
                results.values = null;
                results.count = items.size();
                return results;
            }
            final String text = constraint.toString().toLowerCase(Locale.getDefault());
            final List<T> matching = new ArrayList<>();
            for (T item : items) {
                if (getFilterText(item).toLowerCase(Locale.getDefault()).contains(text)) matching.add(item);
            }
            results.values = matching;
            results.count = matching.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            filtered = (List<T>) results.values;
            notifyDataSetChanged();
        }
    }
}
