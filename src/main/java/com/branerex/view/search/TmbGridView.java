/*
 * A GridView that chooses its own adapter from an integer layout attribute: 0 gives categories, 1
 * people, and 2 interests. Any other value, or a missing attribute, leaves the grid without an
 * adapter.
 */
package com.branerex.view.search;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.GridView;

import com.branerex.app.R;
import com.branerex.model.TmbCat;
import com.branerex.view.listview.adapter.TmbInterestGridViewAdapter;
import com.branerex.view.listview.adapter.TmbListAdapter;
import com.branerex.view.listview.adapter.search.TmbCatGridViewAdapter;
import com.branerex.view.listview.adapter.search.TmbPeopleGridViewAdapter;

public class TmbGridView extends GridView {
    public TmbGridView(Context context) {
        this(context, null);
    }

    public TmbGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TmbGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TmbGridView);
        // Read from index 0 of the styleable array. The default of -1 matches no case, so no
        // adapter is set.
        int type = a.getInt(0, -1);
        a.recycle();

        TmbListAdapter<TmbCat> infiniteAdapter = null;
        switch (type) {
        case 0:
            infiniteAdapter = new TmbCatGridViewAdapter(context, false);
            break;
        case 1:
            infiniteAdapter = new TmbPeopleGridViewAdapter(context, false);
            break;
        case 2:
            infiniteAdapter = new TmbInterestGridViewAdapter(context);
            break;
        }
        // An unmatched type leaves the variable null, so the grid keeps whatever adapter it had,
        // which is none here.
        if (infiniteAdapter != null) {
            setAdapter(infiniteAdapter);
        }
    }
}
