/*
 * Runs ApiClient's post and get against the in-process server that HostRunner starts, and checks
 * which callback fires, with what code and message, and on which thread. Outcome turns each
 * callback into one string, so a list of exactly one entry with no " off main" suffix proves that
 * a single callback came, on the main thread. The second test briefly points the shared
 * "uread.server" property at a port nothing listens on, and restores it in finally so later calls
 * reach the server again.
 */
package com.brabevik.uread.manager.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.brabevik.uread.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.host.HostRunner;

@RunWith(HostRunner.class)
public class ApiClientTest {

    /** Records every callback it gets, and whether it came on the main thread. */
    private static class Outcome implements ApiClient.PostCallback, ApiClient.GetCallback {
        /**
         * A CopyOnWriteArrayList, because callbacks may append from another thread while the test
         * thread polls the list.
         */
        final List<String> calls = new CopyOnWriteArrayList<String>();
        String result;

        @Override
        public void onSuccess(String result, String message) {
            this.result = result;
            calls.add("success " + message + thread());
        }

        @Override
        public void onFailure(int code, String message) {
            calls.add("failure " + code + " " + message + thread());
        }

        private static String thread() {
            // The suffix is empty on the main looper, so expected strings only gain text when a
            // callback arrives off the main thread.
            return Looper.myLooper() == Looper.getMainLooper() ? "" : " off main";
        }

        /**
         * Waits for the first callback, then settles a further 50 ms so that a second, unwanted
         * callback would also be in the list when it is compared.
         */
        Outcome await() throws Exception {
            TestSupport.waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !calls.isEmpty();
                }
            });
            TestSupport.settle(50);
            return this;
        }
    }

    @Test
    public void theServersCodeDecidesBetweenSuccessAndFailure() throws Exception {
        Outcome refused = new Outcome();
        ApiClient.INSTANCE.post("/sms/send", Collections.singletonMap("phone", "12345"), refused);
        // A request the server rejects with its own code, 1001, reaches onFailure with the
        // server's code and message, and not onSuccess.
        assertEquals(Collections.singletonList("failure 1001 请输入正确的手机号"), refused.await().calls);

        Outcome answered = new Outcome();
        ApiClient.INSTANCE.get("/config/version", null, answered);
        assertEquals(Collections.singletonList("success 获取版本信息成功"), answered.await().calls);
        // The result passed to onSuccess is the response text, checked here for a configurations
        // key; the text also serves as the assertion's failure message.
        assertTrue(answered.result, answered.result.contains("\"configurations\""));
    }

    @Test
    public void aFailedConnectionOrAnUnreadableAnswerNeverReachesOnSuccess() throws Exception {
        Outcome unreadable = new Outcome();
        ApiClient.INSTANCE.get("/page/download", null, unreadable);
        // A reply that arrives but cannot be read gives code -3 through onFailure.
        assertEquals(Collections.singletonList("failure -3 服务器返回的数据无法识别"), unreadable.await().calls);

        String server = System.getProperty("uread.server");
        // Port 0 lets the system choose a free port on the server's host. Closing the socket at
        // once leaves a port with no listener, so the next connection to it is refused.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName(URI.create(server).getHost()));
        int closedPort = socket.getLocalPort();
        socket.close();
        System.setProperty("uread.server", "http://" + URI.create(server).getHost() + ":" + closedPort);
        try {
            Outcome failed = new Outcome();
            ApiClient.INSTANCE.get("/config/version", null, failed);
            // A refused connection gives code -2 through onFailure.
            assertEquals(Collections.singletonList("failure -2 网络连接失败，请稍后重试"), failed.await().calls);
        } finally {
            System.setProperty("uread.server", server);
        }
    }
}
