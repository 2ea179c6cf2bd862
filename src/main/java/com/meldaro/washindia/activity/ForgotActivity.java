/*
 * Lets the user set a new password for the mobile number passed in through the launching Intent,
 * the last step of the forgot-password flow started in LoginActivity. onCreate reads the number
 * into mMobileNumber. Tapping confirm validates both password fields, and forgotPassword then
 * sends the number and password through ApiList.changePassword. A server status of "1" opens
 * LoginActivity, and every outcome ends by closing the progress dialog and showing a toast.
 */
package com.meldaro.washindia.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonElement;
import com.meldaro.washindia.R;
import com.meldaro.washindia.api.ApiList;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ForgotActivity extends AppCompatActivity {

    private static final String TAG = ForgotActivity.class.getSimpleName();

    @BindView(R.id.etNewPassword)
    MaterialEditText etNewPassword;
    @BindView(R.id.etConfirmPassword)
    MaterialEditText etConfirmPassword;
    @BindView(R.id.btnConfirm)
    Button btnConfirm;

    /**
     * Read once in onCreate and used by forgotPassword; it stays null if the extra was absent.
     */
    private String mMobileNumber;
    /**
     * Both password fields are refreshed from the inputs on every confirm tap, so they always hold
     * the latest text.
     */
    private String mNewPassword;
    private String mConfirmPassword;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password_layout);
        ButterKnife.bind(this);

        // Any exception while reading the extra is only printed, so the screen still opens with
        // mMobileNumber left null.
        try {
            Intent intent = getIntent();
            // The extra key is the mobile_number string resource, the same key
            // LoginActivity.otpVerification uses when it starts this screen.
            mMobileNumber = intent.getStringExtra(getString(R.string.mobile_number));
            Log.d(TAG, "onCreate: " + mMobileNumber);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Checks run in order and stop at the first failure, so only one toast shows per tap. For
     * example, "abc12" (length 5) stops at the minimum-length check, and "abcdef" with "abcdeg"
     * passes all length checks and fails on the mismatch.
     */
    @OnClick(R.id.btnConfirm)
    public void onClick() {
        mNewPassword = etNewPassword.getText().toString();
        mConfirmPassword = etConfirmPassword.getText().toString();

        if (mNewPassword.length() == 0){
            showToast("Please enter new Password");
        }else if (mNewPassword.length() < 6){
            showToast("Please enter minimum 6 character password");
        }else if (mConfirmPassword.length() == 0){
            showToast("Please enter confirm Password");
        }else if (mConfirmPassword.length() < 6){
            showToast("Please enter minimum 6 character password");
        }else if (!mNewPassword.equals(mConfirmPassword)){
            showToast("Password mismatch");
        }else {
            // At this point both strings are equal, so passing the confirm value is the same as
            // passing the new one.
            forgotPassword(mConfirmPassword);
        }
    }

    /**
     * Shows a non-cancellable progress dialog and sends the request asynchronously. Each path in
     * the callback dismisses the dialog, so the screen is not left blocked.
     */
    private void forgotPassword(String mPassword) {
        final ProgressDialog progressDialog = new ProgressDialog(ForgotActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Uses the shared Retrofit instance held as a static field on ApiList; create builds a
        // proxy that turns the interface method into an HTTP call.
        Retrofit retrofit = ApiList.retrofit;
        ApiList apiList = retrofit.create(ApiList.class);
        Call<JsonElement> call = apiList.changePassword(mMobileNumber, mPassword);
        Log.d(TAG, "forgotPassword: " + call.request().toString());
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                Log.d(TAG, "onResponse: " + String.valueOf(response.body()));
                // isSuccessful is true for HTTP 2xx codes; the body is then parsed as a JSON
                // object that must contain status_code and message, or a JSONException is raised.
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        String statusCode = jsonObject.getString("status_code");
                        String message = jsonObject.getString("message");

                        // Only "1" counts as success. "0" and any other code both just show the
                        // server's message.
                        if (statusCode.equals("1")) {
                            // LoginActivity is started before the dialog is dismissed and the
                            // toast shown, so the message appears over the login screen.
                            startActivity(new Intent(ForgotActivity.this, LoginActivity.class));
                            progressDialog.dismiss();
                            showToast(message);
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
                } else {
                    // For non-2xx replies the error body is read only for logging; the user sees
                    // the same generic message either way.
                    if (response.errorBody() != null){
                        try {
                            progressDialog.dismiss();
                            showToast("Server is not responding");
                            Log.d(TAG, "onResponse: " + response.errorBody().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }else {
                        progressDialog.dismiss();
                        showToast("Server is not responding");
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // Reached on network or conversion failures where no HTTP response was handled.
                progressDialog.dismiss();
                showToast("Server is not responding");
            }
        });
    }

    private void showToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }
}
