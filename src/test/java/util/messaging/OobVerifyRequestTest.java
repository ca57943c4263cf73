/*
 * Wraps a TransactionVerifyRequest built with no data in OobVerifyRequest and calls createResponse
 * twice, once accepting and once rejecting. Each time it checks both the returned
 * TransactionVerifyResponse and the OOB message that response carries.
 */
package util.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.welrotec.idp.mobile.fasttrack.messenger.message.OutgoingMessage;
import com.welrotec.idp.mobile.fasttrack.messenger.message.TransactionVerifyResponse;
import com.welrotec.idp.mobile.fasttrack.messenger.message.TransactionVerifyResponse.TransactionVerifyResponseValue;
import com.welrotec.idp.mobile.oob.message.OobTransactionVerifyResponse;
import com.welrotec.idp.mobile.oob.message.OobTransactionVerifyResponse.OobTransactionVerifyResponseValue;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import util.a.y.attachment.TransactionVerifyRequest;

/**
 * The answer to a transaction-verify request is the OOB response of the same request, with
 * the user's answer and the parameters for the server; that OOB message is what sendMessage
 * hands to the OOB layer. (Fetching the request stops on hidden data: OobResponseAdapter tells
 * the message types apart by decoded names, OobResponseAdapter.java:55.)
 */
@RunWith(RobolectricTestRunner.class)
public class OobVerifyRequestTest {

    @Test
    public void answerIsCarriedIntoTheOobResponse() {
        Map<String, String> params = Collections.singletonMap("reason", "user");
        // A request built with no data is enough for createResponse here.
        OobVerifyRequest request = new OobVerifyRequest(new TransactionVerifyRequest());

        TransactionVerifyResponse accepted = request.createResponse(TransactionVerifyResponseValue.ACCEPTED, params);
        assertEquals(TransactionVerifyResponseValue.ACCEPTED, accepted.getResponse());
        assertEquals(OutgoingMessage.Type.TRANSACTION_VERIFY_RESPONSE, accepted.getMessageType());
        // assertSame shows the params map is handed on as the same object, so later changes to it
        // show in the response.
        assertSame(params, accepted.getMeta());
        assertEquals(OobTransactionVerifyResponseValue.ACCEPTED,
                ((OobTransactionVerifyResponse) ((OobMessageBase) accepted).getOobMessage()).getResponse());

        TransactionVerifyResponse rejected = request.createResponse(TransactionVerifyResponseValue.REJECTED, null);
        assertEquals(TransactionVerifyResponseValue.REJECTED, rejected.getResponse());
        assertEquals(OobTransactionVerifyResponseValue.REJECTED,
                ((OobTransactionVerifyResponse) ((OobMessageBase) rejected).getOobMessage()).getResponse());
        // A null params map comes back as an empty meta rather than null, so size() works on it
        // without a null check.
        assertEquals(0, rejected.getMeta().size());
    }
}
