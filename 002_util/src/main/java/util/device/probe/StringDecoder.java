/*
 * Turns an integer status code into either a true result (code 0) or a thrown exception whose
 * message text is rebuilt at run time. validate chooses the exception type for each code and asks
 * decodeString for the message. decodeString maps each code to a length, mask char and offset and
 * passes them to decrypt, which XORs that slice of the shared character pool filled once by the
 * static initializer. Along the way, validate, decodeString and decrypt each overwrite the shared
 * phase and counter fields with another field plus a constant, reduced modulo 128, so both stay in
 * 0..127.
 */
package util.device.probe;

import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.core.root.RootPolicyException;
import util.idp.core.CodedException;

import java.nio.ByteBuffer;

@SuppressWarnings("all")
public class StringDecoder
{
  // Maps a status code to true (0) or to the matching exception.
  public static boolean validate(int i) throws com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException, PasswordManagerException,
      IdpStorageException, CodedException
  {
    int padding = 2 % 2;
    int current = phase;
    int negated = -99;
    int operand = -negated;
    int xorPart = current & ~operand | operand & ~current;
    int operandCopy = -negated;
    int unusedMix = current ^ ~operandCopy;
    int carry = (current & operandCopy) << 1;
    // This sets counter to (phase + 99) % 128: xorPart is phase ^ 99, carry is (phase & 99) << 1,
    // and 2(a|b) - (a^b) equals a + b. With the initial phase 1 this is 98 + 2 = 100.
    int mixed = ((xorPart | carry) << 1) - (xorPart ^ carry);
    counter = mixed % 128;
    if (mixed % 2 != 0) {}

    String str = null;

    // Code 0 is the only one that returns. Every listed nonzero code throws, and any other value,
    // such as -106 or 1, falls to default and throws IdpStorageException.
    switch(i)
    {
      case 0:
      {
        int latest = phase;
        // (x ^ 0x5b) + ((x & 0x5b) << 1) is x + 91, so counter becomes (phase + 91) % 128 before
        // returning.
        int latestMixed = (latest ^ 0x5b) + ((latest & 0x5b) << 1);
        counter = latestMixed % 128;
        if (latestMixed % 2 != 0) {}
        return true;
      }
      case -100:
        str = decodeString(i);
        throw new CodedException(3237, str);
      // -101 and -107 throw the plain JDK exceptions with no message, so decodeString is not
      // called for them.
      case -101:
        throw new IllegalArgumentException();
      case -102:
        str = decodeString(i);
        throw new CodedException(3237, str);
      case -103:
        str = decodeString(i);
        throw new CodedException(3237, str);
      case -104:
        str = decodeString(i);
        throw new CodedException(3237, str);
      case -105:
        str = decodeString(i);
        throw new CodedException(3237, str);
      case -107:
        throw new IllegalStateException();
      case -108:
        str = decodeString(i);
        throw new CodedException(3237, str);
      case -109:
        str = decodeString(i);
        throw new CodedException(3237, str);
      case -110:
        str = decodeString(i);
        throw new CodedException(3237, str);
      case -111:
        str = decodeString(i);
        throw new CodedException(3237, str);
      case -112:
        str = decodeString(i);
        throw new CodedException(3237, str);
      case -113:
        str = decodeString(i);
        throw new CodedException(3237, str);
      case -114:
        str = decodeString(i);
        throw new CodedException(3237, str);
      case -115:
        str = decodeString(i);
        throw new CodedException(3237, str);
      case -116:
        str = decodeString(i);
        throw new CodedException(3237, str);
      case -117:
        str = decodeString(i);
        throw new CodedException(3237, str);
      case -118:
        str = decodeString(i);
        throw new CodedException(3237, str);
      case -119:
        str = decodeString(i);
        throw new CodedException(3237, str);
      case -120:
        str = decodeString(i);
        throw new CodedException(3237, str);
      case -121:
        str = decodeString(i);
        throw new CodedException(3237, str);
      // -122 and -133 are the only codes in the -100..-133 block that throw
      // DeviceFingerprintException; the rest use CodedException with 3237 and the decoded text.
      case -122:
        str = decodeString(i);
        throw new DeviceFingerprintException(str);
      case -123:
        str = decodeString(i);
        throw new CodedException(3237, str);
      case -124:
        str = decodeString(i);
        throw new CodedException(3237, str);
      case -125:
        str = decodeString(i);
        throw new CodedException(3237, str);
      case -126:
        str = decodeString(i);
        throw new CodedException(3237, str);
      case -127:
        str = decodeString(i);
        throw new CodedException(3237, str);
      case -128:
        str = decodeString(i);
        throw new CodedException(3237, str);
      case -129:
        str = decodeString(i);
        throw new CodedException(3237, str);
      case -130:
        str = decodeString(i);
        throw new CodedException(3237, str);
      case -131:
        str = decodeString(i);
        throw new CodedException(3237, str);
      case -132:
      {
        str = decodeString(i);
        throw new CodedException(3237, str);
      }
      case -133:
        str = decodeString(i);
        throw new DeviceFingerprintException(str);
      // -300, -301 and -900 all surface as IdpStorageException carrying their decoded message.
      case -300:
        throw new IdpStorageException(decodeString(i));
      case -301:
      {
        str = decodeString(i);
        throw new IdpStorageException(str);
      }
      // -600 through -604 share PasswordManagerException code 3223. -605 instead uses 3228 and
      // decrypts its own slice at offset 1520 directly, because decodeString has no -605 entry.
      case -600:
        str = decodeString(i);
        throw new PasswordManagerException(3223, str);
      case -601:
        str = decodeString(i);
        throw new PasswordManagerException(3223, str);
      case -602:
        str = decodeString(i);
        throw new PasswordManagerException(3223, str);
      case -603:
        str = decodeString(i);
        throw new PasswordManagerException(3223, str);
      case -604:
        str = decodeString(i);
        throw new PasswordManagerException(3223, str);
      case -605:
        throw new PasswordManagerException(3228,decrypt(27, (char)0, 1520).intern());
      case -900:
      {
        throw new IdpStorageException(decodeString(i));
      }
      case -1300:
        throw new RootPolicyException();
      case -3000:
        throw new CodedException(3237, decodeString(i));
      // -3001 is the only code mapped to CodedException 3238.
      case -3001:
      {
        throw new CodedException(3238, decodeString(i));
      }
      default:
        // Unknown codes get a fixed message from offset 1547, a different slice from
        // decodeString's own default at 1498.
        throw new IdpStorageException(decrypt(26, (char)42617, 1547).intern());
    }
  }
/**
 * Holds the 1573-char pool that every decrypt call reads a slice from; it is set once in the
 * static initializer.
 */
private static char[] encodedChars;
/**
 * phase and counter start at 1 and 0 and are rewritten on each call in this class, each time as
 * the other field (or itself) plus a constant, modulo 128.
 */
private static int phase = 1;
private static int counter = 0;
/**
 * Multiplied by the char index inside decrypt, so each position in a slice gets a different mask.
 */
private static long key;
  /**
   * Looks up the (length, mask, offset) triple for a code and returns the interned decrypted text.
   * Codes without an entry fall to the default slice.
   */
  private static String decodeString(int p)
{
  int padding = 2 % 2;
  int entry = counter;
  int entryMix = entry ^ ~121;
  // (e ^ 121) minus ~((e & 121) << 1) minus 1 equals e + 121, so phase becomes (counter + 121) %
  // 128. With counter 100 this gives 221 % 128 = 93.
  int entryNext = (~(entry & 0x79) & (entry | 0x79)) - ~((entry & 0x79) << 1) - 1;
  phase = entryNext % 128;
  if (entryNext % 2 == 0) {}
  String result = null;
  switch(p)
  {
    case (-100):
    {
      result = decrypt(18, (char)31822, 307).intern();
      break;
    }
    case (-120):
    {
      result = decrypt(47, (char)61554, 713).intern();
      // ~-(-41) is ~41, which is -42, so shifted is counter + 42. Then ~s + 2s is s - 1, so phase
      // becomes (counter + 41) % 128.
      int shifted = counter - ~-(-41);
      int mixed = (shifted ^ -1) + ((shifted & -1) << 1);
      phase = mixed % 128;
      switch (mixed % 2 == 0 ? 0 : 1)
      {
        case 1:
          int filler = 2 % 2;
          break;
        default:
          int fallback = 4 / 4;
          break;
      }
      break;
    }
    case (-101):
    {
      result = decrypt(51, (char)0, 7).intern();
      break;
    }
    case (-121):
    {
      result = decrypt(39, (char)0, 760).intern();
      int shifted = phase + 91;
      counter = shifted % 128;
      switch (shifted % 2 != 0 ? 0 : 1)
      {
        case 1:
          int filler = 2 % 2;
          break;
        default:
          int fallback = 3 << 5;
          break;
      }
      break;
    }
    case (-122):
    {
      result = decrypt(38, (char)0, 799).intern();
      int state = phase;
      int constant = -125;
      int operand = -constant;
      int doubled = (state ^ operand | state & operand) << 1;
      int difference = state ^ -constant;
      // doubled is 2(phase | 125) and the formula adds the negated phase ^ 125, which gives phase
      // + 125. counter becomes (phase + 125) % 128.
      int mixed = ((doubled | -difference) << 1) - (doubled ^ -difference);
      counter = mixed % 128;
      if (mixed % 2 != 0) {}
      int filler = 2 % 2;
      break;
    }
    case (-123):
    {
      result = decrypt(14, (char)0, 837).intern();
      int state = counter;
      int constant = -91;
      int operand = -constant;
      int operandCopy = -constant;
      // 2(s | 91) - (s ^ 91) is s + 91, so phase becomes (counter + 91) % 128.
      int mixed = ((state ^ operand | state & operand) << 1) - (~(state & operandCopy) & (state | operandCopy));
      phase = mixed % 128;
      switch (mixed % 2 == 0 ? 50 : 20)
      {
        case 20:
          int filler = 2 % 2;
         break;
        default:
          int fallback = 4 % 5;
          break;
      }
      break;
    }
    case (-124):
    {
      result = decrypt(31, (char)0, 958).intern();
      int state = counter;
      int unusedMix = state ^ ~121;
      // ~-(-c) is -c - 1, so this is (s ^ 121) + c, which is counter + 121 taken modulo 128 into
      // phase.
      int mixed = (state & ~121 | 0x79 & ~state) - ~-(-((state & 0x79) << 1)) - 1;
      phase = mixed % 128;
      if (mixed % 2 == 0) {}
      int filler = 2 % 2;
      break;
    }
    case (-125):
    {
      result = decrypt(60, (char)62293, 989).intern();
      int shifted = phase + 93;
      counter = shifted % 128;
      if (shifted % 2 != 0) {}
      int filler = 2 % 2;
      break;
    }
    case (-126):
    {
      result = decrypt(24, (char)0, 1049).intern();
      int state = phase;
      int difference = state ^ 0x1d;
      int unusedMix = state ^ ~29;
      int carry = (state & 0x1d) << 1;
      // difference ^ carry plus twice their AND is an ordinary addition, giving counter = (phase +
      // 29) % 128.
      int mixed = (difference ^ carry) + ((difference & carry) << 1);
      counter = mixed % 128;
      switch (mixed % 2 != 0 ? 1 : 0)
      {
        case 1:
          int filler = 5 ^ ~3;
          int fillerSum = (5 & ~3 | 3 & ~5) + ((5 & 3) << 1);
          break;
        default:
          int fallback = 2 % 2;
          break;
      }
      break;
    }
    case (-127):
    {
      result = decrypt(42, (char)0, 1131).intern();
      int state = phase;
      int constant = -53;
      int masked = state & -constant;
      int operand = -constant;
      int combined = state ^ operand | state & operand;
      // (s & 53) + (s | 53) is s + 53, so counter becomes (phase + 53) % 128.
      int mixed = (masked ^ combined) + ((masked & combined) << 1);
      counter = mixed % 128;
      switch (mixed % 2 != 0 ? 77 : 80)
      {
        case 77:
          int filler = 3 / 2;
          break;
        default:
          int fallback = 2 % 2;
          break;
      }
      break;
    }
    case (-128):
    {
      result = decrypt(33, (char)0, 1073).intern();
     break;
    }
    case (-129):
    {
      result = decrypt(25, (char)0, 1106).intern();
      break;
    }
    case (-130):
    {
      result = decrypt(10, (char)15616, 1348).intern();
      break;
    }
    case (-133):
    {
      result = decrypt(24, (char)64873, 1192).intern();
      break;
    }
    case (-131):
    {
      result = decrypt(44, (char)24816, 1358).intern();
      int state = phase;
      int difference = state & ~113 | 0x71 & ~state;
      int negCarry = -((state & 0x71) << 1);
      // (d & c) + (d | c) is d + c, so counter becomes (phase + 113) % 128.
      int mixed = (difference & -negCarry) + (difference | -negCarry);
      counter = mixed % 128;
      switch (mixed % 2 != 0 ? 1 : 0)
      {
        case 1:
          int filler = ~-2;
          int fillerSum = (4 ^ -filler) + ((4 & -filler) << 1) - 1;
          break;
        default:
          int fallback = 2 % 2;
          break;
      }
      break;
    }
    case (-132):
    {
      result = decrypt(19, (char)0, 1173).intern();
      break;
    }
    case (-3001):
    {
      result = decrypt(22, (char)20665, 1476).intern();
      int state = phase;
      int unusedMix = state ^ ~119;
      int masked = state & 0x77;
      int negCombined = -(state ^ 0x77 | state & 0x77);
      // masked is s & 119 and the negated term is s | 119, whose sum is s + 119, giving counter =
      // (phase + 119) % 128.
      int mixed = (masked ^ -negCombined) + ((masked & -negCombined) << 1);
      counter = mixed % 128;
      switch (mixed % 2 != 0 ? 0 : 1)
      {
        case 1:
          int filler = 2 % 2;
         break;
        default:
          int fallback = 3 >>> 4;
          break;
      }
      break;
    }
    case (-604):
    {
      result = decrypt(28, (char)0, 1247).intern();

      break;
    }
    case (-900):
    {
      result = decrypt(22, (char)50724, 1402).intern();

      break;
    }
    case (-1300):
    {
      result = decrypt(29, (char)58475, 1424).intern();

      break;
    }
    case (-3000):
    {
      result = decrypt(23, (char)0, 1453).intern();

      break;
    }
    case (-602):
    {
      result = decrypt(27, (char)0, 1299).intern();

      break;
    }
    case (-603):
    {
      result = decrypt(22, (char)144, 1326).intern();
      int state = phase;
      int constant = -45;
      int difference = state ^ -constant;
      int operand = -constant;
      int unusedMix = state ^ ~operand;
      int negCarry = -((state & operand) << 1);
      // 2(a | b) - (a ^ b) with a = s ^ 45 and b = 2(s & 45) gives s + 45, so counter becomes
      // (phase + 45) % 128.
      int mixed = ((difference | -negCarry) << 1) - (difference ^ -negCarry);
      counter = mixed % 128;
      switch (mixed % 2 != 0 ? 1 : 0)
      {
        case 0:
          int filler = 2 % 2;
          break;
        default:
          int fallback = -(-2);
          int fallbackStep = 5 - ~-(fallback & ~-1 | ~0 & ~fallback) - 1;
          int fallbackOne = -1;
          int fallbackSum = ((fallbackStep | fallbackOne) << 1) - (fallbackStep ^ fallbackOne);
          break;
      }

      break;
    }
    case (-601):
    {
      result = decrypt(24, (char)13946, 1275).intern();

      break;
    }
    case (-600):
    {
      result = decrypt(31, (char)0, 1216).intern();
      int state = counter;
      int mixed = (state & 0x5b) + (state | 0x5b);
      phase = mixed % 128;
      if (mixed % 2 == 0) {}
      int filler = 2 % 2;

      break;
    }
    case (0):
    {
      result = decrypt(7, (char)19343, 0).intern();
      int state = phase;
      int constant = -57;
      int operand = -constant;
      int unusedMix = state ^ ~operand;
      int masked = state & operand;
      int operandCopy = -constant;
      int negCombined = -(state ^ operandCopy | state & operandCopy);
      // The sum of s & 57 and s | 57 is s + 57, so counter becomes (phase + 57) % 128.
      int mixed = ((masked | -negCombined) << 1) - (masked ^ -negCombined);
      counter = mixed % 128;
      switch (mixed % 2 != 0 ? 0 : 1)
      {
        case 1:
          int filler = 2 % 2;
          break;
        default:
          int fallback = 4 >> 3;
          break;
      }
      break;
    }
    case (-102):
    {
      result = decrypt(57, (char)0, 58).intern();
      int state = counter;
      int constant = -89;
      int operand = -constant;
      int unusedMix = state ^ ~operand;
      int mixed = (state & operand) + (state | -constant);
      phase = mixed % 128;
      if (mixed % 2 == 0) {}
      int filler = 2 % 2;

      break;
    }
    case (-103):
    {
      result = decrypt(68, (char)0, 115).intern();
      int state = counter;
      // -(-9) is 9, ~9 is -10, and the outer minus makes 10. sum is counter + 10 and adding -1
      // gives phase = (counter + 9) % 128.
      int operand = -~-(-9);
      int sum = ((state | operand) << 1) - (state ^ operand);
      int minusOne = -1;
      int mixed = ((sum | minusOne) << 1) - (sum ^ minusOne);
      phase = mixed % 128;
      if (mixed % 2 == 0) {}
      int filler = 2 % 2;

      break;
    }
    case (-104):
    {
      result = decrypt(48, (char)0, 183).intern();
      int shifted = counter + 101;
      phase = shifted % 128;
      switch (shifted % 2 == 0 ? 1 : 0)
      {
        case 1:
          int filler = 4 >> 3;
          break;
        default:
          int fallback = 2 % 2;
          break;
      }

      break;
    }
    case (-105):
    {
      result = decrypt(63, (char)0, 231).intern();

      break;
    }
    case (-107):
    {
      result = decrypt(13, (char)0, 294).intern();

      break;
    }
    case (-108):
    {
      result = decrypt(56, (char)0, 325).intern();

      break;
    }
    case (-109):
    {
      result = decrypt(23, (char)0, 381).intern();
      int state = counter;
      // (s & 0x7d) + (s | 0x7d) is s + 125, so phase becomes (counter + 125) % 128.
      int mixed = (state & 0x7d) + (state | 0x7d);
      phase = mixed % 128;
      switch (mixed % 2 == 0 ? 58 : 77)
      {
        case 77:
          int filler = 2 % 2;
          break;
        default:
          int fallback = 4 >>> 3;
          break;
      }
      break;
    }
    case (-110):
    {
      result = decrypt(34, (char)0, 404).intern();

      break;
    }
    case (-111):
    {
      result = decrypt(25, (char)32544, 438).intern();

      break;
    }
    case (-112):
    {
      result = decrypt(33, (char)9538, 463).intern();

      break;
    }
    case (-113):
    {
      result = decrypt(25, (char)0, 496).intern();
      int state = phase;
      int unusedMix = state ^ ~29;
      int mixed = (~(state & 0x1d) & (state | 0x1d)) + ((state & 0x1d) << 1);
      counter = mixed % 128;
      switch (mixed % 2 != 0 ? 13 : 50)
      {
        case 13:
          int filler = 4 * 4;
          break;
        default:
          int fallback = 2 % 2;
          break;
      }
      break;
    }
    case (-114):
    {
      result = decrypt(26, (char)0, 521).intern();

      break;
    }
    case (-115):
    {
      result = decrypt(29, (char)0, 547).intern();

      break;
    }
    case (-116):
    {
      result = decrypt(26, (char)64234, 576).intern();

      break;
    }
    case (-117):
    {
      result = decrypt(17, (char)0, 602).intern();

      break;
    }
    case (-118):
    {
      result = decrypt(47, (char)19156, 619).intern();
      break;
    }
    case (-119):
    {
      result = decrypt(47, (char)52845, 666).intern();

      break;
    }
    case (-300):
    {
      result = decrypt(82, (char)0, 851).intern();
      break;
    }
    case (-301):
    {
      result = decrypt(25, (char)27212, 933).intern();
      int state = phase;
      int unusedMix = state ^ ~123;
      // (s & 123) + (s | 123) is s + 123, so counter becomes (phase + 123) % 128.
      int mixed = (state & 0x7b) + (state ^ 0x7b | state & 0x7b);
      counter = mixed % 128;
      switch (mixed % 2 != 0 ? 30 : 34)
      {
        case 34:
          int filler = 2 % 2;
          break;
        default:
          int fallback = 2 >>> 4;
          break;
      }
      break;
    }
    default:
    {
      result = decrypt(22, (char)32906, 1498).intern();
      break;
    }
  }
  return result;
}
  /**
   * Slices in the pool lie back to back: code 0 takes 0..6, -101 starts at 7, and the last slice,
   * at 1547 with length 26, ends exactly at 1573. An offset + length past 1573 would index beyond
   * the pool.
   */
  private static String decrypt(int length, char xorChar, int offset)
  {
    int tempVar1 = 2 % 2;
    char[] chars = new char[length];
    // phase becomes (counter + 11) % 128 here and is overwritten with (counter + 45) % 128 after
    // the loop.
    int entry = counter + 11;
    phase = entry % 128;
    if (entry % 2 == 0) {}
    int loopPadding = 2 % 2;
    for (int i = 0;i < length; i++) {
        // * binds tighter than ^, so each char is pool ^ (i * key) ^ xorChar computed as a long,
        // and the cast keeps its low 16 bits. At i = 0 the key term is 0.
        chars[i] = (char)(encodedChars[offset + i] ^ i * key ^ xorChar);
        int stepPadding = 2 % 2;
    }
    String returnStr = new String(chars);
    int exit = counter + 45;
    phase = exit % 128;
    switch (exit % 2 == 0 ? 0 : 1)
    {
      case 0:
        try
        {
          int trap = 46 / 0;
          return returnStr;
        }
        catch (Throwable e)
        {
          throw e;
        }
      default:
        return returnStr;
    }
  }

  /**
   * The unchecked cast to T lets a checked Throwable leave without a throws clause. The
   * RuntimeException return type lets callers write throw sneakyThrow(x) so the compiler sees the
   * path end.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }

  /**
   * ByteBuffer is big-endian by default, so asCharBuffer pairs each two ISO-8859-1 bytes into one
   * char, and filling 1573 chars reads 3146 bytes.
   */
  static
  {
    try
    {
      key = 7415677417069101385L;
      char[] chars = new char[1573];
      ByteBuffer.wrap("".getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 1573);
      encodedChars = chars;
    }
    catch (Throwable thrown)
    {
      // Any failure is rethrown as is; a JVM static initializer wraps a non-Error throwable in
      // ExceptionInInitializerError, so the class then fails to load.
      throw sneakyThrow(thrown);
    }
  }
}
