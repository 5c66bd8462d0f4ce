package com.branerex.view.listener;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.branerex.app.R;

/**
 * Touch listener that darkens the touched view (its background, and its picture for an image
 * view) while a finger is down. It never consumes the event, so clicks still work; one instance
 * can serve several views.
 */
public class OnTouchEffectListener implements View.OnTouchListener {
    /**
     * One colour is shared by every view this instance serves.
     */
    private final int mEffectColor;

    public OnTouchEffectListener(Resources resources) {
        mEffectColor = resources.getColor(R.color.black_overlay);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                applyEffect(v, true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                applyEffect(v, false);
                break;
            case MotionEvent.ACTION_MOVE:
                // Sliding off the view ends the effect, as the press is then cancelled too.
                final boolean inside = event.getX() >= 0 && event.getY() >= 0
                        && event.getX() < v.getWidth() && event.getY() < v.getHeight();
                // This runs on every move, so sliding back inside darkens the view again.
                applyEffect(v, inside);
                break;
        }
        // Not consuming the event lets the view's own pressed state and click handling run.
        return false;
    }

    private void applyEffect(View v, boolean on) {
        final Drawable background = v.getBackground();
        if (background != null) {
            if (on) {
                // mutate() keeps the filter off other views that share this drawable's state.
                background.mutate().setColorFilter(mEffectColor, PorterDuff.Mode.SRC_ATOP);
            } else {
                background.clearColorFilter();
            }
        }
        if (v instanceof ImageView) {
            if (on) {
                ((ImageView) v).setColorFilter(mEffectColor, PorterDuff.Mode.SRC_ATOP);
            } else {
                ((ImageView) v).clearColorFilter();
            }
        }
        // Forces a redraw, so the filter change shows at once.
        v.invalidate();
    }
}
