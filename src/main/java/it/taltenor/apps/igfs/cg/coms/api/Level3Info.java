package it.taltenor.apps.igfs.cg.coms.api;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Level-3 data of a payment: the products it pays for. It is sent as a level3Info element and read
 * back from one.
 */
public class Level3Info {

	protected List<Level3InfoProduct> product = new ArrayList<Level3InfoProduct>();

	/**
	 * The products, in order; add to this list to send more.
	 */
	public List<Level3InfoProduct> getProduct() {
		return product;
	}

	public String toXml() {
		final StringBuilder xml = new StringBuilder("<level3Info>");
		for (Level3InfoProduct p : product) {
			xml.append("<product>");
			if (p.getProductCode() != null) {
				xml.append("<productCode><![CDATA[").append(p.getProductCode()).append("]]></productCode>");
			}
			if (p.getProductDescription() != null) {
				xml.append("<productDescription><![CDATA[").append(p.getProductDescription()).append("]]></productDescription>");
			}
			xml.append("</product>");
		}
		return xml.append("</level3Info>").toString();
	}

	public static Level3Info fromXml(final String xml) throws IgfsException {
		final Level3Info info = new Level3Info();
		final NodeList products = IgfsUtils.parseXml(xml).getElementsByTagName("product");
		for (int i = 0; i < products.getLength(); i++) {
			final Element e = (Element) products.item(i);
			final Level3InfoProduct p = new Level3InfoProduct();
			p.setProductCode(text(e, "productCode"));
			p.setProductDescription(text(e, "productDescription"));
			info.product.add(p);
		}
		return info;
	}

	private static String text(final Element parent, final String name) {
		final Node node = parent.getElementsByTagName(name).item(0);
		return node == null ? null : node.getTextContent();
	}
}
