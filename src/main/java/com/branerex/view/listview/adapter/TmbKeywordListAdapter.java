/*
 * Shows keyword strings as plain rows in the platform's one-line list layout, with a filter that
 * never narrows the list. For any constraint, the filter reports the whole items list and then
 * asks for a redraw, so every keyword stays visible.
 */
package com.branerex.view.listview.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.List;

public class TmbKeywordListAdapter extends ArrayAdapter<String> {

    public List<String> items;
    private Filter filter;

    public TmbKeywordListAdapter(Context context, List<String> items) {

        super(context, android.R.layout.simple_list_item_1, items);
        filter = new NoFilter();
        this.items = items;
    }

    private class NoFilter extends Filter {

        /**
         * The constraint is ignored, so with five keywords the count is 5 whatever text is typed.
         */
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults result = new FilterResults();
            result.values = TmbKeywordListAdapter.this.items;
            result.count = TmbKeywordListAdapter.this.items.size();
            return result;
        }

        protected void publishResults(CharSequence constraint, FilterResults results) {

            notifyDataSetChanged();
        }
    }

    public Filter getFilter() {

        return filter;
    }
}
