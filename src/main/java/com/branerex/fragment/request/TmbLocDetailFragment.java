/*
 * Builds the detail screen for one location, turning a loaded TmbLocDetailResult into an ordered
 * list of typed rows and sending row, listener and menu clicks to LocDetailClick. The base
 * TmbOnePageFragment loads the result through mOnePageHelper and passes it to itemViewsFromResult.
 * The list it returns goes through showList, which attaches banner ads before the adapter shows
 * it. getLoc reads the location back from the helper's stored result, so click handlers and the
 * share menu item work only once a result exists. An ad controller is created with the view and
 * released with it; it serves popups, banner refreshes and AD rows.
 */
package com.branerex.fragment.request;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.branerex.activity.BaseActivity;
import com.branerex.app.R;
import com.branerex.helper.ad.TmbAdController;
import com.branerex.manager.click.LocDetailClick;
import com.branerex.manager.click.TmbObjClick;
import com.branerex.model.TmbCat;
import com.branerex.model.TmbPeriod;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbAdUnit;
import com.branerex.model.obj.TmbBlock;
import com.branerex.model.obj.TmbBlog;
import com.branerex.model.obj.TmbEvent;
import com.branerex.model.obj.TmbLoc;
import com.branerex.model.obj.TmbObj;
import com.branerex.model.obj.TmbTitle;
import com.branerex.model.result.TmbLocDetailResult;
import com.branerex.model.result.TmbOnePageResult;
import com.branerex.model.util.GPS;
import com.branerex.view.TmbListItemWebView;
import com.branerex.view.listener.OnTmbCatClickListener;
import com.branerex.view.listener.OnTmbEventDetailCoverClickListener;
import com.branerex.view.listener.OnTmbLocClickListener;
import com.branerex.view.listener.OnTmbReportClickListener;
import com.branerex.view.listener.TmbObjActionListener;
import com.branerex.view.listener.TmbOnItemClickListener;
import com.branerex.view.listview.adapter.ItemViewListAdapter;
import com.branerex.view.listview.itemtype.LocDetailItem;
import com.branerex.view.listview.listitem.ItemView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

public class TmbLocDetailFragment extends TmbOnePageFragment<TmbLocDetailResult> {
    public static final String KEY_EID = "eid";
    public static final String KEY_PARA = "para";
    public static final String KEY_GPS = "gps";

    /**
     * This subclass's own controller, separate from the base class field of the same name; it
     * exists only between onCreateView and onDestroyView, and every use checks it for null.
     */
    private TmbAdController mAdController;
    /**
     * Built once, on the first call to itemViewsFromResult, and the same collection is handed to
     * every row, so each row view receives all five listeners below.
     */
    private Collection<Object> mListeners;
    /**
     * Forwards bookmark, like, dislike, comment and share actions from a row straight to
     * LocDetailClick, with no local state change.
     */
    private TmbObjActionListener mTmbObjActionListener = new TmbObjActionListener() {
        @Override
        public void onBookmark(TmbObj tmbObj, boolean bookmarked) {
            LocDetailClick.bookmark(tmbObj, bookmarked);
        }

        @Override
        public void onLike(TmbObj tmbObj, boolean liked) {
            LocDetailClick.like(tmbObj, liked);
        }

        @Override
        public void onDislike(TmbObj tmbObj, boolean disliked) {
            LocDetailClick.dislike(tmbObj, disliked);
        }

        @Override
        public void onComment(TmbObj tmbObj) {
            LocDetailClick.comment(tmbObj);
        }

        @Override
        public void onShare(TmbObj tmbObj) {
            LocDetailClick.share(tmbObj);
        }
    };
    /**
     * Passes the screen's own location, which may be null before a result loads, along with the
     * tapped one.
     */
    private OnTmbLocClickListener mOnTmbLocClickListener = new OnTmbLocClickListener() {
        @Override
        public void onClick(TmbLoc tmbLoc) {
            LocDetailClick.locMap(getLoc(),tmbLoc);
        }
    };
    private OnTmbCatClickListener mOnTmbCatClickListener = new OnTmbCatClickListener() {
        @Override
        public void onClick(TmbCat tmbCat) {
            LocDetailClick.cat(getLoc(),tmbCat);
        }
    };
    /**
     * Only blog and location covers lead anywhere; any other TmbObj type is ignored.
     */
    private OnTmbEventDetailCoverClickListener mOnTmbEventDetailCoverClickListener = new
            OnTmbEventDetailCoverClickListener() {
                @Override
                public void onClick(View v, int index, TmbObj tmbObj) {
                    if (tmbObj instanceof TmbBlog) {
                        LocDetailClick.blog((TmbBlog) tmbObj);
                    } else if (tmbObj instanceof TmbLoc) {
                        LocDetailClick.loc((TmbLoc) tmbObj);
                    }
                }
            };
    /**
     * A null location is dropped here rather than passed on to report.
     */
    private OnTmbReportClickListener mOnTmbReportClickListener = new OnTmbReportClickListener() {
        @Override
        public void onClick(TmbLoc tmbLoc) {
            if (null != tmbLoc) {
                LocDetailClick.report(tmbLoc);
            }
        }
    };

    //* factory
    public static TmbLocDetailFragment fragmentWithLoc(TmbLoc loc) {
        // The query keeps insertion order, so the "lid" key stays first in the built URL.
        LinkedHashMap<String, String> urlQuery = new LinkedHashMap<>();
        urlQuery.put("lid", loc.oid);

        TmbUrl tmbUrl = new TmbUrl(TmbUrl.Screen.LOC, urlQuery);
        TmbUrl.replaceQueryRef(tmbUrl, loc);

        // Falls back to GPS.NotFound unless the first period of the location's event has its own
        // location. For example, an event with two periods whose first has a location takes that
        // location's gps; an event with no periods keeps NotFound.
        GPS gps = GPS.NotFound;
        if (loc.tmbEvent != null && loc.tmbEvent.prs.size() > 0) {
            TmbPeriod latestPeriod = loc.tmbEvent.prs.get(0);
            if (latestPeriod.loc != null) {
                gps = latestPeriod.loc.gps();
            }
        }

        // An empty title is passed; the fragment relies on the URL, not the title, to load its
        // content.
        return fragmentWithTmbUrlAndTitle(tmbUrl, "", gps);
    }

    public static TmbLocDetailFragment fragmentWithTmbUrlAndTitle(TmbUrl tmbUrl, String title,
                                                                  GPS gps) {
        Bundle args = new Bundle();
        // Arguments are stored as Serializable under "tmb_url", "title" and KEY_GPS, so the URL
        // and GPS types must stay serializable.
        args.putSerializable("tmb_url", tmbUrl);
        args.putSerializable("title", title);
        args.putSerializable(KEY_GPS, gps);

        TmbLocDetailFragment fragment = new TmbLocDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected TmbUrl defaultTmbUrl() {
        // Used when no URL argument is supplied; it carries no location id, so it has no query.
        return new TmbUrl(TmbUrl.Screen.LOC);
    }

    //* getter/setter
    private TmbLoc getLoc() {
        // Returns null until the helper exists and has a result, which happens before load and
        // after detach, so every caller must handle null.
        if (mOnePageHelper == null) {
            return null;
        }
        TmbLocDetailResult result = mOnePageHelper.getResult();
        if (result == null) {
            return null;
        }
        return result.mLoc;
    }

    //* override
    @Override
    public void requestPopup() {
        super.requestPopup();

        // Calls super first so the base class handles its own popup before this controller's popup
        // is requested.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        // The controller is made only when the base view built successfully; the base returns null
        // early when the back stack is resetting or no activity is attached, and then no ads are
        // set up.
        if (mActivity != null && mRequestView != null && mListView != null) {
            mAdController = new TmbAdController(mActivity, this);
        }

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes ads and drops the controller so no ad views outlive the destroyed list.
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

        // Only the popup is removed on stop; banners stay until the view is destroyed.
        if (mAdController != null) {
            mAdController.removePopupAd();
        }
    }

    @Override
    protected ItemViewListAdapter onCreateAndSetupAdapter() {
        // The adapter knows every LocDetailItem view type, so each row type produced below must be
        // one of its values.
        ItemViewListAdapter itemViewListAdapter = new ItemViewListAdapter(mActivity,
                LocDetailItem.values());
        // override item click
        itemViewListAdapter.setTmbOnItemClickListener(new TmbOnItemClickListener<ItemView.Data>() {
            @Override
            public void onItemClick(View view, int index, ItemView.Data data) {

                TmbLoc loc = getLoc();
                // Clicks are ignored until a location has loaded and while no activity is
                // attached.
                if (mActivity == null || loc == null) {
                    return;
                }
                // Each case casts data.mObject to the type itemViewsFromResult stored for that
                // row. The three button cases expect a TmbBlock built from the digest, while
                // CONTACT and EVENT expect a TmbObj.
                switch ((LocDetailItem) data.mViewType) {
                    case BANNER:
                        LocDetailClick.locBanner(loc);
                        break;
                    case CONTACT:
                        LocDetailClick.contact((TmbObj) data.mObject);
                        break;
                    case ORGANIZER:
                        LocDetailClick.viewUserDetail(loc);
                        break;
                    case EVENT:
                        LocDetailClick.event((TmbObj) data.mObject);
                        break;
                    case BUTTON:
                        // The block carries the whole digest, so the handler receives the full
                        // nearby data and not just the single row.
                        LocDetailClick.digestEvents(((TmbBlock) data.mObject).mDigest);
                        break;
                    case LOCS_BUTTON:
                        LocDetailClick.digestLocs(((TmbBlock) data.mObject).mDigest);
                        break;
                    case LOCS_RESTA_BUTTON:
                        LocDetailClick.digestLocsResta(((TmbBlock) data.mObject).mDigest);
                        break;
                    case BLOG_BUTTON:
                        LocDetailClick.relatedBlog();
                        break;
                    default:
                        break;
                }
            }
        });
        return itemViewListAdapter;
    }

    @Override
    protected TmbOnePageResult.Factory<TmbLocDetailResult> onCreateOnePageResultFactory() {
        return new TmbLocDetailResult.Factory();
    }

    @Override
    public void showList(List<ItemView.Data> itemViews) {
        // banner update
        if (mAdController != null) {
            // Banner requests run before the base posts the list, so every AD row already has its
            // request when the adapter binds it.
            for (ItemView.Data itemView : itemViews) {
                if (itemView.mViewType == LocDetailItem.AD) {
                    // The divider height is used as the margin around each banner.
                    int bannerMargin = getResources().getDimensionPixelSize(R.dimen.listView_divider_height);
                    mAdController.requestBannerToItemView(itemView, bannerMargin);
                }
            }
        }

        // The base posts the rows to the UI thread and shows the result view.
        super.showList(itemViews);

        // update menu item
        BaseActivity.runOnUiThreadStatic(new Runnable() {
            @Override
            public void run() {
                // Runs after the data is set so the share item appears once getLoc has a result.
                updateMenuItem();
            }
        });
    }

    @Override
    public List<ItemView.Data> itemViewsFromResult(TmbLocDetailResult result) {
        List<ItemView.Data> itemViewDatas = new ArrayList<>();

        // Lazy setup here, rather than in a constructor, still gives one shared instance list
        // across reloads.
        if (mListeners == null) {
            mListeners = new ArrayList<>();
            mListeners.add(mTmbObjActionListener);
            mListeners.add(mOnTmbLocClickListener);
            mListeners.add(mOnTmbCatClickListener);
            mListeners.add(mOnTmbEventDetailCoverClickListener);
            mListeners.add(mOnTmbReportClickListener);
        }

        TmbLoc tmbLoc = result.mLoc;
        // With no activity or location the list is empty, not null, and even the footer is
        // skipped.
        if (mActivity == null || tmbLoc == null) {
            return itemViewDatas;
        }

        // The banner and action bar rows are always present; each later row appears only if its
        // data exists.
        itemViewDatas.add(new ItemView.Data(LocDetailItem.BANNER, tmbLoc, mListeners));

        itemViewDatas.add(new ItemView.Data(LocDetailItem.ACTIONBAR, tmbLoc, mListeners));

        // Only the event's period list is checked; the row still receives the whole location.
        if (tmbLoc.tmbEvent != null && tmbLoc.tmbEvent.prs.size() > 0) {
            itemViewDatas.add(new ItemView.Data(LocDetailItem.PERIOD, tmbLoc, mListeners));
        }

        // addr, utid, uname, utube and html_detail are read without null checks, so they must be
        // non-null strings.
        if (tmbLoc.addr.length() > 0) {
            itemViewDatas.add(new ItemView.Data(LocDetailItem.ADDR, tmbLoc, mListeners));
        }

        // The organizer row needs both a user id and a user name.
        if (tmbLoc.utid.length() > 0 && tmbLoc.uname.length() > 0) {
            itemViewDatas.add(new ItemView.Data(LocDetailItem.ORGANIZER, tmbLoc, mListeners));
        }

        // Banner 1
        TmbAdUnit bannerAd0 = result.getAd(0);
        // Ad slot 0 sits after the organizer row and slot 1 after the HTML detail; a missing slot
        // simply leaves its row out.
        if (bannerAd0 != null) {
            itemViewDatas.add(new ItemView.Data(LocDetailItem.AD, bannerAd0, mListeners));
        }

        if (!TmbObjClick.isContactEmpty(tmbLoc)) {
            itemViewDatas.add(new ItemView.Data(LocDetailItem.CONTACT, tmbLoc, mListeners));
        }

        if (tmbLoc.utube.length() > 0) {
            itemViewDatas.add(new ItemView.Data(LocDetailItem.YOUTUBE, tmbLoc, mListeners));
        }

        // report
        itemViewDatas.add(new ItemView.Data(LocDetailItem.REPORT, tmbLoc, mListeners));

        // view: html detail
        // load webview later, need loc
        if (tmbLoc.html_detail.trim().length() > 0) {

            // The container is inflated with no parent, so it has no layout params until the list
            // attaches it.
            final ViewGroup viewGroup = (ViewGroup) ((LayoutInflater) mActivity.getSystemService
                    (Context
                            .LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tmb_detail_item, null);

            // The web view is inflated and loaded in a posted task, so the DETAIL row is added at
            // once and shows empty until that task runs.
            BaseActivity.post(new Runnable() {
                @Override
                public void run() {
                    View.inflate(viewGroup.getContext(), R.layout.tmb_listitem_webview,
                            viewGroup);
                    TmbListItemWebView webView = (TmbListItemWebView)
                            viewGroup.findViewById(R.id.listitem_webView);
                    webView.loadTmbObj(tmbLoc);
                }
            });
            // This row carries a ready-made view rather than a model object, so it uses the
            // two-argument Data constructor and no listeners.
            itemViewDatas.add(new ItemView.Data(LocDetailItem.DETAIL, viewGroup));
        }

        // Banner 2
        TmbAdUnit bannerAd1 = result.getAd(1);
        if (bannerAd1 != null) {
            itemViewDatas.add(new ItemView.Data(LocDetailItem.AD, bannerAd1, mListeners));
        }

        // view: TmbEvents nearby
        if (result.mTmbDigest != null && result.mTmbDigest.getTmbEvents().size() > 0) {
            // title
            TmbTitle title = new TmbTitle();
            // Each nearby section follows the same pattern: a title row, the items, then a "more"
            // button whose text fills the section title into the p_more format.
            title.title = getString(R.string.title_nearby_ev);
            itemViewDatas.add(new ItemView.Data(LocDetailItem.TITLE, title, mListeners));

            // TmbEvents
            for (TmbEvent tmbEvent : result.mTmbDigest.getTmbEvents()) {
                itemViewDatas.add(new ItemView.Data(LocDetailItem.EVENT, tmbEvent, mListeners));
            }

            // button
            String moreButtonText = String.format(mActivity.getString(R.string.p_more),
                    mActivity.getString(R.string.title_nearby_ev));
            // The block keeps the digest so the BUTTON click can open the full nearby event list.
            TmbBlock tmbBlock = TmbBlock.blockWithDigest(result.mTmbDigest);
            tmbBlock.mText = moreButtonText;
            itemViewDatas.add(new ItemView.Data(LocDetailItem.BUTTON, tmbBlock, mListeners));
        }

        // view: TmbLocs nearby
        if (result.mTmbDigest != null && result.mTmbDigest.getTmbLocs().size() > 0) {
            // title
            TmbTitle title = new TmbTitle();
            title.title = getString(R.string.title_nearby_loc);
            itemViewDatas.add(new ItemView.Data(LocDetailItem.TITLE, title, mListeners));

            // Nearby locations are passed as one row holding the whole list, unlike events, which
            // get one row each.
            itemViewDatas.add(new ItemView.Data(LocDetailItem.LOC, result.mTmbDigest.getTmbLocs(),
                    mListeners));
            // button
            String moreButtonText = String.format(mActivity.getString(R.string.p_more),
                    mActivity.getString(R.string.title_nearby_loc));
            TmbBlock tmbBlock = TmbBlock.blockWithDigest(result.mTmbDigest);
            tmbBlock.mText = moreButtonText;
            itemViewDatas.add(new ItemView.Data(LocDetailItem.LOCS_BUTTON, tmbBlock, mListeners));
        }

        // view: TmbLocsResta nearby
        if (result.mTmbDigest != null && result.mTmbDigest.getTmbLocsResta().size() > 0) {
            // title
            TmbTitle title = new TmbTitle();
            title.title = getString(R.string.title_nearby_loc_resta);
            itemViewDatas.add(new ItemView.Data(LocDetailItem.TITLE, title, mListeners));

            // Restaurant locations use their own row and button types, so their clicks go to
            // digestLocsResta.
            itemViewDatas.add(new ItemView.Data(LocDetailItem.LOC_RESTA,
                    result.mTmbDigest.getTmbLocsResta(), mListeners));
            // button
            String moreButtonText = String.format(mActivity.getString(R.string.p_more),
                    mActivity.getString(R.string.title_nearby_loc_resta));
            TmbBlock tmbBlock = TmbBlock.blockWithDigest(result.mTmbDigest);
            tmbBlock.mText = moreButtonText;
            itemViewDatas.add(new ItemView.Data(LocDetailItem.LOCS_RESTA_BUTTON, tmbBlock,
                    mListeners));
        }

        // view: blog title, blog, blog button
        if (result.getTmbBlogs().size() > 0) {
            // Blogs also form a single row; the button row carries only a text string, so its
            // click calls relatedBlog without data.
            TmbTitle blogTitle = new TmbTitle();
            blogTitle.title = mActivity.getString(R.string.blog_s);
            itemViewDatas.add(new ItemView.Data(LocDetailItem.TITLE, blogTitle, mListeners));

            itemViewDatas.add(new ItemView.Data(LocDetailItem.BLOG, result.getTmbBlogs(),
                    mListeners));

            // Worked case: for a location with an event period, an address, ad slot 0 and two
            // blogs, the rows run BANNER, ACTIONBAR, PERIOD, ADDR, AD, REPORT, TITLE, BLOG,
            // BLOG_BUTTON, FOOTER.
            String blogBtnText = String.format(mActivity.getString(R.string
                            .p_more),
                    mActivity.getString(R.string.blog_s));
            itemViewDatas.add(new ItemView.Data(LocDetailItem.BLOG_BUTTON, blogBtnText,
                    mListeners));
        }

        // footer
        itemViewDatas.add(new ItemView.Data(LocDetailItem.FOOTER, null, mListeners));

        // The footer row is always last whenever a location is present.
        return itemViewDatas;
    }

    //* menu
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Re-checks share visibility each time the menu is prepared, alongside the update that
        // follows showList.
        super.onPrepareOptionsMenu(menu);
        updateMenuItem();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share passes getLoc, which is null before a result loads; the item is hidden then by
        // updateMenuItem.
        if (item.getItemId() == R.id.action_share) {
            LocDetailClick.share(getLoc());
        }
        // Returns true for every item, including ones other than share.
        return true;
    }

    //* private
    private void updateMenuItem() {
        TmbLoc loc = getLoc();

        if (mToolbar != null) {
            // Share is shown only while a loaded location exists.
            boolean available = (loc != null);
            mToolbar.setMenuItemVisible(R.id.action_share, available);
        }
    }
}
