/*
 * Callback interface that hands over an address list together with an integer transaction amount.
 */
package com.meldaro.washindia.listener;

import com.meldaro.washindia.model.AddressModel;

import java.util.ArrayList;

public interface PassDataListener {
    void onPassData(ArrayList<AddressModel> addressModels, int transactionAmount);
}
