/*
 * Builds two static lookup tables indexed by enum ordinal. LOGIN, SIGN, BUY, CONNECTED and SWYS
 * get the numbers 1 to 5, MODE2_TDS gets 1, and any ordinal not assigned keeps 0. Each store sits
 * in its own try block that swallows NoSuchFieldError. A constant absent at run time therefore
 * leaves its slot at 0 while the other entries are still filled. Between stores two private
 * counters are advanced in turn, each set from the other plus a constant modulo 128.
 */
package util.dsformatting;

import com.welrotec.idp.mobile.otp.dsformatting.DsCapParameters;
import com.welrotec.idp.mobile.otp.dsformatting.Template;

/*
 * Switch tables mapping Template.DomainType and DsCapParameters.DsCapMode ordinals to case numbers.
 */
class TemplateSwitchMap {
    static final int[] $SwitchMap$com$welrotec$idp$mobile$otp$dsformatting$DsCapParameters$DsCapMode;
    /**
     * Sized from DomainType.values() in the static block, so it has exactly one slot per domain
     * constant.
     */
    static final int[] $SwitchMap$com$welrotec$idp$mobile$otp$dsformatting$Template$DomainType;

    // Counters advanced after each table entry; their parity picks one of two branches
    private static int switchState;
    private static int switchNext;

    static {
        // These starting values drive the trace below: switchNext 1 leads to switchState 38, and
        // then to switchNext 87.
        switchState = 0;
        switchNext = 1;
        $SwitchMap$com$welrotec$idp$mobile$otp$dsformatting$Template$DomainType = new int[Template.DomainType.values().length];
        try {
            $SwitchMap$com$welrotec$idp$mobile$otp$dsformatting$Template$DomainType[Template.DomainType.LOGIN.ordinal()] = 1;
            // (a&b)+(a|b) equals a+b, so sum is switchNext + 37, here 38.
            int sum = (switchNext & 37) + (switchNext | 37);
            switchState = sum % 128;
            if (sum % 2 != 0) {
                int pad = 2 * 5;
            } else {
                int pad = 2 % 2;
            }
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$welrotec$idp$mobile$otp$dsformatting$Template$DomainType[Template.DomainType.SIGN.ordinal()] = 2;
            // 38 + 49 gives 87, which is odd, so switchNext becomes 87.
            int sum = switchState + 49;
            switchNext = sum % 128;
            if (sum % 2 == 0) {
            }
            int pad = 2 % 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$welrotec$idp$mobile$otp$dsformatting$Template$DomainType[Template.DomainType.BUY.ordinal()] = 3;
            int value = switchNext;
            int inverted = value ^ ~55;
            int both = value & 55;
            int either = value | 55;
            // Twice the or minus the xor is the plain sum. So 87 + 55 gives 142, and switchState
            // becomes 14 after the modulo.
            int sum = ((both | either) << 1) - (both ^ either);
            switchState = sum % 128;
            if (sum % 2 != 0) {
            }
            int pad = 2 % 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$welrotec$idp$mobile$otp$dsformatting$Template$DomainType[Template.DomainType.CONNECTED.ordinal()] = 4;
            int value = switchState;
            // Reads switchState rather than switchNext: 14 + 102 - 1 is 115, stored in switchNext.
            int sum = (value ^ 102) + ((value & 102) << 1) - 1;
            switchNext = sum % 128;
            if (sum % 2 != 0) {
                int pad = 2 % 2;
            } else {
                int pad = 5 >> 5;
            }
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$welrotec$idp$mobile$otp$dsformatting$Template$DomainType[Template.DomainType.SWYS.ordinal()] = 5;
            // Reads switchState again, not the 115 just written. doubled is 30 and negated is -7,
            // so sum and switchNext become 23.
            int value = switchState;
            int doubled = (value | 9) << 1;
            int negated = -(~(value & 9) & (value | 9));
            int sum = ((doubled | negated) << 1) - (doubled ^ negated);
            switchNext = sum % 128;
            if (sum % 2 != 0) {
                int pad = 2 % 2;
            } else {
                int pad = (~(3 & 2) & (3 | 2)) + ((3 & 2) << 1);
            }
        } catch (NoSuchFieldError e) {
        }
        // Sized from DsCapMode.values(), so every mode other than MODE2_TDS keeps the default 0.
        $SwitchMap$com$welrotec$idp$mobile$otp$dsformatting$DsCapParameters$DsCapMode = new int[DsCapParameters.DsCapMode.values().length];
        try {
            $SwitchMap$com$welrotec$idp$mobile$otp$dsformatting$DsCapParameters$DsCapMode[DsCapParameters.DsCapMode.MODE2_TDS.ordinal()] = 1;
            // 23 + 57 gives 80 for switchState.
            int sum = (switchNext & 57) + (switchNext | 57);
            switchState = sum % 128;
            if (sum % 2 == 0) {
                int pad = 2 % 2;
            } else {
                int pad = 2 % 5;
            }
        } catch (NoSuchFieldError e) {
        }
        int value = switchState;
        // Last step of the chain: 80 + 87 is 167, which leaves 39 in switchNext after the modulo.
        int sum = ((value ^ 87 | value & 87) << 1) - (~(value & 87) & (value | 87));
        switchNext = sum % 128;
        if (sum % 2 == 0) {
        }
    }
}
