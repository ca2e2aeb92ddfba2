package com.brabevik.uread.callback;

import com.brabevik.uread.entity.CollectionOrigin;

import java.util.List;

/**
 * 专门定义有关收藏信息来源监听器的接口。
 *
 */
public interface CollectionOriginListeners {

  public interface OriginAllListener {

    /**
     * In CollectionManager, origins come from the sortSourceList field. message receives the
     * callback's second argument, not the raw body.
     */
    public void onSuccess(List<CollectionOrigin> origins, String message);

    public void onFailure(int errorCode, String errorMessage);

  }

  public interface OriginTopListener {

    public void onSuccess(List<CollectionOrigin> origins, String message);

    public void onFailure(int errorCode, String errorMessage);

  }

}
