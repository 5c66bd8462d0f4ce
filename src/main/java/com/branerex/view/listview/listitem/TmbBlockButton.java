/*
 * A FrameLayout button whose label comes from the bound data and whose colours are applied as
 * tints on two image layers. Clicks land on the overlay image and are passed on as this view's own
 * click, so a listener set on the button itself receives them.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.branerex.app.R;
import com.branerex.model.obj.TmbBlock;
import com.branerex.view.TintableImageView;
import com.branerex.view.listener.OnItemViewClickListener;
import com.branerex.view.listview.itemtype.EventDetailItem;

public class TmbBlockButton extends FrameLayout implements ItemView
{
    private TextView mText;
    private TintableImageView mBackground;
    private TintableImageView mBorder;

    private Data mData;

    public TmbBlockButton(Context context)
    {
        this(context, null);
    }

    public TmbBlockButton(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TmbBlockButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        mBackground = (TintableImageView) findViewById(R.id.tmb_item_view_click_effect_overlay);
        mBorder = (TintableImageView) findViewById(R.id.blockButton_border);
        mText = (TextView) findViewById(R.id.blockButton_text);

        // The overlay covers the button and takes the touch, so without forwarding to performClick
        // the button's own OnClickListener would never run.
        mBackground.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                performClick();
            }
        });

        if (this.isInEditMode())
        {
            bindData(new Data(EventDetailItem.BUTTON,
                    String.format(getContext().getString(R.string.p_more),
                            getContext().getString(R.string.title_relate_ev)), null), null);
        }
    }

    @Override
    public void bindData(Data data, OnItemViewClickListener listener)
    {
        mData = data;
        // Picks the label by runtime type: a String is used as-is and a TmbBlock supplies its
        // mText. Anything else, including null, gives an empty label, so a recycled button never
        // keeps old text.
        if (data.mObject instanceof String)
        {
            setText((String) data.mObject);
        }
        else if (data.mObject instanceof TmbBlock)
        {
            setText(((TmbBlock) data.mObject).mText);
        }
        else
        {
            setText("");
        }
    }

    public void setText(String text)
    {
        mText.setText(text);
    }

    public void setTextColor(int color)
    {
        mText.setTextColor(color);
    }

    /**
     * Overrides View.setBackgroundColor to tint the overlay instead of setting this view's
     * background drawable.
     */
    @Override
    public void setBackgroundColor(int color)
    {
        mBackground.setTintColor(ColorStateList.valueOf(color));
    }

    /**
     * Tints only the border image; the overlay tint from setBackgroundColor stays.
     */
    public void setBorderColor(int color)
    {
        mBorder.setTintColor(ColorStateList.valueOf(color));
    }
}
