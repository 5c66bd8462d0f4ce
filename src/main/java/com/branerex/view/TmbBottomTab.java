/*
 * Bottom-bar tab that inflates an icon and a label into a vertical layout and fills them from icon
 * and text attributes. A single colour state list can tint both. Content sits at the bottom centre
 * over a fixed background resource.
 */
package com.branerex.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branerex.foundation.R;

public class TmbBottomTab extends LinearLayout implements Tintable
{
    ///////////////////////////////////////////////////////////
    // Private variables
    ///////////////////////////////////////////////////////////
    private TintableImageView mIcon;
    private TextView mText;


    ///////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////
    public TmbBottomTab(Context context) {
        this(context, null);
    }

    public TmbBottomTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TmbBottomTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // background
        setBackgroundResource(R.drawable.selector_tab_tab_background);

        // layout
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        setOrientation(LinearLayout.VERTICAL);
        // Bottom padding from the dp_4 dimension, together with bottom-centre gravity, lifts the
        // icon and label off the lower edge.
        setPadding(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.dp_4));

        // parse attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TmbBottomTab);

        // -1 marks a missing icon attribute, which is checked before setImageResource below.
        int resId = a.getResourceId(R.styleable.TmbBottomTab_tmb_icon, -1);
        String text = a.getString(R.styleable.TmbBottomTab_tmb_text);

        a.recycle();

        // inflate elements
        View.inflate(context, R.layout.view_bottomtab_elem, this);

        // Relies on the inflated layout putting the image first and the text second among this
        // view's children; any other order makes these casts throw.
        mIcon = (TintableImageView) getChildAt(0);
        mText = (TextView) getChildAt(1);

        // set icon and text
        if(resId != -1) mIcon.setImageResource(resId);
        // A missing text attribute gives null, which leaves the label empty.
        mText.setText(text);
    }


    ///////////////////////////////////////////////////////////
    // Public methods
    ///////////////////////////////////////////////////////////
    @Override
    public void setTintColor(ColorStateList tint) {
        // The same list is passed to both the icon and the label, so they share one tint.
        mIcon.setTintColor(tint);
        mText.setTextColor(tint);
    }
}
