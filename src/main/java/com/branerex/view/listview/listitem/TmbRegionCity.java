/*
 * A settings-style row for one city in a region list. bindData labels it with the city's text in
 * the current language and checks it only when that city equals the current city.
 */
package com.branerex.view.listview.listitem;

import android.content.Context;
import android.util.AttributeSet;

import com.branerex.model.obj.TmbCity;
import com.branerex.view.listener.OnItemViewClickListener;
import com.branerex.view.setting.TmbBaseSettingRow;

public class TmbRegionCity extends TmbBaseSettingRow implements ItemView {

	public TmbRegionCity(Context context) {
		this(context, null);
	}

	public TmbRegionCity(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TmbRegionCity(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void bindData(Data data, OnItemViewClickListener listener) {
		TmbCity city = (TmbCity) data.mObject;
		// The check state is recomputed on every bind, so after the current city changes, each row
		// reflects the change once it is rebound.
		setChecked(city.isEqualCity(TmbCity.getCurrentCity()));
		setText1(city.txt.txtWithCurrentLang());
	}
}
