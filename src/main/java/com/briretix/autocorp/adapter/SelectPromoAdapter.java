/*
 * Lists promo codes with their code, title and expiry text, plus Details and Apply links. The type
 * string picks the mode: "view" hides Apply and "select" shows it. Taps on Details and Apply call
 * promoDetail and applyPromo on the given SelectPromoActivity, passing the row's current adapter
 * position. There is no general row listener.
 */
package com.briretix.autocorp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briretix.autocorp.R;
import com.briretix.autocorp.activity.SelectPromoActivity;
import com.briretix.autocorp.font.TextViewLato;
import com.briretix.autocorp.font.TextViewLatoBold;
import com.briretix.autocorp.model.PromoModel;

import java.util.List;

public class SelectPromoAdapter extends RecyclerView.Adapter<SelectPromoAdapter.ViewHolder>
{
    private Context context;
    private List<PromoModel> list;
    /**
     * Receives the Details and Apply callbacks; it is passed separately from the context used for
     * inflation.
     */
    SelectPromoActivity selectPromoActivity;

    /**
     * Only "view" and "select" change Apply's visibility; any other value leaves it as inflated.
     */
    String type;

    public SelectPromoAdapter(SelectPromoActivity selectPromoActivity, Context context, List<PromoModel> list, String type)
    {
        this.selectPromoActivity = selectPromoActivity;
        this.context = context;
        this.list = list;
        this.type = type;
    }

    @Override
    public int getItemCount()
    {
        return list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_select_promo, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position)
    {
        if (type.equals("view"))
        {
            holder.tvApply.setVisibility(View.GONE);
        }
        if (type.equals("select"))
        {
            holder.tvApply.setVisibility(View.VISIBLE);
        }
        // The item is looked up by the holder's adapter position rather than the position
        // argument, so both must point to the same entry when binding.
        PromoModel promoModel = list.get(holder.getAdapterPosition());

        holder.tvPromoCode.setText(promoModel.getCode());
        holder.tvTitle.setText(promoModel.getTitle());
        // The expiry date is shown exactly as stored, after the "Offer valid till " prefix.
        holder.tvExpiryDate.setText("Offer valid till "+promoModel.getExpiry_date());

        holder.tvDetail.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The position is read when the tap happens, so it follows any change in the row's
                // place since binding.
                selectPromoActivity.promoDetail(holder.getAdapterPosition());
            }
        });



        holder.tvApply.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Applying is left to the activity, which gets the row's position at the time of
                // the tap.
                selectPromoActivity.applyPromo(holder.getAdapterPosition());
            }
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder
    {
        TextViewLato tvExpiryDate, tvDetail;
        TextViewLatoBold tvApply, tvPromoCode, tvTitle;

        private ViewHolder(View itemView)
        {
            super(itemView);

            tvApply = itemView.findViewById(R.id.tv_apply);
            tvPromoCode = itemView.findViewById(R.id.text_promo_code);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvExpiryDate = itemView.findViewById(R.id.tv_expiry_date);
            tvDetail = itemView.findViewById(R.id.tv_detail);

        }
    }
}
