/*
 * Creates and caches ad list items for a list, one per ad position. The calls must come in
 * lifecycle order: onAttach supplies the activity, onCreateView builds a TmbAdController from it,
 * and onDestroyView removes all ads and drops the controller. createAd needs the activity to
 * inflate a layout and the controller to request a banner into it. getAdItemView fills the cache
 * lazily up to the requested position, and removeBannerAds empties the cache so later lookups
 * build new items.
 */
package com.branerex.helper;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.branerex.manager.ad.TmbAdController;
import com.branerex.model.TmbAd;
import com.branerex.view.listview.listitem.ItemView;

import java.util.ArrayList;
import java.util.List;

public class AdItemViewHelper {

	private Activity mActivity;

	private TmbAd.Section mSection;
	private ItemView.Type mType;

	private List<ItemView.Data> mAdItems = new ArrayList<ItemView.Data>();
	private TmbAdController mAdController;

	/**
	 *
	 * @param section 用來 request ad type
	 * @param type 用來 new 出 ItemView.Data
	 */
	public AdItemViewHelper(TmbAd.Section section, ItemView.Type type) {
		mSection = section;
		mType = type;
	}

	public void refreshBanner(){
		if(mAdController!=null){
			// Does nothing between onDestroyView and the next onCreateView.
			mAdController.autoRefreshAllAds(true);
		}
	}
	
	public void onAttach(Activity activity) {
		mActivity = activity;
	}
	
	public void onDetach() {
		mActivity = null;
	}

	public void onCreateView() {
		if(mActivity!=null){
			// Without an attached activity no controller is made, and later banner requests are
			// skipped.
			mAdController = new TmbAdController(mActivity);
		}
	}

	public void onDestroyView() {
		if(mAdController!=null){
			mAdController.removeAllAds();
			mAdController = null;
		}

		// The cached items are also dropped, so a recreated view starts with new ad layouts.
		removeBannerAds();
	}

	public ItemView.Data getAdItemView(int position) {
		// The loop fills every missing index from the current size up to position. For example,
		// with 2 cached items and position 4, items 2, 3 and 4 are created; an already cached
		// position creates nothing.
		for (int i = mAdItems.size(); i <= position; i++) {
			boolean isLarge = false;
			switch (mSection) {
				case HOME:
					isLarge = true;
					break;
				// In the LIST section only index 0 is large. EVENT_DETAIL and any section not
				// listed keep isLarge false.
				case LIST:
					// 只有第一個廣告為 large，其他都為 small
					if (i == 0) {
						isLarge = true;
					}
					break;
				case EVENT_DETAIL:
					// 都為 small
					isLarge = false;
					break;
			}

			mAdItems.add(new ItemView.Data(mType, createAd(isLarge)));
		}

		return mAdItems.get(position);
	}

	public void removeBannerAds() {
		if (mAdController != null) {
			mAdController.removeBannerAds();
		}

		for (ItemView.Data data : mAdItems) {
			// Each item's view reference is cleared before the list is emptied.
			data.mView = null;
		}
		mAdItems.clear();
	}
	
	/**
	 * Returns null when no activity is attached, so the cached item then holds a null view.
	 */
	private LinearLayout createAd(final boolean isLarge) {
		LinearLayout adLayout = null;
		if (mActivity != null) {
			LayoutInflater inflater = (LayoutInflater)(mActivity.getSystemService( 
				Context.LAYOUT_INFLATER_SERVICE)); 
			adLayout = (LinearLayout)inflater.inflate( 
				2130903145, null); 
			final LinearLayout layout = adLayout;
			// The banner request is posted to the UI thread. The controller is checked again when
			// the task runs, because onDestroyView may null it in between.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mAdController!= null) {
						mAdController.requestBannerForSectionOnView(mSection, layout, isLarge);
					}
				}
			});
		}
		return adLayout;
	}

}
