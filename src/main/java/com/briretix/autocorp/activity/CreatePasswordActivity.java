/*
 * Lets the user choose a new password, check it against a confirmation field, and send it to the
 * reset-password endpoint along with the mobile number from the launching Intent. onCreate stores
 * the "for" extra and routes the save and show/hide views to onClick. A save click that passes the
 * local checks calls resetPasswordAPI. Its listener dismisses the spinner and parses a JSON body.
 * On status 200 it either clears the task and reopens LoginActivity or just closes this screen,
 * and the server's message is shown as a toast.
 */
package com.briretix.autocorp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Toast;

import com.rw.velocity.Velocity;
import com.briretix.autocorp.R;
import com.briretix.autocorp.font.EditTextLato;
import com.briretix.autocorp.font.TextViewLato;
import com.briretix.autocorp.utils.UtilityConstraints;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class CreatePasswordActivity extends AppCompatActivity implements View.OnClickListener {

    EditTextLato etPassword, etConfirm;
    TextViewLato tvProceed, textViewShow, textViewHide;
    ProgressDialog progress;
    String from;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_password);

        // Read again in the success callback, where only "forgot_password" leads to the login
        // restart; any other value just finishes this activity.
        from = getIntent().getStringExtra("for");

        progress = new ProgressDialog(this);
        progress.setMessage(UtilityConstraints.Messages.LOADING);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        // Cancelable, so Back hides the spinner; nothing in this class cancels the pending request
        // when that happens.
        progress.setCancelable(true);

        etPassword = findViewById(R.id.et_new_password);
        etConfirm = findViewById(R.id.et_confirm_password);
        tvProceed = findViewById(R.id.tv_save);
        textViewShow = findViewById(R.id.text_show);
        textViewHide = findViewById(R.id.text_hide);
        textViewShow.setOnClickListener(this);
        textViewHide.setOnClickListener(this);
        tvProceed.setOnClickListener(this);
    }

    /**
     * Posts the mobile number from the launching Intent and the trimmed confirmation text. onClick
     * calls this only after both fields are equal once trimmed, so sending etConfirm gives the
     * same value as etPassword.
     */
    private void resetPasswordAPI() {
        progress.show();
        Velocity.initialize(3);

        Velocity
                .post(UtilityConstraints.UrlLocation.RESET_PASSWORD)//API to POST to
                .withFormData("mobile", getIntent().getStringExtra("mobile"))//key, value
                .withFormData("password", etConfirm.getText().toString().trim())//key, value
                .connect(new Velocity.ResponseListener() {
                    @Override
                    public void onVelocitySuccess(Velocity.Response response) {
                        progress.dismiss();
                        Timber.d("onVelocitySuccess: " + response.body);
                        try {
                            final String responseBody = new String(response.body.getBytes());
                            // Status is read as an int, so a body without a numeric status throws
                            // JSONException; only the stack trace is printed and no toast appears.
                            JSONObject jsonObject = new JSONObject(responseBody);
                            if (jsonObject.getInt("status") == 200) {
                                if (from.equals("forgot_password")) {
                                    // finishAffinity first closes the activities of this task,
                                    // such as earlier recovery screens, so LoginActivity starts
                                    // with a fresh back stack and the SplashActivity marker.
                                    finishAffinity();
                                    startActivity(new Intent(CreatePasswordActivity.this, LoginActivity.class).putExtra("from", "SplashActivity"));
                                } else {
                                    finish();
                                }
                            }

                            // Runs for every parsed status, so a non-200 reply leaves the screen
                            // open and only shows the server's message.
                            Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onVelocityFailed(Velocity.Response response) {
                        progress.dismiss();
                        Timber.d("onVelocityFailed: " + response.body);
                        try {
                            final String responseBody = new String(response.body.getBytes());
                            // Failure bodies are also read as JSON with a message; if the body is
                            // not JSON the failure is silent apart from the printed trace.
                            JSONObject jsonObject = new JSONObject(responseBody);
                            Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                // Checks run in order: empty password, empty confirmation, then mismatch.
                // Whitespace-only input counts as empty because of trim, e.g. "   " has length 0.
                if (etPassword.getText().toString().trim().length() == 0) {
                    etPassword.setError("Invalid Password");
                    etPassword.requestFocus();
                } else if (etConfirm.getText().toString().trim().length() == 0) {
                    etConfirm.setError("Invalid Confirm Password");
                    etConfirm.requestFocus();
                } else if (!etPassword.getText().toString().trim().equals(etConfirm.getText().toString().trim())) {
                    Toast.makeText(this, "Password not same", Toast.LENGTH_SHORT).show();
                } else {
                    resetPasswordAPI();
                }
                break;
            case R.id.text_show:
                // A null transformation shows the text in plain form. Both fields switch together,
                // and the labels swap so only the opposite action is visible.
                etPassword.setTransformationMethod(null);
                etConfirm.setTransformationMethod(null);
                textViewShow.setVisibility(View.GONE);
                textViewHide.setVisibility(View.VISIBLE);
                break;
            case R.id.text_hide:
                etPassword.setTransformationMethod(new PasswordTransformationMethod());
                etConfirm.setTransformationMethod(new PasswordTransformationMethod());
                textViewHide.setVisibility(View.GONE);
                textViewShow.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
