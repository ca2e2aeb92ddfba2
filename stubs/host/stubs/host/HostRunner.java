/*
 * Stand-in for the phone that hosts the app: a Robolectric runner that first starts the replacement
 * server (stubs.server.UReadServer) in this process and points the app's server setting, the system
 * property "uread.server", at it. Port: system property "port" (default 0, a free one). The server
 * classes and this runner stay outside Robolectric's sandbox, so the app and the code run with this
 * runner share one server.
 */
package stubs.host;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubs.server.UReadServer;

public class HostRunner extends RobolectricTestRunner {
    private static UReadServer server;

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        server();
    }

    public static synchronized UReadServer server() {
        if (server == null) {
            server = UReadServer.start(Integer.getInteger("port", 0));
            System.setProperty("uread.server", server.baseUrl());
        }
        return server;
    }

    /**
     * Each test is a new process for the app, so the screens a test left open stop hearing the app's
     * events, as they would when their process died.
     */
    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        super.afterTest(method, bootstrappedMethod);
        try {
            Class<?> center = Class.forName("com.brabevik.uread.notification.NotificationCenter", true,
                    bootstrappedMethod.getDeclaringClass().getClassLoader());
            Field observers = center.getDeclaredField("observers");
            observers.setAccessible(true);
            ((Map<?, ?>) observers.get(center.getField("INSTANCE").get(null))).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubs.server.")
                .doNotAcquireClass(HostRunner.class)
                .build();
    }
}
