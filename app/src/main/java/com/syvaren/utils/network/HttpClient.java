/*
 * One lazily built client with 30-second timeouts serves all the static calls. Every request goes
 * through deliver, which first hops to the main thread to call onBefore and then enqueues the call
 * on okhttp. Results come back through the same main-thread handler. A non-2xx status, a failed
 * body read or a network failure all end in onError, and onAfter follows either outcome exactly
 * once.
 */
package com.syvaren.utils.network;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

/**
 * Asynchronous HTTP over okhttp 2. Every callback runs on the main thread: onBefore before the
 * request goes out, then onResponse with the body of a 2xx answer or onError, then onAfter.
 */
public class HttpClient {

    /**
     * The charset in the media type makes okhttp encode the body string as UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");

    private static HttpClient instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * UploadDelegate is an inner class, so it is created with this instance and calls its deliver.
     */
    private final UploadDelegate uploadDelegate = new UploadDelegate();

    private HttpClient() {
        client.setConnectTimeout(30, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);
        client.setWriteTimeout(30, TimeUnit.SECONDS);
    }

    /**
     * Private: callers go through the static methods, which all build the client on first use.
     */
    private static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public static void getAsyn(String url, ResultCallback<String> callback) {
        getInstance().deliver(new Request.Builder().url(url).get().build(), callback);
    }

    /**
     * POSTs json as an application/json body.
     */
    public static void postAsyn(String url, String json, ResultCallback<String> callback) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
        getInstance().deliver(request, callback);
    }

    public static UploadDelegate getUploadDelegate() {
        return getInstance().uploadDelegate;
    }

    private void deliver(final Request request, final ResultCallback<String> callback) {
        // Posting even when already on the main thread means onBefore runs after the current
        // message, not inside the caller's call.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onBefore(request);
                // okhttp runs the call on its own thread, so the callbacks below are not on the
                // main thread, hence the posts.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Request failed, IOException e) {
                        sendError(request, e, callback);
                    }

                    @Override
                    public void onResponse(Response response) {
                        try {
                            // For example, a 404 becomes an IOException with the text HTTP 404 and
                            // reaches onError like a network failure.
                            if (!response.isSuccessful()) {
                                throw new IOException("HTTP " + response.code());
                            }
                            // string() reads the whole body on the okhttp thread before the hop,
                            // so the main thread does no network reading.
                            final String body = response.body().string();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResponse(body);
                                    callback.onAfter();
                                }
                            });
                        } catch (IOException e) {
                            sendError(request, e, callback);
                        }
                    }
                });
            }
        });
    }

    private void sendError(final Request request, final Exception e, final ResultCallback<String> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
                callback.onAfter();
            }
        });
    }

    /**
     * Multipart form uploads.
     */
    public class UploadDelegate {

        /**
         * POSTs the params as form fields and the file under fileKey. tag marks the request.
         */
        public void postAsyn(String url, String fileKey, File file, Param[] params,
                             ResultCallback<String> callback, Object tag) {
            MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
            if (params != null) {
                for (Param param : params) {
                    // Form fields are added first, in array order, with the file part last.
                    builder.addFormDataPart(param.key, param.value);
                }
            }
            // The content type is guessed from the file name, for example photo.jpg gives
            // image/jpeg; unknown extensions fall back to application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(file.getName());
            builder.addFormDataPart(fileKey, file.getName(),
                    RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), file));
            // The tag travels on the request, where okhttp can match it to cancel calls by tag.
            Request request = new Request.Builder().url(url).post(builder.build()).tag(tag).build();
            deliver(request, callback);
        }
    }

    public static class Param {
        /**
         * Package-private fields, read directly by the upload builder.
         */
        String key;
        String value;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * T is the body type; the body arrives as its text.
     */
    public static abstract class ResultCallback<T> {

        /**
         * Default no-ops, so subclasses override onBefore or onAfter only when needed, for example
         * to show and hide a progress view.
         */
        public void onBefore(Request request) {
        }

        public void onAfter() {
        }

        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }
}
