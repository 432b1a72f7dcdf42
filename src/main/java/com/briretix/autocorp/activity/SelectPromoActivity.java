/*
 * Shows the user's private promo offers in a list and returns a chosen offer to the calling
 * screen. onCreate builds an empty list, binds an adapter to it, prepares a spinner dialog, then
 * calls OffersAPI. OffersAPI posts the session user id, parses the JSON reply into PromoModel
 * objects appended to that same list, and refreshes the adapter. SelectPromoAdapter receives this
 * activity. promoDetail and applyPromo each take a position in the shared list: the first shows
 * the offer in a bottom sheet, and the second sets it as the result and closes the screen. After a
 * parsed reply, an empty-state image is shown when the list has no offers.
 */
package com.briretix.autocorp.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.rw.velocity.Velocity;
import com.briretix.autocorp.R;
import com.briretix.autocorp.adapter.SelectPromoAdapter;
import com.briretix.autocorp.database.SessionManager;
import com.briretix.autocorp.font.TextViewLato;
import com.briretix.autocorp.font.TextViewLatoBold;
import com.briretix.autocorp.model.PromoModel;
import com.briretix.autocorp.utils.UtilityConstraints;
import com.briretix.autocorp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class SelectPromoActivity extends AppCompatActivity {
    /**
     * Shown or hidden after each parsed reply, depending on whether the list is empty.
     */
    ImageView imgEmpty;
    /**
     * Shared by the adapter, promoDetail and applyPromo, so a position indexes the same PromoModel
     * objects in all three; rows are only ever appended by OffersAPI.
     */
    List<PromoModel> list;
    SelectPromoAdapter adapter;
    RecyclerView recyclerView;
    ProgressDialog progress;
    View bottomSheetView;
    SessionManager sessionManager;

    String TAG = "SelectPromoActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_promo);
        Velocity.initialize(3);
        // The action bar title comes from the title extra of the launching intent.
        Utils.setActionBarScreen(getIntent().getStringExtra("title"), getSupportActionBar());
        progress = new ProgressDialog(this);
        progress.setMessage(UtilityConstraints.Messages.LOADING);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        imgEmpty = findViewById(R.id.img_empty_list);
        sessionManager = new SessionManager(this);
        recyclerView = findViewById(R.id.recycle_view);
        list = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter is created before any data exists. OffersAPI later fills this same list
        // object and calls notifyDataSetChanged instead of building a new adapter. The type extra
        // is passed straight through to the adapter.
        adapter = new SelectPromoAdapter(this, this, list, getIntent().getStringExtra("type"));
        recyclerView.setAdapter(adapter);
        OffersAPI();
    }

    /**
     * Sends one post with the session's user id. Both callbacks dismiss the progress dialog before
     * parsing, so it closes on success, failure or a parse error.
     */
    private void OffersAPI() {
        progress.show();
        Velocity.post(UtilityConstraints.UrlLocation.GET_PRIVATE_OFFERS)
                .withFormData("user_id", sessionManager.getUserId())
                .connect(new Velocity.ResponseListener() {
                    @Override
                    public void onVelocitySuccess(Velocity.Response response) {
                        progress.dismiss();
                        Timber.d("onVelocitySuccess: " + response.body);
                        try {
                            String responseCorrectString = new String(response.body.getBytes());
                            JSONObject object = new JSONObject(responseCorrectString);
                                // The status is compared as the string "200"; any other value
                                // shows the server's message field and adds no rows.
                                if (object.getString("status").equals("200")) {
                                    JSONArray jsonArray = object.getJSONArray("data");
                                    for (int i=0;i<jsonArray.length();i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                                        // expiry_date is turned into an epoch stamp by
                                        // Utils.toUnixStampFrom and then formatted, so the model
                                        // holds display text that promoDetail shows as is. A
                                        // missing key makes getString throw JSONException, which
                                        // ends the loop; rows already added stay in the list
                                        // without a notify.
                                        PromoModel promoModel = new PromoModel(
                                                jsonObject.getString("id"),
                                                jsonObject.getString("promocode"),
                                                jsonObject.getString("title"),
                                                jsonObject.getString("promocode_description"),
                                                Utils.TimeStamp.getFormattedDateTimeFromEpoch(Utils.toUnixStampFrom(jsonObject.getString("expiry_date")))
                                                ,"",
                                                jsonObject.getString("discount_type"),
                                                jsonObject.getString("discount_percent"),
                                                jsonObject.getString("discount_amount")
                                        );
                                        list.add(promoModel);
                                    }
                                    adapter.notifyDataSetChanged();
                                } else {
                                    Toast.makeText(SelectPromoActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                                // Runs after both a 200 and a non-200 reply, so the image reflects
                                // the list as it stands after this reply.
                                if (list.size() == 0) {
                                    imgEmpty.setVisibility(View.VISIBLE);

                                } else {
                                    imgEmpty.setVisibility(View.GONE);
                                }
                        } catch (JSONException e) {
                            // On a parse error only the stack trace is printed; the dialog is
                            // already gone and the empty image keeps its earlier visibility.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onVelocityFailed(Velocity.Response response) {
                        progress.dismiss();
                        Timber.d("onVelocityFailed: " + response.body);
                        try {
                            // The failure body is parsed as JSON with a message field; if it is
                            // not JSON, the JSONException ends the handler before the empty-state
                            // check.
                            String responseCorrectString = new String(response.body.getBytes());
                            JSONObject object = new JSONObject(responseCorrectString);
                                Toast.makeText(SelectPromoActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                            if (list.size() == 0) {
                                imgEmpty.setVisibility(View.VISIBLE);
                            } else {
                                imgEmpty.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }




    /**
     * Shows one offer in a bottom sheet with its code, title, the description rendered as HTML
     * through Html.fromHtml, and the stored expiry text after "Offer valid till ".
     */
    public void promoDetail(int position) {
        Timber.d("promoDetail: " + position);
        PromoModel model = list.get(position);
        // Inflated with no parent; each call builds a new view and dialog, and the field keeps
        // only the latest sheet.
        bottomSheetView = this.getLayoutInflater().inflate(R.layout.bottom_sheet_promo, null);
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(bottomSheetView);
        // The sheet's parent exists only after setContentView puts the view inside the dialog, so
        // this lookup must follow that call. STATE_EXPANDED opens the full sheet rather than a
        // peeking part of it.
        final BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View) (bottomSheetView.getParent()));
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        ImageView imageViewClose = bottomSheetView.findViewById(R.id.img_close);
        TextViewLatoBold tvCode = bottomSheetView.findViewById(R.id.text_promo_code);
        TextViewLatoBold tvTitle = bottomSheetView.findViewById(R.id.tv_title);
        TextViewLato tvDescription = bottomSheetView.findViewById(R.id.tv_description);
        TextViewLato tvExpiryDate = bottomSheetView.findViewById(R.id.tv_expiry_date);
        tvCode.setText(model.getCode());
        tvTitle.setText(model.getTitle());
        tvDescription.setText(Html.fromHtml(model.getDescription()));
        tvExpiryDate.setText("Offer valid till " + model.getExpiry_date());
        bottomSheetDialog.show();

        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Timber.d("onShow: ");
            }
        });

        // Dismissal by any route resets the behavior to collapsed.
        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                Timber.d("onDismiss: ");
            }
        });
        // The close icon collapses the sheet and then dismisses the dialog.
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                bottomSheetDialog.dismiss();
            }
        });
    }

    /**
     * Returns the whole PromoModel under the key data with RESULT_OK; this putExtra overload needs
     * PromoModel to be Parcelable or Serializable, and the position must be a valid index in list.
     */
    public void applyPromo(int position) {
        Intent intent = new Intent();
        intent.putExtra("data", list.get(position));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Leaving through the up arrow sets no result, so the caller sees RESULT_CANCELED.
        finish();
        return true;
    }
}
