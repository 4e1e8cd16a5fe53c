// Stand-in for an outside library that no package registry serves.
// Here it is only the interface the app's exception parser implements.
package com.google.android.gms.analytics;

public interface ExceptionParser {

    String getDescription(String threadName, Throwable t);
}
