// Stand-in for the licensing library: AESObfuscator, which hides stored policy values.
package c.d.a.d.a;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class a_2 {
    private static final String HEADER = "policy|";
    private final Cipher encryptor;
    private final Cipher decryptor;

    public a_2(byte[] salt, String packageName, String deviceId) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            PBEKeySpec spec = new PBEKeySpec((packageName + "|" + deviceId).toCharArray(), salt, 1024, 256);
            SecretKeySpec secret = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
            IvParameterSpec iv = new IvParameterSpec(new byte[16]);
            encryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
            encryptor.init(Cipher.ENCRYPT_MODE, secret, iv);
            decryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
            decryptor.init(Cipher.DECRYPT_MODE, secret, iv);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Invalid environment", e);
        }
    }

    public synchronized String obfuscate(String original, String key) {
        if (original == null) return null;
        try {
            byte[] plain = (HEADER + key + original).getBytes(StandardCharsets.UTF_8);
            return Base64.encodeToString(encryptor.doFinal(plain), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Invalid environment", e);
        }
    }

    /** The original value, or null when the value was not obfuscated here for this key. */
    public synchronized String unobfuscate(String obfuscated, String key) {
        if (obfuscated == null) return null;
        try {
            String plain = new String(decryptor.doFinal(Base64.decode(obfuscated, Base64.DEFAULT)), StandardCharsets.UTF_8);
            return plain.startsWith(HEADER + key) ? plain.substring(HEADER.length() + key.length()) : null;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
