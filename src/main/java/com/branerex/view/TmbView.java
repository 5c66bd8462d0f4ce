/*
 * An abstract base that pairs a data model M and a view holder H for one view, filled from raw
 * data D. The constructor calls the newDataModel and newViewHolder hooks. Subclasses then fill the
 * model in parseModel, bind views to the holder in parseView, and redraw in refreshView.
 */
package com.branerex.view;

import android.view.View;

import com.branerex.util.TmbLogger;

public abstract class TmbView<D, M extends TmbView.DataModel, H extends TmbView.ViewHolder> {
    
    /**
     * Each instance takes the next value as mId, which becomes its logger tag suffix.
     */
    private static int sID;

    /**
     * One shared anonymous instance, so every subclass that keeps getType unchanged reports the
     * identical object.
     */
    public static final Type DEFAULT_TYPE = new Type() {
    };
    
    public interface Type {
    }

    public interface DataModel {
    }

    public interface ViewHolder {
    }

    protected TmbLogger mLogger;
    
    private int mId = sID++;
    
    private M mModel;

    private H mHolder;

    /**
     * The hooks run before any subclass field initializer or constructor body, so they must not
     * depend on subclass fields.
     */
    protected TmbView() {
        mLogger = TmbLogger.getInstance(getClass().getSimpleName() + mId);
        
        mModel = newDataModel();
        mHolder = newViewHolder();
    }

    /**
     * @return the type of this view
     */
    public Type getType() {
        return DEFAULT_TYPE;
    }

    protected abstract M newDataModel();

    protected abstract H newViewHolder();

    protected M getDataModel() {
        return mModel;
    }

    public H getViewHolder() {
        return mHolder;
    }
    
    private void setDataModel(M aModel) {
        mModel = aModel;
    }

    public void setViewHolder(H holder) {
        mHolder = holder;
    }

    /**
     * Replaces the holder with a fresh one from the hook rather than setting it to null.
     */
    public void clearViewHolder() {
        mHolder = newViewHolder();
    }

    public abstract void parseModel(D data);

    public abstract void parseView(View convertView);
    
    public abstract void refreshView();
}
