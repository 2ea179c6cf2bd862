/*
 * Drives the login, registration and forgot-password screens end to end under Robolectric, against
 * the API replacement set up in AppTestSupport. Each test types into views, clicks, and then
 * waits, because Retrofit answers arrive on another thread. started polls for the next launched
 * activity, dialogWith polls for a newly shown dialog holding a given view, and the inherited
 * waits cover toasts. State lives in the App prefs and on the server, so a test seeds both first
 * and gets its own number from newMobile. answerNextWithoutFields makes the next reply carry only
 * status_code "1", which exercises the app's handling of incomplete replies.
 */
package com.meldaro.washindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.meldaro.washindia.activity.ForgotActivity;
import com.meldaro.washindia.activity.LoginActivity;
import com.meldaro.washindia.activity.MainActivity;
import com.meldaro.washindia.activity.RegisterActivity;
import com.meldaro.washindia.application.App;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestSupport {

    /**
     * setup() runs the activity through create, start and resume. idle then drains the main
     * looper, so work posted during start-up, such as a redirect, has run before the caller looks.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static LoginActivity login() {
        return start(LoginActivity.class, null);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void signIn(LoginActivity activity, String mobile, String password) {
        type(activity, R.id.etMobile, mobile);
        type(activity, R.id.etPassword, password);
        click(activity.findViewById(R.id.btnSignIn));
    }

    /** Waits for the next activity the given one starts, and returns the intent. */
    private static Intent started(final Activity activity, final Class<?> type) throws Exception {
        // A one-element array lets the anonymous Callable hand back what it found.
        // getNextStartedActivity removes the intent it returns, so the first non-null one must be
        // kept.
        final Intent[] intent = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                intent[0] = shadowOf(activity).getNextStartedActivity();
                return intent[0] != null;
            }
        });
        // Fails at once if the next started activity is of another class, rather than waiting for
        // a later one.
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        return intent[0];
    }

    /** Waits for a dialog other than the given one that holds the view, then returns it. */
    private static Dialog dialogWith(final Dialog previous, final int viewId) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Excluding previous makes the wait skip the dialog already on screen, such as the
                // mobile dialog from askForOtp. The wait then ends only when a new dialog holding
                // viewId is showing; a null previous accepts any dialog.
                return dialog != null && dialog != previous && dialog.isShowing() && dialog.findViewById(viewId) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** The user says no to the phone-state permission. */
    private static void denyPhoneState() {
        // setUpApp grants this permission before each test, so both the app-level grant and the
        // TelephonyManager's own check are turned off here.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setReadPhoneStatePermission(false);
    }

    /** Waits for the OTP dialog, checks that it is empty, and types the OTP that the SMS brought. */
    private static Dialog typeOtp(Dialog previous, String mobile) throws Exception {
        Dialog otp = dialogWith(previous, R.id.etOTP);
        EditText field = otp.findViewById(R.id.etOTP);
        // The OTP field must come up empty. The code is then copied from server.smsTo for that
        // mobile.
        assertEquals("", field.getText().toString());
        field.setText(server.smsTo(mobile));
        return otp;
    }

    @Test
    public void startOpensMainForASavedLoginElseAsksForPhoneState() throws Exception {
        App.getPref().put("IS_LOGIN", "true");
        LoginActivity saved = login();
        started(saved, MainActivity.class);
        assertTrue(saved.isFinishing());

        App.getPref().remove("IS_LOGIN");
        denyPhoneState();
        LoginActivity fresh = login();
        assertFalse(fresh.isFinishing());
        assertTrue(Arrays.asList(shadowOf(fresh).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_PHONE_STATE));
    }

    @Test
    public void signInSavesTheLoginAndOpensMain() throws Exception {
        String mobile = newMobile();
        String userId = createUser(mobile, "secret1");
        LoginActivity activity = login();

        // Nine digits ("98" plus seven) are refused before any call is made, which is why the
        // toast can be checked without waiting.
        signIn(activity, mobile.substring(0, 9), "secret1");
        assertToast("Please enter vaid mobile number");
        signIn(activity, mobile, "wrong1");
        waitForToast("Invalid mobile number or password");
        assertNull(App.getPref().getString("IS_LOGIN"));
        // The next reply claims success but carries no other field. The app must treat it as a
        // failure and, as the following assert checks, must not save the login.
        answerNextWithoutFields("POST /mobile/loginUser");
        signIn(activity, mobile, "secret1");
        waitForFailure("Server is not Responding");
        assertNull(App.getPref().getString("IS_LOGIN"));

        // Sign-in is then expected to succeed even with the phone-state permission denied.
        denyPhoneState();
        signIn(activity, mobile, "secret1");
        started(activity, MainActivity.class);
        assertToast("Login successful");
        assertEquals(userId, App.getPref().getString("USER_ID"));
        assertEquals("true", App.getPref().getString("IS_LOGIN"));
    }

    @Test
    public void signInChecksFieldsAndConnection() {
        LoginActivity activity = login();
        signIn(activity, "", "secret1");
        assertToast("Please enter mobile number");
        signIn(activity, "9812345678", "");
        assertToast("Please enter Password");

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app's connectivity check report offline, so fields that
        // are otherwise valid now give the connection toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        signIn(activity, "9812345678", "secret1");
        assertToast("No Internet Connection");
    }

    @Test
    public void signUpVerifiesTheOtpFromTheSmsAndOpensMain() throws Exception {
        LoginActivity login = login();
        click(login.findViewById(R.id.tvSignUp));
        // Robolectric records the start request but does not launch it, so the test builds
        // RegisterActivity itself from the captured intent.
        RegisterActivity activity = start(RegisterActivity.class, started(login, RegisterActivity.class));
        String mobile = newMobile();
        type(activity, R.id.etName, "Ravi Kumar");
        type(activity, R.id.etMobile, mobile);
        type(activity, R.id.etEmail, "ravi@example.com");
        type(activity, R.id.etPassword, "secret1");
        type(activity, R.id.etConfirmPassword, "secret1");
        ((CheckBox) activity.findViewById(R.id.checkboxTerms)).setChecked(true);
        click(activity.findViewById(R.id.btnSignUp));

        click(typeOtp(null, mobile).findViewById(R.id.btnVerify));
        started(activity, MainActivity.class);
        assertToast("Mobile number verified");
        assertEquals("true", App.getPref().getString("IS_LOGIN"));
        // A direct call checks on the server side that the new mobile and password now log in.
        assertEquals("Login successful", post("/mobile/loginUser", "mobile", mobile, "password", "secret1",
                "device_id", "1", "device_type", "Android", "registration_id", "").get("message").getAsString());
    }

    @Test
    public void signUpChecksFields() {
        denyPhoneState();
        RegisterActivity activity = start(RegisterActivity.class, null);
        type(activity, R.id.etName, "Ravi Kumar");
        type(activity, R.id.etMobile, "9812345678");
        // This address has no dot in its domain, which the email check refuses. The later steps
        // show the checks running in the order email, password match, terms.
        type(activity, R.id.etEmail, "ravi@example");
        click(activity.findViewById(R.id.btnSignUp));
        assertToast("Please enter valid email");
        type(activity, R.id.etEmail, "ravi@example.com");
        type(activity, R.id.etPassword, "secret1");
        type(activity, R.id.etConfirmPassword, "secret2");
        click(activity.findViewById(R.id.btnSignUp));
        assertToast("Password mismatch");
        type(activity, R.id.etConfirmPassword, "secret1");
        click(activity.findViewById(R.id.btnSignUp));
        assertToast("Please Accept Terms and Conditions");
    }

    @Test
    public void forgotPasswordSetsANewPasswordThatSignsIn() throws Exception {
        String mobile = newMobile();
        createUser(mobile, "secret1");
        LoginActivity login = login();
        // The test runs three rounds. First the OTP request gets an incomplete reply, then the OTP
        // check gets one, and only the third round uses the server's own answers throughout.
        answerNextWithoutFields("POST /mobile/forgotPassword");
        askForOtp(login, mobile);
        waitForFailure("Server is not Responding");
        answerNextWithoutFields("POST /mobile/otpVerifyMobile");
        // Passing the mobile dialog as previous makes typeOtp wait for the OTP dialog that follows
        // it.
        click(typeOtp(askForOtp(login, mobile), mobile).findViewById(R.id.btnVerify));
        waitForFailure("Server is not Responding");

        click(typeOtp(askForOtp(login, mobile), mobile).findViewById(R.id.btnVerify));
        Intent intent = started(login, ForgotActivity.class);
        // The mobile number reaches ForgotActivity as the "mobile_number" extra, and the test
        // starts that activity from this same intent.
        assertEquals(mobile, intent.getStringExtra("mobile_number"));
        ForgotActivity forgot = start(ForgotActivity.class, intent);
        type(forgot, R.id.etNewPassword, "newpass1");
        type(forgot, R.id.etConfirmPassword, "newpass1");
        answerNextWithoutFields("POST /mobile/changePassword");
        click(forgot.findViewById(R.id.btnConfirm));
        waitForFailure("Server is not responding");
        // The second press gets the server's real answer, which sets the password and sends the
        // user back to LoginActivity.
        click(forgot.findViewById(R.id.btnConfirm));
        started(forgot, LoginActivity.class);
        assertToast("Password changed");

        LoginActivity again = login();
        signIn(again, mobile, "newpass1");
        started(again, MainActivity.class);
        assertToast("Login successful");
    }

    /** Taps "forgot" and submits the mobile; returns the mobile dialog. */
    private static Dialog askForOtp(LoginActivity login, String mobile) {
        // click idles the looper, so the mobile dialog is already the latest dialog when it
        // returns.
        click(login.findViewById(R.id.tvForgotPassword));
        Dialog mobileDialog = ShadowDialog.getLatestDialog();
        ((EditText) mobileDialog.findViewById(R.id.etMobileNumber)).setText(mobile);
        click(mobileDialog.findViewById(R.id.btnSubmit));
        return mobileDialog;
    }
}
