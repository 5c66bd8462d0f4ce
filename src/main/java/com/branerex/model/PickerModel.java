package com.branerex.model;

import android.graphics.Color;

import java.util.ArrayList;

/**
 * Rows of a picker: each row's text and text colour, in two lists of the same length.
 */
public class PickerModel {

    /**
     * Keep both lists the same length: row i's colour is textColorArray.get(i), and size() counts
     * only textArray.
     */
    public ArrayList<String> textArray = new ArrayList<String>();
    public ArrayList<Integer> textColorArray = new ArrayList<Integer>();

    public int size() {
        return textArray.size();
    }

    /** Choice rows such as "anywhere" and "nearby". */
    public static int blueColor() {
        return TmbColor.subtleBlueColor();
    }

    /** Group header rows. */
    public static int grayColor() {
        return TmbColor.halfGrayColor();
    }

    /** Plain rows. */
    public static int blackColor() {
        return Color.BLACK;
    }
}
