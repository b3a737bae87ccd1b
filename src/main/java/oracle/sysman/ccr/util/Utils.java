/*
 * Converts byte arrays to lowercase hex text and back, two digits per byte.
 */
package oracle.sysman.ccr.util;

public class Utils
{
    private static final String HEX_DIGITS = "0123456789abcdef";

    public static String toHex(byte[] data)
    {
        StringBuffer hex = new StringBuffer(data.length * 2);
        for (int i = 0; i < data.length; i++)
        {
            // Masking after the shift drops sign extension: byte -1 gives 15 and 15, so "ff".
            hex.append(HEX_DIGITS.charAt((data[i] >> 4) & 0xf)).append(HEX_DIGITS.charAt(data[i] & 0xf));
        }
        return hex.toString();
    }

    public static byte[] fromHex(String hex)
    {
        // An odd trailing digit is ignored; "ff" parses to 255, which the cast turns back into -1.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++)
        {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }
}
