/*
 * Picks a layout resource for a list row type and inflates it. The type is tested against each
 * item-type enum in turn and handed to that enum's helper. Each helper's switch gives a layout id,
 * or -1 for any constant it does not list, while TicketingItem.ITEM is matched by identity
 * instead. Many types in different enums share layouts, such as section titles, buttons and
 * loading rows. A -1 result goes to TmbAssert.fail() instead of inflation.
 */
package com.branerex.view.listview.listitem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branerex.app.R;
import com.branerex.util.TmbAssert;
import com.branerex.view.listview.itemtype.BlogDetailItem;
import com.branerex.view.listview.itemtype.DigestItem;
import com.branerex.view.listview.itemtype.EventDetailItem;
import com.branerex.view.listview.itemtype.EventDetailTixItem;
import com.branerex.view.listview.itemtype.HomeItem;
import com.branerex.view.listview.itemtype.LocDetailItem;
import com.branerex.view.listview.itemtype.MessageItem;
import com.branerex.view.listview.itemtype.PageDetailItem;
import com.branerex.view.listview.itemtype.PageListItem;
import com.branerex.view.listview.itemtype.ResultItem;
import com.branerex.view.listview.itemtype.TicketingItem;
import com.branerex.view.listview.itemtype.TixGroupItem;
import com.branerex.view.listview.itemtype.TixItem;

public class ItemViewFactory {
    /**
     * Each enum constant belongs to exactly one enum class, so at most one instanceof branch
     * matches and their order does not change the result. A null type matches none of them and
     * reaches the -1 path instead of failing inside a switch.
     */
    public static View inflateViewFromType(ItemView.Type type, LayoutInflater inflater, ViewGroup parent) {
        // -1 is the same sentinel every helper starts from, so an unmatched type in any family
        // reaches the same failure path below.
        int layoutRes = -1;

        // For example, HomeItem.WEEK goes to layoutResForHome, comes back as view_list_item_week
        // and is inflated below.
        if (type instanceof HomeItem) {
            layoutRes = layoutResForHome((HomeItem)type);
        } else if (type instanceof ResultItem) {
            layoutRes = layoutResForResult((ResultItem)type);
        } else if (type instanceof PageListItem) {
            layoutRes = layoutResForPageList((PageListItem)type);
        } else if (type instanceof TixGroupItem) {
            layoutRes = layoutResForTixGroup((TixGroupItem)type);
        } else if (type instanceof BlogDetailItem) {
            layoutRes = layoutResForBlogDetail((BlogDetailItem)type);
        } else if (type instanceof EventDetailItem) {
            layoutRes = layoutResForEventDetail((EventDetailItem)type);
        } else if (type instanceof LocDetailItem) {
            layoutRes = layoutResForLocDetail((LocDetailItem)type);
        } else if (type instanceof PageDetailItem) {
            layoutRes = layoutResForPageDetail((PageDetailItem)type);
        } else if (type instanceof MessageItem) {
            layoutRes = layoutResForMessage((MessageItem)type);
        } else if (type instanceof EventDetailTixItem) {
            // EventDetailTixItem and TixItem have separate helpers: TIX in the first maps to
            // view_event_detail_tix, and TIX in the second maps to view_tix.
            layoutRes = layoutResForEventDetailTix((EventDetailTixItem)type);
        } else if (type instanceof TixItem) {
            layoutRes = layoutResForTix((TixItem)type);
        } else if (type instanceof DigestItem) {
            layoutRes = layoutResForDigest((DigestItem)type);
        } else if (type == TicketingItem.ITEM) {
            layoutRes = R.layout.view_tixing_cat_item;
        }

        View view = null;
        if (layoutRes != -1) {
            // Passing attachToRoot as false means the view gets layout params from parent but is
            // not added to it, so the caller adds the view itself.
            view = inflater.inflate(layoutRes, parent, false);
        } else {
            // If TmbAssert.fail() returns, view is still null and that null is what the method
            // returns.
            TmbAssert.fail();
        }

        return view;
    }

    /**
     * Home rows use the padded loading and retry layouts. SECTION shares view_list_item_section
     * with the TITLE rows of the other families.
     */
    private static int layoutResForHome(HomeItem type) {
        int layoutRes = -1;
        switch (type) {
            case AD:
                layoutRes = R.layout.view_list_item_ad;
                break;
            case BUTTON:
                layoutRes = R.layout.view_list_item_button;
                break;
            case COVERS:
                layoutRes = R.layout.view_list_item_covers;
                break;
            case CATS:
                layoutRes = R.layout.view_list_item_cats;
                break;
            case EVENT:
                layoutRes = R.layout.view_list_item_event;
                break;
            case KEYWORD:
                layoutRes = R.layout.view_list_item_key_word;
                break;
            case SECTION:
                layoutRes = R.layout.view_list_item_section;
                break;
            case WEEK:
                layoutRes = R.layout.view_list_item_week;
                break;
            case LOADING:
                layoutRes = R.layout.view_list_item_loading_padding;
                break;
            case RETRY:
                layoutRes = R.layout.view_list_item_retry;
                break;
        }

        return layoutRes;
    }

    /**
     * Search result rows have padded and unpadded forms of both loading and retry. BLOG reuses the
     * blog detail layout, TITLE reuses the section layout, and EMPTY gets the no-record row, which
     * DigestItem.EMPTY also uses.
     */
    private static int layoutResForResult(ResultItem type) {
        int layoutRes = -1;
        switch (type) {
            case AD:
                layoutRes = R.layout.view_list_item_ad;
                break;
            case EVENT:
                layoutRes = R.layout.view_result_event_list_item;
                break;
            case COVERS:
                layoutRes = R.layout.view_result_covers_list_item;
                break;
            case COVERS_ORANGE_LINE:
                layoutRes = R.layout.view_result_covers_orange_line_list_item;
                break;
            case HK_MOVIE_AD:
                layoutRes = R.layout.view_result_hk_movie_ad_list_item;
                break;
            case EVENT_BEAUTIFUL:
                layoutRes = R.layout.view_list_item_event_beautiful;
                break;
            case LOADING:
                layoutRes = R.layout.view_list_item_loading_padding;
                break;
            case RETRY:
                layoutRes = R.layout.view_list_item_retry;
                break;
            case LOADING_NO_PADDING:
                layoutRes = R.layout.view_list_item_loading_no_padding;
                break;
            case RETRY_NO_PADDING:
                layoutRes = R.layout.view_list_item_retry_no_padding;
                break;
            case LOC:
                layoutRes = R.layout.view_result_loc_list_item;
                break;
            case BLOG:
                layoutRes = R.layout.view_blog_detail_blog;
                break;
            case TITLE:
                layoutRes = R.layout.view_list_item_section;
                break;
            case DIGEST:
                layoutRes = R.layout.view_result_digest_list_item;
                break;
            case EMPTY:
                layoutRes = R.layout.view_result_no_record_list_item;
                break;
        }

        return layoutRes;
    }

    /**
     * Page list rows use the unpadded loading and retry layouts, unlike the home and tix group
     * lists.
     */
    private static int layoutResForPageList(PageListItem type) {
        int layoutRes = -1;
        switch (type) {
            case PAGE:
                layoutRes = R.layout.view_page_list_item;
                break;
            case LOADING:
                layoutRes = R.layout.view_list_item_loading_no_padding;
                break;
            case RETRY:
                layoutRes = R.layout.view_list_item_retry_no_padding;
                break;
        }

        return layoutRes;
    }

    /**
     * TIX_GROUP and TITLE have their own layouts, while loading and retry reuse the padded ones
     * from the home list.
     */
    private static int layoutResForTixGroup(TixGroupItem type) {
        int layoutRes = -1;
        switch (type) {
            case TIX_GROUP:
                layoutRes = R.layout.view_tix_group;
                break;
            case TITLE:
                layoutRes = R.layout.view_tix_group_title;
                break;
            case LOADING:
                layoutRes = R.layout.view_list_item_loading_padding;
                break;
            case RETRY:
                layoutRes = R.layout.view_list_item_retry;
                break;
        }

        return layoutRes;
    }

    /**
     * In blog detail, DETAIL borrows the event detail body layout, EVENT borrows the search result
     * event row and TITLE the section row, so those rows look the same as on other screens.
     */
    private static int layoutResForBlogDetail(BlogDetailItem type) {
        int layoutRes = -1;
        switch (type) {
            case HEADER:
                layoutRes = R.layout.view_detail_header;
                break;
            case POST_TIME_N_AUTHOR:
                layoutRes = R.layout.view_blog_detail_post_time_n_author;
                break;
            case DETAIL:
                layoutRes = R.layout.view_event_detail_detail;
                break;
            case BLOG:
                layoutRes = R.layout.view_blog_detail_blog;
                break;
            case EVENT:
                layoutRes = R.layout.view_result_event_list_item;
                break;
            case TITLE:
                layoutRes = R.layout.view_list_item_section;
                break;
            case BUTTON:
                layoutRes = R.layout.view_list_item_button;
                break;
        }

        return layoutRes;
    }

    /**
     * Event detail rows share the generic button layout across BUTTON and three other button
     * constants, and BLOG, LOC and LOC_RESTA share view_detail_covers. FOOTER and SMALL_FOOTER get
     * different layouts.
     */
    private static int layoutResForEventDetail(EventDetailItem type) {
        int layoutRes = -1;
        switch (type) {
            case AD:
                layoutRes = R.layout.view_list_item_ad;
                break;
            case BANNER:
                layoutRes = R.layout.view_detail_blur_banner;
                break;
            case ACTIONBAR:
                layoutRes = R.layout.view_detail_action_bar;
                break;
            case PERIOD:
                layoutRes = R.layout.view_event_detail_period;
                break;
            case FEE:
                layoutRes = R.layout.view_event_detail_fee;
                break;
            case ORGANIZER:
                layoutRes = R.layout.view_event_detail_organizer;
                break;
            case CONTACT:
                layoutRes = R.layout.view_event_detail_contact;
                break;
            case YOUTUBE:
                layoutRes = R.layout.view_event_detail_youtube;
                break;
            case DETAIL:
                layoutRes = R.layout.view_event_detail_detail;
                break;
            case EVENT:
                layoutRes = R.layout.view_result_event_list_item;
                break;
            case TITLE:
                layoutRes = R.layout.view_list_item_section;
                break;
            case BUTTON:
                layoutRes = R.layout.view_list_item_button;
                break;
            case CATS:
                layoutRes = R.layout.view_list_item_cats;
                break;
            case FOOTER:
                layoutRes = R.layout.view_detail_footer;
                break;
            case SMALL_FOOTER:
                layoutRes = R.layout.view_detail_small_footer;
                break;
            // These cases fall through: LOCS_BUTTON runs into the same assignment as BLOG_BUTTON
            // and yields view_list_item_button.
            case BLOG_BUTTON:
            case LOCS_BUTTON:
            case LOCS_RESTA_BUTTON:
                layoutRes = R.layout.view_list_item_button;
                break;
            case BLOG:
            case LOC:
            case LOC_RESTA:
                layoutRes = R.layout.view_detail_covers;
                break;
        }

        return layoutRes;
    }

    /**
     * Location detail matches event detail for buttons and covers, but PERIOD has its own location
     * layout. ADDR and REPORT appear only here, and FOOTER maps to the small footer.
     */
    private static int layoutResForLocDetail(LocDetailItem type) {
        int layoutRes = -1;
        switch (type) {
            case AD:
                layoutRes = R.layout.view_list_item_ad;
                break;
            case BANNER:
                layoutRes = R.layout.view_detail_blur_banner;
                break;
            case ACTIONBAR:
                layoutRes = R.layout.view_detail_action_bar;
                break;
            case PERIOD:
                layoutRes = R.layout.view_loc_detail_period;
                break;
            case ADDR:
                layoutRes = R.layout.view_loc_detail_addr;
                break;
            case REPORT:
                layoutRes = R.layout.view_loc_detail_report;
                break;
            case ORGANIZER:
                layoutRes = R.layout.view_event_detail_organizer;
                break;
            case CONTACT:
                layoutRes = R.layout.view_event_detail_contact;
                break;
            case YOUTUBE:
                layoutRes = R.layout.view_event_detail_youtube;
                break;
            case TITLE:
                layoutRes = R.layout.view_list_item_section;
                break;
            case EVENT:
                layoutRes = R.layout.view_result_event_list_item;
                break;
            case BUTTON:
            case BLOG_BUTTON:
            case LOCS_BUTTON:
            case LOCS_RESTA_BUTTON:
                layoutRes = R.layout.view_list_item_button;
                break;
            case BLOG:
            case LOC:
            case LOC_RESTA:
                layoutRes = R.layout.view_detail_covers;
                break;
            case FOOTER:
                layoutRes = R.layout.view_detail_small_footer;
                break;
        }

        return layoutRes;
    }

    /**
     * Digest rows use the same layouts as location detail for buttons, covers, footer, event and
     * title, and add DIGEST and EMPTY rows taken from the search result layouts.
     */
    private static int layoutResForDigest(DigestItem type) {
        int layoutRes = -1;
        switch (type) {
            case DIGEST:
                layoutRes = R.layout.view_result_digest_list_item;
                break;
            case AD:
                layoutRes = R.layout.view_list_item_ad;
                break;
            case TITLE:
                layoutRes = R.layout.view_list_item_section;
                break;
            case EVENT:
                layoutRes = R.layout.view_result_event_list_item;
                break;
            case BUTTON:
            case BLOG_BUTTON:
            case LOCS_BUTTON:
            case LOCS_RESTA_BUTTON:
                layoutRes = R.layout.view_list_item_button;
                break;
            case BLOG:
            case LOC:
            case LOC_RESTA:
                layoutRes = R.layout.view_detail_covers;
                break;
            case FOOTER:
                layoutRes = R.layout.view_detail_small_footer;
                break;
            case EMPTY:
                layoutRes = R.layout.view_result_no_record_list_item;
                break;
        }

        return layoutRes;
    }

    /**
     * In page detail, BANNER and DETAIL have page-specific layouts, while CONTACT, EVENT, TITLE
     * and BUTTON reuse the event detail and shared list layouts.
     */
    private static int layoutResForPageDetail(PageDetailItem type) {
        int layoutRes = -1;
        switch (type) {
            case BANNER:
                layoutRes = R.layout.view_page_detail_banner;
                break;
            case ACTIONBAR:
                layoutRes = R.layout.view_detail_action_bar;
                break;
            case DETAIL:
                layoutRes = R.layout.view_page_detail_detail;
                break;
            case CONTACT:
                layoutRes = R.layout.view_event_detail_contact;
                break;
            case EVENT:
                layoutRes = R.layout.view_result_event_list_item;
                break;
            case TITLE:
                layoutRes = R.layout.view_list_item_section;
                break;
            case BUTTON:
                layoutRes = R.layout.view_list_item_button;
                break;
        }

        return layoutRes;
    }

    /**
     * BANNER reuses the blurred detail banner, and the other message rows use the event detail
     * message layouts, with MORE mapped to the message button layout.
     */
    private static int layoutResForMessage(MessageItem type) {
        int layoutRes = -1;
        switch (type) {
            case BANNER:
                layoutRes = R.layout.view_detail_blur_banner;
                break;
            case MESSAGE:
                layoutRes = R.layout.view_event_detail_message;
                break;
            case SUB_MESSAGE:
                layoutRes = R.layout.view_event_detail_sub_message;
                break;
            case SUB_MORE:
                layoutRes = R.layout.view_event_detail_sub_more;
                break;
            case MORE:
                layoutRes = R.layout.view_event_detail_message_button;
                break;
            case RETRY:
                layoutRes = R.layout.view_event_detail_message_retry;
                break;
        }

        return layoutRes;
    }

    /**
     * Only TIX is listed, so any other constant returns -1 and fails in inflateViewFromType.
     */
    private static int layoutResForEventDetailTix(EventDetailTixItem type) {
        int layoutRes = -1;
        switch (type) {
            case TIX:
                layoutRes = R.layout.view_event_detail_tix;
                break;
        }

        return layoutRes;
    }

    /**
     * Tix rows use their own loading and retry layouts instead of the shared list ones.
     */
    private static int layoutResForTix(TixItem type) {
        int layoutRes = -1;
        switch (type) {
            case TIX:
                layoutRes = R.layout.view_tix;
                break;
            case LOADING:
                layoutRes = R.layout.view_tix_loading;
                break;
            case RETRY:
                layoutRes = R.layout.view_tix_retry;
                break;
        }

        return layoutRes;
    }
}
