/*
 * A chip that shows a label next to an unselect icon. The caller attaches one listener together
 * with a DigestViewType, and taps on the label or the icon report that type through separate
 * callbacks.
 */
package com.branerex.view.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branerex.app.R;
import com.branerex.view.home.DigestTypeView.DigestViewType;

public class DigestChipItem extends LinearLayout {

    private TextView displayTextView;
    private ImageView unselectBtn;

    private DigestChipItemOnClickListener onClickListener;

    public DigestChipItem(Context context) {
        super(context);
        init();
    }

    public DigestChipItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DigestChipItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        // Attaching to this layout puts the inflated children directly under the chip, so the
        // findViewById calls below resolve within it.
        mInflater.inflate(R.layout.digest_chip_item, this, true);

        displayTextView = (TextView) findViewById(R.id.digest_chip_textview);
        unselectBtn = (ImageView)findViewById(R.id.digest_chip_unselect_view);
    }

    public void setText(String text) {
        displayTextView.setText(text);
    }

    public interface DigestChipItemOnClickListener {
        public void onChipClicked(DigestViewType viewType);
        public void onUnselectBtnClicked(DigestViewType viewType);
    }

    /**
     * Overloads, rather than overrides, View.setOnClickListener. Listeners go on the text and
     * icon, not the chip itself, and the callbacks use the values passed here. A null listener
     * attaches nothing and leaves any earlier click listeners in place.
     */
    public void setOnClickListener(final DigestChipItemOnClickListener onClickListener, final DigestViewType digestViewType) {
        this.onClickListener = onClickListener;

        if(onClickListener != null) {
            displayTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickListener.onChipClicked(digestViewType);
                }
            });

            unselectBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickListener.onUnselectBtnClicked(digestViewType);
                }
            });
        }
    }


}
