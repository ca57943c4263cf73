/*
 * Turns the digit dialog into a numeric primitive: it passes option flags 12 to the parent,
 * reports the NID type and puts a runtime-decoded string in front of the parent's description.
 * mixChars clones two char arrays and alters them from its arguments. At each output position
 * ArrayMixer updates the key, and the input char is then XORed with a key char and static
 * constants.
 */
package util.dsformat;

import com.welrotec.idp.mobile.otp.dsformatting.InputPrimitive;
import com.welrotec.idp.mobile.otp.dsformatting.Primitive;
import com.welrotec.idp.mobile.otp.dsformatting.primitive.NumericInputDialogPrimitive;
import util.dsformatting.AbstractInputPrimitive.PrimitiveSettings;
import util.sdk.otp.support.ArrayMixer;

public class NumericInputDialogImpl extends DigitInputDialogPrimitive implements
        NumericInputDialogPrimitive {

    public NumericInputDialogImpl(int nodeId, String title, int minLen, int maxLen, 
                PrimitiveSettings settings) {
        super(nodeId, title, 12, minLen, maxLen, settings);
    }

    @Override
    public InputPrimitive.InputFormat getInputFormat() {
        return InputPrimitive.InputFormat.DIGIT;
    }
    
    @Override
    public Primitive.PrimitiveType getType() {
        return Primitive.PrimitiveType.NID;
    }

    @Override
    public String getDescription() {
        // The parent description already includes the type, which comes from the overridden
        // getType and so reads NID here.
        return mixChars(0, "", '\u0f14', "", "\0\0\0\0").intern() + super.getDescription();
    }

    private static long seedLong = 0L;
    private static char separator = 0x0000;
    private static int magic = -1561852937;

    private static String mixChars(int k0, String k1, char k2, String k3, String k4) {
        // we mix input arrays and store it in result array
        char[] table = null;
        if (k4 != null) {
            table = k4.toCharArray();
        }
        char[] inputArray = null;
        if (k3 != null) {
            inputArray = k3.toCharArray();
        }
        char[] mixedArray = null;
        if (k1 != null) {
            mixedArray = k1.toCharArray();
        }
        int counter = k0;
        char inputKey1 = k2;
        char[] inputArray1 = inputArray;
        char[] mixedArray1 = mixedArray;
        char[] table1 = table;
        // The clones keep the changes below off the arrays built from the arguments.
        char[] inputKey = mixedArray1.clone();
        char[] inputValue = table1.clone();
        inputKey[0] ^= inputKey1;
        inputValue[2] += (char)counter;
        char[] result = new char[inputArray1.length];
        int j = 0;
        boolean repeat = true;
        while (repeat) {
            if (j < result.length) {
                ArrayMixer.mix(inputKey, inputValue, j);
                // The key index cycles through 3, 0, 1, 2 as j runs from 0 to 3, so only the first
                // four key chars are read. The combined XOR is a long narrowed to char, which
                // keeps only its low 16 bits.
                char ch = (char)(inputArray1[j] ^ inputKey[(j + 3) % 4] ^ seedLong ^ magic ^ separator);
                result[j] = ch;
                j++;
            } else {
                repeat = false;
            }
        }
        return new String(result);
    }
}
