package com.mob.moblink;

import java.util.HashMap;

/**
 * Receives the result of handling a link intent, called on MobLink's background thread.
 */
public interface ActionListener {

    /** The decoded link: "params" (a HashMap), "path" and any other top-level keys. */
    void onResult(HashMap<String, Object> data);

    void onError(Throwable t);
}
