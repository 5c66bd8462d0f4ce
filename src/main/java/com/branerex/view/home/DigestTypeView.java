/*
 * A row of four DigestItemView buttons for people, category, location and time. A single click
 * listener maps the tapped view to its DigestViewType and forwards it to the
 * DigestViewOnClickListener set on this view. An XML boolean can center the row horizontally.
 */
package com.branerex.view.home;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.branerex.app.R;

public class DigestTypeView extends LinearLayout {

    private DigestViewOnClickListener digestViewOnClickListener;

    /**
     * Clicks in this view only ever report PPL, CAT, LOC or TIME; KEYWORD and WALKIN are not
     * produced here.
     */
    public enum DigestViewType {
        PPL, CAT, LOC, TIME, KEYWORD, WALKIN
    }

    private DigestItemView pplDigestItemView;
    private DigestItemView catDigestItemView;
    private DigestItemView locDigestItemView;
    private DigestItemView timeDigestItemView;

    private LinearLayout containerView;

    public DigestTypeView(Context context) {
        super(context);
        init(null);
    }

    public DigestTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public DigestTypeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        mInflater.inflate(R.layout.tmb_digest_type_item, this, true);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tapped view is matched by reference against the four fields; clicks go to
                // digestViewOnClickListener, so it needs to be set by
                // setOnClickListener(DigestViewOnClickListener) before the user taps.
                if (view == pplDigestItemView) {
                    digestViewOnClickListener.onDigestViewClicked(DigestViewType.PPL);
                } else if (view == catDigestItemView) {
                    digestViewOnClickListener.onDigestViewClicked(DigestViewType.CAT);
                } else if (view == locDigestItemView) {
                    digestViewOnClickListener.onDigestViewClicked(DigestViewType.LOC);
                } else if (view == timeDigestItemView) {
                    digestViewOnClickListener.onDigestViewClicked(DigestViewType.TIME);
                }
            }
        };

        pplDigestItemView = (DigestItemView)findViewById(R.id.tmb_home_ppl_digestItemView);
        pplDigestItemView.setOnClickListener(onClickListener);
        catDigestItemView = (DigestItemView)findViewById(R.id.tmb_home_cat_digestItemView);
        catDigestItemView.setOnClickListener(onClickListener);
        locDigestItemView = (DigestItemView)findViewById(R.id.tmb_home_loc_digestItemView);
        locDigestItemView.setOnClickListener(onClickListener);
        timeDigestItemView = (DigestItemView)findViewById(R.id.tmb_home_time_digestItemView);
        timeDigestItemView.setOnClickListener(onClickListener);

        containerView = (LinearLayout)findViewById(R.id.tmb_digest_container_layout);

        // attrs is null only from the one-argument constructor, which skips the XML centering
        // option.
        if(attrs != null) {
            final int[] ATTR = R.styleable.TmbDigestTypeView;

            TypedArray ta = getContext().obtainStyledAttributes(attrs, ATTR);

            // Index 0 is the first attribute of the TmbDigestTypeView styleable; it defaults to
            // false, leaving the row uncentered.
            boolean isCenter = ta.getBoolean(0, false);

            Log.d("digestTypeView", "digestTypeView isCenter" + isCenter);
            if(isCenter) {
                setContainerViewCenter();
            }
        }
    }

    public interface DigestViewOnClickListener {
        void onDigestViewClicked(DigestViewType digestViewType);
    }

    /**
     * Overloads, not overrides, View.setOnClickListener; it only stores the callback used by the
     * four buttons.
     */
    public void setOnClickListener(DigestViewOnClickListener onClickListener) {
        this.digestViewOnClickListener = onClickListener;
    }
    /**
     * Casts to FrameLayout.LayoutParams, so the container must sit directly inside a FrameLayout
     * in tmb_digest_type_item or this throws ClassCastException.
     */
    public void setContainerViewCenter() {
        ((FrameLayout.LayoutParams) containerView
                .getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
    }
    public DigestItemView getPplDigestItemView() {
        return pplDigestItemView;
    }

    public DigestItemView getCatDigestItemView() {
        return catDigestItemView;
    }

    public DigestItemView getLocDigestItemView() {
        return locDigestItemView;
    }

    public DigestItemView getTimeDigestItemView() {
        return timeDigestItemView;
    }

}
