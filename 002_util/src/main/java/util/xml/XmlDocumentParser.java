/*
 * Parses XML strings into DOM documents with a fresh DocumentBuilderFactory per call, set to skip
 * comments and, where supported, external entities. Any parse failure becomes CodedException code
 * 1 whose message joins a decoded prefix with the failure's own message, fetched by reflection.
 * Static helpers rebuild those strings from tables filled in the static initializer, and rethrow
 * lets checked throwables leave methods that do not declare them.
 */
package util.xml;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import util.app.error.CodedException;

public class XmlDocumentParser
		implements DocumentParser {
	private static char[] charTable;
	private static byte[] byteTable;
	private static int tableSeed;

	public XmlDocumentParser()
			throws CodedException {
	}

	@Override
	public Document parse(String xmlText)
			throws CodedException {
		try {
			Document document;
			try {
				try {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					factory.setIgnoringElementContentWhitespace(true);
					factory.setIgnoringComments(true);
					// If the first setFeature throws, the second is never attempted, and parsing
					// proceeds either way.
					try {
						factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					}
					catch (ParserConfigurationException unsupported) {
						// the platform parser does not offer these switches
					}
					DocumentBuilder builder = factory
							.newDocumentBuilder();
					InputSource source = new InputSource();
					// A null xmlText makes StringReader throw here, and the catch below handles
					// that like any parse error.
					source.setCharacterStream(new StringReader(xmlText));
					document = builder.parse(source);
				}
				catch (Exception parseError) {
					StringBuilder message = new StringBuilder()
							.append(decodeChars(true,
									"",
									new int[] {}).intern());
					String detail;
					try {
						// the accessor of the parser's message is looked up by name
						detail = (String) Exception.class.getMethod(
								decodeText((byte) 0, (byte) 0, (byte) 0), null)
								.invoke(parseError, null);
					}
					catch (Throwable reflectionError) {
						Throwable cause = reflectionError.getCause();
						// Method.invoke wraps the accessor's own failure in
						// InvocationTargetException, so the cause is thrown instead when there is
						// one.
						if (cause != null) {
							throw cause;
						}
						throw reflectionError;
					}
					throw new CodedException(1, message.append(detail).toString());
				}
			}
			catch (Exception failure) {
				throw failure;
			}
			return document;
		}
		catch (Throwable undeclared) {
			// rethrow never returns; the throw keyword only satisfies the compiler's flow checks.
			throw rethrow(undeclared);
		}
	}

	// Decodes a string constant from the packed character table.
	private static String decodeChars(boolean reverse, String bitString, int[] params) {
		try {
			byte[] bits = bitString != null ? bitString
					.getBytes("ISO-8859-1") : null;

			// params holds offset, length, shift and rotation in that order; offset and length
			// select a slice of charTable.
			int offset = params[0];

			int length = params[1];

			int shift = params[2];

			int rotation = params[3];
			char[] chars = new char[length];
			System.arraycopy(charTable, offset, chars, 0, length);
			if (bits != null) {
				char[] decoded = new char[length];
				char previous = '\000';
				for (int i = 0; i < length; i++) {
					if (bits[i] == 1) {
						// Each character becomes twice the table character plus its bit minus the
						// previous result: 50 with bit 1 after 30 gives 100 + 1 - 30 = 71.
						decoded[i] = (char) ((chars[i] << 1) + 1 - previous);
					}
					else
						decoded[i] = (char) ((chars[i] << 1) - previous);
					previous = decoded[i];
				}
				chars = decoded;
			}

			if (rotation > 0) {
				onCharArray(chars, length, rotation);
			}
			if (reverse) {
				chars = onCharArray(chars, length);
			}

			// The shift comes last, after rotation and reversal.
			if (shift > 0) {
				for (int i = 0; i < length; i++) {
					chars[i] = ((char) (chars[i] - params[2]));
				}
			}
			return new String(chars);
		}
		catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	// Rotates the first length characters to the right by rotation places.
	private static void onCharArray(char[] chars, int length, int rotation) {
		char[] copy = new char[length];
		System.arraycopy(chars, 0, copy, 0, length);

		// The first rotation characters land at the end, so length 5 and rotation 2 turn abcde
		// into cdeab.
		System.arraycopy(copy, 0, chars, length - rotation, rotation);

		System.arraycopy(copy, rotation, chars, 0, length - rotation);
	}

	// Returns the first length characters in reverse order.
	private static char[] onCharArray(char[] chars, int length) {
		char[] reversed = new char[length];
		for (int i = 0; i < length; i++) {
			reversed[i] = chars[(length - i - 1)];
		}
		return reversed;
	}

	// Decodes a string constant from the packed byte table.
	private static String decodeText(short length, int start, short offset) {
		// The first byte is 4 * start + 116 and each next byte adds the current table entry plus
		// 2, reading from index 4 - 2 * offset, so an entry of 3 after 116 gives 121; the output
		// holds 2 * length + 8 bytes.
		int index = 4 - 2 * offset;
		byte[] table = byteTable;
		int size = 2 * length + 8;
		int value = 4 * start + 116;
		int position = 0;
		byte[] result = new byte[size];
		int last = size - 1;
		int previous = 0;
		int delta = 0;
		boolean write;
		if (table == null) {
			previous = last;
			delta = index;
			write = false;
		}
		else {
			write = true;
		}
		while (true) {
			if (write) {
				result[position] = (byte) value;
				if (position++ == last) {
					// This String constructor takes each byte as a character's low eight bits with
					// a zero high byte.
					return new String(result,
							0);
				}
				previous = value;
				delta = table[index];
				write = false;
				continue;
			}
			index++;
			value = previous + delta + 2;
			write = true;
		}
	}

	private static void initTables() {
		byteTable = new byte[] {};
		tableSeed = 202;
	}

	/**
	 * E is inferred as an unchecked type at each call and the cast is unchecked, so the original
	 * throwable leaves unchanged without being declared.
	 */
	private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
		throw (E) thrown;
	}

	static {
		initTables();
		charTable = new char[] {};
	}
}
