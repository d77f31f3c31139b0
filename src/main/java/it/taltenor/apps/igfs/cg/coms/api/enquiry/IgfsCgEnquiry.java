/*
 * Looks up payment transactions that match the filter fields set by the caller, all of them
 * optional. buildRequestBody puts each non-null field into its placeholder as a CDATA element and
 * removes the placeholder of each null field. sign covers the same fields in the same order. After
 * the exchange, parseResponse reads the XML text under "response" and turns each payment element
 * into a Payment. Any failure there leaves payments null. Once the request has been executed,
 * calling any setter clears every field before assigning the new one.
 */
package it.taltenor.apps.igfs.cg.coms.api.enquiry;

import it.taltenor.apps.igfs.cg.coms.api.IgfsException;
import it.taltenor.apps.igfs.cg.coms.api.IgfsMissingParException;
import it.taltenor.apps.igfs.cg.coms.api.IgfsUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Fornisce informazioni relative a una transazione specifica.
 * 
 */
public final class IgfsCgEnquiry extends BaseIgfsCgEnquiry {
    /**
     * buildRequestBody sends a constant's name, such as PURCHASE, as the trType value.
     */
    public static enum TrType {
        AUTH,
        PURCHASE,
        VERIFY,
        TOKENIZE
    }

    protected String                        shopID;
    protected String                        paymentID;
    protected Long                          tranID;
    protected String                        shopUserRef;
    protected TrType                        trType;
    protected Long                          amount;
    protected CurrencyCode                  currencyCode;
    protected String                        addInfo1;
    protected String                        addInfo2;
    protected String                        addInfo3;
    protected String                        addInfo4;
    protected String                        addInfo5;
    protected String                        payInstrToken;
    protected String                        topUpID;

    /**
     * Stays null until a response is parsed. It is an empty list when the response has no payment
     * element, and null again when parsing fails.
     */
    protected List<Payment>                 payments;

    public IgfsCgEnquiry() throws IgfsException {
        super();
    }

    public IgfsCgEnquiry(URL url) throws IgfsException {
        super(url);
    }

    public IgfsCgEnquiry(URL[] urls) throws IgfsException {
        super(urls);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resetFields() {
        super.resetFields();
        shopID = null;
        paymentID = null;
        tranID = null;
        shopUserRef = null;
        trType = null;
        amount = null;
        currencyCode = null;
        addInfo1 = null;
        addInfo2 = null;
        addInfo3 = null;
        addInfo4 = null;
        addInfo5 = null;
        payInstrToken = null;
        topUpID = null;
        // The results are cleared with the filters, so a reset request shows no payments from a
        // previous run.
        payments = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validate() throws IgfsException {
        super.validate();
        // Only an empty-string token is rejected; null passes because the field is optional. No
        // other field is required at this level, so a request with every filter null still
        // validates.
        if ((payInstrToken != null) && "".equals(payInstrToken)) {
            throw new IgfsMissingParException("Missing payInstrToken");
        }
    }

    /**
     * Identificatore del cliente assegnato dall'acquirer.
     */
    public String getShopID() {
        return shopID;
    }

    /**
     * @see #getShopID()
     */
    public void setShopID(String shopID) {
        // Once executed, setting any field first clears all fields and the previous results, so
        // every wanted field must be set again after each run. The other setters behave the same
        // way.
        if (executed) {
            resetFields();
        }
        this.shopID = shopID;
    }

    /**
     * Identificatore del pagamento assegnato dall'acquirer.
     */
    public String getPaymentID() {
        return paymentID;
    }

    /**
     * @see #getPaymentID()
     */
    public void setPaymentID(String paymentID) {
        if (executed) {
            resetFields();
        }
        this.paymentID = paymentID;
    }

    /**
     * Identificatore dell'operazione di pagamento assegnato dall'acquirer.
     */
    public Long getTranID() {
        return tranID;
    }

    /**
     * @see #getTranID()
     */
    public void setTranID(Long tranID) {
        if (executed) {
            resetFields();
        }
        this.tranID = tranID;
    }

    /**
     * Identificativo dell'utente assegnato dall'esercente.
     */
    public String getShopUserRef() {
        return shopUserRef;
    }

    /**
     * @see #getShopUserRef()
     */
    public void setShopUserRef(String shopUserRef) {
        if (executed) {
            resetFields();
        }
        this.shopUserRef = shopUserRef;
    }

    /**
     * Identificativo del tipo di transazione.
     */
    public TrType getTrType() {
        return trType;
    }

    /**
     * @see #getTrType()
     */
    public void setTrType(TrType trType) {
        if (executed) {
            resetFields();
        }
        this.trType = trType;
    }

    /**
     * Importo dell'operazione di pagamento in centesimi di euro/dollaro.
     */
    public Long getAmount() {
        return amount;
    }

    /**
     * @see #getAmount()
     */
    public void setAmount(Long amount) {
        if (executed) {
            resetFields();
        }
        this.amount = amount;
    }

    /**
     * Codice ISO della divisa nella quale è identificato l'importo (978=EUR, 840=USD).
     */
    public CurrencyCode getCurrencyCode() {
        return currencyCode;
    }

    /**
     * @see #getCurrencyCode()
     */
    public void setCurrencyCode(CurrencyCode currencyCode) {
        if (executed) {
            resetFields();
        }
        this.currencyCode = currencyCode;
    }

    /**
     * Informazioni aggiuntive 1
     */
    public String getAddInfo1() {
        return addInfo1;
    }

    /**
     * @see #getAddInfo1()
     */
    public void setAddInfo1(String addInfo1) {
        if (executed) {
            resetFields();
        }
        this.addInfo1 = addInfo1;
    }

    /**
     * Informazioni aggiuntive 2
     */
    public String getAddInfo2() {
        return addInfo2;
    }

    /**
     * @see #getAddInfo2()
     */
    public void setAddInfo2(String addInfo2) {
        if (executed) {
            resetFields();
        }
        this.addInfo2 = addInfo2;
    }

    /**
     * Informazioni aggiuntive 3
     */
    public String getAddInfo3() {
        return addInfo3;
    }

    /**
     * @see #getAddInfo3()
     */
    public void setAddInfo3(String addInfo3) {
        if (executed) {
            resetFields();
        }
        this.addInfo3 = addInfo3;
    }

    /**
     * Informazioni aggiuntive 4
     */
    public String getAddInfo4() {
        return addInfo4;
    }

    /**
     * @see #getAddInfo4()
     */
    public void setAddInfo4(String addInfo4) {
        if (executed) {
            resetFields();
        }
        this.addInfo4 = addInfo4;
    }

    /**
     * Informazioni aggiuntive 5
     */
    public String getAddInfo5() {
        return addInfo5;
    }

    /**
     * @see #getAddInfo5()
     */
    public void setAddInfo5(String addInfo5) {
        if (executed) {
            resetFields();
        }
        this.addInfo5 = addInfo5;
    }

    /**
     * Token associato al metodo di pagamento generato da una precedente transazione.
     */
    public String getPayInstrToken() {
        return payInstrToken;
    }

    /**
     * @see #getPayInstrToken()
     */
    public void setPayInstrToken(String payInstrToken) {
        if (executed) {
            resetFields();
        }
        this.payInstrToken = payInstrToken;
    }

    /**
     * Identificativo del Top-up ottenuto nella procedura di Top-up.
     */
    public String getTopUpID() {
        return topUpID;
    }

    /**
     * @see #getTopUpID()
     */
    public void setTopUpID(String topUpID) {
        if (executed) {
            resetFields();
        }
        this.topUpID = topUpID;
    }

    /**
     * Lista degli oggetti {@link Payment} che hanno soddisfatto la richiesta.
     */
    public List<Payment> getPayment() {
        // Returns the stored list itself, so changes made by the caller are seen by later calls.
        return payments;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String buildRequestBody() throws IOException {
        // The base body already has its shared placeholders filled, and each block below fills one
        // field placeholder.
        String req = super.buildRequestBody();

        if (shopID != null) {
            // CDATA lets characters such as < and & in the value pass without XML escaping.
            req = replacePlaceholder(req, "{shopID}", "<shopID><![CDATA[" + shopID + "]]></shopID>");
        }
        else {
            // A null field removes the element completely. An empty string is not null, so shopID
            // "" still sends <shopID><![CDATA[]]></shopID>.
            req = replacePlaceholder(req, "{shopID}", "");
        }

        if (paymentID != null) {
            req = replacePlaceholder(req, "{paymentID}", "<paymentID><![CDATA[" + paymentID + "]]></paymentID>");
        }
        else {
            req = replacePlaceholder(req, "{paymentID}", "");
        }

        if (tranID != null) {
            // The Long is written in decimal, so tranID 123 becomes
            // <tranID><![CDATA[123]]></tranID>.
            req = replacePlaceholder(req, "{tranID}", "<tranID><![CDATA[" + tranID + "]]></tranID>");
        }
        else {
            req = replacePlaceholder(req, "{tranID}", "");
        }

        if (shopUserRef != null) {
            req = replacePlaceholder(req, "{shopUserRef}", "<shopUserRef><![CDATA[" + shopUserRef + "]]></shopUserRef>");
        }
        else {
            req = replacePlaceholder(req, "{shopUserRef}", "");
        }

        if (trType != null) {
            // Enum toString gives the constant name, so TrType.VERIFY is sent as VERIFY.
            req = replacePlaceholder(req, "{trType}", "<trType><![CDATA[" + trType.toString() + "]]></trType>");
        }
        else {
            req = replacePlaceholder(req, "{trType}", "");
        }

        if (amount != null) {
            // The amount is sent as a plain integer with no separator; 1050 becomes "1050".
            req = replacePlaceholder(req, "{amount}", "<amount><![CDATA[" + amount + "]]></amount>");
        }
        else {
            req = replacePlaceholder(req, "{amount}", "");
        }

        if (currencyCode != null) {
            // Uses the string form of CurrencyCode as that type defines it.
            req = replacePlaceholder(req, "{currencyCode}", "<currencyCode><![CDATA[" + currencyCode + "]]></currencyCode>");
        }
        else {
            req = replacePlaceholder(req, "{currencyCode}", "");
        }

        if (addInfo1 != null) {
            req = replacePlaceholder(req, "{addInfo1}", "<addInfo1><![CDATA[" + addInfo1 + "]]></addInfo1>");
        }
        else {
            req = replacePlaceholder(req, "{addInfo1}", "");
        }

        if (addInfo2 != null) {
            req = replacePlaceholder(req, "{addInfo2}", "<addInfo2><![CDATA[" + addInfo2 + "]]></addInfo2>");
        }
        else {
            req = replacePlaceholder(req, "{addInfo2}", "");
        }

        if (addInfo3 != null) {
            req = replacePlaceholder(req, "{addInfo3}", "<addInfo3><![CDATA[" + addInfo3 + "]]></addInfo3>");
        }
        else {
            req = replacePlaceholder(req, "{addInfo3}", "");
        }

        if (addInfo4 != null) {
            req = replacePlaceholder(req, "{addInfo4}", "<addInfo4><![CDATA[" + addInfo4 + "]]></addInfo4>");
        }
        else {
            req = replacePlaceholder(req, "{addInfo4}", "");
        }

        if (addInfo5 != null) {
            req = replacePlaceholder(req, "{addInfo5}", "<addInfo5><![CDATA[" + addInfo5 + "]]></addInfo5>");
        }
        else {
            req = replacePlaceholder(req, "{addInfo5}", "");
        }

        // An empty token never gets this far, because validate rejects it; only null removes the
        // element.
        if (payInstrToken != null) {
            req = replacePlaceholder(req, "{payInstrToken}", "<payInstrToken><![CDATA[" + payInstrToken + "]]></payInstrToken>");
        }
        else {
            req = replacePlaceholder(req, "{payInstrToken}", "");
        }

        if (topUpID != null) {
            req = replacePlaceholder(req, "{topUpID}", "<topUpID><![CDATA[" + topUpID + "]]></topUpID>");
        }
        else {
            req = replacePlaceholder(req, "{topUpID}", "");
        }

        return req;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final String sign(String requestBody) throws IgfsException {
        // The signature covers the same fields, in the same order as buildRequestBody. Null fields are
        // passed along as well.
        return replacePlaceholder(requestBody, "{signature}", getSignature(signatureKey, getVersion(), tid, shopID, paymentID, tranID, shopUserRef, trType, amount, currencyCode, addInfo1, addInfo2, addInfo3, addInfo4, addInfo5, payInstrToken, topUpID));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final String getResponseElement() {
        return "ns1:EnquiryResponse";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void parseResponse(Map<String, String> responseMap) {
        // The base fields are parsed first, so they are set even if the payment list below cannot
        // be built.
        super.parseResponse(responseMap);

        try {
            // If the map has no "response" entry, response is null and getBytes throws. The outer
            // catch then leaves payments null.
            String response = responseMap.get("response");
            Document doc;
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // nessun DOCTYPE né entità esterne nella risposta
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                factory.setExpandEntityReferences(false);
                // The text is encoded to UTF-8 bytes, so the parser reads bytes rather than
                // characters.
                doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(response.getBytes("UTF-8")));
            } catch (ParserConfigurationException e) {
                // These wrapped exceptions do not reach the caller. The outer catch takes them and
                // sets payments to null, because parseResponse declares no checked exception.
                throw new IgfsException(e.getMessage(), e);
            } catch (SAXException e) {
                throw new IgfsException(e);
            } catch (IOException e) {
                throw new IgfsException(e);
            }
            // Matches elements named "payment" at any depth, in document order. The factory is not
            // namespace-aware, so the name is compared as written, and a prefixed name such as
            // "x:payment" does not match.
            NodeList payNodes = doc.getElementsByTagName("payment");
            if (payNodes != null) {
                // A new list replaces any earlier one, so results from an earlier parse are not
                // merged in.
                payments = new ArrayList<Payment>();
                for (int i=0; i<payNodes.getLength(); i++) {
                    Node payNode = payNodes.item(i);
                    if (payNode.getNodeType() == Node.ELEMENT_NODE) {
                        // Each element is turned back into XML text by IgfsUtils.outerXml and
                        // parsed by Payment.fromXml. If one of them fails, the outer catch
                        // discards the whole list, not just that entry.
                        payments.add(Payment.fromXml(IgfsUtils.outerXml(payNode)));
                        
                    }
                }
            }
        }
        catch (Exception e) {
            // A missing response, malformed XML and a failing Payment all end here. The caller
            // gets null instead of a partial list, and no exception.
            payments = null;
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final String getResponseSignature(Map<String, String> responseMap) throws IgfsException {
        // Only tid, shopID, rc and errorDesc, in this order, are signed in the response, so the
        // payment data in "response" is not part of that signature. A missing entry is passed as
        // null.
        return getSignature(signatureKey, responseMap.get("tid"), responseMap.get("shopID"), responseMap.get("rc"), responseMap.get("errorDesc"));
    }
}
