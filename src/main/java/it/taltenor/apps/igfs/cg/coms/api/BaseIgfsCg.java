package it.taltenor.apps.igfs.cg.coms.api;

import it.taltenor.apps.igfs.cg.coms.Base642;
import it.taltenor.apps.igfs.cg.coms.ConnectionException;
import it.taltenor.apps.igfs.cg.coms.SslContextProvider;
import it.taltenor.apps.igfs.cg.coms.XmlHttpConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.w3c.dom.Node;

/**
 * Base of every gateway request. The caller sets tid, the signature key and the gateway's base
 * URL (or several, tried in turn while they refuse the connection), fills the request, calls
 * execute() and reads rc, error, errorDesc and the request's own outputs.
 * <p>
 * Each request class has a template resource beside it, named after the class with the suffix
 * ".template", whose {placeholders} buildRequestBody fills; sign fills {signature}. The request is
 * posted to the base URL + "/" + getServicePort(), and the reply's response element
 * (getResponseElement) is parsed and its signature checked against getResponseSignature.
 */
public abstract class BaseIgfsCg {

	private static final String VERSION = "1.0";

	/**
	 * ISO 4217 currency codes (978=EUR, 840=USD), sent by name.
	 */
	public enum CurrencyCode {
		EUR,
		USD;
	}

	protected URL[] serverURLs;
	protected Proxy proxy;
	protected String proxyUser;
	protected String proxyPassword;
	protected int connectTimeout = 5000;
	protected int readTimeout = 30000;
	protected SslContextProvider sslContextProvider;

	protected String signatureKey;
	protected String tid;

	protected String rc;
	protected boolean error;
	protected String errorDesc;

	/**
	 * True once a request has run; the next setter then starts a clean request.
	 */
	protected boolean executed;

	protected BaseIgfsCg() {
	}

	protected BaseIgfsCg(URL serverURL) {
		setServerURL(serverURL);
	}

	protected BaseIgfsCg(URL[] serverURLs) {
		this.serverURLs = serverURLs;
	}

	/**
	 * Clears tid and the result. The signature key, the URLs and the connection settings stay.
	 */
	public void resetFields() {
		tid = null;
		rc = null;
		error = false;
		errorDesc = null;
		executed = false;
	}

	protected void validate() throws IgfsException {
		if (tid == null || "".equals(tid)) {
			throw new IgfsMissingParException("Missing tid");
		}
		if (signatureKey == null || "".equals(signatureKey)) {
			throw new IgfsMissingParException("Missing signatureKey");
		}
		if (serverURLs == null || serverURLs.length == 0 || serverURLs[0] == null) {
			throw new IgfsMissingParException("Missing serverURL");
		}
	}

	public String getVersion() {
		return VERSION;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		if (executed) {
			resetFields();
		}
		this.tid = tid;
	}

	public String getSignatureKey() {
		return signatureKey;
	}

	public void setSignatureKey(String signatureKey) {
		this.signatureKey = signatureKey;
	}

	public URL getServerURL() {
		return serverURLs == null ? null : serverURLs[0];
	}

	public void setServerURL(URL serverURL) {
		this.serverURLs = new URL[] { serverURL };
	}

	public URL[] getServerURLs() {
		return serverURLs;
	}

	public void setServerURLs(URL[] serverURLs) {
		this.serverURLs = serverURLs;
	}

	public void setProxy(Proxy proxy) {
		this.proxy = proxy;
	}

	public void setProxyUser(String proxyUser) {
		this.proxyUser = proxyUser;
	}

	public void setProxyPassword(String proxyPassword) {
		this.proxyPassword = proxyPassword;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public void setSslContextProvider(SslContextProvider sslContextProvider) {
		this.sslContextProvider = sslContextProvider;
	}

	public String getRc() {
		return rc;
	}

	public boolean getError() {
		return error;
	}

	public String getErrorDesc() {
		return errorDesc;
	}

	/**
	 * Runs the request. A missing parameter, a connection that fails on every URL, or a reply that
	 * can't be read or whose signature doesn't match sets error and errorDesc and gives false;
	 * otherwise rc, error and errorDesc come from the reply, and the result is !getError().
	 */
	public boolean execute() {
		try {
			validate();
			Map<String, String> fields = null;
			for (int i = 0; fields == null; i++) {
				final XmlHttpConnection conn = new XmlHttpConnection(proxy, proxyUser, proxyPassword, false);
				conn.setUrl(serverURLs[i] + "/" + getServicePort());
				conn.setConnectTimeout(connectTimeout);
				conn.setReadTimeout(readTimeout);
				conn.setSslContextProvider(sslContextProvider);
				conn.setContentType(getContentType());
				try {
					fields = exchange(conn);
				} catch (ConnectionException e) {
					if (i == serverURLs.length - 1) {
						throw e;
					}
				} finally {
					conn.disconnect();
				}
			}
			if (!getResponseSignature(fields).equals(fields.get("signature"))) {
				throw new IgfsException("Invalid IGFS Response signature");
			}
			parseResponse(fields);
			executed = true;
			return !error;
		} catch (IgfsException e) {
			error = true;
			errorDesc = e.getMessage();
		} catch (IOException e) {
			error = true;
			errorDesc = e.getMessage();
		}
		return false;
	}

	protected String getContentType() {
		return "text/xml; charset=\"utf-8\"";
	}

	/**
	 * Posts the signed request and parses the reply.
	 */
	protected Map<String, String> exchange(XmlHttpConnection conn) throws IOException, IgfsException {
		return parseFields(conn.post(sign(buildRequestBody())));
	}

	/**
	 * The class's template with {tid} filled.
	 */
	protected String buildRequestBody() throws IOException {
		final InputStream in = getClass().getResourceAsStream(getClass().getSimpleName() + ".template");
		if (in == null) {
			throw new IOException("Missing request template of " + getClass().getName());
		}
		try {
			return replacePlaceholder(new String(in.readAllBytes(), "UTF-8"), "{tid}", tid);
		} finally {
			in.close();
		}
	}

	protected abstract String getServicePort();

	/**
	 * Fills {signature} in the request.
	 */
	protected abstract String sign(String request) throws IgfsException;

	protected abstract String getResponseElement();

	/**
	 * The signature the reply must carry, computed from its fields.
	 */
	protected abstract String getResponseSignature(Map<String, String> response) throws IgfsException;

	protected void parseResponse(Map<String, String> response) {
		rc = response.get("rc");
		error = Boolean.parseBoolean(response.get("error"));
		errorDesc = response.get("errorDesc");
	}

	/**
	 * The fields of the response element inside getResponseElement(), by name, and its whole XML
	 * under "response".
	 */
	protected Map<String, String> parseFields(String reply) throws IgfsException {
		final Node element = IgfsUtils.findElement(getResponseElement(), IgfsUtils.parseXml(reply).getChildNodes());
		final Node response = element == null ? null : IgfsUtils.findElement("response", element.getChildNodes());
		if (response == null) {
			throw new IgfsException("Missing " + getResponseElement() + " response");
		}
		final Map<String, String> fields = IgfsUtils.parseResponseFields("response", element.getChildNodes());
		fields.put("response", IgfsUtils.outerXml(response));
		return fields;
	}

	/**
	 * Replaces every occurrence of the placeholder.
	 */
	protected String replacePlaceholder(String text, String placeholder, String value) {
		return text.replace(placeholder, value);
	}

	/**
	 * HMAC-SHA256, keyed with key, over the values' texts in the given order (null as nothing), in
	 * Base64.
	 */
	protected String getSignature(String key, Object... values) throws IgfsException {
		final StringBuilder data = new StringBuilder();
		for (Object value : values) {
			if (value != null) {
				data.append(value);
			}
		}
		try {
			final Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
			return new String(Base642.encode(mac.doFinal(data.toString().getBytes("UTF-8"))), "US-ASCII");
		} catch (Exception e) {
			throw new IgfsException("Signature failed: " + e.getMessage(), e);
		}
	}

	protected String generateId() {
		return UUID.randomUUID().toString();
	}
}
