/*
 * Feeds a RecyclerView from a mixed list of blog objects, location objects and other entries.
 * getItemViewType maps each entry's runtime class to a type code: blog 0, location 1, anything
 * else 2. onCreateViewHolder inflates the layout for that code, and onBindViewHolder fills blog
 * and location rows and stores the row's position and object in its holder. Clicking such a row
 * passes the view, that stored position and the object to the listener given to the constructor.
 * Type 2 gets a plain divider holder that is never filled.
 */
package com.branerex.view.listview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.branerex.app.R;
import com.branerex.model.obj.TmbBlog;
import com.branerex.model.obj.TmbLoc;
import com.branerex.model.obj.TmbObj;
import com.branerex.view.listener.TmbOnItemClickListener;
import com.branerex.view.listview.listitem.TmbBlogItem;
import com.branerex.view.listview.listitem.TmbLocItem;

import java.util.List;

public class TmbEventDetailCoverRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<Object> displayList;
    private TmbOnItemClickListener<TmbObj> mTmbOnItemClickListener;

    /**
     * The adapter keeps the caller's list itself, so later changes to that list are what
     * getItemCount and the bind methods see.
     */
    public TmbEventDetailCoverRecyclerViewAdapter(Context context, List<Object> data, TmbOnItemClickListener tmbOnItemClickListener) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        this.displayList = data;
        this.mTmbOnItemClickListener = tmbOnItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The codes tested here must match those returned by getItemViewType, or no holder branch
        // is chosen.
        if (viewType == 0) {
            return new CoverViewHolder(mInflater.inflate(R.layout.tmb_blog_item, parent, false));
        } else if (viewType == 1) {
            return new CoverViewHolder(mInflater.inflate(R.layout.tmb_loc_item, parent, false));
        } else if (viewType == 2) {
            return new DividerViewHolder(mInflater.inflate(R.layout.cover_ending_divider, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = displayList.get(position);
        if (item instanceof TmbBlog) {
            // The cast depends on the root view of the blog layout being a TmbBlogItem; any other
            // root class throws ClassCastException here.
            TmbBlogItem blogItem = (TmbBlogItem) holder.itemView;
            TmbBlog data = (TmbBlog) item;
            blogItem.setCover(data);
            ((CoverViewHolder) holder).setObj(position, data);
        } else if (item instanceof TmbLoc) {
            // As with blogs, the root view of the location layout must be a TmbLocItem for this
            // cast to succeed.
            TmbLocItem locItem = (TmbLocItem) holder.itemView;
            TmbLoc data = (TmbLoc) item;
            locItem.setCover(data);
            ((CoverViewHolder) holder).setObj(position, data);
        } else if (item instanceof Integer) {
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The order of the checks decides the type, for example an Integer entry reaches the last
        // branch and so becomes a type 2 divider row.
        if (displayList.get(position) instanceof TmbBlog) {
            return 0;
        } else if (displayList.get(position) instanceof TmbLoc) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public int getItemCount() {
        return displayList.size();
    }

    public class CoverViewHolder extends RecyclerView.ViewHolder {

        /**
         * Both fields are overwritten on every rebind, so a click reports the row's current
         * position and object, not the ones it had when the holder was created.
         */
        private int pos;
        private TmbObj tmbObj;

        public CoverViewHolder(View itemView) {
            super(itemView);
            // The listener is attached once per holder, and the adapter's listener field is read
            // only when a click happens.
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mTmbOnItemClickListener.onItemClick(v, pos, tmbObj);
                }
            });
        }

        public void setObj(int pos, TmbObj tmbObj) {
            this.pos = pos;
            this.tmbObj = tmbObj;
        }
    }

    public class DividerViewHolder extends RecyclerView.ViewHolder {

        public DividerViewHolder(View itemView) {
            super(itemView);
        }
    }
}
