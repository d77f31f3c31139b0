/*
 * Unit tests of the request classes that need no gateway. base points each request at a local
 * address and fills the base fields, and assertMissing runs execute() and compares the single
 * error it reports. The tests add fields one by one to show the order of validate's checks for
 * each request family. They then check the signed XML body a template produces, including its
 * HMAC, and how parseFields, parseResponse and Payment.fromXml read replies. hmac recomputes the
 * expected signature on its own.
 */
package it.taltenor.apps.igfs.cg.coms.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import it.taltenor.apps.igfs.cg.coms.Base642;
import it.taltenor.apps.igfs.cg.coms.api.BaseIgfsCg.CurrencyCode;
import it.taltenor.apps.igfs.cg.coms.api.batch.IgfsCgBatchFetch;
import it.taltenor.apps.igfs.cg.coms.api.enquiry.IgfsCgEnquiry;
import it.taltenor.apps.igfs.cg.coms.api.enquiry.Payment;
import it.taltenor.apps.igfs.cg.coms.api.init.IgfsCgVerify;
import it.taltenor.apps.igfs.cg.coms.api.mpi.IgfsCgMpiAuth;
import it.taltenor.apps.igfs.cg.coms.api.mpi.IgfsCgMpiEnroll;
import it.taltenor.apps.igfs.cg.coms.api.tokenizer.IgfsCgTokenizerDelete;
import it.taltenor.apps.igfs.cg.coms.api.tokenizer.IgfsCgTokenizerEnroll;
import it.taltenor.apps.igfs.cg.coms.api.tran.IgfsCgAuth;
import it.taltenor.apps.igfs.cg.coms.api.tran.IgfsCgCapture;
import it.taltenor.apps.igfs.cg.coms.api.tran.IgfsCgConfirm;
import it.taltenor.apps.igfs.cg.coms.api.tran.IgfsCgCredit;
import it.taltenor.apps.igfs.cg.coms.api.tran.IgfsCgVoidAuth;

import java.net.URL;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * The library's own rules, without a gateway: what validate reports through execute(), the request
 * body made from a template, and how a reply's fields are read.
 */
public class RequestRulesTest {

	// nothing listens there: a request that got past validate would fail with "Connection refused"
	private static final String NOWHERE = "http://127.0.0.1:9/IGFS_CG_SERVICES/services";

	/**
	 * Fills the three base fields with valid values, so only the request's own fields remain to be
	 * checked.
	 */
	private static <T extends BaseIgfsCg> T base(T req) throws Exception {
		req.setServerURL(new URL(NOWHERE));
		req.setTid("TID1");
		req.setSignatureKey("KEY1");
		return req;
	}

	/**
	 * validate stops at its first missing field, so each call names exactly one, and the tests add
	 * that field before the next check.
	 */
	private static void assertMissing(String message, BaseIgfsCg req) {
		assertFalse(req.execute());
		assertTrue(req.getError());
		assertEquals(message, req.getErrorDesc());
	}

	@Test
	public void baseFieldsAreReportedBeforeTheRequestsOwn() throws Exception {
		IgfsCgCapture capture = new IgfsCgCapture();
		assertMissing("Missing tid", capture);
		capture.setTid("TID1");
		assertMissing("Missing signatureKey", capture);
		capture.setSignatureKey("KEY1");
		assertMissing("Missing serverURL", capture);
		capture.setServerURL(new URL(NOWHERE));
		assertMissing("Missing shopID", capture);
		// An empty shopID counts as missing, just like a null one.
		capture.setShopID("");
		assertMissing("Missing shopID", capture);
		capture.setShopID("SHOP1");
		assertMissing("Missing amount", capture);
		capture.setAmount(100L);
		assertMissing("Missing refTranID", capture);
		capture.setRefTranID(7L);
		// With all fields present, execute gets past validate and fails on the connection instead.
		assertFalse(capture.execute());
		assertTrue(capture.getErrorDesc(), capture.getErrorDesc().contains("Connection refused"));
	}

	@Test
	public void transactionRules() throws Exception {
		IgfsCgAuth auth = base(new IgfsCgAuth());
		auth.setShopID("SHOP1");
		// trType has a default (AUTH, as requestBodyFromTheTemplate shows without setting it), so
		// it is cleared here to reach its check.
		auth.setTrType(null);
		assertMissing("Missing trType", auth);
		auth.setTrType(IgfsCgAuth.TrType.PURCHASE);
		auth.setAmount(100L);
		assertMissing("Missing currencyCode", auth);
		auth.setCurrencyCode(CurrencyCode.EUR);
		assertMissing("Missing pan", auth);
		// Once a payInstrToken is set, even an empty one, it is checked instead of the PAN, and an
		// empty value is reported as missing.
		auth.setPayInstrToken("");
		assertMissing("Missing payInstrToken", auth);
		auth.setPayInstrToken("TOK");
		Level3Info level3 = new Level3Info();
		level3.getProduct().add(product("P1", "first"));
		level3.getProduct().add(product("P2", null));
		auth.setLevel3Info(level3);
		// The index counts products from 0, so [1] is P2, the second product, which has no
		// description.
		assertMissing("Missing productDescription[1]", auth);

		IgfsCgCredit credit = base(new IgfsCgCredit());
		credit.setShopID("SHOP1");
		credit.setAmount(100L);
		assertMissing("Missing refTranID", credit);
		// A credit with a PAN asks for a currency instead of a refTranID, so a card takes the
		// place of a reference to an earlier transaction.
		credit.setPan("4111111111111111");
		assertMissing("Missing currencyCode", credit);

		IgfsCgConfirm confirm = base(new IgfsCgConfirm());
		confirm.setShopID("SHOP1");
		confirm.setAmount(100L);
		assertMissing("Missing refTranID", confirm);
		IgfsCgVoidAuth voidAuth = base(new IgfsCgVoidAuth());
		voidAuth.setShopID("SHOP1");
		// For a void, amount is checked before refTranID.
		assertMissing("Missing amount", voidAuth);
	}

	@Test
	public void otherFamiliesRules() throws Exception {
		IgfsCgVerify verify = base(new IgfsCgVerify());
		assertMissing("Missing shopID", verify);
		verify.setShopID("SHOP1");
		assertMissing("Missing paymentID", verify);

		IgfsCgMpiEnroll enroll = base(new IgfsCgMpiEnroll());
		enroll.setShopID("SHOP1");
		enroll.setAmount(100L);
		enroll.setCurrencyCode(CurrencyCode.EUR);
		enroll.setPan("4111111111111111");
		// Enroll reports termURL only after amount, currency and card have passed.
		assertMissing("Missing termURL", enroll);
		IgfsCgMpiAuth mpiAuth = base(new IgfsCgMpiAuth());
		mpiAuth.setShopID("SHOP1");
		mpiAuth.setPaRes("PARES");
		assertMissing("Missing md", mpiAuth);

		IgfsCgTokenizerEnroll tokEnroll = base(new IgfsCgTokenizerEnroll());
		tokEnroll.setShopID("SHOP1");
		tokEnroll.setPan("4111111111111111");
		tokEnroll.setExpireMonth(12);
		assertMissing("Missing expireYear", tokEnroll);
		IgfsCgTokenizerDelete tokDelete = base(new IgfsCgTokenizerDelete());
		tokDelete.setShopID("SHOP1");
		assertMissing("Missing payInstrToken", tokDelete);

		IgfsCgEnquiry enquiry = base(new IgfsCgEnquiry());
		enquiry.setPayInstrToken("");
		// Enquiry reports the empty token even though no shopID is set.
		assertMissing("Missing payInstrToken", enquiry);
		assertMissing("Missing batchShopID", base(new IgfsCgBatchFetch()));
	}

	@Test
	public void requestBodyFromTheTemplate() throws Exception {
		IgfsCgAuth auth = base(new IgfsCgAuth());
		auth.setShopID("SHOP1");
		auth.setAmount(1050L);
		auth.setCurrencyCode(CurrencyCode.EUR);
		auth.setPan("4111111111111111");
		auth.setExpireMonth(12);
		auth.setExpireYear(2030);
		auth.setAddInfo2("a&b<c>");
		auth.setDescription("caffè");
		Level3Info level3 = new Level3Info();
		level3.getProduct().add(product("P1", "first"));
		auth.setLevel3Info(level3);
		BaseIgfsCg req = auth;
		// Builds the body from the request's template and signs it without sending anything,
		// through the base type's methods.
		String body = req.sign(req.buildRequestBody());

		// No brace left means every placeholder of the template was filled or removed.
		assertFalse(body, body.contains("{"));
		assertTrue(body.contains("<tid><![CDATA[TID1]]></tid>"));
		assertTrue(body.contains("<trType><![CDATA[AUTH]]></trType>"));
		assertTrue(body.contains("<amount><![CDATA[1050]]></amount>"));
		// Values are wrapped in CDATA, so &, < and > appear unescaped.
		assertTrue(body.contains("<addInfo2><![CDATA[a&b<c>]]></addInfo2>"));
		assertTrue(body.contains("<level3Info><product><productCode><![CDATA[P1]]></productCode>"));
		// Optional fields that were never set leave no element at all, not an empty one.
		assertFalse(body.contains("<addInfo1>"));
		assertFalse(body.contains("<cvv2>"));
		assertFalse(body.contains("<payInstrToken>"));

		// Parsing the body back checks that the non-ASCII description survives encoding and yields
		// the signature element to compare.
		Map<String, String> request = IgfsUtils.parseResponseFields("request", IgfsUtils.parseXml(body).getChildNodes());
		assertEquals("caffè", request.get("description"));
		// version, tid, shopID, shopUserRef..shopUserIP, trType, amount, currencyCode, PAN, token,
		// CVV2, expiry, addInfo1..5, topUpID: the unset ones count as nothing
		assertEquals(hmac("KEY1", "1.0" + "TID1" + "SHOP1" + "AUTH" + "1050" + "EUR" + "4111111111111111" + "12" + "2030" + "a&b<c>"),
				request.get("signature"));
	}

	@Test
	public void replyFieldsAreReadFromTheResponseElement() throws Exception {
		IgfsCgVerify verify = base(new IgfsCgVerify());
		String reply = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<ns1:VerifyResponse xmlns:ns1=\"urn:x\"><response><tid>TID1</tid><rc>IGFS_000</rc><error>false</error>"
				+ "<tranID>not a number</tranID><authCode><![CDATA[A&1]]></authCode>"
				+ "<level3Info><product><productCode>P1</productCode><productDescription>first</productDescription></product>"
				+ "<product><productCode>P2</productCode></product></level3Info></response></ns1:VerifyResponse></soap:Body></soap:Envelope>";
		// parseFields finds the response element under the Verify reply's element and unwraps
		// CDATA. It also keeps the whole response element as raw XML under the key response.
		Map<String, String> fields = verify.parseFields(reply);
		assertEquals("A&1", fields.get("authCode"));
		assertTrue(fields.get("response").startsWith("<response><tid>TID1</tid>"));
		((BaseIgfsCg) verify).parseResponse(fields);
		assertEquals("IGFS_000", verify.getRc());
		assertFalse(verify.getError());
		assertNull(verify.getTranID());
		assertEquals(2, verify.getLevel3Info().getProduct().size());
		assertEquals("first", verify.getLevel3Info().getProduct().get(0).getProductDescription());
		// A product without a description gets null, while the list keeps both products in order.
		assertNull(verify.getLevel3Info().getProduct().get(1).getProductDescription());

		Payment payment = Payment.fromXml("<payment><paymentID>PAY1</paymentID><tranID>42</tranID><trType>PURCHASE</trType>"
				+ "<amount>1050</amount><currencyCode>EUR</currencyCode></payment>");
		assertEquals(Long.valueOf(42), payment.getTranID());
		assertEquals(IgfsCgEnquiry.TrType.PURCHASE, payment.getTrType());
		assertEquals(CurrencyCode.EUR, payment.getCurrencyCode());
		// Fields absent from the payment XML read as null.
		assertNull(payment.getShopID());

		try {
			// Capture looks for ns1:CaptureResponse, which a Verify reply lacks, so parsing throws
			// IgfsException naming that element.
			new IgfsCgCapture().parseFields(reply);
			throw new AssertionError("a reply without the request's response element was read");
		} catch (IgfsException expected) {
			assertEquals("Missing ns1:CaptureResponse response", expected.getMessage());
		}
	}

	private static Level3InfoProduct product(String code, String description) {
		Level3InfoProduct p = new Level3InfoProduct();
		p.setProductCode(code);
		p.setProductDescription(description);
		return p;
	}

	/**
	 * Recomputes the signature as HMAC-SHA256 over the UTF-8 bytes of the data, keyed with the
	 * UTF-8 bytes of the key. The result is encoded by the library's Base642 and read as ASCII
	 * text.
	 */
	private static String hmac(String key, String data) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
		return new String(Base642.encode(mac.doFinal(data.getBytes("UTF-8"))), "US-ASCII");
	}
}
