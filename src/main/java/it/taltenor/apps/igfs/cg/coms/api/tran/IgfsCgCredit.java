/*
 * Sends a credit of an amount, either against an earlier transaction named by refTranID or to a
 * pan or payInstrToken, and reads the ns1:CreditResponse element back. Inputs set through the
 * setters pass through the overridden BaseIgfsCgTran hooks: validate checks which combination is
 * present, buildRequestBody turns each set optional value into a CDATA element, and sign inserts
 * the request signature. parseResponse then reads addInfo1 to addInfo5 and pendingAmount, and
 * getResponseSignature recomputes a signature over the response values. The addInfo fields serve
 * as both request input and response output, and the base class's executed flag makes each setter
 * wipe every field after a run.
 */
package it.taltenor.apps.igfs.cg.coms.api.tran;

import it.taltenor.apps.igfs.cg.coms.api.BaseIgfsCg;
import it.taltenor.apps.igfs.cg.coms.api.IgfsException;
import it.taltenor.apps.igfs.cg.coms.api.IgfsMissingParException;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

public final class IgfsCgCredit extends BaseIgfsCgTran {

	/**
	 * Needed only when a pan or payInstrToken is given; a credit against refTranID alone passes
	 * validate without it.
	 */
	protected BaseIgfsCg.CurrencyCode currencyCode;
	/**
	 * Output only, filled by parseResponse and never sent or signed.
	 */
	protected Long pendingAmount;
	protected Integer expireYear;
	protected Long amount;
	protected Integer expireMonth;
	protected String payInstrToken;
	protected Long refTranID;
	protected String shopUserRef;
	protected String addInfo5;
	protected String addInfo4;
	protected Boolean splitTran;
	protected String addInfo3;
	/**
	 * pan and payInstrToken are the alternatives to refTranID as the credit target; validate
	 * rejects either one when it is set to an empty string.
	 */
	protected String pan;
	protected String description;
	protected String addInfo2;
	protected String addInfo1;

	public IgfsCgCredit() throws IgfsException {
		super();
	}

	public IgfsCgCredit(URL requestUrl) throws IgfsException {
		super(requestUrl);
	}

	public IgfsCgCredit(URL[] requestUrls) throws IgfsException {
		super(requestUrls);
	}

	@Override
	public final void resetFields() {
		// Wipes inputs and outputs together, so values from the previous request and the previous
		// response never carry over into the next request.
		super.resetFields();
		shopUserRef = null;
		amount = null;
		currencyCode = null;
		refTranID = null;
		splitTran = null;
		pan = null;
		payInstrToken = null;
		expireMonth = null;
		expireYear = null;
		addInfo1 = null;
		addInfo2 = null;
		addInfo3 = null;
		addInfo4 = null;
		addInfo5 = null;
		description = null;
		pendingAmount = null;
	}

	@Override
	protected final void validate() throws IgfsException {
		super.validate();
		if (amount == null) throw new IgfsMissingParException("Missing amount");
		// Checks run in order and the first failure wins. With only refTranID set, every later
		// check passes without a currency. With pan "" and no refTranID, this check passes because
		// pan is non-null, and the next one throws Missing pan. With pan "123" and no
		// currencyCode, the last check throws Missing currencyCode.
		if (refTranID == null && pan == null && payInstrToken == null) throw new IgfsMissingParException("Missing refTranID");
		if (pan != null && "".equals(pan)) throw new IgfsMissingParException("Missing pan");
		if (payInstrToken != null && "".equals(payInstrToken)) throw new IgfsMissingParException("Missing payInstrToken");
		if ((pan != null || payInstrToken != null) && currencyCode == null) throw new IgfsMissingParException("Missing currencyCode");
	}

	public String getShopUserRef() {
		return shopUserRef;
	}

	/**
	 * After a run, each setter clears every field before storing its own value, so every input of
	 * the next request must be set again.
	 */
	public void setShopUserRef(String shopUserRef) {
		if (executed) {
			resetFields();
		}
		this.shopUserRef = shopUserRef;
	}

	public Long getAmount() {
		return amount;
	}

	public void setAmount(Long amount) {
		if (executed) {
			resetFields();
		}
		this.amount = amount;
	}

	public BaseIgfsCg.CurrencyCode getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(BaseIgfsCg.CurrencyCode currencyCode) {
		if (executed) {
			resetFields();
		}
		this.currencyCode = currencyCode;
	}

	public Long getRefTranID() {
		return refTranID;
	}

	public void setRefTranID(Long refTranID) {
		if (executed) {
			resetFields();
		}
		this.refTranID = refTranID;
	}

	public Boolean getSplitTran() {
		return splitTran;
	}

	public void setSplitTran(Boolean splitTran) {
		if (executed) {
			resetFields();
		}
		this.splitTran = splitTran;
	}

	public String getPan() {
		return pan;
	}

	public void setPan(String pan) {
		if (executed) {
			resetFields();
		}
		this.pan = pan;
	}

	public String getPayInstrToken() {
		return payInstrToken;
	}

	public void setPayInstrToken(String payInstrToken) {
		if (executed) {
			resetFields();
		}
		this.payInstrToken = payInstrToken;
	}

	public Integer getExpireMonth() {
		return expireMonth;
	}

	public void setExpireMonth(Integer expireMonth) {
		if (executed) {
			resetFields();
		}
		this.expireMonth = expireMonth;
	}

	public Integer getExpireYear() {
		return expireYear;
	}

	public void setExpireYear(Integer expireYear) {
		if (executed) {
			resetFields();
		}
		this.expireYear = expireYear;
	}

	@Override
	public String getAddInfo1() {
		return addInfo1;
	}

	/**
	 * The addInfo values set here are sent and signed, but parseResponse overwrites the same
	 * fields with the response values. After a run the getters therefore return what came back, or
	 * null for keys missing from the response.
	 */
	public void setAddInfo1(String addInfo1) {
		if (executed) {
			resetFields();
		}
		this.addInfo1 = addInfo1;
	}

	@Override
	public String getAddInfo2() {
		return addInfo2;
	}

	public void setAddInfo2(String addInfo2) {
		if (executed) {
			resetFields();
		}
		this.addInfo2 = addInfo2;
	}

	@Override
	public String getAddInfo3() {
		return addInfo3;
	}

	public void setAddInfo3(String addInfo3) {
		if (executed) {
			resetFields();
		}
		this.addInfo3 = addInfo3;
	}

	@Override
	public String getAddInfo4() {
		return addInfo4;
	}

	public void setAddInfo4(String addInfo4) {
		if (executed) {
			resetFields();
		}
		this.addInfo4 = addInfo4;
	}

	@Override
	public String getAddInfo5() {
		return addInfo5;
	}

	public void setAddInfo5(String addInfo5) {
		if (executed) {
			resetFields();
		}
		this.addInfo5 = addInfo5;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		if (executed) {
			resetFields();
		}
		this.description = description;
	}

	public Long getPendingAmount() {
		return pendingAmount;
	}

	// Fills the request template placeholders; unset optional elements are left out
	@Override
	protected final String buildRequestBody() throws IOException {
		String requestBody;
		String element;


		requestBody = super.buildRequestBody();

		if (shopUserRef != null) {
			element = "<shopUserRef><![CDATA[" + shopUserRef + "]]></shopUserRef>";
			requestBody = replacePlaceholder(requestBody, "{shopUserRef}", element);
		} else {
			requestBody = replacePlaceholder(requestBody, "{shopUserRef}", "");
		}

		// Amount is written as bare digits with no tags added here, unlike the optional fields; a
		// null amount would throw on toString, and validate rejects one.
		requestBody = replacePlaceholder(requestBody, "{amount}",     amount.toString());

		// The value is written through its toString text.
		if (currencyCode != null) {
			element = "<currencyCode><![CDATA[" + currencyCode + "]]></currencyCode>";
			requestBody = replacePlaceholder(requestBody, "{currencyCode}", element);
		} else {
			requestBody = replacePlaceholder(requestBody, "{currencyCode}", "");
		}

		if (refTranID != null) {
			element = "<refTranID><![CDATA[" + refTranID + "]]></refTranID>";
			requestBody = replacePlaceholder(requestBody, "{refTranID}", element);
		} else {
			requestBody = replacePlaceholder(requestBody, "{refTranID}", "");
		}

		if (splitTran != null) {
			element = "<splitTran><![CDATA[" + splitTran + "]]></splitTran>";
			requestBody = replacePlaceholder(requestBody, "{splitTran}", element);
		} else {
			requestBody = replacePlaceholder(requestBody, "{splitTran}", "");
		}

		if (pan != null) {
			element = "<pan><![CDATA[" + pan + "]]></pan>";
			requestBody = replacePlaceholder(requestBody, "{pan}", element);
		} else {
			requestBody = replacePlaceholder(requestBody, "{pan}", "");
		}

		if (payInstrToken != null) {
			element = "<payInstrToken><![CDATA[" + payInstrToken + "]]></payInstrToken>";
			requestBody = replacePlaceholder(requestBody, "{payInstrToken}", element);
		} else {
			requestBody = replacePlaceholder(requestBody, "{payInstrToken}", "");
		}

		// Expiry values are optional and not checked by validate; an Integer 3 is written as 3,
		// not 03.
		if (expireMonth != null) {
			element = "<expireMonth><![CDATA[" + expireMonth + "]]></expireMonth>";
			requestBody = replacePlaceholder(requestBody, "{expireMonth}", element);
		} else {
			requestBody = replacePlaceholder(requestBody, "{expireMonth}", "");
		}

		if (expireYear != null) {
			element = "<expireYear><![CDATA[" + expireYear + "]]></expireYear>";
			requestBody = replacePlaceholder(requestBody, "{expireYear}", element);
		} else {
			requestBody = replacePlaceholder(requestBody, "{expireYear}", "");
		}

		if (addInfo1 != null) {
			element = "<addInfo1><![CDATA[" + addInfo1 + "]]></addInfo1>";
			requestBody = replacePlaceholder(requestBody, "{addInfo1}", element);
		} else {
			requestBody = replacePlaceholder(requestBody, "{addInfo1}", "");
		}

		if (addInfo2 != null) {
			element = "<addInfo2><![CDATA[" + addInfo2 + "]]></addInfo2>";
			requestBody = replacePlaceholder(requestBody, "{addInfo2}", element);
		} else {
			requestBody = replacePlaceholder(requestBody, "{addInfo2}", "");
		}

		if (addInfo3 != null) {
			element = "<addInfo3><![CDATA[" + addInfo3 + "]]></addInfo3>";
			requestBody = replacePlaceholder(requestBody, "{addInfo3}", element);
		} else {
			requestBody = replacePlaceholder(requestBody, "{addInfo3}", "");
		}

		if (addInfo4 != null) {
			element = "<addInfo4><![CDATA[" + addInfo4 + "]]></addInfo4>";
			requestBody = replacePlaceholder(requestBody, "{addInfo4}", element);
		} else {
			requestBody = replacePlaceholder(requestBody, "{addInfo4}", "");
		}

		if (addInfo5 != null) {
			element = "<addInfo5><![CDATA[" + addInfo5 + "]]></addInfo5>";
			requestBody = replacePlaceholder(requestBody, "{addInfo5}", element);
		} else {
			requestBody = replacePlaceholder(requestBody, "{addInfo5}", "");
		}

		if (description != null) {
			element = "<description><![CDATA[" + description + "]]></description>";
			requestBody = replacePlaceholder(requestBody, "{description}", element);
		} else {
			requestBody = replacePlaceholder(requestBody, "{description}", "");
		}

		return requestBody;
	}

	/**
	 * Signed values, in order: version, tid, shopID, shopUserRef, amount, currencyCode, refTranID,
	 * pan, payInstrToken, expireMonth, expireYear, then addInfo1 to addInfo5. splitTran and
	 * description are sent but not signed.
	 */
	@Override
	protected final String sign(String request) throws IgfsException {
		// Unset inputs such as a null shopUserRef or pan are still passed to getSignature, as
		// null, so each value keeps its position in the list.
		return replacePlaceholder(request, "{signature}", getSignature(signatureKey, getVersion(), tid, shopID, shopUserRef, amount, currencyCode, refTranID, pan, payInstrToken, expireMonth, expireYear, addInfo1, addInfo2, addInfo3, addInfo4, addInfo5));
	}

	@Override
	protected final String getResponseElement() {
		return "ns1:CreditResponse";
	}

	@Override
	protected final void parseResponse(Map<String, String> response) {
		super.parseResponse(response);
		addInfo1 = response.get("addInfo1");
		addInfo2 = response.get("addInfo2");
		addInfo3 = response.get("addInfo3");
		addInfo4 = response.get("addInfo4");
		addInfo5 = response.get("addInfo5");
		// a missing or malformed value leaves the pending amount unset
		try {
			// "250" gives 250; a missing key or text such as "n/a" makes Long.valueOf throw
			// NumberFormatException, which is caught.
			pendingAmount = Long.valueOf(response.get("pendingAmount"));
		} catch (Exception e) {
			pendingAmount = null;
		}
	}

	@Override
	protected final String getResponseSignature(Map<String, String> response) throws IgfsException {
		// Recomputes the response signature with signatureKey over tid, shopID, rc, errorDesc,
		// tranID, date and addInfo1 to addInfo5, in that order. pendingAmount is read from the
		// response but is not among these values, and keys absent from the map are passed as null.
		return getSignature(signatureKey,
			response.get("tid"),
			response.get("shopID"),
			response.get("rc"),
			response.get("errorDesc"),
			response.get("tranID"),
			response.get("date"),
			response.get("addInfo1"),
			response.get("addInfo2"),
			response.get("addInfo3"),
			response.get("addInfo4"),
			response.get("addInfo5")
		);
	}

}
