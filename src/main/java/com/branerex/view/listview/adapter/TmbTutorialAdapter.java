/*
 * Shows tutorial images in a pager where each item is a drawable resource id. createView builds a
 * fit-centered ImageView with the stored context, and onBindData sets the item's resource on it.
 */
package com.branerex.view.listview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.branerex.util.AppUtils;

public class TmbTutorialAdapter extends TmbPagerAdapter<Integer> {

    //region data members
    private Context mContext;
    //endregion

    //region TmbPagerAdapter override
    @Override
    public View createView(Integer data, ViewGroup parent) {

        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The negative top padding, 50 dp converted to pixels, moves the image upward inside its
        // page.
        imageView.setPadding(0, -AppUtils.dpToPx(50), 0, 0);
        return imageView;
    }

    @Override
    public void onBindData(View view, int index, Integer data) {

        ImageView imageView = (ImageView)view;
        // Each item must be a valid drawable resource id for this call.
        imageView.setImageResource(data);
    }
    //endregion

    //region constructor
    public TmbTutorialAdapter(Context context) {

        mContext = context;
    }
    //endregion
}
