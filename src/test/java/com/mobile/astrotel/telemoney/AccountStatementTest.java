/*
 * Checks the account statement screen against the portal's seeded entries: the running academic
 * year's list, the year before it picked from the years spinner, and a pull past the list's end
 * that loads the next older month. Each test opens the screen through open(), which asserts the
 * spinner holds exactly the running year and the one before it. Every test then waits with waitFor
 * until loading ends, and only then reads rows. Each row read goes through the list's view
 * holders, so the row is scrolled into view first.
 */
package com.mobile.astrotel.telemoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * The account statement, a month at a time from the newest, until it fills the screen or the
 * academic year's first month. The seed's running year has four entries, the year before eleven in June
 * (ten meals and a recharge) and five meals in May.
 */
public class AccountStatementTest extends AppTestBase {

    private static final int LIST = R.id.asf_rv_statement_list;

    @Test
    public void runningYearWithNoEarlierDataShowsItsFourEntriesAndTheAlertRow() {
        open();
        waitFor("the alert row", () -> view(R.id.asf_alert_layout).getVisibility() == View.VISIBLE);
        assertEquals("Non ci sono altri dati da mostrare per quest'anno scolastico", toast());
        // Expected rows are worked out from today rather than from fixed dates, so the test holds
        // on any day of the year.
        LocalDate today = LocalDate.now();
        // operation, amount, days before today of the entry and of the day it counts for (a meal's is the day after)
        Set<String> expected = new HashSet<>();
        for (String[] entry : new String[][] {{"Ricarica", "+30.0€", "0", "0"}, {"Ricarica", "+50.0€", "1", "1"},
                {"Pasto", "-4.5€", "1", "0"}, {"Pasto", "-3.0€", "2", "1"}}) {
            // An entry is expected only if the day it counts for is on or after 1 September of the
            // running year. On 1 September, for example, the meal entered yesterday counts for
            // today and is kept, while yesterday's recharge counts for 31 August and is dropped.
            if (!today.minusDays(Long.parseLong(entry[3])).isBefore(LocalDate.of(runningYearStart(), 9, 1))) {
                // The date shown in the row is the entry's own date, not the day it counts for.
                expected.add(entry[0] + " " + entry[1] + " " + today.minusDays(Long.parseLong(entry[2])).format(DAY));
            }
        }
        // Sets are compared, so row order does not matter there. Order is checked separately: each
        // row's date must be no later than the date of the row above it.
        Set<String> shown = new HashSet<>();
        LocalDate previous = today;
        for (int i = 0; i < rows(LIST); i++) {
            String date = rowText(LIST, i, R.id.asr_tv_date);
            LocalDate day = LocalDate.parse(date, DAY);
            assertFalse("newest first", day.isAfter(previous));
            previous = day;
            shown.add(rowText(LIST, i, R.id.asr_tv_operation) + " " + rowText(LIST, i, R.id.asr_tv_amount) + " " + date);
        }
        assertEquals(expected, shown);
    }

    @Test
    public void earlierYearShowsJunesRechargesAndMealsThenPullingUpAddsMay() {
        openEarlierYearsJune();
        // The alert row stays hidden, because June's page leaves older months still to load.
        assertEquals(View.GONE, view(R.id.asf_alert_layout).getVisibility());
        // June of the earlier academic year falls in the calendar year the running one began in.
        // If the running year is Y/Y+1, that June is in Y.
        int june = runningYearStart();
        int recharges = 0;
        for (int i = 0; i < 11; i++) {
            String operation = rowText(LIST, i, R.id.asr_tv_operation);
            String amount = rowText(LIST, i, R.id.asr_tv_amount);
            // Each of the eleven rows must be either the 20€ recharge or a 4.5€ meal. The
            // operation is passed as the assertion message, so a failure names the row.
            assertEquals(operation, operation.equals("Ricarica") ? "+20.0€" : "-4.5€", amount);
            if (operation.equals("Ricarica")) recharges++;
        }
        assertEquals(1, recharges);
        assertEquals("07/06/" + june, rowText(LIST, 0, R.id.asr_tv_date));
        // The last June row is dated 31 May: a meal counts for the day after it is entered, so it
        // belongs to 1 June.
        assertEquals("31/05/" + june, rowText(LIST, 10, R.id.asr_tv_date));

        pullUp();
        // Pulling up appends May's five meals after June's eleven rows, so 11 + 5 = 16.
        waitFor("May's meals", () -> rows(LIST) == 16);
        assertEquals("20/05/" + june, rowText(LIST, 11, R.id.asr_tv_date));
        assertEquals("11/05/" + june, rowText(LIST, 15, R.id.asr_tv_date));
    }

    @Test
    public void pullingUpWithThePortalDownStopsTheRefresh() {
        openEarlierYearsJune();
        // The portal stops only after June has loaded, so only the request for May fails.
        stopPortal();
        pullUp();
        ViewGroup pull = view(R.id.swipeRefreshLayout);
        // The last child of the refresh layout is taken as its progress indicator.
        View indicator = pull.getChildAt(pull.getChildCount() - 1);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        waitFor("the indicator to stop", () -> indicator.getVisibility() == View.GONE);
        // The failed load adds nothing: the list keeps June's 11 rows.
        assertEquals(11, rows(LIST));
    }

    /** Opens the statement and picks the year before the running one, whose June fills the screen. */
    private void openEarlierYearsJune() {
        open();
        waitFor("the running year's alert row", () -> view(R.id.asf_alert_layout).getVisibility() == View.VISIBLE);
        select(R.id.id_asf_spinner_academic_years, 1);
        waitFor("June's entries", () -> rows(LIST) == 11);
    }

    /** A finger's pull up the list, past its end. */
    private void pullUp() {
        // Scrolling to the last row first puts the list at its end, so the drag below pulls past
        // the end rather than moving rows.
        row(LIST, rows(LIST) - 1);
        View pull = view(R.id.swipeRefreshLayout);
        long t = SystemClock.uptimeMillis();
        // Down at y 300, move to y 100, up at y 100: a 200-pixel upward drag at the layout's
        // horizontal centre, with every event stamped with the same time.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
            MotionEvent event = MotionEvent.obtain(t, t, e[0], pull.getWidth() / 2f, e[1], 0);
            pull.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private void open() {
        launch(REGISTRY_ID);
        openFromMenu(R.id.home_menu_account_statement, "Estratto conto");
        Spinner years = view(R.id.id_asf_spinner_academic_years);
        assertEquals(2, years.getCount());
        int start = runningYearStart();
        // If the running year began in Y, position 0 reads Y/Y+1 and position 1 reads (Y-1)/Y.
        assertEquals(start + "/" + (start + 1), years.getItemAtPosition(0));
        assertEquals((start - 1) + "/" + start, years.getItemAtPosition(1));
    }
}
