/*
 * Help screen whose action-bar title comes from the launching Intent's "title" extra. Tapping the
 * FAQ or privacy text opens a web page in a browser, and tapping the call icon opens the dialer
 * with the support number filled in.
 */
package com.briretix.autocorp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.briretix.autocorp.R;
import com.briretix.autocorp.font.TextViewLatoBold;
import com.briretix.autocorp.utils.Utils;

public class HelpActivity extends AppCompatActivity implements View.OnClickListener{
    TextViewLatoBold tvFAQ,tvPrivacy;
    ImageView imgCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        Utils.setActionBarScreen(getIntent().getStringExtra("title"), getSupportActionBar());
        tvFAQ=findViewById(R.id.tv_faq);
        tvPrivacy=findViewById(R.id.tv_privacy);
        imgCall=findViewById(R.id.img_call);
        tvFAQ.setOnClickListener(this);
        tvPrivacy.setOnClickListener(this);
        imgCall.setOnClickListener(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_faq:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://demogarage.example")));
                break;
            case R.id.tv_privacy:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://demogarage.example")));
                break;
            case R.id.img_call:
                // ACTION_DIAL only pre-fills the dialer and the user still places the call, so no
                // call permission is needed.
                startActivity(new Intent(Intent.ACTION_DIAL,Uri.parse("tel:18000000000")));
                break;
        }
    }

}
