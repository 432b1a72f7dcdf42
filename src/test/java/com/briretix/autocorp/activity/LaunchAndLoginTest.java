/*
 * Drives app launch, the intro, the login screen, password recovery, OTP login and sign-up under
 * Robolectric against the server that StandIn runs. The splash tests steer routing through the
 * first-launch flag in PrefManagerWelcome, a session from StandIn.signIn, the device's network
 * state and two standin system properties. From these they check which activity is started next.
 * The login-family tests chain screens: each click's started intent is taken up by
 * StandIn.launchNext or checked by StandIn.nextStarted. Outcomes are read from toasts, field
 * errors, the SMS list held by StandIn.server, SessionManager and the Room tables behind
 * NotificationDB.
 */
package com.briretix.autocorp.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.briretix.autocorp.R;
import com.briretix.autocorp.StandIn;
import com.briretix.autocorp.database.PrefManagerWelcome;
import com.briretix.autocorp.database.SessionManager;
import com.briretix.autocorp.room.NotificationDB;
import com.briretix.autocorp.utils.UpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-7: launch and routing, intro, login screen, password recovery, OTP login, sign-up. */
@RunWith(RobolectricTestRunner.class)
public class LaunchAndLoginTest {
    /**
     * The Robolectric application, shared by the intents, preferences and session objects the
     * tests create.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Every test starts from StandIn.start; no test here signs in unless it calls
        // StandIn.signIn itself.
        StandIn.start();
    }

    /**
     * System properties are JVM-wide, so the two set by the version tests are cleared after every
     * test to keep them from reaching later ones.
     */
    @After
    public void tearDown() {
        System.clearProperty("standin.version_code");
        System.clearProperty("standin.force_update");
    }

    /**
     * Builds and resumes the splash screen, which then runs its own checks and routing.
     */
    private static SplashActivity splash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Builds an activity through create, start and resume with the given intent, for screens
     * opened directly rather than from another one.
     */
    private static <T extends android.app.Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The for extra tells the shared forgot-password screen which flow it serves, recovery or OTP
     * login.
     */
    private Intent forgot(String purpose) {
        return new Intent(app, ForgotPasswordActivity.class).putExtra("for", purpose);
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Runs the forgot-password screen with a mobile up to the OTP screen it opens. */
    private OTPActivity otpScreen(String purpose, String mobile) {
        ForgotPasswordActivity forgot = launch(ForgotPasswordActivity.class, forgot(purpose));
        type(forgot, R.id.et_mobile, mobile);
        StandIn.click(forgot, R.id.tv_proceed);
        return StandIn.launchNext(OTPActivity.class);
    }

    /**
     * Waits rather than asserting at once because the toast comes after an asynchronous server
     * answer.
     */
    private static void waitForToast(String text) {
        StandIn.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Shows the new-app dialog with the click and checks that its button opens the Play Store. */
    private void assertNewAppDialog(android.app.Activity activity, int button) {
        // The button under test is expected to show the new-app dialog instead of acting; its
        // tv_proceed must start a view intent for a Play Store details page.
        StandIn.click(activity, button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_proceed).performClick();
        // getNextStartedActivity pops the next started intent, so each call sees a different start
        // or null.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details?id="));
    }

    @Test
    public void firstLaunchGoesThroughIntroAndSkipToHome() {
        // On first launch with the network up, the retry panel stays hidden and the splash routes
        // to the intro screen.
        SplashActivity splash = splash();
        assertEquals(View.GONE, splash.findViewById(R.id.ll_internet).getVisibility());
        IntroducationActivity intro = StandIn.launchNext(IntroducationActivity.class);
        StandIn.click(intro, R.id.tv_get_started);
        // Get started must clear the first-launch flag, so later launches skip the intro.
        assertFalse(new PrefManagerWelcome(app).isFirstTimeLaunch());
        LoginActivity login = StandIn.launchNext(LoginActivity.class);
        StandIn.click(login, R.id.text_skip);
        MainActivity main = StandIn.launchNext(MainActivity.class);
        // Skipping login leaves the session user id as 0, and home still loads its car and bike
        // grids, with four and three entries.
        assertEquals("0", new SessionManager(app).getUserId());
        RecyclerView cars = main.findViewById(R.id.recycle_view_cars);
        assertEquals(4, cars.getAdapter().getItemCount());
        assertEquals("Car Service", ((TextView) cars.getChildAt(0).findViewById(R.id.tv_vehicle)).getText().toString());
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.recycle_view_bikes)).getAdapter().getItemCount());
    }

    @Test
    public void storedSessionRefillsTheTablesAndOpensHome() {
        // Clearing the first-launch flag and signing in makes the splash take the stored-session
        // path.
        new PrefManagerWelcome(app).setFirstTimeLaunch(false);
        StandIn.signIn("2");
        splash();
        Intent main = StandIn.nextStarted(MainActivity.class);
        // The home intent carries the loaded user data as a JSON string, which is expected to
        // include user_vehicles.
        assertTrue(main.getStringExtra("data").contains("\"user_vehicles\""));
        // The splash is expected to have refilled the Room vehicle and address tables from that
        // data; the table contents are checked below.
        NotificationDB db = NotificationDB.getAppDatabase(app);
        assertEquals(2, db.vehicleDao().getAll().size());
        assertEquals("MH12CD5678", db.vehicleDao().findByVehicleType("1").get(0).getRegistration_number());
        assertEquals("Office", db.addressDao().getAll().get(0).getAddressname());
    }

    @Test
    public void noSessionGoesToLoginFromTheSplash() {
        new PrefManagerWelcome(app).setFirstTimeLaunch(false);
        splash();
        // Without a session, the splash sends the user to login and marks itself as the origin in
        // the from extra.
        assertEquals("SplashActivity", StandIn.nextStarted(LoginActivity.class).getStringExtra("from"));
    }

    @Test
    public void forcedUpdateStopsAtTheUpdateDialog() {
        // A newer version code together with force_update makes the splash stop at UpdateDialog
        // instead of routing.
        System.setProperty("standin.version_code", "54");
        System.setProperty("standin.force_update", "1");
        splash();
        StandIn.waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_now).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.briretix.autocorp",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // After the store intent is popped, two more seconds of main looper time must start
        // nothing, so a forced update does not go on to the next screen.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void newerVersionWithoutForceRoutesOn() {
        // A newer version without force_update is expected not to block, so the first-launch route
        // to the intro still happens.
        System.setProperty("standin.version_code", "54");
        splash();
        StandIn.nextStarted(IntroducationActivity.class);
    }

    @Test
    public void offlineShowsRetryAndRefreshTriesAgain() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current NetworkInfo so it can be put back after the offline part.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the splash treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity splash = splash();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ll_internet).getVisibility());
        // Refreshing while still offline keeps the retry panel up; only after the network is
        // restored does refresh hide it and route to the intro.
        StandIn.click(splash, R.id.img_refresh);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ll_internet).getVisibility());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        StandIn.click(splash, R.id.img_refresh);
        assertEquals(View.GONE, splash.findViewById(R.id.ll_internet).getVisibility());
        StandIn.nextStarted(IntroducationActivity.class);
    }

    @Test
    public void versionCheckThatCannotReachTheServerShowsTheRetryPanel() {
        // With the server stopped, the version check fails, and the retry panel appears once that
        // failure comes back.
        StandIn.stop();
        SplashActivity splash = splash();
        StandIn.waitFor("the retry panel", () -> splash.findViewById(R.id.ll_internet).getVisibility() == View.VISIBLE);
        // After the server restarts, refresh must repeat the check and continue routing.
        StandIn.restart();
        StandIn.click(splash, R.id.img_refresh);
        StandIn.nextStarted(IntroducationActivity.class);
    }

    @Test
    public void loginScreenTogglesPasswordAndOffersTheNewApp() {
        // Opened from the account screen, login hides the skip link.
        LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("from", "AccountFragment"));
        assertEquals(View.GONE, login.findViewById(R.id.text_skip).getVisibility());
        EditText password = login.findViewById(R.id.et_password);
        // Show removes the password transformation so the text is plain, and hide puts back a
        // PasswordTransformationMethod; each swaps which of the two links is visible.
        StandIn.click(login, R.id.text_show);
        assertNull(password.getTransformationMethod());
        assertEquals(View.VISIBLE, login.findViewById(R.id.text_hide).getVisibility());
        StandIn.click(login, R.id.text_hide);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(View.VISIBLE, login.findViewById(R.id.text_show).getVisibility());
        // The login button is expected to open the new-app dialog rather than sign in.
        assertNewAppDialog(login, R.id.tv_login);
        StandIn.click(login, R.id.tv_forgot_password);
        // Forgot password and login with OTP open the same screen and differ only in the for
        // extra.
        assertEquals("forgot_password", StandIn.nextStarted(ForgotPasswordActivity.class).getStringExtra("for"));
        StandIn.click(login, R.id.tv_login_with_otp);
        assertEquals("login_with_otp", StandIn.nextStarted(ForgotPasswordActivity.class).getStringExtra("for"));
        StandIn.click(login, R.id.tv_sign_up);
        StandIn.nextStarted(SignUpActivity.class);
    }

    @Test
    public void passwordRecoveryResetsThePasswordAtTheServer() {
        ForgotPasswordActivity forgot = launch(ForgotPasswordActivity.class, forgot("forgot_password"));
        assertEquals("Password Recovery", ((TextView) forgot.findViewById(R.id.tv_header)).getText().toString());
        // A nine-digit number is refused locally with a field error, before any request.
        type(forgot, R.id.et_mobile, "987654321");
        StandIn.click(forgot, R.id.tv_proceed);
        assertEquals("Invalid Mobile No", ((EditText) forgot.findViewById(R.id.et_mobile)).getError().toString());
        // A ten-digit number that the server does not know is refused by the server, shown in an
        // AlertDialog once the answer arrives.
        type(forgot, R.id.et_mobile, "9000000001");
        StandIn.click(forgot, R.id.tv_proceed);
        StandIn.waitFor("the server's refusal", () -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Mobile number is not registered",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        OTPActivity otp = otpScreen("forgot_password", "9876543210");
        assertEquals("+91-9876543210", ((TextView) otp.findViewById(R.id.tv_number)).getText().toString());
        // Only the registered mobile gets an SMS; the count of 1 shows the refused attempts sent
        // none.
        StandIn.waitFor("the SMS", () -> StandIn.server.getSentMessages().size() == 1);
        // The SMS goes to the mobile prefixed with 91 and starts with the code the OTP screen
        // holds in its otp field.
        assertTrue(StandIn.server.getSentMessages().get(0).startsWith("SMS to 919876543210: " + otp.otp + " is the OTP"));
        type(otp, R.id.otp, "0000");
        StandIn.click(otp, R.id.tv_proceed);
        // A wrong code only toasts; the same screen then accepts the right one and moves on to
        // creating a password.
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        type(otp, R.id.otp, otp.otp);
        StandIn.click(otp, R.id.tv_proceed);

        CreatePasswordActivity create = StandIn.launchNext(CreatePasswordActivity.class);
        // The checks run in order: an empty new password gets a field error, and mismatched
        // passwords get a toast.
        StandIn.click(create, R.id.tv_save);
        assertEquals("Invalid Password", ((EditText) create.findViewById(R.id.et_new_password)).getError().toString());
        type(create, R.id.et_new_password, "newpass1");
        type(create, R.id.et_confirm_password, "newpass2");
        StandIn.click(create, R.id.tv_save);
        assertEquals("Password not same", ShadowToast.getTextOfLatestToast());
        type(create, R.id.et_confirm_password, "newpass1");
        StandIn.click(create, R.id.tv_save);
        waitForToast("Password changed successfully");
        // A successful reset sends the user back to login, with the from extra set to
        // SplashActivity.
        assertEquals("SplashActivity", StandIn.nextStarted(LoginActivity.class).getStringExtra("from"));
    }

    @Test
    public void loginWithOtpReadsTheMobileAndAcceptsTheCode() {
        ForgotPasswordActivity forgot = launch(ForgotPasswordActivity.class, forgot("login_with_otp"));
        assertEquals("Login With OTP", ((TextView) forgot.findViewById(R.id.tv_header)).getText().toString());
        OTPActivity otp = otpScreen("login_with_otp", "9123456780");
        assertEquals("+91-9123456780", ((TextView) otp.findViewById(R.id.tv_number)).getText().toString());
        // The code is sent asynchronously; the test enters it only after the send has been
        // confirmed by toast.
        waitForToast("OTP send Successfully");
        type(otp, R.id.otp, otp.otp);
        StandIn.click(otp, R.id.tv_proceed);
        // The latest toast is still the send confirmation after proceeding with the right code.
        assertEquals("OTP send Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signUpChecksTheReferCodeAndOffersTheNewApp() {
        SignUpActivity signUp = launch(SignUpActivity.class, new Intent(app, SignUpActivity.class));
        EditText refer = signUp.findViewById(R.id.et_refer);
        // An empty refer code is refused locally; the error is cleared next so that the wait below
        // can only be met by the server's refusal.
        StandIn.click(signUp, R.id.tv_apply);
        assertEquals("Invalid Refer Code", refer.getError().toString());
        refer.setError(null);
        type(signUp, R.id.et_refer, "NOPE0000");
        StandIn.click(signUp, R.id.tv_apply);
        // The unknown code is refused only after a server round trip, so the error has to be
        // waited for.
        StandIn.waitFor("the refusal", () -> refer.getError() != null);
        assertEquals("Invalid Refer Code", refer.getError().toString());
        type(signUp, R.id.et_refer, "RAHU0001");
        StandIn.click(signUp, R.id.tv_apply);
        // An accepted code locks the field, and remove unlocks it, empties it and brings back
        // apply.
        StandIn.waitFor("the lock", () -> !refer.isEnabled());
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.tv_remove).getVisibility());
        StandIn.click(signUp, R.id.tv_remove);
        assertTrue(refer.isEnabled());
        assertEquals("", refer.getText().toString());
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.tv_apply).getVisibility());
        // On sign-up, proceed is expected to open the new-app dialog.
        assertNewAppDialog(signUp, R.id.tv_proceed);
    }

    /** The OTP screen as sign-up opens it, for the mobile, with the code 1234. */
    private OTPActivity signUpOtp(String mobile) {
        Intent intent = new Intent(app, OTPActivity.class).putExtra("for", "sign_up").putExtra("name", "Asha Rao")
                .putExtra("mobile", mobile).putExtra("password", "asha1234").putExtra("refer", "").putExtra("otp", "1234");
        return launch(OTPActivity.class, intent);
    }

    @Test
    public void otpSignUpRegistersAndResendMakesANewCode() {
        OTPActivity otp = signUpOtp("9000000002");
        // Resend replaces the code, so the one passed in the intent must stop working.
        StandIn.click(otp, R.id.tv_resend_otp);
        waitForToast("OTP send Successfully");
        assertEquals(1, StandIn.server.getSentMessages().size());
        String sms = StandIn.server.getSentMessages().get(0);
        // Cuts the new code out of the SMS: it starts after the recipient prefix and ends where "
        // is the OTP" begins.
        String code = sms.substring("SMS to 919000000002: ".length(), sms.indexOf(" is the OTP"));
        type(otp, R.id.otp, "1234");
        StandIn.click(otp, R.id.tv_proceed);
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        type(otp, R.id.otp, code);
        StandIn.click(otp, R.id.tv_proceed);
        Intent main = StandIn.nextStarted(MainActivity.class);
        // A successful registration opens home with the server's answer, whose statusCode is
        // expected to be 200.
        assertTrue(main.getStringExtra("data").contains("\"statusCode\":200"));
        SessionManager session = new SessionManager(app);
        assertTrue(session.isLogedIn());
        // The session is filled from the new account, user id 3, and the vehicle table stays empty
        // because a new user has no vehicles.
        assertEquals("3", session.getUserId());
        assertEquals("Asha Rao", session.getName());
        assertEquals("9000000002", session.getMobile());
        assertEquals(0, NotificationDB.getAppDatabase(app).vehicleDao().getAll().size());
    }

    @Test
    public void otpSignUpOfARegisteredMobileShowsTheRefusalAndDropsTheSpinner() {
        OTPActivity otp = signUpOtp("9876543210");
        type(otp, R.id.otp, "1234");
        StandIn.click(otp, R.id.tv_proceed);
        // The server refuses an already registered mobile; the progress dialog must be dismissed
        // and no session is created.
        waitForToast("Mobile number is already registered");
        assertFalse(otp.progress.isShowing());
        assertFalse(new SessionManager(app).isLogedIn());
    }

    @Test
    @Config(shadows = StandIn.UnreachableInstanceId.class, instrumentedPackages = "com.google.firebase.iid")
    public void otpSignUpWithoutAPushTokenSaysSoAndRegistersNothing() {
        OTPActivity otp = signUpOtp("9000000002");
        type(otp, R.id.otp, "1234");
        StandIn.click(otp, R.id.tv_proceed);
        // The failure is reported by a toast, and the progress dialog is dismissed.
        assertEquals("Something is wrong", ShadowToast.getTextOfLatestToast());
        assertFalse(otp.progress.isShowing());
        // The server's checkMobile answers 404 for this mobile, so no account was created.
        assertEquals("404", StandIn.api("users/checkMobile", "mobile=9000000002").optString("status"));
    }
}
