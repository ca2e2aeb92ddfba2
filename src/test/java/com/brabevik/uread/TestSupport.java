package com.brabevik.uread;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.brabevik.uread.manager.sms.SmsVerifier;
import com.brabevik.uread.manager.user.UserModel;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.shadows.ShadowDialog;

import stubs.host.HostRunner;
import stubs.server.UReadServer;

/** Shared by the job tests, which run with HostRunner against the in-process replacement server. */
public final class TestSupport {
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 1000000));

    private TestSupport() {
    }

    public static UReadServer server() {
        return HostRunner.server();
    }

    /** Runs the main looper while the app's requests go to the server, until the condition holds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            settle(20);
        }
    }

    /** Lets requests in flight come back and runs what they post, for about ms milliseconds. */
    public static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** A phone number no other test has used in this run. */
    public static String newPhone() {
        return "139" + String.format("%08d", PHONES.incrementAndGet() % 100000000);
    }

    /** Logs in a new user the way the login dialog does: the code is read off the server's log. */
    public static String login() throws Exception {
        final String phone = newPhone();
        SmsVerifier.INSTANCE.sendCode(phone);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server().smsCode(phone) != null;
            }
        });
        UserModel.INSTANCE.loginByPhone(phone, server().smsCode(phone));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserModel.INSTANCE.isLoggedIn();
            }
        });
        settle(300);
        return phone;
    }

    /** The server's answer to a GET of path (with its query), asked outside the app. */
    public static JsonObject serverGet(String path) throws Exception {
        try (InputStream in = new URL(server().baseUrl() + path).openStream()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The text of the loading dialog shown last (it may be dismissed by now). */
    public static String loadingText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_loading_msg)).getText().toString();
    }
}
