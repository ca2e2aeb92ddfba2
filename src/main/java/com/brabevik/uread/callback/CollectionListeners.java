/*
 * Declares the callback pairs CollectionManager uses to report favorite-collection results. It
 * looks up each observer through NotificationCenter by interface class, so every nested type acts
 * as its own channel. Each has a success method and a failure method with an error code and
 * message, and a logged-out call gets code -1.
 */
package com.brabevik.uread.callback;

import com.brabevik.uread.entity.Collection;

import java.util.List;

public interface CollectionListeners {

  public interface CollectionAddListener {

    public void onSuccess(Collection collection, String message);

    public void onFailure(int errorCode, String errorMessage);

  }

  public interface CollectionUpdateListener {

    public void onSuccess(Collection collection, String message);

    public void onFailure(int errorCode, String errorMessage);

  }

  public interface CollectionDeleteListener {

    public void onSuccess(String message);

    public void onFailure(int errorCode, String errorMessage);

  }

  public interface CollectionPageListener {

    /**
     * CollectionManager passes the caller's own refresh flag through unchanged. It is not read
     * from the response.
     */
    public void onSuccess(List<Collection> collections, boolean refresh);

    public void onFailure(int errorCode, String errorMessage);

  }

  public interface CollectionListLoadListener {

    public void onSuccess(List<Collection> collections, boolean refresh);

    public void onFailure(int errorCode, String errorMessage);

  }

  /**
   * Shared by loadBySource and loadOthersBySource; requestId is the caller's own value echoed
   * back.
   */
  public interface CollectionSourceListener {
    public void onSuccess(int requestId, List<Collection> collections, boolean refresh);

    public void onFailure(int requestId, int errorCode, String errorMessage);
  }

  /**
   * Shared by loadByTag and loadOthersByTag, which echo requestId the same way.
   */
  public interface CollectionTagListener {

    public void onSuccess(int requestId, List<Collection> collections, boolean refresh);

    public void onFailure(int requestId, int errorCode, String errorMessage);

  }

}
