/*
 * Shows a confirmed order's line items in a RecyclerView. onBindViewHolder copies the name,
 * quantity and price of each ConfirmOrderModel into one fragment_confirm_order_child_layout row.
 * The list given to the constructor is kept by reference, so later changes to it appear only after
 * the owner notifies the adapter.
 */
package com.meldaro.washindia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldaro.washindia.R;
import com.meldaro.washindia.model.ConfirmOrderModel;

import java.util.ArrayList;

public class ConfirmOrderAdapter extends RecyclerView.Adapter<ConfirmOrderAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<ConfirmOrderModel> confirmOrderModelArrayList;

    public ConfirmOrderAdapter(ArrayList<ConfirmOrderModel> confirmOrderModelArrayList, Context mContext) {
        this.confirmOrderModelArrayList = confirmOrderModelArrayList;
        this.mContext = mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_confirm_order_child_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // position indexes the constructor's list directly; rows and list entries match one to one
        // because getItemCount returns that same list's size.
        ConfirmOrderModel confirmOrderModel = confirmOrderModelArrayList.get(position);

        holder.tvItemName.setText(confirmOrderModel.getmItemName());
        holder.tvItemQuantity.setText(confirmOrderModel.getmItemQuantity());
        holder.tvItemPrice.setText(confirmOrderModel.getmItemPrice());
    }

    @Override
    public int getItemCount() {
        return confirmOrderModelArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvItemName, tvItemQuantity, tvItemPrice;

        /**
         * The views are looked up once per holder and reused for every row this holder is later
         * bound to.
         */
        public MyViewHolder(View itemView) {
            super(itemView);

            tvItemName = itemView.findViewById(R.id.tvItemName);
            tvItemQuantity = itemView.findViewById(R.id.tvItemQuantity);
            tvItemPrice = itemView.findViewById(R.id.tvItemPrice);
        }
    }
}
