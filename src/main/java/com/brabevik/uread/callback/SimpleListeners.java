/*
 * Declares a generic message-or-error callback and an update callback that splits forced from
 * suggested updates, each given a description and URL.
 */
package com.brabevik.uread.callback;

public interface SimpleListeners {

  public interface ResultListener {

    public void onSuccess(String message);

    public void onFailure(int errorCode, String errorMessage);

  }

  public interface AppUpdateListener {

    public void onForceUpdate(String description, String url);

    public void onSuggestUpdate(String description, String url);

  }

}
