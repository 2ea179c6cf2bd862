/*
 * Mutable holder for five address strings: address, locality, city, state and pin code. Values
 * come in through the five-argument constructor, or through the setters after the empty
 * constructor.
 */
package com.meldaro.washindia.model;

public class AddressModel {
    private String mAddress;
    private String mLocality;
    private String mCity;
    private String mState;
    /**
     * Kept as a String, so the exact text entered, leading zeros included, is preserved and no
     * numeric check is made.
     */
    private String mPinCode;

    /**
     * Stores each argument in its field as given, with no check; null or empty strings are kept as
     * they are.
     */
    public AddressModel(String mAddress, String mLocality, String mCity, String mState, String mPinCode) {
        this.mAddress = mAddress;
        this.mLocality = mLocality;
        this.mCity = mCity;
        this.mState = mState;
        this.mPinCode = mPinCode;
    }

    /**
     * Leaves every field null until its setter is called.
     */
    public AddressModel() {

    }

    public String getmPinCode() {
        return mPinCode;
    }

    public void setmPinCode(String mPinCode) {
        this.mPinCode = mPinCode;
    }

    public String getmAddress() {
        return mAddress;
    }

    public void setmAddress(String mAddress) {
        this.mAddress = mAddress;
    }

    public String getmLocality() {
        return mLocality;
    }

    public void setmLocality(String mLocality) {
        this.mLocality = mLocality;
    }

    public String getmCity() {
        return mCity;
    }

    public void setmCity(String mCity) {
        this.mCity = mCity;
    }

    public String getmState() {
        return mState;
    }

    public void setmState(String mState) {
        this.mState = mState;
    }
}
