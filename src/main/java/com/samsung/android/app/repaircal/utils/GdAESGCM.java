package com.samsung.android.app.repaircal.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import java.util.Arrays;

/**
 * This class provides AES-GCM Encrypt, Decrypt Methods
 */
public class GdAESGCM {
	/**
	 * Transformation string for Cipher.getInstance. GCM needs no padding, and encrypt output is
	 * the ciphertext followed by the authentication tag, so it is longer than the plaintext.
	 */
	private final String MODE_PADDING = "AES/GCM/NoPadding";
	private SecretKey mSecretKey;
	/**
	 * Holds the caller's array itself, because setIV does not copy it. Later changes to that array
	 * affect every following encrypt and decrypt.
	 */
	private byte[] mIV;
	/**
	 * Key and a copy of the IV of the last encrypt. GCM must never encrypt two messages under the
	 * same key and IV, so encrypt refuses that pair until setKey or setIV gives a new one.
	 */
	private SecretKey mLastEncryptKey;
	private byte[] mLastEncryptIV;
	
	/**
	 * This setKey function receives a Hex String as input parameter 
	 * @param hexKey Key String made up of Hex characters. <br>It should be in 0~9, a~f, A~F.<br> 
	 * 				 *Invalid Parameter Exception occurs when the inputs are other characters.<br> 
	 * 				 *Invalid Parameter Exception occurs when the input's length is not even numbers.
	 */
	public void setKey(String hexKey)
	{
		setKey(genHexBytes(hexKey));
	}
	
	/**
	 * This setIV function receives a Hex String as input parameter 
	 * @param hexIV IV String made up of Hex characters.<br> It should be in 0~9, a~f, A~F.<br> 
	 * 				*Invalid Parameter Exception occurs when the inputs are other characters.<br>
	 * 				*Invalid Parameter Exception occurs when the input's length is not even numbers.
	 */
	public void setIV(String hexIV)
	{
		setIV(genHexBytes(hexIV));
	}
	
	/**
	 * This setKey function receives a byte array as input parameter<br>
	 * @param key Key byte array<br>
	 * 				*Length of the secretKey array should be length * 8 = 128, 192, 256 bits.
	 */
	public void setKey(byte [] key)
	{
		// An empty array makes SecretKeySpec throw. Other lengths are not checked here; anything
		// but 16, 24 or 32 bytes only fails later, in cipher.init.
		mSecretKey = new SecretKeySpec(key, 0, key.length, "AES");
	}
	
	/**
	 * This setIV function receives a byte array as input parameter<br>
	 * @param iv IV byte array.<br>
	 * 
	 */
	public void setIV(byte [] iv)
	{
		mIV = iv;
	}	
	
	/**
	 * This encrypt function receives a String as input parameter 
	 * @param plainText Plain String <br>
	 * @return byte[] Encrypted Bytes
	 * @throws Exception
	 */
	public byte[] encrypt(String plainText) throws Exception
	{
		final byte[] plainTextBytes = plainText.getBytes("UTF-8");
		final Cipher cipher = Cipher.getInstance(MODE_PADDING);
		// setKey and setIV must both have been called first. A null IV fails when IvParameterSpec
		// is built.
		if (mLastEncryptIV != null && Arrays.equals(mIV, mLastEncryptIV) && mSecretKey.equals(mLastEncryptKey)) {
			throw new IllegalStateException("AES-GCM needs a new IV for every message under the same key");
		}
		cipher.init(Cipher.ENCRYPT_MODE, mSecretKey, new IvParameterSpec(mIV));
		mLastEncryptKey = mSecretKey;
		mLastEncryptIV = mIV.clone();
		return cipher.doFinal(plainTextBytes);
	}

	/**
	 * This decrypt function receives a byte array as an input parameter
	 * @param encrypted encrypted byte array<br>
	 * @return String
	 * @throws Exception
	 */
	public String decrypt(byte [] encrypted) throws Exception
	{
		final Cipher cipher = Cipher.getInstance(MODE_PADDING);
		cipher.init(Cipher.DECRYPT_MODE, mSecretKey, new IvParameterSpec(mIV));
		// doFinal checks the tag first. Altered data or a different key or IV throws
		// AEADBadTagException and returns no plaintext at all.
		final byte[] decrypedValueBytes = (cipher.doFinal(encrypted));
		return new String(decrypedValueBytes, "UTF-8");
	}
			
	/**
	 * This static method encodes byte array to a URL-safe Base64 String<br>
	 * @param bytes byte array formatted binary data<br>
	 * @return Base64 encoded String
	 */
	public static String genBase64FromBytes(byte [] bytes)
	{
		// URL_SAFE uses '-' and '_' in place of '+' and '/', and NO_WRAP adds no line breaks. '='
		// padding is kept, and decoding must use the same flags.
		return new String(Base64.encode(bytes, Base64.NO_WRAP | Base64.URL_SAFE));
	}
	
	/**
	 * This static method decodes URL-safe Base64 String to a byte array<br>
	 * @param string Base64 String<br>
	 * @return decoded byte array<br>
	 */
	public static byte [] genBytesFromBase64(String string)
	{
		return Base64.decode(string, Base64.NO_WRAP | Base64.URL_SAFE);
	}
	
	private static byte hexToByte(String hexString) {
	    int firstDigit = toDigit(hexString.charAt(0));
	    int secondDigit = toDigit(hexString.charAt(1));

	    // High nibble first. For example, "a7" gives (10 << 4) + 7 = 167, which the byte cast
	    // stores as -89.
	    return (byte) ((firstDigit << 4) + secondDigit);
	  }

	private static int toDigit(char hexChar) {
	    // Character.digit accepts both upper and lower case and returns -1 for anything else.
	    int digit = Character.digit(hexChar, 16);
	    if(digit == -1) {
	      throw new IllegalArgumentException(
	        "Invalid Parameter: Not a Hexadecimal Character: "+ hexChar);
	    }
	    return digit;
	  }
	
	public static byte [] genHexBytes(String hexString)
	{
		// Odd lengths are rejected before allocating. An empty string yields an empty array, which
		// setKey(byte[]) then rejects.
		if (hexString.length() % 2 == 1) {
		      throw new IllegalArgumentException(
		        "Invalid Parameters: Not a hexadecimal String");
		}
		byte[] bytes = new byte[hexString.length() / 2];
		for (int i=0; i<hexString.length(); i+=2) {
			bytes[(i) / 2] = hexToByte(hexString.substring(i, (i + 2)));
		}
		return bytes;
	}
	
	/**
	 * This static method encodes byte array to a Hex String<br>
	 * @param bytes byte array formatted binary data<br>
	 * @return Hex encoded String
	 */
	public static String genHexString(byte [] bytes)
	{
		StringBuilder builder = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
	       // %x prints a negative byte as unsigned, so -89 becomes "a7". The output is always
	       // lowercase and two digits per byte, and round-trips through genHexBytes.
	       builder.append(String.format("%02x", b));
	    }
	    return builder.toString();
	}
}
