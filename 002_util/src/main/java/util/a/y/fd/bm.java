package util.a.y.fd;

/**
 * Elliptic curve points over F2m
 */
public class bm 
    extends util.a.y.ew.i.e
{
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
    public bm(
        util.a.y.ew.e    curve,
        util.a.y.ew.d  x,
        util.a.y.ew.d  y)
    {
        this(curve, x, y, false);
    }

    /**
     * @param curve base curve
     * @param x x point
     * @param y y point
     * @param withCompression true if encode with point compression.
     */
    public bm(
        util.a.y.ew.e    curve,
        util.a.y.ew.d  x,
        util.a.y.ew.d  y,
        boolean         withCompression)
    {
        super(curve, x, y);

        if ((x == null) != (y == null))
        {
            throw new IllegalArgumentException(decryptString("").intern());
        }

        ᐝ = withCompression;
    }

    bm(
        util.a.y.ew.e    curve,
        util.a.y.ew.d  x,
        util.a.y.ew.d  y,
        util.a.y.ew.d[]  zs,
        boolean         withCompression)
    {
        super(curve, x, y, zs);

        ᐝ = withCompression;
    }

    @Override
    public util.a.y.ew.d ᐝ()
    {
        util.a.y.ew.d X = ˏ, L = ˋ;

        if (ͺ() || X.ˋ())
        {
            return L;
        }

        // Y is actually Lambda (X + Y/X) here
        util.a.y.ew.d Y = L.ˏ(X).ˎ(X);

        util.a.y.ew.d Z = ॱ[0];
        if (!Z.ॱ())
        {
            Y = Y.ˊ(Z);
        }

        return Y;
    }

    @Override
    public util.a.y.ew.i ˎ(util.a.y.ew.i b)
    {
        if (ͺ())
        {
            return b;
        }
        if (b.ͺ())
        {
            return this;
        }

        util.a.y.ew.e curve = ʼ();

        util.a.y.ew.d X1 = ˏ;
        util.a.y.ew.d X2 = b.ˊॱ();

        if (X1.ˋ())
        {
            if (X2.ˋ())
            { 
                return curve.ˋ();
            }

            return b.ˎ(this);
        }

        util.a.y.ew.d L1 = ˋ, Z1 = ॱ[0];
        util.a.y.ew.d L2 = b.ॱˊ(), Z2 = b.ˏ(0);

        boolean Z1IsOne = Z1.ॱ();
        util.a.y.ew.d U2 = X2, S2 = L2;
        if (!Z1IsOne)
        {
            U2 = U2.ˎ(Z1);
            S2 = S2.ˎ(Z1);
        }

        boolean Z2IsOne = Z2.ॱ();
        util.a.y.ew.d U1 = X1, S1 = L1;
        if (!Z2IsOne)
        {
            U1 = U1.ˎ(Z2);
            S1 = S1.ˎ(Z2);
        }

        util.a.y.ew.d A = S1.ˏ(S2);
        util.a.y.ew.d B = U1.ˏ(U2);

        if (B.ˋ())
        {
            switch (A.ˋ() ? 9 : 75 )
            {
            case 9:
                return ˎ();
            default:
                return curve.ˋ();
            }
        }

        util.a.y.ew.d X3, L3, Z3;
        if (X2.ˋ())
        {
            util.a.y.ew.i p = ॱˋ(); 
            util.a.y.ew.d xp = p.ʻ();
            util.a.y.ew.d yp = p.ᐝ();

            util.a.y.ew.d Lp = yp.ˏ(L2).ˊ(xp);

            X3 = Lp.ˊॱ().ˏ(Lp).ˏ(xp).ˏ(curve.ʽ());
            if (X3.ˋ())
            {
                return new bm(curve, X3, curve.ᐝ().ʼ(), ᐝ);
            }
            L3 = Lp.ˎ(xp.ˏ(X3)).ˏ(X3).ˏ(yp).ˊ(X3).ˏ(X3);
            Z3 = curve.ˏ(util.a.y.ew.a.ˎ);
        }
        else
        {
            B = B.ˊॱ();

            util.a.y.ew.d AU1 = A.ˎ(U1);
            util.a.y.ew.d AU2 = A.ˎ(U2);

            X3 = AU1.ˎ(AU2);
            if (X3.ˋ())
            {
                return new bm(curve, X3, curve.ᐝ().ʼ(), ᐝ);
            }

            util.a.y.ew.d ABZ2 = A.ˎ(B);
            if (!Z2IsOne)
            {
                ABZ2 = ABZ2.ˎ(Z2);
            }

            L3 = AU2.ˏ(B).ˎ(ABZ2, L1.ˏ(Z1));

            Z3 = ABZ2;
            if (!Z1IsOne)
            {
                Z3 = Z3.ˎ(Z1);
            }
        }

        return new bm(curve, X3, L3, new util.a.y.ew.d[]{ Z3 }, ᐝ);
    }

    @Override
    public util.a.y.ew.i ˎ()
    {
        switch (ͺ() ? 62 : 45)
        {
            case 62:
                return this;
            case 45:
        }

        util.a.y.ew.e curve = ʼ();

        util.a.y.ew.d X1 = ˏ;
        if (X1.ˋ())
        {
            return curve.ˋ();
        }

        util.a.y.ew.d L1 = ˋ, Z1 = ॱ[0];

        boolean Z1IsOne = Z1.ॱ();

        util.a.y.ew.d L1Z1 = Z1IsOne ? L1 : L1.ˎ(Z1);
        util.a.y.ew.d Z1Sq = Z1IsOne ? Z1 : Z1.ˊॱ();

        util.a.y.ew.d curveA = curve.ʽ();
        util.a.y.ew.d aZ1Sq = Z1IsOne ? curveA : curveA.ˎ(Z1Sq);

        util.a.y.ew.d T = L1.ˊॱ().ˏ(L1Z1).ˏ(aZ1Sq);
        if (T.ˋ())
        {
            return new bm(curve, T, curve.ᐝ().ʼ(), ᐝ);
        }

        util.a.y.ew.d X3 = T.ˊॱ();

        util.a.y.ew.d Z3 = Z1IsOne ? T : T.ˎ(Z1Sq);

        util.a.y.ew.d X1Z1 = Z1IsOne ? X1 : X1.ˎ(Z1);

        util.a.y.ew.d L3 = X1Z1.ˎ(T, L1Z1).ˏ(X3).ˏ(Z3);

        return new bm(curve, X3, L3, new util.a.y.ew.d[]{ Z3 }, ᐝ);
    }

    @Override
    public util.a.y.ew.i ˊ()
    {
        if (ͺ())
        {
            return this;
        }

        util.a.y.ew.d X = ˏ;
        if (X.ˋ())
        {
            return this;
        }

        util.a.y.ew.d L = ˋ, Z = ॱ[0];
        return new bm(ˊ, X, L.ˏ(Z), new util.a.y.ew.d[]{ Z }, ᐝ);
    }
    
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
