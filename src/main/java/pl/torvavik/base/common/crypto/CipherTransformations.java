/*
 * Holds cipher transformation strings, each built as algorithm, mode and padding joined by
 * ByteSymbols.SLASH_STRING, for passing to CryptoUtils.getNewCipherOrNull or Cipher.getInstance.
 */
package pl.torvavik.base.common.crypto;

import pl.torvavik.base.common.constrains.constants.ByteSymbols;

public class CipherTransformations {

   /**
    * FingerprintKeystore requests this transformation for both ciphers it creates itself, in init
    * and in initCipher.
    */
   public static final String RSA_PKCS1_PADDING = "RSA" + ByteSymbols.SLASH_STRING + "ECB" + ByteSymbols.SLASH_STRING + "PKCS1Padding";
   
   public static final String RSA_OAEP_PADDING = "RSA" + ByteSymbols.SLASH_STRING + "ECB" + ByteSymbols.SLASH_STRING + "OAEPPadding";
   
   public static final String AES_CBC_PKCS5_PADDING = "AES" + ByteSymbols.SLASH_STRING + "CBC" + ByteSymbols.SLASH_STRING + "PKCS5Padding";
   
   public static final String AES_GCM_NO_PADDING = "AES" + ByteSymbols.SLASH_STRING + "GCM" + ByteSymbols.SLASH_STRING + "NoPadding";

   public static final String AES_CBC_PKCS7_PADDING = "AES" + ByteSymbols.SLASH_STRING + "CBC" + ByteSymbols.SLASH_STRING + "PKCS7Padding";

}
