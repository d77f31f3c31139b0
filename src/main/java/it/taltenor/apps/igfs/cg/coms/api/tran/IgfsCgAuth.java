/*
 * Prepares, signs and reads back one card payment request of type AUTH, PURCHASE or VERIFY.
 * Callers fill the input fields through setters. validate rejects missing required values, and
 * buildRequestBody swaps each placeholder of the inherited template for a CDATA-wrapped element or
 * an empty string. sign then fills {signature} from a fixed subset of the inputs. parseResponse
 * copies response values into the response fields, and getResponseSignature recomputes a signature
 * from the parsed map. The inherited executed flag ties these together: once it is set, any setter
 * first wipes every field, so a reused instance never mixes old inputs or results with new ones.
 */
package it.taltenor.apps.igfs.cg.coms.api.tran;

import it.taltenor.apps.igfs.cg.coms.api.BaseIgfsCg;
import it.taltenor.apps.igfs.cg.coms.api.IgfsException;
import it.taltenor.apps.igfs.cg.coms.api.IgfsMissingParException;
import it.taltenor.apps.igfs.cg.coms.api.IgfsUtils;
import it.taltenor.apps.igfs.cg.coms.api.Level3Info;
import it.taltenor.apps.igfs.cg.coms.api.Level3InfoProduct;

import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.Map;

public final class IgfsCgAuth extends BaseIgfsCgTran {
	
	// Input parameters
	protected String shopUserRef;
	protected String shopUserName;
	protected String shopUserAccount;
	protected String shopUserIP;
	/**
	 * Defaults to AUTH here and again in resetFields, so a caller who never sets it sends an
	 * authorization; only an explicit setTrType(null) trips the missing-trType check.
	 */
	protected TrType trType = TrType.AUTH;
	protected Long amount;
	protected BaseIgfsCg.CurrencyCode currencyCode;
	/**
	 * PAN and payInstrToken are alternatives: validate needs at least one of them non-null and
	 * rejects either one if it is an empty string; both may be set, and each non-null one is sent.
	 */
	protected String PAN;
	protected String payInstrToken;
	protected Boolean regenPayInstrToken;
	protected Date payInstrTokenExpire;
	protected Integer payInstrTokenUsageLimit;
	protected String promoCode;
	protected String payPassData;
	protected String CVV2;
	protected Integer expireMonth;
	protected Integer expireYear;
	protected String accountName;
	protected String addInfo1;
	protected String addInfo2;
	protected String addInfo3;
	protected String addInfo4;
	protected String addInfo5;
	
	/**
	 * Optional; when present, every product in its list must carry a code and a description, and
	 * its own toXml supplies the markup instead of a CDATA wrapper.
	 */
	protected Level3Info level3Info;
	
	protected String description;
	protected Boolean recurrent;
	protected String freeText;
	protected String topUpID;
	protected String ENRStatus;
	protected String authStatus;
	protected String CAVV;
	protected String XID;
	
	// Response parameters
	protected String paymentID;
	protected String authCode;
	protected String brand;
	protected String maskedPan;
	protected Long additionalFee;
	protected String status;
	
	public IgfsCgAuth() throws IgfsException {
		super();
	}
	
	public IgfsCgAuth(final URL cgURL) throws IgfsException {
		super(cgURL);
	}

	public IgfsCgAuth(final URL[] cgURLs) throws IgfsException {
		super(cgURLs);
	}

	/**
	 * Clears the inherited fields through super first, then every input and response field here.
	 * trType goes back to AUTH rather than null, so a cleared instance still passes the trType
	 * check. A field added to this class must also be cleared here, or its value would carry into
	 * the next request made with the same instance.
	 */
	@Override
	public final void resetFields() {
		super.resetFields();
		shopUserRef = null;
		shopUserName = null;
		shopUserAccount = null;
		shopUserIP = null;
		trType = TrType.AUTH;
		amount = null;
		currencyCode = null;
		PAN = null;
		payInstrToken = null;
		regenPayInstrToken = null;
		payInstrTokenExpire = null;
		payInstrTokenUsageLimit = null;
		CVV2 = null;
		expireMonth = null;
		expireYear = null;
		accountName = null;
		addInfo1 = null;
		addInfo2 = null;
		addInfo3 = null;
		addInfo4 = null;
		addInfo5 = null;
		ENRStatus = null;
		authStatus = null;
		CAVV = null;
		XID = null;
		level3Info = null;
		description = null;
		recurrent = null;
		freeText = null;
		topUpID = null;
		promoCode = null;
		payPassData = null;
		paymentID = null;
		authCode = null;
		brand = null;
		maskedPan = null;
		additionalFee = null;
		status = null;
	}
	
	/**
	 * Checks run in order and stop at the first failure, so only one missing value is reported per
	 * call, with the inherited checks first. Only presence and emptiness are tested: the sign of
	 * amount, the card expiry values and the token format are not checked here.
	 */
	@Override
	protected final void validate() throws IgfsException {
		super.validate();
		// Input parameters
		if (trType == null) {
			throw new IgfsMissingParException("Missing trType");
		}
		if (amount == null) {
			throw new IgfsMissingParException("Missing amount");
		}
		if (currencyCode == null) {
			throw new IgfsMissingParException("Missing currencyCode");
		}
		// Example: PAN null with payInstrToken "T1" passes. PAN "" fails with "Missing pan" even
		// when a token is set, because the next check rejects an empty PAN on its own.
		if (PAN == null && payInstrToken == null) {
			throw new IgfsMissingParException("Missing pan");
		}
		if (PAN != null && "".equals(PAN)) {
			throw new IgfsMissingParException("Missing pan");
		}
		if (payInstrToken != null && "".equals(payInstrToken)) {
			throw new IgfsMissingParException("Missing payInstrToken");
		}
		// i counts products from zero for the message, so a second product without a description
		// gives "Missing productDescription[1]". A null product list is skipped, and an empty list
		// passes.
		if (level3Info != null && level3Info.getProduct() != null) {
			int i = 0;
			for (Level3InfoProduct p : level3Info.getProduct()) {
				if (p.getProductCode() == null) {
					throw new IgfsMissingParException("Missing productCode[" + i + "]");
				}
				if (p.getProductDescription() == null) {
					throw new IgfsMissingParException("Missing productDescription[" + i + "]");
				}
				i++;
			}
		}
	}

	// Getters & setters
	public String getShopUserRef() { return shopUserRef; }
	/**
	 * Pattern shared by every setter here: if the instance has already been executed, all fields
	 * are reset before this value is stored. After a run, setting one value discards the other
	 * inputs and the responses, so the caller must set the whole request again.
	 */
	public void setShopUserRef(final String shopUserRef) {
		if (executed) {
			resetFields();
		}
		this.shopUserRef = shopUserRef;
	}
	public String getShopUserName() { return shopUserName; }
	public void setShopUserName(final String shopUserName) {
		if (executed) {
			resetFields();
		}
		this.shopUserName = shopUserName;
	}
	public String getShopUserAccount() { return shopUserAccount; }
	public void setShopUserAccount(final String shopUserAccount) {
		if (executed) {
			resetFields();
		}
		this.shopUserAccount = shopUserAccount;
	}
	public String getShopUserIP() { return shopUserIP; }
	public void setShopUserIP(final String shopUserIP) {
		if (executed) {
			resetFields();
		}
		this.shopUserIP = shopUserIP;
	}
	public TrType getTrType() { return trType; }
	/**
	 * Passing null makes validate throw "Missing trType"; otherwise the constant name, such as
	 * PURCHASE, is what goes into {trType}.
	 */
	public void setTrType(final TrType trType) {
		if (executed) {
			resetFields();
		}
		this.trType = trType;
	}
	public Long getAmount() { return amount; }
	public void setAmount(final Long amount) {
		if (executed) {
			resetFields();
		}
		this.amount = amount;
	}
	public BaseIgfsCg.CurrencyCode getCurrencyCode() { return currencyCode; }
	public void setCurrencyCode(final BaseIgfsCg.CurrencyCode currencyCode) {
		if (executed) {
			resetFields();
		}
		this.currencyCode = currencyCode;
	}
	public String getPan() { return PAN; }
	public void setPan(final String pan) {
		if (executed) {
			resetFields();
		}
		this.PAN = pan;
	}
	public String getPayInstrToken() { return payInstrToken; }
	/**
	 * parseResponse also overwrites this input with the token returned in the response, or null if
	 * the response has none, so after execution the getter reports the response value.
	 */
	public void setPayInstrToken(String payInstrToken) {
		if (executed) {
			resetFields();
		}
		this.payInstrToken = payInstrToken;
	}
	public Boolean getRegenPayInstrToken() { return regenPayInstrToken; }
	public void setRegenPayInstrToken(final Boolean regenPayInstrToken) {
		if (executed) {
			resetFields();
		}
		this.regenPayInstrToken = regenPayInstrToken;
	}
	public Date getPayInstrTokenExpire() { return payInstrTokenExpire; }
	public void setPayInstrTokenExpire(final Date payInstrTokenExpire) {
		if (executed) {
			resetFields();
		}
		this.payInstrTokenExpire = payInstrTokenExpire;
	}
	public Integer getPayInstrTokenUsageLimit() { return payInstrTokenUsageLimit; }
	public void setPayInstrTokenUsageLimit(final Integer payInstrTokenUsageLimit) {
		if (executed) {
			resetFields();
		}
		this.payInstrTokenUsageLimit = payInstrTokenUsageLimit;
	}
	public String getPromoCode() { return promoCode; }
	public void setPromoCode(final String promoCode) {
		if (executed) {
			resetFields();
		}
		this.promoCode = promoCode;
	}
	public String getPayPassData() { return payPassData; }
	public void setPayPassData(final String payPassData) {
		if (executed) {
			resetFields();
		}
		this.payPassData = payPassData;
	}
	public String getCvv2() { return CVV2; }
	public void setCvv2(final String cvv2) {
		if (executed) {
			resetFields();
		}
		this.CVV2 = cvv2;
	}
	public Integer getExpireMonth() { return expireMonth; }
	public void setExpireMonth(final Integer expireMonth) {
		if (executed) {
			resetFields();
		}
		this.expireMonth = expireMonth;
	}
	public Integer getExpireYear() { return expireYear; }
	public void setExpireYear(final Integer expireYear) {
		if (executed) {
			resetFields();
		}
		this.expireYear = expireYear;
	}
	public String getAccountName() { return accountName; }
	public void setAccountName(final String accountName) {
		if (executed) {
			resetFields();
		}
		this.accountName = accountName;
	}
	/**
	 * The addInfo getters override inherited declarations; here addInfo1 to addInfo5 are inputs,
	 * sent in the body and included in the request signature.
	 */
	@Override
	public String getAddInfo1() { return addInfo1; }
	public void setAddInfo1(final String addInfo1) {
		if (executed) {
			resetFields();
		}
		this.addInfo1 = addInfo1;
	}
	@Override
	public String getAddInfo2() { return addInfo2; }
	public void setAddInfo2(final String addInfo2) {
		if (executed) {
			resetFields();
		}
		this.addInfo2 = addInfo2;
	}
	@Override
	public String getAddInfo3() { return addInfo3; }
	public void setAddInfo3(final String addInfo3) {
		if (executed) {
			resetFields();
		}
		this.addInfo3 = addInfo3;
	}
	@Override
	public String getAddInfo4() { return addInfo4; }
	public void setAddInfo4(final String addInfo4) {
		if (executed) {
			resetFields();
		}
		this.addInfo4 = addInfo4;
	}
	@Override
	public String getAddInfo5() { return addInfo5; }
	public void setAddInfo5(final String addInfo5) {
		if (executed) {
			resetFields();
		}
		this.addInfo5 = addInfo5;
	}
	public Level3Info getLevel3Info() { return level3Info; }
	public void setLevel3Info(final Level3Info level3Info) {
		if (executed) {
			resetFields();
		}
		this.level3Info = level3Info;
	}
	public String getDescription() { return description; }
	public void setDescription(final String description) {
		if (executed) {
			resetFields();
		}
		this.description = description;
	}
	public Boolean getRecurrent() { return recurrent; }
	public void setRecurrent(final Boolean recurrent) {
		if (executed) {
			resetFields();
		}
		this.recurrent = recurrent;
	}
	public String getFreeText() { return freeText; }
	public void setFreeText(final String freeText) {
		if (executed) {
			resetFields();
		}
		this.freeText = freeText;
	}
	public String getTopUpID() { return topUpID; }
	public void setTopUpID(final String topUpID) {
		if (executed) {
			resetFields();
		}
		this.topUpID = topUpID;
	}

	public String getEnrStatus() { return ENRStatus; }
	public void setEnrStatus(String ENRStatus) {
		if (executed) {
			resetFields();
		}
		this.ENRStatus = ENRStatus;
	}

	public String getAuthStatus() { return authStatus; }
	public void setAuthStatus(String authStatus) {
		if (executed) {
			resetFields();
		}
		this.authStatus = authStatus;
	}

	public String getCavv() { return CAVV; }
	public void setCavv(String CAVV) {
		if (executed) {
			resetFields();
		}
		this.CAVV = CAVV;
	}

	public String getXid() { return XID; }
	public void setXid(String XID) {
		if (executed) {
			resetFields();
		}
		this.XID = XID;
	}

	public String getPaymentID() { return paymentID; }
	public String getAuthCode() { return authCode; }
	public String getBrand() { return brand; }
	public String getMaskedPan() { return maskedPan; }
	public Long getAdditionalFee() { return additionalFee; }
	public String getStatus() { return status; }
	
	// XML generation
	@Override
	protected final String buildRequestBody() throws IOException {
		// Pattern for each optional field: a null value replaces the placeholder with an empty
		// string, so the element is left out; otherwise the value goes into a CDATA element of the
		// same name. Example: shopUserRef "abc" turns {shopUserRef} into
		// <shopUserRef><![CDATA[abc]]></shopUserRef>.
		String requestBody = super.buildRequestBody();
		// Input parameters
		requestBody = (shopUserRef == null ? replacePlaceholder(requestBody, "{shopUserRef}", "") : replacePlaceholder(requestBody, "{shopUserRef}", "<shopUserRef><![CDATA[" + shopUserRef + "]]></shopUserRef>"));
		requestBody = (shopUserName == null ? replacePlaceholder(requestBody, "{shopUserName}", "") : replacePlaceholder(requestBody, "{shopUserName}", "<shopUserName><![CDATA[" + shopUserName + "]]></shopUserName>"));
		requestBody = (shopUserAccount == null ? replacePlaceholder(requestBody, "{shopUserAccount}", "") : replacePlaceholder(requestBody, "{shopUserAccount}", "<shopUserAccount><![CDATA[" + shopUserAccount + "]]></shopUserAccount>"));
		requestBody = (shopUserIP == null ? replacePlaceholder(requestBody, "{shopUserIP}", "") : replacePlaceholder(requestBody, "{shopUserIP}", "<shopUserIP><![CDATA[" + shopUserIP + "]]></shopUserIP>"));
		// trType, amount and currencyCode go in as bare text with no element or CDATA around them,
		// and toString is called on them directly, so they must be non-null, which validate
		// checks. Example: amount 1050 becomes "1050".
		requestBody = replacePlaceholder(requestBody, "{trType}", trType.toString());
		requestBody = replacePlaceholder(requestBody, "{amount}", amount.toString());
		requestBody = replacePlaceholder(requestBody, "{currencyCode}", currencyCode.toString());
		requestBody = (PAN == null ? replacePlaceholder(requestBody, "{pan}", "") : replacePlaceholder(requestBody, "{pan}", "<pan><![CDATA[" + PAN + "]]></pan>"));
		requestBody = (payInstrToken == null ? replacePlaceholder(requestBody, "{payInstrToken}", "") : replacePlaceholder(requestBody, "{payInstrToken}", "<payInstrToken><![CDATA[" + payInstrToken + "]]></payInstrToken>"));
		requestBody = (regenPayInstrToken == null ? replacePlaceholder(requestBody, "{regenPayInstrToken}", "") : replacePlaceholder(requestBody, "{regenPayInstrToken}", "<regenPayInstrToken><![CDATA[" + regenPayInstrToken + "]]></regenPayInstrToken>"));
		// The date is rendered by IgfsUtils.formatXMLGregorianCalendar rather than by
		// Date.toString.
		requestBody = (payInstrTokenExpire == null ? replacePlaceholder(requestBody, "{payInstrTokenExpire}", "") : replacePlaceholder(requestBody, "{payInstrTokenExpire}", "<payInstrTokenExpire><![CDATA[" + IgfsUtils.formatXMLGregorianCalendar(payInstrTokenExpire) + "]]></payInstrTokenExpire>"));
		requestBody = (payInstrTokenUsageLimit == null ? replacePlaceholder(requestBody, "{payInstrTokenUsageLimit}", "") : replacePlaceholder(requestBody, "{payInstrTokenUsageLimit}", "<payInstrTokenUsageLimit><![CDATA[" + payInstrTokenUsageLimit + "]]></payInstrTokenUsageLimit>"));
		// Placeholders use the lowercase element names ({cvv2}, {enrStatus}, {cavv}, {xid}) rather
		// than the field names, so these strings must match the template text exactly.
		requestBody = (CVV2 == null ? replacePlaceholder(requestBody, "{cvv2}", "") : replacePlaceholder(requestBody, "{cvv2}", "<cvv2><![CDATA[" + CVV2 + "]]></cvv2>"));
		requestBody = (expireMonth == null ? replacePlaceholder(requestBody, "{expireMonth}", "") : replacePlaceholder(requestBody, "{expireMonth}", "<expireMonth><![CDATA[" + expireMonth + "]]></expireMonth>"));
		requestBody = (expireYear == null ? replacePlaceholder(requestBody, "{expireYear}", "") : replacePlaceholder(requestBody, "{expireYear}", "<expireYear><![CDATA[" + expireYear + "]]></expireYear>"));
		requestBody = (accountName == null ? replacePlaceholder(requestBody, "{accountName}", "") : replacePlaceholder(requestBody, "{accountName}", "<accountName><![CDATA[" + accountName + "]]></accountName>"));
		requestBody = (addInfo1 == null ? replacePlaceholder(requestBody, "{addInfo1}", "") : replacePlaceholder(requestBody, "{addInfo1}", "<addInfo1><![CDATA[" + addInfo1 + "]]></addInfo1>"));
		requestBody = (addInfo2 == null ? replacePlaceholder(requestBody, "{addInfo2}", "") : replacePlaceholder(requestBody, "{addInfo2}", "<addInfo2><![CDATA[" + addInfo2 + "]]></addInfo2>"));
		requestBody = (addInfo3 == null ? replacePlaceholder(requestBody, "{addInfo3}", "") : replacePlaceholder(requestBody, "{addInfo3}", "<addInfo3><![CDATA[" + addInfo3 + "]]></addInfo3>"));
		requestBody = (addInfo4 == null ? replacePlaceholder(requestBody, "{addInfo4}", "") : replacePlaceholder(requestBody, "{addInfo4}", "<addInfo4><![CDATA[" + addInfo4 + "]]></addInfo4>"));
		requestBody = (addInfo5 == null ? replacePlaceholder(requestBody, "{addInfo5}", "") : replacePlaceholder(requestBody, "{addInfo5}", "<addInfo5><![CDATA[" + addInfo5 + "]]></addInfo5>"));
		requestBody = (ENRStatus == null ? replacePlaceholder(requestBody, "{enrStatus}", "") : replacePlaceholder(requestBody, "{enrStatus}", "<enrStatus><![CDATA[" + ENRStatus + "]]></enrStatus>"));
		requestBody = (authStatus == null ? replacePlaceholder(requestBody, "{authStatus}", "") : replacePlaceholder(requestBody, "{authStatus}", "<authStatus><![CDATA[" + authStatus + "]]></authStatus>"));
		requestBody = (CAVV == null ? replacePlaceholder(requestBody, "{cavv}", "") : replacePlaceholder(requestBody, "{cavv}", "<cavv><![CDATA[" + CAVV + "]]></cavv>"));
		requestBody = (XID == null ? replacePlaceholder(requestBody, "{xid}", "") : replacePlaceholder(requestBody, "{xid}", "<xid><![CDATA[" + XID + "]]></xid>"));
		// toXml output is inserted unwrapped, so it must supply its own enclosing element.
		requestBody = (level3Info == null ? replacePlaceholder(requestBody, "{level3Info}", "") : replacePlaceholder(requestBody, "{level3Info}", level3Info.toXml()));
		requestBody = (description == null ? replacePlaceholder(requestBody, "{description}", "") : replacePlaceholder(requestBody, "{description}", "<description><![CDATA[" + description + "]]></description>"));
		requestBody = (recurrent == null ? replacePlaceholder(requestBody, "{recurrent}", "") : replacePlaceholder(requestBody, "{recurrent}", "<recurrent><![CDATA[" + recurrent + "]]></recurrent>"));
		requestBody = (freeText == null ? replacePlaceholder(requestBody, "{freeText}", "") : replacePlaceholder(requestBody, "{freeText}", "<freeText><![CDATA[" + freeText + "]]></freeText>"));
		requestBody = (topUpID == null ? replacePlaceholder(requestBody, "{topUpID}", "") : replacePlaceholder(requestBody, "{topUpID}", "<topUpID><![CDATA[" + topUpID + "]]></topUpID>"));
		requestBody = (promoCode == null ? replacePlaceholder(requestBody, "{promoCode}", "") : replacePlaceholder(requestBody, "{promoCode}", "<promoCode><![CDATA[" + promoCode + "]]></promoCode>"));
		requestBody = (payPassData == null ? replacePlaceholder(requestBody, "{payPassData}", "") : replacePlaceholder(requestBody, "{payPassData}", "<payPassData><![CDATA[" + payPassData + "]]></payPassData>"));
		return requestBody;		
	}
	
	/**
	 * The signature covers only the listed values, in this order. description, level3Info,
	 * promoCode, payPassData, accountName, regenPayInstrToken, the token expiry and usage limit,
	 * ENRStatus, authStatus, CAVV and XID are sent in the body but are not passed to getSignature.
	 * Body and signature are built separately, so adding a field to one does not add it to the
	 * other.
	 */
	@Override
	protected final String sign(final String sigMsg) throws IgfsException {
		// Input parameters
		return replacePlaceholder(sigMsg, "{signature}", getSignature(
				signatureKey,
				getVersion(),
				tid,
				shopID,
				shopUserRef,
				shopUserName,
				shopUserAccount,
				shopUserIP,
				trType,
				amount,
				currencyCode,
				PAN,
				payInstrToken,
				CVV2,
				expireMonth,
				expireYear,
				addInfo1,
				addInfo2,
				addInfo3,
				addInfo4,
				addInfo5,
				topUpID));
	}
	
	/**
	 * Names the element, with its ns1 prefix, that holds the response for this request type.
	 */
	@Override
	protected final String getResponseElement() {
		return "ns1:AuthResponse";
	}
	
	// Response parsing
	@Override
	protected final void parseResponse(final Map<String,String> parsed) {
		// Map.get returns null for an absent key, so any field the response leaves out ends up
		// null here.
		super.parseResponse(parsed);
		// Response parameters
		paymentID = parsed.get("paymentID");
		authCode = parsed.get("authCode");
		brand = parsed.get("brand");
		maskedPan = parsed.get("maskedPan");
		// Replaces the input token with the returned one, as noted at the setter.
		payInstrToken = parsed.get("payInstrToken");
		try {
			// Long.valueOf throws on null or non-numeric text, and the catch turns both cases into
			// null. "150" gives 150, while a missing or "abc" fee gives null.
			additionalFee = Long.valueOf(parsed.get("additionalFee")); // nullable
		}
		catch (Exception e) {
			additionalFee = null;
		}
		status = parsed.get("status");
	}
	
	/**
	 * Recomputed from the response's own values in this fixed order. brand, maskedPan, status,
	 * payInstrToken and additionalFee are read by parseResponse but are not covered by this
	 * signature.
	 */
	@Override
	protected final String getResponseSignature(final Map<String,String> parsed) throws IgfsException {
		// Response parameters
		return getSignature(
				signatureKey,
				parsed.get("tid"),
				parsed.get("shopID"),
				parsed.get("rc"),
				parsed.get("errorDesc"),
				parsed.get("tranID"),
				parsed.get("date"), 
				parsed.get("paymentID"),
				parsed.get("authCode"));
	}
	
	// Enum
	public enum TrType {
		/**
		 * Each constant is sent by name via toString in buildRequestBody, so renaming a constant
		 * changes the value sent.
		 */
		AUTH,
		PURCHASE,
		VERIFY;
	}
}
