/*
 * Lists wallet transactions, one row each, showing the reference number, the comments as the
 * title, the amount after "Rs. ", the formatted transaction date and a credit or debit icon. Rows
 * have no click handling, and the adapter reads the list it was given without changing it.
 */
package com.briretix.autocorp.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briretix.autocorp.R;
import com.briretix.autocorp.dto.wallet.Transactions;
import com.briretix.autocorp.utils.Utils;

import java.util.List;

public class MyWalletAdapter
        extends RecyclerView.Adapter<MyWalletAdapter.ViewHolder>
{

    /**
     * Used to inflate rows and to look up the credit and debit drawables.
     */
    Context context;
    private List<Transactions> list;

    public MyWalletAdapter(Context context, List<Transactions>list)
    {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public MyWalletAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
    {
        return new MyWalletAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_my_transactions, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyWalletAdapter.ViewHolder viewHolder, int i)
    {
        Transactions transactions = list.get(i);
        viewHolder.tvRefNo.setText("Reference No : "+transactions.getReference_number());
        viewHolder.tvName.setText(transactions.getComments());
        viewHolder.tvAmount.setText("Rs. " +transactions.getAmount());
        // The transaction date must be a whole number for Long.parseLong; any other text throws
        // NumberFormatException while the row is bound.
        viewHolder.tvDate.setText(Utils.TimeStamp.getFormattedDateTimeFromEpoch(Long.parseLong(transactions.getTransaction_date())));
        // The match ignores case, so "Credit" and "CREDIT" both get the credit icon; every other
        // type, including "debit", gets the debit icon.
        if (transactions.getTransaction_type().equalsIgnoreCase("credit"))
        {
            viewHolder.imgType.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_wallet_credit));
        }
        else
        {
            viewHolder.imgType.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_wallet_debit));
        }
    }

    @Override
    public int getItemCount()
    {
        return list.size();
    }


    class ViewHolder
            extends RecyclerView.ViewHolder
    {
        TextView tvRefNo,tvName, tvAmount, tvDate;
        ImageView imgType;

        ViewHolder(View itemView)
        {
            super(itemView);

            tvRefNo = itemView.findViewById(R.id.tv_reference_no);
            tvName = itemView.findViewById(R.id.tv_transaction_name);
            tvAmount = itemView.findViewById(R.id.tv_amount);
            // The date text goes into the view with id status.
            tvDate = itemView.findViewById(R.id.status);
            imgType = itemView.findViewById(R.id.img_type);

        }
    }
}
