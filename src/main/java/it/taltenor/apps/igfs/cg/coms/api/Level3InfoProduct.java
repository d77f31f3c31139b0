/*
 * A plain holder of a code and a description: Level3Info.toXml omits whichever is null, and
 * fromXml leaves one null when its element is absent.
 */
package it.taltenor.apps.igfs.cg.coms.api;

/**
 * One product of the level-3 data of a payment.
 */
public class Level3InfoProduct {

	protected String productCode;
	protected String productDescription;

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(final String productCode) {
		this.productCode = productCode;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(final String productDescription) {
		this.productDescription = productDescription;
	}
}
