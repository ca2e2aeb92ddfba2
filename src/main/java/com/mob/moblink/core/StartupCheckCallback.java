/*
 * After the startup check, re-applies LinkManager's rule from the settings: keep lifecycle
 * listening when isYingYongBao is set or on first install, otherwise stop it.
 */
package com.mob.moblink.core;

import android.os.Handler;
import android.os.Message;

class StartupCheckCallback implements Handler.Callback {

	final LinkManager manager;

	StartupCheckCallback(LinkManager manager) {
		this.manager = manager;
	}

	@Override
	public boolean handleMessage(Message msg) {

		if (manager.settings.isYingYongBao() || manager.firstInstall) {
			manager.registerLifecycle();
		}else {
			manager.unregisterLifecycle();
		}
		return false;
	}

}
