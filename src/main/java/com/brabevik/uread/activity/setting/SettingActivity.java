/*
 * Settings screen with two clickable rows. One opens the account binding screen, but only for a
 * logged-in user. The other asks for confirmation and then sends onLogout to the LogoutListener
 * observer obtained from NotificationCenter and closes this screen.
 */
package com.brabevik.uread.activity.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brabevik.uread.R;
import com.brabevik.uread.activity.base.BaseActivity;
import com.brabevik.uread.callback.ConfigListeners;
import com.brabevik.uread.manager.user.UserModel;
import com.brabevik.uread.notification.NotificationCenter;
import com.brabevik.uread.util.DialogUtils;
import com.brabevik.uread.widget.ToolbarEx;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private View bindView;
    private View logoutView;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SettingActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViews();
    }

    private void initViews() {
        initToolbar();
        bindView = findViewById(R.id.ll_setting_bind);
        logoutView = findViewById(R.id.ll_setting_logout);

        bindView.setOnClickListener(this);
        logoutView.setOnClickListener(this);
    }

    private void initToolbar() {
        ToolbarEx toolbarEx = (ToolbarEx) findViewById(R.id.toolbar);
        if(toolbarEx != null) {
            toolbarEx.setLeftIconColor(getResources().getColor(R.color.white));
            toolbarEx.setTitle(getString(R.string.title_setting));
        }
        // This is reached even when the toolbar lookup returned null, in which case the null is
        // passed on as the action bar.
        setSupportActionBar(toolbarEx);
    }

    /**
     * A user who is not logged in gets no response to the click.
     */
    private void openAccountBind() {
        if(UserModel.INSTANCE.isLoggedIn()) {
            AccountBindActivity.start(this);
        }
    }

    /**
     * The logout steps run only from the dialog's second listener. No action is attached to the
     * first listener slot.
     */
    private void confirmLogout() {
        DialogUtils.showMessageDialog(this, "", getString(R.string.do_logout), null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Logout handling is left to whatever observer NotificationCenter returns;
                        // this screen only finishes itself afterwards.
                        NotificationCenter.INSTANCE.getObserver(ConfigListeners.LogoutListener.class).onLogout();
                        finish();
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_setting_bind:
                openAccountBind();
                break;
            case R.id.ll_setting_logout:
                confirmLogout();
                break;
        }
    }
}
