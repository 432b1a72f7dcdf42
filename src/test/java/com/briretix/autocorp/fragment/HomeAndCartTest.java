/*
 * Robolectric tests that drive MainActivity through its home tab and its cart tab, each starting
 * from StandIn.start() and the app's Room database. A test builds the activity from
 * StandIn.homeIntent for a user id, then taps rows, reads text views and checks the latest dialog,
 * toast or started intent. The cart tests put rows into the cart table with addToCart before
 * building the activity, open the tab through cartTab, and feed coupons in with applyCoupon as if
 * SelectPromoActivity had returned them. The expected totals follow from the prices, the coupon
 * and the user's wallet, traced in the comments below.
 */
package com.briretix.autocorp.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.briretix.autocorp.R;
import com.briretix.autocorp.StandIn;
import com.briretix.autocorp.activity.AddVehicleActivity;
import com.briretix.autocorp.activity.MainActivity;
import com.briretix.autocorp.activity.SelectPromoActivity;
import com.briretix.autocorp.activity.ServiceListActivity;
import com.briretix.autocorp.database.SessionManager;
import com.briretix.autocorp.model.PromoModel;
import com.briretix.autocorp.room.NotificationDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.briretix.autocorp.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8 and 11: the home tab and the cart tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndCartTest {
    /**
     * Application context shared by the database lookup and by SessionManager in the
     * refused-balance test.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private NotificationDB db;

    @Before
    public void setUp() {
        StandIn.start();
        // Kept only to check, through cartDao, which rows the cart screen removed from the cart
        // table.
        db = NotificationDB.getAppDatabase(app);
    }

    /**
     * Casts whatever fragment sits in main_container, so it is only valid while the home tab is
     * shown; any other fragment there gives a ClassCastException.
     */
    private static BookServiceFragment homeTab(MainActivity main) {
        return (BookServiceFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    @Test
    public void homeShowsTheServedDataAndOffers() {
        // User "2" is signed in, and the dialog that is showing right after setup must be
        // dismissed first so later getLatestDialog calls return the dialogs the taps open.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, StandIn.homeIntent("2")).setup().get();
        Dialog newApp = ShadowDialog.getLatestDialog();
        assertTrue(newApp.isShowing());
        newApp.dismiss();
        BookServiceFragment home = homeTab(main);
        // The counts come from the served home data: three slider entries, four car tiles, and
        // "Bike Repairs" as the third bike tile.
        assertEquals(3, home.listSlider.size());
        // Slider entries are absolute URLs under the images/ path of the base URL that
        // StandIn.server reports.
        assertTrue(home.listSlider.get(0).startsWith(StandIn.server.getBaseUrl() + "images/"));
        assertEquals(4, home.listCars.size());
        assertEquals("Bike Repairs", home.listBikes.get(2).getName());
        // A signed-in user sees the offers heading and list; the guest test checks that both are
        // GONE.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_offers_tag).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.recycle_view_offer).getVisibility());

        // Tapping the second offer (index 1) opens a bottom sheet filled from that offer.
        StandIn.clickRow(main.findViewById(R.id.recycle_view_offer), 1);
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertEquals("CORP500", ((TextView) sheet.findViewById(R.id.text_promo_code)).getText().toString());
        assertEquals("Flat Rs. 500 off", ((TextView) sheet.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Flat Rs. 500 off on services above Rs. 1000.", ((TextView) sheet.findViewById(R.id.tv_description)).getText().toString());
        // Only the start of the expiry text is checked, so anything the screen appends after the
        // date does not matter.
        assertTrue(((TextView) sheet.findViewById(R.id.tv_expiry_date)).getText().toString().startsWith("Offer valid till 30 Sep, 2031"));
        // The close icon must dismiss the sheet, not merely hide its content.
        sheet.findViewById(R.id.img_close).performClick();
        assertFalse(sheet.isShowing());
    }

    @Test
    public void guestHomeHidesTheOffersAndBackTwiceExits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, StandIn.homeIntent("0")).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.tv_offers_tag).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.recycle_view_offer).getVisibility());
        // The first back press only warns with a toast and leaves the activity running; the second
        // one finishes it.
        main.onBackPressed();
        assertEquals("Press back again to Exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void categoryTapWithoutAVehicleLeadsToAddingOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, StandIn.homeIntent("0")).setup().get();
        // The guest user "0" is expected to have no bike, so tapping the first bike tile asks to
        // add one instead of listing vehicles.
        StandIn.clickRow(main.findViewById(R.id.recycle_view_bikes), 0);
        android.support.v7.app.AlertDialog alert = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You don't have any Bike. Please add your Bike that you want to service.",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button starts AddVehicleActivity, tagged with "from" so that screen knows
        // it was opened from the booking fragment.
        assertEquals("BookServiceFragment", StandIn.nextStarted(AddVehicleActivity.class).getStringExtra("from"));
    }

    @Test
    public void categoryAndFrequentTilesOpenTheVehicleChooser() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, StandIn.homeIntent("2")).setup().get();
        // User "2" has a car, so tapping car tile 1 opens the vehicle chooser instead of the
        // add-vehicle prompt.
        StandIn.clickRow(main.findViewById(R.id.recycle_view_cars), 1);
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertEquals("Choose A Car", ((TextView) chooser.findViewById(R.id.tv_title)).getText().toString());
        StandIn.clickRow(chooser.findViewById(R.id.recycle_view_vehicle), 0);
        Intent list = StandIn.nextStarted(ServiceListActivity.class);
        // The extras describe the chosen vehicle; the two spaces before "(Diesel)" are part of the
        // expected name.
        assertEquals("Zentra Voyager  (Diesel)", list.getStringExtra("vehicle_name"));
        assertEquals("MH12CD5678", list.getStringExtra("registration_no"));
        assertEquals("103", list.getStringExtra("model_id"));
        assertEquals("2", list.getStringExtra("fuel_type_id"));
        assertEquals("1", list.getStringExtra("vehicle_type_id"));
        // For a category tile, "position" carries the tapped tile index, 1 here.
        assertEquals(1, list.getIntExtra("position", -1));

        // Frequent tile 5 is expected to be a bike service, so the chooser lists bikes.
        StandIn.clickRow(main.findViewById(R.id.recycle_view_frequently), 5);
        chooser = ShadowDialog.getLatestDialog();
        assertEquals("Choose A Bike", ((TextView) chooser.findViewById(R.id.tv_title)).getText().toString());
        StandIn.clickRow(chooser.findViewById(R.id.recycle_view_vehicle), 0);
        list = StandIn.nextStarted(ServiceListActivity.class);
        assertEquals("402", list.getStringExtra("model_id"));
        // From a frequent tile, "position" is 0 rather than the tapped index 5.
        assertEquals(0, list.getIntExtra("position", -1));
    }

    private static void addToCart(String serviceId, String name, String price) {
        // Every row this test file adds gets the same fourth argument, "60".
        StandIn.addToCart(serviceId, name, price, "60");
    }

    /** Opens the cart tab for the user and waits for the wallet balance of a signed-in one. */
    private ActivityController<MainActivity> cartTab(String user) {
        // Any user id other than "0" counts as signed in and makes cartTab also wait for the
        // wallet request.
        return cartTab(StandIn.homeIntent(user), !user.equals("0"));
    }

    private static ActivityController<MainActivity> cartTab(Intent home, boolean signedIn) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, home).setup();
        // Selecting the cart menu item swaps the fragment in main_container, so the cart views
        // exist only after the wait below.
        main.get().bottomNavigationViewEx.setSelectedItemId(R.id.menu_cart);
        StandIn.waitFor("the cart", () -> main.get().findViewById(R.id.tv_service_charge) != null);
        if (signedIn) {
            // The cast is safe here because the cart tab was just selected; totals, wallet text
            // and toasts are read only after its progress dialog has closed.
            StandIn.waitFor("the wallet balance", () -> !((CartFragment) main.get().getSupportFragmentManager()
                    .findFragmentById(R.id.main_container)).progress.isShowing());
        }
        return main;
    }

    /** Delivers a coupon to the cart as SelectPromoActivity returns it. */
    private static void applyCoupon(MainActivity main, PromoModel coupon) {
        // Precondition: the caller has just clicked cv_promo_apply, so the next started activity
        // must be SelectPromoActivity opened in "select" mode.
        Intent pick = StandIn.nextStarted(SelectPromoActivity.class);
        assertEquals("select", pick.getStringExtra("type"));
        // The coupon goes back under the "data" extra with RESULT_OK, the same way the picker
        // returns one.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", coupon));
        // Taking the coupon shows a dialog, and it is dismissed so the cart views can be read and
        // tapped.
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void cartTakesCouponAndWalletFromTheTotal() {
        // Prices count as whole rupees: 2999 + 767 = 3766, which is why the charge shows 3,766.00
        // and not 3,766.50.
        addToCart("12", "Comprehensive Service", "2999");
        addToCart("22", "Interior Dry Cleaning", "767.50");
        MainActivity main = cartTab("1").get();
        assertEquals("Cart Summery (Zentra Mini  (Petrol))", text(main, R.id.tv_title));
        assertEquals("₹ 3,766.00", text(main, R.id.tv_service_charge));
        // Wallet for user "1" is 250: less than a tenth of 3766 (376.60) and less than 1000, so it
        // is the balance.
        assertEquals("- ₹ 250.00", text(main, R.id.tv_wallet));
        // 3766 - 250 = 3516.
        assertEquals("₹ 3516", text(main, R.id.tv_total));

        StandIn.click(main, R.id.cv_promo_apply);
        applyCoupon(main, new PromoModel("1", "RAHUL20", "", "", "", "", "1", "20", "0"));
        assertEquals("RAHUL20 Applied", text(main, R.id.tv_promo_applied));
        // 20% of 3766 = 753.20.
        assertEquals("- ₹ 753.20", text(main, R.id.tv_promo_discount));
        // 3766 - 753.20 - 250 = 2762.80, and the total drops the fraction.
        assertEquals("₹ 2762", text(main, R.id.tv_total));

        // Removing row 1 (the dry cleaning) deletes it from the database as well as from the list.
        StandIn.row(main.findViewById(R.id.recycle_view), 1).findViewById(R.id.img_close).performClick();
        assertEquals(1, db.cartDao().getAll().size());
        assertEquals("₹ 2,999.00", text(main, R.id.tv_service_charge));
        // 20% of 2999 = 599.80; the wallet stays 250, under the tenth of 299.90, so the total is
        // 2999 - 599.80 - 250 = 2149.20, shown as 2149.
        assertEquals("- ₹ 599.80", text(main, R.id.tv_promo_discount));
        assertEquals("₹ 2149", text(main, R.id.tv_total));

        StandIn.click(main, R.id.img_coupon_cancel);
        assertEquals(View.GONE, main.findViewById(R.id.rl_promo).getVisibility());
        // With the coupon cancelled only the wallet applies: 2999 - 250 = 2749.
        assertEquals("₹ 2749", text(main, R.id.tv_total));
        StandIn.row(main.findViewById(R.id.recycle_view), 0).findViewById(R.id.img_close).performClick();
        // Removing the last row switches to the empty-cart image and hides the cart layout.
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_empty_list).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rl_cart).getVisibility());
    }

    @Test
    public void walletDiscountIsTheLeastOfBalanceTenthAndThousand() {
        addToCart("12", "Comprehensive Service", "2999");
        MainActivity guest = cartTab("0").get();
        assertEquals(View.GONE, guest.findViewById(R.id.rl_wallet).getVisibility());
        // A guest gets no wallet row, so the total is the plain 2999.
        assertEquals("₹ 2999", text(guest, R.id.tv_total));

        MainActivity tenth = cartTab("2").get();
        // Cart rows outlive each activity, so this new activity for user "2" sees the same 2999
        // and takes a tenth of it, 299.90.
        assertEquals("- ₹ 299.90", text(tenth, R.id.tv_wallet));

        addToCart("31", "Bumper Paint", "12000");
        MainActivity capped = cartTab("2").get();
        // 2999 + 12000 = 14999; a tenth would be 1499.90, so the thousand cap applies, and 14999 -
        // 1000 = 13999.
        assertEquals("- ₹ 1,000.00", text(capped, R.id.tv_wallet));
        assertEquals("₹ 13999", text(capped, R.id.tv_total));
    }

    @Test
    public void cartShowsItsTotalsWhenTheBalanceIsRefusedOrUnreachable() {
        addToCart("12", "Comprehensive Service", "2999");
        Intent home = StandIn.homeIntent("1");
        // The intent is built for user "1", but the session is then overwritten with user "99",
        // whose balance request the server refuses.
        new SessionManager(app).createLoginSession("99", "Former User", "9000000099", "", "FORM0099", "0", "0");
        MainActivity refused = cartTab(home, true).get();
        assertEquals("User not found", ShadowToast.getTextOfLatestToast());
        // A refused balance only shows a toast, and the total stays 2999 with no wallet taken.
        assertEquals("₹ 2999", text(refused, R.id.tv_total));

        StandIn.signIn("1");
        StandIn.stop();
        // With user "1" signed in again and StandIn stopped, the balance request fails and a
        // different toast appears, but the total is still 2999.
        MainActivity unreachable = cartTab(home, true).get();
        assertEquals("Unable to fetch detail", ShadowToast.getTextOfLatestToast());
        assertEquals("₹ 2999", text(unreachable, R.id.tv_total));
        StandIn.restart();
    }

    @Test
    public void couponsAreCappedAtHalfForFixedAndAtAThousand() {
        addToCart("41", "Wheel Alignment", "400");
        MainActivity main = cartTab("0").get();
        StandIn.click(main, R.id.cv_promo_apply);
        applyCoupon(main, new PromoModel("2", "FLAT300", "", "", "", "", "2", "0", "300"));
        // A fixed 300 off a 400 cart is capped at half of 400, so 200 is taken, and the guest pays
        // 400 - 200 = 200.
        assertEquals("- ₹ 200.00", text(main, R.id.tv_promo_discount));
        assertEquals("₹ 200", text(main, R.id.tv_total));

        addToCart("31", "Bumper Paint", "9600");
        main = cartTab("0").get();
        StandIn.click(main, R.id.cv_promo_apply);
        applyCoupon(main, new PromoModel("3", "BIG", "", "", "", "", "2", "0", "2500"));
        // The cart is now 400 + 9600 = 10000; half would allow 2500, but the thousand cap brings
        // it to 1000.
        assertEquals("- ₹ 1,000.00", text(main, R.id.tv_promo_discount));
        StandIn.click(main, R.id.img_coupon_cancel);
        StandIn.click(main, R.id.cv_promo_apply);
        applyCoupon(main, new PromoModel("1", "RAHUL20", "", "", "", "", "1", "20", "0"));
        // 20% of 10000 is 2000, again capped to 1000, so the total is 10000 - 1000 = 9000.
        assertEquals("- ₹ 1,000.00", text(main, R.id.tv_promo_discount));
        assertEquals("₹ 9000", text(main, R.id.tv_total));
    }

    @Test
    public void checkoutShowsTheNewAppDialog() {
        addToCart("12", "Comprehensive Service", "2999");
        MainActivity main = cartTab("0").get();
        StandIn.click(main, R.id.tv_checkout);
        // Checkout opens a dialog whose proceed button leaves the app.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_proceed).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The started intent is a VIEW of a Play Store details page.
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details?id="));
    }
}
