/*
 * Shows the nature categories, minus one looked up entry, as a grid of icon-and-label cells with a
 * checked state. The constructor builds the data set once. Callers change the checked list through
 * the set, add and remove methods, and onBindData marks a cell checked when its category is in
 * that list. Changing the list does not itself redraw the grid.
 */
package com.branerex.view.listview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branerex.app.R;
import com.branerex.model.TmbCat;
import com.branerex.model.TmbCatIconPickerModel;
import com.branerex.model.TmbCatPickerModel;
import com.branerex.view.search.TmbSearchGridItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TmbInterestGridViewAdapter extends TmbListAdapter<TmbCat> {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<TmbCat> mCheckedCats = new ArrayList<>();

    //region constructor
    public TmbInterestGridViewAdapter(Context context) {

        mContext = context;
        mInflater = LayoutInflater.from(context);
        // The categories are added to a new list, so the removal below leaves the model's own
        // collection untouched.
        List<TmbCat> interestCats = new ArrayList<>();
        interestCats.addAll(TmbCatPickerModel.getNatureCats());
        // remove takes out the first element equal to the looked-up category, if there is one.
        interestCats.remove(TmbCat.getCat(TmbCat.Type.NATURE, "je"));
        setDataSet(interestCats);
    }
    //endregion

    //region public method
    public void setCheckedCats(Collection<TmbCat> cats) {

        // Appends without clearing, so earlier checks stay and repeated categories become
        // duplicates, which removeCheckedCats drops one at a time.
        mCheckedCats.addAll(cats);
    }

    public void addCheckedCats(TmbCat cat) {

        mCheckedCats.add(cat);
    }

    public void removeCheckedCats(TmbCat cat) {

        mCheckedCats.remove(cat);
    }

    public List<TmbCat> getCheckedCats() {

        // Returns the live list, so changes made by the caller also change what later binds show.
        return mCheckedCats;
    }
    //endregion

    //region TmbListAdapter override
    @Override
    protected View createView(TmbCat data, ViewGroup parent) {

        int layoutID = R.layout.tmb_search_gridview_item;
        View view = mInflater.inflate(layoutID, parent, false);
        return view;
    }

    @Override
    protected void onBindData(View view, TmbCat data) {

        TmbSearchGridItem cell = (TmbSearchGridItem) view;
        cell.setIcon(TmbCatIconPickerModel.getSearchIcon(data));
        cell.setText(data.name(mContext));
        // The checked state is recomputed on every bind using equals through contains.
        cell.setChecked(mCheckedCats.contains(data));
    }
    //endregion
}
