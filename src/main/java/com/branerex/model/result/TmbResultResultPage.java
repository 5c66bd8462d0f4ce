/*
 * A result page whose objects are events, locations or blogs. The kind is chosen by the first
 * non-null key among "evs", "locs" and "blogs". The page also holds covers, ads and an ordered
 * keyword map built from "q". The base constructor runs both overrides before this constructor
 * body, so mObjects is already filled when the extra fields are parsed. Because the class extends
 * the raw TmbResultPage, mObjects holds whichever kind was chosen, and callers must cast it.
 */
package com.branerex.model.result;

import com.branerex.common.TmbApp;
import com.branerex.model.obj.TmbAdUnit;
import com.branerex.model.obj.TmbBlog;
import com.branerex.model.obj.TmbCover;
import com.branerex.model.obj.TmbEvent;
import com.branerex.model.obj.TmbLoc;
import com.branerex.model.util.TmbJSON;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public final class TmbResultResultPage extends TmbResultPage {
	public String perm;
	public List<TmbCover> mCovers = Collections.emptyList();
	public List<TmbAdUnit> mAds = Collections.emptyList();
	/**
	 * The LinkedHashMap keeps the keywords in the order they appear in "q".
	 */
	public LinkedHashMap<String, String> mKeywordMap = new LinkedHashMap<String, String>();
	private TmbResultResultPage(TmbJSON json) {
		super(json);
		if (json != null) {
			TmbJSON elem = json.jsonWithPathString("elem");
			if (elem != null) {
				mCovers = TmbCover.coversWithJSON(elem.jsonWithPathString("covers"));
				TmbJSON qJSON = elem.jsonWithPathString("q");
				if (qJSON != null) {
					// Only two-element entries whose key and value are both non-null are kept. A
					// repeated key overwrites the value but keeps its first position: the pairs
					// (a,1), (b,2), (a,3) give a→3, then b→2.
					for (int i = 0; i < qJSON.size(); i++) {
						TmbJSON kvJSON = qJSON.jsonAtIndex(i);
						if (kvJSON != null && kvJSON.size() == 2) {
							TmbJSON keyJSON = kvJSON.jsonAtIndex(0);
							TmbJSON valueJSON = kvJSON.jsonAtIndex(1);
							if (keyJSON != null && valueJSON != null)
								mKeywordMap.put(keyJSON.toString(), valueJSON.toString());
						}
					}
				}
				mAds = TmbAdUnit.adsWithJson(elem.jsonWithPathString("ads"));
			}
		}
	}
	public static class Factory extends TmbResultPage.Factory<TmbResultResultPage> {
		protected TmbResultResultPage fromJson(TmbJSON json) {
			return new TmbResultResultPage(json);
		}
	}
	@Override
	protected List newObjectsFromJson(TmbJSON json) {
		// The keys are checked in the same order as in newObjectsStringFromJson, so the object
		// list and the comparison string always come from the same key.
		if (!json.isNullWithPathString("evs")) {
			TmbJSON objectsJSON = json.jsonWithPathString("evs");
			final TmbApp myapp = TmbApp.get();
			// With no app instance the list is empty while the comparison string still holds the
			// data, so a page above 1 then fails isOk.
			return myapp != null ? TmbEvent.eventsWithJSON(objectsJSON) : Collections.emptyList();
		} else if (!json.isNullWithPathString("locs")) {
			TmbJSON objectsJSON = json.jsonWithPathString("locs");
			final TmbApp myapp = TmbApp.get();
			return myapp != null ? TmbLoc.locsWithJSON(objectsJSON) : Collections.emptyList();
		} else if (!json.isNullWithPathString("blogs")) {
			TmbJSON objectsJSON = json.jsonWithPathString("blogs");
			final TmbApp myapp = TmbApp.get();
			return myapp != null ? TmbBlog.blogsWithJSON(objectsJSON) : Collections.emptyList();
		} else {
			return Collections.emptyList();
		}
	}
	@Override
	protected String newObjectsStringFromJson(TmbJSON json) {
		if (!json.isNullWithPathString("evs")) {
			TmbJSON objectsJSON = json.jsonWithPathString("evs");
			return objectsJSON != null ? objectsJSON.toString() : "";
		} else if (!json.isNullWithPathString("locs")) {
			TmbJSON objectsJSON = json.jsonWithPathString("locs");
			return objectsJSON != null ? objectsJSON.toString() : "";
		} else if (!json.isNullWithPathString("blogs")) {
			TmbJSON objectsJSON = json.jsonWithPathString("blogs");
			return objectsJSON != null ? objectsJSON.toString() : "";
		} else {
			return "";
		}
	}
}
