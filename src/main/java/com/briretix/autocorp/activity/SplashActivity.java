/*
 * Startup screen that decides where the user goes next. It first asks the server for the current
 * version, then either shows a forced-update dialog or routes the user by login state. For a
 * logged-in user, a home request replaces the local Room address and vehicle tables, then
 * MainActivity opens with the raw response. A logged-out user is sent, after a short delay, to the
 * intro or login screen. With no network, or when a request fails, the retry panel appears, and
 * its refresh icon restarts the chain at the version check. The steps run in a fixed order
 * (version check, login check, home request) because each starts only from the previous step's
 * success callback.
 */
package com.briretix.autocorp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rw.velocity.Velocity;
import com.briretix.autocorp.R;
import com.briretix.autocorp.database.PrefManagerWelcome;
import com.briretix.autocorp.database.SessionManager;
import com.briretix.autocorp.room.AddressModel;
import com.briretix.autocorp.room.MyVehicleModel;
import com.briretix.autocorp.room.NotificationDB;
import com.briretix.autocorp.utils.UpdateDialog;
import com.briretix.autocorp.utils.UtilityConstraints;
import com.briretix.autocorp.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Plain Activity with no support-library base; each screen change it starts is followed by
 * finish(), so the splash does not stay in the back stack.
 */
public class SplashActivity extends Activity {
    public static String TAG = "SplashActivity";
    /**
     * Spinner dialog configured in onCreate; every request callback below dismisses it.
     */
    ProgressDialog progress;
    SessionManager sessionManager;
    /**
     * Retry panel: hidden once a request is started, shown when there is no network or a request
     * fails.
     */
    LinearLayout llInternet;
    ImageView imgRefresh;
    /**
     * Room database whose address and vehicle tables getHomeAPI empties and refills.
     */
    NotificationDB notificationDB;
    /**
     * Decides between the intro screen and the login screen for logged-out users.
     */
    PrefManagerWelcome prefManagerWelcome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Set up here, before the first Velocity request this screen issues.
        Velocity.initialize(3);

        progress = new ProgressDialog(this);
        llInternet = (LinearLayout) findViewById(R.id.ll_internet);
        imgRefresh = (ImageView) findViewById(R.id.img_refresh);

        progress.setMessage(UtilityConstraints.Messages.LOADING);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);

        // Room handle obtained once and reused inside the home request callback.
        notificationDB = NotificationDB.getAppDatabase(SplashActivity.this);
        sessionManager = new SessionManager(SplashActivity.this);
        prefManagerWelcome = new PrefManagerWelcome(SplashActivity.this);

        // First step of the chain: with network, the version check starts and the retry panel
        // hides; without it, nothing is requested until the refresh icon is tapped.
        if (Utils.isNetworkConnected(SplashActivity.this)) {
            getVersion();
            llInternet.setVisibility(View.GONE);
        } else {
            llInternet.setVisibility(View.VISIBLE);
        }

        // The refresh icon repeats the same check as onCreate, so a retry always starts over from
        // the version check, even when the home request was the step that failed.
        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkConnected(SplashActivity.this)) {
                    getVersion();
                    llInternet.setVisibility(View.GONE);
                } else {
                    llInternet.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Reached only from a version check that did not force an update. Logged-in users go to the
     * home request when online and to the retry panel otherwise; logged-out users are routed after
     * 800 ms.
     */
    private void checkLogin() {
        if (sessionManager.isLogedIn()) {
            if (Utils.isNetworkConnected(SplashActivity.this)) {
                getHomeAPI();
                llInternet.setVisibility(View.GONE);
            } else {
                llInternet.setVisibility(View.VISIBLE);
            }
        } else {
            // After the 800 ms delay, a first launch goes to the intro screen and later launches
            // go to login, both tagged with the extra from=SplashActivity.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (prefManagerWelcome.isFirstTimeLaunch()) {
                        startActivity(new Intent(SplashActivity.this, IntroducationActivity.class).putExtra("from", "SplashActivity"));
                    } else {
                        startActivity(new Intent(SplashActivity.this, LoginActivity.class).putExtra("from", "SplashActivity"));
                    }
                    // Closing the splash means back from the next screen does not return here.
                    finish();
                }
            }, 800L);
        }
    }

    /**
     * Posts the stored user id to the home endpoint. On statusCode 200 it rebuilds the local
     * address and vehicle tables from the response, then opens MainActivity with the whole
     * response text as the data extra.
     */
    private void getHomeAPI() {
        Velocity.post(UtilityConstraints.UrlLocation.HOME).withFormData("user_id", sessionManager.getUserId()).connect(new Velocity.ResponseListener() {
            @Override
            public void onVelocitySuccess(Velocity.Response response) {
                progress.dismiss();
                Timber.d("onVelocitySuccess: " + response.body);
                try {
                    String res = new String(response.body.getBytes());
                    JSONObject jsonObject = new JSONObject(res);
                    // This endpoint reports its result under statusCode, while the version
                    // endpoint uses status.
                    int statusCode = jsonObject.getInt("statusCode");
                    if (statusCode == 200) {

                        // Cached rows are cleared before reinserting, so the tables mirror the
                        // server lists rather than piling up copies; a user id of "0" skips the
                        // clear, and the inserts below add to whatever rows already exist.
                        if (!sessionManager.getUserId().equals("0")) {
                            notificationDB.addressDao().deleteAll();
                            notificationDB.vehicleDao().deleteAll();
                        }


                        JSONObject homeData = jsonObject.getJSONObject("data");

                        //Address
                        JSONArray jsonArray = homeData.getJSONArray("user_addresses");
                        // An empty array skips the loop; after the clear above, that leaves the
                        // address table empty.
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject address = jsonArray.getJSONObject(i);
                                AddressModel addressModel = new AddressModel();
                                // Each field is read with getString, so a missing key throws a
                                // JSONException that the catch only prints. Rows inserted before
                                // that point stay, and the splash remains open with no navigation.
                                addressModel.setServer_id(address.getString("id"));
                                addressModel.setLatitude(address.getString("latitude"));
                                addressModel.setLongitude(address.getString("longitude"));
                                addressModel.setAddress(address.getString("full_address"));
                                addressModel.setAddressname(address.getString("title"));
                                notificationDB.addressDao().insert(addressModel);
                            }
                        }

                        //My Garage
                        JSONArray jsonVehicle = homeData.getJSONArray("user_vehicles");
                        if (jsonVehicle.length() > 0) {
                            for (int i = 0; i < jsonVehicle.length(); i++) {

                                JSONObject vehicle = jsonVehicle.getJSONObject(i);
                                MyVehicleModel vehicleModel;
                                // Arguments are positional and must follow the parameter order of
                                // the MyVehicleModel constructor.
                                vehicleModel = new MyVehicleModel(
                                        vehicle.getString("id"),
                                        vehicle.getString("vehicle_type"),
                                        vehicle.getString("manufacturer_rewrite"),
                                        vehicle.getString("manufacturer_name"),
                                        vehicle.getString("model_id"),
                                        vehicle.getString("model_rewrite"),
                                        vehicle.getString("model_name"),
                                        vehicle.getString("fuel_type_id"),
                                        vehicle.getString("v_reg_no"),
                                        vehicle.getString("v_nick_name")
                                );

                                notificationDB.vehicleDao().insert(vehicleModel);

                            }
                        }

                        // The unparsed response string travels as the data extra; finish then
                        // drops the splash from the back stack.
                        startActivity(new Intent(SplashActivity.this, MainActivity.class).putExtra("data", res));
                        finish();


                    } else {
                        // A non-200 result shows the server's message and no navigation happens.
                        Toast.makeText(SplashActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVelocityFailed(Velocity.Response response) {
                progress.dismiss();
                Timber.d("onVelocityFailed: " + response.body);
                // The retry panel comes back, so its refresh can try again.
                llInternet.setVisibility(View.VISIBLE);
                try {
                    // The error body is read as JSON with an error_messages field; if it does not
                    // parse, the exception is only printed and no toast appears.
                    String res = new String(response.body.getBytes());
                    JSONObject jsonObject = new JSONObject(res);
                    Toast.makeText(SplashActivity.this, jsonObject.getString("error_messages"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Fetches the server's version record; only a status of 200 leads on, either to the update
     * dialog or to checkLogin.
     */
    private void getVersion() {
        Velocity
                .get(UtilityConstraints.UrlLocation.GET_VERSION)
                .connect(new Velocity.ResponseListener() {
                    @Override
                    public void onVelocitySuccess(Velocity.Response response) {
                        progress.dismiss();
                        Timber.d("onVelocitySuccess: " + response.body);
                        try {
                            String res = new String(response.body.getBytes());
                            JSONObject jsonObject = new JSONObject(res);
                            int status = jsonObject.getInt("status");
                            if (status == 200) {

                                JSONObject versionData = jsonObject.getJSONObject("data");

                                // Example: version_code 54 with user_app_force_update 1 opens the
                                // update dialog and stops here; 54 with the flag 0, or 53 with the
                                // flag 1, continues to checkLogin.
                                int version_code = versionData.getInt("version_code");

                                // 53 is the version code of this build
                                if (version_code > 53 && versionData.getInt("user_app_force_update") == 1) {
                                    // Nothing in this class calls checkLogin after the dialog is
                                    // shown, so this path does not navigate on from the splash.
                                    UpdateDialog updateDialog = new UpdateDialog(SplashActivity.this, SplashActivity.this, R.style.Theme_Dialog);
                                    updateDialog.show();
                                } else {
                                    checkLogin();
                                }

                            } else {
                                // A non-200 status shows the server's message and stops the chain
                                // here.
                                Toast.makeText(SplashActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onVelocityFailed(Velocity.Response response) {
                        progress.dismiss();
                        Timber.d("onVelocityFailed: " + response.body);
                        llInternet.setVisibility(View.VISIBLE);
                        try {
                            // Same handling as the home failure: error_messages is shown only when
                            // the body parses as JSON.
                            String res = new String(response.body.getBytes());
                            JSONObject jsonObject = new JSONObject(res);
                            Toast.makeText(SplashActivity.this, jsonObject.getString("error_messages"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
