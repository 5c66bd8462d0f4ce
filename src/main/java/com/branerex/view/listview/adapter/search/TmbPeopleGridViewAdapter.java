package com.branerex.view.listview.adapter.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branerex.app.R;
import com.branerex.model.TmbCat;
import com.branerex.model.TmbCatIconPickerModel;
import com.branerex.model.TmbCatPickerModel;
import com.branerex.view.listview.adapter.TmbListAdapter;
import com.branerex.view.search.TmbSearchGridItem;

import java.util.ArrayList;
import java.util.List;

/**
 * People grid of the search dialogs: position 0 is "All" (a people category with an empty code,
 * so choosing it clears the people filter of a search), then the people categories. The dialogs
 * enable position 0 only in advanced search.
 */
public class TmbPeopleGridViewAdapter extends TmbListAdapter<TmbCat> {

    /**
     * Kept to resolve the category names in onBindData.
     */
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * The digest dialogs (isDigest) show the same list as the search form.
     */
    public TmbPeopleGridViewAdapter(Context context, boolean isDigest) {

        mContext = context;
        mInflater = LayoutInflater.from(context);
        List<TmbCat> people = new ArrayList<>();
        // Typed PEOPLE, so choosing "All" clears the people filter rather than the category.
        people.add(new TmbCat(TmbCat.Type.PEOPLE, "", R.string.opt_all, "#C0C0C0"));
        people.addAll(TmbCatPickerModel.getPeopleCats());
        setDataSet(people);
    }

    @Override
    protected View createView(TmbCat data, ViewGroup parent) {

        // Uses the same cell layout as the category grid, so both grids look alike.
        return mInflater.inflate(R.layout.tmb_search_gridview_item, parent, false);
    }

    @Override
    protected void onBindData(View view, TmbCat data) {

        // The item layout's root must be a TmbSearchGridItem, or this cast fails.
        TmbSearchGridItem cell = (TmbSearchGridItem) view;
        // The empty code of "All" gets the "all" icon.
        cell.setIcon(TmbCatIconPickerModel.getSearchIcon(data));
        cell.setText(data.name(mContext));
    }
}
