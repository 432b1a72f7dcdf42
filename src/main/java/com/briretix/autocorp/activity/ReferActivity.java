/*
 * Shows a referral screen whose button shares a ready-made invitation text, built once from the
 * referral code stored in the session, with any app that accepts plain-text ACTION_SEND. The
 * action bar title comes from the "title" extra, and Up simply finishes the screen.
 */
package com.briretix.autocorp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.briretix.autocorp.R;
import com.briretix.autocorp.database.SessionManager;
import com.briretix.autocorp.font.TextViewLatoBold;
import com.briretix.autocorp.utils.Utils;

public class ReferActivity extends AppCompatActivity {

    TextViewLatoBold tvRefer;
    String message = "";
    SessionManager sessionManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer);
        sessionManager = new SessionManager(this);
        String title = getIntent().getStringExtra("title");
        Utils.setActionBarScreen(title,getSupportActionBar());
        // The referral code is read only when the screen is created, so a code changed later in
        // the session appears only after the activity is recreated.
        message = "Hi Dear,\n\n" +
                "Download the BRIRETIX AUTOCORP app for online car & bike service, Signup with my referral code - "+sessionManager.getReferId()+"" +
                " & get Rs 500 FREE in your wallet.\n" +
                "You can also Refer your friends and Earn Rs 100 for each referral.\n\n" +
                "Get the app on Google Play Store or click on this link https://play.google.com/store/apps/details?id=com.briretix.autocorp";
        tvRefer = findViewById(R.id.tv_refer);
        tvRefer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
