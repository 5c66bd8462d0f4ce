package com.branerex.view.listview.listitem;

import android.view.View;

import com.branerex.model.result.TmbResultPage;
import com.branerex.view.listener.OnItemViewClickListener;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Interface for each itemView in the list.
 */
public interface ItemView
{
    /**
     * Interface for the types of the item view. For each ListAdapter class, make a separate enum implementing
     * this interface. The enum value describe what view type should be returned at that particular position.
     */
    public interface Type
    {
    }

    /**
     * Interface for the states of the item view. Some views display different contents for different states.
     */
    public interface State
    {
    }

    /**
     * One list entry: its view type, the object to bind, listeners, an optional state and an
     * optional prebuilt view.
     */
    public static class Data
    {
        public Type mViewType;

        public Object mObject;
        /**
         * Defaults to the shared empty list so bindData code can iterate without a null check;
         * that list is immutable, so replace it rather than adding to it.
         */
        public Collection mListeners = Collections.EMPTY_LIST;

        /**
         * State of the item view. Used when deciding how to bind the data to the item view.
         */
        public ItemView.State mState;

        public View mView;

        /**
         * Builds an entry around an existing view; mObject stays null and mListeners stays empty.
         */
        public Data(Type type, View view)
        {
            mViewType = type;
            mView = view;
        }

        /**
         * @param type The enum information for the corresponding view type.
         * @param object The data object that is put inside the view.
         * @param listeners can be null.
         */
        public Data(Type type, Object object, Collection listeners)
        {
            mViewType = type;
            mObject = object;
            // A null listeners argument keeps the empty default instead of storing null.
            if (listeners != null)
            {
                mListeners = listeners;
            }
        }
    }

    /**
     * Interface for classes that generate different items in the list.
     */
    public interface Generator<RP extends TmbResultPage>
    {
        /**
         * Turns one result page into the ordered list of entries the adapter shows.
         */
        public List<Data> generate(RP rp);
    }

    /**
     * Called each time the view is reused for a position, so implementations must reset any state
     * left by a previous binding.
     */
    public void bindData(Data data, OnItemViewClickListener listener);
}
