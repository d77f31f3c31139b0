package it.taltenor.apps.igfs.cg.coms.api.batch;

import it.taltenor.apps.igfs.cg.coms.ConnectionException;
import it.taltenor.apps.igfs.cg.coms.ReadWriteException;
import it.taltenor.apps.igfs.cg.coms.XmlHttpConnection;
import it.taltenor.apps.igfs.cg.coms.api.BaseIgfsCg;
import it.taltenor.apps.igfs.cg.coms.api.IgfsException;
import it.taltenor.apps.igfs.cg.coms.api.IgfsMissingParException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.SocketException;
import java.net.URL;
import java.util.Map;

/**
 * Base per le richieste batch, scambiate come messaggi multipart.
 */
public abstract class BaseIgfsCgBatch extends BaseIgfsCg {
    /**
     * Identificatore del cliente assegnato dall'acquirer.
     */
    protected String                      batchShopID;

    /**
     * Delimiter lines in the response start with this. The boundary is "uuid:" plus the id (see
     * getContentType), so a delimiter reads "--uuid:<id>" and the closing one ends with "--".
     */
    protected static final String         UUID_MARKER = "--uuid";

    /**
     * execute() sets a fresh value before each run, so the request body and the Content-Type
     * boundary of one run share the same id.
     */
    protected String                      uuid;

    protected BaseIgfsCgBatch() throws IgfsException {
        super();
    }

    protected BaseIgfsCgBatch(URL url) throws IgfsException {
        super(url);
    }

    protected BaseIgfsCgBatch(URL[] urls) throws IgfsException {
        super(urls);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resetFields() {
        super.resetFields();
        batchShopID = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validate() throws IgfsException {
        super.validate();
        if ((batchShopID == null) || "".equals(batchShopID)) {
            throw new IgfsMissingParException("Missing batchShopID");
        }
    }

    /**
     * Identificatore del cliente assegnato dall'acquirer.
     */
    public String getBatchShopID() {
        return batchShopID;
    }

    /**
     * @see #getBatchShopID()
     */
    public void setBatchShopID(String batchShopID) {
        // Once executed, assigning a value first clears every field, so a new request never carries
        // values or results from the previous one.
        if (executed) {
            resetFields();
        }
        this.batchShopID = batchShopID;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String buildRequestBody() throws IOException {
        String req = replacePlaceholder(super.buildRequestBody(), "{uuid}", uuid);
        req = replacePlaceholder(req, "{batchShopID}", batchShopID);
        return req;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getContentType() {
        // The boundary is built from uuid, so uuid must already be set, as execute() does, before
        // this is called.
        return "multipart/related; type=\"application/xop+xml\"; boundary=\"uuid:" + uuid + "\"; start=\"<root.message@cxf.apache.org>\"; start-info=\"text/xml\"";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getServicePort() {
        return "BatchGatewayPort";
    }

    /**
     * Scrive il Payload sullo stream di output.
     *
     * @param os {@link OutputStream}
     * @throws IOException Errore I/O
     */
    protected void writeRequest(OutputStream os) throws IOException, IgfsException {
        byte[] req = sign(buildRequestBody()).getBytes("UTF-8");
        os.write(req);
        os.flush();
    }

    /**
     * Reads up to and including the first empty line, or to end of stream. This leaves the reader
     * on the first body line.
     */
    private void skipHeaders(BufferedReader reader) throws IOException {
        String l;
        while (((l = reader.readLine()) != null) && !"".equals(l))
            ;
    }

    /**
     * Part 1 holds the response envelope. Its lines are joined with no separator and parsed as
     * fields. When part 2 starts, those fields are parsed and the part 2 body goes to
     * readPartBody. If no second part arrives, the fields come from part 1 alone.
     */
    protected Map<String, String> parseResponse(InputStream is) throws IOException, IgfsException {
        boolean responseFound = false;
        Map<String, String> responseMap = null;
        BufferedReader r = new BufferedReader(new InputStreamReader(is));
        StringBuilder responseBuf = new StringBuilder();
        String l;
        // Counts the delimiter lines seen so far. At 0 the reader is still in the preamble, whose
        // lines are dropped.
        int partNum = 0;
        while ((l = r.readLine()) != null) {
            if (l.startsWith(UUID_MARKER)) { // inizio parte
                if (l.endsWith("--")) { // fine messaggio
                    break;
                }
                else {
                    partNum++;
                    skipHeaders(r); // salta headers
                    if (partNum < 2) {
                        continue; // prima parte
                    }
                }
            }
            if (partNum == 1) {
                responseBuf.append(l);
            }
            if (partNum == 2) {
                responseMap = super.parseFields(responseBuf.toString());
                responseFound = true;
                readPartBody(r, responseMap);
            }
        }
        return (responseFound ? responseMap : super.parseFields(responseBuf.toString()));
    }

    /**
     * Copies the body up to the next delimiter line, or to the end of the stream when none comes,
     * to getPartWriter(), or only consumes it when that is null. Lines are rejoined with line
     * breaks, but none follows the last line, since the break before a delimiter belongs to the
     * delimiter. Example: lines "a", "", "b" and then a
     * delimiter give "a", break, break, "b". PrintWriter supplies the breaks, so they are the
     * platform line separator.
     */
    protected void readPartBody(BufferedReader reader, Map<String, String> responseMap) throws IOException {
        // by default: scrive un solo Blank Lines dopo l'ultima linea vuota
        String l;
        boolean firstLine = true;
        Writer partWriter = getPartWriter();
        PrintWriter w = null;
        if (partWriter != null) {
            w = new PrintWriter(partWriter);
        }
        l = reader.readLine();
        while (l != null) {
            if (w != null) {
                if (firstLine) {
                    firstLine = false;
                }
                else {
                    w.println();
                }
                w.print(l);
                w.flush();
            }
            l = reader.readLine();
            if (l != null && l.startsWith(UUID_MARKER)) { // fine parte
                break;
            }
            // An empty line is written at once and the next line is read here, so a delimiter
            // right after it still ends the part with exactly one trailing break.
            if ("".equals(l)) { // si è letta una linea vuota;
                if (w != null) {
                    w.println(); // scrive una linea vuota
                    w.flush();
                }
                l = reader.readLine();
                if (l != null && l.startsWith(UUID_MARKER)) {
                    break;
                }
            }
        }
    }

    /**
     * The default has no writer, so the attachment body is read and discarded.
     */
    protected Writer getPartWriter() {
        return null;
    }

    @Override
    protected Map<String, String> exchange(XmlHttpConnection conn) throws IOException, IgfsException {
        try {
            conn.prepare();
            conn.enableDefaultChunkedStreaming();
            writeRequest(conn.getOutputStream());
            return parseResponse(conn.getInputStream());
        }
        catch (SocketException e) {
            throw new ConnectionException(conn.getUrl(), e);
        }
        catch (IOException e) {
            throw new ReadWriteException(conn.getUrl(), e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean execute() {
        // The id is generated before super.execute(), so buildRequestBody and getContentType both see
        // the new one.
        uuid = generateId();
        return super.execute();
    }
}
