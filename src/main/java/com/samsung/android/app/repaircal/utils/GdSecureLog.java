package com.samsung.android.app.repaircal.utils;

import android.util.Log;

import java.security.SecureRandom;

/**
 * This class provides secure log service
 */
public class GdSecureLog{
	/**
	 * A message is first cut to LOG_A_LINE_ALLOW_MAX_LENGTH characters and then logged in pieces
	 * of this size.
	 */
	private static final int LOG_A_LINE_MAX_LENGTH = 2000;
	private static final int LOG_A_LINE_ALLOW_MAX_LENGTH = 30000;
	private static byte[] mKey;
	private static byte[] mIv;
	private static GdAESCBC mAes;
	private static GdRSA2 mRsa;
	private static String mEncKey;

	/**
	 * This genRandomBytes function generates random Bytes for AES Key or IV. 
	 * @param count byte count to be created<br>
	 * @return byte[] created byte array
	 */
	private static byte [] genRandomBytes(int count)
	{
		byte bytes[] = null; 
		try{
			if(count < 1)
				return null;
			bytes = new byte[count];
			SecureRandom random = new SecureRandom();
			random.nextBytes(bytes);
		}catch (Exception e){
			e.printStackTrace();
			bytes = null;
		}
		return bytes;
	}
	
	/**
	 * This init function is a initiation process for secure log <br>
	 */
	public static void init()
	{
		Log.i("GDSecureLog", "init secure log");
		try{
			// A fresh 16-byte key and IV on every init. Each log line carries both, in
			// RSA-encrypted and plain Base64 form.
			mKey = genRandomBytes(16);
			mIv = genRandomBytes(16);
			
			mAes = new GdAESCBC();
			mAes.setKey(mKey);
			mAes.setIV(mIv);
			
			// mKey can be recovered from a log line only with the private key that matches this
			// embedded public key.
			byte [] publicKey = GdRSA2.genBytesFromBase64("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAn8p9B1ZFvW52L-S_9Mat9Kii-YMd7J3T0orScj_GznBc0NesCMUHSEx5TwaMryRG9E7XzchA2HQFWj3SWi6ubTPy9k43AB4D8iWfaNF-xJAGwU4Qfmc0XOrUShO_yCOYTe3Z5g_2YhCusg0qfSdSV0Mp8THVHOFawDvBVthZ_dF4VUTUTbMe2QQbm3-PUCgAkdIO9fXqwVheG1qFIKI7vvjfac3fH4kNokWt-RePf2fRx_lVk8JcBhKJ-DaKcsnELCi1AcbNlOduucKbgM41l7UdCkIO1hdvXhxwpWgBhi8D2uUFsCbys2rPWirx-EZL_hMcHDekyXfbswQyF08FOwIDAQAB");
			mRsa = new GdRSA2();
			// If RSA encryption fails, encrypt returns null and encoding it throws. The catch
			// below then clears every field.
			mEncKey = GdRSA2.genBase64FromBytes(mRsa.encrypt(mKey, publicKey));
	
		}catch (Exception e){
			// The cleared fields keep the null check in log() true, so each later log call retries
			// init.
			mAes = null;
			mRsa = null;
			mKey = null;
			mIv = null;
			mEncKey = null;
			e.printStackTrace();
		}
	}
	
	/**
	 * This log function is a main executing log routine <br>
	 * @param tag Logging tag<br>
	 * @param message target String to be encrypted and logged <br>
	 */
	public static void log(String tag, String message)
	{
		String logString;
		String divString;
		int logLength, logStartOffset, logEndOffset;

		try {
			// Lazy setup: the first call, and every call after a failed init, runs init.
			if(mAes == null || mIv == null || mEncKey == null)
				init();
			
			if(message == null)
				return;
			if(tag == null)
				tag = "SelfRepairAssistant";
			if(message.length() > LOG_A_LINE_ALLOW_MAX_LENGTH)
				message = message.substring(0, LOG_A_LINE_ALLOW_MAX_LENGTH);
			logLength = message.length();
			if(logLength > LOG_A_LINE_MAX_LENGTH){  
				// long messages are split into chunks, each encrypted and logged separately
				logEndOffset = 0;
				for (logStartOffset=0; logStartOffset<logLength; ) {
					logEndOffset += LOG_A_LINE_MAX_LENGTH;
					// The final piece is clipped to the message end; for example, 4500 characters
					// give pieces of 2000, 2000 and 500.
					divString = message.substring(logStartOffset, (logEndOffset > logLength ? logLength : logEndOffset));
					mIv = genRandomBytes(16);
					mAes.setIV(mIv);
					Log.i(tag, makeLogFormat(mEncKey, GdRSA2.genBase64FromBytes(mIv), GdAESCBC.genBase64FromBytes(mAes.encrypt(divString))));
					logStartOffset = logEndOffset;
				}
		    }else{
				mIv = genRandomBytes(16);
				mAes.setIV(mIv);
				Log.i(tag, makeLogFormat(mEncKey, GdRSA2.genBase64FromBytes(mIv), GdAESCBC.genBase64FromBytes(mAes.encrypt(message))));
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static String makeLogFormat(String eKey, String iv, String encText) 
	{
		// Output is "gdslog,1,<encrypted key>,<iv>,<ciphertext>". URL-safe Base64 contains no
		// commas, so the fields split cleanly on ','.
		return String.format("%s,%d,%s,%s,%s", "gdslog", 1, eKey, iv, encText);
	}
}
