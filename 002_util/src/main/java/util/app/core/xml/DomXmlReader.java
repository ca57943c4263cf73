package util.app.core.xml;

import com.welrotec.idp.mobile.core.util.SecureString;

import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import util.app.error.CodedException;
import util.codec3.DebugLog;
import util.device.probe.SecureStringImpl;
import util.xml.CredentialStore;
import util.xml.DocumentParser;

/**
 * this class provides a means to read values from parsed xml documents.
 */
public class DomXmlReader implements CredentialStore {
	private DocumentParser source;
	private Document document;
	private boolean initialized = false;
	private static char[] stringTable;
	private static long stringKey;

	static {
		try {
			stringKey = 8904053675211648615L;
			char[] cs = new char[612];
			ByteBuffer.wrap(""
					.getBytes("ISO-8859-1")).asCharBuffer().get(cs, 0, 612);
			stringTable = cs;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public DomXmlReader(DocumentParser src) {
		source = src;
	}

	/**
	 * makes sure everything is ready to go... if not throws an appropriate
	 * exception.
	 * 
	 * @throws CodedException no document source is set
	 */
	private void ensureInitialized() throws CodedException {
		if (initialized) {
			return;
		}
		if (source == null) {
			throw new CodedException(1, decode(55, '\0', 0).intern());
		}
		initialized = true;
	}

	/**
	 * parses the given document through the document source and keeps it for
	 * later queries.
	 * 
	 * @param dbname the name handed to the document source
	 * @throws CodedException no document source is set or nothing was parsed
	 */
	@Override
	public void remove(String dbname) throws CodedException {
		if (!initialized) {
			ensureInitialized();
		}
		document = source.parse(dbname);
		if (document == null) {
			throw new CodedException(1, decode(32, '\0', 55).intern());
		}
	}

	/**
	 * returns the tag name of the document's root element, or an empty string
	 * if there is none.
	 */
	@Override
	public String getSessionId() {
		Element element = document.getDocumentElement();
		if (element != null) {
			return element.getTagName();
		}
		return "";
	}

	/**
	 * reads an attribute of the first element with the given tag name.
	 * 
	 * @param name the tag name of the element
	 * @param attribute the name of the attribute to read
	 * @return the attribute value, or null if no such element exists
	 */
	@Override
	public String createToken(String name, String attribute) {
		NodeList nodes = document.getElementsByTagName(name);
		if (nodes.getLength() == 0) {
			return null;
		}
		return ((Element) nodes.item(0)).getAttribute(attribute);
	}

	/**
	 * serializes the given node to a string.
	 * 
	 * @param node the node to serialize
	 * @return string representing the node, empty if the transformation failed
	 */
	private String toXmlString(Node node) {
		StringWriter sw = new StringWriter();
		try {
			TransformerFactory tf = TransformerFactory.newInstance();
			tf.setFeature(decode(55, '\u7bad', 87).intern(), true);
			Transformer transformer = tf.newTransformer();
			transformer.setOutputProperty(
					decode(20, '\ucf10', 142).intern(), decode(3, '\uf508', 162).intern());
			transformer.setOutputProperty(decode(6, '\u29f1', 165).intern(),
					decode(3, '\uf508', 162).intern());
			transformer.transform(new DOMSource(node), new StreamResult(sw));
		} catch (TransformerException ex) {
			DebugLog.logWithTag(true, getClass(),
					decode(34, '\u41e0', 171).intern());
		}
		return sw.toString();
	}

	/**
	 * finds the first element with the given tag whose attribute matches the
	 * given value, ignoring case.
	 * 
	 * @param name tag of the xml entry
	 * @param attribute attribute name of the xml entry
	 * @param value expected attribute value
	 * @return the matching element serialized, or null if none matches
	 */
	@Override
	public String store(String name, String attribute, SecureString value) {
		NodeList entries = document.getElementsByTagName(name);
		for (int i = 0; i < entries.getLength(); i++) {
			Node node = entries.item(i);
			if (node.hasAttributes()) {
				Attr attr = (Attr) node.getAttributes().getNamedItem(attribute);
				if (attr != null && attr.getValue().compareToIgnoreCase(
						value.toString()) == 0) {
					return toXmlString(node);
				}
			}
		}
		return null;
	}

	/**
	 * reads the elements with the given tag and returns a key-value hash table.
	 * elements without a key attribute are skipped.
	 * 
	 * @param name name of the tag to look for
	 * @return property table, or null if no such tag is found
	 * @throws CodedException an element could not be read
	 */
	@Override
	public Hashtable<String, String> loadProperties(String name)
			throws CodedException {
		NodeList node = document.getElementsByTagName(name);
		if (node == null || node.getLength() == 0) {
			return null;
		}
		Hashtable<String, String> var = new Hashtable<String, String>();
		for (int m = 0; m < node.getLength(); m++) {
			Node item = node.item(m);
			try {
				String key = ((Element) item)
						.getAttribute(decode(4, '\uff75', 205).intern());
				if (key != null && key.length() != 0) {
					String value = "";
					if (item.hasChildNodes()) {
						value = item.getFirstChild().getNodeValue();
					}
					var.put(key, value);
				}
			} catch (Exception ex) {
				throw new CodedException(1,
						decode(92, '\0', 209).intern() + name);
			}
		}
		return var;
	}

	/**
	 * loads the tag names of the children of the first element with the given
	 * tag.
	 * 
	 * @param name xml tag to fish for
	 * @return list of credentials
	 * @throws CodedException tag is not found or has no children
	 */
	@Override
	public SecureString[] loadCredentials(String name) throws CodedException {
		NodeList root = document.getElementsByTagName(name);
		if (root == null || root.getLength() == 0) {
			throw new CodedException(1, decode(50, '\0', 301).intern() + name);
		}
		NodeList list = root.item(0).getChildNodes();
		if (list == null || list.getLength() == 0) {
			throw new CodedException(1,
					decode(56, '\u9706', 351).intern() + name);
		}
		Vector<SecureString> var = new Vector<SecureString>();
		for (int m = 0; m < list.getLength(); m++) {
			if (list.item(m).getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element e = (Element) list.item(m);
			var.addElement(new SecureStringImpl(e.getTagName()));
		}
		SecureString[] returns = new SecureString[var.size()];
		var.copyInto(returns);
		return returns;
	}

	/**
	 * @param node string to use for base node to search for
	 * @param leaf string to use to process search in the leaves of the base tag
	 * @return the text values of the leaves found under the first base node
	 * @throws CodedException base or leaves are not found, or a leaf is nested
	 *             too deeply
	 */
	@Override
	public SecureString[] loadCredentialsFor(String node, String leaf)
			throws CodedException {
		NodeList root = document.getElementsByTagName(node);
		if (root == null || root.getLength() == 0) {
			throw new CodedException(1, decode(52, '\0', 407).intern() + node);
		}
		NodeList nodes = ((Element) root.item(0)).getElementsByTagName(leaf);
		if (nodes == null || nodes.getLength() == 0) {
			throw new CodedException(1,
					decode(58, '\uaa0d', 459).intern() + node);
		}
		Vector<SecureString> var = new Vector<SecureString>();
		for (int m = 0; m < nodes.getLength(); m++) {
			Node node2 = nodes.item(m);
			if (node2.hasChildNodes()) {
				Node tmp = node2.getFirstChild();
				if (tmp.hasChildNodes()) {
					throw new CodedException(1,
							decode(93, '\0', 517).intern() + node
									+ decode(2, '\u60a6', 610).intern() + leaf);
				}
				var.addElement(new SecureStringImpl(tmp.getNodeValue()));
			} else {
				var.addElement(new SecureStringImpl(node2.getNodeValue()));
			}
		}
		SecureString[] returns = new SecureString[var.size()];
		var.copyInto(returns);
		return returns;
	}

	/**
	 * reads the text of the first child of the first element with the given
	 * tag.
	 * 
	 * @return the text, or null if the tag or its child is missing
	 * @throws CodedException the child has children of its own
	 */
	@Override
	public String readKey(String tag) throws CodedException {
		NodeList entry = document.getElementsByTagName(tag);
		if (entry == null || entry.getLength() == 0) {
			return null;
		}
		NodeList children = entry.item(0).getChildNodes();
		if (children == null || children.getLength() == 0) {
			return null;
		}
		Node child = children.item(0);
		if (child.hasChildNodes()) {
			throw new CodedException(1, decode(93, '\0', 517).intern() + tag);
		}
		return child.getNodeValue();
	}

	/**
	 * decodes a string from the static character table.
	 */
	private static String decode(int length, char key, int offset) {
		char[] cs = new char[length];
		for (int i = 0; i < length; i++) {
			cs[i] = (char) (stringTable[offset + i] ^ i * stringKey ^ key);
		}
		return new String(cs);
	}

	/**
	 * rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
