/*
 * Checks the rate card list built from the laundry service request, including its recovery after
 * one failed request. The tall screen qualifier gives room for all ten rows at once, which the
 * child count and getChildAt positions rely on. Row 0 holds the two wash services with price and
 * minimum pickup, rows 1 onward hold items, and row 9 holds the note.
 */
package com.meldaro.washindia;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.meldaro.washindia.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class RateCardTest extends AppTestSupport {

    @Test
    public void rateCardShowsWashServicesItemsAndNote() throws Exception {
        MainActivity first = startMain();
        // The first list request comes back without fields, which must show the failure toast
        // before the screen is opened again.
        answerNextWithoutFields("GET /mobile/laundryServiceList");
        openRateCard(first);
        waitForFailure("Server is not responding");
        MainActivity activity = turnWhileLoading("GET /mobile/laundryServiceList", () -> openRateCard(first));
        final RecyclerView list = activity.findViewById(R.id.rateCardRecyclerView);
        // Waits for both the adapter and ten laid-out children, since rows appear only after the
        // data arrives.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 10);

        View wash = list.getChildAt(0);
        assertEquals("Wash & Iron", text(wash, R.id.tvCategoryWashIron));
        assertEquals("79.00", text(wash, R.id.tvPrice));
        assertEquals("Minimum pickup 4 kg", text(wash, R.id.tvWashIronMinPickup));
        assertEquals("Wash & Fold", text(wash, R.id.tvCategoryWashFold));
        assertEquals("59.00", text(wash, R.id.tvWFPrice));
        assertEquals("Minimum pickup 4 kg", text(wash, R.id.tvWashFoldMinPickup));
        assertEquals("Shirt", text(list.getChildAt(1), R.id.tvItemName));
        assertEquals("20.00", text(list.getChildAt(1), R.id.tvItemPrice));
        assertEquals("Trouser", text(list.getChildAt(3), R.id.tvItemName));
        assertEquals("Prices are per piece unless stated. Delivery within 48 hours of pickup.",
                text(list.getChildAt(9), R.id.tvNote));
    }

    /**
     * Opens the drawer and picks the rate card item as a tap would; idle then runs the pending
     * main-looper work.
     */
    private static void openRateCard(MainActivity activity) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_rate_card, 0);
        idle();
    }

    /**
     * Looks the id up inside one row, since the same ids repeat in every row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
