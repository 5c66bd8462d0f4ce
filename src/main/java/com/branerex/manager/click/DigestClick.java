/*
 * Static click handlers for a digest screen. Most of them forward to TmbObjClick, using the tag
 * "event" where the delegate takes one. locMap opens a map fragment directly on the current
 * activity. The three related handlers each copy the digest's TmbUrl query and set a different
 * "perm" value on the copy. They then build a SEARCH url and a pack from it, record the search
 * through MainSQLiteOpenManager.bookmarkHistory, and hand the pack to TmbScreenManager.
 */
package com.branerex.manager.click;

import com.branerex.activity.BaseActivity;
import com.branerex.activity.TmbActivity;
import com.branerex.common.TmbApp;
import com.branerex.fragment.TmbMapFragment;
import com.branerex.manager.TmbScreenManager;
import com.branerex.manager.db.MainSQLiteOpenManager;
import com.branerex.model.TmbCat;
import com.branerex.model.TmbPack;
import com.branerex.model.TmbSearch;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbBlog;
import com.branerex.model.obj.TmbEvent;
import com.branerex.model.obj.TmbLoc;
import com.branerex.model.obj.TmbObj;

import java.util.LinkedHashMap;

public class DigestClick {
	// header
	public static void eventBanner( TmbEvent event ) {
		// The banner is sent with an empty string as its second argument. EventDetailClick does
		// the same.
		TmbObjClick.banner( event, "" );
	}
	
	// event
	public static void event( TmbEvent event ) {
		TmbObjClick.viewDetail( event );
	}

	// blog
	public static void blog( TmbBlog blog ) {
		TmbObjClick.viewDetail( blog );
	}
	
	// FRAGMENT ACTION
	
	public static void viewUserDetail( TmbObj event ) {
		TmbObjClick.viewUserDetail( event, "event" );
	}

	public static void locMap( TmbObj event, TmbLoc loc ) {

		BaseActivity activity = BaseActivity.sCurrentActivity;
		// The map opens only when four things hold: the current activity is a TmbActivity, both
		// arguments are non-null, and loc.gps() does not report not-found. Otherwise the tap is
		// silently dropped. The null check on loc comes before loc.gps() is called.
		if ( activity instanceof TmbActivity && event != null && loc != null && !loc.gps().isNotFound() ) {
			TmbActivity a = (TmbActivity)activity;
			TmbMapFragment f = TmbMapFragment.fragmentWithTmbObjAndLoc(event, loc);
			a.onFragment(f, false);
		}
		
	}

	public static void loc( TmbLoc loc ) {
		TmbObjClick.viewDetail( loc );
	}
	
	public static void bookmark( TmbObj event, boolean isRemove ) {
		TmbObjClick.bookmark( event, isRemove, "event" );
	}
	
	public static void like( TmbObj event, boolean isRemove ) {
		TmbObjClick.like( event, isRemove, "event" );
	}
	
	public static void dislike( TmbObj event, boolean isRemove ) {
		TmbObjClick.dislike( event, isRemove, "event" );
	}
	
	public static void comment( TmbObj event ) {
		TmbObjClick.comment( event, "event" );
	}
	
	public static void share( TmbObj event ) {
		TmbObjClick.share( event, "event" );
	}
	
	// SECTION
	
	public static void relatedBlog() {
		TmbObjClick.blog();
	}
	
	// event
	public static void relatedEvent( TmbUrl url ) {
		// A copy of the digest's query, so the digest's own url keeps no "perm"; perm=0 is set
		// before the url is built, which copies the map.
		LinkedHashMap<String, String> queryMap = new LinkedHashMap<String, String>( url.getQueryMap() );
		queryMap.put( "perm", "0" );
		// The copied query map and the SEARCH screen together become the url for the new pack and
		// search.
		TmbUrl eventUrl = new TmbUrl( TmbUrl.Screen.SEARCH, queryMap );
		
		TmbPack pack = TmbPack.initWithTmbUrl(eventUrl);
		// The flag is set on the pack before handleTmbPack, so it travels with the pack.
		pack.isShowFav = true;
		
		TmbSearch s = new TmbSearch( eventUrl );
		// The search is recorded with its title, which is computed from the app context with false
		// as the flag. This happens before the screen manager is asked to show the pack.
		MainSQLiteOpenManager.bookmarkHistory(s, s.getTitle(TmbApp.get(), false));
		TmbScreenManager.handleTmbPack(pack, false);
	}
	
	// loc
	public static void relatedLocs( TmbUrl url ) {
		LinkedHashMap<String, String> queryMap = new LinkedHashMap<String, String>( url.getQueryMap() );
		// This is the same flow as relatedEvent, but with perm=1. For example, a digest query of
		// {q=x} becomes {q=x, perm=1}. If the map already has a perm, put replaces its value and
		// keeps its original position in the LinkedHashMap.
		queryMap.put( "perm", "1" );
		TmbUrl eventUrl = new TmbUrl( TmbUrl.Screen.SEARCH, queryMap );
		
		TmbPack pack = TmbPack.initWithTmbUrl(eventUrl);
		pack.isShowFav = true;
		
		TmbSearch s = new TmbSearch( eventUrl );
		MainSQLiteOpenManager.bookmarkHistory(s, s.getTitle(TmbApp.get(), false));
		TmbScreenManager.handleTmbPack(pack, false);
	}
	
	// resta
	public static void relatedLocsResta( TmbUrl url ) {
		LinkedHashMap<String, String> queryMap = new LinkedHashMap<String, String>( url.getQueryMap() );
		// This is the same flow again, with perm=2. So the three related handlers differ only in
		// this value: 0, 1 or 2.
		queryMap.put( "perm", "2" );
		TmbUrl eventUrl = new TmbUrl( TmbUrl.Screen.SEARCH, queryMap );
		
		TmbPack pack = TmbPack.initWithTmbUrl(eventUrl);
		pack.isShowFav = true;
		
		TmbSearch s = new TmbSearch( eventUrl );
		MainSQLiteOpenManager.bookmarkHistory(s, s.getTitle(TmbApp.get(), false));
		TmbScreenManager.handleTmbPack(pack, false);
	}
	
	public static void cat( TmbObj obj, TmbCat cat ) {
		// A category tap passes the object as well as the category, tagged "event".
		TmbObjClick.cat( obj, cat, "event" );
	}

}
