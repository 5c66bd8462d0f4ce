/*
 * Base RelativeLayout for ad content: subclasses supply a CloseButton, size themselves in
 * showWithSize and free their resources in destroy.
 */
package com.lorvera.sdk.ad.content

import android.content.Context
import android.widget.RelativeLayout

abstract class AdContent(context: Context) : RelativeLayout(context) {

    abstract fun destroy()

    abstract fun showWithSize(width: Int, height: Int)

    abstract val closeButton: CloseButton
}
