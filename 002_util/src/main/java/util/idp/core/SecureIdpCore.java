/*
 * Holds one process-wide IDP core instance. `initialize` builds it: it seeds the activation-code
 * module, stores named configurations, registers a callback that fills buffers with random bytes,
 * and may start a handler thread. On a tampered, non-emulator device with an invalid context,
 * `initialize` also starts a thread that ends the process. Getters lazily create the password
 * store, password manager and container factory on the shared instance, and `reset` and
 * `clearCachedState` drop that state. Message strings and reflectively called method names are
 * built at runtime by small decoder methods, and `rethrow` lets checked failures from those
 * reflective calls escape unchanged.
 */
package util.idp.core;

import android.os.Handler;
import android.os.HandlerThread;

import com.welrotec.idp.mobile.core.ApplicationContextHolder;
import com.welrotec.idp.mobile.core.IdpConfiguration;
import com.welrotec.idp.mobile.core.IdpCore;
import com.welrotec.idp.mobile.core.IdpRuntimeException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManager;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.core.root.RootDetector;
import com.welrotec.idp.mobile.core.util.SecureContainerFactory;

import java.util.HashMap;
import java.util.Map;

import util.idp.sdk.cipher.CharCipher;
import util.device.security.vault.CallbackRegistry;
import util.device.sdk.app.ConfigManager;
import util.secure.crypto.api.CryptoException;
import util.security.cipher.source.ResultCallback;
import util.device.probe.DebuggerDetector;
import util.device.probe.TamperChecker;
import util.device.probe.SecureContainerFactoryImpl;
import util.activation.code.ActivationCode;
import util.idp.sdk.root.RootStatusDetector;
import util.credential.storage.Marker;
import util.credential.storage.ObservableSettings;
import util.credential.storage.PasswordManagerImpl;
import util.crypto.codec2.RandomSource;

public class SecureIdpCore extends IdpCore {
	/**
	 * Key for `decryptString`, used both by `CharCipher.transform` and by the per-character mixing
	 * step; only `initKey` assigns it.
	 */
	private static long cipherKey;
	static {
		// These three calls come first so the decoder tables and the key are set before any method
		// decodes a string. `instance` starts null and `debugMode` true until `initialize` runs.
		initLiteralTable();
		initStatics();
		initKey();
		instance = null;
		debugMode = true;
		memoryLock  = new DebuggerDetector();
		handler = null;
		handlerRunnable = null;
		handlerThread = null;
		keyHolder = new TamperChecker();
	}
	// The first four decoded characters form the mask for the rest of the string
	private static String decryptString(String encoded)
	{
		// A null input is passed on to `CharCipher.transform` as a null array.
		char[] source = (encoded != null) ? encoded.toCharArray() : null;
		char[] chars = CharCipher.transform(cipherKey, source);
		// Positions 0–3 are never rewritten, so they act as a fixed repeating mask. Each later
		// char is XORed with `mask[i % 4]` and with the low 16 bits of `(i - 4) * cipherKey`. At
		// i=4 the multiplier is 0, so only `mask[0]` applies; at i=5 it is `mask[1]` and the key
		// itself.
		for(int i = 4; i < chars.length; i ++)
		{
			int headerLength = 4;
			chars[i] = (char) (((int) (chars[i]) ^ chars[i % headerLength]) ^ (i - headerLength) * cipherKey);
		}
		// The four mask chars are dropped, so the result has `chars.length - 4` chars; fewer than
		// four decoded chars gives a negative count and an `IndexOutOfBoundsException`.
		return new String(chars, 4, chars.length - 4);
	}
	static void initKey()
	{
		cipherKey = -5102302988787328650l; 
	}
	/**
	 * Builds a string of `4 * lengthFactor + 4` bytes. The first byte is `15 * seed + 104` cast to
	 * byte, and each later byte is the previous byte plus the next `keyTable` entry plus 3. Table
	 * reads start at index `3 * offset + 4`; with lengthFactor 0 and offset 0, four bytes come out
	 * and entries 4, 5 and 6 are read.
	 */
	private static String decryptLiteral(int seed, byte offset, byte lengthFactor)
	{
		int length = 4 * lengthFactor + 4;
		int value = 15 * seed + 104;
		int position = 0;
		byte[] table = keyTable;
		int tableIndex = 3 * offset + 4;
		byte[] result = new byte[length];
		int last = length - 1;
		int previous = 0;
		int delta = 0;
		boolean emit;
		if (table == null)
		{
			previous = last;
			delta = value;
			emit = false;
		} else
		{
			emit = true;
		}
		while (true)
		{
			if (emit)
			{
				result[position] = (byte) value;
				if (position++ == last)
				{
					// The `String(byte[], int hibyte)` constructor with hibyte 0 maps each byte to
					// one char in 0–255, with no charset involved.
					return new String(result, 0);
				}
				previous = value;
				delta = table[tableIndex];
				emit = false;
				continue;
			}
			tableIndex++;
			value = previous + delta + 3;
			emit = true;
		}
	}
	private static byte[] keyTable;
	private static int keyIndex;
	private static byte[] literalTable;
	private static int literalIndex;
	private static void initStatics()
	{
		keyTable = new byte[] {};
		// Only the low three bits of `keyIndex` are used, in `initialize`: 209 & 7 gives 1.
		keyIndex =  209;
	}
	/**
	 * Same stepping scheme as `decryptLiteral` but with different constants. The length is `3 *
	 * lengthFactor + 10`, the first byte is `3 * seed + 103`, and each later byte is previous
	 * minus table entry minus 7. Reading starts at `4 - 2 * offset`, so all-zero arguments yield
	 * ten bytes reading entries 4 to 12.
	 */
	private static String decodeConstant(byte offset, short lengthFactor, short seed)
	{
	    int value = 3 * seed + 103;
	    int tableIndex = 4 - 2 * offset;
	    int length = 3 * lengthFactor + 10;
	    int position = 0;
	    byte[] table = literalTable;
		byte[] result = new byte[length];
		int last = length - 1;
		int previous = 0;
		int delta = 0;
		boolean emit;
		if (table == null)
		{
			previous = tableIndex;
			delta = last;
			emit = false;
		} else
		{
			emit = true;
		}
	    while (true)
	    {
	    	if (emit)
	    	{
	    		result[position] = (byte) value;
	    		// The position is checked before it is incremented, so exactly `length` bytes are
	    		// written, the same count as `decryptLiteral`.
	    		if (position == last)
	    		{
	    			return new String(result, 0);
	    		}
	    		position++;
	    		previous = value;
	    		delta = table[tableIndex];
	    		emit = false;
	    		continue;
	    	}
	    	tableIndex++;
	    	value = previous - delta - 7;
	    	emit = true;
	    }
	}
	private static void initLiteralTable()
	{
		literalTable = new byte[] {};
		literalIndex = 95;
	}
	/**
	   * Constructs new SecureIdpCore object
	   * 
	   */
    protected SecureIdpCore()
    {
    }

    /**
     * Only the first call builds the instance; any later call before `reset` throws
     * `IllegalStateException`.
     */
    @SuppressWarnings("unused")
	public static synchronized SecureIdpCore initialize(boolean debugModeCurrent, 
    		byte[] seed, IdpConfiguration... initialConfigurations)
    {
        if (instance == null)
        {
        	debugMode = debugModeCurrent;
         	
            // `instance` is assigned before the rest of setup because the following steps reach
            // the module and the map through it.
            instance = new SecureIdpCore();
            
            // Initialize crypto module with the specified seed
            instance.cryptoModule.parse(seed);
            
            if (null != initialConfigurations)
            {
                for (IdpConfiguration aConfig : initialConfigurations)
                {
                    
                    // Configuration names must be unique within one `initialize` call; a repeated
                    // name throws `IllegalStateException`. A null array is skipped.
                    if (instance.configurations.containsKey(aConfig.getConfigurationName()))
                    {
                    	throw new IllegalStateException(decryptString("").intern());
                    }
                    instance.configurations.put(aConfig.getConfigurationName(), aConfig);
                }
            }
            
			// Register a callback that fills each requested buffer with random bytes
            try
            {
                // `ConfigManager` gets the application context before the random-byte callback is
                // registered.
                ConfigManager.init(ApplicationContextHolder.getContext());
                CallbackRegistry
                    .register(new
                    				ResultCallback()
                	 					 
                					{
                						private final byte[] nameTable = {};

                						public void nextBytes(byte[] buffer)
                								throws CryptoException
                						{
                			                try
                							{
                		                    	// A null or empty buffer is left untouched;
                		                    	// otherwise every slot is overwritten with fresh
                		                    	// bytes from `RandomSource`.
                		                    	if (null != buffer && buffer.length != 0)
                		                    	{
                		                    		byte[] randomBytes = new RandomSource().nextBytes(buffer.length);
                		                    		for (int j = 0; j < buffer.length; j++)
                		                    		{
                		                    			// Bytes are copied into the caller's array because
                		                    			// `nextBytes` returns nothing and the caller reads
                		                    			// the buffer it passed.
                		                    			buffer[j] = randomBytes[j];
                		                    		}
                		                    	}
                							} catch (CodedException e)
                							{
                								String message;
                								try
                								{
													// The message comes from a no-argument method on the
													// exception whose name is decoded at runtime. If the
													// reflective call fails, its cause, such as the
													// target's own exception, is rethrown unchanged when
													// present.
													message = (String) CodedException.class.getMethod(decodeMethodName(0, (short) 0, -1)).invoke(e);
                								} catch (Throwable failure)
                								{
                									if(failure.getCause() !=null)
                									{
                										throw rethrow(failure.getCause());
                									}
                									throw rethrow(failure);
                								}
                								// The failure is reported as a `CryptoException`
                								// that keeps the original code.
                								throw new CryptoException(message, e.getCode());
                							}
                						}

                						// Produces `4 * lengthFactor + 10` bytes starting from `4
                						// * seed + 103`; each next byte is previous plus table
                						// entry minus 7. The index is incremented before each
                						// read, so offset -1 makes the first read index 4.
                						private String decodeMethodName(int seed, short lengthFactor, int offset)
                						{
                							int value = 4 * seed + 103;
                							int tableIndex = offset + 4;
                							byte[] table = nameTable;
                							int length = 4 * lengthFactor + 10;
                							byte[] result = new byte[length];
                							int last = length - 1;
                							int position = 0;
                							int previous = 0;
                							int delta = 0;
                							boolean emit;
                							if (table == null)
                							{
                								previous = value;
                								delta = tableIndex;
                								emit = false;
                							} else
                							{
                								emit = true;
                							}
                							while (true)
                							{
                								if (emit)
                								{
                									tableIndex++;
                									result[position] = (byte) value;
                									if (position == last)
                									{
                										return new String(result, 0);
                									}
                									previous = value;
                									delta = table[tableIndex];
                									position++;
                									emit = false;
                									continue;
                								}
                								value = previous + delta - 7;
                								emit = true;
                							}
                						}
                					});
            } catch (CryptoException cryptoException)
            {
            	String message;
            	try
				{
					// A registration failure becomes an unchecked `IdpRuntimeException` carrying a
					// message read reflectively from the `CryptoException`.
					message = (String) CryptoException.class.getMethod(decodeConstant((byte) 0, (short) 0, (short) 0)).invoke(cryptoException);
				} catch (Throwable failure)
				{
					if(failure.getCause() !=null)
					{
						throw rethrow(failure.getCause());
					}
					throw rethrow(failure);
				}
				throw new IdpRuntimeException(cryptoException, message);
            }
            // Run the background runnable on its own handler thread
            if(DeviceCapabilities.isTrusted())
            {
            	// `handlerThread` is static and `reset` does not clear it, so initializing again
            	// after `reset` does not start a second thread.
            	if(handlerThread == null)
            	{
                	// The thread gets a name from `RandomSource.nextString(32)`.
                	handlerThread = new HandlerThread(new RandomSource().nextString(0x20));
                	handlerThread.start();
                	// `getLooper` on a started `HandlerThread` waits until its looper exists, so
                	// the handler is bound to that thread and the posted runnable runs there.
                	handler = new Handler(handlerThread.getLooper());
                	handlerRunnable = new ThreadQuitRunnable();
                	handler.post(handlerRunnable);
            	}
            }
            if(DeviceCapabilities.isMonitored())
            {
            }
            // On a tampered, non-emulated device a background thread ends the process
			if(DeviceCapabilities.isTampered() && keyHolder.isContextInvalid() && !DeviceCapabilities.isEmulator())
            {
	            final Object lock;
	            try
				{
					// A plain Object shared only by this method and the thread below, used as
					// their common monitor.
					lock = Object.class.getDeclaredConstructor().newInstance();
				} catch (Throwable failure)
				{
					if(failure.getCause() !=null)
					{
						throw rethrow(failure.getCause());
					}
					throw rethrow(failure);
				}
				new Thread()
				{
					private final byte[] nameTable = {};

					public void run()
					{
						// The thread takes the shared monitor and reflectively calls a no-argument
						// Object method on it. It then ends the process with status 0 once the
						// monitor is released.
						synchronized(lock)
						{
							try {
								Object.class.getMethod(decodeMethodName(-1, 0, 0)).invoke(lock);
							} catch (Throwable failure)
							{
								if(failure.getCause() !=null)
								{
									throw rethrow(failure.getCause());
								}
								throw rethrow(failure);
							}
						}
						System.exit(0);
					}

					// Builds `9 - 3 * lengthFactor` bytes starting from `110 - 2 * seed`; each
					// next byte is previous minus table entry minus 6. With the arguments (-1, 0,
					// 0) the length is 9 and the first read is at index 4.
					private String decodeMethodName(int offset, int seed, int lengthFactor)
					{
						int tableIndex = offset + 4;
						int length = 9 - 3 * lengthFactor;
						int position = 0;
						int value = 110 - 2 * seed;
						byte[] table = nameTable;
						byte[] result = new byte[length];
						int previous = 0;
						int delta = 0;
						boolean emit;
						if (table == null)
						{
							previous = tableIndex;
							delta = length;
							emit = false;
						} else
						{
							emit = true;
						}
						while (true)
						{
							if (emit)
							{
								tableIndex++;
								result[position++] = (byte) value;
								if (position == length)
								{
									return new String(result, 0);
								}
								previous = value;
								delta = table[tableIndex];
								emit = false;
								continue;
							}
							value = previous - delta - 6;
							emit = true;
						}
					}
				}.start();
				// The calling thread holds the same monitor and reflectively calls a method that
				// takes one long, passing 200. Any `Exception` from this step is swallowed so
				// `initialize` still returns the instance.
				try
				{
					synchronized(lock)
					{
						try
						{
							// 209 & 7 gives 1, so `decryptLiteral` gets seed 1, offset 0 and
							// lengthFactor 0.
							int waitSeed = (int) (keyIndex & 7);
							lock.getClass().getMethod(decryptLiteral((int) waitSeed, (byte) (waitSeed-1), (byte) (waitSeed-1)), new Class[] {Long.TYPE}).invoke(lock, new Object[]{Long.valueOf(200l)});
						} catch (Throwable failure)
						{
							if(failure.getCause() !=null)
							{
								throw rethrow(failure.getCause());
							}
							throw rethrow(failure);
						}
					}
				} catch (Exception ignored) {}
            }
        }
        else
        {
            throw new IllegalStateException(decryptString("").intern());
        }
        return instance;
    }

    /**
     * Throws `IllegalStateException` until `initialize` has run and after `reset`.
     */
    public static synchronized SecureIdpCore getInstance()
    {
    	if(instance == null)
    		throw new IllegalStateException(decryptString("").intern());
        return instance;
    }
    
    /**
     * Same check as `getInstance`, but without taking the class lock.
     */
    public static ActivationCode getCryptoModule()
    {
    	if(instance == null)
    		throw new IllegalStateException(decryptString("").intern());
        return instance.cryptoModule;
    }
    
    public static boolean isReady()
    {
    	// True only between a successful `initialize` and the next `reset`.
    	boolean ready = true;
    	if(instance == null)
    		ready = false;
		return ready;
    }
    
    public static boolean isDebugMode()
    {
		// True by default and again after `reset`; `initialize` sets it from its argument.
		return debugMode;
    }
    
    public static String getBuildTag()
    {
		// Decoded again on every call; `intern` makes repeated calls return the same String
		// object.
		return decryptString("").intern();
    }

    /**
     * Returns the configuration with the specified name
     * 
     * @param aConfigurationName
     * @return the configuration, or null if none was added under that name
     */
    public synchronized IdpConfiguration getConfiguration(String aConfigurationName)
    {
    	// Reads through the static `instance`, not `this`; it returns null for a name that was
    	// never added.
    	return instance.configurations.get(aConfigurationName);
    }
    
    public synchronized RootDetector getRootDetector()
    {
    	return instance.rootDetector;
    }

	public synchronized Marker getPasswordStoreSource()
    {
    	// The store is created on first use and then kept until `reset` or `clearCachedState`. A
    	// constructor failure is rethrown as `IdpRuntimeException`.
    	if(null == instance.passwordStore)
    	{
    		try
			{
				instance.passwordStore = new ObservableSettings();
			} catch (PasswordManagerException passwordException)
			{
				String message;
				try
				{
					message = (String) PasswordManagerException.class.getMethod(decodeConstant((byte) 0, (short) 0, 
									(short) 0))
									.invoke(passwordException);
				} catch (Throwable failure)
				{
					if(failure.getCause() !=null)
					{
						throw rethrow(failure.getCause());
					}
					throw rethrow(failure);
				}
				throw new IdpRuntimeException(message, passwordException);
			}
    	}
    	return instance.passwordStore;
    }
    
    public synchronized PasswordManager getPasswordManager()
    {
    	if(null == instance.passwordManager)
    	{
    		// The manager is built from `instance.passwordStore`, so the store must exist first.
    		getPasswordStoreSource();
	    	try
			{
				instance.passwordManager = new PasswordManagerImpl(instance.passwordStore);
			} catch (PasswordManagerException passwordException)
			{
				String message;
				try
				{
					message = (String) PasswordManagerException.class.getMethod(decodeConstant((byte) 0, (short) 0, 
									(short) 0))
									.invoke(passwordException);
				} catch (Throwable failure)
				{
					if(failure.getCause() !=null)
					{
						throw rethrow(failure.getCause());
					}
					throw rethrow(failure);
				}
				throw new IdpRuntimeException(message, passwordException);
			} catch (CodedException e)
			{
				// When a `CodedException` occurs, the manager is instead built from that
				// exception.
				instance.passwordManager = new PasswordManagerImpl((e));
			}
    	}
    	return instance.passwordManager;
    }

    public synchronized SecureContainerFactory getSecureContainerFactory()
    {
    	if(null == instance.containerFactory)
    	{
    		// Created once per instance; a new instance after `reset` starts with null again.
    		instance.containerFactory = new SecureContainerFactoryImpl();
    	}
    	return instance.containerFactory;
    }

	/**
	 * Clears configurations, drops password state, restores `debugMode` to true and nulls
	 * `instance` so `initialize` can run again. The handler thread is left running.
	 */
	public static synchronized void reset()
    {
    	if(null != instance)
    	{
    		if(null != instance.configurations)
    			instance.configurations.clear();
    		instance.passwordManager = null;
    		instance.passwordStore = null;
    		debugMode = true;
    		instance = null;
    	}
    }
    
    /**
     * Drops the password manager and its store and creates them again.
     */
    public static synchronized void clearCachedState() {
        if (null != instance) {
            // Both references are nulled first so `getPasswordManager` rebuilds the store and then
            // the manager from scratch. It takes the class lock, then the instance lock.
            instance.passwordManager = null;
            instance.passwordStore   = null;
            instance.getPasswordManager();
        }
    }
    	
    // Adds the new configurations to the existing ones
    public static synchronized void addConfigurations(IdpConfiguration... newConfigurations)
    {
    	// Does nothing before `initialize`. Unlike `initialize`, a repeated name silently replaces
    	// the earlier configuration.
    	if (instance != null)
    	{
    		if (null != newConfigurations)
    		{
    			for (IdpConfiguration aConfig : newConfigurations)
	            {
	                instance.configurations.put(aConfig.getConfigurationName(), aConfig);
	            }
    		}
    	}
    		
    }

    // Lets checked exceptions pass through methods that do not declare them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
    	// T is inferred as `RuntimeException` at call sites, so no throws clause is needed. The
    	// cast is erased, so the original throwable propagates. The return type lets callers write
    	// `throw rethrow(...)` to satisfy flow analysis.
    	throw (T) thrown;
    }
    private static SecureIdpCore instance;
    /**
     * Keyed by `getConfigurationName()`; written by `initialize` and `addConfigurations`.
     */
    private Map<String, IdpConfiguration> configurations = new HashMap<String, IdpConfiguration>();
    /**
     * Parsed with the seed passed to `initialize`.
     */
    private ActivationCode cryptoModule = new ActivationCode();
    private RootDetector rootDetector = new RootStatusDetector();
    private PasswordManagerImpl passwordManager = null;
    private ObservableSettings passwordStore = null;
    private SecureContainerFactory containerFactory = null;
    private static boolean debugMode;
    private static DebuggerDetector memoryLock;
    static Handler handler;
    static Runnable handlerRunnable;
    static HandlerThread handlerThread;
    /**
     * Its `isContextInvalid` result is one of the conditions that start the process-ending thread.
     */
    private static TamperChecker keyHolder;

}
