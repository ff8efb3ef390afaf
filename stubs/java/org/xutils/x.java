/* Stand-in for xUtils 3 (not served): x.http().request sends the form over HttpURLConnection and answers on the main thread. */
package org.xutils;

import android.os.Handler;
import android.os.Looper;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs each request on its own new thread through send, then posts onSuccess or onError, followed
 * by onFinished, to the main looper.
 */
public class x {
    private static final HttpManager HTTP = new HttpManager();

    public static HttpManager http() {
        return HTTP;
    }

    public static class HttpManager {
        /**
         * Unlike xUtils, where request returns a Cancelable, this returns nothing, and onCancelled
         * is never called.
         */
        public void request(final HttpMethod method, final RequestParams params, final Callback.CommonCallback<String> callback) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String result = null;
                    Throwable error = null;
                    try {
                        result = send(method, params);
                    } catch (Exception e) {
                        error = e;
                    }
                    final String body = result;
                    final Throwable ex = error;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (ex == null) callback.onSuccess(body);
                            else callback.onError(ex, false);
                            callback.onFinished();
                        }
                    });
                }
            }).start();
        }

        private static String send(HttpMethod method, RequestParams params) throws Exception {
            String form = params.toForm();
            String uri = params.getUri();
            if (method == HttpMethod.GET && !form.isEmpty()) uri += (uri.contains("?") ? "&" : "?") + form;
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod(method.name());
            if (method == HttpMethod.POST) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; ) buffer.write(chunk, 0, n);
            in.close();
            return buffer.toString("UTF-8");
        }
    }
}
