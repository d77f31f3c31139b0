/*
 * Sends a batch file to the gateway and records the batch id it returns. The request body is a
 * signed template; a template line that begins with the {batchData} placeholder is replaced by the
 * raw bytes of batchDataFile, so the file is streamed rather than loaded into a string. validate
 * checks that the file is set, exists, can be read and is no larger than MAX_FILE_SIZE. After the
 * exchange, parseResponse stores batchID, and the response signature is computed over tid,
 * batchShopID, rc, errorDesc and batchID.
 */
package it.taltenor.apps.igfs.cg.coms.api.batch;

import it.taltenor.apps.igfs.cg.coms.api.IgfsException;
import it.taltenor.apps.igfs.cg.coms.api.IgfsMissingParException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.Map;

/**
 * Sottomette un file CSV contenente le istruzioni di debit per l'esecuzione
 * 
 */
public final class IgfsCgBatchSubmit extends BaseIgfsCgBatch {

    /**
     * Lunghezza massima di un file sottomesso
     */
    private static final int MAX_FILE_SIZE = 10485760;

    /**
     * Result field: filled from the "batchID" response entry by parseResponse, and cleared by
     * resetFields.
     */
    protected String         batchID;
    /**
     * Input file to upload. It is declared here and is separate from the fetch request's field of
     * the same name.
     */
    protected File           batchDataFile;

    public IgfsCgBatchSubmit() throws IgfsException {
        super();
    }

    public IgfsCgBatchSubmit(URL url) throws IgfsException {
        super(url);
    }

    public IgfsCgBatchSubmit(URL[] urls) throws IgfsException {
        super(urls);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void resetFields() {
        super.resetFields();
        batchDataFile = null;
        batchID = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void validate() throws IgfsException {
        super.validate();
        // A null file and a file that does not exist give the same "Missing batchDataFile"
        // message.
        if (batchDataFile == null) {
            throw new IgfsMissingParException("Missing batchDataFile");
        }
        else if (!batchDataFile.exists()) {
            throw new IgfsMissingParException("Missing batchDataFile");
        }
        else if (!batchDataFile.canRead()) {
            throw new IgfsMissingParException("Cannot access to batchDataFile");
        }
        else if (batchDataFile.length() > MAX_FILE_SIZE) {
            // File.length() counts bytes, so a file of exactly 10485760 bytes passes and one of
            // 10485761 bytes is rejected.
            throw new IgfsMissingParException("Max file size " + MAX_FILE_SIZE + " reached");
        }
    }

    /**
     * File specificato contiene le istruzioni di pagamento da processare (esso deve soddisfare le specifiche
     * dettagliate nel documento).
     */
    public File getBatchDataFile() {
        return batchDataFile;
    }

    /**
     * @see #getBatchDataFile()
     */
    public void setBatchDataFile(File batchDataFile) {
        this.batchDataFile = batchDataFile;
    }

    /**
     * Identificatore assegnato dall'acquirer al batch sottomesso.
     */
    public String getBatchID() {
        return batchID;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void writeRequest(OutputStream os) throws IOException, IgfsException {
        // buildRequestBody puts a new cid in the body on every call, and sign then fills
        // {signature}, so the placeholders are resolved before the body is split into lines.
        String req = sign(buildRequestBody());
        if (req.indexOf("{batchData}") != -1) {
            // readLine splits on "\n", "\r" or "\r\n" and drops the break. Each line is then
            // written with a single '\n', so CRLF breaks in the template are sent as LF, and the
            // last line ends with '\n' even if it had no break in the template.
            BufferedReader r = new BufferedReader(new StringReader(req));
            String l;
            while ((l = r.readLine()) != null) {
                // The whole line is replaced, so any text after the placeholder on that line is
                // not sent. No '\n' follows the file bytes; the next template line starts right
                // after the file's last byte.
                if (l.startsWith("{batchData}")) {
                    FileInputStream fin = null;
                    try {
                        fin = new FileInputStream(batchDataFile);
                        // Only bytesRead bytes are written from each chunk, so the last chunk is
                        // not padded. For example, a 2500-byte file goes out as 1024, 1024 and 452
                        // bytes, unchanged and not re-encoded.
                        byte[] bytes = new byte[1024];
                        int bytesRead;
                        while (-1 != (bytesRead = fin.read(bytes))) {
                            os.write(bytes, 0, bytesRead);
                            os.flush();
                        }
                    }
                    finally {
                        // Runs even when os.write throws, so the file stream is closed on a failed
                        // upload too.
                        if (fin != null) {
                            fin.close();
                        }
                    }
                    os.flush();
                }
                else {
                    os.write(l.getBytes("UTF-8"));
                    os.write('\n');
                    os.flush();
                }
            }
        }
        else {
            // With no {batchData} in the template, the body is sent as one UTF-8 block without any
            // line rewriting.
            os.write(req.getBytes("UTF-8"));
            os.flush();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final String buildRequestBody() throws IOException {
        String req = super.buildRequestBody();
        // Each call to buildRequestBody gets a new id, so two calls do not produce the same text.
        req = replacePlaceholder(req, "{cid}", generateId());
        return req;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final String sign(String requestBody) throws IgfsException {
        // Same signature fields as the fetch request: version, tid and batchShopID.
        return replacePlaceholder(requestBody, "{signature}", getSignature(signatureKey, getVersion(), tid, batchShopID));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final String getResponseElement() {
        return "ns1:SubmitResponse";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void parseResponse(Map<String, String> responseMap) {
        // The base fields are parsed first. A missing "batchID" entry leaves batchID null.
        super.parseResponse(responseMap);
        batchID = responseMap.get("batchID");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final String getResponseSignature(Map<String, String> responseMap) throws IgfsException {
        // The order of the values is part of the signature. A field missing from the response is
        // passed as null.
        return getSignature(signatureKey, responseMap.get("tid"), responseMap.get("batchShopID"), responseMap.get("rc"), responseMap.get("errorDesc"), responseMap.get("batchID"));
    }
}
