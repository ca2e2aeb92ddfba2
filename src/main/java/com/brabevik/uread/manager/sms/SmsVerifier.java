package com.brabevik.uread.manager.sms;

import android.content.Context;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import cn.smssdk.SMSSDK;

import com.brabevik.uread.manager.network.ApiClient;
import com.brabevik.uread.notification.NotificationCenter;
import com.brabevik.uread.receiver.SMSReceiver;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server to text a verification code and keeps the resend countdown for the whole
 * process, so a login screen opened again resumes it. The code itself is checked by the server
 * when it is used to log in or bind a phone.
 */
public enum SmsVerifier {

    INSTANCE;

    public static final String TAG = SmsVerifier.class.getSimpleName();

    private static final long COUNTDOWN_MILLIS = 60 * 1000;

    private Context context;
    /**
     * SystemClock.elapsedRealtime at which a new code may be sent; in the past when idle.
     */
    private long countdownEnd = 0;

    /**
     * Registers SMSReceiver, whose codes read from incoming messages go to every observer that
     * implements SMSSDK.VerifyCodeReadListener (the login dialog fills its code field).
     */
    public void init(Context context) {
        this.context = context;
        context.registerReceiver(new SMSReceiver(NotificationCenter.INSTANCE.getObserver(SMSSDK.VerifyCodeReadListener.class)),
                new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
    }

    /**
     * Seconds until a new code may be sent, counted from the last send; 0 when idle.
     */
    public int getRemainingSeconds() {
        long remaining = countdownEnd - SystemClock.elapsedRealtime();
        return remaining > 0 ? (int) ((remaining + 999) / 1000) : 0;
    }

    /**
     * Starts the countdown at once. If the server refuses or can't be reached, its message is
     * shown and the countdown is reset so the user may try again.
     */
    public void sendCode(String phone) {

        Log.v(TAG, "sendCode");
        countdownEnd = SystemClock.elapsedRealtime() + COUNTDOWN_MILLIS;

        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);

        ApiClient.INSTANCE.post("/sms/send", params, new ApiClient.PostCallback() {

            @Override
            public void onSuccess(String result, String message) {
            }

            @Override
            public void onFailure(int code, String message) {
                countdownEnd = 0;
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
