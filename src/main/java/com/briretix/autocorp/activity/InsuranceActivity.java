/*
 * Screen for requesting vehicle insurance. It shows one of the user's locally stored vehicles,
 * lets the user pick another or add one, and toggles whether the request is for the user or for
 * someone else. onCreate wires the views and puts the first stored vehicle into myVehicleModel,
 * then updateUI renders it. vehicleDialog and onActivityResult later change that selection and
 * call updateUI again. Submit only opens a prompt whose button launches a store page; insuranceAPI
 * posts the selected vehicle with a name and mobile and reads a JSON status from the reply.
 */
package com.briretix.autocorp.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rw.velocity.Velocity;
import com.briretix.autocorp.R;
import com.briretix.autocorp.adapter.MyVehicleAdapter;
import com.briretix.autocorp.database.SessionManager;
import com.briretix.autocorp.font.EditTextLato;
import com.briretix.autocorp.font.TextViewLato;
import com.briretix.autocorp.font.TextViewLatoBold;
import com.briretix.autocorp.room.MyVehicleModel;
import com.briretix.autocorp.room.NotificationDB;
import com.briretix.autocorp.utils.ServiceEvents;
import com.briretix.autocorp.utils.UtilityConstraints;
import com.briretix.autocorp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class InsuranceActivity extends AppCompatActivity implements View.OnClickListener,ServiceEvents {
    LinearLayout llMySelf,llOther,llMobile,llName;
    ImageView imgMySelfTick,imgOhterTick,imgVehicle;
    EditTextLato etName,etMobile;
    TextViewLato tvVerified,tvVehicleName;
    TextViewLatoBold tvRegistrationNo,tvSubmit,tvChange;
    /**
     * Request target: "1" means the logged-in user and "2" means someone else. It starts at "2",
     * the same value the other option sets.
     */
    String user_type="2";
    int otp;
    ProgressDialog progress;
    SessionManager sessionManager;
    NotificationDB notificationDB;
    List<MyVehicleModel> listVehicle;
    RecyclerView recyclerViewVehicle;
    /**
     * Request codes for AddVehicleActivity. 11 is used when no vehicle was stored yet, so its
     * result becomes the selection; 12 is used when adding from the picker, and its result only
     * shows a confirmation.
     */
    int REQUEST_CODE_FIRST=11;
    int REQUEST_CODE_MORE=12;
    /**
     * Currently selected vehicle. It stays null while the local vehicle table is empty, and
     * updateUI reads it only when the table has rows.
     */
    MyVehicleModel myVehicleModel;
    RelativeLayout rlType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance);
        // Sets up the Velocity client before any request in this screen is made.
        Velocity.initialize(3);
        Utils.setActionBarScreen("Insurance Request",getSupportActionBar());
        sessionManager=new SessionManager(this);
        // Shared spinner that insuranceAPI shows and that every response callback of both network
        // methods dismisses.
        progress=new ProgressDialog(this);
        progress.setMessage(UtilityConstraints.Messages.LOADING);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        imgVehicle=findViewById(R.id.img_vehicle);
        notificationDB = NotificationDB.getAppDatabase(this);
        tvVehicleName=findViewById(R.id.tv_vehicle_name);
        tvRegistrationNo=findViewById(R.id.tv_vehicle_number);
        llMySelf=findViewById(R.id.ll_myself);
        llOther=findViewById(R.id.ll_other);
        rlType=findViewById(R.id.rl_type);
        llName=findViewById(R.id.ll_name);
        llMobile=findViewById(R.id.ll_mobile);
        tvChange=findViewById(R.id.tv_change);
        imgMySelfTick=findViewById(R.id.img_myself_tick);
        imgOhterTick=findViewById(R.id.img_other_tick);
        etName=findViewById(R.id.et_name);
        etMobile=findViewById(R.id.et_mobile_no);
        tvVerified=findViewById(R.id.tv_verified_tag);
        tvSubmit=findViewById(R.id.tv_submit);
        tvChange.setOnClickListener(this);
        llMySelf.setOnClickListener(this);
        llOther.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        // A session user id of "0" hides the self/other choice, which leaves user_type at its
        // default.
        if(sessionManager.getUserId().equals("0"))
        {
            rlType.setVisibility(View.GONE);
        }
        // Preselects the first stored vehicle so updateUI has something to show. With no rows the
        // field stays null and updateUI takes its empty branch.
        if(notificationDB.vehicleDao().getAll().size()>0)
        {
            myVehicleModel=notificationDB.vehicleDao().getAll().get(0);
        }
        updateUI();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            // Self: hides the name, mobile and verified views because the request is for the
            // logged-in user.
            case R.id.ll_myself:
                user_type="1";
                imgMySelfTick.setImageResource(R.drawable.icon_selected_tick);
                imgOhterTick.setImageResource(R.drawable.icon_deselected_tick);
                tvVerified.setVisibility(View.GONE);
                llName.setVisibility(View.GONE);
                llMobile.setVisibility(View.GONE);
                break;
            // Other: shows those views again so the other person's name and mobile can be entered.
            case R.id.ll_other:
                user_type="2";
                imgMySelfTick.setImageResource(R.drawable.icon_deselected_tick);
                imgOhterTick.setImageResource(R.drawable.icon_selected_tick);
                tvVerified.setVisibility(View.VISIBLE);
                llName.setVisibility(View.VISIBLE);
                llMobile.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_change:
                vehicleDialog();
                break;
            // Submit opens a prompt instead of sending the form. Its proceed button opens a store
            // listing, and the prompt is not dismissed there, so it is still open when the user
            // comes back.
            case R.id.tv_submit:
                final Dialog dialog = new Dialog(InsuranceActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // A transparent window background lets the dialog layout draw its own shape. The
                // wrap-content size and centre gravity set below keep it compact in the middle of
                // the screen.
                dialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_new_app);
                dialog.setCancelable(true);
                Window w = dialog.getWindow();
                w.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                w.setGravity(Gravity.CENTER);
                dialog.show();
                TextViewLatoBold tvProceed=dialog.findViewById(R.id.tv_proceed);
                tvProceed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent viewIntent =
                                new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=com.auto.jagat"));
                        startActivity(viewIntent);
                    }
                });
                break;
        }
    }
    /**
     * Shows a picker of all stored vehicles. When none are stored, it goes straight to
     * AddVehicleActivity with REQUEST_CODE_FIRST instead. listVehicle is rebuilt on each call, so
     * the adapter and the click handler see the rows read at that moment.
     */
    private void vehicleDialog()
    {
        listVehicle = new ArrayList<>();
        listVehicle.addAll(notificationDB.vehicleDao().getAll());
        if (listVehicle.size()>0)
        {
            final Dialog dialog = new Dialog(InsuranceActivity.this,R.style.Theme_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_select_vehicle);
            ImageView img_add=dialog.findViewById(R.id.img_add);
            recyclerViewVehicle=dialog.findViewById(R.id.recycle_view_vehicle);
            recyclerViewVehicle.setLayoutManager(new LinearLayoutManager(InsuranceActivity.this, LinearLayoutManager.VERTICAL, false));
            img_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adding from the picker uses REQUEST_CODE_MORE, whose result only shows a
                    // confirmation and leaves the current selection unchanged.
                    startActivityForResult(new Intent(InsuranceActivity.this, AddVehicleActivity.class)
                            .putExtra("from","BookServiceFragment"), REQUEST_CODE_MORE);
                    dialog.dismiss();
                }
            });
            final MyVehicleAdapter vehicleAdapter = new MyVehicleAdapter(InsuranceActivity.this, listVehicle);
            recyclerViewVehicle.setAdapter(vehicleAdapter);
            vehicleAdapter.setOnItemClickListener(new MyVehicleAdapter.MyClickListener() {
                @Override
                public void onItemClick(int position, View v)
                {
                    Timber.d("onItemClick: ");
                    // position indexes listVehicle, the same list given to the adapter, so the
                    // tapped row becomes the selection before the summary is redrawn.
                    myVehicleModel=listVehicle.get(position);
                    updateUI();
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        else
        {
            startActivityForResult(new Intent(InsuranceActivity.this, AddVehicleActivity.class)
                    .putExtra("from","BookServiceFragment"), REQUEST_CODE_FIRST);
        }
    }
    /**
     * Renders myVehicleModel when the table has any rows; otherwise it hides the vehicle views and
     * sets the link text to "Add". The check reads the database, not the field, so it relies on
     * myVehicleModel being set whenever rows exist, as onCreate and onActivityResult ensure.
     */
    private void updateUI()
    {
        if(notificationDB.vehicleDao().getAll().size()>0)
        {
            tvVehicleName.setText(myVehicleModel.getManufacturer_name()+" "+myVehicleModel.getModel_name());
            tvRegistrationNo.setText(myVehicleModel.getRegistration_number());
            tvChange.setText("Change");
            // Type "1" draws the car icon; any other value draws the bike icon.
            if(myVehicleModel.getVehicle_type().equals("1"))
            {
                imgVehicle.setImageResource(R.drawable.icon_selected_car);
            }
            else
            {
                imgVehicle.setImageResource(R.drawable.icon_selected_bike);
            }
            imgVehicle.setVisibility(View.VISIBLE);
            tvVehicleName.setVisibility(View.VISIBLE);
            tvRegistrationNo.setVisibility(View.VISIBLE);
        }
        else
        {
            imgVehicle.setVisibility(View.GONE);
            tvVehicleName.setVisibility(View.GONE);
            tvRegistrationNo.setVisibility(View.GONE);
            tvChange.setText("Add");
        }
    }

    /**
     * The ServiceEvents callbacks are left empty; requests in this screen report back through
     * Velocity listeners instead.
     */
    @Override
    public void StartedRequest() { }

    @Override
    public void EndedRequest() { }

    @Override
    public void Finished(String response, Object url) { }

    @Override
    public void FinishedWithException(Exception x) { }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // First vehicle added from an empty list: takes the first row from getAll(), as onCreate
        // does, and redraws. A cancelled result or null data leaves the screen unchanged.
        if (resultCode==RESULT_OK && data!=null && requestCode==REQUEST_CODE_FIRST)
        {
            myVehicleModel=notificationDB.vehicleDao().getAll().get(0);
            updateUI();
        }
        // Extra vehicle added from the picker: this only confirms the add. The user selects the
        // new vehicle by reopening the picker.
        if (resultCode==RESULT_OK && data!=null && requestCode==REQUEST_CODE_MORE)
        {
            AlertDialog.Builder builder=new AlertDialog.Builder(InsuranceActivity.this);
            builder.setMessage("Vehicle added Successfully.");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) { }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }
    /**
     * Sends a GET to the given URL and dismisses the shared progress dialog on either outcome. It
     * does not show the dialog itself, so a caller must show it first. The response body is not
     * read.
     */
    private void mobileVerify(String url)
    {
        Velocity.get(url)
                .connect(new Velocity.ResponseListener(){
                    @Override
                    public void onVelocitySuccess(Velocity.Response response) {
                        progress.dismiss();
                    }
                    @Override
                    public void onVelocityFailed(Velocity.Response response) {
                        progress.dismiss();
                    }
                });
    }
    /**
     * Posts the selected vehicle's type, model, variant and registration together with the given
     * name and mobile, plus a fixed city_id of "1". myVehicleModel must be set before this is
     * called, because every vehicle field is read from it.
     */
    private void insuranceAPI(String name,String mobile)
    {
        progress.show();
        Velocity.post(UtilityConstraints.UrlLocation.SEND_INSURANCE)
                .withFormData("vehicle_type_id", myVehicleModel.getVehicle_type())
                .withFormData("model_id", myVehicleModel.getModel_id())
                .withFormData("fuel_id", myVehicleModel.getVarient_id())
                .withFormData("registration_no", myVehicleModel.getRegistration_number())
                .withFormData("name", name)
                .withFormData("mobile", mobile)
                .withFormData("city_id", "1")
                .connect(new Velocity.ResponseListener() {
                    @Override
                    public void onVelocitySuccess(Velocity.Response response) {
                        progress.dismiss();
                        Timber.d("onVelocitySuccess: "+response.body);
                        // The body is parsed as JSON. A "status" of 200 closes the screen and
                        // toasts success; any other status toasts the server's "error_messages"
                        // text. A body that is not JSON, or that lacks these keys, only prints the
                        // exception, and the spinner is already gone.
                        try {
                            byte[] bytes=response.body.getBytes();
                            String str=new String(bytes);
                            JSONObject jsnobject = new JSONObject(str);
                            int status=jsnobject.getInt("status");
                            if(status==200)
                            {
                                finish();
                                Toast.makeText(InsuranceActivity.this,"Insurance Request Sent",Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                Toast.makeText(InsuranceActivity.this,jsnobject.getString("error_messages"),Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onVelocityFailed(Velocity.Response response) {
                        progress.dismiss();
                        Timber.d("onVelocityFailed: "+response.body);
                        // Failure replies are also read for "error_messages", and that text is
                        // shown unchanged in a toast.
                        try {
                            byte[] bytes=response.body.getBytes();
                            String str=new String(bytes);
                            JSONObject jsnobject = new JSONObject(str);
                            Toast.makeText(InsuranceActivity.this,jsnobject.getString("error_messages"),Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The action bar's up arrow finishes this screen and returns to whatever launched it.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
