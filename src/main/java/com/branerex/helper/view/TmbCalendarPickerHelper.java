/*
 * Stores the Context and TmbPeriod list passed to its constructor in private fields.
 */
package com.branerex.helper.view;

import android.content.Context;

import com.branerex.model.TmbPeriod;

import java.util.List;

public class TmbCalendarPickerHelper {

    private Context mContext;
    private List<TmbPeriod> mPeriods;

    public TmbCalendarPickerHelper(Context context, List<TmbPeriod> periods) {
        mContext = context;
        mPeriods = periods;
    }

}
