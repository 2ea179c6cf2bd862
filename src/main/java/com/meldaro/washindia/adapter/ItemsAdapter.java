/*
 * Lists ItemsModel entries with name, price and quantity, and lets the user change the quantity of
 * each row with add and remove images. Both buttons write the new count to the model and to the
 * row's text view directly, without notifying the adapter, and quantities never drop below zero.
 * itemsArrayList is public and is the caller's own list, so the caller can read the chosen
 * quantities from it.
 */
package com.meldaro.washindia.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldaro.washindia.R;
import com.meldaro.washindia.listener.OnClickListener;
import com.meldaro.washindia.model.ItemsModel;

import java.util.ArrayList;

public class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.MyViewHolder> {

    private static final String TAG = ItemsAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * The empty initializer is replaced in the constructor by the caller's list, so quantity
     * changes land in that same list.
     */
    public ArrayList<ItemsModel> itemsArrayList = new ArrayList<>();
    private OnClickListener onClickListener;

    public ItemsAdapter(ArrayList<ItemsModel> itemsModelArrayList, Context mContext) {
        this.itemsArrayList = itemsModelArrayList;
        this.mContext = mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_items_child_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder,
                                 final int position) {
        ItemsModel itemsModel = itemsArrayList.get(position);

        holder.tvItemName.setText(itemsModel.getmItemName());
        holder.tvItemPrice.setText(itemsModel.getmPrice());
        // getmQuantity returns an int. It goes through String.valueOf because setText(int) would
        // treat the number as a resource id.
        holder.tvItemQuantity.setText(String.valueOf(itemsModel.getmQuantity()));

        holder.imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is read from the model, not from the text view, so the model is the
                // source of truth. For example, 2 becomes 3 in both the label and the model.
                int quantity = itemsArrayList.get(position).getmQuantity();
                quantity++;
                holder.tvItemQuantity.setText(""+quantity);
                itemsArrayList.get(position).setmQuantity(quantity);
            }
        });

        holder.imgRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int quantity = itemsArrayList.get(position).getmQuantity();
                // Zero is the floor: 1 becomes 0, and 0 stays 0 while still being written back and
                // logged.
                if (quantity > 0) {
                    quantity--;
                }
                holder.tvItemQuantity.setText(""+quantity);
                itemsArrayList.get(position).setmQuantity(quantity);
                Log.d(TAG, "onClick: quantity "+quantity);
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemsArrayList.size();
    }

    /**
     * The holder finds the row views once per inflated layout, including the add and remove images
     * that get their click handlers in onBindViewHolder.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvItemName, tvItemQuantity, tvItemPrice;
        public ImageView imgAdd, imgRemove;
        public CardView cardView;

        public MyViewHolder(View itemView) {
            super(itemView);

            tvItemName = itemView.findViewById(R.id.tvItemName);
            tvItemQuantity = itemView.findViewById(R.id.tvItemQuantity);
            tvItemPrice = itemView.findViewById(R.id.tvItemPrice);
            imgAdd = itemView.findViewById(R.id.imgAdd);
            imgRemove = itemView.findViewById(R.id.imgRemove);
            cardView = itemView.findViewById(R.id.card_view);

        }
    }

    /**
     * Stores the given listener and replaces any earlier one.
     */
    public void click(OnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }
}
