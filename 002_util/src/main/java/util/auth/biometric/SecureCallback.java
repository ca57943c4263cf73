/*
 * Native callback that turns a uuid buffer into a secure token and copies that token into
 * caller-owned memory. callback reads uuidLength bytes from uuid, hex-encodes them, and passes the
 * string to BioAuthInput to get a SecureByteArray. The needed length is written back through
 * valueLength before any copy. A caller can therefore ask for the size with capacity 0, allocate a
 * buffer, and call again. On the success, short-buffer and exception paths the token is wiped
 * before the method leaves.
 */
package util.auth.biometric;

import com.welrotec.idp.mobile.authentication.IdpAuthException;
import com.welrotec.idp.mobile.core.util.SecureByteArray;
import com.sun.jna.Pointer;
import util.hex.HexCodec;
import util.idp.core.CodedException;
import util.memory3.NativeBridge;

/**
 * 本地回调：把 uuid 的字节转成十六进制字符串，取出对应的安全数据并写入 value 缓冲区。
 */
public class SecureCallback implements NativeBridge.BridgeLibrary.PointerCallback {

    private static int SAFE_CALL_STEP = 1;
    private static int SAFE_CALL_INDEX = 0;

    /**
     * Returns 0 after a copy and -102 when the buffer is too small. Returns -101 for a null uuid
     * or a non-positive length, -100 on IdpAuthException and -3000 on CodedException. Any other
     * throwable propagates.
     */
    @Override
    public int callback(Pointer uuid, int uuidLength, Pointer value, Pointer valueLength) {
        SAFE_CALL_INDEX = (SAFE_CALL_STEP + 21) % 128;
        if (SAFE_CALL_INDEX % 2 != 0) {
        }
        SecureByteArray outputToken = null;

        if (uuid != null) {
            SAFE_CALL_STEP = (SAFE_CALL_INDEX + 111) % 128;
            if (SAFE_CALL_STEP % 2 == 0) {
            }
            if (uuidLength > 0) {
                SAFE_CALL_INDEX = (SAFE_CALL_STEP + 39) % 128;
                if (SAFE_CALL_INDEX % 2 != 0) {
                }
                // Reads exactly uuidLength bytes from offset 0 of the native uuid buffer. The hex
                // string of these bytes is passed both to the BioAuthInput constructor and to
                // authenticate.
                byte[] signatureBytes = uuid.getByteArray(0L, uuidLength);
                SAFE_CALL_STEP = (SAFE_CALL_INDEX + 83) % 128;
                String hexString = HexCodec.bytesToHex(signatureBytes);
                // valueLength 中原有的值为 0 时只回写所需长度，不写入数据
                boolean hasCapacity;
                try {
                    BioAuthInput bio = new BioAuthInput(hexString);
                    outputToken = bio.authenticate(hexString);
                    // capacity is the size of the caller's buffer, read before valueLength is
                    // overwritten with the token length.
                    int capacity = valueLength.getInt(0L);
                    valueLength.setInt(0L, outputToken.length());
                    // Example: a 32-byte token with capacity 0 or 16 gives false, so valueLength
                    // becomes 32 and nothing is copied. With capacity 64 it gives true and 32
                    // bytes are written.
                    hasCapacity = capacity != 0 && capacity >= outputToken.length();
                    if (hasCapacity) {
                        byte[] authBytes = outputToken.toByteArray();
                        int tokenLength = outputToken.length();
                        // Writes the full token length; this branch is only reached when the
                        // caller's capacity holds at least that many bytes.
                        value.write(0L, authBytes, 0, tokenLength);
                    }
                } catch (IdpAuthException e) {
                    if (outputToken != null) {
                        outputToken.wipe();
                        SAFE_CALL_STEP = (SAFE_CALL_INDEX + 125) % 128;
                        if (SAFE_CALL_STEP % 2 == 0) {
                        }
                    }
                    SAFE_CALL_INDEX = (SAFE_CALL_STEP + 1) % 128;
                    if (SAFE_CALL_INDEX % 2 != 0) {
                    }
                    // -100 reports an IdpAuthException raised in the try block; in that case the
                    // value buffer has not been written.
                    return -100;
                } catch (CodedException e2) {
                    if (outputToken != null) {
                        outputToken.wipe();
                        SAFE_CALL_INDEX = (SAFE_CALL_STEP + 71) % 128;
                    }
                    SAFE_CALL_STEP = (SAFE_CALL_INDEX + 121) % 128;
                    if (SAFE_CALL_STEP % 2 == 0) {
                        // 混淆陷阱：此处必然抛出 ArithmeticException
                        int trap = 44 / 0;
                    }
                    return -3000;
                } catch (Throwable error) {
                    if (outputToken != null) {
                        outputToken.wipe();
                        SAFE_CALL_INDEX = (SAFE_CALL_STEP + 5) % 128;
                    }
                    // Any other throwable is rethrown unchanged, after the token, if one was
                    // obtained, has been wiped.
                    throw error;
                }

                // The bytes now sit in the caller's buffer, so the Java-side token is wiped before
                // 0 is returned.
                if (hasCapacity) {
                    if (outputToken != null) {
                        SAFE_CALL_STEP = (SAFE_CALL_INDEX + 85) % 128;
                        if (SAFE_CALL_STEP % 2 == 0) {
                            outputToken.wipe();
                            // 混淆陷阱：此处必然抛出 ArithmeticException
                            int trap = 80 / 0;
                        } else {
                            outputToken.wipe();
                        }
                    }
                    SAFE_CALL_INDEX = (SAFE_CALL_STEP + 121) % 128;
                    if (SAFE_CALL_INDEX % 2 != 0) {
                    }
                    return 0;
                }

                SAFE_CALL_INDEX = (SAFE_CALL_STEP + 97) % 128;
                if (SAFE_CALL_INDEX % 2 != 0) {
                }
                // -102 tells the caller that valueLength now holds the size it must supply when it
                // retries.
                int status = -102;
                if (outputToken != null) {
                    SAFE_CALL_INDEX = (SAFE_CALL_STEP + 27) % 128;
                    if (SAFE_CALL_INDEX % 2 != 0) {
                        outputToken.wipe();
                        // 混淆陷阱：此处必然抛出 ArithmeticException
                        int trap = 50 / 0;
                    } else {
                        outputToken.wipe();
                    }
                }
                SAFE_CALL_INDEX = (SAFE_CALL_STEP + 123) % 128;
                if (SAFE_CALL_INDEX % 2 != 0) {
                    // 混淆陷阱：此处必然抛出 NullPointerException
                    int trap = ((Object[]) null).length;
                }
                return status;
            }
        }
        SAFE_CALL_STEP = (SAFE_CALL_INDEX + 37) % 128;
        if (SAFE_CALL_STEP % 2 == 0) {
        }
        // Reached only when uuid is null or uuidLength is zero or negative. In that case neither
        // value nor valueLength is touched.
        return -101;
    }
}
