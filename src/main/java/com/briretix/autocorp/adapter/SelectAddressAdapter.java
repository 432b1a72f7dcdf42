/*
 * Lists saved addresses with a title and the full address, each with a delete button. A row tap
 * passes its position to the listener set through setOnItemClickListener. A delete tap asks for
 * confirmation, and Yes sends the row's current position to
 * SelectAddressActivity.deleteAddressAPI. Under CheckOutActivity the delete button is hidden, so
 * addresses can only be picked there.
 */
package com.briretix.autocorp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.briretix.autocorp.R;
import com.briretix.autocorp.activity.CheckOutActivity;
import com.briretix.autocorp.activity.SelectAddressActivity;
import com.briretix.autocorp.font.TextViewLato;
import com.briretix.autocorp.font.TextViewLatoBold;
import com.briretix.autocorp.room.AddressModel;

import java.util.List;

public class SelectAddressAdapter
        extends RecyclerView.Adapter<SelectAddressAdapter.ViewHolder>
{
    /**
     * The context is used for inflation and the dialog, and instanceof checks on it decide whether
     * delete is shown and whether it runs.
     */
    private Context context;
    private MyClickListener myClickListener;
    private List<AddressModel> list;


    public SelectAddressAdapter(Context context, List<AddressModel> list)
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
        this.myClickListener = myClickListener;
    }

    @Override
    public int getItemCount()
    {
        return list.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout
                                                                           .list_item_select_address, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position)
    {

        // Under any host other than CheckOutActivity, the delete button keeps its visibility from
        // the inflated layout.
        if (context instanceof CheckOutActivity)
        {
            holder.deleteAddress.setVisibility(View.GONE);
        }
        AddressModel item = list.get(position);
        holder.tvTitle.setText(item.getAddressname());
        holder.tvAddress.setText(item.getAddress());

        holder.deleteAddress.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Unlike the confirm step, opening the dialog does not check the host, so the
                // question appears wherever the button is visible.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("You want to delete this Address ?");
                builder.setPositiveButton("Yes", new DialogInterface
                        .OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // The delete goes ahead only when the host is SelectAddressActivity and
                        // the list is not empty; in any other host, Yes does nothing.
                        if (context instanceof SelectAddressActivity && getItemCount() > 0)
                        {

                            ((SelectAddressActivity) context)
                                    .deleteAddressAPI(holder.getAdapterPosition());
                        }
                    }
                });
                // No has an empty handler, so it only closes the dialog.
                builder.setNegativeButton("No", new DialogInterface
                        .OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {

                    }
                });
                AlertDialog alert11 = builder.create();
                alert11.show();

            }
        });

    }



    /**
     * Caches the row's views and sends whole-row taps to the adapter's listener.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        ImageButton deleteAddress;
        TextViewLato tvAddress;
        TextViewLatoBold tvTitle;
        ImageView imgLocation;

        ViewHolder(View itemView)
        {
            super(itemView);

            tvAddress = itemView.findViewById(R.id.tv_address);
            tvTitle = itemView.findViewById(R.id.tv_title);
            imgLocation = itemView.findViewById(R.id.img_location);
            deleteAddress = itemView.findViewById(R.id.delete);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            // A NullPointerException raised while handing off the tap is caught and printed.
            try
            {
                if (myClickListener != null)
                {
                    myClickListener.onItemClick(getLayoutPosition(), v);
                }
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
            }
        }
    }
}
