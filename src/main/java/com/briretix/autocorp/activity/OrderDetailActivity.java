/*
 * Shows one booking's details, loaded by the booking_id extra, and lets the user act on it: call
 * the people involved, verify the pickup with an OTP, cancel, add extra services and pay online.
 * onCreate binds the views and adapters and then calls getBookignDetailAPI. Its success handler
 * stores the response's data object in bookingDetail and sets which actions are visible from
 * order_status, opt_for_pickup, payment_mode and payment_status. Pay, add service, submit and
 * confirm payment all read ids and amounts from bookingDetail, so they depend on that load having
 * succeeded. Extra services collect in listNew through addServiceDialog and are sent as
 * comma-joined ids by updateOrder. Online payment goes through Checkout, and a success is reported
 * to the server by confirmPayment.
 */
package com.briretix.autocorp.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;
import com.rw.velocity.Velocity;
import com.briretix.autocorp.R;
import com.briretix.autocorp.adapter.ManualServiceAdapter;
import com.briretix.autocorp.adapter.ServiceItemAdapter;
import com.briretix.autocorp.adapter.SingleServiceItem;
import com.briretix.autocorp.api.RestClientProvider;
import com.briretix.autocorp.database.SessionManager;
import com.briretix.autocorp.font.EditTextLato;
import com.briretix.autocorp.font.TextViewLato;
import com.briretix.autocorp.font.TextViewLatoBold;
import com.briretix.autocorp.model.ServiceItemModel;
import com.briretix.autocorp.utils.OTPDialog;
import com.briretix.autocorp.utils.UtilityConstraints;
import com.briretix.autocorp.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class OrderDetailActivity extends AppCompatActivity implements View.OnClickListener, PaymentResultListener {

    String TAG = "OrderDetailActivity";
    /**
     * Rows of already booked items shown by serviceAdapter. getBookignDetailAPI appends to it and
     * sums it for the item total. The adapter holds this same instance, so it is changed in place
     * rather than reassigned.
     */
    List<ServiceItemModel> list;
    ImageView imgCall, imgCallPick, imgCallDrop, imgBack;
    TextViewLatoBold tvName, tvOrderNo, tvTotal, tvRegistrationNo, tvVehicleName, tvServiceDate, tvBookingDate, tvPickUpSlot,
            tvDropOffSlot, tvPickup, tvDrop, tvLocation, tvOrderStatus, tvPaymentMode, tvPaymentStatus, tvCancel, tvAddService, tvVerify, tvOTP, tvSubmit,
            tvItemTotal, tvTotalAmount, tvPromoAmount, tvWalletAmount, tvNewToalAmount, tvNewToalAmountTag, tvPayNow;

    TextViewLato tvPromoName, tvPickupTimeTag, tvDropOffTimeTag;
    RelativeLayout rlPromo, rlBase, rlToolbar, rlAssistant, rlWallet, rlTotalAmount, rlNewService, rlNewServiceView;
    /**
     * Filled only from the detail response. service_center_number is set only when booking_status
     * is not "Pending". pickup_number and dropoff_number are set only when opt_for_pickup is "1".
     * booking_id comes from the intent and keys every request this screen makes.
     */
    String pickup_number, dropoff_number, service_center_number, booking_id;
    RecyclerView recyclerViewService, recyclerViewNewService;
    ServiceItemAdapter serviceAdapter;
    ManualServiceAdapter newserviceAdapter;
    ProgressDialog progress;
    /**
     * The "data" object of the last successful detail response. The pay, add-service, submit and
     * confirm-payment handlers read keys from it with getString, which throws JSONException when a
     * key is missing.
     */
    JSONObject bookingDetail;
    SessionManager sessionManager;
    /**
     * Groups thousands with commas and shows no decimals, e.g. 12345 becomes "12,345". Callers
     * cast to int before formatting, so 1234.9 shows as "1,234".
     */
    DecimalFormat formatter = new DecimalFormat("#,###,###");

    /**
     * Taken from the pickup and drop-off details. pick_otp is handed to OTPDialog on Verify.
     * drop_otp is shown as text while order_status is "6".
     */
    String drop_otp, pick_otp;

    /**
     * Extra services picked in the add dialog but not yet submitted. It is shared with
     * newserviceAdapter, totalled by updateNewServiceList and cleared after a successful update.
     */
    List<SingleServiceItem> listNew;
    /**
     * Labels backing the category and service spinners of the add-service dialog. They are
     * recreated each time the dialog opens. The spinner adapters wrap these exact instances, so
     * they are filled with addAll/clear followed by notifyDataSetChanged.
     */
    List<String> listCategoryforShow;
    List<String> listServiceforShow;

    /**
     * Holds whichever custom dialog was opened last, either add-service or cancel-reason. Opening
     * one replaces the reference to the other.
     */
    private Dialog dialog;

    /**
     * Wires the views, the empty adapters and the click listeners, then starts the detail fetch.
     * All content arrives asynchronously in getBookignDetailAPI.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        // Velocity is set up here before any Velocity.post in this screen runs. verifyOTPAPI
        // repeats the same call.
        Velocity.initialize(3);
        // getStringExtra returns null when the starting intent carries no "booking_id" extra.
        booking_id = getIntent().getStringExtra("booking_id");
        rlBase = (RelativeLayout) findViewById(R.id.rl_base);
        rlNewService = (RelativeLayout) findViewById(R.id.rl_new_service);
        rlToolbar = (RelativeLayout) findViewById(R.id.rl_toolbar);
        rlNewServiceView = (RelativeLayout) findViewById(R.id.new_service_view);
        recyclerViewService = (RecyclerView) findViewById(R.id.recycle_view_service);
        recyclerViewNewService = (RecyclerView) findViewById(R.id.recycle_view_new_service);
        sessionManager = new SessionManager(OrderDetailActivity.this);
        // This one progress dialog is shared by the detail load, OTP verify and cancel requests.
        // The other requests create their own non-cancelable ProgressDialog.
        progress = new ProgressDialog(OrderDetailActivity.this);
        progress.setMessage(UtilityConstraints.Messages.LOADING);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        tvAddService = (TextViewLatoBold) findViewById(R.id.tv_add_service);
        tvSubmit = (TextViewLatoBold) findViewById(R.id.tv_submit);
        tvCancel = (TextViewLatoBold) findViewById(R.id.tv_cancel);
        listNew = new ArrayList<>();
        tvPickupTimeTag = (TextViewLato) findViewById(R.id.tv_pickup_time_tag);
        tvDropOffTimeTag = (TextViewLato) findViewById(R.id.tv_drop_time_tag);
        imgCall = (ImageView) findViewById(R.id.img_call);
        imgBack = (ImageView) findViewById(R.id.img_back);
        imgCallPick = (ImageView) findViewById(R.id.img_call_pickup);
        imgCallDrop = (ImageView) findViewById(R.id.img_call_drop);
        tvPickup = (TextViewLatoBold) findViewById(R.id.tv_pickup_person);
        tvDrop = (TextViewLatoBold) findViewById(R.id.tv_drop_person);
        tvVerify = (TextViewLatoBold) findViewById(R.id.tv_verify);
        tvOTP = (TextViewLatoBold) findViewById(R.id.tv_otp);
        tvPayNow = (TextViewLatoBold) findViewById(R.id.tv_pay_now);
        tvName = (TextViewLatoBold) findViewById(R.id.tv_name);
        tvOrderNo = (TextViewLatoBold) findViewById(R.id.tv_order_no);
        rlPromo = (RelativeLayout) findViewById(R.id.rl_promo);
        rlWallet = (RelativeLayout) findViewById(R.id.rl_wallet);
        tvNewToalAmountTag = (TextViewLatoBold) findViewById(R.id.tv_new_service_amount_tag);
        tvNewToalAmount = (TextViewLatoBold) findViewById(R.id.tv_new_service_amount);
        rlTotalAmount = (RelativeLayout) findViewById(R.id.rl_total);
        tvTotalAmount = (TextViewLatoBold) findViewById(R.id.tv_total_amount);
        tvOrderStatus = (TextViewLatoBold) findViewById(R.id.tv_status);
        tvPaymentMode = (TextViewLatoBold) findViewById(R.id.tv_payment_mode);
        tvItemTotal = (TextViewLatoBold) findViewById(R.id.tv_item_total);
        tvPromoName = (TextViewLato) findViewById(R.id.tv_promo_discount_tag);
        tvPromoAmount = (TextViewLatoBold) findViewById(R.id.tv_promo_discount);
        tvWalletAmount = (TextViewLatoBold) findViewById(R.id.tv_wallet_discount);
        tvPaymentStatus = (TextViewLatoBold) findViewById(R.id.tv_payment_status);
        tvTotal = (TextViewLatoBold) findViewById(R.id.tv_total);
        tvRegistrationNo = (TextViewLatoBold) findViewById(R.id.tv_vehicle_number);
        tvVehicleName = (TextViewLatoBold) findViewById(R.id.tv_vehicle_name);
        tvServiceDate = (TextViewLatoBold) findViewById(R.id.tv_service_date);
        tvBookingDate = (TextViewLatoBold) findViewById(R.id.tv_booking_date);
        tvPickUpSlot = (TextViewLatoBold) findViewById(R.id.tv_pickup_time);
        tvDropOffSlot = (TextViewLatoBold) findViewById(R.id.tv_drop_time);
        rlAssistant = (RelativeLayout) findViewById(R.id.rl_assistant);
        tvLocation = (TextViewLatoBold) findViewById(R.id.tv_location);
        // Both recycler views get adapters over empty lists before the fetch, so they show nothing
        // until the response fills the lists in place.
        list = new ArrayList<>();
        recyclerViewService.setLayoutManager(new LinearLayoutManager(OrderDetailActivity.this, LinearLayoutManager.VERTICAL, false));
        serviceAdapter = new ServiceItemAdapter(OrderDetailActivity.this, list);
        recyclerViewService.setAdapter(serviceAdapter);
        recyclerViewNewService.setLayoutManager(new LinearLayoutManager(OrderDetailActivity.this, LinearLayoutManager.VERTICAL, false));
        // The "new" mode string is passed to ManualServiceAdapter as it stands. Its adapter backs
        // listNew.
        newserviceAdapter = new ManualServiceAdapter(OrderDetailActivity.this, listNew, "new");
        recyclerViewNewService.setAdapter(newserviceAdapter);
        imgCall.setOnClickListener(this);
        imgCallPick.setOnClickListener(this);
        imgCallDrop.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        tvVerify.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvAddService.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);

        // The fetch is started before the pay listener is set. Both are attached long before the
        // asynchronous response can arrive.
        getBookignDetailAPI();
        // Pay Now is handled here rather than in onClick. It reads net_payment as a double, so
        // "499.50" becomes 499.5 before startPayment. A JSONException is only logged.
        tvPayNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    double amount = Double.parseDouble(bookingDetail.getString("net_payment"));
                    startPayment(amount);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the Checkout options and opens the payment screen. The result comes back through
     * onPaymentSuccess or onPaymentError, which this activity implements as the
     * PaymentResultListener.
     */
    public void startPayment(double amount) {
        // Checkout expects the amount in paise
        long paise = Math.round(amount * 100);
        final Activity activity = this;
        final Checkout co = new Checkout();
        co.setImage(R.drawable.app_logo);
        try {
            JSONObject options = new JSONObject();
            options.put("name", "Example Motors");
            options.put("description", "Service Payment");
            options.put("currency", "INR");
            options.put("amount", paise);

            JSONObject preFill = new JSONObject();
            // The email and contact are prefilled from the stored session so the payment form
            // opens with them filled in.
            preFill.put("email", sessionManager.getEmail());
            preFill.put("contact", sessionManager.getMobile());

            options.put("prefill", preFill);

            // Any exception while building the options or opening Checkout ends in a short toast
            // that includes the exception message. No payment screen is shown in that case.
            co.open(activity, options);
        } catch (Exception e) {
            Toast.makeText(activity, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT)
                    .show();
            e.printStackTrace();
        }
    }

    /**
     * The payment ID is only logged and is not sent to the server. confirmPayment sends the
     * partner, order, model and fuel type ids instead. The success toast appears at once, before
     * the server replies. If a key is missing, the alert path closes the screen.
     */
    @Override
    public void onPaymentSuccess(String razorpayPaymentID) {
        Timber.d("onPaymentSuccess: " + razorpayPaymentID);
        try {
            confirmPayment();
            Toast.makeText(this, "Payment successfully done! ", Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
            showAlert("Unknown Error, contact support!");
        }
    }

    /**
     * The error code and description are ignored. Only a toast is shown, and the screen stays
     * open, so Pay Now can be tapped again.
     */
    @Override
    public void onPaymentError(int i, String s) {
        try {
            Toast.makeText(this, "Payment Failed. Please try again", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Timber.d("Exception in onPaymentError");
        }
    }

    /**
     * Reads four ids from bookingDetail when it builds the call, so a missing key throws to
     * onPaymentSuccess before anything is enqueued. Every reply from the server, and every network
     * failure, ends in showAlert, which closes the activity.
     */
    private void confirmPayment() throws JSONException {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        // The progress dialog can't be dismissed by the user. Both callbacks dismiss it before
        // showing the outcome.
        progressDialog.setCancelable(false);
        progressDialog.show();
        RestClientProvider.getRestApiService().confirmOrderPayment(bookingDetail.getString("partner_id"),
                bookingDetail.getString("order_id"), bookingDetail.getString("model_id"), bookingDetail.getString("fuel_type_id"))
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        progressDialog.dismiss();
                        // Success needs three things: an HTTP success, a non-null body, and a
                        // "status" field of 200. A 2xx reply whose status is anything else, or
                        // that lacks the field, is treated as an error.
                        if (response.isSuccessful() && response.body() != null && response.body().has("status")
                                && response.body().get("status").getAsInt() == 200) {
                            showAlert("Payment Successful!");
                        } else {
                            showAlert("Unknown Error, contact support!");
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        t.printStackTrace();
                        progressDialog.dismiss();
                        showAlert("Unknown Error, Contact support!");
                    }
                });
    }

    /**
     * Shows a titled alert whose OK button finishes the activity. It is used only for payment
     * outcomes, so the user leaves the screen after acknowledging one.
     */
    private void showAlert(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(OrderDetailActivity.this)
                .setMessage(message)
                .setTitle("Alert!")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OrderDetailActivity.this.finish();
                    }
                })
                .create();
        alertDialog.show();
    }

    /**
     * Dispatches clicks by view id for the views registered in onCreate. tvPayNow has its own
     * listener and never reaches this switch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            // ACTION_DIAL opens the dialer with the number filled in and places no call itself.
            // For "Pending" bookings imgCall is made unclickable, and service_center_number stays
            // unset.
            case R.id.img_call:
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + service_center_number)));
                break;
            case R.id.img_call_drop:
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dropoff_number)));
                break;
            case R.id.img_call_pickup:
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + pickup_number)));
                break;
            // A JSONException from reading bookingDetail ids is only logged, and no dialog opens.
            case R.id.tv_add_service:
                try {
                    addServiceDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Cancelling takes two steps: this yes/no prompt, then the reason dialog from
            // cancelOrderDialog. "No" only dismisses the prompt.
            case R.id.tv_cancel:
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(OrderDetailActivity.this);
                builder.setMessage("You want to cancel this Service ?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelOrderDialog();
                    }
                });


                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Do nothing
                    }
                });

                android.app.AlertDialog alert = builder.create();
                alert.show();
                break;
            // Submits the ids of everything in listNew. A JSONException from a missing model or
            // fuel id is only logged.
            case R.id.tv_submit:
                try {
                    updateOrder();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // OTPDialog is given pick_otp. When its listener reports success, verifyOTPAPI tells
            // the server and the OTP dialog is closed.
            case R.id.tv_verify:
                final OTPDialog otpDialog = new OTPDialog(this);
                otpDialog.setOtpStatusListener(new OTPDialog.OTPStatusListener() {
                    @Override
                    public void onSuccess() {
                        verifyOTPAPI();
                        otpDialog.dismiss();
                    }
                });
                otpDialog.setOtp(pick_otp);
                otpDialog.show();
                break;
        }
    }

    /**
     * Posts the model, fuel type and vehicle type ids. On status 200 the response's "data" object
     * maps category names to arrays of services. Its keys fill the category spinner, and choosing
     * a category fills the service spinner with that category's services.
     */
    private void addServiceDialog() throws JSONException {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Getting services...");
        progressDialog.setCancelable(false);
        // This progress dialog can't be cancelled. Both callbacks dismiss it before handling the
        // result.
        progressDialog.show();
        Velocity.post(UtilityConstraints.UrlLocation.GET_VEHICLE_SERVICE)
                .withFormData("model_id", bookingDetail.getString("model_id"))
                .withFormData("fuel_type_id", bookingDetail.getString("fuel_type_id"))
                .withFormData("vehicle_type_id", bookingDetail.getString("vehicle_type_id"))
                .connect(new Velocity.ResponseListener() {
                    @Override
                    public void onVelocitySuccess(Velocity.Response response) {
                        progressDialog.dismiss();
                        // The body is parsed with Gson. "status" is read without checking that it
                        // exists.
                        final JsonObject JSON_Object = new JsonParser().parse(response.body).getAsJsonObject();
                        Timber.e(JSON_Object.toString());
                        if (JSON_Object.get("status").getAsInt() == 200) {
                            final Spinner spinnerCategory, spinnerService;
                            listCategoryforShow = new ArrayList<>();
                            listServiceforShow = new ArrayList<>();
                            // The dialog is built only after a 200 reply, so it never opens empty
                            // because of a failed fetch.
                            dialog = new Dialog(OrderDetailActivity.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.setContentView(R.layout.dialog_add_service);
                            dialog.show();
                            spinnerCategory = (Spinner) dialog.findViewById(R.id.spinner_category);
                            spinnerService = (Spinner) dialog.findViewById(R.id.spinner_service);
                            Button button = (Button) dialog.findViewById(R.id.btn_add);
                            final ArrayAdapter<String> categoryadapter = new ArrayAdapter<>(OrderDetailActivity.this, android.R.layout.simple_spinner_item, listCategoryforShow);
                            categoryadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinnerCategory.setAdapter(categoryadapter);
                            final ArrayAdapter<String> innerserviceAdapter = new ArrayAdapter<>(OrderDetailActivity.this, android.R.layout.simple_spinner_item, listServiceforShow);
                            innerserviceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinnerService.setAdapter(innerserviceAdapter);
                            final JsonObject dataObject = JSON_Object.getAsJsonObject("data");
                            // Categories appear in the order their keys appear in the response's
                            // data object.
                            ArrayList<String> tempCategorylist = new ArrayList<>(dataObject.keySet());
                            listCategoryforShow.addAll(tempCategorylist);
                            categoryadapter.notifyDataSetChanged();
                            // Android also calls onItemSelected for the spinner's initial
                            // selection, so the service spinner fills for the first category
                            // without a tap.
                            spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    listServiceforShow.clear();
                                    Timber.e(dataObject.getAsJsonArray(listCategoryforShow.get(position)).toString());
                                    Gson gson = new Gson();
                                    // The selected category's array is parsed into
                                    // SingleServiceItem objects, and each becomes a label of name
                                    // plus rate. The labels keep the array's order, so a service
                                    // spinner position indexes the same item in a fresh parse.
                                    for (SingleServiceItem singleServiceItem : (List<SingleServiceItem>) gson.fromJson(dataObject.get(listCategoryforShow.get(position)), new TypeToken<ArrayList<SingleServiceItem>>() {
                                    }.getType())) {
                                        listServiceforShow.add(singleServiceItem.getService_name() + " ( \u20B9" + singleServiceItem.getCompany_service_rate() + " )");
                                    }
                                    innerserviceAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });

                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A category with no services leaves nothing selected to add.
                                    if (spinnerService.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
                                        Toast.makeText(OrderDetailActivity.this, "No Services for the vehicle", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    Gson gson = new Gson();
                                    // The selected category is parsed again, and the item is
                                    // picked at the service spinner's position. This is correct
                                    // only because the labels were built from the same array in
                                    // the same order.
                                    List<SingleServiceItem> list = gson.fromJson(dataObject.get(listCategoryforShow.get(spinnerCategory.getSelectedItemPosition())), new TypeToken<ArrayList<SingleServiceItem>>() {
                                    }.getType());
                                    // The item is added only when newserviceAdapter.shouldAdd
                                    // accepts it; otherwise "Already Added" is shown. In both
                                    // cases the list, total and visibility are refreshed and the
                                    // dialog closes.
                                    if (newserviceAdapter.shouldAdd(list.get(spinnerService.getSelectedItemPosition()))) {
                                        listNew.add(list.get(spinnerService.getSelectedItemPosition()));
                                    } else {
                                        Toast.makeText(OrderDetailActivity.this, "Already Added", Toast.LENGTH_LONG).show();
                                    }
                                    newserviceAdapter.notifyDataSetChanged();
                                    updateNewServiceList();
                                    dialog.dismiss();
                                }
                            });
                            Timber.e(JSON_Object.toString());
                        } else {
                            // A status other than 200 shows a toast, and no dialog is created.
                            Toast.makeText(OrderDetailActivity.this, "No Services for the vehicle", Toast.LENGTH_LONG).show();
                        }
                    }

                    // Network or server failure: the progress dialog closes and a toast appears;
                    // nothing else changes.
                    @Override
                    public void onVelocityFailed(Velocity.Response response) {
                        progressDialog.dismiss();
                        Toast.makeText(OrderDetailActivity.this, "failed!", Toast.LENGTH_SHORT).show();
                    }
                });

    }


    /**
     * Sends booking_id, the comma-joined ids of listNew, and the model and fuel type ids. On
     * status 200 it clears listNew and finishes the screen. Otherwise, or on network failure, it
     * shows "Failed to update" and keeps the selection. With nothing added, the ids argument is an
     * empty string.
     */
    private void updateOrder() throws JSONException {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Updating services...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        RestClientProvider.getRestApiService().addItemInBooking(booking_id, getServiceIds(), bookingDetail.getString("model_id"),
                bookingDetail.getString("fuel_type_id")).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progressDialog.dismiss();
                if (response.isSuccessful() && response.body() != null && response.body().has("status")
                        && response.body().get("status").getAsInt() == 200) {
                    listNew.clear();
                    newserviceAdapter.notifyDataSetChanged();
                    Toast.makeText(OrderDetailActivity.this, "Order updated successfully", Toast.LENGTH_LONG).show();
                    OrderDetailActivity.this.finish();
                } else {
                    Toast.makeText(OrderDetailActivity.this, "Failed to update", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressDialog.dismiss();
                t.printStackTrace();
                Toast.makeText(OrderDetailActivity.this, "Failed to update", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Joins the service ids in the order they were added, e.g. ids 12 and 7 give "12,7". An empty
     * listNew gives "".
     */
    private String getServiceIds() {
        List<String> list = new ArrayList<>();
        for (SingleServiceItem item : listNew) {
            list.add(String.valueOf(item.getService_id()));
        }
        return TextUtils.join(",", list);
    }

    /**
     * Sums only the integer part of each rate, so rates of 499.9 and 250.5 give 499 + 250 = 749.
     * The tag shows the item count. The new-service row is visible only while listNew is
     * non-empty.
     */
    public void updateNewServiceList() {
        int total = 0;
        for (int i = 0; i < listNew.size(); i++) {
            total += listNew.get(i).getCompany_service_rate().intValue();
        }
        tvNewToalAmount.setText(total + "");
        tvNewToalAmountTag.setText("Toal Amount (" + listNew.size() + ")");
        if (listNew.size() > 0)
            rlNewService.setVisibility(View.VISIBLE);
        else
            rlNewService.setVisibility(View.GONE);

    }

    /**
     * Posts booking_id and, on status 200, fills every view from the "data" object. A missing key
     * throws JSONException and shows "Something is wrong"; views set before that key keep their
     * values, and rlBase is not revealed. Any other status hides rlBase and shows the server's
     * message.
     */
    private void getBookignDetailAPI() {
        progress.show();
        Velocity.post(UtilityConstraints.UrlLocation.GET_ORDERS_DETAIL).withFormData("booking_id", booking_id).connect(new Velocity.ResponseListener() {
            @Override
            public void onVelocitySuccess(Velocity.Response response) {
                progress.dismiss();
                Timber.d("onVelocitySuccess: " + response.body);
                try {
                    // The body is turned back into a String from its bytes before org.json parses
                    // it.
                    String json = new String(response.body.getBytes());
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getInt("status") == 200) {
                        bookingDetail = jsonObject.getJSONObject("data");
                        // net_payment is parsed as a float and truncated, so "1499.75" shows as "₹
                        // 1,499".
                        tvTotal.setText("\u20B9 " + formatter.format((int) (Float.parseFloat(bookingDetail.getString("net_payment")))));
                        tvRegistrationNo.setText(bookingDetail.getString("vehicle_registration_no"));
                        tvVehicleName.setText(bookingDetail.getString("vehicle_name"));
                        // order_date and booking_date arrive as epoch strings. They are parsed to
                        // long and formatted by Utils.TimeStamp as a date and as a date-time.
                        tvServiceDate.setText(Utils.TimeStamp.getFormattedDateFromEpoch(Long.parseLong(bookingDetail.getString("order_date"))));
                        tvBookingDate.setText(Utils.TimeStamp.getFormattedDateTimeFromEpoch(Long.parseLong(bookingDetail.getString("booking_date"))));
                        // A "Pending" booking_status shows the booking number, a time icon and a
                        // disabled call icon. Any other value shows the service center name and
                        // the order number, and enables calling service_center_number.
                        if (bookingDetail.getString("booking_status").equals("Pending")) {
                            tvName.setText("Schedule Booking");
                            tvOrderNo.setText("Booking No - " + bookingDetail.getString("booking_no"));
                            imgCall.setImageResource(R.drawable.icon_time);
                            imgCall.setClickable(false);
                            rlToolbar.setBackgroundColor(Color.parseColor("#f2af00"));
                        } else {
                            imgCall.setClickable(true);
                            imgCall.setImageResource(R.drawable.icon_call);
                            tvName.setText(bookingDetail.getString("service_center_name"));
                            service_center_number = bookingDetail.getString("service_center_number");
                            tvOrderNo.setText("Order No - " + bookingDetail.getString("order_no"));
                            rlToolbar.setBackgroundColor(Color.parseColor("#eb3643"));
                        }
                        // Maps order_status codes to labels and background shapes. Only "1"
                        // reveals rlNewServiceView, so extra services can be added only at that
                        // status. An unknown code is labelled "Pending", but that case leaves the
                        // view alone.
                        switch (bookingDetail.getString("order_status")) {
                            case "1":
                                tvOrderStatus.setText("Pending");
                                tvOrderStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_cornor_fill_rectangle_red));
                                rlNewServiceView.setVisibility(View.VISIBLE);
                                break;
                            case "6":
                                tvOrderStatus.setText("Out for Dropoff");
                                tvOrderStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_cornor_fill_rectangle_ornage));
                                break;
                            case "5":
                                tvOrderStatus.setText("Pickup Complete");
                                tvOrderStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_cornor_fill_rectangle_ornage));
                                break;
                            case "4":
                                tvOrderStatus.setText("In Pickup");
                                tvOrderStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_cornor_fill_rectangle_ornage));
                                break;
                            case "3":
                                tvOrderStatus.setText("Completed");
                                tvOrderStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_cornor_fill_rectangle_green));
                                break;
                            case "2":
                                tvOrderStatus.setText("In Progress");
                                tvOrderStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_cornor_fill_rectangle_ornage));
                                break;
                            default:
                                tvOrderStatus.setText("Pending");
                                tvOrderStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_cornor_fill_rectangle_red));
                                break;
                        }
                        // Only "1" counts as Online mode or Done payment. Any other value,
                        // including "0", shows Cash or Pending.
                        if (bookingDetail.getString("payment_mode").equals("1"))
                            tvPaymentMode.setText("Online");
                        else
                            tvPaymentMode.setText("Cash");
                        if (bookingDetail.getString("payment_status").equals("1"))
                            tvPaymentStatus.setText("Done");
                        else
                            tvPaymentStatus.setText("Pending");
                        // With pickup opted in, both pick_up_details and drop_off_details objects
                        // must exist, or the whole fill stops with the JSONException handler.
                        if (bookingDetail.getString("opt_for_pickup").equals("1")) {
                            rlAssistant.setVisibility(View.VISIBLE);
                            tvLocation.setText(bookingDetail.getString("pickup_address"));
                            tvPickUpSlot.setText(bookingDetail.getString("pickup_timeslot"));
                            tvDropOffSlot.setText(bookingDetail.getString("dropoff_timeslot"));
                            JSONObject jsonObjectPick = bookingDetail.getJSONObject("pick_up_details");
                            JSONObject jsonObjectDrop = bookingDetail.getJSONObject("drop_off_details");
                            tvPickup.setText(jsonObjectPick.getString("name"));
                            pickup_number = jsonObjectPick.getString("mobile");
                            pick_otp = jsonObjectPick.getString("otp");
                            dropoff_number = jsonObjectDrop.getString("mobile");
                            drop_otp = jsonObjectDrop.getString("otp");
                            tvDrop.setText(jsonObjectDrop.getString("name"));

                            imgCallPick.setVisibility(View.VISIBLE);
                            imgCallDrop.setVisibility(View.VISIBLE);

                            // Both call icons are first made visible. Then a person named "N/A"
                            // hides that person's icon.
                            if (jsonObjectPick.getString("name").equals("N/A"))
                                imgCallPick.setVisibility(View.GONE);
                            if (jsonObjectDrop.getString("name").equals("N/A"))
                                imgCallDrop.setVisibility(View.GONE);


                            // Verify PickUp is offered only when a pickup person is named and
                            // order_status is "1".
                            if (!jsonObjectPick.getString("name").equals("N/A") && bookingDetail.getString("order_status").equals("1")) {
                                tvVerify.setText("Verify PickUp");
                                tvVerify.setVisibility(View.VISIBLE);
                            } else
                                tvVerify.setVisibility(View.GONE);
                            // At order_status "6" the drop OTP is shown. Pay Now appears only for
                            // online mode with payment_status exactly "0".
                            if (bookingDetail.getString("order_status").equals("6")) {
                                tvOTP.setText("OTP : " + drop_otp);
                                tvOTP.setVisibility(View.VISIBLE);
                                if (bookingDetail.getString("payment_mode").equals("1") && bookingDetail.getString("payment_status").equals("0"))
                                    tvPayNow.setVisibility(View.VISIBLE);
                                else
                                    tvPayNow.setVisibility(View.GONE);
                            } else
                                tvOTP.setVisibility(View.GONE);
                            // A completed order, status "3", hides both call icons whatever the
                            // names are.
                            if (bookingDetail.getString("order_status").equals("3")) {
                                imgCallPick.setVisibility(View.GONE);
                                imgCallDrop.setVisibility(View.GONE);
                            }
                        } else {
                            // Without pickup the time tags are relabelled and both person names
                            // become "N/A". The cancel check below reads that "N/A".
                            rlAssistant.setVisibility(View.GONE);
                            tvLocation.setText("N/A");
                            tvPickupTimeTag.setText("Reach At - ");
                            tvDropOffTimeTag.setText("Pickup Facility - ");
                            tvPickUpSlot.setText(bookingDetail.getString("pickup_timeslot"));
                            tvDropOffSlot.setText(bookingDetail.getString("dropoff_timeslot"));
                            tvPickup.setText("N/A");
                            tvDrop.setText("N/A");
                            imgCallPick.setVisibility(View.GONE);
                            imgCallDrop.setVisibility(View.GONE);
                            // In this branch, Pay Now needs online mode, order_status "2" and
                            // payment_status "0" together.
                            if (bookingDetail.getString("payment_mode").equals("1") && bookingDetail.getString("order_status").equals("2") && bookingDetail.getString("payment_status").equals("0"))
                                tvPayNow.setVisibility(View.VISIBLE);
                            else
                                tvPayNow.setVisibility(View.GONE);

                        }
                        // Each booked item is appended to list, keeping net_price as the detail
                        // string that the item total parses.
                        JSONArray jsonArrayServiceItem = bookingDetail.getJSONArray("service_booking_items");
                        for (int i = 0; i < jsonArrayServiceItem.length(); i++) {
                            JSONObject jsonObjectItem = jsonArrayServiceItem.getJSONObject(i);
                            list.add(new ServiceItemModel(jsonObjectItem.getString("service_categories_name"), jsonObjectItem.getString("name"), jsonObjectItem.getString("net_price")));
                        }
                        serviceAdapter.notifyDataSetChanged();
                        // The item total is a float sum of the detail strings, shown with grouping
                        // and two decimals, e.g. "499.50" and "1200" give "₹ 1,699.50".
                        float amount = 0.0f;
                        for (int i = 0; i < list.size(); i++)
                            amount = amount + Float.parseFloat(list.get(i).getDetail());
                        tvItemTotal.setText("\u20B9 " + String.format("%,.2f", amount));
                        // The net total row appears when a promo is applied or the wallet amount
                        // is above 0. It shows net_payment truncated like tvTotal. The promo row
                        // needs a promo_code object holding "promocode".
                        if (bookingDetail.getInt("promocode_applied") == 1 || bookingDetail.getDouble("wallet_paid_amount") > 0) {
                            tvTotalAmount.setText("\u20B9 " + formatter.format((int) (Float.parseFloat(bookingDetail.getString("net_payment")))));
                            rlTotalAmount.setVisibility(View.VISIBLE);
                            if (bookingDetail.getInt("promocode_applied") == 1) {
                                rlPromo.setVisibility(View.VISIBLE);
                                JSONObject promocodeJSON = bookingDetail.getJSONObject("promo_code");
                                tvPromoName.setText("Coupon Applied (" + promocodeJSON.getString("promocode") + ")");
                                tvPromoAmount.setText("\u20B9 -" + bookingDetail.getString("promo_discount"));
                            } else
                                rlPromo.setVisibility(View.GONE);
                            if (bookingDetail.getDouble("wallet_paid_amount") > 0) {
                                tvWalletAmount.setText("\u20B9 -" + bookingDetail.getString("wallet_paid_amount"));
                                rlWallet.setVisibility(View.VISIBLE);
                            } else
                                rlWallet.setVisibility(View.GONE);
                        } else {
                            rlTotalAmount.setVisibility(View.GONE);
                            rlPromo.setVisibility(View.GONE);
                            rlWallet.setVisibility(View.GONE);
                        }
                        // Cancel is offered only at order_status "1" and only when tvPickup reads
                        // "N/A". This check depends on the text set in the pickup branches above,
                        // so it has to stay after them.
                        if (bookingDetail.getString("order_status").equals("1") && tvPickup.getText().toString().equals("N/A"))
                            tvCancel.setVisibility(View.VISIBLE);
                        else
                            tvCancel.setVisibility(View.GONE);
                        // The main layout is revealed only after every field has been filled
                        // without error.
                        rlBase.setVisibility(View.VISIBLE);
                    } else {
                        rlBase.setVisibility(View.GONE);
                        Toast.makeText(OrderDetailActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(OrderDetailActivity.this, "Something is wrong", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onVelocityFailed(Velocity.Response response) {
                progress.dismiss();
                Timber.d("onVelocityFailed: " + response.body);
                try {
                    String json = new String(response.body.getBytes());
                    JSONObject jsonObject = new JSONObject(json);
                    Toast.makeText(OrderDetailActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts booking_id as "order_id". On status 200 it hides Verify and finishes the screen.
     * Otherwise it reveals rlBase and shows the server's message.
     */
    private void verifyOTPAPI() {
        progress.show();
        Velocity.initialize(3);
        Velocity.post(UtilityConstraints.UrlLocation.PICKUP_OTP_VERIFY).withFormData("order_id", booking_id).connect(new Velocity.ResponseListener() {
            @Override
            public void onVelocitySuccess(Velocity.Response response) {
                progress.dismiss();
                Timber.d("onVelocitySuccess: " + response.body);
                try {
                    String json = new String(response.body.getBytes());
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getInt("status") == 200) {
                        tvVerify.setVisibility(View.GONE);
                        Toast.makeText(OrderDetailActivity.this, "Assistant Verified", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        rlBase.setVisibility(View.VISIBLE);
                        Toast.makeText(OrderDetailActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVelocityFailed(Velocity.Response response) {
                progress.dismiss();
                Timber.d("onVelocityFailed: " + response.body);
                try {
                    String json = new String(response.body.getBytes());
                    JSONObject jsonObject = new JSONObject(json);
                    Toast.makeText(OrderDetailActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the reason dialog with a fixed reason list. Confirm sends the selected reason's text,
     * not its index, together with the comment, which may be empty. The Cancel button only closes
     * the dialog.
     */
    private void cancelOrderDialog() {

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_cancel_reason);
        dialog.show();
        final Spinner spinnerReason = (Spinner) dialog.findViewById(R.id.spinner_reason);
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        Button btnConfirm = (Button) dialog.findViewById(R.id.btn_confirm);
        final EditTextLato etComment = (EditTextLato) dialog.findViewById(R.id.et_comment);

        final List<String> listReason = new ArrayList<>();
        listReason.add("I will book some other day");
        listReason.add("I did't get response from your side");
        listReason.add("The app is too complicated to understand");
        listReason.add("I just tried booking process");
        listReason.add("I don't found the service I need");
        listReason.add("Other");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(OrderDetailActivity.this, android.R.layout.simple_spinner_item, listReason);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerReason.setAdapter(adapter);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request starts, and the shared progress dialog
                // covers the call.
                dialog.cancel();
                cancelOrderAPI(listReason.get(spinnerReason.getSelectedItemPosition()), etComment.getText().toString());

            }
        });
    }


    /**
     * Posts booking_id, reason and comment. The server's message is toasted whether or not the
     * status is 200, and only status 200 finishes the screen.
     */
    private void cancelOrderAPI(String reason, String comment) {
        progress.show();
        Velocity.post(UtilityConstraints.UrlLocation.CANCEL_BOOKING).withFormData("booking_id", booking_id).withFormData("reason", reason).withFormData("comment", comment).connect(new Velocity.ResponseListener() {
            @Override
            public void onVelocitySuccess(Velocity.Response response) {
                progress.dismiss();
                Timber.d("onVelocitySuccess: " + response.body);
                try {
                    String json = new String(response.body.getBytes());
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getInt("status") == 200) {
                        OrderDetailActivity.this.finish();

                    }

                    Toast.makeText(OrderDetailActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVelocityFailed(Velocity.Response response) {
                progress.dismiss();
                Timber.d("onVelocityFailed: " + response.body);
                try {
                    String json = new String(response.body.getBytes());
                    JSONObject jsonObject = new JSONObject(json);
                    Toast.makeText(OrderDetailActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
