/*
 * Holder-style wrapper for a cover-block row. parseModel keeps the TmbBlock in the DataModel and
 * parseView keeps the row view in the ViewHolder, both created through the newDataModel and
 * newViewHolder factories.
 */
package com.branerex.view.home;

import android.content.Context;
import android.view.View;

import com.branerex.model.obj.TmbBlock;
import com.branerex.view.TmbView;
import com.branerex.view.listview.listitem.TmbCoversBlock;

public class TmbCoverListItem extends TmbView<TmbBlock, TmbCoverListItem.DataModel, TmbCoverListItem.ViewHolder>{

	public static class DataModel implements TmbView.DataModel {
		TmbBlock block;
	}

	public static class ViewHolder implements TmbView.ViewHolder{
		TmbCoversBlock covers;
	}
	
	public TmbCoverListItem(Context context) {
		super();
	}

	@Override
	protected DataModel newDataModel() {
		return new DataModel();
	}

	@Override
	protected ViewHolder newViewHolder() {
		return new ViewHolder();
	}

	@Override
	public void parseView(View v) {
		
		// The row view itself must be a TmbCoversBlock, or this cast throws ClassCastException.
		getViewHolder().covers = (TmbCoversBlock)v;
	}

	@Override
	public void parseModel(TmbBlock t) {
		getDataModel().block = t;
	}

	@Override
	public void refreshView() {
	}

}
