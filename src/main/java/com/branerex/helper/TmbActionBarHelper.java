/*
 * Sets up the host toolbar for one fragment: which menu it inflates, whether content sits under
 * the toolbar, the background, the navigation icon, the title or logo, and the icon and title
 * colors. The fragment calls the lifecycle methods in order. onAttach stores the activity.
 * onCreateOptionsMenu fetches the toolbar and inflates the menu. onPrepareOptionsMenu then applies
 * every setup step. Until the toolbar has been fetched, every setup and public method does
 * nothing. The public setters let the fragment adjust the title, menu items and colors afterwards.
 */
package com.branerex.helper;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.branerex.activity.TmbActivity;
import com.branerex.foundation.R;
import com.branerex.fragment.ImageViewerFragment;
import com.branerex.fragment.MapFragment;
import com.branerex.fragment.TmbEventDetailTicketingFragment;
import com.branerex.fragment.TmbFragment;
import com.branerex.fragment.TmbHomeFragment;
import com.branerex.fragment.TmbInterestFragment;
import com.branerex.fragment.TmbLoginFragment;
import com.branerex.fragment.TmbPageListFragment;
import com.branerex.fragment.TmbSearchFragment;
import com.branerex.fragment.TmbTixFragment;
import com.branerex.fragment.TmbTixGroupFragment;
import com.branerex.fragment.request.TmbBlogDetailFragment;
import com.branerex.fragment.request.TmbEventDetailFragment;
import com.branerex.fragment.request.TmbPageDetailFragment;
import com.branerex.fragment.request.TmbTicketingCatFragment;
import com.branerex.fragment.result.TmbRelatedEventResultFragment;
import com.branerex.fragment.result.TmbTitleResultFragment;
import com.branerex.fragment.tab.TmbTicketingTabFragment;
import com.branerex.fragment.web.WebViewFragment;
import com.branerex.view.TmbToolbar;
import com.branerex.view.anim.EndPointFrag;

public class TmbActionBarHelper {

    /**
     * Set only when the host is a TmbActivity and cleared on detach; setup steps that need it
     * return early while it is null.
     */
    private TmbActivity mActivity;
    /**
     * Fetched from the activity in onCreateOptionsMenu, so nothing is styled before the first menu
     * creation.
     */
    private TmbToolbar mToolbar;
    private Fragment mFragment;

    private Class<? extends Fragment> mFragClass;

    // ========
    // LifeCycle
    // ========

    public TmbActionBarHelper(Fragment fragment) {
        mFragment = fragment;
        // Captured once; the setup steps compare it with ==, so a subclass of a listed fragment
        // does not match, unlike getMenuRes which uses instanceof.
        mFragClass = fragment.getClass();
    }

    public void onAttach(Activity activity) {
        // A host that is not a TmbActivity leaves mActivity unchanged, which disables the overlay,
        // background, nav icon, title and title color steps.
        if (activity instanceof TmbActivity) {
            mActivity = (TmbActivity) activity;
        }
        // Android calls a fragment's onCreateOptionsMenu and onPrepareOptionsMenu only once this
        // flag is set.
        mFragment.setHasOptionsMenu(true);
    }

    public void onDetach() {
        // After detach every public method turns into a no-op, since each checks the toolbar for
        // null.
        mActivity = null;
        mToolbar = null;
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (mActivity != null) {
            // The toolbar is re-read on each menu creation, so it follows whatever toolbar the
            // activity holds now.
            mToolbar = mActivity.getToolbar();
        }
        // -1 means the fragment has no menu, and nothing is inflated.
        int menuRes = getMenuRes(mFragment);
        if (menuRes != -1) {
            inflater.inflate(menuRes, menu);
        }
    }

    public void onPrepareOptionsMenu(Menu menu) {
        // The overlay is chosen before the toolbar is styled; both steps do nothing until
        // onCreateOptionsMenu has stored the toolbar.
        setupOverlay();
        setupActionBar();
    }

    // ========
    // Setups
    // ========

    private void setupActionBar() {
        if (mToolbar == null) {
            return;
        }
        mToolbar.show(false);
        // Order matters: setupIconColor reads the background set here, and it swaps the logo or
        // colors the title only if setupTitleAndLogo left one; setupTitleColor then overrides the
        // title color chosen by setupIconColor.
        setupBackground();
        setupNavIcon();
        setupTitleAndLogo();
        setupIconColor();
        setupTitleColor();
    }

    // Set if the base content can be under the action bar
    private void setupOverlay() {
        if (mActivity == null || mToolbar == null) {
            return;
        }
        boolean overlay = false;
        // Only these exact classes place content under the toolbar; any other fragment sets false,
        // which resets an overlay left by a previous fragment.
        if (mFragClass == ImageViewerFragment.class ||
                mFragClass == TmbBlogDetailFragment.class ||
                mFragClass == TmbEventDetailFragment.class ||
                mFragClass == TmbEventDetailTicketingFragment.class ||
                mFragClass == TmbHomeFragment.class ||
                mFragClass == TmbInterestFragment.class ||
                mFragClass == TmbLoginFragment.class ||
                mFragClass == TmbPageDetailFragment.class ||
                mFragClass == TmbPageListFragment.class ||
                mFragClass == TmbRelatedEventResultFragment.class ||
                mFragClass == TmbSearchFragment.class ||
                mFragClass == TmbTicketingCatFragment.class ||
                mFragClass == TmbTitleResultFragment.class ||
                mFragClass == TmbTixGroupFragment.class) {
            overlay = true;
        }
        mActivity.setActionBarOverlay(overlay);
    }

    // set tmb background
    private void setupBackground() {
        if (mActivity == null || mToolbar == null) {
            return;
        }
        TmbToolbar.Bg bg = TmbToolbar.Bg.MAIN;
        if (mFragClass == TmbInterestFragment.class ||
                mFragClass == TmbLoginFragment.class ||
                mFragClass == TmbSearchFragment.class) {
            // Interest, Login and Search get no background, and setupIconColor then turns their
            // icons white.
            bg = TmbToolbar.Bg.NULL;
        }
        mToolbar.setTmbBackground(bg);

        // Always makes the background visible with animation, which undoes any earlier call that
        // hid it.
        setBackgroundVisible(true, true);
    }

    private void setupNavIcon() { // set navigation icon

        if (mActivity == null || mToolbar == null) {
            return;
        }
        TmbToolbar.Icon icon;

        // An EndPointFrag always gets CLOSE. Otherwise an empty back stack gives MENU and a
        // non-empty one gives BACK; for example, a fragment pushed on top of the root sees one
        // entry and gets BACK.
        if (mFragment instanceof EndPointFrag) {
            icon = TmbToolbar.Icon.CLOSE;
        } else if (mActivity.getBackStackEntryCount() == 0) {
            icon = TmbToolbar.Icon.MENU;
        } else {
            icon = TmbToolbar.Icon.BACK;
        }
        mToolbar.setTmbNavIcon(icon);
    }

    private void setupTitleAndLogo() { // set title and logo
        if (mActivity == null || mToolbar == null) {
            return;
        }
        // An empty title and a logoId of -1 mean no title and no logo; Interest and Login keep
        // both, so their toolbar shows neither.
        String title = "";
        int logoId = -1;

        if (mFragClass == TmbInterestFragment.class || mFragClass == TmbLoginFragment.class) {
            // no title
        } else if (mFragClass == TmbBlogDetailFragment.class ||
                mFragClass == TmbEventDetailFragment.class ||
                mFragClass == TmbPageDetailFragment.class) {
            // blog, event & page
            logoId = 2130837829;

        } else if (mFragment instanceof WebViewFragment) {
            WebViewFragment f = (WebViewFragment) mFragment;
            WebViewFragment.Mode mode = f.getMode();
            // LOGO mode shows the logo and TITLE mode shows the fragment's own title; any other
            // mode shows neither.
            switch (mode) {
                case LOGO:
                    logoId = 2130837829;
                    break;
                case TITLE:
                    title = f.getTitle();
                    break;
                default:
                    break;
            }

        } else { // default

            if (mFragment instanceof TmbFragment) {
                title = ((TmbFragment) mFragment).getTitle();
            }

            // If the fragment gives no title, or is not a TmbFragment, the title stays empty and
            // the logo is shown instead.
            if (title.isEmpty()) {
                logoId = 2130837829;
            }
        }

        // set logo
        if (logoId != -1) {
            mToolbar.setLogo(logoId);
        } else {
            // Clearing the logo removes one left on the shared toolbar by a previous fragment.
            mToolbar.setLogo(null);
        }

        // set title
        mToolbar.setTitle(title);
    }

    private void setupIconColor() { // set icon color
        if (mToolbar == null) {
            return;
        }

        boolean isWhite;
        // Page detail is always white; the others are white only when setupBackground chose no
        // background. For example, Search gets white and a default fragment with the MAIN
        // background gets gray.
        if (mFragClass == TmbPageDetailFragment.class) {
            isWhite = true;
        } else {
            switch (mToolbar.getTmbBackground()) {
                case NULL:
                    isWhite = true;
                    break;
                default:
                    isWhite = false;
                    break;
            }
        }
        setAllItemToWhiteColor(isWhite);
    }

    private void setupTitleColor() {
        if (mActivity == null || mToolbar == null) {
            return;
        }
        // Runs after setupIconColor, so every fragment except Search ends with a black title,
        // whatever isWhite was.
        int colorResId = R.color.black;
        if (mFragClass == TmbSearchFragment.class) {
            colorResId = R.color.white;
        }
        mToolbar.setTitleTextColor(mActivity.getResources().getColor(colorResId));
    }

    // ========
    // Public methods
    // ========

    private MenuItem findMenuItem(int resId) {
        // Returns null while the toolbar is not fetched or has no menu; the setters below then
        // skip the call.
        MenuItem item = null;
        if (mToolbar != null) {
            Menu menu = mToolbar.getMenu();
            if (menu != null) {
                item = menu.findItem(resId);
            }
        }
        return item;
    }

    public void setNavIconColorResource(int colorResId) {
        if (mToolbar != null) {
            mToolbar.setNavIconColorResource(colorResId);
        }
    }

    public void setTitle(CharSequence title) {
        if (mToolbar != null) {
            mToolbar.setTitle(title);
        }
    }

    public void setTitleRes(int titleRes) {
        if (mToolbar != null) {
            mToolbar.setTitle(titleRes);
        }
    }

    public void toggle() {
        if (mToolbar != null) {
            mToolbar.toggle(true);
        }
    }

    public void setMenuItemIcon(int menuItem, Drawable icon) {
        MenuItem item = findMenuItem(menuItem);
        if (item != null) {
            item.setIcon(icon);
        }
    }

    public void setMenuItemEnabled(int menuItem, boolean isEnabled) {
        MenuItem item = findMenuItem(menuItem);
        if (item != null) {
            item.setEnabled(isEnabled);
        }
    }

    public void setMenuItemVisible(int menuItem, boolean isVisible) {
        MenuItem item = findMenuItem(menuItem);
        if (item != null) {
            item.setVisible(isVisible);
        }
    }

    public void setMenuItemColorResource(int menuItem, int colorRes) {
        TmbToolbar.setIconColorRes(mActivity, findMenuItem(menuItem), colorRes);
    }

    public void resetMenuItemColorResource(int menuItem) {
        TmbToolbar.resetIconColor(findMenuItem(menuItem));
    }

    public void setAllItemToWhiteColor(boolean isWhite) {
        if (mToolbar == null) {
            return;
        }
        // White mode uses white text and icons and the 2130837811 logo; the other mode uses black
        // text, gray icons and the same logo constant as setupTitleAndLogo.
        int textColorResId = 0;
        int logoResId = 0;
        int iconColorResId = 0;

        if (isWhite) {
            textColorResId = R.color.white;
            logoResId = 2130837811;
            iconColorResId = R.color.white;
        } else {
            textColorResId = R.color.black;
            logoResId = 2130837829;
            iconColorResId = R.color.icon_gray;
        }

        // 1. Text
        CharSequence title = mToolbar.getTitle();
        // The title is only recolored when one is shown.
        if (title != null && title.length() > 0) {
            mToolbar.setTitleTextColor(mToolbar.getResources().getColor(textColorResId));
        }

        // 2. Logo
        Drawable logo = mToolbar.getLogo();
        // The logo is swapped only if one is set, so a toolbar without a logo stays without one.
        if (logo != null) {
            mToolbar.setLogo(logoResId);
        }

        // 3. Nav Icon
        mToolbar.setNavIconColorResource(iconColorResId);

        // 4. Menu icons
        Menu menu = mToolbar.getMenu();
        if (menu != null) {
            // Every item in the menu is tinted, whether it is visible or not.
            for (int i = 0; i < menu.size(); i++) {
                MenuItem menuItem = menu.getItem(i);
                TmbToolbar.setIconColorRes(mActivity, menuItem, iconColorResId);
            }
        }
    }

    public void setBackgroundVisible(boolean isVisible, boolean animation) {
        if (mToolbar != null) {
            mToolbar.setBackgroundVisible(isVisible, animation);
        }
    }

    // ========
    // Private static method
    // ========

    private static int getMenuRes(Fragment f) {
        // Types are checked in order and the first match decides; subclasses match too. Returns -1
        // when nothing matches.
        int menuId = -1;

        if (f instanceof TmbBlogDetailFragment) {
            menuId = R.menu.blog_detail;
        } else if (f instanceof TmbEventDetailFragment) {
            menuId = R.menu.event_detail;
        } else if (f instanceof TmbHomeFragment) {
            menuId = R.menu.home;
        } else if (f instanceof MapFragment) {
            menuId = R.menu.map;
        } else if (f instanceof TmbPageDetailFragment) {
            menuId = R.menu.page_details;
        } else if (f instanceof TmbPageListFragment) {
            menuId = R.menu.page_list;
        } else if (f instanceof TmbSearchFragment) {
            menuId = R.menu.search;
        } else if (f instanceof TmbTicketingTabFragment) {
            menuId = 2131623943;
        } else if (f instanceof TmbTitleResultFragment) {
            menuId = R.menu.title_result;
        } else if (f instanceof WebViewFragment) {
            WebViewFragment.Mode mode = ((WebViewFragment) f).getMode();
            // A WebViewFragment gets the web menu only in NORMAL mode; other modes return -1.
            if (mode == WebViewFragment.Mode.NORMAL) {
                menuId = R.menu.web;
            }
        } else if (f instanceof TmbTixFragment) {
            menuId = 2131623945;
        }
        return menuId;
    }
}
