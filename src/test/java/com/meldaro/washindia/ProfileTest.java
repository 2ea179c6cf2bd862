/*
 * Checks the profile screen: loading the signed-in user's data from the server, editing and saving
 * it, and refusing invalid input. openProfile starts the main activity, picks the profile item in
 * the drawer and stores the activity in a field that text and waitForText read, so it must run
 * before them. The first test makes the profile request fail once, then opens the screen again
 * through turnWhileLoading and keeps the activity it returns.
 */
package com.meldaro.washindia;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import com.meldaro.washindia.activity.MainActivity;
import com.meldaro.washindia.application.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTestSupport {

    /**
     * Reassigned by every openProfile call and by the result of turnWhileLoading, so lookups
     * always target the latest activity.
     */
    private MainActivity activity;

    private MainActivity openProfile() {
        activity = startMain();
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_profile, 0);
        idle();
        return activity;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void waitForText(final int id, final String value) throws Exception {
        // The null check covers the time before the fragment's layout exists; the field is read on
        // each poll, so the wait follows a replaced activity.
        waitFor(() -> activity.findViewById(id) != null && value.equals(text(id)));
    }

    @Test
    public void profileShowsTheSignedInUser() throws Exception {
        String mobile = newMobile();
        App.getPref().put("USER_ID", createUser(mobile, "secret1"));
        App.getPref().put("IS_LOGIN", "true");
        // The first profile request is answered without its fields, which the screen must report
        // as a failure.
        answerNextWithoutFields("POST /mobile/userProfile");
        openProfile();
        waitForFailure("Server is not Responding");
        // openProfile reassigns the field inside the call as well; the returned activity is stored
        // so later lookups use it.
        activity = turnWhileLoading("POST /mobile/userProfile", this::openProfile);
        waitForText(R.id.tvName, "Asha Rao");
        assertEquals(mobile, text(R.id.tvMobile));
        assertEquals("asha@example.com", text(R.id.tvEmail));
    }

    @Test
    public void editProfileSavesAndTheProfileShowsTheChange() throws Exception {
        signIn();
        openProfile();
        waitForText(R.id.tvName, "Asha Rao");
        click(activity.findViewById(R.id.imgEditProfile));
        // The edit form is expected to be prefilled with the values shown on the profile.
        assertEquals("Asha Rao", text(R.id.etName));
        assertEquals("asha@example.com", text(R.id.etEmail));

        ((TextView) activity.findViewById(R.id.etName)).setText("Asha Menon");
        ((TextView) activity.findViewById(R.id.etEmail)).setText("asha.menon@example.com");
        ((TextView) activity.findViewById(R.id.etDOB)).setText("1990-05-17");
        ((TextView) activity.findViewById(R.id.etGender)).setText("Female");
        click(activity.findViewById(R.id.btnSave));

        // Waiting on the name covers the save round trip; the other fields are then read directly.
        waitForText(R.id.tvName, "Asha Menon");
        assertEquals("asha.menon@example.com", text(R.id.tvEmail));
        assertEquals("1990-05-17", text(R.id.tvDOB));
        assertEquals("Female", text(R.id.tvGender));
    }

    @Test
    public void saveRefusesAnEmptyNameAndAMalformedEmail() throws Exception {
        String userId = signIn();
        openProfile();
        waitForText(R.id.tvName, "Asha Rao");
        click(activity.findViewById(R.id.imgEditProfile));

        ((TextView) activity.findViewById(R.id.etName)).setText("");
        click(activity.findViewById(R.id.btnSave));
        assertToast("Please enter name");

        ((TextView) activity.findViewById(R.id.etName)).setText("Asha Menon");
        ((TextView) activity.findViewById(R.id.etEmail)).setText("asha.menon@example");
        click(activity.findViewById(R.id.btnSave));
        assertToast("Please enter valid email");

        // Reading the profile straight from the server shows that neither refused save changed the
        // stored name.
        assertEquals("Asha Rao", post("/mobile/userProfile", "user_id", userId)
                .getAsJsonObject("userData").get("fullname").getAsString());
    }
}
