/*
 * Embeds a timeline of days; clicking a day stores it as the dialog's date. In advanced mode the
 * click only closes the dialog, leaving the date readable through getDate. Otherwise it sends a
 * date-only TmbSearch to TmbSearchFragment.onResult, or closes the dialog if that search is not
 * usable.
 */
package com.branerex.view.search;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.branerex.app.R;
import com.branerex.fragment.TmbSearchFragment;
import com.branerex.model.TmbSearch;
import com.branerex.model.TmbUrl;
import com.branerex.view.home.TimelineView;
import com.branerex.view.listener.OnDateClickListener;
import com.branerex.view.listview.adapter.search.TmbCatGridViewAdapter;
import com.branerex.view.listview.itemtype.HomeItem;
import com.branerex.view.listview.listitem.ItemView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A dialog for selecting a particular timeline item, one day, to search. 
 */
public class TmbTimelineDialog extends TmbSearchDialog {

    private GridView mGridView;
    private TmbCatGridViewAdapter mAdapter;
    private Date mDate;

    public TmbTimelineDialog(Context context) {
        super(context);
        this.mIsDigest = true;
        setContentView(R.layout.tmb_dialog_search_timeline);

        TimelineView timelineView = (TimelineView) this.findViewById(R.id.home_week_timeline);
        List<OnDateClickListener> listeners = new ArrayList<OnDateClickListener>();
        listeners.add(new OnDateClickListener() {
            @Override
            public void onClick(final Date date) {
                // Stored before branching so getDate returns the clicked day after the dialog is
                // dismissed.
                mDate = date;
                if (mSearchAdv) {
                    dismiss();
                } else {
                    TmbSearch result = new TmbSearch();
                    result.setDate(date);
                    // Unlike TmbTimeDialog, an unusable search closes this dialog instead of
                    // leaving it open.
                    if (result.isOkForSearch()) {
                        TmbSearchFragment.onResult(result);
                    } else {
                        dismiss();
                    }
                }
            }
        });

        // Wraps the single click listener in the data object that TimelineView.bindData takes.
        ItemView.Data timelineData = new ItemView.Data(HomeItem.TIMELINE, null, listeners);
        timelineView.bindData(timelineData, null);

        findViewById(R.id.search_dialog_dismissBottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // mDate is still null here, so this only stores null.
        setDate(mDate);
    }

    @Override
    protected TmbUrl.Screen getScreen() {
        // Reports the same screen as TmbTimeDialog.
        return TmbUrl.Screen.SEARCH_TIME;
    }

    @Override
    public void setSearchAdv(boolean searchAdv) {
        super.setSearchAdv(searchAdv);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // setDate only stores the value; nothing in the timeline view is updated.
        setDate(getDate());
    }

    public Date getDate() {
        return mDate;
    }

    public void setDate(Date date) {
        this.mDate = date;
    }
}
