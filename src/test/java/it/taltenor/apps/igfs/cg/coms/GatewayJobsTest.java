/*
 * Integration tests that send every request class of the payment library to a GatewayStandIn,
 * started once on a free loopback port for the whole class and stopped after it. setUp fills tid,
 * signature key and server URL; auth builds a card authorization, which authorized also runs; ok
 * and refused check the outcome of execute(). The gateway keeps its tranIDs, payments, tokens and
 * batches across tests, so later calls depend on what earlier calls created, and the enquiry test
 * uses its own shop user reference. The last tests cover a proxy, TLS, failover between URLs, a
 * wrongly signed reply and refusals made by the library itself.
 */
package it.taltenor.apps.igfs.cg.coms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import gateway.GatewayStandIn;
import it.taltenor.apps.igfs.cg.coms.api.BaseIgfsCg;
import it.taltenor.apps.igfs.cg.coms.api.BaseIgfsCg.CurrencyCode;
import it.taltenor.apps.igfs.cg.coms.api.Level3Info;
import it.taltenor.apps.igfs.cg.coms.api.Level3InfoProduct;
import it.taltenor.apps.igfs.cg.coms.api.batch.IgfsCgBatchFetch;
import it.taltenor.apps.igfs.cg.coms.api.batch.IgfsCgBatchSubmit;
import it.taltenor.apps.igfs.cg.coms.api.enquiry.IgfsCgEnquiry;
import it.taltenor.apps.igfs.cg.coms.api.enquiry.Payment;
import it.taltenor.apps.igfs.cg.coms.api.init.IgfsCgVerify;
import it.taltenor.apps.igfs.cg.coms.api.init.TerminalInfo;
import it.taltenor.apps.igfs.cg.coms.api.mpi.IgfsCgMpiAuth;
import it.taltenor.apps.igfs.cg.coms.api.mpi.IgfsCgMpiEnroll;
import it.taltenor.apps.igfs.cg.coms.api.tokenizer.IgfsCgTokenizerDelete;
import it.taltenor.apps.igfs.cg.coms.api.tokenizer.IgfsCgTokenizerEnroll;
import it.taltenor.apps.igfs.cg.coms.api.tran.IgfsCgAuth;
import it.taltenor.apps.igfs.cg.coms.api.tran.IgfsCgAuth.TrType;
import it.taltenor.apps.igfs.cg.coms.api.tran.IgfsCgCapture;
import it.taltenor.apps.igfs.cg.coms.api.tran.IgfsCgConfirm;
import it.taltenor.apps.igfs.cg.coms.api.tran.IgfsCgCredit;
import it.taltenor.apps.igfs.cg.coms.api.tran.IgfsCgVoidAuth;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each job of the payment library, through its request classes' execute(), against the gateway
 * stand-in (stubs/gateway).
 */
public class GatewayJobsTest {

	/**
	 * The same key starts the gateway and signs each request; the gateway answers a request signed
	 * with another key with its bad-signature code.
	 */
	private static final String KEY = "jobs-test-key";
	private static final String PAN = "4111111111111111";
	private static GatewayStandIn gateway;
	private static URL url;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startGateway() throws Exception {
		// Port 0 lets the system pick a free port; url() then reads the bound port back.
		gateway = GatewayStandIn.start(0, KEY);
		url = new URL(gateway.url());
	}

	@AfterClass
	public static void stopGateway() {
		gateway.stop();
	}

	/**
	 * Fills the three fields that validate checks before any request's own fields (tid,
	 * signatureKey, serverURL) and returns the request as its own type, so calls can chain.
	 */
	private static <T extends BaseIgfsCg> T setUp(T request) {
		request.setTid("TID00001");
		request.setSignatureKey(KEY);
		request.setServerURL(url);
		return request;
	}

	/**
	 * The error description serves as the failure message, so a failing call shows the library's
	 * or the gateway's reason.
	 */
	private static void ok(BaseIgfsCg request) {
		assertTrue(request.getErrorDesc(), request.execute());
		assertEquals(GatewayStandIn.RC_OK, request.getRc());
	}

	/**
	 * Expects the gateway's not-found code. Only the start of errorDesc is compared because the
	 * gateway appends the value it did not find.
	 */
	private static void refused(BaseIgfsCg request, String text) {
		assertFalse(request.execute());
		assertTrue(request.getError());
		assertEquals(GatewayStandIn.RC_NOT_FOUND, request.getRc());
		assertTrue(request.getErrorDesc(), request.getErrorDesc().startsWith(text));
	}

	/**
	 * Builds an authorization without running it, so callers can still change the PAN, token, shop
	 * user or level 3 data before ok.
	 */
	private static IgfsCgAuth auth(TrType trType, long amount) throws Exception {
		final IgfsCgAuth auth = setUp(new IgfsCgAuth());
		auth.setShopID("ORDER-1");
		auth.setTrType(trType);
		auth.setAmount(amount);
		auth.setCurrencyCode(CurrencyCode.EUR);
		auth.setPan(PAN);
		auth.setCvv2("123");
		auth.setExpireMonth(12);
		auth.setExpireYear(2030);
		auth.setAddInfo1("note");
		return auth;
	}

	private static IgfsCgAuth authorized(TrType trType, long amount) throws Exception {
		final IgfsCgAuth auth = auth(trType, amount);
		ok(auth);
		return auth;
	}

	@Test
	public void authorizesCardPayment() throws Exception {
		// The gateway numbers tranIDs from a counter starting at 1000 and makes the paymentID by
		// prefixing P. It derives a six-digit auth code from a hash of PAN, amount and tranID and
		// masks all but the first 6 and last 4 PAN digits. A PAN starting with 4 gives the brand
		// checked below.
		final IgfsCgAuth auth = authorized(TrType.AUTH, 1050);
		assertNotNull(auth.getTranID());
		assertEquals("P" + auth.getTranID(), auth.getPaymentID());
		assertTrue(auth.getAuthCode(), auth.getAuthCode().matches("\\d{6}"));
		assertEquals("411111******1111", auth.getMaskedPan());
		assertEquals("VISA", auth.getBrand());
	}

	@Test
	public void capturesPartOfAnAuthorization() throws Exception {
		final IgfsCgAuth auth = authorized(TrType.AUTH, 1000);
		final IgfsCgCapture capture = setUp(new IgfsCgCapture());
		capture.setShopID("ORDER-1");
		capture.setAmount(300L);
		capture.setRefTranID(auth.getTranID());
		ok(capture);
		// An AUTH captures nothing at once, so 1000 authorized minus 300 captured leaves 700
		// pending. addInfo1 comes back from the payment's kept fields, which the authorization
		// set.
		assertEquals(Long.valueOf(700), capture.getPendingAmount());
		assertNotEquals(auth.getTranID(), capture.getTranID());
		assertEquals("note", capture.getAddInfo1());
	}

	@Test
	public void confirmsAnAuthorization() throws Exception {
		final IgfsCgConfirm confirm = setUp(new IgfsCgConfirm());
		confirm.setShopID("ORDER-1");
		confirm.setAmount(1000L);
		confirm.setRefTranID(authorized(TrType.AUTH, 1000).getTranID());
		// Confirm runs the gateway's capture handler: 1000 authorized minus 1000 captured leaves
		// 0.
		ok(confirm);
		assertEquals(Long.valueOf(0), confirm.getPendingAmount());
	}

	@Test
	public void creditsPartOfAPurchase() throws Exception {
		final IgfsCgCredit credit = setUp(new IgfsCgCredit());
		credit.setShopID("ORDER-1");
		credit.setAmount(250L);
		credit.setRefTranID(authorized(TrType.PURCHASE, 1000).getTranID());
		ok(credit);
		// A PURCHASE counts as captured in full, so pending is 1000 captured minus 250 credited,
		// which is 750.
		assertEquals(Long.valueOf(750), credit.getPendingAmount());
		assertNotNull(credit.getTranID());
	}

	@Test
	public void voidsAnAuthorization() throws Exception {
		final IgfsCgAuth auth = authorized(TrType.AUTH, 1000);
		final IgfsCgVoidAuth voidAuth = setUp(new IgfsCgVoidAuth());
		voidAuth.setShopID("ORDER-1");
		voidAuth.setAmount(1000L);
		voidAuth.setRefTranID(auth.getTranID());
		ok(voidAuth);
		// Each settlement takes a fresh tranID from the gateway's increasing counter, so it
		// differs from the authorization's.
		assertNotEquals(auth.getTranID(), voidAuth.getTranID());
		// once run, the first setter starts a clean request, and the next ones keep their values
		voidAuth.setAmount(500L);
		voidAuth.setRefTranID(authorized(TrType.AUTH, 500).getTranID());
		voidAuth.setTid("TID00001");
		voidAuth.setShopID("ORDER-1");
		ok(voidAuth);
	}

	@Test
	public void enquiresThePaymentsOfAShopUser() throws Exception {
		final IgfsCgAuth auth = auth(TrType.PURCHASE, 2500);
		// No other test sends this shopUserRef. The gateway's payments outlive each test, and
		// enquiry returns every payment whose kept fields match the request's values.
		auth.setShopUserRef("enquiry-user");
		ok(auth);
		final IgfsCgEnquiry enquiry = setUp(new IgfsCgEnquiry());
		enquiry.setShopUserRef("enquiry-user");
		ok(enquiry);
		assertEquals(1, enquiry.getPayment().size());
		final Payment payment = enquiry.getPayment().get(0);
		assertEquals(auth.getPaymentID(), payment.getPaymentID());
		assertEquals(auth.getTranID(), payment.getTranID());
		assertEquals(IgfsCgEnquiry.TrType.PURCHASE, payment.getTrType());
		assertEquals(Long.valueOf(2500), payment.getAmount());
		assertEquals(CurrencyCode.EUR, payment.getCurrencyCode());
	}

	@Test
	public void verifiesAPaymentWithItsLevel3Info() throws Exception {
		final IgfsCgAuth auth = auth(TrType.AUTH, 1800);
		final Level3Info level3 = new Level3Info();
		// The gateway keeps the level 3 data as the raw XML it received and hands it back to
		// verify, so both products and their order survive.
		for (String code : new String[] { "MEAL-1", "MEAL-2" }) {
			final Level3InfoProduct product = new Level3InfoProduct();
			product.setProductCode(code);
			product.setProductDescription("Meal " + code);
			level3.getProduct().add(product);
		}
		auth.setLevel3Info(level3);
		ok(auth);
		final IgfsCgVerify verify = setUp(new IgfsCgVerify());
		verify.setShopID("ORDER-1");
		// verify finds the payment by paymentID and returns its kept fields, so tranID, authCode
		// and masked PAN must equal the authorization's.
		verify.setPaymentID(auth.getPaymentID());
		ok(verify);
		assertEquals(auth.getTranID(), verify.getTranID());
		assertEquals(auth.getAuthCode(), verify.getAuthCode());
		assertEquals("411111******1111", verify.getMaskedPan());
		assertEquals(2, verify.getLevel3Info().getProduct().size());
		assertEquals("MEAL-2", verify.getLevel3Info().getProduct().get(1).getProductCode());
	}

	@Test
	public void checksEnrolmentThenAuthenticates3DSecure() throws Exception {
		final IgfsCgMpiEnroll enroll = setUp(new IgfsCgMpiEnroll());
		enroll.setShopID("ORDER-1");
		enroll.setAmount(1000L);
		enroll.setCurrencyCode(CurrencyCode.EUR);
		enroll.setPan(PAN);
		enroll.setTermURL(new URL("http://shop.example/3ds-return"));
		ok(enroll);
		assertEquals("Y", enroll.getEnrStatus());
		assertNotNull(enroll.getAcsURL());
		final IgfsCgMpiAuth mpiAuth = setUp(new IgfsCgMpiAuth());
		mpiAuth.setShopID("ORDER-1");
		mpiAuth.setPaRes("paRes-from-acs");
		// md ties the two calls together. The gateway keeps one xid per md from enroll and removes
		// it on MPI auth, so the xid must match and a repeat with this md would be refused.
		mpiAuth.setMd(enroll.getMd());
		ok(mpiAuth);
		assertEquals("Y", mpiAuth.getAuthStatus());
		assertNotNull(mpiAuth.getCavv());
		assertEquals(enroll.getXid(), mpiAuth.getXid());
	}

	@Test
	public void tokenizesACardPaysWithTheTokenAndDeletesIt() throws Exception {
		final IgfsCgTokenizerEnroll enroll = setUp(new IgfsCgTokenizerEnroll());
		enroll.setShopID("ORDER-1");
		enroll.setPan("5555555555554444");
		enroll.setExpireMonth(6);
		enroll.setExpireYear(2031);
		ok(enroll);
		final String token = enroll.getPayInstrToken();
		assertNotNull(token);
		final IgfsCgAuth auth = auth(TrType.PURCHASE, 700);
		// With the PAN cleared, the card comes from the one the gateway stored for the token at
		// enroll, hence that card's masked PAN.
		auth.setPan(null);
		auth.setPayInstrToken(token);
		ok(auth);
		assertEquals("555555******4444", auth.getMaskedPan());
		assertEquals(token, auth.getPayInstrToken());
		// The first delete removes the token; the second finds nothing and is refused with the
		// not-found code.
		for (int i = 0; i < 2; i++) {
			final IgfsCgTokenizerDelete delete = setUp(new IgfsCgTokenizerDelete());
			delete.setShopID("ORDER-1");
			delete.setPayInstrToken(token);
			if (i == 0) {
				ok(delete);
			} else {
				refused(delete, "Unknown payInstrToken");
			}
		}
		final IgfsCgAuth again = auth(TrType.PURCHASE, 700);
		// auth() set a PAN again, but the gateway takes the card from the token whenever one is
		// sent, so the deleted token is refused.
		again.setPayInstrToken(token);
		refused(again, "Unknown payInstrToken");
	}

	@Test
	public void submitsBatchesAndFetchesThemToAFileAndInMemory() throws Exception {
		// The blank middle line stays in the file, but the gateway's size counts only non-blank
		// lines, hence 2. The fetched data must match the CSV exactly, blank line included.
		final String csv = "ORDER-7;1000;EUR\n\nORDER-8;2000;EUR\n";
		final File csvFile = tmp.newFile("batch.csv");
		Files.writeString(csvFile.toPath(), csv);
		// Three submits queue three copies for BATCH-SHOP, and each of the three fetches below
		// polls the next one.
		for (int i = 0; i < 3; i++) {
			final IgfsCgBatchSubmit submit = setUp(new IgfsCgBatchSubmit());
			submit.setBatchShopID("BATCH-SHOP");
			submit.setBatchDataFile(csvFile);
			ok(submit);
			assertNotNull(submit.getBatchID());
		}
		// a bare name lands in the working directory
		final File bare = new File("fetched-" + System.nanoTime() + ".csv");
		try {
			// Targets: a file in the temporary folder, a bare relative name, and null, which
			// leaves the data in memory for getBatchData.
			for (File target : new File[] { new File(tmp.getRoot(), "fetched.csv"), bare, null }) {
				final IgfsCgBatchFetch fetch = setUp(new IgfsCgBatchFetch());
				fetch.setBatchShopID("BATCH-SHOP");
				fetch.setBatchDataFile(target);
				ok(fetch);
				assertEquals(IgfsCgBatchFetch.Status.PROCESSED, fetch.getStatus());
				assertEquals(Long.valueOf(2), fetch.getSize());
				assertEquals(csv, target == null ? fetch.getBatchData() : Files.readString(target.toPath()));
			}
		} finally {
			// The bare file lies outside the temporary folder, so the rule would not delete it.
			bare.delete();
		}
	}

	@Test
	public void readsTerminalInfoWithTwoImages() throws Exception {
		final TerminalInfo info = TerminalInfo.fromXml("<terminal><tid>TID00001</tid><description>Mensa</description><payInstr>CC</payInstr>"
				+ "<payInstrDescription>Carta di credito</payInstrDescription><imgURL>http://img.example/visa.png</imgURL>"
				+ "<imgURL>http://img.example/mc.png</imgURL></terminal>");
		assertEquals("TID00001", info.getTid());
		assertEquals("CC", info.getPayInstr());
		// Repeated imgURL elements become a list of URLs in document order.
		assertEquals(List.of(new URL("http://img.example/visa.png"), new URL("http://img.example/mc.png")), info.getImgURL());
	}

	@Test
	public void goesThroughAProxyWithCredentials() throws Exception {
		// the stand-in serves as the proxy too: the gateway's host is reachable only through it
		final IgfsCgAuth auth = auth(TrType.AUTH, 100);
		// A host under the reserved .invalid domain cannot resolve, so the request succeeds only
		// if it really goes through the proxy.
		auth.setServerURL(new URL("http://gateway.invalid/IGFS_CG_SERVICES/services"));
		auth.setProxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", url.getPort())));
		auth.setProxyUser("proxy-user");
		auth.setProxyPassword("proxy-secret");
		ok(auth);
		// The header must be Basic followed by the Base64 of user, colon and password; the gateway
		// records the last one it saw.
		assertEquals("Basic " + Base64.getEncoder().encodeToString("proxy-user:proxy-secret".getBytes("UTF-8")), gateway.proxyAuthorization());
	}

	@Test
	public void postsTwiceOverTlsWithTheDefaultTrustDisabled() throws Exception {
		// the build's certificate for localhost, which the test JVM's trust store holds
		final char[] password = System.getProperty("portal.tls.password").toCharArray();
		final KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("portal.tls.keystore"))) {
			keys.load(in, password);
		}
		final KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		final SSLContext tls = SSLContext.getInstance("TLS");
		// Only the server side needs keys here; the null trust managers and random source take the
		// defaults.
		tls.init(kmf.getKeyManagers(), null, null);
		final HttpsServer echo = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		echo.setHttpsConfigurator(new HttpsConfigurator(tls));
		// The handler answers each request body with the same bytes.
		echo.createContext("/", exchange -> {
			final byte[] body = exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		echo.start();
		try {
			final XmlHttpConnection conn = new XmlHttpConnection(null, null, null, false);
			conn.setUrl("https://localhost:" + echo.getAddress().getPort() + "/");
			conn.disableDefaultTrust();
			for (String message : new String[] { "<first/>", "<second/>" }) {
				// post's result is the echoed message followed by a line separator. Posting twice
				// checks that the same connection object can send again.
				assertEquals(message + System.lineSeparator(), conn.post(message));
			}
		} finally {
			echo.stop(0);
		}
	}

	@Test
	public void failsOverFromARefusedURL() throws Exception {
		final int closedPort;
		// Binding port 0 and then closing the socket leaves a port where nothing listens, so the
		// first URL is refused and the request must move on to the gateway's URL.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		final IgfsCgAuth auth = auth(TrType.AUTH, 100);
		auth.setServerURLs(new URL[] { new URL("http://127.0.0.1:" + closedPort + "/IGFS_CG_SERVICES/services"), url });
		ok(auth);
		assertNotNull(auth.getTranID());
	}

	@Test
	public void rejectsAReplySignedWithAnotherKey() throws Exception {
		final IgfsCgAuth auth = auth(TrType.AUTH, 100);
		// The gateway fails the request's signature and answers with its bad-signature code,
		// signed with its own key. The library checks that reply with another-key, rejects it and
		// reads no tranID.
		auth.setSignatureKey("another-key");
		assertFalse(auth.execute());
		assertEquals("Invalid IGFS Response signature", auth.getErrorDesc());
		assertEquals(null, auth.getTranID());
	}

	@Test
	public void reportsAnUnknownTranID() throws Exception {
		final IgfsCgCapture capture = setUp(new IgfsCgCapture());
		capture.setShopID("ORDER-1");
		capture.setAmount(100L);
		// The gateway's counter starts at 1000 and increments before each use, so its first tranID
		// is 1001 and 999 is never issued.
		capture.setRefTranID(999L);
		refused(capture, "Unknown tranID 999");
	}

	@Test
	public void refusesAMissingBatchFileAndAnExistingFetchTarget() throws Exception {
		final IgfsCgBatchSubmit submit = setUp(new IgfsCgBatchSubmit());
		submit.setBatchShopID("BATCH-SHOP");
		submit.setBatchDataFile(new File(tmp.getRoot(), "missing.csv"));
		assertFalse(submit.execute());
		assertEquals("Missing batchDataFile", submit.getErrorDesc());
		final File existing = tmp.newFile("existing.csv");
		final IgfsCgBatchFetch fetch = setUp(new IgfsCgBatchFetch());
		fetch.setBatchShopID("BATCH-SHOP");
		fetch.setBatchDataFile(existing);
		// A fetch target that already exists makes execute fail, with the path at the start of the
		// message.
		assertFalse(fetch.execute());
		assertEquals(existing + " already exists", fetch.getErrorDesc());
	}
}
