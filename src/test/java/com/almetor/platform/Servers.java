package com.almetor.platform;

import com.almetor.stubserver.BackendServer;
import com.almetor.stubserver.ImServer;

/**
 * Starts the stand-in backend and IM servers once per JVM and points the app at them: HTTP through
 * the JVM's proxy setting, the IM socket through im.host/im.port.
 */
public final class Servers {
    public static BackendServer backend;
    public static ImServer im;

    private Servers() {
    }

    public static synchronized void start() {
        if (backend == null) {
            try {
                backend = BackendServer.start(0);
                im = ImServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        System.setProperty("im.host", "127.0.0.1");
        System.setProperty("im.port", String.valueOf(im.port()));
    }
}
