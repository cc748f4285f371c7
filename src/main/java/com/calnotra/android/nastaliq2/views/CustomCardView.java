/*
 * Adds no behaviour to CardView: each of the three constructors passes its context, XML attributes
 * and default style attribute straight to CardView, so the view can be inflated from layouts.
 */
package com.calnotra.android.nastaliq2.views;

import android.content.Context;
import android.util.AttributeSet;

public final class CustomCardView extends androidx.cardview.widget.CardView {

    public CustomCardView(Context context) {
        super(context);
    }

    public CustomCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
