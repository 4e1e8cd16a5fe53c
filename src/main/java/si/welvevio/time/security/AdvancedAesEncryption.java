package si.welvevio.time.security;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the API's request and response JSON with the user's key. The AES key is derived from
 * the user's key with PBKDF2 and a fresh salt; each message gets a fresh IV. The message is
 * URL-safe Base64 of salt, IV and cipher text, so it travels in a query parameter as it is.
 */
public class AdvancedAesEncryption {

    private static final int SALT_LENGTH = 16;
    private static final int IV_LENGTH = 16;
    private static final int KEY_BITS = 256;
    private static final int ITERATIONS = 1000;

    private static final SecureRandom RANDOM = new SecureRandom();

    public static String encrypt(String plainText, String userKey) throws Exception {
        byte[] salt = new byte[SALT_LENGTH];
        byte[] iv = new byte[IV_LENGTH];
        RANDOM.nextBytes(salt);
        RANDOM.nextBytes(iv);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, deriveKey(userKey, salt), new IvParameterSpec(iv));
        byte[] cipherText = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));

        ByteBuffer message = ByteBuffer.allocate(SALT_LENGTH + IV_LENGTH + cipherText.length);
        message.put(salt).put(iv).put(cipherText);
        return Base64.getUrlEncoder().encodeToString(message.array());
    }

    public static String decrypt(String encryptedText, String userKey) throws Exception {
        byte[] message = Base64.getUrlDecoder().decode(encryptedText.trim());
        if (message.length <= SALT_LENGTH + IV_LENGTH)
            throw new IllegalArgumentException("Encrypted message is too short");

        ByteBuffer buffer = ByteBuffer.wrap(message);
        byte[] salt = new byte[SALT_LENGTH];
        byte[] iv = new byte[IV_LENGTH];
        byte[] cipherText = new byte[message.length - SALT_LENGTH - IV_LENGTH];
        buffer.get(salt).get(iv).get(cipherText);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, deriveKey(userKey, salt), new IvParameterSpec(iv));
        return new String(cipher.doFinal(cipherText), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec deriveKey(String userKey, byte[] salt) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        PBEKeySpec spec = new PBEKeySpec(userKey.toCharArray(), salt, ITERATIONS, KEY_BITS);
        return new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
    }
}
