/*
 * Holds one search choice, either a specific date or a date period, together with a time section
 * and a walk-in flag. The date and time pickers report the user's changes through listeners that
 * update the fields without pushing the value back into the picker. The public setters update the
 * fields and also move the pickers to match. The bottom button either only closes the dialog in
 * advanced mode or builds a TmbSearch from the getters and passes it to
 * TmbSearchFragment.onResult. setSearchAdv limits which periods the date adapter offers and then
 * re-applies the current selection.
 */
package com.branerex.view.search;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.branerex.app.R;
import com.branerex.enums.TmbDatePeriod;
import com.branerex.enums.TmbTimeSection;
import com.branerex.fragment.TmbSearchFragment;
import com.branerex.model.TmbSearch;
import com.branerex.model.TmbUrl;
import com.branerex.view.listview.adapter.TmbDatePickerAdapter;
import com.branerex.view.picker.TmbDatePickerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * A dialog for selecting date and period of time to search
 */
public class TmbTimeDialog extends TmbSearchDialog {
    /**
     * Passed to the date adapter as the number of days it offers.
     */
    public static final int TOTAL_DAY_OF_PICKER = 60;
    private TmbDatePickerView mDatePickerView;
    private TmbDatePickerAdapter mDatePickerAdapter;
    private TmbTimePickerView mTimePickerView;
    private TextView mBottomButton;
    private ToggleButton mWalkIn;

    private Date mDate;
    /**
     * The setters keep at most one of mDate and mDatePeriod non-null: setDate clears the period
     * and setDatePeriod clears the date. This initial FUTURE is replaced by NOW at the end of the
     * constructor.
     */
    private TmbDatePeriod mDatePeriod = TmbDatePeriod.FUTURE;
    private TmbTimeSection mTimeSection = TmbTimeSection.ALL;

    public TmbTimeDialog(Context context) {
        super(context);
        setContentView(R.layout.tmb_dialog_search_time);

        mDatePickerView = (TmbDatePickerView) this.findViewById(R.id.search_time_datePicker);
        mTimePickerView = (TmbTimePickerView) this.findViewById(R.id.search_time_timePicker);
        mBottomButton = (TextView) this.findViewById(R.id.search_time_bottomButton);
        mWalkIn = (ToggleButton) this.findViewById(R.id.search_time_walk_in);

        mDatePickerAdapter = new TmbDatePickerAdapter(context, mDatePickerView, TOTAL_DAY_OF_PICKER);
        mDatePickerView.setDatePickerAdapter(mDatePickerAdapter);

        mDatePickerView.setOnDateChangedListener(new TmbDatePickerView.OnDateChangedListener() {
            @Override
            public void onDateChanged(TmbDatePeriod datePeriod, Date date) {
                // Each non-null value is applied with updateView false because the picker that
                // reported it already shows it. If both are non-null, the date is applied last and
                // clears the period, so the date wins.
                if (datePeriod != null) {
                    setDatePeriod(datePeriod, false);
                }
                if (date != null) {
                    setDate(date, false);
                }
                // Rebinds the adapter's items so they redraw with the new selection.
                mDatePickerAdapter.notifyDataSetChanged();
            }
        });

        mTimePickerView.setOnTimeSectionChangeListener(new TmbTimePickerView.OnTimeSectionChangeListener() {
            @Override
            public void onTimeSectionChange(TmbTimePickerView timePicker, TmbTimeSection timeSection) {
                // Uses false because the time picker already checked this section itself.
                setTimeSection(timeSection, false);
            }
        });

        mBottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In advanced mode the choice stays in the fields and can be read through the
                // getters; nothing is searched here.
                if (mSearchAdv) {
                    dismiss();
                } else {
                    TmbSearch result = new TmbSearch();

                    // This is null when a period rather than a specific date is selected.
                    result.setDate(getDate());

                    TmbDatePeriod datePeriod = getDatePeriod();
                    // The period is null after a specific date was picked, so the result's
                    // datePeriod is then left untouched.
                    if (datePeriod != null) {
                        result.setDatePeriod(getDatePeriod());
                    }
                    result.setTimeSection(getTimeSection());
                    result.setWalkIn(isWalkIn());

                    // An unusable search is dropped and the dialog stays open.
                    if (result.isOkForSearch()) {
                        TmbSearchFragment.onResult(result);
                    }
                }
            }
        });

        findViewById(R.id.search_dialog_dismissBottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Starts on NOW with a view update. This hides the time picker, resets the section to ALL
        // and keeps walk-in visible.
        setDatePeriod(TmbDatePeriod.NOW);
    }

    /* (non-Javadoc)
     * @see com.branerex.view.search.TmbSearchDialog#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
        // Set on every start so that a setSearchAdv call made before showing the dialog picks the
        // right label.
        if (mSearchAdv) {
            mBottomButton.setText(R.string.opt_cont);
        } else {
            mBottomButton.setText(R.string.menu_search);
        }
    }

    @Override
    protected TmbUrl.Screen getScreen() {
        return TmbUrl.Screen.SEARCH_TIME;
    }

    /* (non-Javadoc)
     * @see com.branerex.view.search.TmbSearchDialog#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Re-applies the stored values through the public setters so the pickers show them.
        // setDate nulls the period, so the period is re-applied only when no date was stored.
        if (getDate() != null) {
            setDate(getDate());
        }
        if (getDatePeriod() != null) {
            setDatePeriod(getDatePeriod());
        }
        // Runs last because setDatePeriod resets the section to ALL. When a period was re-applied,
        // this therefore re-selects ALL.
        setTimeSection(getTimeSection());
    }

    public Date getDate() {
        return mDate;
    }

    public TmbDatePeriod getDatePeriod() {
        return mDatePeriod;
    }

    public TmbTimeSection getTimeSection() {
        return mTimeSection;
    }

    /**
     * Read live from the toggle; no separate field is kept.
     */
    public boolean isWalkIn() {
        return mWalkIn.isChecked();
    }

    /**
     * When true, all date periods are offered; otherwise only NOW.
     */
    @Override
    public void setSearchAdv(boolean searchAdv) {
        super.setSearchAdv(searchAdv);

        // Advanced mode offers every TmbDatePeriod value, while basic mode offers a one-item list
        // holding only NOW.
        if (searchAdv) {
            // set available date periods
            List<TmbDatePeriod> datePeriodList = Arrays.asList(TmbDatePeriod.values());
            mDatePickerAdapter.setDatePeriodList(datePeriodList);
        } else {
            List<TmbDatePeriod> datePeriodList = new ArrayList<TmbDatePeriod>();
            datePeriodList.add(TmbDatePeriod.NOW);
            mDatePickerAdapter.setDatePeriodList(datePeriodList);
        }

        // refresh selected date/datePeriod
        if (mDatePeriod != null) {
            // The period takes precedence; the date is re-applied only when no period is set.
            setDatePeriod(mDatePeriod);
        } else if (mDate != null) {
            setDate(mDate);
        }
    }

    public void setDate(Date date) {
        setDate(date, true);
    }

    /**
     * Choosing a specific date shows the time picker and the walk-in toggle. updateView is false
     * when the date picker itself reported the date.
     */
    private void setDate(Date date, boolean updateView) {
        mDate = date;
        mDatePeriod = null;
        mTimePickerView.setVisibility(View.VISIBLE);
        mWalkIn.setVisibility(View.VISIBLE);

        if (updateView) {
            mDatePickerView.setSelectedDate(mDate);
        }
    }

    public void setDatePeriod(TmbDatePeriod datePeriod) {
        setDatePeriod(datePeriod, true);
    }

    /**
     * datePeriod must be non-null, because switching on a null enum throws NullPointerException.
     * INVISIBLE hides the time picker but keeps its layout space.
     */
    private void setDatePeriod(TmbDatePeriod datePeriod, boolean updateView) {
        mDatePeriod = datePeriod;
        mDate = null;
        // Uses the updating overload so the hidden time picker is also moved back to ALL.
        setTimeSection(TmbTimeSection.ALL);
        mTimePickerView.setVisibility(View.INVISIBLE);
        switch (datePeriod) {
        case NOW:
            mWalkIn.setVisibility(View.VISIBLE);
            break;
        default:
            // Only NOW keeps walk-in. Any other period hides the toggle and unchecks it, so
            // isWalkIn then returns false.
            mWalkIn.setVisibility(View.INVISIBLE);
            setWalkIn(false);
            break;
        }

        if (updateView) {
            mDatePickerView.setSelectedDatePeriod(mDatePeriod);
        }
    }

    public void setTimeSection(TmbTimeSection timeSection) {
        setTimeSection(timeSection, true);
    }

    /**
     * Same pattern as the other private setters: updateView is false when the time picker was the
     * source of the change.
     */
    private void setTimeSection(TmbTimeSection timeSection, boolean updateView) {
        mTimeSection = timeSection;
        if (updateView) {
            mTimePickerView.checkTimeSection(mTimeSection);
        }
    }

    public void setWalkIn(boolean walkIn) {
        mWalkIn.setChecked(walkIn);
    }
}
