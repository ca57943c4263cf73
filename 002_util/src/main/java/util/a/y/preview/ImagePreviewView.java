/*
 * Builds a vertical page that stacks an optional top image strip, a frame holding a scrolling
 * title and description over an overlay image, and a board view below, sized from the weakly held
 * StyleConfig singleton. init reads display density and builds the paint; layoutPage then creates
 * every child view once, and setRange resizes those same views, so layoutPage must run before
 * setRange, activate, refreshViews, setFlag or release, which all dereference the text views and
 * board. setFlag and processRange track the selected text position and its item count and hand
 * both to the board; reset replays the last pair after a relayout. Class and method names for the
 * reflective calls are produced by decode from the static byte table.
 */
package util.a.y.preview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.lang.ref.WeakReference;

import util.sdk.core.stream.StreamProcessor;
import util.alphabet.StyleConfig;
import util.output.DrawTarget;

/**
 * Receives stream callbacks through processRange; positions 0 and 1 address the title and
 * description text views respectively.
 */
public class ImagePreviewView extends LinearLayout implements StreamProcessor {
	/**
	 * setFlag compares positions with the literals 0 and 1, so these two values must stay as they
	 * are.
	 */
	private static final int DESCRIPTION = 1;
	private static final int TITLE = 0;
	private static final String TAG = ImagePreviewView.class.getSimpleName();

	/**
	 * Read only by decode; the static initializer fills it once, before any instance can call
	 * decode.
	 */
	static byte[] encodedData;
	private static int dataSeed;

	static {
	    initEncodedData();
	}

	/**
	 * Index of the style line handed to the board; reset advances it and wraps it to 0 at the size
	 * of the style's line list.
	 */
	private int selectedIndex;

    /**
     * Created in layoutPage; null until then, so any caller before layout fails on dereference.
     */
    private WrappedTextView topPage;
    private WrappedTextView bottomPage;

    /**
     * Built in layoutPage with this view as owner; receives the line index, its size and the
     * selected position with its item count.
     */
    private BoardView pageFlipper;

    private DrawTarget listener;

    private Context context;

    /**
     * Set from the sizes passed to layoutPage or setRange; after either call height holds the
     * passed height minus imageHeight.
     */
    private int width;
    private int height;
    /**
     * Height of the top image strip: 17% of the height in landscape and 10% in portrait, left at 0
     * by setRange when there is no strip.
     */
    private int imageHeight;
    /**
     * The full height last passed in; activate clips to it and reset feeds it back to setRange,
     * because the height field has already lost the strip height.
     */
    private int previousHeight;

    private ImageView pageImage;
    private ImageView overlayImage;

    /**
     * Weak, so once the style is collected layoutPage and reset return early and both bitmap
     * loaders return null.
     */
    private WeakReference<StyleConfig> pageRef;

    /**
     * The text area's height is divided by this to give the board height, e.g. 1728 / 2 = 864 px
     * for the board and the remaining 864 px for text.
     */
    private float ratio;
    /**
     * The last selected position and its item count, pushed to the board again by reset after it
     * lays the views out anew.
     */
    private int lastPosition;
    private int lastOffset;

    private Paint paint;

    private Rect clipRect;
    /**
     * Both bitmaps are recycled and dropped in release.
     */
    private Bitmap pageBitmap;
    private Bitmap scaledBitmap;

    /**
     * True when the style was visible at layout; then the board gets its ratio-derived height
     * instead of all the height left below the strip.
     */
    private boolean ready;
    /**
     * Gates the reflective draw call in onDraw; activate sets it and refreshViews and release
     * clear it.
     */
    private boolean clipped;
    /**
     * Taken from the style's isCentered; when true both text views are shown and margined as a
     * pair, otherwise only the title.
     */
    private boolean isSplit;
    private boolean hasBitmap;
    /**
     * Set by applyMargins when the text does not fit its free space; nothing shown clears it, and
     * setFlag then scrolls to the selected text.
     */
    private boolean shouldScroll;

    /**
     * Display density rounded up to a whole number, e.g. 2.625 becomes 3.0; scales the 15 and 5
     * unit paddings.
     */
    private float density;

    private LinearLayout imageLayout;
    private FrameLayout frame;
    public ScrollView scrollView;

    private Activity activity;


	/**
	 * Constructor for the page view.
	 */
    public ImagePreviewView(Activity activity, DrawTarget listener) {
        super(activity);
        selectedIndex = 0;

        // Everything else in setup is in init, which needs the activity both as context and for
        // building the board later.
        init(activity, listener);
    }
    
    /**
     * Helper method to initialize the page view and it's parts. The style
     * values are only read when the style is present.
     */
    private void init(Activity activity, DrawTarget listener) {
        this.activity = activity;
        this.context = activity;
        this.listener = listener;
        pageRef = new WeakReference<StyleConfig>(StyleConfig.getInstance());
        Resources resources;
        try {
            // The class and method names are decoded from the table; the method is invoked with
            // the context as receiver and its result cast to Resources.
            resources = (Resources) Class.forName(decode(encodedData[8], encodedData[12], encodedData[16]))
                    .getMethod(decode((byte) (encodedData[1] - 1), encodedData[14], encodedData[33]))
                    .invoke(context);
        } catch (Throwable e) {
            // Reflection wraps failures thrown by the invoked code, so the cause is unwrapped when
            // present and rethrown unchecked, letting the caller see the underlying exception.
            Throwable cause = e.getCause();
            throw rethrow(cause != null ? cause : e);
        }
        density = (int) Math.ceil(resources.getDisplayMetrics().density);
        
        try {
            // A no-argument constructor of a class named by the table builds the object stored as
            // the paint, which onDraw later passes on.
            paint = (Paint) Class.forName(decode((byte) 47, encodedData[12], encodedData[69]))
                    .getDeclaredConstructor().newInstance();
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            throw rethrow(cause != null ? cause : e);
        }
        
        // When the style is already gone, the colour call is skipped and ratio and isSplit keep
        // their defaults of 0 and false.
        StyleConfig page = pageRef.get();
        if (page != null) {
            int color = page.getPrimaryColor();
            try {
                // Invokes a one-int method, named by the table, on the paint with the style's
                // primary colour.
                Class.forName(decode((byte) 47, encodedData[12], encodedData[69]))
                        .getMethod(decode(encodedData[65], encodedData[8], encodedData[8]), int.class)
                        .invoke(paint, color);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                throw rethrow(cause != null ? cause : e);
            }
            ratio = page.getRatio();
            isSplit = page.isCentered();
        }
        
        // LinearLayout skips onDraw by default; clearing this flag lets the clip drawing in onDraw
        // run.
        setWillNotDraw(false);
    }
    
    /**
     * Passes false, so the listener is not told of the change; only selection, scroll and board
     * range are updated.
     */
    public void setPage(int index) {
        setFlag(index, false);
    }

    /**
     * Returns the overlay bitmap, decoded from its resource id when one is
     * set, else the bitmap held by the style.
     */
    private Bitmap loadPageBitmap() {
        // A resource id of -1 means none is set; otherwise each call decodes a fresh bitmap from
        // resources.
        StyleConfig c = pageRef.get();
        if (c != null) {
            if (c.getSecondaryIndex() != -1) {
                Resources resources;
                try {
                    resources = (Resources) Class.forName(decode(encodedData[8], encodedData[12], encodedData[16]))
                            .getMethod(decode((byte) (encodedData[1] - 1), encodedData[14], encodedData[33]))
                            .invoke(context);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    throw rethrow(cause != null ? cause : e);
                }
                return BitmapFactory.decodeResource(resources, c.getSecondaryIndex());
            } else if (c.copySecondaryIcon() != null) {
                return c.copySecondaryIcon();
            }
        }
        
        return null;
    }

    /**
     * Returns the top image bitmap, decoded from its resource id when one is
     * set, else the bitmap held by the style.
     */
    private Bitmap loadResourceBitmap() {
        // Same lookup as loadPageBitmap but for the top image's id and icon.
        StyleConfig c = pageRef.get();
        if (c != null) {
            if (c.getIndex() != -1) {
                Resources resources;
                try {
                    resources = (Resources) Class.forName(decode(encodedData[8], encodedData[12], encodedData[16]))
                            .getMethod(decode((byte) (encodedData[1] - 1), encodedData[14], encodedData[33]))
                            .invoke(context);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    throw rethrow(cause != null ? cause : e);
                }
                return BitmapFactory.decodeResource(resources, c.getIndex());
            } else if (c.copyIcon() != null) {
                return c.copyIcon();
            }
        }
        
        return null;
    }
    
    /**
     * Constructs the layout using the given width and height.
     */
    public void layoutPage(int width, int height) {
        // Without the style nothing is built, leaving the text views and board null.
        StyleConfig page = pageRef.get();
        if (page == null) {
            return;
        }
        
        // Side padding is 10% of the width, e.g. 108 px on each side of a 1080 px page, leaving
        // 864 px for text.
        final int pagePadding = (int) (0.1 * width);
        // At density 3 these give 45 px and 15 px.
        final int pageTopPadding = (int) (15F * density);
        final int pageBottomPadding = (int) (5F * density);
        
        this.width = width;
        this.height = height;
        
        imageLayout = new LinearLayout(context);
        pageImage = new ImageView(context);

        // When the style is hidden, neither the strip nor the text frame is added and the board
        // takes all of the height.
        if (!page.isVisible()) {
            ready = false;
        } else {
            ready = true;

            // This call only tests for a bitmap; the one actually shown is decoded again below.
            if (loadResourceBitmap() != null) {
                hasBitmap = true;
            } 
            if (hasBitmap) {
                // E.g. a 1080 x 1920 portrait page gives a 192 px strip; a 1920 x 1080 landscape
                // one gives 183 px (0.17 x 1080 = 183.6, truncated).
                if (this.width > this.height) {
                    // Landscape
                    imageHeight = (int) (.17 * this.height);
                } else {
                    // Portrait
                    imageHeight = (int) (.1 * this.height);
                }
                
                switch (page.getAlignment()) {
                    case CENTER:
                        imageLayout.setGravity(Gravity.CENTER);
                        break;
                    case RIGHT:
                        imageLayout.setGravity(Gravity.RIGHT);
                        break;
                    case LEFT:
                    default:
                        imageLayout.setGravity(Gravity.LEFT);
                }
                
                LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, imageHeight);
                imageLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER;
                
                imageLayout.setLayoutParams(imageLayoutParams);
                
                imageLayout.setBackgroundColor(page.getTopPadding());

                // Create the top image view
                LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, imageHeight - 10);

                // Fits the image inside the full width and the strip height while keeping its
                // aspect ratio.
                pageBitmap = scaleToFit(loadResourceBitmap(), this.width, imageHeight);
                pageImage.setImageBitmap(pageBitmap);
                pageImage.setScaleType(ScaleType.CENTER_INSIDE);

                switch (page.getAlignment()) {
                    case CENTER:
                        imageViewParams.gravity = Gravity.CENTER;
                        break;
                    case RIGHT:
                        imageViewParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                        break;
                    case LEFT:
                    default:
                        imageViewParams.gravity = Gravity.LEFT | Gravity.CENTER;
                        break;
                }
                
                imageViewParams.leftMargin = (int) (width * 0.1);
                imageViewParams.rightMargin = (int) (width * 0.1);
                pageImage.setLayoutParams(imageViewParams);
                imageLayout.setLayoutParams(imageLayoutParams);
                imageLayout.addView(pageImage);
            }
        } 

        // The strip comes off the height first; the board and text area then share what is left.
        previousHeight = this.height;
        this.height = this.height - imageHeight;
        // E.g. 1920 - 192 = 1728 px left; with ratio 2 the board gets 864 px and the text area
        // 1728 - 864 = 864 px.
        int pageImageHeight = Math.round(this.height / ratio);
        int saveAreaHeight = this.height - pageImageHeight;
        int pageTextWidth = this.width - (2 * pagePadding);
        
        topPage = new WrappedTextView(context, this, TITLE);
        int pageWidth = pageTextWidth;
        // layoutForWidth returns the height the text needs at that width, used as the view's fixed
        // height.
        int pageHeight = topPage.layoutForWidth(pageWidth);
        LinearLayout.LayoutParams upperParams = new LinearLayout.LayoutParams(
                pageTextWidth, pageHeight);
        // An alignment outside the three cases leaves the params' gravity unset.
        switch (page.getCellAlignment()) {
            case CENTER:
                upperParams.gravity = Gravity.CENTER;
                break;
            case RIGHT:
                upperParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                break;
            case LEFT:
                upperParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                break;
            default:
                break;
        }  
        bottomPage = new WrappedTextView(context, this, DESCRIPTION);
        int bottomHeight = bottomPage.layoutForWidth(pageWidth);
        
        LinearLayout.LayoutParams lowerParams = new LinearLayout.LayoutParams(
                pageTextWidth, bottomHeight);
        switch (page.getCellAlignment()) {
            case CENTER:   
                lowerParams.gravity = Gravity.CENTER;
                break;
            case RIGHT:
                lowerParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                break;
            case LEFT:
                lowerParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                break;
            default:
                break;
        }

        // applyMargins reads this.height and ratio, so it must come after the height has been
        // reduced by the strip.
        applyMargins(upperParams, lowerParams, pageHeight, bottomHeight,
                pagePadding, pageTopPadding, pageBottomPadding);

        frame = new FrameLayout(context);
        LinearLayout.LayoutParams framelayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, saveAreaHeight);
        frame.setLayoutParams(framelayoutParams);

        overlayImage = new ImageView(context);

        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutparams.gravity = Gravity.CENTER;
        overlayImage.setLayoutParams(layoutparams);
        
        // Title at index 0 and description at index 1, stacked inside the scroll view.
        LinearLayout vertical = new LinearLayout(context);
        vertical.setOrientation(LinearLayout.VERTICAL);
        vertical.addView(topPage, 0);
        vertical.addView(bottomPage, 1);

        // overlayImage must exist before this, since layoutSize sets its bitmap scaled to the text
        // area's size.
        layoutSize(this.width, saveAreaHeight);

        scrollView = new ScrollView(context);
        // FrameLayout converts these params to its own type when the view is added, so later
        // getLayoutParams returns FrameLayout params, which setRange casts to.
        LinearLayout.LayoutParams sl = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, saveAreaHeight);
        scrollView.setLayoutParams(sl);
        scrollView.addView(vertical);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // Added first, so the scroll view added next draws above the overlay image.
        frame.addView(overlayImage, fl);
        frame.addView(scrollView);
        
        // setSize reports whether the board can flip; only then is the layout activated.
        pageFlipper = new BoardView(activity, this, listener);
        pageFlipper.setIndex(selectedIndex);
        boolean canFlip = pageFlipper.setSize(width, ready ? pageImageHeight : this.height);
        
        // Child order is strip (when there is one), then text frame, then board.
        if (page.isVisible()) {
            int index = 0;
            if (hasBitmap) {
                super.addView(imageLayout, index);
                index = 1;
            }
            super.addView(frame, index);
            super.addView(pageFlipper, index + 1);
        } else {
            super.addView(pageFlipper, 0);
        }
        
        // Selects the title and notifies the listener if the title was not already selected.
        setFlag(TITLE, true);
        if (!canFlip) {
            // Nothing to do
            return;
        }
        activate();
    }

    /**
     * Takes height before width; Matrix.ScaleToFit.CENTER keeps the aspect ratio, e.g. a 400 x 200
     * bitmap into 1080 x 864 scales by 2.7 to 1080 x 540.
     */
    private Bitmap scaleBitmap(int height, int width) {
        // Load the overlay bitmap
        Bitmap b = loadPageBitmap();

        // Create a matrix for the scaling and add the scaling data
        Matrix m = new Matrix();
        m.setRectToRect(new RectF(0, 0, b.getWidth(), b.getHeight()),
                new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);

        // Create the scaled bitmap
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(),
                b.getHeight(), m, true);
    }

    // Method to scale the bitmap so it fits best
    private Bitmap scaleToFit(Bitmap source, int width, int height) {
        Bitmap bmp = null;

        // Scale unless the space is larger than the source in both directions
        if (width <= source.getWidth() || height <= source.getHeight()) {
            float prop = (float) source.getWidth() / (float) source.getHeight();

            // Fit to the width if the height allows it
            if ((float) width / prop <= (float) height) {
                height = (int) ((float) width / prop);
            } else { // Fit to the height
                width = (int) ((float) height * prop);
            }

            // Create a new scaled bitmap
            bmp = Bitmap.createScaledBitmap(source, width, height, true);
        } else {
            // Nothing is to be scaled, just use the source
            bmp = source;
        }

        return bmp;
    }

    /**
     * Resizes the existing views for the given width and height.
     */
    public void setRange(int width, int height) {
        // Clears highlights, the clip and pending board redraws before sizes change.
        refreshViews();
        this.width = width;
        this.height = height;
        // Zeroed so the strip takes no height unless the style was visible and had a bitmap at
        // layout.
        this.imageHeight = 0;

        if (ready && hasBitmap) {
            if (this.width > this.height) {
                imageHeight = (int) (.17 * this.height);
            } else {
                imageHeight = (int) (.1 * this.height);
            }

            LinearLayout.LayoutParams imageLayoutParams = 
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            imageHeight);
            // The style's alignment is not reapplied here; strip and image are both centred.
            imageLayoutParams.gravity = Gravity.CENTER;
            imageLayout.setLayoutParams(imageLayoutParams);

            // Create the top image view
            LinearLayout.LayoutParams imageViewParams = 
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
                            imageHeight - 10);

            pageBitmap = scaleToFit(loadResourceBitmap(), this.width, imageHeight);
            pageImage.setImageBitmap(pageBitmap);
            pageImage.setScaleType(ScaleType.CENTER_INSIDE);

            imageViewParams.gravity = Gravity.CENTER;
            imageViewParams.leftMargin = (int) (width * 0.1);
            imageViewParams.rightMargin = (int) (width * 0.1);
            pageImage.setLayoutParams(imageViewParams);
        }
        
        previousHeight = this.height;
        this.height = this.height - imageHeight;
        int pageImageHeight = Math.round(this.height / ratio);

        int saveAreaHeight = this.height - pageImageHeight;

        // Here pageTextWidth holds the 10% side margin and pagePadding the 15-unit spacing; they
        // go to applyMargins in the same slots as pagePadding and pageTopPadding in layoutPage.
        int pageTextWidth = (int) (this.width * 0.1);
        final int pagePadding = (int) (15F * density);
        final int pageBottomPadding = (int) (5F * density);
        
        int pageWidth = this.width - 2 * pageTextWidth;
        int pageHeight = topPage.layoutForWidth(pageWidth);
        // Mutates the params created in layoutPage rather than making new ones.
        LinearLayout.LayoutParams upperParams = (LayoutParams) topPage
                .getLayoutParams();
        upperParams.width = pageWidth;
        upperParams.height = pageHeight;
        upperParams.gravity = Gravity.CENTER_HORIZONTAL;
        
        int bottomHeight = bottomPage.layoutForWidth(pageWidth);
        LinearLayout.LayoutParams lowerParams = (LayoutParams) bottomPage
                .getLayoutParams();
        lowerParams.width = pageWidth;
        lowerParams.height = bottomHeight;
        lowerParams.gravity = Gravity.CENTER_HORIZONTAL;

        applyMargins(upperParams, lowerParams, pageHeight, bottomHeight,
                pageTextWidth, pagePadding, pageBottomPadding);

        // The cast holds because the frame converted the scroll view's params when it was added.
        FrameLayout.LayoutParams sl = 
                (FrameLayout.LayoutParams) scrollView.getLayoutParams();
        sl.width = this.width;
        sl.height = saveAreaHeight;
        scrollView.setLayoutParams(sl);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) 
                frame.getLayoutParams();
        layoutParams.width = this.width;
        layoutParams.height = saveAreaHeight;
        frame.setLayoutParams(layoutParams);
        
        boolean canFlip;
        // Same choice of board height as in layoutPage.
        if (ready) {
            canFlip = pageFlipper.setSize(width, pageImageHeight);
        } else {
            canFlip = pageFlipper.setSize(width, this.height);
        }
        
        if (!canFlip) {
            return;
        }
        activate();
    }

    /**
     * Scales the overlay bitmap to the given width and height.
     */
    private void layoutSize(int paramLayoutWidth, int paramLayoutHeight) {
        // Does nothing when no overlay bitmap is available; otherwise a second bitmap is decoded
        // for scaling.
        if (loadPageBitmap() != null) {
            scaledBitmap = scaleBitmap(paramLayoutHeight, paramLayoutWidth);
            overlayImage.setImageBitmap(scaledBitmap);
            overlayImage.setScaleType(ScaleType.CENTER_INSIDE);
        }
    }

    /**
     * Applies the margins of the text views and the visibility of the lower
     * one.
     */
    private void applyMargins(LayoutParams top, LayoutParams bottom,
            int pageTopHeight, int pageBottomHeight, int pageTextWidth,
            int upperPaddingHeight, int lowerPaddingHeight) {
        // Equals the text area's height, since height already excludes the strip; e.g. 1728 - 864
        // = 864 px.
        int freeSpace = height - Math.round(height / ratio);
        int topMargin;

        // Title only: centred with equal top and bottom margins, e.g. (864 - 200) / 2 = 332 px; if
        // it does not fit, a small margin of twice the lower padding is used and scrolling is
        // enabled.
        if (!isSplit) {
            if (freeSpace > pageTopHeight) {
                topMargin = (freeSpace - pageTopHeight) / 2;
                top.setMargins(pageTextWidth, topMargin, pageTextWidth,
                        topMargin);
            } else {
                topMargin = lowerPaddingHeight * 2;
                top.setMargins(pageTextWidth, topMargin, pageTextWidth,
                        topMargin);
                shouldScroll = true;
            }
        } else {
            // E.g. title 200, description 300 and padding 45 give 590 px; in 864 px each outer
            // margin is 137, with 45 px between the two views.
            int contentHeight = pageTopHeight + pageBottomHeight + upperPaddingHeight * 2;
            if (freeSpace > contentHeight) {
                topMargin = (freeSpace - contentHeight) / 2;
            } else { // Not enough free space
                topMargin = lowerPaddingHeight * 2;
                shouldScroll = true;
            }
            top.setMargins(pageTextWidth, topMargin, pageTextWidth,
                    upperPaddingHeight);
            bottom.setMargins(pageTextWidth, upperPaddingHeight,
                    pageTextWidth, topMargin);
        }

        // Reassigning the params makes the text views lay out again with the new margins.
        topPage.setLayoutParams(top);
        bottomPage.setLayoutParams(bottom);
        // The description is hidden unless the style is split.
        if (!isSplit) {
            bottomPage.setVisibility(View.GONE);
        } else {
            bottomPage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Activates the layout for scrolling.
     */
    public void activate() {
        // The clip covers the full width and the full height including the strip.
        clipped = true;
        clipRect = new Rect(0, 0, width, previousHeight);

        // Reselecting the description here re-marks, scrolls and pushes its range to the board;
        // the listener is not told, since it is already selected.
        if (bottomPage.isSelected()) {
            setFlag(DESCRIPTION, true);
        }

        topPage.highlight();
        bottomPage.highlight();
        pageFlipper.setup();
        // Triggers onDraw, which now runs the clip drawing.
        invalidate();
    }

    /**
     * Once activated, passes the clip rectangle and the paint to the canvas.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // After the normal drawing, a method named by the table is looked up with a Rect and the
        // paint's class as parameters and invoked on the canvas with clipRect and paint.
        super.onDraw(canvas);
        if (!clipped) {
            return;
        }
        
        try {
            Class.forName(decode((byte) 68, encodedData[12], encodedData[16]))
                    .getMethod(decode((byte) 90, encodedData[16], encodedData[8]), Rect.class,
                            Class.forName(decode((byte) 47, encodedData[12], encodedData[69])))
                    .invoke(canvas, clipRect, paint);
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            throw rethrow(cause != null ? cause : e);
        }
    }

    /**
     * Clears the highlights of the laid out views.
     */
    public void refreshViews() {
        clipped = false;
        // Only views that have been measured to a non-zero size are unhighlighted.
        if (topPage.getWidth() > 0 && topPage.getHeight() > 0) {
            topPage.unhighlight();
        }

        if (bottomPage.getWidth() > 0 && bottomPage.getHeight() > 0) {
            bottomPage.unhighlight();
        }
        
        pageFlipper.cancelRedraw();
    }

    /**
     * Selects the text view at the given position and passes its item count
     * to the board.
     * 
     * @param position
     *            of selected text
     * @param willScroll
     *            whether the listener is told about a newly selected view
     */
    public void setFlag(int position, boolean willScroll) {
        // The listener hears only when willScroll is true and the position names a text view not
        // already selected.
        if (listener != null) {
            if (willScroll) {
                if ((position == TITLE && !topPage.isSelected())
                        || (position == DESCRIPTION && !bottomPage.isSelected())) {
                    listener.setPenWidth(position);
                }
            }
        }
        
        // Any position other than 0 or 1 leaves selection unchanged, yet is still recorded and
        // sent to the board with a count of 0.
        int count = 0;
        if (position == 0) {
            topPage.markSelected(true);
            bottomPage.markSelected(false);
            if (shouldScroll) {
                scrollView.getFocusedChild();
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
            count = topPage.getItemCount();
        } else if (position == 1) {
            topPage.markSelected(false);
            bottomPage.markSelected(true);
            if (shouldScroll) {
                // Scrolling down is posted so it runs after the pending layout pass, when the
                // description's height is known.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
            count = bottomPage.getItemCount();
        }

        // Saved so reset can push the same position and count after relayout.
        lastPosition = position;
        lastOffset = count;
        pageFlipper.setRange(position, count);
        invalidate();
    }
    
    /**
     * Moves the text view at the given position to the given count and passes
     * its item count to the board.
     */
    @Override
    public void processRange(int position, int count) {
        // Unlike setFlag this does not change selection or invalidate; unknown positions send a
        // size of 0.
        int size = 0;
        if (position == TITLE) {
            topPage.setPosition(count);
            size = topPage.getItemCount();
        } else if (position == DESCRIPTION) {
            bottomPage.setPosition(count);
            size = bottomPage.getItemCount();
        }

        lastPosition = position;
        lastOffset = size;
        pageFlipper.setRange(position, size);
    }

    /**
     * Selects the lower text view.
     */
    public void finish() {
        // Notifies the listener when the description was not already selected.
        setFlag(DESCRIPTION, true);
    }
    
    /**
     * Gets the size of the content at the given position. Only 2 positions
     * are known.
     */
    public int getOutputSize(int position) {
        // Returns 0 for any position other than the two known ones.
        int size = 0;
       
        if (position == TITLE) {
            size = topPage.getItemCount();
        } else if (position == DESCRIPTION) {
            size = bottomPage.getItemCount();
        }
        
        return size;
    }

    /**
     * Simulates a user tap gesture on view.
     */
    public void simulateTap() {
        // Down and up are sent at (0, 0) with no delay; the board is highlighted first so it
        // treats the events as a tap.
        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis() + 0;
        float x = 0.0f;
        float y = 0.0f;
        int metaState = 0;

        MotionEvent motion = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, x, y, metaState);
        pageFlipper.setHighlighted(true);
        pageFlipper.dispatchTouchEvent(motion);
        // Events come from a shared pool and are recycled once dispatched.
        motion.recycle();

        motion = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, x, y, metaState);
        pageFlipper.dispatchTouchEvent(motion);
        motion.recycle();
    }

    /**
     * Locks the board, then sends only a down and an up at the same point, with no move events.
     */
    public void simulateSwipe() {
        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis() + 0;
        float x = 0.0f;
        float y = 0.0f;
        int metaState = 0;

        MotionEvent motion = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, x, y, metaState);
        pageFlipper.setLocked(true);
        pageFlipper.dispatchTouchEvent(motion);
        motion.recycle();

        motion = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 0,
                MotionEvent.ACTION_UP, x, y, metaState);
        pageFlipper.dispatchTouchEvent(motion);
        motion.recycle();
    }

    /**
     * Children free their resources before views are removed; afterwards clipped is false, so
     * onDraw returns early despite the null paint.
     */
    public void release() {
        topPage.release();
        bottomPage.release();
        pageFlipper.releaseResources();

        clipped = false;
        paint = null;
        clipRect = null;

        removeAllViews();
        pageImage = null;
        // Bitmaps already recycled elsewhere are skipped, since recycling twice is not needed.
        if (pageBitmap != null) {
            if (!pageBitmap.isRecycled()) {
                pageBitmap.recycle();
            }
            pageBitmap = null;
        }

        if (scaledBitmap != null) {
            if (!scaledBitmap.isRecycled()) {
                scaledBitmap.recycle();
            }
            scaledBitmap = null;
        }
    }
    
    /**
     * Moves to the next line of the style and lays the views out again.
     */
    public void reset() {
        StyleConfig page = pageRef.get();
        if (page == null) {
            return;
        }
        // Wraps the line index, e.g. with 3 lines index 2 becomes 3, which equals the size, so it
        // goes back to 0.
        if (++selectedIndex == page.getLines().size()) {
            selectedIndex = 0;
        }
        pageFlipper.setIndex(selectedIndex);       
        // previousHeight is passed because the height field has already lost the strip height.
        setRange(width, previousHeight);
        // Pushes the saved position and count to the board again after the relayout.
        pageFlipper.setRange(lastPosition, lastOffset);
    }

    public void restart() {
        // Reactivates both text views and the board's offsets, then reselects the title and
        // notifies the listener.
        topPage.setActive();
        bottomPage.setActive();
        pageFlipper.updateOffsets();
        setFlag(TITLE, true);
        invalidate();
    }

    /**
     * Decodes a string from the encoded table.
     */
    static String decode(byte offset, short base, short length) {
        // The output is length + 8 bytes long, its first byte is 115 - base, and each next byte is
        // the previous one plus a table byte minus 6, reading the table from offset + 4 onward;
        // e.g. with base 15 and table bytes 8 and 4 it would start 100, 102, 100.
        int count = length;
        int index = offset;
        byte[] data = encodedData;
        index += 4;
        int position = 0;
        int value = 115 - base;
        count += 8;
        byte[] out = new byte[count];
        int previous = 0;
        int delta = 0;
        int emit;
        if (data == null) {
            previous = index;
            delta = value;
            emit = 0;
        } else {
            emit = 1;
        }
        while (true) {
            if (emit != 0) {
                out[position++] = (byte) value;
                if (position == count) {
                    // The hibyte constructor maps each byte to one char in the range 0 to 255.
                    return new String(out, 0);
                }
                previous = value;
                delta = data[index];
                emit = 0;
                continue;
            }
            index++;
            value = previous + delta - 6;
            emit = 1;
        }
    }

    /**
     * Runs once from the static initializer, so the table is filled before any instance can call
     * decode.
     */
    private static void initEncodedData() {
        encodedData = new byte[]{106, 30, -101, 121, 19, -4, 20, 3, 0, 1, -48, 59, 18, 5, 12, -9, 15, 12, -64, 27, 50, 5,
                12, -9, 25, 2, -8, 21, -43, 50, 3, 9, 9, 4, 21, -28, 25, 20, 2, 12, 3, -9, 8, 20, -1, 24, -5, -31, 50,
                -5, 7, 19, -4, 20, 3, 0, 1, -48, 63, 17, -11, 21, -2, 7, 0, 22, -63, 40, 23, 14, 11, 12, 19, -4, 20, 3,
                0, 1, -48, 63, 17, -11, 21, -2, 7, 0, 22, -63, 27, 36, 19, 14, -15, 24, 20, -11, 28, -31, 25, 4, 23};
        dataSeed = 130;
    }

    /**
     * The unchecked cast to the erased type T lets a checked throwable leave without being
     * declared or wrapped; the RuntimeException return type lets callers write throw rethrow(...),
     * though this method never returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
