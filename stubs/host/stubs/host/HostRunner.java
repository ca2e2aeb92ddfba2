/*
 * Stand-in for the phone that hosts the app: a Robolectric runner that first starts the replacement
 * server (stubs.server.UReadServer) in this process and points the app's server setting, the system
 * property "uread.server", at it. Port: system property "port" (default 0, a free one). The server
 * classes and this runner stay outside Robolectric's sandbox, so the app and the code run with this
 * runner share one server.
 */
package stubs.host;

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

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubs.server.")
                .doNotAcquireClass(HostRunner.class)
                .build();
    }
}
