package com.meldaro.washindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meldaro.washindia.activity.MainActivity;
import com.meldaro.washindia.application.App;
import com.meldaro.washindia.stubserver.ApiServer;
import com.meldaro.washindia.util.Constants;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What every app test shares: the API replacement, one per Robolectric sandbox, and the waits. */
public abstract class AppTestSupport {

    protected static ApiServer server;
    protected static volatile boolean held;
    private static ActivityController<MainActivity> main;
    private static final AtomicInteger MOBILES = new AtomicInteger((int) (System.nanoTime() % 1000000));

    @Before
    public void setUpApp() throws Exception {
        if (server == null) {
            server = ApiServer.start(0);
            Constants.SERVER_PATH = server.getUrl();
        }
        java.lang.reflect.Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; Retrofit answers arrive from OkHttp's thread. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out; latest toast: " + ShadowToast.getTextOfLatestToast());
            }
            Thread.sleep(20);
        }
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected static void assertToast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Waits for a call that went wrong: its progress dialog is gone and the toast says so. */
    protected static void waitForFailure(final String toast) throws Exception {
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String newMobile() {
        return "98" + String.format("%08d", MOBILES.incrementAndGet() % 100000000);
    }

    /** Calls the API replacement directly, as another client would: for setting up state. */
    protected static JsonObject post(String path, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return new JsonParser().parse(scanner.useDelimiter("\\A").next()).getAsJsonObject();
        }
    }

    /** A registered user whose mobile is verified; returns its user id. */
    protected static String createUser(String mobile, String password) throws Exception {
        JsonObject registered = post("/mobile/userRegister", "device_id", "358240051111110", "device_type", "Android",
                "registration_id", "", "firstname", "Asha Rao", "email", "asha@example.com", "mobile", mobile,
                "user_password", password);
        String otp = registered.getAsJsonObject("data").getAsJsonObject("userRequest").get("mobile_otp").getAsString();
        post("/mobile/otpVerifyMobile", "mobile", mobile, "user_otp", otp);
        return registered.get("userId").getAsString();
    }

    /** A new signed-in user (the prefs that sign-in saves) on MainActivity; returns its user id. */
    protected static String signIn() throws Exception {
        String userId = createUser(newMobile(), "secret1");
        App.getPref().put("USER_ID", userId);
        App.getPref().put("IS_LOGIN", "true");
        return userId;
    }

    protected static MainActivity startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return main.get();
    }

    /**
     * Opens a screen, and turns the phone while the screen's call is under way: MainActivity and the screen are
     * made anew before the call is answered. Returns the new MainActivity.
     */
    protected static MainActivity turnWhileLoading(String call, Runnable open) throws Exception {
        CountDownLatch answer = new CountDownLatch(1);
        answerNext(call, null, answer);
        open.run();
        MainActivity activity = main.recreate().get();
        answer.countDown();
        idle();
        return activity;
    }

    /**
     * The API replacement takes the call's next request ("POST /mobile/..."), sets held, waits for the latch,
     * and answers with the given reply, as a server that leaves out fields would, or with its own when that is null.
     */
    @SuppressWarnings("unchecked")
    protected static void answerNext(final String call, final String reply, final CountDownLatch latch) throws Exception {
        Field field = ApiServer.class.getDeclaredField("calls");
        field.setAccessible(true);
        final Map<String, Function<Map<String, String>, JsonObject>> calls =
                (Map<String, Function<Map<String, String>, JsonObject>>) field.get(server);
        final Function<Map<String, String>, JsonObject> own = calls.get(call);
        held = false;
        calls.put(call, params -> {
            calls.put(call, own);
            held = true;
            try {
                latch.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return reply == null ? own.apply(params) : new JsonParser().parse(reply).getAsJsonObject();
        });
    }

    /** The call's next answer holds status_code "1" and no other field. */
    protected static void answerNextWithoutFields(String call) throws Exception {
        answerNext(call, "{\"status_code\":\"1\"}", new CountDownLatch(0));
    }
}
