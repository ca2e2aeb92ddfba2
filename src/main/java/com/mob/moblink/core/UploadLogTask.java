/*
 * Reports a url, plus an optional mobid, to the upload-log URL. MobLinkCore.encodeRequest encodes
 * the request map. The encoded bytes are sent Base64-encoded without line breaks as the form field
 * m. They are signed by putting the CRC32 of the same bytes in the Sign header. The reply only has
 * to parse to a map with status: status text 200 gives the callback code 1 with no value, and
 * every other outcome gives code 0 with a Throwable.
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
 * 上传url日志
 */
final class UploadLogTask extends ErrorHandlingThread {
    final Handler.Callback callback;
    final String url;
    final String mobId;

    UploadLogTask(String name, Handler.Callback callback, String url, String mobId) {
        super(name);
        this.callback = callback;
        this.url = url;
        this.mobId = mobId;
    }

    @Override
    protected void onWorkError(Throwable th) {
        MobLinkCore.sendResult(0, th, callback);
    }

    @Override
    protected void doWork() throws Throwable{
        HashMap<String, Object> reqMap = new HashMap<String, Object>();
        reqMap.put("appkey", MobLinkCore.appKey);
        reqMap.put("url", url);
        reqMap.put("apppkg", MobLinkCore.deviceHelper.getPackageName());
        reqMap.put("appver", MobLinkCore.deviceHelper.getAppVersionName());
        reqMap.put("sdkver", MobLinkCore.SDK_VERSION);
        reqMap.put("plat", 1);
        reqMap.put("networktype", MobLinkCore.deviceHelper.getDetailNetworkTypeForStatic());
        reqMap.put("sysver", MobLinkCore.deviceHelper.getOSVersionName());
        reqMap.put("carrier", MobLinkCore.deviceHelper.getCarrier());
        reqMap.put("duid", MobLinkCore.duid);
        // An empty or null mobId leaves the mobid key out of the request instead of sending an
        // empty value.
        if (!TextUtils.isEmpty(mobId)) {
            reqMap.put("mobid", mobId);
        }

        //  reqMap组装
        byte[] request = MobLinkCore.encodeRequest(MobLinkCore.hashon.fromHashMap(reqMap));
        // 传输内容
        String m = Base64.encodeToString(request, Base64.NO_WRAP);
        //摘要生成
        String sign = Data.CRC32(request);

        // This local list is the form body, and m is its only entry.
        ArrayList<KVPair<String>> params = new ArrayList<KVPair<String>>();
        params.add(new KVPair<String>("m", m));

        ArrayList<KVPair<String>> headers = new ArrayList<KVPair<String>>();
        headers.add(new KVPair<String>("User-Identity", MobLinkCore.userIdentity));
        //  添加SIGN该字段用作摘要认证
        headers.add(new KVPair<String>("Sign", sign));

        // Both timeouts are the configured value multiplied by 1000.
        NetworkHelper.NetworkTimeOut time=new NetworkHelper.NetworkTimeOut();
        time.readTimout=MobLinkCore.config.getTimeout()*1000;
        time.connectionTimeout=MobLinkCore.config.getTimeout()*1000;

        String res = MobLinkCore.networkHelper.httpPost(MobLinkCore.getUploadLogUrl(), params, null, headers, time);
        MobLinkLog.getInstance().e("uploadLog : "+res);
        // An empty reply fails here, before it reaches the JSON parser.
        if (TextUtils.isEmpty(res)) {
            MobLinkCore.sendResult(0, new Throwable(res), callback);
            return;
        }
        HashMap<String, Object> hashMap = MobLinkCore.hashon.fromJson(res);
        // Unlike the other tasks, no res field is needed, because only status is read.
        if (hashMap == null || !hashMap.containsKey("status")) {
            MobLinkCore.sendResult(0, new Throwable(res), callback);
            return;
        }
        String status = String.valueOf(hashMap.get("status"));
        if ("200".equals(status)) {
            MobLinkCore.sendResult(1, null, callback);
        } else {
            //提交失败
            MobLinkCore.sendResult(0, new Throwable(res), callback);
        }
    }
}
