/*
 * Shared base for payment-transaction requests. It keeps a required shop ID, writes it into the
 * {shopID} placeholder, names PaymentTranGatewayPort as the service port, and parses the
 * transaction ID from the response map. tranID has no setter: it is filled only by parseResponse
 * and cleared by resetFields. Subclasses must also expose five additional-info getters.
 */
package it.taltenor.apps.igfs.cg.coms.api.tran;

import it.taltenor.apps.igfs.cg.coms.api.BaseIgfsCg;
import it.taltenor.apps.igfs.cg.coms.api.IgfsException;
import it.taltenor.apps.igfs.cg.coms.api.IgfsMissingParException;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

public abstract class BaseIgfsCgTran extends BaseIgfsCg
{
    protected String shopID;
    protected Long tranID;

    protected BaseIgfsCgTran() throws IgfsException
    {
        super();
    }

    protected BaseIgfsCgTran(URL igfsServiceBaseUrl) throws IgfsException
    {
        super(igfsServiceBaseUrl);
    }

    protected BaseIgfsCgTran(URL[] igfsServiceBaseUrls) throws IgfsException
    {
        super(igfsServiceBaseUrls);
    }

    @Override
    public void resetFields()
    {
        super.resetFields();
        shopID = null;
        tranID = null;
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

    public Long getTranID()
    {
        return tranID;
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
        return "PaymentTranGatewayPort";
    }

    @Override
    protected void parseResponse(Map<String, String> res)
    {
        super.parseResponse(res);

        // Any failure to read tranID leaves it null. A missing key makes Long.valueOf(null) throw
        // NumberFormatException, and so does text like "abc", while "12345" gives 12345.
        try
        {
            tranID = Long.valueOf(res.get("tranID"));
        }
        catch(Exception e)
        {
            tranID = null;
        }
    }

    /**
     * Each concrete transaction type must report its five additional-info values through these
     * getters.
     */
    public abstract String getAddInfo1();
    public abstract String getAddInfo2();
    public abstract String getAddInfo3();
    public abstract String getAddInfo4();
    public abstract String getAddInfo5();
}
