package util.ec.f2m;

import java.math.BigInteger;
import util.crypto.math.arrays.BlockDataUtil;
import util.crypto.math.ec.FieldElement;
import util.crypto.math.raw.Mod;
import util.crypto.math.raw.Nat;
import util.crypto.math.text.CharCipher;

public class BigFieldElement extends FieldElement
{
    protected int[] limbs;
    public static final BigInteger MODULUS = Curve.MODULUS;
   
    
    public BigFieldElement(BigInteger x)
    {
        
        if (x == null || x.signum() < 0 || x.compareTo(MODULUS) >= 0)
        {
            throw new IllegalArgumentException(unmaskString("")
.intern());
        }

        this.limbs = Field.fromBigInteger(x);
    }

    public BigFieldElement()
    {
        this.limbs = Nat.create();
    }

    protected BigFieldElement(int[] limbs)
    {
        this.limbs = limbs;
    }

    @Override
    public boolean isZero()
    {
        
        return Nat.isZero(limbs);
    }

    @Override
    public boolean isOne()
    {
        
        return Nat.isOne(limbs);
    }

    @Override
    public boolean testBitZero()
    {
        
        return (Nat.getBit(limbs, 0) == 1);
    }

    @Override
    public BigInteger toBigInteger()
    {
        
        return Nat.toBigInteger(limbs);
    }

    @Override
    public int getFieldSize()
    {
        
        return MODULUS.bitLength();
    }

    @Override
    public FieldElement add(FieldElement b)
    {
        
       int[] z = Nat.create();
       Field.add(limbs, (          (BigFieldElement)b).limbs, z);

        return new BigFieldElement(z);
    }


    @Override
    public FieldElement addOne()
    {
        
       int[] z = Nat.create();
       Field.addOne(limbs, z);

        return new BigFieldElement(z);
    }

    @Override
    public FieldElement subtract(FieldElement b)
    {
        
       int[] z = Nat.create();
       Field.subtract(limbs, (           (BigFieldElement)b).limbs, z);

        return new BigFieldElement(z);
    }

    @Override
    public FieldElement multiply(FieldElement b)
    {
        
       int[] z = Nat.create();
       Field.multiply(limbs, (          (BigFieldElement)b).limbs, z);

        return new BigFieldElement(z);
    }

    @Override
    public FieldElement divide(FieldElement x)
    {
        
        int[] z = Nat.create();
        Mod.invert(Field.P, (          (BigFieldElement)x).limbs, z);
        Field.multiply(z, limbs, z);

        return new BigFieldElement(z);
    }
    
    @Override
    public FieldElement negate()
    {
        
       int[] z = Nat.create();
       Field.negate(limbs, z);

        return new BigFieldElement(z);
    }

    @Override
    public FieldElement square()
    {
        
       int[] z = Nat.create();
       Field.square(limbs, z);

        return new BigFieldElement(z);
    }

    @Override
    public FieldElement invert()
    {
        
       int[] z = Nat.create();
        Mod.invert(Field.P, limbs, z);

        return new BigFieldElement(z);
    }

    @Override
    public FieldElement sqrt()
    {
        
        if (Nat.isZero(limbs) || Nat.isOne(limbs))
        {
            return this;
        }

        int[] t0 = Nat.create();
        int[] t1 = limbs;
        Field.square(t1, t0);
        Field.multiply(t0, t1, t0);
        int[] t2 = Nat.create();
        Field.squareN(t0, 2, t2);
        Field.multiply(t2, t0, t2);
        int[] t3 = Nat.create();
        Field.squareN(t2, 4, t3);
        Field.multiply(t3, t2, t3);
        Field.squareN(t3, 2, t2);
        Field.multiply(t2, t0, t2);
        Field.squareN(t2, 10, t0);
        Field.multiply(t0, t2, t0);
        Field.squareN(t0, 10, t3);
        Field.multiply(t3, t2, t3);
        Field.square(t3, t2);
        Field.multiply(t2, t1, t2);
        Field.squareN(t2, 95, t2);
        Field.square(t2, t3);

        // The candidate is a root only if squaring it gives back the input
        return Nat.eq(t1, t3) ? new BigFieldElement(t2) : null;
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
        return Nat.eq(limbs, o.limbs);
    }

    @Override
    public int hashCode()
    {
        
      
        return MODULUS.hashCode() ^ BlockDataUtil.hashCode(limbs, 0, 4);
    }
    
    private static long stringKey = 9213719391752229677l;
    static void initStringKey(){ stringKey = 9213719391752229677l;}

    // Unmasks an encoded string constant; the first four chars act as the rolling key
    private static String unmaskString(String s)
    {
        char[] cs = s != null ? s.toCharArray() : null;
        cs = CharCipher.decode(stringKey, cs);
        for (int i = 4; i < cs.length; i++)
        {
            cs[i] = (char) (cs[i] ^ cs[i % 4] ^ (i - 4) * stringKey);
        }
        return new String(cs, 4, cs.length - 4);
    }
}
