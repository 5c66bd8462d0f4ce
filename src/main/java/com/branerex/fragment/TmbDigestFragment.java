/*
 * Shows a digest page built from a TmbDigestResult: a filter header, then optional sections for
 * events, locations, restaurant locations and blogs, with ad rows mixed in. Tapping the header or
 * a chip opens one search dialog. When it is dismissed, its choice is merged into a TmbSearch
 * built from the current URL, tracked, and reloaded through callAPI, which swaps in a new
 * OnePageHelper. mDigestViewType acts as a one-dialog lock: showDialog sets it, and the dismiss
 * listener clears it only after the dialog animation time. The ad controller is created with each
 * view, forwards popup and banner requests, and is torn down in onDestroyView.
 */
package com.branerex.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branerex.app.R;
import com.branerex.fragment.request.TmbOnePageFragment;
import com.branerex.helper.ad.TmbAdController;
import com.branerex.helper.paging.OnePageHelper;
import com.branerex.helper.paging.PageLoaderFactory;
import com.branerex.manager.click.DigestClick;
import com.branerex.manager.network.TmbGATracker;
import com.branerex.model.TmbSearch;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbAdUnit;
import com.branerex.model.obj.TmbBlog;
import com.branerex.model.obj.TmbEvent;
import com.branerex.model.obj.TmbLoc;
import com.branerex.model.obj.TmbObj;
import com.branerex.model.result.TmbDigestResult;
import com.branerex.model.result.TmbOnePageResult;
import com.branerex.model.util.GPS;
import com.branerex.view.home.DigestChipItem.DigestChipItemOnClickListener;
import com.branerex.view.home.DigestTypeView.DigestViewOnClickListener;
import com.branerex.view.home.DigestTypeView.DigestViewType;
import com.branerex.view.listener.OnTmbEventDetailCoverClickListener;
import com.branerex.view.listener.TmbOnItemClickListener;
import com.branerex.view.listview.TmbListView;
import com.branerex.view.listview.adapter.ItemViewListAdapter;
import com.branerex.view.listview.itemtype.DigestItem;
import com.branerex.view.listview.listitem.ItemView;
import com.branerex.view.listview.listitem.ItemView.Data;
import com.branerex.view.search.TmbCatDialog;
import com.branerex.view.search.TmbLocDialog;
import com.branerex.view.search.TmbPeopleDialog;
import com.branerex.view.search.TmbSearchDialog;
import com.branerex.view.search.TmbTimeDialog;
import com.branerex.view.search.TmbTimelineDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TmbDigestFragment extends TmbOnePageFragment<TmbDigestResult> {
    // Key
    public static final int AD_POS_DIGEST = 0;

    // Variable
    protected TmbAdController mAdController;
    /**
     * Built once and shared by every row's Data, so item views can reach the three click listeners
     * below.
     */
    private Collection<Object> mListeners;
    /**
     * Last GPS fix chosen in the location dialog, kept so showDialog can pass it back when the
     * current search location is NEARBY.
     */
    private GPS mNearbyGps = GPS.NotFound;
    private TmbSearchDialog mShowedDialog;
    /**
     * Non-null from showDialog until shortly after its dialog is dismissed; the two click
     * listeners open a dialog only while it is null.
     */
    private DigestViewType mDigestViewType;
    private OnTmbEventDetailCoverClickListener mOnTmbEventDetailCoverClickListener = new OnTmbEventDetailCoverClickListener() {

        @Override
        public void onClick(View v, int clkPos, TmbObj aProd) {
            // Only blogs and locations are routed; any other TmbObj is ignored.
            if (aProd instanceof TmbBlog) {
                DigestClick.blog((TmbBlog) aProd);
            } else if (aProd instanceof TmbLoc) {
                DigestClick.loc((TmbLoc) aProd);
            }
        }
    };
    private DigestViewOnClickListener mDigestViewOnClickListener = new DigestViewOnClickListener() {

        @Override
        public void onDigestViewClicked(DigestViewType type) {
            mLogger.debug("onDigestViewClicked" + type);
            // Avoid Duplicated Dialog
            if (mDigestViewType == null) {
                // firstInit false: the dialog opens without being filled from the current URL.
                showDialog(type, false);
            }
        }
    };
    private DigestChipItemOnClickListener mDigestChipItemOnClickListener = new DigestChipItemOnClickListener() {

        @Override
        public void onChipClicked(DigestViewType digestViewType) {
            mLogger.debug("mDigestChipItemOnClickListener onChipClicked digestViewType=" + digestViewType);
            // Avoid Duplicated Dialog
            if (mDigestViewType == null) {
                // Chip taps pass firstInit true, so the dialog starts with the value the URL
                // already holds.
                showDialog(digestViewType, true);
            }
        }

        @Override
        public void onUnselectBtnClicked(DigestViewType digestViewType) {
            mLogger.debug("mDigestChipItemOnClickListener onUnselectBtnClicked digestViewType=" + digestViewType);
            // Starts from the current URL and clears only the filter whose chip was unselected.
            TmbSearch searchObj = new TmbSearch(getTmbUrl());
            if (digestViewType == DigestViewType.PPL) {
                searchObj.setPeople(null);
            } else if (digestViewType == DigestViewType.CAT) {
                searchObj.setCategory(null);
            } else if (digestViewType == DigestViewType.LOC) {
                searchObj.removeLocation();
            } else if (digestViewType == DigestViewType.TIME) {
                searchObj.setDate(null);
            }

            // If Url invalid, back to last screen
            if (!searchObj.isOkForSearch()) {
                getFragmentManager().popBackStack();
            } else {
                callAPI(searchObj);
            }
        }

    };
    private DialogInterface.OnDismissListener mOnDismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            // A dismiss that arrives after the fragment has lost its activity changes nothing, and
            // the lock is not cleared here.
            if (mActivity == null) {
                return;
            }

            mShowedDialog = null;

            // The lock is released only after the dialog animation duration, so a tap during the
            // closing animation cannot open a second dialog.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDigestViewType = null;
                }
            }, mActivity.getResources().getInteger(R.integer.search_dialog_anim_dur));

            // Build Query URL
            TmbSearch searchObj = new TmbSearch(getTmbUrl());
            // Each branch returns early when the dialog yields no value, so cancelling a dialog
            // neither tracks nor reloads.
            if (dialogInterface instanceof TmbTimeDialog) {
                TmbTimeDialog dialog = (TmbTimeDialog) dialogInterface;
                // The time dialog counts as cancelled only when date, period and time section are
                // all null.
                if (dialog.getDate() == null && dialog.getDatePeriod() == null && dialog.getTimeSection() == null) {
                    return;
                }
                if (dialog.getDate() != null) {
                    searchObj.setDate(dialog.getDate());
                }
                if (dialog.getDatePeriod() != null) {
                    searchObj.setDatePeriod(dialog.getDatePeriod());
                }
                // Time section and walk-in are copied as they are, even when null.
                searchObj.setTimeSection(dialog.getTimeSection());
                searchObj.setWalkIn(dialog.isWalkIn());
            } else if (dialogInterface instanceof TmbCatDialog) {
                TmbCatDialog dialog = (TmbCatDialog) dialogInterface;
                if (dialog.getCategory() == null) {
                    return;
                }
                searchObj.setCategory(dialog.getCategory());
            } else if (dialogInterface instanceof TmbLocDialog) {
                TmbLocDialog dialog = (TmbLocDialog) dialogInterface;
                if (dialog.getTmbLoc() == null) {
                    return;
                }
                TmbLoc loc = dialog.getTmbLoc();
                // NEARBY carries its GPS separately, which is kept in mNearbyGps for the next time
                // the dialog opens.
                if (loc == TmbLoc.NEARBY) {
                    mNearbyGps = dialog.getGps();
                    searchObj.setNearby(mNearbyGps);
                } else {
                    searchObj.setLoc(loc);
                }
            } else if (dialogInterface instanceof TmbPeopleDialog) {
                TmbPeopleDialog dialog = (TmbPeopleDialog) dialogInterface;
                if (dialog.getPeople() == null) {
                    return;
                }
                searchObj.setPeople(dialog.getPeople());
            } else if (dialogInterface instanceof TmbTimelineDialog) {
                TmbTimelineDialog dialog = (TmbTimelineDialog) dialogInterface;
                if (dialog.getDate() == null) {
                    return;
                }
                searchObj.setDate(dialog.getDate());
            }

            // The page view is tracked with the new search URL before the reload starts.
            TmbGATracker.trackPageView(searchObj.tmbUrl);

            callAPI(searchObj);

        }
    };

    // Method
    private void callAPI(TmbSearch tmbSearch) {
        // The fragment's tmbUrl is replaced, so later getTmbUrl-based filters and dialogs build on
        // this search.
        tmbUrl = tmbSearch.getTmbUrl();
        // A null TmbUrl yields an empty path, while a null API path skips the load entirely.
        String apiUri = tmbUrl != null ? tmbUrl.getApiPathWithQuery() : "";
        if (apiUri != null) {
            // Each call replaces mOnePageHelper, so getDigest reads from the most recent load.
            mOnePageHelper = new OnePageHelper<TmbDigestResult>(this,
                    PageLoaderFactory.<TmbDigestResult> serverLoader(apiUri, onCreateOnePageResultFactory()));
            mOnePageHelper.loadResult();
        }
    }

    /**
     * tmbUrl must be non-null here, because its query map is read straight away.
     */
    public static TmbDigestFragment fragmentWithTmbUrl(TmbUrl tmbUrl) {
        // Create a new Fragment to be placed in the activity layout
        TmbDigestFragment fragment = null;
        Bundle args = new Bundle();
        // Adds query key "m" with value "f" only when the URL has no "m" entry yet; an existing
        // value is kept.
        if (!tmbUrl.getQueryMap().containsKey("m")) {
            tmbUrl.getQueryMap().put("m", "f");
        }
        args.putSerializable("tmb_url", tmbUrl);
        fragment = new TmbDigestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected TmbUrl defaultTmbUrl() {
        return new TmbUrl(TmbUrl.Screen.DIGEST);
    }

    /**
     * Returns null until a helper exists and has produced a result; the item click handler relies
     * on this to ignore early taps.
     */
    private TmbDigestResult getDigest() {
        if (mOnePageHelper == null)
            return null;
        TmbDigestResult onePageResult = mOnePageHelper.getResult();
        if (onePageResult == null)
            return null;
        return onePageResult;
    }

    @Override
    public void requestPopup() {
        // Popup and banner requests go to the base class first, then to the ad controller if the
        // view exists.
        super.requestPopup();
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
    public void onDestroyView() {
        super.onDestroyView();
        // The dismiss listener is removed before dismissing, so tearing down the view does not
        // trigger a search or a delayed lock reset; the lock is cleared directly instead.
        if (mShowedDialog != null) {
            mShowedDialog.setOnDismissListener(null);
            mShowedDialog.dismiss();
            mShowedDialog = null;
            mDigestViewType = null;
        }
        if (mAdController != null) {
            // Ads are released along with the view; onCreateView makes a fresh controller.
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
        if (mAdController != null) {
            // Only the popup ad is removed on stop; banners stay until the view is destroyed.
            mAdController.removePopupAd();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The controller takes the GPS from a TmbSearch built from the current tmbUrl.
        mAdController = new TmbAdController(mActivity, this, (new TmbSearch(tmbUrl)).gps());
        return rootView;
    }

    @Override
    protected ItemViewListAdapter onCreateAndSetupAdapter() {
        ItemViewListAdapter adapter = new ItemViewListAdapter(mActivity, DigestItem.values());
        adapter.setTmbOnItemClickListener(new TmbOnItemClickListener<ItemView.Data>() {

            @Override
            public void onItemClick(android.view.View v, int position, Data listData) {
                TmbDigestResult digestResult = getDigest();
                // Clicks are ignored while detached or before any result has loaded.
                if (mActivity == null || digestResult == null) {
                    return;
                }
                // Only event rows and the four "more" buttons react; titles, sections, ads and
                // other types fall through.
                switch ((DigestItem) listData.mViewType) {
                    case EVENT:
                        TmbEvent tmbEvent = (TmbEvent) listData.mObject;
                        DigestClick.event(tmbEvent);
                        break;
                    case BUTTON:
                        DigestClick.relatedEvent(getTmbUrl());
                        break;
                    case LOCS_BUTTON:
                        DigestClick.relatedLocs(getTmbUrl());
                        break;
                    case LOCS_RESTA_BUTTON:
                        DigestClick.relatedLocsResta(getTmbUrl());
                        break;
                    case BLOG_BUTTON:
                        DigestClick.relatedBlog();
                        break;
                }
            }
        });
        return adapter;
    }

    @Override
    protected TmbOnePageResult.Factory<TmbDigestResult> onCreateOnePageResultFactory() {
        return new TmbDigestResult.Factory();
    }

    @Override
    public void showList(List<Data> listItems) {
        // Each AD row holding a TmbAdUnit gets a banner before the list is shown. The
        // digest-position ad uses the overload with only the margin, and all others also pass 0.
        if (mAdController != null) {
            for (Data viewData : listItems) {
                if (viewData.mViewType == DigestItem.AD && viewData.mObject instanceof TmbAdUnit) {
                    if (((TmbAdUnit) viewData.mObject).pos == AD_POS_DIGEST) {
                        mAdController.requestBannerToItemView(viewData,
                                getResources().getDimensionPixelSize(R.dimen.xs));
                    } else {
                        mAdController.requestBannerToItemView(viewData, 0,
                                getResources().getDimensionPixelSize(R.dimen.xs));
                    }
                }
            }
        }
        super.showList(listItems);
    }

    @Override
    public List<Data> itemViewsFromResult(TmbDigestResult prodResult) {
        List<Data> list = new ArrayList<Data>();

        // The listener collection is created lazily on the first result and reused for every later
        // one.
        if (mListeners == null) {
            mListeners = new ArrayList<Object>();
            mListeners.add(mOnTmbEventDetailCoverClickListener);
            mListeners.add(mDigestViewOnClickListener);
            mListeners.add(mDigestChipItemOnClickListener);
        }
        if (mActivity != null) {
            // init ad
            List<TmbAdUnit> ads = prodResult.getAdsWithoutPos(AD_POS_DIGEST);
            TmbAdUnit digestAd = prodResult.getAdByPos(AD_POS_DIGEST);
            // 1. Events
            if (prodResult.getTmbEvents().size() > 0) {
                for (TmbEvent tmbEvent : prodResult.getTmbEvents()) {
                    list.add(new Data(DigestItem.EVENT, tmbEvent, mListeners));
                }
                if (ads != null) {
                    TmbListView.addAdToItemViews(list, 0, ads, DigestItem.AD, mListeners);
                }
                list.add(0, new Data(DigestItem.TITLE, mActivity.getString(R.string.ev_s), mListeners));
                list.add(new Data(DigestItem.BUTTON, String.format(mActivity.getString(R.string.p_more),
                        mActivity.getString(R.string.ev_s)), mListeners));
            }

            // 2. Digest View
            list.add(0, new Data(DigestItem.DIGEST, getTmbUrl(), mListeners));

            // 3. Locs
            if ((prodResult.getTmbEvents().size() > 0 || prodResult.getTmbLocs().size() > 0
                    || prodResult.getTmbLocsResta().size() > 0 || prodResult.getTmbBlogs().size() > 0)
                            && digestAd != null) {
                list.add(new Data(DigestItem.AD, digestAd, mListeners));
            }

            if (prodResult.getTmbLocs().size() > 0) {
                list.add(new Data(DigestItem.TITLE, mActivity.getString(R.string.loc_s), mListeners));
                list.add(new Data(DigestItem.LOC, prodResult.getTmbLocs(), mListeners));
                list.add(new Data(DigestItem.LOCS_BUTTON, String.format(mActivity.getString(R.string.p_more),
                        mActivity.getString(R.string.loc_s)), mListeners));
            }

            // 4. Locs Resta
            if (prodResult.getTmbLocsResta().size() > 0) {
                list.add(new Data(DigestItem.TITLE, mActivity.getString(R.string.loc_resta_s), mListeners));
                list.add(new Data(DigestItem.LOC_RESTA, prodResult.getTmbLocsResta(), mListeners));
                list.add(new Data(DigestItem.LOCS_RESTA_BUTTON, String.format(mActivity.getString(R.string.p_more),
                        mActivity.getString(R.string.loc_resta_s)), mListeners));
            }

            // 5. Blogs
            if (prodResult.getTmbBlogs().size() > 0) {
                list.add(new Data(DigestItem.TITLE, mActivity.getString(R.string.blog_s), mListeners));
                list.add(new Data(DigestItem.BLOG, prodResult.getTmbBlogs(), mListeners));
                list.add(new Data(DigestItem.BLOG_BUTTON, String.format(mActivity.getString(R.string.p_more),
                        mActivity.getString(R.string.blog_s)), mListeners));
            }

            // Footer
            if (list.size() > 1) {
                list.add(new Data(DigestItem.FOOTER, null, mListeners));
            }
        }

        // 6. Empty
        if (mActivity != null && list.size() <= 1) {
            list.add(new Data(DigestItem.EMPTY, mActivity.getString(R.string.msg_rec_empty), mListeners));
        }
        return list;
    }

    /**
     * Builds the dialog for the tapped type, filling it from the current URL when firstInit is
     * true. A type with no branch creates no dialog and leaves the lock unset. TIME opens a
     * TmbTimelineDialog, which the dismiss listener handles through its TmbTimelineDialog branch.
     */
    private void showDialog(DigestViewType digestViewType, boolean firstInit) {
        TmbSearchDialog dialog = null;
        if (digestViewType == DigestViewType.CAT) {
            dialog = new TmbCatDialog(mActivity, true);
            if (firstInit) {
                ((TmbCatDialog) dialog).setCategory(new TmbSearch(getTmbUrl()).getCategory());
            }
        } else if (digestViewType == DigestViewType.PPL) {
            dialog = new TmbPeopleDialog(mActivity, true);
            if (firstInit) {
                ((TmbPeopleDialog) dialog).setPeople(new TmbSearch(getTmbUrl()).getPeople());
            }
        } else if (digestViewType == DigestViewType.LOC) {
            dialog = new TmbLocDialog(mActivity, true);
            if (firstInit) {
                TmbSearch searchObj = new TmbSearch(getTmbUrl());
                if (searchObj.getLoc() == TmbLoc.NEARBY) {
                    ((TmbLocDialog) dialog).setNearby(mNearbyGps);
                } else {
                    ((TmbLocDialog) dialog).setTmbLoc(searchObj.getLoc());
                }
            }
        } else if (digestViewType == DigestViewType.TIME) {
            dialog = new TmbTimelineDialog(mActivity);
            if (firstInit) {
                ((TmbTimelineDialog) dialog).setDate(new TmbSearch(getTmbUrl()).getDate());
            }
        }
        if (dialog != null) {
            // The lock and the dismiss listener are set only once a dialog exists, and
            // mShowedDialog lets onDestroyView close it.
            mDigestViewType = digestViewType;
            dialog.setSearchAdv(true);
            dialog.setOnDismissListener(mOnDismissListener);
            dialog.show();
            mShowedDialog = dialog;
        }
    }
}
