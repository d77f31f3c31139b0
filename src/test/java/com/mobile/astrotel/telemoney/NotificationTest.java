/*
 * Opens the notifications from Home's badge and checks their order and their read state, shown as
 * a bold subject. It also checks how a tap marks one read and lowers the badge, including a mark
 * whose reply fails after the list is left. Rows are checked by subject, by date counted back from
 * today, and by typeface.
 */
package com.mobile.astrotel.telemoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The notifications: opened from the badge, unread and read newest first; a tap reads one. */
public class NotificationTest extends AppTestBase {

    private static final int LIST = R.id.nf_rv_notification_list;

    @Test
    public void unreadAndReadNewestFirstAndATapMarksOneReadAndShowsIt() {
        launch(REGISTRY_ID);
        assertEquals("2", text(R.id.ab_badge));
        tap(R.id.ab_badge);
        assertEquals("Notifiche", title());
        waitFor("the notifications", () -> rows(LIST) == 4);
        String[] objects = {"Ricarica accreditata", "Sciopero del personale", "Menu invernale", "Iscrizioni aperte"};
        // These are the days before today of each row's date, newest first, with the two unread
        // rows on top.
        int[] daysAgo = {1, 3, 20, 40};
        for (int i = 0; i < 4; i++) {
            assertEquals(objects[i], rowText(LIST, i, R.id.nr_tv_object));
            assertEquals(LocalDate.now().minusDays(daysAgo[i]).format(DAY), rowText(LIST, i, R.id.nr_tv_date));
            // Rows 0 and 1 are unread and bold; the rest are not.
            assertEquals(i < 2, bold(i));
        }

        tapRow(LIST, 1);
        assertEquals("Venerdì il servizio mensa non è garantito.", dialogMessage());
        // Marking one notification read drops the badge from 2 to 1.
        waitFor("the badge's new count", () -> text(R.id.ab_badge).equals("1"));
        ShadowDialog.getLatestDialog().dismiss();

        back();
        tap(R.id.ab_badge);
        waitFor("the notifications again", () -> rows(LIST) == 4);
        // Row 0 is still unread. Row 1 is now read but keeps its place.
        assertTrue(bold(0));
        assertEquals("Sciopero del personale", rowText(LIST, 1, R.id.nr_tv_object));
        assertFalse(bold(1));
    }

    @Test
    public void turningTheDeviceWhileTheyLoad() {
        launch(REGISTRY_ID);
        rotateWhileLoading(() -> tap(R.id.ab_badge));
        waitFor("the notifications", () -> rows(LIST) > 0);
        assertEquals("Notifiche", title());
    }

    @Test
    public void aReadMarkThatFailsAfterLeavingIsStillTold() {
        launch(REGISTRY_ID);
        tap(R.id.ab_badge);
        waitFor("the notifications", () -> rows(LIST) == 4);
        stopPortal();
        // no reply is handled before the list is left
        touchRow(LIST, 1);
        back();
        // The failure still appears as a toast once the app is back on Home.
        waitFor("the failure's toast", () -> toast() != null && toast().startsWith("com.android.volley.NoConnectionError"));
        assertEquals("Home", title());
    }

    private boolean bold(int row) {
        Typeface face = ((TextView) row(LIST, row).findViewById(R.id.nr_tv_object)).getTypeface();
        // A null typeface counts as not bold.
        return face != null && (face.getStyle() & Typeface.BOLD) != 0;
    }
}
