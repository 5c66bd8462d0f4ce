/*
 * Bottom tab bar that inflates its tabs from a layout and makes each child clickable. A click, or
 * a call to setSelection, marks one child selected, clears the others and notifies a listener.
 * That listener is held in a static field, so it is shared by every bar. The bar also draws a thin
 * gray line along its top edge.
 */
package com.branerex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.branerex.foundation.R;

public class TmbBottomBar extends LinearLayout implements View.OnClickListener
{
    ///////////////////////////////////////////////////////////
    // Inner interface
    ///////////////////////////////////////////////////////////
    public interface OnSelectListener {
        void onSelect(View selected, int position);
    }


    ///////////////////////////////////////////////////////////
    // Private variables
    ///////////////////////////////////////////////////////////
    private Context mContext;
    private Paint mPaint;

    /**
     * Static, so setting it through any bar replaces the listener for all bars.
     */
    private static OnSelectListener sOnSelectListener;


    ///////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////
    public TmbBottomBar(Context context) {
        this(context, null);
    }

    public TmbBottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TmbBottomBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;

        // init paint
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(context.getResources().getDimension(R.dimen.dp_1));
        mPaint.setColor(context.getResources().getColor(R.color.pale_gray));

        // set background
        setBackgroundColor(Color.WHITE);

        // layout
        setOrientation(HORIZONTAL);

        TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.TmbBottomBar);
        // Defaults to -1 when the attribute is absent, and setSelection ignores that value, so no
        // tab starts out selected.
        int selection = a.getInt(R.styleable.TmbBottomBar_tmb_tab_selection, -1);

        a.recycle();


        // inflate elements
        inflate(mContext, R.layout.view_bottombar_elem, this);

        setSelection(selection);
    }


    ///////////////////////////////////////////////////////////
    // Public methods
    ///////////////////////////////////////////////////////////
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Registering here covers children added by inflation and by later addView calls alike, so
        // every tab sends its clicks to onClick.
        child.setOnClickListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws from x 0 to the full width at y 0, giving the bar a top border in the paint's
        // colour and stroke width.
        canvas.drawLine(0, 0, getWidth(), 0, mPaint);
    }

    public void setSelection(int position) {
        int count = getChildCount();

        // Out-of-range positions, such as the default -1, leave every tab unchanged and fire no
        // callback.
        if(position >= 0 && position < count) {
            for (int i = 0; i < count; i++) {
                // Every child must be a ViewGroup, or this cast throws.
                ViewGroup tab = (ViewGroup) getChildAt(i);

                if (i == position) {
                    tab.setSelected(true);

                    // call listeners
                    if(sOnSelectListener != null) {
                        // Also fires when the tab was already selected, so selecting the same tab
                        // again notifies again.
                        sOnSelectListener.onSelect(tab, position);
                    }
                } else {
                    tab.setSelected(false);
                }
            }
        }
    }


    ///////////////////////////////////////////////////////////
    // Touch handlers
    ///////////////////////////////////////////////////////////
    @Override
    public void onClick(View v) {
        // Maps the clicked child to its index; with three tabs, clicking the second one calls
        // setSelection(1).
        setSelection(indexOfChild(v));
    }


    ///////////////////////////////////////////////////////////
    // Static methods
    ///////////////////////////////////////////////////////////
    public static void setOnSelectListener(OnSelectListener listener) {
        TmbBottomBar.sOnSelectListener = listener;
    }
}
