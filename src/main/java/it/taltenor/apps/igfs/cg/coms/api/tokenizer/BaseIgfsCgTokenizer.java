/*
 * Shared base for tokenizer requests. It adds a required shop ID to the fields BaseIgfsCg keeps,
 * clears it on reset, and rejects it when null or empty during validation. It writes the shop ID
 * into the {shopID} placeholder of the body the superclass builds and names TokenizerGatewayPort
 * as the service port. Subclasses extend each hook by calling super first, so the shop check and
 * substitution run before their own.
 */
package it.taltenor.apps.igfs.cg.coms.api.tokenizer;

import it.taltenor.apps.igfs.cg.coms.api.BaseIgfsCg;
import it.taltenor.apps.igfs.cg.coms.api.IgfsException;
import it.taltenor.apps.igfs.cg.coms.api.IgfsMissingParException;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

public abstract class BaseIgfsCgTokenizer extends BaseIgfsCg
{
    protected String shopID;

    protected BaseIgfsCgTokenizer() throws IgfsException
    {
        super();
    }

    protected BaseIgfsCgTokenizer(URL igfsServiceBaseUrl) throws IgfsException
    {
        super(igfsServiceBaseUrl);
    }

    protected BaseIgfsCgTokenizer(URL[] igfsServiceBaseUrls) throws IgfsException
    {
        super(igfsServiceBaseUrls);
    }

    @Override
    public void resetFields()
    {
        super.resetFields();
        shopID = null;
    }

    @Override
    protected void validate() throws IgfsException
    {
        super.validate();

        if(shopID == null || "".equals(shopID))
            throw new IgfsMissingParException("Missing shopID");
    }

    public String getShopID()
    {
        return shopID;
    }

    public void setShopID(String shopID)
    {
        // a request already executed starts over with clean fields
        if(executed)
            resetFields();

        this.shopID = shopID;
    }

    @Override
    protected String buildRequestBody() throws IOException
    {
        String str = super.buildRequestBody();

        str = replacePlaceholder(str, "{shopID}", shopID);

        return str;
    }

    @Override
    protected String getServicePort()
    {
        return "TokenizerGatewayPort";
    }

    @Override
    protected void parseResponse(Map<String, String> res)
    {
        // Reads no response fields of its own; the override only passes the map on to the
        // superclass.
        super.parseResponse(res);
    }
}
