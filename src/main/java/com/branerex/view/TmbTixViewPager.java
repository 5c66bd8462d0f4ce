/*
 * ViewPager subclass that registers a FixViewPagerUiListener on itself when built with XML
 * attributes; the constructor that takes only a context adds no listener.
 */
package com.branerex.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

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
