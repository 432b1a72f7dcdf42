/*
 * Takes the customer through checkout for the service cart stored in the local Room database and
 * ends with posting one order to the server. Time slots are fetched once into listOrignalTime, and
 * updateSlot rebuilds listTime and its display list from them whenever the service date changes.
 * The pickup address, its coordinates, the service date, the scheduling flag and the payment mode
 * live in fields that the dialogs, listeners and onResume set. The place-order click reads those
 * fields when it validates and submits. On success the cart is emptied and the task is replaced by
 * the thank-you screen.
 */
package com.briretix.autocorp.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.location.aravind.getlocation.GeoLocator;
import com.rw.velocity.Velocity;
import com.briretix.autocorp.R;
import com.briretix.autocorp.adapter.SelectAddressAdapter;
import com.briretix.autocorp.database.SessionManager;
import com.briretix.autocorp.font.EditTextLato;
import com.briretix.autocorp.font.TextViewLato;
import com.briretix.autocorp.font.TextViewLatoBold;
import com.briretix.autocorp.model.CheckoutModel;
import com.briretix.autocorp.room.AddressModel;
import com.briretix.autocorp.room.CartModel;
import com.briretix.autocorp.room.NotificationDB;
import com.briretix.autocorp.utils.UtilityConstraints;
import com.briretix.autocorp.utils.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * The whole screen assumes the cart holds at least one row, because vehicle and model details are
 * always read from row 0.
 */
public class CheckOutActivity extends AppCompatActivity {

    RadioGroup rgPaymentMode;
    /**
     * tvPlace acts as the place-order button. tvAddressChange and tvDeliveryTag show and change
     * the pickup address and are only visible while pickup is checked.
     */
    TextViewLatoBold tvDate, tvAddressChange, tvPlace, tvRegistrationNo, tvDeliveryTag;
    TextViewLato tvVehicleName;
    CheckBox checkBoxPickUp;
    Spinner spinnerTime;
    Calendar myCalendar;
    DatePickerDialog datePickerDialog;
    /**
     * listOrignalTime holds every slot from the server. listTime is the subset valid for the
     * chosen date, and the spinner position indexes into it.
     */
    List<CheckoutModel> listTime, listOrignalTime;
    ProgressDialog progress;
    /**
     * Backing list of the spinner adapter. It is cleared and refilled in place rather than
     * replaced, so the adapter keeps seeing the same list object.
     */
    List<String> listTimeforShow;
    ArrayAdapter<String> timeAdapter;
    SessionManager sessionManager;
    NotificationDB notificationDB;
    /**
     * Service date in Unix seconds. It starts as now and is replaced by the date picker.
     */
    long service_date = 0;
    /**
     * The current coordinates stay "0" unless the location permission is granted and the lookup
     * succeeds, and they are sent as they are. address, latitude and longitude come from the
     * stored address at selected_address_index.
     */
    String address = "", latitude = "", longitude = "", current_latitude = "0", current_longitude = "0";
    int selected_address_index = 0;
    List<AddressModel> listAddress;
    RecyclerView recyclerViewAddress;
    EditTextLato etName, etMobile, etComment;
    /**
     * payment_mode is "1" for the online radio button and "2" for any other choice. is_schedule is
     * "0" for a booking today and "1" for a later date.
     */
    String payment_mode = "1", is_schedule = "0";
    /**
     * Amount passed in by the caller, or 0 when the extra is missing. It is shown on the button
     * and sent as payable_amount.
     */
    float total_payment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_out);
        // Read before the UI is built because the place-order label below needs it.
        total_payment = getIntent().getFloatExtra("payable_amount", 0);
        Utils.setActionBarScreen("Checkout", getSupportActionBar());
        notificationDB = NotificationDB.getAppDatabase(this);
        sessionManager = new SessionManager(CheckOutActivity.this);
        tvDate = (TextViewLatoBold) findViewById(R.id.tv_date);
        myCalendar = Calendar.getInstance();

        rgPaymentMode = (RadioGroup) findViewById(R.id.rg_payment_mode);
        spinnerTime = (Spinner) findViewById(R.id.spinner_time);
        tvAddressChange = (TextViewLatoBold) findViewById(R.id.tv_delivery_change);
        tvPlace = (TextViewLatoBold) findViewById(R.id.tv_place);
        tvVehicleName = (TextViewLato) findViewById(R.id.tv_vehicle_name);
        tvRegistrationNo = (TextViewLatoBold) findViewById(R.id.tv_vehicle_number);
        checkBoxPickUp = (CheckBox) findViewById(R.id.checkbox_pickup);
        tvDeliveryTag = (TextViewLatoBold) findViewById(R.id.tv_delivery_tag);
        etName = (EditTextLato) findViewById(R.id.et_name);
        etMobile = (EditTextLato) findViewById(R.id.tv_number);
        etComment = (EditTextLato) findViewById(R.id.et_comment);

        listTime = new ArrayList<>();
        listOrignalTime = new ArrayList<>();
        progress = new ProgressDialog(this);
        progress.setMessage(UtilityConstraints.Messages.LOADING);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);

        listTimeforShow = new ArrayList<>();
        // The adapter wraps listTimeforShow, so updateSlot only has to refill that list and notify
        // the adapter.
        timeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listTimeforShow);
        timeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTime.setAdapter(timeAdapter);
        // Runs asynchronously. The spinner stays empty until the response arrives and updateSlot
        // fills it with today's remaining slots.
        getTimeSlotAPI();

        // get(0) throws IndexOutOfBoundsException if the cart is empty, so this activity must only
        // be opened with items in the cart.
        tvVehicleName.setText(notificationDB.cartDao().getAll().get(0).getVehicle_name());
        tvRegistrationNo.setText(notificationDB.cartDao().getAll().get(0).getRegistration_no());
        timeAdapter.notifyDataSetChanged();
        // The cast truncates the amount, so 499.75 is shown as "Place Order ₹ 499", while the full
        // float is still sent to the server.
        tvPlace.setText("Place Order \u20b9 " + (int) total_payment);

        etName.setText(sessionManager.getName());
        etMobile.setText(sessionManager.getMobile());
        // Defaults to today, which matches the default is_schedule of "0" and the today-only
        // filtering done after the slot fetch.
        service_date = System.currentTimeMillis() / 1000;
        tvDate.setText(Utils.TimeStamp.getFormattedDateFromEpoch(service_date));
        TedPermission.with(this)
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        try {
                            GeoLocator geoLocator = new GeoLocator(getApplicationContext(), CheckOutActivity.this);
                            // Any exception from the location lookup is swallowed, leaving the
                            // current coordinates at "0".
                            LatLng loc = new LatLng(geoLocator.getLattitude(), geoLocator.getLongitude());
                            current_latitude = loc.latitude + "";
                            current_longitude = loc.longitude + "";
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onPermissionDenied(List<String> deniedPermissions) {
                    }
                })
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .check();


        tvPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String opt_for_pick_drop = "0";
                // The server expects the string "1" when pickup and drop is requested and "0"
                // otherwise.
                if (checkBoxPickUp.isChecked())
                    opt_for_pick_drop = "1";

                String customer_name = etName.getText().toString().trim();
                String customer_mobile = etMobile.getText().toString().trim();
                String pickup_slot_id = "";
                // When no slot is valid, the spinner shows the placeholder "Not Available" but
                // listTime is empty. The slot id then stays blank and the order is blocked by the
                // check below.
                if (listTime.size() != 0) {
                    pickup_slot_id = listTime.get(spinnerTime.getSelectedItemPosition()).getId();

                }
                // The checks run in this order and stop at the first failure. Only the name and
                // mobile fields get inline errors; the rest are reported by toasts.
                if (service_date == 0) {
                    Toast.makeText(CheckOutActivity.this, "Select Service Date", Toast.LENGTH_SHORT).show();
                } else if (pickup_slot_id.trim().length() == 0) {
                    Toast.makeText(CheckOutActivity.this, "Select Pickup time Slot", Toast.LENGTH_SHORT).show();
                } else if ((opt_for_pick_drop.equals("1")) && (address.trim().length() == 0)) {
                    Toast.makeText(CheckOutActivity.this, "Add Address for pickup", Toast.LENGTH_SHORT).show();
                } else if (customer_name.length() == 0) {
                    etName.setError("Invalid Nmae");
                    etName.requestFocus();
                } else if (customer_mobile.length() != 10) {
                    etMobile.setError("Invalid Mobile");
                    etMobile.requestFocus();
                } else {
                    // Adds up each cart item's estimated time and joins the service ids with
                    // commas. For example, items (id 4, time 30), (id 7, time 45) and (id 9, time
                    // 15) give "4,7,9" and 90. A non-numeric estimated time throws
                    // NumberFormatException.
                    List<CartModel> listCart = notificationDB.cartDao().getAll();
                    StringBuilder builder = new StringBuilder();
                    int total_estimated_time = 0;
                    for (int i = 0; i < listCart.size(); i++) {
                        total_estimated_time = total_estimated_time + Integer.parseInt(listCart.get(i).getEstimated_time());
                        if (i == listCart.size() - 1)
                            builder.append(listCart.get(i).getService_id());
                        else
                            builder.append(listCart.get(i).getService_id() + ",");
                    }

                    placeOrderAPI(opt_for_pick_drop, pickup_slot_id, payment_mode, customer_name, customer_mobile, builder + "", total_estimated_time);
                }
            }
        });

        tvAddressChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addressDialog();
            }
        });

        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDateField();
            }
        });

        // Only toggles visibility. The stored address fields are not cleared, and they are sent
        // with the order even when pickup is off.
        checkBoxPickUp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tvAddressChange.setVisibility(View.VISIBLE);
                    tvDeliveryTag.setVisibility(View.VISIBLE);
                } else {
                    tvAddressChange.setVisibility(View.GONE);
                    tvDeliveryTag.setVisibility(View.GONE);
                }
            }
        });

        rgPaymentMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_online)
                    payment_mode = "1";
                else
                    payment_mode = "2";
            }
        });


    }

    /**
     * Reloads the saved addresses on every call. If there are none, it goes straight to adding one
     * instead of showing an empty dialog.
     */
    private void addressDialog() {
        listAddress = new ArrayList<>();
        listAddress.addAll(notificationDB.addressDao().getAll());

        if (listAddress.size() > 0) {
            final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Reuses the vehicle selection layout and its recycler id, with the title changed for
            // addresses.
            dialog.setContentView(R.layout.dialog_select_vehicle);
            TextViewLatoBold tvTitle = (TextViewLatoBold) dialog.findViewById(R.id.tv_title);
            ImageView imgView = (ImageView) dialog.findViewById(R.id.img_add);
            tvTitle.setText("Choose A Address");

            recyclerViewAddress = (RecyclerView) dialog.findViewById(R.id.recycle_view_vehicle);
            recyclerViewAddress.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            SelectAddressAdapter selectAddressAdapter = new SelectAddressAdapter(CheckOutActivity.this, listAddress);
            recyclerViewAddress.setAdapter(selectAddressAdapter);

            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addAddress();
                    dialog.dismiss();
                }
            });


            selectAddressAdapter.setOnItemClickListener(new SelectAddressAdapter.MyClickListener() {
                @Override
                public void onItemClick(int position, View v) {
                    // Storing the index lets onResume re-read the same address from the database
                    // after returning from another screen.
                    selected_address_index = position;
                    address = listAddress.get(position).getAddress();
                    latitude = listAddress.get(position).getLatitude();
                    longitude = listAddress.get(position).getLongitude();
                    tvDeliveryTag.setText("PickUp from " + listAddress.get(position).getAddressname());
                    dialog.dismiss();
                }
            });

            dialog.show();
        } else {
            addAddress();
        }
    }

    /**
     * Opens the add-address screen only when location services are on. The new address is picked
     * up by onResume when this screen comes back to the front. Otherwise it asks the user to turn
     * location on through the system settings.
     */
    private void addAddress() {
        if (isLocationEnabled(CheckOutActivity.this)) {
            startActivity(new Intent(CheckOutActivity.this, AddAddressActivity.class));
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(CheckOutActivity.this);
            builder.setTitle("Enable Location");
            builder.setMessage(R.string.gps_not_found_message);
            builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            });
            builder.setNegativeButton("No", null);
            builder.create().show();
        }
    }


    /**
     * Builds a new picker each time, opened at the last chosen date. Picking a date sets
     * service_date and is_schedule and refilters the slots.
     */
    private void setDateField() {
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Sets midnight of the chosen day. Seconds and milliseconds keep whatever values
                // the calendar already had.
                myCalendar.set(year, month, dayOfMonth, 0, 0);
                Date date = myCalendar.getTime();
                DateFormat displayFormat = new SimpleDateFormat("dd MMM, yyyy");
                tvDate.setText(displayFormat.format(date));

                DateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                // The date is formatted as text and converted back to a Unix timestamp through
                // Utils.
                service_date = Utils.toUnixStampFrom(timestampFormat.format(date));

                // Today is detected by comparing the shown text with the formatter's text for now.
                // If they match, slots that have passed are filtered out; any other date shows all
                // slots and marks the booking as scheduled.
                if (tvDate.getText().toString().equalsIgnoreCase(Utils.TimeStamp.getFormattedDateFromEpoch(System.currentTimeMillis() / 1000))) {
                    is_schedule = "0";
                    updateSlot(true);
                } else {
                    is_schedule = "1";
                    updateSlot(false);
                }
            }
        }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
        // Subtracting one second keeps today selectable while blocking earlier days.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        // 86400000 ms is one day, so dates up to ten days ahead can be chosen.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() + (86400000 * 10));
        datePickerDialog.show();
    }

    /**
     * Called once from onCreate. Success rows are appended to listOrignalTime without clearing it
     * first, so a second call would duplicate the slots.
     */
    private void getTimeSlotAPI() {
        progress.show();
        Velocity.initialize(3);
        Velocity.get(UtilityConstraints.UrlLocation.GET_TIME_SLOT)
                .connect(new Velocity.ResponseListener() {
                    @Override
                    public void onVelocitySuccess(@NonNull Velocity.Response response) {
                        progress.dismiss();
                        Timber.d("onVelocitySuccess: " + response.body);
                        try {
                            String s = new String(response.body.getBytes());
                            JSONObject object = new JSONObject(s);
                            // This endpoint reports success through "statusCode", while the order
                            // endpoint uses "status".
                            if (object.getInt("statusCode") == 200) {
                                JSONArray results = object.getJSONArray("data");

                                for (int i = 0; i < results.length(); i++) {
                                    JSONObject objectData = results.getJSONObject(i);
                                    // The slot text is passed as both the second and third
                                    // constructor arguments. The deadline field is what updateSlot
                                    // parses as an hour.
                                    listOrignalTime.add(new CheckoutModel(objectData.getString("id"), objectData.getString("slot"), objectData.getString("slot"), objectData.getString("deadline")));
                                }

                                // Filtering for today matches the default service_date of now.
                                updateSlot(true);
                            } else {

                                Toast.makeText(CheckOutActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onVelocityFailed(@NonNull Velocity.Response response) {
                        progress.dismiss();
                        Timber.d("onVelocityFailed: " + response.body);
                        try {
                            String s = new String(response.body.getBytes());
                            JSONObject object = new JSONObject(s);
                            // Failure bodies are expected to be JSON with "error_messages". Any
                            // other body only logs the JSONException, and the user sees no
                            // message.
                            Toast.makeText(CheckOutActivity.this, object.getString("error_messages"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Rebuilds listTime and listTimeforShow together so that spinner positions stay aligned with
     * slot objects. Only the today path adds the placeholder, and it adds it to the display list
     * alone.
     */
    private void updateSlot(Boolean is_today) {
        listTime.clear();
        listTimeforShow.clear();
        if (is_today) {
            // For today, keep only slots whose hour has not yet passed
            for (int i = 0; i < listOrignalTime.size(); i++) {
                // getDeadline() must parse as an integer hour from 0 to 23, or this throws
                // NumberFormatException. The test is strictly less-than, so at 14:30 a slot of
                // "14" is dropped and "15" is kept.
                if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < Integer.parseInt(listOrignalTime.get(i).getDeadline())) {
                    listTime.add(listOrignalTime.get(i));
                    listTimeforShow.add(listOrignalTime.get(i).getName());
                }
            }
            if (listTime.size() == 0)
                listTimeforShow.add("Not Available");
        } else {
            // For a future date every slot is offered, whatever its deadline.
            listTime.addAll(listOrignalTime);
            for (int i = 0; i < listOrignalTime.size(); i++) {
                listTimeforShow.add(listOrignalTime.get(i).getName());
            }
        }

        // Must run after both lists are refilled, or the spinner would show stale entries.
        timeAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the order as form data. Vehicle details come from the first cart row, and discounts
     * and the coupon come from the launching intent. The coupon_code extra is passed on as given,
     * and a missing promo or wallet discount extra is sent as "0.0".
     */
    private void placeOrderAPI(String opt_for_pick_drop, String pickup_slot_id, String paymentMode, String customerName, String customerMobile, String booking_items, int total_estimated_time) {
        progress.show();
        Velocity.initialize(3);
        Velocity.post(UtilityConstraints.UrlLocation.PLACE_ORDER)
                .withFormData("user_id", sessionManager.getUserId())
                .withFormData("model_id", notificationDB.cartDao().getAll().get(0).getModel_id())
                .withFormData("fuel_type_id", notificationDB.cartDao().getAll().get(0).getFuel_type_id())
                .withFormData("vehicle_type_id", notificationDB.cartDao().getAll().get(0).getVehicle_type_id())
                .withFormData("registration_number", notificationDB.cartDao().getAll().get(0).getRegistration_no())
                .withFormData("service_date", service_date + "")
                .withFormData("opt_for_pick_drop", opt_for_pick_drop)
                .withFormData("pickup_slot_id", pickup_slot_id)
                .withFormData("address", address)
                .withFormData("lat", latitude)
                .withFormData("lon", longitude)
                .withFormData("current_lat", current_latitude)
                .withFormData("current_lon", current_longitude)
                .withFormData("customer_name", customerName)
                .withFormData("customer_mobile", customerMobile)
                .withFormData("payment_mode", paymentMode)
                .withFormData("booking_items", booking_items)
                .withFormData("coupon_code", getIntent().getStringExtra("coupon_code"))
                .withFormData("promo_discount", getIntent().getFloatExtra("promo_discount", 0) + "")
                .withFormData("payable_amount", total_payment + "")
                .withFormData("wallet_discount", getIntent().getFloatExtra("wallet_discount", 0) + "")
                .withFormData("comments", etComment.getText().toString())
                .withFormData("total_estimated_time", total_estimated_time + "")
                .withFormData("is_schedule_booking", "" + is_schedule)
                .connect(new Velocity.ResponseListener() {
                    @Override
                    public void onVelocitySuccess(@NonNull Velocity.Response response) {
                        progress.dismiss();
                        Timber.d("onVelocitySuccess: " + response.body);
                        try {
                            String s = new String(response.body.getBytes());
                            JSONObject object = new JSONObject(s);

                            // Clearing the cart before finishAffinity means later screens start
                            // with an empty cart. finishAffinity removes this activity and those
                            // below it in the task, so back from the thank-you screen cannot
                            // return to checkout.
                            if (object.getInt("status") == 200) {
                                notificationDB.cartDao().deleteAll();
                                finishAffinity();
                                startActivity(new Intent(CheckOutActivity.this, ThankYouActivity.class));

                            } else {
                                // A non-200 status keeps the user on this screen with the server's
                                // message, and the cart is left unchanged.
                                Toast.makeText(CheckOutActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onVelocityFailed(@NonNull Velocity.Response response) {
                        progress.dismiss();
                        Timber.d("onVelocityFailed: " + response.body);
                        try {
                            String s = new String(response.body.getBytes());
                            JSONObject object = new JSONObject(s);
                            Toast.makeText(CheckOutActivity.this, object.getString("error_messages"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Up navigation just closes this screen and keeps the cart as it is.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Runs after onCreate and again after returning from the add-address screen. It re-reads the
     * address at selected_address_index, which starts at 0, and copies it into the fields sent
     * with the order.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (notificationDB.addressDao().getAll().size() == 0) {
            tvDeliveryTag.setText("Add PickUp Address");
            tvAddressChange.setText("Add");
        } else {
            // Each call queries the address table again.
            tvDeliveryTag.setText("PickUp from " + notificationDB.addressDao().getAll().get(selected_address_index).getAddressname());
            tvAddressChange.setText("Change");
            address = notificationDB.addressDao().getAll().get(selected_address_index).getAddress();
            latitude = notificationDB.addressDao().getAll().get(selected_address_index).getLatitude();
            longitude = notificationDB.addressDao().getAll().get(selected_address_index).getLongitude();
        }
    }

    /**
     * From KitKat on, the location mode setting is read, and a missing setting counts as disabled.
     * On older versions, location counts as enabled when the list of allowed providers is not
     * empty.
     */
    public boolean isLocationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }
}
