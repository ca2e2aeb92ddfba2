/*
 * Checks that UserStore.setContext reloads the session from the "userInfo" entry in the app's
 * shared preferences. It also checks that logout removes that entry, so a later reload finds no
 * user.
 */
package com.brabevik.uread.manager.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.brabevik.uread.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.host.HostRunner;

@RunWith(HostRunner.class)
public class UserStoreTest {

    @Test
    public void theSessionSurvivesARestartAndIsGoneAfterLogout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("UReadSharePreference", Context.MODE_PRIVATE);
        TestSupport.login();
        String userId = UserModel.INSTANCE.getUser().id;
        // what the phone keeps when the app is killed while logged in
        String kept = prefs.getString("userInfo", null);

        UserModel.INSTANCE.logout();
        assertFalse(UserModel.INSTANCE.isLoggedIn());
        UserStore.INSTANCE.setContext(app);
        // setContext reads the preferences again, as a new app start would; the user being still
        // logged out shows that logout cleared the stored entry and not only the in-memory user.
        assertFalse(UserModel.INSTANCE.isLoggedIn());
        assertNull(UserModel.INSTANCE.getUser());

        // commit writes synchronously, so the restored entry is in place before setContext reads
        // it.
        prefs.edit().putString("userInfo", kept).commit();
        UserStore.INSTANCE.setContext(app);
        assertTrue(UserModel.INSTANCE.isLoggedIn());
        // The same id shows that the user was rebuilt from the restored entry.
        assertEquals(userId, UserModel.INSTANCE.getUser().id);
    }
}
