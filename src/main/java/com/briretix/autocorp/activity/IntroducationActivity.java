/*
 * Shows the intro layout and routes both the "get started" tap and the back key through
 * launchLogin, which clears the first-launch flag, opens LoginActivity and closes this screen.
 */
package com.briretix.autocorp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.briretix.autocorp.R;
import com.briretix.autocorp.database.PrefManagerWelcome;
import com.briretix.autocorp.font.TextViewLatoBold;

/**
 * First-launch screen. Leaving it marks the first launch done, so the splash goes to the login
 * screen from then on.
 */
public class IntroducationActivity extends AppCompatActivity {
    TextViewLatoBold tvGetStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introducation);
        tvGetStarted = findViewById(R.id.tv_get_started);
        tvGetStarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchLogin();
            }
        });
    }

    /**
     * Does not call super, so back never just closes this screen; it takes the same exit as the
     * button and also clears the first-launch flag.
     */
    @Override
    public void onBackPressed() {
        launchLogin();
    }

    private void launchLogin() {
        new PrefManagerWelcome(this).setFirstTimeLaunch(false);
        // The "from" extra is set to "SplashActivity" for LoginActivity to read.
        startActivity(new Intent(IntroducationActivity.this, LoginActivity.class).putExtra("from", "SplashActivity"));
        // Finishing removes this screen from the back stack, so back from the login screen cannot
        // return here.
        finish();
    }
}
