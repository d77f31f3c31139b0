/*
 * Sends a Verify request for one payment and holds the reply. The caller sets paymentID plus the
 * shared fields of BaseIgfsCgInit. validate rejects a missing paymentID, buildRequestBody fills
 * {paymentID}, and sign fills {signature}. parseResponse copies the reply map into output fields
 * that only have getters. Setting the input after an execution clears every field first, so
 * outputs from an earlier call never mix with a new request.
 */
package it.taltenor.apps.igfs.cg.coms.api.init;

import it.taltenor.apps.igfs.cg.coms.api.IgfsException;
import it.taltenor.apps.igfs.cg.coms.api.IgfsMissingParException;
import it.taltenor.apps.igfs.cg.coms.api.Level3Info;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

public final class IgfsCgVerify extends BaseIgfsCgInit {

	protected String paymentID;
	protected Long tranID;
	protected String authCode;
	protected String enrStatus;
	protected String authStatus;
	protected String brand;
	protected String maskedPan;
	protected String addInfo1;
	protected String addInfo2;
	protected String addInfo3;
	protected String addInfo4;
	protected String addInfo5;
	protected String payInstrToken;
	protected Integer expireMonth;
	protected Integer expireYear;
	protected Level3Info level3Info;
	protected Long additionalFee;
	protected String status;

	public IgfsCgVerify() throws IgfsException {
		super();
	}

	public IgfsCgVerify(final URL[] serverURLs) throws IgfsException {
		super(serverURLs);
	}

	public IgfsCgVerify(final URL serverURL) throws IgfsException {
		super(serverURL);
	}

	@Override
	public final void resetFields() {
		super.resetFields();
		paymentID = null;
		tranID = null;
		authCode = null;
		enrStatus = null;
		authStatus = null;
		brand = null;
		maskedPan = null;
		addInfo1 = null;
		addInfo2 = null;
		addInfo3 = null;
		addInfo4 = null;
		addInfo5 = null;
		payInstrToken = null;
		expireMonth = null;
		expireYear = null;
		level3Info = null;
		additionalFee = null;
		status = null;
	}

	@Override
	protected final void validate() throws IgfsException {
		super.validate();
		if (paymentID == null || "".equals(paymentID))
			throw new IgfsMissingParException("Missing paymentID");
	}

	public String getPaymentID() {
		return paymentID;
	}

	public void setPaymentID(final String paymentID) {
		// After an execution, a new paymentID wipes the whole object state, outputs included, so
		// the next request starts clean.
		if (this.executed)
			resetFields();
		this.paymentID = paymentID;
	}

	public Long getTranID() {
		return tranID;
	}

	public String getAuthCode() {
		return authCode;
	}

	public String getEnrStatus() {
		return enrStatus;
	}

	public String getAuthStatus() {
		return authStatus;
	}

	public String getBrand() {
		return brand;
	}

	public String getMaskedPan() {
		return maskedPan;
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

	public Integer getExpireMonth() {
		return expireMonth;
	}

	public Integer getExpireYear() {
		return expireYear;
	}

	public Level3Info getLevel3Info() {
		return level3Info;
	}

	public Long getAdditionalFee() {
		return additionalFee;
	}

	public String getStatus() {
		return status;
	}

	@Override
	protected final String buildRequestBody() throws IOException {
		// The base template is built and filled first, and then this class substitutes {paymentID}
		// into it.
		String requestBody = super.buildRequestBody();
		requestBody = this.replacePlaceholder(requestBody, "{paymentID}", this.paymentID);
		return requestBody;
	}

	@Override
	protected final String sign(String request) throws IgfsException {
		// Signs the key, version, tid, shopID and paymentID in that order, so changing the list or
		// its order changes what is signed. The result replaces the {signature} placeholder left
		// in the request.
		final String signature = getSignature(
				signatureKey, 
				getVersion(), 
				tid, 
				shopID, 
				this.paymentID);
		request = this.replacePlaceholder(request, "{signature}", signature);
		return request;
	}

	@Override
	protected final String getResponseElement() {
		return "ns1:VerifyResponse";
	}

	@Override
	protected final void parseResponse(final Map<String, String> response) {
		super.parseResponse(response);
		// Long.valueOf throws on a missing (null) or non-numeric value, so tranID becomes null
		// instead of failing the whole parse. The same pattern covers expireMonth, expireYear,
		// level3Info and additionalFee.
		try {
			tranID = Long.valueOf(response.get("tranID"));
		} catch (final Exception ignore) {
			tranID = null;
		}
		authCode = response.get("authCode");
		enrStatus = response.get("enrStatus");
		authStatus = response.get("authStatus");
		brand = response.get("brand");
		maskedPan = response.get("maskedPan");
		addInfo1 = response.get("addInfo1");
		addInfo2 = response.get("addInfo2");
		addInfo3 = response.get("addInfo3");
		addInfo4 = response.get("addInfo4");
		addInfo5 = response.get("addInfo5");
		payInstrToken = response.get("payInstrToken");
		try {
			expireMonth = Integer.valueOf(response.get("expireMonth"));
		} catch (final Exception ignore) {
			expireMonth = null;
		}
		try {
			expireYear = Integer.valueOf(response.get("expireYear"));
		} catch (final Exception ignore) {
			expireYear = null;
		}
		try {
			// Any exception from Level3Info.fromXml leaves level3Info null rather than aborting
			// the rest of the parse.
			level3Info = Level3Info.fromXml(response.get("level3Info"));
		} catch (final Exception ignore) {
			level3Info = null;
		}
		try {
			additionalFee = Long.valueOf(response.get("additionalFee"));
		} catch (final Exception ignore) {
			additionalFee = null;
		}
		status = response.get("status");
	}

	@Override
	protected final String getResponseSignature(final Map<String, String> response) throws IgfsException {
		// Recomputes a signature from the reply's raw tid, shopID, rc, errorDesc, paymentID,
		// tranID, authCode, enrStatus and authStatus, in that order. Fields such as brand,
		// maskedPan or status are not part of it.
		return getSignature(
				signatureKey, 
				response.get("tid"), 
				response.get("shopID"),
				response.get("rc"),
				response.get("errorDesc"),
				response.get("paymentID"),
				response.get("tranID"),
				response.get("authCode"),
				response.get("enrStatus"),
				response.get("authStatus"));
	}

}
