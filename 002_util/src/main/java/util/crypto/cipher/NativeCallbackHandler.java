/*
 * Serves as the native callback that produces device fingerprint bytes into a buffer the caller
 * supplies. callback copies the state block, and any custom data, out of native memory. It builds
 * a FingerprintToken2 or a FingerprintToken from them and reports the data length through
 * saltLength. It copies the bytes into salt only when the caller's capacity is large enough. Once
 * the fingerprint array has been obtained, it is passed to CodecUtil.scrambleBytes on every exit
 * path; the two static counters are shared by all calls and only feed the parity checks.
 */
package util.crypto.cipher;

import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.sun.jna.Pointer;
import util.crypto.core.bridge.callback.CallbackBridge.CallbackInterface;
import util.device.identity.AbstractFingerprintCollector;
import util.device.probe.CodecUtil;
import util.devicefingerprint.FingerprintToken;
import util.devicefingerprint.FingerprintToken2;

public class NativeCallbackHandler implements CallbackInterface
{
    // Step counters: stepOffset stays odd and stepCounter stays even,
    // so only one side of each parity branch is ever taken
    private static int stepCounter = 0;
    private static int stepOffset = 1;

    /**
     * Returns 0 after a full copy and -102 when saltLength held less than the data length. Returns
     * -133 when a DeviceFingerprintException is raised; any other throwable is rethrown to the
     * caller.
     */
    @Override
    public int callback(Pointer state, int stateLength, Pointer customData, int customDataLength, Pointer salt, Pointer saltLength, int isLegacy, int ignore)
    {
        int parity = 2 % 2;
        int step = stepOffset + 83;
        stepCounter = step % 128;
        byte[] deviceStateData;
        byte[] customBytes = null;

        if ((step % 2) != 0)
        {
            deviceStateData = state.getByteArray(1, stateLength);
        }
        else
        {
            // Copies stateLength bytes starting at offset 0 of state into a Java array.
            deviceStateData = state.getByteArray(0, stateLength);
        }

        if (customData != null)
        {
            step = stepOffset + 57;
            stepCounter = step % 128;

            if ((step % 2) != 0)
            {
                int trap = 84 / 0;
            }

            // customBytes stays null when customData is null or its length is zero or negative,
            // and the token is then built with null custom data.
            if (customDataLength > 0)
            {
                step = stepOffset + 87;
                stepCounter = step % 128;
                customBytes = customData.getByteArray(0, customDataLength);
            }
        }

        byte[] data = null;
        int requestedLength;

        try
        {
            boolean include;

            // An ignore value of 1 clears the include flag handed to the token; any other value
            // sets it.
            if (ignore == 1)
            {
                include = false;
                step = stepOffset + 73;
                stepCounter = step % 128;
            }
            else
            {
                step = stepCounter + 119;
                stepOffset = step % 128;
                include = true;
                step = stepCounter + 119;
                stepOffset = step % 128;
            }

            AbstractFingerprintCollector collector;

            // Choose which token based on legacy flag
            if (isLegacy == 1)
            {
                collector = new FingerprintToken2(customBytes, deviceStateData, include);
                step = stepOffset + 97;
                stepCounter = step % 128;
            }
            else
            {
                collector = new FingerprintToken(customBytes, deviceStateData, include);
                step = stepOffset + 3;
                stepCounter = step % 128;
            }

            data = collector.getData();
            // saltLength works in both directions: its first int is read as the capacity of salt,
            // then overwritten with the actual data length. For example, a capacity of 16 with 32
            // bytes of data leaves 32 in saltLength and salt untouched.
            requestedLength = saltLength.getInt(0);
            saltLength.setInt(0, data.length);

            if (requestedLength >= data.length)
            {
                // Pointer.write copies the bytes into native memory, so scrambling data afterwards
                // leaves the copy in salt intact.
                salt.write(0, data, 0, data.length);
            }
        }
        catch (DeviceFingerprintException e)
        {
            // data is still null here when the exception was raised before getData returned.
            if (data != null)
            {
                CodecUtil.scrambleBytes(data);
                step = stepCounter + 53;
                stepOffset = step % 128;
            }

            step = stepCounter + 69;
            stepOffset = step % 128;

            if ((step % 2) == 0)
            {
                int trap = 97 / 0;
            }

            return -133;
        }
        catch (Throwable e)
        {
            if (data != null)
            {
                CodecUtil.scrambleBytes(data);
                step = stepOffset + 119;
                stepCounter = step % 128;
            }

            // Rethrows after scrambling, so unexpected failures still reach the caller with the
            // Java copy already scrambled.
            throw e;
        }

        // A zero or too small length only reports the required size
        if (requestedLength < data.length)
        {
            step = stepOffset + 37;
            stepCounter = step % 128;
            // stepOffset is odd, so step is even and result is -102; for example, stepOffset 1
            // gives step 38.
            int result = (step % 2) != 0 ? 40 : -102;

            if (data != null)
            {
                step = stepOffset + 71;
                stepCounter = step % 128;
                CodecUtil.scrambleBytes(data);

                if ((step % 2) != 0)
                {
                    int trap = 0 / 0;
                }

                step = stepCounter + 99;
                stepOffset = step % 128;
            }

            step = stepOffset + 89;
            stepCounter = step % 128;
            return result;
        }

        if (data != null)
        {
            step = stepOffset + 9;
            stepCounter = step % 128;
            // On success the Java copy is scrambled before 0 is returned.
            CodecUtil.scrambleBytes(data);

            if ((step % 2) != 0)
            {
                ((NativeCallbackHandler) null).hashCode();
            }
        }

        step = stepOffset + 105;
        stepCounter = step % 128;
        return 0;
    }
}
