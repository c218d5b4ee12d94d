package com.seltevia.General;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

//--------------------------------------------------------------------
public abstract class CSMessageDigest
{
  //------------------------------------------------------------------
  //
  //------------------------------------------------------------------
  public static String getPwdDigest(String hashAlgorithm, String message) 
    throws NoSuchAlgorithmException
  {
    MessageDigest md = MessageDigest.getInstance(hashAlgorithm);

    return Tools.bytesToHex(md.digest(message.getBytes()));
  }
}
//--------------------------------------------------------------------
