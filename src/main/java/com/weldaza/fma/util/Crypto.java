package com.weldaza.fma.util;

import android.util.Base64;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto
{

    /**
     * Creates an MD5 hash of a input string
     *
     * @param input The string to create a MD5 hash of
     * @return md5Hash The MD5 hash of the given input string
     * @throws NoSuchAlgorithmException
     */
    public static String md5Hash(String input)
            throws NoSuchAlgorithmException
    {
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        byte[] digest = messageDigest.digest(input.getBytes());
        BigInteger bigInteger = new BigInteger(1, digest);
        // Signum 1 keeps the value positive, and %032x restores leading zeros, so the result is
        // always 32 hex characters. A digest starting with 0x00 would otherwise print only 30.
        return String.format("%032x", bigInteger);
    }

    /**
     * Decodes a base 64 encoded string whose first 16 bytes are the initialization vector
     * and decrypts the rest with AES, keyed by the MD5 hash of the apiKey.
     *
     * @param base64 the encoded string
     * @param apiKey the passcode to the algorithm
     * @return decryptedString A decoded, decrypted string
     */
    public static String decodeBase64AndDecrypt(String base64, String apiKey)
    {
        // initialize with null data
        byte[] iv = null, data = null;

        try {
            // decode the string from Base64
            byte[] decodedArray = Base64.decode(base64.getBytes(), Base64.DEFAULT);

            // separate the iv from the data
            iv = Arrays.copyOfRange(decodedArray, 0, 16);
            // Input under 16 bytes throws here and leaves data null, which makes decryptAes fail
            // and return null.
            data = Arrays.copyOfRange(decodedArray, 16, decodedArray.length);
        } catch (Exception e) {
            // skip out if we can't break the data from the Base64
        }

        // decrypt the data using AES
        return decryptAes(data, iv, apiKey);
    }

    /**
     * Decrypts the data using the AES algorithm with the given initialization vector
     * and the MD5 hash of the apiKey as key.
     *
     * @param data The data to be decrypted
     * @param iv The initialization to decrypt the data with
     * @param apiKey The passcode to the algorithm
     * @return The decrypted string or null if the decrypt fails
     */
    public static String decryptAes(byte[] data, byte[] iv, String apiKey)
    {
        // create a place to store the result
        String result = null;

        try {
            // initiate the AES algorithm and provide the initialization vector to decrypt the data
            SecretKeySpec secret = new SecretKeySpec(md5Hash(apiKey).getBytes(), "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            // Without padding, data must be a whole number of 16-byte blocks or doFinal throws.
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, secret, ivSpec);

            // decrypt the data and store the string
            byte[] cipherText = cipher.doFinal(data);
            // trim also strips trailing NUL characters, such as zero fill in the last block.
            result = new String(cipherText, "UTF8").trim();
        } catch (Exception ex) {
            // log the problem
            d.a.a_2.c(ex, "Problem decrypting the data");
        }

        return result;
    }

}
