/*
 * Mutable holder for one item: an int id, a name, a price kept as a string and an int quantity. It
 * is filled by the four-argument constructor or by setters.
 */
package com.meldaro.washindia.model;

public class ItemsModel {
    private int mItemId;
    private String mItemName;
    /**
     * Price is text while quantity is an int, so computing a total needs the price parsed first.
     */
    private String mPrice;
    private int mQuantity;

    public ItemsModel(int mItemId, String mItemName, String mPrice, int mQuantity) {
        this.mItemId = mItemId;
        this.mItemName = mItemName;
        this.mPrice = mPrice;
        this.mQuantity = mQuantity;
    }

    public int getmItemId() {
        return mItemId;
    }

    public void setmItemId(int mItemId) {
        this.mItemId = mItemId;
    }

    /**
     * Leaves id and quantity at 0 and name and price null.
     */
    public ItemsModel() {

    }

    public String getmItemName() {
        return mItemName;
    }

    public void setmItemName(String mItemName) {
        this.mItemName = mItemName;
    }

    public String getmPrice() {
        return mPrice;
    }

    public void setmPrice(String mPrice) {
        this.mPrice = mPrice;
    }

    public int getmQuantity() {
        return mQuantity;
    }

    public void setmQuantity(int mQuantity) {
        this.mQuantity = mQuantity;
    }
}
