package com.samsung.android.app.repaircal.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class provides the AES-CBC Encrypt Method
 */
public class GdAESCBC {
	/**
	 * Transformation string for Cipher.getInstance. CBC works on 16-byte blocks, so the output is
	 * the plaintext padded up to the next whole block.
	 */
	private final String MODE_PADDING = "AES/CBC/PKCS5Padding";
	private SecretKey mSecretKey;
	/**
	 * Holds the caller's array itself, because setIV does not copy it.
	 */
	private byte[] mIV;

	/**
	 * This setKey function receives a byte array as input parameter<br>
	 * @param key Key byte array<br>
	 * 				*Length of the secretKey array should be length * 8 = 128, 192, 256 bits.
	 */
	public void setKey(byte [] key)
	{
		mSecretKey = new SecretKeySpec(key, 0, key.length, "AES");
	}

	/**
	 * This setIV function receives a byte array as input parameter<br>
	 * @param iv IV byte array, 16 bytes for CBC.<br>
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
		cipher.init(Cipher.ENCRYPT_MODE, mSecretKey, new IvParameterSpec(mIV));
		return cipher.doFinal(plainTextBytes);
	}

	/**
	 * This static method encodes byte array to a URL-safe Base64 String<br>
	 * @param bytes byte array formatted binary data<br>
	 * @return Base64 encoded String
	 */
	public static String genBase64FromBytes(byte [] bytes)
	{
		return GdAESGCM.genBase64FromBytes(bytes);
	}
}
