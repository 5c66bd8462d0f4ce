/*
 * Shows one event's detail screen as a list of typed rows, with banner and popup ads, a bottom
 * ticket button and toolbar bookmark and share items. itemViewsFromResult turns the loaded
 * TmbEventDetailResult into rows, and showList attaches banner ads to AD rows before refreshing
 * the ticket button and menu on the UI thread. Row taps, the shared row listeners and menu items
 * all read the current event through getEvent and hand off to EventDetailClick. Calendar export
 * and reminders start from a two-item dialog, may pass through a date picker whose answer returns
 * to onActivityResult under request code 0 or 1, and end in a calendar insert intent or an alarm
 * whose id AlarmReceiver stores per event id.
 */
package com.branerex.fragment.request;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lorvera.sdk.module.datacollection.LorveraDataCollection;
import com.branerex.activity.BaseActivity;
import com.branerex.app.R;
import com.branerex.common.TmbApp;
import com.branerex.helper.ad.TmbAdController;
import com.branerex.helper.paging.OnePageHelper;
import com.branerex.manager.TmbMainScreenManager;
import com.branerex.manager.click.EventDetailClick;
import com.branerex.manager.click.TmbObjClick;
import com.branerex.manager.network.AlarmReceiver;
import com.branerex.manager.network.TmbGATracker;
import com.branerex.model.CalendarPickerItem;
import com.branerex.model.TmbCat;
import com.branerex.model.TmbPeriod;
import com.branerex.model.TmbServer;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbAdUnit;
import com.branerex.model.obj.TmbBlock;
import com.branerex.model.obj.TmbBlog;
import com.branerex.model.obj.TmbDigest;
import com.branerex.model.obj.TmbEvent;
import com.branerex.model.obj.TmbLoc;
import com.branerex.model.obj.TmbObj;
import com.branerex.model.obj.TmbTitle;
import com.branerex.model.obj.TmbUsr;
import com.branerex.model.result.TmbEventDetailResult;
import com.branerex.model.result.TmbOnePageResult;
import com.branerex.model.util.GPS;
import com.branerex.util.SLDateUtils;
import com.branerex.view.ListAlertView;
import com.branerex.view.OKAlertView;
import com.branerex.view.TmbBottomButton;
import com.branerex.view.TmbListItemWebView;
import com.branerex.view.listener.OnTmbCatClickListener;
import com.branerex.view.listener.OnTmbEventDetailCoverClickListener;
import com.branerex.view.listener.OnTmbLocClickListener;
import com.branerex.view.listener.OnTmbPeriodsClickListener;
import com.branerex.view.listener.TmbObjActionListener;
import com.branerex.view.listener.TmbOnItemClickListener;
import com.branerex.view.listview.adapter.ItemViewListAdapter;
import com.branerex.view.listview.itemtype.EventDetailItem;
import com.branerex.view.listview.listitem.ItemView.Data;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TmbEventDetailFragment extends TmbOnePageFragment<TmbEventDetailResult> {
	/**
	 * Query parameter name under which fragmentWithEvent stores the event id in the screen URL.
	 */
	public static final String KEY_EID = "eid";
	public static final String KEY_PARA = "para";
	/**
	 * Argument key for the GPS handed to fragmentWithTmbUrlAndTitle.
	 */
	public static final String KEY_GPS = "gps";

	/**
	 * Only packs the screen URL, title and GPS into the argument bundle under "tmb_url", "title"
	 * and KEY_GPS; no loading happens here.
	 */
	public static TmbEventDetailFragment fragmentWithTmbUrlAndTitle(TmbUrl eventTmbUrl, String title, GPS gps) {
		Bundle args = new Bundle();
		args.putSerializable("tmb_url", eventTmbUrl);
		args.putSerializable("title", title);
		args.putSerializable(KEY_GPS, gps);

		TmbEventDetailFragment fragment = new TmbEventDetailFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Reports the content view to Lorvera, adding user_id only for a signed-in user with a
	 * non-empty id. The GPS comes from the first period's location, or GPS.NotFound when there are
	 * no periods or that period has no location.
	 */
	public static TmbEventDetailFragment fragmentWithEvent(final TmbEvent event) {
		Map<String, String> eventMap = new HashMap<String, String>();
		eventMap.put("page_type", "event");
		eventMap.put("event_id", event.oid);
		TmbUsr usr = TmbUsr.usrPublic(TmbApp.get());
		if (usr != null && !usr.oid.isEmpty()) {
			eventMap.put("user_id", usr.oid);
		}
		LorveraDataCollection.captureEvent(TmbApp.get(), "app_content", eventMap);
		// The map holds a single entry, the event id, which becomes the only parameter of the
		// EVENT screen URL.
		LinkedHashMap<String, String> paraLinkedHashMap = new LinkedHashMap<String, String>();
		paraLinkedHashMap.put(TmbEventDetailFragment.KEY_EID, event.oid);
		TmbUrl eventTmbUrl = new TmbUrl(TmbUrl.Screen.EVENT, paraLinkedHashMap);
		TmbUrl.replaceQueryRef(eventTmbUrl, event);
		// Stays NotFound unless the first period has a location; later periods are not consulted.
		GPS gps = GPS.NotFound;
		if (event.prs.size() > 0) {
			TmbPeriod period = event.prs.get(0);
			if (period.loc != null) {
				gps = period.loc.gps();
			}
		}
		// The title is passed empty here, unlike callers of fragmentWithTmbUrlAndTitle that supply
		// one.
		return TmbEventDetailFragment.fragmentWithTmbUrlAndTitle(eventTmbUrl, "", gps);
	}

	/**
	 * Ticket-selling periods of the current event, cleared and refilled by updateEvent each time
	 * rows are built; non-empty means the ticket card button and FOOTER row are shown.
	 */
	private ArrayList<TmbPeriod> mPeriods = new ArrayList<TmbPeriod>();
	private TmbAdController mAdController;
	private View mCardButton;
	private TmbBottomButton mTixButton;
	/**
	 * Hands the event id and the ticket periods to the main-screen manager; before a result is
	 * loaded getEvent is null and the tap does nothing.
	 */
	private View.OnClickListener mTixButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TmbEvent event = getEvent();
			if (event != null) {
				TmbMainScreenManager.handleEventPeriods(event.oid, mPeriods);
			}
		}
	};

	@Override
	protected TmbUrl defaultTmbUrl() {
		return new TmbUrl(TmbUrl.Screen.EVENT);
	}
	
	/**
	 * Returns null until the helper exists and holds a result; every handler in this class either
	 * checks this or passes the value on as is.
	 */
	private TmbEvent getEvent() {
		if (mOnePageHelper == null) {
			return null;
		}
		TmbEventDetailResult result = mOnePageHelper.getResult();
		if (result == null) {
			return null;
		}
		return result.mEvent;
	}

	/**
	 * The ad controller exists only between onCreateView and onDestroyView, so outside that window
	 * only the base class handles the popup request.
	 */
	@Override
	public void requestPopup() {
		super.requestPopup();
		if (mAdController != null) {
			mAdController.requestPopup();
		}
	}

	/**
	 * Same null guard as requestPopup: banners refresh only while the view and its ad controller
	 * exist.
	 */
	@Override
	public void refreshBanner() {
		super.refreshBanner();
		if (mAdController != null) {
			mAdController.refreshBanners();
		}
	}

	/**
	 * When the page result updates and the screen URL's fragment is "ticketing", the ticket button
	 * is clicked on the user's behalf, opening ticket handling directly.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		if (mOnePageHelper != null) {
			mOnePageHelper.setOptionalCallback(new OnePageHelper.OptionalCallback() {
				@Override
				public void onResultPageUpdated(TmbOnePageResult result) {
					BaseActivity.runOnUiThreadStatic(new Runnable() {
						@Override
						public void run() {
							// The card button is VISIBLE only after refreshApplicationButton found
							// ticket periods, so the automatic click happens only for events that
							// sell tickets and only once the buttons exist.
							if (null != tmbUrl && "ticketing".equals(tmbUrl.urlFragmentString) && mCardButton != null && mCardButton.getVisibility() == View.VISIBLE && mTixButton != null) {
								mTixButton.performClick();
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Swaps the base layout: the list view is detached from the request view, the custom layout is
	 * inflated into it, and the list is re-added as the first child of result_view next to the
	 * bottom buttons.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		if (mActivity != null && mRequestView != null && mListView != null) {
			mAdController = new TmbAdController(mActivity, this);

			mRequestView.removeView(mListView);
			View.inflate(mActivity, R.layout.tmb_frag_event_detail_custom, mRequestView);
			ViewGroup resultView = (ViewGroup) mRequestView.findViewById(R.id.result_view);
			// The request view is pointed at the new container that now wraps the list.
			mRequestView.setResultView(resultView);
			mTixButton = (TmbBottomButton) mRequestView.findViewById(R.id.tmbBottomButton);
			mCardButton = mRequestView.findViewById(R.id.tmbBottomCardButton);
			mTixButton.setOnClickListener(mTixButtonClickListener);
			resultView.addView(mListView, 0);
		}

		// Runs even before any result is loaded; refreshApplicationButton then returns early
		// because the event is null.
		refreshApplicationButton();

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mAdController != null) {
			mAdController.removeAllAds();
			mAdController = null;
		}
		
		mCardButton = null;
		mTixButton = null;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * Only the popup ad is removed on stop; banners stay until the view is destroyed.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (mAdController != null) {
			mAdController.removePopupAd();
		}
	}

	@Override
	protected ItemViewListAdapter onCreateAndSetupAdapter() {
		ItemViewListAdapter adapter = new ItemViewListAdapter(mActivity, EventDetailItem.values());
		adapter.setTmbOnItemClickListener(new TmbOnItemClickListener<Data>() {
			@Override
			public void onItemClick(View view, int position, Data data) {
				final TmbEvent event = getEvent();
				if (mActivity != null && event != null) {
					switch ((EventDetailItem) data.mViewType) {
						case BLOG_BUTTON: {
							EventDetailClick.relatedBlog();
							break;
						}
						case BANNER: {
							EventDetailClick.eventBanner(event);
							break;
						}
						case BUTTON: {
							// BUTTON rows carry a String for the related-events "more" button and
							// a TmbBlock wrapping a digest for the nearby-events "more" button.
							if (data.mObject instanceof String) {
								EventDetailClick.relatedEvent(event);
							} else if (data.mObject instanceof TmbBlock) {
								TmbBlock block = (TmbBlock) data.mObject;
								EventDetailClick.digestEvents(block.mDigest);
							}

							break;
						}
						case LOCS_RESTA_BUTTON: {
							TmbBlock block = (TmbBlock) data.mObject;
							EventDetailClick.digestLocsResta(block.mDigest);
							break;
						}
						case LOCS_BUTTON: {
							TmbBlock block = (TmbBlock) data.mObject;
							EventDetailClick.digestLocs(block.mDigest);
							break;
						}
						case ORGANIZER: {
							EventDetailClick.viewUserDetail(event);
							break;
						}
						case CONTACT: {
							// The CONTACT row's object is the event itself, as added in
							// itemViewsFromResult.
							EventDetailClick.contact((TmbObj) data.mObject);
							break;
						}
						case EVENT: {
							final TmbEvent item_event = (TmbEvent) data.mObject;
							EventDetailClick.event(item_event);
							break;
						}
					}
				}
			}
		});

		return adapter;
	}

	@Override
	protected TmbOnePageResult.Factory<TmbEventDetailResult> onCreateOnePageResultFactory() {
		return new TmbEventDetailResult.Factory();
	}

	/**
	 * Every AD row asks the ad controller for a banner, given the divider height in pixels, before
	 * the base class shows the list.
	 */
	@Override
	public void showList(List<Data> itemViewData) {
		if (mAdController != null) {
			for (Data data : itemViewData) {
				if (data.mViewType == EventDetailItem.AD) {
					mAdController.requestBannerToItemView(data, getResources().getDimensionPixelSize(R.dimen.listView_divider_height));
				}
			}
		}
		super.showList(itemViewData);
		// Button and menu state depend on mPeriods and the event just used to build rows, so both
		// are refreshed after the list is shown, on the UI thread.
		BaseActivity.runOnUiThreadStatic(new Runnable() {
			@Override
			public void run() {
				TmbEventDetailFragment.this.refreshApplicationButton();
				TmbEventDetailFragment.this.updateMenuItem();
			}
		});
	}

	/**
	 * Bookmark, like, dislike, comment and share actions from row views go straight to
	 * EventDetailClick with the object and selection state the row reports.
	 */
	private TmbObjActionListener mTmbObjActionListener = new TmbObjActionListener() {

		@Override
		public void onBookmark(TmbObj obj, boolean select) {
			EventDetailClick.bookmark(obj, select);
		}

		@Override
		public void onLike(TmbObj obj, boolean select) {
			EventDetailClick.like(obj, select);
		}

		@Override
		public void onDislike(TmbObj obj, boolean select) {
			EventDetailClick.dislike(obj, select);
		}

		@Override
		public void onComment(TmbObj obj) {
			EventDetailClick.comment(obj);
		}

		@Override
		public void onShare(TmbObj obj) {
			EventDetailClick.share(obj);
		}
	};

	/**
	 * Period rows report the periods they show; the calendar options dialog opens only when an
	 * activity and a loaded event exist.
	 */
	private OnTmbPeriodsClickListener mOnTmbPeriodsClickListener = new OnTmbPeriodsClickListener() {

		@Override
		public void onClick(final ArrayList<TmbPeriod> periods) {
			TmbEvent event = getEvent();
			if (mActivity != null && event != null) {
				showCalendarOptions(TmbEventDetailFragment.this, event, periods);
			}
		}
	};

	/**
	 * getEvent may return null here and is passed on unchecked.
	 */
	private OnTmbLocClickListener mOnTmbLocClickListener = new OnTmbLocClickListener() {

		@Override
		public void onClick(TmbLoc loc) {
			EventDetailClick.locMap(getEvent(), loc);
		}
	};

	private OnTmbCatClickListener mOnTmbCatClickListener = new OnTmbCatClickListener() {
		@Override
		public void onClick(TmbCat cat) {
			EventDetailClick.cat(getEvent(), cat);
		}
	};

	/**
	 * Cover taps open a blog or a location depending on the object's type; any other TmbObj is
	 * ignored.
	 */
	private OnTmbEventDetailCoverClickListener mOnTmbEventDetailCoverClickListener = new OnTmbEventDetailCoverClickListener() {

		@Override
		public void onClick(View view, int position, TmbObj obj) {
			if (obj instanceof TmbBlog) {
				EventDetailClick.blog((TmbBlog) obj);
			} else if (obj instanceof TmbLoc) {
				TmbLoc loc = (TmbLoc) obj;
				EventDetailClick.loc(loc);
			}
		}
	};

	/**
	 * Built once, on the first itemViewsFromResult call, and the same five listener objects are
	 * handed to every row thereafter.
	 */
	private Collection<Object> mListeners;

	/**
	 * Row order is banner, action bar, period groups, fee, organizer, first ad, contact, video,
	 * HTML detail, second ad, related events, categories, nearby digests, blogs, then footers.
	 * With no activity or no event an empty list is returned, though the listener collection is
	 * still created first.
	 */
	@Override
	public List<Data> itemViewsFromResult(TmbEventDetailResult result) {
		List<Data> itemViewDataList = new ArrayList<Data>();
		if (mListeners == null) {
			mListeners = new ArrayList<Object>();
			mListeners.add(mTmbObjActionListener);
			mListeners.add(mOnTmbPeriodsClickListener);
			mListeners.add(mOnTmbLocClickListener);
			mListeners.add(mOnTmbCatClickListener);
			mListeners.add(mOnTmbEventDetailCoverClickListener);

		}
		TmbEvent event = result.mEvent;
		if (mActivity == null || event == null) {
			return itemViewDataList;
		}

		itemViewDataList.add(new Data(EventDetailItem.BANNER, event, mListeners));
		itemViewDataList.add(new Data(EventDetailItem.ACTIONBAR, event, mListeners));

		// Group consecutive normal periods by location
		Map<TmbLoc, List<TmbPeriod>> locMap = new LinkedHashMap<TmbLoc, List<TmbPeriod>>();
		List<TmbPeriod> periods = null;
		TmbLoc currentLoc = null;
		for (TmbPeriod tmbPeriod : event.prs) {
			// Periods without a location, or of any type other than NORMAL, are left out of the
			// location groups; ticketing periods are collected separately by updateEvent.
			if (!isValidPeriod(tmbPeriod) || tmbPeriod.type != TmbPeriod.Type.NORMAL) {
				continue;
			}

			// The first period always starts a group because no location equals null; for
			// locations A, A, B the map ends as A to [p1, p2] and B to [p3].
			if (!tmbPeriod.loc.equals(currentLoc)) {
				currentLoc = tmbPeriod.loc;
				periods = new ArrayList<TmbPeriod>();
				locMap.put(currentLoc, periods);
			}
			periods.add(tmbPeriod);
		}

		// One PERIOD row per location group; the row's object is the map entry holding the
		// location and its periods.
		for (Map.Entry<TmbLoc, List<TmbPeriod>> entry : locMap.entrySet()) {
			itemViewDataList.add(new Data(EventDetailItem.PERIOD, entry, mListeners));
		}

		itemViewDataList.add(new Data(EventDetailItem.FEE, event, mListeners));
		// The organizer row needs both a non-empty user id and a non-empty user name.
		if (event.utid.length() > 0 && event.uname.length() > 0) {
			itemViewDataList.add(new Data(EventDetailItem.ORGANIZER, event, mListeners));
		}

		// Ad slot 0 fills the first AD row; a null slot simply leaves the row out.
		TmbAdUnit ad = result.getAd(0);
		if (ad != null) {
			itemViewDataList.add(new Data(EventDetailItem.AD, ad, mListeners));
		}

		if (!TmbObjClick.isContactEmpty(event)) {
			itemViewDataList.add(new Data(EventDetailItem.CONTACT, event, mListeners));
		}

		if (event.utube.length() > 0) {
			itemViewDataList.add(new Data(EventDetailItem.YOUTUBE, event, mListeners));
		}

		// A blank HTML detail adds no row. Otherwise the container is inflated now and the web
		// view layout plus the event's content are added to it later through BaseActivity.post, so
		// the row receives its container immediately and its content afterwards.
		if (event.html_detail.trim().length() > 0) {
			final ViewGroup cachedviewGroup;
			{
				final Context context = mActivity;
				final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				cachedviewGroup = (ViewGroup) inflater.inflate(R.layout.tmb_detail_item, null);
				BaseActivity.post(new Runnable() {

					@Override
					public void run() {
						View.inflate(cachedviewGroup.getContext(), R.layout.tmb_listitem_webview, cachedviewGroup);
						{
							final TmbListItemWebView webView = (TmbListItemWebView) cachedviewGroup.findViewById(R.id.listitem_webView);
							webView.loadTmbObj(event);
						}
					}
				});
			}
			// The DETAIL row carries the prepared container and no listeners.
			itemViewDataList.add(new Data(EventDetailItem.DETAIL, cachedviewGroup));
		}

		// Ad slot 1 fills the second AD row, placed after the HTML detail.
		TmbAdUnit secondAd = result.getAd(1);
		if (secondAd != null) {
			itemViewDataList.add(new Data(EventDetailItem.AD, secondAd, mListeners));
		}

		// Related events get a title, one EVENT row each, then a BUTTON row whose String object
		// makes the tap handler open related events.
		if (event.relate.size() > 0) {
			itemViewDataList.add(new Data(EventDetailItem.TITLE, mActivity.getString(R.string.title_relate_ev), mListeners));
			for (final TmbEvent item_event : event.relate) {
				itemViewDataList.add(new Data(EventDetailItem.EVENT, item_event, mListeners));
			}
			itemViewDataList.add(new Data(EventDetailItem.BUTTON, String.format(mActivity.getString(R.string.p_more), mActivity.getString(R.string.title_relate_ev)), mListeners));
		}

		// The categories row is added even when the category list is empty.
		itemViewDataList.add(new Data(EventDetailItem.CATS, event.cats, mListeners));

		// Each digest can add up to three sections, events, locations and restaurants, each with a
		// title subtitled by the digest name, its rows, and a "more" row holding a TmbBlock whose
		// mDigest the tap handler reads back.
		for (TmbDigest digest : result.getTmbDigest()) {
			if (digest.getTmbEvents().size() > 0) {
				TmbTitle nearbyEventsTitle = new TmbTitle();
				nearbyEventsTitle.title = getString(R.string.title_nearby_ev);
				nearbyEventsTitle.subTitle = digest.name;
				itemViewDataList.add(new Data(EventDetailItem.TITLE, nearbyEventsTitle, mListeners));
				for (final TmbEvent item : digest.getTmbEvents()) {
					itemViewDataList.add(new Data(EventDetailItem.EVENT, item, mListeners));
				}
				String text = String.format(mActivity.getString(R.string.p_more), mActivity.getString(R.string.title_nearby_ev));
				TmbBlock block = TmbBlock.blockWithDigest(digest);
				block.mText = text;
				itemViewDataList.add(new Data(EventDetailItem.BUTTON, block, mListeners));
			}

			if (digest.getTmbLocs().size() > 0) {
				TmbTitle nearbyLocsTitle = new TmbTitle();
				nearbyLocsTitle.title = getString(R.string.title_nearby_loc);
				nearbyLocsTitle.subTitle = digest.name;
				itemViewDataList.add(new Data(EventDetailItem.TITLE, nearbyLocsTitle, mListeners));
				// One LOC row carries the digest's whole location list rather than one row per
				// location.
				itemViewDataList.add(new Data(EventDetailItem.LOC, digest.getTmbLocs(), mListeners));

				String text = String.format(mActivity.getString(R.string.p_more), mActivity.getString(R.string.title_nearby_loc));

				TmbBlock block = TmbBlock.blockWithDigest(digest);
				block.mText = text;
				itemViewDataList.add(new Data(EventDetailItem.LOCS_BUTTON, block, mListeners));

			}

			if (digest.getTmbLocsResta().size() > 0) {
				TmbTitle nearbyRestaurantsTitle = new TmbTitle();
				nearbyRestaurantsTitle.title = getString(R.string.title_nearby_loc_resta);
				nearbyRestaurantsTitle.subTitle = digest.name;
				itemViewDataList.add(new Data(EventDetailItem.TITLE, nearbyRestaurantsTitle, mListeners));
				// Likewise, one LOC_RESTA row carries the whole restaurant list.
				itemViewDataList.add(new Data(EventDetailItem.LOC_RESTA, digest.getTmbLocsResta(), mListeners));

				String text = String.format(mActivity.getString(R.string.p_more), mActivity.getString(R.string.title_nearby_loc_resta));
				TmbBlock block = TmbBlock.blockWithDigest(digest);
				block.mText = text;
				itemViewDataList.add(new Data(EventDetailItem.LOCS_RESTA_BUTTON, block, mListeners));
			}
		}

		// Blogs form one titled BLOG row with the full list plus a "more" button.
		if (result.getTmbBlogs().size() > 0) {
			TmbTitle blogsTitle = new TmbTitle();
			blogsTitle.title = getString(R.string.blog_s);
			itemViewDataList.add(new Data(EventDetailItem.TITLE, blogsTitle, mListeners));
			itemViewDataList.add(new Data(EventDetailItem.BLOG, result.getTmbBlogs(), mListeners));
			itemViewDataList.add(new Data(EventDetailItem.BLOG_BUTTON, String.format(mActivity.getString(R.string.p_more), mActivity.getString(R.string.blog_s)), mListeners));
		}

		// mPeriods is refilled from the helper's current event, and showTix then decides whether
		// the ticket footer is added.
		updateEvent(getEvent());
		if (showTix()) {
			itemViewDataList.add(new Data(EventDetailItem.FOOTER, null, mListeners));
		}
		// The small footer always ends the list, whatever else was added.
		itemViewDataList.add(new Data(EventDetailItem.SMALL_FOOTER, null, mListeners));


		return itemViewDataList;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Runs each time the menu is prepared, so item visibility and the bookmark colour track
		// the loaded event.
		updateMenuItem();
	}

	/**
	 * True is returned for every item, including ids not handled here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_bookmark: {
				clickBookmark();
				break;
			}
			case R.id.action_share: {
				EventDetailClick.share(getEvent());
				break;
			}
		}

		return true;
	}

	/**
	 * Both toolbar items stay hidden until an event is loaded; the bookmark is tinted orange when
	 * the event is bookmarked and gray otherwise.
	 */
	private void updateMenuItem() {
		TmbEvent event = getEvent();
		if (mToolbar == null) {
			return;
		}

		mToolbar.setMenuItemVisible(R.id.action_bookmark, event != null);
		mToolbar.setMenuItemVisible(R.id.action_share, event != null);

		if (event != null) {
			mToolbar.setMenuItemColorResource(R.id.action_bookmark, event.bm ? R.color.orange : R.color.icon_gray);
		}
	}

	/**
	 * Request code 0 is the picker for a reminder and 1 the picker for calendar export, both
	 * started by showCalendarPicker; code 2 from addToCalendar only reaches the base class.
	 * Nothing is handled while no event is loaded.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		TmbEvent event = getEvent();
		if (mActivity != null && event != null) {
			switch (requestCode) {
				case 0: {
					if (resultCode == Activity.RESULT_OK) {
						CalendarPickerItem pickerItem = (CalendarPickerItem) data.getSerializableExtra("CalendarPickerItem");
						showReminderOptions(mActivity, event, pickerItem.startTime);
					}
					break;
				}
				case 1: {
					if (resultCode == Activity.RESULT_OK) {
						CalendarPickerItem pickerItem = (CalendarPickerItem) data.getSerializableExtra("CalendarPickerItem");
						if (pickerItem != null) {
							// The picked item supplies the start, end, all-day flag and location
							// name for the calendar entry.
							addToCalendar(this, event, pickerItem.startTime, pickerItem.endTime, pickerItem.allday, pickerItem.location);
						}
					}
					break;
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Flips the bookmark flag locally first, reports the new value, then recolours the toolbar
	 * icon.
	 */
	private void clickBookmark() {
		mActionLogger.debug("clickBookmark()");
		TmbEvent event = getEvent();
		if (event != null) {
			event.bm = !event.bm;
			EventDetailClick.bookmark(event, event.bm);
			updateMenuItem();
		}
	}

	/**
	 * Needs both buttons, the list and a loaded event; the ticket text is the event's txt_tix, or
	 * the default menu string when that is empty.
	 */
	private void refreshApplicationButton() {
		TmbEvent event = getEvent();
		if (mCardButton == null || mTixButton == null || mListView == null || event == null) {
			return;
		}
		mCardButton.setVisibility(showTix() ? View.VISIBLE : View.GONE);

		if (showTix()) {
			if (event.txt_tix.length() > 0) {
				mTixButton.setText(event.txt_tix);
			} else {
				mTixButton.setText(mTixButton.getContext().getString(R.string.menu_tix));
			}
		}
	}

	/**
	 * Keeps only periods of the four ticketing types; other types fall through the switch unadded.
	 * For periods of types NORMAL and PAYPAL, mPeriods ends with just the PAYPAL one.
	 */
	private void updateEvent(TmbEvent event) {
		mPeriods.clear();
		if (event != null) {
			for (TmbPeriod period : event.prs) {
				switch (period.type) {
					case BRANEREX_TICKETING:
					case PAYPAL:
					case EXTERNAL_TICKETING:
					case GOOGLE_DOC: {
						mPeriods.add(period);
						break;
					}
				}
			}
		}
	}

	/**
	 * The ticket button and footer show when the event has a period that sells tickets.
	 */
	private boolean showTix() {
		return !mPeriods.isEmpty();
	}

	/**
	 * A period counts as valid when it has a location, which the grouping loop needs before
	 * calling equals on it.
	 */
	private static boolean isValidPeriod(TmbPeriod period) {
		return period.loc != null;
	}

	/**
	 * The first option reads as cancel-reminder when a reminder PendingIntent already exists for
	 * the event, otherwise as set-reminder; the second option is always calendar export.
	 */
	private static void showCalendarOptions(final Fragment fragment, final TmbEvent event, final ArrayList<TmbPeriod> periods) {
		final Activity activity = fragment.getActivity();
		if (activity != null) {
			int remindItemText = R.string.opt_remind;
			{
				PendingIntent pi = getReminderPendingIntent(activity, event, false);
				if (pi != null) {
					remindItemText = R.string.opt_remind_x;
				}
			}
			CharSequence[] items = new CharSequence[2];
			items[0] = activity.getString(remindItemText);
			items[1] = activity.getString(R.string.opt_calendar);

			ListAlertView.showItems(activity, items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					switch (which) {
						case 0: {
							PendingIntent pi = getReminderPendingIntent(activity, event, false);
							if (pi == null) {
								// With exactly one period whose date_a equals its date_y, the
								// picker is skipped and that period's start, converted with its
								// zone offset in seconds, goes straight to the reminder choices.
								if (periods.size() == 1 && periods.get(0).date_a.equals(periods.get(0).date_y)) {
									TmbPeriod period = periods.get(0);
									showReminderOptions(activity, event, SLDateUtils.dateToCalendar(period.dta, period.getTimeZoneOffsetSeconds()));
								} else {
									showCalendarPicker(fragment, event, periods, 0);
								}
							} else {
								// An existing reminder is cancelled instead of a new one being
								// offered.
								cancelReminder(activity, event);
							}
							break;
						}

						case 1: {
							// Same single-period shortcut for export, using the period's start,
							// end, all-day flag and location name.
							if (periods.size() == 1 && periods.get(0).date_a.equals(periods.get(0).date_y)) {
								TmbPeriod period = periods.get(0);
								addToCalendar(fragment, event, SLDateUtils.dateToCalendar(period.dta, period.getTimeZoneOffsetSeconds()), SLDateUtils.dateToCalendar(period.dtb, period.getTimeZoneOffsetSeconds()), period.allday, period.loc.name);
							} else {
								showCalendarPicker(fragment, event, periods, 1);
							}
							break;
						}
					}
				}
			}, activity.getString(R.string.opt_cancel), null);
		}
	}

	/**
	 * The picker is started for result with the event and periods as extras, so its answer returns
	 * to this fragment's onActivityResult under the given request code.
	 */
	private static void showCalendarPicker(Fragment fragment, TmbEvent event, ArrayList<TmbPeriod> periods, int requestCode) {
		Intent pickIntent = new Intent(Intent.ACTION_PICK)
				.setDataAndType(null, "vnd.android.cursor.dir/vnd.branerex.calendar.date");
		pickIntent.putExtra("event", event);
		pickIntent.putExtra("periods", periods);

		fragment.startActivityForResult(pickIntent, requestCode);
	}

	/**
	 * Builds a calendar insert intent with the event name, the start and end times, the all-day
	 * flag, the location and the event's web URL as description, then starts it under request code
	 * 2.
	 */
	private static void addToCalendar(Fragment fragment, TmbEvent tmbEvent, Calendar startCal, Calendar endCal, boolean allday, String locationName) {
		Intent intent = null;

		String title = tmbEvent.name;
		long startMillis = startCal.getTimeInMillis();
		long endMillis = endCal.getTimeInMillis();
		String location = locationName;
		String description = TmbServer.urlEventWithID(tmbEvent.oid, false);

		// All-day events are shifted by the raw zone offset; the end moves back one day
		if (allday) {
			// For a zone with raw offset 3,600,000 ms, a start of 1,000 becomes 3,601,000 and an
			// end of 90,000,000 becomes 90,000,000 + 3,600,000 − 86,400,000 = 7,200,000.
			startMillis = startMillis + startCal.getTimeZone().getRawOffset();
			endMillis = endMillis + endCal.getTimeZone().getRawOffset() - (24 * 60 * 60 * 1000);
		}

		// Below API 14 an edit intent with the event item MIME type is used; the extras are the
		// same on both paths.
		if (Build.VERSION.SDK_INT < 14) {
			intent = new Intent(Intent.ACTION_EDIT);
			intent.setType("vnd.android.cursor.item/event");
			intent.putExtra("title", title);
			intent.putExtra("beginTime", startMillis);
			intent.putExtra("endTime", endMillis);
			intent.putExtra("allDay", allday);
			intent.putExtra("eventLocation", location);
			intent.putExtra("description", description);
		} else if (Build.VERSION.SDK_INT >= 14) {
			// From API level 14, use CalendarContract
			intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
			intent.putExtra("title", title);
			intent.putExtra("beginTime", startMillis);
			intent.putExtra("endTime", endMillis);
			intent.putExtra("allDay", allday);
			intent.putExtra("eventLocation", location);
			intent.putExtra("description", description);
		}

		Activity fragmentActivity = fragment.getActivity();
		if (intent != null && fragmentActivity != null) {
			// When no installed app handles the intent, nothing is tracked and nothing starts.
			if (intent.resolveActivity(fragmentActivity.getPackageManager()) == null) {
				return;
			}

			TmbGATracker.trackPageView(TmbUrl.Screen.CAL_EXPORT.path, tmbEvent);
			fragment.startActivityForResult(intent, 2);
		}
	}

	/**
	 * The offset is in seconds, negative for before the start; for a 10:00 start and offset −900
	 * the alarm fires at 09:45. The largest magnitude, 172,800 seconds, gives 172,800,000 ms and
	 * stays within int range. A time already past shows an error dialog, but only when the context
	 * is an Activity.
	 */
	private static void addReminder(Context context, TmbEvent event, Calendar calendar, int offset) {
		if (calendar.getTimeInMillis() + 1000 * offset >= System.currentTimeMillis()) {
			PendingIntent pi = getReminderPendingIntent(context, event, true);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + 1000 * offset, pi);
		} else if (context instanceof Activity) {
			Activity activity = (Activity) context;
			OKAlertView.showWithTitleAndMessage(activity, "", activity.getResources().getString(R.string.err_remind));
		}
	}

	/**
	 * Cancels only an existing reminder, then clears the stored alarm id so later lookups find
	 * none.
	 */
	private static void cancelReminder(Context context, TmbEvent event) {
		PendingIntent pi = getReminderPendingIntent(context, event, false);
		if (pi != null) {
			pi.cancel();
			AlarmReceiver.cleanAlarmID(context, event.oid);
		}
	}

	/**
	 * An alarm id of 0 means the event has no reminder. With create true a new id is allocated and
	 * the intent gets the event id and name extras, updating any existing PendingIntent; with
	 * create false, FLAG_NO_CREATE returns null when none exists. The alarm id serves as the
	 * request code, so each event's reminder is distinct, and because extras do not count when
	 * PendingIntents are matched, the lookup without extras finds the one created with them.
	 */
	private static PendingIntent getReminderPendingIntent(Context context, TmbEvent event, boolean create) {
		int alarmID = AlarmReceiver.getAlarmID(context, event.oid);

		Intent i = new Intent(context, AlarmReceiver.class);
		if (create) {
			if (alarmID == 0) {
				alarmID = AlarmReceiver.newAlarmID(context, event.oid, null);
			}
			i.putExtra("/tmb/eid", event.oid);
			i.putExtra("/tmb/txt", event.name);
		} else if (alarmID == 0) {
			return null;
		}

		PendingIntent pi = PendingIntent.getBroadcast(context, alarmID, i, (create ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_NO_CREATE) | PendingIntent.FLAG_IMMUTABLE);
		return pi;
	}

	/**
	 * Eight labels match the offsets array index by index, so choosing item 4, "1 hour before",
	 * sets the alarm 3,600 seconds before the start; the page view is tracked once the dialog is
	 * shown.
	 */
	private static void showReminderOptions(final Activity activity, final TmbEvent event, final Calendar calendar) {
		Resources r = activity.getResources();

		CharSequence[] items = new CharSequence[8];
		items[0] = r.getString(R.string.p_b4_0);
		items[1] = String.format(r.getString(R.string.p_b4_min), "5", r.getString(R.string.p_s));
		items[2] = String.format(r.getString(R.string.p_b4_min), "15", r.getString(R.string.p_s));
		items[3] = String.format(r.getString(R.string.p_b4_min), "30", r.getString(R.string.p_s));
		items[4] = String.format(r.getString(R.string.p_b4_hr), "1", r.getString(R.string.p_s));
		items[5] = String.format(r.getString(R.string.p_b4_hr), "2", r.getString(R.string.p_s));
		items[6] = String.format(r.getString(R.string.p_b4_day), "1", r.getString(R.string.p_s));
		items[7] = String.format(r.getString(R.string.p_b4_day), "2", r.getString(R.string.p_s));

		// Offsets in seconds: 0, 5, 15 and 30 minutes, 1 and 2 hours, 1 and 2 days before the
		// start.
		final int[] offsets = new int[] { 0, -300, -900, -1800, -3600, -7200, -86400, -172800 };

		ListAlertView.showItems(activity, items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				addReminder(activity, event, calendar, offsets[which]);
			}
		}, activity.getString(R.string.opt_cancel), null);

		TmbGATracker.trackPageView(TmbUrl.Screen.CAL_ALERT.path, event);
	}

}
