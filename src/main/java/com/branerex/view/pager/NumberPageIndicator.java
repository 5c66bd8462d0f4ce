/*
 * Keeps a TextView in step with a ViewPager by registering itself as the pager's page change
 * listener and rewriting the text on each page selection. The total arrives separately through
 * setTotalPage, and updateText turns both values into the text.
 */
package com.branerex.view.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * Shows the pager's position as "current / total", e.g. "2 / 5". The total is set by the owner,
 * since it may count pages not loaded into the pager yet; with no total the text is empty.
 */
public class NumberPageIndicator extends TextView implements ViewPager.OnPageChangeListener {
    private ViewPager mViewPager;
    private int mCurrentPage;
    private int mTotalPage;

    public NumberPageIndicator(Context context) {
        this(context, null);
    }

    public NumberPageIndicator(Context context, AttributeSet attrs) {
        // Passes the platform text view style, so by default it looks like a plain TextView.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public NumberPageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setViewPager(ViewPager pager) {
        // Setting the same pager again does nothing, so the listener is never added twice.
        if (mViewPager == pager) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = pager;
        // With a null pager, the last page number is kept.
        if (pager != null) {
            pager.addOnPageChangeListener(this);
            mCurrentPage = pager.getCurrentItem();
        }
        updateText();
    }

    public void setTotalPage(int totalPage) {
        mTotalPage = totalPage;
        updateText();
    }

    private void updateText() {
        if (mTotalPage <= 0) {
            setText("");
        } else {
            // The zero-based position is shown one-based: position 1 with a total of 5 reads "2 /
            // 5".
            setText((mCurrentPage + 1) + " / " + mTotalPage);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        updateText();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
