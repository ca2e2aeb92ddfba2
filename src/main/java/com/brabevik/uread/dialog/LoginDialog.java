/*
 * Login dialog with three screens chosen by mode: third-party sign-in through QQ or Weibo, phone
 * number plus SMS code, and binding a phone number. Clicks route through onClick. The QQ and Weibo
 * path fetches the platform profile through ShareUtils, then asks UserModel for an SSO token and
 * logs in with values derived from it; the phone path validates input and calls loginByPhone or
 * bindPhone. Results return through the listener interfaces the class implements, which
 * NotificationCenter proxies can reach because the dialog registers itself in onCreate and
 * unregisters in onDestroyView.
 */
package com.brabevik.uread.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.smssdk.SMSSDK;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.brabevik.uread.R;
import com.brabevik.uread.activity.register.RegisterCodeController;
import com.brabevik.uread.callback.ConfigListeners;
import com.brabevik.uread.entity.UserInfo;
import com.brabevik.uread.manager.callback.UserListeners;
import com.brabevik.uread.manager.user.UserModel;
import com.brabevik.uread.notification.NotificationCenter;
import com.brabevik.uread.util.CommonUtils;
import com.brabevik.uread.util.DisplayUtils;
import com.brabevik.uread.util.KeyboardUtils;
import com.brabevik.uread.util.Md5Utils;
import com.brabevik.uread.util.PhoneUtils;
import com.brabevik.uread.util.ShareUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class LoginDialog extends DialogFragment implements View.OnClickListener,
        UserListeners.SsoTokenListener, ConfigListeners.UserInfoListener,
        UserListeners.BindPhoneListener, SMSSDK.VerifyCodeReadListener {

    public static final String TAG = LoginDialog.class.getSimpleName();

    /**
     * Run after a successful login or phone binding, then cleared.
     */
    public static interface LoginCallback {

        void onFinish();
    }

    public static class LoginDialogArgs extends BaseDialog.DialogArgs {

        /**
         * Static, so one pending callback is shared by all login dialogs; it is set to null after
         * it fires.
         */
        public static LoginCallback callback;

        /**
         * Starting screen, copied into the dialog's own mode field in onCreate.
         */
        public int mode = 0;

        public LoginDialogArgs setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public LoginDialog build() {
            return LoginDialog.newInstance(this);
        }
    }

    /**
     * Stores args under "ARG_BUILDER", the key onCreate reads back.
     */
    public static LoginDialog newInstance(LoginDialogArgs args) {

        LoginDialog dialog = new LoginDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ARG_BUILDER", args);
        dialog.setArguments(bundle);
        return dialog;
    }

    //views
    private TextView closeText;

    private TextView registerText;

    private ImageView qqIcon;

    private ImageView weiboIcon;

    private View snsLayout;

    private View mobileLayout;

    private ImageView mobileIcon;

    private View loginLayout;

    private EditText phoneInput;

    private EditText verifyInput;

    private TextView verifyText;

    private TextView countDownText;

    private TextView clickVerifyText;

    private ProgressBar progressBar;

    /**
     * Created in bindViews around the code button, countdown text and phone field, and released in
     * onDestroyView.
     */
    private RegisterCodeController countDownHelper;

    private LoginDialogArgs args;

    // 0: third-party login, 1: mobile login, 2: bind mobile
    private int mode = 0;

    // sso info
    private String userId;

    private String userName;

    private String gender;

    private String portrait;

    private String platformName;

    /**
     * Static flag set when showInActivity starts and cleared in onDismiss; other show paths do not
     * set it.
     */
    public static boolean isShowing = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationCenter.INSTANCE.addObserver(this);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.LoginDialog);
        // Assumes arguments exist, as they do when built by newInstance; a null builder leaves
        // mode at 0.
        args = (LoginDialogArgs) getArguments().getSerializable("ARG_BUILDER");
        if (args != null) {
            mode = args.mode;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup
            container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_login, container, false);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        closeText = (TextView) view.findViewById(R.id.tv_dialog_close);
        registerText = (TextView) view.findViewById(R.id.tv_login_register);

        qqIcon = (ImageView) view.findViewById(R.id.iv_login_qq);
        weiboIcon = (ImageView) view.findViewById(R.id.iv_login_weibo);
        mobileIcon = (ImageView) view.findViewById(R.id.iv_login_mobile);

        snsLayout = view.findViewById(R.id.ll_dialog_sns);
        loginLayout = view.findViewById(R.id.ll_dialog_login);
        mobileLayout = view.findViewById(R.id.ll_dialog_mobile);
        phoneInput = (EditText) view.findViewById(R.id.edit_login_phone);
        verifyInput = (EditText) view.findViewById(R.id.edit_login_verify);
        verifyText = (TextView) view.findViewById(R.id.tv_login_verify);
        countDownText = (TextView) view.findViewById(R.id
                .tv_login_count_down);
        // Must run after the three views it receives have been looked up.
        countDownHelper = new RegisterCodeController(getContext(), verifyText,
                countDownText, phoneInput);

        clickVerifyText = (TextView) view.findViewById(R.id.tv_click_verify);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_verify);

        // updateMode runs before the listeners are set, so the first screen already matches
        // args.mode.
        updateMode();

        closeText.setOnClickListener(this);
        qqIcon.setOnClickListener(this);
        weiboIcon.setOnClickListener(this);
        mobileIcon.setOnClickListener(this);
        clickVerifyText.setOnClickListener(this);
    }

    /**
     * Mode 0 shows the platform buttons and hides the keyboard; modes 1 and 2 show the phone form
     * and keyboard and differ only in the back or close label and heading; any other value changes
     * nothing.
     */
    private void updateMode() {
        switch (mode) {
        case 0:
            snsLayout.setVisibility(View.VISIBLE);
            mobileLayout.setVisibility(View.GONE);
            closeText.setText(R.string.close);
            registerText.setText(R.string.login_or_register);
            toggleKeyboard(false);
            break;
        case 1:
            snsLayout.setVisibility(View.GONE);
            mobileLayout.setVisibility(View.VISIBLE);
            closeText.setText(R.string.back);
            registerText.setText(R.string.login_only);
            toggleKeyboard(true);
            break;
        case 2:
            snsLayout.setVisibility(View.GONE);
            mobileLayout.setVisibility(View.VISIBLE);
            closeText.setText(R.string.close);
            registerText.setText(R.string.bind_mobile);
            toggleKeyboard(true);
            break;
        default:
            break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Width is 65 percent of the screen, e.g. 702 px on a 1080 px screen; height wraps
            // content.
            dialog.getWindow().setLayout((int) (DisplayUtils.getScreenWidth
                    (getActivity()) * 0.65), ViewGroup.LayoutParams
                    .WRAP_CONTENT);
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    public void showInActivity(FragmentActivity activity) {
        try {
            isShowing = true;
            FragmentManager fm = activity.getSupportFragmentManager();
            VdsAgent.showDialogFragment(this, fm, "LoginDialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // The keyboard is hidden before super tears the dialog down, while the input views still
        // exist.
        toggleKeyboard(false);
        isShowing = false;
        super.onDismiss(dialogInterface);
    }

    @Instrumented
    @Override
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
        case R.id.iv_login_qq:
            loginWith(QQ.NAME);
            break;
        case R.id.iv_login_weibo:
            loginWith(SinaWeibo.NAME);
            break;
        case R.id.iv_login_mobile:
            // Switching to mode 1 only changes the visible screen; the same dialog instance
            // continues.
            mode = 1;
            updateMode();
            break;
        case R.id.tv_click_verify:
            toggleKeyboard(false);
            submitLogin();
            break;
        case R.id.tv_dialog_close:
            // Close dismisses from the third-party screen and from bind mode, which has no earlier
            // screen; from mobile login it returns to the third-party screen.
            if (mode == 0 || mode == 2) {
                dismiss();
            } else {
                mode = 0;
                updateMode();
            }
            break;
        default:
            break;
        }
    }

    private void loginWith(String platform) {
        // The platform buttons are replaced by the waiting layout before authorization starts; the
        // listener's error and cancel callbacks restore them.
        showLoginWaiting();
        authorize(platform);
    }

    private void authorize(String platform) {
        ShareUtils.showUserProfile(platform, platformListener);
    }

    private void onThirdPartyAuthorized(String platform) {
        // The profile values are kept in fields because the SSO token arrives later, in a separate
        // callback that needs them.
        userId = ShareUtils.getUserId(platform);
        userName = ShareUtils.getUserName(platform);
        gender = ShareUtils.getUserGender(platform);
        portrait = ShareUtils.getUserIcon(platform);
        Log.v(TAG, String.format("platform:%s userId:%s name:%s gender:%s " +
                "portrait:%s", platform, userId, userName, gender, portrait));
        platformName = platform;
        // Continues in onSsoTokenSuccess or onSsoTokenError.
        UserModel.INSTANCE.fetchSsoToken();
    }

    private PlatformActionListener platformListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform plat, int action, HashMap<String,
                Object> res) {
            onThirdPartyAuthorized(plat.getName());
        }

        @Override
        public void onError(Platform plat, int code, Throwable error) {
            VdsAgent.showToast(Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_LONG));
            showSnsLogin();
        }

        @Override
        public void onCancel(Platform plat, int code) {
            showSnsLogin();
        }
    };

    @Override
    public void onSsoTokenSuccess(String token) {
        try {
            // The sso value is userId XORed with the token, and the signature is the MD5 of the
            // token followed by userId, e.g. token "t" and userId "42" hash "t42"; the platform
            // name is passed in its display form.
            String sso = CommonUtils.xorEncrypt(userId, token);
            String sign = Md5Utils.md5(token + userId);
            UserModel.INSTANCE.loginBySso(sso, sign, ShareUtils.toPlatformDisplayName(platformName), portrait, userName);
        } catch (final UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSsoTokenError(int code, String msg) {
        // The platform buttons are restored before the server message is shown.
        showSnsLogin();
        VdsAgent.showToast(Toast.makeText(getContext(), msg, Toast.LENGTH_LONG));
    }

    @Override
    public void onSuccess(UserInfo userInfo) {
        // Shared by SSO and phone login: the pending callback fires once, then the submit button
        // is reset and the dialog closes.
        VdsAgent.showToast(Toast.makeText(getContext(), getString(R.string.login_success), Toast.LENGTH_LONG));
        if (LoginDialogArgs.callback != null) {
            LoginDialogArgs.callback.onFinish();
            LoginDialogArgs.callback = null;
        }
        showResetVerify();
        dismiss();
    }

    @Override
    public void onFailure(int code, String error) {
        showResetVerify();
        VdsAgent.showToast(Toast.makeText(getContext(), error, Toast.LENGTH_LONG));
    }

    private void submitLogin() {
        // Both fields are trimmed; the phone is checked first, so a bad number is reported even
        // when the code is also empty.
        String phone = phoneInput.getText().toString().trim();
        String verify = verifyInput.getText().toString().trim();
        if (!PhoneUtils.isValidPhone(phone)) {
            VdsAgent.showToast(Toast.makeText(getContext(), R.string.warn_register_error_number, Toast.LENGTH_LONG));
        } else if (TextUtils.isEmpty(verify)) {
            VdsAgent.showToast(Toast.makeText(getContext(), R.string.warn_error_code, Toast.LENGTH_LONG));
        } else {
            showVerifying();
            // Mode 1 logs in; any other mode reaches bindPhone, with TAG passed as the tag.
            if (mode == 1) {
                UserModel.INSTANCE.loginByPhone(phone, verify);
            } else {
                UserModel.INSTANCE.bindPhone(TAG, phone, verify);
            }
        }
    }

    @Override
    public void onBindPhoneSuccess(String tag) {
        // Binding success ends like login: run the pending callback once, reset the button, close.
        if (LoginDialogArgs.callback != null) {
            LoginDialogArgs.callback.onFinish();
            LoginDialogArgs.callback = null;
        }
        showResetVerify();
        dismiss();
    }

    @Override
    public void onBindPhoneError(String tag, int code, String error) {
        showResetVerify();
        VdsAgent.showToast(Toast.makeText(getContext(), error, Toast.LENGTH_LONG));
    }

    /**
     * A code read from an incoming SMS (SmsVerifier's SMSReceiver) fills the code field.
     */
    @Override
    public void onReadVerifyCode(String code) {
        // verifyInput is null until onCreateView binds the views, so a code read before that is
        // dropped.
        if (verifyInput != null) {
            verifyInput.setText(code);
        }
    }

    private void toggleKeyboard(boolean show) {
        if (show) {
            // Showing targets only the phone field; hiding covers both fields, since either may
            // hold focus.
            KeyboardUtils.showKeyboard(phoneInput, getContext());
        } else {
            KeyboardUtils.hideKeyboard(phoneInput, getContext());
            KeyboardUtils.hideKeyboard(verifyInput, getContext());
        }
    }

    @Override
    public void onDestroyView() {
        NotificationCenter.INSTANCE.removeObserver(this);
        // countDownHelper exists only after bindViews, hence the null check.
        if (countDownHelper != null) {
            countDownHelper.release();
        }
        super.onDestroyView();
    }

    /**
     * Disables the submit text while a request runs so it cannot be sent twice; showResetVerify
     * undoes this in each success and failure callback.
     */
    private void showVerifying() {
        progressBar.setVisibility(View.VISIBLE);
        clickVerifyText.setText(R.string.in_verify);
        clickVerifyText.setEnabled(false);
    }

    private void showResetVerify() {
        progressBar.setVisibility(View.GONE);
        clickVerifyText.setText(R.string.click_verify);
        clickVerifyText.setEnabled(true);
    }

    private void showLoginWaiting() {
        snsLayout.setVisibility(View.GONE);
        loginLayout.setVisibility(View.VISIBLE);
    }

    private void showSnsLogin() {
        snsLayout.setVisibility(View.VISIBLE);
        loginLayout.setVisibility(View.GONE);
    }
}
