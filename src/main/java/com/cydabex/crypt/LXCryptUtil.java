/*
 * Hashes a string's UTF-8 bytes with MD5 and writes the 16-byte digest as 32 lowercase hex
 * characters; if MD5 is unavailable, it logs the error and returns an empty string.
 */
package com.cydabex.crypt;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LXCryptUtil
{
    // 문자열의 MD5 해시를 16진수 문자열로 반환한다.
    public static String MD5HashString(String text)
    {
        try
        {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest)
            {
                // %02x keeps the leading zero, so 0x0a gives "0a", and a negative byte such as -1
                // prints as "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            Log.println(Log.ERROR, "CYDABEX", "[Crypt] MD5 : (error) " + e.getMessage());
            return "";
        }
    }
}
