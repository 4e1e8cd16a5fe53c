/*
 * Delegates host name checks to the platform default verifier and logs each decision, so
 * verification matches HttpsURLConnection's default.
 */
package si.welvevio.time.apiCommunication;

import android.util.Log;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Checks host names with the platform's default host name verifier.
 */
public class NullHostnameVerifier implements HostnameVerifier {

    /**
     * Captured once at class load, so a default set later through setDefaultHostnameVerifier is
     * not picked up.
     */
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(String hostname, SSLSession session) {
        boolean approved = PLATFORM_VERIFIER.verify(hostname, session);
        Log.i("RestUtilImpl", (approved ? "Approving" : "Rejecting") + " certificate for " + hostname);
        return approved;
    }
}
