/*
 * Lists the saved addresses from the local Room database and lets the user add or delete them.
 * onResume reloads the list and builds a new adapter each time, so addresses added in
 * AddAddressActivity appear on return. Adding is allowed only while device location is on;
 * otherwise a dialog offers the location settings. deleteAddressAPI removes an address on the
 * server first, and only on status 200 deletes the same row locally and from the list.
 */
package com.briretix.autocorp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.rw.velocity.Velocity;
import com.briretix.autocorp.R;
import com.briretix.autocorp.adapter.SelectAddressAdapter;
import com.briretix.autocorp.room.AddressModel;
import com.briretix.autocorp.room.NotificationDB;
import com.briretix.autocorp.utils.UtilityConstraints;
import com.briretix.autocorp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class SelectAddressActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    CardView cvAddAddress;
    NotificationDB notificationDB;
    /**
     * Holds the rows currently shown; indexes passed to deleteAddressAPI refer to this list, which
     * onResume replaces.
     */
    List<AddressModel> list;
    SelectAddressAdapter adapter;
    ImageView imageViewEmpty;
    ProgressDialog progress;
    String TAG = "SelectAddressActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address);
        Utils.setActionBarScreen("My Address",getSupportActionBar());
        cvAddAddress = findViewById(R.id.cv_add_address);
        progress = new ProgressDialog(this);
        progress.setMessage(UtilityConstraints.Messages.LOADING);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        // Not cancelable, so the spinner stays until a delete callback dismisses it.
        progress.setCancelable(false);
        notificationDB = NotificationDB.getAppDatabase(this);
        list = new ArrayList<>();
        recyclerView = findViewById(R.id.rv_address);
        imageViewEmpty = findViewById(R.id.img_empty_list);
        
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false));
        recyclerView.setHasFixedSize(true);

        cvAddAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isLocationEnabled checks only the system location setting, not the app's
                // location permission.
                if(isLocationEnabled(SelectAddressActivity.this))
                {
                    startActivity(new Intent(SelectAddressActivity.this,AddAddressActivity.class));
                }else{
                    AlertDialog.Builder dialog = new AlertDialog.Builder(SelectAddressActivity.this);
                    dialog.setTitle("Enable Location");
                    dialog.setMessage(R.string.gps_not_found_message);
                    dialog.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {

                            // Opens the system location settings; returning runs onResume, which
                            // reloads the list, but the user must tap add again.
                            Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(myIntent);
                        }
                    });
                    dialog.setNegativeButton("No", null);
                    dialog.create().show();
                }
            }
        });



    }


    /**
     * The server row is identified by its stored server id, and the local copy is removed only
     * after a status 200 reply, so a failed request leaves both copies in place.
     */
    public void deleteAddressAPI(int index){
        progress.show();
        Velocity.post(UtilityConstraints.UrlLocation.DELETE_ADDRESS)
                .withFormData("user_address_id",list.get(index).getServer_id())
                .connect(new Velocity.ResponseListener() {
                    @Override
                    public void onVelocityFailed(Velocity.Response r) {
                        progress.dismiss();
                        Timber.d("onVelocityFailed: "+r.body);
                        try {
                            String json = new String(r.body.getBytes());
                            JSONObject jsonObject = new JSONObject(json);
                            Toast.makeText(SelectAddressActivity.this,jsonObject.getString("error_messages"),Toast.LENGTH_SHORT).show();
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
                            if (jsonObject.getInt("status") == 200) {
                                deleteAddress(index);
                            }else{
                                Toast.makeText(SelectAddressActivity.this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                });
    }

    /**
     * The Room row is deleted first, then the list entry, and notifyItemRemoved updates just that
     * position instead of rebinding all rows; the empty-state image appears once the last address
     * is gone.
     */
    private void deleteAddress(int index){
        notificationDB.addressDao().delete(list.get(index));
        list.remove(index);
        adapter.notifyItemRemoved(index);
        if(list.size()==0)
            imageViewEmpty.setVisibility(View.VISIBLE);
        else
            imageViewEmpty.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate keeps the screen in step with rows inserted by
        // other screens.
        list = notificationDB.addressDao().getAll();
        adapter = new SelectAddressAdapter(this,list);
        recyclerView.setAdapter(adapter);
        if(list.size()==0)
            imageViewEmpty.setVisibility(View.VISIBLE);
        else
            imageViewEmpty.setVisibility(View.GONE);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * From KitKat on, location counts as on unless LOCATION_MODE is OFF, and a missing setting
     * counts as off; older versions treat any non-empty list of allowed providers as on.
     */
    public boolean isLocationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int mode = 0;
            try {
                mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            return (mode != Settings.Secure.LOCATION_MODE_OFF);
        } else {
            return !TextUtils.isEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED));
        }
    }

}
