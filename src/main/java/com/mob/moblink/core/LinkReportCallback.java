package com.mob.moblink.core;

import android.os.Handler;
import android.os.Message;

/**
 * Result of the link report (UploadLogTask). objs is {url, mobId}. Nothing depends on it, so a
 * failure is only logged.
 */
class LinkReportCallback implements Handler.Callback {

	final LinkManager manager;
	final int state;
	final Object[] objs;

	LinkReportCallback(LinkManager manager, int state, Object[] objs) {
		this.manager = manager;
		this.state = state;
		this.objs = objs;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.arg1 != 1 && msg.obj instanceof Throwable) {
			MobLinkLog.getInstance().d((Throwable) msg.obj);
		}
		return false;
	}

}
