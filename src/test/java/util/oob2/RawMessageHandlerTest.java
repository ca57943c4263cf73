/*
 * Passes a MIME type and a byte body to RawMessageHandler.deserialize and reads the result back as
 * an OobGenericIncomingMessage. It also covers a null body.
 */
package util.oob2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.welrotec.idp.mobile.oob.message.OobGenericIncomingMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/**
 * A fetched content whose mime-type has no handler is kept as it came, as a generic message.
 */
@RunWith(RobolectricTestRunner.class)
public class RawMessageHandlerTest {

    @Test
    public void rawContentBecomesAGenericMessage() throws Exception {
        byte[] body = "hello".getBytes(StandardCharsets.UTF_8);
        OobGenericIncomingMessage message =
                (OobGenericIncomingMessage) new RawMessageHandler().deserialize("text/x-custom", body);
        // Changing the caller's array after deserialize must not change the message, so the
        // content has to be copied.
        body[0] = 'j';
        assertEquals("text/x-custom", message.getContentType());
        // The given type serves as both the content type and the MIME type.
        assertEquals("text/x-custom", message.getMessageMIMEType());
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), message.getContent().toByteArray());
        // Raw content asks for no acknowledgment and carries no expiration date.
        assertFalse(message.isAcknowledgmentRequested());
        assertNull(message.getExpirationDate());

        // A null body gives a message with null content rather than an exception.
        OobGenericIncomingMessage empty = (OobGenericIncomingMessage) new RawMessageHandler().deserialize("x", null);
        assertNull(empty.getContent());
    }
}
