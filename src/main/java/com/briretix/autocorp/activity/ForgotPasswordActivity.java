/*
 * Handles the first step of both password recovery and OTP login. It takes a ten-character mobile
 * number, asks the server whether it is known, and on success sends a four-digit code by SMS and
 * opens OTPActivity. The caller's "for" extra sets the header text and is passed on unchanged with
 * the number and code, so later screens know which flow they serve. checkMobileAPI does the server
 * check through Velocity. mobileVerify sends the SMS request through GetServices, whose outcome
 * comes back to the ServiceEvents callbacks as a toast.
 */
package com.briretix.autocorp.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.rw.velocity.Velocity;
import com.briretix.autocorp.R;
import com.briretix.autocorp.font.EditTextLato;
import com.briretix.autocorp.font.TextViewLato;
import com.briretix.autocorp.font.TextViewLatoBold;
import com.briretix.autocorp.font.TextViewXetlyn;
import com.briretix.autocorp.utils.GetServices;
import com.briretix.autocorp.utils.ServiceEvents;
import com.briretix.autocorp.utils.UtilityConstraints;
import com.briretix.autocorp.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

import timber.log.Timber;

public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener, ServiceEvents {

    EditTextLato etMobile;
    TextViewLato tvProceed;
    TextViewXetlyn tvHeader;
    ProgressDialog progress;
    String str_for;
    TextViewLatoBold tvLogin;
    /**
     * Set in onClick and in the check-mobile success callback, then copied into the bundle handed
     * to OTPActivity.
     */
    String mobile_no, otp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        progress = new ProgressDialog(this);
        progress.setMessage(UtilityConstraints.Messages.LOADING);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);

        etMobile = findViewById(R.id.et_mobile);
        tvHeader = findViewById(R.id.tv_header);
        tvProceed = findViewById(R.id.tv_proceed);
        tvLogin = findViewById(R.id.tv_login);

        tvProceed.setOnClickListener(this);
        tvLogin.setOnClickListener(this);

        str_for = getIntent().getStringExtra("for");

        // Only "login_with_otp" and "forgot_password" change the header; any other value keeps the
        // layout's own text.
        if (str_for.equals("login_with_otp")) {
            tvHeader.setText("Login With OTP");
        } else if (str_for.equals("forgot_password")) {
            tvHeader.setText("Password Recovery");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                finish();
                break;
            case R.id.tv_proceed:
                // The connection check comes before validation, so when offline the number is not
                // inspected and only the connection toast appears.
                if (Utils.isNetworkConnected(this)) {
                    mobile_no = etMobile.getText().toString().trim();
                    // Exactly ten characters after trimming are accepted, e.g. "12345 67890" is
                    // eleven and is rejected; this code does not check that they are digits.
                    if (mobile_no.length() != 10) {
                        etMobile.setError("Invalid Mobile No");
                        etMobile.requestFocus();
                    } else {
                        checkMobileAPI();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), UtilityConstraints.Messages.ERROR_CONNECTION, Toast.LENGTH_SHORT).show();
                }

                break;
            default:
                break;
        }
    }

    private void checkMobileAPI() {
        progress.show();
        Velocity.initialize(3);

        Velocity
                .post(UtilityConstraints.UrlLocation.CHECK_MOBILE)//API to POST to
                .withFormData("mobile", etMobile.getText().toString())//key, value
                .connect(new Velocity.ResponseListener() {
                    @Override
                    public void onVelocitySuccess(Velocity.Response response) {
                        progress.dismiss();
                        Timber.d("onVelocitySuccess: " + response.body);
                        try {
                            final String responseBody = new String(response.body.getBytes());
                            JSONObject jsonObject = new JSONObject(responseBody);

                            // Status is compared as a string here; any other value shows the
                            // server's message in a dialog whose OK button only closes it.
                            if (jsonObject.getString("status").equals("200")) {

                                // four-digit code, 1000..9999
                                otp = "" + (new SecureRandom().nextInt(9000) + 1000);
                                // The code and the number, prefixed with 91, are inserted into the
                                // SMS gateway query string sent as a GET.
                                String smsUrl = UtilityConstraints.UrlLocation.SMS_GATEWAY + "?country=91&sender=DEMOGR&route=4&message="+ otp +" is the OTP to verify your mobile number on Demo Garage portal. Book Car and Bike service online and much more, free pickup and dropoff available.&mobiles=91"+ mobile_no + "&authkey=YOUR_MSG91_AUTH_KEY";
                                Timber.d("sending otp request");
                                // The SMS request is not awaited: OTPActivity opens right after,
                                // and the send result only surfaces as a toast through Finished or
                                // FinishedWithException.
                                mobileVerify(smsUrl);
                                progress.dismiss();

                                // One bundle carries the flow marker, the trimmed number and the
                                // generated code to OTPActivity.
                                Bundle bundle = new Bundle();
                                bundle.putString("for", str_for);
                                bundle.putString("mobile", mobile_no);
                                bundle.putString("otp",otp);
                                startActivity(new Intent(ForgotPasswordActivity.this, OTPActivity.class).putExtras(bundle));

                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ForgotPasswordActivity.this);
                                builder.setMessage(jsonObject.getString("message"));
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onVelocityFailed(Velocity.Response response) {
                        // A failed check shows the server's message in the same kind of dialog as
                        // a non-200 reply; a body that is not JSON only prints a trace.
                        progress.dismiss();
                        Timber.d("onVelocityFailed: " + response.body);
                        try {
                            final String responseBody = new String(response.body.getBytes());
                            JSONObject jsonObject = new JSONObject(responseBody);
                            AlertDialog.Builder builder = new AlertDialog.Builder(ForgotPasswordActivity.this);
                            builder.setMessage(jsonObject.getString("message"));
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * No progress UI is tied to the SMS request, so the start and end hooks do nothing.
     */
    @Override
    public void StartedRequest() {

    }

    @Override
    public void EndedRequest() {

    }

    /**
     * Every completed SMS request is reported as sent; the response text and url are not examined.
     */
    @Override
    public void Finished(String response, Object url) {
        Toast.makeText(getApplicationContext(), "OTP send Successfully", Toast.LENGTH_LONG).show();
    }

    @Override
    public void FinishedWithException(Exception ex) {
        Toast.makeText(getApplicationContext(), "Unable to send OTP", Toast.LENGTH_LONG).show();
    }

    /**
     * Exceptions thrown while starting the GET are caught and printed here, so checkMobileAPI
     * still goes on to open the OTP screen.
     */
    private void mobileVerify(String url) {
        GetServices services = new GetServices(this, this);
        try {
            services.RestCallGet(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
