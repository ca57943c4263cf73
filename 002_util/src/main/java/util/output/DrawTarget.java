/*
 * Drawing surface contract: set pixels, write text, move a pen, set its width, flush output and
 * clear.
 */
package util.output;

public interface DrawTarget {
    void setPixel(int x, int y, int c);

    void writeText(java.lang.String text);

    void flush();

    void clear();

    void moveTo(int targetX, int targetY);

    void setPenWidth(int width);
}
