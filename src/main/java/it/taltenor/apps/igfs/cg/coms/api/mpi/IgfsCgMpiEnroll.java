/*
 * Builds the MPI Enroll request for a card number or payment-instrument token and an amount. It
 * reads back the enrollment status and the data for the next step: paReq, md, and acsURL or
 * acsPage. Validated inputs are written into the template: required values go in as plain text,
 * and each optional value becomes its own CDATA-wrapped element or disappears when null. The same
 * inputs, nulls included, are signed in a fixed order. Any setter called after an execution clears
 * every input and output first.
 */
package it.taltenor.apps.igfs.cg.coms.api.mpi;

import it.taltenor.apps.igfs.cg.coms.api.IgfsException;
import it.taltenor.apps.igfs.cg.coms.api.IgfsMissingParException;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

public final class IgfsCgMpiEnroll extends BaseIgfsCgMpi {
	
	/**
	 * Inputs run from shopUserRef through addInfo5. enrStatus, paReq, md, acsURL and acsPage are
	 * outputs set only by parseResponse.
	 */
	protected String shopUserRef;
	protected Long amount;
	protected CurrencyCode currencyCode;
	protected String pan;
	protected String payInstrToken;
	protected Integer expireMonth;
	protected Integer expireYear;
	protected URL termURL;
	protected String description;
	protected String addInfo1;
	protected String addInfo2;
	protected String addInfo3;
	protected String addInfo4;
	protected String addInfo5;
	protected String enrStatus;
	protected String paReq;
	protected String md;
	protected URL acsURL;
	protected String acsPage;
	
	
	public IgfsCgMpiEnroll() throws IgfsException {
		super();
	}
	public IgfsCgMpiEnroll(final URL[] serverURLs) throws IgfsException {
		super(serverURLs);
	}
	public IgfsCgMpiEnroll(final URL serverURL) throws IgfsException {
		super(serverURL);
	}

	@Override
	public final void resetFields() {
		super.resetFields();
		shopUserRef = null;
		amount = null;
		currencyCode = null;
		pan = null;
		payInstrToken = null;
		expireMonth = null;
		expireYear = null;
		termURL = null;
		description = null;
		addInfo1 = null;
		addInfo2 = null;
		addInfo3 = null;
		addInfo4 = null;
		addInfo5 = null;
		enrStatus = null;
		paReq = null;
		md = null;
		acsURL = null;
		acsPage = null;
	}
	@Override
	protected final void validate() throws IgfsException {
		super.validate();
		// amount, currencyCode and termURL must be non-null, and at least one of pan and
		// payInstrToken must be given. Whichever is given must not be empty, and both may be set.
		// Example: pan null with payInstrToken "" passes the first pan check and fails with
		// Missing payInstrToken, while pan "" fails with Missing pan.
		if (amount == null)
			throw new IgfsMissingParException("Missing amount");
		if (currencyCode == null)
			throw new IgfsMissingParException("Missing currencyCode");
		if (pan == null && payInstrToken == null)
			throw new IgfsMissingParException("Missing pan");
		if (pan != null && "".equals(pan))
			throw new IgfsMissingParException("Missing pan");
		if (payInstrToken != null && "".equals(payInstrToken))
			throw new IgfsMissingParException("Missing payInstrToken");
		if (termURL == null)
			throw new IgfsMissingParException("Missing termURL");
	}
	
	public String getShopUserRef() {
		return shopUserRef;
	}
	public void setShopUserRef(final String shopUserRef) {
		if (this.executed)
			resetFields();
		this.shopUserRef = shopUserRef;
	}
	public Long getAmount() {
		return amount;
	}
	public void setAmount(final Long amount) {
		// As with every setter here, a call after an execution runs resetFields, which also clears
		// the other inputs, so a caller reusing the object must set all of them again.
		if (this.executed)
			resetFields();
		this.amount = amount;
	}
	public CurrencyCode getCurrencyCode() {
		return currencyCode;
	}
	public void setCurrencyCode(final CurrencyCode currencyCode) {
		if (this.executed)
			resetFields();
		this.currencyCode = currencyCode;
	}
	public String getPan() {
		return pan;
	}
	public void setPan(final String pan) {
		if (this.executed)
			resetFields();
		this.pan = pan;
	}
	public String getPayInstrToken() {
		return payInstrToken;
	}
	public void setPayInstrToken(final String payInstrToken) {
		if (this.executed)
			resetFields();
		this.payInstrToken = payInstrToken;
	}
	public Integer getExpireMonth() {
		return expireMonth;
	}
	public void setExpireMonth(final Integer expireMonth) {
		if (this.executed)
			resetFields();
		this.expireMonth = expireMonth;
	}
	public Integer getExpireYear() {
		return expireYear;
	}
	public void setExpireYear(final Integer expireYear) {
		if (this.executed)
			resetFields();
		this.expireYear = expireYear;
	}
	public URL getTermURL() {
		return termURL;
	}
	public void setTermURL(final URL termURL) {
		if (this.executed)
			resetFields();
		this.termURL = termURL;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(final String description) {
		if (this.executed)
			resetFields();
		this.description = description;
	}
	public String getAddInfo1() {
		return addInfo1;
	}
	public void setAddInfo1(final String addInfo1) {
		if (this.executed)
			resetFields();
		this.addInfo1 = addInfo1;
	}
	public String getAddInfo2() {
		return addInfo2;
	}
	public void setAddInfo2(final String addInfo2) {
		if (this.executed)
			resetFields();
		this.addInfo2 = addInfo2;
	}
	public String getAddInfo3() {
		return addInfo3;
	}
	public void setAddInfo3(final String addInfo3) {
		if (this.executed)
			resetFields();
		this.addInfo3 = addInfo3;
	}
	public String getAddInfo4() {
		return addInfo4;
	}
	public void setAddInfo4(final String addInfo4) {
		if (this.executed)
			resetFields();
		this.addInfo4 = addInfo4;
	}
	public String getAddInfo5() {
		return addInfo5;
	}
	public void setAddInfo5(final String addInfo5) {
		if (this.executed)
			resetFields();
		this.addInfo5 = addInfo5;
	}
	public String getEnrStatus() {
		return enrStatus;
	}
	public String getPaReq() {
		return paReq;
	}
	public String getMd() {
		return md;
	}
	public URL getAcsURL() {
		return acsURL;
	}
	public String getAcsPage() {
		return acsPage;
	}
	@Override
	protected final String buildRequestBody() throws IOException {
		String requestBody = super.buildRequestBody();
		// amount, currencyCode and termURL are dereferenced without a null check, relying on them
		// being set; validate rejects null for all three. An amount of 1050 goes in as "1050",
		// with no decimal point.
		final String amountStr = amount.toString();
		
		// Optional values are inserted as whole elements, so a null drops the element entirely.
		// With shopUserRef "u1" the placeholder becomes <shopUserRef><![CDATA[u1]]></shopUserRef>,
		// and with null it becomes an empty string.
		if (shopUserRef != null) {
			requestBody = this.replacePlaceholder(requestBody, "{shopUserRef}", "<shopUserRef><![CDATA[" + shopUserRef + "]]></shopUserRef>");
		} else {
			requestBody = this.replacePlaceholder(requestBody, "{shopUserRef}", "");
		}
		requestBody = this.replacePlaceholder(requestBody, "{amount}", amountStr);
		requestBody = this.replacePlaceholder(requestBody, "{currencyCode}", currencyCode.toString());
		// pan and payInstrToken each get their own element, so when both are set both are sent.
		if (pan != null) {
			requestBody = this.replacePlaceholder(requestBody, "{pan}", "<pan><![CDATA[" + pan + "]]></pan>");
		} else {
			requestBody = this.replacePlaceholder(requestBody, "{pan}", "");
		}
		if (payInstrToken != null) {
			requestBody = this.replacePlaceholder(requestBody, "{payInstrToken}", "<payInstrToken><![CDATA[" + payInstrToken + "]]></payInstrToken>");
		} else {
			requestBody = this.replacePlaceholder(requestBody, "{payInstrToken}", "");
		}
		// expireMonth and expireYear are written as their Integer text, so a month of 3 appears as
		// 3 inside the CDATA, not 03.
		if (expireMonth != null) {
			requestBody = this.replacePlaceholder(requestBody, "{expireMonth}", "<expireMonth><![CDATA[" + expireMonth + "]]></expireMonth>");
		} else {
			requestBody = this.replacePlaceholder(requestBody, "{expireMonth}", "");
		}
		if (expireYear != null) {
			requestBody = this.replacePlaceholder(requestBody, "{expireYear}", "<expireYear><![CDATA[" + expireYear + "]]></expireYear>");
		} else {
			requestBody = this.replacePlaceholder(requestBody, "{expireYear}", "");
		}
		// termURL, like amount, is required and goes in as bare text without an element wrapper or
		// CDATA.
		requestBody = this.replacePlaceholder(requestBody, "{termURL}", termURL.toString());
		// description and the five addInfo values follow the same pattern: an element with CDATA
		// when set and nothing when null. An empty string still produces an empty element.
		if (description != null) {
			requestBody = this.replacePlaceholder(requestBody, "{description}", "<description><![CDATA[" + description + "]]></description>");
		} else {
			requestBody = this.replacePlaceholder(requestBody, "{description}", "");
		}
		if (addInfo1 != null) {
			requestBody = this.replacePlaceholder(requestBody, "{addInfo1}", "<addInfo1><![CDATA[" + addInfo1 + "]]></addInfo1>");
		} else {
			requestBody = this.replacePlaceholder(requestBody, "{addInfo1}", "");
		}
		if (addInfo2 != null) {
			requestBody = this.replacePlaceholder(requestBody, "{addInfo2}", "<addInfo2><![CDATA[" + addInfo2 + "]]></addInfo2>");
		} else {
			requestBody = this.replacePlaceholder(requestBody, "{addInfo2}", "");
		}
		if (addInfo3 != null) {
			requestBody = this.replacePlaceholder(requestBody, "{addInfo3}", "<addInfo3><![CDATA[" + addInfo3 + "]]></addInfo3>");
		} else {
			requestBody = this.replacePlaceholder(requestBody, "{addInfo3}", "");
		}
		if (addInfo4 != null) {
			requestBody = this.replacePlaceholder(requestBody, "{addInfo4}", "<addInfo4><![CDATA[" + addInfo4 + "]]></addInfo4>");
		} else {
			requestBody = this.replacePlaceholder(requestBody, "{addInfo4}", "");
		}
		if (addInfo5 != null) {
			requestBody = this.replacePlaceholder(requestBody, "{addInfo5}", "<addInfo5><![CDATA[" + addInfo5 + "]]></addInfo5>");
		} else {
			requestBody = this.replacePlaceholder(requestBody, "{addInfo5}", "");
		}
		
		return requestBody;
	}
	@Override
	protected final String sign(String request) throws IgfsException {
		// Signs the key, version, tid, shopID and every input in this order. Unset optional values
		// are passed as null and typed values are passed as objects, so the order and set of
		// arguments here define what is signed.
		final String signature = getSignature(
				signatureKey, 
				getVersion(), 
				tid, 
				shopID, 
				shopUserRef, 
				amount, 
				currencyCode, 
				pan, 
				payInstrToken, 
				expireMonth, 
				expireYear, 
				termURL, 
				description, 
				addInfo1, 
				addInfo2, 
				addInfo3, 
				addInfo4, 
				addInfo5);
		request = this.replacePlaceholder(request, "{signature}", signature);
		return request;
	}
	@Override
	protected final String getResponseElement() {
		return "ns1:EnrollResponse";
	}
	@Override
	protected final void parseResponse(final Map<String, String> response) {
		super.parseResponse(response);
		// Reply values are copied as received, and enrStatus, paReq and md stay null when the
		// reply lacks them.
		enrStatus = response.get("enrStatus");
		paReq = response.get("paReq");
		md = response.get("md");
		try {
			// new URL throws on a null or malformed string, so a missing or unparsable acsURL
			// leaves the field null. acsPage is kept as plain text.
			acsURL = new URL(response.get("acsURL"));
		} catch (Exception e) {
			acsURL = null;
		}
		acsPage = response.get("acsPage");
	}
	@Override
	protected final String getResponseSignature(final Map<String, String> response) throws IgfsException {
		// Recomputes the reply signature from tid, shopID, rc, errorDesc, enrStatus, paReq, md and
		// the raw acsURL and acsPage strings, not the parsed URL. xid is read but is not part of
		// it.
		return getSignature(
				signatureKey, 
				response.get("tid"), 
				response.get("shopID"),
				response.get("rc"),
				response.get("errorDesc"),
				response.get("enrStatus"),
				response.get("paReq"),
				response.get("md"),
				response.get("acsURL"),
				response.get("acsPage"));
	}

}
