/*
 * Shows one booked order: its totals, dates, address, promo value and a list of its line items.
 * onCreateView takes the booking id from the fragment arguments. When online, getOrderDetail sends
 * that id, together with the user id saved in preferences, to serviceBookDetail. The asynchronous
 * callback fills the summary text views directly and builds OrderDetailModel rows for
 * OrderDetailAdapter. A missing id, a lost connection, an error status or malformed JSON each end
 * in a toast.
 */
package com.meldaro.washindia.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.JsonElement;
import com.meldaro.washindia.R;
import com.meldaro.washindia.activity.MainActivity;
import com.meldaro.washindia.adapter.OrderDetailAdapter;
import com.meldaro.washindia.api.ApiList;
import com.meldaro.washindia.application.App;
import com.meldaro.washindia.model.OrderDetailModel;
import com.meldaro.washindia.util.CheckInternetConection;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class OrderDetailFragment extends Fragment {

    @BindView(R.id.orderRecyclerView)
    RecyclerView orderRecyclerView;
    @BindView(R.id.tvTotalCost)
    TextView tvTotalCost;
    @BindView(R.id.tvGst)
    TextView tvGst;
    @BindView(R.id.tvNetPayable)
    TextView tvNetPayable;
    @BindView(R.id.tvOrderPickupDate)
    TextView tvOrderPickupDate;
    @BindView(R.id.tvOrderDeliveryDate)
    TextView tvOrderDeliveryDate;
    @BindView(R.id.tvPickupAddress)
    TextView tvPickupAddress;
    @BindView(R.id.tvPromoCode)
    TextView tvPromoCode;

    Unbinder unbinder;

    private OrderDetailAdapter orderDetailAdapter;
    /**
     * Only a status "1" response fills this list. It is created once per view, so one load adds
     * each detail row once.
     */
    private ArrayList<OrderDetailModel> orderDetailModelArrayList;
    private String TAG = OrderDetailFragment.class.getSimpleName();

    /**
     * Stays null when the arguments are absent or hold no id; in that case no request is made.
     */
    private String mBookServiceId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frgament_order_detail_layout, container, false);

        unbinder = ButterKnife.bind(this, view);

        orderDetailModelArrayList = new ArrayList<>();

        // getArguments() may return null when no bundle was set. The catch turns that into a null
        // id instead of a crash, and the check below handles it.
        try {
            mBookServiceId = getArguments().getString(getString(R.string.BOOK_SERVICE_ID));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The connection is checked first, so an offline user sees only the connection toast, even
        // without an id.
        if (CheckInternetConection.isInternetConnection(getActivity())) {
            if (mBookServiceId == null) {
                showToast("Order Detail not Available");
            } else {
                getOrderDetail(mBookServiceId);
            }
        } else {
            showToast("No Internet Connection");
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setToolbarTitle("Order Detail");
    }

    /**
     * Shows a progress dialog the user cannot cancel, then enqueues the detail request. Every
     * branch of the callback dismisses the dialog, except when the view is already gone.
     */
    private void getOrderDetail(String bookServiceId) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        Retrofit retrofit = ApiList.retrofit;
        ApiList apiList = retrofit.create(ApiList.class);
        // The user id is read from preferences at request time and sent alongside the booking id.
        Call<JsonElement> jsonElementCall = apiList.serviceBookDetail(App.getPref().getString(getString(R.string.USER_ID)), bookServiceId);
        Log.d(TAG, "getOrderDetail: " + jsonElementCall.request());

        jsonElementCall.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // The callback may run after the view is destroyed; returning keeps it away from
                // unbound text views.
                if (getView() == null) {
                    return;
                }
                Log.d(TAG, "onResponse: " + response.body());
                if (response.isSuccessful()) {
                    Log.d(TAG, "onResponse: getOrderDetail " + response.body().toString());
                    try {

                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        String statusCode = jsonObject.getString("status_code");
                        String message = jsonObject.getString("message");
                        // Only "1" fills the screen; any other code shows the server's message.
                        if (statusCode.equals("1")) {
                            progressDialog.dismiss();

                            // The summary views are set before the detail array is read. So if
                            // "detail" is missing or malformed, the totals stay on screen while
                            // the JSONException toast appears and the list stays empty.
                            JSONObject serviceObject = jsonObject.getJSONObject("service");
                            String totalAmount = serviceObject.getString("totalAmount");
                            // tvGst shows the totalAmountLabel field, and tvOrderPickupDate shows
                            // the service's created field.
                            String GST = serviceObject.getString("totalAmountLabel");
                            String netPayable = serviceObject.getString("total_payment");
                            String pickupDate = serviceObject.getString("created");
                            String deliveryDate = serviceObject.getString("complete_date");
                            String customer_address = serviceObject.getString("customer_address");
                            String promocode_discount = serviceObject.getString("totalPromo");
                            tvTotalCost.setText(totalAmount);
                            tvGst.setText(GST);
                            tvNetPayable.setText(netPayable);
                            tvOrderPickupDate.setText(pickupDate);
                            tvOrderDeliveryDate.setText(deliveryDate);
                            tvPickupAddress.setText(customer_address);
                            tvPromoCode.setText(promocode_discount);

                            // Each detail entry must have all five keys. One missing key stops the
                            // loop with JSONException: the rows added so far stay in the list, but
                            // no adapter is attached, because the adapter is built after the loop.
                            JSONArray detailArray = serviceObject.getJSONArray("detail");
                            for (int i = 0; i < detailArray.length(); i++) {
                                JSONObject orderObject = detailArray.getJSONObject(i);
                                String user_service_id = orderObject.getString("user_service_id");
                                String user_service_name = orderObject.getString("user_service_name");
                                String user_service_quantity = orderObject.getString("user_service_quantity");
                                String user_service_price = orderObject.getString("user_service_price");
                                String pickup_date = orderObject.getString("created");
                                OrderDetailModel orderDetailModel = new OrderDetailModel();
                                orderDetailModel.setmOrderId(user_service_id);
                                orderDetailModel.setmOrderName(user_service_name);
                                orderDetailModel.setmQuantity(user_service_quantity);
                                orderDetailModel.setmPrice(user_service_price);
                                orderDetailModel.setmPickupDate(pickup_date);
                                orderDetailModelArrayList.add(orderDetailModel);
                            }

                            // The adapter is given the same list instance the loop filled.
                            orderDetailAdapter = new OrderDetailAdapter(getActivity(), orderDetailModelArrayList);
                            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                            orderRecyclerView.setLayoutManager(mLayoutManager);
                            orderRecyclerView.setAdapter(orderDetailAdapter);

                            orderDetailAdapter.notifyDataSetChanged();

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

                    // The dialog and toast come before the error body is read; an IOException from
                    // that read is only printed.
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

    private void showToast(String s) {

        Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Unbinding clears ButterKnife's view references; a late callback returns early on the null
     * getView() check instead of using them.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
