/*
 * Shows OrderDetailModel entries as card rows. The order id and the pickup date get fixed label
 * prefixes, while name, quantity and price are shown as the model returns them. The adapter holds
 * the list it was given, so it shows whatever that list contains at bind time, and getItemCount
 * reports its current size.
 */
package com.meldaro.washindia.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldaro.washindia.R;
import com.meldaro.washindia.model.OrderDetailModel;

import java.util.ArrayList;

public class OrderDetailAdapter extends RecyclerView.Adapter<OrderDetailAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<OrderDetailModel> orderDetailModelArrayList;

    public OrderDetailAdapter(Context mContext, ArrayList<OrderDetailModel> orderDetailModelArrayList) {
        this.mContext = mContext;
        this.orderDetailModelArrayList = orderDetailModelArrayList;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_orders_detail_child_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // The row is rebuilt from the model at this position on every bind, so a recycled view
        // never keeps another row's text.
        OrderDetailModel orderDetailModel = orderDetailModelArrayList.get(position);

        // The prefix is joined to the id with string concatenation, so an id of 42 shows as
        // "SERVICE ID : 42".
        holder.tvOrderId.setText("SERVICE ID : "+orderDetailModel.getmOrderId());
        holder.tvOrderName.setText(orderDetailModel.getmOrderName());
        holder.tvOrderQuantity.setText(orderDetailModel.getmQuantity());
        holder.tvOrderPrice.setText(orderDetailModel.getmPrice());
        // The pickup date is shown the same way: a date value "2 Mar" appears as "PICKUP DATE : 2
        // Mar".
        holder.tvOrderPickupDate.setText("PICKUP DATE : "+orderDetailModel.getmPickupDate());

        holder.card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return orderDetailModelArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvOrderId, tvOrderName, tvOrderQuantity, tvOrderPrice, tvOrderPickupDate, tvOrderDeliveryDate, tvPickupAddress;
        private CardView card_view;
        /**
         * Each inflated row looks up its text views and card once, and bindings reuse them.
         */
        public MyViewHolder(View itemView) {
            super(itemView);

            tvOrderId = itemView.findViewById(R.id.tvOrderId);
            tvOrderName = itemView.findViewById(R.id.tvOrderName);
            tvOrderQuantity = itemView.findViewById(R.id.tvOrderQuantity);
            tvOrderPrice = itemView.findViewById(R.id.tvOrderPrice);
            tvOrderPickupDate = itemView.findViewById(R.id.tvOrderPickupDate);
            tvOrderDeliveryDate = itemView.findViewById(R.id.tvOrderDeliveryDate);
            tvPickupAddress = itemView.findViewById(R.id.tvPickupAddress);
            card_view = itemView.findViewById(R.id.card_view);
        }
    }
}
