/*
 * A menu that is always on screen inside a given view. It hands refresh and highlighting of the
 * current item to a TmbFixedMenuController built for the activity. It reports itself as always
 * showing and refuses to hide, so toggle, which goes through back() to hide(true), changes
 * nothing.
 */
package com.branerex.menu;

import android.view.View;

import com.branerex.activity.TmbActivity;
import com.branerex.model.obj.TmbMenuItem;

public class TmbFixedMenu extends TmbMenu {
	private View menuView;
	private TmbFixedMenuController mMenuController;
	
	public TmbFixedMenu(TmbActivity tmbActivity, View menuView){
		mMenuController = new TmbFixedMenuController(tmbActivity);
		this.menuView = menuView;
	}
	
	@Override
	public boolean isShowing() {
		return true;
	}

	@Override
	public void refresh() {
		mMenuController.refreshMenu();
	}

	@Override
	public View getView() {
		return menuView;
	}

	@Override
	public boolean hide(boolean smoothScroll) {
		return false;
	}

	@Override
	public void toggle() {
		back();
	}
	@Override
	public void setCurrentItem(TmbMenuItem tmbMenuItem) {
		mMenuController.setCurrentItem(tmbMenuItem);
	}

	@Override
	public TmbMenuController getMenuController() {
		return mMenuController;
	}

}
