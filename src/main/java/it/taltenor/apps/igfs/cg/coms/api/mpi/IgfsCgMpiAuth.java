/*
 * Sends the MPI Auth request, which carries paRes and md and returns authStatus, cavv and eci.
 * Both inputs are required, and each goes into the request body and into the signature.
 * parseResponse reads the three outputs after the base class has read xid.
 */
package it.taltenor.apps.igfs.cg.coms.api.mpi;

import it.taltenor.apps.igfs.cg.coms.api.IgfsException;
import it.taltenor.apps.igfs.cg.coms.api.IgfsMissingParException;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

public final class IgfsCgMpiAuth extends BaseIgfsCgMpi {
	
	protected String paRes;
	protected String md;
	protected String authStatus;
	protected String cavv;
	protected String eci;
	
	public IgfsCgMpiAuth() throws IgfsException {
		super();
	}
	public IgfsCgMpiAuth(final URL[] serverURLs) throws IgfsException {
		super(serverURLs);
	}
	public IgfsCgMpiAuth(final URL serverURL) throws IgfsException {
		super(serverURL);
	}

	@Override
	public final void resetFields() {
		super.resetFields();
		paRes = null;
		md = null;
		authStatus = null;
		cavv = null;
		eci = null;
	}
	@Override
	protected final void validate() throws IgfsException {
		super.validate();
		// paRes is checked before md, so when both are missing the error names paRes. Empty
		// strings fail the same way as null.
		if (paRes == null || "".equals(paRes))
			throw new IgfsMissingParException("Missing paRes");
		if (md == null || "".equals(md))
			throw new IgfsMissingParException("Missing md");
	}
	
	public String getPaRes() {
		return paRes;
	}
	public void setPaRes(final String paRes) {
		if (this.executed)
			resetFields();
		this.paRes = paRes;
	}
	public String getMd() {
		return md;
	}

	public void setMd(final String md) {
		// As with setPaRes, a call after an execution clears all fields, including a paRes set
		// earlier. Both inputs must be set again for each new request.
		if (this.executed)
			resetFields();
		this.md = md;
	}
	public String getAuthStatus() {
		return authStatus;
	}
	
	public String getCavv() {
		return cavv;
	}
	
	public String getEci() {
		return eci;
	}

	@Override
	protected final String buildRequestBody() throws IOException {
		String requestBody = super.buildRequestBody();
		requestBody = this.replacePlaceholder(requestBody, "{paRes}", paRes);
		requestBody = this.replacePlaceholder(requestBody, "{md}", md);
		return requestBody;
	}
	@Override
	protected final String sign(String request) throws IgfsException {
		// Signs the key, version, tid, shopID, paRes and md in that order, and the result fills
		// the {signature} placeholder.
		final String signature = getSignature(
				signatureKey, 
				getVersion(), 
				tid, 
				shopID, 
				paRes, 
				md);
		request = this.replacePlaceholder(request, "{signature}", signature);
		return request;
	}
	@Override
	protected final String getResponseElement() {
		return "ns1:AuthResponse";
	}
	@Override
	protected final void parseResponse(final Map<String, String> response) {
		super.parseResponse(response);
		authStatus = response.get("authStatus");
		cavv = response.get("cavv");
		eci = response.get("eci");
	}
	@Override
	protected final String getResponseSignature(final Map<String, String> response) throws IgfsException {
		// Recomputes the reply signature from the raw tid, shopID, rc, errorDesc, authStatus, cavv
		// and eci. xid is read but is not part of it.
		return getSignature(
				signatureKey, 
				response.get("tid"), 
				response.get("shopID"),
				response.get("rc"),
				response.get("errorDesc"),
				response.get("authStatus"),
				response.get("cavv"),
				response.get("eci"));
	}

}
