/*
 * Declares a callback that receives one of eleven fixed actions together with an untyped content
 * object.
 */
package com.brabevik.uread.brickfw;

public interface BrickActionListener {
    void onAction(BrickAction action, Object content);

    enum BrickAction {
        TO_WEB_ARTICLE,TO_ORIGIN_PAGE,TO_WEB_FAVOR,TO_WEB_SHARE_GUIDE, FOLLOW_ORIGIN, CANCEL_FOLLOW_ORIGIN,TO_COLLECTION_ORIGIN_PAGE,TO_TAG_PAGE,TO_ORIGIN_LIST,TO_CHANGE_COLLECTION,DO_BANNER_ACTION
    }
}
