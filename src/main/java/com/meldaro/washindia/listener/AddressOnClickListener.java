/*
 * Callback interface reporting a clicked view, its position, and the address list it belongs to.
 */
package com.meldaro.washindia.listener;

import android.view.View;

import com.meldaro.washindia.model.AddressModel;

import java.util.ArrayList;

public interface AddressOnClickListener {
    void onClick(View view, int position, ArrayList<AddressModel> addressModel);
}
