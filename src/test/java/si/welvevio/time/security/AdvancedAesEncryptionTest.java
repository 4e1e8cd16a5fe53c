/*
 * Encrypts a JSON string that holds non-ASCII text with a ten-character key, checks that the same
 * key restores it exactly and that another key does not.
 */
package si.welvevio.time.security;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class AdvancedAesEncryptionTest {

    @Test
    public void roundTripsWithTheKeyAndFailsWithAnother() throws Exception {
        String json = "{\"UserId\":\"100\",\"Name\":\"Čas ✓\"}";
        String encrypted = AdvancedAesEncryption.encrypt(json, "4c8cd44926");

        assertEquals(json, AdvancedAesEncryption.decrypt(encrypted, "4c8cd44926"));
        // A fresh salt and IV per message: the same text encrypts differently each time.
        assertNotEquals(encrypted, AdvancedAesEncryption.encrypt(json, "4c8cd44926"));
        String withWrongKey;
        // A wrong key may either throw or return other text; a throw becomes null, which also
        // differs from the original, so both outcomes pass.
        try {
            withWrongKey = AdvancedAesEncryption.decrypt(encrypted, "0000000000");
        } catch (Exception expected) {
            withWrongKey = null;
        }
        assertNotEquals(json, withWrongKey);
    }
}
