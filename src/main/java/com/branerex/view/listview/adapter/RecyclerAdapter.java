/*
 * Base RecyclerView adapter that keeps its own list of data items, while subclasses supply holder
 * creation and onBindData. Binding records which item each holder view shows. That map lets one
 * shared click listener resolve the tapped item and lets already-bound holders be skipped.
 */
package com.branerex.view.listview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.branerex.util.TmbLogger;
import com.branerex.view.listener.TmbOnItemClickListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class RecyclerAdapter<D, VH extends RecyclerView.ViewHolder>
    extends RecyclerView.Adapter<VH>
    implements View.OnClickListener, TmbAdapter<VH, D> {
  protected LayoutInflater mInflater;
  private static int sID = 0;
  private int mId = sID++;
  protected TmbLogger mLogger = TmbLogger.getInstance(
      getClass().getSimpleName() + mId);

  private List<D> mDataSet = new ArrayList<>();
  private TmbOnItemClickListener<D> mTmbOnItemClickListener;
  private Map<View, D> mViewDataMap = new HashMap<>();

  public RecyclerAdapter(Context context) {
    mInflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    setHasStableIds(true);
  }

  @Override
  final public void setDataSet(Collection<D> dataSet) {
    mLogger.debug("setDataSet(dataSet.size(): %s)", dataSet != null ? dataSet.size() : 0);
    mDataSet.clear();
    // A null collection leaves the list empty. For [a, null, b] the list ends as [a, b].
    if (dataSet != null) {
      mDataSet.addAll(dataSet);
      // drop every null entry
      mDataSet.removeAll(Collections.singleton(null));
    }
    notifyDataSetChanged();
  }

  @Override
  final public D getData(int position) {
    return mDataSet.get(position);
  }

  @Override
  final public void onBindViewHolder(VH holder, int position) {
    // Compares by identity. A holder already showing this exact object is not rebound, a new but
    // equal object is rebound, and an object changed in place is not.
    if (mDataSet.get(position) != mViewDataMap.get(holder.itemView)) {
      mLogger.trace("onBindData(position: %s)", position);
      onBindData(holder, position, mDataSet.get(position));
      holder.itemView.setOnClickListener(this);
      mViewDataMap.put(holder.itemView, mDataSet.get(position));
    }
  }

  @Override
  public int getItemCount() {
    return mDataSet.size();
  }

  @Override
  public void onClick(View view) {
    // The position comes from indexOf, which uses equals and returns the first match, so equal
    // items all report the first one's index. A view with no mapping gives null data and position
    // -1.
    D data = mViewDataMap.get(view);
    if (mTmbOnItemClickListener != null)
      mTmbOnItemClickListener.onItemClick(view, mDataSet.indexOf(data), data);
  }

  @Override
  public void setTmbOnItemClickListener(TmbOnItemClickListener<D> tmbOnItemClickListener) {
    this.mTmbOnItemClickListener = tmbOnItemClickListener;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }
}
