/*
 * Static click handlers for a blog detail screen. Each one forwards straight to TmbObjClick and
 * holds no state, so the calls can come in any order.
 */
package com.branerex.manager.click;

import com.branerex.model.obj.TmbBlog;
import com.branerex.model.obj.TmbEvent;
import com.branerex.model.obj.TmbObj;

public class BlogDetailClick {
	// blog linkage
	public static void blog( TmbBlog blog ) {
		TmbObjClick.viewDetail( blog );
	}
	
	// blog linkage
	public static void event( TmbEvent event ) {
		TmbObjClick.viewDetail( event );
	}

	// FRAGMENT ACTION
	
	public static void viewUserDetail( TmbObj blog ) {
		// Any TmbObj is accepted, but the tag sent along is always "blog". The same holds for
		// comment and share below.
		TmbObjClick.viewUserDetail( blog, "blog" );
	}
	
	public static void comment( TmbObj blog ) {
		TmbObjClick.comment( blog, "blog" );
	}
	
	public static void share( TmbObj blog ) {
		TmbObjClick.share( blog, "blog" );
	}
	
	public static void contact( TmbObj blog ) {
		TmbObjClick.contact( blog );
	}
	
	public static void relatedEvent( TmbObj blog ) {
		TmbObjClick.relatedEvent( blog );
	}

}
