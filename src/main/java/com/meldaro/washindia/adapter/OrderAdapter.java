/*
 * Lists past orders as tappable cards and passes taps to an OrderDetailListener. Each OrderModel
 * fills one fragment_orders_child_layout row with an "ORDER ID : " label, a date and a price.
 * Binding also installs a card click handler that reports the view, the position and the booking
 * service id. The listener is stored through the onClick method, not through the constructor.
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
import com.meldaro.washindia.listener.OrderDetailListener;
import com.meldaro.washindia.model.OrderModel;

import java.util.ArrayList;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<OrderModel> orderModelArrayList;
    private OrderDetailListener orderDetailListener;

    public OrderAdapter(ArrayList<OrderModel> orderModelArrayList, Context mContext) {
        this.orderModelArrayList = orderModelArrayList;
        this.mContext = mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_orders_child_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final OrderModel orderModel = orderModelArrayList.get(position);

        holder.tvOrderId.setText("ORDER ID : " + orderModel.getmBookServiceId());
        holder.tvOrderDate.setText(orderModel.getmOrderDate());
        holder.tvOrderPrice.setText(orderModel.getmOrderPrice());

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so one must be registered through
                // onClick before any card can be tapped.
                orderDetailListener.onClick(v, position, orderModel.getmBookServiceId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return orderModelArrayList.size();
    }

    /**
     * Only stores the callback. A later call replaces it, and rows bound earlier use the new one
     * too, because their handlers read this field at tap time.
     */
    public void onClick(OrderDetailListener orderDetailListener) {
        this.orderDetailListener = orderDetailListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvOrderId, tvOrderDate, tvOrderPrice;
        public CardView cardView;

        public MyViewHolder(View itemView) {
            super(itemView);

            tvOrderId = itemView.findViewById(R.id.tvOrderId);
            tvOrderDate = itemView.findViewById(R.id.tvOrderDate);
            tvOrderPrice = itemView.findViewById(R.id.tvOrderPrice);
            cardView = itemView.findViewById(R.id.card_view);
        }
    }
}
