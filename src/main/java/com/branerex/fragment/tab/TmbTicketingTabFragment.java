/*
 * Shows ticketing search results in two pages, ongoing and upcoming sales, and lets the user
 * narrow them with a keyword filter in the toolbar. On attach, the query "q" sets the starting
 * keyword and the query "m" picks the starting page. The pager builds each page from a copy of the
 * adapter URL with "m" set for its position. The first result page that carries a keyword map
 * stores it; that reveals the filter item and can replace the toolbar title. Picking a keyword in
 * the filter dialog updates the title and tells the visible result page to reload.
 */
package com.branerex.fragment.tab;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import com.branerex.app.R;
import com.branerex.fragment.TmbFragment;
import com.branerex.fragment.result.TmbInnerResultFragment;
import com.branerex.fragment.result.TmbTicketingInnerResultFragment;
import com.branerex.model.TmbUrl;
import com.branerex.model.result.TmbResultPage;
import com.branerex.model.result.TmbResultResultPage;
import com.branerex.util.ObjectUtils;
import com.branerex.util.TmbLogger;
import com.branerex.view.ListAlertView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TmbTicketingTabFragment extends TmbTabFragment {

    private final static TmbLogger logger = TmbLogger.getInstance(TmbTicketingTabFragment.class.getSimpleName());

    /**
     * The order of the values sets the page order: createPagerAdapter adds titles in this order,
     * and getItem and onAttach expect ONGOING at index 0 and UPCOMING at index 1.
     */
    public enum Tab {
        ONGOING(R.string.opt_sale_ongoing),
        UPCOMING(R.string.opt_sale_upcoming);

        private int nameResId;

        private Tab(int nameResId) {
            this.nameResId = nameResId;
        }

        public String name(Context context) {
            return context.getResources().getString(nameResId);
        }
    }

    private static final int DEFAULT_INDEX = 0;
    /**
     * The value of the "m" query that selects the upcoming page; any other value, or none, selects
     * page 0.
     */
    private static final String UPCOMING = "u";

    /**
     * Maps keyword keys to display titles, taken once from a result page; it stays null until
     * then, which hides the filter item.
     */
    private Map<String, String> mKeywordMap;
    private String mKeyword;

    public static TmbTicketingTabFragment fragmentWithTmbUrl(TmbUrl tmbUrl) {
        return fragmentWithTmbUrlAndTitle(tmbUrl, "");
    }

    public static TmbTicketingTabFragment fragmentWithTmbUrlAndTitle(TmbUrl url, String title) {

        Bundle arguments = new Bundle();
        arguments.putSerializable("tmb_url", url);
        arguments.putString("title", title);

        TmbTicketingTabFragment fragment = new TmbTicketingTabFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    protected TmbUrl defaultTmbUrl() {
        return new TmbUrl(TmbUrl.Screen.TICKETING);
    }

    /**
     * ActionBar 상단에 들어갈 타이틀이다.
     */
    @Override
    public String getTitle() {

        String title = super.getTitle();
        // When no title was passed in, the raw "q" query is shown, for example "q=concert" gives
        // "concert".
        if (title.isEmpty() && mMyTmbUrl != null) {
            String q = mMyTmbUrl.getQueryMap().get("q");
            if (q != null) {
                title = q;
            }
        }

        TmbFragment currentFragment = getCurrentFragment();

        // The display title for the selected keyword wins, but only while a ticketing result page
        // is the current page and the map has arrived.
        if (mActivity != null && mToolbar != null  && mKeywordMap != null && currentFragment instanceof TmbTicketingInnerResultFragment) {

            String keywordTitle = mKeywordMap.get(mKeyword);
            if (keywordTitle != null && keywordTitle.length() > 0) {
                title = keywordTitle;
            }
        }

        return title;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (mMyTmbUrl == null) {
            return;
        }

        mKeyword = mMyTmbUrl.getQueryMap().get("q");
        // For example "m=u" opens page 1 (upcoming), while "m=o" or no "m" opens page 0.
        setCurrentIndex(UPCOMING.equals(mMyTmbUrl.getQueryMap().get("m")) ? 1 : 0);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        updateMenuItem();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_filter) {
            if (mActivity != null && mKeywordMap != null && mKeywordMap.size() > 0) {
                // Keys and values are both read from the same map, so the index the dialog returns
                // picks the matching key; indexOf gives -1 when the current keyword is not in the
                // map, and then no item is checked.
                final List<String> keywords = new ArrayList<>(mKeywordMap.keySet());
                final int checkedItem = keywords.indexOf(mKeyword);
                ListAlertView.showSingleChoiceItems(mActivity, mKeywordMap.values().toArray(
                                new CharSequence[mKeywordMap.size()]), checkedItem,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Tapping the item that is already checked returns at once
                                        // and leaves the dialog open.
                                        if (checkedItem == which) {
                                            return;
                                        }
                                        changeKeyword(keywords.get(which));
                                        updateTitle();
                                        dialog.dismiss();
                                    }
                                }, mActivity.getString(R.string.opt_cancel),
                                null);
            }
        }
        // Returns true for any item, including ones other than the filter.
        return true;
    }

    private void updateMenuItem() {
        if (mToolbar != null) {
            boolean visible = mKeywordMap != null && mKeywordMap.size() > 0;
            mToolbar.setMenuItemVisible(R.id.action_filter, visible);
        }
    }

    /**
     * Page titles come from Tab.values(), so adding a Tab also needs a matching case in getItem.
     */
    protected TmbTabFragment.TabPagerAdapter createPagerAdapter(Context context, TmbUrl tmbUrl) {

        List<String> titleList = new ArrayList<>();

        for (Tab tab: Tab.values()) {
            titleList.add(tab.name(context));
        }

        TicketingPagerAdapter pagerAdapter = new TicketingPagerAdapter(getChildFragmentManager(), titleList, tmbUrl);
        return pagerAdapter;
    }

    private class TicketingPagerAdapter extends TabPagerAdapter {

        public TicketingPagerAdapter(FragmentManager fm, List<String> titleList, TmbUrl url) {
            super(fm, titleList, url);
        }

        @Override
        public TmbInnerResultFragment getItem(int position) {
            logger.debug("getItem(position: %s)", position);

            // Each page gets a fresh TICKETING URL holding the adapter's query and fragment, so
            // one page's "m" never changes another's; for an unknown position "m" stays as copied.
            TmbUrl innerUrl = new TmbUrl(TmbUrl.Screen.TICKETING);
            TmbUrl.copyTmbUrlQueryAndFragment(mAdapterTmbUrl, innerUrl);

            switch (position) {
                case 0:
                    innerUrl.getQueryMap().put("m", "o");
                    break;
                case 1:
                    innerUrl.getQueryMap().put("m", "u");
                    break;
                default:

            }

            return TmbTicketingInnerResultFragment.fragmentWithTmbUrl(innerUrl);
        }
    }

    private void changeKeyword(String keyword) {
        // Choosing the same keyword again does nothing, so the page does not reload for no change.
        if (!ObjectUtils.equals(mKeyword, keyword)) {
            mKeyword = keyword;
            TmbFragment currentFragment = getCurrentFragment();
            if (currentFragment instanceof TmbTicketingInnerResultFragment) {
                ((TmbTicketingInnerResultFragment) currentFragment).onKeywordChanged();
            }
        }
    }

    public String getKeyword() {
        return mKeyword;
    }

    private void updateTitle() {
        if (mToolbar != null) {
            String title = getTitle();
            // An empty title is skipped, so the toolbar keeps whatever title it already shows.
            if (title.length() > 0) {
                mToolbar.setTitle(title);
            }
        }
    }

    public void onPagingHelperResultPageUpdated(TmbResultPage resultPage) {
        // 키워드 정보는 한번만 받는다.
        if (mKeywordMap != null && !mKeywordMap.isEmpty()) {
            return;
        }

        // The caller must pass a TmbResultResultPage, or the cast throws.
        mKeywordMap = ((TmbResultResultPage) resultPage).mKeywordMap;
        if (mKeywordMap.size() > 0) {
            if (mActivity != null) {
                // The title and menu change is posted to the UI thread, so this method can be
                // called from another thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateTitle();
                        updateMenuItem();
                    }
                });
            }
        }
    }

}
