/*
 * A Toolbar that keeps mutated menu, back and close navigation drawables and tints icons from a
 * stored color resource. It slides itself up out of view and back, and fades its background.
 * setNavIconColorResource stores the color that setNavigationIcon and addView apply to icons set
 * or added later. setAllItemToWhiteColor switches title, logo and icons between a white and a dark
 * scheme. dispatchRestoreInstanceState holds back view-state restoring until onPrepareOptionsMenu
 * runs, so the host must call that method once the menu exists. show, hide and toggle share the
 * mShowed flag, and each does nothing when the toolbar is already in the requested state.
 */
package com.branerex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.appcompat.widget.Toolbar;

import com.branerex.foundation.R;
import com.branerex.helper.AnimationHelper;
import com.branerex.manager.TmbActionBarManager;
import com.branerex.util.TmbLogger;

public class TmbToolbar extends Toolbar {

    /**
     * Incremented on every construction and never reset, so each instance gets a distinct logger
     * tag suffix.
     */
    private static int sID;

    private TmbLogger mLogger = TmbLogger.getInstance(getClass().getSimpleName() + sID++);
    private Context mContext;
    private AnimationHelper mAnimationHelper;
    /**
     * -1 means no navigation color has been chosen, and the tinting paths skip the color filter
     * then.
     */
    private int mNavIconColorRes = -1;
    private View mLogoView;
    /**
     * Holds the container captured by dispatchRestoreInstanceState until onPrepareOptionsMenu
     * replays and clears it.
     */
    private SparseArray<Parcelable> mPendingStateContainer;
    /**
     * Starts true because the toolbar begins at translation 0, fully shown.
     */
    private boolean mShowed = true;
    protected Drawable mMenuIcon;
    protected Drawable mBackIcon;
    protected Drawable mCloseIcon;
    /**
     * Tracks the last Icon requested through setTmbNavIcon.
     */
    private Icon mNavIcon = Icon.MENU;

    public TmbToolbar(Context context) {
        this(context, null);
    }

    public TmbToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.toolbarStyle);
    }

    public TmbToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;

        setTitle("");

        int defaultColor = Color.BLACK;
        // Reads android:textColor from the TmbToolbar styleable and falls back to black. recycle()
        // must follow the last read from the TypedArray.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TmbToolbar);
        int titleTextColor = a.getColor(R.styleable.TmbToolbar_android_textColor, defaultColor);
        a.recycle();
        setTitleTextColor(titleTextColor);

        mAnimationHelper = new AnimationHelper();

        // mutate() gives each drawable its own state, so later color filters and alpha changes
        // don't spread to other users of the same resource.
        mMenuIcon = AppCompatDrawableManager.get().getDrawable(context, Icon.MENU.mResId).mutate();
        mBackIcon = AppCompatDrawableManager.get().getDrawable(context, Icon.BACK.mResId).mutate();
        mCloseIcon = AppCompatDrawableManager.get().getDrawable(context, Icon.CLOSE.mResId).mutate();

        // Outside layout preview, TmbActionBarManager may replace the menu icon. In preview the
        // manager is not used, and demo values are set instead.
        if (!isInEditMode()) {
            mMenuIcon = TmbActionBarManager.Instance.get().onDecorateNavMenuIcon(this, mMenuIcon);
        } else {
            // initialize default states for preview
            setNavigationIcon(mBackIcon);
            setTitle("Demo Title");
            setBackgroundResource(R.drawable.main_top_bar);
            setAllItemToWhiteColor(false);
        }
    }

    @Override
    public void addView(View child) {
        super.addView(child);

        // Any ImageButton child added through this overload gets the stored navigation color once
        // a color has been chosen.
        if (child instanceof ImageButton) {
            Drawable drawable = ((ImageButton) child).getDrawable();
            if (drawable != null && mNavIconColorRes != -1) {
                drawable.mutate();
                drawable.setColorFilter(mContext.getResources().getColor(mNavIconColorRes),
                        PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * super is not called, so children keep their current state until onPrepareOptionsMenu replays
     * the container. A second restore before then replaces the earlier container.
     */
    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // intercept state restoring to postpone for onPrepareOptionsMenu, in case ActionView was created from onPrepareMenuItemView but not yet created from onCreateOptionsMenu while state restoring

        mPendingStateContainer = container;
    }

    /**
     * Replays the saved state once and then clears it, so later calls do nothing until the next
     * restore.
     */
    public void onPrepareOptionsMenu() {
        // proceed pending state restoring
        if (mPendingStateContainer != null) {
            super.dispatchRestoreInstanceState(mPendingStateContainer);
            mPendingStateContainer = null;
        }
    }

    @Override
    public void setLogo(Drawable logo) {
        super.setLogo(logo);

        if (logo == null) {
            return;
        }

        // make sure the mLogoView refer to the ImageView we set logo drawable to
        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);

            if (child instanceof ImageView) {
                Drawable drawable = ((ImageView) child).getDrawable();

                if (drawable == logo) {
                    mLogoView = child;
                    break;
                }
            }
        }
    }

    /**
     * Has no effect until setLogo has found the logo view, so call it after setting a logo.
     */
    public void setOnLogoClickListener(OnClickListener onClickListener) {
        if (mLogoView != null) {
            mLogoView.setOnClickListener(onClickListener);
        }
    }

    @Override
    public void setNavigationIcon(Drawable drawable) {
        // re-color drawable
        if (drawable != null && mContext != null && mNavIconColorRes != -1) {
            drawable = drawable.mutate();
            drawable.setColorFilter(mContext.getResources().getColor(mNavIconColorRes),
                    PorterDuff.Mode.SRC_ATOP);
        }

        super.setNavigationIcon(drawable);
    }

    /**
     * The color is kept for icons set later and is also applied to the current icon right away.
     */
    public void setNavIconColorResource(int colorResId) {
        // save the res ID
        mNavIconColorRes = colorResId;

        // re-color current drawable to the applied color
        int color = mContext.getResources().getColor(colorResId);
        Drawable drawable = getNavigationIcon();
        if (drawable != null) {
            drawable.mutate();
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public void show(boolean animation) {
        if (mShowed) {
            return;
        }
        mShowed = true;

        if (animation) {
            // Without animation, any running slide is cancelled first so that it cannot overwrite
            // the direct translation.
            animate().translationY(0).setInterpolator(new DecelerateInterpolator()).start();
        } else {
            animate().cancel();

            setTranslationY(0);
        }
    }

    public void hide(boolean animation) {
        if (!mShowed) {
            return;
        }
        mShowed = false;

        if (animation) {
            // Moves up by getBottom(). For example, a toolbar spanning 0 to 56 px moves by -56,
            // and one spanning 24 to 80 moves by -80; either way its bottom edge lands at the
            // parent's top. Before layout, getBottom() is 0 and nothing moves.
            animate().translationY(-getBottom()).setInterpolator(new AccelerateInterpolator()).start();
        } else {
            animate().cancel();

            setTranslationY(-getBottom());
        }
    }

    public void toggle(boolean animation) {
        if (mShowed) {
            hide(animation);
        } else {
            show(animation);
        }
    }

    public void setBackgroundVisible(boolean visible, boolean animation) {
        setDrawableVisible(getBackground(), visible, animation);
    }

    /**
     * A null drawable is ignored. mutate() keeps the alpha change from reaching other users of the
     * same drawable. Without a fade, alpha jumps straight to 255 or 0.
     */
    public void setDrawableVisible(Drawable drawable, boolean visible, boolean animation) {
        if (drawable != null) {
            drawable.mutate();

            // fade only on 4.2+ or 4.1.2, otherwise switch the alpha directly
            if ((animation) && ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) || (Build.VERSION.RELEASE.equals("4.1.2")))) {
                if (visible) {
                    mAnimationHelper.fadeIn(drawable);
                } else {
                    mAnimationHelper.fadeOut(drawable);
                }
            } else {
                int alpha = visible ? 255 : 0;
                drawable.setAlpha(alpha);
            }
        }
    }

    public Icon getTmbNavIcon() {
        return mNavIcon;
    }

    /**
     * null clears the navigation icon but records MENU, so getTmbNavIcon then returns MENU while
     * no icon is shown. Each case passes through setNavigationIcon, which applies the stored
     * color.
     */
    public void setTmbNavIcon(Icon resID) {
        if (resID == null) {
            mNavIcon = Icon.MENU;
            setNavigationIcon(null);

            return;
        }

        mNavIcon = resID;
        switch (resID) {
            case MENU:
                setNavigationIcon(mMenuIcon);
                break;
            case BACK:
                setNavigationIcon(mBackIcon);
                break;
            case CLOSE:
                setNavigationIcon(mCloseIcon);
                break;
            default:
                break;
        }
    }

    /**
     * true selects white icons, white text and the logo_search_w logo. false selects icon_gray
     * icons, black text and main_logo_icon.
     */
    public void setAllItemToWhiteColor(boolean isWhite) {
        int itemIconColorResID = R.color.white;// icon
        int itemFontColorResID = R.color.white;// title and more
        int TmbToolbarLogo = R.drawable.logo_search_w;

        if (!isWhite) {
            itemIconColorResID = R.color.icon_gray;
            itemFontColorResID = R.color.black;
            TmbToolbarLogo = R.drawable.main_logo_icon;
        }

        // set title / more item color

        CharSequence title = getTitle();
        // The title color changes only when a title is present, and the logo is swapped only when
        // one is set and is not a LayerDrawable.
        if (title != null && title.length() > 0) {
            setTitleTextColor(getResources().getColor(itemFontColorResID));
        }

        // set logo to white color

        Drawable logo = getLogo();
        if (logo != null && !(logo instanceof LayerDrawable)) {// leave layered logos untouched
            setLogo(TmbToolbarLogo);
        }

        // set item icon to white color

        setNavIconColorResource(itemIconColorResID);
        setMenuIconsColorRes(mContext, getMenu(), itemIconColorResID);

        // The collapse button is found by matching its content description against appcompat's
        // abc_toolbar_collapse_description string. Only ImageView children with that exact
        // description are tinted.
        String collapsed = getResources().getString(R.string.abc_toolbar_collapse_description);
        int color = getResources().getColor(itemIconColorResID);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ImageView) {
                if (collapsed.equals(child.getContentDescription())) {
                    (((ImageView) child).getDrawable()).mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
    }

    public void setTicketsCount(int count) {
    }

    /**
     * Returns null when there is no menu or no item with this id, and the setters below then do
     * nothing.
     */
    public MenuItem findMenuItem(int itemId) {
        Menu menu = getMenu();
        if (menu != null) {
            return menu.findItem(itemId);

        } else {
            return null;
        }
    }

    public void setMenuItemIcon(int itemId, Drawable icon) {
        MenuItem item = findMenuItem(itemId);
        if (item != null) {
            item.setIcon(icon);
        }
    }

    public void setMenuItemEnabled(int itemId, boolean enabled) {
        MenuItem item = findMenuItem(itemId);
        if (item != null) {
            item.setEnabled(enabled);
        }
    }

    public void setMenuItemVisible(int itemId, boolean visible) {
        MenuItem item = findMenuItem(itemId);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    public void setMenuItemColorResource(int itemId, int colorResId) {
        setIconColorRes(mContext, findMenuItem(itemId), colorResId);
    }

    public void resetMenuItemColorResource(int itemId) {
        resetIconColor(findMenuItem(itemId));
    }

    /**
     * Visits only the menu's top-level items; items inside submenus are not tinted.
     */
    public static void setMenuIconsColorRes(Context context, Menu menu, int colorResId) {
        if (menu != null) {
            for (int i = 0; i < menu.size(); i++) {
                setIconColorRes(context, menu.getItem(i), colorResId);
            }
        }
    }

    /**
     * A null context or null item also makes this a no-op.
     */
    public static void setIconColorRes(Context context, MenuItem menuItem, int colorResId) {
        // Items without an icon are left as they are.
        if (context != null && menuItem != null && menuItem.getIcon() != null) {
            menuItem.getIcon().setColorFilter(context.getResources().getColor(colorResId), PorterDuff.Mode.SRC_ATOP);
        }
    }

    public static void resetIconColor(MenuItem menuItem) {
        if (menuItem != null && menuItem.getIcon() != null) {
            // Passing null removes any filter, so the icon goes back to its own colors.
            menuItem.getIcon().setColorFilter(null);
        }
    }

    /**
     * Maps each background choice to a drawable or color resource, with NULL carrying -1 for none.
     */
    public enum Bg {

        MAIN(R.drawable.main_top_bar), //
        IMAGE_VIEWER(R.color.actionbar_bg_transparent), //
        NULL(-1);

        int mResId;

        private Bg(int resId) {
            mResId = resId;
        }
    }

    /**
     * The constructor loads each resource once and keeps a mutated copy, and setTmbNavIcon selects
     * among those copies.
     */
    public enum Icon {

        MENU(R.drawable.ic_menu_24dp),//
        BACK(R.drawable.ic_arrow_back_24dp), //
        CLOSE(R.drawable.login_close_btn);

        int mResId;

        private Icon(int resId) {
            mResId = resId;
        }
    }
}
