package com.briretix.autocorp.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.briretix.autocorp.R;
import com.briretix.autocorp.StandIn;
import com.briretix.autocorp.database.SessionManager;
import com.briretix.autocorp.model.PromoModel;
import com.briretix.autocorp.room.AddressModel;
import com.briretix.autocorp.room.NotificationDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.briretix.autocorp.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 18-20: addresses, wallet and offers. */
@RunWith(RobolectricTestRunner.class)
public class AddressWalletOffersTest {
    /**
     * JUnit builds a new instance for each test, so this reads the current test's application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assigned only after StandIn.start has destroyed the previous database instance, so it refers
     * to this test's fresh store.
     */
    private NotificationDB db;

    @Before
    public void setUp() {
        StandIn.start();
        db = NotificationDB.getAppDatabase(app);
    }

    /**
     * OFF makes adding an address ask for the location settings, while HIGH_ACCURACY lets the map
     * screen open.
     */
    private void locationMode(int mode) {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, mode);
    }

    @Test
    public void addressesAreListedDeletedAtTheServerAndAddedFromTheMap() {
        // The returned intent is discarded. The splash launch stores user 2's session, and the
        // address list asserted next relies on the state that launch leaves behind.
        StandIn.homeIntent("2");
        ActivityController<SelectAddressActivity> controller = Robolectric.buildActivity(SelectAddressActivity.class).setup();
        SelectAddressActivity addresses = controller.get();
        RecyclerView list = addresses.findViewById(R.id.rv_address);
        // row lays the list out first when needed, so the first row is readable without a real
        // screen.
        assertEquals("Office", ((TextView) StandIn.row(list, 0).findViewById(R.id.tv_title)).getText().toString());
        StandIn.row(list, 0).findViewById(R.id.delete).performClick();
        // Only the alert's positive button sends the delete. The wait covers the round trip. The
        // empty view and the server's zero user_addresses then show that the delete did not stay
        // local.
        StandIn.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        StandIn.waitFor("the delete", () -> db.addressDao().getAll().isEmpty());
        assertEquals(View.VISIBLE, addresses.findViewById(R.id.img_empty_list).getVisibility());
        assertEquals(0, StandIn.api("users/home", "user_id=2").optJSONObject("data").optJSONArray("user_addresses").length());

        locationMode(Settings.Secure.LOCATION_MODE_OFF);
        StandIn.click(addresses, R.id.cv_add_address);
        // With location off, the add button shows a support AlertDialog instead of opening the
        // map, and its positive button starts the system location settings.
        android.support.v7.app.AlertDialog alert = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        StandIn.tap(alert.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, StandIn.nextStarted().getAction());

        locationMode(Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        // Both permissions and a last known GPS fix are planted, so the map can centre on 19.076,
        // 72.8777. These must come back as exactly these strings.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(19.076);
        here.setLongitude(72.8777);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        StandIn.click(addresses, R.id.cv_add_address);
        AddAddressActivity add = StandIn.launchNext(AddAddressActivity.class);
        // latitude stays null until the activity has a location, so this wait guards the string
        // checks below.
        StandIn.waitFor("the map's centre", () -> add.latitude != null);
        assertEquals("19.076", add.latitude);
        assertEquals("72.8777", add.longitude);
        // The tick validates the address first, then the tag, and each attempt shows only the
        // first failing field's error. The fields are therefore filled one at a time between taps.
        shadowOf(add).clickMenuItem(R.id.menu_item_tick);
        assertEquals("Invalid Address", ((EditText) add.findViewById(R.id.et_address)).getError().toString());
        ((EditText) add.findViewById(R.id.et_address)).setText("7 Marine Drive, Mumbai");
        shadowOf(add).clickMenuItem(R.id.menu_item_tick);
        assertEquals("Set a Tag", ((EditText) add.findViewById(R.id.et_title)).getError().toString());
        ((EditText) add.findViewById(R.id.et_title)).setText("Home");
        shadowOf(add).clickMenuItem(R.id.menu_item_tick);
        StandIn.waitFor("the stored address", () -> db.addressDao().getAll().size() == 1);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        AddressModel stored = db.addressDao().getAll().get(0);
        assertEquals("3", stored.getServer_id());
        assertEquals("19.076", stored.getLatitude());

        // Pausing and resuming is what brings the new Home address into the already open list.
        controller.pause().resume();
        assertEquals("Home", ((TextView) StandIn.row(addresses.findViewById(R.id.rv_address), 0).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void addAddressWithoutPermissionKeepsTheMapUnloadedAndRefusesTheSubmit() {
        StandIn.signIn("1");
        // No permissions are granted here, so the activity ends with its rejection toast, and the
        // wait holds until that toast appears.
        AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
        StandIn.waitFor("the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("If you reject permission"));
        ((EditText) add.findViewById(R.id.et_address)).setText("7 Marine Drive, Mumbai");
        ((EditText) add.findViewById(R.id.et_title)).setText("Home");
        // Both fields are valid but no map was loaded, so the submit is refused with Map Error and
        // the progress dialog is not left showing.
        shadowOf(add).clickMenuItem(R.id.menu_item_tick);
        assertEquals("Map Error", ShadowToast.getTextOfLatestToast());
        assertFalse(add.progress.isShowing());
    }

    private MyWalletsActivity wallet() {
        Intent intent = new Intent(app, MyWalletsActivity.class).putExtra("title", "My Wallet");
        MyWalletsActivity wallet = Robolectric.buildActivity(MyWalletsActivity.class, intent).setup().get();
        // rl_my_wallet becomes visible only once the wallet answer is shown, so callers can read
        // the balance and list at once.
        StandIn.waitFor("the wallet", () -> wallet.findViewById(R.id.rl_my_wallet).getVisibility() == View.VISIBLE);
        return wallet;
    }

    private static void filter(MyWalletsActivity wallet, int button) {
        StandIn.click(wallet, R.id.tv_filter);
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        StandIn.tap(sheet.findViewById(button));
        // Each filter choice must close the sheet itself, and this fails if a button leaves it
        // open.
        assertFalse(sheet.isShowing());
    }

    @Test
    public void walletListsAndFiltersTransactionsAndACorporateUserWithdraws() {
        StandIn.signIn("2");
        MyWalletsActivity wallet = wallet();
        assertEquals("My Wallet", wallet.getSupportActionBar().getTitle().toString());
        // User 2's seed gives a balance of 5350, shown with one decimal place, and four
        // transactions, two of them debits.
        assertEquals("₹ 5350.0", text(wallet, R.id.tv_balance));
        assertEquals(4, wallet.listFilter.size());
        filter(wallet, R.id.rb_debit);
        assertEquals("Debit", text(wallet, R.id.tv_transactions));
        assertEquals(2, wallet.listFilter.size());
        assertTrue(wallet.listFilter.get(0).getTransaction_type().equalsIgnoreCase("debit"));
        filter(wallet, R.id.rb_all);
        assertEquals(4, wallet.listFilter.size());

        StandIn.click(wallet, R.id.tv_add_money);
        // For this user tv_add_money opens a withdraw dialog. It shows the balance without
        // decimals and keeps its button disabled until an amount is typed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView withdraw = dialog.findViewById(R.id.btn_addmoney);
        EditText amount = dialog.findViewById(R.id.et_amount);
        assertEquals("₹ 5350", ((TextView) dialog.findViewById(R.id.dialog_wallet_balance)).getText().toString());
        assertFalse(withdraw.isEnabled());
        amount.setText("50");
        assertTrue(withdraw.isEnabled());
        StandIn.tap(withdraw);
        // 50 fails the 100 minimum, then the 10000 shortcut exceeds 5350, then the 1000 shortcut
        // passes and closes the dialog. Once the server answers, 5350 - 1000 = 4350 and a fifth
        // transaction shows.
        assertEquals("Minimum 100 Rs.", amount.getError().toString());
        StandIn.tap(dialog.findViewById(R.id.tv_amount_10000));
        StandIn.tap(withdraw);
        assertEquals("Insufficient balance", amount.getError().toString());
        StandIn.tap(dialog.findViewById(R.id.tv_amount_1000));
        StandIn.tap(withdraw);
        assertFalse(dialog.isShowing());
        StandIn.waitFor("the new balance", () -> text(wallet, R.id.tv_balance).equals("₹ 4350.0"));
        assertEquals(5, wallet.listFilter.size());
    }

    @Test
    public void walletOfANewPlainUserHasNoWithdrawAndShowsTheEmptyView() {
        StandIn.api("users/register", "mobile=9000000003&password=pass1234&name=Neha");
        new SessionManager(app).createLoginSession("3", "Neha", "9000000003", "", "NEHA0003", "0", "0");
        MyWalletsActivity wallet = wallet();
        // Unlike user 2, this session gets no withdraw button, a zero balance and the empty-list
        // view.
        assertEquals(View.GONE, wallet.findViewById(R.id.tv_add_money).getVisibility());
        assertEquals("₹ 0.0", text(wallet, R.id.tv_balance));
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.rl_list_empty).getVisibility());
    }

    private SelectPromoActivity offers(String type) {
        StandIn.signIn("1");
        // type picks the mode: view hides Apply, while select shows it and returns the chosen
        // offer. The wait expects user 1's two seeded offers.
        Intent intent = new Intent(app, SelectPromoActivity.class).putExtra("title", "Offers").putExtra("type", type);
        SelectPromoActivity offers = Robolectric.buildActivity(SelectPromoActivity.class, intent).setup().get();
        StandIn.waitFor("the offers", () -> offers.list.size() == 2);
        return offers;
    }

    @Test
    public void offersToViewShowDetailsWithoutApply() {
        SelectPromoActivity offers = offers("view");
        RecyclerView list = offers.findViewById(R.id.recycle_view);
        View first = StandIn.row(list, 0);
        assertEquals(View.GONE, first.findViewById(R.id.tv_apply).getVisibility());
        assertEquals("RAHUL20", ((TextView) first.findViewById(R.id.text_promo_code)).getText().toString());
        // The expiry goes through the dd MMM, yyyy hh:mm a pattern in the default time zone.
        assertEquals("Offer valid till 31 Mar, 2031 11:59 AM", ((TextView) first.findViewById(R.id.tv_expiry_date)).getText().toString());
        // tv_detail opens a bottom sheet for that row's offer, with its code and full description.
        StandIn.tap(StandIn.row(list, 1).findViewById(R.id.tv_detail));
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertEquals("FLAT300", ((TextView) sheet.findViewById(R.id.text_promo_code)).getText().toString());
        assertEquals("Flat Rs. 300 off on orders above Rs. 600.", ((TextView) sheet.findViewById(R.id.tv_description)).getText().toString());
    }

    @Test
    public void offersToSelectReturnTheCoupon() {
        SelectPromoActivity offers = offers("select");
        View second = StandIn.row(offers.findViewById(R.id.recycle_view), 1);
        assertEquals(View.VISIBLE, second.findViewById(R.id.tv_apply).getVisibility());
        StandIn.tap(second.findViewById(R.id.tv_apply));
        // Apply sets RESULT_OK with the offer as the data extra and finishes the screen. The code,
        // type and amount must survive the parcel round trip.
        assertEquals(Activity.RESULT_OK, shadowOf(offers).getResultCode());
        PromoModel coupon = shadowOf(offers).getResultIntent().getParcelableExtra("data");
        assertEquals("FLAT300", coupon.getCode());
        assertEquals("2", coupon.getDiscount_type());
        assertEquals("300", coupon.getDiscount_amount());
        assertTrue(offers.isFinishing());
    }
}
