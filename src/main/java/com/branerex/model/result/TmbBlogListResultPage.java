/*
 * A page of blogs for the paged result base. `newObjectsFromJson` maps the "blogs" array, and
 * `newObjectsStringFromJson` returns that array's raw JSON text, or "" when it is absent.
 */
package com.branerex.model.result;

import com.branerex.common.TmbApp;
import com.branerex.model.obj.TmbBlog;
import com.branerex.model.util.TmbJSON;

import java.util.Collections;
import java.util.List;

public final class TmbBlogListResultPage 
	extends TmbResultPage<TmbBlog> {
	
	public static class Factory extends TmbResultPage.Factory<TmbBlogListResultPage> {
		
		@Override
		protected TmbBlogListResultPage fromJson(TmbJSON json) {
			return new TmbBlogListResultPage(json);
		}
	}
	
	private TmbBlogListResultPage(TmbJSON json) {
		super(json);
	}
	
	@Override
	protected List<TmbBlog> newObjectsFromJson(TmbJSON json) {

		final TmbJSON jsonBlogs = json.jsonWithPathString("blogs");

		// Without an application instance no blogs are parsed, and the page yields an empty list
		// even if the JSON contains blogs.
		boolean hasApp = TmbApp.get() != null;
		if (hasApp) {
			return TmbBlog.blogsWithJSON(jsonBlogs);
		} else {
			return Collections.emptyList();
		}

	}
	
	@Override
	protected String newObjectsStringFromJson(TmbJSON json) {
		
		final TmbJSON jsonBlogs = json.jsonWithPathString("blogs");
		
		if (jsonBlogs != null) {
			return jsonBlogs.toString();
		}
		return "";
	}
}
