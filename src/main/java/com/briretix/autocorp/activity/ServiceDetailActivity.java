/*
 * Shows one service passed in as a parcelable model, with its banner image and item list, and lets
 * the user add it to a cart kept in the local NotificationDB database. onCreate reads the service
 * and the vehicle context extras into fields. The add-to-cart button calls requestToCart, which
 * checks the existing cart rows before addToCart inserts a CartModel built from the service and
 * those fields. The cart stays tied to one model id; a service for another model raises a dialog
 * that can clear the cart first.
 */
package com.briretix.autocorp.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.rw.velocity.Velocity;
import com.squareup.picasso.Picasso;
import com.briretix.autocorp.R;
import com.briretix.autocorp.adapter.ServiceItemAdapter;
import com.briretix.autocorp.database.SessionManager;
import com.briretix.autocorp.font.TextViewLatoBold;
import com.briretix.autocorp.model.ServiceItemModel;
import com.briretix.autocorp.model.ServiceModel;
import com.briretix.autocorp.room.CartModel;
import com.briretix.autocorp.room.NotificationDB;
import com.briretix.autocorp.utils.UtilityConstraints;
import com.briretix.autocorp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ServiceDetailActivity extends AppCompatActivity {
    ServiceModel serviceModel;
    RecyclerView recyclerView;
    ServiceItemAdapter adapter;
    List<ServiceItemModel> listService;
    ProgressDialog progress;
    ImageView imageViewBanner;
    NotificationDB notificationDB;
    TextViewLatoBold tvCart;
    SessionManager session;
    /**
     * Vehicle context from the launching intent. Each of these is copied into every cart row
     * addToCart writes, and from_model decides whether the existing cart matches.
     */
    String from_vehicle, from_model, from_fuel, from_registration_no, from_vehicle_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_detail);
        notificationDB = NotificationDB.getAppDatabase(this);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The launching intent must carry an extras bundle and a model parcelable, since both are
        // used right away, the model for the title.
        serviceModel = intent.getParcelableExtra("model");
        from_vehicle = bundle.getString("from_vehicle");
        from_model = bundle.getString("from_model");
        from_fuel = bundle.getString("from_fuel");
        from_vehicle_name = bundle.getString("from_vehicle_name");
        from_registration_no = bundle.getString("from_registration_no");
        Velocity.initialize(3);
        Utils.setActionBarScreen(serviceModel.getName(), getSupportActionBar());
        progress = new ProgressDialog(this);
        progress.setMessage(UtilityConstraints.Messages.LOADING);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        tvCart = findViewById(R.id.tv_add_to_cart);
        session = new SessionManager(this);
        recyclerView = findViewById(R.id.recycle_view_items);
        imageViewBanner = findViewById(R.id.img_service);
        listService = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        Picasso.with(this).load(serviceModel.getImage())
                .placeholder(R.drawable.icon_placeholder).into(imageViewBanner);
        // The service items come from the parcelable model, not from a network request.
        listService.addAll(serviceModel.getList());
        adapter = new ServiceItemAdapter(this, listService);
        recyclerView.setAdapter(adapter);
        tvCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestToCart();
            }
        });
    }

    public void requestToCart() {
        List<CartModel> listCart = notificationDB.cartDao().getAll();
        // The cart only holds services for a single vehicle model
        if (listCart.size() > 0) {
            // Only the first row's model id is compared. That is enough because every row added
            // here either shares the model of the rows already present or follows a deleteAll.
            if (listCart.get(0).getModel_id().equals(from_model)) {
                // For each index the duplicate check runs before the last-index check, so a match
                // always breaks first. With cart ids A and B, adding C finds no match at i=0 or at
                // i=1, the last index, so C is added; adding A matches at i=0, shows the toast and
                // breaks.
                for (int i = 0; i < listCart.size(); i++) {
                    if (listCart.get(i).getService_id().equals(serviceModel.getId())) {
                        Toast.makeText(ServiceDetailActivity.this, "Service already added", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (i == listCart.size() - 1) {
                        addToCart(serviceModel);
                    }
                }
            } else {
                AlertDialog.Builder adb = new AlertDialog.Builder(this);
                adb.setTitle("Replace Cart Item ?");
                // The message names the vehicle of the first row already in the cart, read through
                // a second getAll call.
                adb.setMessage("Your cart contains services for " + notificationDB.cartDao().getAll().get(0).getVehicle_name() + ". Do you want to discard the selection and add service for " + from_vehicle_name);
                adb.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes empties the cart table before inserting, which keeps the
                        // single-model rule; No leaves the cart untouched.
                        notificationDB.cartDao().deleteAll();
                        addToCart(serviceModel);
                    }
                });

                adb.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog ad = adb.create();
                ad.show();
            }
        } else {
            addToCart(serviceModel);
        }
    }

    /**
     * Builds one row from the service's id, name, price and duration plus the vehicle context
     * fields, then inserts it. The duplicate and model checks are left to requestToCart.
     */
    private void addToCart(ServiceModel serviceModel) {
        CartModel cart = new CartModel();
        cart.setService_id(serviceModel.getId());
        cart.setName(serviceModel.getName());
        cart.setPrice(serviceModel.getPrice());
        cart.setEstimated_time(serviceModel.getDuration());
        cart.setRegistration_no(from_registration_no);
        cart.setModel_id(from_model);
        cart.setFuel_type_id(from_fuel);
        cart.setVehicle_type_id(from_vehicle);
        cart.setVehicle_name(from_vehicle_name);
        notificationDB.cartDao().insert(cart);
        Toast.makeText(ServiceDetailActivity.this, "Service Added", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow just closes the screen; any cart rows already inserted stay in the
        // database.
        finish();
        return true;
    }
}
