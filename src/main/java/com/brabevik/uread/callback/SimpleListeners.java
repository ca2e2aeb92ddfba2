package com.brabevik.uread.callback;

public interface SimpleListeners {

  public interface ResultListener {

    public void onSuccess(String responseText);

    public void onFailure(int errorCode, String errorMessage);

  }

  public interface TokenListener {

    public void onSuccess(String token, String responseText);

    /**
     * Unlike ResultListener, failure here carries error text instead of a numeric code.
     */
    public void onFailure(String error, String responseText);

  }

}
