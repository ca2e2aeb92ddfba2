/*
 * Groups callback interfaces for account and configuration requests. Most pair a success method
 * with a failure method taking an error code and message. The exceptions are ConfigSaveListener,
 * whose failure takes only a status string, LogoutListener with its single onLogout, and the
 * occupation and industry listeners, whose failure also carries the caller's tag.
 */
package com.brabevik.uread.callback;

import com.brabevik.uread.entity.Configurations;
import com.brabevik.uread.entity.Industry;
import com.brabevik.uread.entity.UserInfo;

import java.util.List;

public interface ConfigListeners {

  public interface UserInfoListener {
    public void onSuccess(UserInfo userInfo);

    public void onFailure(int errorCode, String errorMessage);
  }

  public interface ConfigUpdateListener {

    public void onSuccess(String responseText);

    public void onFailure(int errorCode, String errorMessage);

  }

  public interface UserInfoSyncListener {

    public void onSuccess();

    public void onFailure(int errorCode, String errorMessage);

  }

  /**
   * Declares onFailure before onSuccess, which has no effect on implementers; success carries only
   * the bind code.
   */
  public interface WechatBindCodeListener {

    public void onFailure(int errorCode, String errorMessage);

    public void onSuccess(String bindCode);

  }

  public interface UserInfoModifyListener {

    /**
     * Like UserInfoSyncListener, success carries nothing.
     */
    public void onSuccess();

    public void onFailure(int errorCode, String errorMessage);

  }

  public interface OccupationChangeListener {

    public void onSuccess(String tag);

    /**
     * tag is the one the caller passed, handed back so one listener can tell whose request
     * failed.
     */
    public void onFailure(String tag, int errorCode, String errorMsg);

  }

  public interface IndustryListener {
    /**
     * tag is handed back on both paths, letting one listener tell which request a result belongs
     * to.
     */
    public void onSuccess(String tag, List<Industry> industries);

    public void onFailure(String tag, int errorCode, String errorMessage);
  }

  public interface UnbindListener {

    public void onSuccess();

    public void onFailure(int errorCode, String errorMessage);

  }

  /**
   * Success delivers the response text together with a user type and a command string, while
   * failure gets only the status.
   */
  public interface ConfigSaveListener {

    public void onSuccess(String responseText, int userType, String cmd);

    public void onFailure(String status);

  }

  /**
   * One notification only, with no failure path.
   */
  public interface LogoutListener {
    public void onLogout();
  }

  public interface PortraitUploadListener {

    public void onSuccess(String portraitUrl);

    public void onFailure(int errorCode, String errorMessage);

  }

  /**
   * Success is named onComplete and carries nothing, unlike the onSuccess methods elsewhere here.
   */
  public interface SsoBindListener {

    public void onComplete();

    public void onFailure(int errorCode, String errorMessage);

  }

  public interface ConfigLoadListener {

    public void onSuccess(Configurations configurations);

    public void onFailure(int errorCode, String errorMessage);

  }

}
