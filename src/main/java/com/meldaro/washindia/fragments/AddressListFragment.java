/*
 * Loads the saved addresses for the user id stored under USER_ID and shows them in a RecyclerView
 * through AddressAdapter. onCreateView starts the request when a connection exists. On a success
 * status each entry of the address array becomes an AddressModel, the adapter is built over the
 * collected list, and this fragment is registered as its click listener. A tap passes the list and
 * position to ScheduleFragment.getAddress and pops the back stack to leave this screen.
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
import com.meldaro.washindia.activity.MainActivity;
import com.meldaro.washindia.adapter.AddressAdapter;
import com.meldaro.washindia.api.ApiList;
import com.meldaro.washindia.application.App;
import com.meldaro.washindia.listener.AddressOnClickListener;
import com.meldaro.washindia.model.AddressModel;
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

public class AddressListFragment extends Fragment implements AddressOnClickListener {

    private static final String TAG = AddressListFragment.class.getSimpleName();
    @BindView(R.id.addressRecyclerView)
    RecyclerView addressRecyclerView;
    Unbinder unbinder;

    /**
     * Created anew in each onCreateView and only appended to; the adapter is built over this same
     * list object.
     */
    private ArrayList<AddressModel> addressModelArrayList;
    private AddressAdapter addressAdapter;

    public AddressListFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_address_list_layout, container, false);
        unbinder = ButterKnife.bind(this, view);
        addressModelArrayList = new ArrayList<>();
        if (CheckInternetConection.isInternetConnection(getActivity())) {
            getAddressList();
        } else {
            showToast("No Internet Connection");
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setToolbarTitle("Select Address");
    }

    private void getAddressList() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        Retrofit retrofit = ApiList.retrofit;
        ApiList apiList = retrofit.create(ApiList.class);
        Call<JsonElement> jsonElementCall = apiList.userAddress(App.getPref().getString(getString(R.string.USER_ID)));
        Log.d(TAG, "getAddressList: URL " + jsonElementCall.request());
        jsonElementCall.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // Ignores replies that arrive after the view was destroyed, since the bound
                // RecyclerView is unbound by then.
                if (getView() == null) {
                    return;
                }
                Log.d(TAG, "onResponse: " + String.valueOf(response.body()));
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        String statusCode = jsonObject.getString("status_code");
                        String message = jsonObject.getString("message");
                        if (statusCode.equals("1")) {
                            progressDialog.dismiss();
                            // Each entry needs address, locality, city, state and pincode keys. A
                            // missing key throws into the catch, which shows the generic error;
                            // entries parsed before it stay in the list, but no adapter is set.
                            JSONArray jsonArray = jsonObject.getJSONArray("address");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject addressObject = jsonArray.getJSONObject(i);
                                AddressModel addressModel = new AddressModel(addressObject.getString("address"),
                                        addressObject.getString("locality"),
                                        addressObject.getString("city"),
                                        addressObject.getString("state"),
                                        addressObject.getString("pincode"));
                                addressModelArrayList.add(addressModel);
                            }
                            // The adapter is created only after the whole array is parsed, so the
                            // RecyclerView gets no adapter when the status is not "1" or parsing
                            // fails.
                            addressAdapter = new AddressAdapter(getActivity(), addressModelArrayList);
                            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                            addressRecyclerView.setLayoutManager(mLayoutManager);
                            addressRecyclerView.setAdapter(addressAdapter);
                            addressAdapter.notifyDataSetChanged();
                            // From here on, row taps reach this fragment's onClick(View, int,
                            // ArrayList).
                            addressAdapter.onClick(AddressListFragment.this);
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
                        showToast("Server is not Responding");
                    }
                } else if (response.errorBody() != null) {
                    try {
                        progressDialog.dismiss();
                        showToast("Server is not Responding");
                        Log.d(TAG, "onResponse: " + response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    progressDialog.dismiss();
                    showToast("Server is not Responding");
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                if (getView() == null) {
                    return;
                }
                progressDialog.dismiss();
                showToast("Server is not Responding");
                Log.d(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    @Override
    public void onClick(View view, int position, ArrayList<AddressModel> addressModel) {
        Log.d(TAG, "onClick: position " + position);
        // Passes the list and tapped position to getAddress on a newly constructed
        // ScheduleFragment, then pops the back stack to return to the screen below.
        new ScheduleFragment().getAddress(addressModel, position);
        getActivity().getSupportFragmentManager().popBackStack();
    }

    private void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
