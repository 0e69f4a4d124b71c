/*
 * Hashes text or bytes with a named MessageDigest algorithm and returns the digest as lowercase
 * hex; the string versions encode the text as UTF-8 first.
 */
package com.dalrivia.libs.base.digest;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {
    public static String md5Hex(String text) {
        return digestHex(text, "MD5");
    }

    public static String sha2Hex(String text) {
        return digestHex(text, "SHA-256");
    }

    public static String digestHex(String what, String algorithm) {
        try {
            return digestHex(what.getBytes("UTF-8"), algorithm);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("no support for UTF-8?", e);
        }
    }

    public static String digestHex(byte[] toHash, String algorithm) {
        String hashtext = "";
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);

            digest.update(toHash, 0, toHash.length);

            byte[] digested = digest.digest();

            // Signum 1 reads the bytes as a positive number, so no minus sign appears.
            BigInteger bigInt = new BigInteger(1, digested);
            hashtext = bigInt.toString(16);

            int targetLen = digested.length * 2;
            // toString drops leading zeros, so the text is padded to two characters per byte: a
            // 16-byte MD5 digest starting with 0x0a gives 31 digits and gets one zero added.
            while (hashtext.length() < targetLen) {
                hashtext = "0" + hashtext;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return hashtext;
    }

}
