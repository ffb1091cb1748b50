/*
 * Decodes a Base64 string into raw bytes with the standard JDK decoder.
 */
package com.bririzo.core.rsa;

import java.util.Base64;

public class BASE64Util {

    public static byte[] decodeToBytes(String key) {
        return Base64.getDecoder().decode(key);
    }
}
