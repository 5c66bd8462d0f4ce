/*
 * Turns a JSON array into TmbBlock objects, each typed by its "type" code through Type.getType and
 * filled by blockWithJson with the payload that type carries. blocksWithJson drops null elements
 * and any block that blockWithJson rejects, so callers receive only the blocks that were kept.
 * Text and url are read for every type, and the type-specific fields stay null or empty when
 * unused.
 */
package com.branerex.model.obj;

import android.content.Context;

import com.branerex.model.TmbCat;
import com.branerex.model.util.TmbJSON;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 *  A block of content (covers, events, categories, ads and others), parsed by its type
 */
public class TmbBlock {

    public TmbEvent mEvent;
    public TmbDigest mDigest;
    public TmbAdUnit mAd;

    public String mText = "";
    public String mUrl = "";
    /**
     * One mutable list that setCovers refills in place, so a reference taken from getCovers sees
     * later updates.
     */
    public List<TmbCover> mCovers = new ArrayList<>();
    public Type mType;
    public List<TmbCat> mCats = new ArrayList<>();

    public TmbBlock(){

    }

    public TmbBlock(Type type){
        mType = type;
    }

    public void setEvent(TmbEvent event){
        this.mEvent = event;
    }

    public void setDigest(TmbDigest digest){
        this.mDigest = digest;
    }

    public static TmbBlock blockWithDigest(TmbDigest digest){
        TmbBlock block = new TmbBlock();
        block.setDigest(digest);
        return block;
    }

    public void setCovers(Collection<TmbCover> covers){
        this.mCovers.clear();
        this.mCovers.addAll(covers);
        // Removes every null entry after copying, so the list can end up shorter than the
        // collection passed in.
        this.mCovers.removeAll( Collections.singleton(null));
    }

    public List<TmbCover> getCovers(){
        return mCovers;
    }

    public static List<TmbBlock> blocksWithJson(Context context, TmbJSON jsonArray){
        List<TmbBlock> blocks = new ArrayList<TmbBlock>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.size(); i++) {
                TmbJSON blockJSON = jsonArray.jsonAtIndex(i);
                if (blockJSON == null) continue;
                TmbBlock block = blockWithJson(context, blockJSON);
                if (block != null) {
                    blocks.add(block);
                }
            }
        }
        return blocks;
    }

    /**
     * jsonObj must be non-null because it is read before any check. Returns null for unknown
     * types, for category blocks with no category and for cover blocks with no covers;
     * blocksWithJson then skips those.
     */
    public static TmbBlock blockWithJson(Context context, TmbJSON jsonObj) {
        Type type = Type.getType(jsonObj.stringWithPathString("type"));
        TmbBlock block = new TmbBlock(type);
        block.mText = jsonObj.stringWithPathString("txt");
        block.mUrl = jsonObj.stringWithPathString("url");
        if (type == Type.AD){
            TmbJSON adJSON = jsonObj.jsonWithPathString("ad");
            // Built even when "ad" is absent, giving a unit with default values.
            TmbAdUnit ad = TmbAdUnit.adWithJson(adJSON);
            block.mAd = ad;
        } else if ( type == Type.BUTTON) {
            // Only text and url
        } else if (type == Type.CATS ) {
            TmbJSON catArray = jsonObj.jsonWithPathString("cats");
            if (catArray != null) {
                for (int i = 0; i < catArray.size(); i++) {
                    TmbJSON catJSON = catArray.jsonAtIndex(i);
                    if (catJSON == null) continue;
                    // Each category element is passed in its string form, and elements for which
                    // getCat returns null are ignored.
                    TmbCat cat = TmbCat.getCat(null, catJSON.toString());
                    if (cat != null) block.mCats.add(cat);
                }
            }

            if (block.mCats.isEmpty()) {
                return null;
            }
        } else if ( type == Type.COVERS) {

            TmbJSON coverArray = jsonObj.jsonWithPathString("covers");

            // Covers are parsed only from an array that is present and valid; otherwise the empty
            // list leads to the block being rejected.
            List<TmbCover> covers = coverArray != null && coverArray.isOk()
                    ? TmbCover.coversWithJSON(coverArray) : Collections.<TmbCover>emptyList();
            if (covers.isEmpty()) return null;

            block.setCovers(covers);
        } else if (type == Type.EVENT){

            TmbJSON eventJSON = jsonObj.jsonWithPathString("ev");
            // Unlike the week branch, this sets an event even when there is no "ev" object.
            TmbEvent event = TmbEvent.eventWithJSON(eventJSON);
            block.setEvent( event ) ;
        } else if (type == Type.WEEK){

                TmbJSON adJSON = jsonObj.jsonWithPathString("ev");
                if (adJSON != null) {
                    block.setEvent(TmbEvent.eventWithJSON(adJSON));
                }
        } else if ( type == Type.SECTION) {
            // Only text and url
        } else if ( type == Type.KEYWORD) {
            // Only text and url
        } else if (type == Type.UNKNOWN){
            return null;
        }
        return block;
    }

    @Override
    public String toString() {
        return String.format("%s, type: %s, text: %s", super.toString(), mType, mText);
    }

    public static enum Type {

        AD("ad"),
        BUTTON("btn"),
        CATS("cats"),
        COVERS("covers"),
        EVENT("ev"),
        SECTION("sect"),
        WEEK("week"),
        KEYWORD("keyword"),
        UNKNOWN("");

        private String code;

        private Type(String code) {
            this.code = code;
        }

        public String code() {
            return code;
        }

        /**
         * Linear search over the codes. A null or unmatched code returns UNKNOWN, which
         * blockWithJson turns into a skipped block.
         */
        static public Type getType(String code) {
            for (Type type : Type.values()) {
                if (type.code().equals(code)) {
                    return type;
                }
            }

            return UNKNOWN;
        }
    }

    public static TmbBlock weekBlockForTesting(){
        TmbBlock blockForTesting = new TmbBlock(Type.WEEK);
        blockForTesting.mText = "Event of the Day";
        blockForTesting.mEvent = TmbEvent.eventForTesting();
        return blockForTesting;
    }

}
