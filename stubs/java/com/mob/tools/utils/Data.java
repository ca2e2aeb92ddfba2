/*
 * Stand-in for MobTools' Data utilities (com.mob.tools.utils.Data), which can't be had here:
 * AES-128 decoding of link params and the CRC32 request signature, with only the members
 * com.mob.moblink.core calls.
 */
package com.mob.tools.utils;

import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Data {

	/**
	 * AES/ECB/PKCS5Padding with the 16 UTF-8 bytes of key as the AES-128 key. Returns the UTF-8
	 * plaintext.
	 */
	public static String AES128Decode(String key, byte[] cipher) throws Throwable {
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		return new String(c.doFinal(cipher), "UTF-8");
	}

	/** Lowercase hex of the CRC32 of data, without leading zeros. */
	public static String CRC32(byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(data);
		return Long.toHexString(crc.getValue());
	}
}
