package util.oath.settings;

import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.oath.soft.SoftOathSettings;

import java.nio.ByteBuffer;

public class SoftOathSettingsImpl implements SoftOathSettings {

   static {
      loadCharTable();
   }

   private static final SoftOathSettings.OathHashAlgorithm DEFAULT_HASH_ALGORITHM = SoftOathSettings.OathHashAlgorithm.SHA1;
   private static final SoftOathSettings.OathTimestepType DEFAULT_TIMESTEP_TYPE = SoftOathSettings.OathTimestepType.SECONDS;
   private static final SoftOathSettings.OcraChallengeQuestionFormat DEFAULT_CHALLENGE_FORMAT = SoftOathSettings.OcraChallengeQuestionFormat.NUMERIC;
   private static final SoftOathSettings.OcraPasswordHashAlgorithm DEFAULT_PASSWORD_HASH = SoftOathSettings.OcraPasswordHashAlgorithm.NONE;

   protected int hotpLength = 8;
   protected int totpLength = 8;
   protected SoftOathSettings.OathHashAlgorithm hotpHashAlgorithm = DEFAULT_HASH_ALGORITHM;
   protected SoftOathSettings.OathHashAlgorithm totpHashAlgorithm = DEFAULT_HASH_ALGORITHM;
   protected long totpStartTime = 0;
   protected SoftOathSettings.OathTimestepType totpTimestepType = DEFAULT_TIMESTEP_TYPE;
   protected int totpTimestepSize = 30;

   protected int ocraOtpLength = 8;
   protected SoftOathSettings.OathHashAlgorithm ocraHashAlgorithm = DEFAULT_HASH_ALGORITHM;
   protected long ocraStartTime = 0;
   protected SoftOathSettings.OathTimestepType ocraTimestepType = DEFAULT_TIMESTEP_TYPE;
   protected int ocraTimestepSize = 30;
   protected boolean ocraCounterUsed = false;
   protected SoftOathSettings.OcraChallengeQuestionFormat ocraChallengeQuestionFormat
         = DEFAULT_CHALLENGE_FORMAT;
   protected SoftOathSettings.OcraPasswordHashAlgorithm ocraPasswordHashAlgorithm
         = DEFAULT_PASSWORD_HASH;
   protected int ocraSessionLength = -1;
   protected int ocraMaximumChallengeQuestionLength = 8;

   public int getHotpLength() {
      return hotpLength;
   }

   public OathHashAlgorithm getHotpHashAlgorithm() {
      return hotpHashAlgorithm;
   }

   public int getTotpLength() {
      return totpLength;
   }

   public OathHashAlgorithm getTotpHashAlgorithm() {
      return totpHashAlgorithm;
   }

   public long getTotpStartTime() {
      return totpStartTime;
   }

   public int getTotpTimestepSize() {
      return totpTimestepSize;
   }

   public OathTimestepType getTotpTimestepType() {
      return totpTimestepType;
   }

   public int getOcraOtpLength() {
      return ocraOtpLength;
   }

   public OathHashAlgorithm getOcraHashAlgorithm() {
      return ocraHashAlgorithm;
   }

   public long getOcraStartTime() {
      return ocraStartTime;
   }

   public OathTimestepType getOcraTimestepType() {
      return ocraTimestepType;
   }

   public int getOcraTimestepSize() {
      return ocraTimestepSize;
   }

   public boolean isOcraCounterUsed() {
      return ocraCounterUsed;
   }

   public OcraChallengeQuestionFormat getOcraChallengeQuestionFormat() {
      return ocraChallengeQuestionFormat;
   }

   public int getOcraSessionLength() {
      return ocraSessionLength;
   }

   public OcraPasswordHashAlgorithm getOcraPasswordHashAlgorithm() {
      return ocraPasswordHashAlgorithm;
   }

   public int getOcraMaximumChallengeQuestionLength() {
      return ocraMaximumChallengeQuestionLength;
   }

   @Override
   public void setHotpLength(final int otpLength) {
      if (otpLength < 6 || otpLength > 10) {
         throw new IllegalArgumentException(decodeText(18, '\0', 0).intern());
      }
      hotpLength = otpLength;
   }

   @Override
   public void setHotpHashAlgorithm(final SoftOathSettings.OathHashAlgorithm hashAlgorithm) {
      if (hashAlgorithm == null) {
         throw new IllegalArgumentException(decodeText(22, '\0', 18).intern());
      }
      if (hashAlgorithm == SoftOathSettings.OathHashAlgorithm.SHA512) {
         throw new IllegalArgumentException(decodeText(22, '\0', 18).intern());
      }
      hotpHashAlgorithm = hashAlgorithm;
   }

   @Override
   public void setTotpLength(final int otpLength) {
      if (otpLength < 6 || otpLength > 10) {
         throw new IllegalArgumentException(decodeText(18, '\0', 0).intern());
      }
      totpLength = otpLength;
   }

   @Override
   public void setTotpHashAlgorithm(final SoftOathSettings.OathHashAlgorithm hashAlgorithm) {
      if (hashAlgorithm == null) {
         throw new IllegalArgumentException(decodeText(22, '\0', 18).intern());
      }
      totpHashAlgorithm = hashAlgorithm;
   }

   @Override
   public void setTotpStartTime(final long startTime) {
      if (startTime < 0) {
         throw new IllegalArgumentException(decodeText(18, '\0', 40).intern());
      }
      totpStartTime = startTime;
   }

   @Override
   public void setTotpTimestepSize(final int timestepSize) {
      if (timestepSize <= 0) {
         throw new IllegalArgumentException(decodeText(25, '\0', 58).intern());
      }
      totpTimestepSize = timestepSize;
   }

   @Override
   public void setTotpTimestepType(final SoftOathSettings.OathTimestepType timestepType) {
      if (timestepType == null) {
         throw new IllegalArgumentException(decodeText(22, '\0', 83).intern());
      }
      totpTimestepType = timestepType;
   }

   @Override
   public void setOcraOtpLength(final int otpLength) {
      if (otpLength < 4 || otpLength > 10) {
         throw new IllegalArgumentException(decodeText(18, '\0', 0).intern());
      }
      ocraOtpLength = otpLength;
   }

   @Override
   public void setOcraHashAlgorithm(final SoftOathSettings.OathHashAlgorithm hashAlgorithm) {
      if (hashAlgorithm == null) {
         throw new IllegalArgumentException(decodeText(22, '\0', 18).intern());
      }
      ocraHashAlgorithm = hashAlgorithm;
   }

   @Override
   public void setOcraTimeSettings(
         final OathTimestepType timestepType,
         final int timestepSize,
         final long startTime) {
      // Upper bound of the timestep size per timestep type; NONE skips the range checks.
      final int maxSize;
      if (timestepType == OathTimestepType.SECONDS || timestepType == OathTimestepType.MINUTES) {
         maxSize = 59;
      }
      else if (timestepType == OathTimestepType.HOURS) {
         maxSize = 48;
      }
      else if (timestepType == OathTimestepType.NONE) {
         maxSize = 0;
      }
      else {
         throw new IllegalArgumentException(decodeText(22, '\0', 83).intern());
      }
      if (timestepType != OathTimestepType.NONE) {
         if (timestepSize <= 0 || timestepSize > maxSize) {
            throw new IllegalArgumentException(decodeText(25, '\0', 58).intern());
         }
         if (startTime < 0) {
            throw new IllegalArgumentException(decodeText(18, '\0', 40).intern());
         }
      }
      ocraTimestepType = timestepType;
      ocraTimestepSize = timestepSize;
      ocraStartTime = startTime;
   }

   @Override
   public void setOcraCounterUsed(final boolean useCounter) {
      ocraCounterUsed = useCounter;
   }

   @Override
   public void setOcraChallengeQuestionFormat(final OcraChallengeQuestionFormat challengeQuestionFormat) {
      if (challengeQuestionFormat == null) {
         throw new IllegalArgumentException(decodeText(23, '\u01b9', 105).intern());
      }
      ocraChallengeQuestionFormat = challengeQuestionFormat;
   }

   @Override
   public void setOcraSessionLength(final int sessionLength) {
      if (sessionLength < -1) {
         throw new IllegalArgumentException(decodeText(34, '\0', 128).intern());
      }
      if (sessionLength != -1) // For -1, no range checking.
      {
         if (sessionLength < 1 || sessionLength > 512) {
            throw new IllegalArgumentException(decodeText(34, '\0', 128).intern());
         }
      }
      ocraSessionLength = sessionLength;
   }

   @Override
   public void setOcraPasswordHashAlgorithm(final OcraPasswordHashAlgorithm hashAlgorithm) {
      if (hashAlgorithm == null) {
         throw new IllegalArgumentException(decodeText(22, '\0', 18).intern());
      }
      ocraPasswordHashAlgorithm = hashAlgorithm;
   }

   @Override
   public void setOcraMaximumChallengeQuestionLength(final int maxChallengeQuestionLength) {
      if (maxChallengeQuestionLength < 4 || maxChallengeQuestionLength > 64) {
         throw new IllegalArgumentException(decodeText(23, '\u4867', 162).intern());
      }
      ocraMaximumChallengeQuestionLength = maxChallengeQuestionLength;
   }

   @Override
   public void setOcraSuite(final SecureString ocrasuite) {
      if (!isValidOcraSuite(ocrasuite)) {
         throw new IllegalArgumentException(decodeText(18, '\u1e97', 185).intern());
      }
      // Reset the optional suite parameters before parsing.
      ocraCounterUsed = false;
      ocraTimestepType = SoftOathSettings.OathTimestepType.NONE;
      ocraTimestepSize = 0;
      ocraSessionLength = -1;
      ocraPasswordHashAlgorithm = SoftOathSettings.OcraPasswordHashAlgorithm.NONE;
      final String[] tokens = ocrasuite.toString().split(decodeText(4, '\u0de4', 203).intern());
      if (decodeText(4, '\ueccd', 207).intern().equals(tokens[3])) {
         ocraHashAlgorithm = SoftOathSettings.OathHashAlgorithm.SHA1;
      }
      else if (decodeText(6, '\u0000', 211).intern().equals(tokens[3])) {
         ocraHashAlgorithm = SoftOathSettings.OathHashAlgorithm.SHA256;

      }
      else if (decodeText(6, '\u346e', 217).intern().equals(tokens[3])) {
         ocraHashAlgorithm = SoftOathSettings.OathHashAlgorithm.SHA512;
      }
      else {
         throw new IllegalArgumentException(decodeText(18, '\u1e97', 185).intern());
      }
      ocraOtpLength = Integer.valueOf(tokens[4]);
      for (int i = 5; i < tokens.length; i++) {
         final String ocraElement = tokens[i];
         if (ocraElement.startsWith(decodeText(1, '\ud15d', 223).intern())) {
            ocraCounterUsed = true;
         }
         else if (ocraElement.startsWith(decodeText(1, '\u0000', 224).intern())) {
            parseChallengeFormat(ocraElement);
         }
         else if (ocraElement.startsWith(decodeText(1, '\u0000', 225).intern())) {
            parsePasswordHash(ocraElement);
         }
         else if (ocraElement.startsWith(decodeText(1, '\u5e06', 226).intern())) {
            ocraSessionLength = Integer.valueOf(ocraElement.substring(1));
         }
         else if (ocraElement.startsWith(decodeText(1, '\u0000', 227).intern())) {
            parseTimestep(ocraElement);
         }
      }
   }

   /**
    * Checks the OCRA suite against the supported suite pattern.
    *
    * @param ocrasuite the OCRA suite to check
    */
   public boolean isValidOcraSuite(final SecureString ocrasuite) {
      return ocrasuite.toString().matches(decodeText(203, '\0', 228).intern());
   }


   private void parseChallengeFormat(final String ocraElement) {
      if (ocraElement == null) {
         throw new IllegalArgumentException(decodeText(22, '\0', 431).intern());
      }

      if (ocraElement.length() != 4) {
         throw new IllegalArgumentException(decodeText(25, '\0', 453).intern());
      }

      final char setting = ocraElement.charAt(1);
      switch (setting) {
         case 'N':
            ocraChallengeQuestionFormat = OcraChallengeQuestionFormat.NUMERIC;
            break;
         case 'A':
            ocraChallengeQuestionFormat = OcraChallengeQuestionFormat.ALPHANUMERIC;
            break;
         case 'H':
            ocraChallengeQuestionFormat = OcraChallengeQuestionFormat.HEXADECIMAL;
            break;
         default:
            throw new IllegalArgumentException(decodeText(23, '\u01b9', 105).intern());
      }

      ocraMaximumChallengeQuestionLength = Integer.valueOf(ocraElement.substring(2));
   }

   private void parsePasswordHash(final String ocraElement) {
      if (ocraElement == null) {
         throw new IllegalArgumentException(decodeText(22, '\0', 431).intern());
      }
      if (ocraElement.length() != 5 && ocraElement.length() != 7) {
         throw new IllegalArgumentException(decodeText(25, '\0', 453).intern());
      }
      if (decodeText(5, '\u6b5d', 478).intern().equals(ocraElement)) {
         ocraPasswordHashAlgorithm = OcraPasswordHashAlgorithm.SHA1;
      }
      else if (decodeText(7, '\u0000', 483).intern().equals(ocraElement)) {
         ocraPasswordHashAlgorithm = OcraPasswordHashAlgorithm.SHA256;
      }
      else if (decodeText(7, '\u0000', 490).intern().equals(ocraElement)) {
         ocraPasswordHashAlgorithm = OcraPasswordHashAlgorithm.SHA512;
      }
      else {
         throw new IllegalArgumentException(decodeText(22, '\0', 18).intern());
      }
   }

   private void parseTimestep(final String ocraElement) {
      if (ocraElement == null) {
         throw new IllegalArgumentException(decodeText(18, '\0', 497).intern());
      }
      if (ocraElement.length() != 3 && ocraElement.length() != 4)
      {
         throw new IllegalArgumentException(decodeText(21, '\uad60', 515).intern());
      }
      // The last character gives the unit, the digits before it the size.
      switch (ocraElement.charAt(ocraElement.length() - 1)) {
         case 'S':
            ocraTimestepType = OathTimestepType.SECONDS;
            break;
         case 'M':
            ocraTimestepType = OathTimestepType.MINUTES;
            break;
         case 'H':
            ocraTimestepType = OathTimestepType.HOURS;
            break;
         default:
            throw new IllegalArgumentException(decodeText(22, '\0', 83).intern());
      }
      ocraTimestepSize = Integer.valueOf(ocraElement.substring(1, ocraElement.length() - 1));
   }

   /** Decodes a string from the character table by XOR with a position-dependent key. */
   private static String decodeText(final int length, final char key, final int offset) {
      final char[] chars = new char[length];
      for (int i = 0; i < length; i++) {
         final long k = (i * tableSeed) ^ key;
         chars[i] = (char) (charTable[offset + i] ^ k);
      }
      return new String(chars);
   }

   static void loadCharTable() {
      tableSeed = 4313584169276709765L;
      final String table = "";

      final char[] c = new char[268 * 2];
      try {
         ByteBuffer.wrap(table.getBytes("ISO-8859-1")).asCharBuffer().get(c, 0, c.length);
      }
      catch (Throwable e1) {
         throw rethrow(e1);
      }
      charTable = c;
   }

   /** Rethrows the given throwable unchanged without declaring it. */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
      throw (T) thrown;
   }

   private static char[] charTable;

   private static long tableSeed;

}
