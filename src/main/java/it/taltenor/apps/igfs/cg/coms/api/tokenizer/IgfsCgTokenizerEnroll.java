/*
 * Builds a tokenizer request that enrolls a card, given by pan and expiry month and year, and
 * obtains a payment-instrument token for it. The required values are checked in validate. Each
 * optional field either becomes its own CDATA element in the body or, when null, empties its
 * placeholder so the element is left out. The request signature covers version, tid, shopID,
 * shopUserRef, pan, expiry, the token and the addInfo fields. The reply's payInstrToken overwrites
 * the field and is one of the values of the response signature.
 */
package it.taltenor.apps.igfs.cg.coms.api.tokenizer;

import it.taltenor.apps.igfs.cg.coms.api.IgfsException;
import it.taltenor.apps.igfs.cg.coms.api.IgfsMissingParException;
import it.taltenor.apps.igfs.cg.coms.api.IgfsUtils;

import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.Map;

public final class IgfsCgTokenizerEnroll extends BaseIgfsCgTokenizer
{
    /**
     * Optional user reference; sent and signed when set.
     */
    protected String shopUserRef;
    /**
     * Card number; required and non-empty, written bare into the body and signed.
     */
    protected String pan;
    protected Integer expireMonth;
    protected Integer expireYear;
    protected String accountName;
    /**
     * Optional on input, where it may only be null or non-empty; after a response it holds the
     * token the reply carried.
     */
    protected String payInstrToken;
    /**
     * This field and the next two are sent in the body when set but, like accountName, are left
     * out of the request signature.
     */
    protected Boolean regenPayInstrToken;
    protected Date payInstrTokenExpire;
    protected Integer payInstrTokenUsageLimit;
    /**
     * Five optional free-text fields, each sent as its own element when set and all included in
     * the request signature.
     */
    protected String addInfo1;
    protected String addInfo2;
    protected String addInfo3;
    protected String addInfo4;
    protected String addInfo5;

    public IgfsCgTokenizerEnroll() throws IgfsException
    {
        super();
    }

    public IgfsCgTokenizerEnroll(URL igfsServiceBaseUrl) throws IgfsException
    {
        super(igfsServiceBaseUrl);
    }

    public IgfsCgTokenizerEnroll(URL[] igfsServiceBaseUrls) throws IgfsException
    {
        super(igfsServiceBaseUrls);
    }

    @Override
    public final void resetFields()
    {
        // Clears every field of this class after the inherited ones, so no value from a previous
        // enrollment carries into the next request.
        super.resetFields();
        shopUserRef = null;
        pan = null;
        expireMonth = null;
        expireYear = null;
        accountName = null;
        payInstrToken = null;
        regenPayInstrToken = null;
        payInstrTokenExpire = null;
        payInstrTokenUsageLimit = null;
        addInfo1 = null;
        addInfo2 = null;
        addInfo3 = null;
        addInfo4 = null;
        addInfo5 = null;
    }

    @Override
    protected final void validate() throws IgfsException
    {
        super.validate();

        if(pan == null || "".equals(pan))
            throw new IgfsMissingParException("Missing pan");

        // Month and year only need to be present; no range is checked, so for example a month of
        // 13 passes.
        if(expireMonth == null)
            throw new IgfsMissingParException("Missing expireMonth");

        if(expireYear == null)
            throw new IgfsMissingParException("Missing expireYear");

        // payInstrToken is optional: null passes, but an empty string is rejected, so a caller
        // must leave it null rather than blank to omit it.
        if(payInstrToken != null && "".equals(payInstrToken))
            throw new IgfsMissingParException("Missing payInstrToken");
    }

    public String getShopUserRef()
    {
        return shopUserRef;
    }

    public void setShopUserRef(String shopUserRef)
    {
        if(executed)
            resetFields();

        this.shopUserRef = shopUserRef;
    }

    public String getPan()
    {
        return pan;
    }

    /**
     * Like every setter in this class, a call after execution first clears all fields, inherited
     * shopID included, so a new enrollment must set every value again.
     */
    public void setPan(String pan)
    {
        if(executed)
            resetFields();

        this.pan = pan;
    }

    public Integer getExpireMonth()
    {
        return expireMonth;
    }

    public void setExpireMonth(Integer expireMonth)
    {
        if(executed)
            resetFields();

        this.expireMonth = expireMonth;
    }

    public Integer getExpireYear()
    {
        return expireYear;
    }

    public void setExpireYear(Integer expireYear)
    {
        if(executed)
            resetFields();

        this.expireYear = expireYear;
    }

    public String getAccountName()
    {
        return accountName;
    }

    public void setAccountName(String accountName)
    {
        if(executed)
            resetFields();

        this.accountName = accountName;
    }

    public String getPayInstrToken()
    {
        return payInstrToken;
    }

    public void setPayInstrToken(String payInstrToken)
    {
        if(executed)
            resetFields();

        this.payInstrToken = payInstrToken;
    }

    public Boolean getRegenPayInstrToken()
    {
        return regenPayInstrToken;
    }

    public void setRegenPayInstrToken(Boolean regenPayInstrToken)
    {
        if(executed)
            resetFields();

        this.regenPayInstrToken = regenPayInstrToken;
    }

    public Date getPayInstrTokenExpire()
    {
        return payInstrTokenExpire;
    }

    public void setPayInstrTokenExpire(Date payInstrTokenExpire)
    {
        if(executed)
            resetFields();

        this.payInstrTokenExpire = payInstrTokenExpire;
    }

    public Integer getPayInstrTokenUsageLimit()
    {
        return payInstrTokenUsageLimit;
    }

    public void setPayInstrTokenUsageLimit(Integer payInstrTokenUsageLimit)
    {
        if(executed)
            resetFields();

        this.payInstrTokenUsageLimit = payInstrTokenUsageLimit;
    }

    public String getAddInfo1()
    {
        return addInfo1;
    }

    public void setAddInfo1(String addInfo1)
    {
        if(executed)
            resetFields();

        this.addInfo1 = addInfo1;
    }

    public String getAddInfo2()
    {
        return addInfo2;
    }

    public void setAddInfo2(String addInfo2)
    {
        if(executed)
            resetFields();

        this.addInfo2 = addInfo2;
    }

    public String getAddInfo3()
    {
        return addInfo3;
    }

    public void setAddInfo3(String addInfo3)
    {
        if(executed)
            resetFields();

        this.addInfo3 = addInfo3;
    }

    public String getAddInfo4()
    {
        return addInfo4;
    }

    public void setAddInfo4(String addInfo4)
    {
        if(executed)
            resetFields();

        this.addInfo4 = addInfo4;
    }

    public String getAddInfo5()
    {
        return addInfo5;
    }

    public void setAddInfo5(String addInfo5)
    {
        if(executed)
            resetFields();

        this.addInfo5 = addInfo5;
    }

    @Override
    protected final String buildRequestBody() throws IOException
    {
        String str = super.buildRequestBody();

        // Optional fields follow one pattern. A shopUserRef of "U1" becomes
        // <shopUserRef><![CDATA[U1]]></shopUserRef>, while null replaces the placeholder with an
        // empty string and drops the element.
        if(shopUserRef != null)
            str = replacePlaceholder(str, "{shopUserRef}", "<shopUserRef><![CDATA[" + shopUserRef + "]]></shopUserRef>");
        else
            str = replacePlaceholder(str, "{shopUserRef}", "");

        // The required values go in bare, without the element and CDATA wrapping used for the
        // optional fields.
        str = replacePlaceholder(str, "{pan}", pan);
        // toString relies on validate having rejected a null expireMonth or expireYear; a null
        // here would throw NullPointerException.
        str = replacePlaceholder(str, "{expireMonth}", expireMonth.toString());
        str = replacePlaceholder(str, "{expireYear}", expireYear.toString());

        if(accountName != null)
            str = replacePlaceholder(str, "{accountName}", "<accountName><![CDATA[" + accountName + "]]></accountName>");
        else
            str = replacePlaceholder(str, "{accountName}", "");

        if(payInstrToken != null)
            str = replacePlaceholder(str, "{payInstrToken}", "<payInstrToken><![CDATA[" + payInstrToken + "]]></payInstrToken>");
        else
            str = replacePlaceholder(str, "{payInstrToken}", "");

        // String concatenation renders the Boolean as true or false inside the CDATA section.
        if(regenPayInstrToken != null)
            str = replacePlaceholder(str, "{regenPayInstrToken}", "<regenPayInstrToken><![CDATA[" + regenPayInstrToken + "]]></regenPayInstrToken>");
        else
            str = replacePlaceholder(str, "{regenPayInstrToken}", "");

        // The date is written through IgfsUtils.formatXMLGregorianCalendar rather than through
        // Date.toString.
        if(payInstrTokenExpire != null)
            str = replacePlaceholder(str, "{payInstrTokenExpire}", "<payInstrTokenExpire><![CDATA[" + IgfsUtils.formatXMLGregorianCalendar(payInstrTokenExpire) + "]]></payInstrTokenExpire>");
        else
            str = replacePlaceholder(str, "{payInstrTokenExpire}", "");

        // An Integer such as 5 is written as its decimal text, giving
        // <payInstrTokenUsageLimit><![CDATA[5]]></payInstrTokenUsageLimit>.
        if(payInstrTokenUsageLimit != null)
            str = replacePlaceholder(str, "{payInstrTokenUsageLimit}", "<payInstrTokenUsageLimit><![CDATA[" + payInstrTokenUsageLimit + "]]></payInstrTokenUsageLimit>");
        else
            str = replacePlaceholder(str, "{payInstrTokenUsageLimit}", "");

        if(addInfo1 != null)
            str = replacePlaceholder(str, "{addInfo1}", "<addInfo1><![CDATA[" + addInfo1 + "]]></addInfo1>");
        else
            str = replacePlaceholder(str, "{addInfo1}", "");

        if(addInfo2 != null)
            str = replacePlaceholder(str, "{addInfo2}", "<addInfo2><![CDATA[" + addInfo2 + "]]></addInfo2>");
        else
            str = replacePlaceholder(str, "{addInfo2}", "");

        if(addInfo3 != null)
            str = replacePlaceholder(str, "{addInfo3}", "<addInfo3><![CDATA[" + addInfo3 + "]]></addInfo3>");
        else
            str = replacePlaceholder(str, "{addInfo3}", "");

        if(addInfo4 != null)
            str = replacePlaceholder(str, "{addInfo4}", "<addInfo4><![CDATA[" + addInfo4 + "]]></addInfo4>");
        else
            str = replacePlaceholder(str, "{addInfo4}", "");

        if(addInfo5 != null)
            str = replacePlaceholder(str, "{addInfo5}", "<addInfo5><![CDATA[" + addInfo5 + "]]></addInfo5>");
        else
            str = replacePlaceholder(str, "{addInfo5}", "");

        // Every placeholder of this class goes through replacePlaceholder on each call, whether
        // its value is set or not.
        return str;
    }

    @Override
    protected final String sign(String reqXML) throws IgfsException
    {
        // Signs thirteen values after the key, in this order. accountName, regenPayInstrToken,
        // payInstrTokenExpire and payInstrTokenUsageLimit are sent but not signed, and unset
        // optional values are passed as null.
        final String signature =
            getSignature(signatureKey,
              getVersion(),
              tid,
              shopID,
              shopUserRef,
              pan,
              expireMonth,
              expireYear,
              payInstrToken,
              addInfo1,
              addInfo2,
              addInfo3,
              addInfo4,
              addInfo5
            );

        return replacePlaceholder(reqXML, "{signature}", signature);
    }

    @Override
    protected final String getResponseElement()
    {
        return "ns1:EnrollResponse";
    }

    @Override
    protected final void parseResponse(Map<String, String> res)
    {
        super.parseResponse(res);

        // Replaces any token set before the call with the one from the response. If the response
        // has no payInstrToken, the field becomes null.
        payInstrToken = res.get("payInstrToken");
    }

    @Override
    protected final String getResponseSignature(Map<String, String> res) throws IgfsException
    {
        // Differs from the Delete check by adding the returned payInstrToken after errorDesc, so
        // the token is covered by the response signature.
        return getSignature(signatureKey,
              res.get("tid"),
              res.get("shopID"),
              res.get("rc"),
              res.get("errorDesc"),
              res.get("payInstrToken")
            );
    }
}
