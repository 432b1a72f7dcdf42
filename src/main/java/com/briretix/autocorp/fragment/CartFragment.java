/*
 * Shows the cart saved in the local Room database as a list and works out the bill from the item
 * prices, a wallet discount and an optional promo coupon, ending with the payable total.
 * onCreateView loads the cart rows into listCart. With items and a logged-in user it then fetches
 * the wallet balance from the server; otherwise it calls updateUI directly. Every path ends in
 * updateUI, which recomputes all amounts from listCart, wallet_balance, isPromoApplied and
 * promoModel. A coupon is picked in SelectPromoActivity and comes back through onActivityResult,
 * and deleteService removes a row and recomputes.
 */
package com.briretix.autocorp.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rw.velocity.Velocity;
import com.briretix.autocorp.R;
import com.briretix.autocorp.activity.SelectPromoActivity;
import com.briretix.autocorp.adapter.CartAdapter;
import com.briretix.autocorp.database.SessionManager;
import com.briretix.autocorp.font.TextViewLatoBold;
import com.briretix.autocorp.model.PromoModel;
import com.briretix.autocorp.room.CartModel;
import com.briretix.autocorp.room.NotificationDB;
import com.briretix.autocorp.utils.UtilityConstraints;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

import static android.app.Activity.RESULT_OK;

public class CartFragment extends Fragment {

    /**
     * Built with this fragment as an argument, so the adapter holds a reference back to it.
     */
    CartAdapter adapter;
    RecyclerView recyclerView;
    CardView cvPromoApply, cvPromoCancel;
    RelativeLayout rlPromo,rlCart,rlWallet;
    ImageView imgPromoCancel,imgEmpty;
    /**
     * The list handed to CartAdapter; deleteService removes from it at the same position it
     * reports to the adapter, so the rows and the totals stay in step.
     */
    List<CartModel> listCart;
    NotificationDB notificationDB;
    SessionManager sessionManager;
    /**
     * All four are recomputed by updateUI on each call except wallet_balance, which keeps the last
     * balance read from the server and is zero until a successful response arrives.
     */
    float wallet_discount,
            item_total,
            payable_amount ,
            wallet_balance;

    ProgressDialog progress;

    TextViewLatoBold tvPromoApplied, tvCheckOut, tvTitle, tvItemAmount, tvPromoAmount, tvTotalAmount,tvWallet;

    String TAG = "CartFragment";
    /**
     * Reset to zero at the start of each updateUI call and recomputed there from promoModel
     * whenever isPromoApplied is true.
     */
    float promo_discount = 0f;
    PromoModel promoModel;
    /**
     * Set true when a coupon comes back from the picker and false by the cancel icon; updateUI
     * reads promoModel only while this is true.
     */
    boolean isPromoApplied;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cart, container, false);
        sessionManager = new SessionManager(getContext());
        progress = new ProgressDialog(getContext());
        progress.setMessage(UtilityConstraints.Messages.LOADING);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        tvPromoApplied = view.findViewById(R.id.tv_promo_applied);
        imgPromoCancel = view.findViewById(R.id.img_coupon_cancel);
        recyclerView = view.findViewById(R.id.recycle_view);
        tvCheckOut = view.findViewById(R.id.tv_checkout);
        tvTitle = view.findViewById(R.id.tv_title);
        cvPromoApply = view.findViewById(R.id.cv_promo_apply);
        cvPromoCancel = view.findViewById(R.id.cv_promo_cancel);
        rlPromo = view.findViewById(R.id.rl_promo);
        rlWallet = view.findViewById(R.id.rl_wallet);
        rlCart = view.findViewById(R.id.rl_cart);
        tvWallet = view.findViewById(R.id.tv_wallet);
        imgEmpty = view.findViewById(R.id.img_empty_list);
        tvItemAmount = view.findViewById(R.id.tv_service_charge);
        tvPromoAmount = view.findViewById(R.id.tv_promo_discount);
        tvTotalAmount = view.findViewById(R.id.tv_total);
        listCart = new ArrayList<>();

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        notificationDB = NotificationDB.getAppDatabase(getContext());
        // Reads the cart table synchronously, so listCart reflects the stored rows at the moment
        // the view is created.
        listCart = notificationDB.cartDao().getAll();

            // These fixed texts last only until updateUI runs with a non-empty cart, which
            // rewrites the total and either refills or hides the promo row.
            tvPromoAmount.setText("-" + getContext().getResources().getString(R.string.rs) + "1100");
            tvTotalAmount.setText(getContext().getResources().getString(R.string.rs) + "3900");
            adapter = new CartAdapter(getContext(), listCart, "new", this);
            recyclerView.setAdapter(adapter);
            // The title uses the vehicle name of the first stored row; the size check keeps get(0)
            // from running on an empty table.
            if (notificationDB.cartDao().getAll().size() > 0) {
                tvTitle.setText("Cart Summery (" + notificationDB.cartDao().getAll().get(0).getVehicle_name() + ")");
            }
        // Wallet balance is only fetched for a logged-in user with items in the cart
        if (listCart.size()>0 && !sessionManager.getUserId().equals("0"))
            getWalletAPI();
        else
            updateUI();


        // Checkout only shows a centred, cancelable dialog without a title; its proceed button
        // opens a store page through ACTION_VIEW and leaves the cart as it is.
        tvCheckOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_new_app);
                dialog.setCancelable(true);
                dialog.show();
                TextViewLatoBold tvProceed = dialog.findViewById(R.id.tv_proceed);
                tvProceed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.carservice"));
                        startActivity(i);
                    }
                });
            }
        });
        cvPromoApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 104 must match the check in onActivityResult, or the chosen coupon
                // is ignored.
                startActivityForResult(new Intent(getActivity(), SelectPromoActivity.class)
                        .putExtra("title","Select Coupon")
                        .putExtra("type","select"),104);
            }
        });

        // Cancelling returns to the no-promo state: the apply card shows again and the totals are
        // recomputed without a promo discount.
        imgPromoCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cvPromoApply.setVisibility(View.VISIBLE);
                cvPromoCancel.setVisibility(View.GONE);
                promo_discount = 0;
                isPromoApplied = false;
                updateUI();
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the coupon picker are handled; a cancelled result or one without a
        // "data" extra leaves the current promo state unchanged.
        if (requestCode == 104) {
            if (resultCode == RESULT_OK) {
                if (data.hasExtra("data")) {
                    isPromoApplied = true;
                    // promoModel must be set before updateUI runs, because updateUI reads its
                    // discount fields once isPromoApplied is true.
                    promoModel = data.getParcelableExtra("data");
                    updateUI();
                    cvPromoApply.setVisibility(View.GONE);
                    cvPromoCancel.setVisibility(View.VISIBLE);
                    tvPromoApplied.setText(promoModel.getCode() + " Applied");


                    AlertDialog.Builder builder;

                    builder = new AlertDialog.Builder(getContext());
                    // The confirmation dialog's OK button does nothing beyond closing it.
                    builder.setTitle("Coupon applied")
                            .setMessage("Your coupon " + promoModel.getCode() + " is successfully applied.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                }
            }
        }
    }

    /**
     * From KitKat on, reads LOCATION_MODE and treats a missing setting as off; on older versions,
     * treats an empty or null list of allowed providers as off.
     */
    public boolean isLocationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Can be called any number of times: it first clears item_total, promo_discount and
     * payable_amount and starts wallet_discount from wallet_balance. An empty cart shows only the
     * empty image and leaves the bill hidden and its text unchanged.
     */
    private void updateUI() {
        item_total = 0;
        promo_discount = 0;
        payable_amount = 0;
        wallet_discount = wallet_balance;
        if (listCart.size() == 0){
            imgEmpty.setVisibility(View.VISIBLE);
            rlCart.setVisibility(View.GONE);
        }else {
            imgEmpty.setVisibility(View.GONE);
            rlCart.setVisibility(View.VISIBLE);
            for (int i = 0; i < listCart.size(); i++) {
                // Each price is parsed as a float and then truncated before it is summed, so
                // "499.99" adds 499; a price that is not a number throws NumberFormatException
                // here.
                item_total += (int) Float.parseFloat(listCart.get(i).getPrice());
            }
            tvItemAmount.setText("₹ "+String.format("%,.2f", item_total));

            // Wallet discount is capped at 10% of the item total, at most 1000
            float max_wallet_discount = item_total * 0.1f;
            if (max_wallet_discount>1000){
                max_wallet_discount = 1000;
            }
            // With item_total 4000 the cap is 400, so a balance of 600 gives a discount of 400
            // while a balance of 250 stays 250; at item_total 15000 the cap of 1500 is cut to
            // 1000.
            if (max_wallet_discount<wallet_discount){
                wallet_discount = max_wallet_discount;
            }
            // A zero balance hides the wallet row, and that zero is still subtracted from the
            // total.
            if (wallet_discount>0){
                tvWallet.setText("- ₹ "+String.format("%,.2f", wallet_discount));
                rlWallet.setVisibility(View.VISIBLE);
            }else {
                rlWallet.setVisibility(View.GONE);
            }
            if (isPromoApplied) {
                // Type "1" is a percentage, so 20 percent of 4000 gives 800. Any other type is a
                // flat amount capped at half the item total, so 2500 off a total of 4000 becomes
                // 2000.
                if (promoModel.getDiscount_type().equals("1")) {
                    promo_discount = item_total * Integer.parseInt(promoModel.getDiscount_percent()) / 100;
                } else {
                    promo_discount = Float.parseFloat(promoModel.getDiscount_amount());

                    float max_promo_discount = item_total * 0.5f;
                    if (max_promo_discount<promo_discount){
                        promo_discount = max_promo_discount;
                    }

                }
                // Both kinds are then capped at 1000, so the flat example above ends at 1000 and
                // 30 percent of 5000 gives 1000 rather than 1500.
                if (promo_discount>1000){
                    promo_discount = 1000;
                }
                tvPromoAmount.setText("- ₹ "+String.format("%,.2f", promo_discount));
                rlPromo.setVisibility(View.VISIBLE);
            } else {
                rlPromo.setVisibility(View.GONE);
            }

            // Following the examples above, 4000 - 1000 - 400 gives 2600.
            payable_amount = item_total - promo_discount - wallet_discount;

        // The total is shown as a whole number because the cast drops any fraction, so 2599.6
        // shows as 2599; it is set only when the cart is not empty.
        tvTotalAmount.setText("₹ " + (int) payable_amount);
        }

    }

    /**
     * Deletes the stored row by id first, then removes the same index from listCart so the
     * position passed to notifyItemRemoved matches, then recomputes the bill. A position outside
     * the list throws before the database is touched.
     */
    public void deleteService(int position) {
        Timber.d("deleteAffirmation position :" + position + "size " + listCart.size());
        CartModel model = listCart.get(position);
        notificationDB.cartDao().delete(model.getId());
        listCart.remove(position);
        adapter.notifyItemRemoved(position);
        updateUI();
    }

    /**
     * Fetches the wallet balance for the current user and reruns updateUI when the answer comes,
     * with the previous balance when it brings none.
     */
    private void getWalletAPI() {
        // The spinner is dismissed in both callbacks, whichever way the request ends.
        progress.show();
        Velocity.initialize(3);

        Velocity.post(UtilityConstraints.UrlLocation.WALLET_BALANCE)
                .withFormData("user_id", sessionManager.getUserId())
                .connect(new Velocity.ResponseListener() {
            @Override
            public void onVelocitySuccess(final Velocity.Response response) {
                progress.dismiss();
                Timber.d("onVelocitySuccess: " + response.body);
                try {
                    // Malformed JSON goes to the catch block, which still recomputes the totals
                    // with the previous wallet_balance.
                    String res = new String(response.body.getBytes());
                    JSONObject jsonObject = new JSONObject(res);
                    // Only status 200 updates the balance; any other status shows the server
                    // message and computes the totals with the previous balance.
                    if (jsonObject.getInt("status") == 200){
                        JSONObject job = jsonObject.getJSONObject("data");
                        wallet_balance = Float.parseFloat(job.getString("wallet_balance"));
                        updateUI();
                    }else {
                        Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        updateUI();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    updateUI();
                }

            }

            @Override
            public void onVelocityFailed(final Velocity.Response response) {
                // The failure path also recomputes, so the bill still appears, using
                // wallet_balance as it was before the request.
                progress.dismiss();
                Timber.d("onVelocityFailed: " + response.body);
                try {
                    Toast.makeText(getContext(), "Unable to fetch detail", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                updateUI();
            }
        });
    }
}
