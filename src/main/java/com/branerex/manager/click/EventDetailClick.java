/*
 * Static click handlers for an event detail screen. Apart from locMap, every method forwards to
 * TmbObjClick. The tag is "event" wherever the delegate takes one, and contact, the related-event
 * handler and the three digest handlers take the event itself. locMap checks the current activity
 * and the location, then pushes a TmbMapFragment onto the TmbActivity. No state is kept, so the
 * handlers are independent of each other.
 */
package com.branerex.manager.click;

import com.branerex.activity.BaseActivity;
import com.branerex.activity.TmbActivity;
import com.branerex.fragment.TmbMapFragment;
import com.branerex.model.TmbCat;
import com.branerex.model.obj.TmbBlog;
import com.branerex.model.obj.TmbEvent;
import com.branerex.model.obj.TmbLoc;
import com.branerex.model.obj.TmbObj;

public class EventDetailClick {
	
	// header
	public static void eventBanner( TmbEvent event ) {
		TmbObjClick.banner(event, "");
	}
	
	// event
	public static void event( TmbEvent event ) {
		TmbObjClick.viewDetail(event);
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
		// The location's gps() is called only after loc is known to be non-null. If any condition
		// fails, nothing opens and no message is shown.
		if ( activity instanceof TmbActivity && event != null && loc != null && !loc.gps().isNotFound() ) {
			TmbActivity a = (TmbActivity)activity;
			TmbMapFragment f = TmbMapFragment.fragmentWithTmbObjAndLoc(event, loc);
			// The fragment is built from both the event and the location, then handed to the
			// activity with false as the second argument.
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
		TmbObjClick.comment(event, "event");
	}
	
	public static void share( TmbObj event ) {
		TmbObjClick.share(event, "event");
	}
	
	public static void contact( TmbObj event ) {
		TmbObjClick.contact(event);
	}
	
	// EVENT SECTION
	
	public static void relatedEvent( TmbObj event ) {
		// Unlike DigestClick.relatedEvent, which builds a search from a url, this passes the event
		// object to TmbObjClick.
		TmbObjClick.relatedEvent(event);
	}
	
	public static void relatedBlog() {
		TmbObjClick.blog();
	}
	
	// BOTTOM SECTION
	
	public static void digestEvents( TmbObj event ) {
		// The digest handlers pass the event to TmbObjClick, which builds the target from it.
		TmbObjClick.digestEvents(event);
	}

	public static void digestLocs( TmbObj event ) {
		TmbObjClick.digestLocs(event);
	}

	public static void digestLocsResta( TmbObj event ) {
		TmbObjClick.digestLocsResta(event);
	}
	
	public static void cat( TmbObj obj, TmbCat cat ) {
		// Both the object and the category are passed on, with the tag "event".
		TmbObjClick.cat(obj, cat, "event");
	}

}
