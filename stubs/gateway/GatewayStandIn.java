/*
 * Payment gateway STAND-IN, not the gateway: a plain HTTP server (127.0.0.1) that lets the payment
 * library's requests run here. It answers the SOAP requests of the library's ports, written from the
 * library's own code: for each request it checks the request signature over the values, in the
 * order, that the request class's sign() covers, and answers the reply element that the class reads,
 * its outputs computed from the request and from the little state a later call needs (tranIDs,
 * payments, tokens, 3-D Secure enrolments, submitted batches), signed over the values that the
 * class's getResponseSignature() reads. No fraud rules, no real cards, no persistence.
 *
 * Start: java stubs/gateway/GatewayStandIn.java [port] [signature key]
 * (or -Dgateway.port=... -Dgateway.key=...; defaults 8089 and DEFAULT_KEY). The library's base URL
 * is then http://127.0.0.1:<port>/IGFS_CG_SERVICES/services.
 */
package gateway;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.OffsetDateTime;
import java.util.ArrayDeque;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class GatewayStandIn {

	public static final String DEFAULT_KEY = "stand-in-signature-key";
	public static final String RC_OK = "IGFS_000";
	/** The request's signature does not verify with the stand-in's key. */
	public static final String RC_BAD_SIGNATURE = "IGFS_20090";
	/** A tranID, paymentID, token, md, batch or attachment that the request refers to is not there. */
	public static final String RC_NOT_FOUND = "IGFS_00007";

	private static final String VERSION = "1.0";
	private static final String NS = "http://services.api.web.cg.igfs.apps.taltenor.it/";
	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"([^\"]+)\"");
	private static final String ADD = " addInfo1 addInfo2 addInfo3 addInfo4 addInfo5";
	private static final String SETTLED = "tid shopID rc errorDesc tranID date" + ADD;
	/** What a payment keeps of its authorization: what enquiry's Payment and verify read back. */
	private static final String KEPT = "shopID shopUserRef trType amount currencyCode" + ADD
			+ " payInstrToken topUpID enrStatus authStatus expireMonth expireYear";

	private interface Handler {
		void answer(Call c) throws Refusal;
	}

	/** One operation: what its request signature covers (after the version), what its reply's does. */
	private record Op(String[] request, String[] reply, Handler handler) {
	}

	/** One request: its fields, its attachment; the outputs, raw XML and attachment of the reply. */
	private static final class Call {
		final Map<String, String> in = new HashMap<>();
		final Map<String, String> out = new LinkedHashMap<>();
		final StringBuilder xml = new StringBuilder();
		final String base;
		byte[] upload;
		byte[] download;

		Call(String base) {
			this.base = base;
		}
	}

	private static final class Refusal extends Exception {
		private static final long serialVersionUID = 1L;
		final String rc;

		Refusal(String rc, String text) {
			super(text);
			this.rc = rc;
		}
	}

	private static final class Payment {
		final Map<String, String> fields = new LinkedHashMap<>();
		String level3Info;
		long authorized, captured, credited;
	}

	private final Map<String, Op> ops = new HashMap<>();
	private final String key;
	private HttpServer server;
	// state; the server's one dispatcher thread is the only one that touches it
	private long sequence = 1000;
	private final Map<String, Payment> payments = new LinkedHashMap<>();
	private final Map<String, Payment> trans = new HashMap<>();
	private final Map<String, Map<String, String>> tokens = new HashMap<>();
	private final Map<String, String> enrolments = new HashMap<>();
	private final Map<String, Queue<byte[]>> batches = new HashMap<>();
	private volatile String proxyAuthorization;

	private GatewayStandIn(String key) {
		this.key = key;
		op("PaymentTranGatewayPort/Auth", "tid shopID shopUserRef shopUserName shopUserAccount shopUserIP trType amount currencyCode pan payInstrToken cvv2 expireMonth expireYear" + ADD + " topUpID",
				"tid shopID rc errorDesc tranID date paymentID authCode", this::auth);
		op("PaymentTranGatewayPort/Capture", "tid shopID amount refTranID", SETTLED, this::capture);
		op("PaymentTranGatewayPort/Confirm", "tid shopID amount refTranID topUpID", SETTLED, this::capture);
		op("PaymentTranGatewayPort/Credit", "tid shopID shopUserRef amount currencyCode refTranID pan payInstrToken expireMonth expireYear" + ADD, SETTLED, this::credit);
		op("PaymentTranGatewayPort/VoidAuth", "tid shopID amount refTranID", SETTLED, this::voidAuth);
		op("PaymentEnquiryGatewayPort/Enquiry", "tid shopID paymentID tranID shopUserRef trType amount currencyCode" + ADD + " payInstrToken topUpID",
				"tid shopID rc errorDesc", this::enquiry);
		op("PaymentInitGatewayPort/Verify", "tid shopID paymentID", "tid shopID rc errorDesc paymentID tranID authCode enrStatus authStatus", this::verify);
		op("MPIGatewayPort/Enroll", "tid shopID shopUserRef amount currencyCode pan payInstrToken expireMonth expireYear termURL description" + ADD,
				"tid shopID rc errorDesc enrStatus paReq md acsURL acsPage", this::mpiEnroll);
		op("MPIGatewayPort/Auth", "tid shopID paRes md", "tid shopID rc errorDesc authStatus cavv eci", this::mpiAuth);
		op("TokenizerGatewayPort/Enroll", "tid shopID shopUserRef pan expireMonth expireYear payInstrToken" + ADD, "tid shopID rc errorDesc payInstrToken", this::tokenize);
		op("TokenizerGatewayPort/Delete", "tid shopID payInstrToken", "tid shopID rc errorDesc", this::deleteToken);
		op("BatchGatewayPort/Submit", "tid batchShopID", "tid batchShopID rc errorDesc batchID", this::submit);
		op("BatchGatewayPort/Fetch", "tid batchShopID", "tid batchShopID rc errorDesc status size", this::fetch);
	}

	private void op(String name, String request, String reply, Handler handler) {
		ops.put(name, new Op(("version " + request).split(" "), reply.split(" "), handler));
	}

	public static GatewayStandIn start(int port, String key) throws IOException {
		final GatewayStandIn g = new GatewayStandIn(key);
		g.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		g.server.createContext("/", g::handle);
		g.server.start();
		return g;
	}

	public static void main(String[] args) throws IOException {
		final int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("gateway.port", "8089"));
		final GatewayStandIn g = start(port, args.length > 1 ? args[1] : System.getProperty("gateway.key", DEFAULT_KEY));
		System.out.println("Payment gateway stand-in at " + g.url());
	}

	public void stop() {
		server.stop(0);
	}

	/** The base URL the library's requests take. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/IGFS_CG_SERVICES/services";
	}

	/** The last Proxy-Authorization header seen: a client told to use the stand-in as its proxy sends it. */
	public String proxyAuthorization() {
		return proxyAuthorization;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			final String proxyAuth = ex.getRequestHeaders().getFirst("Proxy-Authorization");
			if (proxyAuth != null) {
				proxyAuthorization = proxyAuth;
			}
			final byte[] body = ex.getRequestBody().readAllBytes();
			final String path = ex.getRequestURI().getPath();
			final Matcher m = BOUNDARY.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
			final String boundary = m.find() ? m.group(1) : null;
			final Call c = new Call("http://" + ex.getRequestHeaders().getFirst("Host"));
			byte[] envelope = body;
			if (boundary != null) {
				// parts: preamble, SOAP envelope, [attachment,] "--" after the closing delimiter
				final String[] parts = ("\n" + new String(body, ISO_8859_1)).split(Pattern.quote("\n--" + boundary));
				envelope = partBody(parts[1]);
				c.upload = parts.length > 3 ? partBody(parts[2]) : null;
			}
			final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			final Node request = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(envelope)).getElementsByTagName("request").item(0);
			final String name = request.getParentNode().getNodeName().replaceFirst(".*:", "");
			final Op op = ops.get(path.substring(path.lastIndexOf('/') + 1) + "/" + name);
			if (op == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			final NodeList children = request.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				if (children.item(i) instanceof Element e) {
					c.in.put(e.getNodeName(), e.getElementsByTagName("*").getLength() > 0 ? outerXml(e) : e.getTextContent());
				}
			}
			final String reply = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><ns1:" + name + "Response xmlns:ns1=\"" + NS + "\">"
					+ element("response", answer(op, c), c.xml) + "</ns1:" + name + "Response></soap:Body></soap:Envelope>";
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (boundary == null) {
				ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
				out.write(reply.getBytes(UTF_8));
			} else {
				// read by BaseIgfsCgBatch.parseResponse: nothing may follow the closing delimiter line
				ex.getResponseHeaders().set("Content-Type", "multipart/related; type=\"application/xop+xml\"; boundary=\"" + boundary + "\"");
				out.write(("--" + boundary + "\nContent-Type: application/xop+xml; charset=UTF-8; type=\"text/xml\"\nContent-Transfer-Encoding: binary\n"
						+ "Content-ID: <root.message@cxf.apache.org>\n\n" + reply + "\n").getBytes(UTF_8));
				if (c.download != null) {
					out.write(("--" + boundary + "\nContent-Type: application/octet-stream\nContent-Transfer-Encoding: binary\nContent-ID: <batchData>\n\n").getBytes(UTF_8));
					out.write(c.download);
					out.write('\n');
				}
				out.write(("--" + boundary + "--\n").getBytes(UTF_8));
			}
			ex.sendResponseHeaders(200, out.size());
			ex.getResponseBody().write(out.toByteArray());
		} catch (Exception e) {
			final byte[] text = String.valueOf(e).getBytes(UTF_8);
			ex.sendResponseHeaders(400, text.length);
			ex.getResponseBody().write(text);
		} finally {
			ex.close();
		}
	}

	/** A part's body: the bytes after its headers' empty line, up to the line break before the next delimiter. */
	private static byte[] partBody(String part) {
		return part.substring(part.indexOf("\n\n") + 2).getBytes(ISO_8859_1);
	}

	/** The reply's fields: tid and shop, rc, error, errorDesc, the outputs when all went well, signature. */
	private Map<String, String> answer(Op op, Call c) {
		final Map<String, String> reply = new LinkedHashMap<>();
		for (String k : new String[] { "tid", "shopID", "batchShopID" }) {
			reply.put(k, c.in.get(k));
		}
		String rc = RC_OK;
		String text = "OK";
		if (!signature(c.in, op.request()).equals(c.in.get("signature"))) {
			rc = RC_BAD_SIGNATURE;
			text = "Invalid request signature";
		} else {
			try {
				op.handler().answer(c);
			} catch (Refusal r) {
				rc = r.rc;
				text = r.getMessage();
			}
		}
		reply.put("rc", rc);
		reply.put("error", String.valueOf(!RC_OK.equals(rc)));
		reply.put("errorDesc", text);
		if (RC_OK.equals(rc)) {
			reply.putAll(c.out);
		} else {
			c.xml.setLength(0);
			c.download = null;
		}
		reply.put("signature", signature(reply, op.reply()));
		return reply;
	}

	private String signature(Map<String, String> fields, String[] names) {
		final String[] values = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			values[i] = "version".equals(names[i]) ? VERSION : fields.get(names[i]);
		}
		return sign(values);
	}

	/** HMAC-SHA256 with the key over the values' texts in order (null as nothing), in Base64. */
	private String sign(String... values) {
		final StringBuilder data = new StringBuilder();
		for (String v : values) {
			if (v != null) {
				data.append(v);
			}
		}
		try {
			final Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key.getBytes(UTF_8), "HmacSHA256"));
			return Base64.getEncoder().encodeToString(mac.doFinal(data.toString().getBytes(UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// the operations

	private void auth(Call c) throws Refusal {
		final Map<String, String> card = card(c.in);
		final String pan = card.get("pan");
		final String tranID = String.valueOf(++sequence);
		final Payment p = new Payment();
		for (String k : KEPT.split(" ")) {
			p.fields.put(k, c.in.getOrDefault(k, card.get(k)));
		}
		p.fields.put("tranID", tranID);
		p.fields.put("paymentID", "P" + tranID);
		p.fields.put("authCode", String.format("%06d", Math.floorMod(Objects.hash(pan, c.in.get("amount"), tranID), 1000000)));
		p.fields.put("brand", pan.startsWith("4") ? "VISA" : pan.startsWith("5") ? "MASTERCARD" : pan.startsWith("3") ? "AMEX" : "OTHER");
		p.fields.put("maskedPan", pan.replaceAll("(?<=.{6}).(?=.{4})", "*"));
		p.level3Info = c.in.get("level3Info");
		p.authorized = amount(c);
		if ("PURCHASE".equals(c.in.get("trType"))) {
			p.captured = p.authorized;
		}
		payments.put("P" + tranID, p);
		trans.put(tranID, p);
		c.out.put("tranID", tranID);
		c.out.put("date", OffsetDateTime.now().withNano(0).toString());
		for (String k : "paymentID authCode brand maskedPan payInstrToken".split(" ")) {
			c.out.put(k, p.fields.get(k));
		}
	}

	private void capture(Call c) throws Refusal {
		final Payment p = tran(c);
		p.captured += amount(c);
		settle(c, p, p.authorized - p.captured);
	}

	private void credit(Call c) throws Refusal {
		if (!c.in.containsKey("refTranID")) {
			card(c.in);
			settle(c, null, null);
			return;
		}
		final Payment p = tran(c);
		p.credited += amount(c);
		settle(c, p, p.captured - p.credited);
	}

	private void voidAuth(Call c) throws Refusal {
		final Payment p = tran(c);
		p.authorized -= amount(c);
		settle(c, p, null);
	}

	/** A new tranID for the payment, with its addInfo values and what is still pending. */
	private void settle(Call c, Payment p, Long pending) {
		final String tranID = String.valueOf(++sequence);
		if (p != null) {
			trans.put(tranID, p);
		}
		c.out.put("tranID", tranID);
		c.out.put("date", OffsetDateTime.now().withNano(0).toString());
		for (String k : ADD.trim().split(" ")) {
			c.out.put(k, (p == null ? c.in : p.fields).get(k));
		}
		c.out.put("pendingAmount", pending == null ? null : pending.toString());
	}

	/** The payments whose kept fields hold every value the request names. */
	private void enquiry(Call c) {
		final Map<String, String> wanted = new HashMap<>(c.in);
		wanted.remove("tid");
		wanted.remove("signature");
		for (Payment p : payments.values()) {
			if (p.fields.entrySet().containsAll(wanted.entrySet())) {
				c.xml.append(element("payment", p.fields, ""));
			}
		}
	}

	private void verify(Call c) throws Refusal {
		final Payment p = payments.get(c.in.get("paymentID"));
		if (p == null) {
			throw new Refusal(RC_NOT_FOUND, "Unknown paymentID " + c.in.get("paymentID"));
		}
		c.out.putAll(p.fields);
		c.xml.append(Objects.toString(p.level3Info, ""));
	}

	private void mpiEnroll(Call c) throws Refusal {
		final Map<String, String> card = card(c.in);
		final String md = UUID.randomUUID().toString();
		final String paReq = Base64.getEncoder().encodeToString((card.get("pan") + ";" + c.in.get("amount") + ";" + c.in.get("currencyCode") + ";" + md).getBytes(UTF_8));
		final String acsURL = c.base + "/acs";
		enrolments.put(md, sign(md, paReq));
		c.out.put("xid", enrolments.get(md));
		// Every enrolment answers Y for any card, whereas a real 3-D Secure enrolment check can
		// also report a card as not enrolled.
		c.out.put("enrStatus", "Y");
		c.out.put("paReq", paReq);
		c.out.put("md", md);
		c.out.put("acsURL", acsURL);
		c.out.put("acsPage", "<form method=\"post\" action=\"" + acsURL + "\"><input name=\"PaReq\" value=\"" + paReq + "\"/><input name=\"TermUrl\" value=\""
				+ c.in.get("termURL") + "\"/><input name=\"MD\" value=\"" + md + "\"/></form>");
	}

	private void mpiAuth(Call c) throws Refusal {
		final String xid = enrolments.remove(c.in.get("md"));
		if (xid == null) {
			throw new Refusal(RC_NOT_FOUND, "Unknown md " + c.in.get("md"));
		}
		c.out.put("xid", xid);
		// authStatus is Y for any paRes, which only feeds the cavv; none of the issuer signature
		// checks of a real 3-D Secure authentication are made.
		c.out.put("authStatus", "Y");
		c.out.put("cavv", sign(xid, c.in.get("paRes")));
		c.out.put("eci", "05");
	}

	private void tokenize(Call c) {
		final String token = c.in.getOrDefault("payInstrToken", "TK" + UUID.randomUUID().toString().replace("-", "").toUpperCase());
		final Map<String, String> card = new HashMap<>();
		for (String k : new String[] { "pan", "expireMonth", "expireYear" }) {
			card.put(k, c.in.get(k));
		}
		tokens.put(token, card);
		c.out.put("payInstrToken", token);
	}

	private void deleteToken(Call c) throws Refusal {
		if (tokens.remove(c.in.get("payInstrToken")) == null) {
			throw new Refusal(RC_NOT_FOUND, "Unknown payInstrToken " + c.in.get("payInstrToken"));
		}
	}

	private void submit(Call c) throws Refusal {
		if (c.upload == null) {
			throw new Refusal(RC_NOT_FOUND, "Missing batchData attachment");
		}
		batches.computeIfAbsent(c.in.get("batchShopID"), k -> new ArrayDeque<>()).add(c.upload);
		c.out.put("batchID", "B" + ++sequence);
	}

	/** The next batch submitted for the batchShopID, processed: its CSV as the attachment. */
	private void fetch(Call c) throws Refusal {
		final Queue<byte[]> queue = batches.get(c.in.get("batchShopID"));
		c.download = queue == null ? null : queue.poll();
		if (c.download == null) {
			throw new Refusal(RC_NOT_FOUND, "No batch to fetch for " + c.in.get("batchShopID"));
		}
		c.out.put("status", "PROCESSED");
		c.out.put("size", String.valueOf(new String(c.download, UTF_8).lines().filter(l -> !l.isBlank()).count()));
	}

	/** The card: the request's own, or the one its payInstrToken stands for. */
	private Map<String, String> card(Map<String, String> in) throws Refusal {
		final String token = in.get("payInstrToken");
		if (token == null) {
			return in;
		}
		final Map<String, String> card = tokens.get(token);
		if (card == null) {
			throw new Refusal(RC_NOT_FOUND, "Unknown payInstrToken " + token);
		}
		return card;
	}

	private Payment tran(Call c) throws Refusal {
		final Payment p = trans.get(c.in.get("refTranID"));
		if (p == null) {
			throw new Refusal(RC_NOT_FOUND, "Unknown tranID " + c.in.get("refTranID"));
		}
		return p;
	}

	private static long amount(Call c) {
		return Long.parseLong(c.in.get("amount"));
	}

	private static String element(String name, Map<String, String> fields, CharSequence raw) {
		final StringBuilder x = new StringBuilder("<" + name + ">");
		fields.forEach((k, v) -> {
			if (v != null) {
				x.append('<').append(k).append('>').append(v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</").append(k).append('>');
			}
		});
		return x.append(raw).append("</").append(name).append('>').toString();
	}

	private static String outerXml(Node node) throws Exception {
		final Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		final StringWriter w = new StringWriter();
		t.transform(new DOMSource(node), new StreamResult(w));
		return w.toString();
	}
}
