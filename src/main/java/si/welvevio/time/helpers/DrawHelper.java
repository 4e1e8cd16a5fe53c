/*
 * Drawing helpers for views. They scale drawable bounds, convert between dp and pixels, parse
 * colors with a black fallback, and set tinted SVG icons on ImageViews. setIconResource resolves
 * the raw resource named "i" plus the icon id and parses it as SVG with black replaced by the
 * requested color. The resulting bitmap drawable goes into a cache keyed by id and color, so each
 * pair is parsed once.
 */
package si.welvevio.time.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.google.common.base.Optional;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import org.apache.commons.lang3.StringUtils;

import si.welvevio.time.R;
import si.welvevio.time.WelvevioTimeApplication;
import si.welvevio.time.api.common.IconResource;

public class DrawHelper {

	private static final String CLASS_NAME = DrawHelper.class.getSimpleName();
	/**
	 * Holds at most 1000 entries. Guava caches reject null values, so a missing icon is cached as
	 * Optional.absent() and is not looked up again.
	 */
	private static Cache<String, Optional<BitmapDrawable>> iconCache = CacheBuilder.newBuilder()
		       .maximumSize(1000)
		       .build();
	
	public static Drawable scaleDrawable(Drawable drawable, int width, int height) { //scales drawable to fit
		
		int dIntW = drawable.getIntrinsicWidth();
		int dIntH = drawable.getIntrinsicHeight();		
		
		float ratio;
		// The ratio comes from the dimension whose intrinsic size is further from its target.
		// Example: intrinsic 100x50 with target 40x40 compares 60 with 10, picks width, and uses
		// ratio 0.4 for bounds of 40x20.
		if (Math.abs(dIntW - width) - Math.abs(dIntH - height) > 0) { //scaling factor is determined by acceptable width/height
			ratio = width / (float) dIntW;
		} else {
			ratio = height / (float) dIntH;
		}
		
		// The compound assignment truncates the scaled size to an int.
		dIntW *= ratio;
		dIntH *= ratio;		
		
		drawable.setBounds(new Rect(0, 0, dIntW, dIntH));
		
		return drawable;
	}
	
	/** converts dp to pixels */
	public static int dpToPx(float dp, Resources resources) {
	    float px = TypedValue.applyDimension(
	    		TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics() );
	    // Adding 0.5 rounds positive values to the nearest pixel; 1.33dp at density 2 is 2.66 px,
	    // which becomes 3.
	    return (int) (px + 0.5);
	}
	
	public static float pxToDp(int px, Resources resources) {
	    return px / resources.getDisplayMetrics().density;
	}
	
	public static int parseColor(String colorString) {
		
		WelvevioLog.v(CLASS_NAME, "parseColor: " + colorString);

		// Black is the result for blank input and for text Color.parseColor rejects. A missing "#"
		// is added first, so "FF0000" is parsed as "#FF0000".
		int color = Color.BLACK;
    	if (StringUtils.isBlank(colorString))
    			return color;
    	
        if (!colorString.startsWith("#")) {
			colorString = "#" + colorString;
		}
        
        try {
	        color = Color.parseColor(colorString);
        } catch (IllegalArgumentException ex) {
        	Log.w(CLASS_NAME, "Failed to parse color: " + colorString);
        }
		
		return color;
	}
	
	public static void safeSetBackgroundColor(View view, int color) {
		// Clearing the background first makes setBackgroundColor install a new ColorDrawable
		// instead of changing the color of an existing one.
		view.setBackgroundResource(0);
		view.setBackgroundColor(color);
	}
	
	public static void setIconResource(ImageView imageView, final IconResource iconResource) {
		if (imageView == null)
			return;
		// The view is hidden first, so it stays invisible when there is no icon id. Once an id is
		// given, it is shown again even if the lookup yields no drawable, and then it displays
		// nothing.
		imageView.setVisibility(View.INVISIBLE);
		
		if (iconResource == null || StringUtils.isBlank(iconResource.IconId))
			return;
		
		// Id and color together form the key, so one icon in two colors is cached as two entries.
		final String key = iconResource.IconId + "|" + iconResource.Color;				

		Optional<BitmapDrawable> iconDrawable = null;		
		
		try {	    	    
        	iconDrawable = iconCache.get(key, new Callable<Optional<BitmapDrawable>>() {
                   @Override
                   public Optional<BitmapDrawable> call() throws Exception {
                	   
                	String rawIconId = "i" + iconResource.IconId;
                	int iconResourceId = ResourcesHelper.getRawResourceId(rawIconId);
                	
                   	// A raw resource id of 0 means no resource with that name exists, and that
                   	// result is cached as absent.
                   	if (iconResourceId != 0) {
                		WelvevioLog.v(CLASS_NAME, "CACHE - getting icon: " + key);
                		
	                   	Context context = WelvevioTimeApplication.getAppContext(); 
	                   	Resources resources = context.getResources();
	                   	
	            		int colorInt = resources.getColor(R.color.work_time_line_gray);
	            		
	            		// The color is read as bare hex digits without "#" and narrowed to an int;
	            		// eight digits carry alpha in ARGB order. With no color, the default gray
	            		// is used.
	            		if (StringUtils.isNotBlank(iconResource.Color)) 				
	            			colorInt = (int) Long.parseLong(iconResource.Color, 16);            		
	                    
	                   	// Every black fill in the SVG is replaced with colorInt.
	                   	SVG icon = SVGParser.getSVGFromResource(resources, iconResourceId, 
	    	    	    		Color.BLACK, colorInt);
	                   	
	                   	return Optional.of(icon.createBitmapDrawable(context));
                   	}
                   	return Optional.absent();
                }
            });	    	    		 		
		} catch (ExecutionException e) {
			// A failed load leaves iconDrawable null, and Guava stores nothing for a failed
			// computation, so the next call for the same key tries again.
			WelvevioLog.d(CLASS_NAME, "CACHE - exception with icon: " + key);
		}			
		
		imageView.setVisibility(View.VISIBLE);		
		imageView.setImageDrawable((iconDrawable != null) ? iconDrawable.orNull() : null);
	}
	
	public static int calculateAlpha(double alphaDouble) {
		// Maps 0.0–1.0 onto 0–255 by truncation, so 0.5 gives 127; values outside that range are
		// not clamped.
		return (int) (alphaDouble * 0xFF);		
	}
}
