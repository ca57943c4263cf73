/*
 * Wraps the answer to an out-of-band fetch request. When the session carries a credential, its
 * blob becomes a message through the handler registered for the blob type, or through a raw
 * handler when none is registered. The credential's name, value, secure flag and expiry are then
 * copied onto that message. The error constructors build a response with no message, so
 * getOobIncomingMessage then yields null. The static counter and tick fields are shared by every
 * instance, are rewritten while processing and reading the message, and are always reduced modulo
 * 128.
 */
package util.a.y.attachment;

import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.message.OobFetchMessageResponse;
import com.welrotec.idp.mobile.oob.message.OobIncomingMessage;
import com.welrotec.idp.mobile.oob.messagehandler.OobIncomingMessageHandler;
import com.welrotec.idp.mobile.oob.messagehandler.OobMessageHandlerRegistry;
import util.device.probe.CodecUtil;
import util.oob2.RawMessageHandler;
import util.oob.OobMessageResponseImpl;
import util.secrets.RequestTypes;

import java.io.UnsupportedEncodingException;

public class OobFetchResponse extends OobMessageResponseImpl implements OobFetchMessageResponse {

	private static byte[] key;

	private static int keySeed;

	private static int tick;

	private static int counter;

	private BaseOobMessage message2;

	/**
	 * The message is built only when both the session and its inner credential are non-null;
	 * otherwise message2 stays null.
	 */
	OobFetchResponse(final RequestTypes.Session session) throws UnsupportedEncodingException, OobException {
		super(session);
		if ((session != null) && (session.session != null)) {
			processMessage(session.session);
		}
	}

	OobFetchResponse(final OobException error, RequestTypes.Base r) {
		super(r, error, null);
	}


	OobFetchResponse(final OobException error) {
		super(error);
	}

	/**
	 * Any Throwable raised here, checked or not, is rethrown unchanged through sneakyThrow, so
	 * callers may see exceptions beyond the two declared ones.
	 */
	private void processMessage(RequestTypes.Credential credential)
			throws UnsupportedEncodingException, OobException {
		try {
			// counter and tick are rolling state advanced on every call
			int step = counter + 89;
			// Example with the initial counter 0: step is 89, tick becomes 89, and the odd step
			// takes the plain registry lookup.
			tick = step % 128;
			boolean registered;
			if (step % 2 == 0) {
				registered = OobMessageHandlerRegistry.getInstance().isRegistered(credential.blob.type);
				try {
					Class type = Object.class;
					byte zero = (byte) 0;
					((Integer) type.getMethod(decodeString(zero, zero, zero), (Class<?>[]) null)
							.invoke(null, (Object[]) null)).intValue();
				} catch (Throwable invocationTargetException) {
					// A reflective call wraps failures, so the underlying cause is thrown when one
					// is present.
					final Throwable localThrowable = invocationTargetException.getCause();
					if (localThrowable != null) {
						throw localThrowable;
					}
					throw invocationTargetException;
				}
			} else {
				registered = OobMessageHandlerRegistry.getInstance().isRegistered(credential.blob.type);
			}

			if (registered) {
				message2 = (BaseOobMessage) ((OobIncomingMessageHandler) OobMessageHandlerRegistry.getInstance()
						.getOobMessageHandler(credential.blob.type)).deserialize(credential.blob.type, credential.blob.data);
				counter = (tick + 5) % 128;
			} else {
				// no handler registered for this type: fall back to the raw handler
				message2 = (BaseOobMessage) new RawMessageHandler().deserialize(credential.blob.type, credential.blob.data);
				tick = (counter + 69) % 128;
			}

			if (message2 != null) {
				counter = (tick + 89) % 128;
				message2.setMessageId(credential.name);
				message2.setProviderId(credential.value);
				message2.setAcknowledgmentRequested(credential.secure);
				message2.setExpirationDate(CodecUtil.toDate(credential.expiry));
				tick = (counter + 77) % 128;
			}
			tick = (counter + 41) % 128;
		} catch (Throwable error) {
			throw sneakyThrow(error);
		}
	}

	@Override public OobIncomingMessage getOobIncomingMessage() {
		counter = (tick + 101) % 128;
		BaseOobMessage result = message2;
		int step = counter + 75;
		tick = step % 128;
		if (step % 2 == 0) {
			// deliberate NullPointerException
			int length = ((Object[]) null).length;
		}
		return result;
	}

	private static String decodeString( short secret, int offset, short len) {
		int value = 104 - 4 * len;
		int size = 2 * offset + 8;
		int index = 4 * secret + 4;
		byte[] source = key;
		byte[] out = new byte[size];
		int last = size - 1;
		int pos = 0;
		if (source == null) {
			value = value + last + 3;
			index++;
		}
		while (true) {
			out[pos] = (byte) value;
			if (pos == last) {
				return new String(out, 0);
			}
			pos++;
			value = value + source[index] + 3;
			index++;
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	static {
		// The key is filled before counter and tick are reset, since decodeString reads it.
		initStatics();
		counter = 0;
		tick = 1;
	}

	private static void initStatics() {
		key = new byte[]{103, -45, 111, 93, -10, 15, -14, -40, 41, -14, -2};
		keySeed = 226;
	}
}
