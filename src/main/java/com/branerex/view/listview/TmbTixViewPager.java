/*
 * A plain ViewPager that attaches a FixViewPagerUiListener page-change listener when inflated with
 * attributes; the single-argument constructor adds none.
 */
package com.branerex.view.listview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.branerex.view.listener.FixViewPagerUiListener;

public class TmbTixViewPager extends ViewPager {

        public TmbTixViewPager(Context context) {
                super(context);
        }

        public TmbTixViewPager(Context context, AttributeSet attrs) {
                super(context, attrs);
                addOnPageChangeListener(new FixViewPagerUiListener(this));
        }
}
