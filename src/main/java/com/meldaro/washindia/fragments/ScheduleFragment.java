/*
 * Collects a pickup date, a FROM–TO time window and a pickup address for the items whose ids and
 * quantities are read from preferences, then submits them as an order through a Retrofit call.
 * Each choice is mirrored into the App preference store as it is made, so onCreateView can restore
 * the labels when the view is rebuilt. One date picker, limited to today through two days ahead,
 * reports to onDateSet. One time picker, shared by FROM and TO, reports to onTimeSet, which
 * validates the window and writes the labels; the tag passed when the picker is shown tells the
 * two time fields apart. The Schedule button re-checks connectivity, items, each label and the
 * two-hour gap before scheduleService posts the order, and on success the order draft in
 * preferences is cleared and the activity moves to the confirmation screen.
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
import android.widget.LinearLayout;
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
import com.meldaro.washindia.model.AddressModel;
import com.meldaro.washindia.util.CheckInternetConection;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * This fragment is registered as the listener for both pickers, so a pick from either dialog
 * arrives in onDateSet or onTimeSet on this same instance.
 */
public class ScheduleFragment extends Fragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    private static final String TAG = ScheduleFragment.class.getSimpleName();
    /**
     * Views bound by ButterKnife in onCreateView and released by unbind in onDestroyView.
     */
    @BindView(R.id.layout_select_date)
    LinearLayout layoutSelectDate;
    @BindView(R.id.tvSelectFromTime)
    TextView tvSelectFromTime;
    @BindView(R.id.tvSelectToTime)
    TextView tvSelectToTime;
    @BindView(R.id.btnSchedule)
    Button btnSchedule;
    @BindView(R.id.tvPickupAddress)
    TextView tvPickupAddress;
    @BindView(R.id.layout_add_items)
    LinearLayout layoutAddItems;
    @BindView(R.id.btnChangeAddress)
    Button btnChangeAddress;
    @BindView(R.id.btnAddAddress)
    Button btnAddAddress;
    @BindView(R.id.layout_to_time)
    LinearLayout layout_time_to;
    @BindView(R.id.layout_from_time)
    LinearLayout layoutFromTime;
    @BindView(R.id.tvSelectDate)
    TextView tvSelectDate;
    /**
     * Both dialogs are created once per view and reused; the single time picker serves both the
     * FROM and the TO field.
     */
    DatePickerDialog datePickerDialog;
    TimePickerDialog timePickerDialog;
    /**
     * calendar holds the moment the view was created and serves as the picker's minimum date;
     * maxCalendar is set two days later.
     */
    Calendar calendar;
    Calendar maxCalendar;
    /**
     * Today's values, captured in onCreateView. Month is zero-based as Calendar returns it, so the
     * later-date test in onTimeSet adds one to it.
     */
    int Day, Month, Year, hour, minute, seconds;
    int maxDay, maxMonth, maxYear;
    private String mItemsId, mItemsQuantity;
    private String mAddress;
    private ArrayList<AddressModel> addressModelArrayList;
    private String currentTime;
    private String toTime, fromTime;
    /**
     * Epoch millis of today's date at the most recent FROM and TO pick, assigned before
     * validation. Both stay 0 until a pick happens in this instance, and a toMillis of 0 is read
     * in onTimeSet as "no TO chosen yet".
     */
    private long fromMillis, toMillis;
    Unbinder unbinder;
    /**
     * Snapshot of the four labels taken when Schedule is pressed; scheduleService sends exactly
     * these values.
     */
    String mDate, mFromTime, mToTime, mPickupAddress;

    public ScheduleFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frgament_schedule_layout_update, container, false);
        unbinder = ButterKnife.bind(this, view);
        Log.d(TAG, "onCreateView: called");
        try {
            // The quantities are read only when an ITEMS_ID entry exists, so without one both
            // fields stay null and Schedule answers "Please add items".
            if (App.getPref().getString(getString(R.string.ITEMS_ID)) != null) {
                mItemsId = App.getPref().getString(getString(R.string.ITEMS_ID));
                mItemsQuantity = App.getPref().getString(getString(R.string.ITEMS_QUANTITY));
            }
            if (mItemsId != null && mItemsQuantity != null) {
                Log.d(TAG, "onCreateView: ITEMS_ID " + mItemsId);
                Log.d(TAG, "onCreateView: ITEMS_QUANTITY " + mItemsQuantity);
            }

            // Restores labels saved by onDateSet and onTimeSet; where nothing was saved, the
            // layout's placeholder text stays.
            if (App.getPref().getString(getString(R.string.SELECTED_DATE)) != null) {
                String Date = App.getPref().getString(getString(R.string.SELECTED_DATE));
                tvSelectDate.setText(Date);
            }
            if (App.getPref().getString(getString(R.string.FROM_TIME)) != null) {
                String fromTime = App.getPref().getString(getString(R.string.FROM_TIME));
                tvSelectFromTime.setText(fromTime);
            }
            if (App.getPref().getString(getString(R.string.TO_TIME)) != null) {
                String toTime = App.getPref().getString(getString(R.string.TO_TIME));
                tvSelectToTime.setText(toTime);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // ADDRESS is the five-line text that getAddress stores.
        if (App.getPref().getString("ADDRESS") != null) {
            tvPickupAddress.setText(App.getPref().getString("ADDRESS"));
            btnAddAddress.setVisibility(View.VISIBLE);
            btnChangeAddress.setVisibility(View.VISIBLE);
        }

        if (tvPickupAddress.getText().toString() != null && !tvPickupAddress.getText().toString().equals("")) {
            btnAddAddress.setVisibility(View.VISIBLE);
            btnChangeAddress.setVisibility(View.VISIBLE);
        } else {
            btnAddAddress.setVisibility(View.VISIBLE);
            btnChangeAddress.setVisibility(View.VISIBLE);
        }
        // These values stand for "today" in onTimeSet for as long as this view lives.
        calendar = Calendar.getInstance();
        Year = calendar.get(Calendar.YEAR);
        Month = calendar.get(Calendar.MONTH);
        Day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        seconds = calendar.get(Calendar.SECOND);

        maxCalendar = Calendar.getInstance();
        maxCalendar.set(Calendar.YEAR, Year);
        // Calendar is lenient by default, so a day past the end of the month rolls over when read:
        // day 30 of a 30-day month plus 2 becomes day 2 of the next month, and late December rolls
        // into the next year.
        maxCalendar.set(Calendar.DAY_OF_MONTH, Day + 2);
        maxCalendar.set(Calendar.MONTH, Month);

        maxYear = maxCalendar.get(Calendar.YEAR);
        maxMonth = maxCalendar.get(Calendar.MONTH);
        maxDay = maxCalendar.get(Calendar.DAY_OF_MONTH);
        //init
        datePickerDialog = DatePickerDialog.newInstance(this, maxYear, maxMonth, maxDay);
        datePickerDialog.setVersion(DatePickerDialog.Version.VERSION_2);
        // The allowed range is today through two days ahead, and the dialog opens on the last of
        // these because newInstance was given maxYear, maxMonth and maxDay.
        datePickerDialog.setMinDate(calendar);
        datePickerDialog.setMaxDate(maxCalendar);
        // It starts at the current hour, minute and second. The last argument turns off 24-hour
        // display, while onTimeSet treats its hour as HOUR_OF_DAY.
        timePickerDialog = TimePickerDialog.newInstance(this, hour, minute, seconds, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        // unbind releases the bound view fields, which is why the network callbacks check
        // getView() before they touch the UI.
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick({R.id.tvSelectDate, R.id.tvSelectFromTime, R.id.tvSelectToTime, R.id.btnAddAddress, R.id.btnChangeAddress, R.id.btnSchedule, R.id.layout_add_items, R.id.layout_select_date, R.id.layout_from_time, R.id.layout_to_time, R.id.tvPickupAddress})
    public void onClick(View view) {
        // ButterKnife routes each id listed in @OnClick here.
        switch (view.getId()) {
            case R.id.tvSelectDate:
                datePickerDialog.setThemeDark(false);
                datePickerDialog.showYearPickerFirst(false);
                datePickerDialog.show(getActivity().getFragmentManager(), "Date");
                break;
            // The tag given to show() comes back through view.getTag() in onTimeSet and decides
            // whether the pick is stored as FROM or TO.
            case R.id.tvSelectFromTime:
                timePickerDialog.setVersion(TimePickerDialog.Version.VERSION_2);
                timePickerDialog.setThemeDark(false);
                timePickerDialog.show(getActivity().getFragmentManager(), "FROM");
                break;
            case R.id.tvSelectToTime:
                timePickerDialog.setVersion(TimePickerDialog.Version.VERSION_2);
                timePickerDialog.setThemeDark(false);
                timePickerDialog.show(getActivity().getFragmentManager(), "TO");
                break;
            case R.id.btnAddAddress:
                ((MainActivity) getActivity()).changeFragment(new AddAddressFragment(), "Add Address Fragment");
                break;
            case R.id.btnChangeAddress:
                ((MainActivity) getActivity()).changeFragment(new AddressListFragment(), "AddressListFragment");
                break;
            case R.id.btnSchedule:
                // Labels are read as shown, and placeholder texts count as not chosen.
                mDate = tvSelectDate.getText().toString();
                mFromTime = tvSelectFromTime.getText().toString();
                mToTime = tvSelectToTime.getText().toString();
                mPickupAddress = tvPickupAddress.getText().toString();
                // Checks run in a fixed order and only the first failure is reported: connection,
                // items, date, FROM, TO, then address.
                if (CheckInternetConection.isInternetConnection(getActivity())) {
                    if (mItemsId != null && mItemsQuantity != null) {
                        if (mDate.length() != 0 && !mDate.equalsIgnoreCase("SELECT DATE")) {
                            if (mFromTime.length() != 0 && !mFromTime.equalsIgnoreCase("FROM TIME")) {
                                if (mToTime.length() != 0 && !mToTime.equalsIgnoreCase("TO TIME")) {
                                    if (mPickupAddress.length() != 0) {
                                        // Re-checks the gap on the H:M labels: FROM 10:30 gives
                                        // 10.5 and TO 12:15 gives 12.25, so the gap of 1.75 is
                                        // rejected, while 10:00 to 12:00 gives exactly 2 and
                                        // passes. When either label lacks a colon, this check is
                                        // skipped.
                                        if (mFromTime.contains(":") && mToTime.contains(":")) {
                                            String[] fromTime = mFromTime.split(":");
                                            String[] toTime = mToTime.split(":");
                                            double doubleFrom = Integer.parseInt(fromTime[0]) + Integer.parseInt(fromTime[1]) / 60.0;
                                            double doubleTo = Integer.parseInt(toTime[0]) + Integer.parseInt(toTime[1]) / 60.0;
                                            double timeDifference = doubleTo - doubleFrom;
                                            Log.d(TAG, "onClick: time difference " + timeDifference);
                                            if (timeDifference < 2) {
                                                showToast("There should be more than 2 hrs difference during date selection");
                                                return;
                                            }
                                        }

                                        // Reached only after every check above has passed.
                                        scheduleService();
                                    } else {
                                        showToast("Please select pickup address");
                                    }
                                } else {
                                    showToast("Please select (TO) time");
                                }
                            } else {
                                showToast("Please select (FROM) time");
                            }
                        } else {
                            showToast("Please select Date");
                        }
                    } else {
                        showToast("Please add items");
                    }

                } else {
                    showToast("No Internet Connection");
                }
                break;
            case R.id.layout_add_items:
                ((MainActivity) getActivity()).changeFragment(new ItemListFragment(), "ItemListFragment");
                break;
            case R.id.layout_select_date:
                // A click on a container leaves a picker that is already visible alone, while the
                // text view cases above show it without this test.
                if (datePickerDialog != null && datePickerDialog.isVisible()) {

                } else {
                    datePickerDialog.setThemeDark(false);
                    datePickerDialog.showYearPickerFirst(false);
                    datePickerDialog.show(getActivity().getFragmentManager(), "Date");
                }
                break;
            case R.id.layout_from_time:
                if (timePickerDialog != null && timePickerDialog.isVisible()) {

                } else {
                    timePickerDialog.setVersion(TimePickerDialog.Version.VERSION_2);
                    timePickerDialog.setThemeDark(false);
                    timePickerDialog.show(getActivity().getFragmentManager(), "FROM");
                }
                break;
            case R.id.layout_to_time:
                if (timePickerDialog != null && timePickerDialog.isVisible()) {

                } else {
                    timePickerDialog.setVersion(TimePickerDialog.Version.VERSION_2);
                    timePickerDialog.setThemeDark(false);
                    timePickerDialog.show(getActivity().getFragmentManager(), "TO");
                }
                break;
        }
    }

    /**
     * Posts the order asynchronously while a non-cancellable progress dialog covers the screen.
     * Each callback path that passes the getView() check dismisses the dialog.
     */
    private void scheduleService() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        Retrofit retrofit = ApiList.retrofit;
        ApiList apiList = retrofit.create(ApiList.class);
        // The user id comes from preferences, and the other six arguments are the fields
        // snapshotted in onClick.
        Call<JsonElement> jsonElementCall = apiList.orderInsert(App.getPref().getString(getString(R.string.USER_ID)), mDate, mFromTime, mToTime, mPickupAddress, mItemsId, mItemsQuantity);
        Log.d(TAG, "scheduleService: URL" + jsonElementCall.request());
        Log.d(TAG, "scheduleService: user_id " + App.getPref().getString(getString(R.string.USER_ID)));
        Log.d(TAG, "scheduleService: mDate " + mDate);
        Log.d(TAG, "scheduleService: mFromTime " + mFromTime);
        Log.d(TAG, "scheduleService: mToTime " + mToTime);
        Log.d(TAG, "scheduleService: mPickupAddress " + mPickupAddress);
        Log.d(TAG, "scheduleService: mItemsId " + mItemsId);
        Log.d(TAG, "scheduleService: mItemsQuantity " + mItemsQuantity);
        // enqueue runs the request off the main thread, and on Android Retrofit delivers these
        // callbacks on the main thread, so toasts and fragment changes are allowed inside them.
        jsonElementCall.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // The user may have left the screen while waiting; with no view, the response is
                // dropped.
                if (getView() == null) {
                    return;
                }
                Log.d(TAG, "onResponse: " + String.valueOf(response.body()));
                if (response.isSuccessful()) {
                    try {
                        // Gson's JsonElement.toString() yields JSON text, which is parsed again
                        // with org.json. A missing status_code or message throws JSONException and
                        // ends in the catch below.
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        String statusCode = jsonObject.getString("status_code");
                        String message = jsonObject.getString("message");
                        // A status of "1" means the order was accepted. The item selection, date
                        // and times are cleared so the next visit starts empty, while the saved
                        // ADDRESS is kept.
                        if (statusCode.equals("1")) {
                            progressDialog.dismiss();
                            showToast(message);
                            App.getPref().remove(getString(R.string.ITEMS_ID));
                            App.getPref().remove(getString(R.string.ITEMS_QUANTITY));
                            App.getPref().remove(getString(R.string.JSON_ARRAYLIST));
                            App.getPref().remove(getString(R.string.SELECTED_DATE));
                            App.getPref().remove(getString(R.string.FROM_TIME));
                            App.getPref().remove(getString(R.string.TO_TIME));
                            ((MainActivity) getActivity()).changeFragment(new ConfirmOrderFragment(), "ConfirmOrderFragment");

                        } else if (statusCode.equals("0")) {
                            // Any other status shows the server's message and leaves the draft in
                            // place for another try.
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
                    // The dialog is dismissed before the error body is read, so an IOException
                    // from string() cannot leave it on screen.
                    if (response.errorBody() != null) {
                        try {
                            progressDialog.dismiss();
                            showToast("Server is not Responding");
                            Log.d(TAG, "onResponse: " + response.errorBody().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        progressDialog.dismiss();
                        showToast("Server is not Responding");
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // This path runs when no usable HTTP response arrived, for example on a network
                // error.
                if (getView() == null) {
                    return;
                }
                Log.d(TAG, "onFailure: " + t.getMessage());
                progressDialog.dismiss();
                showToast("Server is not Responding");
            }
        });
    }


    /**
     * monthOfYear is zero-based, so the label takes the form d-m-yyyy without padding: day 7 of
     * month index 0 in year Y becomes "7-1-Y". onTimeSet parses it back in that order, and
     * preferences keep it for onCreateView.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        String Date = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
        tvSelectDate.setText(Date);
        App.getPref().put(getString(R.string.SELECTED_DATE), Date);
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // The FROM branch checks against the current time unless the chosen date is later than
        // today, and then checks against the TO time.
        if (view.getTag().toString().equals("FROM")) {
            fromTime = hourOfDay + ":" + minute;
            // Today's date at the chosen time; the millis feed the gap test against toMillis.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, second);
            calendar.set(Calendar.MILLISECOND, 0);
            fromMillis = calendar.getTimeInMillis();
            Log.d(TAG, "onTimeSet: fromTime " + fromMillis);

            long currentTime = System.currentTimeMillis();
            Log.d(TAG, "onTimeSet: currentTime " + currentTime);

            Calendar currentTimeCalendar = Calendar.getInstance();
            currentTimeCalendar.setTimeInMillis(currentTime);
            // The current time and the FROM time are both turned into H:M strings and split back
            // into ints. The hour is compared first and the minute only when the hours tie.
            this.currentTime = currentTimeCalendar.get(Calendar.HOUR_OF_DAY) + ":" + currentTimeCalendar.get(Calendar.MINUTE);
            Calendar fromTimeCalendar = Calendar.getInstance();
            fromTimeCalendar.setTimeInMillis(fromMillis);
            String fromTimeCompare = fromTimeCalendar.get(Calendar.HOUR_OF_DAY) + ":" + fromTimeCalendar.get(Calendar.MINUTE);
            Log.d(TAG, "onTimeSet: fromTime " + fromTimeCompare + " currentTime : " + this.currentTime);

            String[] currentStringArray = this.currentTime.split(":");
            int currentTimeSplitHour = Integer.parseInt(currentStringArray[0]);
            int currentTimeSplitMinute = Integer.parseInt(currentStringArray[1]);

            String[] fromStringSplit = fromTimeCompare.split(":");
            int fromTimeSplitHour = Integer.parseInt(fromStringSplit[0]);
            int fromTimeSplitMinute = Integer.parseInt(fromStringSplit[1]);

            Log.d(TAG, "onTimeSet: currentTime after spilt " + currentTimeSplitHour + ":" + currentTimeSplitMinute);
            Log.d(TAG, "onTimeSet: fromTime after spilt " + fromTimeSplitHour + ":" + fromTimeSplitMinute);

            Log.d(TAG, "onTimeSet: tvSelectFromTime " + tvSelectFromTime.getText().toString());
            Log.d(TAG, "onTimeSet: tvSelectToTime " + tvSelectToTime.getText().toString());


            // a date after today takes any time of the day
            String[] selectedDate = tvSelectDate.getText().toString().split("-");
            // Compares yyyymmdd integers: a label of "5-3-Y" gives Y*10000+305, set against
            // today's Y*10000+(Month+1)*100+Day. A label that does not split into three parts on
            // '-', such as a placeholder, counts as not later.
            boolean laterDate = selectedDate.length == 3 && Integer.parseInt(selectedDate[2]) * 10000
                    + Integer.parseInt(selectedDate[1]) * 100 + Integer.parseInt(selectedDate[0]) > Year * 10000 + (Month + 1) * 100 + Day;

            // An earlier hour is refused only for today. A later hour is accepted at once, without
            // comparing it to TO.
            if (fromTimeSplitHour < currentTimeSplitHour && !laterDate) {
                showToast("Please select future time");
            } else if (fromTimeSplitHour > currentTimeSplitHour) {

                tvSelectFromTime.setText(fromTimeCompare);
                App.getPref().put(getString(R.string.FROM_TIME), fromTimeCompare);
            } else {

                // Reached on an equal hour, or on an earlier hour of a later date.
                if (fromTimeSplitMinute < currentTimeSplitMinute && !laterDate) {
                    showToast("Please select future time");
                } else {
                    // While the FROM label still reads "FROM", the pick is taken. Otherwise a TO
                    // label must exist, and once toMillis is set the new FROM must lie at least
                    // two hours before it.
                    if (tvSelectFromTime.getText().toString().equals("FROM")) {

                        tvSelectFromTime.setText(fromTimeCompare);
                        App.getPref().put(getString(R.string.FROM_TIME), fromTimeCompare);
                    } else {
                        if (tvSelectToTime.getText().toString().equals("TO")) {
                            showToast("Please select (TO) date");
                        } else {
                            if (toMillis == 0) {
                                tvSelectFromTime.setText(fromTimeCompare);
                                App.getPref().put(getString(R.string.FROM_TIME), fromTimeCompare);
                            } else {
                                // 2 * 60 * 60 * 1000 is 7,200,000 ms. FROM 14:00 against TO 15:30
                                // differs by 5,400,000 ms and is refused, so the previous FROM
                                // label stays.
                                if ((toMillis - fromMillis) < 2 * 60 * 60 * 1000) {
                                    showToast("There should be more than 2 hrs difference during date selection");
                                } else {
                                    tvSelectFromTime.setText(fromTimeCompare);
                                    App.getPref().put(getString(R.string.FROM_TIME), fromTimeCompare);
                                }
                            }
                        }
                    }
                }
            }
        } else if (view.getTag().toString().equals("TO")) {
            // The label is an unpadded H:M string, for example "9:5" for five past nine; the split
            // and parseInt in onClick read it back as 9 and 5.
            toTime = hourOfDay + ":" + minute;
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // Today's date at the chosen time with seconds zeroed; it stays set even when the pick
            // is refused below.
            toMillis = calendar.getTimeInMillis();
            Log.d(TAG, "onTimeSet: toTime " + toMillis);
            // A TO pick is refused until the FROM label has changed from "FROM".
            if (tvSelectFromTime.getText().toString().equals("FROM")) {
                showToast("Please select (FROM) Date");
            } else {
                // The gap is measured from the fromMillis of the last FROM pick in this instance:
                // FROM 10:00 and TO 12:00 differ by exactly 7,200,000 ms and are accepted.
                if ((toMillis - fromMillis) < 2 * 60 * 60 * 1000) {
                    showToast("There should be 2 hrs difference during date selection");
                } else {
                    tvSelectToTime.setText(toTime);
                    App.getPref().put(getString(R.string.TO_TIME), toTime);
                }
            }
        }
    }

    /**
     * Builds a five-line pickup address from the entry at position (address, locality, city, state
     * and pin code) and saves it under ADDRESS. The label is only refreshed from that key in
     * onCreateView, and a position outside the list makes get throw IndexOutOfBoundsException.
     */
    public void getAddress(ArrayList<AddressModel> addressModelArrayList, int position) {
        Log.d(TAG, "getAddress: addressModelArrayList " + addressModelArrayList.size());
        Log.d(TAG, "getAddress: position " + position);
        Log.d(TAG, "getAddress: address " + addressModelArrayList.get(position).getmAddress());
        mAddress = addressModelArrayList.get(position).getmAddress()
                + "\n" + addressModelArrayList.get(position).getmLocality()
                + "\n" + addressModelArrayList.get(position).getmCity()
                + "\n" + addressModelArrayList.get(position).getmState()
                + "\n" + addressModelArrayList.get(position).getmPinCode();
        Log.d(TAG, "getAddress: mAddress " + mAddress);
        App.getPref().put("ADDRESS", mAddress);
    }

    /**
     * Shows a short toast on the host activity; the network callbacks call this only after their
     * getView() check.
     */
    private void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

}
