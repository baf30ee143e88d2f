package com.weldaza.fma.views.widgets.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.weldaza.fma.AppResources;

public class TypedfaceTextView extends TextView {

    protected Context context;

    /**
     * Should this textview fit its contents to the given bounding box?
     */
    protected boolean fit = false;

    protected String ttfName;

    /**
     * The default minimum text size used when none is set in the attributes.
     */
    private static final float MIN_DEFAULT_TEXT_SIZE = 10;

    /**
     * The initial lower text size limit.
     */
    public static final float MIN_TEXT_SIZE = 20;

    private boolean mNeedsResize = false;

    /**
     * The maximum size to allow text to be.
     */
    private float mMaxTextSize = 0;

    /**
     * The minimum size to allow text to be.
     */
    private float mMinTextSize = MIN_TEXT_SIZE;

    /**
     * The amount of spacing multiplier to use for text.
     */
    private float mSpacingMult = 1;

    /**
     * The amount of spacing to add for text.
     */
    private float mSpacingAdd = 0;

    /**
     * The listener that is listening for notifications that the text size has
     * changed.
     */
    private OnTextResizeListener mTextResizeListener;

    /**
     * The default size for this view.
     */
    private float mTextSize;

    /**
     * This constructor skips init, so the typeface and fit flag are unset and mTextSize stays 0,
     * which disables resizeText.
     */
    public TypedfaceTextView(Context context) {
        super(context);
    }

    public TypedfaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextSize = getTextSize();
        this.context = context;
        init(attrs);
    }

    public TypedfaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTextSize = getTextSize();
        this.context = context;
        init(attrs);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
            final int before, final int after) {
        mNeedsResize = true;
        // Since this view may be reused, it is good to reset the text size
        resetTextSize();
        super.onTextChanged(text, start, before, after);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // super.onSizeChanged is not called. The change only marks the text for refitting at the
        // next layout.
        if (w != oldw || h != oldh) {
            mNeedsResize = true;
        }
    }

    /**
     * Set the listener that will be notified of any changes to the text size.
     * 
     * @param textResizeListener
     *            The text resize listener.
     */
    public void setOnResizeListener(OnTextResizeListener textResizeListener) {
        mTextResizeListener = textResizeListener;
    }

    /**
     * Set the text size of the text. If the text view size is set to
     * WRAP_CONTENT or a specific value, then this will be the starting text
     * size and may be made smaller. If the text view size is set to
     * MATCH_PARENT, then this may be the largest size that the text size will
     * be.
     * 
     * @see android.widget.TextView#setTextSize(float)
     * @param size
     *            The size of the text.
     */
    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        mTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        mTextSize = getTextSize();
    }

    /**
     * Set the line spacing for this text view.
     * 
     * @see android.widget.TextView#setLineSpacing(float, float)
     * @param add
     *            The value to add for the spacing.
     * @param mult
     *            The value to multiply for the spacing.
     */
    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        mSpacingMult = mult;
        mSpacingAdd = add;
    }

    /**
     * Set the upper text size limit and invalidate the view.
     * 
     * @param maxTextSize
     *            The maximum size.
     */
    public void setMaxTextSize(float maxTextSize) {
        mMaxTextSize = maxTextSize;
        requestLayout();
        invalidate();
    }

    /**
     * Return upper text size limit.
     * 
     * @return The upper text size limit.
     */
    public float getMaxTextSize() {
        return mMaxTextSize;
    }

    /**
     * Set the lower text size limit and invalidate the view.
     * 
     * @param minTextSize
     *            The minimum size.
     */
    public void setMinTextSize(float minTextSize) {
        mMinTextSize = minTextSize;
        requestLayout();
        invalidate();
    }

    /**
     * Return lower text size limit.
     * 
     * @return The lower text size limit.
     */
    public float getMinTextSize() {
        return mMinTextSize;
    }

    /**
     * Resets the text size to the original size
     */
    public void resetTextSize() {
        if (mTextSize > 0) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            // Resetting also lifts the max size back to the original size, which overrides any
            // value from setMaxTextSize.
            mMaxTextSize = mTextSize;
        }
    }

    /**
     * Resize the text size with default width and height
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        // The size must be fitted before super.onLayout so the text is laid out at the fitted
        // size.
        if (fit && (changed || mNeedsResize)) {
            int widthLimit = (right - left) - getCompoundPaddingLeft()
                    - getCompoundPaddingRight();
            int heightLimit = (bottom - top) - getCompoundPaddingBottom()
                    - getCompoundPaddingTop();
            resizeText(widthLimit, heightLimit);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Resize the text size with specified width and height
     */
    public void resizeText(int width, int height) {
        CharSequence text = getText();
        // Do not resize if the view does not have dimensions or there is no
        // text
        if (text == null || text.length() == 0 || height <= 0 || width <= 0
                || mTextSize == 0) {
            return;
        }
        // Get the text view's paint object
        TextPaint textPaint = getPaint();
        // Store the current text size
        float oldTextSize = textPaint.getTextSize();
        // If there is a max text size set, use the lesser of that and the
        // default text size
        float targetTextSize = mMaxTextSize > 0 ? Math.min(mTextSize,
                mMaxTextSize) : mTextSize;
        // Get the required text height
        Rect tmpRect = getTextRect(text, textPaint, targetTextSize);
        // Bounds from getTextRect are anchored at (0,0) with a negative top, so the box spans from
        // -height up to 0.
        Rect maxRect = new Rect(0, -height, width, 0);
        // Each step reduces the size by 1dp in pixels. For example, at density 2 a 40px target
        // tries 38, 36 and so on, never going below mMinTextSize.
        float addWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
                        .getDisplayMetrics());
        // Until we either fit within our text view or we had reached our min
        // text size, incrementally try smaller sizes
        while (!maxRect.contains(tmpRect) && targetTextSize > mMinTextSize) {
            targetTextSize = Math.max(targetTextSize - addWidth, mMinTextSize);
            tmpRect = getTextRect(text, textPaint, targetTextSize);
        }
        // Set the text size
        textPaint.setTextSize(targetTextSize);
        // Set the line spacing after the text size change
        setLineSpacing(mSpacingAdd, mSpacingMult);
        // Notify the listener if registered
        if (mTextResizeListener != null) {
            mTextResizeListener.onTextResize(this, oldTextSize, targetTextSize);
        }
        // Reset the flag
        mNeedsResize = false;
    }

    /**
     * @return the bounds for the given text string
     */
    private Rect getTextRect(final CharSequence text,
            final TextPaint textPaint, final float textSize) {
        textPaint.setTextSize(textSize);
        Rect tmpRect = new Rect();
        textPaint.getTextBounds(text.toString(), 0, text.length(), tmpRect);
        // Left and bottom are zeroed so only width and ascent height are compared against the box.
        tmpRect.left = 0;
        tmpRect.bottom = 0;
        return tmpRect;
    }

    /**
     * Initialize this view.
     * 
     * @param attrs
     *            The attributes to apply.
     */
    public void init(AttributeSet attrs) {
        // Obtain a typed array of attributes
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                AppResources.Styleable.TypedfaceTextView, 0, 0);

        try {
            // Obtain fit flag (index 1), typeface (index 0) and minimum text size (index 2)
            fit = a.getBoolean(1, false);
            int style = a.getInteger(0, 0);
            // The integer attribute indexes the TypefaceName enum. A value outside its range
            // throws.
            ttfName = TypefaceName.values()[style].toString();
            // The XML default minimum (10) is lower than the field default (20) that applies when
            // init is never run.
            mMinTextSize = a.getDimension(2, MIN_DEFAULT_TEXT_SIZE);
        } finally {
            // release the TypedArray so that it can be reused.
            a.recycle();
        }

        Typeface font = null;
        try {
            font = Typeface.createFromAsset(context.getAssets(), ttfName);
            setTypeface(font);
        } catch (RuntimeException e) {
            setTypeface(Typeface.DEFAULT);
        }
    }

    public void setFitTextToBox(Boolean fitText) {
        // Auto-unboxing throws if null is passed.
        fit = fitText;
    }

    /**
     * Interface definition for a callback to be invoked when the text size
     * changes.
     */
    public interface OnTextResizeListener {
        /**
         * Called when the text size changes.
         * 
         * @param textView
         *            The text view.
         * @param oldSize
         *            The old size.
         * @param newSize
         *            The new size.
         */
        void onTextResize(TextView textView, float oldSize, float newSize);
    }

}
