package com.welrotec.idp.mobile.oob.messagehandler;

import com.welrotec.idp.mobile.core.IdpRuntimeException;

import java.util.HashMap;
import java.util.Map;

import util.oob2.MessageDeserializer;
import util.oob2.MessageSerializer;
import util.oob2.PayloadMessageSerializer;
import util.oob2.IncomingJsonMessageHandler;
import util.oob2.JsonMessageHandler;
import util.oob2.OobMessageSerializer;

/**
 * Singleton Registry to store implementations of {@link OobMessageHandler}. The registry
 * provides a register functionality to associate an implementation with a mime-type.
 * The framework requires that every implementation does have a unique mime-type
 * otherwise a {@link IdpRuntimeException} will be thrown.
 * @see OobMessageHandler for more information on handlers used for serialization and deserialization.
 */
public class OobMessageHandlerRegistry {

	private static OobMessageHandlerRegistry instance = null;


	/**
	 * Obtains the singleton instance of this class, registering the default handlers on first use.
	 * @return the registry instance
	 */
	public static synchronized OobMessageHandlerRegistry getInstance(){
		if(instance == null) {
			instance = new OobMessageHandlerRegistry();

			if(!handlers.containsKey(m_decode(55, '\u0000', 0).intern()))
				handlers.put(m_decode(55, '\u0000', 0).intern(), new MessageDeserializer());

			if(!handlers.containsKey(m_decode(63, '\u0000', 55).intern()))
				handlers.put(m_decode(63, '\u0000', 55).intern(), new OobMessageSerializer());

			if(!handlers.containsKey(m_decode(49, 'ኡ', 118).intern()))
				handlers.put(m_decode(49, 'ኡ', 118).intern(), new JsonMessageHandler());

			if(!handlers.containsKey(m_decode(49, '\u0000', 167).intern()))
				handlers.put(m_decode(49, '\u0000', 167).intern(), new MessageSerializer());

			if(!handlers.containsKey(m_decode(53, '\u0000', 216).intern()))
				handlers.put(m_decode(53, '\u0000', 216).intern(), new IncomingJsonMessageHandler());

			if(!handlers.containsKey(m_decode(61, '\u0000', 269).intern()))
				handlers.put(m_decode(61, '\u0000', 269).intern(), new PayloadMessageSerializer());
		}

		return instance;
	}

	/**
	 * Checks whether handler is available for the given Mime Type
	 * @param mimeType -  Mime type to search the underlying repository
	 * @return boolean
	 */

	public boolean isRegistered(String mimeType) {
		return handlers.containsKey(mimeType);
	}

	/**
	 * Registers an association between a mime-type and an implementation of OobMessageHandler.
	 * @param mimeType
	 * @param messageHandler
	 * @throws IdpRuntimeException if a handler is already registered for the mime-type and it has not first been
	 * unregistered OR
	 * if the mime-type contains a reserved value
	 * @see OobMessageHandlerRegistry#unregister(String)
	 */
	public synchronized void register(String mimeType, OobMessageHandler messageHandler) {

		if(mimeType.contains(m_decode(7, '戾', 330).intern()))
			throw new IdpRuntimeException(m_decode(37, '\u0000', 337).intern());

		if(handlers.containsKey(mimeType))
			throw new IdpRuntimeException(m_decode(58, '\u0000', 374).intern());

		handlers.put(mimeType, messageHandler);
	}

	/**
	 * Removes the mapping between the mime-type and its OobMessageHandler.
	 * An exception is thrown if the mime-type contains a reserved value
	 * or if no handler is registered for it.
	 * @param mimeType
	 */
	public synchronized void unregister(String mimeType) {
		if(mimeType.contains(m_decode(7, '戾', 330).intern()))
			throw new IdpRuntimeException(m_decode(37, '\u0000', 337).intern());

		if(!handlers.containsKey(mimeType))
			throw new IdpRuntimeException(m_decode(59, '\uf25d', 432).intern());

		handlers.remove(mimeType);
	}

	/**
	 * Retrieves an OobMessageHandler based on the mime-type
	 * @param mimeType
	 * @return OobMessageHandler
	 * @throws IdpRuntimeException if there is no OobMessageHandler associated to this mime-type
	 */
	public synchronized OobMessageHandler getOobMessageHandler(String mimeType){
		if(!handlers.containsKey(mimeType))
			throw new IdpRuntimeException(m_decode(59, '\uf25d', 432).intern());

		return handlers.get(mimeType);
	}

	private OobMessageHandlerRegistry(){
	}

	//the map used to store OobMessageHandler implementations
	private static final Map<String, OobMessageHandler> handlers = new HashMap<String, OobMessageHandler>();





    private static long m_key = -3368450835497426093L;
    private static char[] m_decodeTable = new char[] {
    };

    static {
        m_init();
    }

    // Decodes an obfuscated string stored in the decode table
    private static String m_decode(int length, char seed, int offset) {
        char[] out = new char[length];
        for (int i = 0; i < length; i++) {
            out[i] ^= (char)(m_decodeTable[offset + i] ^ (i * m_key) ^ seed);
        }
        return new String(out);
    }

    static void m_init() {
        m_key = -3368450835497426093L;
        m_decodeTable = new char[] {
           
        };
    }
}
