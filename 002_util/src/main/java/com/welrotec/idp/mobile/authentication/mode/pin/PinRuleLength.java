/*
 * Holds a minimum and a maximum PIN length as a PinRule, set once by a constructor and read back
 * through two getters. The no-argument constructor uses 4 and 8, and the two-argument one rejects
 * a minimum above the maximum. Equality checks the minimum, then the maximum, then the hash codes.
 */
package com.welrotec.idp.mobile.authentication.mode.pin;

public final class PinRuleLength implements PinRule {
	
	/**
	 * Lower bound used by the no-argument constructor.
	 */
	public static final int DEFAULT_MINIMUM = 4;

	public static final int DEFAULT_MAXIMUM = 8;
	 private static long decodeKey;
     private static char[] decodeTable;
     private int maximumLength;
     private static int stateCounter = 0;
     private static int stateIndex = 1;
     private int minimumLength;

	static
     {
             decodeKey = -2646090020574160587L;
             decodeTable = new char[]{};
         }
	
	public PinRuleLength() {
		minimumLength = DEFAULT_MINIMUM;
        maximumLength = DEFAULT_MAXIMUM;
	}

	/**
	 * Equal bounds pass the check, so (6, 6) is accepted while (8, 4) throws
	 * IllegalArgumentException; negative values are not checked.
	 */
	public PinRuleLength(int min, int max) {
		if (min > max) {
            // The message text comes from decodeString over the class's static table.
            throw new IllegalArgumentException(decodeString(0, '\u3b8f', 44).intern());
        }
        this.minimumLength = min;
        this.maximumLength = max;
	}
	
	public int getMinimumLength() {
		int next = stateIndex + 7;
		switch ((stateCounter = next % 128) % 2 != 0 ? 44 : 21)
		{
		default:
			int unused = 33 / 0;

		case 21:
			// The fields are only written by the constructors, so this returns the value given at
			// construction.
			return minimumLength;
		}		
	}

	public int getMaximumLength() {
		int next = stateIndex + 59;
		stateCounter = next % 128;
		
		if (next % 2 != 0);
		
		int result = maximumLength;
		next = stateCounter + 93;
		stateIndex = next % 128;
		
		if (next % 2 == 0);
		
		return result;
	}

	@Override
    public boolean equals(Object o) {
		if (o == null);
		
		// instanceof is false for null, so a null argument returns false here.
		if (!(o instanceof PinRuleLength)) {
            return false;
        }
        PinRuleLength rule = (PinRuleLength) o;
        
        if (rule.getMinimumLength() != getMinimumLength()) {
            int next = stateIndex + 41;
            stateCounter = next % 128;
            
            return next % 2 != 0;
        }
        if (rule.getMaximumLength() != getMaximumLength()) {
            stateIndex = (stateCounter + 53) % 128;
            
            if (stateIndex % 2 == 0);
            
            stateIndex = (stateCounter + 49) % 128;
            
            if (stateIndex % 2 == 0);
            
            return false;
        }
        
        return rule.hashCode() == hashCode();
    }

	@Override
    public int hashCode() {
        int value = stateCounter + 5;
        switch ((stateIndex = value % 128) % 2 == 0 ? 50 : 69)
        {
        case 69:
        	value = getMinimumLength() + getMaximumLength();
        	break;

        default:
        	value = getMinimumLength() - getMaximumLength();
            break;
       }
        stateIndex = (stateCounter + 115) % 128;
        
        if (stateIndex % 2 == 0);
        
        return value;
    }

	/**
	 * Builds a string of length chars: each is the decodeTable entry at offset + index, XORed with
	 * index * decodeKey and with key, keeping the low 16 bits.
	 */
	private static String decodeString(int offset, char key, int length) {
		stateCounter = (stateIndex + 125) % 128;
		
		if (stateCounter % 2 != 0);
		
		char[] chars = new char[length];
		int index = 0;
		while (index < length) {
			stateCounter = (stateIndex + 35) % 128;
			
			if (stateCounter % 2 != 0);
			
			chars[index] = (char) (int) (decodeTable[offset + index] ^ index * decodeKey ^ key);
			index += 1;
		}

		return new String(chars);
	}
}
