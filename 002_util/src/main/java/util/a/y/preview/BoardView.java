/*
 * Draws a grid of keys from the current StyleConfig and turns touches into key presses. setSize
 * stores the size that setup uses to lay out the cells, and onDraw and press both return early
 * until setup has run; setIndex picks which line of characters fills the keys. A key is marked on
 * ACTION_DOWN and acts on ACTION_UP only if the finger is released on the same cell. press checks
 * that the key is enabled, then for character and delete keys calls the DrawTarget, the preview
 * and the target's moveTo in that order. counts and position track how many keys each of the two
 * fields holds, and they decide whether OK and delete are enabled.
 */
package util.a.y.preview;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;
import java.util.List;

import util.alphabet.Category;
import util.alphabet.HighlightStyle;
import util.alphabet.StyleConfig;
import util.output.DrawTarget;

/**
 * The key board of the preview: draws the keys of the current line of the style, the delete and
 * the OK key, and passes key presses on. The index of a pressed character goes to the target
 * (setPixel) and to the preview (processRange); delete is sent as -20 and OK as -10.
 */
public class BoardView extends View {

    private static final int KEY_OK = -10;
    private static final int KEY_DELETE = -20;
    private static final int NO_CELL = -1;

    private final ImagePreviewView preview;
    private final DrawTarget target;
    /**
     * Held weakly, so setup, onDraw and press each check it for null and do nothing once the style
     * is gone.
     */
    private final WeakReference<StyleConfig> styleRef;
    private final float density;

    private int lineIndex;
    private int boardWidth;
    private int boardHeight;
    private RectF[] cells;
    private int okCell;
    private int deleteCell;
    private Paint fillPaint;
    private Paint textPaint;
    private Paint framePaint;

    // Field being typed in and the number of keys entered in each field.
    private int position;
    /**
     * One count per field, indexed by position (0 or 1).
     */
    private final int[] counts = new int[2];

    private int pressedCell = NO_CELL;
    private int highlightedCell = NO_CELL;
    // Set from code: the next touch presses OK (highlighted) or delete (locked).
    private boolean highlighted;
    private boolean locked;

    /**
     * Posted by showHighlight to end the touch overlay after the style's highlight duration;
     * cancelRedraw removes it.
     */
    private final Runnable endHighlight = new Runnable() {
        @Override
        public void run() {
            highlightedCell = NO_CELL;
            invalidate();
        }
    };

    public BoardView(Activity activity, ImagePreviewView preview, DrawTarget target) {
        super(activity);
        this.preview = preview;
        this.target = target;
        this.styleRef = new WeakReference<StyleConfig>(StyleConfig.getInstance());
        this.density = activity.getResources().getDisplayMetrics().density;
    }

    /**
     * Selects the line of the style whose characters are shown.
     */
    public void setIndex(int index) {
        this.lineIndex = index;
    }

    /**
     * Sets the size of the board.
     *
     * @return whether the board has room to be drawn
     */
    public boolean setSize(int width, int height) {
        this.boardWidth = width;
        this.boardHeight = height;
        // A negative height is clamped to zero only in the layout params, while boardHeight keeps
        // the raw value; the return is false unless both sides are positive.
        setLayoutParams(new LinearLayout.LayoutParams(width, Math.max(height, 0)));
        return width > 0 && height > 0;
    }

    /**
     * Lays out the key cells for the current size and style.
     */
    public void setup() {
        StyleConfig style = styleRef.get();
        if (style == null) {
            return;
        }
        int rows = style.getRows();
        int columns = style.getColumns();
        cells = new RectF[rows * columns];
        // Example: a 300×200 board with 4 columns and 3 rows gives 75×66.67 cells, and cell 5 sits
        // at column 1, row 1, so left 75 and top 66.67, with each side then inset by half the
        // spacing in pixels.
        float cellWidth = (float) boardWidth / columns;
        float cellHeight = (float) boardHeight / rows;
        float gap = style.getSpacing() * density / 2.0F;
        for (int i = 0; i < cells.length; i++) {
            float left = (i % columns) * cellWidth;
            float top = (i / columns) * cellHeight;
            cells[i] = new RectF(left + gap, top + gap, left + cellWidth - gap, top + cellHeight - gap);
        }
        // Delete and OK take the last two cells, OK last unless they are swapped.
        okCell = cells.length - 1;
        // Because onDraw and press test okCell and deleteCell before the characters, these two
        // cells never show a character, even when the line has enough characters to reach them.
        deleteCell = cells.length - 2;
        if (style.isOkAndDeleteSwapped()) {
            okCell = cells.length - 2;
            deleteCell = cells.length - 1;
        }
        // The paints are rebuilt on every setup; releaseResources drops them together with cells,
        // after which onDraw returns early until setup runs again.
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(density);
        invalidate();
    }

    /**
     * Stops a pending redraw of the touch highlight.
     */
    public void cancelRedraw() {
        removeCallbacks(endHighlight);
        // The highlight is cleared at once but without invalidate, so it disappears on the next
        // redraw.
        highlightedCell = NO_CELL;
    }

    /**
     * Sets the selected field and the number of keys entered in it.
     */
    public void setRange(int position, int count) {
        this.position = position;
        // The position is stored even when it is out of range, but a count is recorded only for
        // field 0 or 1.
        if (position >= 0 && position < counts.length) {
            counts[position] = count;
        }
        invalidate();
    }

    /**
     * When set, the next touch presses the OK key.
     */
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * When set, the next touch presses the delete key.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Removes every entered key from both fields.
     */
    public void updateOffsets() {
        for (int field = 0; field < counts.length; field++) {
            // Sends one delete to the target per entered key and lowers each count to zero; for
            // counts {3, 1} that is three deletes for field 0 and one for field 1.
            for (; counts[field] > 0; counts[field]--) {
                target.setPixel(KEY_DELETE, field, 0);
            }
        }
        invalidate();
    }

    public void releaseResources() {
        cancelRedraw();
        cells = null;
        fillPaint = null;
        textPaint = null;
        framePaint = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        StyleConfig style = styleRef.get();
        if (style == null || cells == null) {
            return;
        }
        // The background gradient runs top to bottom over the whole board; drawKey replaces the
        // shader for each key and the highlight clears it, so it is set again on every draw.
        fillPaint.setShader(new LinearGradient(0, 0, 0, boardHeight, style.getGradientStartColor(),
                style.getGradientEndColor(), Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, boardWidth, boardHeight, fillPaint);
        framePaint.setColor(style.getFrameColor());

        List<Character> characters = characters(style);
        List<String> labels = labels(style);
        for (int i = 0; i < cells.length; i++) {
            RectF cell = cells[i];
            boolean pressed = i == pressedCell;
            if (i == okCell) {
                // Disabled keys use the shade colours, pressed ones the accent colours and idle
                // ones the key colours; the delete key follows the same three-way choice.
                boolean enabled = isOkEnabled(style);
                drawKey(canvas, cell, !enabled ? style.getFunctionShadeColor() : pressed
                                ? style.getFunctionAccentColor() : style.getFunctionKeyColor(),
                        !enabled ? style.getFunctionShadePressedColor() : pressed
                                ? style.getFunctionAccentPressedColor() : style.getFunctionKeyPressedColor());
                drawText(canvas, cell, style.getTitle(), style.getTitleSize(), style.getTypeface(),
                        !enabled ? style.getFunctionDisabledTextColor() : pressed
                                ? style.getFunctionHighlightTextColor() : style.getFunctionTextColor());
            } else if (i == deleteCell) {
                // A hidden delete key is neither drawn nor highlighted, because continue skips the
                // highlight step as well, and press ignores it too.
                if (!style.isDeleteButtonVisible()) {
                    continue;
                }
                boolean enabled = isDeleteEnabled(style);
                drawKey(canvas, cell, !enabled ? style.getActionShadeColor() : pressed
                                ? style.getActionAccentColor() : style.getActionKeyColor(),
                        !enabled ? style.getActionShadePressedColor() : pressed
                                ? style.getActionAccentPressedColor() : style.getActionKeyPressedColor());
                drawText(canvas, cell, style.getSubtitle(), style.getSubtitleSize(), style.getSubtitleTypeface(),
                        !enabled ? style.getActionDisabledTextColor() : pressed
                                ? style.getSecondaryColor() : style.getActionTextColor());
            } else if (i < characters.size()) {
                drawKey(canvas, cell, pressed ? style.getAccentColor() : style.getKeyColor(),
                        pressed ? style.getAccentPressedColor() : style.getKeyPressedColor());
                drawText(canvas, cell, String.valueOf(characters.get(i)), style.getTextSize(),
                        style.getTitleTypeface(), pressed ? style.getHighlightTextColor() : style.getPressedColor());
                // Labels may be null or shorter than the characters, so a key gets a subscript
                // only where a non-null label exists.
                if (labels != null && i < labels.size() && labels.get(i) != null) {
                    // The subscript sits below the key, borderWidth dp under the character.
                    float offset = (style.getTextSize() / 2.0F + style.getBorderWidth()) * density;
                    // With textSize 20, borderWidth 4 and density 2, the offset is (10 + 4)·2 = 28
                    // px below the centre, and the baseline then drops by a further half of the
                    // label size.
                    textPaint.setTextSize(style.getMinTextSize() * density);
                    textPaint.setColor(style.getShadowColor());
                    canvas.drawText(labels.get(i), cell.centerX(),
                            cell.centerY() + offset + textPaint.getTextSize() / 2.0F, textPaint);
                }
            }
            if (i == highlightedCell) {
                // The touch effect: the highlight colour over the key, at the overlay opacity.
                fillPaint.setShader(null);
                fillPaint.setColor(style.getHighlightColor());
                // overlayAlpha is a fraction, so 0.4 gives round(102.0) = 102; alpha is reset to
                // 255 afterwards so that later keys draw opaque.
                fillPaint.setAlpha(Math.round(style.getOverlayAlpha() * 255));
                canvas.drawRect(cell, fillPaint);
                fillPaint.setAlpha(255);
            }
        }
    }

    private void drawKey(Canvas canvas, RectF cell, int startColor, int endColor) {
        // The key gradient runs from startColor at the top of the cell to endColor at its bottom,
        // and the frame is stroked over it with framePaint.
        fillPaint.setShader(new LinearGradient(0, cell.top, 0, cell.bottom, startColor, endColor,
                Shader.TileMode.CLAMP));
        canvas.drawRect(cell, fillPaint);
        canvas.drawRect(cell, framePaint);
    }

    private void drawText(Canvas canvas, RectF cell, String text, int size, Typeface typeface, int color) {
        if (text == null) {
            return;
        }
        textPaint.setTextSize(size * density);
        textPaint.setTypeface(typeface);
        textPaint.setColor(color);
        // CENTER alignment centres the text horizontally, and lowering the baseline by a third of
        // the text size brings the glyphs near the vertical centre of the cell.
        canvas.drawText(text, cell.centerX(), cell.centerY() + textPaint.getTextSize() / 3.0F, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While highlighted or locked is set, every touch maps to OK or to delete wherever it
        // lands; otherwise the cell under the finger is used. Both flags are cleared on ACTION_UP.
        int cell = highlighted ? okCell : locked ? deleteCell : cellAt(event.getX(), event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedCell = cell;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                int released = pressedCell;
                pressedCell = NO_CELL;
                highlighted = false;
                locked = false;
                // A key acts only when the finger lifts over the cell it went down on, so sliding
                // off a key cancels the press.
                if (released != NO_CELL && released == cell) {
                    press(released);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressedCell = NO_CELL;
                invalidate();
                return true;
            default:
                // All other actions are consumed as well, so the view keeps receiving the rest of
                // the gesture.
                return true;
        }
    }

    /**
     * A linear search over the cells; a touch in the gaps between cells returns NO_CELL and
     * presses nothing.
     */
    private int cellAt(float x, float y) {
        if (cells == null) {
            return NO_CELL;
        }
        for (int i = 0; i < cells.length; i++) {
            if (cells[i].contains(x, y)) {
                return i;
            }
        }
        return NO_CELL;
    }

    private void press(int cell) {
        StyleConfig style = styleRef.get();
        if (style == null || cells == null) {
            return;
        }
        if (cell == okCell) {
            if (!isOkEnabled(style)) {
                return;
            }
            // OK does not go through enter, so neither processRange nor moveTo is called for it.
            target.flush();
            // In double entry mode OK on the first field moves on to the second one.
            if (style.isCentered() && position == 0) {
                preview.finish();
            } else {
                target.setPixel(KEY_OK, position, 0);
            }
        } else if (cell == deleteCell) {
            if (!style.isDeleteButtonVisible() || !isDeleteEnabled(style)) {
                return;
            }
            // The target is cleared first, then the delete code goes through the same path as a
            // character.
            target.clear();
            enter(KEY_DELETE);
        } else if (cell < characters(style).size()) {
            // A character key is ignored once the field's output size reaches outline(), so input
            // never grows past it.
            if (preview.getOutputSize(position) >= style.outline()) {
                return;
            }
            enter(cell);
        } else {
            return;
        }
        showHighlight(style, cell);
    }

    private void enter(int keyCode) {
        // The output size is read before and after processRange, so moveTo gets the old and new
        // lengths, for example 3 and 4 after typing one character; setPixel reaches the target
        // before the preview processes the key.
        int oldLength = preview.getOutputSize(position);
        target.setPixel(keyCode, position, 0);
        preview.processRange(position, keyCode);
        target.moveTo(oldLength, preview.getOutputSize(position));
    }

    private void showHighlight(StyleConfig style, int cell) {
        // With HighlightStyle.DEFAULT no overlay is shown; otherwise any pending end is removed
        // first, so a quick second press restarts the timer on the new cell.
        if (style.getHighlightStyle() == HighlightStyle.DEFAULT) {
            return;
        }
        removeCallbacks(endHighlight);
        highlightedCell = cell;
        postDelayed(endHighlight, style.getHighlightDuration());
    }

    private boolean isOkEnabled(StyleConfig style) {
        // OK is disabled outright by the flag or by the DISABLED category and always on for
        // ALWAYS_AVAILABLE; otherwise it needs minLength ≤ count ≤ outline, so minLength 4 and
        // outline 8 enable it for 4 to 8 keys.
        if (style.isOkButtonDisabled() || style.getCategory() == Category.DISABLED) {
            return false;
        }
        if (style.getCategory() == Category.ALWAYS_AVAILABLE) {
            return true;
        }
        int length = counts[position];
        return length >= style.minLength() && length <= style.outline();
    }

    private boolean isDeleteEnabled(StyleConfig style) {
        // Delete is enabled while the field holds keys, or at any time when the style is
        // clickable.
        return style.isClickable() || counts[position] > 0;
    }

    private List<Character> characters(StyleConfig style) {
        return style.getCharactersAt(lineIndex);
    }

    private List<String> labels(StyleConfig style) {
        return style.getLabels(lineIndex);
    }
}
