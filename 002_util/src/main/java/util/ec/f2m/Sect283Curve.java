/*
 * Defines the binary-field curve of degree 283 with a = 1, cofactor 2 and coordinate system 6
 * (lambda-projective in Bouncy Castle), building field elements and points with Bouncy Castle's
 * SecT283 classes. The constant b and the order come from hex text produced by decodeString in the
 * constructor. Static counters are rewritten modulo 128 in most methods, and the parity of a sum
 * chooses the branch taken. The static initializer sets the table and the counters before any
 * instance exists.
 */
package util.ec.f2m;

import java.math.BigInteger;

public class Sect283Curve extends org.bouncycastle.math.ec.ECCurve.AbstractF2m {

	/**
	 * Subtracted from every char in decode, so it must be set before decodeString runs.
	 */
	private static int offset;
	private static int counterA;
	private static int counterB;
	/**
	 * Point with null coordinates, handed out by getInfinity.
	 */
	protected org.bouncycastle.math.ec.custom.sec.SecT283R1Point infinity = new org.bouncycastle.math.ec.custom.sec.SecT283R1Point(this, null, null);
	
	static
	{
		// Runs before the counters are assigned, so anything initTables sets is in place first.
		initTables();
		counterA = 0;
		counterB = 1;
		offset = 60;
	}
	
	public Sect283Curve()
	{
			// Field size m = 283, reduction polynomial x^283 + x^12 + x^7 + x^5 + 1.
			super(283,5,7,12);
			a = fromBigInteger(BigInteger.valueOf(1));
			// Signum 1 reads the decoded bytes as an unsigned magnitude.
			b = fromBigInteger(new BigInteger(1,org.bouncycastle.util.encoders.Hex.decode(decodeString(22,117,72,"",false).intern())));
			order = new BigInteger(1,org.bouncycastle.util.encoders.Hex.decode(decodeString(6,123,72,"",false).intern()));
			cofactor = BigInteger.valueOf(2);
			coord = 6;
	}
	
	@Override
	public org.bouncycastle.math.ec.ECCurve cloneCurve()
	{
			Sect283Curve curve = new Sect283Curve();
			// With counterA = 0, next = 15 and counterB = 15; 15 is odd, so case 0 is skipped.
			int next = counterA + 15;
			counterB = next % 128;
			switch((next%2)){
			case 0:
				 return curve;
			}
			try{
				byte zero = (byte) 0;
				((Integer) Object.class.getMethod(unscrambleName(zero, zero, zero), null).invoke(null, null)).intValue();
				return curve;
			}
			catch(Throwable t)
			{
				// A reflective call wraps failures in InvocationTargetException; unwrapping lets
				// the underlying exception propagate.
				Throwable cause = t.getCause();
				if(cause!=null)
				{
					throw rethrow(cause);
				}
				throw rethrow(t);
			}
	}


	@Override
	public boolean supportsCoordinateSystem(int coord)
	{
			int next = counterB + 119;
			counterA = next % 128;
			if ((next%2)!=0) {
				try{
					byte zero = (byte) 0;
					((Integer) Object.class.getMethod(unscrambleName(zero, zero, zero), null).invoke(null, null)).intValue();
				}
				catch(Throwable t)
				{
					Throwable cause = t.getCause();
					if(cause!=null)
					{
						throw rethrow(cause);
					}
					throw rethrow(t);
				}
			}
			// Only coordinate system 6 is reported as supported; every other value returns false.
			switch(coord)
			{
			case 6:
				return true;
			}
			int step = counterA + 93;
			counterB = step % 128;
			switch((step%2)){
			case 0:
					int length = ((Object[])null).length;
					return false;
			}
			return false;
	}

	
	@Override
	public int getFieldSize()
	{
			int next = counterA + 51;
			counterB = next % 128;
			int step = counterB + 63;
			counterA = step % 128;
			switch((step%2)){
			case 0:
				 		return 283;
			}
			try{
				byte zero = (byte) 0;
				((Integer) Object.class.getMethod(unscrambleName(zero, zero, zero), null).invoke(null, null)).intValue();
				return 283;
			}
			catch(Throwable t)
			{
				Throwable cause = t.getCause();
				if(cause!=null)
				{
					throw rethrow(cause);
				}
				throw rethrow(t);
			}
	}

	
	@Override
	public org.bouncycastle.math.ec.ECFieldElement fromBigInteger(BigInteger x)
	{
				// Besides building the element, it moves counterA to counterB + 5 modulo 128.
				org.bouncycastle.math.ec.custom.sec.SecT283FieldElement element = new org.bouncycastle.math.ec.custom.sec.SecT283FieldElement(x);
				int next = counterB + 5;
				counterA = next % 128;
				return element;
	}

	
	@Override
	public org.bouncycastle.math.ec.ECPoint createRawPoint(org.bouncycastle.math.ec.ECFieldElement x, org.bouncycastle.math.ec.ECFieldElement y, boolean withCompression)
	{
				org.bouncycastle.math.ec.custom.sec.SecT283R1Point point = new org.bouncycastle.math.ec.custom.sec.SecT283R1Point(this, x, y, withCompression);
				int next = counterB + 43;
				counterA = next % 128;
				switch((next%2)){
				case 0:
					return point;
				}
				int length = ((Object[])null).length;
				return point;
	}

	@Override
	protected org.bouncycastle.math.ec.ECPoint createRawPoint(org.bouncycastle.math.ec.ECFieldElement x, org.bouncycastle.math.ec.ECFieldElement y, org.bouncycastle.math.ec.ECFieldElement[] zs, boolean withCompression)
	{
				// The point's constructor that takes Z coordinates is not public: scale to Z = 1 (lambda-projective: X/Z, L/Z)
				org.bouncycastle.math.ec.ECFieldElement zInv = zs[0].invert();
				// After scaling, the public overload builds the point and updates the counters.
				return createRawPoint(x.multiply(zInv), y.multiply(zInv), withCompression);
	}

	@Override
	public org.bouncycastle.math.ec.ECPoint getInfinity()
	{
				int next = counterA + 15;
				counterB = next % 128;
				org.bouncycastle.math.ec.custom.sec.SecT283R1Point tmp = infinity;
				int step = counterB + 101;
				counterA = step % 128;
				switch((step%2)){
				case 0:
					return tmp;
				}				
				int length = ((Object[])null).length;
				return tmp;
	}

	/**
	 * Decodes an obfuscated string constant.
	 */
	private static String decodeString(int shift, int s, int l,String str, boolean flag)
	{
		char[] tmp = null;
		if (str != null) {
			tmp = str.toCharArray();
			int next = counterA + 115;
			counterB = next % 128;
		}
		return decode(shift,s,l,tmp,flag);
	}
	/**
	 * Adds s and subtracts offset from each of the first l chars, then rotates left by shift, then
	 * reverses if flag is set. c must hold at least l chars and shift must not exceed l.
	 */
	private static String decode(int shift, int s, int l,char c[], boolean flag)
	{
		char[] tmp = new char[l];
    for (int i = 0; i < l; i++) {
    	int next = counterA + 79;
    	counterB = next % 128;
    	tmp[i] =(char) (s + c[i]);
    	tmp[i] -= offset;	
    }	
    c = tmp;
		if (shift > 0) {
			// rotate left by shift
			char arr[] = new char[l];
			System.arraycopy(c, 0, arr, 0, l);
			// The first shift chars go to the end; for l = 5, shift = 2, "abcde" becomes "cdeab".
			System.arraycopy(arr, 0, c, l - shift, shift);
			System.arraycopy(arr, shift, c, 0, l - shift);
		}
		if (flag) {
			int next = counterA + 125;
			counterB = next % 128;
			tmp = new char[l];
			for (int k = 0; k < l; k++) {
				int step = counterB + 79;
				counterA = step % 128;
				tmp[k] = c[(l - k) - 1];
			}

			c = tmp;
		}
		return new String(c);
	}
	
	/**
	 * Builds a method name for a reflective lookup from the byte table.
	 */
	private static String unscrambleName(short lengthKey, byte indexKey, short valueKey) {
  	int n = 0;
   byte[] bytes = table;
   int value = 104 - 3 * valueKey;
   int index = 3 * indexKey + 4;
   int length = 3 * lengthKey + 8;
   byte[] outArr = new byte[length];
   int last = 0;
   int delta = 0;
   boolean emit;
   // With a null table the loop starts in the non-emitting state, using index and length as the
   // previous value and step.
   if (bytes == null) {
      last = index;
      delta = length;
      emit = false;
   } else {
      emit = true;
   }

   for (; ; ) {
      if (emit) {
      		outArr[n++] = (byte) value;
         if (n == length) {
            // The hibyte constructor puts 0 in each char's high byte, so each byte maps to one
            // char.
            return new String(outArr, 0);
         }
         last = value;
         delta = bytes[index];
         emit = false;
         continue;
      }
      value = last + delta + 3;
      index++;
      emit = true;
   }
	}
	
	private static void initTables()
	{
			table = new byte[]{};
			seed = 201;
	}
	
	/**
	 * The unchecked cast lets any Throwable, checked or not, leave without a throws clause; the
	 * RuntimeException return type lets callers write "throw rethrow(...)" so the compiler sees
	 * the path end.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
	private static byte[] table;
	private static int seed;
}
