/*
 * Shows a list of AddressModel entries as card rows with address, locality, city, state and pin
 * code. A tap on a card calls the listener registered through onClick(AddressOnClickListener) with
 * the view, the bound position and the whole list. The adapter keeps the list reference it was
 * given, so the caller's later changes to that list appear on the next bind.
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
import com.meldaro.washindia.listener.AddressOnClickListener;
import com.meldaro.washindia.model.AddressModel;

import java.util.ArrayList;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<AddressModel> addressModelArrayList;
    /**
     * Set by onClick(AddressOnClickListener) and called from each card's click handler.
     */
    private AddressOnClickListener onClickListener;


    public AddressAdapter(Context mContext, ArrayList<AddressModel> addressModelArrayList) {
        this.mContext = mContext;
        this.addressModelArrayList = addressModelArrayList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_address_child_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        AddressModel addressModel = addressModelArrayList.get(position);

        holder.tvAddress.setText(addressModel.getmAddress());
        holder.tvLocality.setText(addressModel.getmLocality());
        holder.tvCity.setText(addressModel.getmCity());
        holder.tvState.setText(addressModel.getmState());
        holder.tvPinCode.setText(addressModel.getmPinCode());

        // The handler captures the position from this bind. The listener gets the full list and
        // uses that index to find the chosen address.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onClick(v,position, addressModelArrayList);
            }
        });


    }

    @Override
    public int getItemCount() {
        return addressModelArrayList.size();
    }

    /**
     * Registers the card click listener and replaces any earlier one.
     */
    public void onClick(AddressOnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvAddress, tvLocality, tvState, tvCity, tvPinCode;
        public CardView cardView;

        /**
         * Each inflated row looks up its views once, and bindings reuse them.
         */
        public MyViewHolder(View itemView) {
            super(itemView);

            tvAddress = itemView.findViewById(R.id.tvAddress);
            tvLocality = itemView.findViewById(R.id.tvLocality);
            tvCity = itemView.findViewById(R.id.tvCity);
            tvState = itemView.findViewById(R.id.tvState);
            tvPinCode = itemView.findViewById(R.id.tvPinCode);
            cardView = itemView.findViewById(R.id.card_view);
        }
    }
}
