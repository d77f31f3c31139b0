import it.taltenor.apps.igfs.cg.coms.api.BaseIgfsCg.CurrencyCode;
import it.taltenor.apps.igfs.cg.coms.api.tran.IgfsCgAuth;

import java.net.URL;

/**
 * The payment library's example: authorizes a card payment and prints what the gateway answered.
 * <p>
 * Against the running gateway stand-in, after mvn -q compile:
 * java -cp target/classes examples/AuthExample.java http://127.0.0.1:8089/IGFS_CG_SERVICES/services [signature key]
 */
public class AuthExample {

	public static void main(String[] args) throws Exception {
		final IgfsCgAuth auth = new IgfsCgAuth(new URL(args[0]));
		auth.setTid("TID00001");
		auth.setSignatureKey(args.length > 1 ? args[1] : "stand-in-signature-key");
		auth.setShopID("ORDER-1");
		auth.setAmount(1050L); // cents
		auth.setCurrencyCode(CurrencyCode.EUR);
		auth.setPan("4111111111111111");
		auth.setExpireMonth(12);
		auth.setExpireYear(2030);
		auth.execute();
		System.out.println("rc " + auth.getRc() + (auth.getError() ? " (" + auth.getErrorDesc() + ")" : ""));
		System.out.println("tranID " + auth.getTranID());
		System.out.println("paymentID " + auth.getPaymentID());
		System.out.println("authCode " + auth.getAuthCode());
	}
}
