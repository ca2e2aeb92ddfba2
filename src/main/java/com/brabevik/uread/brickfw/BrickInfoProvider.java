package com.brabevik.uread.brickfw;

/**
 * An object that can be converted to a {@link BrickInfo}.
 */
public interface BrickInfoProvider {
    /**
     * Called once per item by BrickInfoConverter; a null return is added to the list as is.
     */
    BrickInfo toBrickInfo();
}
