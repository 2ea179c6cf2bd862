/*
 * Callback interface reporting a clicked view together with its integer position.
 */
package com.meldaro.washindia.listener;

import android.view.View;

public interface OnClickListener {
    void onClick(View view, int position);
}
