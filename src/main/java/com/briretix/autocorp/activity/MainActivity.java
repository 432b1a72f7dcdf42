/*
 * Hosts the three bottom-navigation tabs (book service, cart, account), swapping a fresh fragment
 * into main_container on each selection. The book-service tab always receives the raw home JSON
 * from the "data" extra as its "response" argument. MainActivity passes itself to
 * ServiceListActivity.setCartView as a CartEvents listener; onCartClick only raises a flag, and
 * onResume uses it to switch to the cart tab. The new-app dialog is shown on each creation and
 * dismissed in onDestroy, and Back must be pressed twice within four seconds to leave.
 */
package com.briretix.autocorp.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.briretix.autocorp.R;
import com.briretix.autocorp.database.SessionManager;
import com.briretix.autocorp.font.TextViewLatoBold;
import com.briretix.autocorp.fragment.AccountFragment;
import com.briretix.autocorp.fragment.BookServiceFragment;
import com.briretix.autocorp.fragment.CartFragment;
import com.briretix.autocorp.utils.CartEvents;

public class MainActivity extends AppCompatActivity implements CartEvents {

    private FragmentManager fragmentManager;
    /**
     * Holds the fragment for the selected tab; each selection replaces it with a new instance.
     */
    private Fragment fragment;
    public BottomNavigationViewEx bottomNavigationViewEx;
    /**
     * Time of the last Back press in milliseconds; starting at 0 makes the first press always show
     * the exit hint.
     */
    private long lastBackPressTime = 0;
    /**
     * Kept so the hint toast can be cancelled when the second press exits.
     */
    private Toast toast;
    SessionManager sessionManager;
    /**
     * Set by onCartClick and cleared in onResume after the cart tab is selected.
     */
    boolean showCart = false;
    /**
     * Held as a field so onDestroy can dismiss the same dialog that onCreate showed.
     */
    private Dialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sessionManager = new SessionManager(this);
        bottomNavigationViewEx = findViewById(R.id.bnve);
        bottomNavigationViewEx.enableAnimation(true);
        bottomNavigationViewEx.enableShiftingMode(false);
        bottomNavigationViewEx.enableItemShiftingMode(false);

        fragmentManager = getSupportFragmentManager();
        // The first tab shown is book service, built the same way as in the menu_book_service case
        // below.
        fragment = new BookServiceFragment();
        Bundle bundle = new Bundle();
        bundle.putString("response", getIntent().getStringExtra("data"));
        fragment.setArguments(bundle);
        bottomNavigationViewEx.setEnabled(true);
        fragmentManager.beginTransaction().replace(R.id.main_container, fragment).commit();
        bottomNavigationViewEx.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                switch (item.getItemId()) {


                    case R.id.menu_account:
                        fragment = new AccountFragment();
                        break;

                    case R.id.menu_book_service:
                        fragment = new BookServiceFragment();
                        Bundle bundle = new Bundle();
                        // Rebuilt from the launch intent's extra each time, so this tab always
                        // shows the home data this activity was started with.
                        bundle.putString("response", getIntent().getStringExtra("data"));
                        fragment.setArguments(bundle);
                        break;

                    case R.id.menu_cart:
                        fragment = new CartFragment();
                        break;
                }

                fragmentManager.beginTransaction().replace(R.id.main_container, fragment).commit();

                return true;
            }
        });

        // With a reselect listener set, tapping the current tab no longer reaches the selected
        // listener, so the shown fragment is not rebuilt; this listener itself does nothing.
        bottomNavigationViewEx.setOnNavigationItemReselectedListener(new BottomNavigationView.OnNavigationItemReselectedListener() {
            @Override
            public void onNavigationItemReselected(@NonNull MenuItem item) {

            }
        });

        ServiceListActivity.setCartView(this);

        // Built and shown in every onCreate, so it appears again whenever the activity is
        // recreated.
        dialog = new Dialog(MainActivity.this);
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
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.auto.jagat")));

            }
        });


    }

    @Override
    public void onBackPressed() {
        // A press more than 4000 ms after the last one only shows the hint. With the last press at
        // 10000 ms, a press at 12000 exits (10000 is not below 8000), while a press at 15000 shows
        // the hint again (10000 is below 11000).
        if (lastBackPressTime < System.currentTimeMillis() - 4000) {
            toast = Toast.makeText(this, "Press back again to Exit", Toast.LENGTH_SHORT);
            toast.show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            if (toast != null) {
                toast.cancel();
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Selecting the cart item goes through the selected listener, which swaps in a
        // CartFragment; the flag is cleared so later resumes keep the user's tab.
        if (showCart) {
            bottomNavigationViewEx.setSelectedItemId(R.id.menu_cart);
            showCart = false;
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog goes with this activity, so a recreation does not leak its window.
        dialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onCartClick() {
        // No navigation happens here; the switch to the cart tab waits until this activity
        // resumes.
        showCart = true;
    }

}
