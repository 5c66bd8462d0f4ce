/*
 * Contract for adapters that take a data collection, expose items by position, bind one item to a
 * view or holder, and report item clicks.
 */
package com.branerex.view.listview.adapter;

import com.branerex.view.listener.TmbOnItemClickListener;

import java.util.Collection;

public interface TmbAdapter<V, D> {
  void setDataSet(Collection<D> dataSet);
  D getData(int postition);
  void onBindData(V view, int postition, D data);
  void setTmbOnItemClickListener(TmbOnItemClickListener<D> clickListener);
}
