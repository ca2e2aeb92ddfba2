/*
 * Stand-in for ShareSDK's callback (cn.sharesdk.framework.PlatformActionListener): how a platform
 * answers a share or a sign-in, always on the main thread.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
