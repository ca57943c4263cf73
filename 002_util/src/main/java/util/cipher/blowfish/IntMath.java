/*
 * Static int helpers; previousIndex steps back with wrap, e.g. index 0, length 5 gives (0 + 5 - 1)
 * % 5 = 4.
 */
package util.cipher.blowfish;

public class IntMath {

	public static int divide(int x, int y) {
		return x / y;
	}

	public static int remainder(int in, int total) {
		return in % total;
	}

	public static int multiplyAdd(int posn, int total, int worldPosn) {
		return posn * worldPosn + total;
	}

	public static int previousIndex(int index, int length) {
		return (index + length - 1) % length;
	}
}
