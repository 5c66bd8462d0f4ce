package com.branerex.view.setting;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.branerex.app.R;
import com.branerex.common.TmbApp;
import com.branerex.model.obj.TmbUsr;

/**
 * Settings row that switches the search history on and off. The choice is kept in the user's
 * default preferences (on unless turned off); a tap toggles it.
 */
public class TmbSearchHistorySettingRow extends TmbBaseSettingRow {
    private static final String KEY_SEARCH_HISTORY_ENABLE = "/usr/search/history/enable";

    public TmbSearchHistorySettingRow(Context context) {
        this(context, null);
    }

    public TmbSearchHistorySettingRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TmbSearchHistorySettingRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
        // A title given in the layout wins over the default one.
        TextView title = (TextView) findViewById(R.id.rowItem_text1);
        if (TextUtils.isEmpty(title.getText())) {
            setText1(context.getString(R.string.msg_search_history_enable));
        }
        setChecked(isSearchHistoryEnable());
    }

    public static boolean isSearchHistoryEnable() {
        return TmbUsr.getDefaultSharedPreferences(TmbApp.get())
                .getBoolean(KEY_SEARCH_HISTORY_ENABLE, true);
    }

    public static void setSearchHistoryEnable(boolean enable) {
        TmbUsr.getDefaultSharedPreferences(TmbApp.get()).edit()
                .putBoolean(KEY_SEARCH_HISTORY_ENABLE, enable).apply();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The setting may have been changed elsewhere (e.g. from the saved-search screen).
        setChecked(isSearchHistoryEnable());
    }

    @Override
    public boolean performClick() {
        toggle();
        setSearchHistoryEnable(isChecked());
        return super.performClick();
    }
}
