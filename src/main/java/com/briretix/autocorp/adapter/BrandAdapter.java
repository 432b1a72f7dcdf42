/*
 * RecyclerView adapter for a searchable brand list. The constructor copies the full list into
 * filterList, which is what the adapter displays. filter rebuilds filterList from the untouched
 * original list by case-insensitive substring match, then redraws. Row taps go to a listener kept
 * in a static field, so the listener set last on any BrandAdapter receives clicks from every
 * instance.
 */
package com.briretix.autocorp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.briretix.autocorp.R;
import com.briretix.autocorp.font.TextViewLato;
import com.briretix.autocorp.model.BrandModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BrandAdapter extends RecyclerView.Adapter<BrandAdapter.ViewHolder> {
    private static MyClickListener myClickListener;
    /**
     * Displayed subset; a clicked position indexes this list, not the original one, so callers
     * read items from here.
     */
    public ArrayList<BrandModel> filterList;
    private Context context;
    private List<BrandModel> orignalList;

    public BrandAdapter(Context context, List<BrandModel> orignalList) {
        this.context = context;
        this.orignalList = orignalList;
        filterList = new ArrayList<>();
        filterList.addAll(orignalList);
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        BrandAdapter.myClickListener = myClickListener;
    }


    @Override
    public int getItemCount() {
        return filterList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_brand, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {
        viewHolder.textViewModel.setText(filterList.get(i).getName());
    }

    public interface MyClickListener {
        void onItemClick(int position, View v);
    }

    /**
     * Example: with brands Honda and Hyundai, the query "HON" becomes "hon" and keeps only Honda,
     * while an empty query restores both. A null query throws before the list is touched.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        filterList.clear();
        if (charText.length() == 0) {
            filterList.addAll(orignalList);
        } else {
            for (BrandModel brandModel : orignalList) {
                if (brandModel.getName().toLowerCase().contains(charText)) {
                    filterList.add(brandModel);
                }
            }
        }
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextViewLato textViewModel;

        private ViewHolder(View itemView) {
            super(itemView);
            textViewModel = (TextViewLato) itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                if (myClickListener != null) {
                    // getLayoutPosition gives the row's place in filterList as currently laid out,
                    // which matches the filtered view.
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
