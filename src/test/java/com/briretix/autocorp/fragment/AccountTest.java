/*
 * Robolectric tests cover the account tab of MainActivity and the screens it opens. accountTab
 * builds the home screen for a user id, selects the account menu item and waits for the tab's
 * views, which are not present right after selection. The tests compare which entries a guest
 * ("0") and signed-in users ("1", "2") see, and check that each entry starts its screen with the
 * expected extras. They also follow profile edits into SessionManager, logout through its confirm
 * dialog to the cleared Room tables, and the intents from refer and help.
 */
package com.briretix.autocorp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.briretix.autocorp.R;
import com.briretix.autocorp.StandIn;
import com.briretix.autocorp.activity.HelpActivity;
import com.briretix.autocorp.activity.LoginActivity;
import com.briretix.autocorp.activity.MainActivity;
import com.briretix.autocorp.activity.MyAddressActivity;
import com.briretix.autocorp.activity.MyOffersActivity;
import com.briretix.autocorp.activity.MyOrdersActivity;
import com.briretix.autocorp.activity.MyProfileActivity;
import com.briretix.autocorp.activity.MyVehicleActivity;
import com.briretix.autocorp.activity.MyWalletsActivity;
import com.briretix.autocorp.activity.ReferActivity;
import com.briretix.autocorp.activity.SelectAddressActivity;
import com.briretix.autocorp.activity.SelectPromoActivity;
import com.briretix.autocorp.database.SessionManager;
import com.briretix.autocorp.room.CartModel;
import com.briretix.autocorp.room.NotificationDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.briretix.autocorp.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 17, 21-24 and 27: the account tab, refer, help, edit profile, logout, placeholder screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StandIn.start();
    }

    private static ActivityController<MainActivity> accountTab(String user) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, StandIn.homeIntent(user)).setup();
        // Selects the tab through the activity's bottomNavigationViewEx field, as a user tap
        // would.
        main.get().bottomNavigationViewEx.setSelectedItemId(R.id.menu_account);
        // The tab's views appear only after selection is processed, so this waits until the logout
        // entry exists.
        StandIn.waitFor("the account tab", () -> main.get().findViewById(R.id.tv_logout) != null);
        return main;
    }

    private static int shown(Activity activity, int id) {
        // Returns one of View.VISIBLE, INVISIBLE or GONE.
        return activity.findViewById(id).getVisibility();
    }

    /** Taps an entry and checks the screen it opens and the title it gives. */
    private static void opens(Activity tab, int entry, Class<? extends Activity> screen, String title) {
        StandIn.click(tab, entry);
        // The opened screen must read its title from the "title" extra; a screen given none yields
        // null.
        assertEquals(title, StandIn.nextStarted(screen).getStringExtra("title"));
    }

    @Test
    public void guestSeesLoginVehiclesAndHelpOnly() {
        MainActivity main = accountTab("0").get();
        for (int hidden : new int[]{R.id.tv_edit, R.id.tv_name, R.id.tv_number, R.id.tv_orders, R.id.wallet,
                R.id.tv_address, R.id.tv_offers, R.id.tv_refer, R.id.tv_logout}) {
            assertEquals(View.GONE, shown(main, hidden));
        }
        // The corporate badge is INVISIBLE rather than GONE, so it keeps its space in the layout.
        assertEquals(View.INVISIBLE, shown(main, R.id.img_corporate));
        assertEquals(View.VISIBLE, shown(main, R.id.tv_vehicle));
        assertEquals(View.VISIBLE, shown(main, R.id.tv_help));
        StandIn.click(main, R.id.tv_login);
        // Login opened from the tab is told it came from "AccountFragment".
        assertEquals("AccountFragment", StandIn.nextStarted(LoginActivity.class).getStringExtra("from"));
    }

    @Test
    public void userSeesEveryEntryAndEachOpensItsScreen() {
        MainActivity main = accountTab("1").get();
        assertEquals("Rahul Verma", text(main, R.id.tv_name));
        assertEquals("+91-9876543210", text(main, R.id.tv_number));
        assertEquals(View.INVISIBLE, shown(main, R.id.img_corporate));
        assertEquals(View.GONE, shown(main, R.id.tv_login));
        opens(main, R.id.tv_orders, MyOrdersActivity.class, "My Bookings");
        opens(main, R.id.wallet, MyWalletsActivity.class, "My Wallet");
        opens(main, R.id.tv_vehicle, MyVehicleActivity.class, "My Vehicles");
        opens(main, R.id.tv_address, SelectAddressActivity.class, null);
        opens(main, R.id.tv_refer, ReferActivity.class, "Refer & Earn");
        opens(main, R.id.tv_help, HelpActivity.class, "Help");
        StandIn.click(main, R.id.tv_offers);
        // Offers are opened with a "type" extra of "view" instead of a title.
        assertEquals("view", StandIn.nextStarted(SelectPromoActivity.class).getStringExtra("type"));

        // Only user "2" has the corporate badge shown.
        assertEquals(View.VISIBLE, shown(accountTab("2").get(), R.id.img_corporate));
    }

    @Test
    public void editProfileSavesAtTheServerAndTheTabShowsTheName() {
        ActivityController<MainActivity> main = accountTab("1");
        StandIn.click(main.get(), R.id.tv_edit);
        Intent edit = StandIn.nextStarted(MyProfileActivity.class);
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class, edit).setup().get();
        assertEquals("Edit Profile", profile.getSupportActionBar().getTitle().toString());
        assertEquals("rahul.verma@example.com", text(profile, R.id.et_email));
        ((EditText) profile.findViewById(R.id.et_name)).setText(" ");
        StandIn.click(profile, R.id.tv_save);
        assertEquals("Invalid Name", ((EditText) profile.findViewById(R.id.et_name)).getError().toString());
        ((EditText) profile.findViewById(R.id.et_name)).setText("Rahul K. Verma");
        ((EditText) profile.findViewById(R.id.et_email)).setText("rahul@example.com");
        StandIn.click(profile, R.id.tv_save);
        // Saving goes to the server first, and the screen finishes only when the reply arrives, so
        // the test waits on isFinishing.
        StandIn.waitFor("the save", profile::isFinishing);
        assertEquals("Profile updated successfully", ShadowToast.getTextOfLatestToast());
        SessionManager session = new SessionManager(profile);
        assertEquals("Rahul K. Verma", session.getName());
        assertEquals("rahul@example.com", session.getEmail());
        // Pausing and resuming makes the tab read the session again, which is how the new name
        // reaches it.
        main.pause().resume();
        assertEquals("Rahul K. Verma", text(main.get(), R.id.tv_name));
    }

    @Test
    public void logoutAsksThenClearsTheStoreAndTheSession() {
        MainActivity main = accountTab("2").get();
        NotificationDB db = NotificationDB.getAppDatabase(app);
        // One cart row is inserted so that logout's clearing of the cart table can be seen.
        CartModel row = new CartModel();
        row.setService_id("11");
        db.cartDao().insert(row);
        StandIn.click(main, R.id.tv_logout);
        // Cancelling the logout keeps the session and user 2's two vehicles.
        StandIn.tap(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(new SessionManager(app).isLogedIn());
        assertEquals(2, db.vehicleDao().getAll().size());

        StandIn.click(main, R.id.tv_logout);
        StandIn.tap(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // Confirming starts login with "SplashActivity" as the caller, finishes the home screen,
        // resets the user id to "0" and empties the vehicle, cart and address tables.
        assertEquals("SplashActivity", StandIn.nextStarted(LoginActivity.class).getStringExtra("from"));
        assertTrue(main.isFinishing());
        assertFalse(new SessionManager(app).isLogedIn());
        assertEquals("0", new SessionManager(app).getUserId());
        assertTrue(db.vehicleDao().getAll().isEmpty());
        assertTrue(db.cartDao().getAll().isEmpty());
        assertTrue(db.addressDao().getAll().isEmpty());
    }

    @Test
    @Config(shadows = StandIn.UnreachableInstanceId.class, instrumentedPackages = "com.google.firebase.iid")
    public void logoutClearsTheStoreEvenWhenTheInstanceIdCannotBeDropped() {
        MainActivity main = accountTab("2").get();
        StandIn.click(main, R.id.tv_logout);
        StandIn.tap(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        StandIn.nextStarted(LoginActivity.class);
        NotificationDB db = NotificationDB.getAppDatabase(app);
        assertTrue(db.vehicleDao().getAll().isEmpty());
        assertTrue(db.addressDao().getAll().isEmpty());
    }

    @Test
    public void referSharesTheCodeAndHelpOpensLinksAndTheDialer() {
        // Signs in first so the share text carries user 1's referral code.
        StandIn.signIn("1");
        ReferActivity refer = Robolectric.buildActivity(ReferActivity.class,
                new Intent(app, ReferActivity.class).putExtra("title", "Refer & Earn")).setup().get();
        StandIn.click(refer, R.id.tv_refer);
        Intent share = StandIn.nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("referral code - RAHU0001 "));

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, new Intent(app, HelpActivity.class).putExtra("title", "Help")).setup().get();
        assertEquals("Help", help.getSupportActionBar().getTitle().toString());
        StandIn.click(help, R.id.tv_faq);
        assertEquals(Intent.ACTION_VIEW, StandIn.nextStarted().getAction());
        StandIn.click(help, R.id.tv_privacy);
        assertEquals(Intent.ACTION_VIEW, StandIn.nextStarted().getAction());
        StandIn.click(help, R.id.img_call);
        Intent dial = StandIn.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The call icon opens the dialer with a tel: URI rather than calling directly.
        assertEquals("tel:18000000000", dial.getDataString());
    }

    private static String heading(Activity screen) {
        // Assumes the screen's root layout is a ViewGroup whose first child is a TextView; any
        // other layout fails with a ClassCastException.
        android.view.ViewGroup layout = (android.view.ViewGroup) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) layout.getChildAt(0)).getText().toString();
    }

    @Test
    public void placeholderScreensShowTheirLayouts() {
        // These screens are built with no intent extras and only show their layouts.
        assertEquals("My Addresses", heading(Robolectric.buildActivity(MyAddressActivity.class).setup().get()));
        assertEquals("My Offers", heading(Robolectric.buildActivity(MyOffersActivity.class).setup().get()));
    }
}
