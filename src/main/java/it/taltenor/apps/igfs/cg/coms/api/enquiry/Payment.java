/*
 * A read-only view of one payment: the fields are protected and have no setters, so outside the
 * package and its subclasses only fromXml fills them. fromXml parses the text, takes the first
 * payment element at any depth through IgfsUtils.parseResponseFields, and converts the numeric and
 * enum fields from their text.
 */
package it.taltenor.apps.igfs.cg.coms.api.enquiry;

import it.taltenor.apps.igfs.cg.coms.api.BaseIgfsCg.CurrencyCode;
import it.taltenor.apps.igfs.cg.coms.api.IgfsException;
import it.taltenor.apps.igfs.cg.coms.api.IgfsUtils;

import java.util.Map;

/**
 * Un pagamento restituito da {@link IgfsCgEnquiry}: un campo per elemento di <code>payment</code>.
 */
public class Payment {

    protected String       shopID;
    protected String       paymentID;
    /**
     * Boxed Long, so an absent element stays null rather than becoming 0.
     */
    protected Long         tranID;
    protected String       shopUserRef;
    protected IgfsCgEnquiry.TrType trType;
    protected Long         amount;
    protected CurrencyCode currencyCode;
    protected String       addInfo1;
    protected String       addInfo2;
    protected String       addInfo3;
    protected String       addInfo4;
    protected String       addInfo5;
    protected String       payInstrToken;
    protected String       topUpID;

    public String getShopID() {
        return shopID;
    }

    public String getPaymentID() {
        return paymentID;
    }

    public Long getTranID() {
        return tranID;
    }

    public String getShopUserRef() {
        return shopUserRef;
    }

    public IgfsCgEnquiry.TrType getTrType() {
        return trType;
    }

    public Long getAmount() {
        return amount;
    }

    public CurrencyCode getCurrencyCode() {
        return currencyCode;
    }

    public String getAddInfo1() {
        return addInfo1;
    }

    public String getAddInfo2() {
        return addInfo2;
    }

    public String getAddInfo3() {
        return addInfo3;
    }

    public String getAddInfo4() {
        return addInfo4;
    }

    public String getAddInfo5() {
        return addInfo5;
    }

    public String getPayInstrToken() {
        return payInstrToken;
    }

    public String getTopUpID() {
        return topUpID;
    }

    /**
     * Un elemento <code>payment</code>; un elemento assente lascia il campo null.
     */
    public static Payment fromXml(String xml) throws IgfsException {
        // With no payment element anywhere, fields is null and the first get below throws
        // NullPointerException; a repeated child element keeps its last value.
        Map<String, String> fields = IgfsUtils.parseResponseFields("payment", IgfsUtils.parseXml(xml).getChildNodes());
        Payment p = new Payment();
        p.shopID = fields.get("shopID");
        p.paymentID = fields.get("paymentID");
        // An empty or non-numeric element throws NumberFormatException: for example, <tranID/>
        // gives the text "", which Long.valueOf rejects, while "1250" in amount becomes 1250L.
        p.tranID = fields.get("tranID") == null ? null : Long.valueOf(fields.get("tranID"));
        p.shopUserRef = fields.get("shopUserRef");
        // The same holds for trType: any name not declared in IgfsCgEnquiry.TrType throws
        // IllegalArgumentException.
        p.trType = fields.get("trType") == null ? null : IgfsCgEnquiry.TrType.valueOf(fields.get("trType"));
        p.amount = fields.get("amount") == null ? null : Long.valueOf(fields.get("amount"));
        // The text must match a constant name exactly: "EUR" gives CurrencyCode.EUR, while "978",
        // "eur" or "GBP" throws IllegalArgumentException.
        p.currencyCode = fields.get("currencyCode") == null ? null : CurrencyCode.valueOf(fields.get("currencyCode"));
        p.addInfo1 = fields.get("addInfo1");
        p.addInfo2 = fields.get("addInfo2");
        p.addInfo3 = fields.get("addInfo3");
        p.addInfo4 = fields.get("addInfo4");
        p.addInfo5 = fields.get("addInfo5");
        p.payInstrToken = fields.get("payInstrToken");
        p.topUpID = fields.get("topUpID");
        return p;
    }
}
