/*
 * Lists ticketing categories: each TmbCover in the result becomes an ITEM row, and tapping a row
 * hands its cover to TmbScreenManager. The title falls back to the menu_sale string. Popup and
 * banner requests are forwarded to the ad controller. Its popup is removed on stop, and all its
 * ads are removed on view destruction.
 */
package com.branerex.fragment.request;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branerex.app.R;
import com.branerex.manager.TmbScreenManager;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbCover;
import com.branerex.model.result.TmbOnePageResult;
import com.branerex.model.result.TmbTicketingCatResult;
import com.branerex.view.listener.TmbOnItemClickListener;
import com.branerex.view.listview.adapter.ItemViewListAdapter;
import com.branerex.view.listview.itemtype.TicketingItem;
import com.branerex.view.listview.listitem.ItemView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class TmbTicketingCatFragment extends TmbOnePageFragment<TmbTicketingCatResult>{

    public static TmbTicketingCatFragment fragmentWithNothing() {
        TmbUrl tmbUrl = new TmbUrl(TmbUrl.Screen.TICKETING);
        return fragmentWithTmbUrl(tmbUrl);
    }

    /**
     * A null URL leaves the arguments without a "tmb_url" entry.
     */
    public static TmbTicketingCatFragment fragmentWithTmbUrl(TmbUrl tmbUrl) {

        Bundle args = new Bundle();
        if (tmbUrl != null)
            args.putSerializable("tmb_url", tmbUrl);

        TmbTicketingCatFragment f = new TmbTicketingCatFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public String getTitle() {
        String s = super.getTitle();
        // Falls back to the menu_sale string only when the inherited title is empty and an
        // activity is attached.
        if (s.isEmpty() && mActivity != null) {
            s = mActivity.getString(R.string.menu_sale);
        }
        return s;

    }

    @Override
    public void requestPopup() {
        super.requestPopup();
        // The ad controller can be null, for example after onDestroyView, so this call is skipped
        // then.
        if (mAdController != null) {
            mAdController.requestPopup();
        }
    }

    @Override
    public void refreshBanner() {
        super.refreshBanner();
        if (mAdController != null) {
            mAdController.refreshBanners();
        }
    }

    @Override
    protected TmbUrl defaultTmbUrl() {
        return new TmbUrl(TmbUrl.Screen.TICKETING);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Ads are removed before the controller is cleared, and later popup and banner calls then
        // do nothing.
        if (mAdController != null) {
            mAdController.removeAllAds();
            mAdController = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the popup ad is removed on stop; banners remain until the view is destroyed.
        if (mAdController != null)
            mAdController.removePopupAd();
    }

    @Override
    protected ItemViewListAdapter onCreateAndSetupAdapter() {
        ItemViewListAdapter adapter = new ItemViewListAdapter(mActivity, TicketingItem.values());
        adapter.setTmbOnItemClickListener(new TmbOnItemClickListener<ItemView.Data>() {
            @Override
            public void onItemClick(View view, int position, ItemView.Data data) {
                TicketingItem viewType = (TicketingItem) data.mViewType;
                // Only ITEM rows react to clicks; any other view type is ignored.
                switch (viewType) {
                    case ITEM:
                        TmbCover tmbCover = (TmbCover) data.mObject;
                        TmbScreenManager.handleTmbCover(tmbCover);
                        break;
                    default:
                        break;
                }

            }
        });
        return adapter;
    }

    @Override
    protected TmbOnePageResult.Factory<TmbTicketingCatResult> onCreateOnePageResultFactory() {
        return new TmbTicketingCatResult.Factory();
    }

    @Override
    public List<ItemView.Data> itemViewsFromResult(TmbTicketingCatResult result) {

        // Rows keep the result's category order, and an empty category list gives an empty screen.
        List<ItemView.Data> itemList = new ArrayList<>();
        for(TmbCover tmbCover : result.mTicketingCats) {
            ItemView.Data itemNot = new ItemView.Data(TicketingItem.ITEM, tmbCover, null);
            itemList.add(itemNot);
        }
        return itemList;

    }

}
