/*
 * Runs on the main looper once MobLinkCore.sendResult posts it, and turns the message into a
 * listener call: arg1 of 1 sends the decoded map to onResult, any other value goes to onError.
 */
package com.mob.moblink.core;

import android.os.Handler;
import android.os.Message;

import com.mob.moblink.ActionListener;

import java.util.HashMap;

/**
 * Hands the result of MobLinkCore.decodeParams to the listener in objs[3].
 */
class DecodeParamsCallback implements Handler.Callback {

	final LinkManager manager;
	final Object[] objs;

	DecodeParamsCallback(LinkManager manager, Object[] objs) {
		this.manager = manager;
		this.objs = objs;
	}

	@Override
	public boolean handleMessage(Message msg) {
		ActionListener callback = (ActionListener) objs[3];
		if (callback != null) {
			if (msg.arg1 == 1) {
				callback.onResult((HashMap<String, Object>) msg.obj);
			} else {
				// A failure object that is not a Throwable is wrapped with its text.
				callback.onError(msg.obj instanceof Throwable ? (Throwable) msg.obj : new Throwable(String.valueOf(msg.obj)));
			}
		}
		return false;
	}

}
