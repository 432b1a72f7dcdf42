/*
 * Drives the service-booking path under Robolectric against the server that StandIn runs. It
 * covers choosing a vehicle and service from home, the service list and detail screens, and the
 * cart rules they apply. It also covers checkout, with its slot, address, name and mobile checks,
 * and the thank-you screen. The cart is the Room table behind NotificationDB, read directly to see
 * what each tap stored. Checkout's time slots depend on the local hour, so localHour moves the JVM
 * default time zone, and tearDown puts it back. Placed orders are confirmed by querying the
 * server's booking API.
 */
package com.briretix.autocorp.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.briretix.autocorp.R;
import com.briretix.autocorp.StandIn;
import com.briretix.autocorp.fragment.CartFragment;
import com.briretix.autocorp.room.CartModel;
import com.briretix.autocorp.room.NotificationDB;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 9, 10, 12 and 13: book a service, service detail, checkout and thank you. */
@RunWith(RobolectricTestRunner.class)
public class ServiceBookingTest {
    /**
     * The Robolectric application, used for intents and to open the Room database.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The default zone before any test changes it; localHour replaces the default for the whole
     * JVM, so it has to be restored.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Opened afresh before each test; the cart and address tables read here are the ones the
     * screens write.
     */
    private NotificationDB db;

    /**
     * Every test starts from StandIn.start, so the cart checks begin from whatever state that
     * leaves.
     */
    @Before
    public void setUp() {
        StandIn.start();
        db = NotificationDB.getAppDatabase(app);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** The service list as the vehicle chooser opens it for user 1's car, at a category. */
    private ServiceListActivity serviceList(int position) {
        StandIn.signIn("1");
        Intent intent = new Intent(app, ServiceListActivity.class).putExtra("vehicle_name", "Zentra Mini  (Petrol)")
                .putExtra("registration_no", "DL01AB1234").putExtra("model_id", "101").putExtra("fuel_type_id", "1")
                .putExtra("vehicle_type_id", "1").putExtra("position", position);
        ServiceListActivity list = Robolectric.buildActivity(ServiceListActivity.class, intent).setup().get();
        StandIn.waitFor("the services", () -> !list.listService.isEmpty());
        return list;
    }

    /**
     * Taps a button inside one row of the service list; the row is obtained through StandIn.row.
     */
    private static void tap(RecyclerView services, int row, int button) {
        StandIn.tap(StandIn.row(services, row).findViewById(button));
    }

    /**
     * Reads the cart straight from Room, so assertions see what was stored rather than what the
     * screen shows.
     */
    private List<CartModel> cart() {
        return db.cartDao().getAll();
    }

    @Test
    public void bookServiceFromTheHomeGridToTheCartTab() {
        // Keeps the controller, not just the activity, so the test can later pause and resume
        // home.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, StandIn.homeIntent("1")).setup();
        StandIn.clickRow(main.get().findViewById(R.id.recycle_view_cars), 1);
        // Picking the car category opens a vehicle chooser dialog, and its first row starts the
        // service list.
        StandIn.clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.recycle_view_vehicle), 0);
        ServiceListActivity list = StandIn.launchNext(ServiceListActivity.class);
        StandIn.waitFor("the services", () -> !list.listService.isEmpty());
        assertEquals("Zentra Mini  (Petrol)", list.getSupportActionBar().getTitle().toString());
        assertEquals("Exterior Foam Wash", list.listService.get(0).getName());

        // Choosing category 3 replaces the list, so row 0 now holds a different service.
        StandIn.clickRow(list.findViewById(R.id.recycle_view_category), 3);
        assertEquals("Wheel Alignment", list.listService.get(0).getName());
        RecyclerView services = list.findViewById(R.id.recycle_view_service);
        tap(services, 0, R.id.img_add);
        assertEquals("41", cart().get(0).getService_id());
        // The cart bar sums the stored items, here one service at 295.
        assertEquals("1 item  |  \u20b9 295", ((TextView) list.findViewById(R.id.tv_cart_item)).getText().toString());
        assertEquals(View.VISIBLE, StandIn.row(services, 0).findViewById(R.id.img_remove).getVisibility());
        // Removing the only item empties the cart and hides the cart bar.
        tap(services, 0, R.id.img_remove);
        assertTrue(cart().isEmpty());
        assertEquals(View.GONE, list.findViewById(R.id.rl_cart).getVisibility());

        tap(services, 1, R.id.img_add);
        // Tapping the cart bar finishes the list, and the resume then lets home switch to the cart
        // tab.
        StandIn.click(list, R.id.rl_cart);
        assertTrue(list.isFinishing());
        main.pause().resume();
        StandIn.waitFor("the cart tab", () -> main.get().getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof CartFragment);
    }

    @Test
    public void serviceListKeepsOneVehicleAndOneRoutineServiceInTheCart() {
        ServiceListActivity list = serviceList(0);
        RecyclerView services = list.findViewById(R.id.recycle_view_service);
        tap(services, 0, R.id.img_add);
        // Adding row 1 after row 0 leaves one cart entry, service 12, and unselects row 0.
        tap(services, 1, R.id.img_add);
        assertEquals(1, cart().size());
        assertEquals("12", cart().get(0).getService_id());
        assertFalse(list.listService.get(0).isSelected());

        // Asking again for a service already in the cart adds nothing and toasts instead.
        list.requestToCart(list.listService.get(1));
        assertEquals("Service already added", ShadowToast.getTextOfLatestToast());

        Intent bike = new Intent(app, ServiceListActivity.class).putExtra("vehicle_name", "Tornex 125  (Petrol)")
                .putExtra("registration_no", "DL02XY0001").putExtra("model_id", "401").putExtra("fuel_type_id", "1")
                .putExtra("vehicle_type_id", "2").putExtra("position", 1);
        // A bike list for another vehicle is opened while the car's service is in the cart, which
        // triggers the replace prompt.
        ServiceListActivity bikes = Robolectric.buildActivity(ServiceListActivity.class, bike).setup().get();
        StandIn.waitFor("the bike services", () -> !bikes.listService.isEmpty());
        RecyclerView bikeServices = bikes.findViewById(R.id.recycle_view_service);
        tap(bikeServices, 0, R.id.img_add);
        AlertDialog replace = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) replace.findViewById(android.R.id.message)).getText().toString()
                .startsWith("Your cart contains services for Zentra Mini  (Petrol)."));
        // Declining keeps the car's service; accepting below swaps the whole cart for the bike's
        // service and registration.
        StandIn.tap(replace.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals("12", cart().get(0).getService_id());
        tap(bikeServices, 0, R.id.img_add);
        StandIn.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(1, cart().size());
        assertEquals("61", cart().get(0).getService_id());
        assertEquals("DL02XY0001", cart().get(0).getRegistration_no());
    }

    @Test
    public void serviceListOfAModelOfferedNoServicesStaysEmpty() {
        Intent intent = new Intent(app, ServiceListActivity.class).putExtra("vehicle_name", "Halvard Heritage  (Petrol)")
                .putExtra("registration_no", "DL05HH0001").putExtra("model_id", "303").putExtra("fuel_type_id", "1")
                .putExtra("vehicle_type_id", "1").putExtra("position", 0);
        ServiceListActivity list = Robolectric.buildActivity(ServiceListActivity.class, intent).setup().get();
        // Waits for the progress dialog to close rather than for services, because the list is
        // meant to stay empty for model 303.
        StandIn.waitFor("the answer", () -> !list.progress.isShowing());
        assertTrue(list.listService.isEmpty());
        assertEquals(0, list.recyclerViewCategory.getAdapter().getItemCount());
    }

    @Test
    public void serviceDetailAddsOnceAndOffersToReplaceAnotherModel() {
        ServiceListActivity list = serviceList(2);
        // Row 1 of category 2 opens its detail screen, whose item list is expected to match the
        // service model it was given.
        StandIn.clickRow(list.findViewById(R.id.recycle_view_service), 1);
        ServiceDetailActivity detail = StandIn.launchNext(ServiceDetailActivity.class);
        assertEquals("Full Body Polish", detail.getSupportActionBar().getTitle().toString());
        RecyclerView items = detail.findViewById(R.id.recycle_view_items);
        assertEquals(detail.serviceModel.getList().size(), items.getAdapter().getItemCount());
        assertEquals(detail.serviceModel.getList().get(0).getName(),
                ((TextView) StandIn.row(items, 0).findViewById(R.id.tv_service_item_name)).getText().toString());
        StandIn.click(detail, R.id.tv_add_to_cart);
        assertEquals("Service Added", ShadowToast.getTextOfLatestToast());
        // A second add from the detail screen is refused, so the cart keeps one entry.
        StandIn.click(detail, R.id.tv_add_to_cart);
        assertEquals("Service already added", ShadowToast.getTextOfLatestToast());
        assertEquals(1, cart().size());

        // Copies the intent but claims another model, so adding prompts to replace, and accepting
        // leaves one entry for model 102.
        Intent other = new Intent(detail.getIntent()).putExtra("from_model", "102").putExtra("from_vehicle_name", "Zentra Sedan LX  (Petrol)");
        ServiceDetailActivity sedan = Robolectric.buildActivity(ServiceDetailActivity.class, other).setup().get();
        StandIn.click(sedan, R.id.tv_add_to_cart);
        StandIn.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(1, cart().size());
        assertEquals("102", cart().get(0).getModel_id());
    }

    /** Makes the device's local time of day this hour, whatever the real one is. */
    private static void localHour(int hour) {
        int offset = hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", (offset + 36) % 24 - 12)));
    }

    /**
     * Two cart items priced 236 and 295, a sum of 531; with the wallet discount of 50 below that
     * gives the payable 481.
     */
    private static void fillCart() {
        StandIn.addToCart("21", "Exterior Foam Wash", "236", "45");
        StandIn.addToCart("41", "Wheel Alignment", "295", "40");
    }

    private CheckOutActivity checkout(boolean withAddress) {
        // Only the call's setup is wanted; the returned intent is not used.
        StandIn.homeIntent("1");
        if (!withAddress) {
            // Without any address, checkout must ask for one, which the validation test relies on.
            db.addressDao().deleteAll();
        }
        fillCart();
        Intent intent = new Intent(app, CheckOutActivity.class).putExtra("payable_amount", 481f).putExtra("wallet_discount", 50f);
        CheckOutActivity checkout = Robolectric.buildActivity(CheckOutActivity.class, intent).setup().get();
        // Waits for the server's time slots, since the slot checks depend on them.
        StandIn.waitFor("the time slots", () -> !checkout.listOrignalTime.isEmpty());
        return checkout;
    }

    /**
     * Returns null when the field has no error, so a missing error can be asserted too.
     */
    private static String error(CheckOutActivity checkout, int id) {
        CharSequence error = ((EditText) checkout.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void checkoutPlacesTheOrderAndThanksTheUser() {
        // At noon today's later slots remain; two are offered, and the first, 1 to 3 PM, is
        // selected.
        localHour(12);
        CheckOutActivity checkout = checkout(true);
        assertEquals("Zentra Mini  (Petrol)", ((TextView) checkout.findViewById(R.id.tv_vehicle_name)).getText().toString());
        assertEquals("Place Order \u20b9 481", ((TextView) checkout.findViewById(R.id.tv_place)).getText().toString());
        // With a stored address the pickup tag offers home pickup.
        assertEquals("PickUp from Home", ((TextView) checkout.findViewById(R.id.tv_delivery_tag)).getText().toString());
        assertEquals(2, checkout.listTime.size());
        assertEquals("01:00 PM - 03:00 PM", ((Spinner) checkout.findViewById(R.id.spinner_time)).getSelectedItem());
        ((CheckBox) checkout.findViewById(R.id.checkbox_pickup)).setChecked(true);
        ((EditText) checkout.findViewById(R.id.et_comment)).setText("Ring at the gate");
        StandIn.click(checkout, R.id.tv_place);
        StandIn.nextStarted(ThankYouActivity.class);
        // Placing the order opens the thank-you screen and empties the cart.
        assertTrue(cart().isEmpty());

        JSONArray bookings = StandIn.api("bookings/getBookings", "user_id=1").optJSONArray("data");
        // Reads the first booking listed for user 1, expected to be the one just placed, to check
        // what the server stored.
        JSONObject booking = StandIn.api("bookings/getBookingDetail", "booking_id=" + bookings.optJSONObject(0).optString("booking_id")).optJSONObject("data");
        assertEquals("DL01AB1234", booking.optString("vehicle_registration_no"));
        assertEquals("1", booking.optString("opt_for_pickup"));
        assertEquals("14 Lake View Road, Sector 9, New Delhi 110001", booking.optString("pickup_address"));
        assertEquals(2, booking.optJSONArray("service_booking_items").length());
        assertEquals("01:00 PM - 03:00 PM", booking.optString("pickup_timeslot"));
    }

    @Test
    public void checkoutChecksSlotAddressNameAndMobileInOrder() {
        // At 4 PM no slot is left today, so the spinner shows Not Available and placing is refused
        // on the slot first.
        localHour(16);
        CheckOutActivity checkout = checkout(false);
        assertEquals("Not Available", ((Spinner) checkout.findViewById(R.id.spinner_time)).getSelectedItem());
        assertEquals("Add PickUp Address", ((TextView) checkout.findViewById(R.id.tv_delivery_tag)).getText().toString());
        StandIn.click(checkout, R.id.tv_place);
        assertEquals("Select Pickup time Slot", ShadowToast.getTextOfLatestToast());

        StandIn.click(checkout, R.id.tv_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        // Choosing tomorrow offers four slots and marks the order as scheduled.
        StandIn.tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(4, checkout.listTime.size());
        assertEquals("1", checkout.is_schedule);

        ((CheckBox) checkout.findViewById(R.id.checkbox_pickup)).setChecked(true);
        // The checks run in order: pickup without an address, then a blank name, then a short
        // mobile, each stopping the order.
        StandIn.click(checkout, R.id.tv_place);
        assertEquals("Add Address for pickup", ShadowToast.getTextOfLatestToast());
        ((CheckBox) checkout.findViewById(R.id.checkbox_pickup)).setChecked(false);
        ((EditText) checkout.findViewById(R.id.et_name)).setText(" ");
        StandIn.click(checkout, R.id.tv_place);
        assertEquals("Invalid Nmae", error(checkout, R.id.et_name));
        ((EditText) checkout.findViewById(R.id.et_name)).setText("Rahul Verma");
        ((EditText) checkout.findViewById(R.id.tv_number)).setText("98765");
        StandIn.click(checkout, R.id.tv_place);
        assertEquals("Invalid Mobile", error(checkout, R.id.tv_number));
        ((EditText) checkout.findViewById(R.id.tv_number)).setText("9876543210");
        StandIn.click(checkout, R.id.tv_place);
        StandIn.nextStarted(ThankYouActivity.class);
        // The stored booking keeps the scheduled flag from the date change.
        assertTrue(StandIn.api("bookings/getBookings", "user_id=1").optJSONArray("data").optJSONObject(0).optBoolean("is_schedule"));
    }

    @Test
    public void thankYouLoadsHomeOnContinueAndOnBack() {
        ThankYouActivity thanks = Robolectric.buildActivity(ThankYouActivity.class).setup().get();
        StandIn.click(thanks, R.id.tv_continue_shopping);
        // Continue opens home with freshly loaded data, which must contain serviceVarient, and
        // finishes the thank-you screen.
        assertTrue(StandIn.nextStarted(MainActivity.class).getStringExtra("data").contains("\"serviceVarient\""));
        assertTrue(thanks.isFinishing());

        ThankYouActivity back = Robolectric.buildActivity(ThankYouActivity.class).setup().get();
        // Back takes the same route as continue: it starts home and finishes.
        back.onBackPressed();
        StandIn.nextStarted(MainActivity.class);
        assertTrue(back.isFinishing());
    }
}
