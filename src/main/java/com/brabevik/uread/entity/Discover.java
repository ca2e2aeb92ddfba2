/*
 * Discover page data: banner explorers come from "explore_banner" and catalogues from
 * "originList", and the whole is wrapped as brick type "discoverItem".
 */
package com.brabevik.uread.entity;

import com.google.gson.annotations.SerializedName;
import com.brabevik.uread.brickfw.BrickInfoProvider;
import com.brabevik.uread.brickfw.BrickInfo;

import java.util.List;

public class Discover implements BrickInfoProvider {

    public static final String BRICK_TYPE = "discoverItem";

    @SerializedName("explore_banner")
    public List<Explorer> explorers;

    @SerializedName("originList")
    public List<Catalogue> catalogues;

    @Override
    public BrickInfo toBrickInfo() {
        BrickInfo brickInfo = new BrickInfo(BRICK_TYPE);
        brickInfo.setData(this);
        return brickInfo;
    }

    /**
     * A linear search by the Catalogue.index field, not by list position. It returns the first
     * match, so duplicate indexes resolve to the earliest entry. It returns null when catalogues
     * is null or no entry matches.
     */
    public Catalogue getCatalogue(int index){
        if (catalogues!=null) {
            for (Catalogue item : catalogues) {
                if (item.index == index) {
                    return item;
                }
            }
        }
        return null;
    }
}
