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
 * Category grid of the search dialogs: position 0 is "All" (a nature category with an empty code,
 * so choosing it clears the category of a search), then the nature and the form categories.
 * The dialogs enable position 0 only in advanced search.
 */
public class TmbCatGridViewAdapter extends TmbListAdapter<TmbCat> {

    /**
     * Kept to resolve the category names in onBindData.
     */
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * The digest dialogs (isDigest) show the same list as the search form.
     */
    public TmbCatGridViewAdapter(Context context, boolean isDigest) {

        mContext = context;
        mInflater = LayoutInflater.from(context);
        List<TmbCat> cats = new ArrayList<>();
        cats.add(new TmbCat(TmbCat.Type.NATURE, "", R.string.opt_all, "#646464"));
        // The order fixes the positions: nature categories follow "All", and form categories come
        // last.
        cats.addAll(TmbCatPickerModel.getNatureCats());
        cats.addAll(TmbCatPickerModel.getFormCats());
        setDataSet(cats);
    }

    @Override
    protected View createView(TmbCat data, ViewGroup parent) {

        // The parent supplies layout params, but the view is not attached; the grid attaches it.
        return mInflater.inflate(R.layout.tmb_search_gridview_item, parent, false);
    }

    @Override
    protected void onBindData(View view, TmbCat data) {

        // The item layout's root must be a TmbSearchGridItem, or this cast fails.
        TmbSearchGridItem cell = (TmbSearchGridItem) view;
        // An unknown or empty code gets the "all" icon.
        cell.setIcon(TmbCatIconPickerModel.getSearchIcon(data));
        cell.setText(data.name(mContext));
    }
}
