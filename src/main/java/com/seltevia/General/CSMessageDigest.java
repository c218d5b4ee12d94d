package com.seltevia.General;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

//--------------------------------------------------------------------
public abstract class CSMessageDigest
{
  private static final int PWD_ITERATIONS = 100000;

  //------------------------------------------------------------------
  // A single unsalted digest: only for checking passwords stored that way before.
  //------------------------------------------------------------------
  public static String getPwdDigest(String hashAlgorithm, String message) 
    throws NoSuchAlgorithmException
  {
    MessageDigest md = MessageDigest.getInstance(hashAlgorithm);

    return Tools.bytesToHex(md.digest(message.getBytes()));
  }

  //------------------------------------------------------------------
  // A salted, slow digest for storing a password: PBKDF2 with the HMAC of hashAlgorithm
  // (e.g. "SHA256"). The salt, from newPwdSalt, is stored beside it to check a password later.
  //------------------------------------------------------------------
  public static String getPwdDigest(String hashAlgorithm, String message, String salt)
    throws GeneralSecurityException
  {
    SecretKeyFactory kf = SecretKeyFactory.getInstance("PBKDF2WithHmac" + hashAlgorithm);
    PBEKeySpec spec = new PBEKeySpec(message.toCharArray(), salt.getBytes(StandardCharsets.US_ASCII), PWD_ITERATIONS, 256);

    return Tools.bytesToHex(kf.generateSecret(spec).getEncoded());
  }

  //------------------------------------------------------------------
  // A new random salt, in hex.
  //------------------------------------------------------------------
  public static String newPwdSalt()
  {
    byte[] salt = new byte[16];
    new SecureRandom().nextBytes(salt);
    return Tools.bytesToHex(salt);
  }
}
//--------------------------------------------------------------------
