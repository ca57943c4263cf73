/*
 * Holds the settings for an OCRA challenge: a suite string and a start time that cannot be
 * negative. A shared DEFAULT instance is built in the static initializer. The validation pattern,
 * the error messages and the default suite are built at run time by decodeString from the static
 * char table, so that table has to be filled before DEFAULT is created. The no-argument
 * constructor copies DEFAULT's fields.
 */
package com.welrotec.idp.mobile.fasttrack.protector.oath;

import android.support.annotation.NonNull;
import android.telephony.PhoneNumberUtils;
import android.view.WindowManager.LayoutParams;
import android.webkit.URLUtil;

import java.nio.charset.Charset;

/**
 * OCRA specific settings
 */
public class OcraSettings {

    /**
     * DEFAULT OCRA settings
     */
    public static final OcraSettings DEFAULT;

    /**
     * Atributo correspondiente
     * a la suite de algoritmos del challenge.
     */
    private String ocraSuite;

    /**
     * Atributo correspondiente
     * a la fecha del challenge.
     */
    private long startTime;

    /**
     * Constructor por defecto
     */
    public OcraSettings() {
        // DEFAULT is assigned during class initialization, so instances made later always start
        // from its suite and a start time of zero.
        ocraSuite = DEFAULT.ocraSuite;
        startTime = DEFAULT.startTime;
    }

    /**
     * Constructor
     *
     * @param ocraSuite OCRA Suite.
     * @param startTime StartTime.
     */
    private OcraSettings(String ocraSuite,
                        long startTime) {

        this.ocraSuite = ocraSuite;
        this.startTime = startTime;
    }

    /**
     * Obtiene el OCRA Suite.
     *
     * @return Ocra Suite
     */
    @NonNull
    public String getOcraSuite() {

        return ocraSuite;
    }

    /**
     * Obtiene la fecha.
     *
     * @return La fecha
     */
    public long getStartTime() {

        return startTime;
    }

    /**
     * Establece el Ocra Suite.
     *
     * @param ocraSuite Ocra Suite.
     */
    public void setOcraSuite(@NonNull String ocraSuite) {
        int[] patternOffsets = new int[]{};
        String pattern = decodeString(patternOffsets,
                "",
                URLUtil.isAboutUrl("about:"));

        // String.matches needs the whole suite to match the pattern, not just part of it.
        if (!ocraSuite.matches(pattern.intern())) {

            int[] errorOffsets = new int[]{};
            String errorMessage = decodeString(errorOffsets,
                    "",
                    URLUtil.isJavaScriptUrl("javascript:"));
            throw new IllegalArgumentException(errorMessage
                    .intern());

        }

        this.ocraSuite = ocraSuite;
    }

    /**
     * Establece el startTime.
     * Validacion:
     * startTime >= 0;
     *
     * @param startTime El startTime.
     */
    public void setStartTime(long startTime) {

        // Zero is accepted, so the allowed range is 0 to Long.MAX_VALUE.
        if (startTime < 0) {
            int[] errorOffsets = new int[]{};
            String errorMessage = decodeString(errorOffsets,
                    "",
                    !PhoneNumberUtils.isEmergencyNumber(""));
            throw new IllegalArgumentException(errorMessage
                    .intern());
        }

        this.startTime = startTime;
    }

    private static char[] charTable;


    /**
     * Copies offsets[1] chars from charTable, starting at offsets[0]. It then transforms them step
     * by step: running difference, rotation, optional reversal, then subtraction of offsets[2].
     * When s is not null, it must have at least that many bytes.
     */
    private static String decodeString(int[] offsets, String s, boolean b) {

        byte[] tmp = s == null ? null : s.getBytes(Charset.forName("ISO-8859-1"));
        byte[] msg = tmp;
        int offset = offsets[0];
        int length = offsets[1];
        int check = offsets[2];
        int skip = offsets[3];
        char[] src = charTable;

        char[] dst = new char[length];
        System.arraycopy(src, offset, dst, 0, length);

        if (msg != null) {
            char[] dst2 = new char[length];
            char last = 0;
            // Each output char is twice the table char, plus one where the byte is 1, minus the
            // previous output char. For example, table chars 3 and 5 with bytes 1 and 0 give 7,
            // then 10-7=3.
            for (int i = 0; i < length; i++) {
                if (msg[i] == 1) {
                    dst2[i] = (char)((dst[i] << 0x1) + 1 - last);
                } else {
                    dst2[i] = (char)((dst[i] << 0x1) - last);
                }

                last = dst2[i];
            }

            dst = dst2;
        }

        // Rotates left by skip. With length 4 and skip 1, "abcd" becomes "bcda", because dst2
        // keeps the pre-rotation copy.
        if (skip > 0) {
            char[] dst2 = new char[length];
            System.arraycopy(dst, 0, dst2, 0, length);
            System.arraycopy(dst2, 0, dst, length - skip, skip);
            System.arraycopy(dst2, skip, dst, 0, length - skip);
        }

        if (b) {
            char[] dst2 = new char[length];
            for (int i = 0; i < length; i++) {
                dst2[i] = dst[length - i - 1];

            }
            dst = dst2;
        }

        // offsets[2] is both the test and the amount subtracted from every char.
        if (check > 0) {
            for (int i = 0; i < length; i++) {
                dst[i] = (char)(dst[i] - offsets[2]);
            }
        }

        return new String(dst);
    }

    static void initCharTable() {
        charTable = new char[]{
        };
    }

    static {
        // The table is filled before the default suite is decoded from it.
        initCharTable();
        // The character table must be ready before the default suite is decoded
        DEFAULT = new OcraSettings(decodeString(new int[]{},
                "",
                !LayoutParams.mayUseInputMethod(0)).intern(), 0L);
    }

}
