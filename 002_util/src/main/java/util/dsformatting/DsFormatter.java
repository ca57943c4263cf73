package util.dsformatting;

import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.dsformatting.DsCapParameters;
import com.welrotec.idp.mobile.otp.dsformatting.DsCapParameters.DsCapMode;
import com.welrotec.idp.mobile.otp.dsformatting.DsFormattingDevice;
import com.welrotec.idp.mobile.otp.dsformatting.DsTransactionData;
import com.welrotec.idp.mobile.otp.dsformatting.InvalidDigitChecksumException;
import com.welrotec.idp.mobile.otp.dsformatting.Primitive;
import com.welrotec.idp.mobile.otp.dsformatting.Template;
import com.welrotec.idp.mobile.otp.dsformatting.Template.DomainType;
import com.welrotec.idp.mobile.otp.dsformatting.util.DsFormattingTools;

import java.io.ByteArrayOutputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import util.device.probe.CodecUtil;
import util.device.probe.SecureStringImpl;

/**
 * Provides an implementation of the {@link DsFormattingDevice} interface.
 */
public class DsFormatter implements DsFormattingDevice {
    private Map<Integer, Template> templates;
    private Map<String, Primitive> primitives;

    private static char[] scrambledChars;
    private static long keySeed;
    private static byte[] keyBytes;
    private static int seed;

    static {
        initKeys();

        keySeed = -9111023318928414031L;
        scrambledChars = new char[]{};
    }

    /**
     * Constructor. Takes in a map of template IDs and templates, and a map of primitive tags and primitives.
     * 
     * @param templates
     *            The mapping of DS templates available on the system
     * @param primitives
     *            The Mapping of DS primitives available on the system
     */
    public DsFormatter(final Map<Integer, Template> templates, final Map<String, Primitive> primitives) {
    	super();
    	CodecUtil.requireNonNull(templates);
        CodecUtil.requireNonNull(primitives);
        this.templates = templates;
        this.primitives = primitives;
    }

    @Override
    public Template getTemplate(final SecureString challenge) throws InvalidDigitChecksumException {
    	Template ret = null;

        final int templateId = DsFormattingTools.getDynamicSignatureTemplateId(challenge);

        if (templateId > -1) {
            ret = getTemplate(templateId);
        }

        return ret;
    }

    @Override
    public Template getTemplate(final int id) {
    	Template ret = null;

        // get the template from the map (returns null if not present)
        ret = templates.get(id);

        return ret;
    }

    @Override
    public <T extends Primitive> T getPrimitive(final String tag) {
    	T ret = null;

        // get the primitive from the map (returns null if not present)
        ret = (T) primitives.get(tag);

        return ret;
    }

    @Override
    public DsCapParameters getCapParameters(final SecureString challenge, final DomainType domainType,
    		final DsCapMode capMode, final DsTransactionData transactionData) throws InvalidDigitChecksumException {

    	DsCapParameters ret = null;

        if (capMode == null) throw new IllegalArgumentException(decodeText(23, '\ufa02', 0).intern());

        // Compute Payload
        byte[] payload;
        switch (capMode) {
        case AUTHENTICATION:

            if (challenge != null) {
                Template template = getTemplate(challenge);
                payload = buildPayload(challenge.toString(), domainType, transactionData, template);

                if (transactionData != null) {
                    // The transaction data must use the challenge's template and list its primitives in the same order.
                    boolean bl = transactionData.getTemplate().getId() != DsFormattingTools.getDynamicSignatureTemplateId(challenge);

                    int index = 0;
                    while (index < transactionData.getEntries().size()) {
                        int tagValue = transactionData.getEntries().get(index).getPrimitive().getTag();

                        if (template == null || template.getPrimitives() == null
                                || template.getPrimitives().get(index) == null
                                || tagValue != template.getPrimitives().get(index).getTag()) {
                            bl = true;
                            break;
                        }

                        index++;
                    }

                    if (bl) throw new IllegalStateException(decodeText(77, '\u0206', 39).intern());
                }
            } else {

                payload = buildPayload(null, domainType, transactionData, null);

            }

            break;

        default:
        	throw new IllegalArgumentException(decodeText(16, '\u0773', 23).intern());
        }
        
        List<SecureString> fragments = toSecureStrings(payload);

        // final result
        ret = new DsCapParameters(capMode, challenge, null, null, fragments);

        return ret;
    }

    @Override
    public DsCapParameters getCapParameters(final DomainType domainType, final DsCapMode capMode,
            final DsTransactionData transactionData) throws InvalidDigitChecksumException {
    	DsCapParameters ret = null;

        ret = getCapParameters(null, domainType, capMode, transactionData);

        return ret;
    }

    /**
     * Builds the CAP payload.
     * 
     * @param challenge
     *            the challenge
     * @param domainType
     *            the domain
     * @param transactionData
     *            the transaction data
     * @param template
     *            the template for the challenge.
     * @return the payload
     */
    private byte[] buildPayload(final String challenge, final DomainType domainType, final DsTransactionData transactionData,
            final Template template) {
    	
    	byte[] ret = null;

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        if (challenge == null) {
            // Without a challenge only the CONNECTED and SWYS domains are accepted.
            if (domainType != DomainType.CONNECTED) {
                if (domainType != DomainType.SWYS) throw new IllegalArgumentException(decodeText(58, '\0', 116).intern());
            }
        } else {
            byte[] tlv = encodeString(challenge);
            out.write(tlv, 0, tlv.length);
        }

        if (template != null && template.getId() != 0 && transactionData != null) {
            // Write the values in the order of the template's primitives.
            Iterator<Primitive> pitr = template.getPrimitives().iterator();

            while (pitr.hasNext()) {
                Primitive primitive = pitr.next();
                Iterator<DsTransactionData.PrimitiveValue> titr = transactionData.getEntries().iterator();

                while (titr.hasNext()) {
                    DsTransactionData.PrimitiveValue bean = titr.next();
                    if (bean.getPrimitive().equals(primitive)) {
                        SecureString val = bean.getValue();
                        byte[] valBytes = ((BasePrimitive) primitive).toBytes(val);
                        out.write(valBytes, 0, valBytes.length);
                    }
                }
            }
        } else if (transactionData != null) {

            // Set after tag 24362, which must be directly followed by tag 40706.
	        int foundTLV = 0;

            // Tags from 57201 to 57210 must come in ascending, consecutive order.
	        int temp = 57200;

            Iterator<DsTransactionData.PrimitiveValue> typr = transactionData.getEntries().iterator();

            while (typr.hasNext()) {

                DsTransactionData.PrimitiveValue value = typr.next();
                int tag = value.getPrimitive().getTag();

                if (tag == 24362) {
                    foundTLV = 1;
                } else {
                    int isFound = tag == 40706 ? 1 : 0;

                    if ((isFound ^ foundTLV) != 0)
                        throw new IllegalArgumentException(decodeText(78, '\u508d', 174).intern());

                    if (foundTLV != 0) {
                        foundTLV = 0;
                    }
                }

                if (tag >= 57201 && tag <= 57210) {
                    if (temp != tag - 1) throw new IllegalArgumentException(decodeText(28, '\0', 252).intern());
                    temp = tag;
                }

                if (tag == 57155) throw new IllegalArgumentException(decodeText(52, '\u8c58', 280).intern());

                SecureString tagValue = value.getValue();
                byte[] valueBytes = ((BasePrimitive) value.getPrimitive()).toBytes(tagValue);

                out.write(valueBytes, 0, valueBytes.length);
            }

            if (foundTLV != 0)
                throw new IllegalArgumentException(decodeText(78, '\u508d', 174).intern());
        }

       	byte[] dsTransactionData = out.toByteArray();

		try {
       	    ret = transform(concatBytes(header(domainType), dsTransactionData));
		}
        finally {
			CodecUtil.zeroize(dsTransactionData);
		}

        return ret;
    }

    /**
     * Concatenate 2 byte[] arrays and returns the result.
     * @param array1 The first array (must not be {@code null}).
     * @param array2 The second array (must not be {@code null}).
     * @return A byte[] array whose values are the {@code array1} array
     * 		concatenated with the {@code array2} array.
     */
    private byte[] concatBytes(byte[] array1, byte[] array2) {
    	byte[] ret = null;

        ret = new byte[array1.length + array2.length];
        
        System.arraycopy(array1, 0, ret, 0, array1.length);
        System.arraycopy(array2, 0, ret, array1.length, array2.length);

        return ret;
    }

    /**
     * Runs the input through an instance obtained by reflection and returns its result.
     *
     * @param data
     *            Data to be processed.
     * @return the result of processing
     */
    private byte[] transform(byte[] data) {
        try {
            byte[] ret = null;

            Object instance;

            try {
                String name = decodeText(5, '\0', 332).intern();
                try {
                    instance = Class.forName(decodeLookupKey((byte) keyBytes[12], (byte) keyBytes[33], (byte) -keyBytes[9]))
                            .getMethod(decodeLookupKey((byte) keyBytes[25], (byte) -keyBytes[4], (byte) keyBytes[14]), String.class).invoke(null, new Object[]{name});
                } catch (Throwable t) {
                    throw t.getCause() != null ? t.getCause() : t;
                }
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            }

            try {
                Class.forName(decodeLookupKey((byte) keyBytes[12], (byte) keyBytes[33], (byte) -keyBytes[9]))
                        .getMethod(decodeLookupKey((byte) 36, (byte) keyBytes[12], (byte) keyBytes[20]), null).invoke(instance, null);
            } catch (Throwable t) {
                throw t.getCause() != null ? t.getCause() : t;
            }

            try {
                Class.forName(decodeLookupKey((byte) keyBytes[12], (byte) keyBytes[33], (byte) -keyBytes[9]))
                        .getMethod(decodeLookupKey((byte) (keyBytes[18] - 1), (byte) keyBytes[10], (byte) keyBytes[12]), byte[].class).invoke(instance, new Object[]{data});
            } catch (Throwable t) {
                throw t.getCause() != null ? t.getCause() : t;
            }

            try {
                ret = (byte[]) Class.forName(decodeLookupKey((byte) keyBytes[12], (byte) keyBytes[33], (byte) -keyBytes[9]))
                        .getMethod(decodeLookupKey((byte) 31, (byte) keyBytes[10], (byte) keyBytes[19]), null).invoke(instance, null);
            } catch (Throwable t) {
                throw t.getCause() != null ? t.getCause() : t;
            }

            return ret;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Encodes the challenge as a TLV with tag 9F37, a one byte length and
     * one byte per character. The length must fit into 127.
     *
     * @param value
     *            String Challenge value
     * @return byte array of encoded string value
     */
	private static byte[] encodeString(String value) {
    	byte[] ret = null;

      	ByteArrayOutputStream out = new ByteArrayOutputStream();
       
      	out.write(0x9F);
      	out.write(0x37);
        
        int maxLength = 127;
        if (value.length() > maxLength) {
            throw new IllegalArgumentException(decodeText(25, '\0', 337).intern());
        }
        out.write(value.length());

        for (char c : value.toCharArray()) {
            out.write((byte) c);
        }

        ret = out.toByteArray();

        return ret;
    }

    /**
     * Builds the header TLV for the given domain.
     *
     * @param type
     *            the domain
     * @return the header bytes
     */
    private static byte[] header(final DomainType type) {
        byte[] payload = null;
        switch (type) {
        case CONNECTED:
            payload = new byte[]{};
            break;
        case ANYWHERE:
            payload = new byte[]{};
            break;
        case SWYS:
            payload = new byte[]{};
            break;
        case EMV_AID_ANY:
            payload = new byte[]{};
            break;
        case DDA:
            payload = new byte[]{};
            break;
        default:
            throw new AssertionError(decodeText(14, '\0', 362).intern() + type);
        }
        
        byte tag = (byte) -29;
        byte length = (byte) payload.length;
        
        byte[] result = new byte[2 + length];
        
        result[0] = tag;
        result[1] = length;
        System.arraycopy(payload, 0, result, 2, length);

        return result;
    }

    /**
     * Splits the first 20 bytes into 5 groups of 4 big-endian bytes and formats each group.
     *
     * @param value
     *            byte[] value to convert to strings.
     * @return the formatted values.
     */
    private static List<SecureString> toSecureStrings(byte[] value) {
        List<SecureString> result = new ArrayList<SecureString>(5);

        for (int i = 0; i < 5; ++i) {
            long val = 0L;
            int spoint = i * 4;
            for (int b = 0; b < 4; b++) {
                val += (value[spoint + b] & 0xFFL) << ((3 - b) * 8);
            }

            result.add(new SecureStringImpl(String.format(Locale.US, decodeText(5, '\0', 376).intern(), val)));
        }

        return result;
    }

    private static String decodeText(int length, char mask, int offset) {
        char[] decoded = new char[length];
        for (int i = 0; i < length; i++) {
            decoded[i] = (char) (scrambledChars[offset + i] ^ i * keySeed ^ mask);
        }
        return new String(decoded);
    }

    private static String decodeLookupKey(short offset, byte attempts, byte increment) {
    	int i = attempts;
    	int j = offset;
    	int k = 0x75 - increment;
    	byte[] kb = keyBytes;
    	j += 4;
    	int l = -1;
    	i += 5;
    	byte[] b = new byte[i];
    	i -= 1;

    	int prev = 0;
    	int c = 0;
    	boolean first;
    	if (kb == null) {
    	    prev = i;
    	    c = j;
    	    first = false;
    	} else {
    	    first = true;
    	}

        while (true) {
            if (first) {
                l++;
                b[l] = (byte) k;
                if (l == i) {
                    return new String(b, 0);
                }
                prev = k;
                c = kb[j];
                first = false;
                continue;
            }
            j += 1;
            k = prev + c - 3;
            first = true;
        }
    }

    private static void initKeys() {
    	keyBytes = new byte[]{};
    	seed = 0x51;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
