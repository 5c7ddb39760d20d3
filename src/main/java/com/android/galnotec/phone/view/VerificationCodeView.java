/*
 * Generates random four-character codes from one lazily created shared instance; each call to
 * getCode draws new characters.
 */
package com.android.galnotec.phone.view;

import java.util.Random;

/**
 * 验证码生成：每次取一个新的 4 位验证码（数字和大写字母，去掉易混的 0/O/1/I）
 */
public class VerificationCodeView {

	private static final char[] CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
	private static final int CODE_LENGTH = 4;

	private static VerificationCodeView sInstance;

	private final Random mRandom = new Random();

	private VerificationCodeView() {
	}

	public static synchronized VerificationCodeView getInstance() {
		if (sInstance == null) {
			sInstance = new VerificationCodeView();
		}
		return sInstance;
	}

	public String getCode() {
		StringBuilder code = new StringBuilder(CODE_LENGTH);
		for (int i = 0; i < CODE_LENGTH; i++) {
			code.append(CHARS[mRandom.nextInt(CHARS.length)]);
		}
		return code.toString();
	}
}
