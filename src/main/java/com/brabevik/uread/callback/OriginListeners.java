/*
 * Groups callback interfaces for origin requests. Each pairs a failure method taking an error code
 * and message with a success method whose payload differs: a list plus message, a single parsed
 * object, an object plus message, or only a message.
 */
package com.brabevik.uread.callback;

import com.brabevik.uread.entity.Discover;
import com.brabevik.uread.entity.Origin;

import java.util.List;

/**
 * 专门定义有关信息来源监听器的接口。
 */
public interface OriginListeners {

  public interface OriginListListener {
    public void onSuccess(List<Origin> origins, String message);

    public void onFailure(int errorCode, String errorMessage);
  }

  public interface OriginDetailListener {
    /**
     * Only the parsed Origin is delivered. No message comes with it.
     */
    public void onSuccess(Origin origin);

    public void onFailure(int errorCode, String errorMessage);
  }

  /**
   * 发现来源源监听器。
   *
  */
  public interface DiscoverListener {
    public void onSuccess(Discover discover);

    public void onFailure(int errorCode, String errorMessage);
  }

  /**
   * 保存信息来源监听器。
   */
  public interface OriginSaveListener {
    /**
     * The saved Origin and the message are delivered together.
     */
    public void onSuccess(Origin origin, String message);

    public void onFailure(int errorCode, String errorMessage);
  }

  /**
   * 简单的操作监听器，带有返回文本信息。
   */
  public interface OriginSimpleListener {
    public void onSuccess(String message);

    public void onFailure(int errorCode, String errorMessage);
  }

  /**
   * Same methods as OriginSimpleListener but a separate type, so the two can be given different
   * implementations.
   */
  public interface OriginActionListener {

    public void onSuccess(String message);

    public void onFailure(int errorCode, String errorMessage);

  }

}
