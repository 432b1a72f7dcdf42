/*
 * Screen for requesting a vehicle loan. It shows a vehicle chosen from the local vehicle table,
 * lets the user switch or add vehicles, and toggles between a request for the user and one for
 * another person. onCreate binds the views and selects the first stored vehicle, and updateUI
 * draws the selection. The picker dialog and onActivityResult replace myVehicleModel and redraw
 * it. Submit only opens a prompt leading to a store page; loanAPI posts the selected vehicle with
 * a name and mobile and decides the outcome from the JSON "status" in the reply.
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

public class LoanActivity extends AppCompatActivity implements View.OnClickListener,ServiceEvents {
    LinearLayout llMySelf,llOther,llMobile,llName;
    RelativeLayout rlType;
    ImageView imgMySelfTick,imgOhterTick,imgVehicle;
    EditTextLato etName,etMobile;
    TextViewLato tvVerified,tvVehicleName;
    TextViewLatoBold tvRegistrationNo,tvSubmit,tvChange;
    /**
     * "1" marks a request for the logged-in user and "2" one for someone else. The default "2"
     * equals what the other option sets.
     */
    String user_type="2";
    int otp;
    ProgressDialog progress;
    SessionManager sessionManager;
    NotificationDB notificationDB;
    List<MyVehicleModel> listVehicle;
    RecyclerView recyclerViewVehicle;
    /**
     * 11 is the request code when the table was empty, so the new vehicle becomes the selection;
     * 12 is used when adding from the picker, where the result is only confirmed.
     */
    int REQUEST_CODE_FIRST=11;
    int REQUEST_CODE_MORE=12;
    /**
     * Selected vehicle. It is null until the table has a row; updateUI and loanAPI read it.
     */
    MyVehicleModel myVehicleModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan);
        // Prepares the Velocity client before any request in this screen.
        Velocity.initialize(3);
        Utils.setActionBarScreen("Loan Request",getSupportActionBar());
        sessionManager=new SessionManager(this);
        // Spinner shared by loanAPI and mobileVerify; each of their response callbacks dismisses
        // it.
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
        llName=findViewById(R.id.ll_name);
        llMobile=findViewById(R.id.ll_mobile);
        rlType=findViewById(R.id.rl_type);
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
        // A session user id of "0" hides the self/other selector, which keeps user_type at "2".
        if(sessionManager.getUserId().equals("0"))
        {
            rlType.setVisibility(View.GONE);
        }
        // Selects the first stored row so the summary can be drawn at once. An empty table leaves
        // myVehicleModel null, and updateUI then shows the "Add" state.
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
            // Self: hides the verified tag and the name and mobile inputs, since no second person
            // is involved.
            case R.id.ll_myself:
                user_type="1";
                imgMySelfTick.setImageResource(R.drawable.icon_selected_tick);
                imgOhterTick.setImageResource(R.drawable.icon_deselected_tick);
                tvVerified.setVisibility(View.GONE);
                llName.setVisibility(View.GONE);
                llMobile.setVisibility(View.GONE);
                break;
            // Other: brings those views back so a name and mobile can be entered.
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
            // Submit shows a prompt instead of sending the form. Its proceed button opens a store
            // listing through ACTION_VIEW and does not dismiss the prompt.
            case R.id.tv_submit:
                final Dialog dialog = new Dialog(LoanActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Gravity and a transparent background are set on the window, so the dialog
                // appears centred and its layout supplies the visible shape; no explicit size is
                // set here.
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_new_app);
                dialog.setCancelable(true);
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
     * Lists every stored vehicle in a dialog, or goes directly to AddVehicleActivity with
     * REQUEST_CODE_FIRST when there are none. The list is reloaded each time, so vehicles added
     * since the last call appear.
     */
    private void vehicleDialog()
    {
        listVehicle = new ArrayList<>();
        listVehicle.addAll(notificationDB.vehicleDao().getAll());
        if (listVehicle.size()>0)
        {
            final Dialog dialog = new Dialog(LoanActivity.this,R.style.Theme_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_select_vehicle);
            ImageView img_add=dialog.findViewById(R.id.img_add);
            recyclerViewVehicle=dialog.findViewById(R.id.recycle_view_vehicle);
            recyclerViewVehicle.setLayoutManager(new LinearLayoutManager(LoanActivity.this, LinearLayoutManager.VERTICAL, false));
            img_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // REQUEST_CODE_MORE is used here, so returning from the add screen only shows
                    // a confirmation and keeps the current selection.
                    startActivityForResult(new Intent(LoanActivity.this, AddVehicleActivity.class)
                            .putExtra("from","BookServiceFragment"), REQUEST_CODE_MORE);
                    dialog.dismiss();
                }
            });
            final MyVehicleAdapter vehicleAdapter = new MyVehicleAdapter(LoanActivity.this, listVehicle);
            recyclerViewVehicle.setAdapter(vehicleAdapter);
            vehicleAdapter.setOnItemClickListener(new MyVehicleAdapter.MyClickListener() {
                @Override
                public void onItemClick(int position, View v)
                {
                    Timber.d("onItemClick: ");
                    // The adapter was built on listVehicle, so position maps directly to the
                    // tapped vehicle, which then replaces the selection.
                    myVehicleModel=listVehicle.get(position);
                    updateUI();
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        else
        {
            startActivityForResult(new Intent(LoanActivity.this, AddVehicleActivity.class)
                    .putExtra("from","BookServiceFragment"), REQUEST_CODE_FIRST);
        }
    }
    /**
     * Draws myVehicleModel when the table is non-empty; otherwise it hides the image, name and
     * registration and sets the link text to "Add". The row-count test assumes myVehicleModel was
     * assigned whenever rows exist.
     */
    private void updateUI()
    {
        if(notificationDB.vehicleDao().getAll().size()>0)
        {
            tvVehicleName.setText(myVehicleModel.getManufacturer_name()+" "+myVehicleModel.getModel_name());
            tvRegistrationNo.setText(myVehicleModel.getRegistration_number());
            tvChange.setText("Change");
            // Vehicle type "1" gets the car icon; every other value gets the bike icon.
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
     * The ServiceEvents methods do nothing here; the network calls use Velocity listeners.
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
        // The first vehicle was just added to an empty table, so the first row from getAll() is
        // selected and drawn. Cancelled results or null data are ignored.
        if (resultCode==RESULT_OK && data!=null && requestCode==REQUEST_CODE_FIRST)
        {
            myVehicleModel=notificationDB.vehicleDao().getAll().get(0);
            updateUI();
        }
        // A vehicle added from the picker is only confirmed; the selection stays as it was until
        // the picker is used again.
        if (resultCode==RESULT_OK && data!=null && requestCode==REQUEST_CODE_MORE)
        {
            AlertDialog.Builder builder=new AlertDialog.Builder(LoanActivity.this);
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
     * Issues a GET to url and dismisses the shared spinner on success or failure without reading
     * the body. The spinner is not shown here, so a caller shows it first.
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
     * Shows the spinner and posts the selected vehicle's type, model, variant and registration
     * with the given name and mobile, plus city_id "1". It reads myVehicleModel for every vehicle
     * field, so a vehicle must be selected first.
     */
    private void loanAPI(String name,String mobile)
    {
        progress.show();
        Velocity.post(UtilityConstraints.UrlLocation.SEND_LOAN)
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
                        // The reply is parsed as JSON. A "status" of 200 finishes the screen and
                        // toasts success; other values toast the "error_messages" text. A parse
                        // failure or missing key only prints the exception.
                        try {
                            byte[] bytes=response.body.getBytes();
                            String str=new String(bytes);
                            JSONObject jsnobject = new JSONObject(str);
                            int status=jsnobject.getInt("status");
                            if(status==200)
                            {
                                finish();
                                Toast.makeText(LoanActivity.this,"Loan Request Sent",Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                Toast.makeText(LoanActivity.this,jsnobject.getString("error_messages"),Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onVelocityFailed(Velocity.Response response) {
                        progress.dismiss();
                        Timber.d("onVelocityFailed: "+response.body);
                        // A failed reply is parsed for "error_messages" in the same way, and that
                        // message is shown as a toast.
                        try {
                            byte[] bytes=response.body.getBytes();
                            String str=new String(bytes);
                            JSONObject jsnobject = new JSONObject(str);
                            Toast.makeText(LoanActivity.this,jsnobject.getString("error_messages"),Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Up navigation closes this screen and returns to the caller.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
