// Stand-in for the encryption service: AES under a key taken from the system property
// commext.encryption.key, Base64 out.
package oracle.retail.stores.encryption.utility;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtility
{
    public static final String KEY_PROPERTY = "commext.encryption.key";

    private static final EncryptionUtility instance = new EncryptionUtility();

    public static EncryptionUtility getInstance()
    {
        return instance;
    }

    /** Encrypts the bytes; the result is the random IV followed by the cipher text, in Base64. */
    public String getEncryptedPassword(byte[] clearText) throws GeneralSecurityException
    {
        String setting = System.getProperty(KEY_PROPERTY);
        if (setting == null || setting.isEmpty())
        {
            throw new GeneralSecurityException("No encryption key set in " + KEY_PROPERTY);
        }
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(setting.getBytes(StandardCharsets.UTF_8)), 16);
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(clearText);
        byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return Base64.getEncoder().encodeToString(out);
    }
}
