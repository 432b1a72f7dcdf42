/*
 * Lists the signed-in user's bookings in a RecyclerView. onCreate builds the spinner dialog, the
 * adapter and the click handler, all sharing one list instance. onResume calls getOrdersAPI, which
 * posts the session's user id. A body whose status is 200 refills that list in place and notifies
 * the adapter; any other status shows the server's message. The empty-state image is shown or
 * hidden from the list size after each successful response.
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
import com.briretix.autocorp.adapter.OrderAdapter;
import com.briretix.autocorp.database.SessionManager;
import com.briretix.autocorp.model.OrderModel;
import com.briretix.autocorp.utils.UtilityConstraints;
import com.briretix.autocorp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * The user's bookings from the server. A tap opens OrderDetailActivity with that booking's id.
 */
public class MyOrdersActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    ImageView imgEmpty;
    OrderAdapter adapter;
    /**
     * One instance for the screen's life: the adapter and the click handler both read it, so it is
     * cleared and refilled rather than replaced.
     */
    List<OrderModel> list;
    SessionManager sessionManager;
    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);
        // Runs in onCreate, so it always precedes the post made from onResume.
        Velocity.initialize(3);
        // The action bar title comes from the launching intent's "title" extra.
        Utils.setActionBarScreen(getIntent().getStringExtra("title"), getSupportActionBar());
        sessionManager = new SessionManager(this);
        // One dialog reused for every request; each callback dismisses it first.
        progress = new ProgressDialog(this);
        progress.setMessage(UtilityConstraints.Messages.LOADING);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        imgEmpty = findViewById(R.id.img_empty_list);
        recyclerView = findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        list = new ArrayList<>();
        adapter = new OrderAdapter(this, list);
        recyclerView.setAdapter(adapter);
        // position indexes the shared list, which is only changed on the main thread before
        // notifyDataSetChanged, so it matches the row tapped.
        adapter.setOnItemClickListener(new OrderAdapter.MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                startActivity(new Intent(MyOrdersActivity.this, OrderDetailActivity.class).putExtra("booking_id", list.get(position).getBooking_id()));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, so a booking cancelled or changed in the detail shows its new
        // state.
        getOrdersAPI();
    }

    private void getOrdersAPI() {
        // Shown on every resume, including returns from the detail screen.
        progress.show();
        Velocity.post(UtilityConstraints.UrlLocation.GET_ORDERS)
                .withFormData("user_id", sessionManager.getUserId())
                .connect(new Velocity.ResponseListener() {
                    @Override
                    public void onVelocitySuccess(Velocity.Response response) {
                        progress.dismiss();
                        Timber.d("onVelocitySuccess: " + response.body);
                        try {
                            JSONObject jsonObject = new JSONObject(response.body);
                            // Success is judged by the "status" field inside the body, not only by
                            // the transport result; a body with status 404, for example, goes to
                            // the else branch and toasts "message".
                            if (jsonObject.getInt("status") == 200) {
                                // Cleared first so repeated onResume calls do not append the same
                                // bookings again.
                                list.clear();
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject order = jsonArray.getJSONObject(i);
                                    // Every key is read strictly: a missing key, or an
                                    // "is_schedule" value that is not a boolean, throws
                                    // JSONException, and the catch below skips the remaining rows
                                    // and the adapter notification.
                                    list.add(new OrderModel(order.getString("booking_id"), order.getString("booking_no"),
                                            order.getString("order_id"), order.getString("order_no"),
                                            order.getString("net_payment"), order.getString("payment_status"),
                                            order.getString("booking_status"), order.getString("order_status"),
                                            order.getString("order_date"), order.getString("booking_date"),
                                            order.getString("vehicle_registration_no"), order.getString("service_center_name"),
                                            order.getString("opt_for_pickup"), order.getString("pickup_timeslot"),
                                            order.getString("dropoff_timeslot"), order.getString("vehicle_name"),
                                            order.getBoolean("is_schedule")));
                                }
                                // Called once after all rows are added, not per row.
                                adapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(MyOrdersActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Sits outside the try, so it also runs for a non-200 status or a parse
                        // error; for example, zero rows shows the image and three rows hide it.
                        imgEmpty.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onVelocityFailed(Velocity.Response response) {
                        progress.dismiss();
                        // The failure body is expected to be JSON with an "error_messages" key;
                        // anything else only logs a stack trace and the dialog is already gone.
                        Timber.d("onVelocityFailed: " + response.body);
                        try {
                            JSONObject jsonObject = new JSONObject(response.body);
                            Toast.makeText(MyOrdersActivity.this, jsonObject.getString("error_messages"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The up arrow closes the screen like back does.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
