/*
 * Shows VehicleModel entries as a name plus an image that Picasso loads, with a placeholder
 * drawable shown until the load finishes. The click listener is fixed at construction and receives
 * the tapped model, its adapter position and the view. The type value switches on selection
 * colouring: with type 1, selected names get one text colour and unselected names another. Any
 * other type leaves the colour from the inflated layout.
 */
package com.briretix.autocorp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.briretix.autocorp.R;
import com.briretix.autocorp.font.TextViewLato;
import com.briretix.autocorp.model.VehicleModel;

import java.util.List;

public class ServiceCategoryAdapter extends RecyclerView.Adapter<ServiceCategoryAdapter.ViewHolder> {
    private Context context;
    private List<VehicleModel> list;
    private MyClickListener myClickListener;
    /**
     * Only the value 1 is checked; it enables the selected/unselected text colours in
     * onBindViewHolder.
     */
    private int type;

    public ServiceCategoryAdapter(Context context, List<VehicleModel> vehicleModels, int type, MyClickListener myClickListener) {
        this.context = context;
        this.list = vehicleModels;
        this.myClickListener = myClickListener;
        this.type = type;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_vehicle, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final VehicleModel model = list.get(position);

        // With type other than 1, neither branch runs and the text colour is never touched here.
        if (type == 1 && model.isSelected()) {
            holder.tvVehicle.setTextColor(Color.parseColor("#eb3643"));
        } else if (type == 1 && !model.isSelected()) {
            holder.tvVehicle.setTextColor(Color.parseColor("#595959"));
        }
        holder.tvVehicle.setText(model.getName());
        Picasso.with(context).load(model.getImage()).placeholder(R.drawable.icon_placeholder).into(holder.imgVehicle);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextViewLato tvVehicle;
        ImageView imgVehicle;

        private ViewHolder(View itemView) {
            super(itemView);
            // Holders are not reused for other positions, so a row never keeps the text colour set
            // while it showed a different vehicle.
            setIsRecyclable(false);
            tvVehicle = (TextViewLato) itemView.findViewById(R.id.tv_vehicle);
            imgVehicle = (ImageView) itemView.findViewById(R.id.img_vehicle);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A row that is being removed has no position left to report.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            try {
                if (myClickListener != null) {
                    // The same adapter position is used both to pick the model and as the reported
                    // position, so the two always agree.
                    myClickListener.onItemClick(list.get(getAdapterPosition()), getAdapterPosition(), view);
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
        void onItemClick(VehicleModel model, int position, View v);
    }
}
