/*
 * Holds a mutable width and height pair, with a helper that snapshots a view's current dimensions.
 */
package com.lorvera.sdk.utils

import android.view.View

class Size(var width: Int, var height: Int) {

    ///////////////////////////////////////////////////////////////////////////
    ///////// Methods ///////////
    ///////////////////////////////////////////////////////////////////////////

    /****************************** Methods - Public ********************************/

    override fun toString(): String {
        // super.toString gives the default class name and hash, followed here by e.g. " - (320 x
        // 50)".
        return super.toString() + " - (" + width + " x " + height + ")"
    }

    /////////////////////////////////////////////////////////////
    /////// Companions ///////
    /////////////////////////////////////////////////////////////

    companion object {
        /**
         * Reads the dimensions at call time; before layout both are 0, and the Size does not
         * follow later changes.
         */
        fun getSize(view: View): Size {
            return Size(view.width, view.height)
        }
    }
}
