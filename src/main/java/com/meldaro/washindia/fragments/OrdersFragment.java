/*
 * Shows the signed-in user's booking history as a list and opens a detail screen for a tapped
 * order. onCreateView inflates and binds the layout, creates an empty order list and, when a
 * connection is available, starts one asynchronous history request for the stored user id. The
 * callback turns each entry of serviceBook.service into an OrderModel, attaches a new OrderAdapter
 * to the RecyclerView and registers this fragment as its click listener. A tap arrives in onClick,
 * which passes the booking id to OrderDetailFragment in a back-stacked replace of drawer_content.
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
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.JsonElement;
import com.meldaro.washindia.R;
import com.meldaro.washindia.adapter.OrderAdapter;
import com.meldaro.washindia.api.ApiList;
import com.meldaro.washindia.application.App;
import com.meldaro.washindia.listener.OrderDetailListener;
import com.meldaro.washindia.model.OrderModel;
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

public class OrdersFragment extends Fragment implements OrderDetailListener {
    @BindView(R.id.orderRecyclerView)
    RecyclerView orderRecyclerView;
    Unbinder unbinder;

    /**
     * Recreated empty on every onCreateView and filled only by a successful history response.
     */
    private ArrayList<OrderModel> orderModelArrayList;
    /**
     * Null until the first response with status "1". It is then built over orderModelArrayList.
     */
    private OrderAdapter orderAdapter;

    private static final String TAG = OrdersFragment.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frgament_orders_layout, container, false);
        unbinder = ButterKnife.bind(this, view);
        orderModelArrayList = new ArrayList<>();
        // Offline, no request is made and the RecyclerView never gets an adapter; only a toast is
        // shown.
        if (CheckInternetConection.isInternetConnection(getActivity())) {
            getHistory();
        } else {
            showToast("No Internet Connection");
        }
        return view;
    }

    /**
     * Requests the history for the user id read through App.getPref() under the USER_ID string
     * resource. A non-cancelable progress dialog blocks the screen until a callback branch
     * dismisses it. The call is enqueued, so parsing and view updates happen later in the
     * callbacks, not here.
     */
    private void getHistory() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        Retrofit retrofit = ApiList.retrofit;
        ApiList apiList = retrofit.create(ApiList.class);
        Call<JsonElement> jsonElementCall = apiList.serviceBookHistory(App.getPref().getString(getString(R.string.USER_ID)));
        Log.d(TAG, "getHistory: " + jsonElementCall.request());
        jsonElementCall.enqueue(new Callback<JsonElement>() {

            @Override
            public void onResponse(final Call<JsonElement> call, final Response<JsonElement> response) {
                // The view may have been destroyed while the request was in flight, and the bound
                // views are released by then, so the response is dropped.
                if (getView() == null) {
                    return;
                }
                Log.d(TAG, "onResponse: " + response.body());

                if (response.isSuccessful()) {

                    try {
                        // The Gson tree is turned back into text and reparsed with org.json. A
                        // missing key or a non-object body throws JSONException, which is handled
                        // below with a generic toast.
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        String statusCode = jsonObject.getString("status_code");
                        String message = jsonObject.getString("message");

                        // Only "1" builds the list. Any other code just shows the server's
                        // message.
                        if (statusCode.equals("1")) {
                            progressDialog.dismiss();
                            JSONObject serviceBook = jsonObject.getJSONObject("serviceBook");
                            JSONArray jsonArray = serviceBook.getJSONArray("service");
                            // Every entry needs book_service_id, total_payment and created. One
                            // missing key aborts the parse, and the rows added before it stay in
                            // the list but are never shown. For example, three complete entries
                            // give three rows in server order.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject serviceObject = jsonArray.getJSONObject(i);
                                String bookServiceId = serviceObject.getString("book_service_id");
                                String totalPayment = serviceObject.getString("total_payment");
                                String created = serviceObject.getString("created");
                                Log.d(TAG, "onResponse: book_service_id " + bookServiceId);
                                OrderModel orderModel = new OrderModel(bookServiceId, created, totalPayment);
                                orderModelArrayList.add(orderModel);
                            }
                            // The adapter and layout manager are set only after the loop. An empty
                            // service array gives an adapter with zero rows.
                            orderAdapter = new OrderAdapter(orderModelArrayList, getActivity());
                            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                            orderRecyclerView.setLayoutManager(mLayoutManager);
                            orderRecyclerView.setAdapter(orderAdapter);
                            orderAdapter.notifyDataSetChanged();
                            // Routes row taps to onClick below, together with that row's booking
                            // id.
                            orderAdapter.onClick(OrdersFragment.this);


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

                    // Error status with a body. The dialog is dismissed before the body is read,
                    // so an IOException while reading loses only the log line.
                    try {
                        progressDialog.dismiss();
                        showToast("Server is not responding");

                        Log.d(TAG, "onResponse: " + response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Error status with no error body.
                    progressDialog.dismiss();
                    showToast("Server is not responding");
                }
            }

            @Override
            public void onFailure(final Call<JsonElement> call, final Throwable t) {
                // Network or conversion failure, with the same detached-view guard as onResponse.
                if (getView() == null) {
                    return;
                }
                progressDialog.dismiss();
                showToast("Server is not responding");
            }
        });

    }


    private void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbinding, orderRecyclerView is no longer usable, which is why both callbacks
        // check getView() first.
        unbinder.unbind();
    }


    @Override
    public void onClick(final View view, final int position, final String bookServiceId) {
        Log.d(TAG, "onClick: bookServiceId " + bookServiceId);
        changeFragment(new OrderDetailFragment(), "OrderDetailFragment", bookServiceId);

    }

    /**
     * With a tag, the booking id is stored under the BOOK_SERVICE_ID string resource and the
     * replace goes onto the back stack, so Back returns to this list. With a null tag, no id is
     * passed and the replace is not back-stacked. Both paths dereference getActivity(), so the
     * fragment must be attached.
     */
    public void changeFragment(Fragment targetFragment, String tag, String bookServiceId) {
        if (tag != null) {
            Bundle args = new Bundle();
            args.putString(getString(R.string.BOOK_SERVICE_ID), bookServiceId);
            targetFragment.setArguments(args);
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.drawer_content, targetFragment)
                    .addToBackStack(tag)
                    .commit();
        } else {
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.drawer_content, targetFragment)
                    .commit();
        }


    }
}
