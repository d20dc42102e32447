/*
 * A TextView that centres its text and its top drawable and is clickable from the start, so that
 * it works as a button.
 */
package com.lannelix.facemj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A clickable text with an image above it; the layout sets android:text and android:drawableTop.
 */
public class ImageButtonText extends TextView {

    public ImageButtonText(Context context) {
        super(context);
        init();
    }

    public ImageButtonText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageButtonText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        // A plain TextView is not clickable, so without this call it would show no pressed state.
        setClickable(true);
    }
}
