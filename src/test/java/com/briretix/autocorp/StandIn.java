package com.briretix.autocorp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.briretix.autocorp.activity.MainActivity;
import com.briretix.autocorp.activity.SplashActivity;
import com.briretix.autocorp.database.PrefManagerWelcome;
import com.briretix.autocorp.database.SessionManager;
import com.briretix.autocorp.room.CartModel;
import com.briretix.autocorp.room.NotificationDB;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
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
    private static int port;
    private static boolean stopped;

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
        if (stopped) {
            restart();
        }
        server.reset();
        NotificationDB.destroyInstance();
        return server;
    }

    /** Stops the stand-in, as a server that can't be reached. */
    public static void stop() {
        port = server.getPort();
        server.stop();
        stopped = true;
    }

    /** Brings the stand-in back on its port, with the seed's state. */
    public static void restart() {
        server = ApiServer.start(port);
        stopped = false;
    }

    /**
     * Firebase Instance ID without its service, as on a device that can't reach it: for
     * {@code @Config(shadows = UnreachableInstanceId.class, instrumentedPackages = "com.google.firebase.iid")}.
     */
    @Implements(value = FirebaseInstanceId.class, isInAndroidSdk = false)
    public static class UnreachableInstanceId {
        @Implementation
        protected Task<InstanceIdResult> getInstanceId() {
            return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
        }

        @Implementation
        protected void deleteInstanceId() throws IOException {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
    }

    /** Asks the stand-in directly, to see what the app left there: a form POST to the path. */
    public static JSONObject api(String path, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            try (Scanner answer = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                return new JSONObject(answer.next());
            }
        } catch (IOException | JSONException e) {
            throw new AssertionError(e);
        }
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

    /** Puts a service for user 1's car in the cart, as the service screens do. */
    public static void addToCart(String serviceId, String name, String price, String minutes) {
        CartModel row = new CartModel();
        row.setService_id(serviceId);
        row.setName(name);
        row.setPrice(price);
        row.setEstimated_time(minutes);
        row.setRegistration_no("DL01AB1234");
        row.setModel_id("101");
        row.setFuel_type_id("1");
        row.setVehicle_type_id("1");
        row.setVehicle_name("Zentra Mini  (Petrol)");
        NotificationDB.getAppDatabase(RuntimeEnvironment.getApplication()).cartDao().insert(row);
    }

    /**
     * The intent the splash opens MainActivity with on a later launch, for a seeded user or for a
     * guest ("0"), as the app loads it.
     */
    public static Intent homeIntent(String id) {
        new PrefManagerWelcome(RuntimeEnvironment.getApplication()).setFirstTimeLaunch(false);
        if (id.equals("0")) {
            new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("0", "", "", "", "", "0", "0");
        } else {
            signIn(id);
        }
        Robolectric.buildActivity(SplashActivity.class).setup();
        return nextStarted(MainActivity.class);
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

    /** Taps row i of a list, laying the list out first when it has not been yet. */
    public static void clickRow(RecyclerView list, int i) {
        row(list, i).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View row(RecyclerView list, int i) {
        if (list.findViewHolderForLayoutPosition(i) == null) {
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, list.getMeasuredHeight());
        }
        return list.findViewHolderForLayoutPosition(i).itemView;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        tap(view);
    }

    /** Taps a view, such as a dialog's button, and runs what the tap posts. */
    public static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
