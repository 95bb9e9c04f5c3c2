package com.telmera.security;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;

import com.telmera.utils.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Class containing useful security methods. All methods are static.
 */
public class Security {

  // ----------------------------------------------------------
  // CONSTANTS

  private static String ASCII = "ASCII";

  private static String UTF8 = "UTF-8";

  private static Security mInstance;

  private static String TAG = "Security";

  public static Security getInstance() {
    if (mInstance == null) {
      mInstance = new Security();
    }
    return mInstance;
  }

  private Security() {};

  // ----------------------------------------------------------
  // PUBLIC STATIC METHODS

  @Deprecated
  public static String getKeystoreHash(Context context, String packageName) {
    final PackageManager pm = context.getPackageManager();
    String sig = null;
    try {
      PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

      Signature[] signatures = packageInfo.signatures;

      if (signatures.length > 0) {
        Signature signature = signatures[0];
        MessageDigest md;
        md = MessageDigest.getInstance("SHA");
        md.update(signature.toByteArray());
        sig = new String(Base64.encode(md.digest(), Base64.DEFAULT));
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    } catch (NoSuchAlgorithmException e1) {
      e1.printStackTrace();
    } catch (Exception e2) {
      e2.printStackTrace();
    }
    return sig;
  }

  @Deprecated
  public static String getKeystoreHash(Context context) {
    return getKeystoreHash(context, context.getPackageName());
  }

  public static boolean checkSignature(Context context, String signatureMD5) {
    boolean checkRes = false;

    try {
      if (signatureMD5.equals(digestMD5(getKeystoreHash(context)))) {
        checkRes = true;
      } else {
        checkRes = false;
      }
    } catch (Exception e) {
      LogUtil.e("Exception", e.toString());
    }

    return checkRes;
  }

  @Deprecated
  public static boolean checkSignature(Context context) throws Exception {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
          throw new Exception("Deprecated from Android >P");
      }
    try {
        return checkSignature(context, "");
    } catch (Exception e) {
        e.printStackTrace();
        return false;
    }
  }

  public static String getCertificateSHA1Fingerprint(Context context, String packageName) {
    PackageManager pm = context.getPackageManager();
    int flags = PackageManager.GET_SIGNATURES;
    PackageInfo packageInfo = null;

    try {
      packageInfo = pm.getPackageInfo(packageName, flags);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      return null;
    }

    Signature[] signatures = packageInfo.signatures;
    byte[] cert = signatures[0].toByteArray();
    ByteArrayInputStream input = new ByteArrayInputStream(cert);

    CertificateFactory cf = null;
    try {
      cf = CertificateFactory.getInstance("");
    } catch (CertificateException e) {
      e.printStackTrace();
    }

    X509Certificate c = null;
    try {
      c = (X509Certificate) cf.generateCertificate(input);
    } catch (CertificateException e) {
      e.printStackTrace();
    }

    String hexString = null;
    try {
      MessageDigest md = MessageDigest.getInstance("SHA1");
      byte[] publicKey = md.digest(c.getEncoded());
      hexString = byte2HexFormatted(publicKey);
    } catch (NoSuchAlgorithmException e1) {
      e1.printStackTrace();
    } catch (CertificateEncodingException e) {
      e.printStackTrace();
    }
    return hexString;
  }

  public static String getCertificateSHA1Fingerprint(Context context) {
    return getCertificateSHA1Fingerprint(context, context.getPackageName());
  }

  private static String byte2HexFormatted(byte[] arr) {
    StringBuilder str = new StringBuilder(arr.length * 2);
    for (int i = 0; i < arr.length; i++) {
      String h = Integer.toHexString(arr[i]);
      int l = h.length();
      if (l == 1)
        h = "0" + h;
      if (l > 2)
        h = h.substring(l - 2, l);
      str.append(h.toUpperCase());
      if (i < (arr.length - 1))
        str.append(':');
    }
    return str.toString();
  }

  /**
   * Compute SHA1 digest of the String message, in Hexadecimal format.
   * 
   * @param message to digest
   * @return the SHA1 digest of the string
   */
  public static String digestSHA1(String message) {
    return digestSHA1(message, false);
  }

  /**
   * Compute SHA1 digest of the String message. In Base64 format the message is read as ASCII,
   * in Hexadecimal format as UTF-8.
   * 
   * @param message to digest
   * @param isBase64 whether to return the SHA1 in Hexadecimal (false) or Base64 (true)
   * @return the SHA1 digest of the string
   */
  public static String digestSHA1(String message, boolean isBase64) {
    try {
      if (isBase64) {
        MessageDigest md = MessageDigest.getInstance("SHA1");
        byte message2[] = message.getBytes(ASCII);
        md.update(message2);
        byte[] digest = md.digest();
        return Base64.encodeToString(digest, Base64.DEFAULT);
      } else {
        MessageDigest md = MessageDigest.getInstance("SHA1");
        md.update(message.getBytes(UTF8), 0, message.getBytes(UTF8).length);
        return digestToString(md.digest(), 40);
      }
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    } catch (UnsupportedEncodingException e2) {
      e2.printStackTrace();
    }
    return null;
  }

  /**
   * Compute MD5 digest of the String message, using the platform default encoding.
   * Return the MD5 digest in Hexadecimal format.
   * 
   * @param message to digest
   * @return the MD5 digest of the string in Hexadecimal format.
   */
  public static String digestMD5(String message) {
    String md5Hashed = null;
    try {
      MessageDigest md = MessageDigest.getInstance("");
      md.update(message.getBytes());
      md5Hashed = digestToString(md.digest(), 32);
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }

    return md5Hashed;
  }

  /**
   * Encode string to Base64
   * @param message to encode
   * @return Base64 string
   */
  public static String encodeBase64(String message) {
    try {
      byte[] encoded = Base64.encode(message.getBytes(UTF8), Base64.DEFAULT);
      return new String(encoded, UTF8);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Decode string from Base64
   * @param message to decode
   * @return decoded string 
   */
  public static String decodeBase64(String message) {
    try {
      byte[] decoded = Base64.decode(message.getBytes(UTF8), Base64.DEFAULT);
      return new String(decoded, UTF8);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Convert the byte digest in bytes to display format, in Hexadecimal. You can specify the total
   * length string required to return, typically 40 characters for SHA1.
   * 
   * @param digestInBytes the digest in array of byte
   * @param padlength total length of string to return. usually 32, 40, etc
   * @return the digest in hexadecimal
   */
  private static String digestToString(byte[] digestInBytes, int padlength) {
    if (digestInBytes != null) {
      BigInteger hash = new BigInteger(1, digestInBytes);
      String hashtext = hash.toString(16);
      // Zero pad until we hit the requested length
      if (padlength > 0) {
        StringBuilder tmp = new StringBuilder(hashtext);
        while (tmp.length() < padlength) {
          tmp.insert(0, '0');
        }
        hashtext = tmp.toString();
      }

      return hashtext;
    }
    return null;
  }

  /**
   * Encrypt String Message using DES cipher.
   * 
   * @param secretKey Key text
   * @return encrypted message
   */
  public static String encryptDES(String secretKey, String message) {
    try {
      DESKeySpec keySpec = new DESKeySpec(secretKey.getBytes(UTF8));
      SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
      byte[] clearText = message.getBytes(UTF8);
      // Cipher is not thread safe
      Cipher cipher = Cipher.getInstance("DES");
      cipher.init(Cipher.ENCRYPT_MODE, key);
      return Base64.encodeToString(cipher.doFinal(clearText), Base64.DEFAULT);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Decrypt any text encrypted with DES cipher.
   * 
   * @param secretKey Key text
   * @return decrypted message
   */
  public static String decryptDES(String secretKey, String encryptedMessage) {
    try {
      DESKeySpec keySpec = new DESKeySpec(secretKey.getBytes(UTF8));
      SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
      byte[] encrypedPwdBytes = Base64.decode(encryptedMessage, Base64.DEFAULT);
      // Cipher is not thread safe
      Cipher cipher = Cipher.getInstance("DES");
      cipher.init(Cipher.DECRYPT_MODE, key);
      byte[] plainTextPwdBytes = (cipher.doFinal(encrypedPwdBytes));
      return new String(plainTextPwdBytes, UTF8);
    } catch (BadPaddingException e) {
      LogUtil.e(TAG, "decryptDES: bad padding");
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Encrypt any text using AES cipher. (AES/CBC/NoPadding)
   * 
   * @param secretKey Key text
   * @param message Message text to encrypt
   * @param vIv initialization vector
   * @return encrypted message in hexa
   */
  public static String encryptAES(String secretKey, String message, String vIv) {
    try {
      byte[] encrypted = getCipherAES(secretKey, Cipher.ENCRYPT_MODE, vIv)
          .doFinal((padString(message)).getBytes(UTF8));
      return bytesToHex(encrypted);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Encrypt any text using AES cipher. (AES/CBC/NoPadding)
   * 
   * @param secretKey Key text
   * @param message Message text to encrypt
   * @return encrypted message in hexa
   */
  @Deprecated
  public static String encryptAES(String secretKey, String message) {
    return encryptAES(secretKey, message, null);
  }

  /**
   * Decrypt any text encrypted with AES cipher. (AES/CBC/NoPadding)
   * 
   * @param secretKey Key text
   * @param encryptedMessage encrypted message in hexa
   * @param vIv initialization vector
   * @return decrypted message
   */
  public static String decryptAES(String secretKey, String encryptedMessage, String vIv) {
    String plainTextPwdBytes = null;
    try {
      byte[] encrypedPwdBytes = hexToBytes(encryptedMessage);
      plainTextPwdBytes = new String(getCipherAES(secretKey, Cipher.DECRYPT_MODE, vIv)
          .doFinal(encrypedPwdBytes), UTF8).trim();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return plainTextPwdBytes;
  }

  /**
   * Decrypt any text encrypted with AES cipher. (AES/CBC/NoPadding)
   * 
   * @param secretKey Key text
   * @param encryptedMessage encrypted message in hexa
   * @return decrypted message
   */
  @Deprecated
  public static String decryptAES(String secretKey, String encryptedMessage) {
    String plainTextPwdBytes = null;
    try {
      byte[] encrypedPwdBytes = hexToBytes(encryptedMessage);
      plainTextPwdBytes = new String(getCipherAES(secretKey, Cipher.DECRYPT_MODE).doFinal(
          encrypedPwdBytes), UTF8).trim();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return plainTextPwdBytes;
  }


  // ----------------------------------------------------------
  // PRIVATE METHODS

  private static Cipher getCipherAES(String secretKey, int encrymode, String vIv) {
    // A cipher per call, since a Cipher is not thread safe; a key or vector that cannot be used
    // gives null.
    try {
      Cipher cipherAES = Cipher.getInstance("AES/CBC/NoPadding");
      SecretKeySpec skcKey = getSecretKeySpecAES(secretKey);
      IvParameterSpec vector = getIvParameterSpecAES(vIv);
      cipherAES.init(encrymode, skcKey, vector);
      return cipherAES;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }


  private static Cipher getCipherAES(String secretKey, int encrymode) {
    try {
      Cipher cipherAES = Cipher.getInstance("AES/CBC/NoPadding");
      SecretKeySpec skcKey = getSecretKeySpecAES(secretKey);
      IvParameterSpec vector = getIvParameterSpecAES();
      cipherAES.init(encrymode, skcKey, vector);
      return cipherAES;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  private static IvParameterSpec getIvParameterSpecAES(String vIv) {
    try {
      return new IvParameterSpec(vIv.getBytes(UTF8));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  private static IvParameterSpec getIvParameterSpecAES() {
    try {
      return new IvParameterSpec(("").getBytes(UTF8));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  private static SecretKeySpec getSecretKeySpecAES(String secretKey) {
    try {
      byte secretKeyBytes[] = bytesToPowerOfTwo(secretKey.getBytes(UTF8));
      return new SecretKeySpec(secretKeyBytes, "AES");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public static byte[] bytesToPowerOfTwo(byte[] pb) {
    int recSize = 0;
    int posSize = 1;
    int posVal = 0;
    double dpoVal = 0.0;
    // recherche de la plus grande valeur en puissance de 2
    while (dpoVal <= pb.length) {
      dpoVal = Math.pow(2, posSize);
      if (dpoVal <= pb.length) {
        posVal = (int) dpoVal;
        recSize = posVal;
        posSize += 1;
      }
    }
    byte[] clePuissMax = new byte[recSize];
    // reconstruction de la cle
    for (int i = 0; i < recSize; i++) {
      clePuissMax[i] = pb[i];
    }
    return clePuissMax;
  }

  private static String bytesToHex(byte[] data) {
    if (data == null) {
      return null;
    }
    int len = data.length;
    String str = "";
    for (int i = 0; i < len; i++) {
      if ((data[i] & 0xFF) < 16)
        str = str + "0" + java.lang.Integer.toHexString(data[i] & 0xFF);
      else
        str = str + java.lang.Integer.toHexString(data[i] & 0xFF);
    }
    return str;
  }

  private static byte[] hexToBytes(String str) {
    int len = str.length() / 2;
    byte bcrypted[] = new byte[len];
    // lowercase hex digits only; any other character maps to 0xF
    for (int i = 0; i < len; i++) {
      bcrypted[i] = (byte) ((("0123456789abcdef".indexOf(str.charAt(i * 2)) & 0xF) << 4)
          + ("0123456789abcdef".indexOf(str.charAt(i * 2 + 1)) & 0xF));
    }
    return bcrypted;
  }

  private static String padString(String source) {
    char paddingChar = ' ';
    int size = 16;
    // The block size counts the UTF-8 bytes that are encrypted, not the characters.
    int x = source.getBytes(StandardCharsets.UTF_8).length % size;
    int padLength = size - x;

    for (int i = 0; i < padLength; i++) {
      source += paddingChar;
    }

    return source;
  }

  public static String randomUUID() {
    UUID uuid = UUID.randomUUID();
    String myRandom = uuid.toString();
    return myRandom;
  }
}
