/*
 * A row for one ticket group that shows a TmbTixGroup's thumbnail, names, time and location, plus
 * a count badge. Child views are looked up in onFinishInflate, so the row must be inflated from
 * XML before bindData runs. The badge area shows one of three faces chosen from the group's flags:
 * the cached count, a retry marker on error, or a spinner while the count is pending.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branerex.app.R;
import com.branerex.manager.network.ImageLoader;
import com.branerex.model.obj.TmbTixGroup;
import com.branerex.view.RedRoundedTextView;
import com.branerex.view.listener.OnItemViewClickListener;
import com.branerex.view.listview.itemtype.TixGroupItem;

public class TmbTixGroupItem extends RelativeLayout implements ItemView {

    private ImageView mThumbnail, mDefaultThumbnail;
    private TextView mObjName;
    private TextView mStockName;
    private RedRoundedTextView mTixCount;
    private ProgressBar mLoading;
    private View mRetry;

    private TextView mTime;
    private TextView mVenue;
    private TextView mLocation;

    /**
     * Stored on each bind, but nothing in this class reads it back.
     */
    private ItemView.Data mData;

    public TmbTixGroupItem(Context context) {
        this(context, null);
    }

    public TmbTixGroupItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TmbTixGroupItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mThumbnail = (ImageView) findViewById(R.id.tixGroup_thumbnail);
        mDefaultThumbnail = (ImageView) findViewById(R.id.tixGroup_thumbnail_default);
        mObjName = (TextView) findViewById(R.id.tixGroup_obj_name);
        mStockName = (TextView) findViewById(R.id.tixGroup_stock_name);
        mTixCount = (RedRoundedTextView) findViewById(R.id.tixGroup_count);
        mTime = (TextView) findViewById(R.id.event_period);
        mVenue = (TextView) findViewById(R.id.event_venue);
        mLocation = (TextView) findViewById(R.id.event_location);

        mLoading = (ProgressBar) findViewById(R.id.tixGroup_loading);
        mRetry = findViewById(R.id.tixGroup_retry);

        // Tinting the indeterminate drawable needs API 21, so older versions keep the default
        // spinner color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mLoading.setIndeterminateTintMode(PorterDuff.Mode.SRC_IN);
            mLoading.setIndeterminateTintList(getResources().getColorStateList(R.color.white));
        }


        if (isInEditMode()) {
            bindData(new ItemView.Data(TixGroupItem.TIX_GROUP, TmbTixGroup.tixGroupForTesting(), null), null);
        }
    }

    @Override
    public void bindData(ItemView.Data data, OnItemViewClickListener listener) {
        mData = data;

        TmbTixGroup tixGroup = (TmbTixGroup) data.mObject;
        // An empty URL is passed when the group has no picture. The default drawable and the
        // default thumbnail view are handed to the loader along with the target view.
        ImageLoader.displayImage(tixGroup.pic != null ? tixGroup.pic.imageURL() : "", mThumbnail, R.drawable.default_image_2, mDefaultThumbnail);
        mObjName.setText(tixGroup.obj_name);
        mStockName.setText(tixGroup.stock_name);
        // Past groups draw the count circle gray and all others red.
        int circleColorRes = tixGroup.is_past ? R.color.text_gray : R.color.err_red;
        mTixCount.setCircleColorRes(circleColorRes);
        // hasCache is checked before hasError, so a group with both flags still shows its count.
        // For example, hasCache false and hasError true gives a blank count, a hidden spinner and
        // a visible retry. With both flags false the count is blank and the spinner is visible.
        if (tixGroup.hasCache) {
            mTixCount.setText(Integer.toString(tixGroup.cnt_tix));
            mLoading.setVisibility(View.INVISIBLE);
            mRetry.setVisibility(View.INVISIBLE);
        } else if (tixGroup.hasError) {
            mTixCount.setText("");
            mLoading.setVisibility(View.INVISIBLE);
            mRetry.setVisibility(View.VISIBLE);
        } else {
            mTixCount.setText("");
            mLoading.setVisibility(View.VISIBLE);
            mRetry.setVisibility(View.INVISIBLE);
        }
        mTime.setText(tixGroup.time_name);
        // Venue text is cleared on every bind, so a recycled row never keeps an older value.
        mVenue.setText("");
        mLocation.setText(tixGroup.loc_name);
    }
}
