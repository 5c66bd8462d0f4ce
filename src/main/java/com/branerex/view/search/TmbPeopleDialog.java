/*
 * Presents a grid of people categories as a search dialog. Tapping an item records it and then, as
 * in the location dialog, either closes in advanced search or starts a basic search through
 * TmbSearchFragment when the built search is valid. setPeople moves the grid's single checked
 * item. Advanced mode decides whether the first grid position can be chosen.
 */
package com.branerex.view.search;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.branerex.app.R;
import com.branerex.fragment.TmbSearchFragment;
import com.branerex.model.TmbCat;
import com.branerex.model.TmbSearch;
import com.branerex.model.TmbUrl;
import com.branerex.view.listener.TmbOnItemClickListener;
import com.branerex.view.listview.adapter.search.TmbPeopleGridViewAdapter;

public class TmbPeopleDialog extends TmbSearchDialog {

	private GridView mGridView;
	private TmbPeopleGridViewAdapter mAdapter;
	
	private TmbCat mPeople;

	public TmbPeopleDialog(Context context, boolean isDigest) {
		super(context);
		
		mIsDigest = isDigest;
		
		setContentView(R.layout.tmb_dialog_search_people);
		
		mGridView = (GridView) findViewById(R.id.search_people_gridView);
		mAdapter = new TmbPeopleGridViewAdapter(context, mIsDigest);
		mGridView.setAdapter(mAdapter);
		
		mAdapter.setTmbOnItemClickListener(new TmbOnItemClickListener<TmbCat>() {
			@Override
			public void onItemClick(View view, int section, TmbCat item) {
				// Stored before any dismissal so getPeople reports the pick afterwards.
				mPeople = item;
				if (mSearchAdv) {
					dismiss();
				} else {
					TmbSearch search = new TmbSearch();
					search.setPeople(item);
					if (search.isOkForSearch()) {
						TmbSearchFragment.onResult(search);
					} else {
						dismiss();
					}
				}
			}
		});

		findViewById(R.id.search_dialog_dismissBottom).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

		// mPeople is still null here, so this checks position 0 if the adapter reports it enabled.
		if (!isDigest) {
			setPeople(mPeople);
		}
	}

    @Override
    protected TmbUrl.Screen getScreen()
    {
        return TmbUrl.Screen.SEARCH_PEOPLE;
    }

    @Override
	public void setSearchAdv(boolean isSearchAdv) {
		super.setSearchAdv(isSearchAdv);
		// Position 0 is enabled only in advanced search, and it is unchecked whenever it is
		// disabled.
		mAdapter.setEnabled(0, isSearchAdv);
		if (!isSearchAdv)
			mGridView.setItemChecked(0, false);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		setPeople(getPeople());
	}
	
	/**
	 * A null category maps to position 0, both when unchecking the old item and when checking the
	 * new one; either step is skipped for a disabled position.
	 */
	public void setPeople(TmbCat people) {
		int old = 0;
		if (mPeople != null) old = mAdapter.indexOf(mPeople);
		if (mAdapter.isEnabled(old)) mGridView.setItemChecked(old, false);
		
		int now = 0;
		if (people != null)  now = mAdapter.indexOf(people);
		if (mAdapter.isEnabled(now)) mGridView.setItemChecked(now, true);
		
		mPeople = people;
	}
	
	public TmbCat getPeople() {
		return mPeople;
	}
	
}
