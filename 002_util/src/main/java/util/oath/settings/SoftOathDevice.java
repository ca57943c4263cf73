/*
 * Produces one-time passwords for a software OATH token: counter-based HOTP codes, time-based TOTP
 * codes and challenge-response OCRA codes, plus a digest of an OCRA password. Each code path runs
 * the environment probe in verifyIntegrity, checks the PIN input against the stored seed,
 * validates the configured hash algorithm and key length, and then passes the seed, key handle,
 * PIN and settings to a native routine whose result is wrapped in a SecureStringImpl. The
 * time-based paths store the current window boundary in expiryTime, which getLastOtpLifespan
 * reads, while HOTP resets it to unlimited. Every code path releases the SecretStore session in a
 * finally block and wipes a partly built result if an error occurred. Message strings are decoded
 * at run time from static tables filled in the static initializer.
 */
package util.oath.settings;

import com.welrotec.idp.mobile.authentication.AuthInput;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpRuntimeException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.SecurityDetectionService;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.core.util.SecureByteArray;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.oath.OathDevice;
import com.welrotec.idp.mobile.otp.oath.soft.SoftOathSettings.OathHashAlgorithm;
import com.welrotec.idp.mobile.otp.oath.soft.SoftOathSettings.OathTimestepType;
import com.welrotec.idp.mobile.otp.oath.soft.SoftOathSettings.OcraPasswordHashAlgorithm;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import util.otp.scramble.PinAuthUtil;
import util.callback2.CallbackRunner;
import util.oath.OathCodeGenerator;
import util.idp.core.ByteCodec;
import util.idp.core.CodedException;
import util.idp.core.DeviceCapabilities;
import util.idp.core.SecretStore;
import util.cipher3.CryptoUtil;
import util.cipher3.CryptoUtils;
import util.otp.impl.encoding.TextEncoding;
import util.cipher.ByteTransformer;
import util.cipher.OtpScrambler;
import util.error.WrappedException;
import util.auth.modes.NativeAuthInput;
import util.fingerprint.model.KeyMaterial;
import util.idp.sdk.root.RootStatusDetector;
import util.crypto.cipher.NativeDataReader;
import util.crypto.cipher.NativeFingerprintHandle;
import util.device.probe.DebuggerDetector;
import util.device.probe.SecureStringImpl;
import util.device.probe.UtcClock;
import util.device.identity.DataSender;

import static util.device.probe.CodecUtil.requireNonNull;
import static util.device.probe.CodecUtil.scrambleAll;
import static util.device.probe.CodecUtil.scrambleBytes;

public class SoftOathDevice implements OathDevice
{
	/**
	 * Character table and key read by decodeString; both are assigned in the static block, so
	 * decodeString works only after class initialization.
	 */
	private static char[] aHashMap;
	private static long aSeed;
	/**
	 * Byte table walked by decodeName to build the method name used in describe.
	 */
	private static byte[] nameTable;

	@Override
	public SecureString getHotp(AuthInput pinIn) throws IdpException
	{
		verifyIntegrity();
		verifySeedState();
		requireNonNull(pinIn);
		boolean hasError = true;
		SecureString outputForUI = null;
		PinAuthUtil.checkPinInput(pinIn, seed);

        try
        {
		OathHashAlgorithm hashAlgo = settings.getHotpHashAlgorithm();
		OathCodeGenerator.validateAlgorithm(seed, hashAlgo);
			checkKeyLength(seed, hashAlgo);
			resetExpiry();
        	outputForUI = new SecureStringImpl(OtpScrambler.scramble(
			seed,
				keyData,
				(NativeAuthInput) pinIn,
				hashAlgo.getAlgo(),
				settings.getHotpLength()), false);
			hasError = false;
        }
        catch (WrappedException e)
        {
            throw new IdpRuntimeException(e, describe(e));
        }
        finally
        {
        	if (hasError && outputForUI != null)
        	{
        		outputForUI.wipe();
        	}
        	SecretStore.releaseSession();
        }


        return (SecureStringImpl) outputForUI;
	}

	@Override
	public SecureString getTotp(AuthInput pinIn) throws IdpException
	{
		verifyIntegrity();
		requireNonNull(pinIn);
		boolean hasError = true;
		SecureString rc = null;
		byte[] challengeBytes = null;
		PinAuthUtil.checkPinInput(pinIn, seed);

        try
        {
			OathHashAlgorithm hashAlgo = settings.getTotpHashAlgorithm();
			OathCodeGenerator.validateAlgorithm(seed, hashAlgo);
			checkKeyLength(seed, hashAlgo);
			challengeBytes = generateTimeCode(settings.getTotpTimestepType(), settings.getTotpTimestepSize(),
					settings.getTotpStartTime());

			rc = new SecureStringImpl(OtpScrambler.unscramble(
				seed,
				keyData,
				(NativeAuthInput) pinIn,
					hashAlgo.getAlgo(),
					settings.getTotpLength(),
					challengeBytes), false);
			hasError = false;
        }
        catch (WrappedException e)
        {
            throw new IdpRuntimeException(e, describe(e));
        }
        finally
        {
        	scrambleBytes(challengeBytes);
        	if (hasError && rc != null)
        	{
        		rc.wipe();
        	}
        	SecretStore.releaseSession();
        }
        return (SecureStringImpl) rc;
	}

	@Override
	public SecureString getOcraOtp(
			AuthInput pinIn,
			SecureByteArray ocraChallenge,
			SecureByteArray ocraClientChallengeQuestion,
			SecureByteArray ocraPasswordHashOrNull,
			SecureByteArray ocraSessionInfo) throws IdpException
	{
		verifyIntegrity();
		requireNonNull(pinIn);
		if (settings.isOcraCounterUsed())
		{
			verifySeedState();
		}

		requireNonNull(ocraChallenge, decodeString(24, '\u1957', 0).intern());
		checkLength(ocraChallenge, settings.getOcraMaximumChallengeQuestionLength(),
				decodeString(23, '\uf269', 24).intern());

		if (ocraClientChallengeQuestion != null)
		{
			checkLength(ocraClientChallengeQuestion, settings
					.getOcraMaximumChallengeQuestionLength(), decodeString(23, '\uf269', 24).intern());
		}

		checkChallenge(ocraSessionInfo);

		if (settings.getOcraPasswordHashAlgorithm() != OcraPasswordHashAlgorithm.NONE)
		{
			requireNonNull(ocraPasswordHashOrNull,
					decodeString(28, '\0', 47).intern());
		}

		boolean hasError = true;
		SecureString rc = null;
		byte[] challengeBytes = null;
		byte[] pwHashBytes = null;
		PinAuthUtil.checkPinInput(pinIn, seed);
        try
        {
			OathHashAlgorithm ocraAlgo = settings.getOcraHashAlgorithm();
			OathCodeGenerator.validateAlgorithm(seed, ocraAlgo);
			checkKeyLength(seed, ocraAlgo);
			challengeBytes = generateTimeCode(settings.getOcraTimestepType(),
					settings.getOcraTimestepSize(), settings.getOcraStartTime());

			// The password hash is copied into a plain byte array so the finally block can
			// scramble it after use.
			if (ocraPasswordHashOrNull != null)
			{
				pwHashBytes = ocraPasswordHashOrNull.toByteArray();
			}

			rc = new SecureStringImpl(
					ByteTransformer.transform(
						seed,
						keyData,
						(NativeAuthInput) pinIn,
							ocraAlgo.getAlgo(),
							settings.getOcraOtpLength(),
							settings.isOcraCounterUsed(),
							ocraChallenge.toString(),
							settings.getOcraMaximumChallengeQuestionLength(),
							ocraClientChallengeQuestion != null ? ocraClientChallengeQuestion
									.toString() : null,
							settings.getOcraChallengeQuestionFormat().getFormat(),
							pwHashBytes,
							settings.getOcraPasswordHashAlgorithm().getAlgo(),
							formatChallenge(ocraSessionInfo),
							challengeBytes,
							settings.getOcraTimestepType().getType(),
						settings.getOcraTimestepSize()), true);
			hasError = false;
        }
        catch (WrappedException e)
        {
            throw new IdpRuntimeException(e, describe(e));
        }
        finally
        {
        	scrambleBytes(challengeBytes);
			scrambleBytes(pwHashBytes);
        	if (hasError && rc != null)
        	{
        		rc.wipe();
        	}
        	SecretStore.releaseSession();
        }
        return (SecureStringImpl) rc;
	}

	/**
	 * Returns null when no session info is given. Otherwise the info is converted by TextEncoding
	 * and formatted into a field whose width is twice the configured session length. For example,
	 * a session length of 64 gives a 128-character field. A single character in the formatted text
	 * is then replaced.
	 */
	public String formatChallenge(SecureByteArray ocraSessionInfo)
	{
		String sessionInfo = null;

		if (ocraSessionInfo != null)
		{
			try
			{
				int digits = settings.getOcraSessionLength() * 2;
				sessionInfo = String.format(Locale.US, decodeString(1, '\u56a7', 75).intern() + digits
						+ decodeString(1, '\u3fc2', 76).intern(), TextEncoding.convert(ocraSessionInfo.toString()))
						.replace(decodeString(1, '\u3e4e', 77).intern(), decodeString(1, '\u5b64', 78).intern());
			}
			catch (UnsupportedEncodingException e)
			{
				// An encoding failure surfaces as an unchecked IllegalArgumentException that keeps
				// the original as its cause.
				throw new IllegalArgumentException(decodeString(27, '\0', 79).intern(), e);
			}
		}

		return sessionInfo;
	}

	@Override
	public SecureString getOcraPasswordHash(SecureString password)
	{
		SecureStringImpl rc = null;
		Map<OcraPasswordHashAlgorithm, String> ocraPasswordHashMap = new HashMap<OcraPasswordHashAlgorithm, String>()
		{
			private static final long aSeed = -8586967874335060513L;

			// Decodes a map entry: the first character is the key, and each later character at
			// position idx is XORed with idx times that key and with this map's own aSeed.
			String decodeXor(String keyStream)
			{
				Object sourceChars = keyStream;
				if (sourceChars != null)
				{
					sourceChars = ((String) sourceChars).toCharArray();
				}
				char[] cipherChars = (char[]) sourceChars;
				char lengthKey = cipherChars[0];
				char[] decodedChars = new char[cipherChars.length - 1];
				int idx = 1;

				while (idx < cipherChars.length)
				{
					decodedChars[idx - 1] = (char) (cipherChars[idx] ^ idx * lengthKey ^ aSeed);
					idx++;
				}

				return new String(decodedChars);
			}

			{
				this.put(OcraPasswordHashAlgorithm.SHA1, decodeXor("").intern());
				this.put(OcraPasswordHashAlgorithm.SHA256, decodeXor("").intern());
				this.put(OcraPasswordHashAlgorithm.SHA512, decodeXor("").intern());
			}
		};

		if (null != password)
		{
      if (OcraPasswordHashAlgorithm.NONE != settings.getOcraPasswordHashAlgorithm())
			{
        // Any algorithm other than the three mapped ones is rejected here, before the password is
        // read.
        if (!ocraPasswordHashMap.containsKey(settings.getOcraPasswordHashAlgorithm()))
				{
          throw new IllegalArgumentException(decodeString(24, '\udd87', 106).intern());
				}

				byte[] stringBytes = null;
        byte[] output = password.toByteArray();
        try
				{
          stringBytes = CryptoUtil.digest(ocraPasswordHashMap.get(settings
											.getOcraPasswordHashAlgorithm()),
                  output, 0, output.length);
          rc = new SecureStringImpl(stringBytes, true);
				}
				finally
				{
          scrambleAll(stringBytes, output);
				}
			}
		}

		return rc;
	}

	/**
	 * Storage and settings must be non-null; the clock is not checked. The seed and key handle
	 * from storage are cast to their native types, so storage that returns other types fails with
	 * ClassCastException.
	 */
	public SoftOathDevice(
			DeviceStorage cont,
			SoftOathSettingsImpl okioSettingsDevice2,
			UtcClock clock) throws IdpStorageException, PasswordManagerException, 
					DeviceFingerprintException
	{
		requireNonNull(cont);
		requireNonNull(okioSettingsDevice2);
		settings = okioSettingsDevice2;
		seed = (NativeDataReader) cont.getSeed();
		keyData = (NativeFingerprintHandle) cont.getKeyHandle();
		this.clock = clock;
		resetExpiry();

	}

	@Override
	public int getLastOtpLifespan()
	{
		return expiryTime == Long.MAX_VALUE ? Integer.MAX_VALUE : (int) (expiryTime - clock
				.getUtcTime() / 1000);
	}

	private void resetExpiry()
	{
		expiryTime = Long.MAX_VALUE;
	}

	/**
	 * Converts the clock's milliseconds to seconds and derives the challenge from the timestep
	 * type, size and start offset. As a side effect, it stores the value from computeWindowStart
	 * as the expiry second that getLastOtpLifespan uses.
	 */
	private byte[] generateTimeCode(
			OathTimestepType type,
			int size,
			long offset)
	{
		byte[] ret;

		long gmtSecTime = clock.getUtcTime() / 1000;

		byte[] timeCodeBytes = OathCodeGenerator.computeChallenge(gmtSecTime, type, size, offset);
		ret = timeCodeBytes;
		expiryTime = OathCodeGenerator.computeWindowStart(gmtSecTime, type, size, offset);

		return ret;
	}

	/**
	 * A non-negative session length means session info is required and may not be longer than that
	 * length. For example, a length of 0 accepts only empty info. A negative length means session
	 * info must be null.
	 */
	private void checkChallenge(SecureByteArray ocraSessionInfo)
	{
		if (settings.getOcraSessionLength() >= 0)
		{
			requireNonNull(ocraSessionInfo, decodeString(54, '\u8507', 177).intern());

			if (ocraSessionInfo.length() > settings.getOcraSessionLength())
			{
				throw new IllegalArgumentException(decodeString(22, '\0', 231).intern());
			}

		}
		else if (ocraSessionInfo != null)
		{
			throw new IllegalArgumentException(decodeString(47, '\u83f2', 130).intern());
		}

	}

	private void verifySeedState() throws IdpStorageException, PasswordManagerException, 
		DeviceFingerprintException, CodedException
	{
		int status = seed.getStatus();
		// Only bit 6 of the status is tested. For example, a status of 0x41 throws, while 0x01
		// passes.
		if ((status & 0x40) == 64)
		{
			throw new IllegalStateException(
					decodeString(28, '\uc650', 253).intern());
		}
	}

	/**
	 * The minimum key lengths of 20, 32 and 64 match the SHA-1, SHA-256 and SHA-512 output sizes.
	 * For example, a 16-byte key with SHA1 throws. Any other algorithm value is rejected with a
	 * different message.
	 */
	private static void checkKeyLength(KeyMaterial key, OathHashAlgorithm algo)
			throws IdpStorageException,
			PasswordManagerException,
			DeviceFingerprintException,
			CodedException
	{
		int keyLength = key.getLength();
		switch (algo)
		{
			case SHA1:
				if (keyLength < 20)
				{
					throw new IllegalStateException(
							decodeString(23, '\0', 281).intern());
				}
				break;
			case SHA256:
				// a length of 240 is accepted as it is
				if (keyLength != 240 && keyLength < 32)
				{
					throw new IllegalStateException(
							decodeString(23, '\0', 281).intern());
				}
				break;
			case SHA512:
				if (keyLength < 64)
				{
					throw new IllegalStateException(
							decodeString(23, '\0', 281).intern());
				}
				break;
			default:
				throw new IllegalStateException(decodeString(22, '\0', 304).intern());
		}
	}

	private static void checkLength(
			SecureByteArray bytes,
			int len,
			String message)
	{
		// A length equal to the limit is allowed; only a longer value throws.
		boolean b = bytes.length() > len;

		if (b)
		{
			throw new IllegalArgumentException(message);
		}
	}

	/**
	 * Probes the runtime environment; unless the probe result passes every check, a callback is registered.
	 */
	private void verifyIntegrity()
	{
		// The probe runs only on supported devices. It is given the listed classes and a 128-byte
		// buffer.
		if (DeviceCapabilities.isSupported())
		{
			List<Class<?>> classList = new ArrayList<Class<?>>();
			classList.add(RootStatusDetector.class);
			classList.add(CryptoUtils.class);
			classList.add(DeviceCapabilities.class);
			classList.add(SecurityDetectionService.class);
			classList.add(DebuggerDetector.class);
			classList.add(DataSender.class);
			classList.add(HttpURLConnection.class);

			byte[] tmpBuf = new byte[128];
			byte[] rootPreloadedApps = ByteCodec.instance.probeEnvironment(true, tmpBuf,
					classList);
			boolean bVerified = false;


			// A result of exactly three zeros skips the checks below and so leaves the probe
			// unverified.
			if (rootPreloadedApps == null || rootPreloadedApps.length != 3 || rootPreloadedApps[0] != 0
					|| rootPreloadedApps[1] != 0 || rootPreloadedApps[2] != 0)
			{
				if (rootPreloadedApps != null && tmpBuf != null)
				{
					// The result must hold three distinct non-negative indices into the buffer.
					// Because they are bytes, each index is at most 127 and stays inside the
					// 128-byte buffer.
					if (rootPreloadedApps.length == 3 && tmpBuf.length == 128 && rootPreloadedApps[0] >= 0
							&& rootPreloadedApps[1] >= 0 && rootPreloadedApps[2] >= 0
							&& rootPreloadedApps[0] != rootPreloadedApps[1]
							&& rootPreloadedApps[1] != rootPreloadedApps[2]
							&& rootPreloadedApps[0] != rootPreloadedApps[2])
					{
						byte firstByte = tmpBuf[rootPreloadedApps[0]];
						byte secondByte = tmpBuf[rootPreloadedApps[1]];
						byte thirdByte = tmpBuf[rootPreloadedApps[2]];
						// The bytes at those indices must all lie in 0..100 and be ordered third <
						// first < second. For example, values 40, 70 and 10 at the three indices
						// pass.
						if (firstByte < secondByte && firstByte >= 0 && firstByte <= 100 && secondByte >= 0
								&& secondByte <= 100 && thirdByte >= 0 && thirdByte <= 100 && thirdByte < firstByte)
						{
							bVerified = true;
							if (DeviceCapabilities.isEmulator())
							{
								// On an emulator, a verified probe also resets the codec.
								ByteCodec.instance.reset();
							}
						}
					}
				}
			}

			if (!bVerified)
			{
				ByteCodec.instance.registerCallback(new CallbackRunner());
			}
		}
	}

	
	/**
	 * nameTable, aSeed and aHashMap are filled before any decode call, which makes these the first
	 * statements to run when the class is initialized.
	 */
	static
	{
		loadNameTable();
		SoftOathDevice.aSeed = 4840321646101392733L;
		SoftOathDevice.aHashMap = new char[]{};
	}

	private final SoftOathSettingsImpl settings;
	/**
	 * Expiry of the last time-based code, in UTC seconds. Long.MAX_VALUE means no time limit.
	 */
	private long expiryTime;
	private final UtcClock clock;
	private final NativeDataReader seed;
	private final NativeFingerprintHandle keyData;

	/**
	 * Decodes a string from the character table.
	 */
	private static String decodeString(
			int length,
			char key,
			int offset)
	{
		char[] k = new char[length];
		int i = 0;

		while (i < length)
		{
			k[i] = (char) (SoftOathDevice.aHashMap[offset + i] ^ i * SoftOathDevice.aSeed ^ key);
			i++;
		}

		return new String(k);
	}

	/**
	 * Reads the text of a wrapped error through a method looked up by name.
	 */
	private static String describe(WrappedException exception)
	{
		try
		{
			return (String) WrappedException.class
					.getMethod(decodeName((short) 0, (byte) -1, (byte) 0), (Class<?>[]) null)
					.invoke(exception, (Object[]) null);
		}
		catch (Throwable throwable)
		{
			Throwable cause = throwable.getCause();
			throw sneakyThrow(cause != null ? cause : throwable);
		}
	}

	/**
	 * Decodes the method name used by {@link #describe(WrappedException)}.
	 */
	private static String decodeName(short offset, byte start, byte lengthKey)
	{
		int index = start + 4;
		byte[] data = nameTable;
		int last = 10 - 3 * lengthKey - 1;
		int position = 0;
		int value = 103 - 4 * offset;
		byte[] result = new byte[last + 1];
		if (data == null)
		{
			value = index - value - 7;
		}
		while (true)
		{
			result[position] = (byte) value;
			index++;
			if (position == last)
			{
				return new String(result, 0);
			}
			position++;
			value = value - data[index] - 7;
		}
	}

	private static void loadNameTable()
	{
		nameTable = new byte[]{};
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
