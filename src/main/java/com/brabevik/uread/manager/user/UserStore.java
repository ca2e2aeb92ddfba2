package com.brabevik.uread.manager.user;

import android.content.Context;
import android.text.TextUtils;

import com.brabevik.uread.entity.UserInfo;
import com.brabevik.uread.util.PreferenceUtils;

/**
 * The session: the logged-in user, kept in memory and in the preferences, so it survives a
 * restart of the app until logout clears it.
 */
public enum UserStore {

    INSTANCE;

    private Context context;
    private UserInfo user;

    /**
     * Loads the saved user at once, because UReadApp.initServices asks for it right after
     * ModelManager.init.
     */
    public void setContext(Context context) {
        this.context = context;
        this.user = PreferenceUtils.getUserInfo(context);
    }

    public boolean isLoggedIn() {
        return user != null && !TextUtils.isEmpty(user.id);
    }

    /**
     * Null when logged out.
     */
    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
        PreferenceUtils.saveUserInfo(context, user);
    }

    public void clear() {
        setUser(null);
    }
}
