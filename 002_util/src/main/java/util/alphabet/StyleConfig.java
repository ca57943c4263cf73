/*
 * A single shared StyleConfig, reached through getInstance, holds the look and input settings of a
 * keypad: its character lines, grid size, colors, alphas, text sizes, typefaces, bitmaps and
 * input-length limits. Setters check each value as it arrives and throw IllegalArgumentException
 * with a message taken from StringTable, while validate rechecks the rules that span several
 * fields, such as line length against the grid and minimum against maximum text size. Several
 * setters compare against fields set earlier (stroke size and spacing against the category, strict
 * against visible, minimum against maximum text size), so the order of calls matters.
 * resetDefaults fills the starting values, clear drops the character lines, and releaseInstance
 * lets the next getInstance build a fresh object.
 */
package util.alphabet;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import util.presets.Alignment;
import util.presets.Presets;
import util.presets.StringTable;

// 스타일 설정 객체
public final class StyleConfig {

    /**
     * The one shared object, built lazily by getInstance and dropped by releaseInstance; only
     * getInstance is synchronized, and the field is not volatile.
     */
    private static StyleConfig instance;

    private Bitmap icon;
    /**
     * Starts at -1 here and in resetDefaults; setIndex stores any int without a range check.
     */
    private int index = -1;
    private long interval;
    /**
     * Character lines of the keypad; setLines, addLine and addLabeledLine replace the whole list,
     * and clear sets it to null, after which getCharacters, getCharactersAt and getLabels throw
     * IllegalStateException until a new list is installed.
     */
    private List<Alphabet> lines;
    /**
     * Kept apart from rows: setRowCount limits it to 1..8, and validate never reads it.
     */
    private int rowCount;
    private Bitmap secondaryIcon;
    private int secondaryIndex = -1;
    private int primaryColor;
    private int secondaryColor;
    private Bitmap background;
    private int backgroundColor = -1;
    private float backgroundAlpha;
    private float backgroundPressedAlpha;
    private float titleAlpha;
    private float titlePressedAlpha;
    private float subtitleAlpha;
    private float subtitlePressedAlpha;
    private float hintAlpha;
    private float overlayAlpha;
    private int pressedColor;
    private int highlightTextColor;
    private int keyColor;
    private int keyPressedColor;
    private int accentColor;
    private int accentPressedColor;
    private int shadeColor;
    private int shadePressedColor;
    private String label;
    private int captionColor;
    private Alignment secondaryAlignment;
    private int textSize;
    /**
     * Together with columns this gives the grid cell count that validate compares each line's
     * characters against.
     */
    private int rows;
    private int columns;
    private int strokeSize;
    private int spacing;
    private boolean underlined;
    private boolean feedbackEnabled;
    private boolean switchable;
    private boolean locked;
    private boolean clickable;
    private int maxTextSize;
    private int labelTextSize;
    private float horizontalScale;
    private float verticalScale;
    private float strokeWidth;
    private boolean visible;
    private String title;
    private int titleColor;
    private String subtitle;
    private String hintText;
    private int subtitleColor;
    private int hintColor;
    private int titleSize;
    private int subtitleSize;
    private int hintSize;
    private Typeface typeface;
    private Typeface titleTypeface;
    private Typeface subtitleTypeface;
    private Typeface hintTypeface;
    private int functionTextColor;
    private int functionDisabledTextColor;
    private int functionHighlightTextColor;
    private int functionKeyColor;
    private int functionKeyPressedColor;
    private int functionAccentColor;
    private int functionAccentPressedColor;
    private int functionShadeColor;
    private int functionShadePressedColor;
    private int actionTextColor;
    private int actionDisabledTextColor;
    private int actionHighlightTextColor;
    private int actionKeyColor;
    private int actionKeyPressedColor;
    private int actionAccentColor;
    private int actionAccentPressedColor;
    private int actionShadeColor;
    private int actionShadePressedColor;
    private int specialTextColor;
    private int specialHighlightTextColor;
    private int specialKeyColor;
    private int specialKeyPressedColor;
    private int specialAccentColor;
    private int specialAccentPressedColor;
    /**
     * While true, setLines rejects more than one line, and validate rejects it when line switching
     * is in use; setExtended itself checks nothing.
     */
    private boolean extended;
    private int minTextSize;
    private int borderWidth;
    private int outlineColor;
    private int fillColor;
    private boolean centered;
    private String caption;
    private int indicatorColor;
    private int tintColor;
    private int cap;
    private int count;
    /**
     * Kept consistent with visible in both directions: setStrict(true) needs visible, and
     * setVisible(false) needs strict off, so to turn both off, clear strict first.
     */
    private boolean strict;
    private double alphaRatio;
    private double shadowRatio;
    private boolean editable;
    private int shadowColor;
    private int gradientStartColor;
    private int gradientEndColor;
    private Alignment alignment;
    /**
     * Shared message table from StringTable.getInstance; every exception thrown by this class
     * takes its text from here.
     */
    private final StringTable strings;
    private HighlightStyle highlightStyle;
    private int highlightColor;
    private long highlightDuration;
    /**
     * Drives two rules: PRIMARY and COMBINED require stroke size equal to spacing, and setMirrored
     * works only for SECONDARY and COMBINED.
     */
    private Category category = Presets.DEFAULT_CATEGORY;
    private boolean mirrored = false;
    private int topPadding;
    private float ratio;
    private int lineSpacing;
    private int frameColor;
    private int secondaryShadow;
    private boolean okAndDeleteSwapped;
    private boolean okButtonDisabled;
    private boolean deleteButtonVisible;
    /**
     * Both bounds are written together by setInputLength, maximum first, and read back through
     * minLength and outline.
     */
    private int minLength;
    private int maxLength;

    /**
     * Subtracted from every character that decode produces; assigned once in the static
     * initializer before any instance exists.
     */
    private static int decodeShift;

    static {
        decodeShift = 36;
    }

    /**
     * resetDefaults runs before strings is assigned; this works because resetDefaults throws
     * nothing and never reads strings, and a check using strings added there would hit null.
     */
    private StyleConfig() {
        resetDefaults();
        strings = StringTable.getInstance();
    }

    /**
     * Empties the current lines and then drops the list; a later validate throws for the null list
     * and hasMultipleLines returns false.
     */
    public void clear() {
        if (lines != null) {
            Iterator<Alphabet> iterator = lines.iterator();
            while (iterator.hasNext()) {
                Alphabet line = iterator.next();
                // Called for both the characters and the labels of each line; the value
                // padWithNulls returns is not used.
                padWithNulls(line.getCharacters());
                padWithNulls(line.getLabels());
            }
        }
        lines = null;
    }

    /**
     * Synchronized, so two threads calling at once still get the same object; the first call runs
     * the constructor and thus resetDefaults.
     */
    public static synchronized StyleConfig getInstance() {
        if (instance == null) {
            instance = new StyleConfig();
        }
        return instance;
    }

    /**
     * Only clears the static reference: holders of the old object keep using it, clear is not
     * called on it, and the next getInstance builds a new object with default values.
     */
    public static void releaseInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * 각 인스턴스 변수에 대한 기본값
     */
    public void resetDefaults() {
        // A fresh empty list passes validate, because its loop has nothing to check, but
        // getCharacters and getCharactersAt throw IllegalStateException until lines are set.
        // Fields not assigned in this method, such as the preferred width and height, ratio, frame
        // color, input lengths and the OK and delete flags, keep their current values across a
        // reset and start at Java defaults on a new instance.
        lines = new ArrayList<>();
        alphaRatio = 0.6;
        shadowRatio = 0.6;
        rowCount = 3;
        primaryColor = Color.BLACK;
        secondaryColor = Color.CYAN;
        pressedColor = Color.BLACK;
        highlightTextColor = Color.WHITE;
        keyColor = 0xFFD6D6D9;
        keyPressedColor = 0xFFC6C7CA;
        accentColor = 0xFFF88F12;
        accentPressedColor = 0xFFF88F12;
        shadeColor = Color.DKGRAY;
        shadePressedColor = Color.DKGRAY;
        captionColor = Color.WHITE;
        secondaryAlignment = Alignment.secondaryDefault();
        rows = 4;
        columns = 4;
        strokeSize = 0;
        spacing = 8;
        underlined = false;
        centered = false;
        indicatorColor = 0xFF0066CC;
        tintColor = 0xFFA9A9A9;
        cap = 0;
        count = 0;
        // The object starts locked and not clickable; the setters below change these without any
        // checks.
        locked = true;
        clickable = false;
        icon = null;
        index = -1;
        secondaryIndex = -1;
        secondaryIcon = null;
        // decode builds the text from the given offset, length and rotation, and intern makes
        // equal text share one String instance.
        caption = decode(138, 16, "", 11, false).intern();
        textSize = 20;
        maxTextSize = 20;
        labelTextSize = 20;
        label = decode(137, 14, "", 6, false).intern();
        strict = false;
        editable = false;
        // Default of 1 lies inside the 0..9999 range that setInterval accepts.
        interval = 1L;
        alignment = Alignment.primaryDefault();
        background = null;
        backgroundColor = -1;
        backgroundAlpha = 1.0F;
        backgroundPressedAlpha = 0.2F;
        titleAlpha = 1.0F;
        titlePressedAlpha = 0.2F;
        subtitleAlpha = 1.0F;
        subtitlePressedAlpha = 0.2F;
        overlayAlpha = 0.8F;
        visible = true;
        title = null;
        subtitle = null;
        titleColor = -1;
        subtitleColor = -1;
        titleSize = 20;
        subtitleSize = 20;
        typeface = null;
        titleTypeface = null;
        subtitleTypeface = null;
        functionTextColor = Color.BLACK;
        functionDisabledTextColor = Color.LTGRAY;
        functionHighlightTextColor = Color.WHITE;
        functionKeyColor = 0xFFD6D6D9;
        functionKeyPressedColor = 0xFFC6C7CA;
        functionAccentColor = 0xFFF88F12;
        functionAccentPressedColor = 0xFFF88F12;
        functionShadeColor = Color.DKGRAY;
        functionShadePressedColor = Color.DKGRAY;
        actionTextColor = Color.BLACK;
        actionDisabledTextColor = Color.LTGRAY;
        actionHighlightTextColor = Color.WHITE;
        actionKeyColor = 0xFFD6D6D9;
        actionKeyPressedColor = 0xFFC6C7CA;
        actionAccentColor = 0xFFF88F12;
        actionAccentPressedColor = 0xFFF88F12;
        actionShadeColor = Color.DKGRAY;
        actionShadePressedColor = Color.DKGRAY;
        extended = false;
        minTextSize = 10;
        outlineColor = Color.BLACK;
        fillColor = Color.WHITE;
        borderWidth = 2;
        strokeWidth = 2.0F;
        mirrored = false;
        category = Presets.DEFAULT_CATEGORY;
        feedbackEnabled = true;
        switchable = true;
        highlightStyle = HighlightStyle.DEFAULT;
        highlightColor = 0xFFF88F12;
        highlightDuration = 1000L;
        shadowColor = Color.BLACK;
        gradientStartColor = Color.BLACK;
        gradientEndColor = Color.BLACK;
        hintText = null;
        specialTextColor = Color.BLACK;
        specialHighlightTextColor = Color.WHITE;
        specialKeyColor = 0xFFD6D6D9;
        specialKeyPressedColor = 0xFFC6C7CA;
        specialAccentColor = 0xFFF88F12;
        specialAccentPressedColor = 0xFFF88F12;
        hintSize = 20;
        hintAlpha = 1.0F;
        hintTypeface = null;
        hintColor = -1;
    }

    /**
     * 구성 설정을 검증합니다.
     * @throws IllegalArgumentException 이 구성이 유효 할 수없는 경우
     */
    public void validate() throws IllegalArgumentException {
        // Example: rows 4 and columns 4 give 16 cells; with 2 reserved, each line may hold at most
        // 14 characters, or 13 when more than one switchable line makes reserved 3.
        int cells = getRows() * getColumns();
        // 줄 전환 키가 쓰이면 한 칸이 더 필요합니다.
        int reserved = 2;
        if (usesLineSwitch()) {
            reserved++;
        }
        // Reached after clear, which sets lines to null.
        if (lines == null) {
            throw new IllegalArgumentException(strings.invalidLines());
        }
        // Each line must be non-null and fit cells minus reserved; the first line that fails stops
        // the check with invalidLines.
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i) == null) {
                throw new IllegalArgumentException(strings.invalidLines());
            }
            if (lines.get(i).getCharacters().size() > cells - reserved) {
                throw new IllegalArgumentException(strings.invalidLines());
            }
            // This check sits inside the per-line loop, so with an empty list it is not reached.
            if (getStrokeSize() > getSpacing()) {
                throw new IllegalArgumentException(strings.strokeExceedsSpacing());
            }
        }
        // setRows enforces the same rule, but lines can be set after rows, so a one-row grid that
        // later gets several switchable lines is caught only here.
        if (usesLineSwitch() && rows < 2) {
            throw new IllegalArgumentException(strings.tooFewRows());
        }
        if (usesLineSwitch() && isExtended()) {
            throw new IllegalArgumentException(strings.extendedWithSwitch());
        }
        // setMaxTextSize does not compare with the minimum, so lowering the maximum below the
        // minimum is caught only here.
        if (getMinTextSize() > getMaxTextSize()) {
            throw new IllegalArgumentException(strings.minAboveMax());
        }
    }

    /**
     * Replaces every existing line with one line built from the given characters, so a second call
     * discards the first; setLines rejects an empty character list.
     */
    public void addLine(List<Character> characters) throws IllegalArgumentException {
        final Alphabet line = new Alphabet(characters);
        List<Alphabet> list = new ArrayList<>();
        list.add(line);
        setLines(list);
    }

    /**
     * Like addLine, but the single new line also carries captions, which getLabels(0) returns
     * afterwards.
     */
    public void addLabeledLine(List<Character> characters, List<String> captions) throws IllegalArgumentException {
        final Alphabet line = new Alphabet(characters, captions);
        List<Alphabet> list = new ArrayList<>();
        list.add(line);
        setLines(list);
    }

    /**
     * All-or-nothing: every check runs before the assignment, so a rejected list leaves the old
     * lines in place. The list is stored as given, so later changes by the caller show up here.
     */
    public void setLines(List<Alphabet> lines) throws IllegalArgumentException {
        if (lines == null || lines.isEmpty()) {
            throw new IllegalArgumentException(strings.noLines());
        }
        // Example: extended true with two lines throws extendedWithMultipleLines; a single line is
        // accepted.
        if (lines.size() > 1 && isExtended()) {
            throw new IllegalArgumentException(strings.extendedWithMultipleLines());
        }
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i) == null || lines.get(i).getCharacters().isEmpty()) {
                throw new IllegalArgumentException(strings.invalidLines());
            }
        }
        this.lines = lines;
    }

    /**
     * Returns only the first line's characters, whatever the number of lines.
     */
    public List<Character> getCharacters() throws IllegalStateException {
        if (lines == null || lines.isEmpty()) {
            throw new IllegalStateException(strings.noLines());
        }
        return lines.get(0).getCharacters();
    }

    /**
     * checkIndex throws IllegalStateException when there are no lines and IllegalArgumentException
     * for an index at or past the end.
     */
    public List<Character> getCharactersAt(int lineIndex) throws IllegalStateException, IllegalArgumentException {
        checkIndex(lineIndex);
        return lines.get(lineIndex).getCharacters();
    }

    /**
     * Returns the held list itself, not a copy, and null after clear.
     */
    public List<Alphabet> getLines() {
        return lines;
    }

    /**
     * Same index rules as getCharactersAt, through checkIndex.
     */
    public List<String> getLabels(int lineIndex) {
        checkIndex(lineIndex);
        return lines.get(lineIndex).getLabels();
    }

    /**
     * Example: with strict true, setVisible(false) throws strictNeedsVisible and visible stays
     * true.
     */
    public void setVisible(boolean visible) {
        if (!visible && isStrict()) {
            throw new IllegalArgumentException(strings.strictNeedsVisible());
        }
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setIcon(Bitmap bitmap) {
        this.icon = bitmap;
    }

    /**
     * Returns a new Bitmap rather than the stored one, or null when no icon is set.
     */
    public Bitmap copyIcon() {
        if (icon == null) {
            return null;
        }
        // getConfig can return null, so ARGB_8888 is used as the fallback format for the copy.
        Bitmap.Config config = icon.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        // The copy keeps the source's mutability.
        return icon.copy(config, icon.isMutable());
    }

    public int getIndex() {
        return index;
    }

    public void setLogoAlignment(Alignment alignment) {
        this.alignment = alignment;
    }

    public Alignment getAlignment() {
        return alignment;
    }

    public void setSecondaryColor(int color) {
        this.secondaryColor = color;
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    public void setSecondaryIcon(Bitmap bitmap) {
        this.secondaryIcon = bitmap;
    }

    /**
     * Same steps as copyIcon, applied to the secondary icon.
     */
    public Bitmap copySecondaryIcon() {
        if (secondaryIcon == null) {
            return null;
        }
        Bitmap.Config config = secondaryIcon.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        return secondaryIcon.copy(config, secondaryIcon.isMutable());
    }

    public int getSecondaryIndex() {
        return secondaryIndex;
    }

    public void setPrimaryColor(int color) {
        this.primaryColor = color;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    /**
     * Example: with visible false, setStrict(true) throws; setStrict(false) is always accepted.
     */
    public void setStrict(boolean strict) {
        if (strict && !isVisible()) {
            throw new IllegalArgumentException(strings.strictNeedsVisible());
        }
        this.strict = strict;
    }

    public boolean isStrict() {
        return strict;
    }

    public void setCentered(boolean centered) {
        this.centered = centered;
    }

    public boolean isCentered() {
        return centered;
    }

    /**
     * Accepts 1..8; once more than one switchable line is set, the lower bound becomes 2, so
     * setRows(1) then throws tooFewRows.
     */
    public void setRows(int value) throws IllegalArgumentException {
        if (value <= 0) {
            throw new IllegalArgumentException(strings.rowsNotPositive());
        }
        if (value > 8) {
            throw new IllegalArgumentException(strings.tooManyRows());
        }
        if (usesLineSwitch() && value < 2) {
            throw new IllegalArgumentException(strings.tooFewRows());
        }
        this.rows = value;
    }

    public int getRows() {
        return rows;
    }

    /**
     * Accepts 2..8; unlike setRows there is no dependency on the lines.
     */
    public void setColumns(int value) throws IllegalArgumentException {
        if (value < 2) {
            throw new IllegalArgumentException(strings.tooFewColumns());
        }
        if (value > 8) {
            throw new IllegalArgumentException(strings.tooManyColumns());
        }
        this.columns = value;
    }

    public int getColumns() {
        return columns;
    }

    /**
     * Accepts 0..16. Under PRIMARY or COMBINED the value must also equal the current spacing, so
     * there the two can only be set to the values they already share; set both before switching
     * the category.
     */
    public void setStrokeSize(int value) throws IllegalArgumentException {
        if (value < 0 || value > 16) {
            throw new IllegalArgumentException(strings.invalidStrokeSize());
        }
        if ((category == Category.PRIMARY || category == Category.COMBINED) && value != getSpacing()) {
            throw new IllegalArgumentException(strings.strokeSpacingMismatch());
        }
        this.strokeSize = value;
    }

    public int getStrokeSize() {
        return strokeSize;
    }

    /**
     * Accepts 1..16, plus the same equality rule with stroke size under PRIMARY or COMBINED.
     * Example: stroke 0 and spacing 8 (the defaults) cannot move to PRIMARY until both are equal,
     * say 8 and 8.
     */
    public void setSpacing(int value) throws IllegalArgumentException {
        if (value < 1 || value > 16) {
            throw new IllegalArgumentException(strings.invalidSpacing());
        }
        if ((category == Category.PRIMARY || category == Category.COMBINED) && value != getStrokeSize()) {
            throw new IllegalArgumentException(strings.strokeSpacingMismatch());
        }
        this.spacing = value;
    }

    public int getSpacing() {
        return spacing;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isClickable() {
        return clickable;
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * Accepts 0..9999 inclusive; anything else throws and leaves the old value.
     */
    public void setInterval(long value) throws IllegalArgumentException {
        if (value < 0L || value > 9999L) {
            throw new IllegalArgumentException(strings.invalidInterval());
        }
        this.interval = value;
    }

    public long getInterval() {
        return interval;
    }

    /**
     * Checks the current stroke size and spacing, not later ones, and leaves mirrored as it is,
     * even when the new category does not allow mirroring.
     */
    public void setCategory(Category category) throws IllegalArgumentException {
        if ((category == Category.PRIMARY || category == Category.COMBINED) && getStrokeSize() != getSpacing()) {
            throw new IllegalArgumentException(strings.strokeSpacingMismatch());
        }
        this.category = category;
    }

    public Category getCategory() {
        return category;
    }

    /**
     * Null is allowed and clears the title; otherwise at most 14 chars as counted by
     * String.length.
     */
    public void setTitle(String title) {
        if (title != null && title.length() > 14) {
            throw new IllegalArgumentException(strings.titleTooLong());
        }
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * checkAlpha returns true or throws, so an alpha outside 0..1 throws before either field
     * changes, and a valid call sets both.
     */
    public void setTitleColor(int color, float alpha) {
        if (checkAlpha(alpha)) {
            titleAlpha = alpha;
        }
        titleColor = color;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public float getTitleAlpha() {
        return titleAlpha;
    }

    /**
     * Throws through checkAlpha for an alpha outside 0..1, leaving the old value.
     */
    public void setTitlePressedAlpha(float alpha) throws IllegalArgumentException {
        if (checkAlpha(alpha)) {
            titlePressedAlpha = alpha;
        }
    }

    public float getTitlePressedAlpha() {
        return titlePressedAlpha;
    }

    /**
     * Accepts 1..100; the two bounds have separate messages.
     */
    public void setTitleSize(int value) {
        if (value < 1) {
            throw new IllegalArgumentException(strings.sizeTooSmall());
        }
        if (value > 100) {
            throw new IllegalArgumentException(strings.titleSizeTooLarge());
        }
        this.titleSize = value;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleTypeface(Typeface typeface) {
        this.titleTypeface = typeface;
    }

    public Typeface getTitleTypeface() {
        return titleTypeface;
    }

    public void setFunctionTextColor(int color) {
        this.functionTextColor = color;
    }

    public int getFunctionTextColor() {
        return functionTextColor;
    }

    public void setFunctionDisabledTextColor(int color) {
        this.functionDisabledTextColor = color;
    }

    public int getFunctionDisabledTextColor() {
        return functionDisabledTextColor;
    }

    public void setFunctionHighlightTextColor(int color) {
        this.functionHighlightTextColor = color;
    }

    public int getFunctionHighlightTextColor() {
        return functionHighlightTextColor;
    }

    /**
     * After this call, a function color that differs from the base key color no longer follows
     * setKeyColors.
     */
    public void setFunctionKeyColors(int color, int pressed) {
        functionKeyColor = color;
        functionKeyPressedColor = pressed;
    }

    public int getFunctionKeyColor() {
        return functionKeyColor;
    }

    public int getFunctionKeyPressedColor() {
        return functionKeyPressedColor;
    }

    public void setFunctionAccentColors(int color, int pressed) {
        functionAccentColor = color;
        functionAccentPressedColor = pressed;
    }

    public int getFunctionAccentColor() {
        return functionAccentColor;
    }

    public int getFunctionAccentPressedColor() {
        return functionAccentPressedColor;
    }

    public void setFunctionShadeColors(int color, int pressed) {
        functionShadeColor = color;
        functionShadePressedColor = pressed;
    }

    public int getFunctionShadeColor() {
        return functionShadeColor;
    }

    public int getFunctionShadePressedColor() {
        return functionShadePressedColor;
    }

    /**
     * Example: with category PRIMARY, setMirrored(false) throws as well, because only the category
     * is checked.
     */
    public void setMirrored(boolean mirrored) {
        if (getCategory() != Category.SECONDARY && getCategory() != Category.COMBINED) {
            throw new IllegalArgumentException(strings.mirroringUnsupported());
        }
        this.mirrored = mirrored;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    /**
     * Same rules as setTitle: null allowed, at most 14 chars.
     */
    public void setSubtitle(String subtitle) throws IllegalArgumentException {
        if (subtitle != null && subtitle.length() > 14) {
            throw new IllegalArgumentException(strings.subtitleTooLong());
        }
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Same order as setTitleColor: an invalid alpha throws before the color is stored.
     */
    public void setSubtitleColor(int color, float alpha) {
        if (checkAlpha(alpha)) {
            subtitleAlpha = alpha;
        }
        subtitleColor = color;
    }

    public int getSubtitleColor() {
        return subtitleColor;
    }

    public float getSubtitleAlpha() {
        return subtitleAlpha;
    }

    public void setSubtitlePressedAlpha(float alpha) throws IllegalArgumentException {
        if (checkAlpha(alpha)) {
            subtitlePressedAlpha = alpha;
        }
    }

    public float getSubtitlePressedAlpha() {
        return subtitlePressedAlpha;
    }

    /**
     * Accepts 1..100, like setTitleSize.
     */
    public void setSubtitleSize(int value) {
        if (value < 1) {
            throw new IllegalArgumentException(strings.sizeTooSmall());
        }
        if (value > 100) {
            throw new IllegalArgumentException(strings.subtitleSizeTooLarge());
        }
        this.subtitleSize = value;
    }

    public int getSubtitleSize() {
        return subtitleSize;
    }

    public void setSubtitleTypeface(Typeface typeface) {
        this.subtitleTypeface = typeface;
    }

    public Typeface getSubtitleTypeface() {
        return subtitleTypeface;
    }

    public void setActionTextColor(int color) {
        this.actionTextColor = color;
    }

    public int getActionTextColor() {
        return actionTextColor;
    }

    public void setActionDisabledTextColor(int color) {
        this.actionDisabledTextColor = color;
    }

    public int getActionDisabledTextColor() {
        return actionDisabledTextColor;
    }

    public void setActionHighlightTextColor(int color) {
        this.actionHighlightTextColor = color;
    }

    public int getActionHighlightTextColor() {
        return actionHighlightTextColor;
    }

    /**
     * As with the function group, a differing action color stops following setKeyColors.
     */
    public void setActionKeyColors(int color, int pressed) {
        actionKeyColor = color;
        actionKeyPressedColor = pressed;
    }

    public int getActionKeyColor() {
        return actionKeyColor;
    }

    public int getActionKeyPressedColor() {
        return actionKeyPressedColor;
    }

    public void setActionAccentColors(int color, int pressed) {
        actionAccentColor = color;
        actionAccentPressedColor = pressed;
    }

    public int getActionAccentColor() {
        return actionAccentColor;
    }

    public int getActionAccentPressedColor() {
        return actionAccentPressedColor;
    }

    public void setActionShadeColors(int color, int pressed) {
        actionShadeColor = color;
        actionShadePressedColor = pressed;
    }

    public int getActionShadeColor() {
        return actionShadeColor;
    }

    public int getActionShadePressedColor() {
        return actionShadePressedColor;
    }

    public void setUnderlined(boolean underlined) {
        this.underlined = underlined;
    }

    public boolean isUnderlined() {
        return underlined;
    }

    public void setFeedbackEnabled(boolean enabled) {
        this.feedbackEnabled = enabled;
    }

    public boolean isFeedbackEnabled() {
        return feedbackEnabled;
    }

    public String getHintText() {
        return hintText;
    }

    public int getHintColor() {
        return hintColor;
    }

    public float getHintAlpha() {
        return hintAlpha;
    }

    public int getHintSize() {
        return hintSize;
    }

    public Typeface getHintTypeface() {
        return hintTypeface;
    }

    public int getSpecialTextColor() {
        return specialTextColor;
    }

    public int getSpecialHighlightTextColor() {
        return specialHighlightTextColor;
    }

    public int getSpecialKeyColor() {
        return specialKeyColor;
    }

    public int getSpecialKeyPressedColor() {
        return specialKeyPressedColor;
    }

    public int getSpecialAccentColor() {
        return specialAccentColor;
    }

    public int getSpecialAccentPressedColor() {
        return specialAccentPressedColor;
    }

    public boolean isSwitchable() {
        return switchable;
    }

    /**
     * False for a null list, for an empty list and for a single line.
     */
    public boolean hasMultipleLines() {
        return lines != null && lines.size() > 1;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * backgroundAlpha is shared with setBackgroundColor, so the later of the two calls decides the
     * alpha.
     */
    public void setBackground(Bitmap bitmap, float alpha) {
        if (checkAlpha(alpha)) {
            backgroundAlpha = alpha;
        }
        background = bitmap;
    }

    /**
     * Same copy steps as copyIcon, applied to the background bitmap.
     */
    public Bitmap copyBackground() {
        if (background == null) {
            return null;
        }
        Bitmap.Config config = background.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        return background.copy(config, background.isMutable());
    }

    /**
     * An invalid alpha throws before the color is stored; a valid one overwrites the alpha set by
     * setBackground.
     */
    public void setBackgroundColor(int color, float alpha) {
        if (checkAlpha(alpha)) {
            backgroundAlpha = alpha;
        }
        backgroundColor = color;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public float getBackgroundAlpha() {
        return backgroundAlpha;
    }

    /**
     * Throws for an alpha outside 0..1, leaving the old value.
     */
    public void setBackgroundPressedAlpha(float alpha) {
        if (checkAlpha(alpha)) {
            backgroundPressedAlpha = alpha;
        }
    }

    public float getBackgroundPressedAlpha() {
        return backgroundPressedAlpha;
    }

    /**
     * Same 0..1 rule through checkAlpha.
     */
    public void setOverlayAlpha(float alpha) throws IllegalArgumentException {
        if (checkAlpha(alpha)) {
            overlayAlpha = alpha;
        }
    }

    public float getOverlayAlpha() {
        return overlayAlpha;
    }

    /**
     * Accepts 1..100 but does not compare with minTextSize; validate makes that check.
     */
    public void setMaxTextSize(int value) throws IllegalArgumentException {
        if (value < 1) {
            throw new IllegalArgumentException(strings.sizeTooSmall());
        }
        if (value > 100) {
            throw new IllegalArgumentException(strings.maxTextSizeTooLarge());
        }
        this.maxTextSize = value;
    }

    public int getMaxTextSize() {
        return maxTextSize;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setPressedColor(int color) {
        this.pressedColor = color;
    }

    public int getPressedColor() {
        return pressedColor;
    }

    public void setHighlightTextColor(int color) {
        this.highlightTextColor = color;
    }

    public int getHighlightTextColor() {
        return highlightTextColor;
    }

    // 기본 색을 그대로 쓰던 그룹은 새 색을 따라갑니다.
    public void setKeyColors(int color, int pressed) {
        // Each group follows only while it still equals the old base color. Example: all key
        // colors start at 0xFFD6D6D9; after setFunctionKeyColors with another color, setKeyColors
        // updates action and special but leaves function alone.
        if (keyColor == functionKeyColor) {
            functionKeyColor = color;
        }
        if (keyColor == actionKeyColor) {
            actionKeyColor = color;
        }
        if (keyColor == specialKeyColor) {
            specialKeyColor = color;
        }
        // The base fields are overwritten only after the comparisons, because those comparisons
        // need the old values.
        keyColor = color;
        if (keyPressedColor == functionKeyPressedColor) {
            functionKeyPressedColor = pressed;
        }
        if (keyPressedColor == actionKeyPressedColor) {
            actionKeyPressedColor = pressed;
        }
        if (keyPressedColor == specialKeyPressedColor) {
            specialKeyPressedColor = pressed;
        }
        keyPressedColor = pressed;
    }

    public int getKeyColor() {
        return keyColor;
    }

    public int getKeyPressedColor() {
        return keyPressedColor;
    }

    // 기본 색을 그대로 쓰던 그룹은 새 색을 따라갑니다.
    public void setAccentColors(int color, int pressed) {
        // Same following rule as setKeyColors, applied to the accent colors of the function,
        // action and special groups.
        if (accentColor == functionAccentColor) {
            functionAccentColor = color;
        }
        if (accentColor == actionAccentColor) {
            actionAccentColor = color;
        }
        if (accentColor == specialAccentColor) {
            specialAccentColor = color;
        }
        accentColor = color;
        if (accentPressedColor == functionAccentPressedColor) {
            functionAccentPressedColor = pressed;
        }
        if (accentPressedColor == actionAccentPressedColor) {
            actionAccentPressedColor = pressed;
        }
        if (accentPressedColor == specialAccentPressedColor) {
            specialAccentPressedColor = pressed;
        }
        accentPressedColor = pressed;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public int getAccentPressedColor() {
        return accentPressedColor;
    }

    // 기본 색을 그대로 쓰던 그룹은 새 색을 따라갑니다.
    public void setShadeColors(int color, int pressed) {
        // Only the function and action groups are compared here, as the class has no special shade
        // colors.
        if (shadeColor == functionShadeColor) {
            functionShadeColor = color;
        }
        if (shadeColor == actionShadeColor) {
            actionShadeColor = color;
        }
        shadeColor = color;
        if (shadePressedColor == functionShadePressedColor) {
            functionShadePressedColor = pressed;
        }
        if (shadePressedColor == actionShadePressedColor) {
            actionShadePressedColor = pressed;
        }
        shadePressedColor = pressed;
    }

    public int getShadeColor() {
        return shadeColor;
    }

    public int getShadePressedColor() {
        return shadePressedColor;
    }

    /**
     * Accepts 1..8 inclusive.
     */
    public void setRowCount(int value) throws IllegalArgumentException {
        if (value < 1 || value > 8) {
            throw new IllegalArgumentException(strings.invalidRowCount());
        }
        this.rowCount = value;
    }

    public int getRowCount() {
        return rowCount;
    }

    /**
     * Null is rejected, so getHighlightStyle never returns null after a successful call.
     */
    public void setHighlightStyle(HighlightStyle style) throws IllegalArgumentException {
        if (style == null) {
            throw new IllegalArgumentException(strings.missingHighlightStyle());
        }
        this.highlightStyle = style;
    }

    public HighlightStyle getHighlightStyle() {
        return highlightStyle;
    }

    /**
     * Color 0 is rejected first. The color is stored before the duration check, so a duration
     * outside 1..5000 throws with the new color already in place and the old duration kept.
     */
    public void setHighlight(int color, long duration) throws IllegalArgumentException {
        if (color == 0) {
            throw new IllegalArgumentException(strings.invalidHighlightColor());
        }
        highlightColor = color;
        if (duration < 1L || duration > 5000L) {
            throw new IllegalArgumentException(strings.invalidHighlightDuration());
        }
        this.highlightDuration = duration;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public long getHighlightDuration() {
        return highlightDuration;
    }

    /**
     * Compared with the current maximum, so raising both needs the maximum first. Example: min 10
     * and max 20; setMinTextSize(30) throws minAboveMax, but setMaxTextSize(40) followed by
     * setMinTextSize(30) succeeds.
     */
    public void setMinTextSize(int value) throws IllegalArgumentException {
        if (value < 1) {
            throw new IllegalArgumentException(strings.sizeTooSmall());
        }
        if (value > 100) {
            throw new IllegalArgumentException(strings.minTextSizeTooLarge());
        }
        if (value > getMaxTextSize()) {
            throw new IllegalArgumentException(strings.minAboveMax());
        }
        this.minTextSize = value;
    }

    public int getMinTextSize() {
        return minTextSize;
    }

    public void setOutlineColor(int color) {
        this.outlineColor = color;
    }

    /**
     * Returns the value stored by setOutlineColor.
     */
    public int getFillAttribute() {
        return outlineColor;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }

    /**
     * Returns the value stored by setFillColor.
     */
    public int getSelectedFillAttribute() {
        return fillColor;
    }

    /**
     * Accepts 0..4 inclusive; default 2.
     */
    public void setBorderWidth(int value) throws IllegalArgumentException {
        if (value < 0 || value > 4) {
            throw new IllegalArgumentException(strings.invalidBorderWidth());
        }
        this.borderWidth = value;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    /**
     * Stored trimmed: " OK " becomes "OK", and text of only spaces becomes empty, which is
     * accepted; null throws nullText.
     */
    public void setLabel(String label) throws IllegalArgumentException {
        if (label == null) {
            throw new IllegalArgumentException(strings.nullText());
        }
        this.label = label.trim();
    }

    /**
     * Returns the value stored by setLabel.
     */
    public String getPrimaryText() {
        return label;
    }

    /**
     * Same rules as setLabel: null rejected, value trimmed.
     */
    public void setCaption(String caption) throws IllegalArgumentException {
        if (caption == null) {
            throw new IllegalArgumentException(strings.nullText());
        }
        this.caption = caption.trim();
    }

    /**
     * Returns the value stored by setCaption.
     */
    public String getSecondaryText() {
        return caption;
    }

    public void setCaptionColor(int color) {
        this.captionColor = color;
    }

    /**
     * Returns the value stored by setCaptionColor.
     */
    public int getTextAttribute() {
        return captionColor;
    }

    public void setLabelAlignment(Alignment alignment) {
        this.secondaryAlignment = alignment;
    }

    /**
     * Returns the alignment stored by setLabelAlignment.
     */
    public Alignment getCellAlignment() {
        return secondaryAlignment;
    }

    /**
     * Accepts 1..100, with its own messages for each bound.
     */
    public void setTextSize(int value) throws IllegalArgumentException {
        if (value < 1) {
            throw new IllegalArgumentException(strings.textSizeTooSmall());
        }
        if (value > 100) {
            throw new IllegalArgumentException(strings.textSizeTooLarge());
        }
        this.textSize = value;
    }

    public int getTextSize() {
        return textSize;
    }

    /**
     * Accepts 1..100; the value is read through getLabelSize.
     */
    public void setLabelFontSize(int value) throws IllegalArgumentException {
        if (value < 1) {
            throw new IllegalArgumentException(strings.sizeTooSmall());
        }
        if (value > 100) {
            throw new IllegalArgumentException(strings.labelTextSizeTooLarge());
        }
        this.labelTextSize = value;
    }

    public int getLabelSize() {
        return labelTextSize;
    }

    public void setIndicatorColor(int color) {
        this.indicatorColor = color;
    }

    /**
     * Returns the value stored by setIndicatorColor.
     */
    public int getSelectedStrokeAttribute() {
        return indicatorColor;
    }

    public void setTintColor(int color) {
        this.tintColor = color;
    }

    /**
     * Returns the value stored by setTintColor.
     */
    public int getStrokeAttribute() {
        return tintColor;
    }

    /**
     * No range check; any int is stored.
     */
    public void setCap(int value) {
        this.cap = value;
    }

    public int getCap() {
        return cap;
    }

    public void setCount(int value) {
        this.count = value;
    }

    public int getCount() {
        return count;
    }

    /**
     * Checks nothing; setLines and validate enforce the rules that involve extended.
     */
    public void setExtended(boolean extended) throws IllegalArgumentException {
        this.extended = extended;
    }

    public boolean isExtended() {
        return extended;
    }

    public void setShadowColor(int color) throws IllegalArgumentException {
        this.shadowColor = color;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setGradientColors(int start, int end) throws IllegalArgumentException {
        gradientStartColor = start;
        gradientEndColor = end;
    }

    public int getGradientStartColor() {
        return gradientStartColor;
    }

    public int getGradientEndColor() {
        return gradientEndColor;
    }

    /**
     * Only values above 0 are accepted; the field is not set by resetDefaults, so it reads 0 on a
     * new instance until this is called.
     */
    public void setPreferredWidth(float value) throws IllegalArgumentException {
        if (value <= 0.0F) {
            throw new IllegalArgumentException(strings.invalidHorizontalScale());
        }
        this.horizontalScale = value;
    }

    public float getPreferredWidth() {
        return horizontalScale;
    }

    /**
     * Same rule as setPreferredWidth, for the vertical value.
     */
    public void setPreferredHeight(float value) throws IllegalArgumentException {
        if (value <= 0.0F) {
            throw new IllegalArgumentException(strings.invalidVerticalScale());
        }
        this.verticalScale = value;
    }

    public float getPreferredHeight() {
        return verticalScale;
    }

    /**
     * Accepts 2.0..4.0 inclusive. NaN makes !(value < 2.0F) true but value <= 4.0F false, so it
     * falls through to the exception.
     */
    public void setStrokeWidth(float value) throws IllegalArgumentException {
        if (!(value < 2.0F) && value <= 4.0F) {
            this.strokeWidth = value;
            return;
        }
        throw new IllegalArgumentException(strings.invalidStrokeWidth());
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Must be above 0; the value is read back through getWidthFactor.
     */
    public void setAlphaRatio(double value) throws IllegalArgumentException {
        if (value <= 0.0) {
            throw new IllegalArgumentException(strings.invalidAlphaRatio());
        }
        this.alphaRatio = value;
    }

    public double getWidthFactor() {
        return alphaRatio;
    }

    /**
     * Must be above 0; the value is read back through getHeightFactor.
     */
    public void setShadowRatio(double value) throws IllegalArgumentException {
        if (value <= 0.0) {
            throw new IllegalArgumentException(strings.invalidShadowRatio());
        }
        this.shadowRatio = value;
    }

    public double getHeightFactor() {
        return shadowRatio;
    }

    // 로고 바의 배경색
    public void setTopPadding(int color) {
        this.topPadding = color;
    }

    /**
     * Returns the color stored by setTopPadding.
     */
    public int getTopPadding() {
        return topPadding;
    }

    // 키패드 높이 비율의 역수: 남은 높이를 이 값으로 나눈 만큼이 키패드입니다.
    public void setHeightRatio(float ratio) {
        this.ratio = ratio;
    }

    public float getRatio() {
        return ratio;
    }

    // 입력 칸의 글자 크기
    public void setInputFontSize(int size) {
        this.lineSpacing = size;
    }

    /**
     * Returns the size stored by setInputFontSize.
     */
    public int getLineSpacing() {
        return lineSpacing;
    }

    public void setFrameColor(int color) {
        this.frameColor = color;
    }

    public int getFrameColor() {
        return frameColor;
    }

    // 비활성 상태의 보조 글자 색
    public void setSecondaryShadow(int color) {
        this.secondaryShadow = color;
    }

    public void setOkAndDeleteSwapped(boolean swapped) {
        this.okAndDeleteSwapped = swapped;
    }

    public boolean isOkAndDeleteSwapped() {
        return okAndDeleteSwapped;
    }

    public void setOkButtonDisabled(boolean disabled) {
        this.okButtonDisabled = disabled;
    }

    public boolean isOkButtonDisabled() {
        return okButtonDisabled;
    }

    public void setDeleteButtonVisible(boolean visible) {
        this.deleteButtonVisible = visible;
    }

    public boolean isDeleteButtonVisible() {
        return deleteButtonVisible;
    }

    // 입력 길이: 최대값이 먼저, 최소값이 다음입니다.
    public void setInputLength(int maximum, int minimum) {
        this.maxLength = maximum;
        this.minLength = minimum;
    }

    public int minLength() {
        return minLength;
    }

    // 입력 길이의 최대값
    public int outline() {
        return maxLength;
    }

    // 같은 길이의 '\0' 목록을 만든 뒤 비웁니다.
    private List<? extends Object> padWithNulls(List<? extends Object> list) {
        // On a null or empty list, returns the argument unchanged. Otherwise it builds a list of
        // '\0' the size of the input, then empties and trims that list and returns it.
        if (list != null && !list.isEmpty()) {
            ArrayList<Object> padding = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                padding.add(i, Character.valueOf('\0'));
            }
            list = padding;
            padding.clear();
            padding.trimToSize();
            list.clear();
            if (list instanceof ArrayList) {
                ((ArrayList<?>) list).trimToSize();
            }
            return list;
        }
        return list;
    }

    // 0 이상 1 이하만 허용하며, 아니면 예외를 던집니다.
    private boolean checkAlpha(float alpha) throws IllegalArgumentException {
        // Never returns false: a value outside 0..1, or NaN, which fails both comparisons, throws
        // instead, so callers' if guards pass whenever the call returns.
        if (alpha >= 0.0F && alpha <= 1.0F) {
            return true;
        }
        throw new IllegalArgumentException(strings.invalidAlpha());
    }

    /**
     * Only the upper bound is checked here; a negative index reaches lines.get and fails there
     * with the list's own IndexOutOfBoundsException.
     */
    private void checkIndex(int lineIndex) throws IllegalStateException, IllegalArgumentException {
        if (lines == null || lines.isEmpty()) {
            throw new IllegalStateException(strings.noLines());
        }
        if (lineIndex >= lines.size()) {
            throw new IllegalArgumentException(strings.indexOutOfRange());
        }
    }

    /**
     * True only with at least two lines and switchable set; validate and setRows use it to reserve
     * one more cell and to demand two rows.
     */
    private boolean usesLineSwitch() {
        return hasMultipleLines() && isSwitchable();
    }

    /**
     * Builds length chars from data: each is shifted by offset and decodeShift, then optionally
     * rotated left and reversed. data must hold at least length chars, and rotation must not
     * exceed length.
     */
    private static String decode(int offset, int length, String data, int rotation, boolean reverse) {
        char[] source = data != null ? data.toCharArray() : null;
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            // Each output char is the source char plus offset, minus decodeShift, with the sum
            // kept to 16 bits by the char casts.
            result[i] = (char) (offset + source[i]);
            result[i] -= decodeShift;
        }
        // Left rotation by rotation places: with length 5 and rotation 2, "abcde" becomes "cdeab".
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(result, 0, copy, 0, length);
            System.arraycopy(copy, 0, result, length - rotation, rotation);
            System.arraycopy(copy, rotation, result, 0, length - rotation);
        }
        // Applied after the rotation, so "cdeab" would then become "baedc".
        if (reverse) {
            char[] reversed = new char[length];
            for (int i = 0; i < length; i++) {
                reversed[i] = result[length - i - 1];
            }
            result = reversed;
        }
        return new String(result);
    }
}
