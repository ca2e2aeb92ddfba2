/*
 * Fetches a scene-restore URL by posting plain form parameters to the restore-scene URL, with a
 * User-Identity header; the parameters include the device model and the caller's state. The reply
 * must be non-empty and parse to a map with status and res. It must also carry status text 200 and
 * a res map with a non-null url. Then the callback gets code 1 and the url as text. Every other
 * case, including any Throwable passed to onWorkError, reaches the callback as code 0.
 */
package com.mob.moblink.core;

import android.os.Handler;
import android.text.TextUtils;

import com.mob.tools.network.KVPair;
import com.mob.tools.network.NetworkHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 获取场景还原链接
 */
final class GetRestoreSceneTask extends ErrorHandlingThread {

    final Handler.Callback callback;
    /**
     * Sent unchanged as the status form parameter; e.g. 2 becomes the text 2.
     */
    final int state;

    GetRestoreSceneTask(String name, Handler.Callback callback, int state) {
        super(name);
        this.callback = callback;
        this.state = state;
    }

    // 错误处理
    @Override
    protected void onWorkError(Throwable th) {
        MobLinkCore.sendResult(0, th, callback);
    }

    @Override
    protected void doWork() {
        // 组装参数
        ArrayList<KVPair<String>> params = new ArrayList<KVPair<String>>();
        params.add(new KVPair<String>("appkey", MobLinkCore.appKey));
        params.add(new KVPair<String>("sysver", MobLinkCore.deviceHelper.getOSVersionName()));
        params.add(new KVPair<String>("plat", "1"));
        params.add(new KVPair<String>("status",String.valueOf(state)));
        params.add(new KVPair<String>("duid", MobLinkCore.duid));
        params.add(new KVPair<String>("networktype", MobLinkCore.deviceHelper.getDetailNetworkTypeForStatic()));
        params.add(new KVPair<String>("model",  MobLinkCore.deviceHelper.getModel()));
        params.add(new KVPair<String>("appver",  MobLinkCore.deviceHelper.getAppVersionName()));

        ArrayList<KVPair<String>> headers = new ArrayList<KVPair<String>>();
        headers.add(new KVPair<String>("User-Identity", MobLinkCore.userIdentity));

        NetworkHelper.NetworkTimeOut time=new NetworkHelper.NetworkTimeOut();
        // The timeout from config is multiplied by 1000 for both read and connect, so a stored 10
        // gives 10000.
        time.readTimout=MobLinkCore.config.getTimeout()*1000;
        time.connectionTimeout=MobLinkCore.config.getTimeout()*1000;

        String res = MobLinkCore.networkHelper.httpPost(MobLinkCore.getRestoreSceneUrl(), params, null, headers,time);
        MobLinkLog.getInstance().e("getRestoreSceneData : "+res);
        // 返回结果为空
        if (TextUtils.isEmpty(res)) {
            MobLinkCore.sendResult(0, new Throwable(res), callback);
            return;
        }
        HashMap<String, Object> hashMap = MobLinkCore.hashon.fromJson(res);
        // 返回错误信息
        if (hashMap == null || !hashMap.containsKey("status") || !hashMap.containsKey("res")) {
            MobLinkCore.sendResult(0, new Throwable(res), callback);
            return;
        }
        String status = String.valueOf(hashMap.get("status"));
        // status is turned into text before the compare, so only a value whose text is exactly 200
        // passes; anything else ends with code 0 and the raw reply.
        if (!"200".equals(status)) {
            MobLinkCore.sendResult(0, new Throwable(res), callback);
            return;
        }
        // 获取返回结果
        HashMap<String, Object> resMap = (HashMap<String, Object>) hashMap.get("res");
        // 确保返回必要字段
        if (resMap == null || !resMap.containsKey("url") || resMap.get("url") == null) {
            MobLinkCore.sendResult(0, new Throwable(res), callback);
            return;
        }

        // This line is reached only when url is present and not null, so the text is never the
        // word null.
        String sceneUrl = String.valueOf(resMap.get("url"));
        MobLinkCore.sendResult(1, sceneUrl, callback);
    }
}
