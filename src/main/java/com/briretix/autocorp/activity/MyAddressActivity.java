/*
 * Shows the saved-address screen; onCreate only inflates activity_my_address and adds no logic.
 */
package com.briretix.autocorp.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.briretix.autocorp.R;

public class MyAddressActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_address);
    }
}
