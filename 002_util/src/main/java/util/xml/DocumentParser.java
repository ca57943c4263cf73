/*
 * Turns XML text into a DOM Document, reporting failures as CodedException.
 */
package util.xml;

import org.w3c.dom.Document;

import util.app.error.CodedException;

public interface DocumentParser {

	public Document parse(String xml_text)
			throws CodedException;
}
