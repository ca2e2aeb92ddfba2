package com.mob.moblink.core;

/**
 * Started by LinkManager.onStart alongside the device and key setup. It must not rely on the
 * MobLinkCore state being set, and nothing reads a result from it.
 */
class StartupTask implements Runnable {

	final LinkManager manager;

	StartupTask(LinkManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		// No caller shows more of its job than this start, so it does nothing further.
	}

}
