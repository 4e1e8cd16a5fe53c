package si.welvevio.time.helpers;

import java.lang.reflect.Field;

import si.welvevio.time.R;
import si.welvevio.time.WelvevioTimeApplication;

public class ResourcesHelper {
	/**
	 * Reflects on R.raw by field name. Any failure, including an unknown name, returns 0.
	 */
	public static int getRawResourceId(String name) {
		try {
			Class<R.raw> c = R.raw.class;
			Field idField = c.getField(name);
			int idValue = idField.getInt(null);
			return idValue;
		} catch (Exception e) {
			return 0;
		}
	}
	
	/**
	 * Uses the application context, so the text follows the app's current locale configuration.
	 */
	public static String getLocalizedString(int resourceId) {
		return WelvevioTimeApplication.getAppContext().getString(resourceId);		
	}	
}
