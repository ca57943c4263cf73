package util.ec.f2m;

import java.math.BigInteger;

public class Sect283Curve extends util.lib.crypto.ec.Curve.AbstractF2mCurve {

	private static int offset;
	private static int counterA;
	private static int counterB;
	protected F2mPoint2 infinity = new F2mPoint2(this, null, null);
	
	static
	{
		initTables();
		counterA = 0;
		counterB = 1;
		offset = 60;
	}
	
	public Sect283Curve()
	{
			super(283,5,7,12);
			a = fromBigInteger(BigInteger.valueOf(1));
			b = fromBigInteger(new BigInteger(1,util.codec4.Base64Codec2.decode(decodeString(22,117,72,"",false).intern())));
			order = new BigInteger(1,util.codec4.Base64Codec2.decode(decodeString(6,123,72,"",false).intern()));
			cofactor = BigInteger.valueOf(2);
			coordinateSystem = 6;
	}
	
	@Override
	public util.lib.crypto.ec.Curve newInstance()
	{
			Sect283Curve curve = new Sect283Curve();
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
				Throwable cause = t.getCause();
				if(cause!=null)
				{
					throw rethrow(cause);
				}
				throw rethrow(t);
			}
	}


	@Override
	public boolean supportsCoord(int coord)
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
	public util.lib.crypto.ec.FieldElement fromBigInteger(BigInteger x)
	{
				F2mFieldElement element = new F2mFieldElement(x);
				int next = counterB + 5;
				counterA = next % 128;
				return element;
	}

	
	@Override
	public util.lib.crypto.ec.ECPoint createPoint(util.lib.crypto.ec.FieldElement x, util.lib.crypto.ec.FieldElement y, boolean withCompression)
	{
				F2mPoint2 point = new F2mPoint2(this, x, y, withCompression);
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
	public util.lib.crypto.ec.ECPoint getInfinity()
	{
				int next = counterA + 15;
				counterB = next % 128;
				F2mPoint2 tmp = infinity;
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
	
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
	private static byte[] table;
	private static int seed;
}
