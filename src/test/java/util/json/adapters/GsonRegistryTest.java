/*
 * Serializes outgoing OOB message objects with the shared Gson and parses the JSON back into a
 * tree to check single fields. It then deserializes incoming envelopes from literal JSON and feeds
 * in broken text. Robolectric supplies the Android framework classes the tests run on.
 */
package util.json.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.welrotec.idp.mobile.oob.message.OobTransactionSigningResponse.OobTransactionSigningResponseValue;
import com.welrotec.idp.mobile.oob.message.OobTransactionVerifyResponse.OobTransactionVerifyResponseValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Date;

import util.a.y.attachment.ContentEnvelope;
import util.a.y.attachment.ErrorMessage;
import util.a.y.attachment.MessageEnvelope;
import util.a.y.attachment.TransactionSigningResponse;
import util.a.y.attachment.TransactionVerifyResponse;

/**
 * The OOB messages as the program's Gson registry writes and reads them: only the
 * exposed fields, the answers as booleans, dates as milliseconds; a malformed text is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class GsonRegistryTest {

    /**
     * One Gson instance serves both directions, so writing and reading use the same registered
     * adapters.
     */
    private final Gson gson = GsonRegistry.getGson();

    @Test
    public void outgoingMessagesAreWrittenWithTheirExposedFieldsOnly() throws Exception {
        TransactionVerifyResponse accepted = new TransactionVerifyResponse(OobTransactionVerifyResponseValue.ACCEPTED,
                Collections.singletonMap("k", "v"));
        // The messageId is set, yet it must not appear in the output below.
        accepted.setMessageId("m-1");
        JsonObject json = JsonParser.parseString(gson.toJson(accepted)).getAsJsonObject();
        // ACCEPTED is written as the boolean true under "accepted", not as the enum name.
        assertTrue(json.get("accepted").getAsBoolean());
        // The meta map is written as a nested JSON object.
        assertEquals("v", json.getAsJsonObject("meta").get("k").getAsString());
        assertFalse(json.has("messageId"));

        // A null meta is accepted here; only the "accepted" flag is checked.
        TransactionVerifyResponse rejected = new TransactionVerifyResponse(OobTransactionVerifyResponseValue.REJECTED, null);
        assertFalse(JsonParser.parseString(gson.toJson(rejected)).getAsJsonObject().get("accepted").getAsBoolean());

        TransactionSigningResponse refused = new TransactionSigningResponse(OobTransactionSigningResponseValue.REJECTED,
                null, null);
        json = JsonParser.parseString(gson.toJson(refused)).getAsJsonObject();
        assertFalse(json.get("accepted").getAsBoolean());
        assertFalse(json.has("otp"));

        // Of the five constructor values, the test checks the code, the description, and "m-2",
        // which comes out under externalRef.
        ErrorMessage error = new ErrorMessage(1001, "unreadable", "trace", "m-2", null);
        json = JsonParser.parseString(gson.toJson(error)).getAsJsonObject();
        assertEquals(1001, json.get("errorCode").getAsInt());
        assertEquals("unreadable", json.get("errorDescription").getAsString());
        assertEquals("m-2", json.get("externalRef").getAsString());
    }

    @Test
    public void incomingEnvelopesAreReadAndMalformedTextRefused() {
        ContentEnvelope generic = gson.fromJson(
                "{\"locale\":\"en\",\"createTime\":1700000000000,\"contentType\":\"text/plain\",\"meta\":{\"a\":\"b\"},\"unknown\":1}",
                ContentEnvelope.class);
        assertEquals("en", generic.getLocale());
        assertEquals(new Date(1700000000000L), generic.getCreateTime());
        assertEquals("text/plain", generic.getContentType());
        assertEquals("b", generic.getMeta().get("a"));
        // Fields absent from the JSON stay null.
        assertNull(generic.getContent());
        assertNull(generic.getMessageId());

        // A MessageEnvelope with only a locale leaves meta and the frame null.
        MessageEnvelope signing = gson.fromJson("{\"locale\":\"fr\"}", MessageEnvelope.class);
        assertEquals("fr", signing.getLocale());
        assertNull(signing.getMeta());
        assertNull(signing.getMspFrame());

        try {
            // Text cut off mid-object throws JsonSyntaxException.
            gson.fromJson("{\"locale\":\"en\",\"createTime\":", ContentEnvelope.class);
            fail("malformed JSON accepted");
        } catch (JsonSyntaxException expected) {
        }
        try {
            // A string where milliseconds are expected throws a bare NumberFormatException, not a
            // JsonSyntaxException. Callers catching only the latter would miss it.
            gson.fromJson("{\"createTime\":\"yesterday\"}", ContentEnvelope.class);
            fail("non-numeric date accepted");
        } catch (NumberFormatException expected) {
        }
    }
}
