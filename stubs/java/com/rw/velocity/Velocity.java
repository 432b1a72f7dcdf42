/*
 * Stand-in for the Velocity HTTP library, which no registry serves: a small client that runs
 * GET and form-encoded POST requests with HttpURLConnection on a shared thread pool and reports
 * each answer on the Android main thread.
 */
package com.rw.velocity;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Entry point of the HTTP client: {@link #initialize(int)} once, then build requests with
 * {@link #get(String)} or {@link #post(String)}.
 */
public final class Velocity {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;
    /** Pool size used when a request is made before any {@link #initialize(int)} call. */
    private static final int DEFAULT_THREADS = 3;

    private static final Object LOCK = new Object();
    private static ExecutorService pool;
    private static Handler mainHandler;

    private Velocity() {
    }

    /**
     * Creates the worker pool with the given number of threads. The pool is made once; later
     * calls keep the existing pool.
     */
    public static void initialize(int threads) {
        synchronized (LOCK) {
            if (pool == null) {
                pool = createPool(threads > 0 ? threads : 1);
            }
        }
    }

    /** Starts a GET request to the given URL. */
    public static RequestBuilder get(String url) {
        return new RequestBuilder("GET", url);
    }

    /** Starts a POST request to the given URL; its form data is sent URL-encoded. */
    public static RequestBuilder post(String url) {
        return new RequestBuilder("POST", url);
    }

    private static ExecutorService createPool(int threads) {
        return Executors.newFixedThreadPool(threads, new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "velocity-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    private static ExecutorService pool() {
        synchronized (LOCK) {
            if (pool == null) {
                pool = createPool(DEFAULT_THREADS);
            }
            return pool;
        }
    }

    private static Handler mainHandler() {
        synchronized (LOCK) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            return mainHandler;
        }
    }

    /** Receives the outcome of a request on the main thread. */
    public interface ResponseListener {
        /** Called for a 2xx answer. */
        void onVelocitySuccess(Response response);

        /** Called for any other status, or when the request could not be made. */
        void onVelocityFailed(Response response);
    }

    /** The answer to a request. */
    public static final class Response {
        /** Text of the answer (the error body on failure, or the error message); never null. */
        public final String body;

        Response(String body) {
            this.body = body != null ? body : "";
        }

        /** Parses the body as JSON into the given type; null when it does not parse. */
        public <T> T deserialize(Class<T> type) {
            try {
                return new Gson().fromJson(body, type);
            } catch (JsonParseException e) {
                return null;
            }
        }
    }

    /** Collects form data for one request and sends it on {@link #connect(ResponseListener)}. */
    public static final class RequestBuilder {
        private final String method;
        private final String url;
        private final List<String[]> formData = new ArrayList<String[]>();

        RequestBuilder(String method, String url) {
            this.method = method;
            this.url = url;
        }

        /** Adds one form field; fields are sent in the order they were added. */
        public RequestBuilder withFormData(String key, String value) {
            formData.add(new String[]{key != null ? key : "", value != null ? value : ""});
            return this;
        }

        /** Sends the request on the pool and reports the outcome to the listener. */
        public void connect(final ResponseListener listener) {
            final String encodedForm = encodeForm(formData);
            pool().execute(new Runnable() {
                @Override
                public void run() {
                    boolean success;
                    String body;
                    try {
                        HttpURLConnection connection = open(encodedForm);
                        try {
                            int status = connection.getResponseCode();
                            success = status >= 200 && status < 300;
                            InputStream stream = success
                                    ? connection.getInputStream() : connection.getErrorStream();
                            body = stream == null ? "" : readAll(stream);
                        } finally {
                            connection.disconnect();
                        }
                    } catch (Exception e) {
                        success = false;
                        body = e.getMessage() != null ? e.getMessage() : e.toString();
                    }
                    deliver(listener, success, new Response(body));
                }
            });
        }

        private HttpURLConnection open(String encodedForm) throws IOException {
            String target = url;
            if ("GET".equals(method) && encodedForm.length() > 0) {
                target = url + (url.indexOf('?') >= 0 ? "&" : "?") + encodedForm;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setRequestMethod(method);
            connection.setUseCaches(false);
            if ("POST".equals(method)) {
                byte[] payload = encodedForm.getBytes(UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setFixedLengthStreamingMode(payload.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(payload);
                } finally {
                    out.close();
                }
            }
            return connection;
        }
    }

    private static void deliver(final ResponseListener listener, final boolean success,
                                final Response response) {
        if (listener == null) {
            return;
        }
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    listener.onVelocitySuccess(response);
                } else {
                    listener.onVelocityFailed(response);
                }
            }
        });
    }

    private static String encodeForm(List<String[]> fields) {
        StringBuilder builder = new StringBuilder();
        try {
            for (String[] field : fields) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(field[0], "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(field[1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException("UTF-8 is not supported", e);
        }
        return builder.toString();
    }

    private static String readAll(InputStream stream) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int read;
            while ((read = stream.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            return new String(buffer.toByteArray(), UTF_8);
        } finally {
            stream.close();
        }
    }
}
