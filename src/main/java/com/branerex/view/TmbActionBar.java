/*
 * LinearLayout subclass that adds no behaviour of its own; the shorter constructors chain to the
 * three-argument one with a default style of 0.
 */
package com.branerex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TmbActionBar extends LinearLayout
{
    public TmbActionBar(Context context) {
        this(context, null);
    }

    public TmbActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TmbActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
