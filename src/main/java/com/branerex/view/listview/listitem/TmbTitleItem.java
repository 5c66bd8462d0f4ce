/*
 * A title row that is itself a text view and displays the String carried by its bound data.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.branerex.view.listener.OnItemViewClickListener;
import com.branerex.view.listview.itemtype.TixGroupItem;

public class TmbTitleItem extends AppCompatTextView implements ItemView {

    public TmbTitleItem(Context context) {
        this(context, null);
    }

    public TmbTitleItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TmbTitleItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Design-time preview only: binds placeholder text so the editor renders the row.
        if (isInEditMode()) {
            bindData(new ItemView.Data(TixGroupItem.TITLE, "Title Title Title", null), null);
        }
    }

    public void bindData(ItemView.Data data, OnItemViewClickListener listener) {
        // mObject is cast to String, so binding any other object type throws ClassCastException.
        String title = (String) data.mObject;
        setText(title);
    }
}
