/*
 * Shows one cover: an image loaded from a URL and an optional caption over an overlay, in a layout
 * whose height follows a width-to-height ratio read from resources. onFinishInflate sets the ratio
 * and finds the children. bindData or setCover then fills them from a TmbCover.
 */
package com.branerex.view.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branerex.app.R;
import com.branerex.manager.network.ImageLoader;
import com.branerex.model.TmbServer;
import com.branerex.model.obj.TmbCover;
import com.branerex.view.RelativeHeightRelativeLayout;
import com.branerex.view.listener.OnItemViewClickListener;
import com.branerex.view.listview.itemtype.HomeItem;
import com.branerex.view.listview.listitem.ItemView;

public class TmbCoverView extends RelativeHeightRelativeLayout implements ItemView {

	private ImageView mImageView;
	private ImageView mDefaultImageView;
    private View mOverlay;
	private TextView mTextView;
	private TmbCover mCover;

	public TmbCoverView(Context context) {
		this(context, null);
	}
	
	public TmbCoverView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public TmbCoverView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setWidthHeightRatio(getContext().getResources().getInteger(R.integer.cover_width_height_ratio));
		
		mImageView = (ImageView) findViewById(R.id.cover_image);
		mDefaultImageView = (ImageView) findViewById(R.id.cover_default_image);
        mOverlay = findViewById(R.id.cover_overlay);
		mTextView = (TextView) findViewById(R.id.cover_text);

		// In edit mode a test cover is bound so the layout preview shows content.
		if (isInEditMode()) {
			Data data = new Data(HomeItem.COVERS, TmbCover.coverForTesting(), null);
			bindData(data, null);
		}
	}

	public void setCover(TmbCover cover) {
		mCover = cover;
		setImageUrl(mCover.img);
		setText(mCover.txt);
	}
	
	public TmbCover getCover() {
		return mCover;
	}
	
    private void setImageUrl(String urlString) {
        // A blank URL returns early and leaves whatever image the view already shows.
        if (urlString == null || urlString.trim().length() == 0) {
            return;
        }
        
		// Anything starting with "http", including https, is used as is; other strings are treated
		// as server paths.
		String url = urlString.startsWith("http") ? urlString : TmbServer.urlPicWithPath(urlString);
		ImageLoader.displayImage(url, mImageView, R.drawable.default_image_1, mDefaultImageView);
	}

	private void setText(String s) {
		// INVISIBLE rather than GONE keeps the caption's space in the layout while hiding both it
		// and its overlay.
		if (s == null || s.trim().length() == 0) {
			mTextView.setVisibility(View.INVISIBLE);
			mOverlay.setVisibility(View.INVISIBLE);
		} else {
			mTextView.setText(s);
			mTextView.setVisibility(View.VISIBLE);
			mOverlay.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void bindData(Data data, OnItemViewClickListener itemClickListener) {
		// data.mObject must be a TmbCover; setCover dereferences it, so null throws
		// NullPointerException.
		setCover((TmbCover) data.mObject);
	}

}
