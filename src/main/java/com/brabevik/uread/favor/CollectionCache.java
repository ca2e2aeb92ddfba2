/*
 * Keeps the in-memory favorite list and a separately tracked current collection as an enum
 * singleton that CollectionManager reads and mutates. Lookups scan the list in order and return
 * the first match or null. Adding and removing change the list in place.
 */
package com.brabevik.uread.favor;

import android.content.Context;

import com.brabevik.uread.entity.Collection;
import com.brabevik.uread.entity.FavorInfo;

import java.util.ArrayList;
import java.util.List;

public enum CollectionCache {

  INSTANCE;

  private List<Collection> collections = new ArrayList<>();
  private Collection currentCollection = null;
  private Context context;

  public Collection getCurrent() {
    return currentCollection;
  }

  public void setCurrent(Collection collect) {
    currentCollection = collect;
  }

  public void setContext(Context context) {
    this.context = context;
  }

  /**
   * Empties the list in place, so holders of the getCollections reference see it empty; the
   * current collection is kept.
   */
  public void clear() {
    if (collections != null) {
      collections.clear();
    }
  }

  public List<Collection> getCollections() {
    return collections;
  }

  /**
   * Keeps the caller's list itself, so later addFirst and remove calls modify that same object.
   */
  public void setCollections(List<Collection> collections) {
    this.collections = collections;
  }

  public void addFirst(Collection collection) {
    if (collections != null) {
      collections.add(0, collection);
    }
  }

  public void remove(Collection collection) {
    if (collections != null) {
      collections.remove(collection);
    }
  }

  public Collection findBySourceUrl(String sourceUrl) {
    for (Collection collection : collections) {
      if (collection.favorInfo.sourceUrl.equals(sourceUrl)) {
        return collection;
      }
    }

    return null;
  }

  public Collection findByFavorInfo(FavorInfo info) {
    for (Collection collection : collections) {
      if (collection.favorInfo.equals(info)) {
        return collection;
      }
    }

    return null;
  }

}
