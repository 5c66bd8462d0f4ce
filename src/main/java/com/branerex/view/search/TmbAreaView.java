/*
 * A grid holds one inflated UnderlineTextView per location in a group and maps each location to
 * its view. When any view becomes checked, setSelection is called; it unchecks every other view
 * and notifies the selection listener. Clicks are reported separately to the item click listener
 * with the location behind the clicked view.
 */
package com.branerex.view.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;

import com.branerex.app.R;
import com.branerex.model.obj.TmbLoc;
import com.branerex.model.obj.TmbLocGroup;
import com.branerex.view.TmbGridLayout;
import com.branerex.view.listener.TmbOnItemClickListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 地域選択を行うView。
 * 
 * 1つだけを選択するグループ型のCheckableになっている。
 * 
 * 選択されたときに {@link #mOnSelectionChangeListener} に通知される。
 */
public class TmbAreaView extends TmbGridLayout {
    private OnSelectionChangeListener mOnSelectionChangeListener;
    private TmbOnItemClickListener<TmbLoc> mTmbOnItemClickListener;
    /**
     * Keys are locations and values are their views. Going from a view back to its location is a
     * linear scan in getTmbLocFromView.
     */
    private Map<TmbLoc, Checkable> mMap = new HashMap<TmbLoc, Checkable>();
    private TmbLoc mSelection;
    private UnderlineTextView.OnCheckedChangeListener mOnCheckedChangeListener =
        new UnderlineTextView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(UnderlineTextView utv, boolean isChecked) {
                // Uncheck events are ignored, so setSelection's own calls that uncheck the other
                // views do not feed back into it. A repeated check of the selected view stops at
                // setSelection's identity check.
                if (!isChecked) {
                    return;
                }

                TmbLoc tmbLoc = getTmbLocFromView(utv);
                if (tmbLoc != null) {
                    setSelection(tmbLoc);
                }
            }
        };


    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mTmbOnItemClickListener != null) {
                TmbLoc tmbLoc = getTmbLocFromView(v);
                if (tmbLoc != null) {
                    // Position is passed as -1 because this view keeps no index for its locations.
                    mTmbOnItemClickListener.onItemClick(v, -1, tmbLoc);
                }
            }
        }
    };

    interface OnSelectionChangeListener {
        void onSelectionChanged(TmbAreaView tmbAreaView, TmbLoc tmbLoc);
    }

    public TmbAreaView(Context context) {
        this(context, null);
    }

    public TmbAreaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TmbAreaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLocGroup(TmbLocGroup locGroup) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // This assumes the view had no children before, since child i is taken to be the view
        // inflated for the i-th location.
        for (int i = 0; i < locGroup.children.size(); i++) {
            layoutInflater.inflate(R.layout.view_search_loc_area_elem, this);
            TmbLoc tmbLoc = locGroup.children.get(i);
            UnderlineTextView utv = (UnderlineTextView) getChildAt(i);
            mMap.put(tmbLoc, utv);
            utv.setText(locGroup.children.get(i).name);
            utv.setOnCheckedChangeListener(mOnCheckedChangeListener);
            utv.setOnClickListener(mOnClickListener);
        }
    }

    /**
     * このチェックボックス・グループがtmbLocを含んでいるか
     */
    public boolean containLoc(TmbLoc tmbLoc) {
        return mMap.containsKey(tmbLoc);
    }

    public void setSelection(TmbLoc tmbLoc) {
        // Locations are compared by reference. Selecting the current location again does nothing
        // and sends no notification.
        if (mSelection == tmbLoc) {
            return;
        }

        mSelection = tmbLoc;

        if (mOnSelectionChangeListener != null) {
            // The listener is notified before the views are updated, so during the callback the
            // old view may still show as checked.
            mOnSelectionChangeListener.onSelectionChanged(this, tmbLoc);
        }

        // For null (clearSelection) or a location not in this group, get returns null, so every
        // view is unchecked.
        Checkable checked = mMap.get(tmbLoc);
        for (Checkable checkable : mMap.values()) {
            checkable.setChecked(checkable == checked);
        }
    }

    public void clearSelection() {
        setSelection(null);
    }

    public TmbLoc getSelection() {
        return mSelection;
    }

    private TmbLoc getTmbLocFromView(View view) {
        for (Map.Entry<TmbLoc, Checkable> entry : mMap.entrySet()) {
            if (view.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener onSelectionChangeListener) {
        mOnSelectionChangeListener = onSelectionChangeListener;
    }

    public void setOnItemClickListener(TmbOnItemClickListener<TmbLoc> tmbOnItemClick) {
        mTmbOnItemClickListener = tmbOnItemClick;
    }
}
