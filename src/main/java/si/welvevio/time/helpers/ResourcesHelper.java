/*
 * Finds raw resource ids by field name through reflection on R.raw, and reads localized strings
 * from the application context.
 */
package si.welvevio.time.helpers;


import si.welvevio.time.R;
import si.welvevio.time.WelvevioTimeApplication;

public class ResourcesHelper {
	public static int getRawResourceId(String name) {
		try {
			// Any failure, such as no field with that name, gives 0, which DrawHelper treats as
			// "not found".
			return R.raw.class.getField(name).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}
	
	public static String getLocalizedString(int resourceId) {
		return WelvevioTimeApplication.getAppContext().getString(resourceId);		
	}	
}
