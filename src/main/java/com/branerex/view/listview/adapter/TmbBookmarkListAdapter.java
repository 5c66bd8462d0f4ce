/*
 * Lists bookmarks loaded from the database, either history or favourites depending on a flag.
 * After each reload it shows an empty message or the result through the request view. Edit mode
 * shows item edit controls only for favourites, and while it is on, rows are disabled. Switching
 * lists or clearing history reloads from the database.
 */
package com.branerex.view.listview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branerex.app.R;
import com.branerex.common.TmbApp;
import com.branerex.manager.db.MainSQLiteOpenManager;
import com.branerex.model.obj.TmbBookmark;
import com.branerex.view.listview.listitem.TmbBookmarkItem;
import com.branerex.view.request.RequestView;

import java.util.List;

public class TmbBookmarkListAdapter extends TmbListAdapter<TmbBookmark> {

  private boolean mIsHistory;
  private RequestView mRequestView;
  private LayoutInflater mInflater;
  private boolean mIsEditMode;
  private TmbBookmarkItem.Listener mListener;

  public TmbBookmarkListAdapter(Context context, RequestView requestView,
                                TmbBookmarkItem.Listener listener, boolean isHistory) {
    mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    mRequestView = requestView;
    mListener = listener;
    // Must run after the fields are set, because updateUi uses mRequestView and performs the first
    // database load.
    setIsHistory(isHistory);
  }

  @Override
  protected View createView(TmbBookmark tmbBookmark, ViewGroup parent) {
    TmbBookmarkItem item = (TmbBookmarkItem) mInflater.inflate(R.layout.tmb_bookmark_item, parent, false);
    item.setListener(mListener);
    return item;
  }

  @Override
  protected void onBindData(View view, TmbBookmark tmbBookmark) {
    if (view instanceof TmbBookmarkItem) {
      TmbBookmarkItem item = (TmbBookmarkItem) view;
      item.bindBookmark(tmbBookmark);
      item.setEditMode(!mIsHistory && mIsEditMode);
    }
  }

  public void setIsHistory(boolean isHistory) {
    mIsHistory = isHistory;
    // Switching between history and favourites always leaves edit mode.
    mIsEditMode = false;
    updateUi();
  }

  public boolean isEditMode() {
    return mIsEditMode;
  }

  public void setEditMode(boolean editMode) {
    mIsEditMode = editMode;
    notifyDataSetChanged();
  }

  @Override
  public boolean isEnabled(int position) {
    // Edit mode disables every row, including in history, where rows show no edit controls.
    return !mIsEditMode && super.isEnabled(position);
  }

  public void removeAll() {
    // Clears history in the database whichever list is shown, then reloads the current list.
    MainSQLiteOpenManager.removeAllBookmarkHistory();
    updateUi();
  }

  public void updateUi() {
    List<TmbBookmark> bookmarkList;
    if (mIsHistory)
      bookmarkList = MainSQLiteOpenManager.getBookmarkHistories();
    else
      bookmarkList = MainSQLiteOpenManager.getBookmarkFavs();

    // An empty list turns edit mode off before the new data is set.
    if (bookmarkList.isEmpty())
      mIsEditMode = false;

    setDataSet(bookmarkList);

    if (getCount() == 0) {
      mRequestView.showMessage(mIsHistory
          ? TmbApp.get().getString(R.string.msg_rec_empty)
          : TmbApp.get().getString(R.string.err_search_fav));
    }
    else
      mRequestView.showResult();
  }
}
