package com.branerex.model;

import android.content.Context;
import android.graphics.Color;

import java.io.Serializable;
import java.util.List;

/**
 * An event category: its kind (nature, form or people), its code as the server and the search
 * query use it (e.g. "mu"), its label and its colour. The known categories are the ones
 * TmbCatPickerModel builds.
 */
public class TmbCat implements Serializable {

    private static final long serialVersionUID = -1523437612263452915L;

    /**
     * Which search parameter a category belongs to: c (nature), cf (form) or cp (people).
     */
    public static enum Type {
        NATURE("c"),
        FORM("cf"),
        PEOPLE("cp");

        private final String queryKey;

        Type(String queryKey) {
            this.queryKey = queryKey;
        }

        public String queryKey() {
            return queryKey;
        }
    }

    private final Type mType;
    private final String mCode;
    private final int mNameResId;
    private final String mColorHex;

    public TmbCat(Type type, String code, int nameResId, String colorHex) {
        mType = type;
        mCode = code;
        mNameResId = nameResId;
        mColorHex = colorHex;
    }

    /**
     * The known category with this code, limited to one kind when type is not null; null for a
     * null, empty or unknown code.
     */
    public static TmbCat getCat(Type type, String code) {
        if (code == null || code.length() == 0) {
            return null;
        }
        List<TmbCat> cats;
        if (type == Type.NATURE) {
            cats = TmbCatPickerModel.getNatureCats();
        } else if (type == Type.FORM) {
            cats = TmbCatPickerModel.getFormCats();
        } else if (type == Type.PEOPLE) {
            cats = TmbCatPickerModel.getPeopleCats();
        } else {
            // A null type searches every kind; when a code exists in more than one kind, the first
            // in getAllCats order wins.
            cats = TmbCatPickerModel.getAllCats();
        }
        for (TmbCat cat : cats) {
            if (cat.mCode.equals(code)) {
                return cat;
            }
        }
        return null;
    }

    public Type type() {
        return mType;
    }

    public String code() {
        return mCode;
    }

    public String name(Context context) {
        return context.getString(mNameResId);
    }

    /**
     * The category colour as an ARGB int; gray if the hex text is malformed.
     */
    public int color() {
        // Any parse failure is caught, so an unknown or missing colour text gives gray rather than
        // an exception.
        try {
            return Color.parseColor(mColorHex);
        } catch (RuntimeException e) {
            return Color.GRAY;
        }
    }

    /**
     * Categories are equal when kind and code match, so a copy read back from a saved state
     * matches the listed one.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TmbCat)) {
            return false;
        }
        TmbCat other = (TmbCat) o;
        // The name resource and colour are not compared, so two categories with the same kind and
        // code are equal whatever their labels.
        return mType == other.mType && mCode.equals(other.mCode);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal categories hash alike; both need a non-null
        // code.
        return (mType == null ? 0 : mType.hashCode()) * 31 + mCode.hashCode();
    }

    @Override
    public String toString() {
        return String.format("TmbCat(%s, %s)", mType, mCode);
    }
}
