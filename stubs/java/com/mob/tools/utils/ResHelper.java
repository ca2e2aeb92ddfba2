/*
 * Stand-in for MobTools' ResHelper (com.mob.tools.utils.ResHelper), which can't be had here: only
 * parseInt, which the MobLink config task calls.
 */
package com.mob.tools.utils;

public class ResHelper {

	/** Decimal int of s, or 0 when s is null or not a number (for example "null"). */
	public static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Throwable t) {
			return 0;
		}
	}
}
