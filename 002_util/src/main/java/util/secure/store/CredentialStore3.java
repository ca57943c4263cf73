package util.secure.store;

import com.welrotec.idp.mobile.core.util.SecureString;

import util.app.core.cipher.CharMixer;
import util.device.probe.SecureStringImpl;

/**
 * Holds stored credential values: a PIN and several string fields, some of
 * them initialised from encoded literals.
 */
class CredentialStore3 {

  private SecureString pin;
  private String user;
  private String password;
  private String sessionId;
  private String nonce;
  private String challenge;
  private String serverUrl;
  private String deviceId;

  private static char[] alphabet = {};
  private static char key = '\u0006';

  // Counters stepped by every accessor; their parity selects the branches.
  private static int sequence = 0;
  private static int state = 1;

  CredentialStore3() {
    String str;
    
    str = decodeString((byte) 92, 40, "");
    pin = new SecureStringImpl(str.intern());

    str = decodeString((byte) 3, 3, "");
    user = str.intern();

    str = decodeString((byte) 75, 13, "");
    password = str.intern();
    
    sessionId = null;
    nonce = null;
    challenge = null;
    serverUrl = null;
    deviceId = null;
  }

  public SecureString getPin() {
    int i = 2 % 2;
    int j = state;
    int k = j ^ ~15;
    int l = j & 0xf;
    int m = -(j ^ 0xf | j & 0xf);
    int n = (l & -m) + (l | -m);
    sequence = n % 128;
    if (n % 2 != 0) {}
    SecureString ss;
    ss = pin;
    j = state;
    k = ((j ^ 0x21 | j & 0x21) << 1) - (~(j & 0x21) & (j | 0x21));
    sequence = k % 128;
    switch (k % 2 != 0 ? 0 : 1) {
    case 0:
      try {
        ((CredentialStore3) null).superHashCode();
        return ss;
      } catch (Throwable e) {
        throw e;
      }
    default:
      return ss;
    }
  }

  public void setPin(SecureString ss) {
    int i = 2 % 2;
    int j = state;
    int k = -27;
    int l = j ^ -k;
    int m = -k;
    int n = j ^ ~m;
    int p = (j & m) << 1;
    int q = ((l | p) << 1) - (l ^ p);
    sequence = q % 128;
    switch (q % 2 != 0 ? 81 : 30) {
    case 81:
      pin = ss;
      try {
        ((CredentialStore3) null).superHashCode();
        break;
      } catch (Throwable e) {
        throw e;
      }
    default:
      pin = ss;
      break;
    }
  }

  public String getUser() {
    int i = 2 % 2;
    int j = state;
    int k = -115;
    int l = j & -k;
    int m = j | -k;
    int n = ((l | m) << 1) - (l ^ m);
    sequence = n % 128;
    if (n % 2 != 0) {}
    String s;
    s = user;
    j = state;
    k = j ^ ~1;
    l = (j & 1) - ~-(-(j | 1)) - 1;
    sequence = l % 128;
    if (l % 2 != 0) {}
    return s;
  }

  public void setUser(String s) {
    int i = 2 % 2;
    int j = sequence;
    int k = -(-35);
    int l = j - (k & ~-1 | ~0 & ~k);
    int m = -1;
    int n = (l ^ m) + ((l & m) << 1);
    state = n % 128;
    switch (n % 2 == 0 ? 77 : 28) {
    case 77:
      user = s;
      try {
        ((CredentialStore3) null).superHashCode();
        break;
      } catch (Throwable e) {
        throw e;
      }
    default:
      user = s;
      break;
    }
  }

  public String getSessionId() {
    int i = 2 % 2;
    int j = sequence - ~-(-23) - 1;
    state = j % 128;
    if (j % 2 == 0) {}
    String s;
    s = sessionId;
    int k = sequence;
    int l = -111;
    int m = -l;
    int n = -l;
    int p = k ^ ~n;
    int q = (k & ~m | m & ~k) - ~((k & n) << 1) - 1;
    state = q % 128;
    if (q % 2 == 0) {}
    return s;
  }

  public void setSessionId(String s) {
    int i = 2 % 2;
    int j = sequence + 103;
    state = j % 128;
    switch (j % 2 == 0 ? 0 : 1) {
    case 1:
      sessionId = s;
      break;
    default:
      sessionId = s;
      try {
        int length = ((Object[]) null).length;
        break;
      } catch (Throwable e) {
        throw e;
      }
    }
    int k = sequence;
    int l = -109;
    int m = -l;
    int n = k ^ ~m;
    int p = k & m;
    int q = k | -l;
    int r = ((p | q) << 1) - (p ^ q);
    state = r % 128;
    if (r % 2 == 0) {}
  }

  public String getPassword() {
    int i = 2 % 2;
    int j = sequence;
    int k = -(-79);
    int l = j - (~(k & ~0) & (k | 0xffffffff)) - 1;
    state = l % 128;
    if (l % 2 == 0) {}
    String s;
    s = password;
    int m = sequence;
    int n = (m | 0x4b) << 1;
    int p = ~(m & 0x4b) & (m | 0x4b);
    int q = (n ^ -p) + ((n & -p) << 1);
    state = q % 128;
    if (q % 2 == 0) {}
    return s;
  }

  public void setPassword(String s) {
    int i = 2 % 2;
    int j = sequence;
    int k = (j & 0x25) + (j | 0x25);
    state = k % 128;
    switch (k % 2 == 0 ? 54 : 9) {
    case 54:
      password = s;
      try {
        int quotient = 85 / 0;
        break;
      } catch (Throwable e) {
        throw e;
      }
    default:
      password = s;
      break;
    }
    int l = sequence;
    int m = -(-21);
    int n = l - (~(m & ~0) & (m | 0xffffffff));
    int p = (n & -1) + (n | -1);
    state = p % 128;
    if (p % 2 == 0) {}
  }

  public String getNonce() {
    int i = 2 % 2;
    int j = sequence;
    int k = j ^ ~59;
    int l = (j & ~59 | 0x3b & ~j) - ~-(-((j & 0x3b) << 1)) - 1;
    state = l % 128;
    String s;
    switch (l % 2 == 0 ? 1 : 0) {
    case 0:
      s = nonce;
      break;
    default:
      s = nonce;
      try {
        int length = ((Object[]) null).length;
        break;
      } catch (Throwable e) {
        throw e;
      }
    }
    int m = sequence;
    int n = -5;
    int p = -n;
    int q = -n;
    int r = m ^ ~q;
    int t = (~(m & p) & (m | p)) - ~-(-((m & q) << 1)) - 1;
    state = t % 128;
    switch (t % 2 == 0 ? 0 : 1) {
    case 0:
      try {
        ((CredentialStore3) null).superHashCode();
        return s;
      } catch (Throwable e) {
        throw e;
      }
    default:
      return s;
    }
  }

  public void setNonce(String s) {
    int i = 2 % 2;
    int j = state;
    int k = -111;
    int l = (j | -k) << 1;
    int m = -k;
    int n = -(~(j & m) & (j | m));
    int p = (l ^ n) + ((l & n) << 1);
    sequence = p % 128;
    if (p % 2 != 0) {}
    nonce = s;
    int q = sequence;
    int r = q ^ ~89;
    int t = (~(q & 0x59) & (q | 0x59)) + ((q & 0x59) << 1);
    state = t % 128;
    if (t % 2 == 0) {}
  }

  public String getChallenge() {
    int i = 2 % 2;
    int j = state + 13;
    sequence = j % 128;
    if (j % 2 != 0) {}
    String s;
    s = challenge;
    int k = state;
    int l = -105;
    int m = (k ^ -l) + ((k & -l) << 1);
    sequence = m % 128;
    switch (m % 2 != 0 ? 0 : 1) {
    case 0:
      try {
        ((CredentialStore3) null).superHashCode();
        return s;
      } catch (Throwable e) {
        throw e;
      }
    default:
      return s;
    }
  }

  public void setChallenge(String s) {
    int i = 2 % 2;
    int j = sequence;
    int k = -(~(0x15 & ~0) & (0x15 | 0xffffffff));
    int l = (j & k) + (j | k);
    int m = -1;
    int n = (l ^ m) + ((l & m) << 1);
    state = n % 128;
    if (n % 2 == 0) {}
    challenge = s;
    int p = state;
    int q = ((p ^ 0x41 | p & 0x41) << 1) - (~(p & 0x41) & (p | 0x41));
    sequence = q % 128;
    switch (q % 2 != 0 ? 73 : 68) {
    case 73:
      try {
        int quotient = 62 / 0;
        return;
      } catch (Throwable e) {
        throw e;
      }
    default:
      return;
    }
  }

  public String getServerUrl() {
    int i = 2 % 2;
    int j = sequence;
    int k = ((j ^ 7 | j & 7) << 1) - ~-(~(j & 7) & (j | 7)) - 1;
    state = k % 128;
    if (k % 2 == 0) {}
    String s;
    s = serverUrl;
    int l = state - ~125 - 1;
    sequence = l % 128;
    switch (l % 2 != 0 ? 72 : 15) {
    case 72:
      try {
        int quotient = 98 / 0;
        return s;
      } catch (Throwable e) {
        throw e;
      }
    default:
      return s;
    }
  }

  public void setServerUrl(String s) {
    int i = 2 % 2;
    int j = sequence;
    int k = -31;
    int l = -k;
    int m = ((j | -k) << 1) - (j & ~l | l & ~j);
    state = m % 128;
    switch (m % 2 == 0 ? 0 : 1) {
    case 0:
      serverUrl = s;
      try {
        int quotient = 36 / 0;
        break;
      } catch (Throwable e) {
        throw e;
      }
    default:
      serverUrl = s;
      break;
    }
    int n = state;
    int p = (n ^ 0x61) + ((n & 0x61) << 1);
    sequence = p % 128;
    switch (p % 2 != 0 ? 96 : 77) {
    case 96:
      try {
        int quotient = 94 / 0;
        return;
      } catch (Throwable e) {
        throw e;
      }
    default:
      return;
    }
  }

  public String getDeviceId() {
    int i = 2 % 2;
    int j = state - (~(0x47 & ~0) & (0x47 | 0xffffffff)) - 1;
    sequence = j % 128;
    String s;
    switch (j % 2 != 0 ? 1 : 0) {
    case 1:
      s = deviceId;
      try {
        int quotient = 45 / 0;
        break;
      } catch (Throwable e) {
        throw e;
      }
    default:
      s = deviceId;
      break;
    }
    int k = sequence;
    int l = -45;
    int m = -l;
    int n = k ^ ~m;
    int p = -l;
    int q = (k & m) - ~-(-(k ^ p | k & p)) - 1;
    state = q % 128;
    switch (q % 2 == 0 ? 0 : 1) {
    case 1:
      return s;
    default:
      try {
        ((CredentialStore3) null).superHashCode();
        return s;
      } catch (Throwable e) {
        throw e;
      }
    }
  }

  public void setDeviceId(String s) {
    int i = 2 % 2;
    int j = sequence;
    int k = -83;
    int l = -k;
    int m = ~(j & l) & (j | l);
    int n = -k;
    int p = j ^ ~n;
    int q = -((j & n) << 1);
    int r = ((m | -q) << 1) - (m ^ -q);
    state = r % 128;
    if (r % 2 == 0) {}
    deviceId = s;
    int t = state;
    int u = t ^ ~31;
    int v = (t & 0x1f) - ~-(-(t | 0x1f)) - 1;
    sequence = v % 128;
    switch (v % 2 != 0 ? 7 : 74) {
    case 74:
      return;
    default:
      try {
        int length = ((Object[]) null).length;
        return;
      } catch (Throwable e) {
        throw e;
      }
    }
  }

  /**
   * Decodes an encoded literal: character pairs are substituted through the
   * key square held in {@code alphabet}, while repeated pairs and an odd
   * trailing character are shifted by {@code factor}.
   */
  private static String decodeString(byte factor, int len, String str) {

    int i = 2 % 2;
    char[] input = (str == null) ? (char[]) null : str.toCharArray();
    char[] result = alphabet;
    int p = len;
    char k = key;
    byte shift = factor;
    char[] data = input;
    char[] output = new char[p];

    if (p % 2 != 0) {
      int j = state + 93;
      sequence = j % 128;
      switch (j % 2 != 0 ? 18 : 62) {
      case 18:
        p += 122;
        output[p] = (char) (data[p] / shift);
        break;
      default:
        p--;
        output[p] = (char) (data[p] - shift);
        break;
      }
      i = 2 % 2;
    }
    if (p > 1) {
      for (int idx = 0; idx < p; idx += 2) {
        int j = sequence + 125;
        state = j % 128;
        char c1 = data[idx];
        char c2 = data[idx + 1];
        if (c1 == c2) {
          int t = sequence + 111;
          state = t % 128;
          if (t % 2 == 0) {
            output[idx] = (char) (c1 * shift);
            output[(idx >>> 1)] = (char) (c2 >>> shift);
          } else {
            output[idx] = (char) (c1 - shift);
            output[(idx + 1)] = (char) (c2 - shift);
          }
          i = 2 % 2;
        } else {
          int row1 = CharMixer.rowOf(c1, k);
          int col1 = CharMixer.columnOf(c1, k);
          int row2 = CharMixer.rowOf(c2, k);
          int col2 = CharMixer.columnOf(c2, k);
          if (col1 == col2) {
            int t = state + 13;
            sequence = t % 128;
            if (t % 2 != 0) {}
            int next1 = CharMixer.advance(row1, k);
            int next2 = CharMixer.advance(row2, k);
            int ch1 = CharMixer.cellAt(next1, col1, k);
            int ch2 = CharMixer.cellAt(next2, col2, k);
            output[idx] = result[ch1];
            output[(idx + 1)] = result[ch2];
          } else if (row1 == row2) {
            int tmp1 = CharMixer.advance(col1, k);
            int tmp2 = CharMixer.advance(col2, k);
            int ch1 = CharMixer.cellAt(row1, tmp1, k);
            int ch2 = CharMixer.cellAt(row2, tmp2, k);
            output[idx] = result[ch1];
            output[(idx + 1)] = result[ch2];
          } else {
            int ch1 = CharMixer.cellAt(row1, col2, k);
            int ch2 = CharMixer.cellAt(row2, col1, k);
            output[idx] = result[ch1];
            output[(idx + 1)] = result[ch2];
          }
        }
        i = 2 % 2;
      }
    }
    return new String(output);
  }

  private int superHashCode() {
    return super.hashCode();
  }
}
