package com.brabevik.uread.manager.callback;

public interface UserListeners {

  public interface SsoTokenListener {

    public void onSsoTokenSuccess(String token);

    public void onSsoTokenError(int code, String msg);

  }

  public interface BindPhoneListener {

    /**
     * tag is the one the caller passed to bindPhone, handed back on both paths.
     */
    public void onBindPhoneSuccess(String tag);

    public void onBindPhoneError(String tag, int code, String error);

  }

}
