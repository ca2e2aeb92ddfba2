/*
 * Holds the in-memory list of followed origins and the last Discover value in one shared enum
 * instance.
 */
package com.brabevik.uread.manager.origin;

import android.content.Context;

import com.brabevik.uread.entity.Discover;
import com.brabevik.uread.entity.Origin;

import java.util.ArrayList;
import java.util.List;

public enum OriginCache {

    INSTANCE;

    private Context context;
    private List<Origin> origins = new ArrayList<Origin>();
    private Discover discover;

    public void init(Context context) {
        this.context = context;
    }

    /**
     * Recreates an empty list if setOrigins stored null, so add, remove and clear never operate on
     * null.
     */
    public List<Origin> getOrigins() {

        if (origins == null) {
            origins = new ArrayList<Origin>();
        }

        return origins;
    }

    /**
     * Stores the given list itself, so later changes by the caller show up here.
     */
    public void setOrigins(List<Origin> origins) {
        this.origins = origins;
    }

    /**
     * There is no duplicate check, so adding an origin twice keeps two entries.
     */
    public void addOrigin(Origin origin) {
        getOrigins().add(origin);
    }

    public void removeOrigin(Origin origin) {
        getOrigins().remove(origin);
    }

    public void clearOrigins() {
        getOrigins().clear();
    }

    public Discover getDiscover() {
        return discover;
    }

    public void setDiscover(Discover discover) {
        this.discover = discover;
    }
}
