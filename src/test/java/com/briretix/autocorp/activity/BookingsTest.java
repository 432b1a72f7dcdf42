/*
 * Drives a signed-in user's bookings list and booking detail screens under Robolectric against the
 * server that StandIn runs. Each test checks both what the screens show and what the server holds
 * afterwards. Every test builds a screen and waits through StandIn.waitFor until the asynchronous
 * load has reached the views. It then taps through dialogs and reads back toasts, texts and
 * visibilities. The atServer helper reads server state straight from the API, so those checks do
 * not rest on the screen's own copy of the booking. The booking ids used are expected to exist for
 * user 2 in fixed states.
 */
package com.briretix.autocorp.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.briretix.autocorp.R;
import com.briretix.autocorp.StandIn;
import com.briretix.autocorp.utils.OTPDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.briretix.autocorp.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 25 and 26: the bookings list and the booking detail. */
@RunWith(RobolectricTestRunner.class)
public class BookingsTest {

    /**
     * Runs before every test, so each one starts from StandIn.start with a fresh session for user
     * 2, whose bookings all the tests read.
     */
    @Before
    public void setUp() {
        StandIn.start();
        StandIn.signIn("2");
    }

    /**
     * Reads a row's TextView as a plain string; the cast fails if the id names any other kind of
     * view.
     */
    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Opens the detail screen for one booking id and returns only after rl_base turns visible, the
     * point the tests take as the booking having been drawn; reading views earlier would see the
     * unfilled layout.
     */
    private static OrderDetailActivity detail(String bookingId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("booking_id", bookingId);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        StandIn.waitFor("booking " + bookingId, () -> detail.findViewById(R.id.rl_base).getVisibility() == View.VISIBLE);
        return detail;
    }

    /**
     * Asks the API directly for the booking and returns its data object, or null if the answer has
     * none, so assertions see what the server stored rather than the screen.
     */
    private static JSONObject atServer(String bookingId) {
        return StandIn.api("bookings/getBookingDetail", "booking_id=" + bookingId).optJSONObject("data");
    }

    @Test
    public void bookingsListEachStatusAndOpenTheTappedOne() {
        // The title extra is passed in so the test can check that the action bar shows it.
        MyOrdersActivity orders = Robolectric.buildActivity(MyOrdersActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyOrdersActivity.class).putExtra("title", "My Bookings")).setup().get();
        // The list fills asynchronously; nine entries is the full count expected for user 2, and
        // the loop below runs only after all have arrived.
        StandIn.waitFor("the bookings", () -> orders.list.size() == 9);
        assertEquals("My Bookings", orders.getSupportActionBar().getTitle().toString());
        RecyclerView list = orders.findViewById(R.id.recycle_view);
        // Rows are matched to bookings by id rather than by position, so the checks hold whatever
        // order the server returns.
        for (int i = 0; i < orders.list.size(); i++) {
            View row = StandIn.row(list, i);
            switch (orders.list.get(i).getBooking_id()) {
                case "101":
                    assertEquals("Schedule Booking", rowText(row, R.id.tv_name));
                    // For booking 101 the number line is built from booking_no, while for 108 it
                    // is built from order_no, so the two cases check different fields.
                    assertEquals("#" + orders.list.get(i).getBooking_no(), rowText(row, R.id.tv_order_id));
                    assertEquals("Pending", rowText(row, R.id.tv_status));
                    assertTrue(rowText(row, R.id.tv_pickup).startsWith("Reach At - "));
                    break;
                case "108":
                    assertEquals("#" + orders.list.get(i).getOrder_no(), rowText(row, R.id.tv_order_id));
                    assertEquals("Out for Dropoff", rowText(row, R.id.tv_status));
                    assertTrue(rowText(row, R.id.tv_drop).startsWith("Drop - "));
                    break;
                case "109":
                    assertEquals("Cancelled", rowText(row, R.id.tv_status));
                    assertEquals(View.VISIBLE, row.findViewById(R.id.img_cancelled).getVisibility());
                    break;
                // Any other booking id is listed but not checked row by row.
                default:
            }
        }
        // Tapping row 3 must start the detail screen with the id of list entry 3, which ties the
        // tap to the data behind that row.
        StandIn.clickRow(list, 3);
        assertEquals(orders.list.get(3).getBooking_id(), StandIn.nextStarted(OrderDetailActivity.class).getStringExtra("booking_id"));
    }

    @Test
    public void detailShowsEachStateOfTheBooking() {
        // Each booking id opened here stands in a different state, and the assertions check the
        // controls that state shows or hides.
        OrderDetailActivity pending = detail("101");
        assertEquals("Schedule Booking", text(pending, R.id.tv_name));
        assertTrue(text(pending, R.id.tv_order_no).startsWith("Booking No - "));
        assertEquals("Pending", text(pending, R.id.tv_status));
        assertEquals("Cash", text(pending, R.id.tv_payment_mode));
        // A pending booking offers both cancelling and adding services; the in-progress one below
        // hides cancel and pay now.
        assertEquals(View.VISIBLE, pending.findViewById(R.id.tv_cancel).getVisibility());
        assertEquals(View.VISIBLE, pending.findViewById(R.id.new_service_view).getVisibility());

        OrderDetailActivity cash = detail("103");
        assertEquals("In Progress", text(cash, R.id.tv_status));
        assertEquals(View.GONE, cash.findViewById(R.id.tv_pay_now).getVisibility());
        assertEquals(View.GONE, cash.findViewById(R.id.tv_cancel).getVisibility());
        // The service list of booking 103 is expected to hold two rows, read through the adapter
        // count rather than from the laid-out children.
        assertEquals(2, ((RecyclerView) cash.findViewById(R.id.recycle_view_service)).getAdapter().getItemCount());

        // Booking 104 differs from 103 in showing pay now, which the payment test below relies on.
        assertEquals(View.VISIBLE, detail("104").findViewById(R.id.tv_pay_now).getVisibility());

        OrderDetailActivity completed = detail("105");
        assertEquals("Completed", text(completed, R.id.tv_status));
        assertEquals("Done", text(completed, R.id.tv_payment_status));
        assertEquals("Coupon Applied (CORP15)", text(completed, R.id.tv_promo_discount_tag));
        assertEquals(View.VISIBLE, completed.findViewById(R.id.rl_wallet).getVisibility());
        // On a completed booking the pickup call button is gone.
        assertEquals(View.GONE, completed.findViewById(R.id.img_call_pickup).getVisibility());

        OrderDetailActivity dropoff = detail("108");
        assertEquals("Out for Dropoff", text(dropoff, R.id.tv_status));
        assertEquals("OTP : 9046", text(dropoff, R.id.tv_otp));
        assertEquals(View.VISIBLE, dropoff.findViewById(R.id.tv_pay_now).getVisibility());
        assertEquals("Meera Das", text(dropoff, R.id.tv_drop_person));
    }

    /**
     * The cancel flow has three steps: a confirm alert, then a reason dialog, then the server
     * call, after which the screen finishes.
     */
    @Test
    public void cancelWithAReasonCancelsAtTheServer() {
        OrderDetailActivity pending = detail("101");
        StandIn.click(pending, R.id.tv_cancel);
        // The positive button of the confirm alert is what opens the reason dialog, so the latest
        // dialog read next is that dialog.
        StandIn.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        Dialog reason = ShadowDialog.getLatestDialog();
        ((Spinner) reason.findViewById(R.id.spinner_reason)).setSelection(3);
        ((EditText) reason.findViewById(R.id.et_comment)).setText("Just trying");
        StandIn.tap(reason.findViewById(R.id.btn_confirm));
        // The screen finishing is the signal that the cancel request has come back; the server is
        // only queried after it.
        StandIn.waitFor("the cancel", pending::isFinishing);
        assertEquals("Cancelled", atServer("101").optString("booking_status"));
    }

    @Test
    public void addServicesOnceEachAndUpdateTheBooking() {
        OrderDetailActivity pending = detail("101");
        // Adds the same category and service twice, so the second pass must be refused rather than
        // creating a duplicate.
        for (int i = 0; i < 2; i++) {
            StandIn.click(pending, R.id.tv_add_service);
            // Each pass waits until the latest dialog has a btn_add before using it, so the dialog
            // read next is the add-service one.
            StandIn.waitFor("the services", () -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_add) != null);
            Dialog add = ShadowDialog.getLatestDialog();
            Spinner categories = add.findViewById(R.id.spinner_category);
            categories.setSelection(1);
            // Picking category 1 refills the service spinner asynchronously; the tap waits until
            // it holds the two expected entries.
            StandIn.waitFor("the category", () -> ((Spinner) add.findViewById(R.id.spinner_service)).getAdapter().getCount() == 2);
            StandIn.tap(add.findViewById(R.id.btn_add));
        }
        // The second add is refused with a toast, leaving one new service in listNew and a count
        // of 1 in the total-amount tag.
        assertEquals("Already Added", ShadowToast.getTextOfLatestToast());
        assertEquals(1, pending.listNew.size());
        assertEquals("Toal Amount (1)", text(pending, R.id.tv_new_service_amount_tag));
        assertEquals(View.VISIBLE, pending.findViewById(R.id.rl_new_service).getVisibility());
        StandIn.click(pending, R.id.tv_submit);
        // Submit sends the update and the screen finishes when it returns; afterwards the server
        // lists two items for booking 101.
        StandIn.waitFor("the update", pending::isFinishing);
        assertEquals("Order updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(2, atServer("101").optJSONArray("service_booking_items").length());
    }

    @Test
    public void addFromACategoryWithoutServicesForTheModelAddsNothing() {
        // Unix seconds one day ahead, for example 1,700,000,000 now gives 1,700,086,400, used as
        // the service date of a fresh booking.
        long tomorrow = System.currentTimeMillis() / 1000 + 24 * 3600;
        // Places a booking through the API for model 304, so the detail screen below opens a
        // booking of that model.
        JSONObject placed = StandIn.api("bookings/placeOrder", "user_id=2&vehicle_type_id=1&model_id=304&fuel_type_id=1"
                + "&registration_number=MH12GH3456&pickup_slot_id=2&service_date=" + tomorrow + "&opt_for_pick_drop=0"
                + "&customer_name=Priya+Nair&customer_mobile=9123456780&payment_mode=2&booking_items=11");
        OrderDetailActivity booking = detail(placed.optJSONObject("data").optString("booking_id"));
        StandIn.click(booking, R.id.tv_add_service);
        StandIn.waitFor("the services", () -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_add) != null);
        Dialog add = ShadowDialog.getLatestDialog();
        Spinner services = add.findViewById(R.id.spinner_service);
        // Waits for the first category's service to be selected before switching category;
        // otherwise the empty state checked next could be the not-yet-loaded one.
        StandIn.waitFor("the first category's service", () -> services.getSelectedItemPosition() == 0);
        ((Spinner) add.findViewById(R.id.spinner_category)).setSelection(1);
        // INVALID_POSITION means the service spinner was emptied by the category change, so add
        // has nothing to add.
        StandIn.waitFor("the empty category", () -> services.getSelectedItemPosition() == Spinner.INVALID_POSITION);
        StandIn.tap(add.findViewById(R.id.btn_add));
        assertEquals("No Services for the vehicle", ShadowToast.getTextOfLatestToast());
        assertTrue(booking.listNew.isEmpty());
    }

    @Test
    public void verifyPickupChecksTheAssistantsOtp() {
        // Booking 102 is in the state that shows the pickup verification button.
        OrderDetailActivity booking = detail("102");
        assertEquals("Verify PickUp", text(booking, R.id.tv_verify));
        StandIn.click(booking, R.id.tv_verify);
        OTPDialog otp = (OTPDialog) ShadowDialog.getLatestDialog();
        EditText code = otp.findViewById(R.id.et_otp);
        code.setText("1111");
        StandIn.tap(otp.findViewById(R.id.tv_verify));
        // A wrong code is rejected on the dialog's field without finishing the screen.
        assertEquals("Invalid OTP", code.getError().toString());
        code.setText("4821");
        StandIn.tap(otp.findViewById(R.id.tv_verify));
        // The right code is accepted, the screen finishes, and the server's order_status then
        // reads 4.
        StandIn.waitFor("the verification", booking::isFinishing);
        assertEquals("Assistant Verified", ShadowToast.getTextOfLatestToast());
        assertEquals("4", atServer("102").optString("order_status"));
    }

    @Test
    public void payNowAnswersUnpaidAndAPaymentIsConfirmedThroughRetrofit() {
        OrderDetailActivity booking = detail("104");
        // Pay now is answered as unpaid here, shown by the failure toast, and the server's
        // payment_status stays 0.
        StandIn.click(booking, R.id.tv_pay_now);
        StandIn.waitFor("the checkout's answer", () -> "Payment Failed. Please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", atServer("104").optString("payment_status"));

        // Calls the success callback directly with a payment id, standing in for the checkout
        // result, and then waits for the confirmation alert.
        booking.onPaymentSuccess("pay_test_0001");
        StandIn.waitFor("the confirmation", () -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertEquals("Payment Successful!", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // After the confirmation the server's payment_status for booking 104 reads 1.
        assertEquals("1", atServer("104").optString("payment_status"));
    }
}
