/*
 * Banner that inflates an image, an overlay and a text view into itself, and exposes the image so
 * callers can load it. Setting text shows the caption and its overlay together, while a blank
 * caption hides both.
 */
package com.branerex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branerex.foundation.R;

public class TmbBanner extends RelativeLayout {

    private ImageView mImageView;
    private View mOverlay;
    private TextView mTextView;

    public TmbBanner(Context context) {
        this(context, null);
    }

    public TmbBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TmbBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The id lookups below depend on this inflation having added views with those ids.
        inflate(context, R.layout.tmb_banner_elem, this);

        mImageView = (ImageView) findViewById(R.id.banner_image);
        mOverlay = findViewById(R.id.banner_overlay);
        mTextView = (TextView) findViewById(R.id.banner_text);
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public void setText(String text) {
        // Whitespace-only text counts as blank; INVISIBLE keeps the space these views take in the
        // layout.
        if(text== null || text.trim().length()== 0) {
            mTextView.setVisibility(INVISIBLE);
            mOverlay.setVisibility(INVISIBLE);
        } else {
            mTextView.setText(text);

            mTextView.setVisibility(VISIBLE);
            mOverlay.setVisibility(VISIBLE);
        }
    }
}
