/*
 * Hosts the navigation drawer and swaps screens into the drawer_content container as drawer items
 * are picked. onCreate binds the views, ties the drawer toggle to the toolbar and, on a fresh
 * start only, selects the schedule item by hand so a first screen appears.
 * onNavigationItemSelected sends each menu id either to showScreen, which checks the item, sets
 * the toolbar title and replaces the fragment, or to a network action. contactUs shows the admin
 * contact details in a dialog; logoutUser calls the server, clears the stored login keys and moves
 * to LoginActivity. setToolbarTitle is public, and fragments in this package call it from their
 * onResume.
 */
package com.meldaro.washindia.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonElement;
import com.meldaro.washindia.R;
import com.meldaro.washindia.api.ApiList;
import com.meldaro.washindia.application.App;
import com.meldaro.washindia.fragments.OrdersFragment;
import com.meldaro.washindia.fragments.ProfileFragment;
import com.meldaro.washindia.fragments.RateCardFragment;
import com.meldaro.washindia.fragments.ScheduleFragment;
import com.meldaro.washindia.fragments.TermAndConditionFragment;
import com.meldaro.washindia.util.CheckInternetConection;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.nav_view)
    NavigationView navigationView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_layout);
        // Binding must follow setContentView, because the BindView fields are looked up in the
        // inflated layout and stay null before this call.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        // The toggle puts the drawer icon on the toolbar and opens or closes the drawer; syncState
        // afterwards makes the icon match the drawer's current open state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        // Runs only on a first launch: after recreation the fragment manager restores the previous
        // screen itself, and replacing it here would discard that screen.
        if (savedInstanceState == null) {
            onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_schedule));
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer closes for every item, contact and logout included, so it is out of the way
        // before a dialog, toast or new screen shows.
        drawerLayout.closeDrawer(GravityCompat.START);
        switch (item.getItemId()) {
            case R.id.nav_schedule:
                showScreen(new ScheduleFragment(), item);
                break;
            case R.id.nav_orders:
                showScreen(new OrdersFragment(), item);
                break;
            case R.id.nav_rate_card:
                showScreen(new RateCardFragment(), item);
                break;
            case R.id.nav_profile:
                showScreen(new ProfileFragment(), item);
                break;
            case R.id.nav_terms:
                showScreen(new TermAndConditionFragment(), item);
                break;
            case R.id.nav_contact:
                if (CheckInternetConection.isInternetConnection(this)) {
                    contactUs();
                } else {
                    showToast("No Internet Connection");
                }
                // Returning false keeps NavigationView from marking the contact entry as selected,
                // so the highlighted item still matches the visible screen.
                return false;
            case R.id.nav_logout:
                if (CheckInternetConection.isInternetConnection(this)) {
                    logoutUser();
                } else {
                    showToast("No Internet Connection");
                }
                return false;
        }
        // Screen items return true so NavigationView shows them as the selected item; an unmatched
        // id also ends here.
        return true;
    }

    private void showScreen(Fragment fragment, MenuItem item) {
        item.setChecked(true);
        setToolbarTitle(item.getTitle().toString());
        // A null name means this switch adds no back-stack entry.
        changeFragment(fragment, null);
    }

    /**
     * Replaces whatever is in drawer_content. With a non-null name the transaction is added to the
     * back stack under that name, so Back or popBackStack restores the previous fragment; with
     * null it is a plain replace that Back cannot undo.
     */
    public void changeFragment(Fragment targetFragment, String name) {
        if (name != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.drawer_content, targetFragment)
                    .addToBackStack(name)
                    .commit();
        } else {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.drawer_content, targetFragment)
                    .commit();
        }
    }

    public void setToolbarTitle(String title) {
        // getSupportActionBar is non-null only after setSupportActionBar has run in onCreate, so
        // calling this earlier throws a NullPointerException.
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only when the drawer is closed does the default
        // handling pop the fragment back stack or finish the activity.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    private void contactUs() {
        // Not cancelable, so the user cannot act until one of the callbacks dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // ApiList.retrofit is a shared static Retrofit instance; create returns an implementation
        // of the ApiList interface backed by it.
        Retrofit retrofit = ApiList.retrofit;
        ApiList apiList = retrofit.create(ApiList.class);
        Call<JsonElement> call = apiList.contactUs();
        Log.d(TAG, "contactUs: URL " + call.request());
        // enqueue sends the request off the main thread, and on Android Retrofit delivers
        // onResponse and onFailure back on the main thread, which lets them touch dialogs and
        // toasts directly.
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                Log.d(TAG, "onResponse: " + String.valueOf(response.body()));
                progressDialog.dismiss();
                // A 2xx reply with a null body also takes the else branch and shows the generic
                // error.
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        // The Gson tree is turned back into text and reparsed with org.json. A
                        // missing status_code or message key throws JSONException, which is only
                        // printed, so no toast or dialog appears.
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        String statusCode = jsonObject.getString("status_code");
                        String message = jsonObject.getString("message");

                        // status_code arrives as a string; "1" means success, and any other value
                        // shows the server's message instead.
                        if (statusCode.equals("1")) {
                            // Contact details come from the nested adminSetting object; a missing
                            // email, mobile or address key throws before the dialog is built.
                            JSONObject setting = jsonObject.getJSONObject("adminSetting");
                            new AlertDialog.Builder(MainActivity.this)
                                    .setTitle("Contact Us")
                                    .setMessage("Email : " + setting.getString("email")
                                            + "\nMobile : " + setting.getString("mobile")
                                            + "\nAddress : " + setting.getString("address"))
                                    .setPositiveButton("OK", null)
                                    .show();
                        } else {
                            showToast(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast("Server is not Responding");
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                progressDialog.dismiss();
                Log.d(TAG, "onFailure: " + t.getMessage());
                showToast("Server is not Responding");
            }
        });
    }

    private void logoutUser() {
        final ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        Retrofit retrofit = ApiList.retrofit;
        ApiList apiList = retrofit.create(ApiList.class);
        // Sends the id stored under USER_ID; when nothing is stored, getString returns null and
        // that null is passed to the call.
        Call<JsonElement> call = apiList.logoutUser(App.getPref().getString(getString(R.string.USER_ID)));
        Log.d(TAG, "logoutUser: URL " + call.request());
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                Log.d(TAG, "onResponse: " + String.valueOf(response.body()));
                progressDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        String statusCode = jsonObject.getString("status_code");
                        String message = jsonObject.getString("message");
                        // The server's message is shown on success and failure alike.
                        showToast(message);

                        if (statusCode.equals("1")) {
                            // Removing both keys drops the stored session. Calling finish after
                            // starting LoginActivity takes this activity out of the task, so Back
                            // cannot return to it.
                            App.getPref().remove(getString(R.string.IS_LOGIN));
                            App.getPref().remove(getString(R.string.USER_ID));
                            startActivity(new Intent(MainActivity.this, LoginActivity.class));
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast("Server is not Responding");
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                progressDialog.dismiss();
                Log.d(TAG, "onFailure: " + t.getMessage());
                showToast("Server is not Responding");
            }
        });
    }

    private void showToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }
}
