/*
 * Shows promotional offers as a list of images loaded with Picasso, with a placeholder shown until
 * each image arrives. A tap on a row passes its position to one listener. That listener is held in
 * a static field, so every OfferAdapter instance shares it. With no listener set, a tap shows a
 * short toast instead.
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
import com.briretix.autocorp.model.PromoModel;

import java.util.List;

public class OfferAdapter
        extends RecyclerView.Adapter<OfferAdapter.ViewHolder>
{
    private Context context;
    /**
     * Because this field is static, the latest call to setOnItemClickListener on any instance
     * replaces the listener for all instances, and it stays set after the adapter is gone.
     */
    private static MyClickListener myClickListener;
    private List<PromoModel> list;


    public OfferAdapter(Context context, List<PromoModel> list)
    {
        this.context = context;
        this.list = list;
    }

    public interface MyClickListener
    {
        void onItemClick(int position, View v);
    }

    public void setOnItemClickListener(MyClickListener myClickListener)
    {
        OfferAdapter.myClickListener = myClickListener;
    }

    @Override
    public int getItemCount()
    {
        return list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType)
    {
        return new ViewHolder(LayoutInflater.from
                (context).inflate(R.layout.list_item_offer, parent,
                                  false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position)
    {
        PromoModel item = list.get(position);

        // The image URL comes from the model, and icon_placeholder fills the view until Picasso
        // finishes loading.
        Picasso.with(context).load(item.getImage()).placeholder(R.drawable
                                                                        .icon_placeholder).into(holder.imgOffer);
    }


    class ViewHolder
            extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        ImageView imgOffer;

        private ViewHolder(View itemView)
        {
            super(itemView);

            imgOffer = itemView.findViewById(R.id.img_offer);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            try
            {
                // With a listener set, the tap passes on the row's layout position; without one, a
                // toast is shown instead.
                if (myClickListener != null)
                {

                    myClickListener.onItemClick(getLayoutPosition(), v);
                }
                else
                {
                    Toast.makeText(v.getContext(), "Click Event Null hai", Toast.LENGTH_SHORT).show();
                }
            }
            catch (NullPointerException e)
            {
                // A NullPointerException raised while handing off the tap is printed and also
                // shown as a toast, so it does not end the app.
                e.printStackTrace();
                Toast.makeText(v.getContext(), "Click Event Null Ex", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
