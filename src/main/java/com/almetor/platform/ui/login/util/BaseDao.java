/*
 * AsyncTask that sends a JSON body to a URL and gives the parsed reply to a RequestListener.
 * onPreExecute checks connectivity on the main thread and calls onBegin. doInBackground skips the
 * request when offline. onPostExecute dismisses the dialog, then calls either
 * onNetworkNotConnection or onComplete with JSON_Parse's result. The noNetwork field carries the
 * connectivity check from the first step to the other two.
 */
package com.almetor.platform.ui.login.util;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * 以 JSON 为请求体访问接口. execute 参数: {url, "post"|"get", "true"};
 * 结果经 JSON_Parse 解析后交给 RequestListener.onComplete (失败时为 null)
 */
public class BaseDao extends MyAsyncTask<String, Void, String> {

    private final RequestListener<BaseEntity> listener;
    private final Dialog dialog;
    private final Context context;
    private final JSONObject body;
    /**
     * Written in onPreExecute, then read in doInBackground and onPostExecute.
     */
    private boolean noNetwork;

    public BaseDao(RequestListener<BaseEntity> listener, Dialog dialog, Context context, JSONObject body) {
        this.listener = listener;
        this.dialog = dialog;
        this.context = context;
        this.body = body;
    }

    @Override
    protected void onPreExecute() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No connectivity service, no active network or an unconnected one all count as offline.
        noNetwork = info == null || !info.isConnected();
        if (listener != null) {
            listener.onBegin();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        if (noNetwork) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            // POST unless the second parameter is "get" in any case; a single parameter also means
            // POST.
            boolean post = params.length < 2 || !"get".equalsIgnoreCase(params[1]);
            conn = (HttpURLConnection) new URL(params[0]).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(post ? "POST" : "GET");
            if (post) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                // A null body is sent as an empty JSON object.
                out.write((body == null ? "{}" : body.toString()).getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            // Status 400 or higher reads the error stream, so the server's error body is still
            // returned and parsed; no stream gives null.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // Copies the reply in 4096-byte chunks until read returns -1.
            for (int n; (n = in.read(b)) != -1; ) {
                buf.write(b, 0, n);
            }
            in.close();
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            // Any I/O failure, timeouts after 15 seconds included, ends up here.
            return null;
        } finally {
            if (conn != null) {
                // Runs on every path once a connection was opened.
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // The dialog is dismissed even when there is no listener to call.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (listener == null) {
            return;
        }
        if (noNetwork) {
            listener.onNetworkNotConnection();
        } else {
            listener.onComplete(JSON_Parse.parse(result));
        }
    }
}
