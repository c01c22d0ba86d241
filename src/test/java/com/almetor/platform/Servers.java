package com.almetor.platform;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import com.almetor.platform.entity.ResultInfo;
import com.almetor.platform.framework.model.IBusinessResponseListener;
import com.almetor.platform.json.ParseLogin;
import com.almetor.platform.model.LoginModel;
import com.almetor.stubserver.BackendServer;
import com.almetor.stubserver.ImServer;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in backend and IM servers once per JVM and points the app at them: HTTP and HTTPS
 * through the JVM's proxy settings, the IM socket through im.host/im.port. Also waits for replies, which
 * arrive on the main looper.
 */
public final class Servers {
    public static BackendServer backend;
    public static ImServer im;

    private Servers() {
    }

    /**
     * The phone's media provider, as far as the camera intents need it: for an app targeting 22, Android
     * has a file:// EXTRA_OUTPUT scanned (MediaStore.scanFile); this hands the same file back.
     */
    public static class Media extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    public static synchronized void start() {
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        if (backend == null) {
            try {
                backend = BackendServer.start(0);
                im = ImServer.start(0);
                // https:// addresses: the stand-in ends TLS with a certificate this JVM trusts
                String[] tls = backend.startTls();
                System.setProperty("https.proxyHost", "127.0.0.1");
                System.setProperty("https.proxyPort", tls[0]);
                System.setProperty("javax.net.ssl.trustStore", tls[1]);
                System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        System.setProperty("im.host", "127.0.0.1");
        System.setProperty("im.port", String.valueOf(im.port()));
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void await(Callable<Boolean> condition) {
        try {
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Logs in through LoginModel against the backend and saves the session, as LoginActivity does. */
    public static void login(Activity activity, String itel, String password) {
        final ResultInfo[] result = new ResultInfo[1];
        final LoginModel model = new LoginModel(activity);
        model.login(new IBusinessResponseListener<ResultInfo>() {
            @Override
            public void onBusinessResponse(ResultInfo r) {
                result[0] = r;
            }
        }, itel, password);
        await(() -> result[0] != null);
        model.saveData(new ParseLogin().parse(result[0].getData()));
    }
}
