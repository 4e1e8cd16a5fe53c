/*
 * Fills a LinearLayout with one inflated ImageView per IconResource, replacing whatever icons it
 * showed before. The inflater is cached in onFinishInflate, so setViolationIcons depends on the
 * view having been inflated from XML first.
 */
package si.welvevio.time.summary.violations;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import si.welvevio.time.R;
import si.welvevio.time.api.common.IconResource;
import si.welvevio.time.helpers.DrawHelper;

/**
 * Layout showing a row of violation icons
 */
public class ViolationsIconsLayout extends LinearLayout {

    /**
     * Set only in onFinishInflate. An instance built in code and never inflated keeps this null.
     */
    private LayoutInflater _layoutInflater;

    public ViolationsIconsLayout(Context context) {
        super(context);
    }

    public ViolationsIconsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        // instance inflater and store
        _layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setViolationIcons(IconResource[] violationIcons) {

        // A null or empty array returns before removeAllViews, so any icons already shown stay in
        // place.
        if (violationIcons == null || violationIcons.length == 0) {
            return;
        }

        // remove children first
        removeAllViews();

        // loop images
        for (IconResource icon : violationIcons) {
            // instance ImageView
            ImageView imageView = (ImageView) _layoutInflater.inflate(R.layout.violation_imageview, this, false);
            // set icon
            DrawHelper.setIconResource(imageView, icon);

            // add to layout
            addView(imageView);
        }
    }
}
