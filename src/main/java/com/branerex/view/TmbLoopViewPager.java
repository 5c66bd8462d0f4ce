/*
 * Looping pager that sends page events both to a single listener and to a list of listeners kept
 * in this class. The constructor installs one internal OnPageChangeListener on the superclass. The
 * overridden setOnPageChangeListener and addOnPageChangeListener only store listeners. Each
 * internal callback passes its arguments first to the single listener and then to the list in
 * insertion order.
 */
package com.branerex.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.imbryk.viewPager.LoopViewPager;

import java.util.ArrayList;
import java.util.List;

public class TmbLoopViewPager extends LoopViewPager {

    public TmbLoopViewPager(Context context) {
        this(context, null);
    }

    public TmbLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calls super here because this class's own setOnPageChangeListener only stores the
        // listener and would never register it with LoopViewPager.
        super.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position,
                                       float positionOffset, int positionOffsetPixels) {
                if (mOuterPageChangeListener != null) {
                    mOuterPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
                // The list is created on the first add, so it stays null until then; null entries
                // are skipped.
                if (mOuterPageChangeListeners != null) {
                    for (int i = 0, z = mOuterPageChangeListeners.size(); i < z; i++) {
                        ViewPager.OnPageChangeListener listener = mOuterPageChangeListeners.get(i);
                        if (listener != null) {
                            listener.onPageScrolled(position,
                                    positionOffset, positionOffsetPixels);
                        }
                    }
                }
            }
            @Override
            public void onPageSelected(int position)
            {
                if (mOuterPageChangeListener != null) {
                    mOuterPageChangeListener.onPageSelected(position);
                }
                if (mOuterPageChangeListeners != null) {
                    for (int i = 0, z = mOuterPageChangeListeners.size(); i < z; i++) {
                        ViewPager.OnPageChangeListener listener = mOuterPageChangeListeners.get(i);
                        if (listener != null) {
                            listener.onPageSelected(position);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mOuterPageChangeListener != null) {
                    mOuterPageChangeListener.onPageScrollStateChanged(state);
                }
                if (mOuterPageChangeListeners != null) {
                    for (int i = 0, z = mOuterPageChangeListeners.size(); i < z; i++) {
                        ViewPager.OnPageChangeListener listener = mOuterPageChangeListeners.get(i);
                        if (listener != null) {
                            listener.onPageScrollStateChanged(state);
                        }
                    }
                }
            }
        });
    }

    /**
     * Duplicates are kept, so a listener added twice receives every event twice.
     */
    @Override
    public void addOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        if (mOuterPageChangeListeners == null) {
            mOuterPageChangeListeners = new ArrayList<ViewPager.OnPageChangeListener>();
        }
        mOuterPageChangeListeners.add(onPageChangeListener);
    }

    /**
     * Replaces rather than adds: only the last listener set this way receives events, alongside
     * those in the list.
     */
    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mOuterPageChangeListener = listener;
    }

    /**
     * Listeners from addOnPageChangeListener, called after mOuterPageChangeListener for each
     * event.
     */
    private List<ViewPager.OnPageChangeListener> mOuterPageChangeListeners;
    private ViewPager.OnPageChangeListener mOuterPageChangeListener;
}
