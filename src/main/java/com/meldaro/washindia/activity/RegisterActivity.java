/*
 * Runs the sign-up screen: each click copies the form into the m* fields, and a tap on Sign Up
 * checks connectivity and validates the fields in a fixed order before signUp() posts them through
 * Retrofit. When the server answers with status_code "1", the returned userId is stored in
 * preferences and otpDialog() asks for a code. Verify passes that code to otpVerification(), which
 * sends it with the stored mobile number and, on "1", sets the login flag and starts MainActivity.
 * Both requests share one pattern: a non-cancelable progress dialog opens before the call, and
 * each callback branch closes it before showing a toast.
 */
package com.meldaro.washindia.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v13.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.meldaro.washindia.util.ValidationMethod;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class RegisterActivity extends AppCompatActivity {

    private static final String TAG = RegisterActivity.class.getSimpleName();

    /**
     * Views are injected by ButterKnife.bind in onCreate, so they are null until setContentView
     * and bind have run.
     */
    @BindView(R.id.etName)
    MaterialEditText etName;
    @BindView(R.id.etMobile)
    MaterialEditText etMobile;
    @BindView(R.id.etEmail)
    MaterialEditText etEmail;
    @BindView(R.id.etPassword)
    MaterialEditText etPassword;
    @BindView(R.id.etConfirmPassword)
    MaterialEditText etConfirmPassword;
    @BindView(R.id.btnSignUp)
    Button btnSignUp;
    @BindView(R.id.tvSignIn)
    TextView tvSignIn;
    @BindView(R.id.checkboxTerms)
    CheckBox checkboxTerms;


    /**
     * Overwritten from the form at the start of every onClick, so signUp() and the later OTP
     * request read the values from the most recent click.
     */
    private String mMobileNumber;
    private String mName;
    private String mEmail;
    private String mPassword;
    private String mConfirmPassword;

    /**
     * Stays null unless READ_PHONE_STATE was already granted when onCreate ran, and is passed
     * unchanged to userRegister.
     */
    private String IMEI_Number_Holder;
    private TelephonyManager telephonyManager;

    /**
     * Sent as the device type field of every registration request.
     */
    private final String DEVICE_TYPE = "Android";
    private final String REGISTRATION_ID = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_layout);
        ButterKnife.bind(this);

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The permission is only checked here, never requested, so the id is read only when the
        // grant already exists.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            IMEI_Number_Holder = telephonyManager.getDeviceId();
        }
        Log.d(TAG, "onCreate: DeviceId " + IMEI_Number_Holder);

        getWindow().setBackgroundDrawableResource(R.drawable.app_background);
    }

    /**
     * Both views share this handler, and the fields are read before the switch, so tapping Sign In
     * also refreshes them.
     */
    @OnClick({R.id.btnSignUp, R.id.tvSignIn})
    public void onClick(View view) {

        mMobileNumber = etMobile.getText().toString();
        mName = etName.getText().toString();
        mPassword = etPassword.getText().toString();
        mConfirmPassword = etConfirmPassword.getText().toString();
        mEmail = etEmail.getText().toString();

        switch (view.getId()) {
            case R.id.btnSignUp:
                // Connectivity is checked before any field, so an offline device shows "No
                // Internet Connection" even when the form is empty.
                if (CheckInternetConection.isInternetConnection(RegisterActivity.this)) {
                    // The first failing check shows its toast and ends the chain. For example, a
                    // mobile entry of "98765" passes the empty check but fails the next one
                    // because its length of 5 is below 10; only the length is tested, not the
                    // characters.
                    if (mName.length() == 0) {
                        showToast("Please enter name");
                    } else if (mMobileNumber == null || mMobileNumber.length() == 0) {
                        showToast("Please enter mobile number");
                    } else if (mMobileNumber.length() < 10) {
                        showToast("Please enter valid mobile number");
                    } else if (mEmail.length() == 0) {
                        showToast("Please enter Email");
                    } else if (!ValidationMethod.emailValidation(mEmail)) {
                        showToast("Please enter valid email");
                    } else if (mPassword.length() == 0) {
                        showToast("Please enter Password");
                    } else if (mPassword.length() < 6) {
                        showToast("Please enter minimum 6 character password");
                    } else if (mConfirmPassword.length() == 0) {
                        showToast("Please enter confirm Password");
                    } else if (mConfirmPassword.length() < 6) {
                        showToast("Please enter minimum 6 character password");
                    } else if (!mPassword.equals(mConfirmPassword)) {
                        showToast("Password mismatch");
                    } else if (!checkboxTerms.isChecked()) {
                        showToast("Please Accept Terms and Conditions");
                    } else {
                        signUp();
                    }
                } else {
                    showToast("No Internet Connection");
                }
                break;
            case R.id.tvSignIn:
                // LoginActivity is started without finishing this activity, so Back returns to the
                // form.
                startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                break;
        }
    }

    private void signUp() {

        // Because the dialog cannot be cancelled, it stays up until a callback branch dismisses
        // it, which blocks the form while the request is in flight.
        final ProgressDialog progressDialog = new ProgressDialog(RegisterActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The shared Retrofit instance from ApiList builds the ApiList proxy that turns each
        // method into an HTTP call.
        Retrofit retrofit = ApiList.retrofit;
        ApiList apiList = retrofit.create(ApiList.class);
        // The arguments follow the parameter order of userRegister, and the IMEI value may be
        // null.
        Call<JsonElement> jsonElementCall = apiList.userRegister(IMEI_Number_Holder, DEVICE_TYPE, REGISTRATION_ID, mName, mEmail, mMobileNumber, mPassword);
        // request() builds the request without sending it, so this only logs the URL.
        Log.d(TAG, "signUp: URL " + jsonElementCall.request().toString());

        Log.d(TAG, "signUp: IMEI_Number_Holder " + IMEI_Number_Holder);
        Log.d(TAG, "signUp: DEVICE_TYPE " + DEVICE_TYPE);
        Log.d(TAG, "signUp: REGISTRATION_ID " + REGISTRATION_ID);
        Log.d(TAG, "signUp: mName " + mName);
        Log.d(TAG, "signUp: mEmail " + mEmail);
        Log.d(TAG, "signUp: mMobileNumber " + mMobileNumber);

        // enqueue sends the request asynchronously, and Retrofit on Android delivers both
        // callbacks on the main thread, where the toasts and dialog changes run.
        jsonElementCall.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // The body carries the OTP, so only the status code is logged
                Log.d(TAG, "onResponse: code " + response.code());
                // A non-null error body means a non-2xx reply, and it is checked first. string()
                // consumes that body, so it can be read only once.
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
                        // The Gson element is turned back into JSON text and parsed with org.json.
                        // A missing status_code or message throws JSONException, which the catch
                        // below handles.
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        String statusCode = jsonObject.getString("status_code");
                        String message = jsonObject.getString("message");

                        // Status is compared as a string. If userId is missing on a "1" reply,
                        // getString throws, the catch shows the generic toast and the OTP dialog
                        // never opens.
                        if (statusCode.equals("1")) {
                            progressDialog.dismiss();
                            String mUserId = jsonObject.getString("userId");

                            // The user id is saved under the key named by the USER_ID string
                            // resource before the OTP has been verified.
                            App.getPref().put(RegisterActivity.this.getString(R.string.USER_ID), mUserId);

                            otpDialog();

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
                showToast("Server is not Responding");
            }
        });
    }


    /**
     * Sends the given OTP together with mMobileNumber, which holds the value from the last
     * onClick, not necessarily what the form shows now.
     */
    private void otpVerification(String OTP) {

        final ProgressDialog progressDialog = new ProgressDialog(RegisterActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        Retrofit retrofit = ApiList.retrofit;
        ApiList apiList = retrofit.create(ApiList.class);
        Call<JsonElement> jsonElementCall = apiList.otpVerifyMobile(mMobileNumber, OTP);
        Log.d(TAG, "signUp: API call " + jsonElementCall.request().toString());

        jsonElementCall.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                Log.d(TAG, "onResponse: " + response.body());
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

                        // On success the IS_LOGIN preference is set to the text "true" and
                        // MainActivity is started on top of this activity, which is not finished.
                        if (statusCode.equals("1")) {
                            progressDialog.dismiss();
                            showToast(message);

                            App.getPref().put(RegisterActivity.this.getString(R.string.IS_LOGIN),"true");
                            Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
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

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                progressDialog.dismiss();
                Log.d(TAG, "onFailure: response " + t.getMessage());
                showToast("Server is not Responding");
            }
        });
    }

    private void showToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }


    /**
     * Builds a cancelable OTP dialog from otp_dialog_layout. Verify closes it only after the
     * connectivity and non-empty checks pass, and before the request starts, so the verification
     * result appears only as a toast.
     */
    private void otpDialog() {
        final Dialog dialog = new Dialog(RegisterActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.otp_dialog_layout);
        // Cancelable means Back or an outside touch closes the dialog, just as Cancel does.
        dialog.setCancelable(true);

        // The views are looked up on the dialog after setContentView, because they belong to its
        // layout, not to the activity's.
        final MaterialEditText etOTP = dialog.findViewById(R.id.etOTP);

        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        Button btnVerify = dialog.findViewById(R.id.btnVerify);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mOtp = etOTP.getText().toString();
                // As on the form, connectivity is checked before the empty-OTP check.
                if (CheckInternetConection.isInternetConnection(RegisterActivity.this)) {
                    if (mOtp.length() == 0) {
                        showToast("Please enter OTP");
                    } else {
                        dialog.dismiss();
                        otpVerification(mOtp);
                    }
                } else {
                    showToast("No Internet Connection");
                }
            }
        });

        dialog.show();
    }

}
