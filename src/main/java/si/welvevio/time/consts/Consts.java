/*
 * Groups the program's constants in nested static classes: request states, presence states, stored
 * key names for user data and cached data, API parameter names, and the API path prefix.
 */
package si.welvevio.time.consts;

public class Consts {
	
	/**
	 * Request status codes run from 1 to 3, with no zero value.
	 */
	public static class ApiRequestsConsts {
		public static final int PENDING = 1;
		public static final int APPROVED = 2;
		public static final int DENIED = 3;
	}
	
	/**
	 * Presence codes start at 0 for not present.
	 */
	public static class ApiPresenceConsts {
		public static final int NOT_PRESENT = 0;
		public static final int PRESENT = 1;
		public static final int SPECIAL_STATUS = 2;
	}
	
	/**
	 * In every entry the string value is spelled exactly like the constant name.
	 */
	public static class PreferencesConsts {
		//user data		
		public static final String USER_NAME = "USER_NAME";
		public static final String USER_ID = "USER_ID";
		public static final String USER_KEY = "USER_KEY";
		public static final String USER_REFERENCE_ID = "USER_REFERENCE_ID";
		
		//cached data
		public static final String EVENT_DEFINITIONS = "EVENT_DEFINITIONS";
		public static final String USER_PERMISSIONS = "USER_PERMISSIONS";
		public static final String CLOCKING_REQUESTS = "CLOCKING_REQUESTS";
		public static final String GROUP_PRESENCE_DATA = "GROUP_PRESENCE_DATA";
		public static final String GROUP_CLOCKING_REQUESTS = "GROUP_CLOCKING_REQUESTS";
		public static final String GROUP_CLOCKING_PERMISSIONS = "GROUP_CLOCKING_PERMISSIONS";		
		
		public static final  String SERVER_URL = "SERVER_URL";
		public static final String PREVIOUS_SERVER_URL = "PREVIOUS_SERVER_URL";
		public static final String PREVIOUS_USER_ID = "PREVIOUS_USER_ID";
	}
	
	/**
	 * The parameter values are lowercase; LANGUAGE_CODE's value has no separator between its
	 * words.
	 */
	public static class ApiParamConsts {
		public static final String DATA = "data";
		public static final String USER_ID = "userId";
		public static final String LANGUAGE_CODE = "languagecode";
	}
	
	public static class ApiUrlConsts {
		/**
		 * The prefix starts with a slash and has no trailing slash.
		 */
		public static final String API_PATH_PREFIX = "/spicatime";
	}	
}
