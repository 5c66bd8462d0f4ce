/*
 * Wraps another RecyclerView adapter, delegating holder creation, binding, count and view types to
 * it and relaying its change notifications as its own. Each created item view that supports
 * parallax is recorded, and parallax scroll calls reaching the wrapper are passed on to all
 * recorded views.
 */
package com.branerex.view.listview.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.branerex.view.anim.Parallaxable;

import java.util.ArrayList;
import java.util.List;

public class ParallaxRecyclerAdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    implements Parallaxable {

  private List<Parallaxable> mParallaxableList = new ArrayList<>();
  private RecyclerView.Adapter mAdapter;

  public ParallaxRecyclerAdapterWrapper(RecyclerView.Adapter adapter) {
    mAdapter = adapter;
    // The RecyclerView observes only the wrapper. Without this observer, changes announced by the
    // wrapped adapter would never reach the RecyclerView.
    mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
      @Override
      public void onChanged() {
        notifyDataSetChanged();
      }

      @Override
      public void onItemRangeChanged(int positionStart, int itemCount) {
        notifyItemRangeChanged(positionStart, itemCount);
      }

      @Override
      public void onItemRangeInserted(int positionStart, int itemCount) {
        notifyItemRangeInserted(positionStart, itemCount);
      }

      @Override
      public void onItemRangeRemoved(int positionStart, int itemCount) {
        notifyItemRangeRemoved(positionStart, itemCount);
      }

      @Override
      public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        // A move is reported as a full data change rather than a move, so the RecyclerView rebinds
        // everything instead of animating the moved range.
        notifyDataSetChanged();
      }
    });
  }

  @Override
  public void onParallaxScroll(int scrollY, int parallaxHeight) {
    for (Parallaxable p : mParallaxableList)
      p.onParallaxScroll(scrollY, parallaxHeight);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder viewHolder = mAdapter.onCreateViewHolder(parent, viewType);
    if (viewHolder.itemView instanceof Parallaxable)
      mParallaxableList.add((Parallaxable) viewHolder.itemView);
    return viewHolder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    mAdapter.onBindViewHolder(holder, position);
  }

  @Override
  public int getItemCount() {
    return mAdapter.getItemCount();
  }

  @Override
  public int getItemViewType(int position) {
    return mAdapter.getItemViewType(position);
  }

}
