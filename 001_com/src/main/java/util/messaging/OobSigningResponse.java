/*
 * Wraps the reply to an out-of-band transaction signing request as a FastTrack outgoing message.
 * The constructor maps the FastTrack accept or reject value onto the OOB library's enum, turns
 * optional text data into a SecureString, and has the incoming request build the actual response,
 * stored in the inherited oobMessage field. The getters then report the original result, the meta
 * map and the message type.
 */
package util.messaging;

import android.support.annotation.NonNull;

import com.welrotec.idp.mobile.core.IdpCore;
import com.welrotec.idp.mobile.core.util.SecureContainerFactory;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.fasttrack.FastTrackException;
import com.welrotec.idp.mobile.fasttrack.messenger.message.OutgoingMessage;
import com.welrotec.idp.mobile.fasttrack.messenger.message.TransactionSigningResponse;
import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.message.OobIncomingMessage;
import com.welrotec.idp.mobile.oob.message.OobTransactionSigningRequest;
import com.welrotec.idp.mobile.oob.message.OobTransactionSigningResponse;

import java.util.HashMap;
import java.util.Map;

public class OobSigningResponse extends OobMessageBase implements TransactionSigningResponse {

    private static long key = -2622173465003862690L;

    /**
     * The FastTrack-side result kept as passed in, so getResponse returns it without mapping back
     * from the OOB enum.
     */
    private TransactionSigningResponse.TransactionSigningResponseValue responseValue;
    private Map<String, String> meta;

    public OobSigningResponse(OobIncomingMessage oobIncomingMessage,
    		TransactionSigningResponseValue result, String data, Map<String, String> meta) throws FastTrackException {
    	
        SecureContainerFactory scf = IdpCore.getInstance().getSecureContainerFactory();
        responseValue = result;
   
        OobTransactionSigningResponse.OobTransactionSigningResponseValue resultValue = null; 
        
        
        // Stored by reference and the same map is handed to createResponse, so later changes
        // through getMeta reach that map.
        this.meta = meta;
        
    	// Only ACCEPTED and REJECTED are translated between the two libraries' enums.
    	switch( result ) {
    	case ACCEPTED: resultValue = OobTransactionSigningResponse.OobTransactionSigningResponseValue.ACCEPTED; break;
    	case REJECTED: resultValue = OobTransactionSigningResponse.OobTransactionSigningResponseValue.REJECTED; break;
        }

        SecureString ds = null;
        // Null data leaves ds null, and null is then passed on to createResponse.
        if( data != null )
            ds = scf.fromString(data);

        try {
            // The cast requires the incoming message to be a signing request; any other type
            // throws ClassCastException, which is not wrapped.
            oobMessage = ((OobTransactionSigningRequest)oobIncomingMessage).createResponse(resultValue, ds, this.meta);
        } catch (OobException e) {
            // OobException is rethrown with the invalid-data code and the original as cause.
            throw new FastTrackException(FastTrackException.TRANSACTION_SIGNING_INVALID_DATA, e);
        }
    }

    /**
     * @see TransactionSigningResponse#getResponse()
     */
    @Override
    @NonNull
    public TransactionSigningResponseValue getResponse()
    {
        return responseValue;
    }

    /**
     * @see TransactionSigningResponse#getMeta() 
     */
    @Override
    @NonNull
    public Map<String, String> getMeta() {
        // Creates an empty map when the constructor got null, so the @NonNull contract holds;
        // later calls return this same instance.
        if (meta == null) {
            meta = new HashMap<String, String>();
        }
        return meta;
    }

    @Override
    @NonNull
    public OutgoingMessage.Type getMessageType() {
		return OutgoingMessage.Type.TRANSACTION_SIGNING_RESPONSE;
	}

    @Override
    public  String getMessageMIMEType() {
    	return decrypt("").intern();
	}

	/**
	 * Decodes an obfuscated string; the first character is the seed for the rest.
	 */
	private static String decrypt(String s)
    {
        char[] chars = s.toCharArray();
        char c = chars[0];
        char[] rtn = new char[chars.length-1];

        // Starts at 1 because index 0 is the seed, so the result is one character shorter than the
        // input.
        for (int i = 1 ; i < chars.length; i++) {
	        rtn[i-1] = (char)(i * c ^ (int)chars[i] ^ key);
        }
        return new String(rtn);
    }

}
