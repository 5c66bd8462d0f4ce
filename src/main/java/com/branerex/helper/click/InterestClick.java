/*
 * Records analytics when the interest-picking step is continued.
 */
package com.branerex.helper.click;

import android.content.Context;

import com.branerex.manager.network.TmbGATracker;
import com.branerex.model.TmbCat;

import java.util.Collection;

public class InterestClick {

    private Context mContext;
    private String mLabel;

    public InterestClick(Context context, String label) {
        mContext = context;
        mLabel = label;
    }

    public void continueButton(Collection<TmbCat> cats) {
        for (TmbCat cat : cats) {
            if (cat != null && cat.type() == TmbCat.Type.NATURE) {
                // Only categories of type NATURE are tracked, one event each, with the category
                // code and the label given at construction; null entries are skipped, but the
                // collection itself must not be null.
                TmbGATracker.trackEvent(mContext, "category", cat.code(), mLabel);
            }
        }
    }
}
