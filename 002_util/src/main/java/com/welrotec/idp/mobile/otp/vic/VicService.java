package com.welrotec.idp.mobile.otp.vic;

import com.welrotec.idp.mobile.core.ActivationException;
import com.welrotec.idp.mobile.otp.OtpModule;

import util.activation.code.Feature;
import util.sdk.impl.cipher.CharCipher;
import util.device.probe.CodecUtil;
import util.idp.core.SecureIdpCore;
import util.vic.VicTokenStore;

/**
 * VIC = Verification Issuer Code
 */

public class VicService {

    private static long xorKey = 5321068488591106635L;

    public static VicService create(OtpModule module) {
        CodecUtil.requireAllNonNull(module);
        return new VicService(module);
    }

    private VicService(OtpModule module) {
        if (!SecureIdpCore.getCryptoModule().matchesDevice(Feature.VIC)) {
            throw new ActivationException(decodeText("").intern());
        }
    }

    /**
     * Returns a class which handles the creation and retrieval of VIC Tokens.
     *
     * @return the VIC Token manager
     */
    public VicTokenManager getTokenManager() {
        return createTokenManager();
    }

    /**
     * Returns a factory object allowing to create VIC Device instances.
     *
     * @return the VIC Device factory
     */
    public VicFactory getFactory() {
        return createFactory();
    }

    private VicTokenManager createTokenManager() {
        return new VicTokenStore();
    }

    private VicFactory createFactory() {
        return new VicFactory();
    }

    private static String decodeText(String s) {
        char[] in = (s != null) ? s.toCharArray() : null;

        char[] tmp = CharCipher.transform(xorKey, in);

        for (int i = 4; i < tmp.length; ++i) {
            tmp[i] = (char) (tmp[i] ^ tmp[i % 4] ^ ((i - 4) * xorKey));
        }

        return new String(tmp, 4, tmp.length - 4);
    }

}
