/*
 * Shows the home feed as list rows and pages through it. A PagingHelper, created on attach and
 * released on detach, asks the URL provider for the API path of tmbUrl, parses each page with
 * TmbHomeResultPage.Factory and turns it into rows with mItemViewGenerator; its ResultView
 * callbacks then switch the request view and, on the main thread, add the trailing loading row,
 * fill ad and timeline rows and hand the rows to the adapter. Row listeners and whole-row taps
 * forward to HomeClick, and a tap on a week block part opens a search dialog whose choice runs a
 * search when it closes. The list, request view, adapter and ad controller exist only between
 * onCreateView and onDestroyView, so the callbacks that can outlive the view check them for null.
 */
package com.branerex.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.branerex.app.R;
import com.branerex.helper.ad.TmbAdController;
import com.branerex.helper.paging.PagingHelper;
import com.branerex.manager.ABTestManager;
import com.branerex.manager.TmbMainScreenManager;
import com.branerex.manager.click.HomeClick;
import com.branerex.manager.click.TmbObjClick;
import com.branerex.model.TmbCat;
import com.branerex.model.TmbSearch;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbBlock;
import com.branerex.model.obj.TmbCover;
import com.branerex.model.obj.TmbEvent;
import com.branerex.model.obj.TmbLoc;
import com.branerex.model.obj.TmbObj;
import com.branerex.model.result.TmbHomeResultPage;
import com.branerex.model.result.TmbOnePageResult;
import com.branerex.util.AppUtils;
import com.branerex.view.SearchBox;
import com.branerex.view.home.DigestTypeView.DigestViewOnClickListener;
import com.branerex.view.home.DigestTypeView.DigestViewType;
import com.branerex.view.home.TimelineView;
import com.branerex.view.listener.OnDateClickListener;
import com.branerex.view.listener.OnTmbCatClickListener;
import com.branerex.view.listener.OnTmbCoverClickListener;
import com.branerex.view.listener.OnTmbEventClickListener;
import com.branerex.view.listener.TmbObjActionListener;
import com.branerex.view.listener.TmbOnItemClickListener;
import com.branerex.view.listview.TmbListView;
import com.branerex.view.listview.adapter.ItemViewListAdapter;
import com.branerex.view.listview.itemtype.HomeItem;
import com.branerex.view.listview.listitem.ItemView;
import com.branerex.view.listview.listitem.TmbLoadingItem;
import com.branerex.view.listview.listitem.TmbRetryItem;
import com.branerex.view.request.RequestView;
import com.branerex.view.search.TmbCatDialog;
import com.branerex.view.search.TmbLocDialog;
import com.branerex.view.search.TmbPeopleDialog;
import com.branerex.view.search.TmbSearchDialog;
import com.branerex.view.search.TmbTimelineDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Home feed: the blocks of the home API (covers, category buttons, week block, events, sections,
 * buttons, keyword box and ads) shown as list rows, with a week timeline under the week block and
 * further pages loaded through PagingHelper when the trailing loading row comes into view.
 */
public class TmbHomeFragment extends TmbFragment {

    /***********************************************************************************************
     * Factory
     **********************************************************************************************/

    public static TmbHomeFragment fragmentWithTmbUrl(TmbUrl tmbUrl) {
        Bundle args = new Bundle();
        // A null URL is left out, so onAttach falls back to defaultTmbUrl.
        if (tmbUrl != null) {
            args.putSerializable(KEY_TMB_URL, tmbUrl);
        }

        TmbHomeFragment fragment = new TmbHomeFragment();
        // The URL travels in the arguments so that Android restores it with the fragment when it
        // recreates it.
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android recreates fragments through this no-argument constructor, so all setup goes through
     * the arguments.
     */
    public TmbHomeFragment() {
        super();
    }

    @Override
    protected TmbUrl defaultTmbUrl() {
        // Home screen URL, used when the fragment is built without one.
        return new TmbUrl(TmbUrl.Screen.HOME);
    }

    /***********************************************************************************************
     * Fields
     **********************************************************************************************/

    private PagingHelper<TmbHomeResultPage> mPagingHelper;
    /**
     * Switches between loading, retry, the empty message and mListView, its result view.
     */
    private RequestView mRequestView;
    private TmbListView mListView;
    private ItemViewListAdapter mAdapter;
    /**
     * Made for each view; it fills AD rows with banners and shows popup ads, and onDestroyView
     * removes all of its ads.
     */
    private TmbAdController mAdController;

    /**
     * Built on the first generated page and shared by every row.
     */
    private Collection<Object> mListeners;

    /**
     * Non-null while a week block dialog is open or its closing animation runs; taps in between
     * open no second dialog.
     */
    private DigestViewType mDigestViewType;
    /**
     * The open week block dialog, kept so that onDestroyView can close it without running its
     * search.
     */
    private TmbSearchDialog mShowedDialog;

    /***********************************************************************************************
     * Row listeners
     **********************************************************************************************/

    private OnTmbCoverClickListener mOnTmbCoverClickListener = new OnTmbCoverClickListener() {
        @Override
        public void onClick(View view, int position, TmbCover cover) {
            // Each of these listeners only forwards to HomeClick or TmbObjClick; rows get them
            // through mListeners, the set built by the generator.
            HomeClick.cover(cover);
        }
    };

    private OnTmbCatClickListener mOnTmbCatClickListener = new OnTmbCatClickListener() {
        @Override
        public void onClick(TmbCat cat) {
            HomeClick.cat(cat);
        }
    };

    private OnDateClickListener mOnDateClickListener = new OnDateClickListener() {
        @Override
        public void onClick(Date date) {
            HomeClick.date(date);
        }
    };

    private OnTmbEventClickListener mOnTmbEventClickListener = new OnTmbEventClickListener() {
        @Override
        public void onClick(TmbEvent event) {
            HomeClick.event(event);
        }
    };

    private TmbObjActionListener mTmbObjActionListener = new TmbObjActionListener() {
        @Override
        public void onBookmark(TmbObj obj, boolean enabled) {
            // The same "home" tag that the week block dialogs put into their search ref.
            TmbObjClick.bookmark(obj, enabled, "home");
        }
    };

    private SearchBox.OnQueryTextSubmitListener mOnQueryTextSubmitListener = new SearchBox.OnQueryTextSubmitListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            HomeClick.keywordSearch(query);
            // false lets the search box hide the keyboard.
            return false;
        }
    };

    private DigestViewOnClickListener mDigestViewOnClickListener = new DigestViewOnClickListener() {
        @Override
        public void onDigestViewClicked(DigestViewType digestViewType) {
            mLogger.debug("onDigestViewClicked " + digestViewType);
            // Ignored while mDigestViewType is set; showDigestDialog sets it only once a dialog
            // has actually been made, so an unknown type never blocks later taps.
            if (mDigestViewType == null) {
                showDigestDialog(digestViewType);
            }
        }
    };

    /**
     * Shown at the end of the list while more pages exist; being bound asks for the next page.
     */
    private TmbLoadingItem.Listener mLoadingListener = new TmbLoadingItem.Listener() {
        @Override
        public void onLoading() {
            // Null after onDetach, so a row bound after detach loads nothing.
            if (mPagingHelper != null) {
                mPagingHelper.loadNextPage();
            }
        }
    };

    private TmbRetryItem.Listener mRetryListener = new TmbRetryItem.Listener() {
        @Override
        public void onRetry() {
            // Makes the same call as the loading row and the request view's retry button.
            if (mPagingHelper != null) {
                mPagingHelper.loadNextPage();
            }
        }
    };

    /***********************************************************************************************
     * PagingHelper
     **********************************************************************************************/

    private PagingHelper.ResultView mPagingHelperResultView = new PagingHelper.ResultView() {
        @Override
        public void onReloadPageOne() {
            // Called when the helper starts over at page one: the list scrolls back to the top and
            // the old banners go.
            if (mActivity != null) {
                // runOnUiThread runs the task at once on the main thread and posts it otherwise,
                // so these callbacks work from any thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mListView != null) {
                            // The top padding is the toolbar height set in onCreateView, so row 0
                            // ends up just below the toolbar.
                            mListView.setSelectionFromTop(0, mListView.getPaddingTop());
                        }
                    }
                });
            }
            if (mAdController != null) {
                mAdController.removeBannerAds();
            }
        }

        @Override
        public void showLoading() {
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mRequestView != null) {
                            // The spinner replaces whatever the request view showed until
                            // showList, showEmpty or showRetry follows.
                            mRequestView.showLoading();
                        }
                    }
                });
            }
        }

        @Override
        public void showList(List<ItemView.Data> dataSet, LinkedHashMap<ItemView.Data, PagingHelper.Change> dataMap) {
            // A copy, so the trailing loading row stays out of the helper's own list.
            final List<ItemView.Data> myItemViews = new ArrayList<>(dataSet);

            // No loading row after a retry row, so a failed page shows only the retry row.
            if (mPagingHelper != null && mPagingHelper.hasNextPage() && myItemViews.size() > 0) {
                // Example: rows [COVERS, WEEK, TIMELINE] with another page to come become [COVERS,
                // WEEK, TIMELINE, LOADING]; rows ending in RETRY get nothing added.
                ItemView.Data lastItem = myItemViews.get(myItemViews.size() - 1);
                if (lastItem.mViewType != HomeItem.RETRY) {
                    // The loading row has no object of its own; binding it fires mLoadingListener
                    // from the shared set.
                    myItemViews.add(new ItemView.Data(HomeItem.LOADING, null, mListeners));
                }
            }

            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rows with prebuilt views (ads, timeline) get them before the adapter
                        // sees the rows, since ItemViewFactory has no layout for them.
                        List<ItemView.Data> shown = new ArrayList<>();
                        for (ItemView.Data data : myItemViews) {
                            // Without an ad controller, because no view exists, the ad row is left
                            // out of this pass instead of being shown blank.
                            if (data.mViewType == HomeItem.AD) {
                                if (mAdController == null) {
                                    continue;
                                }
                                // The banner is requested for the row before the adapter gets it,
                                // so the row already carries its view.
                                mAdController.requestBannerToItemView(data, 0,
                                        getResources().getDimensionPixelSize(R.dimen.xs));
                            } else if (data.mViewType == HomeItem.TIMELINE && data.mView == null) {
                                if (mActivity == null) {
                                    continue;
                                }
                                data.mView = newTimelineView(data);
                            }
                            shown.add(data);
                        }

                        if (mRequestView != null) {
                            // The list is switched in before its rows are set.
                            mRequestView.showResult();
                        }
                        if (mAdapter != null) {
                            // The adapter's rows are replaced by this list as a whole.
                            mAdapter.setDataSet(shown);
                        }
                    }
                });
            }
        }

        @Override
        public void showEmpty() {
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mRequestView != null && mActivity != null) {
                            // The request view shows the msg_rec_empty text in place of the list.
                            mRequestView.showMessage(mActivity.getString(R.string.msg_rec_empty));
                        }
                    }
                });
            }
        }

        @Override
        public void showRetry(final String message) {
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mRequestView != null) {
                            // The message from the helper is shown with the retry button, which
                            // was wired to loadNextPage in onCreateView.
                            mRequestView.showRetry(message);
                        }
                    }
                });
            }
        }
    };

    private PagingHelper.UrlProvider mPagingHelperUrlProvider = new PagingHelper.UrlProvider() {
        @Override
        public void onLoadPage(int page) {
            onPagingHelperLoadPage(page);
        }

        @Override
        public String getUrlPath() {
            // The path and query of the current tmbUrl, from which the helper requests its pages.
            if (tmbUrl != null) {
                return tmbUrl.getApiPathWithQuery();
            }
            return null;
        }
    };

    /**
     * One row per block in server order. On page one the covers under the home_cover A/B test are
     * left out for group B, and the week timeline follows the week block (or leads the page when
     * it has none). A failed page becomes one retry row.
     */
    private ItemView.Generator<TmbHomeResultPage> mItemViewGenerator = new ItemView.Generator<TmbHomeResultPage>() {
        @Override
        public List<ItemView.Data> generate(TmbHomeResultPage resultPage) {
            List<ItemView.Data> list = new ArrayList<>();
            // Filled once, on the first page generated, and reused by every later row; the loading
            // row that showList adds relies on it existing by then.
            if (mListeners == null) {
                mListeners = new ArrayList<>();
                mListeners.add(mOnTmbCoverClickListener);
                mListeners.add(mOnTmbCatClickListener);
                mListeners.add(mOnDateClickListener);
                mListeners.add(mOnTmbEventClickListener);
                mListeners.add(mTmbObjActionListener);
                mListeners.add(mOnQueryTextSubmitListener);
                mListeners.add(mDigestViewOnClickListener);
                mListeners.add(mLoadingListener);
                mListeners.add(mRetryListener);
            }

            // Any status other than OK turns the whole page into a single retry row, after which
            // showList adds no loading row.
            if (resultPage.mStatus != TmbOnePageResult.Status.OK) {
                list.add(new ItemView.Data(HomeItem.RETRY, null, mListeners));
                return list;
            }

            // Page numbers 0 and 1 both count as the first page.
            final boolean pageOne = resultPage.mPageNumber <= 1;
            // True only on page one for users who are not in group A of the HOME_COVER test.
            final boolean hideTestedCovers = pageOne && !ABTestManager.isA(ABTestManager.HOME_COVER);
            int timelinePos = -1;

            List<TmbBlock> blocks = resultPage.mObjects;
            for (int i = 0; i < blocks.size(); i++) {
                TmbBlock block = blocks.get(i);
                // Blocks that are null or have no type are skipped, but they still count toward i.
                if (block == null || block.mType == null) {
                    continue;
                }
                switch (block.mType) {
                    case AD:
                        // AD blocks without an ad, like EVENT blocks without an event, give no
                        // row.
                        if (block.mAd != null) {
                            list.add(new ItemView.Data(HomeItem.AD, block.mAd, mListeners));
                        }
                        break;
                    case BUTTON:
                        list.add(new ItemView.Data(HomeItem.BUTTON, block, mListeners));
                        break;
                    case CATS:
                        list.add(new ItemView.Data(HomeItem.CATS, block.mCats, mListeners));
                        break;
                    case COVERS:
                        // When hideTestedCovers is set, only the COVERS block at
                        // DONT_TEST_COVERS_INDEX stays; the index counts positions in the server's
                        // block list, not rows.
                        if (hideTestedCovers && i != ABTestManager.DONT_TEST_COVERS_INDEX) {
                            break;
                        }
                        list.add(new ItemView.Data(HomeItem.COVERS, block.getCovers(), mListeners));
                        break;
                    case EVENT:
                        if (block.mEvent != null) {
                            list.add(new ItemView.Data(HomeItem.EVENT, block.mEvent, mListeners));
                        }
                        break;
                    case WEEK:
                        list.add(new ItemView.Data(HomeItem.WEEK, block, mListeners));
                        // Only the first WEEK block on page one sets the position, which is the
                        // list size after its row is added. Example: rows [COVERS, CATS, WEEK]
                        // give timelinePos 3, so the timeline becomes row 3, right after WEEK.
                        if (pageOne && timelinePos == -1) {
                            timelinePos = list.size();
                        }
                        break;
                    case SECTION:
                        // A SECTION row carries only the block's text.
                        list.add(new ItemView.Data(HomeItem.SECTION, block.mText, mListeners));
                        break;
                    case KEYWORD:
                        // The box starts empty; what the user types is kept in the row's state.
                        list.add(new ItemView.Data(HomeItem.KEYWORD, "", mListeners));
                        break;
                    default:
                        break;
                }
            }

            // A page one without rows stays empty, so the empty message shows.
            if (pageOne && !list.isEmpty()) {
                if (timelinePos == -1) {
                    // Without a WEEK block the timeline leads the page, e.g. [CATS, SECTION]
                    // becomes [TIMELINE, CATS, SECTION].
                    timelinePos = 0;
                }
                // The timeline is inserted after the loop so that the WEEK position is counted
                // without it; later pages get no timeline.
                list.add(timelinePos, new ItemView.Data(HomeItem.TIMELINE, null, mListeners));
            }
            return list;
        }
    };

    /***********************************************************************************************
     * Life cycle
     **********************************************************************************************/

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Lives from attach to detach, so loaded pages survive the view being rebuilt.
        mPagingHelper = new PagingHelper<>(mPagingHelperResultView,
                mPagingHelperUrlProvider,
                new TmbHomeResultPage.Factory(),
                mItemViewGenerator);
        // The helper holds the activity for the whole attach period; onDetach releases it and
        // nulls the field, so later row callbacks load nothing.
        mPagingHelper.onAttach(mActivity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mPagingHelper != null) {
            mPagingHelper.onDetach();
            mPagingHelper = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No view is built while the back stack is being reset or without an activity; the view
        // fields then stay null, and the code that uses them checks for that.
        if (isResettingBackStack() || mActivity == null) {
            return null;
        }

        // A new controller for each view, since onDestroyView removes all its ads and drops it.
        mAdController = new TmbAdController(mActivity, this);

        if (mPagingHelper != null) {
            // Paired with mPagingHelper.onDestroyView in onDestroyView.
            mPagingHelper.onCreateView();
        }

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.tmb_frag_home, container, false);
        mRequestView = (RequestView) view.findViewById(R.id.home_requestView);
        mListView = (TmbListView) view.findViewById(R.id.home_listview);

        if (mRequestView != null) {
            // The request view shows or hides mListView as its result.
            mRequestView.setResultView(mListView);
            mRequestView.setOnRetryListener(new RequestView.OnRetryListener() {
                @Override
                public void onRetry() {
                    if (mPagingHelper != null) {
                        mPagingHelper.loadNextPage();
                    }
                }
            });
        }

        if (mListView != null) {
            // The toolbar overlays the content, so the first row starts below it.
            mListView.setPadding(0, AppUtils.getActionBarSize(mActivity), 0, 0);
            // Rows still draw inside the padding, so they scroll up under the toolbar instead of
            // being cut off at its edge.
            mListView.setClipToPadding(false);

            // HomeItem.values() gives the adapter every row type that the generator and showList
            // can produce.
            mAdapter = new ItemViewListAdapter(mActivity, HomeItem.values());
            mAdapter.setTmbOnItemClickListener(new TmbOnItemClickListener<ItemView.Data>() {
                @Override
                public void onItemClick(View view, int position, ItemView.Data data) {
                    // Only BUTTON, EVENT and WEEK rows act on a whole-row tap; the other row types
                    // do nothing here.
                    switch ((HomeItem) data.mViewType) {
                        case BUTTON:
                            HomeClick.blockButton((TmbBlock) data.mObject);
                            break;
                        case EVENT:
                            HomeClick.event((TmbEvent) data.mObject);
                            break;
                        case WEEK: {
                            // A WEEK row carries its TmbBlock, and tapping the row opens the
                            // block's event only when it has one.
                            TmbBlock block = (TmbBlock) data.mObject;
                            if (block.mEvent != null) {
                                HomeClick.event(block.mEvent);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            });
            mListView.setAdapter(mAdapter);
        }

        // Added after the list so that it lies over it, which the list's top padding makes room
        // for.
        inflater.inflate(R.layout.tmb_toolbar, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mShowedDialog != null) {
            // The listener is removed first, so closing the dialog here runs no search and posts
            // no delayed reset.
            mShowedDialog.setOnDismissListener(null);
            mShowedDialog.dismiss();
            mShowedDialog = null;
        }
        // Reset directly, since the removed listener will not clear it; a rebuilt view then
        // accepts week block taps again.
        mDigestViewType = null;

        // Timeline rows keep their view in the row data; it belongs to the destroyed list.
        if (mPagingHelper != null) {
            for (ItemView.Data data : mPagingHelper.getAllItemViewList()) {
                if (data.mViewType == HomeItem.TIMELINE) {
                    // The next showList builds a new timeline against the new list, because it
                    // inflates one only when mView is null.
                    data.mView = null;
                }
            }
            mPagingHelper.onDestroyView();
        }

        mRequestView = null;
        if (mListView != null) {
            // The old row views are taken out of the list before it is dropped.
            mListView.removeAllViewsInLayout();
            mListView = null;
        }
        mAdapter = null;

        if (mAdController != null) {
            // Every banner and popup ad of this view goes with it, and a new controller comes with
            // the next view.
            mAdController.removeAllAds();
            mAdController = null;
        }
    }

    @Override
    public void onStart() {
        if (mPagingHelper != null) {
            mPagingHelper.onStart();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mAdController != null) {
            // The popup ad is removed whenever the screen stops; requestPopup can ask for another
            // one later.
            mAdController.removePopupAd();
        }
        if (mPagingHelper != null) {
            mPagingHelper.onStop();
        }
    }

    @Override
    public void requestPopup() {
        super.requestPopup();
        if (mAdController != null) {
            // Forwarded only while a view, and so an ad controller, exists.
            mAdController.requestPopup();
        }
    }

    @Override
    public void refreshBanner() {
        super.refreshBanner();
        if (mAdController != null) {
            // Same as requestPopup: nothing happens without a view.
            mAdController.refreshBanners();
        }
    }

    /***********************************************************************************************
     * Menu
     **********************************************************************************************/

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The tix_workshop A/B test: group A is offered the ticket shop, group B the workshops.
        MenuItem item = menu.findItem(R.id.action_ticketing);
        if (item != null) {
            item.setTitle(ABTestManager.isA(ABTestManager.TIX_WORKSHOP) ? R.string.menu_sale : R.string.cat_wo);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.action_search) {
            HomeClick.search();
            return true;
        } else if (itemId == R.id.action_nearby) {
            HomeClick.nearby();
            return true;
        } else if (itemId == R.id.action_ticketing) {
            // Checks the same TIX_WORKSHOP group as the title set in onPrepareOptionsMenu, so the
            // action always matches the label.
            if (ABTestManager.isA(ABTestManager.TIX_WORKSHOP)) {
                HomeClick.ticketing();
            } else {
                HomeClick.workshop();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /***********************************************************************************************
     * Week block dialogs
     **********************************************************************************************/

    /**
     * The dialogs only collect a choice here; the search runs when the dialog closes.
     */
    private void showDigestDialog(DigestViewType digestViewType) {
        if (mActivity == null) {
            return;
        }
        TmbSearchDialog dialog = null;
        switch (digestViewType) {
            case CAT:
                dialog = new TmbCatDialog(mActivity, true);
                break;
            case PPL:
                dialog = new TmbPeopleDialog(mActivity, true);
                break;
            case LOC:
                dialog = new TmbLocDialog(mActivity, true);
                break;
            case TIME:
                // TIME opens the day picker, which gives a date on closing.
                dialog = new TmbTimelineDialog(mActivity);
                break;
            // Any other type makes no dialog and leaves mDigestViewType null, so the next tap is
            // not blocked.
            default:
                break;
        }
        if (dialog != null) {
            // Set only once a dialog exists; onDismiss releases it after the closing animation.
            mDigestViewType = digestViewType;
            dialog.setSearchAdv(true);
            dialog.setOnDismissListener(mOnDismissListener);
            dialog.show();
            // Kept so that onDestroyView can close it quietly.
            mShowedDialog = dialog;
        }
    }

    private DialogInterface.OnDismissListener mOnDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            // Without an activity the dismissal does nothing at all; onDestroyView clears
            // mDigestViewType when the view goes.
            if (mActivity == null) {
                return;
            }
            // Cleared before the choice is read, so a later onDestroyView does not dismiss it a
            // second time.
            mShowedDialog = null;

            // Released after the closing animation, so a tap meanwhile opens no second dialog.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDigestViewType = null;
                }
            }, mActivity.getResources().getInteger(R.integer.search_dialog_anim_dur));

            // A dialog closed without a choice runs no search.
            TmbSearch search = new TmbSearch();
            if (dialogInterface instanceof TmbCatDialog) {
                TmbCat cat = ((TmbCatDialog) dialogInterface).getCategory();
                if (cat == null) {
                    return;
                }
                search.setCategory(cat);
            } else if (dialogInterface instanceof TmbPeopleDialog) {
                TmbCat people = ((TmbPeopleDialog) dialogInterface).getPeople();
                if (people == null) {
                    return;
                }
                search.setPeople(people);
            } else if (dialogInterface instanceof TmbLocDialog) {
                TmbLocDialog dialog = (TmbLocDialog) dialogInterface;
                TmbLoc loc = dialog.getTmbLoc();
                if (loc == null) {
                    return;
                }
                // NEARBY searches around the dialog's GPS fix instead of naming a place.
                if (loc == TmbLoc.NEARBY) {
                    search.setNearby(dialog.getGps());
                } else {
                    search.setLoc(loc);
                }
            } else if (dialogInterface instanceof TmbTimelineDialog) {
                Date date = ((TmbTimelineDialog) dialogInterface).getDate();
                if (date == null) {
                    return;
                }
                search.setDate(date);
            }

            // Checked after filling, so a search that TmbSearch judges not ready is not opened.
            if (!search.isOkForSearch()) {
                return;
            }
            // The ref tags the search with the home screen before the results screen opens.
            search.getQueryMap().put(TmbSearch.PARA_REF, "home");
            // The results open with the digest panel, where the other filters can be added.
            TmbMainScreenManager.handleTmbSearch(search, false, true);
        }
    };

    /***********************************************************************************************
     * Timeline row
     **********************************************************************************************/

    private View newTimelineView(ItemView.Data data) {
        // Inflated with mListView as layout parent but not attached to it, so the list's layout
        // params apply and the adapter places the view itself.
        TimelineView timelineView = (TimelineView) LayoutInflater.from(mActivity)
                .inflate(R.layout.tmb_home_timeline, mListView, false);
        // The row's data is bound once, here, when the view is built; the second argument is null.
        timelineView.bindData(data, null);
        return timelineView;
    }
}
