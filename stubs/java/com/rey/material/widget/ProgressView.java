package com.rey.material.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Stand-in for the rey material ProgressView (the served library cannot run beside the project's
 * own com.rey.material.util.ThemeUtil): the framework's indeterminate ProgressBar.
 */
public class ProgressView extends ProgressBar {

    public ProgressView(Context context) {
        super(context);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only turns on indeterminate mode, unlike the library's start, which starts its own progress
     * drawable.
     */
    public void start() {
        setIndeterminate(true);
    }
}
