package util.dsformatting;

import com.welrotec.idp.mobile.otp.dsformatting.Primitive;
import com.welrotec.idp.mobile.otp.dsformatting.Template;
import java.util.ArrayList;
import java.util.EnumSet;
import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.process.api.AttributeStore;
import util.process.api.AttributeValue;
import util.process.api.TemplateParseException;
import util.dsformat.ReferencePrimitive;

public class TemplateLoader {

	private Map<Integer, Template> templates;

	private Map<String, Primitive> primitives;

	private static String alphabet;

	private static char[] charBuffer;

	private static long xorKey;

	private static int branchCounter = 0;

	private static int branchMirror;

	static {
		loadCharTable();
	}

	/**
	 * Creates the loader of the built-in templates and primitives. Their definitions are held in
	 * the char table loaded with the class (emptied in this tree, so the class does not initialise
	 * here); the calls that read them from it are not in the tree, so the maps start empty.
	 */
	public TemplateLoader() {
		templates = new HashMap<Integer, Template>();
		primitives = new HashMap<String, Primitive>();
	}

	/**
	 * @return the templates, by id.
	 */
	public Map<Integer, Template> getTemplates() {
		return templates;
	}

	/**
	 * @return the primitives, by tag.
	 */
	public Map<String, Primitive> getPrimitives() {
		return primitives;
	}

	/**
	 * Parse the template definitions from the Attribute Store Structure.
	 * 
	 * @param structure
	 *            The Attribute Store Structure.
	 * @throws TemplateParseException
	 */

	private void loadGroups(AttributeStore structure)
			throws TemplateParseException {
		Enumeration keys = structure.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();

			AttributeValue group = (AttributeValue) structure.get(key);

			// Child 0 holds the ordered primitive ids and child 1 the domain names.
			AttributeValue templatePrimitives = group.getChild(0);

			List<Primitive> ds = new ArrayList<Primitive>();

			int i = 0;

			while (i < templatePrimitives.size()) {

				String primitiveId = templatePrimitives.getString(i);
				// A primitive id absent from the primitives map adds null to the list rather than
				// failing.
				ds.add(primitives.get(primitiveId));

				i = i + 1;

			}

			AttributeValue domains = group.getChild(1);

			EnumSet<Template.DomainType> cryptoDomains = EnumSet
					.noneOf(Template.DomainType.class);

			int x = 0;

			while (x < domains.size()) {
				// valueOf throws IllegalArgumentException for a name that is not a DomainType
				// constant; duplicate names collapse in the EnumSet.
				cryptoDomains.add(Template.DomainType.valueOf(domains
						.getString(x)));
				x = x + 1;

			}

			// Group keys must be decimal integers, or parseInt throws NumberFormatException; a
			// repeated id replaces the earlier template.
			int id = Integer.parseInt(key);
			Template template = new DsTemplate(id, ds,
					cryptoDomains);
			templates.put(id, template);

		}

	}

	private ReferencePrimitive.Properties readProperties(
			AttributeStore properties) throws TemplateParseException {
		// A missing properties store yields null, not an empty Properties.
		if (properties == null) {
			return null;
		}

		ReferencePrimitive.Properties props = new ReferencePrimitive.Properties();

		Enumeration keys = properties.keys();
		while (keys.hasMoreElements()) {
			String primProp = (String) keys.nextElement();
			// A null value from getPrimitive is stored as is; readProperties never skips or
			// rejects a key.
			props.put(primProp, properties.getPrimitive(primProp));
		}

		return props;
	}

	// Rebuilds a string from the char table by XOR with the position-scaled key and the mask.
	private static String decodeString(int size, char mask, int start) {

		char[] charArray = new char[size];
		for (int b = 0; b < size; b++) {
			// Each char is XORed with its index times xorKey, then with the mask.
			charArray[b] = (char) (charBuffer[start + b] ^ b * xorKey ^ mask);
		}

		return new String(charArray);
	}

	// Unpacks the encoded byte string into the shared character table.
	static void loadCharTable() {
		try {
			xorKey = -7159590976792229038L;
			char[] charBufferLocal = new char[9858];
			ByteBuffer.wrap(""
					.getBytes("ISO-8859-1")).asCharBuffer().get(charBufferLocal, 0, 9858);
			charBuffer = charBufferLocal;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	private int superHashCode() {
		return super.hashCode();
	}

	public static class DecodeException extends RuntimeException {
		protected DecodeException(String msg) {
			super(msg);
		}
	}

}
