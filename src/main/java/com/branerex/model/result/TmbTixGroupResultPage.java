/*
 * A result page of ticket groups read from "tixs" under "elem". The object list and the comparison
 * string both come from that key, so equals follows changes to that array.
 */
package com.branerex.model.result;

import com.branerex.model.obj.TmbTixGroup;
import com.branerex.model.util.TmbJSON;

import java.util.List;

public final class TmbTixGroupResultPage extends TmbResultPage<TmbTixGroup> {
	private TmbTixGroupResultPage(TmbJSON json) {
		super(json);
	}
	public static class Factory extends TmbResultPage.Factory<TmbTixGroupResultPage> {
		protected TmbTixGroupResultPage fromJson(TmbJSON json) {
			return new TmbTixGroupResultPage(json);
		}
	}
	@Override
	protected List<TmbTixGroup> newObjectsFromJson(TmbJSON json) {
		TmbJSON tixsJSON = json.jsonWithPathString("tixs");
		return TmbTixGroup.tixGroupsWithJSON(tixsJSON);
	}
	@Override
	protected String newObjectsStringFromJson(TmbJSON json) {
		TmbJSON objectsJSON = json.jsonWithPathString("tixs");
		// An absent "tixs" gives an empty string, so such pages match on this field.
		return objectsJSON != null ? objectsJSON.toString() : "";
	}
}
