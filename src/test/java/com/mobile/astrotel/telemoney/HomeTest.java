package com.mobile.astrotel.telemoney;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Home (A1) and today's meal of a child: its details (A2), booking (A3) and deleting it (A4). */
public class HomeTest extends AppTestBase {

    @Test
    public void startShowsCreditActiveChildrenWithTodaysMealAndBadge() {
        launch(REGISTRY_ID);
        assertEquals("Home", title());
        assertEquals("Credito residuo: 86.00 €", text(R.id.header_title));
        assertEquals("2", text(R.id.ab_badge));
        assertEquals(2, rows(R.id.rv_children_list));
        assertEquals("Giulia Rossi", rowText(R.id.rv_children_list, 0, R.id.hcr_tv_name));
        assertEquals("Pasto prenotato", rowText(R.id.rv_children_list, 0, R.id.hcr_tv_booking));
        assertEquals("Data pasto: " + today(), rowText(R.id.rv_children_list, 0, R.id.hcr_tv_meal_date));
        assertEquals("Marco Rossi", rowText(R.id.rv_children_list, 1, R.id.hcr_tv_name));
        assertEquals("Pasto non prenotato", rowText(R.id.rv_children_list, 1, R.id.hcr_tv_booking));
        assertEquals("Data pasto: N.D.", rowText(R.id.rv_children_list, 1, R.id.hcr_tv_meal_date));
    }
}
