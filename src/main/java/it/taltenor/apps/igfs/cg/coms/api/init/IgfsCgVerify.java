package it.taltenor.apps.igfs.cg.coms.api.init;

import it.taltenor.apps.igfs.cg.coms.api.IgfsException;
import it.taltenor.apps.igfs.cg.coms.api.IgfsMissingParException;
import it.taltenor.apps.igfs.cg.coms.api.Level3Info;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

/**
 * Verify request identified by paymentID. The output fields are filled from the response and
 * cleared again by resetFields.
 */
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

	public IgfsCgVerify(final URL[] fail_gws) throws IgfsException {
		super(fail_gws);
	}

	public IgfsCgVerify(final URL fail_gws) throws IgfsException {
		super(fail_gws);
	}

	/**
	 * Base fields are cleared first, then every input and output of this request, so no value from
	 * an earlier run is kept.
	 */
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

	/**
	 * Base checks run first. An empty paymentID is rejected the same way as a missing one.
	 */
	@Override
	protected final void validate() throws IgfsException {
		super.validate();
		if (paymentID == null || "".equals(paymentID))
			throw new IgfsMissingParException("Missing paymentID");
	}

	public String getPaymentID() {
		return paymentID;
	}

	/**
	 * Once the request has run, setting a new paymentID wipes all fields, including shop and
	 * terminal values held by the base, so those must be set again.
	 */
	public void setPaymentID(final String paymentID) {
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
		String q = super.buildRequestBody();
		q = this.replacePlaceholder(q, "{paymentID}", this.paymentID);
		return q;
	}

	/**
	 * The signed values are version, tid, shopID and paymentID, in this order; changing the order
	 * or the set changes the hash.
	 */
	@Override
	protected final String sign(String q) throws IgfsException {
		final String _hash = getSignature(
				signatureKey, 
				getVersion(), 
				tid, 
				shopID, 
				this.paymentID);
		q = this.replacePlaceholder(q, "{signature}", _hash);
		return q;
	}

	@Override
	protected final String getResponseElement() {
		return "ns1:VerifyResponse";
	}

	/**
	 * Numeric and structured fields that are absent or can't be parsed become null rather than
	 * failing the whole response. Long.valueOf and Integer.valueOf throw on a null string, and the
	 * catch covers that too.
	 */
	@Override
	protected final void parseResponse(final Map<String, String> json) {
		super.parseResponse(json);
		try {
			tranID = Long.valueOf(json.get("tranID"));
		} catch (final Exception ignore) {
			tranID = null;
		}
		authCode = json.get("authCode");
		enrStatus = json.get("enrStatus");
		authStatus = json.get("authStatus");
		brand = json.get("brand");
		maskedPan = json.get("maskedPan");
		addInfo1 = json.get("addInfo1");
		addInfo2 = json.get("addInfo2");
		addInfo3 = json.get("addInfo3");
		addInfo4 = json.get("addInfo4");
		addInfo5 = json.get("addInfo5");
		payInstrToken = json.get("payInstrToken");
		try {
			expireMonth = Integer.valueOf(json.get("expireMonth"));
		} catch (final Exception ignore) {
			expireMonth = null;
		}
		try {
			expireYear = Integer.valueOf(json.get("expireYear"));
		} catch (final Exception ignore) {
			expireYear = null;
		}
		try {
			level3Info = Level3Info.fromXml(json.get("level3Info"));
		} catch (final Exception ignore) {
			level3Info = null;
		}
		try {
			additionalFee = Long.valueOf(json.get("additionalFee"));
		} catch (final Exception ignore) {
			additionalFee = null;
		}
		status = json.get("status");
	}

	/**
	 * Hashed from the raw response strings, not the parsed fields, and only tid through authStatus
	 * take part.
	 */
	@Override
	protected final String getResponseSignature(final Map<String, String> json) throws IgfsException {
		final String _hash = getSignature(
				signatureKey, 
				json.get("tid"), 
				json.get("shopID"),
				json.get("rc"),
				json.get("errorDesc"),
				json.get("paymentID"),
				json.get("tranID"),
				json.get("authCode"),
				json.get("enrStatus"),
				json.get("authStatus"));		
		
		return _hash;
	}

}
