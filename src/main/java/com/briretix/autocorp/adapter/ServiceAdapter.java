/*
 * Binds a list of ServiceModel rows into a RecyclerView, each row showing the price, duration and
 * name plus a nested vertical list of that service's items fed by ServiceItemAdapter. Each row has
 * an add icon and a remove icon, and the model's selected flag decides which one shows. Tapping
 * either icon asks the owning ServiceListActivity to change the cart. Only when that call returns
 * true does the adapter flip the flag and rebind the row, so the other icon appears. Taps on the
 * row itself go to an optional MyClickListener registered through setOnItemClickListener.
 */
package com.briretix.autocorp.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.briretix.autocorp.R;
import com.briretix.autocorp.activity.ServiceListActivity;
import com.briretix.autocorp.font.TextViewLato;
import com.briretix.autocorp.font.TextViewLatoBold;
import com.briretix.autocorp.model.ServiceModel;
import com.briretix.autocorp.utils.Utils;

import java.text.DecimalFormat;
import java.util.List;

public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ViewHolder> {
    /**
     * Groups the integer part in threes, so 1234567 is shown as "1,234,567".
     */
    DecimalFormat formatter = new DecimalFormat("#,###,###");
    /**
     * Reassigned on every bind, so it only refers to the nested adapter created most recently.
     */
    ServiceItemAdapter adapter;
    ServiceListActivity activity;
    private Context context;
    private List<ServiceModel> list;
    private MyClickListener myClickListener;

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    public ServiceAdapter(ServiceListActivity activity,Context context, List<ServiceModel> list) {
        this.activity = activity;
        this.context = context;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_service, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final ServiceModel model = list.get(position);

        // INVISIBLE rather than GONE keeps both icons' space in the layout, so swapping them does
        // not shift the row.
        if (model.isSelected()) {
            holder.imgAdd.setVisibility(View.INVISIBLE);
            holder.imgRemove.setVisibility(View.VISIBLE);
        } else {
            holder.imgAdd.setVisibility(View.VISIBLE);
            holder.imgRemove.setVisibility(View.INVISIBLE);
        }

        // The price string is parsed as a float and cast, which drops the fraction: "1499.75"
        // becomes 1499 and is shown as "₹1,499". A non-numeric price throws NumberFormatException
        // here.
        int price = (int) Float.parseFloat(model.getPrice());
        holder.tvPrice.setText("\u20B9" + formatter.format(price));

        // Duration must be a whole number of minutes in string form; "90.5" or an empty string
        // throws NumberFormatException.
        holder.tvDuration.setText(Utils.TimeConverter.getHMfromMinutes(Integer.parseInt(model.getDuration())) + " ||");
        holder.tvServiceName.setText(model.getName());

        // The parent model is passed along so the nested rows can hand it on when tapped.
        adapter = new ServiceItemAdapter(context, model.getList(), model);
        holder.recyclerViewitem.setAdapter(adapter);


        holder.imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity's boolean result gates the change; on false the flag and icons stay
                // as they are.
                boolean request = activity.requestToCart(model);

                if (request) {
                    model.setSelected(request);
                    // Rebinding this row reruns the visibility check above, which swaps the add
                    // and remove icons.
                    notifyItemChanged(position);
                }
            }
        });

        holder.imgRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the add case: the flag is cleared and the row redrawn only if the
                // activity confirms removal.
                if (activity.removeFromCart(model)) {
                    model.setSelected(false);
                    notifyItemChanged(position);
                }
            }
        });

    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextViewLato tvDuration;
        TextViewLatoBold tvPrice, tvServiceName;
        RecyclerView recyclerViewitem;
        ImageView imgAdd, imgRemove;

        private ViewHolder(View itemView) {
            super(itemView);
            tvDuration = (TextViewLato) itemView.findViewById(R.id.tv_duration);
            tvPrice = (TextViewLatoBold) itemView.findViewById(R.id.tv_price);
            recyclerViewitem = (RecyclerView) itemView.findViewById(R.id.recycle_view_service_item);
            tvServiceName = (TextViewLatoBold) itemView.findViewById(R.id.tv_service_name);
            imgAdd = (ImageView) itemView.findViewById(R.id.img_add);
            imgRemove = (ImageView) itemView.findViewById(R.id.img_remove);
            itemView.setOnClickListener(this);

            // Set once per holder; later binds only swap the nested adapter on this already
            // configured RecyclerView.
            recyclerViewitem.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        }

        @Override
        public void onClick(View view) {
            // Reports the layout position; with no listener registered, a short toast is shown
            // instead.
            try {
                if (myClickListener != null) {
                    myClickListener.onItemClick(getLayoutPosition(), view);
                } else {
                    Toast.makeText(view.getContext(), "Click Event Null hai", Toast.LENGTH_SHORT).show();
                }
            } catch (NullPointerException npe) {
                npe.printStackTrace();
                Toast.makeText(view.getContext(), "Click Event Null Ex", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public interface MyClickListener {
        void onItemClick(int position, View v);
    }
}
