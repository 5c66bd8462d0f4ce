/*
 * Lists the cities returned by TmbCity.getCities, loaded once at construction, showing each name
 * in the current language.
 */
package com.branerex.view.listview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branerex.app.R;
import com.branerex.model.obj.TmbCity;

public class TmbCityListViewAdapter extends TmbListAdapter<TmbCity> {

  private LayoutInflater mInflater;

  public TmbCityListViewAdapter(Context context) {
    mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    setDataSet(TmbCity.getCities());
  }

  @Override
  protected View createView(TmbCity item, ViewGroup parent) {
    return mInflater.inflate(R.layout.tmb_wlc_region_city, parent, false);
  }

  /**
   * Assumes the row root is a ViewGroup whose first child is a TextView. Any other layout throws
   * ClassCastException.
   */
  @Override
  protected void onBindData(View view, TmbCity item) {
    ((TextView) ((ViewGroup)view).getChildAt(0)).setText(item.txt.txtWithCurrentLang());
  }
}
