/*
 * Builds an encrypted one-time-password provisioning request and turns the server's encrypted
 * reply into a ProtocolV5Cipher, with one instance serving both steps. createPayload checks the
 * caller's secret, has buildPayloadJson assemble a nested AttributeStore request and encrypts it
 * with the crypto KeyWrapper. completeProvisioning hands the reply to parseResponse, which
 * decrypts it with that same KeyWrapper and passes the clear bytes to parsePayload. parsePayload
 * walks the nested reply, rejects values outside fixed ranges, may download and gunzip a file
 * through fetchCachedUrl, and packs the checked pieces into the result. Map keys, messages and
 * reflectively used class and method names come at run time from decryptString over stringTable or
 * decryptLiteral over byteTable, both set up by the static initializer.
 */
package util.provisioning;

import android.content.Context;
import android.util.Base64;

import com.welrotec.idp.mobile.core.ApplicationContextHolder;
import com.welrotec.idp.mobile.core.IdpNetworkException;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.provisioning.IdpProvisioningException;
import com.welrotec.idp.mobile.otp.provisioning.MobileProvisioningProtocol;

import util.sdk.impl.transport.AppContext;
import util.crypto.codec2.AesCipher;
import util.crypto.codec2.RandomSource;
import util.process.api.AttributeStore;
import util.process.api.AttributeValue;
import util.process.api.TemplateParseException;
import util.error.WrappedException;
import util.idp.core.CodedException;
import util.idp.core.KeyWrapper;
import util.idp.core.NativeValues;
import util.device.probe.CodecUtil;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import static util.otp.scramble.PinAuthUtil.getValueOfType;
import static util.otp.scramble.PinAuthUtil.intToBytes;

/**
 * Handles provisioning of MobileOTP credentials.
 */
public class OtpProvisioner extends ProvisioningProtocol {
    /**
     * Base for buildKeyName, so it names the cached file and feeds the salt derivation in
     * parsePayload; fetchCachedUrl downloads from its own parameter, not from this field.
     */
    private String url;
    /**
     * createPayload encrypts with this KeyWrapper and parseResponse decrypts with it and then
     * calls close, so both steps of one round go through this same instance.
     */
    private KeyWrapper crypto = new KeyWrapper();
    /**
     * Supplies getStream and getHeaders for the download in fetchCachedUrl, which requires it to
     * be non-null.
     */
    private AppContext context;

    /**
     * When set, replaces the context passed to the constructor.
     */
    private static AppContext defaultContext;

    /**
     * defaultContext is static and read only here, so setting it affects instances built
     * afterwards, not ones that already exist.
     */
    OtpProvisioner(AppContext context, String url) {
        this.context = (defaultContext != null) ? defaultContext : context;
        this.url = url;
    }

    /**
     * Builds the provisioning request for the given secret and encrypts it.
     *
     * @param secret - a string of 6 to 32 characters.
     * @param name   - identifier included in the request.
     * @param salt   - passed to the encryption.
     * @param nonce  - passed to the encryption.
     * @param rand   - not used.
     * @return A SealedPayload for protocol version 5 holding the encrypted request
     * @throws IdpProvisioningException - if the request cannot be built.
     */
    @Override
    public SealedPayload createPayload(SecureString secret, String name, byte[] salt, byte[] nonce,
                                       RandomSource rand) throws IdpProvisioningException {
        // The checks run in argument order before any work; salt and nonce share one failure
        // message, and rand is not checked.
        CodecUtil.requireValid(secret);
        CodecUtil.requireAllNonEmpty(new String[]{name});
        CodecUtil.requireNonEmptyBytes(salt, decryptString(29, '\0', 0).intern());
        CodecUtil.requireNonEmptyBytes(nonce, decryptString(29, '\0', 0).intern());

        /*
         * The secret must be between 6 and 32 characters long
         */
        if (secret.length() < 6 || secret.length() > 32) {
            // A length of 5 or 33 lands here; 6 and 32 both pass because both bounds are
            // inclusive.
            throw new IllegalArgumentException(decryptString(32, '\u5aa0', 29).intern());
        }

        // The request is built as text first and then encrypted with a fixed decoded label plus
        // the caller's salt and nonce.
        String payload = buildPayloadJson(secret, name);
        byte[] ciphertext = crypto.encrypt(payload, decryptString(47, '\u3058', 61).intern(), salt, nonce);
        // The two nulls leave the other SealedPayload slots empty; of this object, parseResponse
        // later reads only the version.
        return new SealedPayload(MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V5.getVersion(), null, null,
                ciphertext);
    }

    /*
     * Builds the cleartext body of the provisioning request.
     */
    String buildPayloadJson(SecureString secret, String name) throws IdpProvisioningException {
        // This package-private method can be reached without going through createPayload, so the
        // secret is checked again here; the 6-to-32 length rule exists only in createPayload.
        CodecUtil.requireNonEmptySecure(secret, decryptString(29, '\0', 0).intern());

        try {

            // The top level holds a status pair, the data block and the metadata block;
            // parsePayload requires the same status key and value in the server's reply.
            AttributeStore v5payload = new AttributeStore();

            v5payload.put(decryptString(6, '\0', 149).intern(), decryptString(3, '\0', 155).intern());

            AttributeStore data = new AttributeStore();
            // The key decoded from offset 158 is the one parsePayload reads as the status of the
            // returned payload, crypto block and backing block.
            data.put(decryptString(4, '\ua002', 158).intern(), decryptString(17, '\u3990', 162).intern());
            data.put(decryptString(6, '\u764a', 179).intern(), name);
            data.put(decryptString(16, '\u4d4c', 185).intern(), secret.toString());
            v5payload.put(decryptString(13, '\0', 201).intern(), data);

            AttributeStore metadata = new AttributeStore();
            // SimpleDateFormat formats in the device's default time zone; Locale.US keeps digits
            // and month or day names the same whatever the user's locale is.
            SimpleDateFormat format = new SimpleDateFormat(decryptString(24, '\ucc97', 214).intern(), Locale.US);
            metadata.put(decryptString(4, '\0', 238).intern(), format.format(new Date()));

            // The nesting is built inside out: secondary holds one native long, primary holds
            // secondary, sdkVersionsStore holds another native long plus primary, client holds
            // sdkVersionsStore and metadata holds client.
            AttributeStore primary = new AttributeStore();
            AttributeStore secondary = new AttributeStore();
            secondary.put(decryptString(12, '\u0940', 242).intern(), Long.toString(NativeValues.readSecondaryLong()));
            primary.put(decryptString(11, '\u439d', 254).intern(), secondary);

            AttributeStore sdkVersionsStore = new AttributeStore();
            sdkVersionsStore.put(decryptString(7, '\u6f81', 265).intern(), Long.toString(NativeValues.readPrimaryLong()));
            sdkVersionsStore.put(decryptString(10, '\0', 272).intern(), primary);

            AttributeStore client = new AttributeStore();
            client.put(decryptString(3, '\0', 282).intern(), sdkVersionsStore);

            metadata.put(decryptString(7, '\ueabc', 285).intern(), client);
            // parsePayload looks up the outer block of the reply with this same metadata key.
            v5payload.put(decryptString(4, '\u8bbf', 292).intern(), metadata);

            // toString serializes the whole nested store, and createPayload encrypts exactly this
            // text.
            return v5payload.toString();

        } catch (TemplateParseException e) {
            // the exception text comes from a reflectively resolved String accessor
            String message;
            try {
                // decryptLiteral turns byteTable[40], that value OR 0x11, and byteTable[53] into
                // the accessor's name; every exception handler in this class uses these same three
                // arguments.
                byte nameLength = byteTable[40];
                message = (String) TemplateParseException.class
                        .getMethod(decryptLiteral(nameLength, (byte) (nameLength | 0x11), byteTable[53]))
                        .invoke(e);
            } catch (Throwable t) {
                // A failure of the reflective lookup or call escapes unchecked through
                // rethrowCause instead of as an IdpProvisioningException.
                throw rethrowCause(t);
            }
            // Only the text is kept; the TemplateParseException is not attached as cause.
            throw new IdpProvisioningException(message);
        }
    }

    /**
     * Decrypts the server response and parses it.
     *
     * @param request  - the request that was sent
     * @param response - the encrypted response
     * @throws IdpProvisioningException - if the response cannot be parsed.
     */
    @Override
    public ProvisioningResult completeProvisioning(SealedPayload request, Credential response)
            throws WrappedException, IdpProvisioningException, CodedException {
        // The ProtocolV5Cipher is returned as the ProvisioningResult; nothing else happens here.
        return parseResponse(request, response);
    }

    public ProtocolV5Cipher parseResponse(SealedPayload request, Credential response)
            throws IdpProvisioningException {
        // A null request or response gets IllegalArgumentException rather than
        // IdpProvisioningException, with the same decoded message as the empty-argument checks.
        if (request == null || response == null) {
            throw new IllegalArgumentException(decryptString(29, '\0', 0).intern());
        }
        CodecUtil.requireNonEmptyBytes(response.getData(), decryptString(29, '\0', 0).intern());
        // Only a request stamped with the V5 version, as createPayload does, gets past here; any
        // other version is rejected before decryption starts.
        if (MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V5.getVersion() != request.getVersion()) {
            throw new IllegalArgumentException(decryptString(41, '\ue2a1', 108).intern());
        }
        // Starts as null so the finally block has a value to pass even when decrypt throws.
        byte[] clearBytes = null;
        ProtocolV5Cipher result;
        try {
            clearBytes = crypto.decrypt(response.getData());
            // close runs before parsePayload, so the KeyWrapper is already closed if parsing then
            // fails.
            crypto.close();
            result = parsePayload(clearBytes);
        } finally {
            // The decrypted reply is overwritten whether parsing succeeds or throws.
            CodecUtil.scrambleBytes(clearBytes);
        }
        return result;
    }

    ProtocolV5Cipher parsePayload(byte[] payload) throws IdpProvisioningException {
        // One message shared by every range and consistency failure below.
        String invalidResponse = decryptString(38, '\uc9fb', 417).intern();
        CodecUtil.requireNonEmptyBytes(payload, decryptString(29, '\0', 0).intern());

        // These are the defaults when the payload status matches neither known value: type 2,
        // length 0, version -1.
        int tokenType = 2;
        int tokenLength = 0;
        int tokenVersion = -1;
        byte[] clearBytes = null;
        // Five bytes: byte 0 for the result code and bytes 1 to 4 for the integer read beside it;
        // they stay zero when the backing block has no recognized state.
        byte[] opaqueContents = new byte[5];
        byte[] ciphertext = null;
        byte[] serverkey = null;
        byte[] salt = null;
        byte[] iv = null;
        Map<String, String> cachingHeaders = new HashMap<>();
        // Stays 1 unless the payload's boolean flag is true, which makes it 2; crypto case 0
        // rejects 2.
        int innerCrypto = 1;

        try {
            AttributeStore outer = new AttributeStore(new String(payload));
            AttributeStore error = getValueOfType(outer, decryptString(6, '\ua3b3', 296).intern(), AttributeStore.class);
            // Any non-zero code aborts, and the message starts with the code, e.g. code 7 gives 7,
            // then a one-character separator, then a fixed text.
            int errorCode = getValueOfType(error, decryptString(4, '\0', 302).intern(), Integer.class);
            if (errorCode != 0) {
                throw new IdpProvisioningException(errorCode + decryptString(1, '\0', 306).intern() + decryptString(94, '\u3b8b', 307).intern());
            }
            String status = getValueOfType(outer, decryptString(6, '\0', 149).intern(), String.class);
            if (!status.equals(decryptString(3, '\0', 155).intern())) {
                // Only reached when errorCode is 0, so a wrong status yields a message that starts
                // with 0.
                throw new IdpProvisioningException(errorCode + decryptString(1, '\0', 306).intern() + decryptString(94, '\u3b8b', 307).intern());
            }
            // tmp is found with the key buildPayloadJson used for metadata; the payload and
            // backing blocks are each the first element of a list inside it.
            AttributeStore tmp = getValueOfType(outer, decryptString(4, '\u8bbf', 292).intern(), AttributeStore.class);
            AttributeStore v5payload = (AttributeStore) getValueOfType(tmp, decryptString(6, '\ua247', 401).intern(), AttributeValue.class).get(0);
            String v5status = getValueOfType(v5payload, decryptString(4, '\ua002', 158).intern(), String.class);

            int statusIndex = -1;
            // The hash picks a candidate and equals confirms it, since different strings can share
            // a hash; a status matching neither leaves statusIndex at -1.
            switch (v5status.hashCode()) {
                case 66482:
                    if (v5status.equals(decryptString(3, '\u689f', 407).intern())) {
                        statusIndex = 0;
                    }
                    break;
                case 2418630:
                    if (v5status.equals(decryptString(4, '\0', 410).intern())) {
                        statusIndex = 1;
                    }
                    break;
                default:
                    break;
            }
            switch (statusIndex) {
                case 0:
                    // The first status fixes the length at 16 and parses the version from a
                    // string; a non-numeric string throws NumberFormatException, which the outer
                    // catch turns into IdpProvisioningException.
                    tokenType = 1;
                    tokenLength = 16;
                    tokenVersion = Integer.valueOf(getValueOfType(v5payload, decryptString(3, '\u5e9a', 414).intern(), String.class));
                    // The version must be 0 to 99 inclusive: "99" passes, while "100" or "-1" is
                    // rejected.
                    if (tokenVersion < 0 || tokenVersion > 99) {
                        throw new IdpProvisioningException(invalidResponse);
                    }
                    break;
                case 1:
                    tokenType = 2;
                    // The second status takes its length from the reply; crypto case 1 checks it
                    // and crypto case 0 replaces it.
                    tokenLength = getValueOfType(v5payload, decryptString(6, '\u46e6', 455).intern(), Integer.class).intValue();
                    break;
                default:
                    break;
            }

            // policyValue goes to ProtocolV5Cipher without any range check.
            int policyValue = getValueOfType(v5payload, decryptString(11, '\0', 461).intern(), Integer.class).intValue();
            if (getValueOfType(v5payload, decryptString(19, '\0', 472).intern(), Boolean.class).booleanValue()) {
                innerCrypto = 2;
            }

            // The crypto block sits two levels below the payload, and its own status picks one of
            // the two branches below.
            AttributeStore cryptoStore = getValueOfType(getValueOfType(v5payload, decryptString(3, '\ue7da', 491).intern(), AttributeStore.class), decryptString(10, '\u2181', 494).intern(), AttributeStore.class);
            String cryptoStatus = getValueOfType(cryptoStore, decryptString(4, '\ua002', 158).intern(), String.class);

            int cryptoIndex = -1;
            switch (cryptoStatus.hashCode()) {
                case -157767835:
                    if (cryptoStatus.equals(decryptString(11, '\u3de6', 516).intern())) {
                        cryptoIndex = 1;
                    }
                    break;
                case -67713662:
                    if (cryptoStatus.equals(decryptString(12, '\0', 504).intern())) {
                        cryptoIndex = 0;
                    }
                    break;
                default:
                    break;
            }
            switch (cryptoIndex) {
                case 0:
                    // This branch accepts only tokenType 2 with innerCrypto 1, so a reply with the
                    // first payload status or a true flag fails here.
                    if (tokenType != 2) {
                        throw new IdpProvisioningException(invalidResponse);
                    }
                    if (innerCrypto == 2) {
                        throw new IdpProvisioningException(invalidResponse);
                    }
                    iv = Base64.decode(getValueOfType(cryptoStore, decryptString(11, '\uf753', 527).intern(), String.class), Base64.DEFAULT);
                    // Exact sizes are enforced: a 16-byte IV, a 256-byte server key and a declared
                    // length of exactly 250, which overwrites any length read earlier.
                    if (iv.length != 16) {
                        throw new IdpProvisioningException(invalidResponse);
                    }
                    serverkey = Base64.decode(getValueOfType(cryptoStore, decryptString(14, '\0', 538).intern(), String.class), Base64.DEFAULT);
                    if (serverkey.length != 256) {
                        throw new IdpProvisioningException(invalidResponse);
                    }
                    tokenLength = getValueOfType(cryptoStore, decryptString(11, '\uf547', 552).intern(), Integer.class).intValue();
                    if (tokenLength != 250) {
                        throw new IdpProvisioningException(invalidResponse);
                    }
                    ciphertext = Base64.decode(getValueOfType(cryptoStore, decryptString(16, '\0', 563).intern(), String.class), Base64.DEFAULT);
                    // selector is the address handed to fetchCachedUrl, which writes the gunzipped
                    // download to a file named by buildKeyName().
                    String selector = getValueOfType(cryptoStore, decryptString(5, '\uc2f6', 579).intern(), String.class);
                    fetchCachedUrl(selector);
                    // The salt is 16 bytes derived from buildKeyName() encoded in a decoded
                    // charset; the byte count of that same encoding is passed to ProtocolV5Cipher
                    // at the end.
                    salt = AesCipher.deriveKey(AesCipher.CipherMode.DEFAULT, buildKeyName().getBytes(decryptString(5, '\0', 584).intern()), 16);
                    // With a selector present, ciphertext must be at least 8 bytes: 7 is rejected
                    // and 8 passes.
                    if (selector != null && ciphertext.length < 8) {
                        throw new IdpProvisioningException(invalidResponse);
                    }
                    break;
                case 1:
                    // For tokenType 2, only lengths 20, 32 and 64 pass, so 16 read from the reply
                    // fails; tokenType 1 with its fixed 16 skips the test. iv and salt stay null
                    // on this branch.
                    if (2 == tokenType && tokenLength != 20 && tokenLength != 32 && tokenLength != 64) {
                        throw new IdpProvisioningException(invalidResponse);
                    }
                    serverkey = Base64.decode(getValueOfType(cryptoStore, decryptString(12, '\udd52', 589).intern(), String.class), Base64.DEFAULT);
                    ciphertext = Base64.decode(getValueOfType(cryptoStore, decryptString(14, '\uc7ad', 601).intern(), String.class), Base64.DEFAULT);
                    break;
                default:
                    throw new IdpProvisioningException(invalidResponse);
            }

            // The backing block is tied to the crypto block: one value in cryptoStore must equal
            // one in backing, or the reply is rejected.
            AttributeStore backing = (AttributeStore) getValueOfType(tmp, decryptString(14, '\u47a5', 615).intern(), AttributeValue.class).get(0);
            if (!getValueOfType(cryptoStore, decryptString(16, '\0', 629).intern(), String.class).equals(getValueOfType(backing, decryptString(4, '\uc2e0', 645).intern(), String.class))) {
                throw new IdpProvisioningException(invalidResponse);
            }

            String backingState = getValueOfType(backing, decryptString(4, '\ua002', 158).intern(), String.class);
            int backingIndex = -1;
            // Only one backing state is recognized; any other leaves clearBytes null and
            // opaqueContents all zero.
            switch (backingState.hashCode()) {
                case 150717543:
                    if (backingState.equals(decryptString(7, '\u6315', 649).intern())) {
                        backingIndex = 0;
                    }
                    break;
                default:
                    break;
            }
            switch (backingIndex) {
                case 0:
                    clearBytes = Base64.decode(getValueOfType(backing, decryptString(17, '\u8dd0', 656).intern(), String.class), Base64.DEFAULT);
                    // The decoded backing bytes must be at least 8 long.
                    if (clearBytes == null || clearBytes.length < 8) {
                        throw new IdpProvisioningException(invalidResponse);
                    }
                    // Enum valueOf throws IllegalArgumentException for an unknown name, and the
                    // outer catch converts that.
                    ProvisioningResult.Code code = ProvisioningResult.Code.valueOf(getValueOfType(backing, decryptString(15, '\u6222', 673).intern(), String.class));
                    int t = getValueOfType(backing, decryptString(23, '\0', 688).intern(), Integer.class).intValue();
                    // Byte 0 gets the one byte intToBytes returns for the code value, and bytes 1
                    // to 4 get the four bytes it returns for t.
                    System.arraycopy(intToBytes(code.getValue(), 1), 0, opaqueContents, 0, 1);
                    System.arraycopy(intToBytes(t, 4), 0, opaqueContents, 1, 4);
                    break;
                default:
                    break;
            }

            AttributeStore tierList = getValueOfType(v5payload, decryptString(9, '\ue876', 711).intern(), AttributeStore.class);
            Enumeration listKeys = tierList.keys();

            while (listKeys.hasMoreElements()) {
                String key = (String) listKeys.nextElement();
                String trimmedKey = key.trim();
                // After trimming, the key must start with the 11-character prefix and be longer
                // than it: a key that is exactly the prefix is skipped, and one with a twelfth
                // character is kept under its untrimmed form.
                if (trimmedKey.startsWith(decryptString(11, '\0', 720).intern())
                        && trimmedKey.length() > decryptString(11, '\0', 720).intern().length()) {
                    cachingHeaders.put(key, tierList.getString(key));
                }
            }
            // The result packs the checked values, the byte length of the key name and the
            // collected entries.
            return new ProtocolV5Cipher((byte) tokenType, tokenLength, tokenVersion, policyValue,
                    buildKeyName().getBytes(decryptString(5, '\0', 584).intern()).length, clearBytes,
                    opaqueContents, ciphertext, serverkey, iv, salt, cachingHeaders, innerCrypto);
        } catch (Exception e) {
            // the exception text comes from a reflectively resolved String accessor
            String message;
            // Every failure in the try lands here, including the IdpProvisioningException thrown
            // above, and is rethrown as a new IdpProvisioningException that carries only the text.
            try {
                byte nameLength = byteTable[40];
                message = (String) Exception.class
                        .getMethod(decryptLiteral(nameLength, (byte) (nameLength | 0x11), byteTable[53]))
                        .invoke(e);
            } catch (Throwable t) {
                throw rethrowCause(t);
            }
            throw new IdpProvisioningException(message);
        } finally {
            // Runs on success and on failure; arrays that were never assigned are still null when
            // they reach here.
            CodecUtil.scrambleBytes(ciphertext);
            CodecUtil.scrambleBytes(clearBytes);
            CodecUtil.scrambleBytes(serverkey);
            CodecUtil.scrambleBytes(salt);
            CodecUtil.scrambleBytes(iv);
            CodecUtil.scrambleBytes(opaqueContents);
        }
    }

    private String buildKeyName() {
        // The field url plus a fixed decoded suffix; it serves both as the cached file's name and
        // as key-derivation input, so the two always change together.
        return url + decryptString(4, '\0', 731).intern();
    }

    private void closeQuietly(Closeable... closeables) {
        // Null or empty varargs are ignored, null entries are skipped, and a failing close does
        // not stop the remaining ones from closing.
        if (closeables != null && closeables.length != 0) {
            for (Closeable closeable : closeables) {
                try {
                    if (closeable == null) continue;
                    closeable.close();
                } catch (Exception exception) { /* Empty Block - we can't do anything in here */ }
            }
        }
    }

    /**
     * Downloads the resource at the given URL, decompresses it with GZIP and writes it to a local file.
     *
     * @param url
     * @return the text the local file yields through a reflectively resolved accessor
     * @throws IdpNetworkException if reading or writing fails
     */
    String fetchCachedUrl(String url) throws IdpNetworkException, CodedException {
        ByteArrayInputStream inputStream = null;
        // Here url is the parameter, while context is still the field, since the local Android
        // Context is declared only below; both must be non-null.
        CodecUtil.requireAllNonNull(url, context);
        GZIPInputStream gzipStream = null;
        FileOutputStream outputStream = null;
        try {
            Map<String, String> properties = new HashMap<>();
            // One request property is sent, and its value is the same decoded string the response
            // header must carry.
            properties.put(decryptString(15, '\0', 735).intern(), decryptString(4, '\0', 750).intern());
            // This local Context hides the field from here on, so the download reaches the field
            // as this.context.
            Context context = ApplicationContextHolder.getContext();
            // File operations are resolved reflectively
            Object baseDir;
            try {
                // A class and a no-argument method, both named by byteTable entries, are resolved
                // and invoked on the Android context to get the base directory object.
                Class contextClass = Class.forName(decryptLiteral((byte) -byteTable[1], byteTable[25], byteTable[9]));
                byte nameLength = byteTable[5];
                baseDir = contextClass.getMethod(decryptLiteral(nameLength, (byte) (nameLength | 0x40), byteTable[53]))
                        .invoke(context);
            } catch (Throwable t) {
                throw rethrowCause(t);
            }
            String dirName = decryptString(3, '\0', 754).intern();
            Object parentDir;
            try {
                // The directory object comes from a two-argument constructor, taking an instance
                // of the same class and a String, fed with baseDir and dirName.
                parentDir = Class.forName(decryptLiteral(byteTable[53], (byte) (byteTable[28] + 1), (byte) (byteTable[15] - 1)))
                        .getDeclaredConstructor(Class.forName(decryptLiteral(byteTable[53],
                                (byte) (byteTable[28] + 1), (byte) (byteTable[15] - 1))), String.class)
                        .newInstance(baseDir, dirName);
            } catch (Throwable t) {
                throw rethrowCause(t);
            }
            boolean parentExists;
            try {
                // A no-argument boolean method is called on the directory; when it returns false,
                // a second method is invoked and its result is dropped.
                parentExists = ((Boolean) Class.forName(decryptLiteral(byteTable[53], (byte) (byteTable[28] + 1),
                        (byte) (byteTable[15] - 1)))
                        .getMethod(decryptLiteral(byteTable[9], (byte) -byteTable[44], byteTable[40]))
                        .invoke(parentDir)).booleanValue();
            } catch (Throwable t) {
                throw rethrowCause(t);
            }
            if (!parentExists) {
                try {
                    Class fileClass = Class.forName(decryptLiteral(byteTable[53], (byte) (byteTable[28] + 1),
                            (byte) (byteTable[15] - 1)));
                    byte nameLength = byteTable[9];
                    ((Boolean) fileClass.getMethod(decryptLiteral(nameLength, (byte) (nameLength | 0x35), (byte) -byteTable[36]))
                            .invoke(parentDir)).booleanValue();
                } catch (Throwable t) {
                    throw rethrowCause(t);
                }
            }
            String fileName = buildKeyName();
            File file;
            try {
                // The target file is constructed the same way inside parentDir and named by
                // buildKeyName(); the cast requires that class to produce a File.
                file = (File) Class.forName(decryptLiteral(byteTable[53], (byte) (byteTable[28] + 1), (byte) (byteTable[15] - 1)))
                        .getDeclaredConstructor(Class.forName(decryptLiteral(byteTable[53],
                                (byte) (byteTable[28] + 1), (byte) (byteTable[15] - 1))), String.class)
                        .newInstance(parentDir, fileName);
            } catch (Throwable t) {
                throw rethrowCause(t);
            }
            boolean fileExists;
            try {
                fileExists = ((Boolean) Class.forName(decryptLiteral(byteTable[53], (byte) (byteTable[28] + 1),
                        (byte) (byteTable[15] - 1)))
                        .getMethod(decryptLiteral(byteTable[9], (byte) -byteTable[44], byteTable[40]))
                        .invoke(file)).booleanValue();
            } catch (Throwable t) {
                throw rethrowCause(t);
            }
            // The same boolean check is repeated on the file; on false, a method different from
            // the directory's second one is invoked.
            if (!fileExists) {
                try {
                    Class fileClass = Class.forName(decryptLiteral(byteTable[53], (byte) (byteTable[28] + 1),
                            (byte) (byteTable[15] - 1)));
                    byte nameLength = byteTable[9];
                    ((Boolean) fileClass.getMethod(decryptLiteral(nameLength, (byte) (nameLength | 0x1e), (byte) -byteTable[26]))
                            .invoke(file)).booleanValue();
                } catch (Throwable t) {
                    throw rethrowCause(t);
                }
            }
            // The file is opened for writing before the download, so an open failure becomes
            // FileNotFoundException; opening also drops any earlier content.
            outputStream = new FileOutputStream(file);
            inputStream = this.context.getStream(new URL(url), properties);
            String headerValue = null;
            Map<String, List<String>> responseHeaders = this.context.getHeaders();
            // Headers must be present and the looked-up header's first value must equal the
            // requested value, or an IOException follows, with one message for missing headers and
            // another for a missing or wrong header; every path reaching the loop has set
            // gzipStream.
            if (responseHeaders != null && !responseHeaders.isEmpty()) {
                List<String> values = responseHeaders.get(decryptString(16, '\ub840', 780).intern());
                if (values != null && !values.isEmpty()) {
                    headerValue = values.get(0);
                    if (!decryptString(4, '\0', 750).intern().equals(headerValue)) {
                        throw new IOException(decryptString(37, '\0', 796).intern());
                    }
                    gzipStream = new GZIPInputStream(inputStream);
                } else {
                    throw new IOException(decryptString(37, '\0', 796).intern());
                }
            } else {
                throw new IOException(decryptString(23, '\u2f15', 757).intern());
            }
            int n;
            byte[] buf = new byte[1024];
            // Copies in chunks of at most 1024 bytes until read returns -1, so a 2500-byte body
            // needs at least three reads.
            while ((n = gzipStream.read(buf)) != -1) {
                outputStream.write(buf, 0, n);
            }
            outputStream.flush();

            String result;
            try {
                // The result is whatever String a no-argument method of the file's class returns
                // for the written file.
                result = (String) Class.forName(decryptLiteral(byteTable[53], (byte) (byteTable[28] + 1),
                        (byte) (byteTable[15] - 1)))
                        .getMethod(decryptLiteral(byteTable[8], (byte) -byteTable[11], byteTable[53]))
                        .invoke(file);
            } catch (Throwable t) {
                throw rethrowCause(t);
            }
            return result;
        } catch (FileNotFoundException e) {
            // FileNotFoundException must be caught before its superclass IOException; both become
            // IdpNetworkException with the original exception as cause and the reflectively read
            // text.
            String message;
            try {
                byte nameLength = byteTable[40];
                message = (String) FileNotFoundException.class
                        .getMethod(decryptLiteral(nameLength, (byte) (nameLength | 0x11), byteTable[53]))
                        .invoke(e);
            } catch (Throwable t) {
                throw rethrowCause(t);
            }
            throw new IdpNetworkException(e, message);
        } catch (IOException e) {
            String message;
            try {
                byte nameLength = byteTable[40];
                message = (String) IOException.class
                        .getMethod(decryptLiteral(nameLength, (byte) (nameLength | 0x11), byteTable[53]))
                        .invoke(e);
            } catch (Throwable t) {
                throw rethrowCause(t);
            }
            throw new IdpNetworkException(e, message);
        } finally {
            // Closes the output first, then the gzip wrapper, then the raw stream; closeQuietly
            // skips any still null.
            closeQuietly(outputStream, gzipStream, inputStream);
        }
    }

    /**
     * Used by decryptString: char i is XORed with i times this value, truncated to 16 bits along
     * with the rest.
     */
    private static long xorKey;
    /**
     * Read by decryptLiteral and set by initByteTable, which runs first in the static block.
     */
    private static byte[] byteTable;
    private static char[] stringTable;
    private static int tableVersion;

    static {
        // Both tables are set before defaultContext and before any method can run, since every
        // decode reads them.
        initByteTable();
        initCharTable();
        defaultContext = null;
    }

    /**
     * Each char is the table entry at offset+i XORed with i*xorKey and with key, then cut to 16
     * bits; for i = 0 the middle term is 0, so a zero key yields the entry itself.
     */
    private static String decryptString(int length, char key, int offset) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (stringTable[offset + i] ^ (long) i * xorKey ^ key);
        }
        return new String(chars);
    }

    static void initCharTable() {
        try {
            xorKey = 4450125632688280289L;
            final char[] chars = new char[833];
            // Each char is built from two bytes, high byte first as ByteBuffer orders them by
            // default; ISO-8859-1 is a standard charset, and the catch only rethrows unchecked
            // since the method declares nothing.
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1"))
                    .asCharBuffer()
                    .get(chars, 0, 833);
            stringTable = chars;
        } catch (UnsupportedEncodingException e) {
            throw sneakyThrow(e);
        }
    }

    /*
     * Decodes a name from the byte table: each byte is derived from the previous one
     * and the table entry at the next index.
     */
    private static String decryptLiteral(short length, short offset, short seed) {
        // With byteTable set, the first byte is seed + 97, e.g. seed 3 gives 100; each later byte
        // is the previous value minus the table entry at the next index minus 5, so 100 with entry
        // -2 gives 97, for length + 6 bytes in all.
        int value = seed;
        int index = offset;
        int size = length;
        index += 4;
        size += 6;
        byte[] table = byteTable;
        value += 97;
        int position = -1;
        byte[] result = new byte[size];
        size--;
        int previous = 0;
        int delta = 0;
        boolean emit;
        if (table == null) {
            previous = value;
            delta = index;
            emit = false;
        } else {
            emit = true;
        }
        while (true) {
            if (emit) {
                position++;
                index++;
                result[position] = (byte) value;
                if (position == size) {
                    // new String(byte[], int) puts high byte 0 above each byte, so each char has
                    // that byte's unsigned value, 0 to 255.
                    return new String(result, 0);
                }
                previous = value;
                delta = table[index];
                emit = false;
                continue;
            }
            value = previous + -delta - 5;
            emit = true;
        }
    }

    private static void initByteTable() {
        byteTable = new byte[]{};
        tableVersion = 50;
    }

    /*
     * Rethrows the cause of a failed reflective call, or the failure itself when it has no cause.
     */
    private static RuntimeException rethrowCause(Throwable thrown) {
        // Reflective calls wrap what the target throws as a cause, so that cause is rethrown
        // unchanged; a failure with no cause is rethrown itself, and the RuntimeException return
        // only lets callers write throw.
        Throwable cause = thrown.getCause();
        if (cause != null) {
            throw sneakyThrow(cause);
        }
        throw sneakyThrow(thrown);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call and the cast is unchecked, so any
        // Throwable, checked ones included, leaves without being declared.
        throw (T) thrown;
    }
}
