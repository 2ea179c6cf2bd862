/*
 * Shows a profile form filled from the fragment's arguments and, on save, sends the edited values
 * to the server through Retrofit. onClick copies the four fields into the m-prefixed members and
 * checks connectivity, then the name, then the email. Only after those checks does it call
 * changeProfile, which reads those members rather than the live views. The asynchronous callbacks
 * first check getView, so an answer that arrives after the view was destroyed is dropped. A
 * status_code of "1" pops this screen off the back stack, and every other outcome shows a toast
 * and leaves the form open.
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
import android.widget.Button;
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
import com.meldaro.washindia.util.ValidationMethod;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class EditProfileFragment extends Fragment {

    private static final String TAG = EditProfileFragment.class.getSimpleName();

    /**
     * Set in onCreateView and released in onDestroyView; the bound views below are usable only
     * between those two calls.
     */
    Unbinder unbinder;
    @BindView(R.id.etName)
    MaterialEditText etName;
    @BindView(R.id.etEmail)
    MaterialEditText etEmail;
    @BindView(R.id.etDOB)
    MaterialEditText etDOB;
    @BindView(R.id.etGender)
    MaterialEditText etGender;
    @BindView(R.id.btnSave)
    Button btnSave;

    /**
     * A snapshot of the form taken when Save is pressed. changeProfile sends these values, so
     * edits made while the call runs are not sent.
     */
    private String mName;
    private String mEmail;
    private String mDOB;
    private String mGender;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_profile_layout, container, false);
        unbinder = ButterKnife.bind(this, view);

        // The keys are string resources, so they must match the keys the caller used. With no
        // arguments the fields are left as inflated.
        Bundle args = getArguments();
        if (args != null) {
            etName.setText(args.getString(getString(R.string.NAME)));
            etEmail.setText(args.getString(getString(R.string.EMAIL)));
            etDOB.setText(args.getString(getString(R.string.DOB)));
            etGender.setText(args.getString(getString(R.string.GENDER)));
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setToolbarTitle("Edit Profile");
    }

    @OnClick(R.id.btnSave)
    public void onClick() {
        mName = etName.getText().toString();
        mEmail = etEmail.getText().toString();
        mDOB = etDOB.getText().toString();
        mGender = etGender.getText().toString();

        // Connectivity is tested first, so an offline user sees only the connection toast even
        // with an empty name. The name needs just one character, and date of birth and gender are
        // sent unchecked.
        if (CheckInternetConection.isInternetConnection(getActivity())) {
            if (mName.length() == 0) {
                showToast("Please enter name");
            } else if (!ValidationMethod.emailValidation(mEmail)) {
                showToast("Please enter valid email");
            } else {
                changeProfile();
            }
        } else {
            showToast("No Internet Connection");
        }
    }

    private void changeProfile() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        // The dialog is not cancelable, so it stays until a callback dismisses it. Each branch
        // below that gets past the getView check dismisses it before showing a toast.
        progressDialog.setCancelable(false);
        progressDialog.show();

        Retrofit retrofit = ApiList.retrofit;
        ApiList apiList = retrofit.create(ApiList.class);
        // The arguments go in the order user id, name, gender, date of birth, email. The user id
        // comes from the shared prefs under the USER_ID resource key.
        Call<JsonElement> jsonElementCall = apiList.changeProfile(App.getPref().getString(getString(R.string.USER_ID)), mName, mGender, mDOB, mEmail);
        // request() builds the HTTP request without sending it, so this logs the outgoing call
        // before enqueue.
        Log.d(TAG, "changeProfile: " + jsonElementCall.request().toString());
        jsonElementCall.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(final Call<JsonElement> call, final Response<JsonElement> response) {
                if (getView() == null) {
                    return;
                }
                Log.d(TAG, "onResponse: " + response.body());
                if (response.isSuccessful()) {
                    try {
                        // The Gson tree is turned back into text and parsed with org.json. A reply
                        // that lacks status_code or message, such as {"status_code":"1"}, throws
                        // JSONException and ends in the catch below with the generic failure
                        // toast.
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        String statusCode = jsonObject.getString("status_code");
                        String message = jsonObject.getString("message");
                        // Only "1" leaves the screen; "0" and any other code show the server's
                        // message and keep the form open.
                        if (statusCode.equals("1")) {
                            progressDialog.dismiss();
                            showToast(message);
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
                    progressDialog.dismiss();
                    showToast("Server is not Responding");
                    try {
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
            public void onFailure(final Call<JsonElement> call, final Throwable t) {
                // Network errors and failures to convert the reply arrive here instead of
                // onResponse.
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
        unbinder.unbind();
    }
}
