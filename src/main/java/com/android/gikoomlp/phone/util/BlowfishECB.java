/*
 * Turns a password string into a hex ciphertext: the constructor fixes the key bytes once, and
 * each encrypt call builds a fresh Cipher from them, so one instance can be reused for many calls.
 */
package com.android.gikoomlp.phone.util;

import android.util.Log;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 登录和改密码时对密码做 Blowfish/ECB/PKCS5Padding 加密，结果为小写十六进制串。
 * 密钥取密钥串的 UTF-8 字节，超过 56 字节时只取前 56 字节。
 */
public class BlowfishECB {

	private static final String TAG = "BlowfishECB";
	private static final Charset UTF8 = Charset.forName("UTF-8");
	/** Blowfish 密钥最长 448 位 */
	private static final int MAX_KEY_BYTES = 56;

	private final byte[] mKey;

	public BlowfishECB(String key) {
		byte[] bytes = key.getBytes(UTF8);
		// Keys longer than 56 bytes are cut, not rejected, so two keys that share their first 56
		// bytes encrypt identically.
		if (bytes.length > MAX_KEY_BYTES) {
			byte[] cut = new byte[MAX_KEY_BYTES];
			System.arraycopy(bytes, 0, cut, 0, MAX_KEY_BYTES);
			bytes = cut;
		}
		mKey = bytes;
	}

	/**
	 * 加密失败（如密钥为空）时返回空串
	 */
	public String encrypt(String plain) {
		try {
			Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(mKey, "Blowfish"));
			byte[] out = cipher.doFinal(plain.getBytes(UTF8));
			StringBuilder sb = new StringBuilder(out.length * 2);
			for (byte b : out) {
				// Each byte becomes two hex digits, high nibble first; masking with 0xf undoes
				// sign extension, e.g. byte -1 (0xff) gives "ff".
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			Log.e(TAG, "encrypt failed: " + e);
			return "";
		}
	}
}
