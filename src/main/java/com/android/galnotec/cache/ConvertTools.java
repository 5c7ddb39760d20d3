/*
 * Converts between InputStream, byte arrays and Strings, reading whole streams into memory. The
 * reading methods loop until read returns -1, gather the bytes in a ByteArrayOutputStream and
 * decode them as UTF-8 unless an encoding name is passed. Failures are printed and come back as
 * null instead of an exception. None of the methods closes the stream it is given.
 */
package com.android.galnotec.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class ConvertTools {

	/**
	 * A read may return fewer bytes than this, so a 10000-byte stream might arrive as 4096, 4096
	 * and 1808.
	 */
	static final int BUFFER_SIZE = 4096;

	/**
	 * InputStream Convert To String
	 * 
	 * @param inputStream
	 * @return String
	 */
	public static String inputStream2String(InputStream inputStream) {
		String result = null;
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[BUFFER_SIZE];
			int len = 0;
			// len is the count actually filled on this pass, so only buffer[0..len) is copied. An
			// empty stream exits at once and yields "" rather than null.
			while ((len = inputStream.read(buffer, 0, BUFFER_SIZE)) != -1) {
				byteArrayOutputStream.write(buffer, 0, len);
			}
			buffer = null;
			byte[] data = byteArrayOutputStream.toByteArray();
			result = new String(data, "UTF-8");
		} catch (IOException e) {
			// A read failure leaves result null, so callers must check for null as well as for an
			// empty string.
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * InputStream Convert To String
	 * 
	 * @param inputStream
	 * @return String
	 */
	public static String inputStream2String(InputStream inputStream, String enc) {
		String result = null;
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[BUFFER_SIZE];
			int len = 0;
			while ((len = inputStream.read(buffer, 0, BUFFER_SIZE)) != -1) {
				byteArrayOutputStream.write(buffer, 0, len);
			}
			buffer = null;
			byte[] data = byteArrayOutputStream.toByteArray();
			// An unknown encoding name throws UnsupportedEncodingException, which is a subclass of
			// IOException, so the catch below takes it and null is returned.
			result = new String(data, enc);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * String Convert To InputStream
	 * 
	 * @param string
	 * @return InputStream
	 */
	public static InputStream string2InputStream(String string) {
		ByteArrayInputStream byteArrayInputStream = null;
		try {
			// A null string throws NullPointerException from getBytes, and the catch below does
			// not take it.
			byteArrayInputStream = new ByteArrayInputStream(
					string.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return byteArrayInputStream;
	}

	/**
	 * String Convert To InputStream
	 * 
	 * @param string
	 * @return InputStream
	 */
	public static InputStream string2InputStream(String string, String enc) {
		ByteArrayInputStream byteArrayInputStream = null;
		try {
			// An unsupported enc name leaves the result null.
			byteArrayInputStream = new ByteArrayInputStream(
					string.getBytes(enc));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return byteArrayInputStream;
	}

	/**
	 * InputStream Convert To Byte[]
	 * 
	 * @param inputStream
	 * @return byte[]
	 */
	public static byte[] inputStream2Byte(InputStream inputStream) {
		byte[] data = null;
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[BUFFER_SIZE];
			int len = 0;
			while ((len = inputStream.read(buffer, 0, BUFFER_SIZE)) != -1) {
				byteArrayOutputStream.write(buffer, 0, len);
			}
			buffer = null;
			data = byteArrayOutputStream.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The result is null only after an IOException; an empty stream gives a zero-length array.
		return data;
	}

	/**
	 * Byte[] Convert To InputStream
	 * 
	 * @param bt
	 * @return InputStream
	 */
	public static InputStream byte2InputStream(byte[] bt) {
		// ByteArrayInputStream reads bt directly without copying it, so a change to bt before
		// reading changes what the stream yields.
		InputStream is = new ByteArrayInputStream(bt);
		return is;
	}

	/**
	 * Byte[] Convert To String
	 * 
	 * @param bt
	 * @return String
	 */
	public static String byte2String(byte[] bt) {
		// This always decodes as UTF-8, through the one-argument inputStream2String.
		InputStream is = byte2InputStream(bt);
		return inputStream2String(is);
	}

}
