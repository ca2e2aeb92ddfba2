package com.brabevik.uread.brickfw;

/**
 * Where a brick sits in the list: its position, its index within the run of same-type bricks it
 * belongs to, and the length of that run. All values are 0 until set.
 */
public class BrickLayoutInfo {

    private int position;
    private int indexInGroup;
    private int groupSize;

    public void setPosition(int position) {
        this.position = position;
    }

    public void setIndexInGroup(int indexInGroup) {
        this.indexInGroup = indexInGroup;
    }

    public void setGroupSize(int groupSize) {
        this.groupSize = groupSize;
    }
}
