/*
 * Lists ticket rows for one event, one row per TmbPeriod passed in the arguments, each paired with
 * the event id from the URL's "eid" query value. onAttach copies the periods into mPeriodList and
 * onDetach clears them. onCreateView builds the rows once into mItemList and reuses them when the
 * view is recreated, and it returns no view when the activity, the URL or the event id is missing.
 * A TmbConnection lives as long as the view. The cart menu item is shown only when a public user
 * exists, and tapping it opens the cart URL and tracks the click.
 */
package com.branerex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.branerex.app.R;
import com.branerex.manager.TmbScreenManager;
import com.branerex.manager.network.TmbConnection;
import com.branerex.manager.network.TmbGATracker;
import com.branerex.model.TmbPeriod;
import com.branerex.model.TmbServer;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbUsr;
import com.branerex.util.TmbLogger;
import com.branerex.view.listview.TmbListView;
import com.branerex.view.listview.adapter.ItemViewListAdapter;
import com.branerex.view.listview.itemtype.EventDetailTixItem;
import com.branerex.view.listview.listitem.ItemView;
import com.branerex.view.listview.listitem.ItemView.Data;
import com.branerex.view.listview.listitem.TmbEventTixItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TmbEventDetailTicketingFragment extends TmbFragment {
	private static final TmbLogger logger = TmbLogger.getInstance(TmbEventDetailTicketingFragment.class
			.getSimpleName());
	// Constant
	public static final String KEY_EVENT = "event";
	/**
	 * Argument key for the list of periods; the factory stores an ArrayList, which the unchecked
	 * cast in onAttach relies on.
	 */
	public static final String KEY_PERIODS = "periods";

	/**
	 * Rows cached across view recreation and built only on the first onCreateView.
	 */
	private List<ItemView.Data> mItemList;
	private TmbConnection tmbConnection;
	private List<TmbPeriod> mPeriodList = new ArrayList<TmbPeriod>();

	// Static Method
	public static TmbEventDetailTicketingFragment fragmentWithTmbUrlAndPeriods(TmbUrl tmbUrl,
			ArrayList<TmbPeriod> periods) {
		Bundle args = new Bundle();
		args.putSerializable("tmb_url", tmbUrl);
		args.putSerializable(KEY_PERIODS, periods);
		TmbEventDetailTicketingFragment fragment = new TmbEventDetailTicketingFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected TmbUrl defaultTmbUrl() {
		return new TmbUrl(TmbUrl.Screen.EVENT_TIX);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		Bundle args = getArguments();
		if (args != null) {
			Collection<TmbPeriod> periods = (Collection<TmbPeriod>) args.getSerializable(KEY_PERIODS);
			if (periods != null) {
				// Periods are appended, and onDetach clears them, so attaching again does not
				// double the list.
				mPeriodList.addAll(periods);
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		mPeriodList.clear();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		logger.debug("onCreateView(...)");
		if (mActivity == null) {
			return null;
		} else if (tmbUrl == null) {
			return null;
		}

		// The event id comes from the URL query; a null or empty id yields no view.
		String eid = (String) tmbUrl.getQueryMap().get("eid");
		if (eid == null || eid.isEmpty()) {
			return null; // precondition
		}
		if (isResettingBackStack()) {
			return null;
		}

		// A new connection is made for each view and stopped in onDestroyView.
		tmbConnection = new TmbConnection(mActivity, null);

		View rootView = inflater.inflate(R.layout.tmb_frag_event_detail_ticketing, container, false);

		TmbListView tixListView = (TmbListView) rootView.findViewById(R.id.event_detail_ticketing_list);

		ItemViewListAdapter tixAdapter = new ItemViewListAdapter(mActivity, EventDetailTixItem.values());

		tixListView.setAdapter(tixAdapter);

		List<Data> items = mItemList;
		// Rows are built only when there is no cache, so later changes to mPeriodList do not reach
		// an existing mItemList.
		if (items == null) {
			items = new ArrayList<Data>();
			mItemList = items;
			for (TmbPeriod p : mPeriodList) {
				TmbEventTixItem.TmbEidAndPeriod eidAndPeriod = new TmbEventTixItem.TmbEidAndPeriod(eid, p);
				// Ticket rows carry no listeners, unlike the digest rows.
				Data data = new Data(EventDetailTixItem.TIX, eidAndPeriod, null);
				items.add(data);
			}
		}
		logger.debug("items: %s", items);
		tixAdapter.setDataSet(items);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		// The connection is stopped and dropped before the base teardown runs.
		if (tmbConnection != null)
			tmbConnection.stop();
		tmbConnection = null;

		super.onDestroyView();
	}

	/*
	 * ACTION BAR MENU MANAGEMENT
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		updateMenuItem();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mActivity == null) {
			// Every selection is reported as handled, even while detached or when it is not the
			// cart item.
			return true;
		}
		switch (item.getItemId()) {
		case R.id.action_cart:
			TmbScreenManager.handleUrlString(TmbServer.urlCart(), false);
			TmbGATracker.trackEvent("click", "cart", "event");
			break;
		}
		return true;
	}

	private void updateMenuItem() {
		if (mActivity == null || mToolbar == null) {
			return;
		}

		TmbUsr tmbUsr = TmbUsr.usrPublic(mActivity);
		// A non-null public user counts as logged in, and the cart item is shown only then.
		boolean loggedIn = (tmbUsr != null);
		mToolbar.setMenuItemVisible(R.id.action_cart, loggedIn);
	}
}
