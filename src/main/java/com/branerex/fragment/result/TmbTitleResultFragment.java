/*
 * Shows search results under a title, with an optional digest panel of filter chips and a
 * favourite star in the toolbar. The factory methods pack a URL, a title and display flags into
 * the fragment arguments, and onAttach reads them back. Clicking a digest row or chip opens a
 * filter dialog. When that dialog is dismissed, or a chip's unselect button is pressed, callAPI
 * reloads page one from tmbSearch, re-adds the digest and title rows, refreshes the star and sends
 * a Lorvera event. mDigestViewType stays set from the moment a dialog opens until shortly after it
 * closes, so only one dialog can be open at a time.
 */
package com.branerex.fragment.result;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import com.lorvera.sdk.module.datacollection.LorveraDataCollection;
import com.branerex.app.R;
import com.branerex.common.TmbApp;
import com.branerex.manager.TmbContentManager;
import com.branerex.manager.db.MainSQLiteOpenManager;
import com.branerex.manager.network.TmbGATracker;
import com.branerex.model.TmbSearch;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbLoc;
import com.branerex.model.obj.TmbUsr;
import com.branerex.model.result.TmbResultResultPage;
import com.branerex.model.util.GPS;
import com.branerex.util.AppUtils;
import com.branerex.view.OKAlertView;
import com.branerex.view.home.DigestChipItem.DigestChipItemOnClickListener;
import com.branerex.view.home.DigestTypeView.DigestViewOnClickListener;
import com.branerex.view.home.DigestTypeView.DigestViewType;
import com.branerex.view.listview.itemtype.ResultItem;
import com.branerex.view.listview.listitem.ItemView;
import com.branerex.view.search.TmbCatDialog;
import com.branerex.view.search.TmbLocDialog;
import com.branerex.view.search.TmbPeopleDialog;
import com.branerex.view.search.TmbSearchDialog;
import com.branerex.view.search.TmbTimeDialog;
import com.branerex.view.search.TmbTimelineDialog;

import java.util.List;
import java.util.Map;

public class TmbTitleResultFragment extends TmbResultFragment{
	private boolean mShowFav;
	/**
	 * Read back from the "hk_movie" argument and returned by shouldShowHKMovieAd.
	 */
	private boolean mShowHKMovie; //project hk movie ad
	private boolean mShowDigestPanel;
	/**
	 * Acts as a lock against opening a second dialog. showDialog sets it, and it is cleared one
	 * animation duration after dismissal, or at once in onDestroyView.
	 */
	private DigestViewType mDigestViewType;
	/**
	 * Kept so that onDestroyView can close a dialog that is still open.
	 */
	private TmbSearchDialog mShowedDialog;
	/**
	 * Remembers the last nearby position picked in a location dialog, so a later prefilled
	 * location dialog can show it. It stays GPS.NotFound until a nearby choice has been dismissed.
	 */
	private GPS mNearbyGps = GPS.NotFound;
	
	public static final String KEY_SHOW_FAV = "show_fav";
	public static final String KEY_SHOW_DIGEST_PANEL = "show_digest_panel";
	
	/**
	 * Reaches the digest row through mListeners, which addExtraListener fills. It opens an empty
	 * dialog, while a chip click opens one prefilled from the current URL.
	 */
	private DigestViewOnClickListener mDigestViewOnClickListener = new DigestViewOnClickListener() {		
		
		@Override
		public void onDigestViewClicked(DigestViewType digestViewType) {
			mLogger.debug("onDigestViewClicked" + digestViewType);
			if(mDigestViewType!=null){
				return;
			}
			showDialog(digestViewType, false);
		}
	};
	
	/**
	 * Each flag makes sure its row is added only once per load. callAPI resets both so that the
	 * reloaded page one gets them again.
	 */
	private boolean hasAddDigestItem = false;
	private boolean hasAddTitleItem = false;
	
	@Override
	protected boolean hasDigestPanel() {
		return mShowDigestPanel;
	}

	/**
	 * Besides building the fragment, this reports the search to Lorvera as an "app_content" event
	 * with "page_type" set to "search". The query map also gets "user_id", but only when a public
	 * user exists with a non-empty oid.
	 */
	public static TmbTitleResultFragment fragmentWithTmbSearch(TmbSearch tmbSearch, String title, boolean isHKMovie, boolean showFav, boolean showDigestPanel){
		// The URL is built before the map gets its extra keys.
		TmbUrl tmbUrl = new TmbUrl(TmbUrl.Screen.SEARCH, tmbSearch.getQueryMap());
//		lorvera
		@SuppressWarnings("unchecked")
		Map<String, String> map =  tmbSearch.getQueryMap();
		map.put("page_type", "search");
		
		TmbUsr usr = TmbUsr.usrPublic(TmbApp.get());
		// The user id is added only when a public user exists and its oid is not empty.
		if(usr!=null && !usr.oid.isEmpty()) {
			map.put("user_id", usr.oid);
		}
		
		LorveraDataCollection.captureEvent(TmbApp.get(),
				"app_content", map);
		return fragmentWithTmbUrlAndTitle(tmbUrl, title, isHKMovie, showFav, showDigestPanel);
	}
	
	
	public static TmbTitleResultFragment fragmentWithTmbUrlAndTitle(TmbUrl tmbUrl, String title, boolean isHKMovie, boolean showFav, boolean showDigestPanel){
		Bundle args = new Bundle();
		// These keys must match the ones read in onAttach; "tmb_url" and "title" are presumably
		// read by the superclass.
		args.putSerializable("tmb_url", tmbUrl);
		args.putString("title", title);
		args.putBoolean("hk_movie", isHKMovie);
		args.putBoolean(KEY_SHOW_FAV, showFav);
		args.putBoolean(KEY_SHOW_DIGEST_PANEL, showDigestPanel);		
		TmbTitleResultFragment ret = new TmbTitleResultFragment();
		ret.setArguments(args);
		return ret;
	}
	
	/**
	 * This reloads page one from the current tmbSearch and reports the same Lorvera event as
	 * fragmentWithTmbSearch. It runs after every filter change made from the digest panel.
	 */
	private void callAPI(){
		// The URL is rebuilt first, so the reload and the digest row both reflect the filter just
		// changed.
		tmbUrl = tmbSearch.getTmbUrl();
		hasAddDigestItem = false;
		hasAddTitleItem = false;
		mPagingHelper.reloadPageOneAndRefreshUi();
		updateMenuItem();
		
//		lorvera
		@SuppressWarnings("unchecked")
		Map<String, String> map = tmbSearch.getQueryMap();
		map.put("page_type", "search");
		
		TmbUsr usr = TmbUsr.usrPublic(TmbApp.get());
		if(usr!=null && !usr.oid.isEmpty()) {
			map.put("user_id", usr.oid);
		}
		
		LorveraDataCollection.captureEvent(TmbApp.get(),
				"app_content", map);
	}
	
	@Override
	public String getTitle(){
		// With the digest panel shown, the toolbar title is blank, since the panel presents the
		// search instead.
		if (mShowDigestPanel) {
			return "";
		}
		String ret = super.getTitle();
		if(ret.isEmpty()&&mActivity!=null&&tmbSearch!=null){
			// If no title was passed in, it falls back to one built from the search. The true
			// argument here differs from the false used in getBookmarkTitle.
			return tmbSearch.getTitle(mActivity, true);
		}else{
			return ret;
		}
	}
	
	/**
	 * Gives the name a favourite is saved under; it differs from getTitle only in the flag passed
	 * to tmbSearch.getTitle.
	 */
	private String getBookmarkTitle() {
		String ret = super.getTitle();
		if(ret.isEmpty()&&mActivity!=null&&tmbSearch!=null){
			return tmbSearch.getTitle(mActivity, false);
		}else{
			return ret;
		}
	}
	
	@Override
	protected boolean shouldShowHKMovieAd(){
    	return mShowHKMovie;
    }

	@Override
	protected int listViewPaddingTop() {
		return AppUtils.getActionBarSize(mActivity);
	}
	
	@Override
	protected TmbUrl defaultTmbUrl(){
		return new TmbUrl(TmbUrl.Screen.SEARCH);
	}

	
	// ================================================================
	// Android
	// ================================================================

	@Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        Bundle bundle = this.getArguments();
        // Without arguments, all three flags keep their default of false.
        if(bundle != null) {
        	mShowFav = bundle.getBoolean(KEY_SHOW_FAV);
        	mShowHKMovie = bundle.getBoolean("hk_movie");
        	mShowDigestPanel = bundle.getBoolean(KEY_SHOW_DIGEST_PANEL);
        }
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The dismiss listener is removed before dismissing, so closing the view does not trigger
		// tracking or a reload. The lock is cleared at once because the delayed reset is skipped.
		if (mShowedDialog != null) {
			mShowedDialog.setOnDismissListener(null);
			mShowedDialog.dismiss();
			mShowedDialog = null;
			mDigestViewType = null;
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu){
		super.onPrepareOptionsMenu(menu);
		// Recolours the star each time the menu is prepared, since the bookmark state may have
		// changed elsewhere.
		updateMenuItem();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(mActivity!=null&&tmbSearch!=null&&item.getItemId() == R.id.action_favorite){
			// A stored flag makes the explanatory alert appear only on the first tap of the star.
			if(!TmbUsr.userDefaultsBooleanForKey(mActivity, "/usr/search/fav/msg")){
				TmbUsr.setUserDefaultsBooleanForKey(mActivity, "/usr/search/fav/msg", true);
				OKAlertView.showWithTitleAndMessage(mActivity, "", mActivity.getString(R.string.msg_search_fav));
			}
			
			// Toggles the bookmark: an existing favourite is removed, otherwise the search is
			// saved under getBookmarkTitle.
			if (isFavChecked()) {
				MainSQLiteOpenManager.removeBookmarkFav(tmbSearch);
			} else {
				MainSQLiteOpenManager.bookmarkFav(tmbSearch, getBookmarkTitle());
			}
			updateMenuItem();
		}
		// Returns true for every item, including ones this method does not handle.
		return true;
	}

	// ================================================================
	// Core Method
	// ================================================================
	
	private void updateMenuItem(){
		if(mActivity!=null&&mToolbar!=null&&tmbSearch!=null){
			mToolbar.setMenuItemVisible(R.id.action_favorite, mShowFav);
			if(mShowFav){
				// Orange marks a search that is already bookmarked and grey one that is not;
				// isFavChecked queries the database each time.
				mToolbar.setMenuItemColorResource(R.id.action_favorite, isFavChecked()?R.color.orange:R.color.icon_gray);
			}
		}
	}
	private String getFavSearchQuery(){
		// Returns an empty string when the fragment is not attached.
		if(mActivity!=null){
			return TmbContentManager.getFavSearchUrl();
		}else{
			return "";
		}
	}
	private void saveFavSearchUrl(String str){
		if(mActivity!=null){
			TmbContentManager.saveFavSearchUrl(str);
		}
	}
	
	@Override
	protected void addExtraItem(List<ItemView.Data> data,
			TmbResultResultPage tmbSearchResultPage) {
		super.addExtraItem(data, tmbSearchResultPage);
		// The digest row goes at index 0, above everything else, and carries mListeners so that
		// its clicks reach the two listeners here.
		if (mShowDigestPanel && !hasAddDigestItem) {
			hasAddDigestItem = true;
			data.add(0, new ItemView.Data(ResultItem.DIGEST, this.getTmbUrl(), mListeners));
		}
	}
	
	@Override
	protected void addTitleExtraItem(List<ItemView.Data> data,
			TmbResultResultPage tmbSearchResultPage) {
		super.addTitleExtraItem(data, tmbSearchResultPage);
    	// The title row needs at least one result on the page. If the first page is empty, the
    	// flag stays false and a later page can add it.
    	if(hasAddTitleItem==false&&tmbSearchResultPage.mObjects.size()>=1){
    		hasAddTitleItem = true;
    		
    		if(getTmbUrl().getQueryMap().containsKey("perm")){
    			// Copies the "perm" query value onto the result page before the title row is built
    			// from that page.
    			tmbSearchResultPage.perm = (String)getTmbUrl().getQueryMap().get("perm");
    		}
    		
    		data.add(new ItemView.Data(ResultItem.TITLE, tmbSearchResultPage, null));
    		// Sets the superclass field addPos to 1.
    		addPos = 1;
    	}
	}
	
	@Override
	protected void addExtraListener(){
		super.addExtraListener();
		mListeners.add(mDigestViewOnClickListener);
		mListeners.add(mDigestChipItemOnClickListener);
	}
	
	private boolean isFavChecked() {
		return tmbSearch != null && MainSQLiteOpenManager.isBookmarkFav(tmbSearch);
	}
	
	/**
	 * isPrefillData fills the dialog from the current URL. Types with no branch here, such as
	 * KEYWORD and WALKIN, leave dialog null, so the lock stays unset and nothing opens.
	 */
	private void showDialog(DigestViewType digestViewType, boolean isPrefillData){
		TmbSearchDialog dialog = null;
		if(digestViewType == DigestViewType.CAT){
			dialog = new TmbCatDialog(mActivity, true);
			if (isPrefillData) {
				((TmbCatDialog)dialog).setCategory(new TmbSearch(getTmbUrl()).getCategory());
			}
		}else if(digestViewType == DigestViewType.PPL){
			dialog = new TmbPeopleDialog(mActivity, true);
			if (isPrefillData) {
				((TmbPeopleDialog)dialog).setPeople(new TmbSearch(getTmbUrl()).getPeople());
			}
		}else if(digestViewType == DigestViewType.LOC){
			dialog = new TmbLocDialog(mActivity, true);
			if (isPrefillData) {
				TmbLoc loc = new TmbSearch(getTmbUrl()).getLoc();
				// For a nearby location, the stored mNearbyGps is passed instead of a fixed
				// location.
				if (loc == TmbLoc.NEARBY) {
					((TmbLocDialog)dialog).setNearby(mNearbyGps);
				}
				else {
					((TmbLocDialog)dialog).setTmbLoc(loc);
				}
			}
		}else if(digestViewType == DigestViewType.TIME){
			// The time type opens the timeline dialog, which is built without the flag the other
			// dialogs get.
			dialog = new TmbTimelineDialog(mActivity);
			if (isPrefillData) {
				((TmbTimelineDialog)dialog).setDate(new TmbSearch(getTmbUrl()).getDate());
			}
			
		}
		
		if(dialog!=null){
			// The lock is set only when a dialog actually exists.
			mDigestViewType = digestViewType;
			dialog.setSearchAdv(true);
			dialog.setOnDismissListener(mOnDismissListener);
			dialog.show();
			mShowedDialog = dialog;
		}
	}
	
	private DigestChipItemOnClickListener mDigestChipItemOnClickListener = new DigestChipItemOnClickListener() {
		
		@Override
		public void onUnselectBtnClicked(DigestViewType digestViewType) {
			mLogger.debug("mDigestChipItemOnClickListener onUnselectBtnClicked digestViewType=" + digestViewType);
			// Clears the one filter whose chip was unselected. Unselecting walk-in also resets the
			// date period.
			if (digestViewType == DigestViewType.PPL) {
				tmbSearch.setPeople(null);
			} else if (digestViewType == DigestViewType.CAT) {
				tmbSearch.setCategory(null);
			} else if (digestViewType == DigestViewType.LOC) {
				tmbSearch.removeLocation();
			} else if (digestViewType == DigestViewType.TIME) {
				tmbSearch.setDate(null);
			} else if (digestViewType == DigestViewType.KEYWORD) {
				tmbSearch.setKeyword(null);
			} else if (digestViewType == DigestViewType.WALKIN) {
				tmbSearch.setWalkIn(false);
				tmbSearch.resetDatePeriod();
			}
			
			// If the remaining filters no longer make a valid search, the fragment leaves the back
			// stack instead of reloading.
			if (!tmbSearch.isOkForSearch()) {
				getFragmentManager().popBackStack();
			} else {
				callAPI();
			}
		}
		
		@Override
		public void onChipClicked(DigestViewType digestViewType) {
			mLogger.debug("mDigestChipItemOnClickListener onChipClicked digestViewType="+digestViewType);
			if(mDigestViewType!=null){
				return;
			}
			showDialog(digestViewType, true);
		}
	};
	
	private OnDismissListener mOnDismissListener = new OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			// When detached, it returns right away, so mShowedDialog and the lock stay set.
			if(mActivity==null){
				return;
			}
			mShowedDialog = null;
			
			// Keeps the lock for one dialog animation, so a tap during the closing animation does
			// not open another dialog.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mDigestViewType = null;
				}
			}, mActivity.getResources().getInteger(R.integer.search_dialog_anim_dur));
			
			// A copy of the current search from the URL. The dialog's choice is applied to it, and
			// it is then passed to page tracking.
			TmbSearch search = new TmbSearch(getTmbUrl());
			
			if(dialog instanceof TmbTimeDialog){
				TmbTimeDialog timeDialog = (TmbTimeDialog) dialog;
				// At least one of date, period or time section must be set. After that, time
				// section and walk-in are always copied, even when null.
				if (timeDialog.getDate() == null && timeDialog.getDatePeriod() == null && timeDialog.getTimeSection() == null) {
					return;
				}else{
					if (timeDialog.getDate() != null) {
						search.setDate(timeDialog.getDate());
					}	
					if (timeDialog.getDatePeriod() != null) {
						search.setDatePeriod(timeDialog.getDatePeriod());
					}	
					search.setTimeSection(timeDialog.getTimeSection());
					search.setWalkIn(timeDialog.isWalkIn());
				}
			}else if(dialog instanceof TmbCatDialog){
				TmbCatDialog catDialog = (TmbCatDialog) dialog;
				if (catDialog.getCategory() == null) {
					return;
				}else{
					search.setCategory(catDialog.getCategory());
				}
			}else if(dialog instanceof TmbLocDialog){
				TmbLocDialog locDialog = (TmbLocDialog) dialog;
				if (locDialog.getTmbLoc() == null) {
					return;
				}else{
					TmbLoc tmbloc = locDialog.getTmbLoc();
					// A nearby choice also saves the dialog's position into mNearbyGps for later
					// prefill.
					if (tmbloc == TmbLoc.NEARBY) {
						mNearbyGps = locDialog.getGps();
						search.setNearby(mNearbyGps);
					}else{
						search.setLoc(tmbloc);
					}
				}
			}else if(dialog instanceof TmbPeopleDialog){
				TmbPeopleDialog peopleDialog = (TmbPeopleDialog) dialog;
				if (peopleDialog.getPeople() == null) {
					return;
				}else{
					search.setPeople(peopleDialog.getPeople());
				}
			}else if(dialog instanceof TmbTimelineDialog){
				TmbTimelineDialog timelineDialog = (TmbTimelineDialog) dialog;
				if (timelineDialog.getDate() == null) {
					return;
				}else{
					search.setDate(timelineDialog.getDate());
				}
			}
			
		
			// Any dialog that returned early above skips both the tracking and the reload.
			TmbGATracker.trackPageView(search.tmbUrl);
			callAPI();
		}
	};
	
}
