/*
 * Lists saved searches on tab 0 and search history on tab 1, sharing one TmbBookmarkListAdapter
 * whose history flag follows the selected tab. mCurrentTab ties the parts together: onAttach may
 * start on history, the tab bar listener updates it along with the URL's nativeScreen and the
 * adapter, and updateMenuItem derives edit, done and remove visibility from it and the adapter
 * state. In edit mode on the saved tab, the item callbacks remove or reorder entries through
 * MainSQLiteOpenManager and then refresh the adapter. The history tab offers only a clear-all, and
 * selecting it while history is disabled is refused until the user enables history in a dialog.
 */
package com.branerex.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.branerex.app.R;
import com.branerex.manager.TmbMainScreenManager;
import com.branerex.manager.db.MainSQLiteOpenManager;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbBookmark;
import com.branerex.view.OKAlertView;
import com.branerex.view.TmbTabBar;
import com.branerex.view.listview.TmbListView;
import com.branerex.view.listview.adapter.TmbBookmarkListAdapter;
import com.branerex.view.listview.listitem.TmbBookmarkItem;
import com.branerex.view.request.RequestView;
import com.branerex.view.setting.TmbSearchHistorySettingRow;

public class TmbBookmarkedSearchFragment extends TmbFragment implements TmbBookmarkItem.Listener {

    /************************************************************/
    /* Static Methods ( Factory )                               */
    /************************************************************/
    public static TmbBookmarkedSearchFragment fragmentWithNothing() {
        return new TmbBookmarkedSearchFragment();
    }

    /************************************************************/
    /* Properties                                               */
    /************************************************************/
    private TmbListView mListView;
    private RequestView mRequestView;

    private TmbBookmarkListAdapter mAdapter;
    /**
     * The selected tab: 0 for saved searches, 1 for history. isHistory reads it.
     */
    private int mCurrentTab = 0;

    /************************************************************/
    /* Overrides/Implements                                     */
    /************************************************************/

    // Fragment override
    @Override
    public String getTitle() {
        return getString(R.string.menu_search);
    }

    // TmbFragment override
    @Override
    protected TmbUrl defaultTmbUrl() {
        return new TmbUrl(TmbUrl.Screen.SEARCH_FAV);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Start on the history tab when there are no saved searches
        if (MainSQLiteOpenManager.getBookmarkFavs().size() == 0 && isHistoryEnabled()) {
            mCurrentTab = 1;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mActivity != null) {
            View rootView = inflater.inflate(R.layout.tmb_frag_bookmarked_search, container, false);

            // Assign and init views first
            mRequestView = (RequestView) rootView.findViewById(R.id.bookmarkedSearch_requestView);
            mListView = (TmbListView) rootView.findViewById(R.id.bookmarkedSearch_listview);

            final TmbTabBar tabBar = (TmbTabBar) rootView.findViewById(R.id.bookmarkedSearch_tabBar);
            // Restores the tab picked in onAttach before the listener is set.
            tabBar.setSelection(mCurrentTab, false);
            tabBar.setOnSelectListener(new TmbTabBar.OnSelectListener() {
                @Override
                public boolean onSelect(View view, int position) {
                    // Until the URL and adapter exist, a selection is accepted without changing
                    // anything.
                    if (mActivity == null || tmbUrl == null || mAdapter == null) {
                        return true;
                    }

                    switch (position) {
                        case 0:
                            tmbUrl.nativeScreen = TmbUrl.Screen.SEARCH_FAV;
                            mAdapter.setIsHistory(false);
                            break;
                        case 1:
                            // Returning false refuses the switch to history. The Enable button
                            // turns history on and selects tab 1 again, and that selection then
                            // passes this check.
                            if (!isHistoryEnabled()) {
                                tabBar.setSelection(mCurrentTab, true);
                                OKAlertView.showWithTitleAndMessage(
                                        mActivity, "", mActivity.getString(R.string.msg_search_history_enable),
                                        mActivity.getResources().getString(R.string.opt_cancel),
                                        mActivity.getResources().getString(R.string.opt_enable), null,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                TmbSearchHistorySettingRow.setSearchHistoryEnable(true);
                                                tabBar.setSelection(1, true);
                                            }
                                        });

                                return false;
                            }
                            tmbUrl.nativeScreen = TmbUrl.Screen.SEARCH_HISTORY;
                            mAdapter.setIsHistory(true);
                            break;
                        default:
                            break;
                    }
                    // mCurrentTab is updated before the menu refresh and tracking so both see the
                    // new tab. nativeScreen was set earlier, so the page view reports SEARCH_FAV
                    // or SEARCH_HISTORY.
                    mCurrentTab = position;
                    updateMenuItem();
                    trackPageView();

                    return true;
                }
            });

            // The adapter is created only when both the request view and the list exist. It starts
            // in history mode when tab 1 was chosen in onAttach.
            if (mRequestView != null) {
                mRequestView.setResultView(mListView);
                if (mListView != null) {
                    mAdapter = new TmbBookmarkListAdapter(mActivity, mRequestView, this, isHistory());
                    mListView.setAdapter(mAdapter);

                    updateMenuItem();
                }
            }

            return rootView;
        }

        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mRequestView = null;

        if (mListView != null) {
            mListView.removeAllViewsInLayout();
            mListView = null;
        }

        mAdapter = null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        updateMenuItem();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Every item is reported as handled, including when there is no activity or adapter.
        if (mActivity == null || mAdapter == null) {
            return true;
        }

        switch (item.getItemId()) {
            case R.id.action_edit:
                setEditMode(true);
                break;
            case R.id.action_done:
                setEditMode(false);
                break;
            case R.id.action_remove:
                // Clearing history waits for the confirm dialog, then refreshes the menu
                // visibility for the adapter's new contents.
                OKAlertView.showWithTitleAndMessage(mActivity, "", mActivity.getString(R.string.msg_cfm_search_history_clear),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (mAdapter != null) {
                                    mAdapter.removeAll();
                                }

                                updateMenuItem();
                            }
                        });

                break;
            default:
                break;
        }
        return true;
    }

    private void updateMenuItem() {
        if (mToolbar == null || mAdapter == null) {
            return;
        }

        // At most one of the three items is visible at a time. On tab 0, edit shows when not
        // editing and done shows when editing, both only when there are entries. On tab 1, only
        // remove can show, and only when there are entries.
        mToolbar.setMenuItemVisible(R.id.action_edit, !isHistory() && !mAdapter.isEditMode() && !mAdapter.isEmpty());
        mToolbar.setMenuItemVisible(R.id.action_done, !isHistory() && mAdapter.isEditMode() && !mAdapter.isEmpty());
        mToolbar.setMenuItemVisible(R.id.action_remove, isHistory() && !mAdapter.isEmpty());
    }

    @Override
    public boolean onBackPressed() {
        // Back first leaves edit mode and consumes the key; it falls through only when not
        // editing.
        if (isEditMode()) {
            setEditMode(false);
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void onSearch(TmbBookmark item) {
        // Tapping an entry while editing does nothing, so editing never starts a search.
        if (!isEditMode()) {
            TmbMainScreenManager.handleTmbBookmark(item);
        }
    }

    @Override
    public void onRemove(TmbBookmark item) {
        // Removal works only in edit mode. The adapter is then redrawn and the menu updated.
        if (mAdapter == null || !isEditMode()) {
            return;
        }

        MainSQLiteOpenManager.removeBookmark(item);
        mAdapter.updateUi();

        updateMenuItem();
    }

    @Override
    public void onUp(TmbBookmark item) {
        if (mAdapter != null) {
            int pos = mAdapter.indexOf(item);

            if (pos < 0) {
                return;
            }

            // The first entry cannot move up. Otherwise the entry is given the stored pos of the
            // one above it; for index 2 that is the pos of the entry at index 1. History entries
            // are never reordered.
            if (pos == 0) {
                return;
            }

            TmbBookmark targetItem = mAdapter.getItem(pos - 1);
            if (!isHistory()) {
                MainSQLiteOpenManager.updateBookmarkFav(item, targetItem.pos);
                mAdapter.updateUi();
            }
        }
    }

    @Override
    public void onDown(TmbBookmark item) {
        if (mAdapter != null) {
            int pos = mAdapter.indexOf(item);

            if (pos < 0) {
                return;
            }

            // The last entry cannot move down: with 5 entries, index 4 returns here. Otherwise the
            // entry takes the stored pos of the one below it, again only on the saved tab.
            if (pos == mAdapter.getCount() - 1) {
                return;
            }

            TmbBookmark targetItem = mAdapter.getItem(pos + 1);
            if (!isHistory()) {
                MainSQLiteOpenManager.updateBookmarkFav(item, targetItem.pos);
                mAdapter.updateUi();
            }
        }
    }

    //<editor-fold desc="misc">
    private boolean isEditMode() {
        return mAdapter != null && mAdapter.isEditMode();
    }

    private void setEditMode(boolean isEditMode) {
        if (mAdapter != null) {
            mAdapter.setEditMode(isEditMode);

            updateMenuItem();
        }
    }

    private boolean isHistoryEnabled() {
        return TmbSearchHistorySettingRow.isSearchHistoryEnable();
    }

    private boolean isHistory() {
        // Tab 1 is history; any other index counts as saved searches.
        return mCurrentTab == 1;
    }

    //</editor-fold>
}
