/*
 * Robolectric tests of the recharge screens. Each test launches the app for REGISTRY_ID, opens the
 * recharges from the home menu and waits until the list has rows. The tests then check the row
 * texts, the detail screen a tapped row opens, the page that the confirm button loads, and the
 * list after a rotation during loading. launch, rows, rowText, waitFor and the other helpers are
 * inherited from AppTestBase.
 */
package com.mobile.astrotel.telemoney;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import java.time.LocalDate;

import org.junit.Test;

/** The recharges, one recharge's details and the payment page opened by confirm. */
public class RechargeTest extends AppTestBase {

    private static final int LIST = R.id.rv_recharge_list;

    @Test
    public void rechargesNewestFirstThenATappedOnesDetails() {
        open();
        assertEquals(4, rows(LIST));
        assertEquals(today(), rowText(LIST, 0, R.id.rr_tv_date));
        assertEquals("Bonifico bancario", rowText(LIST, 0, R.id.rr_tv_payment_type));
        assertEquals("30.0€", rowText(LIST, 0, R.id.rr_tv_amount));
        assertEquals("Esito: No", rowText(LIST, 0, R.id.rr_tv_result));
        String yesterday = LocalDate.now().minusDays(1).format(DAY);
        assertEquals(yesterday, rowText(LIST, 1, R.id.rr_tv_date));
        assertEquals("Esito: Sì", rowText(LIST, 1, R.id.rr_tv_result));
        // Row 3, the last of the four, falls in the year before runningYearStart(), so the
        // expected text follows the calendar instead of naming a fixed year.
        assertEquals("05/09/" + (runningYearStart() - 1), rowText(LIST, 3, R.id.rr_tv_date));

        tapRow(LIST, 1);
        assertEquals("Dettaglio ricarica", title());
        assertEquals("Tipo di pagamento: Carta di credito", text(R.id.rd_tv_type));
        assertEquals("Data: " + yesterday, text(R.id.rd_tv_date));
        assertEquals("Importo: 50.00 €", text(R.id.rd_tv_amount));
        assertEquals("Intestatario: Maria Rossi", text(R.id.rd_tv_personal_data));
        assertEquals("Causale: Ricarica mensa", text(R.id.rd_tv_reason));
        assertEquals("Esito: Sì", text(R.id.rd_tv_result));
    }

    @Test
    public void confirmOpensThePaymentPage() {
        open();
        tap(R.id.fr_bttn_confirm);
        // Once confirm is tapped, the payment page is the first child of the fragment container;
        // the cast throws if something else sits there.
        WebView page = (WebView) ((ViewGroup) view(R.id.fragment_container)).getChildAt(0);
        assertEquals("https://portal.example/School/ricarica", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void turningTheDeviceWhileTheRechargesLoad() {
        launch(REGISTRY_ID);
        rotateWhileLoading(() -> openFromMenu(R.id.home_menu_recharge, "Ricariche"));
        // Waiting for exactly 4 rows, not just any, checks that the list rebuilt after the
        // rotation still holds every recharge.
        waitFor("the recharges", () -> rows(LIST) == 4);
        assertEquals(today(), rowText(LIST, 0, R.id.rr_tv_date));
    }

    private void open() {
        launch(REGISTRY_ID);
        openFromMenu(R.id.home_menu_recharge, "Ricariche");
        waitFor("the recharges", () -> rows(LIST) > 0);
    }
}
