/*
 * Message manager bound to one client and one provider: each public call checks its arguments,
 * converts the optional request parameter to a ParamMap and starts an asynchronous request on the
 * ServiceHandler, handing it a callback object of one of the OobMessageService$ classes. The
 * static deliver methods post the caller's callback onto the main looper, so callbacks posted by
 * them run on the main thread whichever thread finished the request. Sending serializes the
 * outgoing message first and posts a build failure as a response instead of throwing it. The
 * logError methods send an ErrorMessage describing a failure to the provider.
 */
package util.a.y.attachment;

import android.os.Handler;
import android.os.Looper;

import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.OobMessageResponse;
import com.welrotec.idp.mobile.oob.OobRequestParameter;
import com.welrotec.idp.mobile.oob.message.OobAcknowledgeCallback;
import com.welrotec.idp.mobile.oob.message.OobFetchMessageCallback;
import com.welrotec.idp.mobile.oob.message.OobIncomingMessage;
import com.welrotec.idp.mobile.oob.message.OobMessageManager;
import com.welrotec.idp.mobile.oob.message.OobOutgoingMessage;
import com.welrotec.idp.mobile.oob.message.OobSendMessageCallback;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import util.a.y.client.ServiceHandler;
import util.device.probe.CodecUtil;
import util.oob.OobErrorResponse;
import util.oob.OobMessageResponseImpl;
import util.oob3.OobRootChecker;
import util.secrets.Blob;
import util.secrets.ParamMap;
import util.secrets.RequestTypes;

/**
 * {@link OobMessageManager} of one client and service provider, over the message requests of
 * the OOB client. The results are delivered on the main thread. A fetched message that cannot
 * be read is reported to its provider with an error message.
 */
public class OobMessageService implements OobMessageManager {

    private final ServiceHandler handler;

    /**
     * UTF-8 bytes of the client ID, computed once and passed as the key of every request.
     */
    private final byte[] clientId;

    private final String providerId;

    /**
     * Bound to the main looper when the service is created, so the service can be built on any
     * thread and still post results to the main thread.
     */
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public OobMessageService(ServiceHandler handler, String clientId, String providerId) {
        CodecUtil.requireAllNonNull(handler, clientId, providerId);
        this.handler = handler;
        this.clientId = clientId.getBytes(Charset.forName("UTF-8"));
        this.providerId = providerId;
    }

    @Override
    public void fetchMessage(int timeout, OobFetchMessageCallback callback) {
        fetchMessage(timeout, callback, null);
    }

    @Override
    public void fetchMessage(int timeout, OobFetchMessageCallback callback, OobRequestParameter requestParameter) {
        CodecUtil.requireAllNonNull(callback);
        // Fetch by timeout: no message type is given, and the timeout is passed as the limit
        // argument of dispatchWith.
        handler.dispatchWith(clientId, null, timeout, new OobMessageService$3(this, callback), toParams(requestParameter));
    }

    @Override
    public void fetchMessage(String messageTypeUri, OobFetchMessageCallback callback) {
        fetchMessage(messageTypeUri, callback, null);
    }

    @Override
    public void fetchMessage(String messageTypeUri, OobFetchMessageCallback callback, OobRequestParameter requestParameter) {
        CodecUtil.requireAllNonNull(messageTypeUri, callback);
        // Fetch by type: the type URI is passed and the limit is fixed at 0.
        handler.dispatchWith(clientId, messageTypeUri, 0, new OobMessageService$3(this, callback), toParams(requestParameter));
    }

    @Override
    public void acknowledgeMessage(OobIncomingMessage message, OobAcknowledgeCallback callback) {
        acknowledgeMessage(message, callback, null);
    }

    @Override
    public void acknowledgeMessage(OobIncomingMessage message, OobAcknowledgeCallback callback,
                                   OobRequestParameter requestParameter) {
        CodecUtil.requireAllNonNull(message, callback);
        // Only the message ID is sent, as the label argument of bindWith.
        handler.bindWith(clientId, message.getMessageId(), new OobMessageService$2(this, callback), toParams(requestParameter));
    }

    @Override
    public void sendMessage(OobOutgoingMessage message, OobSendMessageCallback callback) {
        sendMessage(message, callback, null);
    }

    @Override
    public void sendMessage(OobOutgoingMessage message, OobSendMessageCallback callback, OobRequestParameter requestParameter) {
        CodecUtil.requireAllNonNull(message, callback);
        Blob content;
        try {
            // The message must implement IpmsContentBuilder; any other OobOutgoingMessage fails
            // this cast with a ClassCastException thrown to the caller.
            content = ((IpmsContentBuilder) message).buildIpmsContent();
        } catch (UnsupportedEncodingException e) {
            // An encoding failure is wrapped in an OobException and posted to the callback, and
            // the return keeps the request from being sent.
            deliverSend(this, callback, new OobMessageResponseImpl(new OobException(e, e.getMessage())));
            return;
        } catch (OobException e) {
            deliverSend(this, callback, new OobMessageResponseImpl(e));
            return;
        }
        // The content, the message type and this service's provider ID go to registerWith,
        // together with an OobMessageService$4 built around the callback.
        handler.registerWith(clientId, content, message.getMessageType(), providerId,
                new OobMessageService$4(this, callback), toParams(requestParameter));
    }

    /**
     * Reports a message that could not be read to its provider; the result is ignored.
     */
    void logError(OobException error, RequestTypes.Credential message) {
        // Goes through sendMessage, so the error message uses the normal send path; a null message
        // leaves the name out of the ErrorMessage.
        sendMessage(errorMessage(error, message), new OobMessageService$1(this));
    }

    /**
     * Static twin of logError for encoding failures: the exception is first wrapped in an
     * OobException with the same message.
     */
    static void logErrorFor(OobMessageService service, UnsupportedEncodingException error, RequestTypes.Credential message) {
        service.sendMessage(errorMessage(new OobException(error, error.getMessage()), message), new OobMessageService$5(service));
    }

    static void deliverFetch(OobMessageService service, final OobFetchMessageCallback callback,
                             final OobFetchResponse response) {
        // The callback and response are final so the lambda can use them when it runs later on the
        // main thread.
        service.mainThread.post(() -> callback.onFetchMessageResult(response));
    }

    static void deliverAcknowledge(OobMessageService service, final OobAcknowledgeCallback callback,
                                   final OobErrorResponse response) {
        service.mainThread.post(() -> callback.onAcknowledgeResult(response));
    }

    static void deliverSend(OobMessageService service, OobSendMessageCallback callback, OobMessageResponse response) {
        // Posts an OobMessageService$9 built from the callback and response instead of a lambda,
        // through the same main-thread handler.
        service.mainThread.post(new OobMessageService$9(service, callback, response));
    }

    private static ErrorMessage errorMessage(OobException error, RequestTypes.Credential message) {
        // The full stack trace is rendered to text, so the provider receives it inside the
        // ErrorMessage along with the code and message.
        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        return new ErrorMessage(error.getCode(), error.getMessage(), trace.toString(),
                message != null ? message.name : null, null);
    }

    private static ParamMap toParams(OobRequestParameter requestParameter) {
        // No parameter gives a null ParamMap, which the request methods receive as is.
        if (requestParameter == null) {
            return null;
        }
        // Only the headers are carried over, converted to a plain string map.
        return new ParamMap.Builder(OobRootChecker.toPlainStringMap(requestParameter.getHeaders())).build();
    }
}
