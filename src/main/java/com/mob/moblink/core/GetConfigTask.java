/*
 * Posts plain form parameters with a User-Identity header to the config URL, then copies the reply
 * into MobLinkCore.config: the main https server URL, the yyb flag, the scheme, the timeout and,
 * when present, the jlog log server URL. The reply must parse to a map holding res and status,
 * with status text 200 and a non-null res. Otherwise the callback gets code 0 and a Throwable
 * wrapping the raw reply. Once the main settings are stored, a missing assigns, jlog, host or port
 * ends the run with code 1 and no value, so the log URL is optional.
 */
package com.mob.moblink.core;

import android.os.Handler;
import android.text.TextUtils;

import com.mob.tools.network.KVPair;
import com.mob.tools.network.NetworkHelper;
import com.mob.tools.utils.ResHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 获取配置任务
 */
final class GetConfigTask extends ErrorHandlingThread {
	final Handler.Callback callback;
	/**
	 * Sent to the server as the status parameter, as the text true or false.
	 */
	final boolean firstInstall;

	GetConfigTask(String name, Handler.Callback callback, boolean firstInstall) {
		super(name);
		this.callback = callback;
		this.firstInstall = firstInstall;
	}

	@Override
	protected void onWorkError(Throwable th) {
		MobLinkCore.sendResult(0, th, callback);
	}

	@Override
	protected void doWork() {
		// 组装参数
		ArrayList<KVPair<String>> params = new ArrayList<KVPair<String>>();
		params.add(new KVPair<String>("appkey", MobLinkCore.appKey));
		params.add(new KVPair<String>("plat", "1"));
		params.add(new KVPair<String>("sysver", MobLinkCore.deviceHelper.getOSVersionName()));
		params.add(new KVPair<String>("duid", MobLinkCore.duid));
		params.add(new KVPair<String>("networktype", MobLinkCore.deviceHelper.getDetailNetworkTypeForStatic()));
		params.add(new KVPair<String>("status", String.valueOf(firstInstall)));
		params.add(new KVPair<String>("appver", MobLinkCore.deviceHelper.getAppVersionName()));

		ArrayList<KVPair<String>> headers = new ArrayList<KVPair<String>>();
		headers.add(new KVPair<String>("User-Identity", MobLinkCore.userIdentity));

		NetworkHelper.NetworkTimeOut time=new NetworkHelper.NetworkTimeOut();
		// The configured timeout is multiplied by 1000 for both read and connect, so a stored 5
		// becomes 5000; each task repeats this step.
		time.readTimout=MobLinkCore.config.getTimeout()*1000;
		time.connectionTimeout=MobLinkCore.config.getTimeout()*1000;

		String res = MobLinkCore.networkHelper.httpPost(MobLinkCore.getConfigUrl(), params, null, headers,time);
		MobLinkLog.getInstance().e("getConfig"+res);
		HashMap<String, Object> resData = MobLinkCore.hashon.fromJson(res);
		if (resData == null || !resData.containsKey("res") || !resData.containsKey("status")) {
			MobLinkCore.sendResult(0, new Throwable(res), callback);
			return;
		}
		String status = String.valueOf(resData.get("status"));
		// status is turned into text before the compare, so only a value whose text is exactly 200
		// passes.
		if (!"200".equals(status)) {
			MobLinkCore.sendResult(0, new Throwable(res), callback);
			return;
		}
		HashMap<String, Object> resMap = (HashMap<String, Object>) resData.get("res");
		// 确保返回必要字段
		if (resMap == null) {
			MobLinkCore.sendResult(0, new Throwable(res), callback);
			return;
		}

		// Boolean.parseBoolean works on the value's text, so a missing yyb becomes the text null
		// and gives false; only a case-insensitive true gives true.
		boolean yyb = Boolean.parseBoolean(String.valueOf(resMap.get("yyb")));
		String host = String.valueOf(resMap.get("host"));
		String port = String.valueOf(resMap.get("httpsport"));
		String scheme = String.valueOf(resMap.get("scheme"));
		String timeout = String.valueOf(resMap.get("timeout"));
		// A missing host or port would read as the text "null", so only a reply with both sets the url.
		if(resMap.get("host") != null && resMap.get("httpsport") != null && !TextUtils.isEmpty(host) && !TextUtils.isEmpty(port)) {
			String serverUrl = "https://" +host + ":" + port;
			// 设置主链接
			MobLinkCore.config.setServerUrl(serverUrl);
		}
		// These setters run before the assigns checks, so the main settings are stored even when
		// no log server is returned.
		MobLinkCore.config.setYyb(yyb);
		MobLinkCore.config.setScheme(scheme);
		MobLinkCore.config.setTimeout(ResHelper.parseInt(timeout));

		// 获取日志链接
		if (!resMap.containsKey("assigns")) {
			// 如果没有分发就要通知成功
			MobLinkCore.sendResult(1, null, callback);
			return;
		}
		HashMap<String, Object> assigns = (HashMap<String, Object>) resMap.get("assigns");
		// 如果没有assigns可以不必继续获取了
		if (assigns == null || !assigns.containsKey("jlog")) {
			MobLinkCore.sendResult(1, null, callback);
			return;
		}
		HashMap<String, Object> jlog = (HashMap<String, Object>) assigns.get("jlog");
		if (jlog == null || !jlog.containsKey("host") || !jlog.containsKey("port")) {
			MobLinkCore.sendResult(1, null, callback);
			return;
		}
		String jlogHost = String.valueOf(jlog.get("host"));
		String jlogPort = String.valueOf(jlog.get("port"));
		if(!TextUtils.isEmpty(jlogHost) && !TextUtils.isEmpty(jlogPort)) {
			String logServerUrl = "http://" + jlogHost + ":" + jlogPort;
			// 设置日志链接
			MobLinkCore.config.setLogServerUrl(logServerUrl);
		}
		MobLinkCore.sendResult(1, null, callback);
	}

}
