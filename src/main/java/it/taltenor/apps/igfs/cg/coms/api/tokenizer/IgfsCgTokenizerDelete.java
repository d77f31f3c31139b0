/*
 * Builds a tokenizer request that deletes a stored payment-instrument token. On top of the
 * inherited shop ID it requires a non-empty payInstrToken and places it in the {payInstrToken}
 * placeholder. It signs the request over version, tid, shopID and the token, and names
 * ns1:DeleteResponse as its response element.
 */
package it.taltenor.apps.igfs.cg.coms.api.tokenizer;

import it.taltenor.apps.igfs.cg.coms.api.IgfsException;
import it.taltenor.apps.igfs.cg.coms.api.IgfsMissingParException;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

public final class IgfsCgTokenizerDelete extends BaseIgfsCgTokenizer
{
    protected String payInstrToken;

    public IgfsCgTokenizerDelete() throws IgfsException
    {
        super();
    }

    public IgfsCgTokenizerDelete(URL igfsServiceBaseUrl) throws IgfsException
    {
        super(igfsServiceBaseUrl);
    }

    public IgfsCgTokenizerDelete(URL[] igfsServiceBaseUrls) throws IgfsException
    {
        super(igfsServiceBaseUrls);
    }

    @Override
    public final void resetFields()
    {
        super.resetFields();
        payInstrToken = null;
    }

    @Override
    protected final void validate() throws IgfsException
    {
        super.validate();

        // Rejects an empty string as well as null, so "" fails the same way as a missing token.
        if(payInstrToken == null || "".equals(payInstrToken))
            throw new IgfsMissingParException("Missing payInstrToken");
    }

    public String getPayInstrToken()
    {
        return payInstrToken;
    }

    public void setPayInstrToken(String payInstrToken)
    {
        if(executed)
            resetFields();

        this.payInstrToken = payInstrToken;
    }

    @Override
    protected final String buildRequestBody() throws IOException
    {
        String str = super.buildRequestBody();

        str = replacePlaceholder(str, "{payInstrToken}", payInstrToken);

        return str;
    }

    @Override
    protected final String sign(String reqXML) throws IgfsException
    {
        // Only these four values, in this order, are passed to getSignature; the result replaces
        // the {signature} placeholder in the built XML.
        final String signature =
            getSignature(signatureKey,
              getVersion(),
              tid,
              shopID,
              payInstrToken
            );

        return replacePlaceholder(reqXML, "{signature}", signature);
    }

    @Override
    protected final String getResponseElement()
    {
        return "ns1:DeleteResponse";
    }

    @Override
    protected final void parseResponse(Map<String, String> res)
    {
        // Delete reads no extra response fields; the override only delegates.
        super.parseResponse(res);
    }

    @Override
    protected final String getResponseSignature(Map<String, String> res) throws IgfsException
    {
        // Recomputes the response signature from tid, shopID, rc and errorDesc. A tid absent from
        // the response yields null from the map.
        return getSignature(signatureKey,
              res.get("tid"),
              res.get("shopID"),
              res.get("rc"),
              res.get("errorDesc")
            );
    }
}
