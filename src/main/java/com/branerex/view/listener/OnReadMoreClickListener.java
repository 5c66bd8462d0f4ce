/*
 * Parameterless callback for a read-more click that carries no data.
 */
package com.branerex.view.listener;

public interface OnReadMoreClickListener {
    public void onClick();
}
