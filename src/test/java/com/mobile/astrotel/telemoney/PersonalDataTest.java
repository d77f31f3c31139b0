/*
 * Checks the personal-data screen: its list of the parent's children and the parent's details,
 * reached by tapping the header. It also checks the district information screen, including while
 * the device turns. Values are compared as whole screen strings, labels included.
 */
package com.mobile.astrotel.telemoney;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Personal data: the parent and the children, the parent's details; the district. */
public class PersonalDataTest extends AppTestBase {

    private static final int LIST = R.id.pdf_rv_personal_data_list;

    @Test
    public void parentAndChildrenThenTheParentsDetails() {
        launch(REGISTRY_ID);
        openFromMenu(R.id.home_menu_personal_data, "Dati personali");
        assertEquals("Maria Rossi", text(R.id.pdf_tv_name));
        assertEquals("RSSMRA80A41L219X", text(R.id.pdf_tv_tax_code));
        // There are three rows, because this list also includes the child that Home leaves out.
        assertEquals(3, rows(LIST));
        assertEquals("Giulia Rossi", rowText(LIST, 0, R.id.pdr_tv_name));
        assertEquals("Scuola: Scuola primaria Gianni Rodari, classe 3 A", rowText(LIST, 0, R.id.pdr_tv_school));
        assertEquals("Fascia: F1 - Tariffa intera, menu: Menu normale", rowText(LIST, 0, R.id.pdr_tv_meal));
        // The allergy and state lines are read from the second child's row.
        assertEquals("Allergico: Sì Glutine", rowText(LIST, 1, R.id.pdr_tv_allergy));
        assertEquals("Attivo: Sì, verificato: No, confermato: Sì", rowText(LIST, 1, R.id.pdr_tv_state));
        assertEquals("Sara Rossi", rowText(LIST, 2, R.id.pdr_tv_name));
        assertEquals("Scuola: Scuola secondaria Dante Alighieri, classe 1 C", rowText(LIST, 2, R.id.pdr_tv_school));
        // The debit-meal line is read from the third child's row.
        assertEquals("Pasti a debito: 2", rowText(LIST, 2, R.id.pdr_tv_debit_meals));

        // Tapping the header opens the parent's details under their own title.
        tap(R.id.pdf_header);
        assertEquals("Dati genitore", title());
        assertEquals("Nome: Maria Rossi", text(R.id.pdpdf_id_name));
        assertEquals("Indirizzo: Via Roma 10 10100 Valdoro (VD)", text(R.id.pdpdf_id_address));
        assertEquals("Codice fiscale: RSSMRA80A41L219X", text(R.id.pdpdf_id_tax_code));
        assertEquals("Cellulare 2: 347 7654321", text(R.id.pdpdf_id_cell2));
        assertEquals("Email: maria.rossi@mail.example", text(R.id.pdpdf_id_email));
        assertEquals("Delegato: Luca Rossi", text(R.id.pdpdf_id_delegate));
        assertEquals("Nome utente: mrossi", text(R.id.pdpdf_id_username));
        assertEquals("SMS disponibili: 42", text(R.id.pdpdf_id_available_sms));
    }

    @Test
    public void turningTheDeviceWhileTheDistrictLoads() {
        launch(REGISTRY_ID);
        // The district screen is opened inside rotateWhileLoading, so its reply reaches the
        // recreated activity.
        rotateWhileLoading(() -> openFromMenu(R.id.home_menu_district_info, "Info ente"));
        // An IBAN line starting with IT is the sign that the reply has been shown.
        waitFor("the district's information", () -> text(R.id.dif_id_iban).startsWith("IBAN: IT"));
        assertEquals("Info ente", title());
    }

    @Test
    public void districtInformation() {
        launch(REGISTRY_ID);
        openFromMenu(R.id.home_menu_district_info, "Info ente");
        // The district's data arrives by request, so the test waits before reading any field.
        waitFor("the district's information", () -> text(R.id.dif_id_iban).startsWith("IBAN: IT"));
        assertEquals("Ente: Comune di Valdoro", text(R.id.dif_id_district_name));
        assertEquals("Istituto: Istituto comprensivo di Valdoro", text(R.id.dif_id_institute));
        assertEquals("IBAN: IT60X0542811101000000123456", text(R.id.dif_id_iban));
        assertEquals("Conto corrente: 001234567890", text(R.id.dif_id_bank_account));
        assertEquals("Causale: Ricarica mensa scolastica", text(R.id.dif_id_motive));
        assertEquals("Portale: https://portal.example/School", text(R.id.dif_id_web));
        assertEquals("Pagamento con conto corrente: Sì", text(R.id.dif_id_bank_account_available));
        assertEquals("Pagamento con bollettino: No", text(R.id.dif_id_bill_available));
        // Automatic booking is expected as N.D., not Sì or No.
        assertEquals("Prenotazione automatica: N.D.", text(R.id.dif_id_automatic_booking));
    }
}
