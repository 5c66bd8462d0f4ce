package com.lorvera.sdk.helper

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorvera.sdk.R
import com.lorvera.sdk.ad.LorveraBanner
import com.lorvera.sdk.databinding.LorveraAdViewholderBinding

/**
 * Helper class for easy use in a RecyclerView. See [.getAdViewHolderView] and [.putAdView]
 */
class LorveraAdViewHolder(view: View): RecyclerView.ViewHolder(view) {
    private val binding = LorveraAdViewholderBinding.bind(view)
    val adViewContainer: ViewGroup = binding.adViewContainer

    /**
     * Clears any previous ad first, as recycled holders may still contain an earlier banner.
     */
    fun putAdView(lorveraAdView: LorveraBanner) {
        // The container must be empty before the banner is bound to it.
        adViewContainer.removeAllViews()
        lorveraAdView.bindToView(adViewContainer)
    }

    override fun toString(): String {
        return super.toString() + " 'Lorvera AdSpace'"
    }

    companion object {
		/**
         * A View with a container that can put a Lorvera Ad view
         * Use together with the [.putAdView] method to put a Lorvera Ad
         *
         * @param parent The parent group of this view
         * @return The view for the creation of ViewHolder
         */
        fun getAdViewHolderView(parent: ViewGroup): View
        {
            val context = parent.context
            // attachToRoot is false because the RecyclerView attaches the item view itself; the
            // parent still supplies layout params.
            val view = LayoutInflater.from(context).inflate(R.layout.lorvera_ad_viewholder, parent, false)
            return view
        }
    }
}
