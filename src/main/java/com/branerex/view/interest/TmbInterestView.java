/*
 * A grid of categories the user can pick from, with a continue button below it. Setup inflates the
 * layout and takes the adapter already attached to the grid. It then preloads the checked
 * categories from the comma-separated codes stored under the user-default key "/usr/cs". Grid
 * clicks toggle a category, up to three at a time. A tap past that limit flashes the indication
 * text red instead. The continue button first runs the external listener and then writes the
 * current selection back under the same key, so the next instance restores it.
 */
package com.branerex.view.interest;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.branerex.app.R;
import com.branerex.model.TmbCat;
import com.branerex.model.obj.TmbUsr;
import com.branerex.view.listener.TmbOnItemClickListener;
import com.branerex.view.listview.adapter.TmbInterestGridViewAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * TmbCats selection view.
 */
public class TmbInterestView extends FrameLayout {

	/*
	 * members
	 */

	private static final int MIN_CHOICES = 0;
	/**
	 * When this many are already checked, a further pick is refused and triggers the red flash.
	 */
	private static final int MAX_CHOICES = 3;

	private Context mContext;
	private GridView mGridView;
	private TextView mIndication;
	private TextView mButton;

	/**
	 * Optional external listener, run before the selection is saved.
	 */
	private View.OnClickListener mOnButtonClick;

    private TmbInterestGridViewAdapter mAdapter;


    /*
	 * constructors
	 */

	public TmbInterestView(Context context) {
		this(context, null);
	}

	public TmbInterestView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TmbInterestView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		mContext = context;

		// inflate views.
		inflate(context, R.layout.view_interest, this);
		mGridView = (GridView) findViewById(R.id.interest_gridView);
		mIndication = (TextView) findViewById(R.id.interest_indication);
		mButton = (TextView) findViewById(R.id.interest_button);

		final int error_red = context.getResources().getColor(R.color.err_red);
		final int white = context.getResources().getColor(R.color.white);
		{
			// The inflated layout must already have set this adapter type on the grid. Another
			// type fails the cast, and a null adapter throws on the next line.
			mAdapter = (TmbInterestGridViewAdapter) mGridView.getAdapter();
            mAdapter.setCheckedCats(catsFromUserDefault());

            mAdapter.setTmbOnItemClickListener(new TmbOnItemClickListener<TmbCat>() {
                @Override
                public void onItemClick(View view, int position, TmbCat item) {
                    // The clicked item view must implement Checkable. Its checked state and the
                    // adapter's set are changed together, so the two stay in step.
                    final Checkable chk = (Checkable) view;
                    if (chk.isChecked()) {
                        chk.setChecked(false);
	                    mAdapter.removeCheckedCats(item);

                    } else {
                        // For example, with three already checked the size is 3, which is not
                        // below 3, so the tap goes to the error branch.
                        if (mAdapter.getCheckedCats().size() < MAX_CHOICES) {
                            chk.setChecked(true);
	                        mAdapter.addCheckedCats(item);

                        } else {
                            // Error
                            if (mIndication.getCurrentTextColor() == white) {
                                mIndication.setTextColor(error_red);
                                final ValueAnimator anim = ValueAnimator.ofObject(new ArgbEvaluator(), error_red, white);
                                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animator) {
                                        mIndication.setTextColor((Integer) animator.getAnimatedValue());
                                    }
                                });
                                // Delaying the start by this resource value keeps the red visible
                                // for that long before it fades back to white.
                                anim.setStartDelay(getResources().getInteger(R.integer.err_color_anim_dur));
                                anim.start();
                            }
                        }
                    }
                    updateButtonState();
                }
            });

			mButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnButtonClick != null) {
						mOnButtonClick.onClick(v);
					}

					// Builds the stored string by joining codes with commas and then dropping the
					// trailing comma. For example, codes a and b give "a,b," and then "a,b". An
					// empty selection stores an empty string.
					String catCodes = "";
					for (TmbCat cat : mAdapter.getCheckedCats()) {
						catCodes += (cat.code() + ",");
					}
					if (catCodes.length() > 0) {
						catCodes = catCodes.substring(0, catCodes.length() -1);
					}

					// Uses the same key catsFromUserDefault reads.
					TmbUsr.setUserDefaultsStringForKey(mContext, "/usr/cs", catCodes);
				}
			});
		}

		updateButtonState();
	}

	/**
	 * Runs after every grid click and once at the end of construction.
	 */
	private void updateButtonState() {
		// NEVER be disabled.
		mButton.setEnabled(mAdapter.getCheckedCats().size() >= MIN_CHOICES);
	}

	private List<TmbCat> catsFromUserDefault() {
		List<TmbCat> cats = new ArrayList<TmbCat>();

		String catCodes = TmbUsr.userDefaultsStringForKey(mContext, "/usr/cs");
		String[] codes = catCodes.split(",");

		for (String code : codes) {
			// Codes for which getCat returns null under the NATURE type are skipped, so unknown or
			// empty entries don't reach the adapter.
			TmbCat cat = TmbCat.getCat(TmbCat.Type.NATURE, code);
			if (cat != null) {
				cats.add(cat);
			}
		}
		return cats;
	}

	/*
	 * getters and setters
	 */

	public Collection<TmbCat> getCheckedCats() {
		// Reads through the grid's adapter, which after construction is the same object held in
		// mAdapter.
		return ((TmbInterestGridViewAdapter) mGridView.getAdapter()).getCheckedCats();
	}

	/**
	 * Holds a single listener, so a later call replaces the earlier one, and null removes it.
	 */
	public void setOnContinueButtonClickListener(View.OnClickListener onClick) {
		mOnButtonClick = onClick;
	}

}
