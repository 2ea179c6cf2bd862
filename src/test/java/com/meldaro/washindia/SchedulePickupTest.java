/*
 * Drives the schedule screen: picking items with quantities kept in preferences, the date and
 * FROM/TO time checks before scheduling, and adding then choosing a pickup address. Every helper
 * reads the activity field, so each test sets it from startMain first. row waits until the
 * RecyclerView has bound a holder at a position, because rows appear only after the list data
 * arrives. The pickers are found by the tags "Date", "FROM" and "TO" in the framework fragment
 * manager, not the support one.
 */
package com.meldaro.washindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldaro.washindia.activity.MainActivity;
import com.meldaro.washindia.application.App;
import com.meldaro.washindia.fragments.AddAddressFragment;
import com.meldaro.washindia.fragments.AddressListFragment;
import com.meldaro.washindia.fragments.ConfirmOrderFragment;
import com.meldaro.washindia.fragments.ItemListFragment;
import com.meldaro.washindia.fragments.ScheduleFragment;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 6-8: choosing items, scheduling a pickup, and its address. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class SchedulePickupTest extends AppTestSupport {

    private MainActivity activity;

    @Test
    public void itemsAreChosenSavedAndShownAgain() throws Exception {
        signIn();
        activity = startMain();
        // The first items request fails; back returns to Schedule and the second open gets real
        // data.
        answerNextWithoutFields("GET /mobile/laundryServiceList");
        click(view(R.id.layout_add_items));
        waitForFailure("Server is not Responding");
        activity.onBackPressed();
        idle();
        click(view(R.id.layout_add_items));
        assertTrue(current() instanceof ItemListFragment);
        // Waiting for row 4 ensures the list is loaded, so Save with every quantity at zero must
        // show the items toast.
        row(R.id.itemsRecyclerView, 4);
        click(view(R.id.btnSave));
        assertToast("Please select items");

        View trouser = row(R.id.itemsRecyclerView, 2);
        assertEquals("Trouser", text(trouser, R.id.tvItemName));
        // Remove at zero leaves the quantity at 0, so it never goes negative.
        click(trouser.findViewById(R.id.imgRemove));
        assertEquals("0", text(trouser, R.id.tvItemQuantity));
        for (int i = 0; i < 3; i++) {
            click(trouser.findViewById(R.id.imgAdd));
        }
        click(trouser.findViewById(R.id.imgRemove));
        click(row(R.id.itemsRecyclerView, 4).findViewById(R.id.imgAdd));
        // Trace: 0, three adds give 3, one remove gives 2; row 4 gets 1.
        assertEquals("2", text(trouser, R.id.tvItemQuantity));
        click(view(R.id.btnSave));

        assertTrue(current() instanceof ScheduleFragment);
        // Ids and quantities are comma-joined in matching order: row 2 is item 3 with quantity 2,
        // row 4 is item 5 with quantity 1.
        assertEquals("3,5", App.getPref().getString("ITEMS_ID"));
        assertEquals("2,1", App.getPref().getString("ITEMS_QUANTITY"));
        click(view(R.id.layout_add_items));
        // Reopening the list restores the saved quantity from preferences.
        assertEquals("2", text(row(R.id.itemsRecyclerView, 2), R.id.tvItemQuantity));
    }

    @Test
    public void scheduleRefusesMissingDateAndTimesAndKeepsTwoHours() throws Exception {
        signIn();
        // Items and address are preset so only the date and time checks stand between the click
        // and scheduling.
        App.getPref().put("ITEMS_ID", "3,5");
        App.getPref().put("ITEMS_QUANTITY", "2,1");
        App.getPref().put("ADDRESS", "12 Hill Road\nAndheri\nMumbai\nMaharashtra\n400053");
        activity = startMain();
        click(view(R.id.btnSchedule));
        assertToast("Please select Date");

        click(view(R.id.layout_select_date));
        DatePickerDialog datePicker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("Date");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        datePicker.onDayOfMonthSelected(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        // Selecting the day and then notifying the listener does what a tap and confirm would;
        // dismiss closes the dialog.
        datePicker.notifyOnDateListener();
        datePicker.dismiss();
        idle();
        // The shown date is day-month-year without zero padding, with one added to the month
        // because Calendar months start at 0, so MONTH 2 shows as 3.
        assertEquals(tomorrow.get(Calendar.DAY_OF_MONTH) + "-" + (tomorrow.get(Calendar.MONTH) + 1) + "-" + tomorrow.get(Calendar.YEAR),
                text(R.id.tvSelectDate));
        click(view(R.id.btnSchedule));
        assertToast("Please select (FROM) time");

        // the next hour at minute 0: a later hour with a smaller minute than now (at 23h the same hour)
        int from = Math.min(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1, 23);
        // Minute 0 is shown as "0" with no padding, giving text such as "9:0".
        pickTime(R.id.layout_from_time, "FROM", from, 0);
        assertEquals(from + ":0", text(R.id.tvSelectFromTime));
        // the FROM time is kept when the items screen is visited and left with back
        click(view(R.id.layout_add_items));
        // Waits for the items list, so the items screen is fully shown before going back.
        row(R.id.itemsRecyclerView, 0);
        activity.onBackPressed();
        idle();
        assertEquals(from + ":0", text(R.id.tvSelectFromTime));
        click(view(R.id.btnSchedule));
        assertToast("Please select (TO) time");

        // tomorrow takes an hour that has passed today; a set FROM time can be changed
        pickTime(R.id.layout_from_time, "FROM", 0, 5);
        assertEquals("0:5", text(R.id.tvSelectFromTime));
        pickTime(R.id.layout_to_time, "TO", 1, 5);
        // 0:05 to 1:05 is 60 minutes, under two hours, so the TO time is refused and its label
        // keeps the placeholder.
        assertToast("There should be 2 hrs difference during date selection");
        assertEquals("TO TIME", text(R.id.tvSelectToTime));
        pickTime(R.id.layout_to_time, "TO", 2, 40);
        assertEquals("2:40", text(R.id.tvSelectToTime));

        // 0:5 to 2:40 is 2 hours 35 minutes
        click(view(R.id.btnSchedule));
        // Scheduling opens the confirm screen and clears the stored items and date from
        // preferences.
        waitFor(() -> current() instanceof ConfirmOrderFragment);
        assertNull(App.getPref().getString("ITEMS_ID"));
        assertNull(App.getPref().getString("SELECTED_DATE"));
    }

    @Test
    public void addressIsAddedThenPickedForTheSchedule() throws Exception {
        signIn();
        activity = startMain();
        click(view(R.id.btnAddAddress));
        assertTrue(current() instanceof AddAddressFragment);
        final Spinner state = view(R.id.spinnerState);
        final Spinner city = view(R.id.spinnerCity);
        final Spinner locality = view(R.id.spinnerLocality);
        // The spinners fill from server data; Andheri as locality shows the first state's lists
        // have loaded.
        waitFor(() -> "Andheri".equals(locality.getSelectedItem()));
        click(view(R.id.btnSave));
        assertToast("Please enter address");

        // A new state reloads city and locality in turn, so the wait covers both before a locality
        // is picked.
        state.setSelection(1);
        waitFor(() -> "Bengaluru".equals(city.getSelectedItem()) && "Koramangala".equals(locality.getSelectedItem()));
        locality.setSelection(1);
        ((EditText) view(R.id.etAddress)).setText("4 Lake View");
        click(view(R.id.btnSave));
        assertToast("Please enter pincode");
        ((EditText) view(R.id.etPinCode)).setText("560038");
        click(view(R.id.btnSave));
        // A successful save returns to the schedule screen before the toast is checked.
        waitFor(() -> current() instanceof ScheduleFragment);
        assertToast("Address added");

        click(view(R.id.btnChangeAddress));
        assertTrue(current() instanceof AddressListFragment);
        // The new address is the first card in the list.
        View card = row(R.id.addressRecyclerView, 0);
        assertEquals("Indiranagar", text(card, R.id.tvLocality));
        click(card);
        assertTrue(current() instanceof ScheduleFragment);
        // The chosen address is shown as address, locality, city, state and pincode, one per line.
        assertEquals("4 Lake View\nIndiranagar\nBengaluru\nKarnataka\n560038", text(R.id.tvPickupAddress));
    }

    private void pickTime(int layoutId, String tag, int hour, int minute) {
        click(view(layoutId));
        TimePickerDialog timePicker = (TimePickerDialog) activity.getFragmentManager().findFragmentByTag(tag);
        // Calls the listener directly with zero seconds, skipping the dialog's own controls.
        timePicker.getOnTimeSetListener().onTimeSet(timePicker, hour, minute, 0);
        timePicker.dismiss();
        idle();
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.drawer_content);
    }

    /**
     * Unchecked cast: a view of another type fails with ClassCastException where the result is
     * used.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private View row(int listId, final int position) throws Exception {
        final RecyclerView list = view(listId);
        // Waits until the holder is bound, then looks it up again, since the lambda's result is
        // not kept.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
