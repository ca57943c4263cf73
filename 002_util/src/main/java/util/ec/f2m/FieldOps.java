/*
 * Implements arithmetic modulo p = 2^256 - 2^32 - 977 on eight-word little-endian arrays, relying
 * on 2^256 ≡ 2^32 + 977 (mod p). Each operation first computes a raw result with Nat256. It then
 * brings the result back below p by adding the 33-bit value 2^32 + 977, which equals subtracting p
 * modulo 2^256. Multiply and square first produce 16-word products, which reduce folds down to
 * eight words.
 */
package util.ec.f2m;

import java.math.BigInteger;
import org.bouncycastle.math.raw.Nat;
import org.bouncycastle.math.raw.Nat256;

/**
 * Arithmetic modulo p = 2^256 - 2^32 - 977 on little-endian arrays of 32-bit words.
 */
public class FieldOps {
    
    static final int[]
        MODULUS = new int[]{ -977, -2, -1, -1, -1, -1, -1, -1 },
        MODULUS_EXT = new int[]{};
    
    private static final int[] EXT_COMPLEMENT = new int[]{};
    
    
    public static void add(int[] x, int[] y, int[] z)
    {
        // A carry means the true sum passed 2^256. Otherwise, any value at or above p must have an
        // all-ones top word, so the cheap z[7] test gates the full comparison.
        if ((Nat256.add(x, y, z) != 0) ||
                ((z[7] == -1) && (Nat256.gte(z, MODULUS))))
        {
            Nat.add33To(8, 977, z);
        }
    }
    
    public static void addExt(int[] xx, int[] yy, int[] zz)
    {
        if (((Nat.add(16, xx, yy, zz) != 0) ||
                (zz[15] == -1 && Nat.gte(16, zz, MODULUS_EXT)))
                && (Nat.addTo(EXT_COMPLEMENT.length, EXT_COMPLEMENT, zz) != 0))
        {
            Nat.incAt(16, zz, EXT_COMPLEMENT.length);
        }
    }
    
    public static void addOne(int[] x, int[] z)
    {
        if ((Nat.inc(8, x, z) != 0) ||
                ((z[7] == -1) && (Nat256.gte(z, MODULUS))))
        {
            Nat.add33To(8, 977, z);
        }
    }
    
    public static void negate(int[] x, int[] z){
        // Zero is handled apart so that negating it gives 0 rather than p, keeping results in [0,
        // p).
        if (Nat256.isZero(x))
        {
            Nat256.zero(z);
        }
        else
        {
            Nat256.sub(MODULUS, x, z);
        }
    }
    
    public static void multiply(int[] x, int[] y, int[] z){
        int[] tt = Nat256.createExt();
        Nat256.mul(x, y, tt);
        reduce(tt, z);
    }
    
    public static void square(int[] x, int[] z)
    {
        int[] tt = Nat256.createExt();
        Nat256.square(x, tt);
        reduce(tt, z);
    }
    
    // Folds the 16-word product back into eight words.
    public static void reduce(int[] l, int[] s){
        // The high eight words times 2^32 + 977 are added into the low eight, and the resulting
        // carry word is folded in the same way once more.
        int c = Nat256.mul33DWordAdd(977, Nat256.mul33Add(977, l, 8, l, 0, s, 0), s, 0);
        if ((c != 0) || ((s[7] == -1) && (Nat256.gte(s, MODULUS))))
        {
            Nat.add33To(8, 977, s);
        }
    }
    
    public static void squareRepeated(int[] x, int n, int[] z){
        int[] tt = Nat256.createExt();
        Nat256.square(x, tt);
        reduce(tt, z);
        // One squaring always happens, so an n of 0 or less acts like 1.
        while (--n > 0)
        {
            Nat256.square(z, tt);
            reduce(tt, z);
        }
    }
    
    public static void subtract(int[] x, int[] y, int[] z){
        int i = Nat256.sub(x, y, z);
        // A borrow means x < y; subtracting 2^32 + 977 then wraps the result by adding p back
        // modulo 2^256.
        if (i != 0){
            Nat.sub33From(8, 977, z);
        }
    }
    
    public static void twice(int[] x, int[] z)
    {
        if ((Nat.shiftUpBit(8, x, 0, z) != 0) ||
                ((z[7] == -1) && (Nat256.gte(z, MODULUS))))
        {
            Nat.add33To(8, 977, z);
        }
    }
    
    public static int[] fromBigInteger(BigInteger value)
    {
        int[] z = Nat256.fromBigInteger(value);
        if ((z[7] == -1) && (Nat256.gte(z, MODULUS)))
        {
            Nat256.subFrom(MODULUS, z);
        }
        return z;
    }
    
    // Adds the carry word times 2^32 + 977 into z and reduces once if needed.
    public static void reduceCarry(int carry, int[] z){
        if ((carry != 0) && (Nat256.mul33WordAdd(977, carry, z, 0) != 0) ||
                ((z[7] == -1) && (Nat256.gte(z, MODULUS))))
        {
            Nat.add33To(8, 977, z);
        }
    }
    
}
