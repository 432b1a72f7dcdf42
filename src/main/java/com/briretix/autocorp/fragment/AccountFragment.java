/*
 * Builds the account screen from values held by SessionManager: name, mobile number and corporate
 * badge come from stored preferences, and a guest layout appears when no user id is stored. Every
 * menu row goes through one onClick that starts the matching activity, mostly with a title extra.
 * Logout asks for confirmation, then runs a background task that drops the Firebase instance id
 * and empties three local tables. Only after that is the session cleared and the login screen
 * opened. The name is reread on every resume, so a name changed while the fragment was off screen
 * shows on return.
 */
package com.briretix.autocorp.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.briretix.autocorp.R;
import com.briretix.autocorp.activity.HelpActivity;
import com.briretix.autocorp.activity.LoginActivity;
import com.briretix.autocorp.activity.MyOrdersActivity;
import com.briretix.autocorp.activity.MyProfileActivity;
import com.briretix.autocorp.activity.MyVehicleActivity;
import com.briretix.autocorp.activity.MyWalletsActivity;
import com.briretix.autocorp.activity.ReferActivity;
import com.briretix.autocorp.activity.SelectAddressActivity;
import com.briretix.autocorp.activity.SelectPromoActivity;
import com.briretix.autocorp.database.SessionManager;
import com.briretix.autocorp.font.TextViewLato;
import com.briretix.autocorp.font.TextViewLatoBold;
import com.briretix.autocorp.room.NotificationDB;

import java.io.IOException;

public class AccountFragment extends Fragment implements View.OnClickListener {
    SessionManager session;
    /**
     * Kept as a field so the logout task's background thread can reach the vehicle, cart and
     * address DAOs.
     */
    NotificationDB notificationDB;
    /**
     * Built once per view and reused; shown only while the logout task runs.
     */
    ProgressDialog progress;
    TextViewLato tvLogin, tvOrder, tvVehicle, tvAddress, tvOffers, tvRefer, tvHelp, tvLogout, wallet;
    TextViewLatoBold tvname, tvNumber, tvEdit;
    ImageView imgCorporate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself;
        // passing root still gives the layout the container's parameters.
        View view = inflater.inflate(R.layout.fragment_account, root, false);

        session = new SessionManager(getContext());
        tvLogin = view.findViewById(R.id.tv_login);
        tvEdit = view.findViewById(R.id.tv_edit);
        tvname = view.findViewById(R.id.tv_name);
        tvNumber = view.findViewById(R.id.tv_number);
        tvOrder = view.findViewById(R.id.tv_orders);
        tvVehicle = view.findViewById(R.id.tv_vehicle);
        tvAddress = view.findViewById(R.id.tv_address);
        tvOffers = view.findViewById(R.id.tv_offers);
        tvRefer = view.findViewById(R.id.tv_refer);
        tvHelp = view.findViewById(R.id.tv_help);
        tvLogout = view.findViewById(R.id.tv_logout);
        wallet = view.findViewById(R.id.wallet);

        imgCorporate = view.findViewById(R.id.img_corporate);

        notificationDB = NotificationDB.getAppDatabase(getContext());

        // Indeterminate, because the logout work reports no count to show progress against.
        progress = new ProgressDialog(getContext());
        progress.setMessage("Loading");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);

        tvEdit.setOnClickListener(this);
        tvOrder.setOnClickListener(this);
        tvVehicle.setOnClickListener(this);
        tvAddress.setOnClickListener(this);
        tvOffers.setOnClickListener(this);
        tvRefer.setOnClickListener(this);
        tvHelp.setOnClickListener(this);
        tvLogout.setOnClickListener(this);
        wallet.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        // For a guest getMobile returns an empty string, giving just "+91-", but the guest branch
        // below hides this view.
        tvNumber.setText("+91-" + session.getMobile());

        // getIsCorporate defaults to "0", so the badge shows only when the stored value is exactly
        // "1". INVISIBLE keeps the badge's space in the layout, where GONE would collapse it.
        if (session.getIsCorporate().equals("1"))
            imgCorporate.setVisibility(View.VISIBLE);
        else
            imgCorporate.setVisibility(View.INVISIBLE);

        // getUserId returns "0" when no id is stored, for example after logout clears the
        // preferences. That marks a guest: the account-only rows are collapsed with GONE and the
        // login row is shown. The vehicle and help rows stay visible in both cases.
        if (session.getUserId().equals("0")) {
            tvEdit.setVisibility(View.GONE);
            tvname.setVisibility(View.GONE);
            tvNumber.setVisibility(View.GONE);
            tvLogin.setVisibility(View.VISIBLE);
            tvOrder.setVisibility(View.GONE);
            wallet.setVisibility(View.GONE);
            tvAddress.setVisibility(View.GONE);
            tvOffers.setVisibility(View.GONE);
            tvRefer.setVisibility(View.GONE);
            tvLogout.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; an id with no case does nothing.
        switch (v.getId()) {
            case R.id.tv_address:
                startActivity(new Intent(getContext(), SelectAddressActivity.class));
                break;
            case R.id.tv_edit:
                startActivity(new Intent(getContext(), MyProfileActivity.class).putExtra("title", "Edit Profile"));
                break;
            case R.id.tv_help:
                startActivity(new Intent(getContext(), HelpActivity.class).putExtra("title", "Help"));
                break;
            case R.id.tv_login:
                // Tags this launch as coming from this fragment, where logoutUser passes
                // "SplashActivity" under the same key.
                startActivity(new Intent(getContext(), LoginActivity.class).putExtra("from", "AccountFragment"));
                break;
            case R.id.tv_logout:
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("Are you sure You wanted to Logout ?");
                builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        logout();
                    }
                });
                // The listener is empty, so "No" only dismisses the dialog, which AlertDialog does
                // by default on a button press.
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                break;
            case R.id.tv_offers:
                startActivity(new Intent(getContext(), SelectPromoActivity.class).putExtra("title", "Offers").putExtra("type", "view"));
                break;
            case R.id.tv_orders:
                startActivity(new Intent(getContext(), MyOrdersActivity.class).putExtra("title", "My Bookings"));
                break;
            case R.id.tv_refer:
                startActivity(new Intent(getContext(), ReferActivity.class).putExtra("title", getContext().getResources().getString(R.string.refer)));
                break;
            case R.id.tv_vehicle:
                startActivity(new Intent(getContext(), MyVehicleActivity.class).putExtra("title", "My Vehicles"));
                break;
            case R.id.wallet:
                startActivity(new Intent(getContext(), MyWalletsActivity.class).putExtra("title", "My Wallet"));
                break;
        }
    }

    /**
     * Runs in a fixed order: spinner on, background cleanup, then back on the main thread the
     * activities are finished and the session is cleared.
     */
    private void logout() {
        progress.show();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // deleteInstanceId does blocking network I/O and can throw IOException, which
                    // is why this runs off the main thread.
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                } catch (IOException e) {
                    // The failure is only printed; no error reaches the user and the task goes on
                    // to clear the tables.
                    e.printStackTrace();
                }
                // Clears the local vehicle, cart and address tables so the next user starts
                // empty, whether or not the instance id could be dropped.
                notificationDB.vehicleDao().deleteAll();
                notificationDB.cartDao().deleteAll();
                notificationDB.addressDao().deleteAll();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // onPostExecute runs on the main thread, so the dialog and the activities can be
                // touched here.
                progress.dismiss();
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity. logoutUser then wipes every stored preference, including token and
                // bank fields, and starts LoginActivity with NEW_TASK.
                getActivity().finishAffinity();
                session.logoutUser();
            }
        }.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the stored name on each resume, not only when the view is built; for a guest
        // this sets an empty string on a hidden view.
        tvname.setText(session.getName());
    }
}
