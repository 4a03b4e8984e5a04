package com.fpt.tabletennis;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.IOException;
import java.net.ServerSocket;

import stubserver.ApiServer;

/**
 * Robolectric plays the Android host. Before any app class loads, this starts the API replacement on
 * 127.0.0.1 and points the app's settings at it; the server's classes stay outside the sandbox, so
 * every test and the app talk to the one server.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public static ApiServer server;

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        startServer();
    }

    private static synchronized void startServer() {
        if (server != null) {
            return;
        }
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("javax.net.ssl.trustStore", "target/stub-server.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("tabletennis.host", "127.0.0.1:" + port);
        System.setProperty("tabletennis.oss.endpoint", "https://127.0.0.1:" + port);
        System.setProperty("tabletennis.oss.host", "https://127.0.0.1:" + port + "/example-bucket");
        try {
            server = ApiServer.start(port);
            // One handshake before the sandbox adds its security providers sets up the JDK's TLS classes.
            ((java.net.HttpURLConnection) new java.net.URL("https://127.0.0.1:" + port + "/").openConnection()).getResponseCode();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubserver")
                .doNotAcquireClass(AppTestRunner.class.getName())
                .build();
    }
}
