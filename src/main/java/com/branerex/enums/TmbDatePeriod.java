package com.branerex.enums;

import android.content.Context;

import com.branerex.foundation.R;

/**
 * The date choices offered before the single days in the date picker, each searching with its own
 * mode. Declaration order is the order they are listed in.
 */
public enum TmbDatePeriod {
    NOW(TmbSearchMode.DEFAULT, R.string.time_now),
    FUTURE(TmbSearchMode.FUTURE, R.string.opt_ev_future),
    /**
     * PAST searches with the mode named PASS.
     */
    PAST(TmbSearchMode.PASS, R.string.opt_ev_past);

    private final TmbSearchMode mode;
    private final int nameResId;

    TmbDatePeriod(TmbSearchMode mode, int nameResId) {
        this.mode = mode;
        this.nameResId = nameResId;
    }

    public TmbSearchMode mode() {
        return mode;
    }

    public String name(Context context) {
        return context.getString(nameResId);
    }

    /**
     * The period searching with this mode, or null for none.
     */
    public static TmbDatePeriod getDatePeriod(TmbSearchMode mode) {
        // Each mode belongs to at most one period, so the first match is the only one; a null mode
        // matches none and gives null.
        for (TmbDatePeriod period : values()) {
            if (period.mode == mode) {
                return period;
            }
        }
        return null;
    }
}
