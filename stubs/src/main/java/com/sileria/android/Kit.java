// Stand-in for an outside library that no package registry serves.
// Here it only keeps the application context between init and destroy.
package com.sileria.android;

import android.content.Context;

public class Kit {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void destroy() {
        context = null;
    }
}
