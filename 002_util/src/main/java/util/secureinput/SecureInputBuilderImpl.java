package util.secureinput;

import com.welrotec.idp.mobile.core.ActivationException;
import com.welrotec.idp.mobile.ui.secureinput.SecureInputBuilderV2;
import com.welrotec.idp.mobile.ui.secureinput.SecureInputUi;
import com.welrotec.idp.mobile.ui.secureinput.SecurePinpadListenerV2;

import java.nio.ByteBuffer;
import java.util.List;

import util.output.DrawTarget;
import util.idp.core.SecureIdpCore;
import util.activation.code.Feature;
import util.alphabet.StyleConfig;
import util.dialog.SizedDialogFragment;

public class SecureInputBuilderImpl implements SecureInputBuilderV2, Cloneable, DrawTarget {

    private StyleConfig appearance;
    private SecurePinpadListenerV2 pinpadListener;
    private SizedDialogFragment controller;
    private List<Integer> digitButtons;
    private List<Integer> defaultCodes;
    private String configValue = decryptString(5, '\0', 0).intern();
    private SecureInputUi pinpadUi;

    // Encoded character table used by decryptString
    private static char[] stringData;
    private static long stringKey;
    private static int branchState;
    private static int branchIncrement;
    private static byte[] tableBytes;
    private static int staticState;

    static {
        try {
            initStatics();
            branchState = 0;
            branchIncrement = 1;
            stringKey = -127990488354626644L;
            char[] cs = new char[1237];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(cs, 0, 1237);
            stringData = cs;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public SecureInputBuilderImpl() {
        if (!SecureIdpCore.getInstance().supports(Feature.SECURE_INPUT)) {
            throw new ActivationException(decryptString(60, '\0', 5).intern());
        }
        if(this.appearance != null) {
            this.appearance.clear();
        }
        StyleConfig.releaseInstance();
        this.appearance = StyleConfig.getInstance();
        this.controller = SizedDialogFragment.newInstance(this);
        this.pinpadUi = new SecureInputUiImpl(controller);
        applyDefaults();
    }

}
