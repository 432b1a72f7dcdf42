/*
 * Lets the user attach a titled address to a map position and registers it with the server, then
 * keeps a local copy. Location permission is requested first, and only a grant starts the map;
 * onMapReady centres the map on the current location and keeps latitude and longitude equal to the
 * map centre each time the camera stops. The tick menu item runs a network check, then
 * getdataFormFields validation, then addAddressAPI. A server response with status 200 is stored in
 * the address table with the server id, and the screen closes with RESULT_OK.
 */
package com.briretix.autocorp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.location.aravind.getlocation.GeoLocator;
import com.rw.velocity.Velocity;
import com.briretix.autocorp.R;
import com.briretix.autocorp.database.SessionManager;
import com.briretix.autocorp.font.EditTextLato;
import com.briretix.autocorp.room.AddressModel;
import com.briretix.autocorp.room.NotificationDB;
import com.briretix.autocorp.utils.UtilityConstraints;
import com.briretix.autocorp.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class AddAddressActivity extends AppCompatActivity implements OnMapReadyCallback{
    SessionManager sessionManager;
    NotificationDB notificationDB;
    String TAG = "AddAddressActivity";
    EditTextLato etAddress;
    EditTextLato etTitle;
    /**
     * These stay null until the map camera first goes idle. If location permission is refused, the
     * map never loads and a submit shows "Map Error".
     */
    String latitude;
    String longitude;
    SupportMapFragment mapFragment;
    /**
     * One spinner dialog shared by the request: addAddressAPI shows it and both response callbacks
     * dismiss it.
     */
    ProgressDialog progress;
    Menu menu;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        Velocity.initialize(3);
        Utils.setActionBarScreen("Add a new Address",getSupportActionBar());
        sessionManager = new SessionManager(this);
        progress = new ProgressDialog(this);
        progress.setMessage(UtilityConstraints.Messages.LOADING);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        // Cancelable, so Back can hide the spinner while the request is still running; the
        // callbacks still run and may finish the screen later.
        progress.setCancelable(true);
        notificationDB = NotificationDB.getAppDatabase(this);
        etAddress = (EditTextLato) findViewById(R.id.et_address);
        etTitle = (EditTextLato) findViewById(R.id.et_title);
        // Logs how many addresses are already stored; it reads the whole address table to do so.
        Timber.d("size = " + notificationDB.addressDao().getAll().size());
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            // Map loading starts only inside onPermissionGranted, so onMapReady, and with it any
            // coordinates, depends on both location permissions being granted.
            TedPermission.with(AddAddressActivity.this)
                        .setPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                mapFragment.getMapAsync(AddAddressActivity.this);
                            }
                            @Override
                            public void onPermissionDenied(List<String> deniedPermissions) {
                            }
                        })
                        .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                        .setPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION,android.Manifest.permission.ACCESS_FINE_LOCATION)
                        .check();






    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_tick,menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.menu_item_tick:
                // The network check comes before any field validation, so an offline tap never
                // reaches the form checks.
                if(Utils.isNetworkConnected(this)){
                    getdataFormFields();
                }else {
                    Toast.makeText(this,"No Internet Connection",Toast.LENGTH_SHORT).show();
                }

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks run in order (address, then title, then map coordinates) and stop at the first
     * failure, so only one error shows per tap. Blank or whitespace-only text counts as empty
     * because each value is trimmed before its length is checked.
     */
    private void getdataFormFields() {
        String title = etTitle.getText().toString().trim();


        if (etAddress.getText().toString().trim().length() == 0) {
            etAddress.setError("Invalid Address");
            return;
        }

        if(title.length() == 0){
            etTitle.setError("Set a Tag");
            return;
        }

        if(longitude == null || latitude == null){
            Toast.makeText(this,"Map Error",Toast.LENGTH_LONG).show();
            return;
        }

        addAddressAPI();
    }

    /**
     * Sends the text fields as typed (untrimmed), plus the coordinate strings from the last camera
     * idle, which getdataFormFields has already checked are non-null.
     */
    private void addAddressAPI() {
        progress.show();
        Velocity.post(UtilityConstraints.UrlLocation.ADD_ADDRESS)
                .withFormData("user_id",sessionManager.getUserId())
                .withFormData("latitude",""+latitude)
                .withFormData("longitude",""+longitude)
                .withFormData("address_name",etTitle.getText().toString())
                .withFormData("full_address",etAddress.getText().toString())

                .connect(new Velocity.ResponseListener() {
                    @Override
                    public void onVelocitySuccess(Velocity.Response response) {
                        progress.dismiss();
                        Timber.d("onVelocitySuccess: "+ response.body);
                        try {
                            String responseStr = new String(response.body.getBytes());
                            JSONObject mainObject = new JSONObject(responseStr);
                            // Success is judged by the "status" field in the body, not by the
                            // transport result; any other status shows the body's "message" and
                            // leaves the screen open.
                            if(mainObject.getInt("status") == 200){

                                JSONObject resultObject = mainObject.getJSONObject("data");


                                AddressModel addressModel = new AddressModel();
                                addressModel.setAddress(etAddress.getText().toString());
                                addressModel.setAddressname(etTitle.getText().toString());
                                addressModel.setLatitude(latitude);
                                addressModel.setLongitude(longitude);
                                // The server's "id" under "data" is stored as server_id so the
                                // local row can be matched to the server record.
                                addressModel.setServer_id(resultObject.getString("id"));

                                notificationDB.addressDao().insert(addressModel);

                                Toast.makeText(AddAddressActivity.this,"Address added!",Toast.LENGTH_LONG).show();
                                Intent intent = new Intent();
                                // The result intent carries no data; callers only learn that an
                                // address was added and have to read it from the local table.
                                setResult(RESULT_OK,intent);
                                finish();

                            }else {
                                Toast.makeText(AddAddressActivity.this,mainObject.getString("message"),Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onVelocityFailed(Velocity.Response response) {
                        progress.dismiss();
                        Timber.d("onVelocityFailed: "+ response.body);
                        try {
                            // Failed responses are expected to carry an "error_messages" field; if
                            // the body is not JSON or lacks it, the generic toast below is shown.
                            String responseStr = new String(response.body.getBytes());

                            JSONObject mainObject = new JSONObject(responseStr);

                            Toast.makeText(AddAddressActivity.this, mainObject.getString("error_messages"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(AddAddressActivity.this, "Something is wrong", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Centers the map on the current location and keeps the chosen
     * latitude/longitude in sync with the map center whenever the camera stops moving.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // Any exception here, including from GeoLocator, is only printed; no idle listener is set,
        // so the coordinates stay null and a submit is refused.
        try{
            GeoLocator geoLocator = new GeoLocator(getApplicationContext(),AddAddressActivity.this);
            // Zoom 16 around the position GeoLocator reports. Once the camera settles after this
            // move, the idle listener fires, so the current location becomes the chosen point even
            // if the user never pans.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(geoLocator.getLattitude(),geoLocator.getLongitude()), 16));

            googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {
                    // The my-location layer is turned on here rather than at setup; it is set
                    // again on every idle, which has no further effect after the first.
                    googleMap.setMyLocationEnabled(true);
                    googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                    // The target is the visible map centre, stored as text; for example, a centre
                    // latitude of 12.9716 becomes "12.9716" and is posted as given.
                    latitude = String.valueOf(googleMap.getCameraPosition().target.latitude);
                    longitude = String.valueOf(googleMap.getCameraPosition().target.longitude);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
