/*
 * Fixes the bar to five stars and whole-star steps after the attributes are applied, so layout
 * values for either are overridden.
 */
package com.wx.one.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * Five whole stars to rate with.
 */
public class RatingView extends RatingBar {
    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumStars(5);
        setStepSize(1);
    }
}
