/*
 * Declares one callback pair: raw response text on success, error code and message on failure.
 */
package com.brabevik.uread.callback;

public interface FavorCheckListeners {

  public interface FavorCheckResultListener {
    public void onSuccess(String responseText);

    public void onFailure(int errorCode, String errorMessage);
  }

}
