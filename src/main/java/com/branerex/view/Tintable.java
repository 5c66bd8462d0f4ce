/*
 * Contract for views that accept a colour state list as their tint.
 */
package com.branerex.view;

import android.content.res.ColorStateList;

public interface Tintable {
    void setTintColor(ColorStateList tint);
}
