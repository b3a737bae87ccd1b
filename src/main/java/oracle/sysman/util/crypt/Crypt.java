/*
 * Encrypts and decrypts text with AES under a key taken from a seed, carrying the ciphertext as
 * base64; both calls must be given the same seed.
 */
package oracle.sysman.util.crypt;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Obfuscates a text with a seed: AES under a key derived from the seed, in base64.
 */
public class Crypt
{
    public String encrypt(String clear, String seed)
    {
        return Base64.getEncoder().encodeToString(run(Cipher.ENCRYPT_MODE, clear.getBytes(), seed));
    }

    public String decrypt(String text, String seed)
    {
        return new String(run(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(text), seed));
    }

    private byte[] run(int mode, byte[] data, String seed)
    {
        try
        {
            // The key is the first 16 bytes of the SHA-256 digest of the seed, so any seed gives a
            // 128-bit AES key.
            byte[] key = MessageDigest.getInstance("SHA-256").digest(seed.getBytes());
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"));
            return cipher.doFinal(data);
        }
        catch (GeneralSecurityException e)
        {
            // Checked crypto failures, such as bad padding when decrypting, leave as an unchecked
            // exception that keeps only the message.
            throw new RuntimeException(e.getMessage());
        }
    }
}
