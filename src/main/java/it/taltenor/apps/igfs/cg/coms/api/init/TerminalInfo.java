/*
 * Turns a terminal XML fragment into a TerminalInfo bean. fromXml parses the string with a parser
 * that refuses DOCTYPE declarations where the parser supports that. IgfsUtils.parseResponseFields
 * then collects the scalar fields of the terminal element. The method walks the DOM itself for
 * imgURL, because that element may repeat and a string map keeps only one value per key. The
 * getters and setters are plain accessors with no checks.
 */
package it.taltenor.apps.igfs.cg.coms.api.init;

import it.taltenor.apps.igfs.cg.coms.api.IgfsException;
import it.taltenor.apps.igfs.cg.coms.api.IgfsUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 
 * Mapping of <code>terminalInfo</code> structure.
 *
 */
public class TerminalInfo {
	
	protected String tid;
	protected String description;
	protected String payInstr;
	protected String payInstrDescription;
	/**
	 * Null when the XML had no imgURL. Otherwise it is a list, possibly empty, of the URLs that
	 * parsed.
	 */
	protected List<URL> imgURL;

	/**
	 * 
	 * @return the Terminal ID.
	 */
	public String getTid() {
		return tid;
	}

	public void setTid(final String _tid) {
		tid = _tid;
	}

	/**
	 * 
	 * @return the description.
	 */
	public String getDescription() {
		return description;
	}

	public void setDescription(final String _description) {
		description = _description;
	}

	/**
	 * 
	 * @return Payment Instrument
	 */
	public String getPayInstr() {
		return payInstr;
	}

	public void setPayInstr(final String _payInstr) {
		payInstr = _payInstr;
	}

	/**
	 * 
	 * @return Description of the Payment Instrument
	 */
	public String getPayInstrDescription() {
		return payInstrDescription;
	}

	public void setPayInstrDescription(final String _payInstrDesc) {
		payInstrDescription = _payInstrDesc;
	}

	/**
	 * 
	 * @return the terminal Logo. Caution: Maybe consists of zero or more values.
	 */
	public List<URL> getImgURL() {
		return imgURL;
	}

	public void setImgURL(final List<URL> _imgURL) {
		imgURL = _imgURL;
	}

	/**
	 * 
	 * @param xml the terminal XML
	 * @return terminalInfo, or null if the XML holds no terminal fields.
	 * @throws IgfsException if the XML can't be parsed
	 */
	public static TerminalInfo fromXml(final String xml) throws IgfsException {
		
		final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// refuse DOCTYPE declarations, so no external entity gets resolved
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		
		final Document document;
		try {
			final DocumentBuilder db = dbf.newDocumentBuilder();
			// The string is encoded as UTF-8 bytes before parsing. Parser setup errors, malformed
			// XML and I/O errors all surface as IgfsException.
			document = db.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		} catch (ParserConfigurationException e) {
			throw new IgfsException(e.getMessage(), e);
		} catch (SAXException e) {
			throw new IgfsException(e);
		} catch (IOException e) {
			throw new IgfsException(e);
		}
		
		final NodeList childNodes = document.getChildNodes();
		final Map<String, String> fields = IgfsUtils.parseResponseFields("terminal", childNodes);
		TerminalInfo ti = null;
		// A null or empty field map means there is no terminal data, so the method returns null
		// rather than an empty bean.
		if (fields != null && fields.size() > 0) {
			ti = new TerminalInfo();
			ti.tid = fields.get("tid");
			ti.description = fields.get("description");
			ti.payInstr = fields.get("payInstr");
			ti.payInstrDescription = fields.get("payInstrDescription");
			if (fields.get("imgURL") != null) {
				boolean terminalFound = false;
				NodeList valueNodes = null;
				// Searches only the document's direct children, so terminal must be the root
				// element, and the first match is used. If none is found, imgURL stays null.
				for (int i = 0; i < childNodes.getLength(); i++) {
					final Node item = childNodes.item(i);
					if (item.getNodeType() == Node.ELEMENT_NODE) {
						final String nodeName = item.getNodeName();
						if (nodeName.equals("terminal")) {
							terminalFound = true;
							valueNodes = item.getChildNodes();
							break;
						}
					}
				}

				if (terminalFound) {
					final List<URL> imgURLList = new ArrayList<URL>();
					// Each imgURL child's text becomes a URL, and an element with no text or with
					// text that is not a valid URL is dropped without error. Example: two imgURL
					// children, one holding an https address and one holding "logo", give a list
					// of one URL.
					for (int i = 0; i < valueNodes.getLength(); i++) {
						final Node item = valueNodes.item(i);
						if (item.getNodeType() != Node.ELEMENT_NODE)
							continue;
						final String nodeName = item.getNodeName();
						if (!"imgURL".equals(nodeName))
							continue;
						try {
							imgURLList.add(new URL(item.getFirstChild().getNodeValue()));
						} catch (Exception e) {
						}
					}
					
					ti.imgURL = imgURLList;
				}
			}
		} 
		
		return ti;
	}

}
