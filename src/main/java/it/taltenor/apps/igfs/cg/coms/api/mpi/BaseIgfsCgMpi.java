/*
 * Shared base for the MPI requests. It adds the required shopID input and the xid output, fills
 * the {shopID} placeholder and names MPIGatewayPort as the service port. The subclasses shown call
 * each super method first and then handle their own fields.
 */
package it.taltenor.apps.igfs.cg.coms.api.mpi;

import it.taltenor.apps.igfs.cg.coms.api.BaseIgfsCg;
import it.taltenor.apps.igfs.cg.coms.api.IgfsException;
import it.taltenor.apps.igfs.cg.coms.api.IgfsMissingParException;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

public abstract class BaseIgfsCgMpi extends BaseIgfsCg {
	
	protected String shopID;
	protected String xid;
	
	protected BaseIgfsCgMpi() throws IgfsException {
		super();
	}
	protected BaseIgfsCgMpi(final URL serverURL) throws IgfsException {
		super(serverURL);
	}
	protected BaseIgfsCgMpi(final URL[] serverURLs) throws IgfsException {
		super(serverURLs);
	}

	@Override
	public void resetFields() {
		super.resetFields();
		shopID = null;
		xid = null;
	}
	@Override
	protected void validate() throws IgfsException {
		super.validate();
		// Null and "" both count as missing, and subclass checks run only after this check passes.
		if (shopID == null || "".equals(shopID))
			throw new IgfsMissingParException("Missing shopID");
	}
	
	public String getShopID() {
		return shopID;
	}
	public void setShopID(final String shopID) {
		// Once an execution has happened, this resets every field, not just shopID, so all inputs
		// must be set again.
		if (this.executed)
			resetFields();
		this.shopID = shopID;
	}
	public String getXid() {
		return xid;
	}
	
	@Override
	protected String buildRequestBody() throws IOException {
		String requestBody = super.buildRequestBody();
		requestBody = replacePlaceholder(requestBody, "{shopID}", shopID);
		return requestBody;
	}
	@Override
	protected String getServicePort() {
		return "MPIGatewayPort";
	}
	@Override
	protected void parseResponse(final Map<String, String> response) {
		super.parseResponse(response);
		xid = response.get("xid");
	}

}
