package com.meldaro.washindia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.meldaro.washindia.listener.OrderDetailListener;
import com.meldaro.washindia.model.OrderModel;

import java.util.ArrayList;

// SKELETON: to be written
public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.MyViewHolder> {

    public OrderAdapter(ArrayList<OrderModel> orderModelArrayList, Context mContext) {
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    public void onClick(OrderDetailListener orderDetailListener) {
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public MyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
