/*
 * Static click handlers for the home screen. They route taps either to TmbScreenManager or to
 * TmbMainScreenManager. Several handlers also log a click under "home_cover" through ABTestManager
 * after handing off. Searches get a "ref" entry in their query map before they are handed on, so
 * the target can tell where the tap came from. nearby needs a current activity, location
 * permission and an available GPS provider, in that order, before it builds a search.
 */
package com.branerex.manager.click;

import com.branerex.activity.BaseActivity;
import com.branerex.app.R;
import com.branerex.common.TmbApp;
import com.branerex.manager.ABTestManager;
import com.branerex.manager.TmbMainScreenManager;
import com.branerex.manager.TmbNearbyManager;
import com.branerex.manager.TmbScreenManager;
import com.branerex.model.TmbCat;
import com.branerex.model.TmbPack;
import com.branerex.model.TmbSearch;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbBlock;
import com.branerex.model.obj.TmbCover;
import com.branerex.model.obj.TmbEvent;
import com.branerex.model.util.LocManager;
import com.branerex.util.PermissionUtils;
import com.branerex.view.OKAlertView;

import java.util.Date;

public class HomeClick {

	public static void search() {
		TmbApp app = TmbApp.get();

        // The basic search screen opens with "home" as its ref.
        TmbScreenManager.handleScreen(
        		TmbUrl.Screen.SEARCH_BASIC,
        		"home");
	}
	
	/**
	 * With no current activity nothing happens. Permission is checked first, then GPS
	 * availability, and only then is a nearby search built and tagged ref=now. Without a position
	 * yet, the nearby manager is started to get one and the user is asked to wait and tap again.
	 */
	public static void nearby() {
		
		BaseActivity activity = BaseActivity.sCurrentActivity;
		if ( activity == null ) return;
		LocManager locManager = LocManager.getSharedManager(activity, false);

		if (!PermissionUtils.checkGPSProviderPermission(activity)) {
			PermissionUtils.requestGPSProviderPermission(activity);
		} else if (!locManager.isGPSAvailable()) {
			OKAlertView.showGPSErr(activity);
		} else {
			TmbSearch s = TmbNearbyManager.getInstance().createNearbySearch();
			if ( s != null ) {
				// The nearby search is tagged ref=now. It then goes to the digest handler rather
				// than the search handler.
				s.getQueryMap().put("ref", "now");
				TmbMainScreenManager.handleTmbDigest(s);
			} else {
				// Starting the nearby manager with null asks it to look for a position. Meanwhile
				// the alert tells the user to wait.
				TmbNearbyManager.getInstance().start(null);
				OKAlertView.showGPSWait(activity);
			}
		}
	}

	public static void keywordSearch( String keyword ) {
		// A null or empty keyword does nothing. Any non-empty string is searched as given.
		if ( !(keyword != null && keyword.length() > 0) ) {
			return;
		}

		TmbSearch s = TmbSearch.searchWithKeyword(keyword);
		// ref=home is written into the query map before the search is handed off.
		s.getQueryMap().put("ref", "home");
		TmbMainScreenManager.handleTmbSearch(s, false);
	}

	public static void date( Date date ) {
		if ( date == null ) return;

		TmbMainScreenManager.handleDate(date);
		// The A/B log runs only after a non-null date has been handled. A null date logs nothing.
		ABTestManager.log( "home_cover", "click" );
	}

	public static void event( TmbEvent event ) {
		TmbObjClick.viewDetail( event );
		ABTestManager.log( "home_cover", "click" );
	}

	public static void cover( TmbCover cover ) {
		if ( cover == null ) return;

		TmbScreenManager.handleTmbCover(cover);
		ABTestManager.log( "home_cover", "click" );
	}

	public static void cat( TmbCat cat ) {
		// There is no source object here, so null is passed along with the "home" tag.
		TmbObjClick.cat( null, cat, "home" );
		ABTestManager.log( "home_cover", "click" );
	}
	
	public static void blockButton( TmbBlock block ) {
		if ( block == null ) return;
		// The block's mUrl string is handed to the screen manager as is. A null block does nothing
		// and logs nothing.
		TmbScreenManager.handleUrlString( block.mUrl, false);
		ABTestManager.log( "home_cover", "click" );
	}
	
	// WORKSHOP
	
	public static void ticketing() {
		
		TmbScreenManager.handleScreen(TmbUrl.Screen.TICKETING, "home");
		// ticketing and workshop both log under "tix_workshop", with "0" and "1" telling the two
		// taps apart.
		ABTestManager.log( "tix_workshop", "0" );
	}
	
	public static void workshop() {
		
		TmbApp app = TmbApp.get();
		
		// The url is a fixed path with tid and an encoded q. ref=home is added to its parsed query
		// map before the pack is built.
		TmbUrl url = new TmbUrl("/ticketing?tid=timable&q=%E5%B7%A5%E4%BD%9C%E5%9D%8A");
		url.getQueryMap().put("ref", "home");

		TmbPack pack = TmbPack.initWithTmbUrl(url);
		// The title is formatted "%s @ %s" from two string resources. For example, category text
		// "A" and app name "B" give "A @ B".
		pack.title = String.format("%s @ %s", app.getString(R.string.cat_wo), app.getString(R.string.app_tmb_name));

		TmbScreenManager.handleTmbPack(pack, false);
		ABTestManager.log( "tix_workshop", "1" );
	}
}
