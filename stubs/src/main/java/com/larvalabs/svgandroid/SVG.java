// Stand-in for an outside library that no package registry serves.
// Here it holds the size and colour SVGParser read, and draws them as a filled bitmap.
package com.larvalabs.svgandroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class SVG {

    private final int width;
    private final int height;
    private final int color;

    SVG(int width, int height, int color) {
        this.width = width;
        this.height = height;
        this.color = color;
    }

    public BitmapDrawable createBitmapDrawable(Context context) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The colour comes without alpha (RRGGBB), so make it opaque.
        bitmap.eraseColor(0xFF000000 | color);
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
