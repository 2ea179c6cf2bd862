/*
 * Exercises the order confirmation, promo code, payment and order history screens against the API
 * replacement, after seeding a sign-in and pickup details into the prefs. The tall-screen
 * qualifier gives the RecyclerViews room to lay out the rows the tests read. The activity and
 * userId fields are set by each test or by openConfirm before the helpers use them. latestOrder
 * reads the stored order straight from the server, so assertions can compare what the app shows
 * with what was saved. turnWhileLoading rebuilds MainActivity while a request is held, which
 * checks that screens recover their data after a rotation.
 */
package com.meldaro.washindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.meldaro.washindia.activity.MainActivity;
import com.meldaro.washindia.application.App;
import com.meldaro.washindia.fragments.ConfirmOrderFragment;
import com.meldaro.washindia.fragments.OrderDetailFragment;
import com.meldaro.washindia.fragments.OrdersFragment;
import com.meldaro.washindia.fragments.ScheduleFragment;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 9-13: confirming the order, promo codes, digital payment, orders and order detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class ConfirmOrderTest extends AppTestSupport {

    private MainActivity activity;
    private String userId;

    @Test
    public void codOrderIsConfirmedAndListed() throws Exception {
        openConfirm();
        View trouser = row(R.id.confirmOrderRecyclerView, 0);
        assertEquals("Trouser 2 25.00", text(trouser, R.id.tvItemName) + " " + text(trouser, R.id.tvItemQuantity)
                + " " + text(trouser, R.id.tvItemPrice));
        // 23.40 is 18% of the 130.00 total; together they make the 153.40 that the order row shows
        // after confirmation.
        assertEquals("130.00 23.40", text(R.id.tvTotalCost) + " " + text(R.id.tvGst));
        click(view(R.id.btnConfirm));
        assertToast("Please select payment type");

        click(view(R.id.radioCOD));
        click(view(R.id.btnConfirm));
        waitFor(() -> current() instanceof OrdersFragment);
        JsonObject order = latestOrder();
        assertEquals("COD", order.get("payment_method").getAsString());
        View row = row(R.id.orderRecyclerView, 0);
        assertEquals("ORDER ID : " + order.get("book_service_id").getAsString(), text(row, R.id.tvOrderId));
        assertEquals("153.40", text(row, R.id.tvOrderPrice));
    }

    @Test
    public void promoCodeIsAppliedOrRefused() throws Exception {
        openConfirm();
        applyPromoCode("SAVE50");
        waitForToast("Invalid promo code");
        assertEquals("153.40", text(R.id.tvNetPayable));

        // The lower-case code is accepted and shown upper-cased. 10% of 130.00 is 13.00, which
        // taken off 153.40 gives 140.40.
        applyPromoCode("wash10");
        waitForToast("Promo code WASH10 applied: 10% off");
        assertEquals("WASH10 140.40", text(R.id.tvPromoCodeValue) + " " + text(R.id.tvNetPayable));
        click(view(R.id.btnCancel));
        assertTrue(current() instanceof ScheduleFragment);
    }

    @Test
    public void digitalPaymentThatFailsLeavesTheOrderUnpaid() throws Exception {
        openConfirm();
        // Without the payment shadow the payment fails. The order is nevertheless stored as
        // DIGITAL and UNPAID, and the screen stays on confirmation.
        click(view(R.id.radioDigital));
        click(view(R.id.btnConfirm));
        waitForToast("Payment failed: no payment service is available");
        assertTrue(current() instanceof ConfirmOrderFragment);
        JsonObject order = latestOrder();
        assertEquals("DIGITAL UNPAID", order.get("payment_method").getAsString() + " " + order.get("payment_status").getAsString());
    }

    @Test
    @Config(shadows = PaidPaymentShadow.class)
    public void digitalPaymentThatSucceedsIsConfirmed() throws Exception {
        openConfirm();
        click(view(R.id.radioDigital));
        click(view(R.id.btnConfirm));
        waitFor(() -> current() instanceof OrdersFragment);
        assertToast("Payment confirmed");
        assertEquals("PAID", latestOrder().get("payment_status").getAsString());
    }

    @Test
    @Config(shadows = PaidPaymentShadow.class)
    public void leavingBeforeThePaymentIsConfirmedKeepsTheAppRunning() throws Exception {
        openConfirm();
        CountDownLatch answer = new CountDownLatch(1);
        // The latch holds back the server's answer to the payment confirmation. Waiting for held
        // ensures the request is in flight before Back is pressed.
        answerNext("POST /mobile/confirmPaymentCheckSum", null, answer);
        click(view(R.id.radioDigital));
        click(view(R.id.btnConfirm));
        waitFor(() -> held);
        activity.onBackPressed();
        idle();
        answer.countDown();
        // Once released, the server marks the order PAID. The short sleep and idle let the app's
        // late callback run, and the test passes only if the app is still running on
        // ScheduleFragment afterwards.
        waitFor(() -> "PAID".equals(latestOrder().get("payment_status").getAsString()));
        Thread.sleep(200);
        idle();
        assertTrue(current() instanceof ScheduleFragment);
    }

    @Test
    public void ordersOpenTheDetailOfAnOrder() throws Exception {
        userId = signIn();
        // The order is created directly through the server with WASH10, so the detail screen has a
        // promo discount to show.
        String orderId = post("/mobile/orderBookingInsert", "user_id", userId, "schedule_date", "20-12-2026",
                "order_timefrom", "10:0", "order_timeto", "13:0", "customer_address", "12 Hill Road, Andheri",
                "service_id", "3,5", "service_quantity", "2,1", "payment_method", "COD", "promo_code", "WASH10")
                .get("book_service_id").getAsString();
        activity = startMain();
        // First the history call gets an incomplete reply and fails. Then the same call is held
        // while MainActivity is recreated, and the rebuilt list must still show the order.
        answerNextWithoutFields("POST /mobile/serviceBookHistory");
        openOrders();
        waitForFailure("Server is not responding");
        activity = turnWhileLoading("POST /mobile/serviceBookHistory", this::openOrders);
        View row = row(R.id.orderRecyclerView, 0);
        assertEquals("ORDER ID : " + orderId, text(row, R.id.tvOrderId));
        answerNextWithoutFields("POST /mobile/serviceBookDetail");
        click(row);
        waitForFailure("Server is not responding");
        activity.onBackPressed();
        idle();
        View order = row(R.id.orderRecyclerView, 0);
        // The row is read before the rebuild, and the lambda clicks it while the detail call is
        // held; the new activity must still reach OrderDetailFragment.
        activity = turnWhileLoading("POST /mobile/serviceBookDetail", () -> click(order));

        assertTrue(current() instanceof OrderDetailFragment);
        View trouser = row(R.id.orderRecyclerView, 0);
        // The detail row shows 50.00 for the two trousers, twice the 25.00 that the confirmation
        // row shows for the same pair.
        assertEquals("Trouser 2 50.00", text(trouser, R.id.tvOrderName) + " " + text(trouser, R.id.tvOrderQuantity)
                + " " + text(trouser, R.id.tvOrderPrice));
        assertEquals("130.00 23.40 13.00 140.40", text(R.id.tvTotalCost) + " " + text(R.id.tvGst) + " "
                + text(R.id.tvPromoCode) + " " + text(R.id.tvNetPayable));
        // The delivery date shown is two days after the scheduled pickup.
        assertEquals("22-12-2026", text(R.id.tvOrderDeliveryDate));
        assertEquals("12 Hill Road, Andheri", text(R.id.tvPickupAddress));
    }

    /** A pickup scheduled on ScheduleFragment (items, date, times and address as saved) leads here. */
    private void openConfirm() throws Exception {
        userId = signIn();
        // ITEMS_ID and ITEMS_QUANTITY are parallel comma lists, here item 3 twice and item 5 once.
        // These are the same pairs the direct order insert sends as service_id and
        // service_quantity.
        App.getPref().put("ITEMS_ID", "3,5");
        App.getPref().put("ITEMS_QUANTITY", "2,1");
        App.getPref().put("SELECTED_DATE", "20-12-2026");
        App.getPref().put("FROM_TIME", "10:0");
        App.getPref().put("TO_TIME", "13:0");
        App.getPref().put("ADDRESS", "12 Hill Road\nAndheri\nMumbai\nMaharashtra\n400053");
        activity = startMain();
        click(view(R.id.btnSchedule));
        // Waiting for the net payable as well as the fragment ensures the totals have loaded
        // before the test reads them.
        waitFor(() -> current() instanceof ConfirmOrderFragment && "153.40".equals(text(R.id.tvNetPayable)));
    }

    /**
     * The drawer opens without animation, so the menu action and its fragment change complete on
     * the following idle.
     */
    private void openOrders() {
        ((DrawerLayout) view(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ((NavigationView) view(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_orders, 0);
        idle();
    }

    private void applyPromoCode(String code) {
        click(view(R.id.tvPromoCode));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etPromoCode)).setText(code);
        click(dialog.findViewById(R.id.btnApply));
    }

    private JsonObject latestOrder() throws Exception {
        // Takes the first entry of the server's history for userId as the latest order.
        return post("/mobile/serviceBookHistory", "user_id", userId).getAsJsonObject("serviceBook")
                .getAsJsonArray("service").get(0).getAsJsonObject();
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.drawer_content);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        // An unchecked cast to whatever type the caller assigns; a wrong type fails with
        // ClassCastException at the call site.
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
        // Rows exist only after the adapter has data and a layout pass has bound them, so this
        // wait also covers the network answer.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
