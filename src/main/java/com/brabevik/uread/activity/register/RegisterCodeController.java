/*
 * Drives a registration screen's send-code button and countdown label. Clicking checks the phone
 * number, asks SmsVerifier to send a code and switches to the countdown. A Handler then reads
 * SmsVerifier's remaining seconds once a second and shows the button again when they reach zero.
 * Because the seconds come from SmsVerifier, a new controller picks up a countdown that is still
 * running. release stops the loop.
 */
package com.brabevik.uread.activity.register;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.brabevik.uread.R;
import com.brabevik.uread.manager.sms.SmsVerifier;
import com.brabevik.uread.util.PhoneUtils;

public class RegisterCodeController
{
    private Context context;
    private TextView sendButton;
    private TextView countdownText;
    private TextView phoneInput;

    public RegisterCodeController(Context context, TextView sendButton, TextView countdownText, EditText phoneInput)
    {
        this.context = context;
        this.sendButton = sendButton;
        this.countdownText = countdownText;
        this.phoneInput = phoneInput;

        // 设置验证码发送按钮点击
        this.sendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            @Instrumented
            public void onClick(View v)
            {
                VdsAgent.onClick(this, v);
                fireSendCodeEvent();
            }
        });

        // 查询之前是否有获取过验证码
        int countdownValue = SmsVerifier.INSTANCE.getRemainingSeconds();
        // Zero means no countdown is running. Any other value resumes the countdown at once, so
        // leaving and coming back does not allow another send early.
        if (countdownValue == 0)
        {
            this.sendButton.setVisibility(View.VISIBLE);
            this.countdownText.setVisibility(View.GONE);
        }
        else
        {
            this.sendButton.setVisibility(View.GONE);
            this.countdownText.setVisibility(View.VISIBLE);

            startCountdown();
        }
    }

    public void release()
    {
        // Removing the pending tick stops handleMessage from scheduling itself again. The handler
        // is then dropped.
        if (countdownHandler != null)
        {
            countdownHandler.removeMessages(0);
            countdownHandler = null;
        }
    }


    /**
     * Made with the no-argument constructor, so it runs on the looper of the thread that builds
     * the controller.
     */
    private Handler countdownHandler = new Handler()
    {
        int countdownInterval = 1000;

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            if (msg.what == 0)
            {
                // Reads the seconds again on every tick instead of counting them down locally, so
                // the label follows SmsVerifier: 60, then 59 a second later, and so on.
                if (RegisterCodeController.this.getCountdown() == 0)
                {
                    showSendButton();
                }
                else
                {
                    countdownText.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            countdownText.setText(context.getString(R.string.register_count_down, getCountdown()));
                        }
                    });
                    // Schedules the next tick one interval later. The chain ends only at zero or
                    // on release.
                    sendEmptyMessageDelayed(0, countdownInterval);
                }
            }
        }
    };

    private void startCountdown()
    {
        countdownText.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.GONE);
        // The first tick runs right away, so the label is filled before the first second passes.
        countdownHandler.sendEmptyMessage(0);
    }

    private void showSendButton()
    {
        countdownText.setVisibility(View.GONE);
        sendButton.setVisibility(View.VISIBLE);
    }


    private int getCountdown()
    {
        return SmsVerifier.INSTANCE.getRemainingSeconds();
    }


    private void fireSendCodeEvent()
    {
        String phone = phoneInput.getText().toString().trim();
        if (PhoneUtils.isValidPhone(phone))
        {
            // The countdown starts as soon as the send is asked for, without waiting for its
            // result.
            SmsVerifier.INSTANCE.sendCode(phone);
            startCountdown();
        }
        else
        {
            // An invalid number only shows a warning, and the send button stays.
            VdsAgent.showToast(Toast.makeText(context, R.string.warn_register_error_number, Toast.LENGTH_LONG));
        }
    }

}
