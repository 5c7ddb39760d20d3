/*
 * Two stateless helpers: an MD5 hex digest of a string, and an in-place XOR of a video file's head
 * with a repeating 8-byte key.
 */
package ralrano.core.utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtil {

	/** 视频文件只混淆开头这么多字节, 播放器读出前再做同样的异或即可还原 */
	private static final int VIDEO_HEAD_LENGTH = 1024;
	private static final byte[] VIDEO_KEY = { 0x18, 0x5b, 0x14, 0x32, 0x43, 0x6C, 0x60, 0x6A };

	/**
	 * 字符串的MD5, 32位小写十六进制
	 */
	public static String getMD5String(String str) {
		if (str == null) {
			str = "";
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(bytes.length * 2);
			// Each byte gives two hex digits, high nibble first, so leading zeros are kept and the
			// result is always 32 characters.
			for (byte b : bytes) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 下载完的视频就地加密: 文件头部与密钥异或, 文件无法直接播放。
	 * 异或是对称的, 对加密后的文件再调一次即还原。
	 */
	public static void encryptVideo(String path) throws IOException {
		File file = new File(path);
		if (!file.isFile()) {
			throw new IOException("no such file: " + path);
		}
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		try {
			// Files shorter than 1024 bytes are XORed over their whole length; an empty file reads
			// and writes nothing.
			int len = (int) Math.min(VIDEO_HEAD_LENGTH, raf.length());
			byte[] head = new byte[len];
			raf.readFully(head);
			for (int i = 0; i < len; i++) {
				// Byte i uses key byte i mod 8, so the pattern repeats every 8 bytes.
				head[i] ^= VIDEO_KEY[i % VIDEO_KEY.length];
			}
			// readFully left the pointer after the head, so it moves back to the start to
			// overwrite the same bytes.
			raf.seek(0);
			raf.write(head);
		} finally {
			raf.close();
		}
	}
}
