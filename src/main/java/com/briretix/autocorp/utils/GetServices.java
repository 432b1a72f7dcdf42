package com.briretix.autocorp.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain GET requests, such as the SMS gateway call that sends an OTP. The request runs on a
 * background thread and every ServiceEvents callback is posted to the main thread.
 */
public class GetServices {

    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    private final ServiceEvents events;
    private final Handler mainHandler;

    public GetServices(Context context, ServiceEvents events) {
        this.events = events;
        this.mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * Spaces in the URL (the SMS text is put in the query as is) are sent as %20. A status of
     * 400 or more is reported through FinishedWithException.
     */
    public void RestCallGet(final String url) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                events.StartedRequest();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = get(url);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            events.Finished(body, url);
                            events.EndedRequest();
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            events.FinishedWithException(e);
                            events.EndedRequest();
                        }
                    });
                }
            }
        }, "GetServices").start();
    }

    /**
     * Runs at once when already on the main thread, so StartedRequest comes before RestCallGet
     * returns; otherwise it is queued ahead of the result.
     */
    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == mainHandler.getLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url.trim().replace(" ", "%20")).openConnection();
        try {
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            int code = connection.getResponseCode();
            InputStream stream = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String body = stream == null ? "" : read(stream);
            if (code >= 400) {
                throw new IOException("HTTP " + code + ": " + body);
            }
            return body;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream stream) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = stream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            stream.close();
        }
    }
}
