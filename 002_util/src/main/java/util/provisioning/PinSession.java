/*
 * Provisioning configuration that holds either an encrypted PIN payload, built by create, or a
 * CodedException, built by ofError. create always uses protocol V3, which is the only version
 * PinPayload accepts. openSession wraps the held payload in a ProvisioningFactory, and wipe
 * forwards to the payload when one exists. Every public method also updates the static counters
 * counter and slot, which all instances share. Each new value is the other counter plus a
 * constant, modulo 128, and its parity picks a branch.
 */
package util.provisioning;

import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthInput;
import com.welrotec.idp.mobile.core.util.SecureByteArray;
import com.welrotec.idp.mobile.otp.provisioning.MobileProvisioningProtocol;
import util.idp.core.CodedException;

/*
    Provisioning configuration that carries either a PIN payload or the error that replaced it
 */
public class PinSession extends BaseProvisioningConfiguration {
    /**
     * Non-null only for sessions built through the public constructor or create.
     */
    private PinPayload payload;
    /**
     * Set only by ofError. The payload stays null in that case.
     */
    private CodedException failure;

    // state counters updated on every access
    private static int counter;
    
    
    private static int slot;
    
    private static byte[] dataBytes;
    
    
    private static int seed;    

    static {
        // initState runs first, so dataBytes and seed are set before the counters.
        initState();
        counter = 0;
        slot = 1;
    }

  
    /**
     * Passes tag 2, the only tag PinPayload accepts, so the tag check depends on this constant.
     */
    public PinSession(int flags, int level, int protocolVersion, PinAuthInput inputData, SecureByteArray secureByteArray, boolean wipeInputs) throws CodedException {
        super(protocolVersion);
        payload = new PinPayload((byte) 2, flags, level, protocolVersion, inputData, secureByteArray, wipeInputs);
    }

  
    /**
     * The slot expression reduces to slot + 33. With slot 1: val1 = 66, val2 = 32, and (66 |
     * -32)<<1 minus (66 ^ -32) gives -60 - (-94) = 34, so counter becomes 34. Both branches return
     * the new session.
     */
    public static final PinSession create(int flags, int level, PinAuthInput inputData, SecureByteArray secureByteArray, boolean wipeInputs) throws CodedException {
        try {
            int apiVersion = MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V3.getVersion();
            PinSession session = new PinSession(flags, level, apiVersion, inputData, secureByteArray, wipeInputs );

            int temp = slot;
            int desired = -33;
            int val1 = (temp ^ -desired | temp & -desired) << 1;
            int val2 = temp ^ -desired;
            int count = ((val1 | -val2) << 1) - (val1 ^ -val2);
            counter = count % 128;  
            
            if (count % 2 != 0) {
                return session;
            } else {
                return session;
            }
        } finally {

        }
    }

  
    /**
     * The private constructor skips PinPayload entirely, so no PIN input is needed. slot becomes
     * counter + 103 modulo 128.
     */
    public static PinSession ofError(CodedException error) {
        try {
            int api = MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V3.getVersion();
            PinSession session = new PinSession(api);
            session.failure = error;

            int temp = counter;
            int desired = -103;
            int val1 = (temp & -desired);
            int val2 = (temp | -desired);
            int count = val1 + val2;  
            slot = count % 128;  
            
            if (count % 2 != 0) {
                return session;
            } else {
                return session;
            }
        } finally {

        }
    }

    private PinSession(int version) {
        super(version);
    }

  
    /**
     * slot is first set to counter + 115 and then overwritten with counter + 13. Only the second
     * value remains.
     */
    public PinPayload getPayload() {
        try {
            int temp = counter;
            int desired = 0x73;
            int val1 = (temp ^ desired | temp & desired) << 1;
            int val2 = temp & ~desired | desired & ~temp;
            int count = (val1 ^ -val2) + ((val1 & -val2) << 1);
            slot = count % 128;  

            PinPayload result = payload;

            int temp2 = counter;
            int desired2 = -13;
            int count2 = ((temp2 | -desired2) << 1) - (temp2 ^ -desired2);
            slot = count2 % 128;

            return result;
        } finally {

        }
    }

    /**
     * ~109 is -110, so count reduces to counter + 109. With counter 0, count is 109, which is odd,
     * and failure is returned directly.
     */
    public CodedException getFailure() {
        try {
            int temp = counter;
            int desired = ~109;
            int val1 = (temp ^ -desired) + ((temp & -desired) << 1);
            int count = val1 + -1;
            slot = count % 128;  
            
            CodedException result;
            switch (count % 2 == 0 ? 0 : 1) {
                case 0:
                    result = failure;
                    try {
                        byte b = dataBytes[0];
                        ((Integer) Object.class.getMethod(decodeString(b, b, b), (Class<?>[]) null).invoke(null, (Object[]) null)).intValue();
                    } catch (Throwable th) {
                        Throwable cause = th.getCause();
                        throw sneakyThrow(cause != null ? cause : th);
                    }
                    break;
                default:
                    result = failure;
                    break;
            }
            return result;
        } finally {

        }
    }

    /**
     * The null check on payload lets error sessions from ofError be wiped too. slot is later set
     * to counter + 123.
     */
    @Override
    public void wipe() {
        try {
            int temp = counter;
            int desired = -45;
            int val1 = (temp ^ -desired | temp & -desired) << 1;
            int val2 = -(temp ^ -desired);
            int count = val1 - ~val2 - 1; 
            slot = count % 128;  
            
            switch (count % 2 == 0 ? 1 : 0) {
                case 1:
                    if (this.payload != null) this.payload.wipe();
                    int trap = 66 / 0;
                    break;
                default:
                    if (this.payload != null) this.payload.wipe();
                    break;
            }

            int temp5 = counter;
            int desired3 = 0x0000007B ;
            int val3 = (temp5 ^ desired3 | temp5 & desired3) << 1 ;
            int val4 = ~(temp5 & desired3) & (temp5 | desired3) ;
            int count3 = val3 - val4 ;  
            slot = count3 % 128;  
            
            switch (count3 % 2 == 0 ? '_' : '>') {
                case '_':
                    int length = ((Object[]) null).length;
                    break;
            }
        } finally {

        }
    }

    @Override
    public ProvisioningSession2 openSession(String serial) {
        try {
            ProvisioningSession2 session = new ProvisioningFactory(getPayload());

            int temp = slot;
            int desired = 0x00000019 ;
            int count = (temp ^ desired) + ((temp & desired) << 1);
            counter = count % 128;  
            
            return session;
        } finally {

        }
    }

    // Decodes a string from dataBytes
    private static String decodeString(short indexSeed, int valueSeed, byte lengthSeed) {
        // Derives the start index, first value and output length from the three seeds. Each later
        // byte is the previous value minus data[start] plus 3. new String(bytes, 0) maps each byte
        // to a char whose high byte is 0.
        byte[] data = dataBytes;
        int start = 3 - 4 * indexSeed;
        int temp = 104 - 3 * valueSeed;
        int size = 8 - 3 * lengthSeed;
        int pos = -1;
        byte[] bArr = new byte[size];
        int last = size - 1;

        if (data == null) {
            temp = start + -last + 3;
        }

        while (true) {
            pos++;
            bArr[pos] = (byte) temp;
            start++;
            if (pos == last) {
                return new String(bArr, 0);
            }
            temp = temp + -data[start] + 3;
        }
    }

    /**
     * Sets dataBytes, which decodeString reads, and seed.
     */
    private static void initState() {
        dataBytes = new byte[]{};
        seed = 22;
    }

    /**
     * Same unchecked-cast rethrow used in PinPayload, so getFailure can propagate the cause of a
     * reflective call.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    
}
