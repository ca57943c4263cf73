/*
 * Declares storage for credentials: entries are removed, read as secret arrays, raw strings or
 * property tables by key, or looked up by a pair of strings, while creating tokens and storing
 * secrets return strings.
 */
package util.xml;

import com.welrotec.idp.mobile.core.util.SecureString;

import java.util.Hashtable;

import util.app.error.CodedException;

public abstract interface CredentialStore {
	
	public abstract void remove(String key)
			throws CodedException;
	
	public abstract String getSessionId()
			throws CodedException;
	
	public abstract String createToken(String first, String second)
			throws CodedException;
	
	/**
	 * The only operation here that declares no CodedException.
	 */
	public abstract String store(String first, String second, SecureString secret);
	
	public abstract SecureString[] loadCredentials(String key)
			throws CodedException;
	
	public abstract SecureString[] loadCredentialsFor(String first, String second)
			throws CodedException;
	
	public abstract String readKey(String key)
			throws CodedException;
	
	public abstract Hashtable<String, String> loadProperties(String key)
			throws CodedException;
}
