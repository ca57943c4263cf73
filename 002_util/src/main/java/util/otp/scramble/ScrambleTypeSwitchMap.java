/*
 * Builds a table from each OtpTools.ScrambleType ordinal to a switch case number when the class
 * loads; VAS gets 1 and every other slot stays 0.
 */
package util.otp.scramble;

import com.welrotec.idp.mobile.otp.util.OtpTools;

class ScrambleTypeSwitchMap {
    static final int[] $SwitchMap$com$welrotec$idp$mobile$otp$util$OtpTools$ScrambleType;
    private static int counter = 0;
    private static int seed = 1;

    static {
        // Sized from values() so every runtime constant has a slot.
        $SwitchMap$com$welrotec$idp$mobile$otp$util$OtpTools$ScrambleType = new int[OtpTools.ScrambleType.values().length];
        try {
            $SwitchMap$com$welrotec$idp$mobile$otp$util$OtpTools$ScrambleType[OtpTools.ScrambleType.VAS.ordinal()] = 1;
            int count = ScrambleTypeSwitchMap.counter;
            int tmp = count + 55;
            seed = tmp % 128;
        } catch (NoSuchFieldError e) {
            // constant missing at runtime: the slot stays unset
        }

        // counter is never changed in this class, so seed ends at 31.
        int count = ScrambleTypeSwitchMap.counter;
        int tmp = count + 31;
        ScrambleTypeSwitchMap.seed = tmp % 128;
    }
}
