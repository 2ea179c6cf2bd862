/*
 * Fetches the laundry price list and shows it as one mixed RecyclerView list. The laundry object
 * in the response is read from three fixed keys. Array "0" supplies its first two entries,
 * combined into one WashRateCardModel. Array "1" supplies one RateCardModel per entry. Array "11"
 * supplies its first entry's note as a NoteRateCardModel. These are appended to objectArrayList in
 * that order, so RateCardAdapter receives the wash card first, then the dry-clean rows, then the
 * note.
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
import com.meldaro.washindia.adapter.RateCardAdapter;
import com.meldaro.washindia.api.ApiList;
import com.meldaro.washindia.model.NoteRateCardModel;
import com.meldaro.washindia.model.RateCardModel;
import com.meldaro.washindia.model.WashRateCardModel;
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

public class RateCardFragment extends Fragment {
    Unbinder unbinder;
    @BindView(R.id.rateCardRecyclerView)
    RecyclerView rateCardRecyclerView;
    private RateCardAdapter rateCardAdapter;
    /**
     * Typed Object because it mixes WashRateCardModel, RateCardModel and NoteRateCardModel
     * entries. Recreated empty on every onCreateView.
     */
    private ArrayList<Object> objectArrayList;
    private String TAG = RateCardFragment.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ratecard_layout, container, false);
        unbinder = ButterKnife.bind(this, view);
        objectArrayList = new ArrayList<>();
        // Offline, no request is made and the list stays without an adapter.
        if (CheckInternetConection.isInternetConnection(getActivity())) {
            laundryService();
        } else {
            showToast("No Internet Connection");
        }
        return view;
    }

    /**
     * Takes no user id and sends the same request for every user. A non-cancelable progress dialog
     * stays up until a callback branch dismisses it.
     */
    private void laundryService() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        Retrofit retrofit = ApiList.retrofit;
        ApiList apiList = retrofit.create(ApiList.class);
        Call<JsonElement> jsonElementCall = apiList.laundryServiceList();
        Log.d(TAG, "laundryService: " + jsonElementCall.request());
        jsonElementCall.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(final Call<JsonElement> call, final Response<JsonElement> response) {
                // A late response after the view is destroyed is dropped, because the bound
                // RecyclerView has been released.
                if (getView() == null) {
                    return;
                }
                Log.d(TAG, "onResponse: " + response.body());
                // One try block covers both the JSON parsing and the error-body read, so either
                // failure dismisses the dialog and shows the generic toast.
                try {
                    if (response.isSuccessful()) {

                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        String statusCode = jsonObject.getString("status_code");
                        String message = jsonObject.getString("message");

                        // Only "1" builds the list. Any other code shows the server's message.
                        if (statusCode.equals("1")) {
                            progressDialog.dismiss();
                            JSONObject jsonObjectLaundry = jsonObject.getJSONObject("laundry");
                            // Array "0" must hold at least two objects, or getJSONObject(1) throws
                            // and nothing is shown. Entries after the second are ignored.
                            JSONArray jsonArrayWF = jsonObjectLaundry.getJSONArray("0");
                            JSONObject serviceWF = jsonArrayWF.getJSONObject(0);
                            String category_name = serviceWF.getString("category_name");
                            String name = serviceWF.getString("name");
                            String price = serviceWF.getString("price");
                            String service_minpickup = serviceWF.getString("service_minpickup");


                            JSONObject serviceWF2 = jsonArrayWF.getJSONObject(1);
                            String category_nameWF2 = serviceWF2.getString("category_name");
                            String nameWF2 = serviceWF2.getString("name");
                            String priceWF2 = serviceWF2.getString("price");
                            String serviceminpickupWF2 = serviceWF2.getString("service_minpickup");
                            // Example: entries A and B become one model, in constructor order: A's
                            // category, price, name and minimum pickup, then the same four for B.
                            // The wash section is therefore always a single list item.
                            WashRateCardModel washRateCardModel = new WashRateCardModel(category_name, price, name, service_minpickup, category_nameWF2, priceWF2, nameWF2, serviceminpickupWF2);
                            objectArrayList.add(washRateCardModel);

                            JSONArray jsonArrayDC = jsonObjectLaundry.getJSONArray("1");
                            // Each entry needs name and price. An empty array adds no rows. Five
                            // entries give five rows between the wash card and the note.
                            for (int i = 0; i < jsonArrayDC.length(); i++) {
                                JSONObject serviceDC = jsonArrayDC.getJSONObject(i);
                                String dryCleanName = serviceDC.getString("name");
                                String dryCleanPrice = serviceDC.getString("price");
                                RateCardModel rateCardModel = new RateCardModel(dryCleanName, dryCleanPrice);
                                objectArrayList.add(rateCardModel);
                            }

                            // Only the first entry's note is used. An empty array throws, and the
                            // partly filled list is never attached.
                            JSONArray jsonArrayNote = jsonObjectLaundry.getJSONArray("11");
                            JSONObject serviceNote = jsonArrayNote.getJSONObject(0);
                            String note = serviceNote.getString("note");
                            NoteRateCardModel noteRateCardModel = new NoteRateCardModel(note);
                            objectArrayList.add(noteRateCardModel);


                            // The adapter is created only after all three sections are added, so a
                            // failure anywhere above leaves the RecyclerView without an adapter.
                            rateCardAdapter = new RateCardAdapter(getActivity(), objectArrayList);
                            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                            rateCardRecyclerView.setLayoutManager(mLayoutManager);
                            rateCardRecyclerView.setAdapter(rateCardAdapter);
                            rateCardAdapter.notifyDataSetChanged();


                        } else if (statusCode.equals("0")) {
                            progressDialog.dismiss();
                            showToast(message);

                        } else {
                            progressDialog.dismiss();
                            showToast(message);
                        }


                    } else if (response.errorBody() != null) {

                        // The error body is read before the dialog is dismissed. An IOException
                        // here jumps to the IOException handler below, which still dismisses the
                        // dialog.
                        Log.d(TAG, "onResponse: " + response.errorBody().string());
                        progressDialog.dismiss();
                        showToast("Server is not responding");
                    } else {
                        progressDialog.dismiss();
                        showToast("Server is not responding");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    showToast("Server is not responding");
                } catch (IOException e) {
                    e.printStackTrace();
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
                Log.d(TAG, "onFailure: " + t.getMessage());
            }
        });


    }

    private void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, rateCardRecyclerView is released, which is why both callbacks check
        // getView() first.
        unbinder.unbind();
    }
}
