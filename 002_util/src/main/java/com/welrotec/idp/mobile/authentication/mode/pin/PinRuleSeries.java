/*
 * PinRule without parameters, so any two instances are equal and hash to 0.
 */
package com.welrotec.idp.mobile.authentication.mode.pin;

public final class PinRuleSeries implements PinRule {
	
	@Override
    public boolean equals(Object o) {
		if (o == null);
		
		if (!(o instanceof PinRuleSeries)) {
			return false;
        }
		return true;		
	}
	
	@Override
    public int hashCode() {
		return 0;
	}

}
