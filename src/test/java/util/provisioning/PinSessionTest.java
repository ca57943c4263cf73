package util.provisioning;

import org.junit.Test;

import util.idp.core.CodedException;

public class PinSessionTest {

    @Test
    public void anErrorSessionCanBeWiped() {
        // an error session carries no PIN payload, so wiping it has nothing to clear
        PinSession.ofError(new CodedException(1, "refused")).wipe();
    }
}
