/*
 * Stand-in for MobCommons' DeviceAuthorizer (com.mob.commons.authorize.DeviceAuthorizer), which
 * can't be had here: a plain device id, a random id made once and kept in private preferences.
 */
package com.mob.commons.authorize;

import android.content.Context;
import android.content.SharedPreferences;

import com.mob.commons.MOBLINK;

import java.util.UUID;

public class DeviceAuthorizer {

	/** The stored device id, made on the first call. Never throws. */
	public static synchronized String authorize(Context context, MOBLINK product) {
		String id = null;
		try {
			SharedPreferences prefs = context.getSharedPreferences("mob_commons", Context.MODE_PRIVATE);
			id = prefs.getString("duid", null);
			if (id == null) {
				id = UUID.randomUUID().toString().replace("-", "");
				prefs.edit().putString("duid", id).commit();
			}
		} catch (Throwable t) {
			if (id == null) {
				id = UUID.randomUUID().toString().replace("-", "");
			}
		}
		return id;
	}
}
