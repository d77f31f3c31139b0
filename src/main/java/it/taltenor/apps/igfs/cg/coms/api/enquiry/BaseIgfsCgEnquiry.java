/*
 * Shared base for the enquiry requests. Each override here only delegates to BaseIgfsCg, except
 * getServicePort. That method sends every enquiry subclass to the PaymentEnquiryGatewayPort port
 * instead of the batch port.
 */
package it.taltenor.apps.igfs.cg.coms.api.enquiry;

import it.taltenor.apps.igfs.cg.coms.api.BaseIgfsCg;
import it.taltenor.apps.igfs.cg.coms.api.IgfsException;

import java.io.IOException;
import java.net.URL;

public abstract class BaseIgfsCgEnquiry extends BaseIgfsCg {
    protected BaseIgfsCgEnquiry() throws IgfsException {
        super();
    }

    protected BaseIgfsCgEnquiry(URL url) throws IgfsException {
        super(url);
    }

    protected BaseIgfsCgEnquiry(URL[] urls) throws IgfsException {
        super(urls);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resetFields() {
        super.resetFields();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validate() throws IgfsException {
        super.validate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String buildRequestBody() throws IOException {
        return super.buildRequestBody();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getServicePort() {
        // Subclasses inherit this port unless they override it.
        return "PaymentEnquiryGatewayPort";
    }
}
