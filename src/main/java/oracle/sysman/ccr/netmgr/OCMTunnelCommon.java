package oracle.sysman.ccr.netmgr;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

/**
 * What the collector and a repeater share: the session key, sent in a request
 * header, and the symmetric cipher (AES) of the bodies the repeater answers with.
 */
public class OCMTunnelCommon
{
    /**
     * Both the collector and the repeater must use this exact header name, or the session key is
     * not found.
     */
    public static final String SESSION_KEY_HEADER = "X-OCM-Session-Key";

    /**
     * Returns a fresh 128-bit AES key, always 16 bytes long.
     */
    public static byte[] generateSessionKey() throws GeneralSecurityException
    {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(128);
        return generator.generateKey().getEncoded();
    }

    public static byte[] encryptSymmetric(byte[] data, byte[] key) throws GeneralSecurityException
    {
        return crypt(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] decryptSymmetric(byte[] data, byte[] key) throws GeneralSecurityException
    {
        return crypt(Cipher.DECRYPT_MODE, data, key);
    }

    /**
     * A new Cipher is made per call, so concurrent callers share no state. PKCS5 padding fills
     * whole 16-byte blocks: 20 bytes encrypt to 32, and empty input to 16.
     */
    private static byte[] crypt(int mode, byte[] data, byte[] key) throws GeneralSecurityException
    {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }
}
