/*
 * Order confirmation screen that returns the user to the home screen through a fresh home request.
 * Both the continue-shopping text and the back button call getHomeAPI. That method shows the
 * spinner and fetches home data. On statusCode 200 it clears the task's activities and opens
 * MainActivity with the raw response; any other outcome shows a toast and leaves this screen open.
 */
package com.briretix.autocorp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rw.velocity.Velocity;
import com.briretix.autocorp.R;
import com.briretix.autocorp.utils.UtilityConstraints;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ThankYouActivity extends AppCompatActivity {
    TextView tvContinueShopping;
    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thank_you);
        progress = new ProgressDialog(this);
        progress.setMessage(UtilityConstraints.Messages.LOADING);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);

        tvContinueShopping = (TextView) findViewById(R.id.tv_continue_shopping);

        tvContinueShopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getHomeAPI();
            }
        });
    }

    /**
     * Back is intercepted without calling super, so it never closes this screen directly and
     * instead runs the home request.
     */
    @Override
    public void onBackPressed() {
        getHomeAPI();
    }


    private void getHomeAPI() {

        progress.show();

        Velocity.initialize(3);

        // A GET with no form data, unlike the splash screen's home call, which posts user_id.
        Velocity.get(UtilityConstraints.UrlLocation.HOME).connect(new Velocity.ResponseListener() {
            @Override
            public void onVelocitySuccess(Velocity.Response response) {
                progress.dismiss();
                Timber.d("onVelocitySuccess: " + response.body);
                try {
                    String res = new String(response.body.getBytes());
                    JSONObject jsonObject = new JSONObject(res);
                    int statusCode = jsonObject.getInt("statusCode");
                    if (statusCode == 200) {
                        // finishAffinity closes this activity and those below it with the same
                        // affinity, so back from the new MainActivity does not return here.
                        finishAffinity();
                        startActivity(new Intent(ThankYouActivity.this, MainActivity.class).putExtra("data", res));


                    } else {
                        Toast.makeText(ThankYouActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVelocityFailed(Velocity.Response response) {
                progress.dismiss();
                Timber.d("onVelocityFailed: " + response.body);
                // An error body that is not JSON is only printed and no toast appears.
                try {
                    String res = new String(response.body.getBytes());
                    JSONObject jsonObject = new JSONObject(res);
                    Toast.makeText(ThankYouActivity.this, jsonObject.getString("error_messages"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
