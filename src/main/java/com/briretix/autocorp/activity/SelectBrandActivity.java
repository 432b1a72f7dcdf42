/*
 * Lets the user pick one entry from a list of manufacturers, models or fuel types, and hands its
 * id and name back to the calling screen as the activity result. The intent action chooses the
 * mode. Brands are fetched from the server by vehicle type, models are fetched by brand id, and
 * fuel types are built locally. Each mode fills the shared list and wraps it in a BrandAdapter,
 * with this activity as the click listener. A search box filters that adapter, and a tap reads the
 * chosen row from the adapter's filtered list.
 */
package com.briretix.autocorp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import com.rw.velocity.Velocity;
import com.briretix.autocorp.R;
import com.briretix.autocorp.adapter.BrandAdapter;
import com.briretix.autocorp.database.SessionManager;
import com.briretix.autocorp.font.EditTextLato;
import com.briretix.autocorp.model.BrandDTO;
import com.briretix.autocorp.model.BrandModel;
import com.briretix.autocorp.model.Data;
import com.briretix.autocorp.utils.UtilityConstraints;
import com.briretix.autocorp.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Each BrandAdapter created below registers this activity as its listener, so row taps reach
 * onItemClick.
 */
public class SelectBrandActivity extends AppCompatActivity implements BrandAdapter.MyClickListener {
    EditTextLato etSearch;
    RecyclerView recyclerView;
    BrandAdapter brandAdapter;
    SessionManager sessionManager;

    /**
     * Backing rows for the adapter, filled once in onCreate by whichever branch matches the
     * action; the search watcher also checks its size before filtering.
     */
    private List<BrandModel> list;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(this);
        setContentView(R.layout.activity_select_model);
        // The intent action carries the request code: 12 brand, 13 model, 14 fuel type
        String requestCode = getIntent().getAction();
        // The title choice and the loading branches below test the same action string. Any action
        // other than brand or model gets the fuel type title, but only the fuel type code actually
        // fills the list.
        if (getIntent().getAction().equals(String.valueOf(AddVehicleActivity.BRAND_REQUEST))) {
            Utils.setActionBarScreen("Select Your Manufacturer", getSupportActionBar());
        } else if (getIntent().getAction().equals(String.valueOf(AddVehicleActivity.MODEL_REQUEST))) {
            Utils.setActionBarScreen("Select Your Model", getSupportActionBar());
        } else {
            Utils.setActionBarScreen("Select Fuel Type", getSupportActionBar());
        }
        // Sets up the Velocity request library before any post call in this screen.
        Velocity.initialize(3);
        DividerItemDecoration itemDecor = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // Replaces the default divider look with the app's own divider drawable between rows.
        itemDecor.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider));
        list = new ArrayList<>();
        recyclerView = findViewById(R.id.recycle_view);
        etSearch = findViewById(R.id.et_search);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(itemDecor);
        if (requestCode.equals(String.valueOf(AddVehicleActivity.BRAND_REQUEST))) {
            // Not cancelable, so the user cannot act on the empty screen while the brand request
            // runs; both the success and failure callbacks dismiss it.
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Brands are requested for the vehicle type id carried in the vehicle_type extra.
            Velocity.post(UtilityConstraints.UrlLocation.GET_BRANDS).withFormData("vehicle_type_id", getIntent().getStringExtra("vehicle_type")).connect(new Velocity.ResponseListener() {
                @Override
                public void onVelocitySuccess(Velocity.Response response) {
                    progressDialog.dismiss();

                    // When deserialisation gives null the screen finishes without calling
                    // setResult, so the caller receives RESULT_CANCELED.
                    BrandDTO dto = response.deserialize(BrandDTO.class);
                    if (dto != null) {
                        for (Data data : dto.getData()) {
                            // Each row pairs the server id with brand_name; the model branch
                            // reuses the same DTO but reads model_name.
                            list.add(new BrandModel(data.getId(), data.getBrand_name()));
                        }
                        // The adapter is only created once data arrives, so brandAdapter stays
                        // null until a request succeeds.
                        brandAdapter = new BrandAdapter(SelectBrandActivity.this, list);
                        recyclerView.setAdapter(brandAdapter);
                        brandAdapter.setOnItemClickListener(SelectBrandActivity.this);
                    } else {
                        finish();
                    }
                }

                @Override
                public void onVelocityFailed(Velocity.Response response) {
                    progressDialog.dismiss();
                    // On failure the list stays empty and the screen stays open with only a toast.
                    Toast.makeText(SelectBrandActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                }
            });
        } else if (requestCode.equals(String.valueOf(AddVehicleActivity.MODEL_REQUEST))) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Models are requested for the brand id carried in the BRAND_LINK extra.
            Velocity.post(UtilityConstraints.UrlLocation.GET_MODEL).withFormData("brand_id", getIntent().getStringExtra("BRAND_LINK")).connect(new Velocity.ResponseListener() {
                @Override
                public void onVelocitySuccess(Velocity.Response response) {
                    progressDialog.dismiss();
                    BrandDTO dto = response.deserialize(BrandDTO.class);
                    if (dto != null) {
                        for (Data data : dto.getData()) {
                            list.add(new BrandModel(data.getId(), data.getModel_name()));
                        }
                        brandAdapter = new BrandAdapter(SelectBrandActivity.this, list);
                        recyclerView.setAdapter(brandAdapter);
                        brandAdapter.setOnItemClickListener(SelectBrandActivity.this);
                    } else {
                        finish();
                    }
                }

                @Override
                public void onVelocityFailed(Velocity.Response response) {
                    progressDialog.dismiss();
                    // Logs the raw response body before the generic toast.
                    Timber.e(response.body);
                    Toast.makeText(SelectBrandActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                }
            });
        } else if (requestCode.equals(String.valueOf(AddVehicleActivity.FUEL_TYPE_REQUEST))) {
            // Fuel types need no request. Petrol with id "1" is always offered, and Diesel with id
            // "2" is added only when the vehicle_type extra equals "1", so any other type yields a
            // one-row list.
            list.add(new BrandModel("1", "Petrol"));
            if (getIntent().getStringExtra("vehicle_type").equals("1"))
                list.add(new BrandModel("2", "Diesel"));
            brandAdapter = new BrandAdapter(this, list);
            recyclerView.setAdapter(brandAdapter);
            brandAdapter.setOnItemClickListener(this);
        }
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The size check keeps filtering off while no rows are loaded, which in the
                // request branches is also the time when no adapter exists yet.
                if (list.size() > 0) {
                    // The query is trimmed and lower-cased with the default locale before
                    // filtering, so "  Ab " filters with "ab".
                    brandAdapter.filter(etSearch.getText().toString().trim().toLowerCase(Locale.getDefault()));
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Leaving through the up arrow sets no result, so the caller sees RESULT_CANCELED.
        finish();
        return true;
    }

    /**
     * The position indexes the adapter's filtered list, the rows on screen, and the chosen id and
     * name go back to the caller before finishing.
     */
    @Override
    public void onItemClick(int position, View v) {
        Intent intent = new Intent();
        intent.putExtra("id", brandAdapter.filterList.get(position).getId());
        intent.putExtra("name", brandAdapter.filterList.get(position).getName());
        setResult(RESULT_OK, intent);
        // Finishing right after setResult delivers the chosen id and name to the caller as this
        // screen closes.
        finish();
    }
}
