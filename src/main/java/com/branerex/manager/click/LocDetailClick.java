/*
 * Static click handlers for a location detail screen. Apart from locMap, each method forwards to
 * TmbObjClick. locMap opens a TmbMapFragment only when the current activity is a TmbActivity, both
 * arguments are non-null and the location's GPS is found. comment is tagged "loc"; like, dislike,
 * bookmark, share, viewUserDetail and cat use "event". report and contact forward the object with
 * no tag. The three digest handlers pass the location object itself on to TmbObjClick.
 */
package com.branerex.manager.click;

import com.branerex.activity.BaseActivity;
import com.branerex.activity.TmbActivity;
import com.branerex.fragment.TmbMapFragment;
import com.branerex.model.TmbCat;
import com.branerex.model.obj.TmbBlog;
import com.branerex.model.obj.TmbLoc;
import com.branerex.model.obj.TmbObj;

public class LocDetailClick {

	// header
	public static void locBanner( TmbLoc loc ) {
		TmbObjClick.banner(loc, "");
	}
	
	// event
	public static void event( TmbObj obj ) {
		// This accepts any TmbObj, not just an event, and opens its detail view.
		TmbObjClick.viewDetail(obj);
	}

	// blog
	public static void blog( TmbBlog blog ) {
		TmbObjClick.viewDetail(blog);
	}

	// FRAGMENT ACTION
	
	public static void viewUserDetail( TmbObj event ) {
		TmbObjClick.viewUserDetail(event, "event");
	}

	public static void locMap( TmbObj event, TmbLoc loc ) {

		BaseActivity activity = BaseActivity.sCurrentActivity;
		// When any condition fails, the tap is ignored. The null check on loc is placed ahead of
		// the call to loc.gps().
		if ( activity instanceof TmbActivity && event != null && loc != null && !loc.gps().isNotFound() ) {
			TmbActivity a = (TmbActivity)activity;
			TmbMapFragment f = TmbMapFragment.fragmentWithTmbObjAndLoc(event, loc);
			a.onFragment(f, false);
		}
		
	}

	public static void loc( TmbLoc loc ) {
		TmbObjClick.viewDetail(loc);
	}

	public static void bookmark( TmbObj event, boolean isRemove ) {
		TmbObjClick.bookmark(event, isRemove, "event");
	}
	
	public static void like( TmbObj event, boolean isRemove ) {
		TmbObjClick.like(event, isRemove, "event");
	}
	
	public static void dislike( TmbObj event, boolean isRemove ) {
		TmbObjClick.dislike(event, isRemove, "event");
	}
	
	public static void comment( TmbObj event ) {
		// This is the one handler in this class that tags with "loc".
		TmbObjClick.comment(event, "loc");
	}
	
	public static void share( TmbObj event ) {
		TmbObjClick.share(event, "event");
	}
	
	public static void report( TmbObj event ) {
		// This forwards the object to TmbObjClick with no tag.
		TmbObjClick.report(event);
	}
	
	public static void contact( TmbObj event ) {
		TmbObjClick.contact(event);
	}
	
	// RELATED SECTION
	
	public static void relatedBlog() {
		TmbObjClick.blog();
	}
	
	// BOTTOM SECTION
	
	public static void digestEvents( TmbObj loc ) {
		
		// The location object is forwarded, so the digest is built from it.
		TmbObjClick.digestEvents(loc);
	}

	public static void digestLocs( TmbObj loc ) {
		TmbObjClick.digestLocs(loc);
	}

	public static void digestLocsResta( TmbObj loc ) {
		TmbObjClick.digestLocsResta(loc);
	}
	
	public static void cat( TmbObj obj, TmbCat cat ) {
		// The object and category are forwarded with the tag "event".
		TmbObjClick.cat(obj, cat, "event");
	}
	
}
