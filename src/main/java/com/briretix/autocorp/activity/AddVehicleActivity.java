/*
 * Collects a vehicle's type (car or bike), brand, model, fuel type and registration number, then
 * saves the vehicle. Brand, model and fuel are each picked in SelectBrandActivity, opened for a
 * result with its request code also set as the intent action; onActivityResult stores the returned
 * id and shows the name. Brand must be chosen before model: changing the brand clears the model,
 * and switching vehicle type clears both. On submit, a guest (user id "0") gets a local row only,
 * while a signed-in user's vehicle is posted to the server first and stored locally with the id
 * the server returns.
 */
package com.briretix.autocorp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rw.velocity.Velocity;
import com.briretix.autocorp.R;
import com.briretix.autocorp.database.SessionManager;
import com.briretix.autocorp.font.EditTextLato;
import com.briretix.autocorp.font.TextViewLato;
import com.briretix.autocorp.font.TextViewLatoBold;
import com.briretix.autocorp.room.MyVehicleModel;
import com.briretix.autocorp.room.NotificationDB;
import com.briretix.autocorp.utils.UtilityConstraints;
import com.briretix.autocorp.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class AddVehicleActivity extends AppCompatActivity implements View.OnClickListener {

    LinearLayout llCar;
    LinearLayout llBike;
    ImageView imgCar;
    ImageView imgBike;
    ImageView imgBikeTick;
    ImageView imgCarTick;
    TextViewLato tvFuel;
    TextViewLato tvModel;
    TextViewLato tvManufacturer;
    TextViewLatoBold tvSubmit;
    NotificationDB notificationDB;

    /**
     * The brand, model and fuel chosen on this screen; each screen starts with nothing chosen.
     */
    int MODEL_ID;
    String BRAND_LINK;
    String MODEL_LINK;
    String FUEL_LINK;

    /**
     * "1" means car and "2" means bike, as the onClick cases set them; the default matches the
     * layout starting with car.
     */
    String vehicle_type = "1";

    EditTextLato etRegistration;
    RelativeLayout rlManufacturer;
    RelativeLayout rlModel;
    RelativeLayout rlFuel;

    SessionManager sessionManager;

    /**
     * Each code is also sent as the picker intent's action string (for example "13" for models),
     * which is how SelectBrandActivity knows which list to show.
     */
    public static final int BRAND_REQUEST = 12;
    public static final int MODEL_REQUEST = 13;
    public static final int FUEL_TYPE_REQUEST = 14;

    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vehicle);
        Utils.setActionBarScreen("Add New Vehicle",getSupportActionBar());
        Velocity.initialize(3);

        notificationDB = NotificationDB.getAppDatabase(getApplicationContext());
        sessionManager = new SessionManager(this);
        progress = new ProgressDialog(this);
        progress.setMessage(UtilityConstraints.Messages.LOADING);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.setCancelable(true);

        llCar = (LinearLayout) findViewById(R.id.ll_car);
        llBike = (LinearLayout) findViewById(R.id.ll_bike);

        imgCar = (ImageView) findViewById(R.id.img_car);
        imgBike = (ImageView) findViewById(R.id.img_bike);
        imgCarTick = (ImageView) findViewById(R.id.img_car_tick);
        tvSubmit = (TextViewLatoBold) findViewById(R.id.tv_submit);
        imgBikeTick = (ImageView) findViewById(R.id.img_bike_tick);

        rlManufacturer = (RelativeLayout) findViewById(R.id.rl_manufacturer);
        rlModel = (RelativeLayout) findViewById(R.id.rl_model);
        rlFuel = (RelativeLayout) findViewById(R.id.rl_varient);

        etRegistration = (EditTextLato) findViewById(R.id.et_registration);
        tvManufacturer = (TextViewLato) findViewById(R.id.tv_manufacturer);
        tvModel = (TextViewLato) findViewById(R.id.tv_model);
        tvFuel = (TextViewLato) findViewById(R.id.tv_varient);

        llCar.setOnClickListener(this);
        llBike.setOnClickListener(this);
        rlManufacturer.setOnClickListener(this);
        rlModel.setOnClickListener(this);
        rlFuel.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A cancelled pick, or a result without data, leaves the earlier choice unchanged.
        if (resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            switch (requestCode) {
                case BRAND_REQUEST:
                    BRAND_LINK = data.getStringExtra("id");
                    tvManufacturer.setText(data.getStringExtra("name"));
                    // A model belongs to a brand, so a new brand clears the model link and label,
                    // and the model has to be picked again from that brand's list.
                    MODEL_LINK = null;
                    tvModel.setText("Select Model");
                    break;

                case MODEL_REQUEST:
                    MODEL_LINK = data.getStringExtra("id");
                    tvModel.setText(data.getStringExtra("name"));
                    // The model id doubles as the numeric MODEL_ID sent to the server, so the
                    // picker must return a decimal integer string; anything else makes parseInt
                    // throw.
                    MODEL_ID = Integer.parseInt(data.getStringExtra("id"));
                    break;

                case FUEL_TYPE_REQUEST:
                    FUEL_LINK = data.getStringExtra("id");
                    tvFuel.setText(data.getStringExtra("name"));
                    break;
            }

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Brand lists depend on vehicle type, so switching to car resets brand and model; the
            // fuel choice is left as it is.
            case R.id.ll_car:
                imgCar.setImageResource(R.drawable.icon_selected_car);
                imgCarTick.setImageResource(R.drawable.icon_selected_tick);
                imgBike.setImageResource(R.drawable.icon_deselected_bike);
                imgBikeTick.setImageResource(R.drawable.icon_deselected_tick);
                vehicle_type = "1";
                BRAND_LINK = null;
                MODEL_LINK = null;
                MODEL_ID = 0;
                tvManufacturer.setText("Select Brand");
                tvModel.setText("Select Model");
                break;

            // Same reset as the car case, with type "2"; tapping the type that is already selected
            // still clears brand and model.
            case R.id.ll_bike:
                imgBike.setImageResource(R.drawable.icon_selected_bike);
                imgBikeTick.setImageResource(R.drawable.icon_selected_tick);

                imgCar.setImageResource(R.drawable.icon_deselected_car);
                imgCarTick.setImageResource(R.drawable.icon_deselected_tick);
                vehicle_type = "2";
                BRAND_LINK = null;
                MODEL_LINK = null;
                MODEL_ID = 0;
                tvManufacturer.setText("Select Brand");
                tvModel.setText("Select Model");
                break;

            case R.id.rl_manufacturer:

                // The brand list is filtered by vehicle_type, so the type should be settled before
                // a brand is picked.
                startActivityForResult(new Intent(AddVehicleActivity.this, SelectBrandActivity.class)
                        .setAction(String.valueOf(BRAND_REQUEST))
                        .putExtra("vehicle_type", vehicle_type), BRAND_REQUEST);

                break;

            case R.id.rl_model:

                // The model picker needs BRAND_LINK to know whose models to list; without a brand
                // it only shows a toast.
                if (BRAND_LINK != null) {
                    startActivityForResult(new Intent(AddVehicleActivity.this, SelectBrandActivity.class)
                            .setAction(String.valueOf(MODEL_REQUEST))
                            .putExtra("BRAND_LINK", BRAND_LINK), MODEL_REQUEST);
                } else {
                    Toast.makeText(this, "Choose a brand first", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.rl_varient:
                // Fuel types are listed per vehicle type as well, using the same picker screen.
                startActivityForResult(new Intent(AddVehicleActivity.this, SelectBrandActivity.class)
                        .setAction(String.valueOf(FUEL_TYPE_REQUEST))
                        .putExtra("vehicle_type", vehicle_type), FUEL_TYPE_REQUEST);
                break;

            case R.id.tv_submit:
                // Connectivity is checked even though a guest's vehicle is only stored locally.
                if(Utils.isNetworkConnected(this)){
                    // Checks stop at the first missing choice, in the order brand, model, fuel,
                    // then registration number.
                    if(BRAND_LINK == null){
                        Toast.makeText(this, "Select brand", Toast.LENGTH_LONG).show();
                        return;
                    }

                    if(MODEL_LINK == null){
                        Toast.makeText(this, "Select model", Toast.LENGTH_LONG).show();
                        return;
                    }

                    if(FUEL_LINK == null){
                        Toast.makeText(this, "Select fuel type", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The lower bound uses the trimmed text and the upper bound the raw text; for
                    // example, "KA01AB1234" has 10 characters and passes, while "AB1234" has 6 and
                    // is refused.
                    if (etRegistration.getText().toString().trim().length() < 8
                            || etRegistration.getText().toString().length() > 12) {
                        Toast.makeText(this, "Enter valid Vehicle Number", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // User id "0" is how the session marks a guest; such a user gets no server
                    // call.
                    if(sessionManager.getUserId().equals("0")){

                        // Guest user: keep the vehicle locally only
                        MyVehicleModel model = new MyVehicleModel(""+notificationDB.vehicleDao().getAll().size(),
                                vehicle_type,BRAND_LINK,tvManufacturer.getText().toString(),
                                ""+MODEL_ID,MODEL_LINK,tvModel.getText().toString()
                                ,FUEL_LINK,etRegistration.getText().toString(),
                                tvManufacturer.getText().toString()+" "+tvModel.getText().toString()+
                                "  ("+tvFuel.getText().toString()+")");

                        notificationDB.vehicleDao().insert(model);
                        // The same result as the signed-in path below.
                        if(getIntent().getStringExtra("from").equals("BookServiceFragment")){
                            setResult(RESULT_OK,new Intent());
                        }
                        finish();
                    }else {
                        addVehicleAPI();
                    }

                }else {
                    Toast.makeText(this,"No Internet Connection",Toast.LENGTH_SHORT).show();
                }


                break;
        }
    }

    /**
     * The server receives the model id and fuel type but not the brand; brand link and names are
     * kept only in the local copy built on success.
     */
    private void addVehicleAPI() {

        progress.show();

        Velocity.post(UtilityConstraints.UrlLocation.ADD_VEHICLE)

                .withFormData("user_id",sessionManager.getUserId())
                .withFormData("vehicle_type",vehicle_type)
                .withFormData("model_id",""+MODEL_ID)
                .withFormData("fuel_type",FUEL_LINK)
                .withFormData("v_registration_no",etRegistration.getText().toString())

                .connect(new Velocity.ResponseListener() {
                    @Override
                    public void onVelocitySuccess(Velocity.Response response) {
                        progress.dismiss();
                        Timber.d("onVelocitySuccess: "+ response.body);
                        try {
                            String responseStr = new String(response.body.getBytes());
                            JSONObject mainObject = new JSONObject(responseStr);
                            // As with the guest path, success depends on the body's "status" being
                            // 200; otherwise its "message" is shown and the form stays open for
                            // another attempt.
                            if(mainObject.getInt("status") == 200){

                                JSONObject resultObject = mainObject.getJSONObject("data");

                                // The local row combines the server's id with the on-screen
                                // choices; its display label has the form "Brand Model  (Fuel)",
                                // with two spaces before the bracket.
                                MyVehicleModel myVehicleModel = new MyVehicleModel(resultObject.getString("id"),vehicle_type,BRAND_LINK,
                                        tvManufacturer.getText().toString(),""+MODEL_ID,MODEL_LINK,tvModel.getText().toString(),
                                        FUEL_LINK,etRegistration.getText().toString(),tvManufacturer.getText().toString()+" "+tvModel.getText().toString()+
                                        "  ("+tvFuel.getText().toString()+")");

                                // The Room insert returns the new row id, which is only logged.
                                long vehicleId = notificationDB.vehicleDao().insert(myVehicleModel);
                                Timber.d("Vehicle id "+ vehicleId);

                                // Only a caller that passes "from" as "BookServiceFragment" gets
                                // RESULT_OK; other callers get the default result even though the
                                // vehicle was saved.
                                if(getIntent().getStringExtra("from").equals("BookServiceFragment")){
                                    setResult(RESULT_OK,new Intent());
                                }
                                finish();

                            }else {
                                Toast.makeText(AddVehicleActivity.this,mainObject.getString("message"),Toast.LENGTH_SHORT).show();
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
                            String responseStr = new String(response.body.getBytes());

                            JSONObject mainObject = new JSONObject(responseStr);

                            Toast.makeText(AddVehicleActivity.this, mainObject.getString("error_messages"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(AddVehicleActivity.this, "Something is wrong", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

}
