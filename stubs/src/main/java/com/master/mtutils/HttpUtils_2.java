// Stand-in for the com.master.mtutils library: HTTP over HttpURLConnection on worker threads, callbacks on the main thread.
package com.master.mtutils;

import android.os.Handler;
import android.os.Looper;

import com.master.mtutils.config.Config;
import com.master.mtutils.exception.HttpException;
import com.master.mtutils.http.HttpHandler;
import com.master.mtutils.http.RequestParams;
import com.master.mtutils.http.ResponseInfo;
import com.master.mtutils.http.callback.RequestCallBack;
import com.master.mtutils.http.client.HttpRequest;
import com.master.mtutils.util.CookieUtils;

import org.apache.http.impl.cookie.BasicClientCookie;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpUtils_2 {
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "mtutils-http");
        t.setDaemon(true);
        return t;
    });

    /** Sends the request; the reply body (UTF-8 text) is the result. */
    @SuppressWarnings("unchecked")
    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                   RequestCallBack<T> callBack) {
        HttpHandler<T> handler = new HttpHandler<T>();
        post(handler, callBack::onStart);
        EXECUTOR.execute(() -> {
            try {
                HttpURLConnection conn = open(method == HttpRequest.HttpMethod.GET && params != null
                        ? url + (url.contains("?") ? "&" : "?") + encode(params) : url, handler);
                conn.setRequestMethod(method.name());
                if (method != HttpRequest.HttpMethod.GET && params != null) writeBody(conn, params);
                int code = check(conn);
                String charset = charset(conn.getContentType());
                String text = new String(readAll(conn.getInputStream()), charset);
                ResponseInfo<T> info = new ResponseInfo<T>((T) text, code);
                post(handler, () -> callBack.onSuccess(info));
            } catch (Exception e) {
                fail(handler, callBack, e);
            }
        });
        return handler;
    }

    public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack) {
        return download(url, target, false, false, callBack);
    }

    /**
     * Downloads into target. autoResume continues a partial file when the server answers a range;
     * autoRename renames the file after the name the server gives (Content-Disposition).
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callBack) {
        HttpHandler<File> handler = new HttpHandler<File>();
        post(handler, callBack::onStart);
        EXECUTOR.execute(() -> {
            try {
                File file = new File(target);
                File dir = file.getAbsoluteFile().getParentFile();
                if (dir != null) dir.mkdirs();
                long have = autoResume && file.isFile() ? file.length() : 0;
                HttpURLConnection conn = open(url, handler);
                if (have > 0) conn.setRequestProperty("Range", "bytes=" + have + "-");
                int code = check(conn);
                boolean append = have > 0 && code == HttpURLConnection.HTTP_PARTIAL;
                if (!append) have = 0;
                long length = conn.getContentLength();
                long total = length < 0 ? -1 : length + have;
                long current = have;
                long lastReport = 0, reported = -1;
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        if (handler.isCancelled()) return;
                        out.write(buf, 0, n);
                        current += n;
                        long now = System.currentTimeMillis();
                        if (now - lastReport >= 300 || current == total) {
                            lastReport = now;
                            reported = current;
                            long c = current;
                            post(handler, () -> callBack.onLoading(total, c, false));
                        }
                    }
                }
                if (reported != current) {
                    long c = current;
                    post(handler, () -> callBack.onLoading(total, c, false));
                }
                if (autoRename) {
                    String name = fileName(conn.getHeaderField("Content-Disposition"));
                    if (name != null) {
                        File renamed = new File(file.getParentFile(), name);
                        if (file.renameTo(renamed)) file = renamed;
                    }
                }
                ResponseInfo<File> info = new ResponseInfo<File>(file, code);
                post(handler, () -> callBack.onSuccess(info));
            } catch (Exception e) {
                fail(handler, callBack, e);
            }
        });
        return handler;
    }

    private static HttpURLConnection open(String url, HttpHandler<?> handler) throws IOException {
        URL u = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) u.openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setInstanceFollowRedirects(true);
        String cookie = CookieUtils.header(u.getHost(), u.getPath().isEmpty() ? "/" : u.getPath());
        if (cookie != null) conn.setRequestProperty("Cookie", cookie);
        handler.setConnection(conn);
        return conn;
    }

    /** Keeps the cookies the server sets; fails on a status of 300 or more. */
    private static int check(HttpURLConnection conn) throws IOException, HttpException {
        int code = conn.getResponseCode();
        for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
            if (!"Set-Cookie".equalsIgnoreCase(h.getKey())) continue;
            for (String header : h.getValue()) {
                for (HttpCookie hc : HttpCookie.parse(header)) {
                    BasicClientCookie c = new BasicClientCookie(hc.getName(), hc.getValue());
                    c.setDomain(hc.getDomain() != null ? hc.getDomain() : conn.getURL().getHost());
                    c.setPath(hc.getPath() != null ? hc.getPath() : "/");
                    CookieUtils.remember(c);
                    if (hc.getName().toLowerCase().contains("session")) Config.session = c;
                }
            }
        }
        if (code >= 300) {
            throw new HttpException(code, code + " " + conn.getResponseMessage(), null);
        }
        return code;
    }

    private static void writeBody(HttpURLConnection conn, RequestParams params) throws IOException {
        conn.setDoOutput(true);
        if (!params.hasFile()) {
            byte[] body = encode(params).getBytes("UTF-8");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            return;
        }
        String boundary = "----mtutils" + Long.toHexString(System.nanoTime());
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setChunkedStreamingMode(8192);
        try (OutputStream out = conn.getOutputStream()) {
            for (Object[] e : params.getEntries()) {
                StringBuilder head = new StringBuilder("--").append(boundary)
                        .append("\r\nContent-Disposition: form-data; name=\"").append(e[0]).append('"');
                if (e[1] instanceof File) {
                    File f = (File) e[1];
                    String type = HttpURLConnection.guessContentTypeFromName(f.getName());
                    head.append("; filename=\"").append(f.getName()).append("\"\r\nContent-Type: ")
                            .append(type == null ? "application/octet-stream" : type).append("\r\n\r\n");
                    out.write(head.toString().getBytes("UTF-8"));
                    try (InputStream in = new FileInputStream(f)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
                    }
                } else {
                    head.append("\r\n\r\n").append(e[1]);
                    out.write(head.toString().getBytes("UTF-8"));
                }
                out.write("\r\n".getBytes("UTF-8"));
            }
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        }
    }

    private static String encode(RequestParams params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Object[] e : params.getEntries()) {
            if (e[1] instanceof File) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode((String) e[0], "UTF-8")).append('=')
                    .append(URLEncoder.encode((String) e[1], "UTF-8"));
        }
        return sb.toString();
    }

    static byte[] readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) != -1) bos.write(buf, 0, n);
            return bos.toByteArray();
        }
    }

    private static String charset(String contentType) {
        if (contentType != null) {
            Matcher m = Pattern.compile("charset=\"?([\\w-]+)", Pattern.CASE_INSENSITIVE).matcher(contentType);
            if (m.find()) return m.group(1);
        }
        return "UTF-8";
    }

    private static String fileName(String disposition) {
        if (disposition == null) return null;
        Matcher m = Pattern.compile("filename=\"?([^\";]+)").matcher(disposition);
        return m.find() ? new File(m.group(1)).getName() : null;
    }

    /** A timeout gives msg "java.net.SocketTimeoutException", which callers test for. */
    private static void fail(HttpHandler<?> handler, RequestCallBack<?> callBack, Exception e) {
        if (handler.isCancelled()) return;
        HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(0, e.toString(), e);
        String msg = e instanceof SocketTimeoutException ? SocketTimeoutException.class.getName()
                : e.getMessage() != null ? e.getMessage() : e.toString();
        post(handler, () -> callBack.onFailure(error, msg));
    }

    private static void post(HttpHandler<?> handler, Runnable r) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!handler.isCancelled()) r.run();
        });
    }
}
