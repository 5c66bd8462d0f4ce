/*
 * A result page whose objects are users, read from the "usrs" key of "elem". The base page
 * constructor calls both overrides: one fills the object list, and the other fills the string that
 * equals compares.
 */
package com.branerex.model.result;

import com.branerex.common.TmbApp;
import com.branerex.model.obj.TmbUsr;
import com.branerex.model.util.TmbJSON;

import java.util.Collections;
import java.util.List;

public final class TmbPageListResultPage extends TmbResultPage<TmbUsr> {
	private TmbPageListResultPage(TmbJSON json) {
		super(json);
	}
	public static class Factory extends TmbResultPage.Factory<TmbPageListResultPage> {
		protected TmbPageListResultPage fromJson(TmbJSON json) {
			return new TmbPageListResultPage(json);
		}
	}
	@Override
	protected List<TmbUsr> newObjectsFromJson(TmbJSON json) {
		TmbJSON objectsJSON = json.jsonWithPathString("usrs");
		final TmbApp myapp = TmbApp.get();
		// With no app instance the list is empty, so under TmbResultPage.isOk only page 1 of such
		// a response can still count as valid.
		return myapp != null ? TmbUsr.usrsWithJSON(objectsJSON) : Collections.<TmbUsr> emptyList();
	}
	@Override
	protected String newObjectsStringFromJson(TmbJSON json) {
		TmbJSON objectsJSON = json.jsonWithPathString("usrs");
		// An absent "usrs" gives an empty string, so two pages that both lack it match on this
		// field.
		return objectsJSON != null ? objectsJSON.toString() : "";
	}

}
