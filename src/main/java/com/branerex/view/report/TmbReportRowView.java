/*
 * Form row that inflates an icon next to a text field; a tap anywhere on the row moves focus to
 * the field and opens the soft keyboard. The XML constructors read an icon drawable and a hint
 * from the row's styleable attributes after the layout is inflated, because applying them needs
 * the child views. The keyboard call uses the activity given through setActivity, so that activity
 * should be set before the row is tapped.
 */
package com.branerex.view.report;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.branerex.app.R;
import com.branerex.util.AppUtils;

public class TmbReportRowView extends LinearLayout{

    private ImageView imageView;
    private EditText editText;

    private Drawable drawable;
    private String hint;

    /**
     * Used only by the row's click handler to open the keyboard.
     */
    private Activity mActivity;
    public TmbReportRowView(Context context) {
        super(context);
        init();
    }

    public TmbReportRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        applyAttrs(attrs, 0);
    }

    public TmbReportRowView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        init();
        applyAttrs(attrs, defStyleAttr);
    }

    private void init(){
        // Attaching to this view makes the row layout the LinearLayout's own children, so the
        // findViewById calls below search it.
        LayoutInflater.from(this.getContext()).inflate(R.layout.tmb_report_row, this, true);
        imageView = (ImageView) findViewById(R.id.report_row_imageview);
        editText = (EditText) findViewById(R.id.report_row_edittext);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click handler reads the editText field at click time, so a field passed to
                // setEditText later is the one that gets focus.
                editText.requestFocus();
                AppUtils.showSoftKeyboard(mActivity);
            }
        });
    }
    public void setActivity(Activity activity){
        this.mActivity = activity;
    }

    private void applyAttrs(AttributeSet attrs, int defStyle){
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TmbReportRowView, defStyle, 0);

        // indices within R.styleable.TmbReportRowView
        try{
            // Index 1 holds the icon and index 0 holds the hint. Each read has its own try block,
            // so a failure on one still lets the other be applied.
            drawable = a.getDrawable(1);
            imageView.setImageDrawable(drawable);
        } catch (Exception e){}

        try{
            hint = a.getString(0);
            editText.setHint(hint);
        } catch (Exception e){}

        // Recycled only after both reads, since the TypedArray must not be used after this call.
        a.recycle();

    }

    public ImageView getImageView() {
        return imageView;
    }
    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }
    public EditText getEditText() {
        return editText;
    }
    public void setEditText(EditText editText) {
        this.editText = editText;
    }
}
