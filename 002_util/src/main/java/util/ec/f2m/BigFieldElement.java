/*
 * Represents elements of the prime field behind Bouncy Castle's SecP128R1 curve as four 32-bit
 * limbs, so that curve code can do arithmetic on them through ECFieldElement. Each arithmetic
 * method allocates a fresh limb array, has SecP128R1Field or Mod compute into it, and wraps the
 * result in a new element, without writing to the receiver's limbs. Division and inversion convert
 * the modulus to limbs on every call and pass it to Mod.invert. The BigInteger constructor admits
 * only values already reduced below the modulus.
 */
package util.ec.f2m;

import java.math.BigInteger;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.custom.sec.SecP128R1Curve;
import org.bouncycastle.math.ec.custom.sec.SecP128R1Field;
import org.bouncycastle.math.raw.Mod;
import org.bouncycastle.math.raw.Nat128;
import org.bouncycastle.util.Arrays;
import util.crypto.math.text.CharCipher;

public class BigFieldElement extends ECFieldElement
{
    /**
     * Holds four ints, as created by Nat128.create. The protected constructor stores a caller's
     * array by reference, so that array must not be reused afterwards.
     */
    protected int[] limbs;
    public static final BigInteger MODULUS = SecP128R1Curve.q;
   
    
    public BigFieldElement(BigInteger x)
    {
        
        // Rejects null, negative values, and values at or above q, so only canonical residues
        // reach fromBigInteger.
        if (x == null || x.signum() < 0 || x.compareTo(MODULUS) >= 0)
        {
            throw new IllegalArgumentException(unmaskString("")
.intern());
        }

        this.limbs = SecP128R1Field.fromBigInteger(x);
    }

    public BigFieldElement()
    {
        this.limbs = Nat128.create();
    }

    protected BigFieldElement(int[] limbs)
    {
        // Each arithmetic method below passes a freshly created array here, so no two elements
        // share limbs.
        this.limbs = limbs;
    }

    @Override
    public boolean isZero()
    {
        
        return Nat128.isZero(limbs);
    }

    @Override
    public boolean isOne()
    {
        
        return Nat128.isOne(limbs);
    }

    @Override
    public boolean testBitZero()
    {
        
        return (Nat128.getBit(limbs, 0) == 1);
    }

    @Override
    public BigInteger toBigInteger()
    {
        
        return Nat128.toBigInteger(limbs);
    }

    @Override
    public String getFieldName()
    {
        return "Fp";
    }

    @Override
    public int getFieldSize()
    {
        
        return MODULUS.bitLength();
    }

    @Override
    public ECFieldElement add(ECFieldElement b)
    {
        
       int[] z = Nat128.create();
       // The cast throws ClassCastException when b is a different ECFieldElement implementation.
       SecP128R1Field.add(limbs, (          (BigFieldElement)b).limbs, z);

        return new BigFieldElement(z);
    }


    @Override
    public ECFieldElement addOne()
    {
        
       int[] z = Nat128.create();
       SecP128R1Field.addOne(limbs, z);

        return new BigFieldElement(z);
    }

    @Override
    public ECFieldElement subtract(ECFieldElement b)
    {
        
       int[] z = Nat128.create();
       SecP128R1Field.subtract(limbs, (           (BigFieldElement)b).limbs, z);

        return new BigFieldElement(z);
    }

    @Override
    public ECFieldElement multiply(ECFieldElement b)
    {
        
       int[] z = Nat128.create();
       SecP128R1Field.multiply(limbs, (          (BigFieldElement)b).limbs, z);

        return new BigFieldElement(z);
    }

    @Override
    public ECFieldElement divide(ECFieldElement x)
    {
        
        int[] z = Nat128.create();
        // Writes x's inverse into z, then multiplies it by this element in place, giving this / x.
        Mod.invert(Nat128.fromBigInteger(MODULUS), (          (BigFieldElement)x).limbs, z);
        SecP128R1Field.multiply(z, limbs, z);

        return new BigFieldElement(z);
    }
    
    @Override
    public ECFieldElement negate()
    {
        
       int[] z = Nat128.create();
       SecP128R1Field.negate(limbs, z);

        return new BigFieldElement(z);
    }

    @Override
    public ECFieldElement square()
    {
        
       int[] z = Nat128.create();
       SecP128R1Field.square(limbs, z);

        return new BigFieldElement(z);
    }

    @Override
    public ECFieldElement invert()
    {
        
       int[] z = Nat128.create();
        Mod.invert(Nat128.fromBigInteger(MODULUS), limbs, z);

        return new BigFieldElement(z);
    }

    @Override
    public ECFieldElement sqrt()
    {
        
        // Zero and one are their own square roots, so the exponentiation chain is skipped.
        if (Nat128.isZero(limbs) || Nat128.isOne(limbs))
        {
            return this;
        }

        // Raises the input to a fixed power with a chain of squarings and multiplications. t1
        // aliases the input and is only read, t2 ends as the candidate root, and t3 ends as its
        // square.
        int[] t0 = Nat128.create();
        int[] t1 = limbs;
        SecP128R1Field.square(t1, t0);
        SecP128R1Field.multiply(t0, t1, t0);
        int[] t2 = Nat128.create();
        SecP128R1Field.squareN(t0, 2, t2);
        SecP128R1Field.multiply(t2, t0, t2);
        int[] t3 = Nat128.create();
        SecP128R1Field.squareN(t2, 4, t3);
        SecP128R1Field.multiply(t3, t2, t3);
        SecP128R1Field.squareN(t3, 2, t2);
        SecP128R1Field.multiply(t2, t0, t2);
        SecP128R1Field.squareN(t2, 10, t0);
        SecP128R1Field.multiply(t0, t2, t0);
        SecP128R1Field.squareN(t0, 10, t3);
        SecP128R1Field.multiply(t3, t2, t3);
        SecP128R1Field.square(t3, t2);
        SecP128R1Field.multiply(t2, t1, t2);
        SecP128R1Field.squareN(t2, 95, t2);
        SecP128R1Field.square(t2, t3);

        // The candidate is a root only if squaring it gives back the input
        return Nat128.eq(t1, t3) ? new BigFieldElement(t2) : null;
    }

    @Override
    public boolean equals(Object other)
    {
        
        if (other == this)
        {
            return true;
        }
        
        if (!(other instanceof BigFieldElement))
        {
            return false;
        }

        BigFieldElement o = (BigFieldElement)other;
        return Nat128.eq(limbs, o.limbs);
    }

    @Override
    public int hashCode()
    {
        
      
        // Equal elements have equal limbs, so their hashes match, which keeps this consistent with
        // equals.
        return MODULUS.hashCode() ^ Arrays.hashCode(limbs, 0, 4);
    }
    
    /**
     * Seeds CharCipher.decode and the per-character mixing in unmaskString. initStringKey restores
     * this same value.
     */
    private static long stringKey = 9213719391752229677l;
    static void initStringKey(){ stringKey = 9213719391752229677l;}

    // Unmasks an encoded string constant; the first four chars act as the rolling key
    private static String unmaskString(String s)
    {
        // A null input passes a null array on to decode.
        char[] cs = s != null ? s.toCharArray() : null;
        cs = CharCipher.decode(stringKey, cs);
        for (int i = 4; i < cs.length; i++)
        {
            // From index 4 onward, each char is XORed with one of the first four chars, cycling by
            // i % 4, and with (i - 4) * stringKey truncated to a char.
            cs[i] = (char) (cs[i] ^ cs[i % 4] ^ (i - 4) * stringKey);
        }
        // The first four chars serve only as key material and are left out of the result.
        return new String(cs, 4, cs.length - 4);
    }
}
