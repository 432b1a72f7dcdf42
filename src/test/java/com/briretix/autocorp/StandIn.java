package com.briretix.autocorp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.briretix.autocorp.database.SessionManager;
import com.briretix.autocorp.room.NotificationDB;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import apistandin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the API stand-in: starts the stand-in once per JVM on a free port, points
 * the app's settings at it, keeps image loads on this machine, and waits for the app's answers,
 * which arrive on the main looper.
 */
public final class StandIn {
    public static ApiServer server;

    private StandIn() {
    }

    /** Call first in each test: a fresh stand-in state, local store and session. */
    public static ApiServer start() {
        if (server == null) {
            server = ApiServer.start(0);
            System.setProperty("api.base.url", server.getBaseUrl());
            System.setProperty("sms.gateway.url", server.getSmsGatewayUrl());
            Application app = RuntimeEnvironment.getApplication();
            Picasso.setSingletonInstance(new Picasso.Builder(app).downloader(new UrlConnectionDownloader(app) {
                @Override
                protected HttpURLConnection openConnection(Uri uri) throws IOException {
                    if (!"127.0.0.1".equals(uri.getHost())) {
                        throw new IOException("not on this machine: " + uri);
                    }
                    return super.openConnection(uri);
                }
            }).build());
        }
        server.reset();
        NotificationDB.destroyInstance();
        return server;
    }

    /** Stores the session of a seeded user, as after an earlier login. */
    public static void signIn(String id) {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        if (id.equals("2")) {
            session.createLoginSession("2", "Priya Nair", "9123456780", "priya.nair@example.com", "PRIY0002", "1", "1",
                    "Priya Nair", "001234567890", "Savings", "MCBK0001234", "Metro City Bank");
        } else {
            session.createLoginSession("1", "Rahul Verma", "9876543210", "rahul.verma@example.com", "RAHU0001", "0", "0");
        }
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds, moving the app's
     * clock on with the real one so that delayed tasks run.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next activity the app starts and gives its intent. */
    public static Intent nextStarted() {
        final Intent[] intent = new Intent[1];
        waitFor("the next screen", () -> {
            intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return intent[0] != null;
        });
        return intent[0];
    }

    /** Waits for the next activity the app starts, checks its class and gives its intent. */
    public static Intent nextStarted(Class<? extends Activity> expected) {
        Intent intent = nextStarted();
        assertNotNull(intent.getComponent());
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Does the host's part: launches the activity the app started. */
    public static <T extends Activity> T launchNext(Class<T> expected) {
        return Robolectric.buildActivity(expected, nextStarted(expected)).setup().get();
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
