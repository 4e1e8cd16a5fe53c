/*
 * Static helpers for collections and strings: array-to-list conversion, filtering and first match
 * by predicate, case-insensitive containment, comma joining, UTF-8 conversion and trailing-slash
 * removal.
 */
package si.welvevio.time.helpers;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class CommonHelper {
	
	/**
	 * Null in gives null out; element order and null elements are kept.
	 */
	public static <T> ArrayList<T> arrayToList(T[] array) {
		if (array == null)
			return null;
		ArrayList<T> list = new ArrayList<T>(array.length);
		for (T obj : array) {
		    list.add(obj);
		}
		return list;
	}
	
	/**
	 * Returns a new array one element longer, so callers must use the returned array; a null array
	 * throws.
	 */
	public static <T> T[] addToArray(T[] arr, T e) {
		arr = Arrays.copyOf(arr, arr.length + 1);
		arr[arr.length - 1] = e;
		return arr;
	}

	public static <T> List<T> filter(Collection<T> collection, IPredicate<T> predicate) {
	    List<T> result = new ArrayList<T>();
	    for (T element : collection) {
	        if (predicate.apply(element)) {
	            result.add(element);
	        }
	    }
	    return result;
	}
	
	/**
	 * Returns null both when nothing matches and when the matching element is itself null.
	 */
	public static <T> T firstOrDefault(Collection<T> collection, IPredicate<T> predicate) {		
	    for (T element : collection) {	    	
	        if (predicate.apply(element)) {
	            return element;
	        }
	    }
	    return null;
	}	
	
	/**
	 * Tests whether any of texts contains str, not the reverse. Example: ("ann", "Joanna") is
	 * true. A null entry throws.
	 */
	public static boolean stringContainsAny(String str, String ... texts) {
		if (texts == null || texts.length == 0) return false;
		
		for (String text : texts) {
			if (stringContains(text, str))
				return true;
		}
		return false;
	}
	
	/**
	 * An empty contain string is found in any text, so stringContainsAny with an empty str is true
	 * when there is at least one text.
	 */
	public static boolean stringContains(String str, String contain) {
		
		// Lowercasing follows the device language.
		Locale defaultLocale = Locale.getDefault();
		return str.toLowerCase(defaultLocale).contains(contain.toLowerCase(defaultLocale));
	}
	
	public static boolean stringEqualsAny(String str, String ... strings) {
		if (strings == null || strings.length == 0) return false;
		
		for (String subString : strings) {
			if (str.equals(subString))
				return true;
		}
		return false;
	}
	
	public static String concatStrings(String ... strings) 
	{
		String result = "";
		if (strings != null)
			for (String str : strings) {
				// The separator is added only once result is non-blank. For example, ("a", "b")
				// gives "a, b" and ("", "b") gives "b"; a null element appears as "null".
				result = result + (StringUtils.isBlank(result) ? "" : ", ") + str;
			}
		return result;
	}
	
	private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

	public static String decodeUTF8(byte[] bytes) {
	    // After decoding, every Unicode "other" character (\p{C}), including control characters
	    // such as newlines and tabs, is removed.
	    return new String(bytes, UTF8_CHARSET).replaceAll("\\p{C}", "");
	}

	public static byte[] encodeUTF8(String string) {
	    return string.getBytes(UTF8_CHARSET);
	}
	
	/**
	 * A blank username gives an empty string rather than a lone "#".
	 */
	public static String formatUserRefId(String username) {
		String result = "";
		if (StringUtils.isNotBlank(username))
			result = "#" + username;
		return result;
	}
	
	public static String removeTrailingSlashes(String str) {
		// Strips any number of trailing slashes, so "a//" becomes "a" and "/" becomes an empty
		// string; a null string throws.
		while (str.endsWith("/")) {
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}
}
