/*
 * A ViewPager that never claims a horizontal drag that starts over a nested ViewPager, leaving the
 * inner pager to handle it.
 */
package com.branerex.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

 public class TmbTabViewPager extends ViewPager {
        public TmbTabViewPager(Context context) {
                super(context);
        }

        public TmbTabViewPager(Context context, AttributeSet attrs) {
                super(context, attrs);
        }

        @Override
        protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
                // Let nested ViewPagers handle the drag
                if (v != this && v instanceof ViewPager) {
                return true;
        }
                // Every other view gets the default ViewPager check.
                return super.canScroll(v, checkV, dx, x, y);
           }
}
