/*
 * A custom View shows text taken from a shared StyleConfig above a rectangular box. The text is
 * wrapped to a given width and cut to three lines, and the box holds one marker per counted item.
 * layoutForWidth must run before drawing: it sets maxWidth and padding, splits the text into lines
 * and returns the total height. onDraw paints only after highlight(), first the text lines and
 * then the box, and a tap inside the box reports displayMode to the StreamProcessor. Paint setup,
 * measuring and canvas drawing go through the reflective invoke helper, with class and method
 * names built at run time by decodeString.
 */
package util.a.y.preview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import util.alphabet.StyleConfig;
import util.sdk.core.stream.StreamProcessor;
import util.presets.Alignment;

public class WrappedTextView extends View {
    private static final String className;
    /**
     * countMarker is repeated once per item inside the box, and truncationSuffix replaces the tail
     * of the third line when text is cut; both are built from keyChars when the class loads.
     */
    private static String countMarker, truncationSuffix;
    static {
        // Both tables must be filled before decrypt or decodeString runs, so these two calls have
        // to stay ahead of the lines below.
        initByteTable();
        initKeyTable();
        className = WrappedTextView.class.getSimpleName();

        // The two calls read keyChars indices 0 and 1 to 3, which together cover all four entries
        // filled by initKeyTable.
        countMarker = decrypt('\u606a', 1, 0).intern();
        truncationSuffix = decrypt('\0', 3, 1).intern();
    }

    private Context context;
    private WeakReference<StyleConfig> modelRef;
    /**
     * Receives setFlag(displayMode, true) when a press lands inside the box.
     */
    private StreamProcessor listener;
    /**
     * Wrapped rows filled by splitLines; drawLines shows at most the first three.
     */
    private List<String> lines;
    private Paint.FontMetrics paintMetrics, textMetrics;
    private Paint labelPaint, fillPaint, strokePaint, measurePaint;
    private TextPaint textPaint;
    private Rect textBounds, measureBounds;
    private Alignment alignment;
    /**
     * trimmed is set by drawLines when there are more than three lines and cleared again by
     * splitLines.
     */
    private boolean selected, highlighted, trimmed;
    /**
     * 0 selects the primary text and 1 the secondary text; any other value leaves the text empty.
     */
    private int displayMode;
    /**
     * All values are in pixels. drawY is the running baseline during a draw, lineHeight is the box
     * height, and textHeight is the bounds height of the whole text.
     */
    private int contentHeight, drawY, lineHeight, textHeight, padding;
    private int itemCount, maxWidth;
    private float lineSpacing, density;

    /**
     * All paints are built here, and initPaints dereferences StyleConfig.getInstance() without a
     * null check, so that instance must exist when the view is created.
     */
    public WrappedTextView(Context context, StreamProcessor listener, int displayMode) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.displayMode = displayMode;

        initPaints();
    }

    private void initPaints() {
        // Only a weak reference is held. Later readers such as layoutForWidth and markSelected
        // check get() for null because the reference may be cleared.
        modelRef = new WeakReference<StyleConfig>(StyleConfig.getInstance());
        StyleConfig modelInstance = modelRef.get();

        float fontSize;

        // Without this flag a View with no background may skip onDraw entirely.
        setWillNotDraw(false);
        lines = new ArrayList<>();
        measureBounds = new Rect();
        measurePaint = newPaint();
        textBounds = new Rect();
        paintMetrics = new Paint.FontMetrics();
        textMetrics = new Paint.FontMetrics();

        // Density has to be known first, because the font size, line spacing and stroke widths
        // below are all multiplied by it.
        loadDensity();
        // Example: a label size of 14 at density 2 gives a 28 px font.
        fontSize = modelInstance.getLabelSize() * density;
        lineSpacing = modelInstance.getLineSpacing() * density;
        // Gives measurePaint the font size and then centre alignment; measureWidth and
        // measureHeight measure with this paint, so it drives wrapping and textHeight.
        invoke(paintClass(), decodeString(dataBytes[9], (short) (dataBytes[9] | 0x5a), dataBytes[50]),
                new Class<?>[]{float.class}, measurePaint, fontSize);
        invoke(paintClass(), decodeString(dataBytes[9], (short) (dataBytes[9] | 0x44), dataBytes[135]),
                new Class<?>[]{Paint.Align.class}, measurePaint, Paint.Align.CENTER);

        alignment = modelInstance.getAlignment();
        labelPaint = newPaint();
        alignment = modelInstance.getAlignment();
        // applyAlignment needs labelPaint to exist, since it only changes labelPaint; the
        // following reflective call fills paintMetrics from labelPaint and ignores the returned
        // float.
        applyAlignment();

        ((Float) invoke(paintClass(), decodeString(dataBytes[84], (short) 101, (byte) (dataBytes[91] - 1)),
                new Class<?>[]{Paint.FontMetrics.class}, labelPaint, paintMetrics)).floatValue();
        // labelPaint next receives an int flag of 1, the text attribute from StyleConfig and the
        // font size; it draws every text line.
        invoke(paintClass(), decodeString(dataBytes[9], (short) 196, dataBytes[26]),
                new Class<?>[]{int.class}, labelPaint, 1);
        invoke(paintClass(), decodeString(dataBytes[9], (short) 114, dataBytes[26]),
                new Class<?>[]{int.class}, labelPaint, modelInstance.getTextAttribute());
        invoke(paintClass(), decodeString(dataBytes[9], (short) (dataBytes[9] | 0x5a), dataBytes[50]),
                new Class<?>[]{float.class}, labelPaint, fontSize);

        // strokePaint outlines the box: stroke attribute, a 2 dp width, STROKE style, centre
        // alignment, flag 1, and a size equal to lineSpacing; markSelected later swaps its
        // attribute.
        strokePaint = newPaint();
        invoke(paintClass(), decodeString(dataBytes[9], (short) 114, dataBytes[26]),
                new Class<?>[]{int.class}, strokePaint, modelInstance.getStrokeAttribute());
        invoke(paintClass(), decodeString(dataBytes[9], (short) dataBytes[81], (byte) (dataBytes[91] - 1)),
                new Class<?>[]{float.class}, strokePaint, density * 2.0F);
        invoke(paintClass(), decodeString(dataBytes[9], (short) (dataBytes[9] | 0x8a), dataBytes[26]),
                new Class<?>[]{Paint.Style.class}, strokePaint, Paint.Style.STROKE);
        invoke(paintClass(), decodeString(dataBytes[9], (short) (dataBytes[9] | 0x44), dataBytes[135]),
                new Class<?>[]{Paint.Align.class}, strokePaint, Paint.Align.CENTER);
        invoke(paintClass(), decodeString(dataBytes[9], (short) 196, dataBytes[26]),
                new Class<?>[]{int.class}, strokePaint, 1);
        invoke(paintClass(), decodeString(dataBytes[9], (short) (dataBytes[9] | 0x5a), dataBytes[50]),
                new Class<?>[]{float.class}, strokePaint, lineSpacing);

        // textPaint draws the marker string and is sized by lineSpacing, not by the label font
        // size; its metrics, written to textMetrics just after, centre that string vertically in
        // drawContent.
        textPaint = new TextPaint();
        invoke(TextPaint.class, decodeString(dataBytes[9], (short) 114, dataBytes[26]),
                new Class<?>[]{int.class}, textPaint, modelInstance.getTextAttribute());
        invoke(TextPaint.class, decodeString(dataBytes[9], (short) (dataBytes[9] | 0x5a), dataBytes[50]),
                new Class<?>[]{float.class}, textPaint, lineSpacing);
        invoke(TextPaint.class, decodeString(dataBytes[9], (short) dataBytes[81], (byte) (dataBytes[91] - 1)),
                new Class<?>[]{float.class}, textPaint, density * 2.0F);
        invoke(TextPaint.class, decodeString(dataBytes[9], (short) (dataBytes[9] | 0x44), dataBytes[135]),
                new Class<?>[]{Paint.Align.class}, textPaint, Paint.Align.CENTER);
        invoke(TextPaint.class, decodeString(dataBytes[9], (short) 196, dataBytes[26]),
                new Class<?>[]{int.class}, textPaint, 1);
        ((Float) invoke(TextPaint.class, decodeString(dataBytes[84], (short) 101, (byte) (dataBytes[91] - 1)),
                new Class<?>[]{Paint.FontMetrics.class}, textPaint, textMetrics)).floatValue();

        // fillPaint starts with the selected fill attribute; only markSelected(false) switches it
        // to getFillAttribute.
        fillPaint = newPaint();
        invoke(paintClass(), decodeString(dataBytes[9], (short) (dataBytes[9] | 0x8a), dataBytes[26]),
                new Class<?>[]{Paint.Style.class}, fillPaint, Paint.Style.FILL);
        invoke(paintClass(), decodeString(dataBytes[9], (short) 114, dataBytes[26]),
                new Class<?>[]{int.class}, fillPaint, modelInstance.getSelectedFillAttribute());
    }

    /**
     * Only labelPaint follows the configured alignment, and an unmatched value leaves it
     * unchanged; computeStartX picks the x position with the same switch.
     */
    private void applyAlignment() {
        switch (alignment) {
            case RIGHT:
                invoke(paintClass(), decodeString(dataBytes[9], (short) (dataBytes[9] | 0x44), dataBytes[135]),
                        new Class<?>[]{Paint.Align.class}, labelPaint, Paint.Align.RIGHT);
                break;
            case CENTER:
                invoke(paintClass(), decodeString(dataBytes[9], (short) (dataBytes[9] | 0x44), dataBytes[135]),
                        new Class<?>[]{Paint.Align.class}, labelPaint, Paint.Align.CENTER);
                break;
            case LEFT:
                invoke(paintClass(), decodeString(dataBytes[9], (short) (dataBytes[9] | 0x44), dataBytes[135]),
                        new Class<?>[]{Paint.Align.class}, labelPaint, Paint.Align.LEFT);
                break;
            default:
                break;
        }
    }

    /**
     * Measures into the shared measureBounds, so computeStartX later reads whatever the last
     * measurement left there; null or empty text returns 0 without measuring.
     */
    private int measureWidth(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }

        invoke(paintClass(), decodeString(dataBytes[84], (short) dataBytes[27], dataBytes[52]),
                new Class<?>[]{String.class, int.class, int.class, Rect.class},
                measurePaint, text, 0, text.length(), measureBounds);
        return measureBounds.width();
    }

    /**
     * Same measuring call as measureWidth, returning the bounds height instead.
     */
    private int measureHeight(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }

        invoke(paintClass(), decodeString(dataBytes[84], (short) dataBytes[27], dataBytes[52]),
                new Class<?>[]{String.class, int.class, int.class, Rect.class},
                measurePaint, text, 0, text.length(), measureBounds);
        return measureBounds.height();
    }

    /**
     * Example: density 2, width 400, two wrapped lines, textHeight 20 gives padding 10,
     * contentHeight 2*(20+10)=60, lineHeight 120, and a result of 60+120+30=210.
     */
    public int layoutForWidth(int width) {
        padding = Math.round(density * 5.0F);
        maxWidth = width;
        contentHeight = 0;
        String header = "";
        StyleConfig modelInstance = modelRef.get();
        // With no StyleConfig, or a mode other than 0 or 1, the header stays empty.
        if (displayMode == 0) {
            header = modelInstance != null ? modelInstance.getPrimaryText() : header;
        }
        if (displayMode == 1) {
            header = modelInstance != null ? modelInstance.getSecondaryText() : header;
        }

        // measureHeight returns 0 for a null or empty header. In that case splitLines is skipped,
        // so lines is cleared here instead and contentHeight stays 0.
        textHeight = measureHeight(header);
        if (textHeight > 0) {
            computeContentHeight();
        } else {
            lines.clear();
        }

        // The box is 60 dp tall. Three paddings are added because drawLines leaves one padding
        // after the last line and drawContent places the box two paddings below that.
        lineHeight = Math.round(density * 60.0F);
        contentHeight = contentHeight + lineHeight + 3 * padding;
        return contentHeight;
    }

    /**
     * Each shown line takes textHeight plus padding. Example: five lines with textHeight 20 and
     * padding 10 are capped at 3*(20+10)=90.
     */
    private void computeContentHeight() {
        splitLines();
        int lineCount = lines.size();
        if (lineCount < 3) {
            contentHeight = lineCount * (textHeight + padding);
            return;
        }

        // At most three lines are shown
        contentHeight = 3 * (textHeight + padding);
    }

    /**
     * Walks the text one character at a time, measuring the growing line after each character;
     * splitLines reads maxWidth and padding, so it depends on layoutForWidth setting them first.
     */
    private void splitLines() {
        lines.clear();
        String text = "";
        StyleConfig modelInstance = modelRef.get();
        if (displayMode == 0) {
            text = modelInstance != null ? modelInstance.getPrimaryText() : text;
        }

        if (displayMode == 1) {
            text = modelInstance != null ? modelInstance.getSecondaryText() : text;
        }

        if (TextUtils.isEmpty(text)) {
            return;
        }

        int length = text.length();
        String line = "";

        for (int i = 0; i < length; ++i) {
            // A newline ends the current line without being kept, so two newlines in a row add an
            // empty string.
            if (text.charAt(i) == '\n') {
                lines.add(line);
                line = "";
            } else {
                line = line + text.charAt(i);
                // The character that pushes the width past the limit stays on the line being
                // closed. Example: maxWidth 400 and padding 10 give a limit of 360 px.
                if (measureWidth(line) > maxWidth - 4 * padding) {
                    lines.add(line);
                    line = "";
                }
            }
        }

        // Keeps trailing text that has no closing newline; a final newline adds no extra empty
        // line.
        if (line.length() > 0) {
            lines.add(line);
        }

        // Cleared so that the next drawLines decides truncation afresh from the new line count.
        trimmed = false;
    }

    /**
     * Calls a no-argument method on the context through a class looked up by name, casts the
     * result to Resources and keeps its display density.
     */
    private void loadDensity() {
        Resources resources = (Resources) invoke(
                lookupClass(decodeString(dataBytes[4], (short) dataBytes[35], dataBytes[4])),
                decodeString(dataBytes[84], (short) 121, dataBytes[135]), null, context);
        density = resources.getDisplayMetrics().density;
    }

    /**
     * Until this is called, onDraw paints nothing.
     */
    public void highlight() {
        highlighted = true;
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (highlighted) {
            drawLines(canvas);
            drawContent(canvas);
        }
    }

    /**
     * The first baseline sits at textHeight. If lines is empty, drawY stays there and the box is
     * placed relative to it.
     */
    private void drawLines(Canvas canvas) {
        drawY = textHeight;
        if (lines == null || lines.isEmpty()) {
            return;
        }

        int lineCount = lines.size();
        // More than three lines marks the text as trimmed, and only three are drawn.
        if (lineCount > 3) {
            trimmed = true;
            lineCount = 3;
        } else if (lineCount == 3) {
            lineCount = 3;
        }

        for (int i = 0; i < lineCount; i++) {
            // Only the third row of trimmed text is altered.
            if (trimmed && i == 2) {
                // The last visible line of a cut text ends with the truncation suffix
                String text = lines.get(i);
                if (text != null && text.length() > 0) {
                    String shown;
                    // truncationSuffix has three characters. A shorter line keeps all its text and
                    // gets the suffix appended; otherwise its last three characters are replaced,
                    // so "abcdefg" becomes "abcd" plus the suffix.
                    if (text.length() < truncationSuffix.length()) {
                        shown = text.substring(0, text.length()) + truncationSuffix;
                    } else {
                        shown = text.substring(0, text.length() - truncationSuffix.length()) + truncationSuffix;
                    }
                    float x = computeStartX(shown);
                    float y = drawY;
                    drawText(canvas, shown, x, y, labelPaint);
                }
            } else {
                String text = lines.get(i);
                float x = computeStartX(lines.get(i));
                float y = drawY;
                drawText(canvas, text, x, y, labelPaint);
            }

            // The last row adds only padding, so drawContent can place the box a fixed distance
            // below it.
            if (i == lineCount - 1) {
                drawY = drawY + padding;
            } else {
                drawY = drawY + textHeight + padding;
            }
        }
    }

    /**
     * RIGHT uses maxWidth, CENTER half of it, and LEFT measureBounds.left from the last
     * measurement. Any result left of measureBounds.left is moved to that edge plus padding.
     */
    private int computeStartX(String text) {
        int startX = 0;
        switch (alignment) {
            case RIGHT:
                startX = maxWidth;
                break;
            case CENTER:
                startX = maxWidth / 2;
                break;
            case LEFT:
                startX = measureBounds.left;
                break;
            default:
                break;
        }

        if (startX < measureBounds.left) {
            startX = measureBounds.left + padding;
        }

        return startX;
    }

    /**
     * The box top sits two paddings below drawY and spans lineHeight. The inset equals the
     * density, which is half of the 2 dp stroke; at density 2 it is 2 px.
     */
    private void drawContent(Canvas canvas) {
        int textY = drawY + 2 * padding;
        int inset = Math.round(density * 2.0F / 2.0F);
        float left = inset;
        float top = textY;
        float right = maxWidth - inset;
        float bottom = textY + lineHeight;
        drawRect(canvas, left, top, right, bottom, fillPaint);
        // onTouchEvent hit-tests against this rectangle, so touches only register after a
        // highlighted draw has set it.
        textBounds.set(0, textY, maxWidth, textY + lineHeight);
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < itemCount; ++i) {
            sb.append(countMarker);
        }

        // On API levels 9 and 10 the markers are drawn with a StaticLayout; on every other level
        // they are drawn as one centred line.
        if (Build.VERSION.SDK_INT != 9 && Build.VERSION.SDK_INT != 10) {
            String text = sb.toString();
            float x = maxWidth / 2;
            // The ascent is negative, so this lowers the baseline. Example: centerY 300 and ascent
            // -20 give y 310.
            float y = textBounds.centerY() - textMetrics.ascent / 2.0F;
            drawText(canvas, text, x, y, textPaint);
        } else {
            // The layout is wrapped to the box width. Around layout.draw the code makes a
            // no-argument canvas call whose int result is dropped, a two-float call with x and y,
            // and a closing no-argument canvas call.
            StaticLayout layout = new StaticLayout(sb.toString(), textPaint, textBounds.width(),
                    Layout.Alignment.ALIGN_NORMAL, textBounds.height(), textBounds.height(), false);
            ((Integer) invoke(canvasClass(), decodeString(dataBytes[9], (short) dataBytes[3], dataBytes[8]),
                    null, canvas)).intValue();
            float x = maxWidth / 2;
            float y = textBounds.exactCenterY() - (Float) invoke(TextPaint.class,
                    decodeString(dataBytes[84], (short) -dataBytes[112], dataBytes[50]), null, textPaint) / 2.0F;
            byte moveKey = dataBytes[8];
            invoke(canvasClass(), decodeString(moveKey, (short) (moveKey | 0x53), dataBytes[13]),
                    new Class<?>[]{float.class, float.class}, canvas, x, y);
            layout.draw(canvas);
            invoke(canvasClass(), decodeString(dataBytes[25], (short) -dataBytes[121], dataBytes[7]), null, canvas);
        }

        // The outline is drawn last, so it lies over the fill and the markers.
        left = inset;
        top = textY;
        right = maxWidth - inset;
        bottom = textY + lineHeight;
        drawRect(canvas, left, top, right, bottom, strokePaint);
    }

    /**
     * The canvas method name is derived from dataSeed at each call, and the parameter types must
     * match the method exactly for getMethod to find it.
     */
    private static void drawText(Canvas canvas, String text, float x, float y, Paint paint) {
        byte drawKey = (byte) (dataSeed & 0x3c);
        invoke(canvasClass(), decodeString(drawKey, (short) (drawKey | 0x2e), dataBytes[26]),
                new Class<?>[]{String.class, float.class, float.class, paintClass()}, canvas, text, x, y, paint);
    }

    private static void drawRect(Canvas canvas, float left, float top, float right, float bottom, Paint paint) {
        byte drawKey = (byte) (dataSeed & 0x3c);
        invoke(canvasClass(), decodeString(drawKey, (short) (drawKey | 0xad), dataBytes[26]),
                new Class<?>[]{float.class, float.class, float.class, float.class, paintClass()},
                canvas, left, top, right, bottom, paint);
    }

    /**
     * This does not invalidate, so the last frame stays on screen until something else triggers a
     * redraw.
     */
    public void unhighlight() {
        highlighted = false;
    }

    /**
     * Only an ACTION_DOWN inside the box is consumed. Returning false for a down event means
     * Android sends no later events of that gesture to this view.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            if (textBounds.contains(x, y)) {
                listener.setFlag(displayMode, true);
                this.invalidate();
                return true;
            }
        }

        return false;
    }

    /**
     * The selected flag is stored even if StyleConfig is gone, but the colours change only while
     * it is reachable; a redraw is requested in both cases.
     */
    public void markSelected(boolean isSelected) {
        selected = isSelected;
        StyleConfig modelInstance = modelRef.get();
        if (modelInstance != null) {
            if (isSelected) {
                invoke(paintClass(), decodeString(dataBytes[9], (short) 114, dataBytes[26]),
                        new Class<?>[]{int.class}, strokePaint, modelInstance.getSelectedStrokeAttribute());
                invoke(paintClass(), decodeString(dataBytes[9], (short) 114, dataBytes[26]),
                        new Class<?>[]{int.class}, fillPaint, modelInstance.getSelectedFillAttribute());
            } else {
                invoke(paintClass(), decodeString(dataBytes[9], (short) 114, dataBytes[26]),
                        new Class<?>[]{int.class}, strokePaint, modelInstance.getStrokeAttribute());
                invoke(paintClass(), decodeString(dataBytes[9], (short) 114, dataBytes[26]),
                        new Class<?>[]{int.class}, fillPaint, modelInstance.getFillAttribute());
            }
        }

        this.invalidate();
    }

    public boolean isSelected() {
        return selected;
    }

    public int getItemCount() {
        return itemCount;
    }

    /**
     * -20 decrements the count but never below zero, -10 leaves it unchanged, and any other value,
     * including 0, increments it; each path redraws.
     */
    public void setPosition(int diff) {
        switch (diff) {
            case -20:
                if (itemCount > 0) {
                    itemCount--;
                }
                break;
            case -10:
                break;
            default:
                ++itemCount;
                break;
        }

        this.invalidate();
    }

    /**
     * Paints, metrics and rectangles become null while textPaint, listener and modelRef are kept,
     * so the view must not be laid out, drawn or touched after this call.
     */
    public void release() {
        paintMetrics = null;
        textMetrics = null;
        labelPaint = null;
        strokePaint = null;
        textBounds = null;
        measureBounds = null;
        measurePaint = null;
        fillPaint = null;
        if (lines != null && !lines.isEmpty()) {
            lines.clear();
        }
    }

    /**
     * Clears the marker count so the box redraws empty.
     */
    public void setActive() {
        itemCount = 0;
        this.invalidate();
    }

    private static char[] keyChars;
    private static long keySeed;
    private static byte[] dataBytes;
    private static int dataSeed;

    /**
     * Each output char is keyChars[offset+i] XOR the low 16 bits of i*keySeed XOR key;
     * offset+length must stay within keyChars.
     */
    private static String decrypt(char key, int length, int offset) {
        char[] charArray = new char[length];
        for (int i = 0; i < length; i++) {
            charArray[i] = (char) (keyChars[offset + i] ^ i * keySeed ^ key);
        }
        return new String(charArray);
    }

    static void initKeyTable() {
        keySeed = -6974592514063763621L;
        keyChars = new char[]{'\u6040', '\u002e', '\u7775', '\uee98'};
    }

    /**
     * The output has length+4 bytes. The first byte is 116-seed, and each later byte adds
     * dataBytes at the next offset minus 6. String(byte[], 0) maps each byte to a char with a zero
     * high byte.
     */
    private static String decodeString(int seed, int offset, int length) {
        int value = 116 - seed;
        byte[] data = dataBytes;
        length += 4;
        offset += 4;
        int pos = 0;
        byte[] buffer = new byte[length];
        int last = length - 1;
        if (data == null) {
            value = last + offset - 6;
        }

        while (true) {
            offset++;
            buffer[pos] = (byte) value;
            if (pos++ == last) {
                return new String(buffer, 0);
            }
            value = value + data[offset] - 6;
        }
    }

    /**
     * dataBytes supplies both arguments and step values for decodeString, and dataSeed is masked
     * to form keys in paintClass, drawText and drawRect.
     */
    private static void initByteTable() {
        dataBytes = new byte[]{93, 50, 126, 80, 19, -4, 20, 3, 0, 1, -48, 59, 18, 5, 12, -9, 15, 12, -64, 27, 50, 5, 12, -9, 25, 2, 4, 21, -26, 23, 25, 2, -44, 51, 12, -1, -4, 21, 4, 21, -26, 23, 25, 2, -27, 28, 23, -15, -7, 20, 7, 1, 9, -7, -8, 21, -27, 39, 4, 3, 2, 0, -8, 24, 1, 22, -6, 20, -11, 28, -29, 23, 25, 2, -8, 21, -26, 23, 25, 2, -45, 49, 3, 4, 13, -12, 27, -11, 4, -11, 19, 11, -1, -5, 25, -9, -8, 21, -26, 23, 25, 2, -27, 28, 23, -15, 4, 21, -40, 47, 5, 12, -33, 30, 21, 4, -3, 0, 22, -8, 21, -43, 50, 3, 9, 9, 4, 21, -28, 25, 20, 2, 12, 3, -9, 8, 20, -1, 24, -5, -31, 50, -5, 7, -8, 21, -27, 39, 11, -7, -1, 19, -4, 20, 3, 0, 1, -48, 63, 17, -11, 21, -2, 7, 0, 22, -63, 40, 23, 14, 11, 12, 19, -4, 20, 3, 0, 1, -48, 63, 17, -11, 21, -2, 7, 0, 22, -63, 27, 36, 19, 14, -15, 24, 20, -11, 28, -31, 25, 4, 23, -8, 21, -40, 44, -5, 12, 18};
        dataSeed = 210;
    }

    /**
     * The class is resolved by name on every call; nothing is cached.
     */
    private static Class<?> paintClass() {
        return lookupClass(decodeString(dataBytes[4], (short) (dataSeed & 0x3bf), dataBytes[12]));
    }

    private static Class<?> canvasClass() {
        return lookupClass(decodeString(dataBytes[4], (short) 167, dataBytes[4]));
    }

    /**
     * Any lookup failure is rethrown as its cause when one exists, without a wrapper.
     */
    private static Class<?> lookupClass(String name) {
        try {
            return Class.forName(name);
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            throw rethrow(cause != null ? cause : e);
        }
    }

    /**
     * The looked-up class is created through its no-argument constructor and cast to Paint, with
     * failures unwrapped as in lookupClass.
     */
    private static Paint newPaint() {
        try {
            return (Paint) paintClass().getDeclaredConstructor().newInstance();
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            throw rethrow(cause != null ? cause : e);
        }
    }

    /** Calls a method looked up by name and rethrows the underlying failure unwrapped. */
    private static Object invoke(Class<?> owner, String methodName, Class<?>[] parameterTypes, Object target,
            Object... args) {
        try {
            // getMethod finds only public methods, inherited ones included. An exception thrown
            // inside the target arrives as the cause and is rethrown directly.
            return owner.getMethod(methodName, parameterTypes).invoke(target, args);
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            throw rethrow(cause != null ? cause : e);
        }
    }

    /**
     * Throws any Throwable, checked or not, without declaring it. The RuntimeException return type
     * lets callers write throw rethrow(e); it never returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
