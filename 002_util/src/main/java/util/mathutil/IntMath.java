/*
 * Plain int helpers; wrapIndex steps one back around size, so index 0 with size 5 gives 4.
 */
package util.mathutil;

public class IntMath {
    public static int divide(int a, int b) {
        return a / b;
    }

    public static int remainder(int a, int b) {
        return a % b;
    }

    public static int multiplyAdd(int a, int b, int c) {
        return a * c + b;
    }

    public static int wrapIndex(int index, int size) {
        return (index + size - 1) % size;
    }
}
