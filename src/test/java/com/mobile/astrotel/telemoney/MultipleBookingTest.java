/*
 * Books several meals for one child from the multiple-booking screen, either by picking a last day
 * on its calendar or by typing a number of meals. It checks the confirmation text, the portal's
 * toast and the new credit on Home. open() launches the app, opens the screen from Home's menu,
 * and picks child, meal and kind in that order. confirm() accepts the dialog and waits for both
 * the toast and Home. tapDay walks the calendar's view tree to click a single day cell.
 */
package com.mobile.astrotel.telemoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.lang.reflect.Method;
import java.time.LocalDate;

import org.junit.Test;

/** Multiple booking for one child: up to a day picked on the calendar, or a number of meals. */
public class MultipleBookingTest extends AppTestBase {

    @Test
    public void bookingUpToADayPickedOnTheCalendarBooksTheSchoolDaysFromTomorrow() throws Exception {
        open(0, R.id.mbf_radio_bttn_normal_meal, R.id.mbf_radio_bttn_date);
        tap(R.id.mbf_et_date);
        MaterialCalendarView calendar = view(R.id.calendarView);
        // seven days from tomorrow hold five school days, whatever today is
        LocalDate last = LocalDate.now().plusDays(7);
        tapDay(calendar, last);
        assertEquals(last.format(DAY), text(R.id.mbf_et_date));
        // Picking a day fills the date field and hides the calendar.
        assertEquals(View.GONE, calendar.getVisibility());

        tap(R.id.mbf_bttn_booking);
        assertEquals("Prenotare i pasti fino al " + last.format(DAY) + "?", dialogMessage());
        // Only the toast's start is matched, because it goes on with the first date.
        confirm("Prenotati 5 pasti (Menu normale) per Giulia Rossi dal ");
        // Five normal meals at 4.50 each come to 22.50, and 86.00 − 22.50 = 63.50.
        assertEquals("Credito residuo: 63.50 €", text(R.id.header_title));
    }

    @Test
    public void bookingANumberOfMeals() {
        open(1, R.id.mbf_radio_bttn_alergic_meal, R.id.mbf_radio_bttn_meals);
        ((EditText) view(R.id.mbf_et_amount)).setText("3");
        tap(R.id.mbf_bttn_booking);
        assertEquals("Prenotare 3 pasti?", dialogMessage());
        confirm("Prenotati 3 pasti (Menu alternativo) per Marco Rossi dal ");
        // Three alternative meals come to 9.00 (86.00 − 77.00), which is 3.00 each.
        assertEquals("Credito residuo: 77.00 €", text(R.id.header_title));
    }

    @Test
    public void turningTheDeviceWhileABookingIsSent() {
        open(1, R.id.mbf_radio_bttn_alergic_meal, R.id.mbf_radio_bttn_meals);
        ((EditText) view(R.id.mbf_et_amount)).setText("3");
        tap(R.id.mbf_bttn_booking);
        // Confirming the dialog sends the booking inside rotateWhileLoading, so the reply arrives
        // after the activity is recreated.
        rotateWhileLoading(() -> answerDialog(DialogInterface.BUTTON_POSITIVE));
        // Back leaves the booking screen, and Home's credit then shows that the booking went
        // through.
        back();
        waitFor("the booking on Home", () -> text(R.id.header_title).equals("Credito residuo: 77.00 €"));
    }

    @Test
    public void confirmIsDisabledWhileTheNumberOfMealsIsEmpty() {
        open(0, R.id.mbf_radio_bttn_normal_meal, R.id.mbf_radio_bttn_meals);
        EditText amount = view(R.id.mbf_et_amount);
        assertEquals(View.VISIBLE, amount.getVisibility());
        // With the number field empty, the booking button is disabled. It follows the field's text
        // both ways.
        assertFalse(view(R.id.mbf_bttn_booking).isEnabled());
        amount.setText("2");
        assertTrue(view(R.id.mbf_bttn_booking).isEnabled());
        amount.setText("");
        assertFalse(view(R.id.mbf_bttn_booking).isEnabled());
    }

    /** Opens the screen from Home's menu and picks the child, the meal and the kind of booking. */
    private void open(int child, int meal, int kind) {
        launch(REGISTRY_ID);
        openFromMenu(R.id.home_menu_multiple_booking, "Prenotazione multipla");
        Spinner children = view(R.id.mbf_sp_child);
        assertEquals(2, children.getCount());
        select(R.id.mbf_sp_child, child);
        // The kind of booking stays disabled until a meal is picked, which is why meal is tapped
        // before kind.
        assertFalse(view(kind).isEnabled());
        tap(meal);
        tap(kind);
    }

    private void confirm(String toastStart) {
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor("the portal's answer", () -> toast() != null && toast().startsWith(toastStart));
        waitForHome();
    }

    /** Taps the day in its month's page of the calendar. */
    private static void tapDay(View v, LocalDate day) throws Exception {
        // Only visible, enabled cells whose class is named DayView are matched; any other view
        // group is searched child by child.
        if (v.getClass().getSimpleName().equals("DayView") && v.getVisibility() == View.VISIBLE && v.isEnabled()) {
            // getDate is read by reflection and made accessible before it is called.
            Method date = v.getClass().getMethod("getDate");
            date.setAccessible(true);
            CalendarDay d = (CalendarDay) date.invoke(v);
            // CalendarDay months count from 0 and java.time months from 1, so a calendar month of
            // 5 matches June (6).
            if (d.getYear() == day.getYear() && d.getMonth() + 1 == day.getMonthValue() && d.getDay() == day.getDayOfMonth()) {
                v.performClick();
                idle();
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) tapDay(((ViewGroup) v).getChildAt(i), day);
        }
    }
}
