/*
 * Fills the child views of one event row or card from a TmbEvent. The constructor looks up each
 * child view once from the container and keeps whichever it finds. bindData then reads the event
 * into local strings and flags and writes each into its view, skipping views the layout lacks. A
 * null event resets every view to an empty or hidden state, so the helper can be rebound when a
 * view is reused. getData returns the event last bound, including null.
 */
package com.branerex.helper.view;

import android.content.Context;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.branerex.app.R;
import com.branerex.manager.network.ImageLoader;
import com.branerex.model.TmbCat;
import com.branerex.model.TmbCatIconPickerModel;
import com.branerex.model.TmbPeriod;
import com.branerex.model.obj.TmbEvent;
import com.branerex.model.obj.TmbLoc;
import com.branerex.util.AppUtils;
import com.branerex.view.TmbObjActionBar;

public class TmbEventHelper {
    private Context mContext;

    private ImageView mThumbnail;
    private ImageView mDefaultThumbnail;
    private ImageView mCatIcon;
    private TextView mName;
    private TextView mDetail;
    private TextView mPeriod;
    private TextView mVenue;
    private TextView mLocation;
    private Checkable mBookmark;
    private TextView mViewCount;
    private TmbObjActionBar mActionBar;

    private TmbEvent mEvent;

    /**
     * A null container leaves mContext and every view field null, so later bindData calls store
     * the event but update no view.
     */
    public TmbEventHelper(View container) {
        if( container == null )
            return;
        mContext = container.getContext();

        mThumbnail = (ImageView) container.findViewById(R.id.event_thumbnail);
        mDefaultThumbnail = (ImageView) container.findViewById(R.id.event_thumbnail_default);
        mCatIcon = (ImageView) container.findViewById(R.id.event_caticon);
        mName = (TextView) container.findViewById(R.id.event_name);
        mDetail = (TextView) container.findViewById(R.id.event_detail);
        mPeriod = (TextView) container.findViewById(R.id.event_period);
        mVenue = (TextView) container.findViewById(R.id.event_venue);
        mLocation = (TextView) container.findViewById(R.id.event_location);
        mBookmark = (Checkable) container.findViewById(R.id.event_bookmark);
        mViewCount = (TextView) container.findViewById(R.id.event_view_count);
        mActionBar = (TmbObjActionBar) container.findViewById(R.id.event_actionbar);

    }

    public TmbEvent getData() {

        return mEvent;
    }

    public void bindData(TmbEvent event) {
        mEvent = event;

        // These defaults are used when the event is null, so a reused view is cleared instead of
        // keeping the previous event's text.
        String thumbnail = "";
        String eventName = "";
        String eventDetail = "";
        TmbCat cat = null;
        String eventPeriod = "";
        String eventVenue = "";
        String eventLocation = "";
        boolean isBookmark = false;
        int viewCount = 0;

        if(event != null) {
            thumbnail = event.coverImageURL();
            eventName = event.name;
            eventDetail = event.detail;

            cat = event.cat;

            // Only the first entry of prs feeds the period, venue and location text; later entries
            // are ignored, and an empty list leaves all three blank.
            if(event.prs.size() > 0) {
                TmbPeriod period = event.prs.get(0);
                eventPeriod = period.txt;
                String districtName = period.name;
                String distance = "";
                if( districtName.length() != 0 ) {
                    distance = districtName;
                }
                // fall back to the distance when the period has no name
                if( distance.isEmpty() ) {
                    distance = TmbLoc.getDistanceTo(period.loc);
                }
                // A trailing space is appended only to a non-empty value: a period named Downtown
                // gives the venue text "Downtown ", while an empty result stays empty.
                if( distance.length() > 0 ) {
                    distance += " ";
                }
                eventVenue = distance;
                eventLocation = period.loc.name;
            }

            isBookmark = event.bm;

            viewCount = event.cnt_view;
        }

        // mContext is null only when the constructor got a null container; it is also passed to
        // AppUtils.smartNumber below.
        if( mContext != null ) {

            if( mThumbnail != null ) {
                ImageLoader.displayImage(thumbnail, mThumbnail, R.drawable.default_image_2, mDefaultThumbnail);
            }

            if( mName!=null )
                mName.setText( eventName );

            if( mDetail!=null )
                mDetail.setText( eventDetail );

            // With no cat, the icon is hidden with GONE instead of keeping an earlier event's
            // image.
            if( mCatIcon!=null ) {
                if (cat != null) {
                    mCatIcon.setVisibility(View.VISIBLE);
                    mCatIcon.setImageResource(TmbCatIconPickerModel.getCornerIcon(cat));
                } else {
                    mCatIcon.setVisibility(View.GONE);
                }
            }

            if( mPeriod!=null )
                mPeriod.setText( eventPeriod );

            if( mVenue!=null )
                mVenue.setText( eventVenue );

            if( mLocation!=null )
                mLocation.setText( eventLocation );

            if( mBookmark!=null ) {
                mBookmark.setChecked(isBookmark);
            }

            if( mViewCount!=null ) {
                // A zero or negative view count hides the counter instead of showing 0.
                if(viewCount > 0) {
                    mViewCount.setVisibility(View.VISIBLE);
                    mViewCount.setText(AppUtils.smartNumber(mContext, viewCount));
                } else {
                    mViewCount.setVisibility(View.GONE);
                }
            }

            if( mActionBar!=null ) {
                // The action bar receives the event even when it is null.
                mActionBar.bindTmbObj(event);
            }
        }
    }
}
