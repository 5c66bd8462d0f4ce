/*
 * Contract for views that save and restore their state through a Bundle.
 */
package com.branerex.view;

import android.os.Bundle;

public interface Stateful
{
    Bundle saveState();
    void restoreState(Bundle state);
}
