/*
 * Shrinks the text size one pixel at a time, starting from the size the view was created with,
 * until the text fits the content width. Fitting starts with resizeText and then runs again on
 * each text or size change. resetTextSize goes back to the starting size without turning fitting
 * off.
 */
package com.tallafen.englishlearninglounge.utils;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that, once resizeText() is called, shrinks its text size until the text fits its
 * width, again on each text or size change.
 */
public class AutoResizeTextView extends TextView {
    /**
     * The text size in pixels at construction. Every fit starts from it, so the text can grow back
     * after it gets shorter.
     */
    private float originalTextSize;
    private boolean resize;

    public AutoResizeTextView(Context context) {
        super(context);
        originalTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        originalTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        originalTextSize = getTextSize();
    }

    public void resetTextSize() {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
    }

    public void resizeText() {
        resize = true;
        fitText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (resize) {
            fitText();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (resize) {
            fitText();
        }
    }

    private void fitText() {
        // Compound padding includes drawables beside the text as well as plain padding.
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // Not laid out yet: onSizeChanged fits the text later.
        if (width <= 0) {
            return;
        }
        // A copy, so measuring at trial sizes leaves the view's own paint unchanged.
        TextPaint paint = new TextPaint(getPaint());
        float size = originalTextSize;
        paint.setTextSize(size);
        // Example: at 40px the text measures 330px in a 300px width, so the loop tries 39, 38 and
        // so on and keeps the first size that measures 300 or less. The text is measured as a
        // single line.
        while (paint.measureText(getText().toString()) > width) {
            size--;
            paint.setTextSize(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
