/*
 * Lets the user edit the name and email held in SessionManager. onCreate prefills both fields from
 * the session and wires the save button, which rejects a blank name and otherwise calls
 * updateProfileAPI with the trimmed values. That method posts the user id, name and email. Only a
 * body with status 200 writes them to the session and closes the screen; every parsed success body
 * has its "message" shown, and a failure shows "error_messages".
 */
package com.briretix.autocorp.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.rw.velocity.Velocity;
import com.briretix.autocorp.R;
import com.briretix.autocorp.database.SessionManager;
import com.briretix.autocorp.font.EditTextLato;
import com.briretix.autocorp.font.TextViewLatoBold;
import com.briretix.autocorp.utils.UtilityConstraints;
import com.briretix.autocorp.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Edits the name and email of the session. The server saves them first, then the session.
 */
public class MyProfileActivity extends AppCompatActivity {
    EditTextLato etName, etEmail;
    TextViewLatoBold tvSave;
    SessionManager sessionManager;
    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        Velocity.initialize(3);
        Utils.setActionBarScreen(getIntent().getStringExtra("title"), getSupportActionBar());
        sessionManager = new SessionManager(this);
        progress = new ProgressDialog(this);
        progress.setMessage(UtilityConstraints.Messages.LOADING);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        etName = findViewById(R.id.et_name);
        etEmail = findViewById(R.id.et_email);
        tvSave = findViewById(R.id.tv_save);
        // The fields start from the session's stored values, so saving unchanged input resends the
        // same name and email.
        etName.setText(sessionManager.getName());
        etEmail.setText(sessionManager.getEmail());
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked after trimming, so a name of only spaces is rejected like an empty one.
                // The email is not checked and may be sent empty.
                if (etName.getText().toString().trim().length() == 0) {
                    etName.setError("Invalid Name");
                    etName.requestFocus();
                } else {
                    // The same trimmed strings are sent and, on success, stored, so server and
                    // session hold identical values.
                    updateProfileAPI(etName.getText().toString().trim(), etEmail.getText().toString().trim());
                }
            }
        });
    }

    /**
     * Both parameters are final because the anonymous listener reads them after the request
     * returns.
     */
    private void updateProfileAPI(final String name, final String email) {
        progress.show();
        Velocity.post(UtilityConstraints.UrlLocation.UPDATE_PROFILE)
                .withFormData("user_id", sessionManager.getUserId())
                .withFormData("name", name)
                .withFormData("email", email)
                .connect(new Velocity.ResponseListener() {
                    @Override
                    public void onVelocitySuccess(Velocity.Response response) {
                        progress.dismiss();
                        Timber.d("onVelocitySuccess: " + response.body);
                        try {
                            JSONObject jsonObject = new JSONObject(response.body);
                            // The session is written only after the server confirms, so a rejected
                            // or failed update leaves the stored name and email unchanged.
                            if (jsonObject.getInt("status") == 200) {
                                sessionManager.setName(name);
                                sessionManager.setEmail(email);
                                // finish only schedules the close, so the toast on the next line
                                // still runs for every status, 200 included.
                                finish();
                            }
                            Toast.makeText(MyProfileActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onVelocityFailed(Velocity.Response response) {
                        progress.dismiss();
                        Timber.d("onVelocityFailed: " + response.body);
                        try {
                            // A body that is not JSON, or lacks "error_messages", throws here and
                            // is only logged.
                            JSONObject jsonObject = new JSONObject(response.body);
                            Toast.makeText(MyProfileActivity.this, jsonObject.getString("error_messages"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The up arrow discards unsaved edits and closes the screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
