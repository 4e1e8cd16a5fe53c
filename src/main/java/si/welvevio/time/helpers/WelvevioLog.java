/*
 * Verbose and debug log calls go through v and d, whose bodies are empty, so their messages go
 * nowhere.
 */
package si.welvevio.time.helpers;

public class WelvevioLog {

	public static void v(String logTag, String message) {
	}
	
	public static void d(String logTag, String logText) {
	}
}
