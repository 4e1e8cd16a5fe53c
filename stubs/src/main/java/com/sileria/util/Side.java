// Stand-in for an outside library that no package registry serves.
// Here it only names the handle position the app passes to SlidingTray.
package com.sileria.util;

public class Side {

    public static final int CENTER = 0;
}
