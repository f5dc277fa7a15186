package com.samsung.android.app.repaircal.utils;

import android.util.Base64;
import android.util.Pair;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * This class provides RSA Encrypt, Decrypt Methods
 */
public class GdRSA2 {
	/**
	 * With PKCS#1 padding one encrypt call takes at most 2048 / 8 - 11 = 245 bytes, which a
	 * 16-byte AES key easily fits.
	 */
	private static final int GD_RSA_KEY_SIZE = 2048;
	private static final String GD_RSA_MODE_PADDING = "RSA/ECB/PKCS1Padding";
	
	/**
	 * This static method encodes byte array to a URL-safe Base64 String<br>
	 * @param bytes byte array formatted binary data<br>
	 * @return Base64 encoded String
	 */
	public static String genBase64FromBytes(byte [] bytes)
	{
		// Same flags as GdAESGCM, so strings encoded by either class decode with the other.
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
	
	/**
	 * This static method generates key pair (Public key and Private key)<br>
	 * @return Pair<Bytes, Bytes> of Public Bytes and Private Bytes
	 */
	public static Pair<byte [], byte []> getKeys()
	{
		Pair<byte [], byte []> keys = null;
		try{
			KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
			keyGen.initialize(GD_RSA_KEY_SIZE);
			KeyPair pair = keyGen.generateKeyPair();
			// The public key is encoded as X.509 and the private key as PKCS#8, matching
			// getPublicKey and getPrivateKey.
			keys = new Pair<byte[], byte[]>(pair.getPublic().getEncoded(), pair.getPrivate().getEncoded());
		}catch(Exception e)
		{
			// Failure returns a pair of nulls instead of throwing; callers must check both
			// elements.
			keys = new Pair<byte[], byte[]>(null, null);
		}
		
		return keys;
	}
    
	/**
	 * This encrypt function is RSA encryption method for secure AES key exchanging
	 * @param data byte[] array of AES secret key data<br>
	 * @param publicKey byte[] array formatted public key<br>
	 * @return byte[] byte array of encrypted data<br>
	 */
	public byte[] encrypt(byte[] data, byte[] publicKey) {
        try
        {
	        Cipher cipher = Cipher.getInstance(GD_RSA_MODE_PADDING);
	        cipher.init(Cipher.ENCRYPT_MODE, getPublicKey(publicKey));
	        return cipher.doFinal(data);
        }catch(Exception e)
        {
        	// Returns null on any failure, including a key that getPublicKey could not parse.
        	return null;
        }
    }
    
	public static PublicKey getPublicKey(byte[] keyBytes)
	{
	    // Stays null if parsing fails; the stack trace is printed and nothing is thrown.
	    PublicKey key = null;
		try
		{
		    KeyFactory factory = KeyFactory.getInstance("RSA");
		    key = factory.generatePublic(new X509EncodedKeySpec(keyBytes));
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return key;
	}
	
	public static PrivateKey getPrivateKey(byte[] keyBytes)
	{
		PrivateKey key = null;
		try
		{
			KeyFactory factory = KeyFactory.getInstance("RSA");
			key = factory.generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return key;
	}
	
	/**
	 * This decrypt function is RSA decryption method for secure AES key exchanging
	 * @param data byte[] array of RSA encrypted data<br>
	 * @param privateKey byte[] array formatted private key<br>
	 * @return byte[] byte array of decrypted data<br>
	 */
	public byte[] decrypt(byte[] data, byte[] privateKey) {
		byte [] decrypt = null;
        try
        {
            Cipher cipher = Cipher.getInstance(GD_RSA_MODE_PADDING);
            cipher.init(Cipher.DECRYPT_MODE, getPrivateKey(privateKey));
            decrypt = cipher.doFinal(data);
        }catch(Exception e)
        {
             // A wrong private key or a padding mismatch also ends here as null.
             return null;
        }
		return decrypt;
	}
}
