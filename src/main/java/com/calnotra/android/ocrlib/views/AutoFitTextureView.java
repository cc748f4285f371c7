/*
 * Sizes a TextureView to keep a width:height ratio that is set at runtime. It fits the largest box
 * of that ratio inside the size its parent offers. Until setAspectRatio is called with two nonzero
 * values, the view simply takes the offered size.
 */
package com.calnotra.android.ocrlib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public final class AutoFitTextureView extends TextureView {
    private int aspectWidth;
    private int aspectHeight;

    /**
     * Zero for either side turns the ratio off, and requestLayout makes onMeasure run again with
     * the new values.
     */
    public final void setAspectRatio(int width, int height) {
        boolean validSize = width >= 0 && height >= 0;
        if(!validSize) {
            throw new IllegalArgumentException("Size cannot be negative.");
        } else {
            this.aspectWidth = width;
            this.aspectHeight = height;
            this.requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if(this.aspectWidth != 0 && this.aspectHeight != 0) {
            int calculateHeight;
            int calculateWidth;
            // For an offered size of 1080x1920 with ratio 3:4, 1920*3/4 = 1440 exceeds 1080. So
            // the height becomes 1080*4/3 = 1440 and the view measures 1080x1440, with integer
            // division dropping any remainder.
            if(width < height * this.aspectWidth / this.aspectHeight) {
                calculateHeight = width * this.aspectHeight / this.aspectWidth;
                this.setMeasuredDimension(width, calculateHeight);
            } else {
                calculateWidth = height * this.aspectWidth / this.aspectHeight;
                this.setMeasuredDimension(calculateWidth, height);
            }
        } else {
            this.setMeasuredDimension(width, height);
        }

    }

    public AutoFitTextureView(Context context) {
        this(context, null, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
