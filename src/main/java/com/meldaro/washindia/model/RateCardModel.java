/*
 * Holds an item name and a price, both as strings set once in the constructor; the price is kept
 * as text and never parsed.
 */
package com.meldaro.washindia.model;

public class RateCardModel {
    private String mItemName;
    private String mItemPrice;

    public RateCardModel(String mItemName, String mItemPrice) {
        this.mItemName = mItemName;
        this.mItemPrice = mItemPrice;
    }

    public String getmItemName() {
        return mItemName;
    }

    public String getmItemPrice() {
        return mItemPrice;
    }
}
