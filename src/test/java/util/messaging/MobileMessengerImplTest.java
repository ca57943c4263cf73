package util.messaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welrotec.idp.mobile.fasttrack.messenger.MobileMessageManager;
import com.welrotec.idp.mobile.fasttrack.messenger.message.GenericOutgoingMessage;
import com.welrotec.idp.mobile.fasttrack.messenger.message.OutgoingMessage;
import com.welrotec.idp.mobile.oob.message.OobGenericOutgoingMessage;
import com.welrotec.idp.mobile.oob.message.OobOutgoingMessage;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import util.a.y.attachment.IpmsContentBuilder;

/**
 * J17: a generic outgoing message created by the message manager wraps the OOB message that
 * sendMessage hands to the OOB layer: a generic OOB message of the same content, whose MIME type
 * is the content type and which builds its own request content (OobMessageService.sendMessage
 * casts it to IpmsContentBuilder). Stops on hidden data, so not tested: building the messenger
 * (OobRootChecker.java:52), building the request content (OobMessageHandlerRegistry.getInstance,
 * OobMessageHandlerRegistry.java:35) and getContentString (SecureStringImpl.java:11).
 */
@RunWith(RobolectricTestRunner.class)
public class MobileMessengerImplTest {

    @Test
    public void genericMessageWrapsTheOobMessageThatIsSent() throws Exception {
        byte[] content = "{\"amount\":\"12.50\"}".getBytes(StandardCharsets.UTF_8);
        // createGenericOutgoingMessage does not use the OOB message manager of the provider
        MobileMessageManager manager = new MobileMessengerImpl.MessageManager(null);

        GenericOutgoingMessage message =
                (GenericOutgoingMessage) manager.createGenericOutgoingMessage("application/json", content);
        assertEquals(OutgoingMessage.Type.GENERIC, message.getMessageType());
        assertEquals("application/json", message.getContentType());
        assertArrayEquals(content, message.getContent());

        OobOutgoingMessage sent = ((OobMessageBase) message).getOobMessage();
        assertTrue(sent instanceof IpmsContentBuilder);
        assertEquals("application/json", sent.getMessageMIMEType());
        assertArrayEquals(content, ((OobGenericOutgoingMessage) sent).getContent().toByteArray());
    }
}
