/*
 * Encrypts strings to Base64 text and back with a symmetric cipher, AES/CBC/PKCS7Padding unless a
 * transformation is passed. The output of encrypt is the cipher's IV followed by the cipher text,
 * Base64-encoded, and decrypt splits that layout apart again, taking the first 16 bytes as the IV.
 * Every failure is wrapped in EncryptionException.
 */
package com.selbedex.helper;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionHelper {
	public static final String DEFAULT = "AES/CBC/PKCS7Padding";

	public static final String encrypt(String originalString, byte[] keyBytes) throws EncryptionException {
		return encrypt(originalString, keyBytes, DEFAULT);
	}

	public static final String encrypt(String originalString, byte[] keyBytes, String crypto) throws EncryptionException {
		try
		{
			SecretKeySpec key = new SecretKeySpec(keyBytes, crypto);

			Cipher cipher = Cipher.getInstance(crypto);
			// No IV is passed, so in encrypt mode the cipher creates one, fetched below with
			// getIV.
			cipher.init(Cipher.ENCRYPT_MODE, key);

			byte[] cipherText = cipher.doFinal(originalString.getBytes());

			// The random IV goes first, where decrypt reads it.
			byte[] iv = cipher.getIV();
			byte[] ivAndCipherText = new byte[iv.length + cipherText.length];
			System.arraycopy(iv, 0, ivAndCipherText, 0, iv.length);
			System.arraycopy(cipherText, 0, ivAndCipherText, iv.length, cipherText.length);

			return new String(Base64.encode(ivAndCipherText, Base64.DEFAULT));
		}
		catch(Exception e)
		{
			throw new EncryptionException(e);
		}
	}

	public static final String decrypt(String encryptedString, byte[] keyBytes) throws EncryptionException {
		return decrypt(encryptedString, keyBytes, DEFAULT);
	}

	public static final String decrypt(String encryptedString, byte[] keyBytes, String crypto) throws EncryptionException {
		try
		{
			byte[] buf = Base64.decode(encryptedString, Base64.DEFAULT);
			byte[] iv = new byte[16];
			// Input under 16 decoded bytes makes this length negative; the resulting exception
			// surfaces as EncryptionException.
			byte[] b = new byte[buf.length - 16];

			int i = 0;
			int j = 0;

			// The first 16 bytes are the IV, the rest is the cipher text
			while(i < buf.length)
			{
				if(i < 16)
				{
					iv[i] = buf[i];
				}
				else
				{
					b[j] = buf[i];
					j++;
				}

				i++;
			}

			IvParameterSpec ivSpec = new IvParameterSpec(iv);

			SecretKeySpec key = new SecretKeySpec(keyBytes, crypto);
			Cipher cipher = Cipher.getInstance(crypto);
			cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);

			byte[] plainText = cipher.doFinal(b);

			String decryptedString = new String(plainText, "UTF-8");

			// Strips U+FFFD characters, which the UTF-8 decode inserts for byte sequences it
			// cannot read.
			decryptedString = decryptedString.replaceAll("\ufffd", "");

			return decryptedString;
		}
		catch(Exception e)
		{
			throw new EncryptionException(e);
		}
	}

	/**
	 * Checked wrapper carrying the underlying cause, such as a bad key, a padding error or
	 * malformed Base64.
	 */
	public static class EncryptionException extends Exception {
		public EncryptionException(Throwable throwable)
		{
			super(throwable);
		}

	}
}
