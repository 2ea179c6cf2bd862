/*
 * Collects a new address through four cascading spinners and two text fields, then posts it to the
 * server. onCreateView loads the countries. A selection in the country, state or city spinner
 * calls onItemSelected, which requests the next level with the id at the same position and fills
 * the following spinner through placeList. placeList keeps two parallel lists, names in the
 * spinner adapter and ids in the matching idList, so a spinner position maps to its id. Saving
 * checks connectivity and input, sends the state id, city id, address text, locality name and
 * pincode, and pops the back stack on success.
 */
package com.meldaro.washindia.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.JsonElement;
import com.meldaro.washindia.R;
import com.meldaro.washindia.activity.MainActivity;
import com.meldaro.washindia.api.ApiList;
import com.meldaro.washindia.application.App;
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

public class AddAddressFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    private static final String TAG = AddAddressFragment.class.getSimpleName();
    @BindView(R.id.spinnerCountry)
    Spinner spinnerCountry;
    @BindView(R.id.spinnerState)
    Spinner spinnerState;
    @BindView(R.id.spinnerCity)
    Spinner spinnerCity;
    @BindView(R.id.spinnerLocality)
    Spinner spinnerLocality;
    @BindView(R.id.etAddress)
    EditText etAddress;
    @BindView(R.id.etPinCode)
    EditText etPinCode;
    @BindView(R.id.btnSave)
    Button btnSave;
    Unbinder unbinder;

    /**
     * Parallel to the spinner entries: index i holds the id of the name shown at position i of the
     * matching spinner. placeList clears and refills a list whenever its spinner receives new
     * data.
     */
    private ArrayList<String> countryIdList, stateIdList, cityIdList, localityIdList;

    public AddAddressFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_address_layout, container, false);
        // The bound views stay valid until onDestroyView calls unbind.
        unbinder = ButterKnife.bind(this, view);

        countryIdList = new ArrayList<>();
        stateIdList = new ArrayList<>();
        cityIdList = new ArrayList<>();
        localityIdList = new ArrayList<>();

        // Locality has no listener because it is the last level; its selection is read only when
        // saving.
        spinnerCountry.setOnItemSelectedListener(this);
        spinnerState.setOnItemSelectedListener(this);
        spinnerCity.setOnItemSelectedListener(this);

        if (CheckInternetConection.isInternetConnection(getActivity())) {
            Retrofit retrofit = ApiList.retrofit;
            ApiList apiList = retrofit.create(ApiList.class);
            // Only the countries load here; the chain into states, cities and localities starts
            // from the country spinner's own selection event.
            placeList(apiList.countryList(), "country", "country_id", spinnerCountry, countryIdList);
        } else {
            showToast("No Internet Connection");
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setToolbarTitle("Add Address");
    }

    /*************************
     * country -> state -> city -> locality
     *************************/
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // One method serves three spinners, dispatched on the parent view's id. position is the
        // selected row and picks the id from the list filled alongside that spinner. Example:
        // choosing row 2 of the country spinner sends countryIdList.get(2) to zoneList, and the
        // reply fills the state spinner.
        Retrofit retrofit = ApiList.retrofit;
        ApiList apiList = retrofit.create(ApiList.class);
        switch (parent.getId()) {
            case R.id.spinnerCountry:
                // States are fetched as zones, so the reply is read with the array key zone and
                // the id key zone_id.
                placeList(apiList.zoneList(countryIdList.get(position)), "zone", "zone_id", spinnerState, stateIdList);
                break;
            case R.id.spinnerState:
                placeList(apiList.cityList(stateIdList.get(position)), "city", "city_id", spinnerCity, cityIdList);
                break;
            case R.id.spinnerCity:
                placeList(apiList.localityList(cityIdList.get(position)), "locality", "locality_id", spinnerLocality, localityIdList);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Shared by all four levels: shows a blocking dialog, sends the given call and, on a success
     * status, refills spinner and idList from the reply.
     */
    private void placeList(Call<JsonElement> jsonElementCall, final String arrayName, final String idName,
                           final Spinner spinner, final ArrayList<String> idList) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        Log.d(TAG, "placeList: URL " + jsonElementCall.request());
        jsonElementCall.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // Skips all handling once the fragment's view is gone, since the bound spinners
                // are unbound by then.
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
                            // arrayName and idName choose the JSON array and id key, so one parser
                            // serves country, zone, city and locality replies; every entry must
                            // carry that id key and a name key, or JSONException ends the loop.
                            JSONArray jsonArray = jsonObject.getJSONArray(arrayName);
                            ArrayList<String> nameList = new ArrayList<>();
                            // Cleared only on a success status, so an error reply leaves the old
                            // ids still paired with the spinner's existing entries.
                            idList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject placeObject = jsonArray.getJSONObject(i);
                                idList.add(placeObject.getString(idName));
                                nameList.add(placeObject.getString("name"));
                            }
                            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(),
                                    android.R.layout.simple_spinner_item, nameList);
                            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            // Setting an adapter resets the spinner's selection, which selects the
                            // first row and fires onItemSelected again, so the next level loads
                            // without a tap. An empty array leaves the spinner with no entries and
                            // no selection.
                            spinner.setAdapter(arrayAdapter);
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

    @OnClick(R.id.btnSave)
    public void onClick() {
        String mAddress = etAddress.getText().toString().trim();
        String mPinCode = etPinCode.getText().toString().trim();
        if (CheckInternetConection.isInternetConnection(getActivity())) {
            // A locality entry exists only after a city reply has succeeded; the state and city
            // positions are then used as indexes into their id lists.
            if (spinnerLocality.getSelectedItem() != null) {
                if (mAddress.length() != 0) {
                    if (mPinCode.length() != 0) {
                        // The typed text goes in as address1, and the locality's display name, not
                        // its id, goes in as address2.
                        addAddress(stateIdList.get(spinnerState.getSelectedItemPosition()),
                                cityIdList.get(spinnerCity.getSelectedItemPosition()),
                                mAddress, spinnerLocality.getSelectedItem().toString(), mPinCode);
                    } else {
                        showToast("Please enter pincode");
                    }
                } else {
                    showToast("Please enter address");
                }
            } else {
                showToast("Please select locality");
            }
        } else {
            showToast("No Internet Connection");
        }
    }

    private void addAddress(String stateId, String cityId, String address1, String address2, String pincode) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        Retrofit retrofit = ApiList.retrofit;
        ApiList apiList = retrofit.create(ApiList.class);
        // The user id is read from preferences under the USER_ID key.
        Call<JsonElement> jsonElementCall = apiList.userAddressInsert(App.getPref().getString(getString(R.string.USER_ID)),
                stateId, cityId, address1, address2, pincode);
        Log.d(TAG, "addAddress: URL " + jsonElementCall.request());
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
                        if (statusCode.equals("1")) {
                            progressDialog.dismiss();
                            showToast(message);
                            // On success the screen removes itself by popping the back stack,
                            // which relies on it having been opened with a back-stack entry.
                            getActivity().getSupportFragmentManager().popBackStack();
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

    private void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views; callbacks still in flight check getView first, so they do not
        // touch the views after this.
        unbinder.unbind();
    }
}
