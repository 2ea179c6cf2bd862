/*
 * Handles sign-in and the start of password recovery. onCreate skips straight to MainActivity when
 * the stored IS_LOGIN preference is "true", and on Android 6.0 and above it asks for
 * READ_PHONE_STATE so loginUser can read a device id. The sign-in button validates input and calls
 * loginUser, which stores the user id and login flag on success. The forgot link runs a chain:
 * mobileDialog collects a number, forgotPassword asks the server to send an OTP, otpDialog
 * collects it, and otpVerification checks it. On success it hands the number to ForgotActivity.
 * Each network step shows a blocking progress dialog and dismisses it on every callback path.
 */
package com.meldaro.washindia.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v13.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonElement;
import com.meldaro.washindia.R;
import com.meldaro.washindia.api.ApiList;
import com.meldaro.washindia.application.App;
import com.meldaro.washindia.util.CheckInternetConection;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LoginActivity extends AppCompatActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();

    @BindView(R.id.etMobile)
    MaterialEditText etMobile;
    @BindView(R.id.etPassword)
    MaterialEditText etPassword;
    @BindView(R.id.btnSignIn)
    Button btnSignIn;
    @BindView(R.id.tvForgotPassword)
    TextView tvForgotPassword;
    @BindView(R.id.tvSignUp)
    TextView tvSignUp;

    /**
     * Both fields are refreshed on every click handled by onClick, including the sign-up and
     * forgot-password taps.
     */
    private String mMobile;
    private String mPassword;
    /**
     * Set by the mobile dialog's submit button. forgotPassword and otpDialog receive it as a
     * parameter instead of reading this field.
     */
    private String mobileNumber;

    /**
     * Must match the case in onRequestPermissionsResult so the result of this request is
     * recognised.
     */
    private static final int MY_PERMISSIONS_REQUEST = 1;

    private final String DEVICE_TYPE = "Android";
    private final String REGISTRATION_ID = "";
    /**
     * deviceId is filled only when READ_PHONE_STATE is granted. Otherwise it keeps its previous
     * value, which is null until a login with the permission granted has set it.
     */
    private TelephonyManager telephonyManager;
    private String deviceId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_layout);
        ButterKnife.bind(this);

        // The null check comes first because equals would throw on a missing preference. The value
        // "true" is written by loginUser after a successful sign-in.
        if (App.getPref().getString(getString(R.string.IS_LOGIN)) != null) {
            if (App.getPref().getString(getString(R.string.IS_LOGIN)).equals("true")) {
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                // Finishing removes the login screen from the back stack, so Back from
                // MainActivity does not return here.
                finish();
            }
        }
        // Runtime permission requests exist only from Android 6.0 (M). On older versions the
        // permission is granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissions();
        }
    }

    /**
     * Requests the permission only when it is not yet held, so repeat launches after a grant show
     * no prompt.
     */
    public void permissions() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},
                    MY_PERMISSIONS_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST: {
                // An empty grantResults array is treated the same as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Granted", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Oops! You denied Permissions", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    /**
     * One handler serves three views and branches on the clicked view's id.
     */
    @OnClick({R.id.btnSignIn, R.id.tvSignUp, R.id.tvForgotPassword})
    public void onClick(View view) {
        mMobile = etMobile.getText().toString();
        mPassword = etPassword.getText().toString();

        switch (view.getId()) {
            case R.id.btnSignIn:
                // The connectivity check runs before any input check, so with no connection the
                // user sees only "No Internet Connection".
                if (CheckInternetConection.isInternetConnection(LoginActivity.this)){
                    if (mMobile.length() == 0){
                        showToast("Please enter mobile number");
                    }else if (mMobile.length() < 10){
                        showToast("Please enter vaid mobile number");
                    }else if (mPassword.length() == 0){
                        showToast("Please enter Password");
                    }else {
                        loginUser();
                    }
                }else {
                    showToast("No Internet Connection");
                }
                break;

            case R.id.tvSignUp:
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                break;

            case R.id.tvForgotPassword:
                mobileDialog();
                break;
        }
    }

    private void showToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the device id at send time rather than in onCreate, so a permission granted after
     * launch is still used.
     */
    private void loginUser() {
        final ProgressDialog progressDialog = new ProgressDialog(LoginActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();


        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            deviceId = telephonyManager.getDeviceId();
        }
        Log.d(TAG, "onCreate: DeviceId " + deviceId);

        Retrofit retrofit = ApiList.retrofit;
        ApiList apiList = retrofit.create(ApiList.class);
        // Sends the mobile number, password, device id (possibly null), the fixed device type and
        // REGISTRATION_ID as the request arguments.
        Call<JsonElement> call = apiList.loginUser(mMobile, mPassword, deviceId, DEVICE_TYPE, REGISTRATION_ID);
        Log.d(TAG, "loginUser: URL " + call.request());
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                Log.d(TAG, "onResponse: " + String.valueOf(response.body()));
                Log.d(TAG, "onResponse: code " + response.code());
                // The error body is checked before isSuccessful. A non-null error body always
                // leads to the generic message, with its text logged.
                if (response.errorBody() != null) {
                    progressDialog.dismiss();
                    showToast("Server is not Responding");
                    try {
                        Log.d(TAG, "onResponse: errorBody " + response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (response.isSuccessful()) {

                    Log.d(TAG, "onResponse: " + response.body().toString());
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        String statusCode = jsonObject.getString("status_code");
                        String message = jsonObject.getString("message");

                        // On "1", the success toast is shown before user_id is read. If
                        // login.userData.user_id is missing, the JSONException handler then also
                        // shows the generic message.
                        if (statusCode.equalsIgnoreCase("1")) {
                            progressDialog.dismiss();
                            showToast(message);
                            String userId = jsonObject.getJSONObject("login").getJSONObject("userData").getString("user_id");
                            App.getPref().put(getString(R.string.USER_ID), userId);
                            // Storing IS_LOGIN as "true" makes onCreate skip this screen on later
                            // launches.
                            App.getPref().put(getString(R.string.IS_LOGIN), "true");

                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();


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
                } else {
                    progressDialog.dismiss();
                    showToast("Server is not Responding");
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                progressDialog.dismiss();
                Log.d(TAG, "onFailure: response " + t.getMessage());
                showToast("Server is Not Responding");
            }
        });
    }

    /**
     * Builds a title-less dialog from mobile_dialog_layout. Its Cancel and Submit buttons are
     * looked up inside the dialog's own view tree.
     */
    private void mobileDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.mobile_dialog_layout);
        dialog.setCancelable(true);

        final MaterialEditText etMobileNumber = dialog.findViewById(R.id.etMobileNumber);
        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        Button btnSubmit = dialog.findViewById(R.id.btnSubmit);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before validation, so an empty entry closes it and shows a
                // toast. The user must reopen it from the forgot link.
                dialog.dismiss();
                mobileNumber = etMobileNumber.getText().toString();

                if (CheckInternetConection.isInternetConnection(LoginActivity.this)) {
                    // Only emptiness is checked here, unlike the 10-character minimum on the
                    // sign-in form.
                    if (mobileNumber.length() == 0){
                        showToast("Please enter mobile number");
                    }else{
                        forgotPassword(mobileNumber);
                    }
                }else {
                    showToast("No Internet Connection");
                }
            }
        });

        dialog.show();
    }

    /**
     * First network step of recovery. A status of "1" leads to the OTP dialog, and the number
     * passed in is kept for the verification call.
     */
    private void forgotPassword(final String mobileNumber) {
        final ProgressDialog progressDialog = new ProgressDialog(LoginActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        Retrofit retrofit = ApiList.retrofit;
        ApiList apiList = retrofit.create(ApiList.class);
        Call<JsonElement> call = apiList.forgotPassword(mobileNumber);
        Log.d(TAG, "forgotPassword: " + call.request().toString());
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // The body carries the OTP, so only the status code is logged
                Log.d(TAG, "onResponse: code " + response.code());
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        String statusCode = jsonObject.getString("status_code");
                        String message = jsonObject.getString("message");

                        // On success no message toast is shown; the OTP dialog opens instead.
                        if (statusCode.equals("1")) {
                            progressDialog.dismiss();
                            otpDialog(mobileNumber);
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
                } else {
                    // Both branches do the same thing; the error body is not read here.
                    if (response.errorBody() != null){
                        progressDialog.dismiss();
                        showToast("Server is not Responding");
                    }else {
                        progressDialog.dismiss();
                        showToast("Server is not Responding");
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                progressDialog.dismiss();
                showToast("Server is not Responding");
                Log.d(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * The parameter shadows the mMobile field, so verification uses the number from the recovery
     * dialog rather than the sign-in field.
     */
    private void otpDialog(final String mMobile) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.otp_dialog_layout);
        dialog.setCancelable(true);

        final MaterialEditText etOTP = dialog.findViewById(R.id.etOTP);
        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        Button btnVerify = dialog.findViewById(R.id.btnVerify);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String mOtp = etOTP.getText().toString();

                // Connectivity is checked before the OTP field, and on failure the dialog stays
                // open so the user can retry.
                if (CheckInternetConection.isInternetConnection(LoginActivity.this)){
                    if (mOtp.length() == 0){
                        showToast("Please enter OTP");
                    }else {
                        // The dialog closes only once a non-empty OTP is entered; an empty entry
                        // leaves it open with a toast.
                        dialog.dismiss();
                        otpVerification(mMobile, mOtp);
                    }
                }else {
                    showToast("No Internet Connection");
                }
            }
        });

        dialog.show();
    }

    /**
     * Final step before the password reset screen. The server checks the number and OTP together.
     */
    private void otpVerification(final String mMobile, String OTP) {
        final ProgressDialog progressDialog = new ProgressDialog(LoginActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        Retrofit retrofit = ApiList.retrofit;
        ApiList apiList = retrofit.create(ApiList.class);
        Call<JsonElement> call = apiList.otpVerifyMobile(mMobile, OTP);
        Log.d(TAG, "signUp: API call " + call.request().toString());
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                Log.d(TAG, "onResponse: " + String.valueOf(response.body()));
                if (response.errorBody() != null) {
                    progressDialog.dismiss();
                    showToast("Server is not Responding");
                    try {
                        Log.d(TAG, "onResponse: errorBody " + response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (response.isSuccessful()) {

                    try {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        String statusCode = jsonObject.getString("status_code");
                        String message = jsonObject.getString("message");

                        // Only "1" moves on. "0" and any other code show the server's message and
                        // stay on the login screen.
                        if (statusCode.equals("1")) {
                            progressDialog.dismiss();
                            showToast(message);
                            Intent intent = new Intent(LoginActivity.this, ForgotActivity.class);
                            // The extra key must match the one ForgotActivity.onCreate reads, or
                            // the reset request there would carry a null number.
                            intent.putExtra(getString(R.string.mobile_number), mMobile);
                            startActivity(intent);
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
                } else {
                    progressDialog.dismiss();
                    showToast("Server is not Responding");
                }
            }

            // Reached when no HTTP response was handled, such as a network failure; the
            // throwable's message is logged.
            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                progressDialog.dismiss();
                Log.d(TAG, "onFailure: response " + t.getMessage());
                showToast("Server is not Responding");
            }
        });
    }
}
