/*
 * Compound row view that inflates view_row_item into itself and fills its two text views and its
 * image from the text1, text2 and image XML attributes. Attributes left unset keep whatever the
 * layout defines. After construction, only the second text can be changed, through setText2.
 */
package com.branerex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branerex.app.R;

public class TmbRowItem extends LinearLayout {
    private TextView mText1;
    private TextView mText2;
    private ImageView mImage;

    public TmbRowItem(Context context) {
        this(context, null);
    }

    public TmbRowItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TmbRowItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The attributes are read and the TypedArray recycled before inflation; the child views
        // are found and filled only afterwards, from the values held in locals.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TmbRowItem);
        String text1 = a.getString(R.styleable.TmbRowItem_text1);
        String text2 = a.getString(R.styleable.TmbRowItem_text2);
        Drawable image = a.getDrawable(R.styleable.TmbRowItem_image);
        a.recycle();

        inflate(context, R.layout.view_row_item, this);

        mText1 = (TextView) findViewById(R.id.text1);
        mText2 = (TextView) findViewById(R.id.text2);
        mImage = (ImageView) findViewById(R.id.image);

        if (text1 != null) {
            mText1.setText(text1);
        }

        if (text2 != null) {
            mText2.setText(text2);
        }

        if (image != null) {
            mImage.setImageDrawable(image);
        }
    }

    /**
     * Works at any time after construction, because mText2 is looked up once in the constructor
     * and kept.
     */
    public void setText2(String txt) {
        mText2.setText(txt);
    }
}
