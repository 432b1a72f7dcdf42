/*
 * Checks a code typed by the user against the one-time code passed in the launching intent, then
 * continues the flow named by the "for" extra. For "sign_up" it gets a Firebase instance-ID token,
 * either cached in the session or fetched fresh. It then posts the registration form and stores
 * the returned profile in the session. Next it fetches home data, replaces the locally stored
 * addresses and vehicles with the server's lists and opens MainActivity. For "forgot_password" it
 * hands the mobile number to CreatePasswordActivity. The resend button draws a new four-digit
 * code, replaces the expected one in memory and sends it through an SMS gateway GET request, whose
 * outcome arrives through the ServiceEvents callbacks.
 */
package com.briretix.autocorp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.rw.velocity.Velocity;
import com.briretix.autocorp.R;
import com.briretix.autocorp.database.SessionManager;
import com.briretix.autocorp.font.TextViewLato;
import com.briretix.autocorp.font.TextViewLatoBold;
import com.briretix.autocorp.room.AddressModel;
import com.briretix.autocorp.room.MyVehicleModel;
import com.briretix.autocorp.room.NotificationDB;
import com.briretix.autocorp.utils.GetServices;
import com.briretix.autocorp.utils.ServiceEvents;
import com.briretix.autocorp.utils.UtilityConstraints;
import com.briretix.autocorp.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

import timber.log.Timber;

public class OTPActivity extends AppCompatActivity implements View.OnClickListener, ServiceEvents {


    EditText pinView;
    TextViewLato tvProceed,tvResend;
    Bundle bundle;
    /**
     * Values taken from the launching intent; otp holds the code the entry must match and is
     * overwritten on resend, while str_for selects which branch onCreate and onClick follow.
     */
    String str_mobile,otp,str_password,str_name,str_refer,str_for;;
    /**
     * One spinner dialog shared by the Firebase token lookup, registration and home requests;
     * after a successful registration it stays up until the home callbacks dismiss it.
     */
    ProgressDialog progress;
    SessionManager session;
    NotificationDB notificationDB;
    TextViewLatoBold tvNumber;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        session = new SessionManager(this);
        notificationDB = NotificationDB.getAppDatabase(this);
        tvResend = findViewById(R.id.tv_resend_otp);
        pinView = findViewById(R.id.otp);
        tvNumber = findViewById(R.id.tv_number);
        tvResend.setOnClickListener(this);
        if(getIntent()!=null)
        {
            bundle = getIntent().getExtras();
            if(bundle!=null)
            {
                // The "for" extra is read before any other key, and only "sign_up" carries name,
                // password and referral values; the other two modes need just the mobile number
                // and the code.
                str_for = getIntent().getStringExtra("for");
                if(str_for.equals("sign_up"))
                {
                    str_name = bundle.getString("name");
                    str_mobile  = bundle.getString("mobile");
                    str_password = bundle.getString("password");
                    str_refer = bundle.getString("refer");
                    otp = bundle.getString("otp");
                }else if(str_for.equals("forgot_password") || str_for.equals("login_with_otp"))
                {
                    str_mobile  = bundle.getString("mobile");
                    otp = bundle.getString("otp");
                }
            }else{
                Toast.makeText(getApplicationContext(),"Something is wrong",Toast.LENGTH_SHORT).show();
            }
        }

        // The number is shown with the +91 prefix, the same country code the resend request uses.
        tvNumber.setText("+91-"+str_mobile);
        progress = new ProgressDialog(this);
        progress.setMessage(UtilityConstraints.Messages.LOADING);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);

        tvProceed = findViewById(R.id.tv_proceed);
        tvProceed.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_proceed:
                if (Utils.isNetworkConnected(this)) {
                    // The typed text must equal the stored code exactly as a string, so a leading
                    // or trailing space makes the entry fail.
                    if (pinView.getText().toString().equals(otp)) {
                        if(str_for.equals("sign_up"))
                        {
                            // A cached push token skips the asynchronous Firebase lookup;
                            // otherwise registration waits for the lookup and is abandoned with a
                            // toast if it fails.
                            if (session.getFIREBASE_TOKEN() == null) {
                                progress.show();
                                FirebaseInstanceId.getInstance().getInstanceId()
                                        .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                                            @Override
                                            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                                                progress.dismiss();
                                                if (!task.isSuccessful()) {
                                                    Toast.makeText(getApplicationContext(), "Something is wrong", Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                registerAPI(task.getResult().getToken());
                                            }
                                        });
                            }else{
                                registerAPI(session.getFIREBASE_TOKEN());
                            }
                        }else if(str_for.equals("forgot_password")){
                            // The number and the same mode value are forwarded so the next screen
                            // receives both.
                            startActivity(new Intent(this,CreatePasswordActivity.class).putExtra("mobile",str_mobile).putExtra("for",str_for));
                        }else if(str_for.equals("login_with_otp")){
                            Timber.d("onClick: ");
                        }
                    } else
                        Toast.makeText(this, "Invalid OTP", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_resend_otp:

                if (Utils.isNetworkConnected(this)) {
                    // nextInt(9000) yields 0 to 8999, so adding 1000 gives a four-digit code from
                    // 1000 to 9999; for example, a draw of 4321 gives 5321. The new value replaces
                    // the one from the intent, so earlier codes stop matching.
                    otp = (String.valueOf(new SecureRandom().nextInt(9000)+1000));
                    // The request is a GET whose query carries the country code, a message
                    // starting with the new code, and the number prefixed with 91.
                    String url = UtilityConstraints.UrlLocation.SMS_GATEWAY + "?country=91&sender=XAUTOC&route=4&message="+otp+" is the OTP to verify your mobile number on Briretix AutoCorp portal. Book Car and Bike service online and much more, free pickup and dropoff available.&mobiles=91"+str_mobile+"&authkey=YOUR_MSG91_AUTH_KEY";
                    Timber.d("otp request sent");
                    // Sending runs through GetServices, and this call returns before the gateway
                    // answers.
                    mobileVerify(url);
                    progress.dismiss();
                }
                else {
                    Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Posts the sign-up form with the push token and marks the device as Android. On status 200 it
     * saves the profile in the session, choosing the session overload by bank_account_exists, and
     * leaves the spinner up for getHomeAPI. Any other status or a parse failure dismisses the
     * spinner and shows a toast.
     */
    private void registerAPI(String pushToken) {
        progress.show();
        Velocity.initialize(3);
        Velocity.post(UtilityConstraints.UrlLocation.REGISTER)
                .withFormData("mobile", str_mobile)
                .withFormData("password", str_password)
                .withFormData("name", str_name)
                .withFormData("refer_code", str_refer)
                .withFormData("is_web_device", "0")
                .withFormData("is_android_device", "1")
                .withFormData("push_access_token", pushToken)
                .connect(new Velocity.ResponseListener() {
                    @Override
                    public void onVelocityFailed(Velocity.Response r) {
                        progress.dismiss();
                        Timber.d("onVelocityFailed: " + r.body);
                        try {
                            // The failure body is expected to be JSON with error_messages; if it
                            // is not, the exception is only printed and no toast appears.
                            String json = new String(r.body.getBytes());
                            JSONObject jsonObject = new JSONObject(json);
                            Toast.makeText(getApplicationContext(), jsonObject.getString("error_messages"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onVelocitySuccess(Velocity.Response r) {
                        Timber.d("onVelocitySuccess: " + r.body);
                        try {
                            String json = new String(r.body.getBytes());
                            JSONObject jsonObject = new JSONObject(json);
                            // Registration reports its result under "status" and "messages", while
                            // the home response uses "statusCode" and "message".
                            if (jsonObject.getInt("status") == 200) {
                                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                                // When no bank account exists the short session form is used;
                                // otherwise the nested bank object supplies the account fields and
                                // its own bank_account_exists value.
                                if(jsonObjectData.getString("bank_account_exists").equals("0")){
                                    session.createLoginSession(jsonObjectData.getString("id"),jsonObjectData.getString("name"),
                                            jsonObjectData.getString("mobile"),jsonObjectData.getString("email"),jsonObjectData.getString("refer_code"),
                                            jsonObjectData.getString("is_corporate"),
                                            jsonObjectData.getString("bank_account_exists"));
                                }else{
                                    JSONObject jsonObjectBankData = jsonObjectData.getJSONObject("bank");
                                    session.createLoginSession(jsonObjectData.getString("id"),jsonObjectData.getString("name"),
                                            jsonObjectData.getString("mobile"),jsonObjectData.getString("email"),jsonObjectData.getString("refer_code"),
                                            jsonObjectData.getString("is_corporate"),jsonObjectBankData.getString("bank_account_exists"),
                                            jsonObjectBankData.getString("account_holder_name"),
                                            jsonObjectBankData.getString("account_no"), jsonObjectBankData.getString("account_type"),
                                            jsonObjectBankData.getString("ifsc_code"),jsonObjectBankData.getString("bank_name"));
                                }
                                // Must run after createLoginSession, because getHomeAPI reads the
                                // user id from the session just written.
                                getHomeAPI();
                            }else{
                                progress.dismiss();
                                Toast.makeText(getApplicationContext(),jsonObject.getString("messages"),Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progress.dismiss();
                            Toast.makeText(getApplicationContext(), "Something is wrong", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Posts the user id from the session and, on statusCode 200, rebuilds the local address and
     * vehicle tables from the response before opening MainActivity with the raw JSON.
     */
    private void getHomeAPI(){
        Velocity.initialize(3);
        Velocity.post(UtilityConstraints.UrlLocation.HOME)
                .withFormData("user_id",session.getUserId())
                .connect(new Velocity.ResponseListener() {
                    @Override
                    public void onVelocityFailed(Velocity.Response r) {
                        progress.dismiss();
                        Timber.d("onVelocityFailed: "+r.body);
                        try {
                            String json = new String(r.body.getBytes());
                            JSONObject jsonObject = new JSONObject(json);
                            Toast.makeText(OTPActivity.this,jsonObject.getString("error_messages"),Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override

                    public void onVelocitySuccess(Velocity.Response r) {
                        progress.dismiss();
                        Timber.d("onVelocitySuccess: "+r.body);
                        try {
                            String json = new String(r.body.getBytes());
                            JSONObject jsonObject = new JSONObject(json);
                            if (jsonObject.getInt("statusCode") == 200) {

                                // Both tables are emptied first so that, after the loops, the
                                // local copies hold exactly the server's lists; an empty array
                                // leaves a table empty, and a JSONException partway leaves only
                                // the rows inserted so far.
                                notificationDB.addressDao().deleteAll();
                                notificationDB.vehicleDao().deleteAll();
                                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                                JSONArray jsonAddressArray = jsonObjectData.getJSONArray("user_addresses");
                                for (int i = 0; i < jsonAddressArray.length(); i++) {
                                    JSONObject address = jsonAddressArray.getJSONObject(i);
                                    AddressModel addressModel = new AddressModel();
                                    addressModel.setServer_id(address.getString("id"));
                                    addressModel.setLatitude(address.getString("latitude"));
                                    addressModel.setLongitude(address.getString("longitude"));
                                    addressModel.setAddress(address.getString("full_address"));
                                    addressModel.setAddressname(address.getString("title"));
                                    notificationDB.addressDao().insert(addressModel);

                                }

                                JSONArray jsonVehicleArray = jsonObjectData.getJSONArray("user_vehicles");
                                for (int i = 0; i < jsonVehicleArray.length(); i++) {
                                    JSONObject vehicle = jsonVehicleArray.getJSONObject(i);
                                    // Arguments are positional, so their order must match the
                                    // MyVehicleModel constructor.
                                    MyVehicleModel myVehicleModel =new MyVehicleModel(vehicle.getString("id"),vehicle.getString("vehicle_type"),
                                            vehicle.getString("manufacturer_rewrite"),vehicle.getString("manufacturer_name"),
                                            vehicle.getString("model_id"),vehicle.getString("model_rewrite"),
                                            vehicle.getString("model_name"),vehicle.getString("fuel_type_id"),
                                            vehicle.getString("v_reg_no"),vehicle.getString("v_nick_name"));
                                    notificationDB.vehicleDao().insert(myVehicleModel);

                                }

                                // The full home JSON is passed on as the "data" extra, and
                                // finishAffinity closes this screen together with the activities
                                // below it in the task.
                                startActivity(new Intent(OTPActivity.this,MainActivity.class).putExtra("data",json));
                                finishAffinity();
                            }else{
                                Toast.makeText(OTPActivity.this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(OTPActivity.this, "Something is wrong", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    // Sends the OTP SMS through the given gateway URL
    private void mobileVerify(String otpurl) {
        // This activity serves as both context and ServiceEvents listener, so the gateway result
        // is delivered to Finished or FinishedWithException below.
        GetServices verifyMobile = new GetServices(this, this);
        try {
            // Exceptions thrown while starting the call are only printed, with no toast.
            verifyMobile.RestCallGet(otpurl);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void Finished(String response, Object url) {
        // Any finished response counts as sent; the body is not inspected.
        Toast.makeText(getApplicationContext(),"OTP send Successfully",Toast.LENGTH_LONG ).show();
    }

    @Override
    public void FinishedWithException(Exception e) {
        Toast.makeText(getApplicationContext(), "Unable to send OTP", Toast.LENGTH_LONG).show();
    }

    @Override
    public void StartedRequest() {

    }

    @Override
    public void EndedRequest() {

    }
}
