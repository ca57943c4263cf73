/*
 * Creates SecureByteArray containers through SecureContainerFactoryImpl and checks copying,
 * wiping, equality and cloning. The factory copies the source and zeroes it only when asked,
 * toByteArray hands out copies, and wipe zeroes the content but keeps the length. equals and
 * hashCode follow content, and a clone is wiped independently of its origin.
 */
package util.device.probe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;

import com.welrotec.idp.mobile.core.util.SecureByteArray;
import com.welrotec.idp.mobile.core.util.SecureContainerFactory;

import org.junit.Test;

/**
 * Wipeable byte containers from the factory the core hands out
 * (SecureIdpCore.getSecureContainerFactory creates a SecureContainerFactoryImpl).
 */
public class SecureContainerFactoryImplTest {

    private final SecureContainerFactory factory = new SecureContainerFactoryImpl();

    @Test
    public void byteArrayKeepsItsOwnCopyAndWipesToZeros() {
        byte[] source = {1, 2, 3, 4};
        SecureByteArray kept = factory.createByteArray(source, false);
        // Created second, so it still copies 1, 2, 3, 4: the first call, without wipeSource, left
        // the source untouched.
        SecureByteArray wiping = factory.createByteArray(source, true);

        assertArrayEquals(new byte[4], source);               // wipeSource zeroes the caller's array
        assertArrayEquals(new byte[]{1, 2, 3, 4}, kept.toByteArray());
        assertArrayEquals(new byte[]{1, 2, 3, 4}, wiping.toByteArray());

        kept.toByteArray()[0] = 9;                             // handed-out bytes are a copy
        assertArrayEquals(new byte[]{1, 2, 3, 4}, kept.toByteArray());

        wiping.wipe();
        assertArrayEquals(new byte[4], wiping.toByteArray());
        // A length of 4 after wipe shows that wipe overwrites the bytes instead of dropping them.
        assertEquals(4, wiping.length());
        assertArrayEquals(new byte[]{1, 2, 3, 4}, kept.toByteArray());
    }

    @Test
    public void containersCompareByContentAndClonesAreIndependent() {
        SecureByteArray a = factory.createByteArray(new byte[]{5, 6}, false);
        SecureByteArray b = factory.createByteArray(new byte[]{5, 6}, false);
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertNotEquals(a, factory.createByteArray(new byte[]{5, 7}, false));

        SecureByteArray copy = a.clone();
        assertNotSame(a, copy);
        assertEquals(a, copy);
        copy.wipe();
        assertArrayEquals(new byte[]{5, 6}, a.toByteArray());
        // After its wipe the clone holds 0, 0, so it no longer equals a, which still holds 5, 6.
        assertNotEquals(a, copy);
    }
}
