/*
 * Implements a VIC token manager on top of BaseTokenStore: it lists stored tokens whose kind and
 * code bytes match a fixed pair, loads a stored token as a TokenEntry built from a key handle and
 * a sized handle, and provisions new tokens through a ProvisioningTask. Both loadToken paths first
 * read a root policy from the SecureIdpCore configuration and, unless it is IGNORE, may call
 * applyPolicy depending on bytes sampled from a decoded 128-byte buffer. Creation registers the
 * name with the provisioner, adds it to the store, then reads it back through the public getToken
 * overloads, so a successful create ends with a load and a session release. CodedException from
 * lower layers is wrapped in IdpStorageException, mostly with the fixed code 1010.
 */
package util.vic;

import com.welrotec.idp.mobile.core.IdpNetworkException;
import com.welrotec.idp.mobile.core.IdpRuntimeException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.otp.OtpConfiguration;
import com.welrotec.idp.mobile.otp.devicefingerprint.DeviceFingerprintTokenPolicy;
import com.welrotec.idp.mobile.otp.provisioning.IdpProvisioningException;
import com.welrotec.idp.mobile.otp.provisioning.MobileProvisioningProtocol;
import com.welrotec.idp.mobile.otp.provisioning.ProvisioningConfiguration;
import com.welrotec.idp.mobile.otp.vic.VicToken;
import com.welrotec.idp.mobile.otp.vic.VicTokenManager;

import java.util.HashSet;
import java.util.Set;

import util.device.probe.CodecUtil;
import util.fingerprint.model.FingerprintToken;
import util.fingerprint.model.KeyHandleFactory;
import util.fingerprint.model.KeyMaterial;
import util.fingerprint.model.Sized;
import util.otp.token.BaseTokenStore;
import util.otp.token.RootPolicyConfiguration;
import util.provisioning.BaseProvisioningConfiguration;
import util.provisioning2.ProvisioningTask;
import util.strings.KeyStream;
import util.token.TokenProvisioner;
import util.bufferops.TokenEntry;
import util.idp.core.ByteCodec;
import util.idp.core.CodedException;
import util.idp.core.SecretStore;
import util.idp.core.SecureIdpCore;

public class VicTokenStore extends BaseTokenStore implements VicTokenManager
{
	/**
	 * These three static fields are XORed into every character decodeString produces, so changing
	 * any of them changes every decoded string.
	 */
	private static long stateLong = 0;
	private static int stateInt = 0;
	private static char stateChar = '\u8de8';

	@Override
	public Set<String> collectTokenNames() throws IdpStorageException
	{
		// The key collection is emptied in the finally block whether or not the loop fails, so it
		// must not be one that other code still reads.
		var tokenNames = tokenStore.keys();
		var ret = new HashSet<String>();
		try
		{
			for (String tokenName : tokenNames)
			{
				byte kind = kindOf(tokenName);
				byte code = codeOf(tokenName);
				// A name is kept only when kindOf returns 1 and codeOf returns -128, the signed
				// value of byte 0x80.
				if (kind == 1 && code == -128)
				{
					ret.add(tokenName);
				}
			}
		}
		catch (CodedException inspected)
		{
			// One failing name aborts the whole listing; the partial set is dropped and the inner
			// code travels beside 1010.
			throw new IdpStorageException(1010, inspected.getCode(), inspected, inspected.getMessage());
		}
		finally
		{
			tokenNames.clear();
		}
		return ret;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public <T extends VicToken> T getToken(String tokenName) throws IdpStorageException, PasswordManagerException, DeviceFingerprintException
	{
		CodecUtil.requireAllNonNull(tokenName);
		T token = null;
		try
		{
			// Null customData tells loadToken to build the key handles without caller data.
			token = (T) loadToken(tokenName, null);
		}
		catch (CodedException inspected)
		{
			throw new IdpStorageException(1010, inspected.getCode(), inspected, inspected.getMessage());
		}
		finally
		{
			// Runs on success and failure alike, so every getToken call ends its session here,
			// including the reads createToken triggers.
			SecretStore.releaseSession();
		}
		return token;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public <T extends VicToken> T getToken(String tokenName, byte[] customData) throws IdpStorageException, PasswordManagerException, DeviceFingerprintException
	{
		T token = null;
		// Unlike the one-argument overload, customData must be non-null here.
		CodecUtil.requireAllNonNull(tokenName, customData);
		try
		{
			token = (T) loadToken(tokenName, customData);
		}
		catch (CodedException inspected)
		{
			throw new IdpStorageException(1010, inspected.getCode(), inspected, inspected.getMessage());
		}
		finally
		{
			SecretStore.releaseSession();
		}
		return token;
	}
	
	@Override
	public <T extends VicToken> T createToken(String tokenName, ProvisioningConfiguration configuration) throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, IdpNetworkException
	{
		// The default policy's fingerprint source later supplies the custom data that decides
		// which getToken overload reads the new token back.
		DeviceFingerprintTokenPolicy tokenPolicy = DeviceFingerprintTokenPolicy.DEFAULT;
		T token = null;
		token = createToken(tokenName, configuration, tokenPolicy);
		return token;
	}
	

	@SuppressWarnings("unchecked")
	private <T extends VicToken> T loadToken(String tokenName, byte[] customData) throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, CodedException
	{
		ensureLoaded();
		OtpConfiguration.TokenRootPolicy rootPolicy = ((RootPolicyConfiguration) SecureIdpCore.getInstance()
		        .getConfiguration(decodeString(0, "", '\0', "", "\0\0\0\0").intern())).getTokenRootPolicy();
		// Worked case: with sampled bytes a=10, b=20, c=5, a<b and all lie in 0..100, and c<a, so
		// applyPolicy runs and the block exits; with c=15 it exits without applying. A null or
		// non-three-entry index result, a negative or repeated index, or a sample failing the
		// range test falls through to applyPolicy below.
		l1: if (rootPolicy != OtpConfiguration.TokenRootPolicy.IGNORE)
		{
			byte[] tokenRoot = new byte[128];
			byte[] rootIndices = ByteCodec.codec.decode(tokenRoot,
			        decodeString(0, "", '\ubdd6', "", "\0\0\0\0").intern(), false);
			// an all-zero index triple disables the root check
			if (rootIndices != null && rootIndices.length == 3
			        && rootIndices[0] == 0 && rootIndices[1] == 0 && rootIndices[2] == 0)
				break l1;
			// the root policy is enforced unless the sampled bytes pass the integrity checks
			if (rootIndices != null && tokenRoot != null && rootIndices.length == 3 && tokenRoot.length == 128
			        && rootIndices[0] >= 0 && rootIndices[1] >= 0 && rootIndices[2] >= 0
			        && rootIndices[0] != rootIndices[1] && rootIndices[1] != rootIndices[2]
			        && rootIndices[0] != rootIndices[2])
			{
				byte a = tokenRoot[rootIndices[0]];
				byte b = tokenRoot[rootIndices[1]];
				byte c = tokenRoot[rootIndices[2]];
				if (a < b && a >= 0 && a <= 100 && b >= 0 && b <= 100 && c >= 0 && c <= 100)
				{
					if (c < a)
						applyPolicy(rootPolicy, tokenName);
					break l1;
				}
			}
			applyPolicy(rootPolicy, tokenName);
		}
		TokenEntry cachedEntry = null;
		// An unknown name skips this block, so the method returns null rather than throwing.
		if (hasToken(tokenName))
		{
			// A pending entry is stored and a cached one cleared before the key handles are built
			// from tokenName and customData.
			if (isPending(tokenName))
			{
				storeEntry(tokenName, customData);
			}
			else if (isCached(tokenName))
			{
				clearEntry(tokenName);
			}
			KeyMaterial km = KeyHandleFactory.createKeyHandle(tokenName, customData);
			Sized sized = KeyHandleFactory.createSizedHandleWithData(tokenName, customData);
			// Only key-material version 1 is accepted.
			if (km.getVersion() != 1)
				throw new IdpRuntimeException(decodeString(-386519173, "", '\0', "", "\0\0\0\0").intern() + tokenName
				        + decodeString(0, "", '\u541d', "", "\0\0\0\0").intern() + km.getVersion());
			// Passes only when bits 7 and up are all set, i.e. the tag as an int lies in -128..-1;
			// for example -100 masks to -128 and passes, while 28 masks to 0 and throws.
			if ((km.getTag() & ~0x7f) != -128)
				throw new IdpRuntimeException(decodeString(0, "", '\0', "", "\0\0\0\0").intern() + tokenName
				        + decodeString(0, "", '\u541d', "", "\0\0\0\0").intern() + km.getVersion());
			cachedEntry = new TokenEntry(tokenName, km, sized);
		}
		return (T) cachedEntry;
	}
	

	@Override
	@SuppressWarnings("unchecked")
	public <T extends VicToken> T createToken(String tokenName, ProvisioningConfiguration configuration, DeviceFingerprintTokenPolicy tokenPolicy) throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, IdpNetworkException
	{
		CodecUtil.requireAllNonNull(tokenName, configuration, tokenPolicy);
		VicToken result = null;
		// configuration must really be a BaseProvisioningConfiguration or the cast fails before
		// any check, and only protocol V1 or V2 get past the test below.
		final int provisioningProtocol = ((BaseProvisioningConfiguration) configuration).getProtocolVersion();
		if (provisioningProtocol != MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V1.getVersion()
		        && provisioningProtocol != MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V2.getVersion())
			throw new IdpRuntimeException(decodeString(567280564, "", '\u28a2', "", "\0\0\0\0").intern());
		try
		{
			// The session is opened for this token name and paired with a FingerprintToken that
			// carries the same policy and protocol number the provisioner registers with.
			final TokenProvisioner tokenProvisioner = new ProvisioningTask(((BaseProvisioningConfiguration) configuration).openSession(tokenName), new FingerprintToken(tokenPolicy, provisioningProtocol));
			result = loadToken(tokenName, tokenProvisioner, provisioningProtocol, tokenPolicy.getDeviceFingerprintSource().getCustomData());
		}
		catch (CodedException inspected)
		{
			throw new IdpStorageException(1010, inspected.getCode(), inspected, inspected.getMessage());
		}
		return (T) result;
	}
	

	@SuppressWarnings("unchecked")
	private <T extends VicToken> T loadToken(String tokenName, TokenProvisioner tokenProvisioner, int provisioningProtocol, byte[] deviceFingerPrintActiveCustomData)
	        throws IdpStorageException, IdpNetworkException, PasswordManagerException, DeviceFingerprintException
	{
		// ensureReady runs before any check, so an unready store fails first even for a bad
		// protocol.
		ensureReady();
		if (provisioningProtocol >= MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V5.getVersion())
		{
			// This rejection surfaces as IllegalArgumentException, not as a storage error.
			throw new IllegalArgumentException(decodeString(2112100524, "", '\0', "", "\0\0\0\0").intern());
		}
		OtpConfiguration.TokenRootPolicy rootPolicy = ((RootPolicyConfiguration) SecureIdpCore.getInstance()
		        .getConfiguration(decodeString(0, "", '\0', "", "\0\0\0\0").intern())).getTokenRootPolicy();
		l1: if (rootPolicy != OtpConfiguration.TokenRootPolicy.IGNORE)
		{
			byte[] tokenRoot = new byte[128];
			byte[] rootIndices = ByteCodec.codec.decode(tokenRoot,
			        decodeString(0, "", '\ubdd6', "", "\0\0\0\0").intern(), false);
			// an all-zero index triple disables the root check
			if (rootIndices != null && rootIndices.length == 3
			        && rootIndices[0] == 0 && rootIndices[1] == 0 && rootIndices[2] == 0)
				break l1;
			// the root policy is enforced unless the sampled bytes pass the integrity checks
			if (rootIndices != null && tokenRoot != null && rootIndices.length == 3 && tokenRoot.length == 128
			        && rootIndices[0] >= 0 && rootIndices[1] >= 0 && rootIndices[2] >= 0
			        && rootIndices[0] != rootIndices[1] && rootIndices[1] != rootIndices[2]
			        && rootIndices[0] != rootIndices[2])
			{
				final byte a = tokenRoot[rootIndices[0]];
				final byte b = tokenRoot[rootIndices[1]];
				final byte c = tokenRoot[rootIndices[2]];
				if (a < b && a >= 0 && a <= 100 && b >= 0 && b <= 100 && c >= 0 && c <= 100)
				{
					if (c < a)
						applyPolicy(rootPolicy, tokenName);
					break l1;
				}
			}
			applyPolicy(rootPolicy, tokenName);
		}
		// A name already present is refused before registration, so an existing token is never
		// provisioned again.
		if (getTokenNames().contains(tokenName))
		{
			throw new IdpStorageException(decodeString(0, "", '\ua6a9', "", "\0\0\0\0").intern() + tokenName);
		}
		try
		{
			tokenProvisioner.register(tokenName, provisioningProtocol);
		}
		catch (CodedException inspected)
		{
			// A CodedException keeps its own code here instead of 1010, while a provisioning
			// failure becomes a message-only storage error.
			throw new IdpStorageException(inspected.getCode(), inspected.getMessage());
		}
		catch (IdpProvisioningException provisioningFailure)
		{
			throw new IdpStorageException("Provisioning failed for token " + tokenName + ": " + provisioningFailure.getMessage());
		}
		// The name is added only after register returns, so a failed registration leaves the
		// store's name list untouched.
		addToken(tokenName);
		// Non-null fingerprint custom data selects the overload that requires it; null falls back
		// to the one-argument read.
		if (deviceFingerPrintActiveCustomData != null)
		{
			VicToken token = getToken(tokenName, deviceFingerPrintActiveCustomData);
			return (T) token;
		}
		VicToken token = getToken(tokenName);
		return (T) token;
	}

	// string constants are kept encoded and decoded on use
	private static String decodeString(int shift, String state, char mask, String payload, String counter)
	{
		// state and counter are cloned, so the caller's strings are never changed; the result has
		// exactly as many characters as payload.
		char[] counterChars = counter != null ? counter.toCharArray() : null;
		char[] payloadChars = payload != null ? payload.toCharArray() : null;
		char[] stateChars = state != null ? state.toCharArray() : null;
		char[] stateCopy = stateChars.clone();
		char[] counterCopy = counterChars.clone();
		// mask alters only the first state character and shift only the third counter character,
		// before the key stream starts.
		stateCopy[0] ^= mask;
		counterCopy[2] += (char) shift;
		int length = payloadChars.length;
		char[] result = new char[length];
		for (int i = 0; i < length; i++)
		{
			KeyStream.advance(stateCopy, counterCopy, i);
			// Each output character XORs the payload character with state slot (i+3)%4 after
			// KeyStream.advance for index i, plus the three static fields; the long result is cast
			// to char, keeping its low 16 bits.
			result[i] = (char) (int) (payloadChars[i] ^ stateCopy[(i + 3) % 4] ^ stateLong ^ stateInt ^ stateChar);
		}
		return new String(result);
	}
	
}
