/*
 * Lists a user's bookings and orders, one card each, showing the date, vehicle number, formatted
 * net payment, pickup and drop details, a header and a coloured status badge. Binding runs in
 * three steps: pickup mode, then booking status for the header, then cancellation or order status
 * for the badge. A Cancelled booking overwrites the header text chosen in the step before. Each
 * branch sets its views both ways because recycled rows keep whatever a previous item left. Row
 * taps go to a single listener, or show a toast if none is set.
 */
package com.briretix.autocorp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.briretix.autocorp.R;
import com.briretix.autocorp.font.TextViewLato;
import com.briretix.autocorp.font.TextViewLatoBold;
import com.briretix.autocorp.model.OrderModel;
import com.briretix.autocorp.utils.Utils;

import java.text.DecimalFormat;
import java.util.List;

public class OrderAdapter
        extends RecyclerView.Adapter<OrderAdapter.ViewHolder>
{
    private Context context;
    private MyClickListener myClickListener;
    private List<OrderModel> list;
    /**
     * Adds thousands grouping with no decimals, for example 1234567 becomes "1,234,567".
     */
    DecimalFormat formatter = new DecimalFormat("#,###,###");


    public OrderAdapter(Context context, List<OrderModel> list)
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

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType)
    {
        return new ViewHolder(LayoutInflater.from
                (context).inflate(R.layout.list_item_order, parent,
                                  false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position)
    {
        OrderModel item = list.get(position);

        // The order date must be a whole number for Long.parseLong, otherwise binding throws
        // NumberFormatException.
        holder.tvDate.setText(Utils.TimeStamp.getFormattedDateFromEpoch(Long.parseLong(item.getOrder_date())));
        holder.tvVehicleNo.setText(item.getVehicle_registration_no());
        // The net payment is parsed as a float and truncated toward zero, so "1499.75" becomes
        // 1499 and is shown as the currency symbol, a space and "1,499".
        holder.tvAmount.setText("\u20B9" +" "+ formatter.format((int)Float.parseFloat(item.getNet_payment())));
        // An opt_for_pickup of "0" shows only the reach-at slot and strikes through a "Pickup
        // Facility" label; any other value shows the pick and drop slots.
        if (item.getOpt_for_pickup().equals("0"))
        {
            holder.tvPickUp.setText("Reach At - " +item.getPickup_timeslot());
            // The OR adds the strike-through flag and keeps the other paint flags.
            holder.tvDrop.setPaintFlags(holder.tvDrop.getPaintFlags() | Paint
                    .STRIKE_THRU_TEXT_FLAG);
            holder.tvDrop.setText("Pickup Facility");
        }
        else
        {
            holder.tvPickUp.setText("Pick - " + item.getPickup_timeslot());
            // Clearing the flag with AND NOT is needed because a recycled row may still carry the
            // strike-through from a "0" item.
            holder.tvDrop.setPaintFlags(holder.tvDrop.getPaintFlags() & (~
                    Paint.STRIKE_THRU_TEXT_FLAG));
            holder.tvDrop.setText("Drop - " +item.getDropoff_timeslot());
        }

        // A Pending booking has no order yet, so it shows its booking number, a clock icon, a
        // fixed "Schedule Booking" title and a tinted header. Every other status shows the order
        // number, the service centre name and a white header.
        if (item.getBooking_status().equals("Pending"))
        {
            holder.tvOrderID.setText("#"+item.getBooking_no());
            holder.imgTime.setVisibility(View.VISIBLE);
            holder.tvName.setText("Schedule Booking");
            holder.rlHeader.setBackgroundColor(Color.parseColor("#eccf84"));
        }
        else
        {
            holder.tvOrderID.setText("#"+item.getOrder_no());
            holder.imgTime.setVisibility(View.GONE);
            holder.tvName.setText(item.getService_center_name());
            holder.rlHeader.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        // Cancelled replaces the header just chosen: a service centre of "N/A" means it never got
        // past scheduling, so the booking number and "Schedule Booking" come back; otherwise the
        // order number and centre name are shown.
        if (item.getBooking_status().equals("Cancelled"))
        {
            if (item.getService_center_name().equals("N/A"))
            {
                holder.tvName.setText("Schedule Booking");
                holder.tvOrderID.setText("#"+item.getBooking_no());
            }
            else
            {
                holder.tvName.setText(item.getService_center_name());
                holder.tvOrderID.setText("#"+item.getOrder_no());
            }
            holder.rlHeader.setBackgroundColor(Color.parseColor("#FFFFFF"));
            holder.tvStatus.setText("Cancelled");
            holder.imgCancelled.setVisibility(View.VISIBLE);
            holder.tvStatus.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.round_cornor_fill_rectangle_red));
        }
        else
        {
            // Hides the cancelled marker that a recycled row may have shown for a cancelled item.
            holder.imgCancelled.setVisibility(View.GONE);

            // Order status codes map to badge text and colour: "1" is Pending in red, "2" In
            // Progress, "4" In Pickup, "5" Pickup Complete and "6" Out for Dropoff in orange, and
            // "3" Completed in green. Any other code falls back to Pending in red.
            switch (item.getOrder_status())
            {
                case "1" :

                    holder.tvStatus.setText("Pending");
                    holder.tvStatus.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.round_cornor_fill_rectangle_red));

                    break;

                case "2" :

                    holder.tvStatus.setText("In Progress");
                    holder.tvStatus.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.round_cornor_fill_rectangle_ornage));

                    break;

                case "3" :

                    holder.tvStatus.setText("Completed");
                    holder.tvStatus.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.round_cornor_fill_rectangle_green));

                    break;

                case "4" :

                    holder.tvStatus.setText("In Pickup");
                    holder.tvStatus.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.round_cornor_fill_rectangle_ornage));

                    break;

                case "5" :

                    holder.tvStatus.setText("Pickup Complete");
                    holder.tvStatus.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.round_cornor_fill_rectangle_ornage));

                    break;

                case "6" :

                    holder.tvStatus.setText("Out for Dropoff");
                    holder.tvStatus.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.round_cornor_fill_rectangle_ornage));

                    break;

                default :

                    holder.tvStatus.setText("Pending");
                    holder.tvStatus.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.round_cornor_fill_rectangle_red));

                    break;
            }
        }
    }


    class ViewHolder
            extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        ImageView imgCancelled, imgTime;
        RelativeLayout rlHeader;
        TextViewLatoBold tvName, tvVehicleNo, tvAmount, tvStatus;
        TextViewLato tvOrderID, tvDate, tvPickUp, tvDrop;

        private ViewHolder(View itemView)
        {
            super(itemView);

            tvName = itemView.findViewById(R.id.tv_name);
            rlHeader = itemView.findViewById(R.id.rl_header);
            imgTime = itemView.findViewById(R.id.img_time);
            tvOrderID = itemView.findViewById(R.id.tv_order_id);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvVehicleNo = itemView.findViewById(R.id.tv_vehicle_number);
            tvAmount = itemView.findViewById(R.id.tv_amount);
            tvPickUp = itemView.findViewById(R.id.tv_pickup);
            tvDrop = itemView.findViewById(R.id.tv_drop);
            tvStatus = itemView.findViewById(R.id.tv_status);
            imgCancelled = itemView.findViewById(R.id.img_cancelled);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            try
            {
                // With a listener set, the tap passes on the layout position; without one, a toast
                // appears.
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
                // A NullPointerException raised while handing off the tap is printed and shown as
                // a toast, so the tap does not end the app.
                e.printStackTrace();
                Toast.makeText(v.getContext(), "Click Event Null Ex", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
