/*
 * Renders a mixed list of rate-card entries in a RecyclerView and picks one of three row layouts
 * from the runtime class of each list element. getItemViewType turns the element's class into a
 * type code of 1, 2 or 3. onCreateViewHolder inflates the matching layout and wraps it in the
 * matching holder. onBindViewHolder casts the holder back and passes it to one configure method,
 * which copies model text into that holder's TextViews. The list given to the constructor is the
 * only data source, and every step reads it by position.
 */
package com.meldaro.washindia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldaro.washindia.R;
import com.meldaro.washindia.model.NoteRateCardModel;
import com.meldaro.washindia.model.RateCardModel;
import com.meldaro.washindia.model.WashRateCardModel;

import java.util.ArrayList;

/**
 * The holders are inner classes of different types, so the generic parameter stays the base
 * ViewHolder and each bind step casts to the concrete holder.
 */
public class RateCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Kept by reference rather than copied, so elements the caller adds or removes change what
     * getItemCount and the bind methods read; RecyclerView redraws only after the caller notifies
     * the adapter.
     */
    private ArrayList<Object> objectArrayList;
    /**
     * Tag for the log line written in getItemViewType.
     */
    private String TAG = RateCardAdapter.class.getSimpleName();


    public RateCardAdapter(Context context, ArrayList<Object> objectArrayList) {
        this.mContext = context;
        this.objectArrayList = objectArrayList;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {
            case 1:
                // attachToRoot is false because RecyclerView attaches the row itself; the parent
                // is still passed so the row's root layout params are resolved.
                view = inflater.inflate(R.layout.fragment_rate_card_child_first_layout, parent, false);
                viewHolder = new FirstViewHolder(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.fragment_rate_card_child_middle_layout, parent, false);
                viewHolder = new MiddleViewHolder(view);
                break;
            case 3:
                view = inflater.inflate(R.layout.fragment_rate_card_child_last_layout, parent, false);
                viewHolder = new LastViewHolder(view);
                break;

        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The holder's view type is the code it was created with, and RecyclerView binds a
        // position only to a holder of the type getItemViewType gave for it, so each cast below
        // matches the element's class.
        switch (holder.getItemViewType()) {
            case 1:
                FirstViewHolder firstviewHolder = (FirstViewHolder) holder;
                configureViewHolder1(firstviewHolder, position);
                break;
            case 2:
                MiddleViewHolder middleviewHolder = (MiddleViewHolder) holder;
                configureViewHolder2(middleviewHolder, position);
                break;
            case 3:
                LastViewHolder viewHolder = (LastViewHolder) holder;
                configureViewHolder3(viewHolder, position);
                break;


        }

    }

    private void configureViewHolder3(LastViewHolder lastViewHolder, int position) {

        // Type 3 is returned only when this element is a NoteRateCardModel, so the cast matches.
        NoteRateCardModel noteRateCardModel = (NoteRateCardModel) objectArrayList.get(position);
        if (noteRateCardModel != null) {

            lastViewHolder.getTvNote().setText(noteRateCardModel.getmNote());

        }

    }

    private void configureViewHolder2(MiddleViewHolder middleviewHolder, int position) {

        // Type 2 is returned only for a RateCardModel; one name and one price fill the middle row.
        RateCardModel rateCardModel = (RateCardModel) objectArrayList.get(position);
        if (rateCardModel != null) {

            middleviewHolder.getTvItemName().setText(rateCardModel.getmItemName());
            middleviewHolder.getTvItemPrice().setText(rateCardModel.getmItemPrice());

        }

    }


    private void configureViewHolder1(FirstViewHolder firstviewHolder, int position) {

        // Getters ending in WF feed the wash-fold views and the plain getters feed the wash-iron
        // views; for example getmPrice goes to tvPrice and getmPriceWF goes to tvWFPrice.
        WashRateCardModel washRateCardModel = (WashRateCardModel) objectArrayList.get(position);
        if (washRateCardModel != null) {

            firstviewHolder.getTvPrice().setText(washRateCardModel.getmPrice());
            firstviewHolder.getTvWFPrice().setText(washRateCardModel.getmPriceWF());
            firstviewHolder.getTvCategoryWashFold().setText(washRateCardModel.getmCategoryWF());
            firstviewHolder.getTvCategoryWashIron().setText(washRateCardModel.getmCategory());
            firstviewHolder.getTvWashFoldMinPickup().setText(washRateCardModel.getmMinPickupWF());
            firstviewHolder.getTvWashIronMinPickup().setText(washRateCardModel.getmMinPickup());

        }

    }

    @Override
    public int getItemCount() {
        return objectArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView calls this for each position it lays out, so logcat gets at least one line
        // per row shown.
        Log.d(TAG, "getItemViewType: " + "position" + position);
        // The checks run in order and stop at the first match. Example: a list of
        // WashRateCardModel, RateCardModel, RateCardModel, NoteRateCardModel gives 1, 2, 2, 3, so
        // one first row, two middle rows and one last row. Any other element, including null,
        // gives -1.
        return objectArrayList.get(position) instanceof WashRateCardModel ? 1 : objectArrayList.get(position) instanceof RateCardModel ? 2 : objectArrayList.get(position) instanceof NoteRateCardModel ? 3 : -1;

    }

    /**
     * Holder for type 3 rows, which show a single note.
     */
    public class LastViewHolder extends RecyclerView.ViewHolder {

        private TextView tvNote;

        public TextView getTvNote() {
            return tvNote;
        }

        public void setTvNote(TextView tvNote) {
            this.tvNote = tvNote;
        }

        public LastViewHolder(View itemView) {
            super(itemView);
            // The view lookup runs once per holder, here, so rebinding a recycled row only sets
            // text.
            tvNote = itemView.findViewById(R.id.tvNote);
        }
    }

    /**
     * Holder for type 2 rows: one item name and its price.
     */
    public class MiddleViewHolder extends RecyclerView.ViewHolder {

        private TextView tvItemName, tvItemPrice;

        public TextView getTvItemName() {
            return tvItemName;
        }

        public void setTvItemName(TextView tvItemName) {
            this.tvItemName = tvItemName;
        }

        public TextView getTvItemPrice() {
            return tvItemPrice;
        }

        public void setTvItemPrice(TextView tvItemPrice) {
            this.tvItemPrice = tvItemPrice;
        }

        public MiddleViewHolder(View itemView) {
            super(itemView);
            tvItemName = itemView.findViewById(R.id.tvItemName);
            tvItemPrice = itemView.findViewById(R.id.tvItemPrice);
        }


    }

    /**
     * Holder for type 1 rows, which hold two parallel groups of three views each: price, category
     * and minimum pickup.
     */
    public class FirstViewHolder extends RecyclerView.ViewHolder {

        private TextView tvPrice, tvWFPrice, tvCategoryWashIron, tvWashIronMinPickup, tvCategoryWashFold, tvWashFoldMinPickup;

        public TextView getTvCategoryWashIron() {
            return tvCategoryWashIron;
        }

        public void setTvCategoryWashIron(TextView tvCategoryWashIron) {
            this.tvCategoryWashIron = tvCategoryWashIron;
        }

        public TextView getTvPrice() {
            return tvPrice;
        }

        public void setTvPrice(TextView tvPrice) {
            this.tvPrice = tvPrice;
        }

        public TextView getTvWashIronMinPickup() {
            return tvWashIronMinPickup;
        }

        public void setTvWashIronMinPickup(TextView tvWashIronMinPickup) {
            this.tvWashIronMinPickup = tvWashIronMinPickup;
        }

        public TextView getTvCategoryWashFold() {
            return tvCategoryWashFold;
        }

        public void setTvCategoryWashFold(TextView tvCategoryWashFold) {
            this.tvCategoryWashFold = tvCategoryWashFold;
        }

        public TextView getTvWFPrice() {
            return tvWFPrice;
        }

        public void setTvWFPrice(TextView tvWFPrice) {
            this.tvWFPrice = tvWFPrice;
        }

        public TextView getTvWashFoldMinPickup() {
            return tvWashFoldMinPickup;
        }

        public void setTvWashFoldMinPickup(TextView tvWashFoldMinPickup) {
            this.tvWashFoldMinPickup = tvWashFoldMinPickup;
        }

        public FirstViewHolder(View itemView) {
            super(itemView);

            tvPrice = itemView.findViewById(R.id.tvPrice);
            tvWFPrice = itemView.findViewById(R.id.tvWFPrice);
            tvCategoryWashIron = itemView.findViewById(R.id.tvCategoryWashIron);
            tvWashIronMinPickup = itemView.findViewById(R.id.tvWashIronMinPickup);
            tvCategoryWashFold = itemView.findViewById(R.id.tvCategoryWashFold);
            tvWashFoldMinPickup = itemView.findViewById(R.id.tvWashFoldMinPickup);


        }


    }
}
