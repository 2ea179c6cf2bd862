/*
 * Robolectric shadow that replaces the payment service's transaction start, so a test that
 * installs it sees a successful payment. The callback runs synchronously, before the method
 * returns, with only STATUS and RESPMSG set.
 */
package com.meldaro.washindia;

import android.content.Context;
import android.os.Bundle;

import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** For one test: the payment service answers paid, as a successful payment would. */
@Implements(PaytmPGService.class)
public class PaidPaymentShadow {

    /**
     * The flags and context are ignored; nothing else is put in the response, so no order id or
     * amount is returned.
     */
    @Implementation
    protected void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                           PaytmPaymentTransactionCallback callback) {
        Bundle response = new Bundle();
        response.putString("STATUS", "TXN_SUCCESS");
        response.putString("RESPMSG", "Txn Successful.");
        callback.onTransactionResponse(response);
    }
}
