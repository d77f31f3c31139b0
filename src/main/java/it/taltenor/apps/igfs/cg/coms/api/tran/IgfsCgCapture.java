/*
 * Deprecated request that sends an amount against an earlier transaction ID, with an optional
 * splitTran flag, and reads back addInfo1 to addInfo5 and a pending amount. It uses the same hooks
 * as the auth request. validate requires amount and refTranID, and buildRequestBody fills the
 * inherited template. sign covers version, tid, shopID, amount and refTranID, and the response
 * signature covers the returned addInfo values. Any setter called after execution first resets
 * every field.
 */
package it.taltenor.apps.igfs.cg.coms.api.tran;

import it.taltenor.apps.igfs.cg.coms.api.IgfsException;
import it.taltenor.apps.igfs.cg.coms.api.IgfsMissingParException;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

@Deprecated
public final class IgfsCgCapture extends BaseIgfsCgTran {
	
	// Input parameters
	protected Long amount;
	protected Long refTranID;
	protected Boolean splitTran;
	// Output parameters
	protected String addInfo1;
	protected String addInfo2;
	protected String addInfo3;
	protected String addInfo4;
	protected String addInfo5;
	protected Long pendingAmount;
	
	public IgfsCgCapture() throws IgfsException {
		super();
	}
	
	public IgfsCgCapture(final URL cgURL) throws IgfsException {
		super(cgURL);
	}

	public IgfsCgCapture(final URL[] cgURLs) throws IgfsException {
		super(cgURLs);
	}

	@Override
	public final void resetFields() {
		super.resetFields();
		// Input parameters
		amount = null;
		refTranID = null;
		splitTran = null;
		// Output parameters
		addInfo1 = null;
		addInfo2 = null;
		addInfo3 = null;
		addInfo4 = null;
		addInfo5 = null;
		pendingAmount = null;
	}
	
	/**
	 * splitTran is optional and may stay null.
	 */
	@Override
	protected final void validate() throws IgfsException {
		super.validate();
		// Input parameters
		if (amount == null) {
			throw new IgfsMissingParException("Missing amount");
		}
		if (refTranID == null) {
			throw new IgfsMissingParException("Missing refTranID");
		}
	}

	// Getters & setters
	public Long getAmount() { return amount; }
	public void setAmount(final Long amount) {
		if (executed) {
			resetFields();
		}
		this.amount = amount;
	}
	public Long getRefTranID() { return refTranID; }
	public void setRefTranID(final Long refTranID) {
		if (executed) {
			resetFields();
		}
		this.refTranID = refTranID;
	}
	public Boolean getSplitTran() { return splitTran; }
	public void setSplitTran(final Boolean splitTran) {
		if (executed) {
			resetFields();
		}
		this.splitTran = splitTran;
	}
	@Override
	public String getAddInfo1() { return addInfo1; }
	@Override
	public String getAddInfo2() { return addInfo2; }
	@Override
	public String getAddInfo3() { return addInfo3; }
	@Override
	public String getAddInfo4() { return addInfo4; }
	@Override
	public String getAddInfo5() { return addInfo5; }
	public Long getPendingAmount() { return pendingAmount; }
	
	// XML generation
	@Override
	protected final String buildRequestBody() throws IOException {
		String requestBody = super.buildRequestBody();
		// Input parameters
		requestBody = replacePlaceholder(requestBody, "{amount}", amount.toString());
		requestBody = replacePlaceholder(requestBody, "{refTranID}", refTranID.toString());
		requestBody = (splitTran == null ? replacePlaceholder(requestBody, "{splitTran}", "") : replacePlaceholder(requestBody, "{splitTran}", "<splitTran><![CDATA[" + splitTran + "]]></splitTran>"));
		return requestBody;
	}
	
	/**
	 * splitTran is sent in the body but is not part of the signature.
	 */
	@Override
	protected final String sign(final String sigMsg) throws IgfsException{
		// Input parameters
		return replacePlaceholder(sigMsg, "{signature}", getSignature(
				signatureKey,
				getVersion(),
				tid,
				shopID,
				amount,
				refTranID));
	}

	@Override
	protected final String getResponseElement() {
		return "ns1:CaptureResponse";
	}

	// Response parsing
	@Override
	protected final void parseResponse(final Map<String,String> parsed) {
		super.parseResponse(parsed);
		// Output parameters
		this.addInfo1 = parsed.get("addInfo1");
		this.addInfo2 = parsed.get("addInfo2");
		this.addInfo3 = parsed.get("addInfo3");
		this.addInfo4 = parsed.get("addInfo4");
		this.addInfo5 = parsed.get("addInfo5");
		// A missing or non-numeric pendingAmount makes Long.valueOf throw, and the catch leaves
		// null, so callers must handle a null pending amount.
		try {
			pendingAmount = Long.valueOf(parsed.get("pendingAmount"));
		}
		catch (final Exception e) {
			pendingAmount = null;
		}
	}
	
	/**
	 * The addInfo values enter the signature exactly as the map returns them, null for an absent
	 * key, after the fixed header values.
	 */
	@Override
	protected final String getResponseSignature(final Map<String,String> parsed) throws IgfsException{
		return getSignature(
				signatureKey,
				parsed.get("tid"),
				parsed.get("shopID"),
				parsed.get("rc"),
				parsed.get("errorDesc"),
				parsed.get("tranID"),
				parsed.get("date"),
				parsed.get("addInfo1"),
				parsed.get("addInfo2"),
				parsed.get("addInfo3"),
				parsed.get("addInfo4"),
				parsed.get("addInfo5"));
	}
}
