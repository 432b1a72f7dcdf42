/*
 * RecyclerView adapter for the services chosen on an order, working in one of two modes. In "new"
 * mode rows use list_item_new_service with a close icon. The icon removes the entry from the
 * shared list and, inside OrderDetailActivity, calls updateNewServiceList. In any other mode rows
 * use list_item_service. The helper methods read the same list to report whether anything is
 * selected, the summed rate, the summed estimated time, and whether a service id is already
 * present. Unlike the other adapters here, the click listener is an instance field.
 */
package com.briretix.autocorp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.briretix.autocorp.R;
import com.briretix.autocorp.activity.OrderDetailActivity;
import com.briretix.autocorp.font.TextViewLatoBold;

import java.util.List;

public class ManualServiceAdapter extends RecyclerView.Adapter<ManualServiceAdapter.ViewHolder> {
    private String tpye;
    private Context context;
    private List<SingleServiceItem> list;
    private MyClickListener myClickListener;


    public interface MyClickListener {
        void onItemClick(int position, View v);
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    public ManualServiceAdapter(Context context, List<SingleServiceItem> singleServiceItemList, String tpye) {
        this.context = context;
        this.list = singleServiceItemList;
        this.tpye = tpye;
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (tpye.equals("new"))
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_new_service, viewGroup, false));
        else
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_service, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {
        final SingleServiceItem singleServiceItem = list.get(i);

        viewHolder.tvName.setText(singleServiceItem.getService_name());
        // The rate is turned into text with String.valueOf, so it shows in Java's default number
        // form.
        viewHolder.tvAmount.setText(String.valueOf(singleServiceItem.getCompany_service_rate()));

        if (tpye.equals("new")) {
            viewHolder.imageViewClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The list is shortened before the activity callback runs, so the adapter's
                    // helper methods return the updated values from that point on.
                    removeAt(i, list.size());
                    if (context instanceof OrderDetailActivity) {
                        ((OrderDetailActivity) context).updateNewServiceList();
                    }
                }
            });
        }
    }

    /**
     * Removes by the position captured at bind time. Example: removing index 1 of 3 notifies the
     * removal at 1 and a changed range starting at 1 with the old size 3.
     */
    private void removeAt(int position, int size) {
        list.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, size);
    }

    public boolean areServiceSelected() {
        return list.size() > 0;
    }

    /**
     * Sums the rates into a Double and returns its text. Example: rates 250 and 300 give "550.0",
     * and an empty list gives "0.0".
     */
    public String getServiceTotal() {
        Double total = 0d;
        for (SingleServiceItem singleServiceItem : list) {
            total += singleServiceItem.getCompany_service_rate();
        }
        return String.valueOf(total);
    }

    /**
     * Duplicate check by service id using equals: it returns false as soon as any listed entry has
     * the same id, so callers add a service only on true.
     */
    public boolean shouldAdd(SingleServiceItem serviceItem) {
        for (SingleServiceItem singleServiceItem : list) {
            if (singleServiceItem.getService_id().equals(serviceItem.getService_id())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds the estimated times as an int and returns the sum as text. Example: 30 and 45 give
     * "75", and an empty list gives "0".
     */
    public String getTotalDuration(){
        int totalDuration = 0;
        for (SingleServiceItem singleServiceItem : list) {
            totalDuration += singleServiceItem.getEstimated_time();
        }
        return String.valueOf(totalDuration);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextViewLatoBold tvName;
        TextViewLatoBold tvAmount;
        ImageView imageViewClose;

        private ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvAmount = itemView.findViewById(R.id.tv_amount);

            // Only "new" mode looks up the close icon; in the other layout imageViewClose stays
            // null, and binding never touches it.
            if (tpye.equals("new")) {
                imageViewClose = itemView.findViewById(R.id.img_close);
            }

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                if (myClickListener != null) {
                    myClickListener.onItemClick(getLayoutPosition(), v);
                } else {
                    Toast.makeText(v.getContext(), "Click Event Null hai", Toast.LENGTH_SHORT).show();
                }
            } catch (NullPointerException n) {
                n.printStackTrace();
                Toast.makeText(v.getContext(), "Click Event Null Ex", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
