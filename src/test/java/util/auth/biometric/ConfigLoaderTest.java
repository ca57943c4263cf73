package util.auth.biometric;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import com.welrotec.idp.mobile.authentication.mode.biofingerprint.BioFingerprintAuthInput;
import com.welrotec.idp.mobile.authentication.mode.biofingerprint.BioFingerprintAuthenticationCallbacks;
import com.welrotec.idp.mobile.core.IdpException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * J14: BioFingerprintAuthenticator hands the fingerprint prompt to ConfigLoader.authenticate,
 * which relays FingerprintManager's answers to the app's callbacks. A recognised finger goes on to
 * read the stored secret, which stops on the emptied context name (ApplicationContextHolder), so
 * only the start and a rejected finger are driven here.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigLoaderTest {

    @Test
    public void fingerprintPromptReportsItsStartAndARejectedFinger() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowFingerprintManager fingerprints = Shadow.extract(context.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        final List<String> events = new ArrayList<>();

        ConfigLoader.getInstance().authenticate(context, null, null, new CancellationSignal(),
                new BioFingerprintAuthenticationCallbacks() {
                    public void onAuthenticationError(int code, CharSequence message) {
                        events.add("error");
                    }

                    public void onAuthenticationHelp(int code, CharSequence message) {
                        events.add("help");
                    }

                    public void onAuthenticationSucceeded() {
                        events.add("succeeded");
                    }

                    public void onAuthenticationFailed() {
                        events.add("failed");
                    }

                    public void onStartFPSensor() {
                        events.add("start");
                    }

                    public void onSuccess(BioFingerprintAuthInput input) {
                        events.add("success");
                    }

                    public void onError(IdpException e) {
                        events.add("onError");
                    }
                });
        assertEquals(Arrays.asList("start"), events);
        fingerprints.authenticationFails();
        assertEquals(Arrays.asList("start", "failed"), events);
    }
}
