package util.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@RunWith(RobolectricTestRunner.class)
public class XmlDocumentParserTest {

    @Test
    public void parsesAServerResponseIntoADocument() throws Exception {
        Document document = new XmlDocumentParser().parse(
                "<?xml version=\"1.0\"?><KeyProvServerFinished Status=\"Success\">"
                        + "<KeyPackage><KeyID>42</KeyID></KeyPackage></KeyProvServerFinished>");
        Element root = document.getDocumentElement();
        assertEquals("KeyProvServerFinished", root.getTagName());
        assertEquals("Success", root.getAttribute("Status"));
        assertEquals("42", root.getElementsByTagName("KeyID").item(0).getTextContent());
    }

    @Test
    public void returnsNoDocumentForMalformedText() throws Exception {
        assertNull(new XmlDocumentParser().parse("<KeyProvServerFinished><KeyID>"));
    }
}
