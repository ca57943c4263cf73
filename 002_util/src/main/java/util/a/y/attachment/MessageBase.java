/*
 * Holds the message and provider identifiers common to OOB messages; subclasses write the
 * protected fields directly, as OutgoingMessage does with messageId.
 */
package util.a.y.attachment;

import com.welrotec.idp.mobile.oob.message.OobMessage;

public abstract class MessageBase implements OobMessage
{

    protected String messageId;

    protected String providerId;

    public String getMessageId()
    {
        return messageId;
    }

    /**
     * @return the providerId
     */
    public String getProviderId()
    {
        return providerId;
    }

}
