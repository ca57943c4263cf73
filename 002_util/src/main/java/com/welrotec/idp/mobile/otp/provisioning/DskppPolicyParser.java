package com.welrotec.idp.mobile.otp.provisioning;

import util.device.probe.CodecUtil;
import util.a.y.text.PolicyParser;

/**
 * A parser for parsing a string to define {@link DskppPolicy}.
 * */
public class DskppPolicyParser {

    /**
     * Create DSKPP policy from a string.
     * @param policyString string describing the {@link DskppPolicy}
     * @return the parsed policy
     */
    public static DskppPolicy parseDskppPolicyString(String policyString) {
        CodecUtil.requireAllNonNull(policyString);
        return PolicyParser.parse(policyString);
    }
}
