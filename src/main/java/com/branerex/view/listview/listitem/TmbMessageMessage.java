/*
 * Shows one message with its author's avatar, username, content and a relative post time, plus a
 * reply control. bindData keeps the whole Data, so a reply tap acts on the message currently
 * bound. bindData also picks up the TmbMessageActionListener from the item's listeners. In the
 * layout editor the row binds itself to TmbMessage.messageForTesting().
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branerex.app.R;
import com.branerex.common.TmbApp;
import com.branerex.manager.network.ImageLoader;
import com.branerex.model.TmbCalendar;
import com.branerex.model.obj.TmbMessage;
import com.branerex.model.obj.TmbUsr;
import com.branerex.util.TmbDateFormatter;
import com.branerex.view.listener.OnItemViewClickListener;
import com.branerex.view.listener.TmbMessageActionListener;
import com.branerex.view.listview.itemtype.MessageItem;

public class TmbMessageMessage extends LinearLayout implements ItemView {

    private ImageView mThumbnail;
    private TextView mUsername;
    private TextView mContent;
    private TextView mTime;
    private TextView mReply;
    /**
     * Holds the last bound Data; the reply handler reads the message from it.
     */
    private Data mData;
    private TmbMessageActionListener mTmbMessageActionListener;

    public TmbMessageMessage(Context context) {
        this(context, null);
    }

    public TmbMessageMessage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TmbMessageMessage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mThumbnail = (ImageView) findViewById(R.id.message_message_thumbnail);
        mUsername = (TextView) findViewById(R.id.message_message_username);
        mContent = (TextView) findViewById(R.id.message_message_content);
        mTime = (TextView) findViewById(R.id.message_message_time);
        mReply = (TextView) findViewById(R.id.message_message_reply);
        mReply.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message comes from mData at tap time, not at the time the listener was
                // created.
                mTmbMessageActionListener.onReply((TmbMessage) mData.mObject);
            }
        });
        if (isInEditMode()) {
            TmbMessage mesasge = TmbMessage.messageForTesting();
            Data data = new Data(MessageItem.MESSAGE, mesasge, null);
            bindData(data, null);
        }
    }

    @Override
    public void bindData(Data data, OnItemViewClickListener listener) {
        mData = data;
        TmbMessage tmbMessage = (TmbMessage) data.mObject;

        TmbUsr.usrCurrent(TmbApp.get());
        String userIcon = tmbMessage.userIcon;
        String userId = tmbMessage.userId;
        String username = tmbMessage.username;
        String content = tmbMessage.content;
        // A null postTime shows an empty string. Otherwise smartTimeAgo formats the post time
        // relative to the current calendar time.
        String time = tmbMessage.postTime == null ? "" : TmbDateFormatter.smartTimeAgo(getContext(), tmbMessage.postTime,TmbCalendar.currentCalendar().getTime());

        // menu_profile_default_image is passed along with the icon URL.
        ImageLoader.displayImage(userIcon,mThumbnail,R.drawable.menu_profile_default_image);
        mUsername.setText(username);
        mContent.setText(content);
        mTime.setText(time);

        // The listener is cleared before the scan, so a reused row cannot keep the previous item's
        // listener. The last matching entry wins.
        mTmbMessageActionListener = null;

        for (Object mListener : data.mListeners) {
            if (mListener instanceof TmbMessageActionListener) {
                mTmbMessageActionListener = (TmbMessageActionListener) mListener;
            }
        }
    }

}
