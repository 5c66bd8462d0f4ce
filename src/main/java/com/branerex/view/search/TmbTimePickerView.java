/*
 * Shows five radio buttons, from all day to night, plus the indicator bar. Button i stands for
 * TmbTimeSection.values()[i]. A click checks only that button, notifies the listener and animates
 * the indicator. checkTimeSection does the same without notifying and without animation. Index 0
 * (all day) fills the bar, and index i above 0 fills indicator slot i-1 to i.
 */
package com.branerex.view.search;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.branerex.app.R;
import com.branerex.enums.TmbTimeSection;
import com.branerex.util.TmbLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *   A simple time picker view with 5 sections, from all day to night
 */
public class TmbTimePickerView extends LinearLayout {
	private final TmbLogger mLogger = TmbLogger.getInstance(this.getClass().getSimpleName());
	private TmbTimePickerIndicator mIndicator;
	private List<RadioButton> mSectionButtons = new ArrayList<RadioButton>();
	/**
	 * Matching is by position only, so the enum's declaration order must match the order the
	 * buttons are added in the constructor.
	 */
	private List<TmbTimeSection> mTimeSections = Arrays.asList(TmbTimeSection.values());
	private RadioButton mCheckedButton;
	private OnTimeSectionChangeListener mOnTimeSectionChangeListener;
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// Clicking the button that is already checked does nothing and sends no callback.
			if (mCheckedButton == view) {
				return;
			}
			mCheckedButton = (RadioButton) view;
			int checkedIndex = mSectionButtons.indexOf(mCheckedButton);
			// The listener is called without a null check, so it must be set before the user can
			// click. It runs before the buttons' checked states are updated.
			mOnTimeSectionChangeListener.onTimeSectionChange(TmbTimePickerView.this, mTimeSections.get(checkedIndex));

			// Checked states are set by hand so that exactly the clicked button is checked.
			for (RadioButton button : mSectionButtons) {
				button.setChecked(button == mCheckedButton);
			}

			checkedIndex = mSectionButtons.indexOf(mCheckedButton);

			if (mCheckedButton == mSectionButtons.get(0)) {//all day
				mIndicator.setFullIndication(true);
			} else {
				// For example, morning at index 2 gives setIndication(1, 2), the second quarter of
				// the bar.
				mIndicator.setIndication(checkedIndex - 1, checkedIndex, true);
			}
		}
	};

	public TmbTimePickerView(Context context) {
		this(context, null);
	}

	public TmbTimePickerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TmbTimePickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(VERTICAL);
		inflate(getContext(), R.layout.tmb_search_timepicker, this);
		mIndicator = (TmbTimePickerIndicator) findViewById(R.id.search_time_indicator);

		mSectionButtons.add((RadioButton) findViewById(R.id.search_time_all_day));
		mSectionButtons.add((RadioButton) findViewById(R.id.search_time_wee_hours));
		mSectionButtons.add((RadioButton) findViewById(R.id.search_time_morning));
		mSectionButtons.add((RadioButton) findViewById(R.id.search_time_afternoon));
		mSectionButtons.add((RadioButton) findViewById(R.id.search_time_night));

		CompoundButton.OnCheckedChangeListener buttonCheckedListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The checked button is shown in bold and all others in normal weight.
				buttonView.setTypeface(null, isChecked ? Typeface.BOLD : Typeface.NORMAL);

			}
		};
		for (RadioButton button : mSectionButtons) {
			button.setOnClickListener(mOnClickListener);
			button.setOnCheckedChangeListener(buttonCheckedListener);
		}
		// This runs before any listener can be set, so the initial ALL produces no callback.
		checkTimeSection(TmbTimeSection.ALL);
	}

	public void checkTimeSection(TmbTimeSection section) {
		// A section that is not in the list gives -1, which leaves every button unchecked and
		// mCheckedButton unchanged.
		int checkedIndex = mTimeSections.indexOf(section);
		for (int i = 0; i < mSectionButtons.size(); i++) {
			RadioButton button = mSectionButtons.get(i);
			button.setChecked(i == checkedIndex);
			if (i == checkedIndex) {
				mCheckedButton = button;
			}
		}

		if (checkedIndex == 0) {
			mIndicator.setFullIndication(false);
		} else {
			mIndicator.setIndication(checkedIndex - 1, checkedIndex, false);
		}
	}

	public TmbTimeSection getCheckedTimeSection() {
		int checkedIndex = mSectionButtons.indexOf(mCheckedButton);
		// Maps the checked button back to its section by shared index.
		return mTimeSections.get(checkedIndex);
	}

	public void setOnTimeSectionChangeListener(OnTimeSectionChangeListener onTimeSectionChangeListener) {
		this.mOnTimeSectionChangeListener = onTimeSectionChangeListener;
	}

	interface OnTimeSectionChangeListener {
		void onTimeSectionChange(TmbTimePickerView timePicker, TmbTimeSection timeSection);
	}
}
