/*
 * Sign-up screen that collects name, mobile, password and an optional refer code, with labels that
 * show or hide the password. All clicks go through one onClick switch. The proceed button opens a
 * dialog whose own button views a store listing, and the Apply button validates the refer code
 * through checkReferPI. checkMobileAPI asks the server whether the mobile number is unused,
 * creates a four-digit OTP, requests the SMS through mobileVerify and GetServices, and passes
 * every field plus the OTP to OTPActivity. The ServiceEvents callbacks only show toasts.
 */
package com.briretix.autocorp.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.rw.velocity.Velocity;
import com.briretix.autocorp.R;
import com.briretix.autocorp.font.EditTextLato;
import com.briretix.autocorp.font.TextViewLato;
import com.briretix.autocorp.font.TextViewLatoBold;
import com.briretix.autocorp.utils.GetServices;
import com.briretix.autocorp.utils.ServiceEvents;
import com.briretix.autocorp.utils.UtilityConstraints;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class SignUpActivity extends AppCompatActivity implements View.OnClickListener, ServiceEvents {

    TextViewLatoBold tvLogin;
    TextViewLato tvProceed;
    EditTextLato etMobile;
    EditTextLato etPassword;
    EditTextLato etName;
    EditTextLato etRefer;
    TextViewLatoBold tvApply;
    TextViewLatoBold tvRemove;
    /**
     * True once the server accepts the refer code; the remove button clears it again.
     */
    boolean is_refer_applied = false;

    TextViewLato textViewShow;
    TextViewLato textViewHide;

    ProgressDialog progress;

    /**
     * The OTP made in checkMobileAPI and the number it was sent to.
     */
    String otp;
    String mobile_no;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        tvLogin = (TextViewLatoBold) findViewById(R.id.tv_login);
        tvProceed = (TextViewLato) findViewById(R.id.tv_proceed);

        progress = new ProgressDialog(this);
        progress.setMessage(UtilityConstraints.Messages.LOADING);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);

        etMobile = (EditTextLato) findViewById(R.id.et_mobile_no);
        etPassword = (EditTextLato) findViewById(R.id.et_password);
        etName = (EditTextLato) findViewById(R.id.et_name);
        etRefer = (EditTextLato) findViewById(R.id.et_refer);
        tvApply = (TextViewLatoBold) findViewById(R.id.tv_apply);
        tvRemove = (TextViewLatoBold) findViewById(R.id.tv_remove);
        textViewShow = (TextViewLato) findViewById(R.id.text_show);
        textViewHide = (TextViewLato) findViewById(R.id.text_hide);

        textViewShow.setOnClickListener(this);
        textViewHide.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        tvProceed.setOnClickListener(this);
        tvApply.setOnClickListener(this);
        tvRemove.setOnClickListener(this);
    }

    //region mobileVerify
    private void mobileVerify(String url) {
        // The activity is passed in twice and implements ServiceEvents, whose callbacks below only
        // show toasts. Exceptions thrown by RestCallGet itself are only printed.
        GetServices getServices = new GetServices(this, this);
        try {
            getServices.RestCallGet(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion


    @Override
    public void StartedRequest() {

    }

    /**
     * Start and end of the request need no UI here; checkMobileAPI dismisses the progress dialog
     * itself.
     */
    @Override
    public void EndedRequest() {

    }

    @Override
    public void Finished(String response, Object url) {
        // Reports success without reading the response or the url.
        Toast.makeText(getApplicationContext(), "OTP send Successfully", Toast.LENGTH_LONG).show();
    }

    @Override
    public void FinishedWithException(Exception e) {
        Toast.makeText(getApplicationContext(), "Unable to send OTP", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View view) {
        // One switch serves every clickable view, keyed by its id.
        switch (view.getId()) {
            case R.id.tv_login:
                finish();
                break;
            case R.id.tv_proceed:
                // The transparent window background and wrap-content size leave only the layout's
                // own shape visible, centred on screen.
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_new_app);
                dialog.setCancelable(true);
                Window window = dialog.getWindow();
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);
                dialog.show();

                // This lookup runs against the dialog's layout, so it finds the dialog's button,
                // not the activity's tvProceed, even though both use the same id.
                TextViewLatoBold tvDownload = (TextViewLatoBold) dialog.findViewById(R.id.tv_proceed);
                tvDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.auto.jagat")));
                    }
                });
                break;
            case R.id.text_show:
                // A null transformation shows the password as plain text. The two labels swap so
                // that only the next action is visible.
                etPassword.setTransformationMethod(null);
                textViewShow.setVisibility(View.GONE);
                textViewHide.setVisibility(View.VISIBLE);
                break;
            case R.id.text_hide:
                etPassword.setTransformationMethod(new PasswordTransformationMethod());
                textViewHide.setVisibility(View.GONE);
                textViewShow.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_apply:
                // A blank or whitespace-only code is rejected locally and no request is sent.
                if (etRefer.getText().toString().trim().length() == 0) {
                    etRefer.setError("Invalid Refer Code");
                    etRefer.requestFocus();
                } else
                    checkReferPI();
                break;
            case R.id.tv_remove:
                // Re-enables the field that a successful check locked and restores the Apply
                // button.
                etRefer.setText("");
                etRefer.setEnabled(true);
                tvApply.setVisibility(View.VISIBLE);
                tvRemove.setVisibility(View.INVISIBLE);
                is_refer_applied = false;
                break;
            default:
                break;
        }
    }


    //region checkMobileAPI
    private void checkMobileAPI(final String refer_code) {
        // Status "404" from the server means no account uses this mobile number yet.
        progress.show();
        Velocity.initialize(3);

        Velocity.post(UtilityConstraints.UrlLocation.CHECK_MOBILE)
                .withFormData("mobile", etMobile.getText().toString())
                .connect(new Velocity.ResponseListener() {
                    @Override
                    public void onVelocitySuccess(Velocity.Response response) {
                        progress.dismiss();
                        Timber.d("onVelocitySuccess: " + response.body);

                        try {
                            String res = new String(response.body.getBytes());
                            JSONObject job = new JSONObject(res);

                            if (job.getString("status").equals("404")) {
                                // Mobile No is not used earlier..!!
                                otp = "" + (new SecureRandom().nextInt(9000) + 1000);
                                mobile_no = etMobile.getText().toString();
                                String url;
                                // The SMS request is a GET URL carrying the message text with the
                                // OTP and the number prefixed with country code 91.
                                url = UtilityConstraints.UrlLocation.SMS_GATEWAY + "?country=91" +
                                        "&sender=XAUTOC&route=4&" +
                                        "message=" + otp + " is the OTP to verify your mobile number on Sample Motors portal. Book Car and Bike service online and much more, free pickup and dropoff available." +
                                        "&mobiles=91" + mobile_no +
                                        "&authkey=YOUR_MSG91_AUTH_KEY";
                                Timber.d("otp request prepared");

                                // Sending starts before OTPActivity opens; its outcome only shows
                                // a toast and never stops the navigation.
                                mobileVerify(url);
                                progress.dismiss();

                                // OTPActivity receives the raw field values, the refer code passed
                                // in and the OTP, with "for" set to sign_up.
                                Bundle bundle = new Bundle();
                                bundle.putString("for", "sign_up");
                                bundle.putString("name", etName.getText().toString());
                                bundle.putString("mobile", etMobile.getText().toString());
                                bundle.putString("password", etPassword.getText().toString());
                                bundle.putString("refer", refer_code);
                                bundle.putString("otp", otp);

                                startActivity(new Intent(SignUpActivity.this, OTPActivity.class).putExtras(bundle));

                            } else {

                                // Any other status shows the server message in a dialog whose OK
                                // button only closes it.
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SignUpActivity.this);
                                alertDialogBuilder.setMessage(job.getString("message"));
                                alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                    }
                                });

                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(SignUpActivity.this, "Something is wrong", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onVelocityFailed(Velocity.Response response) {
                        // A failure body is parsed for "message"; a body that is not JSON is only
                        // logged and nothing is shown.
                        progress.dismiss();
                        Timber.d("onVelocityFailed: " + response.body);

                        try {
                            String res = new String(response.body.getBytes());
                            JSONObject job = new JSONObject(res);

                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SignUpActivity.this);
                            alertDialogBuilder.setMessage(job.getString("message"));
                            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            });

                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    //endregion


    //region checkReferPI
    private void checkReferPI() {
        progress.show();
        Velocity.initialize(3);

        // The trimmed code is sent, matching the trimmed check in onClick.
        Velocity.post(UtilityConstraints.UrlLocation.IS_REFER_CODE_VALID)
                .withFormData("refer_code", etRefer.getText().toString().trim())
                .connect(new Velocity.ResponseListener() {
                    @Override
                    public void onVelocitySuccess(Velocity.Response response) {
                        progress.dismiss();
                        Timber.d("onVelocitySuccess: " + response.body);

                        try {
                            String res = new String(response.body.getBytes());
                            JSONObject job = new JSONObject(res);

                            // Status is compared as a string. On "200" the field is locked, Apply
                            // is swapped for Remove and the flag is set.
                            if (job.getString("status").equals("200")) {

                                etRefer.setEnabled(false);
                                tvApply.setVisibility(View.INVISIBLE);
                                tvRemove.setVisibility(View.VISIBLE);
                                is_refer_applied = true;
                                Toast.makeText(SignUpActivity.this, "Refer Code Applied", Toast.LENGTH_SHORT).show();
                            } else {
                                // Any other status leaves the field editable and marks it with an
                                // error.
                                etRefer.setError("Invalid Refer Code");
                                etRefer.requestFocus();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(SignUpActivity.this, "Something is wrong", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onVelocityFailed(Velocity.Response response) {
                        // The progress dialog is dismissed on failure too, before the body is
                        // parsed for a message.
                        progress.dismiss();
                        Timber.d("onVelocityFailed: " + response.body);

                        try {
                            String res = new String(response.body.getBytes());
                            JSONObject job = new JSONObject(res);

                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SignUpActivity.this);
                            alertDialogBuilder.setMessage(job.getString("message"));
                            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            });

                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    //endregion
}
