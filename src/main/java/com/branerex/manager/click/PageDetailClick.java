/*
 * Static click handlers for a page detail screen. Most of them forward the page to TmbObjClick
 * with the tag "page".
 */
package com.branerex.manager.click;

import com.branerex.common.TmbApp;
import com.branerex.manager.network.TmbGATracker;
import com.branerex.model.obj.TmbEvent;
import com.branerex.model.obj.TmbObj;
import com.branerex.model.obj.TmbUsr;

public class PageDetailClick {
	public static void pageBanner( TmbUsr user ) {
		TmbObjClick.banner( user, "" );
	}
	
	public static void event( TmbEvent event ) {
		TmbObjClick.viewDetail( event );
	}
	
	public static void like( TmbObj page, boolean isRemove ) {
		TmbObjClick.like( page, isRemove, "page" );
	}
	
	public static void dislike( TmbObj page, boolean isRemove ) {
		TmbObjClick.dislike( page, isRemove, "page" );
	}
	
	public static void comment( TmbObj page ) {
		TmbObjClick.comment( page, "page" );
	}
	
	public static void share( TmbObj page ) {
		TmbObjClick.share( page, "page" );
	}
	
	public static void contact( TmbObj page ) {
		TmbObjClick.contact( page );
	}
	
	/**
	 * readMore only sends a tracking event with the values click, detail and page. It opens no
	 * screen.
	 */
	public static void readMore() {
		TmbApp app = TmbApp.get();
		TmbGATracker.trackEvent( "click", "detail", "page" );
	}
}
