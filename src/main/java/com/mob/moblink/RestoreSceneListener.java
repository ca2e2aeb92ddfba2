package com.mob.moblink;

import java.util.HashMap;

/**
 * Hears scene checks. When isCloseRestoreScene returns true, a restored scene is handed to
 * onReturnSceneData instead of opening an activity.
 */
public interface RestoreSceneListener {

    void onBeginCheckScene();

    void onFinishCheckScene();

    boolean isCloseRestoreScene();

    void onReturnSceneData(HashMap<String, Object> data);
}
