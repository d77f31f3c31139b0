/*
 * Robolectric tests of the ticket screens. openEarlierYear launches the app, opens the tickets
 * from the menu, checks the child spinner and switches the year spinner to its second entry. The
 * tests then check the per-month rows, switch the child and open a month's details by tapping a
 * row. They also rotate the device during both loads and tap a month without tickets.
 */
package com.mobile.astrotel.telemoney;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import org.junit.Test;

/**
 * Tickets per month of the family for a chosen child's academic year, a tapped month's tickets of
 * that child, a month with none. The seed's year before the running one has tickets in March (2,
 * Sara's), May (5) and June (10: Giulia's 6, Sara's 4).
 */
public class TicketTest extends AppTestBase {

    private static final int LIST = R.id.tf_rv_ticket_per_month_list;
    /**
     * First calendar year of the year before the running one: September's row carries start, and
     * March to June carry start + 1.
     */
    private final int start = runningYearStart() - 1;

    @Test
    public void ticketsPerMonthOfAChildsAcademicYear() {
        openEarlierYear();
        // Rows go month by month from September, so row 6 is March, 8 is May and 9 is June; ten
        // rows reach June.
        assertMonth(0, "Settembre " + start, "0 ticket");
        assertMonth(6, "Marzo " + (start + 1), "2 ticket");
        assertMonth(8, "Maggio " + (start + 1), "5 ticket");
        assertMonth(9, "Giugno " + (start + 1), "10 ticket");

        // Sara, not active, was registered in that year only
        RecyclerView.Adapter<?> giulias = ((RecyclerView) view(LIST)).getAdapter();
        select(R.id.tf_sp_child, 2);
        Spinner years = view(R.id.tf_sp_year);
        assertEquals(1, years.getCount());
        assertEquals(start + "/" + (start + 1), years.getItemAtPosition(0));
        waitFor("Sara's year's tickets", () -> ((RecyclerView) view(LIST)).getAdapter() != giulias);
        assertMonth(9, "Giugno " + (start + 1), "10 ticket");
    }

    @Test
    public void tappedMonthShowsThatMonthsTicketsOfTheChild() {
        openEarlierYear();
        // Row 9 is June; its details list only the tapped child's 6 tickets, not the 10 counted on
        // the row.
        tapRow(LIST, 9);
        assertEquals("Dettaglio ticket", title());
        waitFor("June's tickets", () -> rows(R.id.tdf_rv_ticket_details_list) == 6);
        assertEquals("Giulia Rossi", text(R.id.tdf_tv_head_child_data));
        assertEquals("Giugno " + (start + 1), text(R.id.tdf_tv_head_date));
        assertEquals("6 ticket", text(R.id.tdf_tv_head_ticket_number));
        int list = R.id.tdf_rv_ticket_details_list;
        assertEquals("Fascia: F1 - Tariffa intera", rowText(list, 0, R.id.tdr_tv_ticket_type));
        assertEquals("Tipo pasto: Menu normale", rowText(list, 0, R.id.tdr_tv_meal_type));
        assertEquals("Data pasto: 01/06/" + (start + 1), rowText(list, 0, R.id.tdr_tv_meal_date));
        assertEquals("Data acquisto: 31/05/" + (start + 1), rowText(list, 0, R.id.tdr_tv_purchase_date));
        assertEquals("Prezzo: 4.5€", rowText(list, 0, R.id.tdr_tv_ticket_price));
        assertEquals("Data pasto: 08/06/" + (start + 1), rowText(list, 5, R.id.tdr_tv_meal_date));
    }

    @Test
    public void turningTheDeviceWhileTheTicketsAndAMonthsTicketsLoad() {
        launch(REGISTRY_ID);
        rotateWhileLoading(() -> openFromMenu(R.id.home_menu_ticket, "Ticket"));
        waitFor("the running year's tickets", () -> rows(LIST) > 0);
        // Position 1 of the year spinner is the year before the running one, as openEarlierYear
        // also relies on.
        select(R.id.tf_sp_year, 1);
        waitFor("the year before's tickets", () -> rows(LIST) == 10);
        rotateWhileLoading(() -> tapRow(LIST, 9));
        waitFor("June's tickets", () -> rows(R.id.tdf_rv_ticket_details_list) == 6);
        assertEquals("Dettaglio ticket", title());
    }

    @Test
    public void aMonthWithNoTicketsIsIgnored() {
        openEarlierYear();
        tapRow(LIST, 0);
        // September's row holds 0 tickets, so tapping it leaves the ticket screen and its title in
        // place.
        assertEquals("Ticket", title());
    }

    /** Opens the tickets and picks the academic year before the running one of the first child, Giulia. */
    private void openEarlierYear() {
        launch(REGISTRY_ID);
        openFromMenu(R.id.home_menu_ticket, "Ticket");
        Spinner children = view(R.id.tf_sp_child);
        assertEquals("Giulia Rossi", children.getItemAtPosition(0));
        assertEquals("Sara Rossi", children.getItemAtPosition(2));
        waitFor("the running year's tickets", () -> rows(LIST) > 0);
        select(R.id.tf_sp_year, 1);
        // Ten rows alone could still be the running year's list, so the wait also requires row 0
        // to be September of start.
        waitFor("the year before's tickets", () -> rows(LIST) == 10 && rowText(LIST, 0, R.id.tf_row_tv_month)
                .equals("Settembre " + start));
    }

    private void assertMonth(int row, String month, String tickets) {
        assertEquals(month, rowText(LIST, row, R.id.tf_row_tv_month));
        assertEquals(tickets, rowText(LIST, row, R.id.tf_row_tv_ticket_amount));
    }
}
