/*
 * Maps a numeric type to a ProvisioningProtocol instance and to a per-type byte, raising
 * IllegalArgumentException for unknown types. createStepFrom stores an AppContext and payload in
 * static fields that createStep reads for type 5, so those values are shared by every caller and
 * persist between calls. The index counters are advanced on each call but never feed into the
 * returned objects; decode turns a key-prefixed string into message text.
 */
package util.provisioning;

import util.sdk.impl.transport.AppContext;

public final class StepFactory {

  /**
   * Read only by the type 5 branch; null until createStepFrom first runs.
   */
  private static AppContext source;
  private static String payload;
  /**
   * Only the low 16 bits matter, since decode casts each XOR result to char.
   */
  private static final long xorKey = -3520284291433154478L;
  private static int indexA = 0;
  private static int indexB = 1;

  /**
   * Types 1 and 2 share one implementation that receives the type; type 4 and any other value are
   * rejected.
   */
  public static ProvisioningProtocol createStep(int type) {
    {
      int b = indexA;
      int d = ((b | 53) << 1) - (b ^ 53);
      indexB = d % 128;
      if (!(d % 2 == 0)) {}
    }
    {
      ProvisioningProtocol protocol_;
      switch (type){
        case 1:
        case 2:
        {
          protocol_ = new DefaultProvisioningProtocol(type);
        	int b = indexB;
          int a = (b ^ 47 | b & 47) << 1;
          int o = (b | 47) & ~(b & 47);
          int h = (a & -o) + (a | -o);
          indexA = h % 128;
          switch (h % 2 != 0 ? 'Q' : 'L') {
            case 'L': {
              int cnt = (2 % 2);
              break;
            }
            default: {
              int cnt = (4 * 5);
            }
          }
          break;
        }
        case 3:
        {
          protocol_ = new ProvisioningV3Protocol();
          int b = indexA;
          int h = ((b | 37) << 1) - (b ^ 37);
          indexB = h % 128;
          switch (h % 2 == 0 ? 0 : 1) {
            case 1: {
              int cnt = (2 % 2);
              break;
            }
            default: {
              int cnt = (5 % 5);
            }
          }
          break;
        }
        case 5:
        {
          // Uses whatever source and payload were last stored, even when createStep is called
          // directly rather than through createStepFrom.
          protocol_ = new OtpProvisioner(source, payload);
        	int b = indexB;
          int t = b ^ 47;
          int h = (b & 47) << 1;
          int z = ((t | h) << 1) - (t ^ h);
          indexA = z % 128;
          if (!(z % 2 == 0)) {}
          int cnt = (2 % 2);
          break;
        }
        default:
          throw new IllegalArgumentException(decode("").intern());
      }
      {
        int b = indexA;
        int w = ((b | 101) << 1) - (b ^ 101);
        indexB = w % 128;
        if (!(w % 2 == 0)) {}
      }
      return protocol_;
    }
  }

  /**
   * j equals indexB + 87; with the initial indexB of 1 it is 88, so case 44 runs and the step is
   * returned normally.
   */
  public static ProvisioningProtocol createStepFrom(int type, AppContext source_, String payload_) {
    int c = (2 % 2);
    {
      int b = indexB;
      int f = b & 87;
      int z = -(b | 87);
      int j = (f & -z) + (f | -z);
      indexA = j % 128;
      switch (j % 2 != 0 ? 23 : 44) {
        case 44:
        {
        	source = source_;
        	payload = payload_;
        	return createStep(type);
        }
        default:
        {
		    	source = source_;
		    	payload = payload_;
		    	ProvisioningProtocol step = createStep(type);
          // always throws NullPointerException
          ((Object[])((Object[])null)).hashCode();
          return step;
        }
      }
    }
  }

  /**
   * Unlike createStep, type 4 is accepted here and grouped with 3 and 5.
   */
  public static byte selectByte(byte b) {
    int c = (2 % 2);
    {
      int b_ = indexA;
      int x = (b_ ^ 33 | b_ & 33) << 1;
      int j = (b_ | 33) & ~(b_ & 33);
      // This sum reduces to indexA + 33; from the initial indexA of 0 it gives 33, which is odd,
      // so case 0 just breaks.
      int c_ = (x & -j) + (x | -j);
      indexB = c_ % 128;
      switch (c_ % 2 == 0 ? 1 : 0) {
        case 0:
          break;
        default:
          // always throws NullPointerException
          ((Object[])((Object[])null)).hashCode();
      }
    }
    switch (b) {
      case 1, 2:
      {
        byte version = DefaultProvisioningProtocol.defaultVersion();
        int b_ = indexA;
        int x = (b_ ^ 29 | b_ & 29) << 1;
        int j = -((b_ | 29) & ~(b_ & 29));
        int h = (x ^ j) + ((x & j) << 1);
        indexB = h % 128;
        switch (h % 2 == 0 ? 92 : 48) {
          case 92:
            ((Object[])((Object[])null)).hashCode();
            return version;
          default:
            return version;
        }
      }
      case 3, 4, 5:
      {
        byte version = ProvisioningV3Protocol.getKeyLength();
        int b_ = indexA;
        int h = ((b_ | 111) << 1) - (b_ ^ 111);
        indexB = h % 128;
        switch (h % 2 == 0 ? 1 : 0) {
          case 0:
            return version;
          default:
            ((Object[])((Object[])null)).hashCode();
            return version;
        }
      }
      default:
        throw new IllegalArgumentException(decode("").intern());
    }
  }

  private static String decode(String k) {
    Object k_ = k;
    int c = (2 % 2);
    {
      int b = indexA;
      int c_ = ((b | 113) << 1) - (b ^ 113);
      indexB = c_ % 128;
      switch (c_ % 2 == 0 ? 'F' : '"') {
        case '"': {
          if (k_ != null){
            k_ = k.toCharArray();
            int v = indexB;
            int f = ((v | 107) << 1) - (v ^ 107);
            indexA = f % 128;
            int cnt = (2 % 2);
          }
          break;
        }
        default: {
          // always throws NullPointerException
          ((Object[])((Object[])null)).hashCode();
        }
      }
    }
    // the first character is the key for the remaining ones
    char[] chars = (char[]) k_;
    int of = chars[0], i = 1, c_ = (int) ((chars.length - i));
    char[] r = new char[c_];
    for (; i < chars.length; i++) {
      // The loop condition already holds here, so case 1 always runs and the default return is not
      // reached.
      switch (i < chars.length ? 1 : 0) {
        case 1:
          // Multiplication binds before XOR, so each output char is chars[i] ^ (of * i) ^ xorKey
          // truncated to 16 bits; a one-character input yields an empty string.
          r[i - 1] = (char) (chars[i] ^ of * i ^ xorKey);
          int cnt = (2 % 2);
          break;
        default:
          return new String(r);
      }
    }
    return new String(r);
  }
}
