package it.taltenor.apps.igfs.cg.coms.api.batch;

import it.taltenor.apps.igfs.cg.coms.api.IgfsException;
import it.taltenor.apps.igfs.cg.coms.api.IgfsMissingParException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.util.Map;

/**
 * Fornisce la lista dei documenti di pagamento associati a un batch
 * 
 */
public final class IgfsCgBatchFetch extends BaseIgfsCgBatch {
    /**
     * Value of the "status" response field. A missing or unknown value is mapped to ERROR.
     */
    public static enum Status {
        /**
         * Il batch è stato ricevuto dalla gateway ma non è stato ancora processato.
         */
        NOT_PROCESSED,
        /**
         * Il processo di elaborazione del batch è in esecuzione.
         */
        PROCESSING,
        /**
         * Il batch è stato processato.
         */
        PROCESSED,
        /**
         * Il processo di elaborazione del batch è giunto a termine, ma il batch pervenuto non ha superato i controlli e
         * pertanto è stato cancellato.
         */
        CANCELED,
        /**
         * Il processo di elaborazione del batch è stato interrotto.
         */
        STOPPED,
        /**
         * Un errore è occorso durante l'elaborazione del batch.
         */
        ERROR
    }

    protected Status status;
    protected Long   size;
    protected String batchData;
    protected File   batchDataFile;

    /**
     * Destination of the attachment body. readPartBody creates a new one for each response.
     */
    protected Writer batchDataWriter;

    public IgfsCgBatchFetch() throws IgfsException {
        super();
    }

    public IgfsCgBatchFetch(URL url) throws IgfsException {
        super(url);
    }

    public IgfsCgBatchFetch(URL[] urls) throws IgfsException {
        super(urls);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void resetFields() {
        batchDataWriter = null;
        super.resetFields();
        batchDataFile = null;
        status = null;
        size = null;
        batchData = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void validate() throws IgfsException {
        // When a target file is given, it must not exist yet, so nothing is overwritten, and the
        // directory that will hold it must be writable.
        super.validate();
        if (batchDataFile != null) {
            if (batchDataFile.exists()) {
                throw new IgfsMissingParException(batchDataFile + " already exists");
            }
            else {
                if (batchDataFile.getParentFile() != null) {
                    if (!batchDataFile.getParentFile().canWrite()) {
                        throw new IgfsMissingParException("Cannot write to " + batchDataFile);
                    }
                }
                else if (!batchDataFile.getAbsoluteFile().getParentFile().canWrite()) {
                    throw new IgfsMissingParException("Cannot write to " + batchDataFile);
                }
            }
        }
    }

    /**
     * Permette di specificare il nome del file in cui inserire il contenuto di formato CSV del batch.
     * <p>
     * Se specificato il contenuto andrà nel file, e non nel campo {@link #getBatchData()}.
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
     * Stato del batch.
     */
    public Status getStatus() {
        return status;
    }

    /**
     * Numero di operazioni di pagamento presenti nel batch (in caso di errori tale campo sarà assente).
     */
    public Long getSize() {
        return size;
    }

    /**
     * Contenuto del file in formato CSV.
     * 
     * @deprecated Usare {@link #getBatchDataFile()}
     */
    @Deprecated
    public String getBatchData() {
        return batchData;
    }

    /**
     * The result of delete() is not checked, so a file that cannot be removed stays in place.
     */
    private void deleteBatchDataFile() {
        if ((batchDataFile != null) && batchDataFile.exists()) {
            batchDataFile.delete();
        }
    }

    @Override
    protected Writer getPartWriter() {
        return batchDataWriter;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void writeRequest(OutputStream os) throws IOException, IgfsException {
        // A failed send removes any file at batchDataFile, so a later run is not rejected by the
        // "already exists" check in validate.
        try {
            super.writeRequest(os);
        }
        catch (IOException e) {
            deleteBatchDataFile();
            throw e;
        }
        catch (IgfsException e) {
            deleteBatchDataFile();
            throw e;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void readPartBody(BufferedReader reader, Map<String, String> responseMap) throws IOException {
        // The writer must be in place before super.readPartBody, which fetches it through
        // getPartWriter(). With a file, the CSV goes there and "batchData" stays unset. Otherwise
        // the CSV is kept in memory and stored under "batchData". FileWriter uses the platform
        // default charset.
        if (batchDataFile != null) {
            batchDataWriter = new FileWriter(batchDataFile);
        }
        else {
            batchDataWriter = new StringWriter();
        }
        try {
            super.readPartBody(reader, responseMap);
            if (batchDataFile == null) {
                responseMap.put("batchData", batchDataWriter.toString());
            }
        }
        finally {
            // Closing also releases the file handle, and the file is complete only after this.
            batchDataWriter.close();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final String sign(String requestBody) throws IgfsException {
        // Only version, tid and batchShopID fill the signature placeholder.
        return replacePlaceholder(requestBody, "{signature}", getSignature(signatureKey, getVersion(), tid, batchShopID));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final String getResponseElement() {
        return "ns1:FetchResponse";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void parseResponse(Map<String, String> responseMap) {
        super.parseResponse(responseMap);
        try {
            // valueOf throws on a null or unknown name, and both cases end up as ERROR.
            status = Status.valueOf(responseMap.get("status"));
        }
        catch (Exception e) {
            status = Status.ERROR;
        }
        // Any state other than PROCESSED, ERROR included, removes the file, so a file left behind
        // always belongs to a processed batch.
        if (status != Status.PROCESSED) {
            // se il batch non è stato processato il file eventuale viene cancellato
            deleteBatchDataFile();
        }
        try {
            // A missing or non-numeric size becomes null, as in error responses.
            size = Long.parseLong(responseMap.get("size"));
        }
        catch (Exception e) {
            size = null;
        }
        // This is null when the data went to batchDataFile.
        batchData = responseMap.get("batchData");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final String getResponseSignature(Map<String, String> responseMap) throws IgfsException {
        return getSignature(signatureKey, responseMap.get("tid"), responseMap.get("batchShopID"), responseMap.get("rc"), responseMap.get("errorDesc"), responseMap.get("status"), responseMap.get("size"));
    }
}
