/*
 * Concrete toolbar policy for the main app's fragments. It picks background, logo, title and
 * menu-icon rules by fragment type, and overlays a ticket-count badge on the menu icon.
 * onDecorateNavMenuIcon creates one badge per toolbar and remembers it in mTixCountMap.
 * onViewCreated registers that badge with TmbTixCountManager and onDestroyView unregisters and
 * forgets it, so a toolbar must be decorated before its view is created for its badge to be
 * updated. On the home screen the logo is a HomeLogo stacking the app logo over the city name;
 * with several cities the name ends in a dropdown marker. onPrepareOptionsMenu looks for that
 * marker to make the logo open the region screen.
 */
package com.branerex.manager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Menu;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.branerex.activity.BaseActivity;
import com.branerex.app.R;
import com.branerex.enums.WebViewFragmentMode;
import com.branerex.fragment.TmbFragment;
import com.branerex.fragment.TmbHomeFragment;
import com.branerex.fragment.TmbInterestFragment;
import com.branerex.fragment.TmbLoginFragment;
import com.branerex.fragment.TmbMapFragment;
import com.branerex.fragment.TmbMessageFragment;
import com.branerex.fragment.TmbQrScanFragment;
import com.branerex.fragment.TmbSearchFragment;
import com.branerex.fragment.request.TmbBlogDetailFragment;
import com.branerex.fragment.request.TmbEventDetailFragment;
import com.branerex.fragment.request.TmbLocDetailFragment;
import com.branerex.fragment.request.TmbPageDetailFragment;
import com.branerex.fragment.result.TmbInnerResultFragment;
import com.branerex.fragment.web.WebViewFragment;
import com.branerex.fragment.welcome.TmbWelcomeFragment;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbCity;
import com.branerex.util.AppUtils;
import com.branerex.view.TmbToolbar;
import com.branerex.view.drawable.TextDrawable;
import com.branerex.view.drawable.TmbTixCountDrawable;

import java.util.HashMap;
import java.util.Map;

public class TmbMainActionBarManager extends TmbActionBarManager {

    /**
     * Keyed by toolbar instance; decorating the same toolbar again replaces its badge, and the
     * entry is removed in onDestroyView.
     */
    private Map<TmbToolbar, TmbTixCountDrawable> mTixCountMap
            = new HashMap<TmbToolbar, TmbTixCountDrawable>();

    @Override
    public Drawable onDecorateNavMenuIcon(TmbToolbar toolbar, Drawable drawable) {

        // Layer 0 is the original icon and layer 1 the badge; the cast below and the draw override
        // rely on this order.
        Drawable[] drawableLayer = {
                drawable,
                TmbTixCountManager.newTixCountDrawable(),
        };

        TmbTixCountDrawable tixCountDrawable
                = (TmbTixCountDrawable) drawableLayer[1];
        mTixCountMap.put(toolbar, tixCountDrawable);

        return new MenuTixCountLayerDrawable(drawableLayer);
    }

    @Override
    public void onAttach(Context context, Fragment fragment) {
        // Inner result fragments get no options menu and, below, are not made the support action
        // bar.
        if (!(fragment instanceof TmbInnerResultFragment)) {
            fragment.setHasOptionsMenu(true);
        }
    }

    @Override
    public void onViewCreated(BaseActivity activity, Fragment fragment, TmbToolbar toolbar) {
        if (!(fragment instanceof TmbInnerResultFragment)) {
            activity.setSupportActionBar(toolbar);
        }


        // Null when this toolbar was never decorated, in which case nothing is registered.
        TmbTixCountDrawable tixCountDrawable = mTixCountMap.get(toolbar);
        if (tixCountDrawable != null) {
            TmbTixCountManager.getInstance().registerTixCountDrawable(tixCountDrawable);
        }
    }

    @Override
    public void onDestroyView(Fragment fragment, TmbToolbar toolbar) {
        TmbTixCountDrawable tixCountDrawable = mTixCountMap.get(toolbar);
        if (tixCountDrawable != null) {
            TmbTixCountManager.getInstance().unregisterTixCountDrawable(tixCountDrawable);
            mTixCountMap.remove(toolbar);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Fragment fragment, Menu menu) {
        // The super call has already run setupTitleAndLogo, so getLogo below sees the logo chosen
        // for this fragment.
        super.onPrepareOptionsMenu(fragment, menu);

        BaseActivity activity = BaseActivity.sCurrentActivity;
        if (activity == null)
            return;

        TmbToolbar toolbar = getToolbar(fragment);
        if (toolbar == null)
            return;

        Resources r = activity.getResources();
        Drawable logo = toolbar.getLogo();
        // Attaches the region listener only to a HomeLogo whose city text ends with the dropdown
        // string, which happens only when there is more than one city. Otherwise it passes null,
        // clearing any listener left from an earlier fragment.
        toolbar.setOnLogoClickListener(
                (logo instanceof HomeLogo &&
                        ((HomeLogo) logo).mCity.getText().endsWith(r.getString(R.string.btn_dropdown)))
                        ? mOnRegionClickListener : null);
    }

    /**
     * Opens the region screen with mode "home" from the home fragment and null mode elsewhere.
     */
    private View.OnClickListener mOnRegionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            BaseActivity activity = BaseActivity.sCurrentActivity;
            if (activity == null)
                return;

            Fragment current = activity.currentFragment();
            if (current == null)
                return;


            // The city count is checked again at click time, so a single city makes the click a
            // no-op.
            if (TmbCity.getCities().size() > 1) {
                String mode = null;
                if (current instanceof TmbHomeFragment)
                    mode = "home";


                TmbScreenManager.handleScreen(TmbUrl.Screen.REGION, mode);

            }
        }
    };

    @Override
    protected void setupTitleAndLogo(Fragment fragment) {
        BaseActivity activity = BaseActivity.sCurrentActivity;
        if (activity == null)
            return;

        TmbToolbar toolbar = getToolbar(fragment);
        if (toolbar == null)
            return;

        Resources r = activity.getResources();
        // Defaults: empty title and the main logo resource; each branch below clears or replaces
        // them.
        String title = "";
        HomeLogo logo = null;
        // logo resource used when there is no home logo; View.NO_ID means no logo
        int logoRes = R.drawable.main_logo_icon;

        if (fragment instanceof TmbHomeFragment) {

            Drawable tmbLogo = r.getDrawable(R.drawable.main_logo_icon);
            String cityName = TmbCity.getCurrentCity().txt.txtWithCurrentLang();
            // E.g. with two cities, a name X becomes X followed by a space and the dropdown
            // string, the suffix that onPrepareOptionsMenu tests for.
            if (TmbCity.getCities().size() > 1)
                cityName += " " + r.getString(R.string.btn_dropdown);
            TextDrawable city = new TextDrawable(
                    r.getColor(R.color.actionbar_text_gray),
                    AppUtils.dpToPx(11), Typeface.defaultFromStyle(Typeface.NORMAL),
                    cityName
            );
            logo = new HomeLogo(tmbLogo, city);
            // Home shows the composite logo instead, so the resource logo is turned off.
            logoRes = View.NO_ID;

        } else if (fragment instanceof TmbInterestFragment ||
                    fragment instanceof TmbLoginFragment ||
                    fragment instanceof TmbWelcomeFragment) {

            // no logo
            logoRes = View.NO_ID;

        } else if (fragment instanceof TmbBlogDetailFragment ||
                    fragment instanceof TmbEventDetailFragment ||
                    fragment instanceof TmbLocDetailFragment ||
                    fragment instanceof TmbPageDetailFragment ||
                    fragment instanceof TmbMessageFragment ||
                    fragment instanceof TmbMapFragment) {

            // default tmblogo

        } else if (fragment instanceof WebViewFragment) {

            WebViewFragment webViewFragment = (WebViewFragment) fragment;
            WebViewFragmentMode mode = webViewFragment.getMode();
            // LOGO keeps the default logo and no title; TITLE shows the fragment's title without a
            // logo; every other mode shows neither.
            switch (mode) {
                case LOGO:
                    // default tmblogo
                    break;

                case TITLE:
                    title = webViewFragment.getTitle();
                    logoRes = View.NO_ID;
                    break;

                default:
                    logoRes = View.NO_ID;
                    break;
            }

        } else {

            // Other fragments show their own title if they are TmbFragments, and the main logo
            // only when that title is empty.
            if (fragment instanceof TmbFragment) {
                title = ((TmbFragment) fragment).getTitle();
            }
            if (!title.isEmpty()) {
                logoRes = View.NO_ID;
            }
        }

        // Precedence: the composite home logo, then a logo resource, otherwise no logo.
        if (logo != null) {
            toolbar.setLogo(logo);
        } else if (logoRes != View.NO_ID) {
            toolbar.setLogo(logoRes);
        } else {
            toolbar.setLogo(null);
        }
        toolbar.setTitle(title);
    }

    @Override
    protected int getBackgroundRes(Fragment fragment) {

        // NO_ID makes the base class use a transparent background, which also turns icons and the
        // title white.
        if (fragment instanceof TmbInterestFragment ||
                fragment instanceof TmbLoginFragment ||
                fragment instanceof TmbSearchFragment ||
                fragment instanceof TmbWelcomeFragment
                )
            return View.NO_ID;

        else if (fragment instanceof TmbQrScanFragment) {
            // The 60% black overlay is the colour forceIconWhite checks for, so the QR scanner
            // also gets white icons and title.
            return R.color.black_overlay_60alpha;
        }

        return R.drawable.main_top_bar;
    }

    @Override
    protected boolean disableMenuNavIcon(Fragment fragment) {
        // Only the welcome fragment loses the MENU icon, and only when the base class would
        // otherwise pick MENU.
        return fragment instanceof TmbWelcomeFragment;
    }

    private TmbToolbar getToolbar(Fragment fragment) {
        if (fragment == null)
            return null;

        View v = fragment.getView();
        if (v == null)
            return null;

        return ((TmbToolbar) v.findViewById(R.id.tmbToolbar));
    }

    /**
     * Stacks the app logo above the city text in one drawable. The logo layer's bottom inset
     * reserves 7dp plus the text height, and its right inset pads it to the text width when the
     * text is wider. E.g. logo 40 px and text 100 px wide gives a right inset of 60, while a
     * narrower text gives 0. The text layer starts at 4dp + logo height + 7dp − 1dp from the top.
     */
    private class HomeLogo extends LayerDrawable {
        Drawable mLogo;
        TextDrawable mCity;
        private HomeLogo(Drawable logo, TextDrawable city) {
            super(new Drawable[] {logo, city});
            int topInset = AppUtils.dpToPx(4);
            int bottomInset = AppUtils.dpToPx(7);
            int rightInset = city.getIntrinsicWidth() - logo.getIntrinsicWidth();
            if (rightInset < 0) {
                rightInset = 0;
            }
            setLayerInset(0, 0, topInset, rightInset, bottomInset + city.getIntrinsicHeight());
            setLayerInset(1, 0, topInset + logo.getIntrinsicHeight() + bottomInset - AppUtils.dpToPx(1), 0, 0);
            mLogo = logo;
            mCity = city;
        }
    }

    /**
     * Draws its layers itself so the badge can be shifted without moving the icon.
     */
    private static class MenuTixCountLayerDrawable extends LayerDrawable {
        Drawable[] mLayers;

        public MenuTixCountLayerDrawable(Drawable[] layers) {
            super(layers);
            mLayers = layers;
        }

        @Override
        public void draw(Canvas canvas) {
            if (mLayers == null) {
                return;
            }

            for (Drawable layer : mLayers) {
                if (layer == null) {
                    continue;
                }

                if (layer instanceof TmbTixCountDrawable) {
                    TmbTixCountDrawable tixCountDrawable = (TmbTixCountDrawable) layer;

                    // Shifts the badge right and up by its circle radius, e.g. 8 px right and 8 px
                    // up for radius 8. restoreToCount keeps that shift off the layers drawn after
                    // it.
                    final int saveCount = canvas.save();
                    float radius = tixCountDrawable.getCircleRadius();
                    canvas.translate(radius, -radius);
                    layer.draw(canvas);
                    canvas.restoreToCount(saveCount);

                } else {
                    layer.draw(canvas);
                }
            }
        }

        /**
         * Returns this without letting LayerDrawable mutate its layers, so the layer objects stay
         * the ones held in mLayers and mTixCountMap.
         */
        @Override
        public Drawable mutate() {
            return this;
        }
    }
}
