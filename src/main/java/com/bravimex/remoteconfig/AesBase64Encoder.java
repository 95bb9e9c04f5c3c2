/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding under a caller-supplied key and a
 * fixed IV, then turns the ciphertext into text with a hand-written Base64 encoder. encrypt passes
 * its bytes to base64Encode, and BaseHttpTask uses the result as the body of gray-release
 * requests. Each checked cryptographic or charset exception is printed and becomes a null result
 * instead of propagating.
 */
package com.bravimex.remoteconfig;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesBase64Encoder {
    public static String encrypt(String key, String content) {

        try {
            IvParameterSpec iv = new IvParameterSpec("1269571569384021".getBytes());
            // key.getBytes() uses the platform default charset, and AES needs the result to be 16,
            // 24 or 32 bytes long; any other length fails in init with InvalidKeyException, so
            // encrypt returns null.
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            // The content is encoded as UTF-8 explicitly, unlike the key, so non-ASCII content
            // gives the same bytes whatever the default charset is.
            byte[] encrypted = cipher.doFinal(content.getBytes("utf-8"));
            return base64Encode(encrypted);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }

        // Reached only after one of the catches above has run, so null means encryption failed.
        return null;
    }

    /**
     * Standard Base64 alphabet, indexed by a 6-bit value from 0 to 63.
     */
    private final static char[] BASE64_ALPHABET = { 'A', 'B', 'C', 'D', 'E',
            'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',// 0~15
            'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c',
            'd', 'e', 'f',// 16~31
            'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's',
            't', 'u', 'v',// 32~47
            'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8',
            '9', '+', '/'// 48~63
    };

    /**
     * Encodes three bytes at a time into four characters and pads one or two leftover bytes with
     * '='. An empty array gives an empty string, and a null array throws NullPointerException at
     * raw.length.
     */
    public static String base64Encode(byte[] raw) {
        int leven = raw.length;
        int len = (leven) * 3 / 2;
        StringBuffer encodedContent = new StringBuffer(len);
        int lineCounter = 0;
        int d;
        int point = 0;
        int e;
        // e is the last index at which a full three-byte group can still start; for a 7-byte input
        // e is 4, so groups start at 0 and 3 and the loop ends with point at 6, leaving one byte
        // for the padding branch.
        for (d = 0, e = leven - 3; point <= e; point += 3) {
            // Masking with 0xff keeps negative bytes from sign-extending into the higher bits of
            // d.
            d = ((raw[point] & 0xff) << 16) | ((raw[point + 1] & 0xff) << 8)
                    | ((raw[point + 2] & 0xff));
            encodedContent.append(BASE64_ALPHABET[(d >> 18) & 0x3F]);
            encodedContent.append(BASE64_ALPHABET[(d >> 12) & 0x3F]);
            encodedContent.append(BASE64_ALPHABET[(d >> 6) & 0x3F]);
            encodedContent.append(BASE64_ALPHABET[(d & 0x3F)]);
            if (lineCounter++ >= 14) { // line counter: a space after every 15 groups
                lineCounter = 0;
                encodedContent.append(" ");
            }
        }
        if (point == leven - 2) { // two bytes left, pad with one "="
            // For the two bytes 0x4D 0x61, d is 0x4D6100, which splits into the indexes 19, 22 and
            // 4, so the output is "TWE=".
            d = ((raw[point] & 0xff) << 16) | ((raw[point + 1] & 0xff) << 8);
            encodedContent.append(BASE64_ALPHABET[(d >> 18) & 0x3F]);
            encodedContent.append(BASE64_ALPHABET[(d >> 12) & 0x3F]);
            encodedContent.append(BASE64_ALPHABET[(d >> 6) & 0x3F]);
            encodedContent.append("=");
        } else if (point == leven - 1) { // one byte left, pad with two "="
            // Only the top two bits of the second character come from the byte; the remaining bits
            // are zero.
            d = ((raw[point] & 0xff) << 16);
            encodedContent.append(BASE64_ALPHABET[(d >> 18) & 0x3F]);
            encodedContent.append(BASE64_ALPHABET[(d >> 12) & 0x3F]);
            encodedContent.append("==");
        }
        return encodedContent.toString();
    }
}
