/*
 * Mutable holder for one confirmed item line: order id, item name, quantity and price, all kept as
 * strings with no parsing or validation.
 */
package com.meldaro.washindia.model;

public class ConfirmOrderModel {
    /**
     * Not set by the three-argument constructor, so it stays null until setmOrderId is called.
     */
    private String mOrderId;
    private String mItemName;
    /**
     * Quantity and price are text, so any arithmetic on them needs the caller to parse them first.
     */
    private String mItemQuantity;
    private String mItemPrice;

    public ConfirmOrderModel(String mItemName, String mItemQuantity, String mItemPrice) {
        this.mItemName = mItemName;
        this.mItemQuantity = mItemQuantity;
        this.mItemPrice = mItemPrice;
    }

    /**
     * Leaves all four fields null.
     */
    public ConfirmOrderModel() {
    }

    public String getmOrderId() {
        return mOrderId;
    }

    public void setmOrderId(String mOrderId) {
        this.mOrderId = mOrderId;
    }

    public String getmItemName() {
        return mItemName;
    }

    public void setmItemName(String mItemName) {
        this.mItemName = mItemName;
    }

    public String getmItemQuantity() {
        return mItemQuantity;
    }

    public void setmItemQuantity(String mItemQuantity) {
        this.mItemQuantity = mItemQuantity;
    }

    public String getmItemPrice() {
        return mItemPrice;
    }

    public void setmItemPrice(String mItemPrice) {
        this.mItemPrice = mItemPrice;
    }
}
