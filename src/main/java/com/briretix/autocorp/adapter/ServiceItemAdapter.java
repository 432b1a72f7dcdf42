/*
 * Lists ServiceItemModel entries. The row layout and bound fields depend on the concrete Activity
 * that is the context. ServiceDetailActivity gets a detail layout showing the item detail.
 * OrderDetailActivity gets an order layout with a currency-prefixed detail and the item id in a
 * visible category view. Any other context gets the plain layout with that view hidden. When the
 * context is ServiceListActivity, tapping a row opens ServiceDetailActivity with the parent
 * ServiceModel and the static from_* values of ServiceListActivity.
 */
package com.briretix.autocorp.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briretix.autocorp.R;
import com.briretix.autocorp.activity.OrderDetailActivity;
import com.briretix.autocorp.activity.ServiceDetailActivity;
import com.briretix.autocorp.activity.ServiceListActivity;
import com.briretix.autocorp.font.TextViewLato;
import com.briretix.autocorp.font.TextViewLatoBold;
import com.briretix.autocorp.model.ServiceItemModel;
import com.briretix.autocorp.model.ServiceModel;

import java.util.List;

public class ServiceItemAdapter extends RecyclerView.Adapter<ServiceItemAdapter.ViewHolder> {
    private Context context;
    private List<ServiceItemModel> list;
    /**
     * Stays null when the two-argument constructor is used, so a tap from ServiceListActivity
     * would then put a null "model" extra into the intent.
     */
    ServiceModel serviceModel;

    public ServiceItemAdapter(Context context, List<ServiceItemModel> list, ServiceModel serviceModel) {
        this.context = context;
        this.list = list;
        this.serviceModel = serviceModel;
    }

    public ServiceItemAdapter(Context context, List<ServiceItemModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = null;

        // The instanceof checks need the Activity itself as context; an application or wrapped
        // context always falls through to the plain list_item_service_item layout.
        if (context instanceof ServiceDetailActivity) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_service_detail_item, parent, false);
            holder = new ViewHolder(view);
        } else {
            if (context instanceof OrderDetailActivity) {
                View view = LayoutInflater.from(context).inflate(R.layout.list_item_order_service_item, parent, false);
                holder = new ViewHolder(view);
            } else {
                View view = LayoutInflater.from(context).inflate(R.layout.list_item_service_item, parent, false);
                holder = new ViewHolder(view);
            }

        }
        return holder;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ServiceItemModel model = list.get(position);
        holder.tvServiceName.setText(model.getName());

        if (context instanceof ServiceDetailActivity) {
            holder.tvServiceDetail.setText(model.getDetail());
        }

        // Every context other than OrderDetailActivity reaches the else branch, so each of the
        // three row layouts needs a tv_cat_name view.
        if (context instanceof OrderDetailActivity) {
            // The rs string resource and a space come before the detail text, e.g. a detail of
            // "500" becomes that string followed by " 500".
            holder.tvServiceDetail.setText(context.getResources().getString(R.string.rs) + " " + model.getDetail());
            holder.tvCatName.setText(model.getId());
            holder.tvCatName.setVisibility(View.VISIBLE);
        }else {
            holder.tvCatName.setVisibility(View.GONE);
        }

    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextViewLatoBold tvServiceName;
        TextViewLato tvServiceDetail,tvCatName;
        

        private ViewHolder(View itemView) {
            super(itemView);
            tvServiceName = (TextViewLatoBold) itemView.findViewById(R.id.tv_service_item_name);
            tvServiceDetail = (TextViewLato) itemView.findViewById(R.id.tv_service_item_detail);
            tvCatName = (TextViewLato) itemView.findViewById(R.id.tv_cat_name);
         
            // The listener is attached once per holder and checks the context at tap time, so rows
            // in other activities ignore taps.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (context instanceof ServiceListActivity) {
                        Intent intent = new Intent(context, ServiceDetailActivity.class);
                        Bundle bundle = new Bundle();
                        // These static fields are read when the row is tapped, not when the
                        // adapter was built, so they carry whatever ServiceListActivity last
                        // stored.
                        bundle.putString("from_model", ServiceListActivity.from_model);
                        bundle.putString("from_registration_no", ServiceListActivity.from_registration_no);
                        bundle.putString("from_fuel", ServiceListActivity.from_fuel);
                        bundle.putString("from_vehicle", ServiceListActivity.from_vehicle);
                        bundle.putString("from_vehicle_name", ServiceListActivity.from_vehicle_name);
                        intent.putExtra("model", serviceModel);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                }
            });
        }
    }
}
