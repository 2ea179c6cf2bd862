/*
 * Lets the user pick laundry items and quantities, then hands the choice on to the scheduling
 * screen. When the view is created, the item list comes from a JSON copy saved in the app
 * preferences or, if none is saved yet, from the laundryServiceList request. Both paths bind the
 * same itemsModelArrayList to an ItemsAdapter. The save button reads quantities back from that
 * list and writes the list, the chosen ids and the quantities to preferences. It then replaces
 * this fragment with ScheduleFragment, so on later visits the saved list is reused instead of
 * being fetched again.
 */
package com.meldaro.washindia.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.meldaro.washindia.R;
import com.meldaro.washindia.activity.MainActivity;
import com.meldaro.washindia.adapter.ItemsAdapter;
import com.meldaro.washindia.api.ApiList;
import com.meldaro.washindia.application.App;
import com.meldaro.washindia.model.ItemsModel;
import com.meldaro.washindia.util.CheckInternetConection;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ItemListFragment extends Fragment {

    private static final String TAG = ItemListFragment.class.getSimpleName();
    @BindView(R.id.itemsRecyclerView)
    RecyclerView itemsRecyclerView;
    @BindView(R.id.btnSave)
    Button btnSave;

    Unbinder unbinder;

    private ItemsAdapter itemsAdapter;
    /**
     * This is the one list shown by the adapter and scanned by onClick. It is replaced wholesale
     * when loaded from preferences and appended to when fetched from the server.
     */
    private ArrayList<ItemsModel> itemsModelArrayList;

    private String itemsId;
    /**
     * Together with quantityBuffer, it collects one "id," and one "quantity," entry per selected
     * item in onClick; the trailing comma is cut off before saving.
     */
    private StringBuffer itemsIdBuffer;
    private String itemsQuantity;
    private StringBuffer quantityBuffer;

    ActionMode mActionMode;
    private Menu context_menu;

    private ArrayList<ItemsModel> multiselect_list;

    boolean isMultiSelect = false;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_item_list_layout, container, false);
        unbinder = ButterKnife.bind(this, view);


        itemsModelArrayList = new ArrayList<>();
        itemsIdBuffer = new StringBuffer();
        quantityBuffer = new StringBuffer();

        // With no connection nothing is loaded, even when a saved list exists. The list then stays
        // empty and the save button only reports that no items are selected.
        if (CheckInternetConection.isInternetConnection(getActivity())) {

            // A null saved value means no list has been saved yet, so the items are fetched;
            // otherwise the saved JSON is used without contacting the server.
            if (App.getPref().getString(getString(R.string.JSON_ARRAYLIST)) == null) {

                laundryService();
            }else {
                Gson gson = new Gson();
                String json = App.getPref().getString(getString(R.string.JSON_ARRAYLIST));
                Log.d(TAG, "onCreateView: json "+json);
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // ItemsModel objects rather than plain maps.
                Type type = new TypeToken<ArrayList<ItemsModel>>(){}.getType();
                itemsModelArrayList = gson.fromJson(json,type);


                itemsAdapter = new ItemsAdapter(itemsModelArrayList,getActivity());
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                itemsRecyclerView.setLayoutManager(mLayoutManager);
                itemsRecyclerView.setAdapter(itemsAdapter);

                itemsAdapter.notifyDataSetChanged();
            }
        } else {
            showToast("No Internet Connection");
        }

        // onClick appends a copy of each selected item here.
        multiselect_list = new ArrayList<>();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setToolbarTitle("Select Items");
    }

    /**
     * Fetches the item catalogue asynchronously behind a progress dialog the user cannot cancel,
     * and on success fills itemsModelArrayList and attaches the adapter. Every outcome except a
     * destroyed view dismisses the dialog, and errors are reported by toast.
     */
    private void laundryService() {

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        Retrofit retrofit = ApiList.retrofit;
        ApiList apiList = retrofit.create(ApiList.class);
        Call<JsonElement> jsonElementCall = apiList.laundryServiceList();
        jsonElementCall.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // The response can arrive after the view is destroyed; returning here keeps the
                // callback from touching unbound views.
                if (getView() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        String statusCode = jsonObject.getString("status_code");
                        String message = jsonObject.getString("message");
                        // Only "1" loads items; any other status code just shows the server's
                        // message.
                        if (statusCode.equals("1")) {
                            progressDialog.dismiss();
                            JSONObject laundryObject = jsonObject.getJSONObject("laundry");
                            // Items are read from the array under key "1" of the laundry object,
                            // and each entry needs id, name and price. A missing key throws
                            // JSONException, which is handled below with a generic toast.
                            JSONArray jsonArray = laundryObject.getJSONArray("1");
                            Log.d(TAG, "onResponse: jsonArray size " + jsonArray.length());
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject namesObject = jsonArray.getJSONObject(i);
                                int itemId = namesObject.getInt("id");
                                String name = namesObject.getString("name");
                                String price = namesObject.getString("price");
                                // Every fetched item starts with quantity 0, so onClick counts it
                                // as unselected until its quantity is raised.
                                ItemsModel itemsModel = new ItemsModel(itemId, name, price, 0);
                                itemsModelArrayList.add(itemsModel);

                            }
                            itemsAdapter = new ItemsAdapter(itemsModelArrayList, getActivity());
                            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                            itemsRecyclerView.setLayoutManager(mLayoutManager);
                            itemsRecyclerView.setAdapter(itemsAdapter);

                            itemsAdapter.notifyDataSetChanged();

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

                    // The dialog is dismissed and the toast shown before the error body is read,
                    // so the user is told even if that read throws IOException.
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

    private void showToast(String s) {

        Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Unbinding releases ButterKnife's view references; a request that finishes later returns
     * early on the null getView() check.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Builds the selection from items whose quantity is above 0, in list order. For example, id 3
     * with quantity 2 and id 7 with quantity 1 give "3,7," and "2,1,", which are saved as "3,7"
     * and "2,1". With nothing selected it only shows a toast and stays on this screen.
     */
    @OnClick(R.id.btnSave)
    public void onClick() {

        Log.d(TAG, "onClick: itemsModelArrayListSize "+itemsModelArrayList.size());
        for (int i = 0; i < itemsModelArrayList.size(); i++) {
            ItemsModel itemsModel = itemsModelArrayList.get(i);
            Log.d(TAG, "onClick: Quantity "+itemsModel.getmQuantity());
            if (itemsModel.getmQuantity() > 0) {
                multiselect_list.add( new ItemsModel(itemsModel.getmItemId(),itemsModel.getmItemName(),itemsModel.getmPrice(),itemsModel.getmQuantity()));
                Log.d(TAG, "onClick: list name " + itemsModel.getmItemName());
                Log.d(TAG, "onClick: list itemId "+itemsModel.getmItemId());
                Log.d(TAG, "onClick: list quantity "+itemsModel.getmQuantity());
                Log.d(TAG, "onClick: list "+itemsModel.getmPrice());
                itemsIdBuffer.append(itemsModel.getmItemId() + ",");
                quantityBuffer.append(itemsModel.getmQuantity() + ",");
            }
        }
               String itemsList =itemsIdBuffer.toString();
                if (itemsList.length()==0){
                    showToast("Please select items");
                }else {
                    itemsId = removeLastChar(itemsList);
                    Log.d(TAG, "onClick: itemsId " + itemsId);
                    String quantityList = quantityBuffer.toString();
                    itemsQuantity = removeLastChar(quantityList);
                    Log.d(TAG, "onClick: itemsQuantity " + itemsQuantity);

                    Gson gson = new Gson();
                    // The whole list is saved, unselected items included, and this is what
                    // onCreateView restores next time instead of fetching.
                    String jsonArrayList = gson.toJson(itemsModelArrayList);
                    App.getPref().put(getString(R.string.JSON_ARRAYLIST),jsonArrayList);
                    App.getPref().put(getString(R.string.ITEMS_ID),itemsId);
                    App.getPref().put(getString(R.string.ITEMS_QUANTITY),itemsQuantity);
                    changeFragment(new ScheduleFragment(),"ScheduleFragment");
                }



    }

    /**
     * Callers pass only non-empty strings, because substring would throw on an empty one.
     */
    private String removeLastChar(String str) {
        return str.substring(0, str.length() - 1);
    }

    /**
     * A non-null name adds the transaction to the back stack under that name, so Back returns
     * here; null replaces with no way back. Both branches swap out whatever is in drawer_content.
     */
    public void changeFragment(Fragment targetFragment, String name) {
        if (name != null) {
            getActivity()
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.drawer_content, targetFragment)
                    .addToBackStack(name)
                    .commit();
        } else {
            getActivity()
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.drawer_content, targetFragment)
                    .commit();
        }
    }


}
