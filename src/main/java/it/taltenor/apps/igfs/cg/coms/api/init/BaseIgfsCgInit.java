/*
 * Adds a shop identifier to the base gateway request. It is cleared along with the base fields,
 * checked after them, and filled into the template after {tid}; signing and reading the reply are
 * left to subclasses.
 */
package it.taltenor.apps.igfs.cg.coms.api.init;

import it.taltenor.apps.igfs.cg.coms.api.BaseIgfsCg;
import it.taltenor.apps.igfs.cg.coms.api.IgfsException;
import it.taltenor.apps.igfs.cg.coms.api.IgfsMissingParException;

import java.io.IOException;
import java.net.URL;

/**
 * Common part of the init requests. Every one needs a non-empty shopID and is sent to
 * PaymentInitGatewayPort.
 */
public abstract class BaseIgfsCgInit extends BaseIgfsCg {
	
	protected String shopID;
	
	protected BaseIgfsCgInit() throws IgfsException {
		super();
	}
	protected BaseIgfsCgInit(final URL serverURL) throws IgfsException {
		super(serverURL);
	}
	protected BaseIgfsCgInit(final URL[] serverURLs) throws IgfsException {
		super(serverURLs);
	}

	@Override
	public void resetFields() {
		super.resetFields();
		shopID = null;
	}
	@Override
	protected void validate() throws IgfsException {
		super.validate();
		// Runs after the base checks, so a missing tid, key or URL is reported before a missing
		// shopID.
		if (shopID == null || "".equals(shopID))
			throw new IgfsMissingParException("Missing shopID");
	}
	
	public String getShopID() {
		return shopID;
	}
	/**
	 * As with setTid, the first setter after execute() clears tid, the result and shopID, so a
	 * reused instance starts a clean request.
	 */
	public void setShopID(final String shopID) {
		if (this.executed)
			resetFields();
		this.shopID = shopID;
	}
	
	@Override
	protected String buildRequestBody() throws IOException {
		String requestBody = super.buildRequestBody();
		// execute() runs validate() first, so shopID is non-empty here.
		requestBody = replacePlaceholder(requestBody, "{shopID}", shopID);
		return requestBody;
	}
	@Override
	protected String getServicePort() {
		return "PaymentInitGatewayPort";
	}

}
