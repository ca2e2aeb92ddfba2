/*
 * A letter entry with a position, wrapped as brick type "letterItem". Its equality and hash are
 * derived from the letter string alone, and position is ignored.
 */
package com.brabevik.uread.entity;

import com.brabevik.uread.brickfw.BrickInfoProvider;
import com.brabevik.uread.brickfw.BrickInfo;

public class Letter implements BrickInfoProvider {

    public static final String BRICK_TYPE = "letterItem";

    public String letter;
    public int position;

    public Letter() {

    }

    @Override
    public BrickInfo toBrickInfo() {
        BrickInfo brickInfo = new BrickInfo(BRICK_TYPE);
        brickInfo.setData(this);
        return brickInfo;
    }

    @Override
    public int hashCode() {
        return letter.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The exact-class check means that an instance of a subclass never equals a plain Letter,
        // even when both hold the same letter.
        if (getClass() != obj.getClass()) {
            return false;
        }
        Letter other = (Letter) obj;
        // After the identity, null and class checks, equality falls back to comparing the hash
        // codes of the two letters. For example, two entries both holding "B" are equal whatever
        // their positions.
        return hashCode()==other.hashCode();
    }
}
