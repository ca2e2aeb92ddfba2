/*
 * Asks the server for a mobid for the given path, source and params. The request fields go into a
 * map, which MobLinkCore.encodeRequest turns into bytes. Those bytes are sent Base64-encoded as
 * the single form field m, and their CRC32 goes in the Sign header. A reply passes only if it is
 * non-empty, parses to a map with status and res, has status text 200, and has a res map holding a
 * non-null mobid. Then the callback gets code 1 and the mobid as text; every other case gets code
 * 0 with a Throwable wrapping the raw reply.
 */
package com.mob.moblink.core;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.mob.tools.network.KVPair;
import com.mob.tools.network.NetworkHelper;
import com.mob.tools.utils.Data;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 获取 mobid 任务
 */
final class GetMobIdTask extends ErrorHandlingThread {
	final Handler.Callback callback;
	final String path;
	final String source;
	final HashMap params;

	GetMobIdTask(String name, Handler.Callback callback, String path, String source, HashMap params) {
		super(name);
		this.callback = callback;
		this.path = path;
		this.source = source;
		this.params = params;
	}

	@Override
	protected void onWorkError(Throwable th) {
		MobLinkCore.sendResult(0, th, callback);
	}

	@Override
	protected void doWork() throws Throwable {
		HashMap<String, Object> reqMap = new HashMap<String, Object>();
		reqMap.put("appkey", MobLinkCore.appKey);
		reqMap.put("path", path);
		reqMap.put("source", source);
		// The params field map is nested as one value inside the request map and is encoded along
		// with it.
		reqMap.put("params", params);
		reqMap.put("apppkg", MobLinkCore.deviceHelper.getPackageName());
		reqMap.put("appver", MobLinkCore.deviceHelper.getAppVersionName());
		reqMap.put("sdkver", MobLinkCore.SDK_VERSION);
		// plat is put here as the number 1, while the form-based tasks send it as the text 1.
		reqMap.put("plat", 1);
		reqMap.put("networktype", MobLinkCore.deviceHelper.getDetailNetworkTypeForStatic());
		reqMap.put("sysver", MobLinkCore.deviceHelper.getOSVersionName());
		reqMap.put("carrier", MobLinkCore.deviceHelper.getCarrier());
		reqMap.put("duid", MobLinkCore.duid);

		//  reqMap组装
		byte[] request = MobLinkCore.encodeRequest(MobLinkCore.hashon.fromHashMap(reqMap));
		// 传输内容
		String m = Base64.encodeToString(request, Base64.NO_WRAP);
		//摘要生成
		String sign = Data.CRC32(request);

		// From here on, the local params list of form pairs shadows the params field, which was
		// already placed into the request map above.
		ArrayList<KVPair<String>> params = new ArrayList<KVPair<String>>();
		params.add(new KVPair<String>("m", m));

		ArrayList<KVPair<String>> headers = new ArrayList<KVPair<String>>();
		headers.add(new KVPair<String>("User-Identity", MobLinkCore.userIdentity));
		//  添加SIGN该字段用作摘要认证
		headers.add(new KVPair<String>("Sign", sign));

		NetworkHelper.NetworkTimeOut time=new NetworkHelper.NetworkTimeOut();
		time.readTimout=MobLinkCore.config.getTimeout()*1000;
		time.connectionTimeout=MobLinkCore.config.getTimeout()*1000;

		String res = MobLinkCore.networkHelper.httpPost(MobLinkCore.getMobIdUrl(), params, null, headers,time);
		MobLinkLog.getInstance().e("getMobID"+res);
		if (TextUtils.isEmpty(res)) {
			MobLinkCore.sendResult(0, new Throwable(res), callback);
			return;
		}
		HashMap<String, Object> hashMap = MobLinkCore.hashon.fromJson(res);
		if (hashMap == null || !hashMap.containsKey("status") || !hashMap.containsKey("res")) {
			MobLinkCore.sendResult(0, new Throwable(res), callback);
			return;
		}

		String status = String.valueOf(hashMap.get("status"));
		if (!"200".equals(status)) {
			MobLinkCore.sendResult(0, new Throwable(res), callback);
			return;
		}
		// 获取返回结果，
		HashMap<String, Object> resMap = (HashMap<String, Object>) hashMap.get("res");
		// 确保返回必要字段
		if (resMap == null || !resMap.containsKey("mobid") || resMap.get("mobid") == null) {
			MobLinkCore.sendResult(0, new Throwable(res), callback);
			return;
		}

		// String.valueOf turns a numeric or string mobid into its text form.
		MobLinkCore.sendResult(1, String.valueOf(resMap.get("mobid")), callback);
	}

}
