/*
 * RecyclerView adapter showing frequently picked items as rows with an image, a name and a price.
 * Images load through Picasso, with a placeholder shown until the image arrives, while name and
 * price are set as given. Row taps go to a listener held in a static field shared by every
 * FrequentlyAdapter, and a toast appears when none is set.
 */
package com.briretix.autocorp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.briretix.autocorp.R;
import com.briretix.autocorp.font.TextViewLato;
import com.briretix.autocorp.font.TextViewLatoBold;
import com.briretix.autocorp.model.FrequentlyModel;

import java.util.List;

public class FrequentlyAdapter extends RecyclerView.Adapter<FrequentlyAdapter.ViewHolder> {
    /**
     * Static: setting a listener on one instance replaces it for all instances.
     */
    private static MyClickListener myClickListener;
    private Context context;
    private List<FrequentlyModel> list;

    /**
     * The list is kept by reference, so changes the caller makes show up after a notify call.
     */
    public FrequentlyAdapter(Context context, List<FrequentlyModel> frequentlyModels) {
        this.context = context;
        this.list = frequentlyModels;
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        FrequentlyAdapter.myClickListener = myClickListener;
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_frequently, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {
        FrequentlyModel frequentlyModel=list.get(i);

        // Loading into a recycled ImageView replaces any earlier Picasso request for that view, so
        // a rebound row shows the placeholder rather than the previous row's image.
        Picasso.with(context)
                .load(frequentlyModel.getImage())
                .placeholder(R.drawable.icon_placeholder)
                .into(viewHolder.imgVehicle);

        viewHolder.tvName.setText(frequentlyModel.getName());
        viewHolder.tvPrice.setText(frequentlyModel.getPrice());

    }


    public interface MyClickListener {
        void onItemClick(int position, View v);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imgVehicle;
        TextViewLatoBold tvName;
        TextViewLato tvPrice;
        private ViewHolder(View itemView) {
            super(itemView);
            imgVehicle=itemView.findViewById(R.id.img_vehicle);
            tvName=itemView.findViewById(R.id.tv_name);
            tvPrice=itemView.findViewById(R.id.tv_price);
            // The whole row is clickable, and the holder itself handles the click.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                if (myClickListener != null) {
                    // Reports getLayoutPosition, the row's place in the list as currently laid
                    // out.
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
