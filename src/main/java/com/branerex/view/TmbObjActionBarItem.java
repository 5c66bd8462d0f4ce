/*
 * Lays out one action as an icon beside a text label, both taken from styleable attributes, and
 * carries the checked state that the action bar reads and sets. After the first layout pass it
 * compares its width with the room the icon, a fixed text width limit and their margins need. When
 * that room is missing, the text is widened to fill the item.
 */
package com.branerex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branerex.app.R;

public class TmbObjActionBarItem extends CheckableLinearLayout {
    private ImageView mIcon;
    private TextView mText;
    
    public TmbObjActionBarItem(Context context) {
        this(context, null);
    }

    public TmbObjActionBarItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TmbObjActionBarItem(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.TmbObjActionBarItem);
        // Styleable indices: 0 = text, 1 = icon
        final Drawable icon = a.getDrawable(1);
        final String text = a.getString(0);
        a.recycle();

        inflate(getContext(), R.layout.view_tmbobj_actionbar_item, this);
        
        // Relies on the inflated layout putting the ImageView first and the TextView second; any
        // other order fails these casts.
        mIcon = (ImageView) getChildAt(0);
        mText = (TextView) getChildAt(1);
        
        // A missing attribute leaves the icon or text that the layout itself inflated.
        if (icon != null) {
            mIcon.setImageDrawable(icon);
        }
        
        if (text != null) {
            setText(text);
        }
        
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first callback so the check runs once; API levels below 16 only
                // offer the older removal method.
                if (Build.VERSION.SDK_INT < 16) {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                
                //Get view width
                int width = getWidth();
                // A zero width skips the check, and since the listener is already gone it is not
                // tried again.
                if (width > 0) {
                    final int iconSize = getResources().getDimensionPixelSize(R.dimen.tmbobj_actionbar_item_icon_size);
                    final int textWidthLimit = getResources().getDimensionPixelSize(R.dimen.tmbobj_actionbar_item_text_width);
                    // Example: a 24 px icon with 4 px margins on each side and a 40 px text limit
                    // with 2 px margins need 24+8+40+4 = 76 px; an item 60 px wide is narrower, so
                    // the text is switched to MATCH_PARENT.
                    int minWidth = iconSize;
                    
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mIcon.getLayoutParams();
                    if (lp != null) {
                        minWidth += lp.leftMargin + lp.rightMargin;
                    }
                    lp = (LinearLayout.LayoutParams) mText.getLayoutParams();
                    if (lp != null) {
                        minWidth += textWidthLimit + lp.leftMargin + lp.rightMargin; 
                    } else {
                        minWidth += textWidthLimit;
                    }
                    
                    // Not enough room for icon and text: let the text fill the item
                    if (width < minWidth) {
                        ViewGroup.LayoutParams textLp = mText.getLayoutParams();
                        if (textLp != null) {
                            textLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            mText.setLayoutParams(textLp);
                        }  
                    }
                }
            } 
        });
    }
    
    public void setText(CharSequence text) {
        mText.setText(text);
    }
}
