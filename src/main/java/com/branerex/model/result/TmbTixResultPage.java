/*
 * A result page of individual tickets. The list and its comparison string both come from "tixs"
 * under "elem".
 */
package com.branerex.model.result;

import com.branerex.model.obj.TmbTix;
import com.branerex.model.util.TmbJSON;

import java.util.List;

public final class TmbTixResultPage extends TmbResultPage<TmbTix> {
	private TmbTixResultPage(TmbJSON json) {
		super(json);
	}
	public static class Factory extends TmbResultPage.Factory<TmbTixResultPage> {
		protected TmbTixResultPage fromJson(TmbJSON json) {
			return new TmbTixResultPage(json);
		}
	}
	@Override
	protected List<TmbTix> newObjectsFromJson(TmbJSON json) {
		TmbJSON tixsJSON = json.jsonWithPathString("tixs");
		return TmbTix.tixsWithJSON(tixsJSON);
	}
	@Override
	protected String newObjectsStringFromJson(TmbJSON json) {
		TmbJSON objectsJSON = json.jsonWithPathString("tixs");
		// An absent "tixs" gives an empty string here.
		return objectsJSON != null ? objectsJSON.toString() : "";
	}
}
