/*
 * Shows a nested reply with only the author's avatar, username and content: no post time and no
 * reply control. Views are found in onFinishInflate, using the same ids as TmbMessageMessage.
 * bindData stores the Data and picks up the TmbMessageActionListener from the item's listeners. In
 * the layout editor it binds itself to TmbMessage.messageForTesting() as a SUB_MESSAGE.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branerex.app.R;
import com.branerex.common.TmbApp;
import com.branerex.manager.network.ImageLoader;
import com.branerex.model.obj.TmbMessage;
import com.branerex.model.obj.TmbUsr;
import com.branerex.view.listener.OnItemViewClickListener;
import com.branerex.view.listener.TmbMessageActionListener;
import com.branerex.view.listview.itemtype.MessageItem;

public class TmbMessageSubMessage extends LinearLayout implements ItemView {

    private ImageView mThumbnail;
    private TextView mUsername;
    private TextView mContent;
    /**
     * Set on each bind; no handler in this class reads it.
     */
    private Data mData;
    private TmbMessageActionListener mTmbMessageActionListener;

    public TmbMessageSubMessage(Context context) {
        this(context, null);
    }

    public TmbMessageSubMessage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TmbMessageSubMessage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These ids match the ones TmbMessageMessage looks up, so its layout must define them.
        mThumbnail = (ImageView) findViewById(R.id.message_message_thumbnail);
        mUsername = (TextView) findViewById(R.id.message_message_username);
        mContent = (TextView) findViewById(R.id.message_message_content);
        if (isInEditMode()) {
            TmbMessage mesasge = TmbMessage.messageForTesting();
            Data data = new Data(MessageItem.SUB_MESSAGE, mesasge, null);
            bindData(data, null);
        }
    }

    @Override
    public void bindData(Data data, OnItemViewClickListener listener) {
        // The Data is kept for the row's lifetime, until the next bind replaces it.
        mData = data;
        TmbMessage tmbMessage = (TmbMessage) data.mObject;

        TmbUsr.usrCurrent(TmbApp.get());
        String userIcon = tmbMessage.userIcon;
        String userId = tmbMessage.userId;
        String username = tmbMessage.username;
        String content = tmbMessage.content;

        // The avatar uses the same default drawable as the top-level message row.
        ImageLoader.displayImage(userIcon,mThumbnail,R.drawable.menu_profile_default_image);
        mUsername.setText(username);
        mContent.setText(content);

        // Cleared before scanning, so a reused row drops an earlier listener. If several entries
        // match, the last one is kept.
        mTmbMessageActionListener = null;

        for (Object mListener : data.mListeners) {
            if (mListener instanceof TmbMessageActionListener) {
                mTmbMessageActionListener = (TmbMessageActionListener) mListener;
            }
        }
    }

}
