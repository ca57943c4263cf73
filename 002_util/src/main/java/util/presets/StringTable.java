package util.presets;

import java.nio.ByteBuffer;

public final class StringTable
{
    private static StringTable instance;
    private        String      text01 = decode(26, 0, '\u0000').intern();
    private        String      text02 = decode(63, 26, '\u0000').intern();
    private        String      text03 = decode(69, 89, '\u7CF7').intern();
    private        String      text04 = decode(68, 158, '\u8C0D').intern();
    private        String      text05 = decode(21, 226, '\u0000').intern();

    private String text06 = decode(140, 247, '\u83F7').intern();
    private String text07 = decode(74, 387, '\u0000').intern();
    private String text08 = decode(25, 461, '\u0000').intern();
    private String text09 = decode(23, 486, '\u491B').intern();
    private String text10 = decode(20, 509, '\uB85A').intern();
    private String text11 = decode(44, 529, '\u0000').intern();
    private String text12 = decode(39, 573, '\u1247').intern();
    private String text13 = decode(38, 612, '\u0370').intern();
    private String text14 = decode(37, 650, '\u0000').intern();
    private String text15 = decode(57, 687, '\u03A5').intern();
    private String text16 = decode(39, 744, '\u17BC').intern();
    private String text17 = decode(19, 783, '\uB6D2').intern();
    private String text18 = decode(29, 802, '\u0000').intern();

    private String text19 = decode(43, 831, '\u8A60').intern();
    private String text20 = decode(58, 874, '\u0000').intern();
    private String text21 = decode(25, 932, '\u0000').intern();
    private String text22 = decode(39, 957, '\u0000').intern();
    private String text23 = decode(28, 996, '\u0000').intern();
    private String text24 = decode(31, 1024, '\u0000').intern();
    private String text25 = decode(42, 1055, '\uFA66').intern();
    private String text26 = decode(48, 1097, '\u0000').intern();
    private String text27 = decode(48, 1145, '\u0000').intern();
    private String text28 = decode(43, 1193, '\u0C89').intern();
    private String text29 = decode(37, 1236, '\u0000').intern();
    private String text30 = decode(44, 1273, '\u0000').intern();

    private String text31 = decode(44, 1317, '\u0000').intern();
    private String text32 = decode(48, 1361, '\u6EAC').intern();
    private String text33 = decode(52, 1409, '\uC6B1').intern();
    private String text34 = decode(51, 1461, '\u9FAF').intern();
    private String text35 = decode(50, 1512, '\u0000').intern();
    private String text36 = decode(50, 1562, '\uBC32').intern();
    private String text37 = decode(51, 1612, '\u0000').intern();
    private String text38 = decode(58, 1663, '\u0000').intern();
    private String text39 = decode(82, 1721, '\uC51C').intern();
    private String text40 = decode(56, 1803, '\uAAB5').intern();
    private String text41 = decode(83, 1859, '\u0000').intern();
    private String text42 = decode(66, 1942, '\u0000').intern();
    private String text43 = decode(28, 2008, '\u0000').intern();
    private String text44 = decode(51, 2036, '\u0000').intern();
    private String text45 = decode(52, 2087, '\u0000').intern();
    private String text46 = decode(2,  2139, '\u0000').intern();
    private String text47 = decode(48, 2141, '\u0000').intern();
    private String text48 = decode(52, 2189, '\u0000').intern();
    private String text49 = decode(51, 2241, '\u0000').intern();
    private String text50 = decode(47, 2292, '\u6655').intern();
    private String text51 = decode(51, 2339, '\u0000').intern();
    private String text52 = decode(84, 2390, '\uCD71').intern();
    private String text53 = decode(68, 2474, '\u0000').intern();
    private String text54 = decode(84, 2542, '\u5231').intern();
    private String text55 = decode(100, 2626, '\u0000').intern();
    private String text56 = decode(45, 2726, '\u0000').intern();
    private String text57 = decode(88, 2771, '\uDABD').intern();
    private String text58 = decode(83, 2859, '\uDC9D').intern();
    private String text59 = decode(67, 2942, '\u2FEC').intern();
    private String text60 = decode(64, 3009, '\u880A').intern();
    private String text61 = decode(40, 3073, '\u0000').intern();
    private String text62 = decode(74, 3113, '\u0000').intern();
    private String text63 = decode(62, 3187, '\u0000').intern();

    private static char[] decodeTable;
    private static long   decodeKey;

    static
    {
        try
        {
            decodeKey = 1364926588121167791L;
            char[] tmp = new char[3249];
            ByteBuffer.wrap("".getBytes("ISO-8859-1")).asCharBuffer().get(tmp, 0, tmp.length);
            decodeTable = tmp;
        }
        catch (Throwable e) { throw sneakyRethrow(e); }
    }

    private StringTable() { }

    public static synchronized StringTable getInstance()
    {
        if (instance == null) instance = new StringTable();

        return instance;
    }

    public String getText02() { return text02; }

    public String getText04() { return text04; }

    public String getText03() { return text03; }

    public String getText05() { return text05; }

    public String getText06()
    {
        return text06;
    }

    public String getText07() { return text07; }

    public String getText08() { return text08; }

    public String getText09()
    {
        return text09;
    }

    public String getText10()
    {
        return text10;
    }

    public String getText11()
    {
        return text11;
    }

    public String getText12()
    {
        return text12;
    }

    public String getText13()
    {
        return text13;
    }

    public String getText14()
    {
        return text14;
    }

    public String getText15()
    {
        return text15;
    }

    public String getText16()
    {
        return text16;
    }

    public String getText18()
    {
        return text18;
    }

    public String getText19()
    {
        return text19;
    }

    public String getText20()
    {
        return text20;
    }

    public String getText21()
    {
        return text21;
    }

    public String getText22()
    {
        return text22;
    }

    public String getText25()
    {
        return text25;
    }

    public String getText27()
    {
        return text27;
    }

    public String getText26()
    {
        return text26;
    }

    public String getText28()
    {
        return text28;
    }

    public String getText29()
    {
        return text29;
    }

    public String getText30() { return text30; }

    public String getText31() { return text31; }

    public String getText32()
    {
        return text32;
    }

    public String getText33()
    {
        return text33;
    }

    public String getText35()
    {
        return text35;
    }

    public String getText36()
    {
        return text36;
    }

    public String getText37()
    {
        return text37;
    }

    public String getText42()
    {
        return text42;
    }

    public String getText39()
    {
        return text39;
    }

    public String getText38()
    {
        return text38;
    }

    public String getText40()
    {
        return text40;
    }

    public String getText41()
    {
        return text41;
    }

    public String getText44()
    {
        return text44;
    }

    public String getText45()
    {
        return text45;
    }

    public String getText47()
    {
        return text47;
    }

    public String getText48()
    {
        return text48;
    }

    public String getText50()
    {
        return text50;
    }

    public String getText51()
    {
        return text51;
    }

    public String getText53()
    {
        return text53;
    }

    public String getText52()
    {
        return text52;
    }

    public String getText54()
    {
        return text54;
    }

    public String getText55()
    {
        return text55;
    }

    public String getText56()
    {
        return text56;
    }

    public String getText57()
    {
        return text57;
    }

    public String getText59()
    {
        return text59;
    }

    public String getText60()
    {
        return text60;
    }

    public String getText61()
    {
        return text61;
    }

    public String getText62()
    {
        return text62;
    }

    public String getText63()
    {
        return text63;
    }

    public String getText23()
    {
        return text23;
    }

    public String getText24()
    {
        return text24;
    }

    // Messages of the keypad style checks (StyleConfig); each is one of the texts above.
    public String invalidLines() { return text06; }

    public String strokeExceedsSpacing() { return text07; }

    public String tooFewRows() { return text08; }

    public String extendedWithSwitch() { return text09; }

    public String minAboveMax() { return text10; }

    public String noLines() { return text11; }

    public String extendedWithMultipleLines() { return text13; }

    public String strictNeedsVisible() { return text14; }

    public String rowsNotPositive() { return text15; }

    public String tooManyRows() { return text16; }

    public String tooFewColumns() { return text18; }

    public String tooManyColumns() { return text19; }

    public String invalidStrokeSize() { return text20; }

    public String strokeSpacingMismatch() { return text21; }

    public String invalidSpacing() { return text22; }

    public String invalidInterval() { return text25; }

    public String titleTooLong() { return text27; }

    public String sizeTooSmall() { return text26; }

    public String titleSizeTooLarge() { return text28; }

    public String mirroringUnsupported() { return text29; }

    public String subtitleTooLong() { return text30; }

    public String subtitleSizeTooLarge() { return text31; }

    public String maxTextSizeTooLarge() { return text32; }

    public String invalidRowCount() { return text33; }

    public String missingHighlightStyle() { return text35; }

    public String invalidHighlightColor() { return text36; }

    public String invalidHighlightDuration() { return text37; }

    public String minTextSizeTooLarge() { return text42; }

    public String invalidBorderWidth() { return text39; }

    public String nullText() { return text38; }

    public String textSizeTooSmall() { return text41; }

    public String textSizeTooLarge() { return text44; }

    public String labelTextSizeTooLarge() { return text45; }

    public String invalidHorizontalScale() { return text47; }

    public String invalidVerticalScale() { return text48; }

    public String invalidStrokeWidth() { return text50; }

    public String invalidAlphaRatio() { return text51; }

    public String invalidShadowRatio() { return text53; }

    public String invalidAlpha() { return text52; }

    public String indexOutOfRange() { return text54; }

    //  Reads a slice of the shared table and XORs each char with its index times the key and with the per-string mask
    private static String decode(int length, int offset, char key) {
        char[] tmp = new char[length];

        for(int i = 0; i < length;) {
            tmp[i] = (char)(decodeTable[offset + i] ^ i * decodeKey ^ key);
            i++;
        }

        return new String(tmp);
    }

    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable t) throws T { throw (T) t; }
}
