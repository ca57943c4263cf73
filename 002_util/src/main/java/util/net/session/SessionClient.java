package util.net.session;

import java.io.UnsupportedEncodingException;

import util.a.y.client.ClientException;
import util.a.y.client.ServiceHandler;
import util.net.session.codec.CipherUtil;
import util.codec5.ByteArrays;
import util.codec5.DebugLog;
import util.listeners.ButtonListener;
import util.listeners.FocusListener;
import util.listeners.StateListener;
import util.push.core.response.Message;
import util.secrets.Blob;
import util.secrets.ParamMap;
import util.secrets.RequestTypes.Auth;
import util.secrets.RequestTypes.Base;
import util.secrets.RequestTypes.Session;
import util.security.PinnedClient;

/**
 * Builds signed requests for the session, base and auth endpoints and runs them
 * either directly or on the store's executor.
 */
public final class SessionClient implements ServiceHandler{
	
	private PinnedClient transport;
	private SessionStore store;
	
	public SessionClient(PinnedClient client, SessionStore store) {
		this.transport = client;
		this.store = store;
	}
	
	// The first char is the mask; every following char is mixed with its index and the seed
	private static String decode(String s){
		char[] c = s.toCharArray();
		final char mask = c[0];
		char[] out = new char[c.length - 1];
		
		int i = 1;
		
		for(; i < c.length; i++)
			out[i - 1] = (char)(c[i] ^ (i * mask) ^ seed);
		
		return new String(out);
	}

	@Override
	public Session query(final byte[] key, final String type, final int limit) throws ClientException {
		return fetchContent(key, type, limit, null);
	}
	
	@Override
	public void dispatch(final byte[] key, final String type, final int limit, final FocusListener callback) {
		dispatchWith(key, type, limit, callback, null);
	}
	
	@Override
	public Auth resolve(final byte[] key, final Blob content, final String type, final String service) throws ClientException {
		return authenticateWithCredentials(key, content, type, service, null);
	}
	
	@Override
	public void register(final byte[] key, final Blob content, final String type, final String service, final StateListener callback) {
		registerWith(key, content, type, service, callback, null);
	}
	
	@Override
	public Base fetch(final byte[] key, final String label) throws ClientException {
		return requestData(key, label, null);
	}
	
	@Override
	public void bind(final byte[] key, final String label, final ButtonListener callback) {
		bindWith(key, label, callback, null);
	}
	
	private Session fetchContent(final byte[] key, final String coll, final int limit, final ParamMap params) throws ClientException{
		DebugLog.debug(decode("").intern(),decode("").intern());
		
		if(ByteArrays.isEmptyBytes(key))
		   throw new IllegalArgumentException(decode("").intern());
		
		store.reset();
		store.prepare(key);
		
		Envelope env = new Envelope(Endpoint.SESSION, transport, key);
		
		if(params != null)
		   env.setEntries(store.encodeParams(params.getEntries()));
		
		prepareContentRequest(key, env, limit, coll);
		
		Session ses = (Session) RetryingHttpClient.executeRequest(store, env);
		
		// The request is rebuilt and sent once more when the store flags the response
		if(store.validate(ses, key, params)){
			prepareContentRequest(key, env, limit, coll);
					
			ses = (Session) RetryingHttpClient.executeRequest(store, env);
		}
		
		return ses;
	}

	public Session queryWith(final byte[] key, final String type, final int limit, final ParamMap params) throws ClientException {
		return fetchContent(key, type, limit, params);
	}

	public void dispatchWith(final byte[] key, final String type, final int limit, final FocusListener callback, final ParamMap params) {
		if(callback == null)
			throw new IllegalArgumentException(decode("").intern());
		
		store.getExecutor().execute(new Runnable() {
			private char[] table;
			private char cipherKey;
			private byte[] nameBytes;
			private int nameKey;
			
			{
				initNames();
				cipherKey = '\u0005';
				table = new char[]{};
			}
			
			@Override
			public void run() {
				try {
					try {
						DebugLog.debug(decodeText(10, (byte) 53, "").intern(), decodeText(28, (byte) 31, "").intern());
						
						Session s = fetchContent(key, type, limit, params);
						
						callback.onFocusChange(s);
					} catch (ClientException e) {
						String message;
						try {
							message = (String) ClientException.class.getMethod(decodeName(0, (byte) 0, (byte) 0), null).invoke(e, null);
						} catch (Throwable failure) {
							Throwable cause = failure.getCause();
							if(cause != null)
								throw cause;
							throw failure;
						}
						callback.onEvent(new ClientException(message));
					} catch (IllegalArgumentException e) {
						String message;
						try {
							message = (String) IllegalArgumentException.class.getMethod(decodeName(0, (byte) 0, (byte) 0), null).invoke(e, null);
						} catch (Throwable failure) {
							Throwable cause = failure.getCause();
							if(cause != null)
								throw cause;
							throw failure;
						}
						callback.onEvent(new ClientException(message));
					}
				} catch (Throwable thrown) {
					throw rethrow(thrown);
				}
			}
			
			// Pairwise grid decoding; equal pairs are only shifted back by the offset
			private String decodeText(int length, byte offset, String encoded) {
				char[] source = encoded != null ? encoded.toCharArray() : null;
				char[] out = new char[length];
				int count = length;
				
				if(count % 2 != 0){
					count--;
					out[count] = (char)(source[count] - offset);
				}
				
				if(count > 1){
					for(int i = 0; i < count; i += 2){
						char first = source[i];
						char second = source[i + 1];
						
						if(first == second){
							out[i] = (char)(first - offset);
							out[i + 1] = (char)(second - offset);
						} else {
							int firstRow = CipherUtil.rowOf(first, cipherKey);
							int firstColumn = CipherUtil.columnOf(first, cipherKey);
							int secondRow = CipherUtil.rowOf(second, cipherKey);
							int secondColumn = CipherUtil.columnOf(second, cipherKey);
							
							if(firstColumn == secondColumn){
								int shiftedFirst = CipherUtil.shift(firstRow, cipherKey);
								int shiftedSecond = CipherUtil.shift(secondRow, cipherKey);
								out[i] = table[CipherUtil.cellAt(shiftedFirst, firstColumn, cipherKey)];
								out[i + 1] = table[CipherUtil.cellAt(shiftedSecond, secondColumn, cipherKey)];
							} else if(firstRow == secondRow){
								int shiftedFirst = CipherUtil.shift(firstColumn, cipherKey);
								int shiftedSecond = CipherUtil.shift(secondColumn, cipherKey);
								out[i] = table[CipherUtil.cellAt(firstRow, shiftedFirst, cipherKey)];
								out[i + 1] = table[CipherUtil.cellAt(secondRow, shiftedSecond, cipherKey)];
							} else {
								out[i] = table[CipherUtil.cellAt(firstRow, secondColumn, cipherKey)];
								out[i + 1] = table[CipherUtil.cellAt(secondRow, firstColumn, cipherKey)];
							}
						}
					}
				}
				
				return new String(out);
			}
			
			// Builds the reflected method name from the running sum over nameBytes
			private String decodeName(int start, byte base, byte size) {
				int value = 103 - 3 * base;
				int length = 2 * size + 10;
				int index = -1;
				int position = 3 - 3 * start;
				byte[] source = nameBytes;
				byte[] out = new byte[length];
				int last = length - 1;
				
				if(source == null)
					value = value - position - 7;
				
				while(true){
					index++;
					out[index] = (byte) value;
					position++;
					if(index == last)
						return new String(out, 0);
					value = value - source[position] - 7;
				}
			}
			
			private void initNames() {
				nameBytes = new byte[]{};
				nameKey = 131;
			}
			
			@SuppressWarnings("unchecked")
			private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
				throw (T) thrown;
			}
		});
	}

	private Auth authenticateWithCredentials(final byte[] key, final Blob content, final String type, final String label, final ParamMap params) throws ClientException {
		DebugLog.debug(decode("").intern(),decode("").intern());
		
		if(content == null || content.data == null || content.data.length == 0 || content.type == null || content.type.length() == 0)
			throw new IllegalArgumentException(decode("").intern());
		
		if(ByteArrays.isEmptyBytes(key))
			throw new IllegalArgumentException(decode("").intern());
		
		// Rejected only when the type and the label are both empty
		if(ByteArrays.isEmptyString(type) && ByteArrays.isEmptyString(label))
			throw new IllegalArgumentException(decode("").intern());
		
		store.reset();
		store.prepare(key);
		
		Envelope env = new Envelope(Endpoint.AUTH, transport, key);
		
		if(params != null)
		   env.setEntries(store.encodeParams(params.getEntries()));
		
		prepareRequest(key, env, label, type, content);
		
		Auth atkn = (Auth) RetryingHttpClient.executeRequest(store, env);
		
		if(store.validate(atkn, key, params)){
			prepareRequest(key, env, label, type, content);
			
			atkn = (Auth) RetryingHttpClient.executeRequest(store, env);
		}
		
		return atkn;
	}

	private Base requestData(final byte[] key, final String label, final ParamMap params) throws ClientException {
		DebugLog.debug(decode("").intern(),decode("").intern());
		
		if(ByteArrays.isEmptyString(label) || ByteArrays.isEmptyBytes(key))
			throw new IllegalArgumentException(decode("").intern());
		
		store.reset();
		store.prepare(key);
		
		Envelope env = new Envelope(Endpoint.BASE, transport, key);
		
		if(params != null)
		   env.setEntries(store.encodeParams(params.getEntries()));
		
		prepareDataRequest(key, env, label);
		
		Base data = (Base) RetryingHttpClient.executeRequest(store, env);
		
		if(store.validate(data, key, params)){
			prepareDataRequest(key, env, label);
					
			data = (Base) RetryingHttpClient.executeRequest(store, env);
		}
		
		return data;
	}

	public void bindWith(final byte[] key, final String coll, final ButtonListener callback, final ParamMap params) {
		if(callback == null)
			throw new IllegalArgumentException(decode("").intern());
		
		store.getExecutor().execute(new Runnable() {
			private char[] table;
			private char cipherKey;
			private byte[] nameBytes;
			private int nameKey;
			
			{
				initNames();
				cipherKey = '\u0006';
				table = new char[]{};
			}
			
			@Override
			public void run() {
				try {
					try {
						DebugLog.debug(decodeText(10, (byte) 67, "").intern(), decodeText(30, (byte) 31, "").intern());
						
						Base rawData = requestData(key, coll, params);
						
						callback.onButtonPress(rawData);
					} catch (ClientException e) {
						String message;
						try {
							message = (String) ClientException.class.getMethod(decodeName((short) 0, 0, (short) -1), null).invoke(e, null);
						} catch (Throwable failure) {
							Throwable cause = failure.getCause();
							if(cause != null)
								throw cause;
							throw failure;
						}
						callback.onEvent(new ClientException(message));
					} catch (IllegalArgumentException e) {
						String message;
						try {
							message = (String) IllegalArgumentException.class.getMethod(decodeName((short) 0, 0, (short) -1), null).invoke(e, null);
						} catch (Throwable failure) {
							Throwable cause = failure.getCause();
							if(cause != null)
								throw cause;
							throw failure;
						}
						callback.onEvent(new ClientException(message));
					}
				} catch (Throwable thrown) {
					throw rethrow(thrown);
				}
			}
			
			// Pairwise grid decoding; equal pairs are only shifted back by the offset
			private String decodeText(int length, byte offset, String encoded) {
				char[] source = encoded != null ? encoded.toCharArray() : null;
				char[] out = new char[length];
				int count = length;
				
				if(count % 2 != 0){
					count--;
					out[count] = (char)(source[count] - offset);
				}
				
				if(count > 1){
					for(int i = 0; i < count; i += 2){
						char first = source[i];
						char second = source[i + 1];
						
						if(first == second){
							out[i] = (char)(first - offset);
							out[i + 1] = (char)(second - offset);
						} else {
							int firstRow = CipherUtil.rowOf(first, cipherKey);
							int firstColumn = CipherUtil.columnOf(first, cipherKey);
							int secondRow = CipherUtil.rowOf(second, cipherKey);
							int secondColumn = CipherUtil.columnOf(second, cipherKey);
							
							if(firstColumn == secondColumn){
								int shiftedFirst = CipherUtil.shift(firstRow, cipherKey);
								int shiftedSecond = CipherUtil.shift(secondRow, cipherKey);
								out[i] = table[CipherUtil.cellAt(shiftedFirst, firstColumn, cipherKey)];
								out[i + 1] = table[CipherUtil.cellAt(shiftedSecond, secondColumn, cipherKey)];
							} else if(firstRow == secondRow){
								int shiftedFirst = CipherUtil.shift(firstColumn, cipherKey);
								int shiftedSecond = CipherUtil.shift(secondColumn, cipherKey);
								out[i] = table[CipherUtil.cellAt(firstRow, shiftedFirst, cipherKey)];
								out[i + 1] = table[CipherUtil.cellAt(secondRow, shiftedSecond, cipherKey)];
							} else {
								out[i] = table[CipherUtil.cellAt(firstRow, secondColumn, cipherKey)];
								out[i + 1] = table[CipherUtil.cellAt(secondRow, firstColumn, cipherKey)];
							}
						}
					}
				}
				
				return new String(out);
			}
			
			// Builds the reflected method name from the running sum over nameBytes
			private String decodeName(short size, int base, short start) {
				int position = start + 4;
				int index = 0;
				byte[] source = nameBytes;
				int length = 10 - 3 * size;
				int value = 103 - 2 * base;
				byte[] out = new byte[length];
				int last = length - 1;
				
				if(source == null)
					value = value - last - 7;
				
				while(true){
					out[index] = (byte) value;
					if(index == last)
						return new String(out, 0);
					position++;
					index++;
					value = value - source[position] - 7;
				}
			}
			
			private void initNames() {
				nameBytes = new byte[]{};
				nameKey = 241;
			}
			
			@SuppressWarnings("unchecked")
			private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
				throw (T) thrown;
			}
		});
	}

	public Base fetchWith(final byte[] key, final String coll, final ParamMap params) throws ClientException {
		return requestData(key, coll, params);
	}

	public Auth resolveWith(final byte[] key, final Blob content, final String type, final String service, final ParamMap params) throws ClientException {
		return authenticateWithCredentials(key, content, type, service, params);
	}

	public void registerWith(final byte[] key, final Blob content, final String type, final String service, final StateListener callback, final ParamMap params) {
		if(callback == null)
			throw new IllegalArgumentException(decode("").intern());
		
		store.getExecutor().execute(new Runnable() {
			private char[] table;
			private int textOffset;
			private boolean useChars;
			private boolean useBytes;
			private byte[] nameBytes;
			private int nameKey;
			
			{
				initNames();
				table = new char[]{};
				textOffset = 27;
				useBytes = true;
				useChars = true;
			}
			
			@Override
			public void run() {
				try {
					try {
						DebugLog.debug(decodeText(127, null, null, "").intern(), decodeText(127, null, null, "").intern());
						
						Auth res = authenticateWithCredentials(key, content, type, service, params);
						callback.onStateChange(res);
					} catch (ClientException e) {
						String message;
						try {
							message = (String) ClientException.class.getMethod(decodeName((short) 0, (byte) 0, (short) -1), null).invoke(e, null);
						} catch (Throwable failure) {
							Throwable cause = failure.getCause();
							if(cause != null)
								throw cause;
							throw failure;
						}
						callback.onEvent(new ClientException(message));
					} catch (IllegalArgumentException e) {
						String message;
						try {
							message = (String) IllegalArgumentException.class.getMethod(decodeName((short) 0, (byte) 0, (short) -1), null).invoke(e, null);
						} catch (Throwable failure) {
							Throwable cause = failure.getCause();
							if(cause != null)
								throw cause;
							throw failure;
						}
						callback.onEvent(new ClientException(message));
					}
				} catch (Throwable thrown) {
					throw rethrow(thrown);
				}
			}
			
			// Reads the codes back to front and looks each one up in the table
			private String decodeText(int base, int[] codes, String charText, String byteText) throws UnsupportedEncodingException {
				byte[] bytes = byteText != null ? byteText.getBytes("") : null;
				char[] chars = charText != null ? charText.toCharArray() : null;
				
				if(useBytes){
					int length = bytes.length;
					char[] out = new char[length];
					for(int i = 0; i < length; i++)
						out[i] = (char)(table[bytes[length - 1 - i] + base] - textOffset);
					return new String(out);
				}
				
				if(!useChars){
					int length = codes.length;
					char[] out = new char[length];
					for(int i = 0; i < length; i++)
						out[i] = (char)(table[codes[length - 1 - i] - base] - textOffset);
					return new String(out);
				}
				
				int length = chars.length;
				char[] out = new char[length];
				for(int i = 0; i < length; i++)
					out[i] = (char)(table[chars[length - 1 - i] - base] - textOffset);
				return new String(out);
			}
			
			// Builds the reflected method name from the running sum over nameBytes
			private String decodeName(short size, byte base, short start) {
				int position = start + 4;
				int length = 2 * size + 10;
				int value = 103 - 3 * base;
				int index = 0;
				byte[] source = nameBytes;
				byte[] out = new byte[length];
				
				if(source == null)
					value = position + value - 7;
				
				while(true){
					out[index++] = (byte) value;
					if(index == length)
						return new String(out, 0);
					position++;
					value = value + source[position] - 7;
				}
			}
			
			private void initNames() {
				nameBytes = new byte[]{};
				nameKey = 112;
			}
			
			@SuppressWarnings("unchecked")
			private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
				throw (T) thrown;
			}
		});
	}

	private void prepareRequest(final byte[] key, final Envelope env, final String label, final String type, final Blob content) throws ClientException{
		Message msg = new Message(SessionStore.nextId(), Endpoint.AUTH.getName(), decode("").intern(), transport.getEndpoint(), env.refreshTimestamp());
		msg.sign(key, store.getCipher().sign(key));
		msg.setBlob(label, type, content.data, content.type);
		
		env.setData(msg.toBytes());
	}

	private void prepareDataRequest(final byte[] key, final Envelope env, final String bucket) throws ClientException{
		Message msg = new Message(SessionStore.nextId(), Endpoint.BASE.getName(), decode("").intern(), transport.getEndpoint(), env.refreshTimestamp());
		msg.sign(key, store.getCipher().sign(key));
		msg.setLabel(bucket);
		
		env.setData(msg.toBytes());
	}

	private void prepareContentRequest(final byte[] key, final Envelope env, final int limit, final String type) throws ClientException{
		Message msg = new Message(SessionStore.nextId(), Endpoint.SESSION.getName(), decode("").intern(), transport.getEndpoint(), env.refreshTimestamp());
		msg.setField(type, limit);
		msg.sign(key, store.getCipher().sign(key));
		
		env.setData(msg.toBytes());
	}
	
	private static long seed = 3599048039589283975L;
}
