/*
 * Drives the order confirmation screen: it loads the pending booking, shows its items and totals,
 * lets the user apply a promo code and pick a payment type, then submits the order.
 * orderConfirmationList fills the booking fields and the joined item and quantity strings that
 * orderInsertForConfirmation later sends, so confirming only works after that first load has
 * succeeded. Digital payment chains three steps: the insert returns a book service id,
 * generateCheckSum fetches signed gateway parameters for it, and onStartTransaction opens the
 * gateway SDK. After a successful transaction, confirmCheckSum tells the server, and only then is
 * OrdersFragment opened. Every network callback returns early once the fragment's view is gone.
 */
package com.meldaro.washindia.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.JsonElement;
import com.meldaro.washindia.R;
import com.meldaro.washindia.activity.MainActivity;
import com.meldaro.washindia.adapter.ConfirmOrderAdapter;
import com.meldaro.washindia.api.ApiList;
import com.meldaro.washindia.application.App;
import com.meldaro.washindia.model.ConfirmOrderModel;
import com.meldaro.washindia.util.CheckInternetConection;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Fragment whose bound views are valid only between ButterKnife.bind in onCreateView and unbind in
 * onDestroyView, which is why each async callback checks getView() first.
 */
public class ConfirmOrderFragment extends Fragment {

    /**
     * Log tag taken from the class's simple name, so every log line from this screen can be
     * filtered on one value.
     */
    private String TAG = ConfirmOrderFragment.class.getSimpleName();
    @BindView(R.id.confirmOrderRecyclerView)
    RecyclerView confirmOrderRecyclerView;
    @BindView(R.id.btnCancel)
    Button btnCancel;
    @BindView(R.id.tvTotalCost)
    TextView tvTotalCost;
    @BindView(R.id.tvPromoCode)
    TextView tvPromoCode;
    @BindView(R.id.tvGst)
    TextView tvGst;
    @BindView(R.id.tvNetPayable)
    TextView tvNetPayable;
    @BindView(R.id.btnConfirm)
    Button btnConfirm;
    /**
     * Binding handle returned by ButterKnife.bind; onDestroyView releases it so the fragment stops
     * holding the destroyed view hierarchy.
     */
    Unbinder unbinder;
    @BindView(R.id.tvPromoCodeValue)
    TextView tvPromoCodeValue;
    @BindView(R.id.radioDigital)
    RadioButton radioDigital;
    @BindView(R.id.radioPickup)
    RadioButton radioPickup;
    @BindView(R.id.radioCOD)
    RadioButton radioCOD;
    @BindView(R.id.radioGroup)
    RadioGroup radioGroup;
    /**
     * Rows for the RecyclerView, one per entry of the booking's serviceData array, appended in
     * server order.
     */
    private ArrayList<ConfirmOrderModel> confirmOrderModelArrayList;
    private ConfirmOrderAdapter confirmOrderAdapter;

    /**
     * Booking details copied from the booking info response and sent back unchanged by
     * orderInsertForConfirmation; they stay null until that response succeeds.
     */
    private String schedule_date;
    private String order_timefrom;
    private String order_timeto;
    private String customer_address;
    /**
     * Doubles as the "booking loaded" flag: btnConfirm requires it to be non-null and non-empty,
     * and the promo link requires it to be non-null.
     */
    private String user_id;
    /**
     * Original booking total sent to the coupon API. applyPromoCode parses its response into a
     * local variable of the same name, so this field keeps the first loaded value even after a
     * discount is shown.
     */
    private String totalAmount;
    /**
     * Set from the top-level "status" of a successful coupon response.
     */
    private String promoCodeStatus;
    /**
     * Accumulate each service id and quantity followed by a comma while the serviceData array is
     * walked; the trailing comma is trimmed afterwards.
     */
    private StringBuffer itemsIdBuffer, quantityBuffer;
    /**
     * Comma-joined ids and quantities in matching order, so the n-th id pairs with the n-th
     * quantity in the insert request.
     */
    private String itemIdsCommaSeprated, quantitiesCommaSeprated;
    /**
     * Label text of the checked payment radio button; it stays null until the user picks one, and
     * btnConfirm refuses to submit while it is null.
     */
    private String mPaymentType;


    public ConfirmOrderFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching it, because the fragment manager adds the
        // returned view to the container itself.
        View view = inflater.inflate(R.layout.fragment_confirm_order_layout, container, false);
        // Binding must happen before any bound field is touched below, including radioGroup and
        // the views the load callback fills.
        unbinder = ButterKnife.bind(this, view);

        // Created before the request starts so the response callback has buffers to append to.
        itemsIdBuffer = new StringBuffer();
        quantityBuffer = new StringBuffer();
        // The request is asynchronous; the list and adapter are filled later in its callback, not
        // before this method returns.
        if (CheckInternetConection.isInternetConnection(getActivity()))
            orderConfirmationList();
        else
            showToast("No Internet Connection");


        /*************************
         * Radio Button Click
         *************************/
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                // Looks up the button by the id passed in; RadioGroup reports -1 when the check is
                // cleared, and that case is filtered out here.
                RadioButton radioButton = radioGroup.findViewById(i);
                if (radioButton != null && i > -1) {
                    // The button's visible label becomes the payment type. For example, a label of
                    // "Digital" later matches equalsIgnoreCase("DIGITAL") and takes the checksum
                    // path, while any other label goes straight to the orders list.
                    mPaymentType = (String) radioButton.getText();
                    Log.d(TAG, "onCheckedChanged: "+radioButton.isChecked()+" "+mPaymentType);
                }
            }
        });


        // Safe to create after the request was enqueued, because Retrofit on Android delivers
        // callbacks on the main thread, so onResponse cannot run before onCreateView returns.
        confirmOrderModelArrayList = new ArrayList<>();
        return view;
    }

    /************************************
     * GENERATE CHECKSUM
     *************************************/
    private void generateCheckSum(String book_service_id) {
        // Shared Retrofit instance from ApiList; a fresh service proxy is created from it for each
        // call.
        Retrofit retrofit = ApiList.retrofit;
        ApiList apiList = retrofit.create(ApiList.class);
        // The user id is read from preferences rather than from the user_id field, paired with the
        // book service id returned by the order insert.
        Call<JsonElement> call = apiList.generatePaymentCheckSum(App.getPref().getString(getString(R.string.USER_ID)), book_service_id);

        Log.d(TAG, "generateCheckSum: userId " + App.getPref().getString(getString(R.string.USER_ID)));
        Log.d(TAG, "generateCheckSum: book_service_id " + book_service_id);

        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // The response can arrive after the user has left the screen; without this guard
                // the toast and transaction code below would run against a detached fragment.
                if (getView() == null) {
                    return;
                }
                if (response.body() != null) {
                    Log.e(TAG, "onResponse: " + response.body().toString());
                    try {
                        // The Gson element is turned back into text and re-parsed with org.json,
                        // so any missing key below throws JSONException and ends in the catch.
                        JSONObject jsonObject = new JSONObject(response.body().toString());

                        String statusCode = jsonObject.getString("status_code");
                        String message = jsonObject.getString("message");

                        // "1" means the checksum was generated; every other code, "0" included,
                        // only shows the server's message.
                        if (statusCode.equalsIgnoreCase("1")) {

                            // All twelve keys must be present in "response"; if any one is
                            // missing, getString throws and the transaction never starts.
                            JSONObject paymentObject = jsonObject.getJSONObject("response");
                            String MID = paymentObject.getString("MID");
                            String ORDER_ID = paymentObject.getString("ORDER_ID");
                            String CUST_ID = paymentObject.getString("CUST_ID");
                            String INDUSTRY_TYPE_ID = paymentObject.getString("INDUSTRY_TYPE_ID");
                            String CHANNEL_ID = paymentObject.getString("CHANNEL_ID");
                            String TXN_AMOUNT = paymentObject.getString("TXN_AMOUNT");
                            String WEBSITE = paymentObject.getString("WEBSITE");
                            String CALLBACK_URL = paymentObject.getString("CALLBACK_URL");
                            String EMAIL = paymentObject.getString("EMAIL");
                            String MOBILE_NO = paymentObject.getString("MOBILE_NO");
                            String CHECKSUMHASH = paymentObject.getString("CHECKSUMHASH");
                            String BOOKSERVICEID = paymentObject.getString("book_service_id");

                            Log.d(TAG, "onResponse: MID "+MID);
                            Log.d(TAG, "onResponse: ORDER_ID "+ORDER_ID);
                            Log.d(TAG, "onResponse: CUST_ID "+CUST_ID);
                            Log.d(TAG, "onResponse: INDUSTRY_TYPE_ID "+INDUSTRY_TYPE_ID);
                            Log.d(TAG, "onResponse: CHANNEL_ID "+CHANNEL_ID);
                            Log.d(TAG, "onResponse: TXN_AMOUNT "+TXN_AMOUNT);
                            Log.d(TAG, "onResponse: WEBSITE "+WEBSITE);
                            Log.d(TAG, "onResponse: CALLBACK_URL "+CALLBACK_URL);
                            Log.d(TAG, "onResponse: EMAIL "+EMAIL);
                            Log.d(TAG, "onResponse: MOBILE_NO "+MOBILE_NO);
                            Log.d(TAG, "onResponse: CHECKSUMHASH "+CHECKSUMHASH);
                            Log.d(TAG, "onResponse: BOOKSERVICEID "+BOOKSERVICEID);

                            // BOOKSERVICEID is passed along so the success callback can confirm
                            // the same booking with the server.
                            onStartTransaction(MID,ORDER_ID,CUST_ID,INDUSTRY_TYPE_ID,CHANNEL_ID,TXN_AMOUNT,WEBSITE,CALLBACK_URL,EMAIL,MOBILE_NO,CHECKSUMHASH,BOOKSERVICEID);

                        } else if (statusCode.equalsIgnoreCase("0")) {
                            showToast(message);
                        } else {
                            showToast(message);
                        }
                    } catch (JSONException e) {
                        // A malformed body or missing key lands here, and the user sees the same
                        // message as for an empty body.
                        e.printStackTrace();
                        showToast("Server is not Responding");
                    }
                } else {
                    showToast("Server is not Responding");
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // Same detached-view guard as in onResponse, because a failure can also arrive
                // after the view is destroyed.
                if (getView() == null) {
                    return;
                }
                showToast("API is not responding.");
                Log.d(TAG, "onFailure: " + call.toString());
            }
        });

    }

    /**
     * Builds the gateway order from the server-supplied values and starts the payment UI;
     * BOOKSERVICEID is not sent to the gateway and is used only when confirming a successful
     * transaction.
     */
    public void onStartTransaction(String MID,String ORDER_ID,String CUST_ID,String INDUSTRY_TYPE_ID,String CHANNEL_ID,String TXN_AMOUNT,String WEBSITE,String CALLBACK_URL,String EMAIL,String MOBILE_NO,String CHECKSUMHASH,String BOOKSERVICEID) {


        // Uses the gateway's production environment, so transactions started here are live.
        PaytmPGService Service = PaytmPGService.getProductionService();

        String AMOUNT = tvNetPayable.getText().toString();
        Log.d(TAG, "onStartTransaction: AMOUNT "+AMOUNT);
        // Each value is copied unchanged from the checksum response, so CHECKSUMHASH is sent
        // together with exactly the fields the server returned.
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("MID", MID);
        paramMap.put("ORDER_ID", ORDER_ID);
        paramMap.put("CUST_ID", CUST_ID);
        paramMap.put("EMAIL", EMAIL);
        paramMap.put("MOBILE_NO", MOBILE_NO);
        paramMap.put("INDUSTRY_TYPE_ID", INDUSTRY_TYPE_ID);
        paramMap.put("CHANNEL_ID", CHANNEL_ID);
        paramMap.put("TXN_AMOUNT", TXN_AMOUNT);
        paramMap.put("WEBSITE", WEBSITE);
        paramMap.put("CALLBACK_URL", CALLBACK_URL);
        paramMap.put("CHECKSUMHASH", CHECKSUMHASH);

        // The SDK order object wraps the parameter map; it must be passed to initialize before
        // startPaymentTransaction.
        PaytmOrder Order = new PaytmOrder(paramMap);
        Log.d(TAG, "onStartTransaction: CHECKSUMHASH " + CHECKSUMHASH);
        // The second argument, the certificate, is passed as null.
        Service.initialize(Order, null);
        // The callback methods below run when the payment UI reports back; only
        // onTransactionResponse and onTransactionCancel show anything to the user, and the other
        // callbacks just log.
        Service.startPaymentTransaction(getContext(), true, true, new PaytmPaymentTransactionCallback() {
            /*Call Backs*/
            public void someUIErrorOccurred(String inErrorMessage) {
                Log.d(TAG, "paytm>>>>  someUIErrorOccurred: " + inErrorMessage);
            }

            public void onTransactionResponse(Bundle inResponse) {
                Log.d(TAG, "Payment Transaction : " + inResponse);
                List<Bundle> bundleList = Arrays.asList(inResponse.getBundle("Bundle"));
                Log.d(TAG, "paytm>>>> onTransactionResponse: bundleListSize " + bundleList.size());


                // RESPMSG is the gateway's human-readable result text, and it is the only thing
                // used to decide between success and failure.
                String response = inResponse.getString("RESPMSG");
                // Success must match exactly, trailing period and case included; any other text,
                // such as a failure reason, is shown as a toast and the booking is not confirmed.
                if (response.equals("Txn Successful.")) {

                    Log.d(TAG, "paytm>>>> onTransactionResponse: Txn Successful >>> " + response);

                    // Confirms using the book service id from the checksum response, not the
                    // gateway ORDER_ID.
                    confirmCheckSum(BOOKSERVICEID);

                } else {
                    Log.d(TAG, "paytm>>>> onTransactionResponse: " + response);
                    Toast.makeText(getActivity(), response, Toast.LENGTH_SHORT).show();
                }
            }

            public void networkNotAvailable() {
                Log.d(TAG, "paytm>>>> networkNotAvailable:  networkNotAvailable");
            }

            public void clientAuthenticationFailed(String inErrorMessage) {
                Log.d(TAG, "paytm>>>> clientAuthenticationFailed: " + inErrorMessage);
            }

            public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl) {
                Log.d(TAG, "paytm>>>> onErrorLoadingWebPage:  " + inErrorMessage);
            }

            public void onBackPressedCancelTransaction() {
                Log.d(TAG, "paytm>>>> onBackPressedCancelTransaction:  onBackPressedCancelTransaction");
            }

            // Reached when the transaction is cancelled; the user is told the payment failed, and
            // the booking stays unconfirmed with the server.
            public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {
                Log.d(TAG, "paytm>>>> Payment Transaction Failed " + inErrorMessage);
                Toast.makeText(getActivity(), "Payment Transaction Failed ", Toast.LENGTH_LONG).show();
            }
        });


    }

    /**************************
     * CONFIRM CHECKSUM
     ***************************/
    private void confirmCheckSum(String order_id) {
        Retrofit retrofit = ApiList.retrofit;
        ApiList apiList = retrofit.create(ApiList.class);
        Call<JsonElement> call = apiList.confirmPaymentCheckSum(order_id);
        Log.d(TAG, "confirmCheckSum: order_id " + order_id);
        Log.d(TAG, "confirmCheckSum: call "+call.request().toString() );
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // Guards against the view being destroyed while the payment screen or this request
                // was running.
                if (getView() == null) {
                    return;
                }
                Log.d(TAG, "onResponse: confirmCheckSum " + String.valueOf(response.body()));
                try {
                    // Only a 2xx response is parsed; for anything else the error body is logged if
                    // present.
                    if (response.isSuccessful()) {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        String statusCode = jsonObject.getString("status_code");
                        Log.d(TAG, "onResponse: statusCode " + statusCode);
                        String message = jsonObject.getString("message");
                        // "output" must be present even though it is only logged; without it,
                        // getString throws and the success branch is skipped.
                        String output = jsonObject.getString("output");

                        // Only status "1" moves on to the orders list; other codes leave the user
                        // on this screen with the server's message.
                        if (statusCode.equalsIgnoreCase("1")) {
                            showToast(message);
                            Log.d(TAG, "onResponse: confirmCheckSum  Success");
                            Log.d(TAG, "onResponse: output " + output);
                            ((MainActivity) getActivity()).changeFragment(new OrdersFragment(), "OrdersFragment");
                        } else if (statusCode.equalsIgnoreCase("0")) {
                            showToast(message);
                        } else {
                            showToast(message);
                        }

                    } else if (response.errorBody() != null) {
                        // Reading the error body can throw IOException, which the second catch
                        // turns into the same generic message.
                        Log.d(TAG, "onResponse: " + response.errorBody().string());
                        showToast("API is not responding.");
                    }else {
                        showToast("API is not responding.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("API is not responding.");
                } catch (IOException e) {
                    e.printStackTrace();
                    showToast("API is not responding.");
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                if (getView() == null) {
                    return;
                }
                showToast("API is not responding.");
                Log.e(TAG, "onFailure: " + call.toString());
            }
        });
    }

    /**
     * Resets the toolbar title each time the fragment resumes, including when returning from the
     * payment screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setToolbarTitle("Order Confirmation");
    }

    /***********************************
     * PROMO CODE
     ********************************/
    private void promoCodeDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.promocode_dialog_layout);
        dialog.setCancelable(true);
        final EditText etPromoCode = dialog.findViewById(R.id.etPromoCode);
        Button btnApply = dialog.findViewById(R.id.btnApply);

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entered text is sent as typed, even if empty; the server decides whether it
                // is valid.
                String mPromoCode = etPromoCode.getText().toString();
                Log.d(TAG, "onClick: mPromoCode " + mPromoCode);
                // The dialog closes before the connectivity check, so with no connection the typed
                // code is lost and the user must reopen the dialog.
                dialog.dismiss();
                if (CheckInternetConection.isInternetConnection(getActivity()))
                    applyPromoCode(mPromoCode);
                else
                    showToast("No Internet Connection");
            }
        });
        dialog.show();
    }

    /**
     * Validates a coupon against the stored user_id and original totalAmount and, on success,
     * replaces the four total labels with the server's recalculated figures. The tvPromoCode click
     * handler calls it only after both fields are set.
     */
    private void applyPromoCode(String mPromoCode) {
        // A non-cancelable progress dialog blocks input; each branch below that reaches the user
        // dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        Retrofit retrofit = ApiList.retrofit;
        ApiList apiList = retrofit.create(ApiList.class);
        // Uses the totalAmount field, which keeps the booking-info total. For example, if the
        // booking total is 500 and a first code discounts it to 450, a second code is still
        // checked against 500.
        Call<JsonElement> jsonElementCall = apiList.userCoupon(user_id, mPromoCode, totalAmount);
        Log.d(TAG, "applyPromoCode: URL " + jsonElementCall.request());
        Log.d(TAG, "applyPromoCode: USER_ID " + user_id);
        Log.d(TAG, "applyPromoCode: totalAmount " + totalAmount);
        Log.d(TAG, "applyPromoCode: mPromoCode " + mPromoCode);
        jsonElementCall.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (getView() == null) {
                    return;
                }
                Log.d(TAG, "onResponse: " + String.valueOf(response.body()));
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        String statusCode = jsonObject.getString("status_code");
                        String message = jsonObject.getString("message");
                        // Unlike the other callbacks, status codes here are compared
                        // case-sensitively with equals, which makes no difference for numeric
                        // strings.
                        if (statusCode.equals("1")) {
                            progressDialog.dismiss();
                            showToast(message);
                            JSONObject bookServiceData = jsonObject.getJSONObject("book_service_data");
                            // Local variable that shadows the field, so the discounted total is
                            // only displayed and never stored.
                            String totalAmount = bookServiceData.getString("totalAmount");
                            String promo_code = bookServiceData.getString("promo_code");
                            String totalAmountLabel = bookServiceData.getString("totalAmountLabel");
                            String netPayable = bookServiceData.getString("total_payment");

                            tvTotalCost.setText(totalAmount);
                            // The applied code is written into tvPromoCodeValue, and
                            // orderInsertForConfirmation reads that label's text as the promo code
                            // to submit.
                            tvPromoCodeValue.setText(promo_code);
                            tvGst.setText(totalAmountLabel);
                            tvNetPayable.setText(netPayable);
                            // Read from the top level of the response, not from book_service_data.
                            promoCodeStatus = jsonObject.getString("status");
                        } else if (statusCode.equals("0")) {
                            progressDialog.dismiss();
                            showToast(message);
                        } else {
                            progressDialog.dismiss();
                            showToast(message);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                        showToast("Server is not responding");
                    }
                } else if (response.errorBody() != null) {
                    try {
                        progressDialog.dismiss();
                        showToast("Server is not responding");
                        // The dialog is dismissed before the error body is read, so an IOException
                        // from string() cannot leave it showing.
                        Log.d(TAG, "onResponse: " + response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    progressDialog.dismiss();
                    showToast("Server is not responding");
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                if (getView() == null) {
                    return;
                }
                progressDialog.dismiss();
                showToast("Server is not responding");
                Log.d(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * Loads the current booking for the stored user, fills the summary labels and item list, and
     * stores the fields the later coupon and insert calls need.
     */
    private void orderConfirmationList() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        Retrofit retrofit = ApiList.retrofit;
        ApiList apiList = retrofit.create(ApiList.class);
        // The user id comes from app preferences; the id echoed back in book_service_data is what
        // later requests use.
        Call<JsonElement> jsonElementCall = apiList.orderBookingInfo(App.getPref().getString(getString(R.string.USER_ID)));
        Log.d(TAG, "orderConfirmationList: URL " + jsonElementCall.request());
        Log.d(TAG, "orderConfirmationList: USER_ID" + App.getPref().getString(getString(R.string.USER_ID)));
        jsonElementCall.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (getView() == null) {
                    return;
                }
                Log.d(TAG, "onResponse: " + String.valueOf(response.body()));
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        String statusCode = jsonObject.getString("status_code");
                        String message = jsonObject.getString("message");
                        // Only status "1" fills anything in; with any other code, user_id stays
                        // null, so Confirm and promo both refuse to proceed.
                        if (statusCode.equals("1")) {
                            progressDialog.dismiss();

                            JSONObject bookServiceData = jsonObject.getJSONObject("book_service_data");

                            // Storing user_id here is what unlocks the Confirm and promo actions
                            // in onClick.
                            user_id = bookServiceData.getString("user_id");
                            totalAmount = bookServiceData.getString("totalAmount");
                            String totalAmountLabel = bookServiceData.getString("totalAmountLabel");
                            String netPayable = bookServiceData.getString("total_payment");
                            schedule_date = bookServiceData.getString("schedule_date");
                            order_timefrom = bookServiceData.getString("order_timefrom");
                            order_timeto = bookServiceData.getString("order_timeto");
                            customer_address = bookServiceData.getString("customer_address");
                            String promo_code = bookServiceData.getString("promo_code");

                            // totalAmount is the field here, not a local, so it becomes the base
                            // amount for later coupon checks.
                            tvTotalCost.setText(totalAmount);
                            tvGst.setText(totalAmountLabel);
                            tvNetPayable.setText(netPayable);
                            // A promo code already saved on the booking shows up here and is
                            // resubmitted on confirm unless a new code replaces it.
                            tvPromoCodeValue.setText(promo_code);

                            // Each element must carry all four keys; one missing key throws, jumps
                            // to the catch, and leaves the rows and buffers only partly filled.
                            JSONArray jsonArray = bookServiceData.getJSONArray("serviceData");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject serviceObject = jsonArray.getJSONObject(i);
                                String user_service_name = serviceObject.getString("user_service_name");
                                String user_service_price = serviceObject.getString("user_service_price");
                                String user_service_quantity = serviceObject.getString("user_service_quantity");
                                String user_service_id = serviceObject.getString("user_service_id");

                                // For example, two services with ids 4 and 9 and quantities 2 and
                                // 1 leave the buffers as "4,9," and "2,1,".
                                itemsIdBuffer.append(user_service_id + ",");
                                quantityBuffer.append(user_service_quantity + ",");

                                ConfirmOrderModel confirmOrderModel = new ConfirmOrderModel();
                                confirmOrderModel.setmItemName(user_service_name);
                                confirmOrderModel.setmItemPrice(user_service_price);
                                confirmOrderModel.setmItemQuantity(user_service_quantity);
                                confirmOrderModelArrayList.add(confirmOrderModel);

                            }
                            /**************
                             * REMOVE LAST CHARACTER FROM StringBuffer
                             ***********************/
                            String itemIds = itemsIdBuffer.toString();
                            String itemQuantities = quantityBuffer.toString();

                            // Trims the trailing comma, so the example above becomes "4,9" and
                            // "2,1"; an empty serviceData array yields empty strings.
                            itemIdsCommaSeprated = removeLastChar(itemIds);
                            quantitiesCommaSeprated = removeLastChar(itemQuantities);

                            // The adapter is created only after the loop has filled the list, so
                            // the first layout already shows every row.
                            confirmOrderAdapter = new ConfirmOrderAdapter(confirmOrderModelArrayList, getActivity());
                            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                            confirmOrderRecyclerView.setLayoutManager(mLayoutManager);
                            confirmOrderRecyclerView.setAdapter(confirmOrderAdapter);
                            // The adapter was just built from the complete list.
                            confirmOrderAdapter.notifyDataSetChanged();

                        } else if (statusCode.equals("0")) {
                            progressDialog.dismiss();
                            showToast(message);
                        } else {
                            progressDialog.dismiss();
                            showToast(message);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The dialog was not yet dismissed if parsing failed before the status
                        // check, so it is closed here as well.
                        progressDialog.dismiss();
                        showToast("Server is not responding");
                    }
                } else if (response.errorBody() != null) {
                    try {
                        progressDialog.dismiss();
                        showToast("Server is not responding");
                        Log.d(TAG, "onResponse: " + response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    progressDialog.dismiss();
                    showToast("Server is not responding");
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                if (getView() == null) {
                    return;
                }
                progressDialog.dismiss();
                showToast("Server is not responding");
                Log.d(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * Drops exactly one trailing character, which is the comma the loop appended after the last
     * value, for example "4,9," becomes "4,9".
     */
    private String removeLastChar(String text) {
        // an empty list of services leaves nothing to trim
        if (text.isEmpty()) {
            return text;
        }
        return text.substring(0, text.length() - 1);
    }

    /**
     * Short toast shown on the host activity; the callers check getView() first, so it is not
     * reached after the view is destroyed.
     */
    private void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the views bound in onCreateView; callbacks still in flight see a null getView()
        // and return early.
        unbinder.unbind();
    }

    /**
     * One handler for three clickable views; ButterKnife wires it during bind, so the clicks stop
     * once unbind runs.
     */
    @OnClick({R.id.btnConfirm, R.id.tvPromoCode, R.id.btnCancel})
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btnConfirm:
                Log.d(TAG, "onClick: mPaymentType "+mPaymentType);
                if (CheckInternetConection.isInternetConnection(getActivity())) {
                    // An empty or null user_id means the booking info did not load successfully,
                    // so there is nothing valid to submit.
                    if (user_id != null && !user_id.equals("")) {
                        // A payment type is required because the insert request carries it and the
                        // success path branches on it.
                        if (mPaymentType != null) {
                            orderInsertForConfirmation(mPaymentType);
                        }else {
                            showToast("Please select payment type");
                        }
                    } else {
                        showToast("Your order can't process please try again.");
                    }
                } else {
                    showToast("No Internet Connection");
                }
                break;
            case R.id.tvPromoCode:
                // Both checks must pass: the coupon API needs user_id and totalAmount, and they
                // are set together only by a successful booking load.
                if (user_id != null) {
                    if (totalAmount != null) {
                        promoCodeDialog();
                    } else {
                        showToast("User not available");
                        Log.d(TAG, "onClick: totalAmount " + totalAmount);
                    }
                } else {
                    showToast("User not available");
                    Log.d(TAG, "onClick: user_id " + user_id);
                }
                break;
            // Returns to the scheduling step without sending anything.
            case R.id.btnCancel:
                ((MainActivity) getActivity()).changeFragment(new ScheduleFragment(), "ScheduleFragment");
                break;
        }
    }

    /**
     * Submits the booking with the chosen payment type. On success, a digital payment continues to
     * the checksum request, and any other type goes straight to the orders list. paymentType is
     * final so the callback can read it.
     */
    private void orderInsertForConfirmation(final String paymentType) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        Retrofit retrofit = ApiList.retrofit;
        ApiList apiList = retrofit.create(ApiList.class);
        // All booking fields come from the last successful booking load, and the promo code is
        // whatever tvPromoCodeValue shows, either loaded or newly applied.
        Call<JsonElement> jsonElementCall = apiList.orderBookingInsert(user_id,
                schedule_date,
                order_timefrom,
                order_timeto,
                customer_address,
                itemIdsCommaSeprated,
                quantitiesCommaSeprated,
                paymentType,
                tvPromoCodeValue.getText().toString());

        Log.d(TAG, "orderInsertForConfirmation: URL " + jsonElementCall.request());
        Log.d(TAG, "orderInsertForConfirmation: user_id " + user_id);
        Log.d(TAG, "orderInsertForConfirmation: schedule_date " + schedule_date);
        Log.d(TAG, "orderInsertForConfirmation: order_timefrom " + order_timefrom);
        Log.d(TAG, "orderInsertForConfirmation: order_timeto " + order_timeto);
        Log.d(TAG, "orderInsertForConfirmation: customer_address " + customer_address);
        Log.d(TAG, "orderInsertForConfirmation: itemIdsCommaSeprated " + itemIdsCommaSeprated);
        Log.d(TAG, "orderInsertForConfirmation: quantitiesCommaSeprated " + quantitiesCommaSeprated);
        Log.d(TAG, "orderInsertForConfirmation: paymentType " + paymentType);
        Log.d(TAG, "orderInsertForConfirmation: promo code " + tvPromoCodeValue.getText().toString());


        jsonElementCall.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (getView() == null) {
                    return;
                }
                Log.d(TAG, "onResponse: " + String.valueOf(response.body()));
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        String status_code = jsonObject.getString("status_code");
                        String message = jsonObject.getString("message");
                        // On success the dialog is dismissed and the message shown before
                        // book_service_id is read, so if that key is missing the user sees the
                        // success toast followed by the generic error.
                        if (status_code.equals("1")) {
                            progressDialog.dismiss();
                            showToast(message);

                            String book_service_id = jsonObject.getString("book_service_id");
                            Log.d(TAG, "onResponse: book_service_id "+book_service_id);

                            // Compared case-insensitively against the radio label stored in
                            // mPaymentType, so "Digital" and "DIGITAL" both start payment.
                            if (paymentType.equalsIgnoreCase("DIGITAL")){
                                // The order already exists on the server at this point; payment
                                // and confirmation follow as separate requests.
                                generateCheckSum(book_service_id);
                            }else {
                                ((MainActivity) getActivity()).changeFragment(new OrdersFragment(), "OrdersFragment");
                            }


                        } else if (status_code.equals("0")) {
                            progressDialog.dismiss();
                            showToast(message);
                        } else {
                            progressDialog.dismiss();
                            showToast(message);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                        showToast("Server is not responding");
                    }
                } else if (response.errorBody() != null) {
                    try {
                        // Same generic message as the other callbacks, shown before the error body
                        // is read so an IOException cannot hide it.
                        showToast("Server is not responding");
                        progressDialog.dismiss();
                        Log.d(TAG, "onResponse: " + response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // Network failure path: the progress dialog is closed and the order was not
                // created, so the user can press Confirm again.
                if (getView() == null) {
                    return;
                }
                progressDialog.dismiss();
                showToast("Server is not responding");
                Log.d(TAG, "onFailure: " + t.getMessage());
            }
        });
    }
}
