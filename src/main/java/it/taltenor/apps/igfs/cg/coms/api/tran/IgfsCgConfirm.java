/*
 * Sends a request that confirms an amount against an earlier transaction, named by refTranID or
 * topUpID, and reads the ns1:ConfirmResponse element back. The caller sets the inputs, then the
 * overridden hooks of BaseIgfsCgTran do the work: validate checks them, buildRequestBody fills the
 * template, sign inserts the request signature, parseResponse reads addInfo1 to addInfo5 and
 * pendingAmount, and getResponseSignature recomputes a signature over the response values. Once
 * the executed flag shared with the base class is set, each setter wipes inputs and outputs alike.
 */
package it.taltenor.apps.igfs.cg.coms.api.tran;

import it.taltenor.apps.igfs.cg.coms.api.IgfsException;
import it.taltenor.apps.igfs.cg.coms.api.IgfsMissingParException;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

public final class IgfsCgConfirm extends BaseIgfsCgTran {

	/**
	 * Alternative to refTranID as the reference: validate accepts either one, and both are sent as
	 * optional elements when set.
	 */
	protected String topUpID;
	/**
	 * Output only, taken from the response by parseResponse and never sent; resetFields clears it
	 * with the inputs.
	 */
	protected Long pendingAmount;
	protected Long amount;
	protected Long refTranID;
	/**
	 * The addInfo fields have no setters in this class, so they only ever hold values read from
	 * the response.
	 */
	protected String addInfo5;
	protected Boolean splitTran;
	protected String addInfo4;
	protected String addInfo3;
	protected String addInfo2;
	protected String addInfo1;

	public IgfsCgConfirm() throws IgfsException {
		super();
	}

	public IgfsCgConfirm(URL requestUrl) throws IgfsException {
		super(requestUrl);
	}

	public IgfsCgConfirm(URL[] requestUrls) throws IgfsException {
		super(requestUrls);
	}

	@Override
	public final void resetFields() {
		// Clears the base fields first, then every field declared here, including the response
		// values pendingAmount and addInfo1 to addInfo5.
		super.resetFields();
		amount = null;
		refTranID = null;
		topUpID = null;
		splitTran = null;
		addInfo1 = null;
		addInfo2 = null;
		addInfo3 = null;
		addInfo4 = null;
		addInfo5 = null;
		pendingAmount = null;
	}

	@Override
	protected final void validate() throws IgfsException {
		super.validate();
		if (amount == null) throw new IgfsMissingParException("Missing amount");
		// Either reference is enough; only when both are null does it fail, and the message then
		// names refTranID alone.
		if (refTranID == null && topUpID == null) throw new IgfsMissingParException("Missing refTranID");
	}

	public Long getAmount() {
		return amount;
	}

	/**
	 * After a run, every setter first clears all fields, so every input of the next request must
	 * be set again.
	 */
	public void setAmount(Long amount) {
		if (executed) {
			resetFields();
		}
		this.amount = amount;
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

	public String getTopUpID() {
		return topUpID;
	}

	public void setTopUpID(String topUpID) {
		if (executed) {
			resetFields();
		}
		this.topUpID = topUpID;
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

	@Override
	public String getAddInfo1() {
		return addInfo1;
	}

	@Override
	public String getAddInfo2() {
		return addInfo2;
	}

	@Override
	public String getAddInfo3() {
		return addInfo3;
	}

	@Override
	public String getAddInfo4() {
		return addInfo4;
	}

	@Override
	public String getAddInfo5() {
		return addInfo5;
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
		// Amount goes in as bare digits with no element tags added here, and toString needs a
		// non-null amount, which validate requires.
		requestBody = replacePlaceholder(requestBody, "{amount}",     amount.toString());

		// With refTranID 42 and topUpID null, {refTranID} becomes
		// <refTranID><![CDATA[42]]></refTranID> and {topUpID} becomes empty; when both are set,
		// both elements are sent.
		if (refTranID != null) {
			element = "<refTranID><![CDATA[" + refTranID + "]]></refTranID>";
			requestBody = replacePlaceholder(requestBody, "{refTranID}", element);
		} else {
			requestBody = replacePlaceholder(requestBody, "{refTranID}", "");
		}

		if (topUpID != null) {
			element = "<topUpID><![CDATA[" + topUpID + "]]></topUpID>";
			requestBody = replacePlaceholder(requestBody, "{topUpID}", element);
		} else {
			requestBody = replacePlaceholder(requestBody, "{topUpID}", "");
		}

		if (splitTran != null) {
			element = "<splitTran><![CDATA[" + splitTran + "]]></splitTran>";
			requestBody = replacePlaceholder(requestBody, "{splitTran}", element);
		} else {
			requestBody = replacePlaceholder(requestBody, "{splitTran}", "");
		}

		return requestBody;
	}

	/**
	 * The signature covers version, tid, shopID, amount, refTranID and topUpID in this order.
	 * splitTran is sent but not signed.
	 */
	@Override
	protected final String sign(String request) throws IgfsException {
		return replacePlaceholder(request, "{signature}", getSignature(signatureKey, getVersion(), tid, shopID, amount, refTranID, topUpID));
	}

	@Override
	protected final String getResponseElement() {
		return "ns1:ConfirmResponse";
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
			// A value of "1500" gives 1500; a missing key passes null, and Long.valueOf(null)
			// throws NumberFormatException, which the catch turns into null.
			pendingAmount = Long.valueOf(response.get("pendingAmount"));
		} catch (Exception e) {
			pendingAmount = null;
		}
	}

	@Override
	protected final String getResponseSignature(Map<String, String> response) throws IgfsException {
		// Recomputes the signature with signatureKey over tid, shopID, rc, errorDesc, tranID, date
		// and addInfo1 to addInfo5, in that order, all read from the response map; absent keys are
		// passed as null, and pendingAmount is not included.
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
