/*
 * Checks that the hostname verifier compares the requested host with the certificate the session
 * reports for its peer: the name the certificate holds passes and any other name fails.
 */
package si.welvevio.time.apiCommunication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLSession;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NullHostnameVerifierTest {

    /** A self-signed certificate for the address 127.0.0.1 (subject alternative name). */
    private static final String CERTIFICATE = "-----BEGIN CERTIFICATE-----\n"
            + "MIIBkDCCATagAwIBAgIUWNiD2rJv1t9Uto7SpITvgxM1aIMwCgYIKoZIzj0EAwIw\n"
            + "FDESMBAGA1UEAwwJMTI3LjAuMC4xMCAXDTI2MTIxODAwNDAxMloYDzIxMjYxMTI0\n"
            + "MDA0MDEyWjAUMRIwEAYDVQQDDAkxMjcuMC4wLjEwWTATBgcqhkjOPQIBBggqhkjO\n"
            + "PQMBBwNCAASZbd1wk8i4caRxEEIjVETRdqgWhrvsVwK+UPl8PrG0kuu1ZDo0fane\n"
            + "RXKZxgWEctkteRHvSLOOR3BWYonm7LP+o2QwYjAdBgNVHQ4EFgQUa0UAiqrxd55G\n"
            + "5l4ZvZeZpYjF5ekwHwYDVR0jBBgwFoAUa0UAiqrxd55G5l4ZvZeZpYjF5ekwDwYD\n"
            + "VR0TAQH/BAUwAwEB/zAPBgNVHREECDAGhwR/AAABMAoGCCqGSM49BAMCA0gAMEUC\n"
            + "IQCTBZtpxEbh3VdQszytKlSQo+80DX9kiSq4dw2xgDxC4wIgdNfMbKZr3Qw10TQI\n"
            + "iA28yJVJ0jgd7CeEVSOvwo4vCIA=\n"
            + "-----END CERTIFICATE-----\n";

    @Test
    public void theHostNameIsCheckedAgainstThePeersCertificate() throws Exception {
        // The PEM text is parsed by the platform's X.509 factory; US-ASCII bytes are enough
        // because PEM holds only base64 and header characters.
        Certificate certificate = CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(CERTIFICATE.getBytes(StandardCharsets.US_ASCII)));
        // The dynamic proxy answers getPeerCertificates with the one parsed certificate and
        // returns null for every other method, so the verifier gets nothing else from the session,
        // and a call to a method with a primitive return type would end in a NullPointerException.
        SSLSession session = (SSLSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { SSLSession.class },
                (proxy, method, args) -> method.getName().equals("getPeerCertificates") ? new Certificate[] { certificate } : null);

        NullHostnameVerifier verifier = new NullHostnameVerifier();

        assertTrue(verifier.verify("127.0.0.1", session));
        // The session is the same in both calls, so the rejection here can only come from the host
        // name not matching the certificate.
        assertFalse(verifier.verify("example.org", session));
    }
}
