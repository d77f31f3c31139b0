package it.taltenor.apps.igfs.cg.coms.api.mpi;

import it.taltenor.apps.igfs.cg.coms.api.IgfsException;
import it.taltenor.apps.igfs.cg.coms.api.IgfsMissingParException;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

/**
 * Sends paRes and md to the MPI gateway and reads authStatus, cavv and eci from ns1:AuthResponse.
 */
public final class IgfsCgMpiAuth extends BaseIgfsCgMpi {
	
	protected String paRes;
	protected String md;
	protected String authStatus;
	protected String cavv;
	protected String eci;
	
	public IgfsCgMpiAuth() throws IgfsException {
		super();
	}
	public IgfsCgMpiAuth(final URL[] fail_gws) throws IgfsException {
		super(fail_gws);
	}
	public IgfsCgMpiAuth(final URL fail_gws) throws IgfsException {
		super(fail_gws);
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
	/**
	 * On top of the base shopID check, both paRes and md must be present and non-empty.
	 */
	@Override
	protected final void validate() throws IgfsException {
		super.validate();
		if (paRes == null || "".equals(paRes))
			throw new IgfsMissingParException("Missing paRes");
		if (md == null || "".equals(md))
			throw new IgfsMissingParException("Missing md");
	}
	
	public String getPaRes() {
		return paRes;
	}
	/**
	 * Setting paRes or md after a run resets all fields, so the other value and shopID must be set
	 * again before the next run.
	 */
	public void setPaRes(final String paRes) {
		if (this.executed)
			resetFields();
		this.paRes = paRes;
	}
	public String getMd() {
		return md;
	}

	public void setMd(final String md) {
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
		String q = super.buildRequestBody();
		q = this.replacePlaceholder(q, "{paRes}", paRes);
		q = this.replacePlaceholder(q, "{md}", md);
		return q;
	}
	/**
	 * Signed in this order: version, tid, shopID, paRes, md.
	 */
	@Override
	protected final String sign(String q) throws IgfsException {
		final String _hash = getSignature(
				signatureKey, 
				getVersion(), 
				tid, 
				shopID, 
				paRes, 
				md);
		q = this.replacePlaceholder(q, "{signature}", _hash);
		return q;
	}
	@Override
	protected final String getResponseElement() {
		return "ns1:AuthResponse";
	}
	@Override
	protected final void parseResponse(final Map<String, String> json) {
		super.parseResponse(json);
		authStatus = json.get("authStatus");
		cavv = json.get("cavv");
		eci = json.get("eci");
	}
	/**
	 * Hashed from the raw response strings, covering rc and errorDesc along with the three result
	 * fields.
	 */
	@Override
	protected final String getResponseSignature(final Map<String, String> json) throws IgfsException {
		final String _hash = getSignature(
				signatureKey, 
				json.get("tid"), 
				json.get("shopID"),
				json.get("rc"),
				json.get("errorDesc"),
				json.get("authStatus"),
				json.get("cavv"),
				json.get("eci"));		
		
		return _hash;
	}

}
