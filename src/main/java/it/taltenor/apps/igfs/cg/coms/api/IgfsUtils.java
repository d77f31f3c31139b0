package it.taltenor.apps.igfs.cg.coms.api;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helpers shared by the requests for dates and for reading reply XML.
 */
public final class IgfsUtils {

	private IgfsUtils() {
	}

	/**
	 * The date as an xsd:dateTime, as an XMLGregorianCalendar writes it, e.g.
	 * 2024-05-31T23:59:59.000+02:00.
	 */
	public static String formatXMLGregorianCalendar(final Date date) {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(date);
	}

	/**
	 * Finds the first element called elementName among the nodes and their descendants and maps each
	 * of its child elements by name to its text, or to its own XML when it has child elements. A
	 * name that repeats keeps its last value. Gives null when there is no such element.
	 */
	public static Map<String, String> parseResponseFields(final String elementName, final NodeList nodes) throws IgfsException {
		final Node element = findElement(elementName, nodes);
		if (element == null) {
			return null;
		}
		final Map<String, String> fields = new HashMap<String, String>();
		final NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			final Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				fields.put(child.getNodeName(), hasChildElements(child) ? outerXml(child) : child.getTextContent());
			}
		}
		return fields;
	}

	static Node findElement(final String elementName, final NodeList nodes) {
		for (int i = 0; i < nodes.getLength(); i++) {
			final Node node = nodes.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			if (elementName.equals(node.getNodeName())) {
				return node;
			}
			final Node found = findElement(elementName, node.getChildNodes());
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static boolean hasChildElements(final Node node) {
		final NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Parses XML text, refusing DOCTYPE declarations so that no external entity gets resolved.
	 */
	public static Document parseXml(final String xml) throws IgfsException {
		try {
			final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IgfsException(e);
		}
	}

	/**
	 * The node with its own tags, as XML text without a declaration.
	 */
	public static String outerXml(final Node node) throws IgfsException {
		try {
			final Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			final StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(node), new StreamResult(writer));
			return writer.toString();
		} catch (TransformerException e) {
			throw new IgfsException(e);
		}
	}
}
