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

  public interface ConfigSyncListener {

    /**
     * No data is carried. Success only signals that the sync finished.
     */
    public void onSuccess();

    public void onFailure(int errorCode, String errorMessage);

  }

  public interface ConfigPostListener {

    public void onFailure(int errorCode, String errorMessage);

    public void onSuccess(String responseText);

  }

  public interface ConfigFetchDoneListener {

    /**
     * Like ConfigSyncListener, success carries nothing.
     */
    public void onSuccess();

    public void onFailure(int errorCode, String errorMessage);

  }

  public interface ConfigFetchListener {

    public void onSuccess(String responseText);

    /**
     * apiPath names the request that failed, so one listener can serve several fetches.
     */
    public void onFailure(String apiPath, int errorCode, String errorMsg);

  }

  public interface IndustryListener {
    /**
     * cmd is handed back on both paths, letting one listener tell which request a result belongs
     * to.
     */
    public void onSuccess(String cmd, List<Industry> industries);

    public void onFailure(String cmd, int errorCode, String errorMessage);
  }

  public interface ConfigClearListener {

    public void onSuccess();

    public void onFailure(int errorCode, String errorMessage);

  }

  public interface ConfigSaveListener {

    public void onSuccess(String responseText, int userType, String cmd);

    /**
     * Failure gets only a status string, with no numeric code, unlike the other listeners here.
     */
    public void onFailure(String status);

  }

  public interface LogoutListener {
    /**
     * This has a single callback and no failure path.
     */
    public void onLogout();
  }

  public interface ConfigResultListener {

    public void onSuccess(String responseText);

    public void onFailure(int errorCode, String errorMessage);

  }

  public interface ConfigCompleteListener {

    /**
     * Success is reported through onComplete here rather than onSuccess.
     */
    public void onComplete();

    public void onFailure(int errorCode, String errorMessage);

  }

  public interface ConfigLoadListener {

    public void onSuccess(Configurations configurations);

    public void onFailure(int errorCode, String errorMessage);

  }

}
