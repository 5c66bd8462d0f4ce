/*
 * Maps a category's short code to drawable resource ids in two forms: a selector drawable for the
 * search category picker and a corner icon for listings. Both methods switch on the same 26 codes
 * that TmbCatPickerModel builds. A null category or an unrecognised code falls out of the switch
 * to a per-method default. The four people codes (os, lv, fa, fr) have search selectors but no
 * corner icon. A category added to the picker model needs a case in both switches here, or it
 * silently gets the default.
 */
package com.branerex.model;

import com.branerex.app.R;

public class TmbCatIconPickerModel {
    /**
     * Returns the search-screen selector for the category, e.g. "fn" gives
     * search_cat_food_selector; a null category or a code such as "xx" skips every case and
     * reaches the all-categories selector below.
     */
    public static int getSearchIcon(TmbCat tmbCat) {
        if (tmbCat != null) {
            String catCode = tmbCat.code();
            // A String switch compares with equals, so matching is case-sensitive ("MU" is not
            // "mu"), and code() must not be null here, since switching on a null String throws
            // NullPointerException.
            switch (catCode) {
                case "mu": {
                    return  R.drawable.search_cat_music_selector;
                }
                case "ar": {
                    return R.drawable.search_cat_art_selector;
                }
                case "fe": {
                    return  R.drawable.search_cat_festival_selector;
                }
                case "fn": {
                    return R.drawable.search_cat_food_selector;
                }
                case "vi": {
                    return R.drawable.search_cat_film_tv_selector;
                }
                case "ki": {
                    return R.drawable.search_cat_kid_selector;
                }
                case "lo": {
                    return R.drawable.search_cat_lohas_selector;
                }
                case "ni": {
                    return R.drawable.search_cat_nightlife_selector;
                }
                case "st": {
                    return R.drawable.search_cat_style_selector;
                }
                case "je": {
                    return R.drawable.search_cat_jetso_selector;
                }
                case "sh": {
                    return R.drawable.search_cat_performance_selector;
                }
                case "ca": {
                    return R.drawable.search_cat_carnival_selector;
                }
                case "ex": {
                    return R.drawable.search_cat_exhibition_selector;
                }
                case "sa": {
                    return R.drawable.search_cat_sale_selector;
                }
                case "tr": {
                    return R.drawable.search_cat_trip_selector;
                }
                case "ra": {
                    return R.drawable.search_cat_race_selector;
                }
                case "pa": {
                    return R.drawable.search_cat_party_selector;
                }
                case "er": {
                    return R.drawable.search_cat_experience_selector;
                }
                case "wo": {
                    return R.drawable.search_cat_workshop_selector;
                }
                case "se": {
                    return R.drawable.search_cat_seminar_selector;
                }
                case "cl": {
                    return R.drawable.search_cat_class_selector;
                }
                case "on": {
                    return R.drawable.search_cat_online_selector;
                }
                // People codes map to the search_people_* selectors rather than search_cat_* ones,
                // matching their PEOPLE type in the picker model.
                case "os": {
                    return R.drawable.search_people_oneself_selector;
                }
                case "lv": {
                    return R.drawable.search_people_lover_selector;
                }
                case "fa": {
                    return R.drawable.search_people_family_selector;
                }
                case "fr": {
                    return R.drawable.search_people_friend_selector;
                }
            }
        }
        // This is also what a null category gets, so callers always receive a usable drawable id.
        return  R.drawable.search_cat_all_selector;
    }

    /**
     * Same code set as getSearchIcon but returns the small listing icon, e.g. "ar" gives
     * listing_cat_art_icon; a null category returns the transparent drawable.
     */
    public static int getCornerIcon(TmbCat tmbCat) {
        if (tmbCat != null) {
            String catCode = tmbCat.code();
            switch (catCode) {
                case "mu": {
                    return R.drawable.listing_cat_music_icon;
                }
                case "ar": {
                    return R.drawable.listing_cat_art_icon;
                }
                case "fe": {
                    return R.drawable.listing_cat_festival_icon;
                }
                case "fn": {
                    return R.drawable.listing_cat_food_icon;
                }
                case "vi": {
                    return R.drawable.listing_cat_film_tv_icon;
                }
                case "ki": {
                    return R.drawable.listing_cat_kid_icon;
                }
                case "lo": {
                    return R.drawable.listing_cat_lohas_icon;
                }
                case "ni": {
                    return R.drawable.listing_cat_nightlife_icon;
                }
                case "st": {
                    return R.drawable.listing_cat_style_icon;
                }
                case "je": {
                    return R.drawable.listing_cat_jetso_icon;
                }
                case "sh": {
                    return R.drawable.listing_cat_performance_icon;
                }
                case "ca": {
                    return R.drawable.listing_cat_carnival_icon;
                }
                case "ex": {
                    return R.drawable.listing_cat_exhibition_icon;
                }
                case "sa": {
                    return R.drawable.listing_cat_sale_icon;
                }
                case "tr": {
                    return R.drawable.listing_cat_trip_icon;
                }
                case "ra": {
                    return R.drawable.listing_cat_race_icon;
                }
                case "pa": {
                    return R.drawable.listing_cat_party_icon;
                }
                case "er": {
                    return R.drawable.listing_cat_experience_icon;
                }
                case "wo": {
                    return R.drawable.listing_cat_workshop_icon;
                }
                case "se": {
                    return R.drawable.listing_cat_seminar_icon;
                }
                case "cl": {
                    return R.drawable.listing_cat_class_icon;
                }
                case "on": {
                    return R.drawable.listing_cat_online_icon;
                }
                // The people codes break out instead of returning, so they share the transparent
                // fallback with unknown codes; listing them keeps the code set in step with
                // getSearchIcon.
                case "os": {
                    break;
                }
                case "lv": {
                    break;
                }
                case "fa": {
                    break;
                }
                case "fr": {
                    break;
                }
            }
        }
        // Reached for null, unknown and people codes alike, so the result is always a real
        // drawable id and never 0.
        return R.drawable.color_transparent;
    }

}
