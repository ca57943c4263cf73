/*
 * Represents points of a binary-field elliptic curve in lambda-projective form, where the raw y
 * slot holds L instead of y. add, twice and negate work directly on the raw X, L and Z values and
 * return new F2mPoints that keep the same compression flag; add normalises this point only when
 * the other point's x is zero. A point whose x is zero is special throughout: its raw y holds the
 * real y, it is its own negative, and doubling it gives infinity.
 */
package util.a.y.fd;

import org.bouncycastle.math.ec.ECConstants;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.ECPoint;

/**
 * Elliptic curve points over F2m
 */
public class F2mPoint 
    extends ECPoint.AbstractF2m
{
    /**
     * The four chars are set once in the static block and passed, in the order keyA, keyB, keyC,
     * keyD, to util.a.y.dq.aw.ˋ by decryptString.
     */
    private static char keyA;
    private static char keyB;
    private static char keyC;
    private static char keyD;

    static
    {
        keyD ='\uab97';
        keyB ='\u8aab';
        keyA ='\u4c8c';
        keyC ='\u0a51';
    }

    /**
     * @param curve base curve
     * @param x x point
     * @param y y point
     */
    public F2mPoint(
        ECCurve    curve,
        ECFieldElement  x,
        ECFieldElement  y)
    {
        this(curve, x, y, false);
    }

    /**
     * @param curve base curve
     * @param x x point
     * @param y y point
     * @param withCompression true if encode with point compression.
     */
    public F2mPoint(
        ECCurve    curve,
        ECFieldElement  x,
        ECFieldElement  y,
        boolean         withCompression)
    {
        super(curve, x, y);

        // Both coordinates null is accepted, while exactly one null is rejected, so x and y are
        // always either both present or both absent.
        if ((x == null) != (y == null))
        {
            throw new IllegalArgumentException(decryptString("").intern());
        }

        this.withCompression = withCompression;
    }

    /**
     * Used by add, twice and negate to build results whose Z coordinate is carried in zs.
     */
    F2mPoint(
        ECCurve    curve,
        ECFieldElement  x,
        ECFieldElement  y,
        ECFieldElement[]  zs,
        boolean         withCompression)
    {
        super(curve, x, y, zs);

        this.withCompression = withCompression;
    }

    @Override
    public ECFieldElement getYCoord()
    {
        ECFieldElement X = x, L = y;

        // At infinity, or when X is zero, the raw y slot already holds the value to return, so it
        // is handed back unchanged.
        if (isInfinity() || X.isZero())
        {
            return L;
        }

        // Y is actually Lambda (X + Y/X) here
        ECFieldElement Y = L.add(X).multiply(X);

        // The product (L + X)·X is divided by Z only when Z differs from one, so a normalised
        // point skips the field division.
        ECFieldElement Z = zs[0];
        if (!Z.isOne())
        {
            Y = Y.divide(Z);
        }

        return Y;
    }

    @Override
    public ECPoint add(ECPoint b)
    {
        if (isInfinity())
        {
            return b;
        }
        if (b.isInfinity())
        {
            return this;
        }

        ECCurve curve = getCurve();

        ECFieldElement X1 = x;
        ECFieldElement X2 = b.getRawXCoord();

        // A point with x zero has no lambda form; two such points are the same point of order two
        // and sum to infinity, otherwise the operands are swapped so that the X2-zero branch below
        // handles the sum.
        if (X1.isZero())
        {
            if (X2.isZero())
            { 
                return curve.getInfinity();
            }

            return b.add(this);
        }

        ECFieldElement L1 = y, Z1 = zs[0];
        ECFieldElement L2 = b.getRawYCoord(), Z2 = b.getZCoord(0);

        // Each side is cross-multiplied by the other point's Z (U1 = X1·Z2, U2 = X2·Z1, and
        // likewise S1, S2) so both are compared on a common denominator; a Z of one skips the
        // multiplication.
        boolean Z1IsOne = Z1.isOne();
        ECFieldElement U2 = X2, S2 = L2;
        if (!Z1IsOne)
        {
            U2 = U2.multiply(Z1);
            S2 = S2.multiply(Z1);
        }

        boolean Z2IsOne = Z2.isOne();
        ECFieldElement U1 = X1, S1 = L1;
        if (!Z2IsOne)
        {
            U1 = U1.multiply(Z2);
            S1 = S1.multiply(Z2);
        }

        ECFieldElement A = S1.add(S2);
        ECFieldElement B = U1.add(U2);

        // B zero means equal x: then A zero means the same point, whose sum is its double, and
        // otherwise the points are negatives and the sum is infinity; the switch on 9 or 75 only
        // encodes that yes/no choice.
        if (B.isZero())
        {
            switch (A.isZero() ? 9 : 75 )
            {
            case 9:
                return twice();
            default:
                return curve.getInfinity();
            }
        }

        ECFieldElement X3, L3, Z3;
        if (X2.isZero())
        {
            // Because b has x zero its raw y is its real y, so this point is normalised to affine
            // and the slope Lp = (yp + y2) / xp is computed directly; the result gets Z = 1.
            ECPoint p = normalize(); 
            ECFieldElement xp = p.getXCoord();
            ECFieldElement yp = p.getYCoord();

            ECFieldElement Lp = yp.add(L2).divide(xp);

            X3 = Lp.square().add(Lp).add(xp).add(curve.getA());
            // A result with x zero is the point whose y² equals b, so it is stored with y =
            // sqrt(b), matching the rule that a zero-x point keeps its real y.
            if (X3.isZero())
            {
                return new F2mPoint(curve, X3, curve.getB().sqrt(), withCompression);
            }
            L3 = Lp.multiply(xp.add(X3)).add(X3).add(yp).divide(X3).add(X3);
            Z3 = curve.fromBigInteger(ECConstants.ONE);
        }
        else
        {
            B = B.square();

            ECFieldElement AU1 = A.multiply(U1);
            ECFieldElement AU2 = A.multiply(U2);

            X3 = AU1.multiply(AU2);
            if (X3.isZero())
            {
                return new F2mPoint(curve, X3, curve.getB().sqrt(), withCompression);
            }

            ECFieldElement ABZ2 = A.multiply(B);
            if (!Z2IsOne)
            {
                ABZ2 = ABZ2.multiply(Z2);
            }

            // L3 = (AU2 + B²)² + ABZ2·(L1 + Z1) via squarePlusProduct, and Z3 = A·B²·Z2·Z1, with
            // each Z factor left out where it is one.
            L3 = AU2.add(B).squarePlusProduct(ABZ2, L1.add(Z1));

            Z3 = ABZ2;
            if (!Z1IsOne)
            {
                Z3 = Z3.multiply(Z1);
            }
        }

        return new F2mPoint(curve, X3, L3, new ECFieldElement[]{ Z3 }, withCompression);
    }

    @Override
    public ECPoint twice()
    {
        // The switch on 62 or 45 only tests for infinity, which doubles to itself; any other point
        // falls through to the formulas.
        switch (isInfinity() ? 62 : 45)
        {
            case 62:
                return this;
            case 45:
        }

        ECCurve curve = getCurve();

        ECFieldElement X1 = x;
        // A zero-x point is its own negative, so its double is infinity.
        if (X1.isZero())
        {
            return curve.getInfinity();
        }

        ECFieldElement L1 = y, Z1 = zs[0];

        boolean Z1IsOne = Z1.isOne();

        ECFieldElement L1Z1 = Z1IsOne ? L1 : L1.multiply(Z1);
        ECFieldElement Z1Sq = Z1IsOne ? Z1 : Z1.square();

        ECFieldElement curveA = curve.getA();
        ECFieldElement aZ1Sq = Z1IsOne ? curveA : curveA.multiply(Z1Sq);

        // T = L1² + L1·Z1 + a·Z1²; a zero T gives a result with x zero, returned as (0, sqrt(b))
        // as in add.
        ECFieldElement T = L1.square().add(L1Z1).add(aZ1Sq);
        if (T.isZero())
        {
            return new F2mPoint(curve, T, curve.getB().sqrt(), withCompression);
        }

        ECFieldElement X3 = T.square();

        ECFieldElement Z3 = Z1IsOne ? T : T.multiply(Z1Sq);

        ECFieldElement X1Z1 = Z1IsOne ? X1 : X1.multiply(Z1);

        // With X3 = T² and Z3 = T·Z1², L3 = (X1·Z1)² + T·L1·Z1 + X3 + Z3.
        ECFieldElement L3 = X1Z1.squarePlusProduct(T, L1Z1).add(X3).add(Z3);

        return new F2mPoint(curve, X3, L3, new ECFieldElement[]{ Z3 }, withCompression);
    }

    @Override
    public ECPoint negate()
    {
        if (isInfinity())
        {
            return this;
        }

        ECFieldElement X = x;
        // A zero-x point equals its own negative, so it is returned as is.
        if (X.isZero())
        {
            return this;
        }

        ECFieldElement L = y, Z = zs[0];
        // Negation turns λ into λ + 1, which in projective terms adds Z to L while X and Z stay
        // the same.
        return new F2mPoint(curve, X, L.add(Z), new ECFieldElement[]{ Z }, withCompression);
    }

    @Override
    protected ECPoint detach()
    {
        // Copies the affine x and y into an ECPoint.F2m that has no curve and compression off.
        return new ECPoint.F2m(null, getAffineXCoord(), getAffineYCoord(), false);
    }

    @Override
    protected boolean getCompressionYTilde()
    {
        // The compression bit is set when the low bits of the raw L and X differ; it is false
        // whenever X is zero.
        ECFieldElement X = getRawXCoord();
        // Y is actually Lambda (X + Y/X) here
        return !X.isZero() && getRawYCoord().testBitZero() != X.testBitZero();
    }
    
    /**
     * Runs the input two chars at a time through util.a.y.dq.aw.ˋ with the four static chars, then
     * uses the first output char as the length of the text that follows it.
     */
    private static String decryptString (String s)
    {
        char[] chars = ((s==null) ? null : s.toCharArray());
        
        char[] chars2 = new char[chars.length];
        char chPair[] = new char[2];
        for (int i = 0; i < chars.length; i+=2)
        {
            chPair[0] = chars[i];
            chPair[1] = chars[i+1];
            util.a.y.dq.aw.ˋ(chPair,keyA,keyB,keyC,keyD);
            chars2[i] = chPair[0];
            chars2[i+1] = chPair[1];
        }

        // the first decrypted char holds the length of the text
        return new String(chars2, 1, chars2 [0]);
    }
}
