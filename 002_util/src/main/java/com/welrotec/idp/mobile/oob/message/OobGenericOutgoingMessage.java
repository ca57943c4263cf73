package com.welrotec.idp.mobile.oob.message;

import com.welrotec.idp.mobile.core.util.SecureByteArray;
import com.welrotec.idp.mobile.core.util.SecureString;

/**
 * An outgoing message that carries a content of any type.
 */
public interface OobGenericOutgoingMessage extends OobOutgoingMessage {

    /**
     * @return the content type.
     */
    String getContentType();

    /**
     * @return the content.
     */
    SecureByteArray getContent();

    /**
     * @return the content as a string.
     */
    SecureString getContentStr();

    /**
     * @param charsetName the charset of the content.
     * @return the content as a string.
     */
    SecureString getContentStr(String charsetName);
}
