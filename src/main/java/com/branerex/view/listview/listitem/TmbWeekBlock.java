/*
 * A home-screen week row that combines a digest-type selector with an optional featured event
 * banner. onFinishInflate measures the selector once, pins its height, and sizes a banner helper
 * from the screen dimensions and that height. bindData either shows the event views and makes sure
 * a banner helper exists, or hides them, releases the helper and shrinks the row to the selector
 * height plus a margin. The helper follows this view's attach and detach, and selector clicks go
 * to a listener chosen from the bound data.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branerex.app.R;
import com.branerex.helper.view.TmbEventHelper;
import com.branerex.helper.view.TmbHeaderBannerHelper;
import com.branerex.model.obj.TmbBlock;
import com.branerex.util.AppUtils;
import com.branerex.view.home.DigestTypeView;
import com.branerex.view.listener.OnItemViewClickListener;
import com.branerex.view.listview.itemtype.HomeItem;

public class TmbWeekBlock extends RelativeLayout implements ItemView,
		DigestTypeView.DigestViewOnClickListener {

	private TextView mTextView;
	private DigestTypeView mDigestTypeView;
	/**
	 * The selector height in pixels, measured once in onFinishInflate. It is reused for banner
	 * sizing and for the collapsed row height.
	 */
	private int digestViewMeasuredHeight;

	private View thumbnailView;
	private View thumbnailDefaultView;
	private View clickEffectView;
	private View bannerShadowView;

	private View nameView;
	private View detailView;

	private TmbEventHelper mEventHelper;
	/**
	 * Null while the bound block has no event, and rebuilt on the next bind that has one.
	 */
	private TmbHeaderBannerHelper mBannerHelper;

	private DigestTypeView.DigestViewOnClickListener mListener;

	public TmbWeekBlock(Context context) {
		this(context, null);
	}

	public TmbWeekBlock(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TmbWeekBlock(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mTextView = (TextView) findViewById(R.id.week_text);
		mDigestTypeView = (DigestTypeView) findViewById(R.id.home_digest_view);
		thumbnailView = findViewById(R.id.event_thumbnail);
		thumbnailDefaultView = findViewById(R.id.event_thumbnail_default);
		clickEffectView = findViewById(R.id.tmb_item_view_click_effect_overlay);
		bannerShadowView = findViewById(R.id.banner_shadow_view);
		nameView = (TextView) findViewById(R.id.event_name);
		detailView = (TextView) findViewById(R.id.event_detail);

		mDigestTypeView.setOnClickListener(this);

		// Measure DigestTypeView
		int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		mDigestTypeView.measure(widthSpec, heightSpec);

		ViewGroup.LayoutParams layoutParams = mDigestTypeView.getLayoutParams();
		// Both specs are UNSPECIFIED, so the selector reports its natural height. That height is
		// then fixed in its layout params so later layout passes keep it.
		digestViewMeasuredHeight = mDigestTypeView.getMeasuredHeight();
		layoutParams.height = digestViewMeasuredHeight;
		mDigestTypeView.setLayoutParams(layoutParams);

		// BannerHelper and EventHelper
		Context context = getContext();
		mEventHelper = new TmbEventHelper(this);
		// The third argument scales screen width by 235/320 and adds the selector height. For
		// example, a 1080 px wide screen with a 120 px selector gives (int)(1080 / 320 * 235) =
		// 793, plus 120 = 913. The fourth argument is the screen height less the action bar and
		// the selector.
		mBannerHelper = new TmbHeaderBannerHelper(this,
				thumbnailView,
				(int) (AppUtils.getScreenWidthInPx(context) / 320.0F * 235.0F)
						+ digestViewMeasuredHeight,
				AppUtils.getScreenHeightInPx(context)
						- AppUtils.getActionBarSize(context)
						- digestViewMeasuredHeight);

		if (isInEditMode()) {
			bindData(new ItemView.Data(HomeItem.WEEK,
					TmbBlock.weekBlockForTesting(), null), null);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The null check is needed because bindData releases the helper when the block has no
		// event.
		if (mBannerHelper != null) {
			mBannerHelper.onAttachedToWindow();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mBannerHelper != null) {
			mBannerHelper.onDetachedFromWindow();
		}
	}

	@Override
	public void bindData(ItemView.Data data, OnItemViewClickListener listener) {
		TmbBlock mBlock = (TmbBlock) data.mObject;
		// Every event view is made visible again, since a recycled row may have had them set to
		// GONE.
		if (mBlock.mEvent != null) {
			thumbnailView.setVisibility(View.VISIBLE);
			thumbnailDefaultView.setVisibility(View.VISIBLE);
			clickEffectView.setVisibility(View.VISIBLE);
			bannerShadowView.setVisibility(View.VISIBLE);
			nameView.setVisibility(View.VISIBLE);
			detailView.setVisibility(View.VISIBLE);
			mTextView.setVisibility(View.VISIBLE);
			// Rebuilt with the same size arguments as in onFinishInflate.
			if (mBannerHelper == null) {
				// BannerHelper is not exist(i.e. "deleteReference()" when last
				// itemType was not week block)
				mBannerHelper = new TmbHeaderBannerHelper(
						this,
						thumbnailView,
						(int) (AppUtils.getScreenWidthInPx(getContext()) / 320.0F * 235.0F)
								+ digestViewMeasuredHeight,
						AppUtils.getScreenHeightInPx(getContext())
								- AppUtils.getActionBarSize(getContext())
								- digestViewMeasuredHeight);
			}
			// The helper built above sets the row back to its default height.
			mEventHelper.bindData(mBlock.mEvent);
			mTextView.setText(mBlock.mText);
		} else {
			// GONE rather than INVISIBLE, so these views take no space while only the selector
			// shows.
			thumbnailView.setVisibility(View.GONE);
			thumbnailDefaultView.setVisibility(View.GONE);
			clickEffectView.setVisibility(View.GONE);
			bannerShadowView.setVisibility(View.GONE);
			nameView.setVisibility(View.GONE);
			detailView.setVisibility(View.GONE);
			mTextView.setVisibility(View.GONE);
			// deleteReference runs before the field is cleared; after that, the attach and detach
			// callbacks skip the helper.
			if (mBannerHelper != null) {
				// We do not need BannerHelper at this moment
				mBannerHelper.deleteReference();
				mBannerHelper = null;
			}
			// Row height collapses to the selector height plus one vertical margin. For example, a
			// 120 px selector and a 16 px margin gives 136 px. This needs layout params already
			// attached to this view.
			ViewGroup.LayoutParams layoutParams = getLayoutParams();
			layoutParams.height = digestViewMeasuredHeight
					+ getResources().getDimensionPixelSize(
							R.dimen.home_week_block_vertical_margin);
			setLayoutParams(layoutParams);
		}
		// Reset, then scanned, so the last listener implementing DigestViewOnClickListener wins.
		mListener = null;
		for (Object obj : data.mListeners) {
			if (obj instanceof DigestTypeView.DigestViewOnClickListener) {
				mListener = (DigestTypeView.DigestViewOnClickListener) obj;
			}
		}
	}

	/**
	 * Passes the selector's new type unchanged to the listener picked in bindData.
	 */
	@Override
	public void onDigestViewClicked(DigestTypeView.DigestViewType newType) {
		mListener.onDigestViewClicked(newType);
	}

}
