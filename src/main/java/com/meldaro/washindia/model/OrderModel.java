/*
 * Mutable holder for one order summary: order id, booking service id, order date and price, all
 * strings.
 */
package com.meldaro.washindia.model;

public class OrderModel {
    /**
     * Not set by the three-argument constructor, so it stays null until setmOrderId is called.
     */
    private String mOrderId;
    private String mBookServiceId;
    private String mOrderDate;
    private String mOrderPrice;

    /**
     * Takes the booking service id, date and price in that order. All are String, so swapped
     * arguments are not caught at compile time.
     */
    public OrderModel(String mBookServiceId, String mOrderDate, String mOrderPrice) {
        this.mBookServiceId = mBookServiceId;
        this.mOrderDate = mOrderDate;
        this.mOrderPrice = mOrderPrice;
    }

    public String getmBookServiceId() {
        return mBookServiceId;
    }

    public void setmBookServiceId(String mBookServiceId) {
        this.mBookServiceId = mBookServiceId;
    }

    public String getmOrderPrice() {
        return mOrderPrice;
    }

    public void setmOrderPrice(String mOrderPrice) {
        this.mOrderPrice = mOrderPrice;
    }

    public String getmOrderId() {
        return mOrderId;
    }

    public void setmOrderId(String mOrderId) {
        this.mOrderId = mOrderId;
    }

    public String getmOrderDate() {
        return mOrderDate;
    }

    public void setmOrderDate(String mOrderDate) {
        this.mOrderDate = mOrderDate;
    }

    /**
     * Leaves all four fields null.
     */
    public OrderModel() {

    }
}
