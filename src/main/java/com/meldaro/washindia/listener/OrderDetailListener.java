/*
 * Callback interface reporting a clicked view, its position, and an order id string.
 */
package com.meldaro.washindia.listener;

import android.view.View;

public interface OrderDetailListener {
    void onClick(View view, int position, String orderId);
}
