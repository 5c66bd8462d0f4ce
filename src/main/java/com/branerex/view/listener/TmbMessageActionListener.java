/*
 * Callbacks for deleting or replying to a given message, or adding new text content.
 */
package com.branerex.view.listener;

import com.branerex.model.obj.TmbMessage;

public interface TmbMessageActionListener {
    public void onDelete(TmbMessage item);
    public void onReply(TmbMessage item);
    public void onAdd(String content);
}
