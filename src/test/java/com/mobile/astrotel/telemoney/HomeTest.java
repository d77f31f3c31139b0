/*
 * Drives Home and the meal-detail screen reached by tapping a child's row. It checks the credit,
 * the badge and the rows against the seeded family, then books, deletes and rebooks today's meal,
 * and covers the failure paths. Each test starts from launch(), or from start() where Home may
 * never show a child row. It reads screen texts only after waitFor has let the replies arrive.
 * Each booking or deletion is checked by the balance Home shows once it reloads, counted from the
 * seeded 86.00.
 */
package com.mobile.astrotel.telemoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Home and today's meal of a child tapped on Home: its details, booking it, deleting it
 * and booking a meal that is already booked. In the seed Giulia has today's meal, Marco has not,
 * Sara is not active this year; the credit is 86.00.
 */
public class HomeTest extends AppTestBase {

    private static final int CHILDREN = R.id.rv_children_list;

    @Test
    public void startShowsCreditActiveChildrenWithTodaysMealAndBadge() {
        launch(REGISTRY_ID);
        assertEquals("Home", title());
        assertEquals("Credito residuo: 86.00 €", text(R.id.header_title));
        assertEquals("2", text(R.id.ab_badge));
        // There are only two rows, because the child who is not active this year is left out.
        assertEquals(2, rows(CHILDREN));
        assertChild(0, "Giulia Rossi", "Pasto prenotato", today());
        // A child with no meal today shows N.D. in place of the meal date.
        assertChild(1, "Marco Rossi", "Pasto non prenotato", "N.D.");
    }

    @Test
    public void tappedChildShowsTheBookedMealOrTheChoiceOfMeal() {
        launch(REGISTRY_ID);
        tapRow(CHILDREN, 0);
        assertEquals("Dettaglio pasto", title());
        assertEquals("Giulia Rossi", text(R.id.tv_md_child_name));
        assertEquals("Menu normale", text(R.id.tv_md_meal_type));
        assertEquals("Data pasto: " + today(), text(R.id.tv_md_meal_date));
        assertEquals("4.5€", text(R.id.tv_md_meal_price));
        assertTrue(view(R.id.bttn_delete).isEnabled());
        // Booking stays disabled for a child whose meal is already booked; only deletion is
        // offered.
        assertFalse(view(R.id.bttn_booking).isEnabled());

        back();
        tapRow(CHILDREN, 1);
        assertEquals("Marco Rossi", text(R.id.tv_md_child_name));
        assertEquals("N.D.", text(R.id.tv_md_meal_type));
        assertEquals("N.D.", text(R.id.tv_md_meal_price));
        // For a child with no meal, both buttons start disabled. Booking becomes enabled only once
        // a meal kind is picked.
        assertFalse(view(R.id.bttn_delete).isEnabled());
        assertFalse(view(R.id.bttn_booking).isEnabled());
        tap(R.id.mdf_radio_bttn_alergic);
        assertTrue(view(R.id.bttn_booking).isEnabled());
    }

    @Test
    public void bookingTodaysMealChargesItAndShowsItOnHome() {
        launch(REGISTRY_ID);
        book(1, R.id.mdf_radio_bttn_normal, "Prenotazione confermata");
        // The balance drops by 3.00 (86.00 − 3.00 = 83.00) for the second child's normal meal.
        assertEquals("Credito residuo: 83.00 €", text(R.id.header_title));
        assertChild(1, "Marco Rossi", "Pasto prenotato", today());
    }

    @Test
    public void deletingTodaysMealRefundsItAndGoesBackHome() {
        launch(REGISTRY_ID);
        tapRow(CHILDREN, 0);
        tap(R.id.bttn_delete);
        assertEquals("Confermi la cancellazione del pasto di oggi?", dialogMessage());
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // The deletion's toast is awaited first, then Home's reload.
        waitFor("the deletion's toast", () -> "Prenotazione cancellata".equals(toast()));
        waitForHome();
        assertEquals("Home", title());
        // The 4.5€ meal is refunded: 86.00 + 4.50 = 90.50.
        assertEquals("Credito residuo: 90.50 €", text(R.id.header_title));
        assertChild(0, "Giulia Rossi", "Pasto non prenotato", "N.D.");
    }

    @Test
    public void bookingAMealAlreadyBookedShowsThePortalsError() {
        launch(REGISTRY_ID);
        book(1, R.id.mdf_radio_bttn_normal, "Prenotazione confermata");
        // Back leaves Home for the second child's detail screen, which the first booking left
        // behind it.
        back();
        assertEquals("Marco Rossi", text(R.id.tv_md_child_name));
        tap(R.id.mdf_radio_bttn_alergic);
        tap(R.id.bttn_booking);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // The portal refuses a second booking for the same day, and its message appears as a toast
        // while the detail screen stays open.
        waitFor("the portal's error", () -> "Il pasto di oggi è già prenotato".equals(toast()));
        assertEquals("Dettaglio pasto", title());
    }

    @Test
    public void aParentWithNoChildrenIsNotLeftBehindTheWaitingDialog() throws Exception {
        // The seed's children array is emptied before the portal restarts.
        restartPortal(seed -> seed.add("figli", new JsonArray()));
        // This uses start() rather than launch(), because launch waits for a child row that never
        // comes here. The credit text is the sign that Home has loaded.
        start(REGISTRY_ID);
        waitFor("the credit", () -> text(R.id.header_title).equals("Credito residuo: 86.00 €"));
        // The waiting dialog must be gone even though no child rows arrive.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, rows(CHILDREN));
    }

    @Test
    public void turningTheDeviceWhileHomeLoads() {
        // The app starts inside rotateWhileLoading, so Home's reply arrives only after the
        // activity has been recreated.
        rotateWhileLoading(() -> start(REGISTRY_ID));
        waitForHome();
        assertChild(1, "Marco Rossi", "Pasto non prenotato", "N.D.");
    }

    @Test
    public void aBookingThatCannotReachThePortalSaysSo() {
        launch(REGISTRY_ID);
        tapRow(CHILDREN, 1);
        tap(R.id.mdf_radio_bttn_normal);
        // The portal stops after the detail screen has loaded, so only the booking request fails.
        stopPortal();
        tap(R.id.bttn_booking);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // The toast carries Volley's error and is matched by the start of its class name.
        waitFor("the failure's toast", () -> toast() != null && toast().startsWith("com.android.volley.NoConnectionError"));
        assertEquals("Dettaglio pasto", title());
    }

    /** Taps the child's row, picks a meal, books it, confirms and waits for the toast and Home. */
    private void book(int child, int meal, String expectedToast) {
        tapRow(CHILDREN, child);
        tap(meal);
        tap(R.id.bttn_booking);
        // The same confirmation text is asked for any child and any meal kind.
        assertEquals("Confermi la prenotazione del pasto di oggi?", dialogMessage());
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor("the booking's toast", () -> expectedToast.equals(toast()));
        waitForHome();
    }

    private void assertChild(int row, String name, String booking, String mealDate) {
        assertEquals(name, rowText(CHILDREN, row, R.id.hcr_tv_name));
        assertEquals(booking, rowText(CHILDREN, row, R.id.hcr_tv_booking));
        // The meal-date row adds its own label, so callers pass only the date or N.D.
        assertEquals("Data pasto: " + mealDate, rowText(CHILDREN, row, R.id.hcr_tv_meal_date));
    }
}
