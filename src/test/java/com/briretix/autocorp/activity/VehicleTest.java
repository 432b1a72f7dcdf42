/*
 * Robolectric tests drive the add-vehicle flow, the my-vehicles list and the loan and insurance
 * screens, checking toasts, shown text, the local Room tables and, for signed-in users, what
 * StandIn.api reports from the server. Every picker is a SelectBrandActivity started from
 * AddVehicleActivity: choose builds that started intent into a live activity, taps a row and hands
 * its result back with receiveResult. Brand, model and fuel must be chosen in that order. Guest
 * tests run as user "0", and other tests sign in through StandIn.signIn or StandIn.homeIntent
 * before any screen is built.
 */
package com.briretix.autocorp.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.briretix.autocorp.R;
import com.briretix.autocorp.StandIn;
import com.briretix.autocorp.room.MyVehicleModel;
import com.briretix.autocorp.room.NotificationDB;

import org.json.JSONArray;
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

import java.util.List;

import static com.briretix.autocorp.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14-16: add a vehicle, my vehicles, loan and insurance requests. */
@RunWith(RobolectricTestRunner.class)
public class VehicleTest {
    /**
     * Application context, used to build intents and to open the shared database.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private NotificationDB db;

    @Before
    public void setUp() {
        // Runs before every test, and the database handle is only taken after it.
        StandIn.start();
        db = NotificationDB.getAppDatabase(app);
    }

    private AddVehicleActivity addVehicle() {
        // The "from" extra tells the add screen who opened it; the delete test checks that the
        // list screen puts its own name here instead.
        Intent intent = new Intent(app, AddVehicleActivity.class).putExtra("from", "BookServiceFragment");
        // setup() runs create, start and resume, so views exist for findViewById straight away.
        return Robolectric.buildActivity(AddVehicleActivity.class, intent).setup().get();
    }

    /** Opens a picker from the add screen, optionally searches, taps a row and returns its choice. */
    private static void choose(AddVehicleActivity add, int row, String search, int rowIndex) {
        // Brand, model and fuel rows all start the same SelectBrandActivity, so nextStarted must
        // find an intent for that class after each tap.
        StandIn.click(add, row);
        Intent pick = StandIn.nextStarted(SelectBrandActivity.class);
        SelectBrandActivity brands = Robolectric.buildActivity(SelectBrandActivity.class, pick).setup().get();
        RecyclerView list = brands.findViewById(R.id.recycle_view);
        // The adapter may not be attached when setup returns, so this waits for it; typing or
        // tapping before then would find no rows.
        StandIn.waitFor("the list", () -> list.getAdapter() != null);
        // Search text is typed before the tap, so rowIndex counts within the filtered rows: in the
        // first test "kov" followed by row 0 picks the brand then shown on the add screen.
        if (search != null) {
            ((EditText) brands.findViewById(R.id.et_search)).setText(search);
        }
        StandIn.clickRow(list, rowIndex);
        // Hands back the picker's result code and intent as the reply to the intent that started
        // it; without this the add screen never learns the choice.
        shadowOf(add).receiveResult(pick, shadowOf(brands).getResultCode(), shadowOf(brands).getResultIntent());
    }

    private static void submit(AddVehicleActivity add, String registration) {
        ((EditText) add.findViewById(R.id.et_registration)).setText(registration);
        StandIn.click(add, R.id.tv_submit);
    }

    /** Adds the first brand, model and fuel the pickers offer. */
    private static void addFirstOfEach(AddVehicleActivity add, String registration) {
        // Order matters: the model picker refuses to open until a brand is set.
        choose(add, R.id.rl_manufacturer, null, 0);
        choose(add, R.id.rl_model, null, 0);
        choose(add, R.id.rl_varient, null, 0);
        submit(add, registration);
    }

    @Test
    public void guestAddsACarChosenThroughTheSearch() {
        // A row is stored before the screen opens, so the new car is not the only one in the
        // table.
        MyVehicleModel first = new MyVehicleModel("0", "2", "4", "Tornex", "401", "401", "125", "1", "DL02XY0001", "Tornex 125  (Petrol)");
        db.vehicleDao().insert(first);
        AddVehicleActivity add = addVehicle();
        // Tapping the model row with no brand only shows a toast and opens no picker.
        StandIn.click(add, R.id.rl_model);
        assertEquals("Choose a brand first", ShadowToast.getTextOfLatestToast());
        choose(add, R.id.rl_manufacturer, "kov", 0);
        assertEquals("Kovex", text(add, R.id.tv_manufacturer));
        choose(add, R.id.rl_model, null, 1);
        assertEquals("Ridge", text(add, R.id.tv_model));
        choose(add, R.id.rl_varient, null, 1);
        assertEquals("Diesel", text(add, R.id.tv_varient));
        // "MH01" is too short, so it is rejected and the screen stays open; "MH01AB1234" then
        // passes and the screen returns RESULT_OK.
        submit(add, "MH01");
        assertEquals("Enter valid Vehicle Number", ShadowToast.getTextOfLatestToast());
        submit(add, "MH01AB1234");
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // A guest save is local only and is read back by the type the screen assigns to cars.
        MyVehicleModel stored = db.vehicleDao().findByVehicleType("1").get(0);
        assertEquals("1", stored.getServer_id());
        assertEquals("202", stored.getModel_id());
        assertEquals("2", stored.getVarient_id());
        // The stored name joins brand and model, then two spaces and the fuel in brackets.
        assertEquals("Kovex Ridge  (Diesel)", stored.getVehicle_name());
    }

    @Test
    public void signedInUserAddsABikeAtTheServerFirst() {
        // Signs in before the screen is built, so the add screen sees user "1".
        StandIn.signIn("1");
        AddVehicleActivity add = addVehicle();
        // Switching to bikes changes the stored type, so the vehicle is later read with type "2"
        // rather than "1".
        StandIn.click(add, R.id.ll_bike);
        choose(add, R.id.rl_manufacturer, null, 1);
        assertEquals("Velmo", text(add, R.id.tv_manufacturer));
        choose(add, R.id.rl_model, null, 0);
        StandIn.click(add, R.id.rl_varient);
        // The fuel picker is opened once here only to count its rows (one); choose then opens it
        // again through the usual path.
        SelectBrandActivity fuels = Robolectric.buildActivity(SelectBrandActivity.class, StandIn.nextStarted(SelectBrandActivity.class)).setup().get();
        assertEquals(1, ((RecyclerView) fuels.findViewById(R.id.recycle_view)).getAdapter().getItemCount());
        choose(add, R.id.rl_varient, null, 0);
        submit(add, "KA05MN4321");
        // For a signed-in user the server is asked first and the local row appears later, so the
        // test waits; the server id "4" comes from the server's reply.
        StandIn.waitFor("the stored vehicle", () -> db.vehicleDao().findByVehicleType("2").size() == 1);
        assertEquals("4", db.vehicleDao().findByVehicleType("2").get(0).getServer_id());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The home endpoint for user 1 now lists the new bike second, at index 1.
        JSONArray vehicles = StandIn.api("users/home", "user_id=1").optJSONObject("data").optJSONArray("user_vehicles");
        assertEquals("Velmo Glide  (Petrol)", vehicles.optJSONObject(1).optString("v_nick_name"));
    }

    @Test
    public void submitChecksEachChoiceAndEachScreenStartsEmpty() {
        // Submit checks brand, then model, then fuel, one toast at a time, before it looks at the
        // registration.
        AddVehicleActivity add = addVehicle();
        submit(add, "MH01AB1234");
        assertEquals("Select brand", ShadowToast.getTextOfLatestToast());
        choose(add, R.id.rl_manufacturer, null, 0);
        submit(add, "MH01AB1234");
        assertEquals("Select model", ShadowToast.getTextOfLatestToast());
        choose(add, R.id.rl_model, null, 0);
        submit(add, "MH01AB1234");
        assertEquals("Select fuel type", ShadowToast.getTextOfLatestToast());
        choose(add, R.id.rl_varient, null, 0);
        // Changing the brand resets the model label to "Select Model", so the next submit asks for
        // a model again even though one had been chosen.
        choose(add, R.id.rl_manufacturer, null, 2);
        assertEquals("Select Model", text(add, R.id.tv_model));
        submit(add, "MH01AB1234");
        assertEquals("Select model", ShadowToast.getTextOfLatestToast());
        choose(add, R.id.rl_model, null, 0);
        // A 13-character registration is rejected as too long, while the 10-character one passes
        // in other tests.
        submit(add, "MH01AB1234567");
        assertEquals("Enter valid Vehicle Number", ShadowToast.getTextOfLatestToast());

        // A fresh screen carries no choices from the previous one, and since no submit passed,
        // nothing was stored.
        AddVehicleActivity again = addVehicle();
        submit(again, "MH01AB1234");
        assertEquals("Select brand", ShadowToast.getTextOfLatestToast());
        assertTrue(db.vehicleDao().getAll().isEmpty());
    }

    @Test
    public void homeConfirmsAVehicleAddedFromTheChooserAlert() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, StandIn.homeIntent("0")).setup();
        // On the guest home screen, tapping the first car row opens an alert whose positive button
        // starts the add screen.
        StandIn.clickRow(main.get().findViewById(R.id.recycle_view_cars), 0);
        StandIn.tap(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Intent intent = StandIn.nextStarted(AddVehicleActivity.class);
        AddVehicleActivity add = Robolectric.buildActivity(AddVehicleActivity.class, intent).setup().get();
        addFirstOfEach(add, "DL03CD5555");
        // The add screen's result is passed to the home screen, which answers with the success
        // dialog read below.
        shadowOf(main.get()).receiveResult(intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        android.support.v7.app.AlertDialog done = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Vehicle added Successfully.", ((TextView) done.findViewById(android.R.id.message)).getText().toString());
    }

    private MyVehicleActivity myVehicles() {
        Intent intent = new Intent(app, MyVehicleActivity.class).putExtra("title", "My Vehicles");
        return Robolectric.buildActivity(MyVehicleActivity.class, intent).setup().get();
    }

    private static void delete(MyVehicleActivity screen, int row) {
        StandIn.row(screen.findViewById(R.id.recycle_view_vehicle), row).findViewById(R.id.img_delete).performClick();
        // Confirms through the alert's positive button; the negative button leaves the row in
        // place.
        StandIn.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void myVehiclesDeletesAfterConfirmingLocallyForAGuest() {
        db.vehicleDao().insert(new MyVehicleModel("0", "1", "1", "Zentra", "101", "101", "Mini", "1", "DL01AB0000", "Zentra Mini  (Petrol)"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, StandIn.homeIntent("0")).setup().get();
        StandIn.clickRow(main.findViewById(R.id.recycle_view_cars), 0);
        // Closes the dialog that the home row tap opened before the list screen is built.
        ShadowDialog.getLatestDialog().dismiss();
        MyVehicleActivity screen = myVehicles();
        assertEquals("My Vehicles", screen.getSupportActionBar().getTitle().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.img_empty_list).getVisibility());
        StandIn.clickRow(screen.findViewById(R.id.recycle_view_vehicle), 0);
        // Tapping a row on this screen starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        StandIn.row(screen.findViewById(R.id.recycle_view_vehicle), 0).findViewById(R.id.img_delete).performClick();
        // The negative button keeps the row, so the table still holds one vehicle.
        StandIn.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(1, db.vehicleDao().getAll().size());
        delete(screen, 0);
        assertTrue(db.vehicleDao().getAll().isEmpty());
        // Once the last row is deleted, the empty-list image appears.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img_empty_list).getVisibility());
        StandIn.click(screen, R.id.tv_add_vehicle);
        assertEquals("MyVehicleActivity", StandIn.nextStarted(AddVehicleActivity.class).getStringExtra("from"));
    }

    @Test
    public void myVehiclesDeletesAtTheServerFirstForAUser() {
        // The returned intent is discarded; the call is made for its effect on the signed-in user,
        // whose two server vehicles join the local row to make three.
        StandIn.homeIntent("2");
        db.vehicleDao().insert(new MyVehicleModel("99", "1", "1", "Zentra", "101", "101", "Mini", "1", "DL01AB0000", "Zentra Mini  (Petrol)"));
        MyVehicleActivity screen = myVehicles();
        delete(screen, 2);
        // The server refuses this delete asynchronously, and all three rows stay, so a failed
        // server call removes nothing locally.
        StandIn.waitFor("the refusal", () -> "Vehicle not found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, db.vehicleDao().getAll().size());
        delete(screen, 0);
        // A successful server delete is followed by the local removal, leaving two rows, the first
        // with server id "3", while the server lists one vehicle.
        StandIn.waitFor("the delete", () -> db.vehicleDao().getAll().size() == 2);
        List<MyVehicleModel> left = db.vehicleDao().getAll();
        assertEquals("3", left.get(0).getServer_id());
        assertEquals(1, StandIn.api("users/home", "user_id=2").optJSONObject("data").optJSONArray("user_vehicles").length());
    }

    private static int shownIcon(Activity screen) {
        // Reads the resource id the shown drawable was built from, so it can be compared with
        // R.drawable ids.
        return shadowOf(((ImageView) screen.findViewById(R.id.img_vehicle)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void loanShowsTheFirstVehicleAndChangesIt() {
        StandIn.homeIntent("2");
        LoanActivity loan = Robolectric.buildActivity(LoanActivity.class).setup().get();
        assertEquals("Loan Request", loan.getSupportActionBar().getTitle().toString());
        assertEquals("Zentra Voyager", text(loan, R.id.tv_vehicle_name));
        assertEquals(R.drawable.icon_selected_car, shownIcon(loan));
        assertEquals(View.VISIBLE, loan.findViewById(R.id.rl_type).getVisibility());
        // "Myself" hides the name and mobile fields; "other" shows them again.
        StandIn.click(loan, R.id.ll_myself);
        assertEquals(View.GONE, loan.findViewById(R.id.ll_name).getVisibility());
        assertEquals(View.GONE, loan.findViewById(R.id.ll_mobile).getVisibility());
        StandIn.click(loan, R.id.ll_other);
        assertEquals(View.VISIBLE, loan.findViewById(R.id.ll_name).getVisibility());
        StandIn.click(loan, R.id.tv_change);
        // The change button opens a dialog listing the vehicles, and picking row 1 switches the
        // name and the icon to the bike.
        Dialog picker = ShadowDialog.getLatestDialog();
        StandIn.clickRow(picker.findViewById(R.id.recycle_view_vehicle), 1);
        assertEquals("Tornex Sprint 150", text(loan, R.id.tv_vehicle_name));
        assertEquals(R.drawable.icon_selected_bike, shownIcon(loan));
        StandIn.click(loan, R.id.tv_submit);
        // Proceeding from the submit dialog starts a view intent for the store page.
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_proceed));
        assertTrue(StandIn.nextStarted().getDataString().startsWith("https://play.google.com/store/apps/details?id="));
    }

    @Test
    public void insuranceForAGuestAddsAFirstVehicleAndShowsIt() {
        InsuranceActivity insurance = Robolectric.buildActivity(InsuranceActivity.class).setup().get();
        // A guest with no vehicle sees no type row and no icon, and the change button reads "Add".
        assertEquals(View.GONE, insurance.findViewById(R.id.rl_type).getVisibility());
        assertEquals("Add", text(insurance, R.id.tv_change));
        assertEquals(View.GONE, insurance.findViewById(R.id.img_vehicle).getVisibility());
        StandIn.click(insurance, R.id.tv_change);
        Intent intent = StandIn.nextStarted(AddVehicleActivity.class);
        AddVehicleActivity add = Robolectric.buildActivity(AddVehicleActivity.class, intent).setup().get();
        addFirstOfEach(add, "DL03CD5555");
        // The add screen's result is fed back, so the insurance screen shows the new vehicle and
        // relabels the button "Change".
        shadowOf(insurance).receiveResult(intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertEquals("Zentra Mini", text(insurance, R.id.tv_vehicle_name));
        assertEquals("DL03CD5555", text(insurance, R.id.tv_vehicle_number));
        assertEquals("Change", text(insurance, R.id.tv_change));
    }
}
