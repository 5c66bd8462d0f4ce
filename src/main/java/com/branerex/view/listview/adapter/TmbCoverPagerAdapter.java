/*
 * Pages home cover items. Each page is inflated from a fixed layout whose root is cast to
 * TmbCoverView and handed its cover.
 */
package com.branerex.view.listview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branerex.app.R;
import com.branerex.model.obj.TmbCover;
import com.branerex.view.home.TmbCoverView;

public class TmbCoverPagerAdapter extends com.branerex.view.listview.adapter.TmbPagerAdapter<TmbCover> {

  private LayoutInflater mInflater;

  public TmbCoverPagerAdapter(Context context) {
    mInflater = LayoutInflater.from(context);
  }

  @Override
  public View createView(TmbCover cover, ViewGroup parent) {
    return mInflater.inflate(R.layout.tmb_home_covers_item, parent, false);
  }

  /**
   * Only the cover is passed on, and the position is ignored.
   */
  @Override
  public void onBindData(View view, int position, TmbCover cover) {
    ((TmbCoverView) view).setCover(cover);
  }
}
