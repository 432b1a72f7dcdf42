/*
 * Shows the vehicles stored in the local NotificationDB database as a vertical list, with an
 * empty-state image when there are none, and opens AddVehicleActivity to add one. The list and its
 * adapter are rebuilt from the database in every onResume, so a vehicle added on the other screen
 * appears on return. Deleting is a two-step path: deleteVehicleAPI posts the vehicle's server id,
 * and only on a body status of 200 does deleteVehicle remove that position from the database, the
 * list and the adapter. Both delete methods index the list built by the latest onResume.
 */
package com.briretix.autocorp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.rw.velocity.Velocity;
import com.briretix.autocorp.R;
import com.briretix.autocorp.adapter.MyVehicleAdapter;
import com.briretix.autocorp.database.SessionManager;
import com.briretix.autocorp.font.TextViewLatoBold;
import com.briretix.autocorp.room.MyVehicleModel;
import com.briretix.autocorp.room.NotificationDB;
import com.briretix.autocorp.utils.UtilityConstraints;
import com.briretix.autocorp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class MyVehicleActivity extends AppCompatActivity {
    String TAG = "MyVehicleActivity";
    RecyclerView recyclerView;
    MyVehicleAdapter adapter;
    NotificationDB notificationDB;
    TextViewLatoBold tvAddVehicle;
    ImageView imgEmpty;
    SessionManager sessionManager;
    ProgressDialog progress;
    List<MyVehicleModel> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_vehicle);
        // Velocity is set up here before deleteVehicleAPI posts with it; the argument 3 is passed
        // as is.
        Velocity.initialize(3);
        sessionManager = new SessionManager(this);
        progress = new ProgressDialog(this);
        progress.setMessage(UtilityConstraints.Messages.LOADING);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        imgEmpty = findViewById(R.id.img_empty_list);
        // The action-bar title comes from the "title" extra of the launching intent.
        Utils.setActionBarScreen(getIntent().getStringExtra("title"), getSupportActionBar());
        tvAddVehicle = findViewById(R.id.tv_add_vehicle);
        recyclerView = findViewById(R.id.recycle_view_vehicle);
        list = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        notificationDB = NotificationDB.getAppDatabase(this);
        tvAddVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "from" extra tells AddVehicleActivity which screen launched it.
                startActivity(new Intent(MyVehicleActivity.this, AddVehicleActivity.class).putExtra("from", "MyVehicleActivity"));
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume, rather than once in onCreate, picks up rows added by
        // AddVehicleActivity while this screen was paused; a new adapter is bound each time, so
        // the adapter field always wraps the current list.
        list = notificationDB.vehicleDao().getAll();
        adapter = new MyVehicleAdapter(this, list);
        recyclerView.setAdapter(adapter);
        if (list.size() == 0) {
            imgEmpty.setVisibility(View.VISIBLE);
        } else {
            imgEmpty.setVisibility(View.GONE);
        }


    }

    /**
     * Removes the row at position from the database first, using the model still held in the list,
     * then from the list and the adapter; this order matters because after list.remove the same
     * index points at the next vehicle. For a list of three and position 1, the middle vehicle is
     * deleted and the list shrinks to two.
     */
    public void deleteVehicle(int position) {
        Timber.d("deleteAffirmation position :" + position + "size " + list.size());
        notificationDB.vehicleDao().delete(list.get(position));
        list.remove(position);
        adapter.notifyItemRemoved(position);
        if (list.size() == 0) {
            imgEmpty.setVisibility(View.VISIBLE);
        } else {
            imgEmpty.setVisibility(View.GONE);
        }
        adapter.notifyItemChanged(position);
    }

    /**
     * position must be valid in the current list when this is called and still when the reply
     * arrives, since deleteVehicle reuses it against the same list.
     */
    public void deleteVehicleAPI(final int position) {
        progress.show();
        Velocity.post(UtilityConstraints.UrlLocation.DELETE_VEHICLE)
                .withFormData("user_vehicle_id", list.get(position).getServer_id())
                .connect(new Velocity.ResponseListener() {
                    @Override
                    public void onVelocitySuccess(Velocity.Response response) {
                        progress.dismiss();
                        Timber.d("onVelocitySuccess: " + response.body);

                        try {
                            String result = new String(response.body.getBytes());
                            JSONObject jsonObject = new JSONObject(result);
                            // Only a body status of 200 removes the vehicle locally; any other
                            // status leaves the list as it is and shows the server's message.
                            if (jsonObject.getInt("status") == 200) {
                                deleteVehicle(position);
                            }else{
                                Toast.makeText(MyVehicleActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(MyVehicleActivity.this, "Something is wrong", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onVelocityFailed(Velocity.Response response) {
                        progress.dismiss();
                        Timber.d("onVelocityFailed: " + response.body);
                        // The failure body is parsed for an "error_messages" field; if it is not
                        // JSON, the error is only printed and no toast appears.
                        try {
                            String result = new String(response.body.getBytes());
                            JSONObject jsonObject = new JSONObject(result);
                            Toast.makeText(MyVehicleActivity.this, jsonObject.getString("error_messages"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
