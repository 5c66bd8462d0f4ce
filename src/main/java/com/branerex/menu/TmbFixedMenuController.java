/*
 * Binds the shared menu controller logic to the activity's menu_fixed_layout view.
 */
package com.branerex.menu;

import com.branerex.activity.TmbActivity;
import com.branerex.app.R;

public class TmbFixedMenuController extends TmbMenuController {
    public TmbFixedMenuController(TmbActivity tmbActivity) {
        super(tmbActivity, R.id.menu_fixed_layout);
    }
}
