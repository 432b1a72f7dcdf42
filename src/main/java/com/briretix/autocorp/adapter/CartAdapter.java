/*
 * RecyclerView adapter listing cart entries, each showing a name and a price prefixed by the rs
 * string resource. In "new" mode each row gets a close icon. When the hosting context is
 * MainActivity, tapping it notifies the RecyclerView of the removal and asks the owning
 * CartFragment to delete the entry at that position. The list is held by reference, and changing
 * its data is left to CartFragment.deleteService.
 */
package com.briretix.autocorp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briretix.autocorp.R;
import com.briretix.autocorp.activity.MainActivity;
import com.briretix.autocorp.font.TextViewLato;
import com.briretix.autocorp.font.TextViewLatoBold;
import com.briretix.autocorp.fragment.CartFragment;
import com.briretix.autocorp.room.CartModel;

import java.util.List;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.ViewHolder> {
    /**
     * Mode string: only the exact value "new" adds the close icon, and any other value gives a
     * plain row.
     */
    private String tpye;
    private Context context;
    private List<CartModel> list;
    CartFragment cartFragment;


    public CartAdapter(Context context, List<CartModel> cartModels, String tpye,CartFragment cartFragment) {
        this.context = context;
        this.list = cartModels;
        this.tpye = tpye;
        this.cartFragment=cartFragment;
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Both branches inflate list_item_cart, so the mode matters only for the close icon.
        if (tpye.equals("new"))
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_cart, viewGroup, false));
        else
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_cart, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {
        final CartModel cartModel = list.get(i);

        viewHolder.tvName.setText(cartModel.getName());
        viewHolder.tvAmount.setText(context.getResources().getString(R.string.rs)+cartModel.getPrice());

        if (tpye.equals("new")) {
            viewHolder.imageViewClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (context instanceof MainActivity) {
                        if (getItemCount()>0) {
                            // i is the position captured when the row was bound; removeAt receives
                            // it together with the current list size.
                            removeAt(i, list.size());
                        }
                    }
                }
            });
        }
    }

    /**
     * Notifies the removal and the changed range first, then passes the same position to
     * deleteService.
     */
    private void removeAt(int position, int size) {
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, size);
        cartFragment.deleteService(position);
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        TextViewLato tvName;
        TextViewLatoBold tvAmount;
        ImageView imageViewClose;
        private ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvAmount = itemView.findViewById(R.id.tv_amount);

            // In other modes imageViewClose stays null; onBindViewHolder touches it only in "new"
            // mode, matching this check.
            if (tpye.equals("new")) {
                imageViewClose = itemView.findViewById(R.id.img_close);
            }
        }
    }

}
