/*
 * Shows the signed-in user's profile and hands the displayed values to an edit screen.
 * onCreateView binds the views and, when online, requests the profile for the stored user id. The
 * asynchronous callback then fills the name, mobile, email, birth date and gender fields from
 * userData. onResume sets the host activity's toolbar title. Tapping the edit icon copies the
 * current texts of the text views into arguments for EditProfileFragment, so the edit screen
 * receives whatever is displayed at that moment.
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
import android.widget.ImageView;
import android.widget.TextView;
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

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ProfileFragment extends Fragment {
    Unbinder unbinder;
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvMobile)
    TextView tvMobile;
    @BindView(R.id.tvEmail)
    TextView tvEmail;
    @BindView(R.id.tvDOB)
    TextView tvDOB;
    @BindView(R.id.tvGender)
    TextView tvGender;
    @BindView(R.id.imgEditProfile)
    ImageView imgEditProfile;
    private String TAG = ProfileFragment.class.getSimpleName();
    /**
     * Snapshots of the displayed texts, taken on each edit tap. The response never writes them
     * directly.
     */
    private String mName;
    private String mEmail;
    private String mDOB;
    private String mGender;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_layout, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Offline, the text views keep their layout text and only a toast is shown.
        if (CheckInternetConection.isInternetConnection(getActivity())) {
            getProfile();
        } else {
            showToast("No Internet Connection");
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setToolbarTitle("Profile");
    }

    /**
     * Requests the profile for the user id read through App.getPref() under the USER_ID string
     * resource. A non-cancelable progress dialog stays up until a callback branch dismisses it.
     */
    private void getProfile() {

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        Retrofit retrofit = ApiList.retrofit;
        ApiList apiList = retrofit.create(ApiList.class);
        Call<JsonElement> jsonElementCall = apiList.userProfile(App.getPref().getString(getString(R.string.USER_ID)));
        Log.d(TAG, "getProfile: " + jsonElementCall.request().toString());
        jsonElementCall.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(final Call<JsonElement> call, final Response<JsonElement> response) {
                // The bound text views are released once the view is destroyed, so a late response
                // is ignored.
                if (getView() == null) {
                    return;
                }
                Log.d(TAG, "onResponse: ProfileFragment " + response.body());
                if (response.isSuccessful()) {
                    try {
                        // The Gson body is reparsed as text with org.json. A missing key or a
                        // non-object body lands in the JSONException handler.
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        String statusCode = jsonObject.getString("status_code");
                        String message = jsonObject.getString("message");
                        // For the digit "1", case is irrelevant, so this matches exactly "1".
                        if (statusCode.equalsIgnoreCase("1")) {
                            progressDialog.dismiss();
                            // All five keys are read before any text view is set. If one is
                            // missing, nothing is updated and the fields keep their previous text.
                            JSONObject jsonObjectUserdata = jsonObject.getJSONObject("userData");
                            String name = jsonObjectUserdata.getString("fullname");
                            String email = jsonObjectUserdata.getString("email");
                            String dob = jsonObjectUserdata.getString("birth_date");
                            String gender = jsonObjectUserdata.getString("gender");
                            String mobile = jsonObjectUserdata.getString("mobile");

                            tvName.setText(name);
                            tvMobile.setText(mobile);
                            tvEmail.setText(email);
                            tvGender.setText(gender);
                            tvDOB.setText(dob);

                        } else if (statusCode.equalsIgnoreCase("0")) {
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
                    // Error status with a body. The dialog and toast come before the body is read,
                    // so a read failure loses only the log line.
                    progressDialog.dismiss();
                    showToast("Server is not Responding");
                    try {
                        Log.d(TAG, "onResponse: " + response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    // Error status with no error body.
                    progressDialog.dismiss();
                    showToast("Server is not Responding");
                }


            }

            @Override
            public void onFailure(final Call<JsonElement> call, final Throwable t) {
                // Network or conversion failure, with the same detached-view guard as onResponse.
                if (getView() == null) {
                    return;
                }
                progressDialog.dismiss();
                showToast("Server is not Responding");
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
        // Unbinding releases the text views, which is why both callbacks check getView() before
        // using them.
        unbinder.unbind();
    }

    @OnClick(R.id.imgEditProfile)
    public void onClick() {
        mName = tvName.getText().toString();
        mEmail = tvEmail.getText().toString();
        mDOB = tvDOB.getText().toString();
        mGender = tvGender.getText().toString();
        changeFragment(new EditProfileFragment(), "EditProfileFragment", mName, mEmail, mDOB, mGender);
    }


    /**
     * The parameters shadow the fields of the same names, and the passed values are the ones
     * stored. With a non-null tag, the four values go under the NAME, EMAIL, DOB and GENDER
     * string-resource keys and the replace is back-stacked. With a null tag, the target gets no
     * arguments and Back cannot return here.
     */
    public void changeFragment(Fragment targetFragment, String tag, String mName, String mEmail, String mDob, String mGender) {
        if (tag != null) {
            Bundle args = new Bundle();
            args.putString(getString(R.string.NAME), mName);
            args.putString(getString(R.string.EMAIL), mEmail);
            args.putString(getString(R.string.DOB), mDob);
            args.putString(getString(R.string.GENDER), mGender);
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
