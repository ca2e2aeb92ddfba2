/*
 * Runs MobLinkCore.checkStartup against the stub MobLink service with set config replies, and
 * reads the outcome from the arg1 of the message its callback receives. It first waits until the
 * app's own startup fetch has stored the service's scheme, so the test's fetches do not interleave
 * with it. It then checks that a reply without "host" leaves the stored server URL as it was, and
 * that a reply whose jlog port is an empty string still reports done.
 */
package com.mob.moblink.core;

import static com.brabevik.uread.TestSupport.server;
import static com.brabevik.uread.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mob.moblink.prefs.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubs.host.HostRunner;
import stubs.server.MobLinkService;

/** The config fetch that MobLink's start runs, against replies that leave out or empty a field. */
@RunWith(HostRunner.class)
public class GetConfigTaskTest {

    @Test
    public void missingHostKeepsTheServerUrlAndAnEmptyLogPortStillAnswers() throws Exception {
        final SettingsStore settings = SettingsStore.getInstance(RuntimeEnvironment.getApplication());
        // the app's own fetch at its start is done
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MobLinkService.SCHEME.equals(settings.getScheme());
            }
        });
        // A snapshot to compare with after the hostless reply.
        String serverUrl = settings.getServerUrl();

        assertEquals(1, fetchConfig("{\"httpsport\":443,\"scheme\":\"ureadlink://\",\"timeout\":5}"));
        // Without a "host" field the fetch keeps the previous server URL, and does not blank or
        // replace it.
        assertEquals(serverUrl, settings.getServerUrl());
        assertEquals(1, fetchConfig("{\"host\":\"127.0.0.1\",\"httpsport\":443,\"scheme\":\"ureadlink://\",\"timeout\":5,"
                + "\"assigns\":{\"jlog\":{\"host\":\"127.0.0.1\",\"port\":\"\"}}}"));
    }

    /** The result the fetch sends its callback (1 done, 0 failed), or -1 for none. */
    private static int fetchConfig(String res) {
        MobLinkService service = MobLinkService.of(server());
        // A one-element array, because the anonymous callback can only write to an effectively
        // final holder; -1 stays if no message reaches the callback.
        final int[] result = {-1};
        service.setConfigReply(res);
        try {
            MobLinkCore.checkStartup(true, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    result[0] = msg.arg1;
                    return true;
                }
            });
        } finally {
            // The reply is cleared in finally, so one that was set for this call is not given to
            // later fetches, even if checkStartup throws.
            service.setConfigReply(null);
        }
        // Runs the messages queued on the main looper, so a message already posted for the
        // callback is handled before result[0] is read.
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }
}
