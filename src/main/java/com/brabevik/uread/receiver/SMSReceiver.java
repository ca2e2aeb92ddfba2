package com.brabevik.uread.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import cn.smssdk.SMSSDK;

/**
 * 短信监听器
 */
public class SMSReceiver extends BroadcastReceiver {

    /**
     * Handed to SMSSDK with every message. Only the listener constructor assigns it; an instance
     * made with the no-arg one keeps it null, which is what that constructor's warning is about.
     */
    private SMSSDK.VerifyCodeReadListener verifyCodeListener;

    public SMSReceiver() {
        Log.w("SMSReceiver", "Please dynamically register an instance of this class with Context.registerReceiver.\r\n" +
                "If not, the SMSSDK.VerifyCodeReadListener will be null!");
    }

    public SMSReceiver(SMSSDK.VerifyCodeReadListener verifyCodeListener) {
        this.verifyCodeListener = verifyCodeListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // 只处理收到短信的广播
        if ("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {

            Bundle bundle = intent.getExtras();
            if (bundle != null) {

                // 解析短信
                Object[] pdus = (Object[]) bundle.get("pdus");
                // Each array entry holds the raw bytes of one SMS segment, so one long text
                // arrives as several messages.
                SmsMessage[] messages = new SmsMessage[pdus.length];
                for (int i = 0; i < pdus.length; i++) {
                    byte[] pdu = (byte[]) pdus[i];
                    messages[i] = SmsMessage.createFromPdu(pdu);
                }

                for (SmsMessage message : messages) {

                    // createFromPdu returns null for bytes it cannot parse, so those entries are
                    // skipped.
                    if (message != null) {
                        // 将消息传递到mob短信SDK中处理
                        SMSSDK.readVerificationCode(message, verifyCodeListener);
                    }

                }

            }

        }

    }
}
