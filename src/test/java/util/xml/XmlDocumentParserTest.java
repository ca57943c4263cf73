/*
 * Checks that XmlDocumentParser returns a DOM whose root element is named after the outermost tag
 * of well-formed text, and that a mismatched closing tag makes parse throw; reaching fail means no
 * exception occurred.
 */
package util.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class XmlDocumentParserTest {

    @Test
    public void parsesWellFormedTextAndReportsMalformedText() throws Exception {
        XmlDocumentParser parser = new XmlDocumentParser();
        assertEquals("response", parser.parse("<response><status>0</status></response>")
                .getDocumentElement().getNodeName());
        try {
            parser.parse("<response><status>0</response>");
        } catch (Exception expected) {
            return;
        }
        fail("malformed text was parsed without an error");
    }
}
