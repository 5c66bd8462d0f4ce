/*
 * Shows one image in a zoomable view with a progress indicator, loading it from the absolute form
 * of the fragment's TmbUrl. The static factory stores the URL and title in the arguments, and a
 * PIC screen URL is the fallback. onCreateView wires the tap and drawable-change listeners, starts
 * the load and hides the indicator when the load completes. onDestroyView detaches those listeners
 * and drops the view reference.
 */
package com.branerex.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.branerex.app.R;
import com.branerex.manager.network.ImageLoader;
import com.branerex.model.TmbUrl;
import com.branerex.view.imagezoom.ImageViewTouch;
import com.branerex.view.imagezoom.ImageViewTouchBase;

public class ImageViewerFragment extends TmbFragment {

    /**
     * Holds the same string as BaseFragment.KEY_TITLE.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_URL = "url";

    private static final String DEFAULT_TITLE = "Image Viewer";
    private ImageViewTouch mImageViewTouch;

    public static ImageViewerFragment fragmentWithTmbUrlAndTitle(TmbUrl tmbUrl, String title) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_TMB_URL, tmbUrl);
        args.putString(KEY_TITLE,title);

        ImageViewerFragment fragment = new ImageViewerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected TmbUrl defaultTmbUrl() {
        return new TmbUrl(TmbUrl.Screen.PIC);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No view is built while the fragment is detached from an activity.
        if (mActivity == null) {
            return null;
        }

        if (tmbUrl == null) {
            // something wrong, not showing anything
            return null;
        }

        View rootView = inflater.inflate(R.layout.tmb_frag_imageviewer, container, false);

        mImageViewTouch = (ImageViewTouch) rootView.findViewById(com.facebook.R.id.image);

        final ProgressBar activityIndicator = (ProgressBar) rootView.findViewById(R.id.activityIndicator);
        // A confirmed single tap shows or hides the toolbar, when the layout supplied one.
        mImageViewTouch.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
            @Override
            public void onSingleTapConfirmed() {
                if (mToolbar != null) {
                    mToolbar.toggle(true);
                }
            }
        });
        mImageViewTouch.setDoubleTapListener(new ImageViewTouch.OnImageViewTouchDoubleTapListener() {
            @Override
            public void onDoubleTap() {
            }
        });
        // Each new drawable is zoomed to scale 1, so a newly shown image does not keep the
        // previous zoom.
        mImageViewTouch.setOnDrawableChangedListener(new ImageViewTouchBase.OnDrawableChangeListener() {
            @Override
            public void onDrawableChanged(Drawable drawable) {
                mImageViewTouch.zoomTo(1.0f, 1.0f);
            }
        });

        ImageLoader.displayImage(tmbUrl.getAbsUrlString(), mImageViewTouch,
                android.R.color.transparent, null, new ImageLoader.OnImageLoadingListener() {
            @Override
            public void onLoadingFailed(ImageView imageView) {
            }

            @Override
            public Bitmap onLoadingComplete(ImageView imageView, Bitmap resource) {
                activityIndicator.setVisibility(View.GONE);
                return resource;
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listeners are cleared so the image view no longer calls back into this fragment once
        // its view is gone.
        if (mImageViewTouch != null) {
            mImageViewTouch.setSingleTapListener(null);
            mImageViewTouch.setDoubleTapListener(null);
            mImageViewTouch.setOnDrawableChangedListener(null);
            mImageViewTouch = null;
        }
    }
}
