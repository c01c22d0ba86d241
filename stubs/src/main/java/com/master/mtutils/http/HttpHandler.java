// Stand-in for the com.master.mtutils library: handle of a running request; stop/cancel aborts it and stops its callbacks.
package com.master.mtutils.http;

import java.net.HttpURLConnection;

public class HttpHandler<T> {
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    public void setConnection(HttpURLConnection connection) {
        this.connection = connection;
        if (cancelled) connection.disconnect();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null && mayInterruptIfRunning) c.disconnect();
    }

    public void stop() {
        cancel(true);
    }
}
