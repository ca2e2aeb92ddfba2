/*
 * Singleton that takes deep-link intents and activity lifecycle changes on the main thread and
 * runs link decoding, link reports and scene checks on the handler of its SSDKHandlerThread base.
 * Intents and foreground transitions reach handleIntent through MainHandler as MSG_NEW_INTENT. For
 * a valid link, handleIntent queues a decode (what 6); for anything else, it queues a scene check
 * (what 3) tagged with the restore state. onStart launches StartupTask and configures MobLinkCore,
 * then posts the startup check only when the lock on the marker file is acquired. Callbacks in
 * this package, such as SceneRestoreCallback and StartupCheckCallback, read and write the
 * package-private fields settings, firstInstall, restoreSceneListener and sceneCheckPending.
 */
package com.mob.moblink.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.mob.commons.MOBLINK;
import com.mob.commons.authorize.DeviceAuthorizer;
import com.mob.moblink.ActionListener;
import com.mob.moblink.RestoreSceneListener;
import com.mob.moblink.lifecycle.LifecycleDispatcher;
import com.mob.moblink.prefs.SettingsStore;
import com.mob.tools.SSDKHandlerThread;
import com.mob.tools.utils.Data;
import com.mob.tools.utils.FileLocker;
import com.mob.tools.utils.Hashon;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LinkManager  extends SSDKHandlerThread {
    /**
     * Built lazily by getInstance; the app key from the first call is the one kept for the life of
     * the process.
     */
    private static LinkManager sInstance;
    /**
     * Application context, since getInstance passes getApplicationContext; SceneRestoreCallback
     * also uses it to start activities.
     */
    Context context;
    SettingsStore settings;
    Hashon hashon;
    /**
     * Bound to the main looper and used only for MSG_NEW_INTENT, so handleIntent and the
     * restoreState bookkeeping run on the UI thread.
     */
    private MainHandler mainHandler;
    private LifecycleDispatcher lifecycleDispatcher;
    private LifecycleDispatcher.ActivityListener lifecycleListener;
    private String appKey;
    /**
     * Empty marker file in the app files directory; onStart locks it through FileLocker and posts
     * the startup check only when that lock succeeds.
     */
    private File lockFile;
    private FileLocker filelocker;
    /**
     * True when the persisted appInstall flag was unset at construction; it selects restore state
     * 0x01 over 0x02 and makes postStartCheck run the check synchronously.
     */
    boolean firstInstall = false;
    private static final int MSG_NEW_INTENT = 1007;
    /**
     * Moves from 0x00 to 0x01 or 0x02 on the first non-link pass through handleIntent, and to 0x03
     * right after that check is posted; handleIntent is the only code that touches it.
     */
    private int restoreState;
    // 0x00:初始值;0x01:首次安装后的首次检查;0x02:其它情况的首次检查;0x03:非首次检查
    RestoreSceneListener restoreSceneListener;
    /**
     * Set by postSceneCheck and cleared by SceneRestoreCallback when a check completes, so at most
     * one scene check is queued at a time; volatile so the clear is seen by the next
     * postSceneCheck.
     */
    volatile boolean sceneCheckPending;
    /**
     * -1 until the first lifecycle event, then 1 for background or 0 for foreground, as last
     * confirmed by isInBackground.
     */
    private int backgroundState = -1;

    /**
     * Creates the lock file if needed, then resolves install state, which can register lifecycle
     * listening before onStart ever runs.
     */
    private LinkManager(Context context,String appkey) {
        mainHandler = new MainHandler(Looper.getMainLooper());
        this.appKey = appkey;
        this.context = context;
        settings = SettingsStore.getInstance(this.context);
        filelocker = new FileLocker();
        hashon = new Hashon();
        lockFile = new File(context.getFilesDir(), ".mllockFile");
        // A failure to create the file is only logged; onStart still points the locker at its
        // path.
        if(!lockFile.exists()) {
            try {
                lockFile.createNewFile();
            } catch (Exception e) {
                MobLinkLog.getInstance().d(e);
            }
        }
        resolveLaunchState();
    }

    /**
     * Reads and then sets the persisted appInstall flag, so only the first construction on a fresh
     * store sees firstInstall true. Example: flag false gives firstInstall true and saves true, so
     * the next process start gets false. Lifecycle listening is kept only on first install or when
     * isYingYongBao is set.
     */
    protected void resolveLaunchState() {
        if(settings.isAppInstall()) {
            firstInstall = false;
        } else {
            firstInstall = true;
            settings.setAppInstall(true);
        }
        if (settings.isYingYongBao() || firstInstall) {
            registerLifecycle();
        }else {
            unregisterLifecycle();
        }
    }

    /**
     * Synchronized so concurrent first calls build a single instance; later calls ignore their
     * arguments and return the existing one.
     */
    public synchronized static LinkManager getInstance(Context context,String appkey) {
        if (sInstance == null) {
            sInstance = new LinkManager(context.getApplicationContext(), appkey);
        }
        return sInstance;
    }

    public void setRestoreSceneListener(RestoreSceneListener listener) {
        this.restoreSceneListener = listener;
    }

    /**
     * Runs handleIntent on the main thread; msg.obj is null when scheduleSceneCheck queued the
     * message, and an {intent, callback} pair when handleNewIntent did.
     */
    class MainHandler extends Handler {
        MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NEW_INTENT: {
                    handleIntent((Object[]) msg.obj);
                }  break;
                default:super.handleMessage(msg);break;
            }
        }
    }

    @Override
    protected void onStart(Message msg) {
        try {
            // StartupTask gets its own plain thread and runs in parallel with the rest of this
            // setup.
            new Thread(new StartupTask(this)).start();
            MobLinkCore.setDuid(DeviceAuthorizer.authorize(context, new MOBLINK()));
            MobLinkCore.setContext(context);
            MobLinkCore.setAppKey(appKey);
            filelocker.setLockFile(lockFile.getAbsolutePath());
            // When lock(false) returns false, this process posts no startup check at all.
            if (filelocker.lock(false)) postStartCheck();
        } catch(Throwable t) {
            MobLinkLog.getInstance().e(t);
        }
    }

    @Override
    protected void onMessage(Message msg) {
        // 2 is the startup check, 3 a scene check with arg1 as the restore state, 4 a params
        // decode, 5 a link report and 6 a decoded link. postLinkReport never sets arg1, so case 5
        // always passes state 0.
        switch (msg.what) {
            case 2: {
                MobLinkCore.checkStartup(firstInstall, new StartupCheckCallback(this));
            } break;
            case 3: {
                handleSceneCheck(msg.arg1);
            } break;
            case 4: {
                Object[] objs = (Object[]) msg.obj;
                // objs is {pushParams, params, data, callback} as built by postDecodeParams;
                // String.valueOf turns a null params or data element into the text "null".
                MobLinkCore.decodeParams(objs[0] != null ? (HashMap<String,Object>)objs[0] : null, String.valueOf(objs[1]),String.valueOf(objs[2]),
                        new DecodeParamsCallback(this,objs) );
            } break;
            case 5: {
                Object[] objs = (Object[]) msg.obj;
                String url = (String) objs[0];
                String mobId = (String) objs[1];
                int state = msg.arg1;
                MobLinkCore.reportLink(url, mobId, new LinkReportCallback(this, state, objs));
            } break;
            case 6: {
                handleDecodedLink((Object[]) msg.obj);
            } break;
        }
    }
    /**
     * Only queues a what 4 message; the decode itself runs later on the handler thread in
     * onMessage.
     */
    public void postDecodeParams(HashMap<String, Object> pushParams, String params, String data, ActionListener callback) {
        Message msg = new Message();
        msg.what = 4;
        msg.obj = new Object[] { pushParams, params, data, callback};
        handler.sendMessage(msg);
    }

    /**
     * The array order is the one handleDecodedLink reads by index: url, params, data, isup,
     * callback, path.
     */
    public void postLinkData(String url, String params, String data, boolean isup, ActionListener callback, String path) {
        Message msg = new Message();
        msg.what = 6;
        msg.obj = new Object[] { url, params, data, isup , callback, path};
        handler.sendMessage(msg);
    }

    /**
     * Drops the request while a check is still pending. Example: two quick returns to the
     * foreground queue a single check until SceneRestoreCallback clears the flag.
     */
    private void postSceneCheck(int state) {
        if (!sceneCheckPending) {
            sceneCheckPending = true;
            Message msg = new Message();
            msg.what = 3;
            msg.arg1 = state;
            handler.sendMessage(msg);
        }
    }
    /**
     * A null or empty url reports nothing; mobId may be null.
     */
    private void postLinkReport(String url, String mobId) {
        if (!TextUtils.isEmpty(url)) {
            Message msg = new Message();
            msg.what = 5;
            msg.obj = new Object[] {url, mobId};
            handler.sendMessage(msg);
        }
    }

    /**
     * On first install the check runs synchronously on the calling handler thread through
     * onMessage; otherwise it is queued behind messages already on the handler.
     */
    private void postStartCheck() {
        Message msg = new Message();
        msg.what = 2;
        if(!firstInstall) {
            handler.sendMessage(msg);
        }else{
            onMessage(msg);
        }
    }

    /**
     * Builds the result map from an AES-encrypted Base64 params value and a plain Base64 JSON data
     * value. It hands the map to the callback with the link path, then reports the link when isup
     * is true.
     */
    private void handleDecodedLink(Object[] objs) {
        ActionListener callback = null;
        try {
            HashMap<String, Object> pushParams = new HashMap<String, Object>();
            String url = String.valueOf(objs[0]);
            boolean isup = (Boolean) objs[3];
            // Without a callback nothing is decoded. Only the link report is posted, and only when
            // isup.
            if(objs[4] == null) {
                if(isup) {
                    postLinkReport(url, null);
                }
                return;
            }
            callback = (ActionListener)objs[4];
            String params = null;
            String mobId = null;
            if (objs[1] != null) {
                try {
                    String encodedParams = String.valueOf(objs[1]);
                    // A '+' in a query value can arrive decoded as a space, so spaces are turned
                    // back into '+' before the Base64 decode.
                    encodedParams = encodedParams.replace(" ", "+");
                    params = Data.AES128Decode("moblink.sdk.link", Base64.decode(encodedParams, Base64.NO_WRAP));
                    pushParams = hashon.fromJson(params);
                    // mobid is removed so the callback never sees it. It goes to the link report
                    // instead.
                    if (pushParams.containsKey("mobid")) {
                        mobId = String.valueOf(pushParams.remove("mobid"));
                    }
                } catch (Throwable e) {
                    // When decryption or parsing throws, pushParams keeps its empty map, so the
                    // data step below still has a map to merge into.
                    MobLinkLog.getInstance().d(e);
                }
            }
            if(objs[2] != null) {
                try {
                    String data = String.valueOf(objs[2]);
                    data = data.replace(" ", "+");
                    // Unlike params, data is only Base64-encoded JSON with no decryption.
                    String json = new String(Base64.decode(data, Base64.NO_WRAP));
                    HashMap<String, Object> dataParams = hashon.fromJson(json);
                    HashMap<String, Object> existingParams = null;
                    try {
                        // Any nested params map from the encrypted value is taken out. If the
                        // value is not a HashMap, the cast failure is swallowed after the removal,
                        // leaving existingParams null so data replaces it.
                        existingParams = (HashMap) pushParams.remove("params");
                    } catch (Throwable t) {
                    }
                    // Example: params {params:{a:1}} and data {b:2} give {params:{a:1,b:2}}; on a
                    // shared key the data value wins.
                    if (existingParams == null) {
                        pushParams.put("params", dataParams);
                    } else {
                        for (Map.Entry<String, Object> entry : dataParams.entrySet()) {
                            existingParams.put(entry.getKey(), entry.getValue());
                        }
                        pushParams.put("params", existingParams);
                    }
                } catch (Throwable e) {
                    MobLinkLog.getInstance().d(e);
                }
            }
            if (callback != null)  {
                if (pushParams == null)
                    callback.onError(new Throwable("Decode params fail! \n " + params));
                else {
                    // path from the intent URI is put last, so it overrides any path key from the
                    // decoded values.
                    pushParams.put("path",objs[5]);
                    callback.onResult(pushParams);
                }
            }
            // The report runs after the callback and carries the mobid taken out of params, or
            // null.
            if(isup) {
                postLinkReport(url,mobId);
            }
        } catch (Throwable e) {
            MobLinkLog.getInstance().e(e);
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    /**
     * Runs on the handler thread; SceneRestoreCallback later clears sceneCheckPending and tells
     * the listener the check finished.
     */
    private void handleSceneCheck(int state) {
        if (restoreSceneListener != null) {
            restoreSceneListener.onBeginCheckScene();
        }
        MobLinkCore.checkScene(state, new SceneRestoreCallback(this));
    }

    /**
     * 注册Activity的声明周期监听
     */
    final synchronized void registerLifecycle() {
        // Only the first call creates a dispatcher; synchronized so calls from the constructor and
        // from StartupCheckCallback cannot build two.
        if (lifecycleDispatcher == null) {
            Application app = (Application) context.getApplicationContext();
            lifecycleDispatcher = new LifecycleDispatcher(app);
            lifecycleListener = new LinkLifecycleListener();
            lifecycleDispatcher.addListener(lifecycleListener);
        }

    }

    /**
     * 注销Activity的生命周期监听
     */
    final synchronized void unregisterLifecycle() {
        // Only the listener is removed from the dispatcher, so later lifecycle events reach no
        // LinkManager code until registerLifecycle runs again.
        if (lifecycleDispatcher != null) {
            lifecycleDispatcher.removeListener(lifecycleListener);
            lifecycleListener = null;
            lifecycleDispatcher = null;
        }
    }

    /**
     * Only a move to the foreground queues anything: a MSG_NEW_INTENT with a null obj, which
     * handleIntent turns into a scene check; a message already queued is not duplicated.
     */
    protected void scheduleSceneCheck(boolean isBackground) {
        if (!isBackground) {
            if(!mainHandler.hasMessages(MSG_NEW_INTENT)) {
                Message msg = mainHandler.obtainMessage(MSG_NEW_INTENT, null);
                mainHandler.sendMessage(msg);
            }
        }
    }
    /**
     * Only resume and stop matter: resume hints foreground, stop hints background, and
     * onForegroundChanged confirms the hint against the process importance.
     */
    private class LinkLifecycleListener implements LifecycleDispatcher.ActivityListener {
        @Override
        public void onCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onStarted(Activity activity) {
        }

        @Override
        public void onResumed(Activity activity) {
            onForegroundChanged(false);
        }

        @Override
        public void onPaused(Activity activity) {
        }

        @Override
        public void onStopped(Activity activity) {
            onForegroundChanged(true);
        }

        @Override
        public void onDestroyed(Activity activity) {
        }
    }

    /**
     * The first event always queries the real state. Later events act only when the hint differs
     * from the stored state and isInBackground agrees with the hint. Example: stored 1, onResumed
     * passes false, and isInBackground returns false, so the state becomes 0 and a check is
     * scheduled; had it returned true, nothing changes.
     */
    private void onForegroundChanged(boolean background) {
        if (-1 == backgroundState) {
            boolean inBackground = isInBackground(context);
            backgroundState = inBackground ? 1 : 0;
            scheduleSceneCheck(inBackground);
        } else if ((1 == backgroundState) != background) {
            boolean inBackground = isInBackground(context);
            if (background == inBackground) {
                backgroundState = background ? 1 : 0;
                scheduleSceneCheck(inBackground);
            }
        }
    }

    /**
     * Finds this package's process in the running list and treats any importance other than
     * IMPORTANCE_FOREGROUND as background; no match, or any failure such as a null list, yields
     * true.
     */
    private static boolean isInBackground(Context ctx) {
        boolean isBackground = true;
        try {
            ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(ctx.getPackageName())) {
                    isBackground = process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                    break;
                }
            }
        } catch (Throwable t) {
            MobLinkLog.getInstance().d(t);
        }
        return isBackground;
    }

    /**
     * Runs on the main thread. A valid link intent is decoded; anything else, including the null
     * obj from scheduleSceneCheck, leads to a scene check.
     */
    private void handleIntent(Object[] objs) {
        Intent intent = objs != null ? (Intent)objs[0] : null;
        ActionListener callback = objs != null ? (ActionListener)objs[1] : null;
        if(isValidLinkIntent(intent)) {
            Uri uri = intent.getData();
            String params = uri.getQueryParameter("params");
            String dataParam = uri.getQueryParameter("data");
            String path = uri.getPath();
            String url = uri.toString();
            // isup stays true unless the link carries an up parameter, which SceneRestoreCallback
            // appends when it relaunches a restored link.
            boolean isup = true;
            String up = uri.getQueryParameter("up");
            // Any non-empty up value turns the report off; the five-character trim relies on up=f
            // being the last parameter, as SceneRestoreCallback appends it.
            if (!TextUtils.isEmpty(up)) {
                isup = false;
                // strip the trailing "?up=f" / "&up=f"
                url = url.substring(0, url.length() - 5);
            }
            postLinkData(url, params, dataParam,isup, callback,path);
        }else{
            // The first non-link pass fixes the state once: 0x01 after a first install, otherwise
            // 0x02.
            if (restoreState == 0x00) {
                if (firstInstall) {
                    restoreState = 0x01;
                } else {
                    restoreState = 0x02;
                }
            }
            // The first check sends 0x01 or 0x02 and the state then becomes 0x03, so every later
            // check sends 0x03.
            if (0x01 == restoreState || 0x02 == restoreState) {
                postSceneCheck(restoreState);
                restoreState = 0x03;
            } else {
                postSceneCheck(restoreState);
            }
        }
    }

    /**
     * Any queued MSG_NEW_INTENT, including a pending foreground check, is removed first, so the
     * newest call replaces it; an invalid intent still cancels the queued message but queues
     * nothing.
     */
    public void handleNewIntent(Intent intent, ActionListener callback) {
        if(mainHandler.hasMessages(MSG_NEW_INTENT)) {
            mainHandler.removeMessages(MSG_NEW_INTENT);
        }
        if(isValidLinkIntent(intent)) {
            Message msg = mainHandler.obtainMessage(MSG_NEW_INTENT, new Object[]{intent, callback});
            mainHandler.sendMessage(msg);
        }
    }

    /**
     * Requires a hierarchical URI with a scheme, a non-empty params or data query value, and a
     * stored scheme that the full URI text starts with; an empty or unset stored scheme rejects
     * every intent.
     */
    private boolean isValidLinkIntent(Intent intent) {
        if(intent != null) {
            Uri uri = intent.getData();
            if(uri != null && uri.isHierarchical()) {
                String scheme = uri.getScheme();
                String param = uri.getQueryParameter("params");
                String data = uri.getQueryParameter("data");
                String url = uri.toString();
                if (!TextUtils.isEmpty(scheme) && (!TextUtils.isEmpty(param) || !TextUtils.isEmpty(data))
                        && !TextUtils.isEmpty(settings.getScheme()) && url.startsWith(settings.getScheme())) {
                    return true;
                }
            }
        }
        return false;
    }

}
