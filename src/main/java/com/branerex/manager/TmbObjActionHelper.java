/*
 * Wraps bookmark, like, dislike and share actions so that positive ones feed the rating prompt
 * before the real work is done. Bookmark and like count only when they are not being cancelled,
 * share always counts, and dislike never counts. After counting, each positive action checks
 * whether the rating dialog is due, then calls through to the connection or share helper.
 */
package com.branerex.manager;

import android.content.Context;

import com.branerex.activity.TmbActivity;
import com.branerex.manager.network.TmbConnection;
import com.branerex.model.obj.TmbObj;

/**
 * Manage Branerex Object Bookmark, Like, Dislike, Share function here
 *
 *  - Also handle /rate counting here
 *
 */
public class TmbObjActionHelper {
    public static void bookmarkEventWithID(Context context, TmbConnection connection, String eventID, boolean cancel){
        // Undoing a bookmark sends the request but neither counts as a positive action nor can
        // trigger the rating prompt.
        if(!cancel){
            TmbRatingHelper.increasePositiveActionCount(context);
            TmbRatingHelper.showRatingDialogIfNeed(context);
        }
        
        connection.bookmarkEventWithID(eventID, cancel);
    }

    public static void likeTmbObjWithID(Context context, TmbConnection connection, String type, String objID, boolean cancel){

        if(!cancel){
            TmbRatingHelper.increasePositiveActionCount(context);
            TmbRatingHelper.showRatingDialogIfNeed(context);
        }
        
        connection.likeTmbObjWithID(type, objID, cancel);
    }

    public static void dislikeTmbObjWithID(TmbConnection connection, String type, String objID, boolean cancel){
        connection.dislikeTmbObjWithID(type, objID, cancel);
    }

    /**
     * Every share counts, because share has no cancel form.
     */
    public static void shareTmbObj(TmbActivity a, TmbObj obj){
        TmbRatingHelper.increasePositiveActionCount(a);
        TmbRatingHelper.showRatingDialogIfNeed(a);
        
        TmbMainAppManager.shareTmbObj(a, obj);
    }
}
