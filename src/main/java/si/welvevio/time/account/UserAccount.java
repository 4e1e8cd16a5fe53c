/*
 * Holds the user id, generated user key and server URL, and derives normalized forms of the URL. A
 * non-blank URL is lowercased and always ends in the fixed path suffix, which getBaseUrl strips
 * again.
 */
package si.welvevio.time.account;

import java.util.Locale;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

import si.welvevio.time.helpers.CommonHelper;

public class UserAccount {

    public String userId;
    public String userKey;
    private String serverUrl;

    public boolean isComplete() {
        return StringUtils.isNotBlank(userId)
                && StringUtils.isNotBlank(userKey)
                && StringUtils.isNotBlank(serverUrl);
    }

    public boolean isUserKeyGiven() {
        return StringUtils.isNotBlank(userKey);
    }

    public void generateKey() {
        String secret = UUID.randomUUID()
                .toString()
                .replace("-", "");
        // UUID text minus its 4 dashes is 32 hex characters, so substring(22) keeps the last 10.
        userKey = secret.substring(secret.length() - 10);
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getServerUrl() {
        if (StringUtils.isBlank(serverUrl)) {
            // Null or blank is returned unchanged, with no suffix added.
            return serverUrl;
        }

        Locale locale = Locale.ROOT;
        String string = CommonHelper.removeTrailingSlashes(serverUrl).toLowerCase(locale);

        // An existing suffix in any letter case matches after lowercasing, so it is never added
        // twice.
        if (string.endsWith("/spicatime".toLowerCase(locale))) {
            return string;
        }

        return string + "/spicatime";
    }

    public String getBaseUrl() {
        String serverUrl = getServerUrl();
        if (serverUrl.endsWith("/spicatime")) {
            return serverUrl.substring(0, serverUrl.length() - "/spicatime".length());
        }

        return serverUrl;
    }
}
