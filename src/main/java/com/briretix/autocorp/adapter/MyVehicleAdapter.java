/*
 * Shows the user's saved vehicles in a RecyclerView, one row per vehicle, with its name,
 * registration number, a car or bike icon and a delete button. Tapping a row passes its position
 * to the listener set through setOnItemClickListener. Tapping delete opens a Yes/No dialog, and
 * Yes hands the row's current position to the hosting MyVehicleActivity. That activity then uses
 * deleteVehicle when the session user id is "0" and deleteVehicleAPI for any other id. Which
 * activity hosts the adapter decides whether the delete button shows and whether delete does
 * anything.
 */
package com.briretix.autocorp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briretix.autocorp.R;
import com.briretix.autocorp.activity.InsuranceActivity;
import com.briretix.autocorp.activity.LoanActivity;
import com.briretix.autocorp.activity.MainActivity;
import com.briretix.autocorp.activity.MyVehicleActivity;
import com.briretix.autocorp.database.SessionManager;
import com.briretix.autocorp.font.TextViewLatoBold;
import com.briretix.autocorp.room.MyVehicleModel;

import java.util.List;

public class MyVehicleAdapter
        extends RecyclerView.Adapter<MyVehicleAdapter.ViewHolder>
{
    /**
     * Besides inflating rows and building the dialog, the context is checked with instanceof to
     * decide the row behaviour, so the adapter must be built with an activity as its context.
     */
    private Context context;
    private MyClickListener myClickListener;
    private List<MyVehicleModel> list;
    /**
     * Created once from the context and only read when a delete is confirmed, to choose between
     * the local and the API delete.
     */
    SessionManager sessionManager;


    public MyVehicleAdapter(Context context, List<MyVehicleModel> list)
    {
        this.context = context;
        // The list is kept as the same reference that was passed in, so getItemCount and binding
        // always reflect its current contents.
        this.list = list;

        sessionManager = new SessionManager(context);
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

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType)
    {
        return new ViewHolder(LayoutInflater.from
                (context).inflate(R.layout.list_item_my_vehicle, parent,
                                  false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position)
    {
        // Under MainActivity, InsuranceActivity or LoanActivity the delete button is removed from
        // the layout; under any other host it keeps its visibility from the inflated layout.
        if (context instanceof MainActivity || context instanceof
                InsuranceActivity || context instanceof LoanActivity)
        {
            holder.imgDelete.setVisibility(View.GONE);
        }

        MyVehicleModel item = list.get(position);

        holder.tvName.setText(item.getVehicle_name());
        holder.tvNumber.setText(list.get(position).
                getRegistration_number());


        // Only the exact string "1" selects the car icon; any other value, such as "2", gets the
        // bike icon.
        if (item.getVehicle_type().equals("1"))
        {
            holder.imgVehicle.setImageResource(R.drawable.icon_selected_car);
        }
        else
        {
            holder.imgVehicle.setImageResource(R.drawable.icon_selected_bike);
        }

        holder.imgDelete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Delete only reacts when the host is MyVehicleActivity and the list is not empty;
                // anywhere else the tap is ignored.
                if (context instanceof MyVehicleActivity && getItemCount() > 0)
                {


                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("You want to delete this Vehicle ?");
                    builder.setPositiveButton("Yes", new DialogInterface
                            .OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // The host and the item count are checked again when Yes is pressed,
                            // so an empty list at that moment skips the delete.
                            if ((context instanceof MyVehicleActivity && getItemCount
                                    () > 0))
                            {
                                // The position is read from the holder when Yes is pressed, not
                                // from the bind call, so it matches the row's place at
                                // confirmation time.
                                if (sessionManager.getUserId().equals("0"))
                                {
                                    ((MyVehicleActivity) context).deleteVehicle(holder.getAdapterPosition());
                                }
                                else
                                {
                                    ((MyVehicleActivity) context).deleteVehicleAPI(holder.getAdapterPosition());
                                }
                            }
                        }
                    });
                    // No has an empty handler, so pressing it only closes the dialog.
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
            }
        });
    }


    /**
     * Holds the row's views from a single findViewById pass and sends whole-row taps to the
     * adapter's listener.
     */
    class ViewHolder
            extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        ImageView imgVehicle, imgDelete;
        TextViewLatoBold tvName, tvNumber;

        private ViewHolder(View itemView)
        {
            super(itemView);

            tvName = itemView.findViewById(R.id.tv_name);
            tvNumber = itemView.findViewById(R.id.tv_number);
            imgVehicle = itemView.findViewById(R.id.img_vehicle);
            imgDelete = itemView.findViewById(R.id.img_delete);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            // A NullPointerException raised while handing off the tap is caught and printed, so
            // the tap does not end the app.
            try
            {
                if (myClickListener != null)
                {
                    // Reports the row's position as currently laid out, together with the tapped
                    // view.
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
