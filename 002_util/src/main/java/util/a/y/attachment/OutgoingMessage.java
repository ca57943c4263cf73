/*
 * Base for outgoing OOB messages that turns a message into a Blob. buildIpmsContent serializes it
 * with the handler registered for its MIME type, or with RawMessageHandler when none is
 * registered, and tags the bytes with that type.
 */
package util.a.y.attachment;

import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.message.OobOutgoingMessage;
import com.welrotec.idp.mobile.oob.messagehandler.OobMessageHandlerRegistry;
import com.welrotec.idp.mobile.oob.messagehandler.OobOutgoingMessageHandler;
import util.secrets.Blob;
import util.oob2.RawMessageHandler;

import java.io.UnsupportedEncodingException;

/**
 * Outgoing OOB message. Also holds {@link #buildIpmsContent()} method
 * 
 */
public abstract class OutgoingMessage extends MessageBase implements
    OobOutgoingMessage, IpmsContentBuilder
{

  @Override
  public void setMessageId(String messageId) {
      // Sets the field that MessageBase.getMessageId returns.
      this.messageId = messageId;
  }

  @Override
  public Blob buildIpmsContent() throws UnsupportedEncodingException,
      OobException
  {
    byte[] bytes = null;
    String blobType = getMessageMIMEType();
    // The registered handler is cast to OobOutgoingMessageHandler, so a handler of another kind
    // registered under this type throws ClassCastException.
    if (OobMessageHandlerRegistry.getInstance().isRegistered(blobType))
    {
      OobOutgoingMessageHandler omh = (OobOutgoingMessageHandler) OobMessageHandlerRegistry
          .getInstance().getOobMessageHandler(blobType);
      bytes = omh.serialize(this);
    }
    else
    {
      RawMessageHandler omh;
      omh = new RawMessageHandler();
      bytes = omh.serialize(this);
    }
    return new Blob.BlobBuilder(bytes, blobType).build();
  }
}
