/*
 * Checks CommonUtils.compareVersion. Parts are compared as numbers, a longer version with an equal
 * prefix is greater, equal versions give 0, and an empty version throws.
 */
package com.brabevik.uread.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Test
    public void compareVersionOrdersNumericPartsAndLength() {
        // Compared as numbers, 10 > 9, although "10" sorts before "9" as text.
        assertEquals(1, CommonUtils.compareVersion("1.10", "1.9"));
        // The prefix 1.2 is equal, so the extra part makes "1.2.1" the greater version.
        assertEquals(-1, CommonUtils.compareVersion("1.2", "1.2.1"));
        assertEquals(1, CommonUtils.compareVersion("1.2.1", "1.2"));
        assertEquals(0, CommonUtils.compareVersion("2.0", "2.0"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void compareVersionRefusesEmptyInput() {
        CommonUtils.compareVersion("", "1.0");
    }
}
