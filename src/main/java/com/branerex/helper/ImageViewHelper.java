package com.branerex.helper;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.branerex.view.ParallaxImageView;

public class ImageViewHelper {
    private RectF mTempSrc = new RectF();
    private RectF mTempDst = new RectF();

    /**
     * Set drawable bounds and update image matrix.
     * If the view is instance of ParallaxImageView, the available offset along the Y-axis
     * is added above and below the view height when calculating the drawable bounds and translation.
     *
     * @param outMatrix
     * @param imageView
     * @param drawable
     */
    public void configureBounds(Matrix outMatrix, ImageView imageView, Drawable drawable) {
        // Mirrors ImageView's own bounds logic, with extra height added for parallax views.
        ImageView.ScaleType scaleType = imageView.getScaleType();
        int dwidth = drawable.getIntrinsicWidth();
        int dheight = drawable.getIntrinsicHeight();

        int vwidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int vheight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();

        /* The calculation of available height for image display: */
        int availableEdgeWidth = 0;
        if (imageView instanceof ParallaxImageView) {
            availableEdgeWidth = ((ParallaxImageView) imageView).getAvailableOffsetY();
        }
        // Example: a 400px content height with 50px offset gives 500px of room, overflowing 50px
        // above and below.
        int availableHeight = availableEdgeWidth * 2 + vheight;

        // An intrinsic size below zero counts as fitting on that axis.
        boolean fits = (dwidth < 0 || vwidth == dwidth)
                && (dheight < 0 || availableHeight == dheight); // use the available height for test

        if (dwidth <= 0 || dheight <= 0 || ImageView.ScaleType.FIT_XY == scaleType) {
            /*
             * If the drawable has no intrinsic size, or we're told to
             * scaletofit, then we just fill our entire view.
             */
            drawable.setBounds(0, 0, vwidth, availableHeight);
            // Shifting up by the offset puts the extra strip above the view, centring the
            // overflow.
            outMatrix.setTranslate(0, -availableEdgeWidth);
        } else {
            // We need to do the scaling ourself, so have the drawable indicate what it is
            drawable.setBounds(0, 0, dwidth, dheight);

            if (ImageView.ScaleType.MATRIX == scaleType) {
                // Use the specified matrix as is.
            } else if (fits) {
                outMatrix.setTranslate(0, -availableEdgeWidth);
            } else if (ImageView.ScaleType.CENTER == scaleType) {
                // CENTER ignores the parallax room and centres within the view height only.
                outMatrix.setTranslate(Math.round((vwidth - dwidth) * 0.5f),
                        Math.round((vheight - dheight) * 0.5f));
            } else if (ImageView.ScaleType.CENTER_CROP == scaleType) {
                float newTx = 0.0f;
                float newTy = 0.0f;
                float newScale;
                // Cross-multiplied aspect test: true when the drawable is relatively wider than
                // the view area.
                if (dwidth * availableHeight > vwidth * dheight) {
                    // Here the height fills availableHeight and the surplus width is cropped
                    // evenly on both sides.
                    newScale = (float) availableHeight / (float) dheight;
                    newTy = -availableEdgeWidth;
                    newTx = (vwidth - dwidth * newScale) * 0.5f;
                } else {
                    newScale = (float) vwidth / (float) dwidth;
                    // Here the width fills the view and the image centres on vheight, ignoring the
                    // parallax offset.
                    newTy = (vheight - dheight * newScale) * 0.5f;
                }
                /* Resize image and translate with rounding off: */
                outMatrix.setScale(newScale, newScale);
                outMatrix.postTranslate(Math.round(newTx), Math.round(newTy));
            } else if (ImageView.ScaleType.CENTER_INSIDE == scaleType) {
                float newScale;
                float newTx;
                float newTy;
                // Never scales up: images already inside the view keep scale 1 and are only
                // centred.
                if (dwidth <= vwidth && dheight <= vheight) {
                    newScale = 1.0f;
                } else {
                    newScale = Math.min((float) vwidth / (float) dwidth,
                            (float) vheight / (float) dheight);
                }
                newTx = (vwidth - dwidth * newScale) * 0.5f;
                newTy = (vheight - dheight * newScale) * 0.5f;
                /* Resize image and translate with rounding off: */
                newTx = Math.round(newTx);
                newTy = Math.round(newTy);
                outMatrix.setScale(newScale, newScale);
                outMatrix.postTranslate(newTx, newTy);
            } else {
                // Generate the required transform.
                mTempSrc.set(0, 0, dwidth, dheight);
                // The FIT_* types fit into the full parallax height, not just the visible height.
                mTempDst.set(0, 0, vwidth, availableHeight);

                Matrix.ScaleToFit sts = scaleTypeToScaleToFit(scaleType);
                // A MATRIX or unknown scale type leaves outMatrix unchanged.
                if (sts != null) {
                    outMatrix.setRectToRect(mTempSrc, mTempDst, sts);
                }
            }
        }
    }

    /**
     * FIT_XY never reaches here from configureBounds, which handles it in the fill branch above.
     */
    private static Matrix.ScaleToFit scaleTypeToScaleToFit(ImageView.ScaleType st) {
        switch (st) {
            case FIT_XY:
                return Matrix.ScaleToFit.FILL;
            case FIT_START:
                return Matrix.ScaleToFit.START;
            case FIT_CENTER:
                return Matrix.ScaleToFit.CENTER;
            case FIT_END:
                return Matrix.ScaleToFit.END;
            default:
                return null;
        }
    }
}
