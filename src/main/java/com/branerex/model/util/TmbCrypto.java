/*
 * Provides string and byte crypto helpers: password-based AES to and from lowercase hex, MD5 and
 * SHA-1 hex digests, PEM public-key cleanup and parsing, AES/CBC over raw keys through the BC
 * provider, and SHA256withRSA signature checks. encrypt returns hex that decrypt accepts, and both
 * derive their key from the password with aesKey. getDecodedKeyWithKeyString yields the base64
 * body that toRSAPublicKey parses into the key verifySHA256WithFileData uses.
 */
package com.branerex.model.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class TmbCrypto {

	private static final String DFLT_CHARSET = "UTF-8";

	/**
	 * Fixed salt and iteration count for aesKey; changing either makes earlier encrypt output
	 * undecryptable.
	 */
	private static final String AES_SALT = "Ad93$hal3Fp23$ja_fJaZjq1)jO01DkR";
	private static final int AES_ITERATION = 10000;

	/**
	 * Each two-character pair is parsed as base 16 and truncated to a byte, e.g. "ff" gives 255
	 * and then -1; an odd trailing character is ignored and a non-hex pair throws
	 * NumberFormatException.
	 */
	private static byte[] bytesFromHex(String hex) {
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; ++i) {
			String nible = hex.substring(i * 2, i * 2 + 2);
			Integer x = Integer.valueOf(nible, 16);
			result[i] = x.byteValue();
		}
		return result;
	}

	private static String hexFromBytes(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; ++i) {
			// j starts as the high nibble, with & 0xF dropping the sign extension of negative
			// bytes; e.g. 0x3A gives j=3 for '3', then j=10 for 'a', so "3a".
			for (int j = (bytes[i] >>> 4) & 0xF, k = 0; k < 2; ++k) {
				sb.append((char) (j >= 0 && j <= 9 ? '0' + j : 'a' + (j - 10)));
				j = (bytes[i] & 0xF);
			}
		}
		return sb.toString();
	}

	/**
	 * PBKDF2 with HMAC-SHA1 yields a 128-bit key, so AES runs with a 16-byte key, and the same
	 * password always gives the same key.
	 */
	private static SecretKeySpec aesKey(String password) throws InvalidKeySpecException, NoSuchAlgorithmException {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		KeySpec spec = new PBEKeySpec(password.toCharArray(), AES_SALT.getBytes(), AES_ITERATION, 128);
		SecretKey tmp = factory.generateSecret(spec);
		return new SecretKeySpec(tmp.getEncoded(), "AES");
	}

	public static String decrypt(String key, String hexCiphertext) throws BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, InvalidKeyException, InvalidKeySpecException, UnsupportedEncodingException {
		// Only the algorithm is named, so mode and padding are provider defaults; encrypt uses the
		// same string, which keeps the pair compatible.
		Cipher c = Cipher.getInstance("AES");
		c.init(Cipher.DECRYPT_MODE, aesKey(key));
		byte[] bytes = bytesFromHex(hexCiphertext);
		// A wrong password or damaged hex usually fails here with BadPaddingException or
		// IllegalBlockSizeException.
		byte[] clear = c.doFinal(bytes);
		String msg = new String(clear, DFLT_CHARSET);
		return msg;
	}

	public static String encrypt(String key, String clear) throws BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, InvalidKeyException,
			InvalidKeySpecException, UnsupportedEncodingException {
		Cipher c = Cipher.getInstance("AES");
		c.init(Cipher.ENCRYPT_MODE, aesKey(key));
		byte[] bytes = c.doFinal(clear.getBytes(DFLT_CHARSET));
		return hexFromBytes(bytes);
	}

	/**
	 * Returns null for null input, otherwise 32 lowercase hex characters; sha1 below gives 40.
	 */
	public static String md5(String val) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		if (val == null)
			return null;
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(val.getBytes(DFLT_CHARSET), 0, val.length());
		return hexFromBytes(md.digest());
	}

	public static String sha1(String val) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		if (val == null)
			return null;
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update(val.getBytes(DFLT_CHARSET), 0, val.length());
		byte[] bytes = md.digest();
		return hexFromBytes(bytes);
	}

	/**
	 * Returns the raw 16-byte digest; it is used below to build the IV.
	 */
	private static byte[] md5Bytes(String val) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(val.getBytes(DFLT_CHARSET), 0, val.length());
		return md.digest();
	}

	/**
	 * Strips the PEM header and footer and every CR, LF, tab and space, leaving the base64 body;
	 * null input gives an empty string, not null.
	 */
	public static String getDecodedKeyWithKeyString(String publicKeyString) {

		String encodedPublicKey = "";

		if (publicKeyString != null) {

			encodedPublicKey = publicKeyString;

			String keyForRemove = "-----BEGIN PUBLIC KEY-----";
			encodedPublicKey = encodedPublicKey.replace(keyForRemove, "");
			keyForRemove = "-----END PUBLIC KEY-----";
			encodedPublicKey = encodedPublicKey.replace(keyForRemove, "");

			keyForRemove = "\r";
			encodedPublicKey = encodedPublicKey.replace(keyForRemove, "");
			keyForRemove = "\n";
			encodedPublicKey = encodedPublicKey.replace(keyForRemove, "");
			keyForRemove = "\t";
			encodedPublicKey = encodedPublicKey.replace(keyForRemove, "");
			keyForRemove = " ";
			encodedPublicKey = encodedPublicKey.replace(keyForRemove, "");
		}
		return encodedPublicKey;
	}

	public static PublicKey toRSAPublicKey(String base64Data) {
		// Expects X.509 SubjectPublicKeyInfo bytes; a spec the RSA factory rejects yields null.
		byte[] decoded = Base64.decode(base64Data, Base64.DEFAULT);
		X509EncodedKeySpec spec = new X509EncodedKeySpec(decoded);
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			return keyFactory.generatePublic(spec);
		} catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
			return null;
		}
	}

	public static byte[] encryption(byte[] key, byte[] deviceid) {
		try {

			SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
			// md5Bytes gets a constant here, so the IV is the same on every call and decryption
			// rebuilds it without it being sent.
			IvParameterSpec ivSpec = new IvParameterSpec(md5Bytes(""));
			// Needs a provider registered as BC and a 16, 24 or 32-byte key; any failure returns
			// null, so callers cannot tell a bad key from a missing provider.
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "BC");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);

			return cipher.doFinal(deviceid);

		} catch (Exception e) {
		}
		return null;
	}

	public static byte[] decryption(byte[] key, byte[] encryptedBytes) {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
			IvParameterSpec ivSpec = new IvParameterSpec(md5Bytes(""));

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "BC");
			cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
			// Mirrors encryption with the same key and IV, returning null on any failure, bad
			// padding included.
			return cipher.doFinal(encryptedBytes);
		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * Returns false when the signature does not match or one of the listed exceptions occurs.
	 */
	public static boolean verifySHA256WithFileData(byte[] content, byte[] signature, PublicKey publicKey) {
		try {

			Signature signatureInstance = Signature.getInstance("SHA256withRSA", "BC");
			signatureInstance.initVerify(publicKey);
			signatureInstance.update(content);
			return signatureInstance.verify(signature);
		} catch (NoSuchAlgorithmException | NoSuchProviderException | InvalidKeyException | SignatureException e) {
			return false;
		}
	}

}
