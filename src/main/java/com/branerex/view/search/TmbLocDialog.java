/*
 * Presents a dialog for choosing a search location: an "all" entry, a "nearby" entry driven by
 * device location, and one group view per location group, each holding selectable locations. Every
 * choice goes through onItemClick. It either closes the dialog (advanced search), hands a built
 * search to TmbSearchFragment, or, for nearby, checks permission and asks the location manager for
 * an update. That update comes back through onLocReady, which stores a GPS fix and continues the
 * same way. setTmbLoc keeps the three kinds of selection mutually exclusive, and getGps derives
 * coordinates from the current choice. In digest mode no location manager is created and the
 * header layout is hidden.
 */
package com.branerex.view.search;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.branerex.activity.BaseActivity;
import com.branerex.app.R;
import com.branerex.fragment.TmbSearchFragment;
import com.branerex.model.TmbSearch;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbLoc;
import com.branerex.model.obj.TmbLocGroup;
import com.branerex.model.util.GPS;
import com.branerex.model.util.LocManager;
import com.branerex.util.PermissionUtils;
import com.branerex.view.OKAlertView;
import com.branerex.view.listener.TmbOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class TmbLocDialog extends TmbSearchDialog implements
		LocManager.OnLocReadyListener, TmbOnItemClickListener<TmbLoc> {

	private LinearLayout mLocGroupLayout, mLocHeaderLayout;
	private UnderlineTextView mAllView;
	private TmbNearbyView mNearbyView;
	private TmbLoc mLoc;
	/**
	 * Coordinates for the nearby choice; starting as GPS.NotFound makes updateNearbyView show the
	 * loading indicator until a fix arrives.
	 */
	private GPS mNearbyGps = GPS.NotFound;
	private List<TmbLocGroupView> mLocGroupViews = new ArrayList<TmbLocGroupView>();
	
	private LocManager mLocManager;

	public TmbLocDialog(Context context, boolean isDigest) {
		super(context);

		mIsDigest = isDigest;

		// Only non-digest dialogs get a location manager, with this dialog registered as its ready
		// listener; in digest mode mLocManager stays null.
		if (!mIsDigest) mLocManager = LocManager.getSharedManager(context, false, this);

		setContentView(R.layout.tmb_dialog_search_loc);

		mLocGroupLayout  = (LinearLayout) findViewById(R.id.search_loc_locGroup_layout);
		mLocHeaderLayout = (LinearLayout) findViewById(R.id.search_loc_locHeader_layout);

		mAllView 	 = (UnderlineTextView) findViewById(R.id.search_loc_area_all);
		mNearbyView	 = (TmbNearbyView)	   findViewById(R.id.search_loc_area_nearby);

		for (TmbLocGroup locGroup : TmbLocGroup.getLocGroups())
		{
			TmbLocGroupView locGroupView = new TmbLocGroupView(context, locGroup);

			mLocGroupLayout.addView(locGroupView);
			mLocGroupViews.add(locGroupView);
		}

		if (mIsDigest)
			mLocHeaderLayout.setVisibility(View.GONE);
		else
			mLocHeaderLayout.setVisibility(View.VISIBLE);

		mNearbyView.setOnCheckedChangeListener(new UnderlineTextView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(UnderlineTextView textView,
                    boolean isChecked)
            {
                // Unchecking nearby stops location updates; both branches then refresh the loading
                // and district indicators from the current mLoc.
                if (isChecked)
                	updateNearbyView();
                else {
                	mLocManager.stop();
                	updateNearbyView();
                }
            }
		});

		mAllView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Section -1 marks entries that sit outside the group lists.
				onItemClick(mAllView, -1, TmbLoc.ALL);
			}
		});
		mNearbyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClick(mNearbyView, -1, TmbLoc.NEARBY);
			}
		});
		for (TmbLocGroupView view : mLocGroupViews)
			view.getChildrenView().setOnItemClickListener(this);

        findViewById(R.id.search_dialog_dismissBottom).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
	}

    @Override
    protected TmbUrl.Screen getScreen()
    {
        return TmbUrl.Screen.SEARCH_LOC;
    }

	@Override
	public void setSearchAdv(boolean isSearchAdv) {
		super.setSearchAdv(isSearchAdv);
		// The all entry is usable only in advanced search, and disabling it also unchecks it so no
		// stale check remains.
		mAllView.setEnabled(isSearchAdv);
		if (!mAllView.isEnabled())
			mAllView.setChecked(false);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Reapplies the stored choice, or the default from getTmbLoc, to the views after a state
		// restore.
		setTmbLoc(getTmbLoc());
	}

	public void setNearby(GPS nearbyGps) {
		// Stored before selecting nearby so getGps and updateNearbyView see the new fix.
		mNearbyGps = nearbyGps;
		setTmbLoc(TmbLoc.NEARBY);
	}

	/**
	 * Clears every selection that does not match loc, then checks the matching one; a group's
	 * selection is cleared only when that group does not contain loc. For ALL the check is applied
	 * only while the all entry is enabled, so outside advanced search nothing ends up checked.
	 */
	public void setTmbLoc(TmbLoc loc) {
		mLoc = loc;
		if (mLoc != TmbLoc.ALL)
			mAllView.setChecked(false);
		if (mLoc != TmbLoc.NEARBY)
			mNearbyView.setChecked(false);
		for (TmbLocGroupView view : mLocGroupViews)
		{
			if (!view.getChildrenView().containLoc(loc))
				view.getChildrenView().clearSelection();
		}
		if (loc == TmbLoc.ALL) {
			if (mAllView.isEnabled()) mAllView.setChecked(true);
		}
		else if (loc == TmbLoc.NEARBY) {
			mNearbyView.setChecked(true);
		}
		else {
			for (TmbLocGroupView view : mLocGroupViews)
			{
				if (view.getChildrenView().containLoc(loc))
					view.getChildrenView().setSelection(loc);
			}
		}
	}

	public TmbLoc getTmbLoc() {
		if (mLoc != null)
			return mLoc;
		// With no choice yet, the fallback is ALL, except in digest mode where the missing choice
		// is returned as null.
		return mIsDigest ? null : TmbLoc.ALL;
	}

	public GPS getGps() {
		// ALL and no choice both map to GPS.NotFound; nearby uses the stored fix, and any other
		// location its own coordinates.
		if (mLoc == TmbLoc.ALL) {
			return GPS.NotFound;
		} else if (mLoc == TmbLoc.NEARBY) {
			return mNearbyGps;
		} else if (mLoc != null) {
			return mLoc.gps();
		} else {
			return GPS.NotFound;
		}
	}

	private static final String NEARBY_STRING_FORMAT = "( %s )";

	/**
	 * Shows the loading view while nearby is chosen without a fix and the district label once a
	 * fix exists; otherwise both use INVISIBLE, so they keep their space.
	 */
	private void updateNearbyView() {
		boolean loadingVisible = false;
		boolean districtVisible = false;
		if (mLoc != TmbLoc.NEARBY) {
		} else if (mNearbyGps.isNotFound()) {
			loadingVisible = true;
		} else {
			TmbLoc loc = TmbLocGroup.locOfClosestLocationToGPSWithMaxRadius(mNearbyGps);
			// Wraps the nearest location's name, so a name X becomes "( X )"; an empty name gives
			// an empty label.
			String s = loc.name.length() > 0? String.format(NEARBY_STRING_FORMAT, loc.name) : "";
			mNearbyView.getDistrictView().setText(s);
			districtVisible = true;
		}
		mNearbyView.getDistrictView().setVisibility(districtVisible ? View.VISIBLE : View.INVISIBLE);
		mNearbyView.getLoadingView().setVisibility(loadingVisible ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onLocReady(Double lat, Double lng) {
		// Coordinates come from the manager's lat and lng fields.
		GPS gps = new GPS(mLocManager.lat, mLocManager.lng, 0, 2500);
		setNearby(gps);
		// Advanced search only records the choice and closes; basic search runs at once if the
		// search built from the fix is valid, and otherwise closes.
		if (mSearchAdv) {
			dismiss();
		} else {
			TmbSearch search = new TmbSearch();
			search.setNearby(gps);
			if (search.isOkForSearch()) {
				TmbSearchFragment.onResult(search);
			} else {
				dismiss();
			}
		}
	}

	@Override
	public void onItemClick(View view, int section, TmbLoc item) {
		// Set when the nearby request cannot go ahead, so the previous selection is kept instead
		// of switching to nearby.
		boolean setTmbLocAgain = false;
		if (item == TmbLoc.NEARBY) {
			
			BaseActivity activity = BaseActivity.sCurrentActivity;
			// Without location permission, a request is started on the current activity and the
			// selection is left unchanged.
			if (!PermissionUtils.checkGPSProviderPermission(mContext)) {
				PermissionUtils.requestGPSProviderPermission(activity);

				setTmbLocAgain = true;

			} else if (mLocManager.isGPSAvailable()) {
                // The indicator views are handed to the manager; the fix arrives later through
                // onLocReady.
                mLocManager.requestLocUpdate(mNearbyView.getLoadingView(),
                        mNearbyView.getDistrictView());

            } else {
				
				// The current activity may be null; then no error is shown, but the selection
				// still stays unchanged.
				if (activity != null) {
					OKAlertView.showGPSErr(activity);
				}
                setTmbLocAgain = true;
            }
		} else {
			// Other items follow the same advanced and basic split as onLocReady.
			if (mSearchAdv) {
				dismiss();
			} else {
				TmbSearch search = new TmbSearch();
				search.setLoc(item);
				if (search.isOkForSearch()) {
					TmbSearchFragment.onResult(search);
				} else {
					dismiss();
				}
			}
		}
		
		// On the successful nearby path this marks NEARBY before any fix exists; mNearbyGps keeps
		// its previous value until onLocReady replaces it.
		if (!setTmbLocAgain) {
			setTmbLoc(item);
		}
	}
}
