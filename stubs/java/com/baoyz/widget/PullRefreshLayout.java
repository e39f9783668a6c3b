/*
 * Subclasses SwipeRefreshLayout, so it shows that layout's spinner, whereas the library's
 * PullRefreshLayout extends ViewGroup directly.
 */
package com.baoyz.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Stand-in for the PullRefreshLayout library, which no registry serves: the support library's
 * SwipeRefreshLayout with the members the app calls.
 */
public class PullRefreshLayout extends SwipeRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public PullRefreshLayout(Context context) {
        super(context);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The stand-in draws SwipeRefreshLayout's one indicator whatever the style.
     */
    public void setRefreshStyle(int type) {
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
    }
}
