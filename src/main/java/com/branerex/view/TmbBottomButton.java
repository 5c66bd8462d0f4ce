/*
 * Vertical layout holding a text view inflated from a layout, with its text taken from
 * android:text or set later. Along with the usual saved state, it carries its vertical translation
 * and alpha across an instance-state save and restore. An offset or faded button therefore comes
 * back with the same position and opacity.
 */
package com.branerex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branerex.foundation.R;

/**
 * When a button is placed at the bottom, use this
 */
public class TmbBottomButton extends LinearLayout
{
    ///////////////////////////////////////////////////////////
    // Private variables
    ///////////////////////////////////////////////////////////
    private TextView mText;

    ///////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////
    public TmbBottomButton(Context context) {
        this(context, null);
    }

    public TmbBottomButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TmbBottomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Set to vertical layout
        setOrientation(VERTICAL);

        // Parsing attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TmbBottomButton);
        // Null when android:text is absent, in which case the label shows nothing.
        String text = a.getString(R.styleable.TmbBottomButton_android_text);
        a.recycle();

        // Inflate elements
        inflate(context, R.layout.view_bottombutton_elem, this);

        // Looked up only after inflation, because the view exists only once the layout has been
        // added.
        mText = (TextView) findViewById(R.id.bottomButton_text);
        mText.setText(text);
    }


    ///////////////////////////////////////////////////////////
    // Public methods
    ///////////////////////////////////////////////////////////
    public void setText(String text) {
        mText.setText(text);
    }


    ///////////////////////////////////////////////////////////
    // Save & Restore state
    ///////////////////////////////////////////////////////////
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // The parent's state is wrapped so the base class still gets back what it saved.
        SavedState savedState = new SavedState(superState);

        savedState.mTranslatedY = getTranslationY();
        savedState.mAlpha = getAlpha();

        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Assumes the state came from onSaveInstanceState above; any other Parcelable fails this
        // cast.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        setTranslationY(savedState.mTranslatedY);
        setAlpha(savedState.mAlpha);
    }

    static class SavedState extends View.BaseSavedState {
        /**
         * Lets the framework rebuild a SavedState from a parcel through the private Parcel
         * constructor.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        float mTranslatedY;
        float mAlpha;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Reads must follow the order used in writeToParcel: translation first, then alpha.
            mTranslatedY = in.readFloat();
            mAlpha = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // Written after the parent's data, in the same order that the Parcel constructor reads
            // them back.
            out.writeFloat(mTranslatedY);
            out.writeFloat(mAlpha);
        }
    }
}
