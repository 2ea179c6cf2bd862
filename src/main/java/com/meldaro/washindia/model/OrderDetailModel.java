/*
 * Mutable holder for one order's details: id, name, quantity, price, pickup address, pickup date
 * and delivery date, all as strings. Values come in through the seven-argument constructor or
 * through setters after the empty constructor. Nothing is parsed or checked.
 */
package com.meldaro.washindia.model;

public class OrderDetailModel {
    private String mOrderId;
    private String mOrderName;
    private String mQuantity;
    private String mPrice;
    /**
     * Callers reach this field only through getmPickupAdress and setmPickupAdress, spelled exactly
     * as here.
     */
    private String mPickupAdress;
    /**
     * Dates are plain strings in whatever format the caller supplies, and no ordering between
     * pickup and delivery is enforced.
     */
    private String mPickupDate;
    private String mDeliveryDate;

    /**
     * Leaves all seven fields null.
     */
    public OrderDetailModel() {
    }

    public String getmDeliveryDate() {
        return mDeliveryDate;
    }

    public void setmDeliveryDate(String mDeliveryDate) {
        this.mDeliveryDate = mDeliveryDate;
    }

    /**
     * Argument order matches the field order above. Because all seven share the String type,
     * swapping two arguments compiles without error and silently stores values in the wrong
     * fields.
     */
    public OrderDetailModel(String mOrderId, String mOrderName, String mQuantity, String mPrice, String mPickupAdress, String mPickupDate, String mDeliveryDate) {
        this.mOrderId = mOrderId;
        this.mOrderName = mOrderName;
        this.mQuantity = mQuantity;
        this.mPrice = mPrice;
        this.mPickupAdress = mPickupAdress;
        this.mPickupDate = mPickupDate;
        this.mDeliveryDate = mDeliveryDate;
    }

    public String getmOrderName() {
        return mOrderName;
    }

    public void setmOrderName(String mOrderName) {
        this.mOrderName = mOrderName;
    }

    public String getmOrderId() {
        return mOrderId;
    }

    public void setmOrderId(String mOrderId) {
        this.mOrderId = mOrderId;
    }

    public String getmQuantity() {
        return mQuantity;
    }

    public void setmQuantity(String mQuantity) {
        this.mQuantity = mQuantity;
    }

    public String getmPrice() {
        return mPrice;
    }

    public void setmPrice(String mPrice) {
        this.mPrice = mPrice;
    }

    public String getmPickupAdress() {
        return mPickupAdress;
    }

    public void setmPickupAdress(String mPickupAdress) {
        this.mPickupAdress = mPickupAdress;
    }

    public String getmPickupDate() {
        return mPickupDate;
    }

    public void setmPickupDate(String mPickupDate) {
        this.mPickupDate = mPickupDate;
    }
}
