/*
 * Shows the service catalogue for one vehicle and lets the user put services into a local cart
 * table. onCreate reads the vehicle details from the intent into static fields. It then calls
 * getServiceListAPI, which posts them to the server, parses categories and their services into
 * listCategory, and calls updateUI to wire both RecyclerViews and fill listService from the
 * selected category. requestToCart, removeFromCart and markSelected read and write the cart table
 * and refresh the cart bar through updateCartUI. The cart is kept to one model and fuel pair, and
 * a different vehicle triggers a prompt to replace its contents.
 */
package com.briretix.autocorp.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rw.velocity.Velocity;
import com.briretix.autocorp.R;
import com.briretix.autocorp.adapter.ServiceAdapter;
import com.briretix.autocorp.adapter.ServiceCategoryAdapter;
import com.briretix.autocorp.font.TextViewLatoBold;
import com.briretix.autocorp.model.ServiceItemModel;
import com.briretix.autocorp.model.ServiceModel;
import com.briretix.autocorp.model.VehicleModel;
import com.briretix.autocorp.room.CartModel;
import com.briretix.autocorp.room.NotificationDB;
import com.briretix.autocorp.utils.CartEvents;
import com.briretix.autocorp.utils.UtilityConstraints;
import com.briretix.autocorp.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ServiceListActivity extends AppCompatActivity {

    /**
     * Vehicle details from the launching intent. They are static, so every instance shares them
     * and other classes can read them, and each onCreate overwrites them.
     */
    public static String from_vehicle;
    public static String from_model;
    public static String from_registration_no;
    public static String from_fuel;
    public static String from_vehicle_name;
    /**
     * Categories parsed from the server response, each carrying its own list of services.
     */
    List<VehicleModel> listCategory;
    /**
     * Services currently shown. The list is handed to serviceAdapter and refilled in place with
     * clear and addAll, never reassigned.
     */
    List<ServiceModel> listService;
    /**
     * Index of the selected category, taken from the intent and updated on category clicks.
     * addToCart treats category 0 as allowing only one service in the cart.
     */
    int from_position = 0;
    RecyclerView recyclerViewService;
    ServiceAdapter serviceAdapter;
    RecyclerView recyclerViewCategory;
    ServiceCategoryAdapter serviceCategoryAdapter;
    RelativeLayout rlCart;
    TextViewLatoBold tvCartItem;
    ProgressDialog progress;
    /**
     * Set by requestToCart before it returns; the replace-cart dialog sets it again later, when
     * the user confirms.
     */
    boolean isAdded = false;
    NotificationDB notificationDB;
    /**
     * Listener for the cart bar click, stored statically through setCartView.
     */
    public static CartEvents cartEvents;

    String temp_routine_service_id;
    int temp_routine_service_positin;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_list);

        rlCart = (RelativeLayout) findViewById(R.id.rl_cart);
        tvCartItem = (TextViewLatoBold) findViewById(R.id.tv_cart_item);

        progress = new ProgressDialog(this);
        progress.setMessage(UtilityConstraints.Messages.LOADING);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);

        // getIntExtra returns -1 when the "position" extra is absent.
        from_position = this.getIntent().getIntExtra("position", -1);

        listCategory = new ArrayList<>();
        listService = new ArrayList<>();

        recyclerViewCategory = (RecyclerView) findViewById(R.id.recycle_view_category);
        recyclerViewService = (RecyclerView) findViewById(R.id.recycle_view_service);

        // Every cart query below is a direct synchronous call on this database from the UI thread.
        notificationDB = NotificationDB.getAppDatabase(this);

        recyclerViewCategory.setHasFixedSize(true);
        recyclerViewCategory.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        recyclerViewService.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // The model and fuel ids read here are the key that cart rows are compared against in
        // requestToCart and markSelected.
        from_vehicle = this.getIntent().getStringExtra("vehicle_type_id");
        from_model = this.getIntent().getStringExtra("model_id");
        from_fuel = this.getIntent().getStringExtra("fuel_type_id");
        from_vehicle_name = this.getIntent().getStringExtra("vehicle_name");
        from_registration_no = this.getIntent().getStringExtra("registration_no");

        Utils.setActionBarScreen(from_vehicle_name, getSupportActionBar());

        // The lists and adapters are only built after a response with statusCode 200.
        getServiceListAPI();

        rlCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the cart action to the registered listener, then closes this screen.
                cartEvents.onCartClick();
                finish();
            }
        });
    }


    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }


    //region updateCartUI
    private void updateCartUI() {

        // Sums the price strings of all cart rows. For example, rows priced "199.5" and "300" give
        // 499.5, shown as "2 item | ₹ 499" because the int cast truncates. An empty cart hides the
        // bar.
        List<CartModel> list = notificationDB.cartDao().getAll();
        if (list.size() > 0) {

            float price = 0;
            for (int i = 0; i < list.size(); i++)
                price += Float.parseFloat(list.get(i).getPrice());

            tvCartItem.setText(list.size() + " item  |  \u20b9 " + (int) price);
            rlCart.setVisibility(View.VISIBLE);
        } else
            rlCart.setVisibility(View.GONE);

    }
    //endregion


    //region getServiceListAPI
    private void getServiceListAPI() {
        progress.show();
        // Velocity is initialised again before each request in this class.
        Velocity.initialize(3);

        // Sends the three vehicle ids. The reply must hold statusCode and a data array of
        // categories, each with a service_items array.
        Velocity.post(UtilityConstraints.UrlLocation.SERVICE_LIST)
                .withFormData("vehicle_type_id", from_vehicle)
                .withFormData("model_id", from_model)
                .withFormData("fuel_type_id", from_fuel)
                .connect(new Velocity.ResponseListener() {
                    @Override
                    public void onVelocitySuccess(Velocity.Response response) {
                        progress.dismiss();
                        Timber.d("onVelocitySuccess: " + response.body);

                        try {
                            // Any missing key or malformed JSON below jumps to the catch, which
                            // shows a generic toast, and updateUI is not called.
                            String res = new String(response.body.getBytes());
                            JSONObject job = new JSONObject(res);

                            if (job.getInt("statusCode") == 200) {

                                JSONArray ja = job.getJSONArray("data");
                                for (int i = 0; i < ja.length(); i++) {
                                    // A fresh list for each category, which becomes that
                                    // VehicleModel's services.
                                    List<ServiceModel> list = new ArrayList<>();
                                    JSONObject jb = ja.getJSONObject(i);

                                    JSONArray sja = jb.getJSONArray("service_items");
                                    for (int j = 0; j < sja.length(); j++) {
                                        JSONObject sjb = sja.getJSONObject(j);

                                        // description holds comma separated "name#value" entries
                                        List<ServiceItemModel> listDetail = new ArrayList<>();
                                        // Each comma-separated entry is split on "#". For example,
                                        // "Oil#Yes,Filter#No" yields the items (Oil, Yes) and
                                        // (Filter, No), both with id "1". Line breaks are stripped
                                        // from the name part only.
                                        for (String str : Arrays.asList(sjb.getString("description").split(","))) {
                                            String[] temp = str.split("#");

                                            listDetail.add(new ServiceItemModel("1", temp[0].replace("\r\n", ""), temp[1]));
                                        }

                                        ServiceModel serviceModel = new ServiceModel(sjb.getString("service_id"),
                                                sjb.getString("service_name"),
                                                sjb.getString("company_service_rate"),
                                                sjb.getString("estimated_time"),
                                                sjb.getString("service_image_url"), listDetail);

                                        // Services already in the cart for this model and fuel
                                        // start out selected.
                                        serviceModel.setSelected(markSelected(serviceModel));
                                        list.add(serviceModel);
                                    }

                                    listCategory.add(new VehicleModel(jb.getString("category_id"),
                                            jb.getString("category_name"),
                                            "2",
                                            jb.getString("category_image_url"), list));
                                }

                                // Runs once, after every category is parsed. listCategory is
                                // appended to and not cleared first.
                                updateUI();

                            } else {
                                // For a non-200 status, only the server message is shown and the
                                // lists stay empty.
                                Toast.makeText(ServiceListActivity.this, job.getString("message"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ServiceListActivity.this, "Something is wrong", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onVelocityFailed(Velocity.Response response) {
                        // On failure the body is parsed for error_messages. A body that is not
                        // JSON is only logged, with no toast.
                        progress.dismiss();
                        Timber.d("onVelocityFailed: " + response.body);

                        try {
                            String res = new String(response.body.getBytes());
                            JSONObject job = new JSONObject(res);

                            Toast.makeText(ServiceListActivity.this, job.getString("error_messages"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    //endregion


    public static void setCartView(CartEvents cartEvent) {
        // Static, so the listener is shared by every instance of this screen.
        cartEvents = cartEvent;
    }

    //region requestToCart
    public boolean requestToCart(final ServiceModel serviceModel) {
        // Returns true only when a row was inserted during this call. The first cart row's model
        // and fuel stand for the whole cart, so all rows are expected to share one vehicle.
        isAdded = false;
        List<CartModel> list = notificationDB.cartDao().getAll();
        if (list.size() > 0) {
            if (list.get(0).getModel_id().equals(from_model) && list.get(0).getFuel_type_id().equals(from_fuel)) {
                // The insert happens only at the last index, and only if no earlier row matched.
                // For example, with three rows and no match, i reaches 2 and the service is added.
                // A match breaks out first and shows a toast instead.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getService_id().equals(serviceModel.getId())) {
                        Toast.makeText(this, "Service already added", Toast.LENGTH_SHORT).show();
                        break;
                    } else if (i == (list.size() - 1)) {
                        addToCart(serviceModel);
                        isAdded = true;
                    }
                }
            } else {
                // For a different vehicle, the dialog is shown and the method returns false at
                // once; the insert, if any, happens in the yes handler.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Replace Cart Item ?");
                builder.setMessage("Your cart contains services for " + notificationDB.cartDao().getAll().get(0).getVehicle_name() + ". Do you want to discart the selection and add service for " + from_vehicle_name);
                builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Clearing the cart first leaves a cart holding only this service once
                        // addToCart inserts it, and the adapter is refreshed to show it selected.
                        notificationDB.cartDao().deleteAll();
                        addToCart(serviceModel);
                        isAdded = true;
                        serviceModel.setSelected(true);
                        serviceAdapter.notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                builder.create().show();
            }
        } else {
            // An empty cart accepts the service directly.
            addToCart(serviceModel);
            isAdded = true;
        }

        return isAdded;
    }

    private void addToCart(ServiceModel serviceModel) {

        // Category 0 keeps at most one of its services in the cart. Before the insert, every other
        // service in the shown list is deleted from the cart and unselected. For example, choosing
        // B while A is in the cart removes A. Other categories accumulate services.
        if (from_position == 0) {
            for (int i = 0; i < listService.size(); i++) {
                if (!serviceModel.getId().equals(listService.get(i).getId())) {
                    notificationDB.cartDao().deleteService(listService.get(i).getId());
                    listService.get(i).setSelected(false);
                }
            }
            serviceAdapter.notifyDataSetChanged();
        }

        // Each row copies the service and the vehicle details. requestToCart later compares the
        // model and fuel stored here.
        CartModel cartModel = new CartModel();
        cartModel.setService_id(serviceModel.getId());
        cartModel.setName(serviceModel.getName());
        cartModel.setPrice(serviceModel.getPrice());
        cartModel.setEstimated_time(serviceModel.getDuration());
        cartModel.setRegistration_no(from_registration_no);
        cartModel.setModel_id(from_model);
        cartModel.setFuel_type_id(from_fuel);
        cartModel.setVehicle_type_id(from_vehicle);
        cartModel.setVehicle_name(from_vehicle_name);
        notificationDB.cartDao().insert(cartModel);

        // Refreshes the count and total after the insert.
        updateCartUI();
    }
    //endregion


    //region markSelected
    public boolean markSelected(ServiceModel serviceModel) {
        // The lookup is limited to the current model and fuel, so the same service stored under
        // another vehicle does not count as selected.
        if (notificationDB.cartDao().getByServiceId(serviceModel.getId(), from_model, from_fuel) != null)
            return true;
        else
            return false;
    }
    //endregion


    //region removeFromCart
    public boolean removeFromCart(ServiceModel serviceModel) {
        // Deletes by service id alone and always reports success.
        notificationDB.cartDao().deleteService(serviceModel.getId());
        updateCartUI();
        return true;
    }

    //endregion


    //region updateUI
    private void updateUI() {
        // A category click moves from_position, keeps a single category selected, and swaps the
        // shown services for that category's list.
        serviceCategoryAdapter = new ServiceCategoryAdapter(this, listCategory, 1, new ServiceCategoryAdapter.MyClickListener() {
            @Override
            public void onItemClick(VehicleModel vehicleModel, int position, View view) {
                from_position = position;

                vehicleModel.setSelected(true);
                for (VehicleModel vm : listCategory) {
                    // Position is matched through indexOf, which relies on VehicleModel equality.
                    if (listCategory.indexOf(vm) != position)
                        vm.setSelected(false);
                }

                listService.clear();
                listService.addAll(vehicleModel.getList());
                serviceAdapter.notifyDataSetChanged();
                serviceCategoryAdapter.notifyDataSetChanged();
            }
        });
        recyclerViewCategory.setAdapter(serviceCategoryAdapter);


        serviceAdapter = new ServiceAdapter(this, this, listService);
        recyclerViewService.setAdapter(serviceAdapter);
        // Tapping a service opens ServiceDetailActivity with the service under "model" and the
        // vehicle details under from_ keys.
        serviceAdapter.setOnItemClickListener(new ServiceAdapter.MyClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                Intent intent = new Intent(ServiceListActivity.this, ServiceDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("from_model", from_model);
                bundle.putString("from_registration_no", from_registration_no);
                bundle.putString("from_fuel", from_fuel);
                bundle.putString("from_vehicle", from_vehicle);
                bundle.putString("from_vehicle_name", from_vehicle_name);
                intent.putExtra("model", listService.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });


        // The server may offer fewer categories for this vehicle, or none.
        if (from_position < listCategory.size()) {
            listCategory.get(from_position).setSelected(true);
            recyclerViewCategory.scrollToPosition(from_position);

            // Shows the preselected category's services from the start, without waiting for a
            // click.
            listService.clear();
            listService.addAll(listCategory.get(from_position).getList());
            serviceAdapter.notifyDataSetChanged();
        }

        // The cart bar reflects the rows that exist when loading finishes.
        updateCartUI();
    }
    //endregion

}
