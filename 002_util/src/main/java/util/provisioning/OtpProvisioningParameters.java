/*
 * Builds protocol-version-1 provisioning results and checks, per mode, that the key length and
 * byte array size fit together. A bad combination raises IllegalArgumentException whose message
 * comes from decodeText, which shifts, rotates and optionally reverses characters under shared
 * static counters. buildText supplies the name of a method that decodeText looks up and invokes
 * reflectively when its counter sum is even.
 */
package util.provisioning;

import com.welrotec.idp.mobile.otp.provisioning.DskppProvisioningProtocol;

public class OtpProvisioningParameters extends ProvisioningResult {
  private static byte[] tableData;
  private static int maskValue;
  private static int stepCounterA;
  private static int stepCounterB;
  private static int shiftKey;
  /**
   * Mode 1 needs u of 16 and a 16-byte y; mode 2 accepts the u and y.length pairs 20/32, 32/32 or
   * 64/64; any other mode passes unchecked.
   */
  public OtpProvisioningParameters(byte mode, int u, int v, int w, byte[] x, byte[] y) {
    super(DskppProvisioningProtocol.PROVISIONING_PROTOCOL_V1.getVersion(), mode, u, v, w, x, y);
    switch (mode) {
      case 0x01:
        if ((!(y.length == 16)) || (!(u == 16))) {
          throw new IllegalArgumentException(decodeText(13, 246, 18, "", true).intern());
        }
        break;
      case 0x02:
        boolean condition = ((u == 20  && y.length == 32) || (u == 32  && y.length == 32) || (u == 64  && y.length == 64));
          if (!condition) {
            throw new IllegalArgumentException(decodeText(13, 246, 18, "", true).intern());
          }
        break;
    }
  }

  /**
   * Failures of any kind, checked ones included, leave through rethrowUnchecked, so callers see
   * them without a throws clause.
   */
  private static String decodeText(int rotation, int offset, int length, String text, boolean reverse) {
    try {
      Object z = text;
      // m equals stepCounterA + 115, so with the initial value 0 it is 115, which is odd, and the
      // reflective branch is skipped.
      int m = ((stepCounterA | 115) << 1) - (stepCounterA ^ 115);
      stepCounterB = m % 128;
      if (m % 2 == 0) {
        // reflective call whose result is discarded; its failure propagates
        try {
          Class<?> type = Object.class;
          byte zero = (byte) 0;
          ((Integer) type.getMethod(buildText(zero, zero, zero), (Class<?>[]) null).invoke(null, (Object[]) null)).intValue();
        } catch (Throwable e) {
          Throwable cause = e.getCause();
          if (cause != null) {
            throw cause;
          }
          throw e;
        }
      }
      if (z != null) {
        z = ((String) z).toCharArray();
      }
      char[] c = (char[]) z;
      char[] shiftBuffer = new char[length];
      for (int i = 0; i < length; ) {
        // stepCounterB does not change inside the loop, so every character takes the same branch
        // in one call; on the first call stepCounterB has just become 115, step is 174 and the
        // subtract path runs.
        int step = ((stepCounterB | 59) << 1) - (stepCounterB ^ 59);
        stepCounterA = step % 128;
        switch (step % 2 == 0 ? 25 : 56) {
          case 25: {
            shiftBuffer[i] = (char) (c[i] + offset);
            shiftBuffer[i] -= shiftKey;
            i++;
            break;

          }
          default: {
            shiftBuffer[i] = (char) (c[i] + offset);
            shiftBuffer[i] >>>= shiftKey;
            i += 6;
            break;
          }
        }
      }
      // Rotates left by rotation: length 5 with rotation 2 turns abcde into cdeab; a rotation
      // above length makes arraycopy throw.
      if (rotation > 0) {
        char[] backup = new char[length];
        System.arraycopy(shiftBuffer, 0, backup, 0, length);
        System.arraycopy(backup, 0, shiftBuffer, length - rotation, rotation);
        System.arraycopy(backup, rotation, shiftBuffer, 0, length - rotation);
      }
      if (reverse) {
        {
          int n = ((stepCounterB | 45) << 1) - (stepCounterB ^ 45);
          stepCounterA = n % 128;
        }
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            result[i] = shiftBuffer[length - i - 1];
          }
        shiftBuffer = result;
      }
      return new String(shiftBuffer);
    } catch (Throwable undeclared) {
      throw rethrowUnchecked(undeclared);
    }
  }

  private static void initTables() {
    tableData = new byte[]{};
    maskValue = 0xc6;
  }
  static {
    initTables();
    stepCounterA = 0;
    stepCounterB = 1;
    shiftKey = 0x95;
  }
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable exception) throws T {
    throw (T) exception;
  }

  /**
   * Writes j as the first byte, then adds 3 minus table[k] after each increment of k; hibyte 0 in
   * the String constructor makes each char the unsigned byte value.
   */
  private static String buildText(int n, int m, byte l) {
    int k = 3 - (3 * l);
    int i = 0;
    byte[] buffer = new byte[8 - (2 * n)];
    int j = 2 * m + 104;
    byte[] table = OtpProvisioningParameters.tableData;
    if (table == null) {
      j = j - k + 3;
    }

    while (true) {
      buffer[i++] = (byte) j;
      k += 1;
      if (i == buffer.length) {
        break;
      }
      int step = table[k];
      int adj = (-step + 3);
      j = j + adj;
    }
    return new String(buffer, 0);
  }
}
