/*
 * Stand-in for Mob's SMS verification SDK (cn.smssdk.SMSSDK): only the reading of a verification
 * code out of an incoming SMS. The code is the first run of 4 to 6 digits in the message text.
 */
package cn.smssdk;

import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSSDK {

    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

    public interface VerifyCodeReadListener {
        void onReadVerifyCode(String code);
    }

    public static void readVerificationCode(SmsMessage message, VerifyCodeReadListener listener) {
        if (listener == null || message == null) {
            return;
        }
        String body = message.getMessageBody();
        if (body == null) {
            return;
        }
        Matcher matcher = CODE.matcher(body);
        if (matcher.find()) {
            listener.onReadVerifyCode(matcher.group());
        }
    }
}
