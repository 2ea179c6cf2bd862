/*
 * Drives the main screen through its navigation drawer under Robolectric and checks that each menu
 * item shows the expected toolbar title and fragment in the drawer content container. open() opens
 * the drawer, fires a menu item as a tap would, then polls until no progress dialog is showing, so
 * assertions run only after the screen's request has settled. Each test signs in and starts the
 * main screen first. The tests then check the terms page loaded from the bundled asset, the
 * contact dialog's text, and logout both when the server accepts the user id and when it refuses
 * it.
 */
package com.meldaro.washindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.TextView;

import com.meldaro.washindia.activity.LoginActivity;
import com.meldaro.washindia.activity.MainActivity;
import com.meldaro.washindia.application.App;
import com.meldaro.washindia.fragments.OrdersFragment;
import com.meldaro.washindia.fragments.ProfileFragment;
import com.meldaro.washindia.fragments.RateCardFragment;
import com.meldaro.washindia.fragments.ScheduleFragment;
import com.meldaro.washindia.fragments.TermAndConditionFragment;

import java.io.InputStream;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestSupport {

    /** Picks a drawer item as a person would, and waits for the screen's own call to finish. */
    private static void open(MainActivity activity, int itemId) throws Exception {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        // The wait ends when the latest dialog is not a showing progress dialog; a null latest
        // dialog fails the instanceof check, so if no dialog was ever shown the wait ends at once.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return !(dialog instanceof ProgressDialog && dialog.isShowing());
            }
        });
    }

    /**
     * Compares the exact fragment class, so a subclass of the expected fragment would fail the
     * check.
     */
    private static void assertScreen(MainActivity activity, String title, Class<? extends Fragment> type) {
        assertEquals(title, ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(type, content(activity).getClass());
    }

    private static Fragment content(MainActivity activity) {
        // Returns null when the container holds no fragment, and callers calling getClass() on it
        // would then throw.
        return activity.getSupportFragmentManager().findFragmentById(R.id.drawer_content);
    }

    @Test
    public void drawerOpensEachScreenWithItsTitle() throws Exception {
        signIn();
        MainActivity activity = startMain();
        assertScreen(activity, "Schedule", ScheduleFragment.class);
        // The back press below is expected to return to Schedule, so this change must keep the
        // previous screen on the back stack.
        activity.changeFragment(new TermAndConditionFragment(), "terms");
        // Lets the pending fragment transaction commit before the container is read.
        idle();
        assertEquals(TermAndConditionFragment.class, content(activity).getClass());
        activity.onBackPressed();
        idle();
        assertEquals(ScheduleFragment.class, content(activity).getClass());

        // Ends on the schedule item, so the last step checks that the first screen can be reached
        // again from the drawer.
        open(activity, R.id.nav_orders);
        assertScreen(activity, "Orders", OrdersFragment.class);
        open(activity, R.id.nav_rate_card);
        assertScreen(activity, "Rate Card", RateCardFragment.class);
        open(activity, R.id.nav_profile);
        assertScreen(activity, "Profile", ProfileFragment.class);
        open(activity, R.id.nav_schedule);
        assertScreen(activity, "Schedule", ScheduleFragment.class);
    }

    @Test
    public void termsShowTheShippedPage() throws Exception {
        signIn();
        MainActivity activity = startMain();
        open(activity, R.id.nav_terms);
        assertScreen(activity, "Terms and Conditions", TermAndConditionFragment.class);
        WebView webView = (WebView) activity.findViewById(R.id.webViewTerms);
        // The shadow records the last URL handed to the WebView rather than rendering it.
        assertEquals("file:///android_asset/terms.html", shadowOf(webView).getLastLoadedUrl());
        try (InputStream in = activity.getAssets().open("terms.html"); Scanner scanner = new Scanner(in, "UTF-8")) {
            // With the "\A" delimiter the Scanner returns the whole stream as one token, so this
            // checks the shipped file's content, not just its URL.
            assertTrue(scanner.useDelimiter("\\A").next().contains("<h3>Terms and Conditions</h3>"));
        }
    }

    @Test
    public void contactUsShowsTheServersContactDetails() throws Exception {
        signIn();
        MainActivity activity = startMain();
        open(activity, R.id.nav_contact);
        // The contact item opens a dialog instead of swapping fragments, which is why the screen
        // is still Schedule afterwards.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Email : support@laundrypickup.example\nMobile : 9876543210"
                        + "\nAddress : 12 Linking Road, Bandra West, Mumbai 400050",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertScreen(activity, "Schedule", ScheduleFragment.class);
    }

    @Test
    public void logoutClearsTheLoginAndOpensLogin() throws Exception {
        signIn();
        MainActivity activity = startMain();
        open(activity, R.id.nav_logout);
        assertToast("Logged out");
        // A successful logout removes both the login flag and the user id from preferences.
        assertNull(App.getPref().getString("IS_LOGIN"));
        assertNull(App.getPref().getString("USER_ID"));
        // getNextStartedActivity returns the intent the activity started, so null here would mean
        // no screen was opened.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logoutRefusedByTheServerKeepsTheLogin() throws Exception {
        signIn();
        // User id "0" makes the server answer "User not found", and the login flag and the
        // activity must then stay as they were.
        App.getPref().put("USER_ID", "0");
        MainActivity activity = startMain();
        open(activity, R.id.nav_logout);
        assertToast("User not found");
        assertEquals("true", App.getPref().getString("IS_LOGIN"));
        assertFalse(activity.isFinishing());
    }
}
