/*
 * Shows the user's wallet balance and transaction history, fetched through a Retrofit call, with a
 * bottom-sheet filter by transaction type and, for corporate users, a dialog that posts an amount
 * through Velocity. Two lists are kept: list holds every transaction from the last fetch and
 * listFilter holds the subset the adapter displays, so the adapter is bound once to listFilter and
 * never replaced. The header text tvTransactionName doubles as the current filter name, which
 * getWalletAPI reapplies after each reload. A successful post in withDrawMoneyAPI calls
 * getWalletAPI again, and a failed or non-200 fetch closes the screen.
 */
package com.briretix.autocorp.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rw.velocity.Velocity;
import com.briretix.autocorp.R;
import com.briretix.autocorp.adapter.MyWalletAdapter;
import com.briretix.autocorp.api.RestClientProvider;
import com.briretix.autocorp.database.SessionManager;
import com.briretix.autocorp.dto.wallet.Transactions;
import com.briretix.autocorp.dto.wallet.WalletDTO;
import com.briretix.autocorp.utils.UtilityConstraints;
import com.briretix.autocorp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class MyWalletsActivity extends AppCompatActivity {
    String TAG = "MyWalletsActivity";
    RecyclerView rvMyTransactions;
    MyWalletAdapter myWalletAdapter;
    TextView tvFilter, tvTransactionName, tvaddMoney;
    SessionManager sessionManager;
    RelativeLayout rlEmptyList;
    LinearLayoutManager manager;
    ProgressBar progressBarMore;
    BottomSheetBehavior bottomSheetBehavior;
    BottomSheetDialog bottomSheetDialog;
    View bottomSheetView;
    ImageView imgCloseBottomView;
    RadioGroup rgTransaction;
    RadioButton rbAll;
    TextView textViewBalance, btn_addmoney;
    /**
     * Whole-rupee balance from the last successful fetch, cut from the server's value by intValue;
     * it is 0 until the first fetch and is the upper bound checked in the amount dialog.
     */
    int wallet_balance;
    /**
     * Every transaction from the last fetch; only getWalletAPI clears and refills it, and
     * filterTransaction reads from it.
     */
    List<Transactions> list;
    /**
     * The adapter's own backing list; it must be changed in place, never reassigned, or the
     * adapter keeps showing the old list.
     */
    List<Transactions> listFilter;
    RelativeLayout rlHeader;
    ProgressDialog progress;

    /**
     * et_amount and btn_addmoney are rebound each time the amount dialog opens, and amount_watcher
     * reads btn_addmoney, so the watcher acts on the latest dialog's button.
     */
    EditText et_amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);

        Utils.setActionBarScreen(getIntent().getStringExtra("title"), getSupportActionBar());
        Velocity.initialize(3);
        rvMyTransactions = findViewById(R.id.rv_my_transactions);
        progressBarMore = findViewById(R.id.more_progress);
        tvFilter = findViewById(R.id.tv_filter);
        tvTransactionName = findViewById(R.id.tv_transactions);
        tvaddMoney = findViewById(R.id.tv_add_money);
        list = new ArrayList<>();
        rlHeader = findViewById(R.id.rl_my_wallet);
        listFilter = new ArrayList<>();
        rlEmptyList = findViewById(R.id.rl_list_empty);
        textViewBalance = findViewById(R.id.tv_balance);

        sessionManager = new SessionManager(this);
        manager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
        rvMyTransactions.setLayoutManager(manager);
        // Bound to listFilter, which starts empty; filterTransaction and getWalletAPI fill it
        // later and notify through updateList.
        myWalletAdapter = new MyWalletAdapter(this, listFilter);
        rvMyTransactions.setAdapter(myWalletAdapter);
        rvMyTransactions.setNestedScrollingEnabled(false);

        progress = new ProgressDialog(this);
        progress.setMessage("Loading");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);

        bottomSheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_filter, null);
        bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(bottomSheetView);
        // The behavior is taken from the sheet view's parent, which exists only after
        // setContentView on the dialog just above; before that the view has no parent.
        bottomSheetBehavior = BottomSheetBehavior.from(((View) bottomSheetView.getParent()));
        imgCloseBottomView = bottomSheetView.findViewById(R.id.img_down);
        rgTransaction = bottomSheetView.findViewById(R.id.rg_transaction);
        rbAll = bottomSheetView.findViewById(R.id.rb_all);

        // Only an IsCorporate value of exactly "1" shows the add-money entry; any other string
        // hides it.
        if (sessionManager.getIsCorporate().equals("1")) {
            tvaddMoney.setVisibility(View.VISIBLE);
        } else {
            tvaddMoney.setVisibility(View.GONE);
        }

        tvFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                bottomSheetDialog.show();
            }
        });

        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Timber.d("onShow: ");
            }
        });

        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Collapsing on every dismiss, including a swipe or back press, means the next tap
                // on the filter starts from the same state before it expands the sheet.
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                Timber.d("onDismiss: ");
            }
        });

        imgCloseBottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                bottomSheetDialog.dismiss();
            }
        });

        rgTransaction.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The filter name is the checked radio button's label, so the labels in the sheet
                // layout must match "All Transactions" or the transaction types sent by the
                // server, compared ignoring case and outer spaces.
                RadioButton rbCheck = bottomSheetView.findViewById(checkedId);
                filterTransaction(rbCheck.getText().toString());
                // Closing goes through the close icon's click so the sheet is collapsed and
                // dismissed the same way as a manual close.
                imgCloseBottomView.performClick();
            }
        });

        // Filtering before the fetch sets the header to "All Transactions" and shows the empty
        // view, since list is still empty; getWalletAPI later reapplies that header text to the
        // loaded data.
        filterTransaction("All Transactions");
        getWalletAPI();

        tvaddMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog dialog = new Dialog(MyWalletsActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // A transparent window background lets the dialog layout's own shape show instead
                // of the default frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_add_wallet);
                dialog.show();

                TextView walletBalance = dialog.findViewById(R.id.dialog_wallet_balance);
                TextView amount_1000 = dialog.findViewById(R.id.tv_amount_1000);
                TextView amount_5000 = dialog.findViewById(R.id.tv_amount_5000);
                TextView amount_10000 = dialog.findViewById(R.id.tv_amount_10000);
                TextView amount_20000 = dialog.findViewById(R.id.tv_amount_20000);
                btn_addmoney=dialog.findViewById(R.id.btn_addmoney);

                et_amount=dialog.findViewById(R.id.et_amount);


                // Shows the balance as read at the last fetch; it is not fetched again when the
                // dialog opens.
                walletBalance.setText("₹ "+wallet_balance);

                // Registering the watcher ties the button's style and enabled state to edits; the
                // preset amount views below also pass through it, because setText fires the
                // watcher.
                et_amount.addTextChangedListener(amount_watcher);

                amount_1000.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        et_amount.setText("1000");
                    }
                });

                amount_5000.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        et_amount.setText("5000");
                    }
                });

                amount_10000.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        et_amount.setText("10000");
                    }
                });

                amount_20000.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        et_amount.setText("20000");
                    }
                });

                btn_addmoney.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                         // The amount is read as a whole number, and the checks run in order: 50
                         // gets the minimum error even if it also exceeds the balance, and with a
                         // balance of 3000, 5000 gets the balance error while 2000 is posted and
                         // the dialog closes.
                         int money=Integer.parseInt(et_amount.getText().toString());
                        if (money < 100) {
                            et_amount.setError("Minimum 100 Rs.");
                            et_amount.requestFocus();
                        } else if (money > wallet_balance) {
                            et_amount.setError("Insufficient balance");
                            et_amount.requestFocus();
                        } else {
                            withDrawMoneyAPI(money);
                            dialog.dismiss();
                        }
                    }
                });
            }
        });

    }

    // Enables the add-money button only while the last edit inserted text
    TextWatcher amount_watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // count is the number of characters just inserted, so typing or a preset setText
            // enables the button and a pure deletion disables it, even when text remains in the
            // field.
            if (count > 0) {
                btn_addmoney.setBackgroundResource(R.drawable.round_cornor_fill_rectangle_color_primary);
                int color = ContextCompat.getColor(MyWalletsActivity.this,R.color.white);
                btn_addmoney.setTextColor(color);
                btn_addmoney.setEnabled(true);
            } else {
                btn_addmoney.setBackgroundResource(R.drawable.orange_round_border);
                int color = ContextCompat.getColor(MyWalletsActivity.this,R.color.orange);
                btn_addmoney.setTextColor(color);
                btn_addmoney.setEnabled(false);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }


    /**
     * Fetches the wallet for the saved user id; on a status code of 200 it replaces both lists,
     * sets the balance and reapplies the current filter, otherwise, or on network failure, it
     * closes the activity.
     */
    private void getWalletAPI() {
        progress.show();
        Timber.e("id");
        RestClientProvider.getRestApiService().getUserWalletTransactionList(sessionManager.getUserId()).enqueue(new Callback<WalletDTO>() {
            @Override
            public void onResponse(Call<WalletDTO> call, Response<WalletDTO> response) {
                progress.dismiss();
                if (response.isSuccessful() && response.body() != null && response.body().getStatus_code() == 200) {

                    list.clear();
                    listFilter.clear();

                    // intValue drops any fractional part, so a balance of 1500.75 is kept as 1500
                    // for the dialog check while the label below shows the full value.
                    wallet_balance=response.body().getData().getWallet_details().getBalance().intValue();

                    textViewBalance.setText(String.format("%s %s",  getResources().getString(R.string.rs), String.valueOf(response.body().getData().getWallet_details().getBalance())));
                    list.addAll(response.body().getData().getTransactions());
                    listFilter.addAll(list);
                    updateList();
                    // The filter last chosen, which the header still names, applies to the new list.
                    filterTransaction(tvTransactionName.getText().toString());
                    rlHeader.setVisibility(View.VISIBLE);
                } else {
                    finish();

                }

            }

            @Override
            public void onFailure(Call<WalletDTO> call, Throwable t) {
                progress.dismiss();
                t.printStackTrace();
                finish();
            }
        });
    }


    private void withDrawMoneyAPI(int amount) {

        progress.show();
        Velocity.initialize(3);
        // Posts the user id and the amount as form fields; a body status of 200 triggers a fresh
        // getWalletAPI so the balance and list show the change, and any other status shows the
        // server's "message".
        Velocity.post(UtilityConstraints.UrlLocation.WITHDRAW_MONEY)
                .withFormData("user_id", sessionManager.getUserId())
                .withFormData("amount", "" + amount)
                .connect(new Velocity.ResponseListener() {
                    @Override
                    public void onVelocitySuccess(Velocity.Response response) {
                        progress.dismiss();
                        Timber.d("onVelocitySuccess: " + response.body);
                        try {
                            String result = new String(response.body.getBytes());
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("status") == 200) {
                                getWalletAPI();
                            } else {
                                Toast.makeText(MyWalletsActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onVelocityFailed(Velocity.Response response) {
                        progress.dismiss();
                        Timber.d("onVelocityFailed: " + response.body);
                        try {
                            String result = new String(response.body.getBytes());
                            JSONObject jsonObject = new JSONObject(result);
                            // The failure body is parsed for a "message" field; a body that is not
                            // JSON is only printed and no toast appears.
                            Toast.makeText(MyWalletsActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Sets the header to category, then refills listFilter from list: "All Transactions" copies
     * everything, and any other name keeps transactions whose type equals it ignoring case and
     * outer spaces. For types Credit, Debit and credit with category "Credit", two rows are kept.
     */
    private void filterTransaction(String category) {
        Timber.e("filterTransaction : " + category);
        tvTransactionName.setText(category);
        listFilter.clear();
        if (category.trim().equalsIgnoreCase("All Transactions")) {
            listFilter.addAll(list);
        } else {
            for (Transactions transaction : list) {
                if (transaction.getTransaction_type().trim().equalsIgnoreCase(category.trim())) {
                    listFilter.add(transaction);
                }
            }
        }
        updateList();
    }

    /**
     * Shows the empty view when the filtered list has no rows and redraws the whole list, since a
     * refill can add and remove rows anywhere.
     */
    private void updateList() {
        if (listFilter.size() == 0) {
            rlEmptyList.setVisibility(View.VISIBLE);
        } else {
            rlEmptyList.setVisibility(View.GONE);
        }
        myWalletAdapter.notifyDataSetChanged();
    }
}
