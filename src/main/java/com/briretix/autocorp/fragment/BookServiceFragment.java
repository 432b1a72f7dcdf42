/*
 * Builds the home screen for booking vehicle services from a JSON string passed in the fragment
 * arguments under "response". onCreateView finds the views, fills a fixed list of frequently used
 * services, and calls parseHomeResponse to fill the banner, car, bike and offer lists before any
 * adapter is built. Taps on category, frequently used and offer items lead to a vehicle chooser
 * dialog or a promo bottom sheet. Choosing a saved vehicle opens the service list screen, and
 * adding a vehicle comes back through onActivityResult under request code 11. The JSON payload,
 * the local vehicle table and the shared list fields are the state these methods have in common.
 */
package com.briretix.autocorp.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.briretix.autocorp.R;
import com.briretix.autocorp.activity.AddVehicleActivity;
import com.briretix.autocorp.activity.InsuranceActivity;
import com.briretix.autocorp.activity.LoanActivity;
import com.briretix.autocorp.activity.ServiceDetailActivity;
import com.briretix.autocorp.activity.ServiceListActivity;
import com.briretix.autocorp.adapter.FrequentlyAdapter;
import com.briretix.autocorp.adapter.MyVehicleAdapter;
import com.briretix.autocorp.adapter.OfferAdapter;
import com.briretix.autocorp.adapter.ServiceCategoryAdapter;
import com.briretix.autocorp.database.SessionManager;
import com.briretix.autocorp.font.TextViewLato;
import com.briretix.autocorp.font.TextViewLatoBold;
import com.briretix.autocorp.model.FrequentlyModel;
import com.briretix.autocorp.model.PromoModel;
import com.briretix.autocorp.model.VehicleModel;
import com.briretix.autocorp.room.MyVehicleModel;
import com.briretix.autocorp.room.NotificationDB;
import com.briretix.autocorp.utils.ChooseDialog;
import com.briretix.autocorp.utils.PicassoImageLoadingService;
import com.briretix.autocorp.utils.UtilityConstraints;
import com.briretix.autocorp.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ss.com.bannerslider.Slider;
import ss.com.bannerslider.adapters.SliderAdapter;
import ss.com.bannerslider.viewholder.ImageSlideViewHolder;

import timber.log.Timber;

/**
 * Needs an arguments bundle holding a "response" string before onCreateView runs, because the
 * whole screen is built from that payload.
 */
public class BookServiceFragment extends Fragment {

    String TAG = "BookServiceFragment";
    Slider bannerSlider;
    RecyclerView recyclerViewFrequently;
    FrequentlyAdapter frequentlyAdapter;
    ServiceCategoryAdapter carAdapter;
    ServiceCategoryAdapter bikeAdapter;
    OfferAdapter offerAdapter;
    /**
     * Banner image URLs in payload order, read by MainSliderAdapter for both its count and its
     * bindings.
     */
    List<String> listSlider;
    List<VehicleModel> listCars;
    List<VehicleModel> listBikes;
    List<PromoModel> listOffers;
    List<FrequentlyModel> listFrequenlty;
    RecyclerView recyclerViewCars;
    RecyclerView recyclerViewBikes;
    RecyclerView recyclerViewVehicle;
    RecyclerView recyclerViewOffers;
    ImageView imgInsurance,imgLoan;
    SessionManager session;
    /**
     * Raw home payload read from the arguments in onCreateView and parsed once by
     * parseHomeResponse.
     */
    String response;
    ProgressDialog progress;
    NotificationDB notificationDB;
    /**
     * Replaced on each vehicleDialog call and read by that dialog's item click listener, so a
     * tapped position always indexes the list the open dialog shows.
     */
    List<MyVehicleModel> listVehicle;
    /**
     * Holds the promo bottom sheet most recently inflated by openPromoDetail, replaced on every
     * call.
     */
    View bottomSheetView;
    LinearLayout rlWashing;
    TextViewLatoBold tvOffersTag;

    public BookServiceFragment() {
        // Required empty public constructor
    }

    /**
     * All views and list fields must be assigned before parseHomeResponse runs, since parsing
     * writes into the lists and sets the visibility and images of the offer, insurance and loan
     * views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_book_service, container, false);
        bannerSlider=view.findViewById(R.id.banner_slider1);
        rlWashing=view.findViewById(R.id.rl_washing);
        tvOffersTag=view.findViewById(R.id.tv_offers_tag);
        listSlider=new ArrayList<>();
        listCars=new ArrayList<>();
        listBikes=new ArrayList<>();
        listOffers=new ArrayList<>();
        listFrequenlty=new ArrayList<>();
        recyclerViewCars=view.findViewById(R.id.recycle_view_cars);
        recyclerViewBikes=view.findViewById(R.id.recycle_view_bikes);
        recyclerViewOffers=view.findViewById(R.id.recycle_view_offer);
        recyclerViewFrequently=view.findViewById(R.id.recycle_view_frequently);
        imgLoan=view.findViewById(R.id.img_loan);
        imgInsurance=view.findViewById(R.id.img_insurance);
        recyclerViewOffers.setHasFixedSize(true);
        // Cars and bikes are laid out as four-column grids and the frequently used tiles as a
        // three-column grid, while offers scroll in one horizontal row.
        recyclerViewCars.setLayoutManager(new GridLayoutManager(getContext(),4));
        recyclerViewBikes.setLayoutManager(new GridLayoutManager(getContext(),4));
        recyclerViewOffers.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL, false));
        recyclerViewFrequently.setLayoutManager(new GridLayoutManager(getContext(),3));
        session=new SessionManager(getContext());
        progress=new ProgressDialog(getContext());
        progress.setMessage(UtilityConstraints.Messages.LOADING);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        // The washing entry starts hidden and nothing in this class shows it again, so its click
        // handler only runs if the layout or other code makes it visible.
        rlWashing.setVisibility(View.GONE);
        notificationDB= NotificationDB.getAppDatabase(getContext());

        recyclerViewCars.setNestedScrollingEnabled(false);
        recyclerViewBikes.setNestedScrollingEnabled(false);
        recyclerViewOffers.setNestedScrollingEnabled(false);
        // This throws a NullPointerException if the fragment was added without an arguments
        // bundle.
        response=this.getArguments().getString("response");
        Timber.d("onCreateView: "+response);

        // This list is fixed in code and not taken from the payload. A tap opens the vehicle
        // chooser for the tile's vehicle type, at the first service category.
        listFrequenlty.add(new FrequentlyModel("1","Car Service","₹ 1350","etc","https://www.ctwcleaning.com/images/icon_2.png"));
        listFrequenlty.add(new FrequentlyModel("1","Car Wash","₹ 236","etc","https://www.cozicars.com/images/icons/door.png"));
        listFrequenlty.add(new FrequentlyModel("1","Car Drycleaning","₹ 767","etc","https://png.pngtree.com/svg/20151208/wash_575112.png"));
        listFrequenlty.add(new FrequentlyModel("1","Car Wheel Alignmen","₹ 295","etc","https://encrypted-tbn0.gstatic.com/images?q=tbn:ANd9GcS_DXEnMYnS5pEQ6iFWT4srzYqp7H9LnvK1tb0sSGeN3gS90osX"));
        listFrequenlty.add(new FrequentlyModel("1","Bike Service","₹ 335","etc","https://static.thenounproject.com/png/59150-200.png"));
        listFrequenlty.add(new FrequentlyModel("1","Bike Wash","₹ 88","etc","https://cdn0.iconfinder.com/data/icons/car-wash/350/auto-wash-512.png"));

        // Parsing comes before the adapters are built, so each adapter gets lists that are already
        // filled and needs no change notification at first display.
        parseHomeResponse();

        // The first argument to vehicleDialog picks the vehicle type, "1" for cars and "2" for
        // bikes, and the tapped grid position is passed on as the service category position.
        carAdapter = new ServiceCategoryAdapter(getContext(), listCars,1,new ServiceCategoryAdapter.MyClickListener() {
            @Override
            public void onItemClick(VehicleModel vehicleModel, int position, View view) {
                vehicleDialog("1",position);
            }
        });
        recyclerViewCars.setAdapter(carAdapter);

        bikeAdapter = new ServiceCategoryAdapter(getContext(), listBikes,1,new ServiceCategoryAdapter.MyClickListener() {
            @Override
            public void onItemClick(VehicleModel vehicleModel, int position, View view) {
                vehicleDialog("2", position);
            }
        });
        recyclerViewBikes.setAdapter(bikeAdapter);

        offerAdapter = new OfferAdapter(getContext(), listOffers);
        recyclerViewOffers.setAdapter(offerAdapter);

        frequentlyAdapter = new FrequentlyAdapter(getContext(), listFrequenlty);
        recyclerViewFrequently.setAdapter(frequentlyAdapter);
        frequentlyAdapter.setOnItemClickListener(new FrequentlyAdapter.MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // The tile name decides the vehicle type: "Bike Wash" starts with "Bike" and maps
                // to "2", while "Car Wash" maps to "1".
                vehicleDialog(listFrequenlty.get(position).getName().startsWith("Bike") ? "2" : "1", 0);

            }
        });
        offerAdapter.setOnItemClickListener(new OfferAdapter.MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                openPromoDetail(position);
            }
        });
        imgInsurance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), InsuranceActivity.class));
            }
        });
        imgLoan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), LoanActivity.class));
            }
        });
        rlWashing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bankDialog();
            }
        });


        // Today's date is formatted in the same pattern that isSecondJan parses, so the check
        // compares calendar days and ignores the time of day. If they match, the bank dialog opens
        // automatically.
        try {
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
            String dateStr = format.format(new Date());
            if(isSecondJan(dateStr))
                bankDialog();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Loads the saved vehicles of the given type from the local database. With at least one
     * vehicle it shows a chooser list, and with none it shows an alert that leads to adding one.
     * outer_position is not used to pick a vehicle; it is only forwarded to the service list.
     */
    private void vehicleDialog(String vehicleType, final int outer_position) {
        listVehicle=new ArrayList<>();
        // The database returns the rows, and copying them into a new list keeps the dialog's data
        // fixed even if the table changes while the dialog is open.
        listVehicle.addAll(notificationDB.vehicleDao().findByVehicleType(vehicleType));
        if(listVehicle.size()>0){
            final Dialog dialog=new Dialog(getContext(),R.style.Theme_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_select_vehicle);
            TextViewLatoBold tvTitle=dialog.findViewById(R.id.tv_title);
            ImageView imgAdd=dialog.findViewById(R.id.img_add);
            if(vehicleType.equals("1"))
                tvTitle.setText("Choose A Car");
            else
                tvTitle.setText("Choose A Bike");

            recyclerViewVehicle=(RecyclerView) dialog.findViewById(R.id.recycle_view_vehicle);
            recyclerViewVehicle.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));


            imgAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 11 is the value onActivityResult matches to show the success
                    // message. The chooser is dismissed because the new vehicle will not appear in
                    // this already built list.
                    startActivityForResult(new Intent(getContext(), AddVehicleActivity.class).putExtra("from","BookServiceFragment"),11);
                    dialog.dismiss();
                }
            });

            MyVehicleAdapter vehicleAdapter=new MyVehicleAdapter(getContext(),listVehicle);
            recyclerViewVehicle.setAdapter(vehicleAdapter);
            vehicleAdapter.setOnItemClickListener(new MyVehicleAdapter.MyClickListener() {
                @Override
                public void onItemClick(int position, View v) {
                    // The model's variant id is sent under the extra key "fuel_type_id", and the
                    // saved vehicle type is sent as "vehicle_type_id".
                    MyVehicleModel model=listVehicle.get(position);
                    dialog.dismiss();
                    startActivity(new Intent(getContext(), ServiceListActivity.class)
                            .putExtra("vehicle_name",model.getVehicle_name())
                            .putExtra("registration_no",model.getRegistration_number())
                            .putExtra("model_id",model.getModel_id())
                            .putExtra("fuel_type_id",model.getVarient_id())
                            .putExtra("vehicle_type_id",model.getVehicle_type())
                            .putExtra("position",outer_position));
                }
            });

            dialog.show();

        }else{
            // With no saved vehicle of this type, pressing OK opens the same add flow with request
            // code 11. The alert offers no other way forward besides closing it.
            AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
            if(vehicleType.equals("1"))
                builder.setMessage("You don't have any Car. Please add your Car that you want to service.");
            else
                builder.setMessage("You don't have any Bike. Please add your Bike that you want to service.");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivityForResult(new Intent(getContext(), AddVehicleActivity.class).putExtra("from","BookServiceFragment"),11);

                }
            });
            builder.create().show();
        }

    }

    /**
     * Only a successful result that carries a data intent is handled, so a cancelled add screen or
     * one that returns no intent shows nothing. No list here is reloaded, and the next
     * vehicleDialog call reads the table again anyway.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 11:
                    AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
                    builder.setMessage("Vehicle added Successfully.");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.create().show();

                    break;
            }
        }
    }

    /**
     * Parses both strings with the same day pattern, so each becomes midnight in the default time
     * zone. compareTo returns 0 only when the two days are the same. A dateStr that does not match
     * the pattern throws ParseException, which onCreateView catches and prints.
     */
    public boolean isSecondJan(String dateStr) throws ParseException {
        Date date1 = new SimpleDateFormat("MM/dd/yyyy").parse("01/02/2019");
        Date date = new SimpleDateFormat("MM/dd/yyyy").parse(dateStr);
        Timber.d(""+date1.compareTo(date));
        if (date1.compareTo(date)==0) {
            return true;
        }
        return false;
    }
    /**
     * The dialog cannot be cancelled by back press or an outside tap, so closing it is left to the
     * controls inside ChooseDialog. The transparent window background lets the dialog layout draw
     * its own shape.
     */
    private void bankDialog() {
        ChooseDialog dialog = new ChooseDialog(getContext(),R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Called from parseHomeResponse only after the banners are parsed, so the slider's first count
     * already covers every banner URL.
     */
    public void setView() {

        // The image loader is set up before the adapter is attached so the slider has a loader
        // when it binds its first slide.
        Slider.init(new PicassoImageLoadingService(getContext()));
        bannerSlider.setAdapter(new MainSliderAdapter());
        // Slides advance every 4000 milliseconds, and with looping on, the last slide wraps back
        // to the first.
        bannerSlider.setInterval(4000);
        bannerSlider.setLoopSlides(true);
    }

    /**
     * Inner class, so it reads the fragment's listSlider directly and has no copy of its own; a
     * change to that list is seen on the next bind.
     */
    public class MainSliderAdapter extends SliderAdapter {


        @Override
        public int getItemCount() {
            return listSlider.size();
        }

        @Override
        public void onBindImageSlide(int position, ImageSlideViewHolder imageSlideViewHolder) {
            imageSlideViewHolder.bindImageSlide(listSlider.get(position));
        }
    }

    /**
     * Fills a fully expanded bottom sheet with the code, title, HTML description and expiry of the
     * tapped offer.
     */
    public void openPromoDetail(int position) {
        Timber.d("promoDetail: " + position);
        // The position comes from the offer adapter and indexes listOffers directly. PromoModel
        // ids are the loop index from parseHomeResponse, so they match this position.
        PromoModel promoModel=listOffers.get(position);
        bottomSheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_promo, null);
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext());
        bottomSheetDialog.setContentView(bottomSheetView);
        // The behaviour is taken from the sheet's parent container, which exists only after
        // setContentView, so this must come after that call.
        final BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View) bottomSheetView.getParent());
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        ImageView imgView = bottomSheetView.findViewById(R.id.img_close);
        TextViewLatoBold txtCode = bottomSheetView.findViewById(R.id.text_promo_code);
        TextViewLatoBold txtTitle = bottomSheetView.findViewById(R.id.tv_title);
        TextViewLato txtDetail = bottomSheetView.findViewById(R.id.tv_description);
        TextViewLato txtExpirySate = bottomSheetView.findViewById(R.id.tv_expiry_date);

        txtCode.setText(promoModel.getCode());
        txtTitle.setText(promoModel.getTitle());
        txtDetail.setText(Html.fromHtml(promoModel.getDescription()));
        // The expiry is read as epoch time in a decimal string. Long.parseLong throws
        // NumberFormatException for any other text, and this method does not catch it.
        txtExpirySate.setText("Offer valid till "+ Utils.TimeStamp.getFormattedDateTimeFromEpoch(Long.parseLong(promoModel.getExpiry_date())));

        bottomSheetDialog.show();
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Timber.d("onShow: ");
            }
        });
        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Collapsing on dismiss returns the behaviour to a known state, and the close icon
                // does the same before it dismisses.
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                Timber.d("onDismiss: ");
            }
        });

        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                bottomSheetDialog.dismiss();

            }
        });


    }

    /**
     * Fills listSlider, listCars, listBikes and listOffers from the payload, shows or hides the
     * offer section, loads the two banner images and starts the slider. It only appends, so
     * calling it twice would add duplicate entries.
     */
    private void parseHomeResponse() {
        try {
            JSONObject res = new JSONObject(response);
            // statusCode must be 200 for any section to be read; any other code only shows the
            // payload's "message" text.
            if (res.getInt("statusCode") == 200) {
                JSONObject data=res.getJSONObject("data");
                JSONArray banner=data.getJSONArray("banners");
                for (int i = 0; i < banner.length(); i++) {
                    JSONObject jsonObject=banner.getJSONObject(i);
                    listSlider.add(jsonObject.getString("mobile_image_url"));
                }
                JSONObject serviceVarient=data.getJSONObject("serviceVarient");
                JSONArray cars=serviceVarient.getJSONArray("cars");
                for (int i = 0; i < cars.length(); i++) {
                    JSONObject jsonObject=cars.getJSONObject(i);
                    listCars.add(new VehicleModel(jsonObject.getString("id"),jsonObject.getString("name"),"2",jsonObject.getString("image_url")));
                }
                JSONArray bikes=serviceVarient.getJSONArray("bikes");
                for (int i = 0; i < bikes.length(); i++) {
                    JSONObject jsonObject=bikes.getJSONObject(i);
                    listBikes.add(new VehicleModel(jsonObject.getString("id"),jsonObject.getString("name"),"2",jsonObject.getString("image_url")));
                }
                JSONArray privateOffers=data.getJSONArray("privateOffers");
                for (int i = 0; i < privateOffers.length(); i++) {
                    JSONObject jsonObject=privateOffers.getJSONObject(i);
                    // The loop index becomes the promo id, so for offers at index 0, 1 and 2 the
                    // ids are "0", "1" and "2".
                    listOffers.add(new PromoModel(""+i,jsonObject.getString("promocode"),jsonObject.getString("title")
                            ,jsonObject.getString("promocode_description"),jsonObject.getString("expiry_date"),jsonObject.getString("image_url")));
                }
                // An empty offers array hides both the offers heading and its list, so no empty
                // row is shown.
                if(listOffers.size()==0){
                    tvOffersTag.setVisibility(View.GONE);
                    recyclerViewOffers.setVisibility(View.GONE);
                }else{
                    tvOffersTag.setVisibility(View.VISIBLE);
                    recyclerViewOffers.setVisibility(View.VISIBLE);
                }
                // Until each image arrives, the placeholder drawable fills the insurance and loan
                // views.
                Picasso.with(getContext()).load(data.getString("insurance_banner_image")).placeholder(R.drawable.icon_placeholder).into(imgInsurance);
                Picasso.with(getContext()).load(data.getString("loan_banner_image")).placeholder(R.drawable.icon_placeholder).into(imgLoan);

                // The slider starts only on a successful response, so after an error or a JSON
                // failure the banner slider never gets an adapter.
                setView();

            } else {
                // A response without a "message" field throws JSONException here, which the catch
                // below takes.
                Toast.makeText(getContext(), res.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // A missing key or wrong type stops parsing at that point. Lists already filled keep
            // their entries, and the later sections, images and slider setup are skipped.
            e.printStackTrace();
        }
    }

}
