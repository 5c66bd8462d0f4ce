/*
 * Blog variant of the result list. It defaults to a BLOG screen URL, reports itself as a blog list
 * to TmbResultFragment, pads the list by the action bar height and adds one TITLE row built from
 * the first result page it receives. Both factories store only the URL, and getTitle returns the
 * blog string resource instead of an argument.
 */
package com.branerex.fragment;

import android.os.Bundle;

import com.branerex.app.R;
import com.branerex.fragment.result.TmbResultFragment;
import com.branerex.model.TmbPack;
import com.branerex.model.TmbUrl;
import com.branerex.model.result.TmbResultResultPage;
import com.branerex.util.AppUtils;
import com.branerex.view.listview.itemtype.ResultItem;
import com.branerex.view.listview.listitem.ItemView;

import java.util.List;

public class TmbBlogListFragment extends TmbResultFragment {

    /************************************************************/
    /* Static Methods ( Factory )                               */
    /************************************************************/
    public static TmbBlogListFragment fragmentWithNothing(TmbPack pack) {
        // Only the pack's url is used; the rest of the pack is not kept.
        return fragmentWithTmbUrlAndTitle(pack.url);
    }

    public static TmbBlogListFragment fragmentWithTmbUrlAndTitle(TmbUrl tmbUrl) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_TMB_URL, tmbUrl);

        TmbBlogListFragment fragment = new TmbBlogListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /************************************************************/
    /* Properties                                               */
    /************************************************************/

    private boolean hasAddExtraItem = false;

    /************************************************************/
    /* Overrides/Implements                                     */
    /************************************************************/

    // Fragment override
    @Override
    public String getTitle() {
        // The title is read from the activity's resources, so this relies on mActivity being set.
        return mActivity.getString(R.string.blog);

    }

    @Override
    protected int listViewPaddingTop() {
        // The list's top padding equals the action bar size.
        return AppUtils.getActionBarSize(mActivity);
    }

    // TmbFragment override
    @Override
    protected TmbUrl defaultTmbUrl() {
        return new TmbUrl(TmbUrl.Screen.BLOG);
    }

    @Override
    protected void addTitleExtraItem(List<ItemView.Data> dataList, TmbResultResultPage resultResult) {
        super.addTitleExtraItem(dataList, resultResult);

        // hasAddExtraItem lets the TITLE row go in only on the first call, so later calls for
        // further result pages add nothing. addPos is set to 1 to match that single added row.
        if (!hasAddExtraItem) {
            hasAddExtraItem = true;
            ItemView.Data extraData = new ItemView.Data(ResultItem.TITLE, resultResult, null);
            dataList.add(extraData);
            addPos = 1;
        }
    }

    // TmbResultFragment override
    @Override
    protected boolean isBlogList() {
        return true;
    }
}
