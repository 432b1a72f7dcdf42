/*
 * Runs the sign-in screen. Login opens a dialog pointing to another app, the OTP and
 * forgot-password links open ForgotPasswordActivity with a "for" extra, and a text toggle shows or
 * masks the password. Skip starts a guest session and calls getHomeAPI. getHomeAPI replaces the
 * local Room address and vehicle tables with the server's lists, then opens MainActivity carrying
 * the raw JSON. loginAPI saves the session, then calls addVehicleAPI, which uploads the locally
 * stored vehicles one by one and finally calls getHomeAPI. All three requests share one progress
 * spinner.
 */
package com.briretix.autocorp.activity;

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
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rw.velocity.Velocity;
import com.briretix.autocorp.R;
import com.briretix.autocorp.database.SessionManager;
import com.briretix.autocorp.font.EditTextLato;
import com.briretix.autocorp.font.TextViewLato;
import com.briretix.autocorp.font.TextViewLatoBold;
import com.briretix.autocorp.room.AddressModel;
import com.briretix.autocorp.room.MyVehicleModel;
import com.briretix.autocorp.room.NotificationDB;
import com.briretix.autocorp.utils.UtilityConstraints;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    EditTextLato etMobile, etPassword;
    TextViewLato tvLogin, tvLoginOTP, tvForgot,tvSkip,textViewHide,textViewShow;
    TextViewLatoBold tvSignUp;
    /**
     * One spinner is reused by every request here: it is shown before a call and dismissed on
     * failure or once home data is handled.
     */
    ProgressDialog progress;
    SessionManager session;
    /**
     * Taken from the "from" extra and compared with "SplashActivity" to decide whether Skip is
     * offered.
     */
    String from;
    /**
     * Room database whose address and vehicle DAOs are read by the login flow and rewritten by
     * getHomeAPI.
     */
    NotificationDB notificationDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Sets up the Velocity client in onCreate, before any of the post requests below can run.
        Velocity.initialize(3);
        from = getIntent().getStringExtra("from");
        notificationDB = NotificationDB.getAppDatabase(this);
        session = new SessionManager(this);

        // Built once as an indeterminate spinner with the shared loading message, so each request
        // only needs to call show or dismiss.
        progress = new ProgressDialog(this);
        progress.setMessage(UtilityConstraints.Messages.LOADING);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);

        etMobile = findViewById(R.id.et_mobile);
        etPassword = findViewById(R.id.et_password);

        tvLogin = findViewById(R.id.tv_login);
        tvLoginOTP = findViewById(R.id.tv_login_with_otp);
        tvForgot = findViewById(R.id.tv_forgot_password);
        tvSignUp = findViewById(R.id.tv_sign_up);
        tvSkip = findViewById(R.id.text_skip);
        textViewShow = findViewById(R.id.text_show);
        textViewHide = findViewById(R.id.text_hide);

        // Every tappable view shares the onClick below, which branches on the view id.
        textViewShow.setOnClickListener(this);
        textViewHide.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        tvLoginOTP.setOnClickListener(this);
        tvSignUp.setOnClickListener(this);
        tvForgot.setOnClickListener(this);
        tvSkip.setOnClickListener(this);

        // Skip is shown only when this screen was opened from SplashActivity; any other caller
        // gets it hidden.
        if (from.equals("SplashActivity")) {
            tvSkip.setVisibility(View.VISIBLE);
        } else {
            tvSkip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_login:
                // Login shows a dialog that points to the new app on the Play Store
                    Dialog dialog = new Dialog(LoginActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // The window background is made transparent and the title is removed, so only
                    // the dialog_new_app layout's own shape is visible.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    dialog.setContentView(R.layout.dialog_new_app);
                    dialog.setCancelable(true);
                    Window window = dialog.getWindow();
                    // The window wraps its content and is centred rather than filling the screen
                    // width.
                    window.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    window.setGravity(Gravity.CENTER);
                    dialog.show();

                    // Looked up on the dialog, not the activity, because the button lives in the
                    // dialog's layout set just above.
                    TextViewLatoBold tvProceed = dialog.findViewById(R.id.tv_proceed);

                    tvProceed.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.auto.jagat")));

                        }
                    });

                break;

            case R.id.tv_login_with_otp:
                // OTP login and forgot password open the same screen and differ only in the "for"
                // extra: "login_with_otp" or "forgot_password".
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class).putExtra("for", "login_with_otp"));
                break;

            case R.id.tv_forgot_password:
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class).putExtra("for", "forgot_password"));
                break;

            case R.id.tv_sign_up:
                startActivity(new Intent(LoginActivity.this, SignUpActivity.class));
                break;

            case R.id.text_show:
                // A null transformation shows the password as plain text; the Show and Hide labels
                // swap so only one is visible at a time.
                etPassword.setTransformationMethod(null);
                textViewShow.setVisibility(View.GONE);
                textViewHide.setVisibility(View.VISIBLE);
                break;

            case R.id.text_hide:
                // A fresh PasswordTransformationMethod masks the characters again.
                etPassword.setTransformationMethod(new PasswordTransformationMethod());
                textViewHide.setVisibility(View.GONE);
                textViewShow.setVisibility(View.VISIBLE);
                break;

            case R.id.text_skip:
                // Guest session: id "0", empty name, mobile, email and refer code, and "0" for the
                // two flags that loginAPI fills with is_corporate and bank_account_exists.
                // getHomeAPI then posts whatever user id the session now holds.
                session.createLoginSession("0", "", "", "", "", "0", "0");
                getHomeAPI();
                progress.show();
                break;
        }
    }

    /**
     * Posts the credentials with is_web_device "0" and is_android_device "1" to mark an Android
     * client, plus the push token.
     */
    private void loginAPI(String mobile, String password, String push_access_token) {
        progress.show();
        Velocity.post(UtilityConstraints.UrlLocation.LOGIN)
                .withFormData("mobile", mobile)
                .withFormData("password", password)
                .withFormData("is_web_device", "0")
                .withFormData("is_android_device", "1")
                .withFormData("push_access_token", push_access_token)
                .connect(new Velocity.ResponseListener() {
                    @Override
                    public void onVelocitySuccess(Velocity.Response response) {
                        Timber.d("onVelocitySuccess: %s", response.body);
                        try {
                            // The body is copied through its bytes in the platform default
                            // charset, then parsed as JSON.
                            String json = new String(response.body.getBytes());
                            JSONObject jsonObject = new JSONObject(json);
                            // The login endpoint reports success under "status"; the home endpoint
                            // below uses "statusCode".
                            if (jsonObject.getInt("status") == 200) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                // A "0" bank_account_exists stores only the profile fields. Any
                                // other value also reads the nested "bank" object into the longer
                                // createLoginSession overload. A missing key throws JSONException,
                                // which is only printed.
                                if (data.getString("bank_account_exists").equals("0")) {
                                    session.createLoginSession(data.getString("id"), data.getString("name"), data.getString("mobile"), data.getString("email"), data.getString("refer_code"),
                                            data.getString("is_corporate"), data.getString("bank_account_exists"));
                                } else {
                                    JSONObject bank = data.getJSONObject("bank");
                                    session.createLoginSession(data.getString("id"), data.getString("name"), data.getString("mobile"), data.getString("email"), data.getString("refer_code"),
                                            data.getString("is_corporate"), data.getString("bank_account_exists"),
                                            bank.getString("account_holder_name"), bank.getString("account_no"), bank.getString("account_type"),
                                            bank.getString("ifsc_code"), bank.getString("bank_name"));
                                }
                                // After the session is saved, vehicles already in the local table
                                // are uploaded starting at index 0; that chain ends by loading
                                // home data.
                                addVehicleAPI(notificationDB.vehicleDao().getAll(), 0);
                            } else {
                                // A non-200 status shows the server's "message" in an alert whose
                                // OK button only closes it.
                                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                                builder.setMessage(jsonObject.getString("message"));
                                builder.setPositiveButton(
                                        "OK",
                                        (dialog, which) -> {

                                        });
                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onVelocityFailed(Velocity.Response response) {
                        // The spinner is closed before parsing, so it goes away even if the error
                        // body is not valid JSON.
                        progress.dismiss();
                        Timber.d("onVelocityFailed: %s", response.body);
                        try {
                            String json = new String(response.body.getBytes());
                            JSONObject jsonObject = new JSONObject(json);
                            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                            builder.setMessage(jsonObject.getString("error_messages"));
                            builder.setPositiveButton(
                                    "OK",
                                    (dialog, which) -> {

                                    });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void getHomeAPI() {
        // Shows the spinner only if it is not already up, because the Skip path and the vehicle
        // upload chain may have shown it before this call.
        if (!progress.isShowing())
            progress.show();
        Velocity.post(UtilityConstraints.UrlLocation.HOME)
                .withFormData("user_id", session.getUserId())
                .connect(new Velocity.ResponseListener() {
                    @Override
                    public void onVelocitySuccess(Velocity.Response response) {
                        Timber.d("onVelocitySuccess: %s", response.body);
                        try {
                            String json = new String(response.body.getBytes());
                            JSONObject jsonObject = new JSONObject(json);
                            // The home endpoint signals success with "statusCode" equal to 200.
                            if (jsonObject.getInt("statusCode") == 200) {
                                // Both tables are emptied before inserting, so local data mirrors
                                // the server's lists. If a key is missing partway, the
                                // JSONException leaves the tables partly filled.
                                notificationDB.addressDao().deleteAll();
                                notificationDB.vehicleDao().deleteAll();
                                JSONObject homeData = jsonObject.getJSONObject("data");
                                JSONArray jsonArray = homeData.getJSONArray("user_addresses");
                                // Each user_addresses entry becomes an AddressModel: "id" goes to
                                // server_id, "full_address" to address and "title" to addressname.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject data = jsonArray.getJSONObject(i);
                                    AddressModel addressModel = new AddressModel();
                                    addressModel.setServer_id(data.getString("id"));
                                    addressModel.setLatitude(data.getString("latitude"));
                                    addressModel.setLongitude(data.getString("longitude"));
                                    addressModel.setAddress(data.getString("full_address"));
                                    addressModel.setAddressname(data.getString("title"));
                                    notificationDB.addressDao().insert(addressModel);
                                }

                                JSONArray userVehicle = homeData.getJSONArray("user_vehicles");
                                for (int i = 0; i < userVehicle.length(); i++) {
                                    JSONObject data = userVehicle.getJSONObject(i);
                                    // Arguments are passed by position, so this order must match
                                    // the MyVehicleModel constructor's parameter order.
                                    MyVehicleModel myVehicleModel = new MyVehicleModel(data.getString("id"),
                                            data.getString("vehicle_type"),
                                            data.getString("manufacturer_rewrite"),
                                            data.getString("manufacturer_name"),
                                            data.getString("model_id"),
                                            data.getString("model_rewrite"),
                                            data.getString("model_name"),
                                            data.getString("fuel_type_id"),
                                            data.getString("v_reg_no"),
                                            data.getString("v_nick_name"));
                                    notificationDB.vehicleDao().insert(myVehicleModel);
                                }

                                if (progress.isShowing()) {
                                    progress.dismiss();
                                }
                                // The whole response string is passed as "data". finishAffinity
                                // then closes this activity and those below it in the task, so
                                // Back from MainActivity does not return here.
                                startActivity(new Intent(LoginActivity.this, MainActivity.class).putExtra("data", json));
                                finishAffinity();
                            } else {
                                // On a non-200 status the user stays on this screen and sees the
                                // server's message as a toast.
                                Toast.makeText(LoginActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after either branch and after a parse error, so the spinner never
                        // stays up once a response has arrived.
                        if (progress.isShowing()) {
                            progress.dismiss();
                        }
                    }

                    @Override
                    public void onVelocityFailed(Velocity.Response response) {
                        // Transport or HTTP failure: the spinner closes and the body's
                        // "error_messages" is shown as a toast.
                        progress.dismiss();
                        Timber.d("onVelocityFailed: %s", response.body);
                        try {
                            String json = new String(response.body.getBytes());
                            JSONObject jsonObject = new JSONObject(json);
                            Toast.makeText(LoginActivity.this, jsonObject.getString("error_messages"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    // Uploads the locally stored vehicles one at a time, then loads the home data
    private void addVehicleAPI(List<MyVehicleModel> listVehicle, int index) {
        // Each successful upload calls this again with index + 1. Once index equals the size, or
        // the list is empty, the else branch loads home data. With two vehicles: post 0, then post
        // 1, then index 2 equals size 2, so getHomeAPI runs. A non-200 reply shows a toast and
        // stops the chain there.
        if (listVehicle.size() > 0 && index != listVehicle.size()) {
            Velocity.post(UtilityConstraints.UrlLocation.ADD_VEHICLE)
                    .withFormData("user_id", session.getUserId())
                    .withFormData("vehicle_type", listVehicle.get(index).getVehicle_type())
                    .withFormData("model_id", listVehicle.get(index).getModel_id())
                    .withFormData("fuel_type", listVehicle.get(index).getVarient_id())
                    .withFormData("v_registration_no", listVehicle.get(index).getRegistration_number())
                    .connect(new Velocity.ResponseListener() {
                        @Override
                        public void onVelocitySuccess(Velocity.Response response) {
                            Timber.d("onVelocitySuccess: %s", response.body);
                            try {
                                String json = new String(response.body.getBytes());
                                JSONObject jsonObject = new JSONObject(json);
                                if (jsonObject.getInt("status") == 200) {
                                    addVehicleAPI(listVehicle, index + 1);
                                } else {
                                    Toast.makeText(LoginActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onVelocityFailed(Velocity.Response response) {
                            progress.dismiss();
                            Timber.d("onVelocityFailed: %s", response.body);
                            try {
                                String json = new String(response.body.getBytes());
                                JSONObject jsonObject = new JSONObject(json);
                                Toast.makeText(LoginActivity.this, jsonObject.getString("error_messages"), Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            getHomeAPI();
        }
    }
}
