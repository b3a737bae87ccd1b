/*
 * Stand-in for the JDK-internal BASE64Encoder, which current JDKs no longer ship;
 * it encodes with java.util.Base64.
 */
package com.sun.net.ssl.internal.www.protocol.https;

import java.util.Base64;

public class BASE64Encoder
{
    public String encode(byte[] data)
    {
        return Base64.getEncoder().encodeToString(data);
    }
}
