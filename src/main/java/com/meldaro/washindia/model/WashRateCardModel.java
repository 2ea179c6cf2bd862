/*
 * Mutable holder for one row made of two parallel groups of four strings. One group is category,
 * price, name and minimum pickup; the other is the same four with a WF suffix. Each field has its
 * own getter and setter pair, and the eight-argument constructor fills both groups at once.
 */
package com.meldaro.washindia.model;

public class WashRateCardModel {
    private String mCategory;
    private String mPrice;
    private String mName;
    private String mMinPickup;
    /**
     * The WF fields are independent of the unsuffixed ones, so setting one group never changes the
     * other.
     */
    private String mCategoryWF;
    private String mPriceWF;
    private String mNameWF;
    private String mMinPickupWF;

    public String getmCategoryWF() {
        return mCategoryWF;
    }

    public void setmCategoryWF(String mCategoryWF) {
        this.mCategoryWF = mCategoryWF;
    }

    public String getmPriceWF() {
        return mPriceWF;
    }

    public void setmPriceWF(String mPriceWF) {
        this.mPriceWF = mPriceWF;
    }

    public String getmNameWF() {
        return mNameWF;
    }

    public void setmNameWF(String mNameWF) {
        this.mNameWF = mNameWF;
    }

    public String getmMinPickupWF() {
        return mMinPickupWF;
    }

    public void setmMinPickupWF(String mMinPickupWF) {
        this.mMinPickupWF = mMinPickupWF;
    }

    /**
     * Fills the unsuffixed group first, then the WF group, each in the order category, price,
     * name, minimum pickup. All eight are String, so misordered arguments still compile.
     */
    public WashRateCardModel(String mCategory, String mPrice, String mName, String mMinPickup, String mCategoryWF, String mPriceWF, String mNameWF, String mMinPickupWF) {
        this.mCategory = mCategory;
        this.mPrice = mPrice;
        this.mName = mName;
        this.mMinPickup = mMinPickup;
        this.mCategoryWF = mCategoryWF;
        this.mPriceWF = mPriceWF;
        this.mNameWF = mNameWF;
        this.mMinPickupWF = mMinPickupWF;
    }

    public String getmCategory() {
        return mCategory;
    }

    public void setmCategory(String mCategory) {
        this.mCategory = mCategory;
    }

    public String getmPrice() {
        return mPrice;
    }

    public void setmPrice(String mPrice) {
        this.mPrice = mPrice;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getmMinPickup() {
        return mMinPickup;
    }

    public void setmMinPickup(String mMinPickup) {
        this.mMinPickup = mMinPickup;
    }

    /**
     * Leaves all eight fields null.
     */
    public WashRateCardModel() {

    }

}
