/*
 * Builds and signs a request that carries an amount and the refTranID of an earlier transaction,
 * and reads an ns1:VoidAuthResponse element back. Besides the base fields it has only these two
 * inputs, both mandatory, placed into the template and signed. The response hooks fill addInfo1 to
 * addInfo5, which have no setters, and recompute a signature over the response values. After a
 * run, the base class's executed flag makes either setter wipe all fields.
 */
package it.taltenor.apps.igfs.cg.coms.api.tran;

import it.taltenor.apps.igfs.cg.coms.api.IgfsException;
import it.taltenor.apps.igfs.cg.coms.api.IgfsMissingParException;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

public final class IgfsCgVoidAuth extends BaseIgfsCgTran {

	protected Long amount;
	protected String addInfo5;
	protected String addInfo4;
	protected String addInfo3;
	protected String addInfo2;
	protected String addInfo1;
	protected Long refTranID;

	public IgfsCgVoidAuth() throws IgfsException {
		super();
	}

	public IgfsCgVoidAuth(URL requestUrl) throws IgfsException {
		super(requestUrl);
	}

	public IgfsCgVoidAuth(URL[] requestUrls) throws IgfsException {
		super(requestUrls);
	}

	@Override
	public final void resetFields() {
		super.resetFields();
		amount = null;
		refTranID = null;
		addInfo1 = null;
		addInfo2 = null;
		addInfo3 = null;
		addInfo4 = null;
		addInfo5 = null;
	}

	@Override
	protected final void validate() throws IgfsException {
		super.validate();
		if (amount == null) throw new IgfsMissingParException("Missing amount");
		// No alternative reference is accepted, so both values must be set before a run.
		if (refTranID == null) throw new IgfsMissingParException("Missing refTranID");
	}

	public Long getAmount() {
		return amount;
	}

	/**
	 * After a run, each setter clears all fields first, so amount and refTranID must both be set
	 * again.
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

	/**
	 * Both values go in as bare text with no element tags added, so neither placeholder is ever
	 * emptied; both toString calls need non-null values, which validate requires.
	 */
	@Override
	protected final String buildRequestBody() throws IOException {
		String requestBody;


		requestBody = super.buildRequestBody();
		requestBody = replacePlaceholder(requestBody, "{amount}",     amount.toString());
		requestBody = replacePlaceholder(requestBody, "{refTranID}",  refTranID.toString());

		return requestBody;
	}

	@Override
	protected final String sign(String request) throws IgfsException {
		// Only version, tid, shopID, amount and refTranID are signed, in that order; the addInfo
		// fields are neither sent nor signed.
		return replacePlaceholder(request, "{signature}", getSignature(signatureKey, getVersion(), tid, shopID, amount, refTranID));
	}

	@Override
	protected final String getResponseElement() {
		return "ns1:VoidAuthResponse";
	}

	@Override
	protected final void parseResponse(Map<String, String> response) {
		// This operation reads no pending amount; only the five addInfo fields are copied, and
		// each is null when its key is missing.
		super.parseResponse(response);
		addInfo1 = response.get("addInfo1");
		addInfo2 = response.get("addInfo2");
		addInfo3 = response.get("addInfo3");
		addInfo4 = response.get("addInfo4");
		addInfo5 = response.get("addInfo5");
	}

	@Override
	protected final String getResponseSignature(Map<String, String> response) throws IgfsException {
		// Recomputes the response signature over the same eleven response values, in the same
		// order, as the other operations here, with signatureKey.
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
