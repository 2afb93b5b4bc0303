/*
 * Joins several adapters into one list, each section given one header row followed by its
 * adapter's rows. The headers and sections lists are kept parallel by addSection, and sections
 * appear in the order they were added. getItem, getItemViewType and getView all find the right
 * section the same way: they walk the sections and take count plus one off the position for each
 * section passed. View types are 0 for headers, and each section's own types are shifted past
 * those of the sections before it.
 */
package com.telnovan.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Sectioned point list: each section is a header row followed by the rows of its own adapter.
 * Header rows are built in code and are not clickable.
 */
public class ShoppingPointSeparatedListAdapter extends BaseAdapter {

    /**
     * Headers use type 0, so the types of every section start at 1.
     */
    private static final int TYPE_SECTION_HEADER = 0;

    private Context mContext;
    private ArrayList<String> headers = new ArrayList<>();
    private ArrayList<Adapter> sections = new ArrayList<>();

    public ShoppingPointSeparatedListAdapter(Context context) {
        mContext = context;
    }

    public void addSection(String header, Adapter adapter) {
        headers.add(header);
        sections.add(adapter);
    }

    @Override
    public int getCount() {
        int total = 0;
        for (Adapter adapter : sections)
            total += adapter.getCount() + 1;
        return total;
    }

    @Override
    public Object getItem(int position) {
        for (int i = 0; i < sections.size(); i++) {
            int size = sections.get(i).getCount() + 1;
            // With section sizes 4 and 3, position 5 skips the first section, becomes 1, and
            // returns item 0 of the second section.
            if (position == 0) return headers.get(i);
            if (position < size) return sections.get(i).getItem(position - 1);
            position -= size;
        }
        // Positions past the end return null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // The extra one is the header type, added to the types of all sections.
        int total = 1;
        for (Adapter adapter : sections)
            total += adapter.getViewTypeCount();
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 1;
        for (Adapter adapter : sections) {
            int size = adapter.getCount() + 1;
            if (position == 0) return TYPE_SECTION_HEADER;
            // If the first section has one view type, a row of type 0 in the second section
            // becomes type 2.
            if (position < size) return type + adapter.getItemViewType(position - 1);
            position -= size;
            type += adapter.getViewTypeCount();
        }
        // Positions past the end return -1.
        return -1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Header rows are disabled, so not all rows are enabled.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only header rows report type 0, because section types are shifted to start at 1.
        return getItemViewType(position) != TYPE_SECTION_HEADER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (int i = 0; i < sections.size(); i++) {
            Adapter adapter = sections.get(i);
            int size = adapter.getCount() + 1;
            if (position == 0) return getHeaderView(headers.get(i), convertView);
            // The recycled view comes from the list's pool for this row's type, so a section
            // adapter receives only views of its own types.
            if (position < size) return adapter.getView(position - 1, convertView, parent);
            position -= size;
        }
        return null;
    }

    private View getHeaderView(String header, View convertView) {
        TextView textView;
        // Styling is applied only when a new header is built; a reused TextView keeps its styling,
        // and only its text changes.
        if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        } else {
            int pad = (int) (8 * mContext.getResources().getDisplayMetrics().density);
            textView = new TextView(mContext);
            textView.setPadding(pad, pad, pad, pad);
            textView.setTextSize(16);
            textView.setTextColor(Color.BLACK);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            textView.setBackgroundColor(Color.LTGRAY);
        }
        textView.setText(header);
        return textView;
    }
}
