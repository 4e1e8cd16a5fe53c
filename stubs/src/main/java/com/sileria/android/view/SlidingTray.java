// Stand-in for an outside library that no package registry serves.
// Here it is the framework SlidingDrawer (handle and content from android:handle and
// android:content in the layout XML); orientation and handle position are only stored.
package com.sileria.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

public class SlidingTray extends SlidingDrawer {

    private int orientation;
    private int handlePosition;

    public SlidingTray(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingTray(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setHandlePosition(int handlePosition) {
        this.handlePosition = handlePosition;
    }
}
